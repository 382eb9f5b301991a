/*
 * Configuration screen for widgets drawn by MainWidgetProviderX1. onCreate builds the preference
 * screen, links the load_config preference back to this activity, and passes the launch intent's
 * widget id to the inherited createAction. The protected overrides supply what differs by widget
 * size: the allowed button counts (one or two), the fallback button order, and the provider that
 * updateWidget notifies.
 */
package alei.switchpro;

import alei.switchpro.load.LoadConfigPref;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class ConfigPreferenceActivityX1 extends ConfigPreferenceActivity {
	
	private LoadConfigPref loadConfigPre;

	protected void onCreate(Bundle icicle) {				
		super.onCreate(icicle);
		
		setContentView(R.layout.save_cancel);
		addPreferencesFromResource(R.xml.configuration_prefs);    
		// The cast needs configuration_prefs to declare a LoadConfigPref under key load_config.
		// Otherwise the cast throws, or setActivity is called on null.
		loadConfigPre = (LoadConfigPref) findPreference("load_config");       
		loadConfigPre.setActivity(this);
		
		Intent launchIntent = getIntent();
		// Stays 0 when the intent has no extras at all; when extras exist but lack the id,
		// INVALID_APPWIDGET_ID is used instead.
		int appWidgetId = 0;
	    Bundle extras = launchIntent.getExtras();
	    if (extras != null) {
	        appWidgetId = extras.getInt(
	                AppWidgetManager.EXTRA_APPWIDGET_ID, 
	                AppWidgetManager.INVALID_APPWIDGET_ID);
	    }
	    createAction(appWidgetId);
	}
	
	protected void updateWidget(int appWidgetId) {
		Intent launchIntent = new Intent();
		launchIntent.setClass(this, MainWidgetProviderX1.class);
	    launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	    launchIntent.setData(Uri.withAppendedPath(
	    		Uri.parse(MainWidgetProvider.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(
	    		this, 0, launchIntent, 0);
	    
	    try {
			pendingIntent.send();
		} catch (CanceledException e) {e.printStackTrace();}
	}
	
	protected void setListPreNumEntries() {
		String[] num = new String[2];
	    num[0] = "1"; num[1] = "2";
	    listPreNum.setEntries(num);
	    listPreNum.setEntryValues(num);
	    listPreNum.setDefaultValue("1");
	    listPreNum.setSummary("1");
	}
	
	protected String getLastBtnOrder() {
		SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(this);		
	    String btnOrder = config.getString("lastBtnOrder", "0");	
	    String[] btnArray = btnOrder.split(",");
	    // More than two stored ids keep only the first, so "3,1,5" becomes "3"; one or two ids
	    // pass through unchanged.
	    if (btnArray.length > 2) btnOrder = btnArray[0];
	    return btnOrder;
	}
	
	protected void onPause() {
		if (loadConfigPre.getAlertDlg() != null) {
			loadConfigPre.getAlertDlg().dismiss();
		}
		super.onPause();
	}
	
}
