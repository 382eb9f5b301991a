/*
 * Drives an eight-button X4 widget under Robolectric. Each test writes a button order to
 * lastBtnOrder, places widget 1, then clicks buttons or sends broadcasts. It reads back each
 * button's icon and indicator from Start.describeWidget and checks the device state that
 * Robolectric's shadows and Settings tables hold. Preferences and settings that change a switch's
 * behaviour are written before the clicks that depend on them.
 */
package alei.switchpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alei.switchpro.apn.ApnUtils;
import alei.switchpro.battery.BatteryReceiver;
import alei.switchpro.net.NetUtils;
import alei.switchpro.timeout.TimeOutSelectActivity;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class WidgetSwitchesTest {

    /**
     * Default order in which btn_n holds switch type n; the tests that use "8,9,..." put switch
     * types 8 and 9 on btn_0 and btn_1.
     */
    private static final String FIRST = "0,1,2,3,4,5,6,7";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ContentResolver cr = app.getContentResolver();

    /** An X4 widget with eight buttons: btn_n holds the n-th of order. */
    private void place(String order) {
        // commit() writes synchronously, so the order is stored before the widget is placed.
        prefs.edit().putString("lastBtnOrder", order).commit();
        Start.placeWidget(app, 1, MainWidgetProviderX4.class, ConfigPreferenceActivityX4.class);
    }

    /** btn_n as "icon / indicator", without the common name prefixes. */
    private String shows(int n) {
        for (String line : Start.describeWidget(app, 1).split("\n")) {
            if (line.startsWith("  btn_" + n + ": ")) {
                // The prefix "  btn_n: " is 9 characters for a one-digit n, so buttons 0 to 7 cut
                // cleanly; for example "  btn_0: ic_appwidget_settings_wifi_on /
                // appwidget_settings_ind_on_l" becomes "wifi_on / on_l".
                return line.substring(9).replace("ic_appwidget_settings_", "").replace("appwidget_settings_ind_", "");
            }
        }
        // A null here makes the caller's assertEquals fail rather than throw.
        return null;
    }

    private String click(int n) {
        Start.click(app, 1, n);
        return shows(n);
    }

    private void broadcast(Intent intent) {
        // The explicit class delivers the broadcast to the X4 provider even though the intent has
        // no matching filter of its own.
        app.sendBroadcast(intent.setClass(app, MainWidgetProviderX4.class));
        // Running the main looper's queue makes onReceive finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two clicks on btn_n: each flips the device state, and the widget shows it. */
    private void flips(int n, String icon, BooleanSupplier state) {
        boolean was = state.getAsBoolean();
        // Clicks twice, to the opposite state and back, so each test leaves the device as it found
        // it.
        for (boolean on : new boolean[] { !was, was }) {
            // The indicator suffix follows the button's position: for example, wifi on btn_0
            // turning on must show "wifi_on / on_l", and a middle button ends in "_c".
            assertEquals(icon + (on ? "_on / on" : "_off / off") + (n == 0 ? "_l" : n == 7 ? "_r" : "_c"), click(n));
            assertEquals(on, state.getAsBoolean());
        }
    }

    private String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Starting an activity from outside an Activity context needs FLAG_ACTIVITY_NEW_TASK, so
        // every launch from the widget must carry it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Settings screens are launched by action, so their intents have no component and the
        // action is returned instead.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    private int system(String name) {
        // -2 marks a missing setting, so it cannot be confused with a stored -1, which the timeout
        // test uses as "never".
        return Settings.System.getInt(cr, name, -2);
    }

    @Test
    public void wifi() {
        place(FIRST);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        flips(0, "wifi", wifi::isWifiEnabled);
        boolean was = wifi.isWifiEnabled();
        // An intent in CATEGORY_ALTERNATIVE that carries a button id must leave the Wi-Fi state
        // unchanged.
        broadcast(new Intent().addCategory(Intent.CATEGORY_ALTERNATIVE).putExtra(MainWidgetProvider.EXTRA_BUTTON_ID, 0));
        assertEquals(was, wifi.isWifiEnabled());
        // While Wi-Fi is still enabling, the widget shows the off icon with the mid indicator.
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLING);
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals("wifi_off / mid_l", shows(0));
    }

    @Test
    public void dataThroughMobileDataAndApn() {
        place(FIRST);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        assertEquals("3g_off / off_c", shows(1));
        // The click enables mobile data at once, but the indicator stays mid until a connectivity
        // broadcast confirms it.
        assertEquals("3g_off / mid_c", click(1));
        assertTrue(phone.isDataEnabled());
        broadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals("3g_on / on_c", shows(1));

        // From here the APN path is used: with use_apn set and an EDGE network, clicks rename the
        // first APN row, and the icon follows the network type.
        Start.registerApnTable(app);
        prefs.edit().putBoolean("use_apn", true).commit();
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        // The first click gives apn "internet_off" and type "default_off", and the second restores
        // "internet" and "default". The indicator stays mid until the broadcast.
        for (String apn : new String[] { "internet_off", "internet" }) {
            assertTrue(click(1).endsWith(" / mid_c"));
            assertEquals(apn, query("apn"));
            assertEquals(apn.replace("internet", "default"), query("type"));
            broadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            assertEquals(apn.endsWith("_off") ? "edge_off / off_c" : "edge_on / on_c", shows(1));
        }
        // The APN clicks never turn the mobile-data flag off.
        assertTrue(phone.isDataEnabled());
    }

    private String query(String column) {
        try (Cursor cursor = cr.query(ApnUtils.APN_URI, new String[] { column }, null, null, null)) {
            // Asserts the table has a row; only the first row is read.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    @Test
    public void bluetooth() {
        place(FIRST);
        flips(2, "bluetooth", () -> BluetoothAdapter.getDefaultAdapter().isEnabled());
        // One more click after the round trip; once Bluetooth is reported unsupported, the next
        // click must still show off.
        click(2);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals("bluetooth_off / off_c", click(2));
    }

    @Test
    public void gpsDirectOrThroughLocationSettings() {
        place(FIRST);
        // GPS counts as on when "gps" is one of the comma-separated entries in
        // LOCATION_PROVIDERS_ALLOWED.
        flips(3, "gps", () -> Arrays.asList(Settings.Secure.getString(cr, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
                .split(",")).contains("gps"));
        // With toggle_gps set, the click opens the location settings screen.
        prefs.edit().putBoolean("toggle_gps", true).commit();
        assertEquals("gps_on / on_c", click(3));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started());
    }

    @Test
    public void sync() {
        place(FIRST);
        flips(4, "sync", ContentResolver::getMasterSyncAutomatically);
    }

    @Test
    public void autoRotate() {
        place(FIRST);
        flips(5, "gravity", () -> system(Settings.System.ACCELEROMETER_ROTATION) == 1);
    }

    @Test
    public void brightnessCycle() {
        // The starting brightness of 30 differs from bright_level, so each step of the cycle can
        // be told apart.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 30);
        prefs.edit().putInt("bright_level", 100).commit();
        place(FIRST);
        assertEquals("brightness_off / off_c", shows(6));
        // The cycle runs off → mid (bright_level, 100) → on (255) → auto → off. Leaving auto
        // restores the earlier 30 in manual mode.
        assertEquals("brightness_mid / mid_c", click(6));
        assertEquals(100, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("brightness_on / on_c", click(6));
        assertEquals(255, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("brightness_auto / off_c", click(6));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals("brightness_off / off_c", click(6));
        assertEquals(30, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        // With bright_level lowered to 20, the click from off skips the mid step and goes straight
        // to 255.
        prefs.edit().putInt("bright_level", 20).commit();
        assertEquals("brightness_on / on_c", click(6));
        assertEquals(255, system(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void batteryLevelThroughServiceAndReceiver() {
        place(FIRST);
        // With no battery broadcast yet, the level is unknown and the error icon shows.
        assertEquals("battery_error / off_r", shows(7));
        click(7);
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, started());

        ServiceController<SwitchProService> service = Robolectric.buildService(SwitchProService.class).create();
        // Each row holds level, scale, the stored level and the shown state. For example 50 of 200
        // gives 25, and a missing level gives -1 with the error icon; 15 shows mid and 100 shows
        // the full icon.
        Object[][] cases = { { 50, 200, 25, "(bitmap) / on_r" }, { 15, 100, 15, "(bitmap) / mid_r" },
                { 100, 100, 100, "battery_full / on_r" }, { null, 100, -1, "battery_error / off_r" } };
        for (Object[] c : cases) {
            Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, (int) c[1]);
            if (c[0] != null) {
                battery.putExtra(BatteryManager.EXTRA_LEVEL, (int) c[0]);
            }
            app.sendBroadcast(battery);
            shadowOf(Looper.getMainLooper()).idle();
            // -5 is returned only if the key was never written, so this also checks that every
            // case stores a value.
            assertEquals(c[2], prefs.getInt("Pref_Battery_Level", -5));
            assertEquals(c[3], shows(7));
        }
        service.destroy();

        // Clears earlier services so the next one found must have been started by BatteryReceiver
        // on power connect.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED).setClass(app, BatteryReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SwitchProService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenTimeoutNeverAndBackOrPicker() {
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        place("8,9,0,1,2,3,4,5");
        // Timeout -1 means never. After the two clicks the earlier 60000 is back, so the switch
        // restores the stored value.
        flips(0, "screen", () -> system(Settings.System.SCREEN_OFF_TIMEOUT) == -1);
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        // With toggle_timeout set, the click opens the picker and leaves the timeout untouched.
        prefs.edit().putBoolean("toggle_timeout", true).commit();
        assertEquals("screen_off / off_l", click(0));
        assertEquals(TimeOutSelectActivity.class.getName(), started());
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void airplaneModeOrRadioOnly() {
        place("8,9,0,1,2,3,4,5");
        // Each airplane toggle must also broadcast ACTION_AIRPLANE_MODE_CHANGED, with state true
        // and then false.
        flips(1, "airplane", () -> airplane() == 1);
        List<Boolean> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                sent.add(intent.getBooleanExtra("state", false));
            }
        }
        assertEquals(Arrays.asList(true, false), sent);

        // With airplane_radio set, the switch leaves the global airplane flag at 0 and tracks the
        // radio in the KEY_RADIO_ON preference; a missing key counts as radio on.
        prefs.edit().putBoolean("airplane_radio", true).commit();
        flips(1, "airplane", () -> {
            assertEquals(0, airplane());
            return !prefs.getBoolean(NetUtils.KEY_RADIO_ON, true);
        });
    }

    private int airplane() {
        return Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0);
    }
}
