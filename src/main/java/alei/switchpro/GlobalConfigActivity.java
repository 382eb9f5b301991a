/*
 * Provides the app-wide settings screen. It loads the preference layout, fills the two list
 * preferences' labels and values, and shows each setting's current value as its summary. It then
 * listens for changes to act on the device right away. The label arrays are built in onCreate
 * before the first refresh, and the change listener is registered on each resume and removed on
 * pause.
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

public class GlobalConfigActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private LevelPreference brightnessLevel;
    private CheckBoxPreference airplaneRadio;
    private CheckBoxPreference airplaneWifi;
    private CheckBoxPreference gpsToggle;
    private CheckBoxPreference useApn;
    private CheckBoxPreference useCamera;
    private ListPreference silentButton;
    private ListPreference deviceType;
    /**
     * Label arrays are filled in onCreate from string resources; they line up index-by-index with
     * the value arrays below.
     */
    private static String[] silentEntries;
    private static String[] deviceEntries;
    /**
     * Values stored under the "silent_btn" key; index 0, 1 and 2 match the vsmode, vibrate and
     * silent labels.
     */
    private static String[] silentValues = new String[] {"0","1","2"};
    private static String[] deviceValues = new String[] {"0","1","2","3","4","5"};
    
    /**
     * Re-finds every preference, restores list labels and summaries from stored values, and
     * registers this activity as the change listener. It runs on both create and resume, so screen
     * state matches storage after returning.
     */
    private void refreshPreferences()
    {
        gpsToggle=(CheckBoxPreference) findPreference("toggle_gps");
        airplaneWifi=(CheckBoxPreference) findPreference("airplane_wifi");
        airplaneRadio=(CheckBoxPreference) findPreference("airplane_radio");
        useCamera=(CheckBoxPreference) findPreference("toggle_usecamera");
        useApn=(CheckBoxPreference) findPreference("use_apn");
        brightnessLevel=(LevelPreference) findPreference("bright_level");
        silentButton=(ListPreference)findPreference("silent_btn");
        // silentEntries must already be set, which onCreate does before its first call here.
        silentButton.setEntries(silentEntries);
        silentButton.setEntryValues(silentValues);
        deviceType=(ListPreference)findPreference("device_type");
        deviceType.setEntries(deviceEntries);
        deviceType.setEntryValues(deviceValues);
        
        final SharedPreferences data=PreferenceManager.getDefaultSharedPreferences(this);
        String silent=data.getString("silent_btn", "0");
        silentButton.setValue(silent);
        // Maps the stored value to its label, so "1" gives the vibrate text; any value other than
        // "1" or "2", including the "0" default, shows vsmode.
        silentButton.setSummary(silent.equals("2")?getResources().getString(R.string.silent):(
                silent.equals("1")?getResources().getString(R.string.vibrate):getResources().getString(R.string.vsmode)));
        if(!data.contains("toggle_gps"))//first run,initiate gps status
        {
            // With no stored value yet, the box defaults to checked on Gingerbread and later, and
            // unchecked before it.
            gpsToggle.setChecked(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD);
        }
        // The Wi-Fi option is greyed out while airplane mode is set to cover the radio.
        airplaneWifi.setEnabled(!data.getBoolean("airplane_radio", false));
        
        // The device type is only editable when the camera route for the flashlight is on.
        deviceType.setEnabled(data.getBoolean("toggle_usecamera", false));
        String deviceTypeIndex=data.getString("device_type", "0");
        deviceType.setValue(deviceTypeIndex);
        // "0" through "4" map to type1 through type5; any other value falls through to type6.
        deviceType.setSummary(deviceTypeIndex.equals("0")?getResources().getString(R.string.type1):
            deviceTypeIndex.equals("1")?getResources().getString(R.string.type2):
            deviceTypeIndex.equals("2")?getResources().getString(R.string.type3):
            deviceTypeIndex.equals("3")?getResources().getString(R.string.type4):
            deviceTypeIndex.equals("4")?getResources().getString(R.string.type5):getResources().getString(R.string.type6));
        brightnessLevel.setActivity(this);
        // This registration is paired with the removal in onPause, so changes are only handled
        // while the screen is in front.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both label arrays are built before the preferences load, because refreshPreferences
        // reads them.
        deviceEntries=new String[]{getResources().getString(R.string.type1),getResources().getString(R.string.type2),getResources().getString(R.string.type3),
        getResources().getString(R.string.type4),getResources().getString(R.string.type5),getResources().getString(R.string.type6)};
        silentEntries=new String[]{getResources().getString(R.string.vsmode),getResources().getString(R.string.vibrate),getResources().getString(R.string.silent)};
        addPreferencesFromResource(R.xml.global_prefs);
        refreshPreferences();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        refreshPreferences();
    }
    
    @Override
    protected void onPause()
    {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
    
    /**
     * Called after a stored value changes, so isChecked on a box already shows the new setting.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if(key.equals("airplane_radio"))
        {
            if(airplaneRadio.isChecked())
                airplaneWifi.setEnabled(false);
            else
                airplaneWifi.setEnabled(true);
            // Device state is only changed when the network state check returns true; airplane
            // mode is switched off if on, otherwise the signal is turned on.
            if(SwitchUtils.getNetworkState(this))
            {
                if(SwitchUtils.getAirplaneState(this))
                {
                    SwitchUtils.setAirplaneState(this, false);
                }
                else
                    NetUtils.setSignalState(this, true);
            }
        }
        else if(key.equals("toggle_usecamera"))
        {
            // A lit flashlight is turned off through the route that lit it, so it is not left
            // running.
            if(SwitchUtils.getFlashlight(this))
            {
                SwitchUtils.setCameraFlashState(this, false);
                SwitchUtils.updateWidget(this);
            }
            deviceType.setEnabled(useCamera.isChecked());
        }
        else if(key.equals("toggle_timeout"))
        {
            // If the screen timeout toggle is active, it is toggled back and the widget refreshed;
            // this key has no field here.
            if(SwitchUtils.getScreenTimeoutState(this))
            {
                SwitchUtils.toggleScreenTimeout(this);
                SwitchUtils.updateWidget(this);
            }
        }
        else if(key.equals("use_apn"))
        {
            if(useApn.isChecked())
            {
                // When enabling, mobile data that is off is turned on with the APN state set off;
                // if data is already on, the APN state is set on instead.
                if(!NetUtils.getMobileNetworkState(this))
                {
                    NetUtils.setMobileNetworkState(this, true);
                    ApnUtils.setApnState(this, false);
                }
                else
                    ApnUtils.setApnState(this, true);
                useApn.setSummary(R.string.use_apn_summary);
            }
            else
            {
                // When disabling, an APN that is off is turned back on and mobile data switched
                // off; otherwise mobile data is set on.
                if(!ApnUtils.getApnState(this))
                {
                    ApnUtils.setApnState(this, true);
                    NetUtils.setMobileNetworkState(this, false);
                }
                else
                    NetUtils.setMobileNetworkState(this, true);
            }
        }
        else if(key.equals("silent_btn"))
        {
            // getEntry returns the label for the newly chosen value, so no lookup table is needed
            // here.
            silentButton.setSummary(silentButton.getEntry());
        }
        else if(key.equals("device_type"))
        {
            deviceType.setSummary(deviceType.getEntry());
        }
        else if(key.equals("toggle_gps"))
        {
            if(gpsToggle.isChecked())
            {
                gpsToggle.setSummary(R.string.open_gps_panel_summary);
            }
            else
            {
                // Unchecking shows an error summary only on Gingerbread and later; on earlier
                // versions the summary stays unchanged.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD)
                    gpsToggle.setSummary(R.string.open_gps_panel_error);
            }
        }
    }
}
