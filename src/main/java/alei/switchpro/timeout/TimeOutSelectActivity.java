/*
 * Activity that exists only to show a dialog of six screen-timeout choices. onCreate reads the
 * current SCREEN_OFF_TIMEOUT system setting to pre-check the matching radio button. Each button
 * writes its value in milliseconds back to that setting and finishes the activity. Cancelling the
 * dialog or pausing the activity also finishes it, and onDestroy dismisses the dialog so it does
 * not outlive the activity.
 */
package alei.switchpro.timeout;

import alei.switchpro.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;

public class TimeOutSelectActivity extends Activity {

    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.screen_timeout);
        View dlgView = getLayoutInflater().inflate(R.layout.time_selector, null, false);
        alert.setView(dlgView);

        final RadioButton radio15Sec = (RadioButton)dlgView.findViewById(R.id.time_15sec);
        final RadioButton radio30Sec = (RadioButton)dlgView.findViewById(R.id.time_30sec);
        final RadioButton radio1Min = (RadioButton)dlgView.findViewById(R.id.time_1min);
        final RadioButton radio2Min = (RadioButton)dlgView.findViewById(R.id.time_2min);
        final RadioButton radio10Min = (RadioButton)dlgView.findViewById(R.id.time_10min);
        final RadioButton radio30Min = (RadioButton)dlgView.findViewById(R.id.time_30min);

        // A current timeout that matches none of the six values, such as 5 minutes, leaves every
        // button unchecked.
        switch (getScreenTimeout()) {
            case 15000:
                radio15Sec.setChecked(true);
                break;
            case 30000:
                radio30Sec.setChecked(true);
                break;
            case 60000:
                radio1Min.setChecked(true);
                break;
            case 120000:
                radio2Min.setChecked(true);
                break;
            case 600000:
                radio10Min.setChecked(true);
                break;
            case 1800000:
                radio30Min.setChecked(true);
                break;
        }

        // Click listeners fire even on the button that is already checked, so picking the current
        // value again still writes it and closes the activity.
        radio15Sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setScreenTimeout(15000);
                TimeOutSelectActivity.this.finish();
            }
        });
        radio30Sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setScreenTimeout(30000);
                TimeOutSelectActivity.this.finish();
            }
        });
        radio1Min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setScreenTimeout(60000);
                TimeOutSelectActivity.this.finish();
            }
        });
        radio2Min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setScreenTimeout(120000);
                TimeOutSelectActivity.this.finish();
            }
        });
        radio10Min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setScreenTimeout(600000);
                TimeOutSelectActivity.this.finish();
            }
        });
        radio30Min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setScreenTimeout(1800000);
                TimeOutSelectActivity.this.finish();
            }
        });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                TimeOutSelectActivity.this.finish();
            }
        });
        // show() both builds and displays the dialog; the returned instance is kept so onDestroy
        // can dismiss it.
        dialog = alert.show();
    }

    public void setScreenTimeout(int time) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
    }

    public int getScreenTimeout() {
        // Falls back to 30000 ms when the setting is missing, which pre-checks the 30-second
        // button.
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means that switching away from the dialog ends the activity instead
        // of leaving it in the background.
        finish();
    }

    @Override
    protected void onDestroy() {
        // dialog was set at the end of onCreate; dismissing it before super.onDestroy releases the
        // dialog window together with the activity.
        dialog.dismiss();
        super.onDestroy();
    }
}
