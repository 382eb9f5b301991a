/*
 * Configuration screen for widgets drawn by MainWidgetProviderX4, offering four to eight buttons.
 * Setup matches the smaller variants: build the preference screen, bind load_config to this
 * activity, and pass the widget id to the inherited createAction. Only the counts, the broadcast
 * target and the saved-order check differ.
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

public class ConfigPreferenceActivityX4 extends ConfigPreferenceActivity {
	
	private LoadConfigPref loadConfigPre;

	protected void onCreate(Bundle icicle) {				
		super.onCreate(icicle);
		
		setContentView(R.layout.save_cancel);
		addPreferencesFromResource(R.xml.configuration_prefs);    
		// Requires a LoadConfigPref with key load_config in configuration_prefs. A different type
		// throws on the cast, and a missing one leaves setActivity to run on null.
		loadConfigPre = (LoadConfigPref) findPreference("load_config");       
		loadConfigPre.setActivity(this);
		
		Intent launchIntent = getIntent();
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
		launchIntent.setClass(this, MainWidgetProviderX4.class);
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
		String[] num = new String[5];
		num[0] = "4"; num[1] = "5"; num[2] = "6"; num[3] = "7"; num[4] = "8";
	    listPreNum.setEntries(num);
	    listPreNum.setEntryValues(num);
	    // The default here is 5, not the lowest entry, so the list opens on the second choice.
	    listPreNum.setDefaultValue("5");
	    listPreNum.setSummary("5");
	}
	
	protected String getLastBtnOrder() {
		SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(this);		
	    String btnOrder = config.getString("lastBtnOrder", DEFAULT_BUTTON_IDS);	
	    String[] btnArray = btnOrder.split(",");
	    // Only short lists are replaced: fewer than four stored ids fall back to
	    // DEFAULT_BUTTON_IDS, and longer lists are returned whole with no trimming.
	    if (btnArray.length < 4) btnOrder = DEFAULT_BUTTON_IDS;
	    return btnOrder;
	}
	
	protected void onPause() {
		if (loadConfigPre.getAlertDlg() != null) {
			loadConfigPre.getAlertDlg().dismiss();
		}
		super.onPause();
	}
	
}
