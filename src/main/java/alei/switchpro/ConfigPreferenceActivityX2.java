/*
 * Configuration screen for widgets drawn by MainWidgetProviderX2, offering two to four buttons.
 * onCreate builds the preference screen, gives load_config this activity and hands the widget id
 * to the inherited createAction. The overrides give this size's counts, fallback order and update
 * target.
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

public class ConfigPreferenceActivityX2 extends ConfigPreferenceActivity {
	
	private LoadConfigPref loadConfigPre;

	protected void onCreate(Bundle icicle) {				
		super.onCreate(icicle);
		
		setContentView(R.layout.save_cancel);
		addPreferencesFromResource(R.xml.configuration_prefs);    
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
		launchIntent.setClass(this, MainWidgetProviderX2.class);
	    launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	    // Putting the id in the data URI makes each widget's intent distinct under
	    // Intent.filterEquals, so getBroadcast with request code 0 yields one PendingIntent per
	    // widget rather than reusing a single one.
	    launchIntent.setData(Uri.withAppendedPath(
	    		Uri.parse(MainWidgetProvider.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(
	    		this, 0, launchIntent, 0);
	    try {
			pendingIntent.send();
		} catch (CanceledException e) {e.printStackTrace();}
	}

	protected void setListPreNumEntries() {
		String[] num = new String[3];
	    num[0] = "2"; num[1] = "3"; num[2] = "4";
	    listPreNum.setEntries(num);
	    listPreNum.setEntryValues(num);
	    listPreNum.setDefaultValue("2");
	    listPreNum.setSummary("2");
	}
	
	protected String getLastBtnOrder() {
		SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(this);		
	    String btnOrder = config.getString("lastBtnOrder", "0,2");	
	    String[] btnArray = btnOrder.split(",");
	    // More than four ids keep the first two, e.g. "1,2,3,4,5" becomes "1,2"; a single id such
	    // as "5" falls back to "0,2"; two to four ids pass unchanged.
	    if (btnArray.length > 4) {
	    	btnOrder = btnArray[0] + "," + btnArray[1];
	    } else if (btnArray.length < 2) {
	    	btnOrder = "0,2";
	    }
	    return btnOrder;
	}
	
	protected void onPause() {
		// Closes a dialog opened from the load preference before the activity leaves the
		// foreground.
		if (loadConfigPre.getAlertDlg() != null) {
			loadConfigPre.getAlertDlg().dismiss();
		}
		super.onPause();
	}
	
}
