/*
 * Shows a list of saved configurations as two-line rows. The constructor wraps each XmlEntity in a
 * ListItem. getView inflates simple_list_item_2, or reuses the recycled row, and fills the layout
 * name and the localized button names. getButtonNames splits the stored id string and looks each
 * id up in BUTTON_NAMES by index.
 */
package alei.switchpro.load;

import alei.switchpro.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the load dialog: the first line is the saved layout name, the second the saved buttons'
 * names joined by ", ".
 */
public class LoadConfigAdapter extends BaseAdapter {

    /**
     * Button names by button id, the same ids as ConfigPreferenceActivity.getButtonId.
     */
    private static final int[] BUTTON_NAMES = {
            R.string.wifi, R.string.edge, R.string.bluetooth, R.string.gps, R.string.sync,
            R.string.gravity, R.string.brightness, R.string.battery, R.string.screenTimeout,
            R.string.airplane, R.string.scanmedia, R.string.vsmode, R.string.netSwitch,
            R.string.unlock, R.string.reboot, R.string.flashlight, R.string.wimax, R.string.speaker,
            R.string.autolock, R.string.wifiap, R.string.mount, R.string.usbte, R.string.lockScreen,
            R.string.wifiSleep
    };

    /**
     * getItem returns this wrapper, not the XmlEntity, so callers reach the saved data through
     * entity.
     */
    public static class ListItem {
        public XmlEntity entity;

        public ListItem(XmlEntity entity) {
            this.entity = entity;
        }
    }

    private Context parent;
    private List<ListItem> items;

    public LoadConfigAdapter(Context parent, List<XmlEntity> list) {
        this.parent = parent;
        // The wrappers are built once here. Later changes to the passed list do not reach the
        // adapter, though the entities themselves are shared.
        items = new ArrayList<ListItem>();
        for (XmlEntity entity : list) {
            items.add(new ListItem(entity));
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Positions serve as ids. This holds steady because items is never changed after
        // construction.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // A recycled row already has the two-line layout, so only its texts are replaced below.
        if (view == null) {
            view = LayoutInflater.from(parent).inflate(android.R.layout.simple_list_item_2, viewGroup, false);
        }
        XmlEntity entity = items.get(position).entity;
        ((TextView) view.findViewById(android.R.id.text1)).setText(entity.getLayoutName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(getButtonNames(entity.getBtnIds()));
        return view;
    }

    /**
     * "0,2" gives "Wi-Fi, Bluetooth" (the names of the current locale). An id that is not a known
     * button id is shown as it is.
     */
    private String getButtonNames(String btnIds) {
        StringBuilder names = new StringBuilder();
        // String.split drops trailing empty parts, so "0,2," gives two ids. An empty btnIds gives
        // one empty part, which fails parseInt and shows as an empty name.
        String[] ids = btnIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                names.append(", ");
            }
            String name = ids[i].trim();
            try {
                int id = Integer.parseInt(name);
                // An id outside 0..23, such as 30 or -1, keeps its digits as the shown name.
                if (id >= 0 && id < BUTTON_NAMES.length) {
                    name = parent.getString(BUTTON_NAMES[id]);
                }
            } catch (NumberFormatException e) {
                // shown as stored
            }
            names.append(name);
        }
        return names.toString();
    }
}
