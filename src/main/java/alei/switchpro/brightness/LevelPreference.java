/*
 * Shows a seek bar dialog over the activity supplied by setActivity. Each move of the bar sets
 * that window's screenBrightness as a fraction. OK stores the bar's value in the default
 * preferences. OK, Cancel and a cancelled dialog all restore the brightness captured when the
 * dialog opened. getLevel and updateSummary keep the summary in step with the stored value.
 */
package alei.switchpro.brightness;

import alei.switchpro.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

/**
 * The middle brightness step (0 to 255), stored as an int under this preference's key. The dialog
 * previews the level on the activity's window while the bar moves; the window's own brightness is
 * put back when the dialog closes. setActivity must be called before the first click.
 */
public class LevelPreference extends Preference {

    /**
     * Also the fallback SwitchUtils uses for the middle brightness step when none is stored.
     */
    public static final int DEFAULT_LEVEL = 128;
    private static final int MAX_LEVEL = 255;

    private Activity activity;

    public LevelPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LevelPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onClick() {
        final Window window = activity.getWindow();
        // Captured before any preview changes the window, so every way of closing can put back
        // whatever the window had, including its no-override default.
        final float oldBrightness = window.getAttributes().screenBrightness;

        final SeekBar seekBar = new SeekBar(activity);
        // 16 dp in pixels: density 2.0 gives 32 px.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        seekBar.setPadding(padding, padding, padding, padding);
        seekBar.setMax(MAX_LEVEL);
        // The bar starts at the stored level, or 128 if none is stored.
        seekBar.setProgress(getLevel());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Progress 0 to 255 maps onto 0.0 to 1.0; for example, 128 gives about 0.502.
                setWindowBrightness(window, progress / (float) MAX_LEVEL);
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getTitle());
        builder.setView(seekBar);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // The bar's current value is what gets stored, so the level last previewed is the
                // one kept.
                int level = seekBar.getProgress();
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                        .putInt(getKey(), level).commit();
                // OK also ends the preview, so the confirmed level is stored but not left applied
                // to this window.
                setWindowBrightness(window, oldBrightness);
                updateSummary(level);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                setWindowBrightness(window, oldBrightness);
            }
        });
        // Back key or a touch outside: same as Cancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                setWindowBrightness(window, oldBrightness);
            }
        });
        builder.create().show();
    }

    /**
     * Keeps the activity whose window previews the level, and shows the stored level.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        // getContext does not depend on the activity, so the summary is correct before any click.
        updateSummary(getLevel());
    }

    private int getLevel() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(getKey(), DEFAULT_LEVEL);
    }

    private void updateSummary(int level) {
        setSummary(getContext().getString(R.string.picker_bright_summary, level));
    }

    private static void setWindowBrightness(Window window, float brightness) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }
}
