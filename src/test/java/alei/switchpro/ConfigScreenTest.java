/*
 * Robolectric tests that drive the widget configuration screens from start to finish. Each test
 * opens a screen for a widget id and size, changes preferences, and presses apply, cancel or a
 * dialog button. It then checks the per-widget preferences, the widget view through
 * Start.describeWidget, and the saved XML through XmlUtil. The helpers at the bottom do the shared
 * steps: last seeds the remembered order and layout, screen binds an id and builds the activity,
 * press clicks and drains the main looper, pick chooses a list entry, and entries joins the saved
 * id strings.
 */
package alei.switchpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alei.switchpro.color.IndCustomPreference;
import alei.switchpro.load.XmlEntity;
import alei.switchpro.load.XmlUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigScreenTest {

    /**
     * ICONS[i] is the icon name suffix for button id i, in the form icons() extracts. names()
     * throws for ids above 13.
     */
    private static final String[] ICONS = { "wifi", "3g", "bluetooth", "gps", "sync", "gravity", "brightness",
            "battery", "screen", "airplane", "media", "vibrate", "netswitch", "unlock" };
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void eachSizeOpensWithLastOrderCutToItsCountAndApplyShowsIt() {
        // Each row gives the remembered order, then the expected buttonIds for sizes 0 to 3. A
        // long order is cut, as "13,9,5,3,0,2,4" gives "13,9" on size 1. An order too short for
        // the size gets a fixed default, as "9" on size 1 gives "0,2".
        String[][] cases = { { "5,9,3", "5", "5,9,3", "5,9,3", "0,2,3,4,6" },
                { "9", "9", "0,2", "0,2,3", "0,2,3,4,6" },
                { "13,9,5,3,0,2,4", "13", "13,9", "13,9,5", "13,9,5,3,0,2,4" } };
        // Each case and size gets a fresh id from 10 to 21, so no stored keys collide.
        int id = 10;
        for (String[] c : cases) {
            for (int size = 0; size < 4; size++, id++) {
                last(c[0], R.string.list_pre_bg_white);
                press(open(size, id), R.id.button_apply);
                assertEquals(c[size + 1], prefs.getString("buttonIds-" + id, null));
                assertEquals(R.layout.widget_white, prefs.getInt("Layout-" + id, 0));
                assertEquals(names(c[size + 1]), icons(id));
            }
        }
        // The count is taken before the cancel and no-id cases, so the final check proves that
        // neither saved an entry.
        int saved = XmlUtil.parseWidgetCfg("data").size();
        ConfigPreferenceActivity a = open(1, 90);
        list(a, "btn_1").setValue(s(R.string.gps));
        // Cancel returns RESULT_CANCELED with the widget id, and the gps change in slot 1 is not
        // stored.
        press(a, R.id.button_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(90, shadowOf(a).getResultIntent().getIntExtra("appWidgetId", 0));
        // This screen is built without a widget id extra. Apply finishes it without a result,
        // writes no buttonIds, and leaves lastBtnOrder as the last case set it.
        a = Robolectric.buildActivity(ConfigPreferenceActivityX2.class).setup().get();
        list(a, "btn_1").setValue(s(R.string.sync));
        press(a, R.id.button_apply);
        assertTrue(a.isFinishing() && shadowOf(a).getResultIntent() == null);
        assertFalse(prefs.contains("buttonIds-90") || prefs.contains("buttonIds-0"));
        assertEquals("13,9,5,3,0,2,4", prefs.getString("lastBtnOrder", null));
        assertEquals(saved, XmlUtil.parseWidgetCfg("data").size());
    }

    @Test
    public void buttonCountShowsAndFillsSlotsAndChosenButtonMovesOthers() {
        last("0,2,3,4,6,9,11,13", R.string.list_pre_bg_default);
        ConfigPreferenceActivity a = open(3, 20);
        ListPreference[] slot = new ListPreference[9];
        for (int n = 1; n <= 8; n++) {
            slot[n] = list(a, "btn_" + n);
        }
        PreferenceGroup cat = (PreferenceGroup) a.findPreference("button_category");
        // Going down to 4 slots and back up to 6 hides slots 7 and 8 and refills slots 5 and 6,
        // with edge (id 1) and airplane (id 9) as the assertions below expect.
        list(a, "btn_num").setValue("4");
        list(a, "btn_num").setValue("6");
        for (int n = 1; n <= 8; n++) {
            assertEquals(n <= 6, slot[n].isEnabled());
            assertEquals(n <= 6, cat.findPreference("btn_" + n) != null);
        }
        assertEquals(s(R.string.edge), slot[5].getValue());
        assertEquals(s(R.string.airplane), slot[6].getValue());
        // gps (id 3) was already in slot 3, so choosing it for slot 1 moves wifi (id 0) into slot
        // 3. The applied order becomes "3,2,0,4,1,9".
        slot[1].setValue(s(R.string.gps));
        assertEquals(s(R.string.wifi), slot[3].getValue());
        press(a, R.id.button_apply);
        assertEquals("3,2,0,4,1,9", prefs.getString("buttonIds-20", null));
        assertEquals(names("3,2,0,4,1,9"), icons(20));
    }

    @Test
    public void closedScreenNoLongerMovesTheNextScreensSlots() {
        last("0,2", R.string.list_pre_bg_default);
        // Applied and destroyed, but still held, as the phone may for a while.
        ActivityController<? extends ConfigPreferenceActivity> closed = screen(1, 60);
        press(closed.get(), R.id.button_apply);
        // The destroyed screen's controller is still held, and the new screen below must not be
        // moved by it.
        closed.pause().stop().destroy();
        ConfigPreferenceActivity a = open(1, 61);
        list(a, "btn_2").setValue(s(R.string.sync));
        // After btn_2 changes to sync, no slot holds bluetooth, so choosing it for btn_1 moves
        // nothing. The result is "2,4".
        list(a, "btn_1").setValue(s(R.string.bluetooth));
        for (String[] slot : new String[][] { { "btn_1", s(R.string.bluetooth) }, { "btn_2", s(R.string.sync) } }) {
            assertEquals(slot[1], list(a, slot[0]).getValue());
            assertEquals(slot[1], String.valueOf(list(a, slot[0]).getSummary()));
        }
        press(a, R.id.button_apply);
        assertEquals("2,4", prefs.getString("buttonIds-61", null));
    }

    @Test
    public void layoutReachesWidgetAndSwitchesIndicatorPicker() {
        // Each row gives the layout name, the expected widget layout, and the expected background
        // color. The no-background layout expects 0.
        int[][] layouts = { { R.string.list_pre_bg_default, R.layout.widget, 0xE0303030 },
                { R.string.list_pre_bg_trans, R.layout.widget_trans, 0x80000000 },
                { R.string.list_pre_bg_white, R.layout.widget_white, 0xF0F0F0F0 },
                { R.string.list_pre_bg_white_trans, R.layout.widget_white_trans, 0x80FFFFFF },
                { R.string.list_pre_bg_nobg, R.layout.widget_nobg, 0 },
                { R.string.list_pre_bg_custom, R.layout.widget_custom, 0xFF303030 } };
        // Both indicator keys are seeded with different values, so getLastColor shows which one
        // was read: red in the color layouts, image 7 in the others.
        prefs.edit().putInt("lastIndColor", 0xFFFF0000).putInt("lastIndImg", 7).commit();
        last("0,2", R.string.list_pre_bg_default);
        for (int[] l : layouts) {
            ConfigPreferenceActivity a = open(1, 30);
            list(a, "list_layout").setValue(s(l[0]));
            boolean custom = l[1] == R.layout.widget_custom, color = custom || l[1] == R.layout.widget_nobg;
            assertEquals(color ? 0xFFFF0000 : 7, ((IndCustomPreference) a.findPreference("ind_color")).getLastColor());
            assertEquals(custom, a.findPreference("back_color") != null);
            press(a, R.id.button_apply);
            assertEquals(l[1], prefs.getInt("Layout-30", 0));
            View w = widget(30);
            assertEquals(l[2], ((ColorDrawable) w.getBackground()).getColor());
            assertEquals(custom, w.findViewById(R.id.widget_custom_root) != null);
            // Color layouts draw the indicator as a bitmap. The other layouts name the image, and
            // image 7 is the blue one.
            assertTrue(Start.describeWidget(app, 30), Start.describeWidget(app, 30).contains(color ? "/ (bitmap)" : "_blue_"));
        }
    }

    @Test
    public void iconIndicatorAndBackgroundColoursReachWidget() {
        // A no-background layout with the single airplane button, id 9.
        last("9", R.string.list_pre_bg_nobg);
        ConfigPreferenceActivity a = open(0, 40);
        // Entry 0 is the plain indicator, which the expected description shows as ind_nobg_off.
        pick(a, "ind_color", 0);
        press(a, R.id.button_apply);
        assertEquals("  btn_0: ic_appwidget_settings_airplane_on / appwidget_settings_ind_nobg_off\n",
                Start.describeWidget(app, 40));
        a = open(0, 40);
        a.findPreference("icon_color").performClick(a.getPreferenceScreen());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) ((ViewGroup) shadowOf(d).getView()).getChildAt(1)).setProgress(60);
        press(d, DialogInterface.BUTTON_POSITIVE);
        press(a, R.id.button_apply);
        assertEquals(60, prefs.getInt("iconTrans-40", 0));
        assertTrue(Start.describeWidget(app, 40).contains("airplane_off"));
        a = open(0, 40);
        list(a, "list_layout").setValue(s(R.string.list_pre_bg_custom));
        // The chosen positions map to palette indices: icon 5 gives 0xFFFF0000 (index 4),
        // indicator 8 gives 0xFF00C000 (index 7), and background 9 gives 0xFF0000FF (index 9).
        pick(a, "icon_color", 5);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        pick(a, "ind_color", 8);
        pick(a, "back_color", 9);
        press(a, R.id.button_apply);
        assertEquals("  btn_0: (bitmap) / (bitmap)\n", Start.describeWidget(app, 40));
        assertEquals(0xFFFF0000, prefs.getInt("iconColor-40", 0));
        assertEquals(0xFF00C000, prefs.getInt("indColor-40", 0));
        assertEquals(0xFF0000FF, ((ColorDrawable) widget(40).getBackground()).getColor());
    }

    @Test
    public void applySavesEntriesAndLoadConfigAppliesRefusesAndClears() {
        last("0,2", R.string.list_pre_bg_default);
        // Applying the same widget twice leaves one entry, holding its latest buttons, "3,2".
        press(open(1, 50), R.id.button_apply);
        ConfigPreferenceActivity a = open(1, 50);
        list(a, "btn_1").setValue(s(R.string.gps));
        press(a, R.id.button_apply);
        assertEquals("3,2", entries());
        last("9", R.string.list_pre_bg_white);
        press(open(0, 51), R.id.button_apply);
        last("5,9,3", R.string.list_pre_bg_white);
        press(open(2, 52), R.id.button_apply);
        assertEquals("3,2 9 5,9,3", entries());

        last("0,2", R.string.list_pre_bg_white);
        a = open(1, 53);
        AlertDialog d = load(a);
        // Row 2 is the "5,9,3" entry saved with the white layout; ids 5, 9 and 3 name gravity,
        // airplane and gps.
        assertEquals(3, d.getListView().getAdapter().getCount());
        View row = d.getListView().getAdapter().getView(2, null, d.getListView());
        assertEquals(s(R.string.list_pre_bg_white) + s(R.string.gravity) + ", " + s(R.string.airplane) + ", " + s(R.string.gps),
                ((TextView) row.findViewById(android.R.id.text1)).getText() + "" + ((TextView) row.findViewById(android.R.id.text2)).getText());
        // Loading the one-button entry into this one-size screen is refused with a toast.
        shadowOf(d).clickOnItem(1);
        assertEquals(s(R.string.load_conf_error), ShadowToast.getTextOfLatestToast());
        // The three-button entry loads: the count becomes 3 and the slots take its buttons in
        // order.
        shadowOf(load(a)).clickOnItem(2);
        assertEquals("3", list(a, "btn_num").getValue());
        for (int n = 1; n <= 3; n++) {
            assertEquals(s(new int[] { R.string.gravity, R.string.airplane, R.string.gps }[n - 1]),
                    list(a, "btn_" + n).getValue());
        }
        // The neutral button deletes data.xml, after which the load dialog shows only the no-saved
        // message.
        press(load(a), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(s(R.string.clear_conf_succ), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "switchpro/data.xml").exists());
        assertEquals(s(R.string.no_saved_conf), shadowOf(load(a)).getMessage().toString());
        // The loaded buttons are applied and saved as the only entry.
        press(a, R.id.button_apply);
        assertEquals("5,9,3", prefs.getString("buttonIds-53", null));
        assertEquals(names("5,9,3"), icons(53));
        assertEquals("5,9,3", entries());
    }

    @Test
    public void removingWidgetDropsItsKeys() {
        // The custom layout makes the screen store all six per-widget keys for both widgets.
        last("0,2", R.string.list_pre_bg_custom);
        Start.placeWidget(app, 60, MainWidgetProviderX2.class, ConfigPreferenceActivityX2.class);
        Start.placeWidget(app, 61, MainWidgetProviderX2.class, ConfigPreferenceActivityX2.class);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, MainWidgetProviderX2.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 60));
        // The deletion broadcast is delivered only when the main looper runs.
        idle();
        for (String key : new String[] { "buttonIds-", "Layout-", "iconColor-", "iconTrans-", "indColor-", "backColor-" }) {
            assertFalse(key, prefs.contains(key + 60));
            assertTrue(key, prefs.contains(key + 61));
        }
    }

    @Test
    public void newWidgetWithSameButtonSetInOtherOrderOverwritesItsEntry() {
        // Each step gives the order applied to a new widget and the entries expected afterwards.
        // "3,0,2" replaces "0,2,3" because it holds the same ids, while "0,2,4" and "0,2" are new
        // sets and are appended.
        String[][] steps = { { "0,2,3", "0,2,3" }, { "3,0,2", "3,0,2" }, { "0,2,4", "3,0,2 0,2,4" },
                { "0,2", "3,0,2 0,2,4 0,2" } };
        int id = 70;
        for (String[] step : steps) {
            last(step[0], R.string.list_pre_bg_white);
            // Three-button orders are longer than 3 characters and use size 2; "0,2" uses size 1.
            press(open(step[0].length() > 3 ? 2 : 1, id++), R.id.button_apply);
            assertEquals(step[1], entries());
        }
    }

    @Test
    public void xmlFileRoundTripAndMissingOrBrokenFile() throws Exception {
        // At the start there is no file, so parsing gives an empty list and deleting fails.
        assertTrue(XmlUtil.parseWidgetCfg("data").isEmpty());
        assertFalse(XmlUtil.deleteFile("data"));
        XmlEntity e = new XmlEntity();
        e.setBtnIds("3,0,2");
        // These characters must be escaped inside an attribute value.
        e.setLayoutName("a&b <\"c\">");
        e.setIconColor(Integer.MAX_VALUE);
        e.setIconTrans(60);
        e.setIndColor(-1);
        e.setBackColor(0xFF0000FF);
        assertTrue(XmlUtil.writeWidgetXml(Arrays.asList(e, e), "data"));
        List<XmlEntity> back = XmlUtil.parseWidgetCfg("data");
        assertEquals(2, back.size());
        XmlEntity b = back.get(1);
        assertEquals(Arrays.asList("3,0,2", "a&b <\"c\">", Integer.MAX_VALUE, 60, -1, 0xFF0000FF),
                Arrays.asList(b.getBtnIds(), b.getLayoutName(), b.getIconColor(), b.getIconTrans(),
                        b.getIndColor(), b.getBackColor()));
        String ok = "<widget btnIds=\"9\" layoutName=\"x\" iconColor=\"1\" iconTrans=\"0\" indColor=\"4\" backColor=\"2\"/>";
        File file = new File(Environment.getExternalStorageDirectory(), "switchpro/data.xml");
        // The broken middle element is missing iconTrans, has a non-number indColor, or is a
        // cut-off tag. Each one stops parsing after the first good element, so only "9" is read.
        for (String broken : new String[] { ok.replace("iconTrans=\"0\" ", ""), ok.replace("\"4\"", "\"x\""), "<wid" }) {
            FileWriter w = new FileWriter(file);
            w.write("<widgets>" + ok + broken + ok + "</widgets>");
            w.close();
            assertEquals(broken, "9", entries());
        }
        assertTrue(XmlUtil.deleteFile("data"));
        assertFalse(XmlUtil.deleteFile("data"));
        // A plain file now stands where the folder should be, so mkdirs fails and the write
        // returns false.
        assertTrue(file.getParentFile().delete() && file.getParentFile().createNewFile());
        assertFalse(XmlUtil.writeWidgetXml(back, "data"));
        last("0,2", R.string.list_pre_bg_default);
        press(open(1, 80), R.id.button_apply);
        // A failed save only shows a toast; the widget's buttonIds are still stored.
        assertEquals(s(R.string.save_conf_error), ShadowToast.getTextOfLatestToast());
        assertEquals("0,2", prefs.getString("buttonIds-80", null));
    }

    private ConfigPreferenceActivity open(int size, int id) {
        return screen(size, id).get();
    }

    /**
     * Binds the id to the size's provider class, Start.SIZES[size][0], and sets up that size's
     * activity, SIZES[size][1], with the id extra.
     */
    private ActivityController<? extends ConfigPreferenceActivity> screen(int size, int id) {
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id,
                new ComponentName(app, Start.SIZES[size][0]));
        return Robolectric.buildActivity(Start.SIZES[size][1].asSubclass(ConfigPreferenceActivity.class),
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
    }

    private void last(String ids, int layout) {
        prefs.edit().putString("lastBtnOrder", ids).putString("lastWidgetLayout", s(layout)).commit();
    }

    private static void press(Activity a, int button) {
        a.findViewById(button).performClick();
        // Draining the main looper makes work posted by the click visible to the assertions.
        idle();
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListPreference list(ConfigPreferenceActivity a, String key) {
        return (ListPreference) a.findPreference(key);
    }

    private static void pick(ConfigPreferenceActivity a, String key, int which) {
        a.findPreference(key).performClick(a.getPreferenceScreen());
        // The clicked list position reaches the preference's listener as which.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    private static AlertDialog load(ConfigPreferenceActivity a) {
        a.findPreference("load_config").performClick(a.getPreferenceScreen());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String s(int res) {
        return app.getString(res);
    }

    private View widget(int id) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    /**
     * Produces the same comma-terminated form as icons, so the two can be compared directly.
     */
    private static String names(String ids) {
        StringBuilder b = new StringBuilder();
        for (String id : ids.split(",")) {
            b.append(ICONS[Integer.parseInt(id)]).append(',');
        }
        return b.toString();
    }

    private String icons(int id) {
        // Captures the icon suffix of each button line in the widget description, in order.
        Matcher m = Pattern.compile(": ic_appwidget_settings_([a-z0-9]+)").matcher(Start.describeWidget(app, id));
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            b.append(m.group(1)).append(',');
        }
        return b.toString();
    }

    private static String entries() {
        StringBuilder b = new StringBuilder();
        for (XmlEntity e : XmlUtil.parseWidgetCfg("data")) {
            // Joins the entries with spaces, in file order.
            b.append(b.length() == 0 ? "" : " ").append(e.getBtnIds());
        }
        return b.toString();
    }
}
