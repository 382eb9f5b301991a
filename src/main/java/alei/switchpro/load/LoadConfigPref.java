/*
 * Preference that, when clicked, opens a dialog listing the widget configurations XmlUtil parses
 * from the data file. Choosing an entry loads it into the owning ConfigPreferenceActivity, but
 * only when its button count is among the counts the activity's listPreNum offers. A neutral
 * button deletes the saved file. setActivity must be called before the first click, since the
 * builder, the adapter and every handler use parent.
 */
package alei.switchpro.load;

import alei.switchpro.ConfigPreferenceActivity;
import alei.switchpro.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

import java.util.List;

public class LoadConfigPref extends Preference {

    /**
     * Kept after creation so the cancel handler can dismiss it and getAlertDlg can hand it out; it
     * stays null until the first click.
     */
    private AlertDialog dialog;
    private ConfigPreferenceActivity parent;

    public LoadConfigPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadConfigPref(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.load_conf);

        List<XmlEntity> savedCfgList = XmlUtil.parseWidgetCfg("data");
        final LoadConfigAdapter adapter = new LoadConfigAdapter(parent, savedCfgList);
        if (savedCfgList.size() != 0) {
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    LoadConfigAdapter.ListItem item = (LoadConfigAdapter.ListItem) adapter.getItem(which);
                    boolean isSupport = false;
                    // The saved entry's button count is the number of comma-separated ids: "3,5,9"
                    // gives 3, which is compared as the string "3" against each entry value.
                    String[] supported = (String[]) parent.listPreNum.getEntryValues();
                    for (int i = 0; i < supported.length; i ++) {
                        if (supported[i].equals(item.entity.getBtnIds().split(",").length+"")) {
                            isSupport = true;
                        }
                    }
                    if (isSupport) {
                        parent.initUIData(parent.getWidgetId(), item.entity);
                    }
                    else {
                        Toast.makeText(parent, R.string.load_conf_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.setNeutralButton(R.string.clear_conf, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (XmlUtil.deleteFile("data")) {
                        Toast.makeText(parent, R.string.clear_conf_succ, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else {
            // With nothing saved, the dialog shows only this message and the cancel button; no
            // list or clear button is added.
            builder.setMessage(R.string.no_saved_conf);
        }
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public void setActivity(ConfigPreferenceActivity parent) {
        this.parent = parent;
    }

    public AlertDialog getAlertDlg() {
        return dialog;
    }
}
