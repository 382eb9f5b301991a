/*
 * Robolectric tests of the two global settings screens, the brightness level dialog and the screen
 * timeout picker. Each test seeds default shared preferences and system settings, opens a screen,
 * changes its preferences, and then checks summaries, enabled states, preferences and device
 * state. sharedJobs holds the checks both settings screens must pass, and expects airplane_radio
 * stored on and toggle_usecamera off when called. Two tests also place a one-button widget through
 * Start and read its icons. This shows how a setting changes what the widget does.
 */
package alei.switchpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alei.switchpro.apn.ApnUtils;
import alei.switchpro.net.NetUtils;
import alei.switchpro.timeout.TimeOutSelectActivity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsTest {

    /**
     * JUnit builds a new instance for each test method, so these three are read afresh for each
     * test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ContentResolver cr = app.getContentResolver();

    private CheckBoxPreference box(PreferenceActivity a, String key) {
        return (CheckBoxPreference) a.findPreference(key);
    }

    private boolean enabled(PreferenceActivity a, String key) {
        return a.findPreference(key).isEnabled();
    }

    /** The summary as the screen shows it. */
    private void summary(PreferenceActivity a, String key, int res) {
        // Rendering the row, rather than calling getSummary, picks up any text set while the row
        // is bound, such as a check box's separate on and off summary.
        TextView shown = a.findPreference(key).getView(null, a.getListView()).findViewById(android.R.id.summary);
        assertEquals(app.getString(res), String.valueOf(shown.getText()));
    }

    private void data(boolean on) {
        // Sets what the shadowed telephony manager reports for mobile data, which NetUtils reads
        // in apnAndData.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(on);
    }

    private void apnAndData(boolean apn, boolean data) {
        // Checks the APN state and the mobile data state together, because changing use_apn is
        // expected to move both.
        assertEquals(apn, ApnUtils.getApnState(app));
        assertEquals(data, NetUtils.getMobileNetworkState(app));
    }

    private int timeout() {
        // Reads 0 when the setting was never written, so a stored -1 stays distinct from an unset
        // value.
        return Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 0);
    }

    /** What both screens do alike; opened with airplane_radio stored on and toggle_usecamera off. */
    private void sharedJobs(PreferenceActivity a) {
        // Both start disabled: airplane_radio stored on keeps airplane_wifi off, and
        // toggle_usecamera off keeps device_type off.
        assertFalse(enabled(a, "airplane_wifi"));
        assertFalse(enabled(a, "device_type"));
        // Airplane mode is switched on first so that unchecking airplane_radio has something to
        // undo; the false state read at the next check shows the screen turned it off.
        Settings.Global.putInt(cr, Settings.Global.AIRPLANE_MODE_ON, 1);
        box(a, "airplane_radio").setChecked(false);
        assertTrue(enabled(a, "airplane_wifi"));
        assertFalse(SwitchUtils.getAirplaneState(app));
        // Unchecking airplane_radio stores no radioState at all.
        assertFalse(prefs.contains("radioState"));
        // radioState is preset to false, so the true read after checking the box proves that
        // checking writes it.
        prefs.edit().putBoolean("radioState", false).commit();
        box(a, "airplane_radio").setChecked(true);
        assertFalse(enabled(a, "airplane_wifi"));
        assertTrue(prefs.getBoolean("radioState", false));

        // Read once and checked again after each step, so it must reflect the flash modes the app
        // sets later.
        Camera.Parameters camera = Camera.open(0).getParameters();
        box(a, "toggle_usecamera").setChecked(true);
        assertTrue(enabled(a, "device_type"));
        // With the camera option on, the flashlight toggle lights the camera in torch mode.
        SwitchUtils.toggleFlashlight(app);
        assertEquals("torch", camera.getFlashMode());
        // Turning the camera option off while the torch is lit switches the torch off, clears
        // flashState and disables device_type again.
        box(a, "toggle_usecamera").setChecked(false);
        assertEquals("off", camera.getFlashMode());
        assertFalse(prefs.getBoolean("flashState", true));
        assertFalse(enabled(a, "device_type"));

        // When the system timeout is -1 and 60000 is stored, checking toggle_timeout restores
        // 60000 directly and starts no picker activity.
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1);
        prefs.edit().putInt("screenTimeout", 60000).commit();
        box(a, "toggle_timeout").setChecked(true);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(60000, timeout());

        ((ListPreference) a.findPreference("silent_btn")).setValue("2");
        // A silent_btn value of "2" shows the silent summary, and a device_type value of "3" shows
        // type4, the string one above the value.
        summary(a, "silent_btn", R.string.silent);
        ((ListPreference) a.findPreference("device_type")).setValue("3");
        summary(a, "device_type", R.string.type4);
        box(a, "toggle_gps").setChecked(false);
        // The GPS box shows an error summary when unchecked and its normal summary when checked.
        summary(a, "toggle_gps", R.string.open_gps_panel_error);
        box(a, "toggle_gps").setChecked(true);
        summary(a, "toggle_gps", R.string.open_gps_panel_summary);
    }

    /**
     * Runs on the launcher's screen, which starts from silent_btn "1", device_type "2" and
     * airplane_radio on; these show vibrate and type3.
     */
    @Test
    public void launcherScreenShowsStoredOptionsAndActsOnChanges() {
        // The APN table must exist before the screen opens, because the use_apn choice reads and
        // changes APNs through it.
        Start.registerApnTable(app);
        prefs.edit().putString("silent_btn", "1").putString("device_type", "2")
                .putBoolean("airplane_radio", true).commit();
        // Left with Back but still held, as the phone may for a while.
        ActivityController<GlobalConfigPrefActivity> left = Robolectric.buildActivity(GlobalConfigPrefActivity.class).setup();
        GlobalConfigPrefActivity a = left.get();
        // Both read true from preferences as well as from the boxes, so opening the screen stores
        // them as on.
        assertTrue(prefs.getBoolean("toggle_gps", false) && box(a, "toggle_gps").isChecked());
        assertTrue(prefs.getBoolean("use_apn", false) && box(a, "use_apn").isChecked());
        summary(a, "silent_btn", R.string.vibrate);
        summary(a, "device_type", R.string.type3);
        box(a, "toggle_gps").setChecked(false);
        box(a, "use_apn").setChecked(false);
        // The first screen is finished only after both boxes are unchecked; the fresh screen must
        // then show their off summaries from preferences.
        left.pause().stop().destroy();

        a = Robolectric.buildActivity(GlobalConfigPrefActivity.class).setup().get();
        summary(a, "toggle_gps", R.string.open_gps_panel_error);
        summary(a, "use_apn", R.string.use_apn_error);
        // With mobile data reported off, checking use_apn leaves the APN state false and data on,
        // and unchecking it reverses both.
        data(false);
        box(a, "use_apn").setChecked(true);
        apnAndData(false, true);
        summary(a, "use_apn", R.string.use_apn_summary);
        box(a, "use_apn").setChecked(false);
        apnAndData(true, false);
        summary(a, "use_apn", R.string.use_apn_error);
        sharedJobs(a);
    }

    /**
     * On the other screen device_type starts at "5", which shows type6; the loop sets values 0 to
     * 4 and expects type1 to type5.
     */
    @Test
    public void otherScreenKeepsItsSixDeviceTypesAndCarriesDataOffAcrossApnChoice() {
        Start.registerApnTable(app);
        prefs.edit().putString("device_type", "5").putBoolean("airplane_radio", true).commit();
        GlobalConfigActivity a = Robolectric.buildActivity(GlobalConfigActivity.class).setup().get();
        assertTrue(box(a, "toggle_gps").isChecked());
        // Unlike the launcher's screen, this one stores no use_apn when it opens, yet it still
        // shows the error summary.
        assertFalse(prefs.contains("use_apn"));
        summary(a, "use_apn", R.string.use_apn_error);
        summary(a, "device_type", R.string.type6);
        for (int i = 0; i < 5; i++) {
            ((ListPreference) a.findPreference("device_type")).setValue("" + i);
            summary(a, "device_type", app.getResources().getIdentifier("type" + (i + 1), "string", app.getPackageName()));
        }

        sharedJobs(a);

        // Button order "1" gives widget 7 a single button; with data on, one click makes it show
        // 3g_off.
        prefs.edit().putString("lastBtnOrder", "1").commit();
        Start.placeWidget(app, 7, MainWidgetProviderX1.class, ConfigPreferenceActivityX1.class);
        data(true);
        Start.click(app, 7, 0);
        // For either use_apn value, NetUtils reports data as the box implies (true gives APN off
        // and data on). Even so, after a widget update and an idle main looper, the widget still
        // shows 3g_off.
        for (boolean apn : new boolean[] { true, false }) {
            box(a, "use_apn").setChecked(apn);
            apnAndData(!apn, apn);
            SwitchUtils.updateWidget(app);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Start.describeWidget(app, 7).contains("3g_off"));
        }
    }

    /**
     * Checks that the bright_level dialog previews on the window, reverts on cancel, saves on OK,
     * and that the widget's brightness button applies the saved level.
     */
    @Test
    public void brightLevelDialogPreviewsSavesAndDrivesTheWidgetsMiddleStep() {
        GlobalConfigPrefActivity a = Robolectric.buildActivity(GlobalConfigPrefActivity.class).setup().get();
        Preference level = a.findPreference("bright_level");
        ListView list = a.getListView();
        int pos = 0;
        // Finds the row position by scanning the adapter for the same Preference object; the loop
        // relies on the preference being listed.
        while (list.getAdapter().getItem(pos) != level) {
            pos++;
        }
        // The window brightness before any preview; both cancel and OK must put it back.
        float none = a.getWindow().getAttributes().screenBrightness;
        for (int ok = 0; ok < 2; ok++) {
            list.performItemClick(null, pos, pos);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((SeekBar) shadowOf(d).getView()).setProgress(51 * (ok + 1));
            assertEquals(0.2f * (ok + 1), a.getWindow().getAttributes().screenBrightness, 0.001f);
            // The first pass cancels the dialog and the second confirms it with the positive
            // button.
            if (ok == 0) {
                d.cancel();
            } else {
                d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(none, a.getWindow().getAttributes().screenBrightness, 0f);
            // Cancel leaves bright_level unset (the -1 default), while OK stores 102, which the
            // summary then shows.
            assertEquals(ok == 0 ? -1 : 102, prefs.getInt("bright_level", -1));
        }
        assertTrue(String.valueOf(level.getSummary()).contains("102"));

        // Order "6" puts the brightness button in slot 0. With manual mode at level 30, one click
        // sets the system brightness to the stored 102.
        prefs.edit().putString("lastBtnOrder", "6").commit();
        Start.placeWidget(app, 7, MainWidgetProviderX1.class, ConfigPreferenceActivityX1.class);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 30);
        Start.click(app, 7, 0);
        assertEquals(102, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    /**
     * The radio buttons share one group, reached as the parent of time_15sec; -1 means no button
     * is checked.
     */
    private int checked(AlertDialog d) {
        return ((RadioGroup) d.findViewById(R.id.time_15sec).getParent()).getCheckedRadioButtonId();
    }

    @Test
    public void timeoutPickerWritesChoiceOrFinishesWithoutWriting() {
        // A timeout of 60000 preselects one minute; choosing ten minutes writes 600000 at once and
        // finishes the activity.
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        TimeOutSelectActivity a = Robolectric.buildActivity(TimeOutSelectActivity.class).setup().get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(R.id.time_1min, checked(d));
        d.findViewById(R.id.time_10min).performClick();
        assertEquals(600000, timeout());
        assertTrue(a.isFinishing());

        // A timeout of -1 matches no button, and cancelling finishes the activity without writing.
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1);
        a = Robolectric.buildActivity(TimeOutSelectActivity.class).setup().get();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(-1, checked(d));
        d.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        // Pausing with no choice made also finishes the activity, and the stored -1 is left
        // unchanged.
        ActivityController<TimeOutSelectActivity> c = Robolectric.buildActivity(TimeOutSelectActivity.class).setup();
        assertFalse(c.get().isFinishing());
        c.pause();
        assertTrue(c.get().isFinishing());
        assertEquals(-1, timeout());
    }
}
