/*
 * Drives the app as a launcher would, through Robolectric shadows, and also supplies static
 * helpers that the other test classes use to place, click and read widgets. placeWidget binds an
 * id, sends the update broadcast, then opens the size's configure screen and presses Apply. Tests
 * store lastBtnOrder first to choose the buttons. click and describeWidget then work on the views
 * the widget manager currently renders for that id. Every step that broadcasts idles the main
 * looper, so results can be read right after the call returns.
 */
package alei.switchpro;

import static org.robolectric.Shadows.shadowOf;

import alei.switchpro.stubs.CarriersProvider;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher's part, run only by the README's start command: opens the launcher entry, places
 * one widget of each size, configures it with Apply, and prints what each widget shows and the
 * settings screen's options.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Rows 0 to 3 pair each widget size's provider with its configure activity; callers pick a
     * size by row index.
     */
    static final Class<?>[][] SIZES = {
            { MainWidgetProviderX1.class, ConfigPreferenceActivityX1.class },
            { MainWidgetProviderX2.class, ConfigPreferenceActivityX2.class },
            { MainWidgetProviderX3.class, ConfigPreferenceActivityX3.class },
            { MainWidgetProviderX4.class, ConfigPreferenceActivityX4.class } };

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        registerApnTable(app);

        // The launcher entry's class is loaded by name and must be a PreferenceActivity, or
        // asSubclass throws ClassCastException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PreferenceActivity settings = Robolectric.buildActivity(Class.forName(launcher.getComponent()
                .getClassName()).asSubclass(PreferenceActivity.class), launcher).setup().get();
        System.out.println("Settings screen (" + launcher.getComponent().getShortClassName() + "):");
        printPreferences(settings.getPreferenceScreen(), "  ");

        for (int i = 0; i < SIZES.length; i++) {
            // Widget ids run from 100 to 103, one per row of SIZES.
            int id = placeWidget(app, 100 + i, SIZES[i][0], SIZES[i][1]);
            System.out.println("Widget " + SIZES[i][0].getSimpleName() + " (id " + id + "):");
            System.out.println(describeWidget(app, id));
        }
    }

    /**
     * Registers the stand-in APN table with one APN in it, as a phone has.
     */
    static void registerApnTable(Application app) {
        // The provider is registered under the "telephony" authority, which must happen before the
        // insert that goes through ApnUtils.APN_URI.
        Robolectric.setupContentProvider(CarriersProvider.class, "telephony");
        ContentValues apn = new ContentValues();
        apn.put("name", "Internet");
        apn.put("apn", "internet");
        apn.put("type", "default");
        app.getContentResolver().insert(alei.switchpro.apn.ApnUtils.APN_URI, apn);
    }

    /**
     * Clicks btn_n of the widget as the launcher shows it, and lets the broadcast run.
     */
    static void click(Application app, int id, int n) {
        // getViewFor renders the widget's current remote views; performClick fires the button's
        // intent, and idling runs the broadcast it queued.
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(viewId(app, "btn_" + n)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int viewId(Application app, String name) {
        // getIdentifier returns 0 when the name is unknown, and no view is then found.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * Binds a widget as the launcher does, opens its configure screen and presses Apply.
     */
    static int placeWidget(Application app, int id, Class<?> provider, Class<?> configure) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The id is bound to the provider before the update broadcast, so the manager has a widget
        // for the views the provider sends.
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(app, provider));
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id });
        // The update is sent explicitly to the provider class; idling delivers it before the
        // configure screen opens.
        app.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The configure screen gets the widget id the way a launcher passes it. Idling after Apply
        // lets its broadcasts finish before the caller reads the widget.
        PreferenceActivity screen = (PreferenceActivity) Robolectric.buildActivity(
                configure.asSubclass(PreferenceActivity.class), intent).setup().get();
        screen.findViewById(R.id.button_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /**
     * One line per visible button: its slot, its icon and its indicator as the widget shows them.
     */
    static String describeWidget(Application app, int id) {
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        StringBuilder text = new StringBuilder();
        // The widget layout has eight slots, btn_0 to btn_7; hidden slots are skipped, so only
        // placed buttons are listed.
        for (int n = 0; n < 8; n++) {
            View button = widget.findViewById(viewId(app, "btn_" + n));
            if (button.getVisibility() != View.VISIBLE) {
                continue;
            }
            text.append("  btn_").append(n).append(": ")
                    .append(drawableName(app, (ImageView) button.findViewById(viewId(app, "img_" + n))))
                    .append(" / ")
                    .append(drawableName(app, (ImageView) button.findViewById(viewId(app, "ind_" + n))))
                    .append('\n');
        }
        return text.toString();
    }

    static String drawableName(Application app, ImageView view) {
        // The entry name comes from the resource a drawable was created from. A missing drawable
        // prints "(none)", and a drawable with resource id 0 prints "(bitmap)", as a tinted
        // indicator would.
        int res = view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
        return res == 0 ? (view.getDrawable() == null ? "(none)" : "(bitmap)")
                : app.getResources().getResourceEntryName(res);
    }

    static void printPreferences(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // The summary as the screen shows it (a check box shows its on or off summary).
            TextView summary = preference.getView(null, null).findViewById(android.R.id.summary);
            System.out.println(indent + preference.getKey() + ": " + preference.getTitle()
                    + (summary == null || summary.length() == 0 ? "" : " - " + summary.getText())
                    + (preference.isEnabled() ? "" : " (disabled)"));
            if (preference instanceof PreferenceGroup) {
                // Categories are walked recursively, indented two more spaces for each level.
                printPreferences((PreferenceGroup) preference, indent + "  ");
            }
        }
    }
}
