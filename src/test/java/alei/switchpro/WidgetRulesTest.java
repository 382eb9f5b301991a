/*
 * Calls the widget provider's slot and indicator methods, SwitchUtils' bitmap tint and the battery
 * number image directly, without placing a widget. Indicator views are built as RemoteViews,
 * inflated with apply, and read back by drawable entry name through Start. The expected names are
 * built from the button count, slot position, state and colour index. The pixel tests compare
 * bitmaps built by hand, by decoding the digit resources and pasting them at fixed offsets, with
 * what the code returns.
 */
package alei.switchpro;

import static org.junit.Assert.*;

import alei.switchpro.battery.BatteryIndicatorBitmap;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * Indexed by the state argument of setIndViewResource: 0 off, 1 on, 2 mid.
     */
    private static final String[] STATES = { "off", "on", "mid" };
    /**
     * Indexed by the colour argument; the empty entries give indicator names with no colour part.
     */
    private static final String[] COLOURS = { "pink_", "red_", "orange_", "yellow_", "", "green_", "lightblue_",
            "blue_", "purple_", "gray_", "" };
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();
    private final MainWidgetProvider provider = new MainWidgetProviderX1();

    private ImageView ind(View widget, int slot) {
        return (ImageView) widget.findViewById(Start.viewId(app, "ind_" + slot));
    }

    private Bitmap decode(int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    @Test
    public void slotsAndIndicatorsFollowButtonCountStateAndColour() {
        for (int k = 1; k <= 8; k++) {
            int[] ids = new int[k];
            for (int i = 0; i < k; i++) {
                // Ids run downward (20, 19, …), so the slot must follow a button's position in the
                // array, not its id value.
                ids[i] = 20 - i;
            }
            for (int colour = 0; colour < COLOURS.length; colour++) {
                for (int state = 0; state < 3; state++) {
                    RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.widget);
                    for (int i = 0; i < k; i++) {
                        provider.setIndViewResource(app, ids[i], views, ids, state, colour);
                    }
                    View widget = views.apply(app, null);
                    for (int i = 0; i < k; i++) {
                        // For example, with k = 3 the buttons land in slots 0, 6 and 7. A single
                        // button uses a "single_" indicator; otherwise slot 0 ends in "_l", slot 7
                        // in "_r" and the rest in "_c".
                        int slot = i == 0 ? 0 : 8 - k + i;
                        assertEquals(Start.viewId(app, "img_" + slot), provider.getImgIdByBtnId(ids[i], ids));
                        // The off state drops the colour part of the name.
                        String c = state == 0 ? "" : COLOURS[colour];
                        assertEquals("appwidget_settings_ind_" + c + (k == 1 ? "single_" + STATES[state]
                                : STATES[state] + (slot == 0 ? "_l" : slot == 7 ? "_r" : "_c")),
                                Start.drawableName(app, ind(widget, slot)));
                    }
                }
            }
        }
        // An id not in the array gives -1.
        assertEquals(-1, provider.getImgIdByBtnId(0, new int[] { 1, 2 }));
    }

    @Test
    public void noBackgroundLayoutsTintIndicatorsUnlessPlain() {
        int[] ids = { 1, 2 };
        int[] transparent = { 152, 36, 92 };
        for (int layout : new int[] { R.layout.widget_nobg, R.layout.widget_custom }) {
            for (int state = 0; state < 3; state++) {
                RemoteViews views = new RemoteViews(app.getPackageName(), layout);
                // Colour Integer.MAX_VALUE leaves slot 0 with the plain nobg drawable. Color.GREEN
                // gives slot 7 a tinted bitmap in both no-background layouts.
                provider.setIndViewResource(app, 1, views, ids, state, Integer.MAX_VALUE);
                provider.setIndViewResource(app, 2, views, ids, state, Color.GREEN);
                View widget = views.apply(app, null);
                assertEquals("appwidget_settings_ind_nobg_" + STATES[state], Start.drawableName(app, ind(widget, 0)));
                Bitmap tinted = ((BitmapDrawable) ind(widget, 7).getDrawable()).getBitmap();
                int clear = 0;
                // Every pixel in the 14 by 14 area is either fully clear or green; the number of
                // clear pixels must match the count expected for the state.
                for (int x = 0; x < 14; x++) {
                    for (int y = 0; y < 14; y++) {
                        int pixel = tinted.getPixel(x, y);
                        clear += pixel == 0 ? 1 : 0;
                        assertTrue(pixel == 0 || (pixel & 0xFFFFFF) == 0x00FF00);
                    }
                }
                assertEquals(transparent[state], clear);
            }
        }
    }

    @Test
    public void setBitmapColorPaintsOnlyOpaquePixels() {
        Bitmap src = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 4; y++) {
            // The two left columns are opaque blue and the two right columns stay transparent.
            src.setPixel(0, y, Color.BLUE);
            src.setPixel(1, y, Color.BLUE);
        }
        Bitmap out = SwitchUtils.setBitmapColor(app, src, R.drawable.bitmap_bg, Color.RED, 4, 4);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                // Red replaces only the opaque pixels, and transparent pixels stay 0.
                assertEquals(x < 2 ? Color.RED : 0, out.getPixel(x, y));
            }
        }
    }

    @Test
    public void batteryDigitsArePastedOnTheBlankImage() {
        // 100 gives the full battery icon, while -1 and 101 give the blank image unchanged.
        assertTrue(BatteryIndicatorBitmap.getBitmap(res, 100).sameAs(decode(R.drawable.icon_battery_full)));
        Bitmap blank = decode(R.drawable.batterynumber_blank);
        assertTrue(BatteryIndicatorBitmap.getBitmap(res, -1).sameAs(blank));
        assertTrue(BatteryIndicatorBitmap.getBitmap(res, 101).sameAs(blank));
        Bitmap one = blank.copy(Bitmap.Config.ARGB_8888, true);
        // A single digit goes at x 18, and two digits go at x 13 and 24, all at y 18.
        paste(one, R.drawable.batterynumber_5, 18);
        assertTrue(BatteryIndicatorBitmap.getBitmap(res, 5).sameAs(one));
        Bitmap two = blank.copy(Bitmap.Config.ARGB_8888, true);
        paste(two, R.drawable.batterynumber_5, 13);
        paste(two, R.drawable.batterynumber_7, 24);
        assertTrue(BatteryIndicatorBitmap.getBitmap(res, 57).sameAs(two));
        // The digits 7 and 5 in the other order must not match, so digit position matters.
        assertFalse(BatteryIndicatorBitmap.getBitmap(res, 75).sameAs(two));
    }

    private void paste(Bitmap target, int digit, int x) {
        // Each digit is scaled to 11 by 17 without filtering and copied pixel for pixel onto the
        // target.
        Bitmap bitmap = Bitmap.createScaledBitmap(decode(digit), 11, 17, false);
        int[] pixels = new int[11 * 17];
        bitmap.getPixels(pixels, 0, 11, 0, 0, 11, 17);
        target.setPixels(pixels, 0, 11, x, 18, 11, 17);
    }
}
