/*
 * Global settings screen loaded from global_prefs and kept in step with shared preferences. initUI
 * looks up each preference, fills two lists from static label and value arrays built in onCreate,
 * applies defaults and enabled states, and registers this activity as a change listener. It runs
 * in onCreate and onResume, and onPause unregisters. onSharedPreferenceChanged reacts per key
 * through SwitchUtils, NetUtils and ApnUtils.
 */
package alei.switchpro;

import alei.switchpro.apn.ApnUtils;
import alei.switchpro.brightness.LevelPreference;
import alei.switchpro.net.NetUtils;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class GlobalConfigPrefActivity extends PreferenceActivity 
	implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private CheckBoxPreference airplaneRadio;
	private CheckBoxPreference airplaneWifi;
	private CheckBoxPreference toggleFlash;
	private CheckBoxPreference toggleGps;
	private CheckBoxPreference useApn;
	private LevelPreference brightLevel;
	private ListPreference silentBtn;
	private ListPreference deviceType;
	/**
	 * Index i of silentSummary labels silentValues[i]; both arrays are handed to the list in
	 * initUI.
	 */
	private static String[] silentSummary;
	private static String[] silentValues = {"0", "1", "2"};
	private static String[] deviceSummary;
	private static String[] deviceValues = {"0", "1", "2", "3"};
	
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		deviceSummary = new String[4];
		deviceSummary[0] = getResources().getString(R.string.type1);
		deviceSummary[1] = getResources().getString(R.string.type2);
		deviceSummary[2] = getResources().getString(R.string.type3);
		deviceSummary[3] = getResources().getString(R.string.type4);
		silentSummary = new String[3];
		silentSummary[0] = getResources().getString(R.string.vsmode);
		silentSummary[1] = getResources().getString(R.string.vibrate);
		silentSummary[2] = getResources().getString(R.string.silent);	
		addPreferencesFromResource(R.xml.global_prefs);
		initUI();		
	}
	
	protected void onResume() {
		super.onResume();
		initUI();
	}
	
	protected void onPause() {
		// Paired with the registration at the end of initUI, so changes are handled only while the
		// screen is in front.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
	
	private void initUI() {
		toggleGps = (CheckBoxPreference) findPreference("toggle_gps");
		airplaneWifi = (CheckBoxPreference) findPreference("airplane_wifi");		
		airplaneRadio = (CheckBoxPreference) findPreference("airplane_radio");
		toggleFlash = (CheckBoxPreference) findPreference("toggle_usecamera");		
		useApn = (CheckBoxPreference) findPreference("use_apn");
		brightLevel = (LevelPreference) findPreference("bright_level");
		silentBtn = (ListPreference) findPreference("silent_btn");
		silentBtn.setEntries(silentSummary);
		silentBtn.setEntryValues(silentValues);
		deviceType = (ListPreference) findPreference("device_type");
		deviceType.setEntries(deviceSummary);
		deviceType.setEntryValues(deviceValues);
		SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(this);
		String silent = config.getString("silent_btn", "0");
		silentBtn.setValue(silent);
		silentBtn.setSummary(getSilentSummary(silent));
		// Applies only when the key was never stored: the box starts checked from Gingerbread on
		// and unchecked before it, while a saved choice is left alone.
		if (!config.contains("toggle_gps")) {
			toggleGps.setChecked(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD);
		}
		// Wi-Fi in airplane mode is selectable only while airplane_radio is off, and device type
		// only while the flash toggle is on. onSharedPreferenceChanged re-applies both rules when
		// those boxes change.
		airplaneWifi.setEnabled(!config.getBoolean("airplane_radio", false));
		deviceType.setEnabled(config.getBoolean("toggle_usecamera", false));
		String device = config.getString("device_type", "0");
		deviceType.setValue(device);
		deviceType.setSummary(getDeviceSummary(device));
		if (!config.contains("use_apn")) {
			useApn.setChecked(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD); 
		}
		brightLevel.setActivity(this);
		getPreferenceScreen().getSharedPreferences()
	        .registerOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (key.equals("airplane_radio")) {
			if (airplaneRadio.isChecked()) {
				airplaneWifi.setEnabled(false);					
			} else {
				airplaneWifi.setEnabled(true);
			}	
			// When SwitchUtils reports the network state as true, airplane mode is switched off if
			// active; otherwise the signal state is set on.
			if (SwitchUtils.getNetworkState(this)) {
				if (SwitchUtils.getAirplaneState(this)) {
					SwitchUtils.setAirplaneState(this, false);
				} else {
					NetUtils.setSignalState(this, true);
				}
			}
		} else if (key.equals("toggle_usecamera")) {
			// A lit flashlight is turned off and the widgets refreshed before the device type list
			// is enabled or disabled to match the checkbox.
			if (SwitchUtils.getFlashlight(this)) {
				SwitchUtils.setCameraFlashState(this, false);
				SwitchUtils.updateWidget(this);
			}
			deviceType.setEnabled(toggleFlash.isChecked());
		} else if (key.equals("toggle_timeout")) {
			// No field holds this checkbox. The change acts only through SwitchUtils, toggling the
			// screen timeout whenever its state reads true.
			if (SwitchUtils.getScreenTimeoutState(this)) {
				SwitchUtils.toggleScreenTimeout(this);
				SwitchUtils.updateWidget(this);
			}
		} else if (key.equals("use_apn")) {
			if (useApn.isChecked()) {
				// Checked with mobile data off: data is turned on and the APN off. Checked with
				// data on: the APN is turned on.
				if (!NetUtils.getMobileNetworkState(this)) {					
					NetUtils.setMobileNetworkState(this, true);
					ApnUtils.setApnState(this, false);
				} else {				
					ApnUtils.setApnState(this, true);
				}
				useApn.setSummary(R.string.use_apn_summary);
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					useApn.setSummary(R.string.use_apn_error);
				}       				
				// Unchecked with the APN off: the APN is turned on and mobile data off. Otherwise
				// mobile data is turned on.
				if (!ApnUtils.getApnState(this)) {					
					ApnUtils.setApnState(this, true);	
					NetUtils.setMobileNetworkState(this, false);
				} else {
					NetUtils.setMobileNetworkState(this, true);
				}				
			}
		} else if (key.equals("silent_btn")) {
			// getEntry returns the label matching the new value, so the summary shows text rather
			// than "0" to "2".
			silentBtn.setSummary(silentBtn.getEntry());
		} else if (key.equals("device_type")) {
			deviceType.setSummary(deviceType.getEntry());
		} else if (key.equals("toggle_gps")) {
			if (toggleGps.isChecked()) {				
    			toggleGps.setSummary(R.string.open_gps_panel_summary);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				toggleGps.setSummary(R.string.open_gps_panel_error);
			}
		}
	}
	
	private String getSilentSummary(String val) {
   		String summary;
   		// "2" maps to silent and "1" to vibrate; every other value, including the default "0",
   		// maps to vsmode.
   		if (val.equals("2")) {
   			summary = getResources().getString(R.string.silent);
    	} else if (val.equals("1")) {
    		summary = getResources().getString(R.string.vibrate);
    	} else {
    		summary = getResources().getString(R.string.vsmode);
        }
   		return summary;
    }
	
	private String getDeviceSummary(String val) {
   		String summary;
   		// "0" to "2" map to type1 to type3; any other string, such as "3", yields type4.
   		if (val.equals("0")) {
   			summary = getResources().getString(R.string.type1);
    	} else if (val.equals("1")) {
    		summary = getResources().getString(R.string.type2);
    	} else if (val.equals("2")) {
        	summary = getResources().getString(R.string.type3);
        } else {
        	summary = getResources().getString(R.string.type4);
        }
   		return summary;
    }
	
}
