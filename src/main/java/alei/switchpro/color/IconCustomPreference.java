/*
 * Builds one dialog with a single-choice color list and a transparency bar. The list choice lives
 * in a one-element array so the anonymous listeners can change it, and the bar is read only when
 * OK is pressed. OK turns the choice into a color, stores the color and the percent together, and
 * passes both to updateView. updateView keeps the fields returned by getLastColor and
 * getTransPercent and redraws the summary. Cancel discards both values, and setActivity loads the
 * stored pair into the same fields.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Icon color, an ARGB color or Integer.MAX_VALUE for the untinted icons, and the transparency
 * percent (0 to 100) of off-state icons. Both are remembered as lastIconColor and lastIconTrans
 * when the dialog's OK is pressed. setActivity must be called before the first click.
 */
public class IconCustomPreference extends Preference {

    /**
     * Integer.MAX_VALUE marks the untinted icons, both in this field and in lastIconColor.
     */
    private static final int DEFAULT_ICON_COLOR = Integer.MAX_VALUE;
    private static final int DEFAULT_ICON_TRANS = 0;

    private ConfigPreferenceActivity parent;
    private int lastColor = DEFAULT_ICON_COLOR;
    private int transPercent = DEFAULT_ICON_TRANS;

    public IconCustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconCustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onClick() {
        // Entry 0 is the untinted icons, the palette follows. A current color outside the palette
        // starts with nothing checked and is kept unless another entry is picked.
        final int[] checked = new int[1];
        if (lastColor == Integer.MAX_VALUE) {
            checked[0] = 0;
        } else {
            // Palette positions move down by one in the list: PALETTE_COLORS[0] is item 1 and
            // PALETTE_COLORS[2] is item 3.
            int index = IndCustomPreference.paletteIndex(lastColor);
            // paletteIndex gives -1 for a color outside the palette, and -1 leaves the list with
            // no item checked.
            checked[0] = index == -1 ? -1 : index + 1;
        }

        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(parent);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        final TextView transLabel = new TextView(parent);
        // The label starts at the current percent and follows the bar while it moves, before
        // anything is stored.
        transLabel.setText(parent.getString(R.string.picker_icon_trans, transPercent));
        final SeekBar transBar = new SeekBar(parent);
        // 0 to 100, the same range that is stored in lastIconTrans.
        transBar.setMax(100);
        transBar.setProgress(transPercent);
        transBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                transLabel.setText(parent.getString(R.string.picker_icon_trans, progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(transLabel);
        layout.addView(transBar);

        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(getTitle());
        builder.setSingleChoiceItems(IndCustomPreference.paletteItems(parent, R.string.picker_icon_none),
                checked[0], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        checked[0] = which;
                    }
                });
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // Starting from the current color lets a non-palette color survive OK when nothing
                // is checked (-1); only the transparency then changes.
                int color = lastColor;
                if (checked[0] == 0) {
                    color = Integer.MAX_VALUE;
                } else if (checked[0] > 0) {
                    // Item n maps back to PALETTE_COLORS[n - 1], the reverse of the shift used
                    // when the dialog opened.
                    color = IndCustomPreference.PALETTE_COLORS[checked[0] - 1];
                }
                // Read only here, so moving the bar and then pressing Cancel leaves the stored
                // percent unchanged.
                int trans = transBar.getProgress();
                PreferenceManager.getDefaultSharedPreferences(parent).edit()
                        .putInt("lastIconColor", color)
                        .putInt("lastIconTrans", trans).commit();
                updateView(color, trans);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.create().show();
    }

    /**
     * Keeps parent and loads the last chosen color and transparency.
     */
    public void setActivity(ConfigPreferenceActivity parent) {
        this.parent = parent;
        SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(parent);
        // Both fall back to the defaults (no tint, 0 percent) when nothing has been stored yet.
        updateView(config.getInt("lastIconColor", DEFAULT_ICON_COLOR),
                config.getInt("lastIconTrans", DEFAULT_ICON_TRANS));
    }

    /**
     * Sets the current color and transparency percent and shows them in the summary.
     */
    public void updateView(int color, int transPercent) {
        lastColor = color;
        this.transPercent = transPercent;
        // The no-tint marker shows as the "none" label; any other color is named through
        // colorLabel.
        String colorName = color == Integer.MAX_VALUE ? getContext().getString(R.string.picker_icon_none)
                : IndCustomPreference.colorLabel(getContext(), color);
        setSummary(getContext().getString(R.string.picker_icon_summary, colorName, transPercent));
    }

    public int getLastColor() {
        return lastColor;
    }

    public int getTransPercent() {
        return transPercent;
    }
}
