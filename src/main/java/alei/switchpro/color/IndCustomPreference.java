/*
 * Lets the user choose the widget's indicator as either an ARGB color or an image index, depending
 * on which layout the parent screen shows. setActivity stores the parent screen and shows the
 * remembered value for the current mode. onClick builds a list dialog for that mode, saves the
 * chosen value under lastIndColor or lastIndImg, and passes it to updateView. updateView keeps the
 * value in lastColor and sets the summary. The palette arrays and the static helpers are
 * package-visible so that other pickers can build and label the same colors.
 */
package alei.switchpro.color;

import alei.switchpro.ConfigPreferenceActivity;
import alei.switchpro.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * Indicator color. For the no-background and custom layouts the value is an ARGB color
 * (Integer.MAX_VALUE for the plain indicator), remembered as lastIndColor. For the other layouts it
 * is the index of one of MainWidgetProvider's indicator images, remembered as lastIndImg.
 * setActivity must be called before the first click.
 */
public class IndCustomPreference extends Preference {

    /**
     * The palette shared by the three color pickers: PALETTE_NAMES[i] names PALETTE_COLORS[i].
     */
    static final int[] PALETTE_NAMES = {
            R.string.picker_color_white, R.string.picker_color_gray,
            R.string.picker_color_dark_gray, R.string.picker_color_black,
            R.string.picker_color_red, R.string.picker_color_orange,
            R.string.picker_color_yellow, R.string.picker_color_green,
            R.string.picker_color_light_blue, R.string.picker_color_blue,
            R.string.picker_color_purple, R.string.picker_color_pink
    };
    /**
     * Must keep the same length and order as PALETTE_NAMES, because paletteIndex and colorLabel
     * pair the two arrays by index.
     */
    static final int[] PALETTE_COLORS = {
            0xFFFFFFFF, 0xFF808080,
            0xFF303030, 0xFF000000,
            0xFFFF0000, 0xFFFF8000,
            0xFFFFFF00, 0xFF00C000,
            0xFF33B5E5, 0xFF0000FF,
            0xFF8000C0, 0xFFFF69B4
    };

    /**
     * Names of the indicator images by index, as MainWidgetProvider.getIndImgSource maps them.
     */
    private static final int[] IND_IMG_NAMES = {
            R.string.picker_color_pink, R.string.picker_color_red, R.string.picker_color_orange,
            R.string.picker_color_yellow, R.string.picker_color_default,
            R.string.picker_color_green, R.string.picker_color_light_blue,
            R.string.picker_color_blue, R.string.picker_color_purple, R.string.picker_color_gray
    };

    // Same defaults as ConfigPreferenceActivity.onSharedPreferenceChanged.
    private static final int DEFAULT_IND_COLOR = -1;
    /**
     * Index 4 of IND_IMG_NAMES is picker_color_default. The color default -1 equals 0xFFFFFFFF,
     * the first palette entry, so its summary reads as the white name.
     */
    private static final int DEFAULT_IND_IMG = 4;

    private ConfigPreferenceActivity parent;
    /**
     * Holds an image index or an ARGB color, depending on the mode. Until setActivity runs, it is
     * image index 4 whatever the layout.
     */
    private int lastColor = DEFAULT_IND_IMG;

    public IndCustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndCustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onClick() {
        // Captured once so the listener reads which in the same mode the items were built for,
        // even if the layout changes while the dialog is open.
        final boolean colorMode = isColorMode();
        CharSequence[] items;
        if (colorMode) {
            // The color list has 13 entries: the plain entry at position 0, then the 12 palette
            // names.
            items = paletteItems(parent, R.string.picker_ind_plain);
        } else {
            // A list position equals the image index, so the listener can store which unchanged.
            items = new CharSequence[IND_IMG_NAMES.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = parent.getString(IND_IMG_NAMES[i]);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(getTitle());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(parent).edit();
                int value;
                if (colorMode) {
                    // Entry 0 is the plain indicator, the palette follows.
                    value = which == 0 ? Integer.MAX_VALUE : PALETTE_COLORS[which - 1];
                    editor.putInt("lastIndColor", value);
                } else {
                    value = which;
                    editor.putInt("lastIndImg", value);
                }
                // commit writes synchronously, so the stored value is in place before the summary
                // changes.
                editor.commit();
                updateView(value);
            }
        });
        // The null listener means Cancel only dismisses the dialog; the stored value and the
        // summary stay as they were.
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.create().show();
    }

    /**
     * Keeps parent and loads the last choice for the layout parent currently shows.
     */
    public void setActivity(ConfigPreferenceActivity parent) {
        this.parent = parent;
        SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(parent);
        // Only the key for the current mode is read. The value for the other mode stays in
        // preferences untouched until that mode is loaded.
        if (isColorMode()) {
            updateView(config.getInt("lastIndColor", DEFAULT_IND_COLOR));
        } else {
            updateView(config.getInt("lastIndImg", DEFAULT_IND_IMG));
        }
    }

    /**
     * Sets the current value, a color or an image index depending on the layout, and shows it in
     * the summary.
     */
    public void updateView(int color) {
        lastColor = color;
        if (isColorMode()) {
            // Integer.MAX_VALUE (0x7FFFFFFF) is not in the palette. Without this check it would be
            // labelled "#7FFFFFFF".
            setSummary(color == Integer.MAX_VALUE ? getContext().getString(R.string.picker_ind_plain)
                    : colorLabel(getContext(), color));
        } else if (color >= 0 && color < IND_IMG_NAMES.length) {
            setSummary(IND_IMG_NAMES[color]);
        } else {
            // getIndImgSource draws an unknown index as the default image.
            setSummary(R.string.picker_color_default);
        }
    }

    public int getLastColor() {
        return lastColor;
    }

    /**
     * True while parent's layout takes an ARGB indicator color instead of an image index.
     */
    private boolean isColorMode() {
        // Before setActivity there is no layout to check, so image mode is assumed.
        if (parent == null) {
            return false;
        }
        String layout = parent.listLayout.getValue();
        return parent.layoutNoBack.equals(layout) || parent.layoutCustom.equals(layout);
    }

    /**
     * The palette names, after a first entry with the string firstEntry unless firstEntry is 0.
     */
    static CharSequence[] paletteItems(Context context, int firstEntry) {
        // Android resource ids are never 0, so 0 can mean "no leading entry". With
        // picker_ind_plain the result has 13 items, and palette name i sits at i + 1.
        int offset = firstEntry == 0 ? 0 : 1;
        CharSequence[] items = new CharSequence[PALETTE_NAMES.length + offset];
        if (offset == 1) {
            items[0] = context.getString(firstEntry);
        }
        for (int i = 0; i < PALETTE_NAMES.length; i++) {
            items[i + offset] = context.getString(PALETTE_NAMES[i]);
        }
        return items;
    }

    /**
     * The palette name of color, or "#AARRGGBB" for a color outside the palette.
     */
    static String colorLabel(Context context, int color) {
        int index = paletteIndex(color);
        if (index != -1) {
            return context.getString(PALETTE_NAMES[index]);
        }
        // %08X pads to eight hex digits and prints a negative int as its 32-bit pattern. For
        // example, 0x80FFFFFF gives "#80FFFFFF" and 0x00123456 gives "#00123456".
        return String.format("#%08X", color);
    }

    /**
     * The palette index of color, or -1.
     */
    static int paletteIndex(int color) {
        // A linear scan that returns the first match. The palette has no repeated color, so there
        // is at most one match.
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            if (PALETTE_COLORS[i] == color) {
                return i;
            }
        }
        return -1;
    }
}
