/*
 * Places a one-size widget holding the chosen button ids, taps its buttons or sends it broadcasts,
 * and checks both the widget's icons and the shadowed device state. All of it runs on widget id 1
 * through Start's helpers. Each helper idles the main looper and returns the widget description,
 * so a test can assert on the icons right after the action. Preferences such as silent_btn,
 * toggle_usecamera and flashState are written between taps to steer what the next tap does.
 */
package alei.switchpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetDeviceSwitchesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private String place(int size, String buttons) {
        // The order must be stored before placing, because placeWidget configures and applies the
        // widget immediately.
        prefs.edit().putString("lastBtnOrder", buttons).commit();
        Start.placeWidget(app, 1, Start.SIZES[size][0], Start.SIZES[size][1]);
        return Start.describeWidget(app, 1);
    }

    private String tap(int n) {
        Start.click(app, 1, n);
        return Start.describeWidget(app, 1);
    }

    private String send(String action) {
        // Sent explicitly to MainWidgetProviderX1, whatever size was placed, and then idled so the
        // widget is updated before it is described.
        app.sendBroadcast(new Intent(action).setClass(app, MainWidgetProviderX1.class));
        shadowOf(Looper.getMainLooper()).idle();
        return Start.describeWidget(app, 1);
    }

    /**
     * Scans every broadcast sent so far and keeps the last one with that action; returns null if
     * none matches.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            found = action.equals(intent.getAction()) ? intent : found;
        }
        return found;
    }

    @Test
    public void scanMediaAsksForScanAndToastsWhenFinished() {
        // Order "10" shows the media button off with a single indicator.
        assertTrue(place(0, "10").contains("media_off / appwidget_settings_ind_single_off"));
        // A finished scan before any tap raises no toast.
        send(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        assertNull(ShadowToast.getTextOfLatestToast());
        tap(0);
        // The tap asks for a scan by broadcasting MEDIA_MOUNTED with a file URI.
        assertEquals("file", lastBroadcast(Intent.ACTION_MEDIA_MOUNTED).getData().getScheme());
        send(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        assertEquals(app.getString(R.string.media_scanner_finished), ShadowToast.getTextOfLatestToast());
        // A second finished scan adds no toast, so only one toast follows each requested scan.
        send(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void ringerCyclesBySilentButtonMode() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        place(0, "11");
        // silent_btn, then per click: ringer mode digit (0 silent, 1 vibrate, 2 normal) and icon
        for (String cycle : new String[] { "0 1vibrate_on 0cilent_on 2vibrate_off", "1 1vibrate_on 2vibrate_off",
                "2 0cilent_on 2cilent_off" }) {
            String[] steps = cycle.split(" ");
            prefs.edit().putString("silent_btn", steps[0]).commit();
            // The ringer is reset to normal before each cycle. For example, with silent_btn "1"
            // the taps go to vibrate (1, vibrate_on) and then back to normal (2, vibrate_off).
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            for (int i = 1; i < steps.length; i++) {
                String widget = tap(0);
                assertEquals(cycle, steps[i].charAt(0) - '0', audio.getRingerMode());
                // The indicator must be on when the step's icon name ends in "on", and off
                // otherwise.
                assertTrue(widget, widget.contains(steps[i].substring(1) + " / appwidget_settings_ind_single_"
                        + (steps[i].endsWith("on") ? "on" : "off")));
            }
        }
    }

    @Test
    public void netSwitchTogglesPreferredModeAndTellsThePhone() {
        // Order "12" starts the network switch on. The first tap writes mode 1 to both the setting
        // and the broadcast's networkMode extra and shows off; the second writes 0 and shows on.
        assertTrue(place(0, "12").contains("netswitch_on / appwidget_settings_ind_single_on"));
        for (int mode : new int[] { 1, 0 }) {
            String widget = tap(0);
            assertEquals(mode, Settings.Global.getInt(app.getContentResolver(), "preferred_network_mode", -1));
            assertEquals(mode, lastBroadcast("com.android.internal.telephony.MODIFY_NETWORK_MODE")
                    .getIntExtra("networkMode", -1));
            assertTrue(widget, widget.contains(mode == 1 ? "netswitch_off / appwidget_settings_ind_single_off"
                    : "netswitch_on / appwidget_settings_ind_single_on"));
        }
    }

    @Test
    public void unlockPatternToggles() {
        // Order "13" starts unlocked-pattern off, and each tap flips LOCK_PATTERN_ENABLED between
        // 1 and 0.
        assertTrue(place(0, "13").contains("unlock_off / appwidget_settings_ind_single_off"));
        assertTrue(tap(0).contains("unlock_on / appwidget_settings_ind_single_on"));
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED, -1));
        assertTrue(tap(0).contains("unlock_off"));
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED, -1));
    }

    @Test
    public void rebootButtonReboots() {
        place(0, "14");
        // The reboot button keeps its off icon and makes the power manager record exactly one
        // reboot.
        assertTrue(tap(0).contains("reboot_off / appwidget_settings_ind_single_off"));
        assertEquals(1, shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
    }

    @Test
    public void flashlightUsesLedOrCameraAndGoesOffWithScreen() {
        Camera.Parameters camera = Camera.open(0).getParameters();
        place(0, "15");
        assertTrue(tap(0).contains("flashlight_on / appwidget_settings_ind_single_on"));
        assertTrue(prefs.getBoolean("flashState", false));
        // Without toggle_usecamera the flashlight state turns on while the camera is not put in
        // torch mode.
        assertNotEquals("torch", camera.getFlashMode());
        assertTrue(tap(0).contains("flashlight_off / appwidget_settings_ind_single_off"));
        prefs.edit().putBoolean("toggle_usecamera", true).commit();
        assertTrue(tap(0).contains("flashlight_on"));
        assertEquals("torch", camera.getFlashMode());
        // The service is created before the screen-off broadcast. The test relies on it to turn
        // off the torch, clear flashState and refresh the widget.
        Robolectric.buildService(SwitchProService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("off", camera.getFlashMode());
        assertFalse(prefs.getBoolean("flashState", true));
        assertTrue(Start.describeWidget(app, 1).contains("flashlight_off"));
    }

    @Test
    public void speakerToggles() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(place(0, "17").contains("speaker_off / appwidget_settings_ind_single_off"));
        assertTrue(tap(0).contains("speaker_on / appwidget_settings_ind_single_on"));
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(tap(0).contains("speaker_off"));
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void autoLockDisablesKeyguardAndBootResetsIt() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Autolock starts on; a tap disables the keyguard lock and stores autolockState false, and
        // a second tap enables it again.
        assertTrue(place(0, "18").contains("autolock_on / appwidget_settings_ind_single_on"));
        assertTrue(tap(0).contains("autolock_off / appwidget_settings_ind_single_off"));
        assertFalse(shadowOf(keyguard.newKeyguardLock("t")).isEnabled());
        assertFalse(prefs.getBoolean("autolockState", true));
        assertTrue(tap(0).contains("autolock_on"));
        assertTrue(shadowOf(keyguard.newKeyguardLock("t")).isEnabled());
        // A third tap leaves autolock off, and flashState is preset to true; the boot broadcast
        // must then restore autolock and clear the flashlight state.
        tap(0);
        prefs.edit().putBoolean("flashState", true).commit();
        assertTrue(send(Intent.ACTION_BOOT_COMPLETED).contains("autolock_on"));
        assertTrue(prefs.getBoolean("autolockState", false));
        assertFalse(prefs.getBoolean("flashState", true));
    }

    @Test
    public void wimaxHotspotAndUsbStorageAsFarAsTheDeviceAllows() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi on and shared storage are set before placing, so the first icons show them.
        wifi.setWifiEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        // Size row 1 with three buttons puts them in slots 0, 6 and 7, the first at the left and
        // the rest against the right end.
        String widget = place(1, "16,19,20");
        assertTrue(widget, widget.contains("btn_0: ic_appwidget_settings_wimax_off / appwidget_settings_ind_off_l"));
        assertTrue(widget, widget.contains("btn_7: ic_appwidget_settings_sdcard_on / appwidget_settings_ind_on_r"));
        tap(0);
        // One wimax tap stores 4gState 1.
        assertEquals(1, prefs.getInt("4gState", 0));
        // Tapping the hotspot button while Wi-Fi is on leaves Wi-Fi disabled and the hotspot icon
        // off.
        assertTrue(tap(6).contains("btn_6: ic_appwidget_settings_wifite_off"));
        assertFalse(wifi.isWifiEnabled());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, the storage tap shows off and starts the system
        // UsbStorageActivity.
        assertTrue(tap(7).contains("sdcard_off / appwidget_settings_ind_off_r"));
        assertEquals("com.android.systemui.usb.UsbStorageActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, tapping another button refreshes the storage slot to off with the
        // middle right indicator.
        assertTrue(tap(0).contains("sdcard_off / appwidget_settings_ind_mid_r"));
    }
}
