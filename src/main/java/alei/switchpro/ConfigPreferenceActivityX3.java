/*
 * Configuration screen for widgets drawn by MainWidgetProviderX3, offering three to six buttons.
 * onCreate binds load_config to this activity, then hands the launch intent's widget id to the
 * inherited createAction. The overrides set this size's button counts, the fallback order read
 * from shared preferences, and the provider broadcast to by updateWidget.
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

public class ConfigPreferenceActivityX3 extends ConfigPreferenceActivity {
	
	private LoadConfigPref loadConfigPre;

	protected void onCreate(Bundle icicle) {				
		super.onCreate(icicle);
		
		setContentView(R.layout.save_cancel);
		addPreferencesFromResource(R.xml.configuration_prefs);    
		loadConfigPre = (LoadConfigPref) findPreference("load_config");       
		loadConfigPre.setActivity(this);
		
		Intent launchIntent = getIntent();
		// 0 when the intent carries no extras; INVALID_APPWIDGET_ID when extras exist without the
		// id.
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
		launchIntent.setClass(this, MainWidgetProviderX3.class);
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
		String[] num = new String[4];
		// Entries and entry values are the same strings, so the list both shows and stores the
		// count itself; 3 is preselected.
		num[0] = "3"; num[1] = "4"; num[2] = "5"; num[3] = "6";
	    listPreNum.setEntries(num);
	    listPreNum.setEntryValues(num);
	    listPreNum.setDefaultValue("3");
	    listPreNum.setSummary("3");
	}
	
	protected String getLastBtnOrder() {
		SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(this);		
	    String btnOrder = config.getString("lastBtnOrder", "0,2,3");	
	    String[] btnArray = btnOrder.split(",");
	    // More than six ids keep the first three, e.g. "1,2,3,4,5,6,7" becomes "1,2,3"; fewer than
	    // three, such as "0,4", fall back to "0,2,3".
	    if (btnArray.length > 6) {
	    	btnOrder = btnArray[0] + "," + btnArray[1] + "," + btnArray[2];
	    } else if (btnArray.length < 3) {
	    	btnOrder = "0,2,3";
	    }
	    return btnOrder;
	}
	
	protected void onPause() {
		// Dismisses a still-open dialog of the load preference ahead of super.onPause.
		if (loadConfigPre.getAlertDlg() != null) {
			loadConfigPre.getAlertDlg().dismiss();
		}
		super.onPause();
	}
	
}
