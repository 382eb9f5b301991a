/*
 * Offers IndCustomPreference's palette as a plain list. Picking an entry immediately stores its
 * color as lastBackColor and updates lastColor and the summary, with no OK step. setActivity seeds
 * the same state from preferences, so after it has run getLastColor reflects the stored choice.
 */
package alei.switchpro.color;

import alei.switchpro.ConfigPreferenceActivity;
import alei.switchpro.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * Background color of the custom layout, an ARGB color remembered as lastBackColor. setActivity
 * must be called before the first click.
 */
public class BackCustomPreference extends Preference {

    /**
     * Used both for lastColor before setActivity and when lastBackColor has never been stored.
     */
    private static final int DEFAULT_BACK_COLOR = 0xFF303030;

    private ConfigPreferenceActivity parent;
    private int lastColor = DEFAULT_BACK_COLOR;

    public BackCustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackCustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(getTitle());
        // which is used directly as an index into PALETTE_COLORS, so the item list must line up
        // with that array entry for entry.
        builder.setItems(IndCustomPreference.paletteItems(parent, 0), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                int color = IndCustomPreference.PALETTE_COLORS[which];
                PreferenceManager.getDefaultSharedPreferences(parent).edit()
                        .putInt("lastBackColor", color).commit();
                updateView(color);
            }
        });
        // Cancel only closes the dialog; nothing is stored.
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.create().show();
    }

    /**
     * Keeps parent and loads the last chosen color.
     */
    public void setActivity(ConfigPreferenceActivity parent) {
        this.parent = parent;
        updateView(PreferenceManager.getDefaultSharedPreferences(parent)
                .getInt("lastBackColor", DEFAULT_BACK_COLOR));
    }

    /**
     * Sets the current color and shows it in the summary.
     */
    public void updateView(int color) {
        // Writes no preference: callers that want the color kept must store it themselves, as
        // onClick does before calling this.
        lastColor = color;
        setSummary(IndCustomPreference.colorLabel(getContext(), color));
    }

    public int getLastColor() {
        return lastColor;
    }
}
