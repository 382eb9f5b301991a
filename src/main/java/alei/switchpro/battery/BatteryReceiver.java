/*
 * Reacts to any broadcast it is registered for by starting SwitchProService; the intent's contents
 * are ignored.
 */
package alei.switchpro.battery;

import alei.switchpro.SwitchProService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, SwitchProService.class);
        context.startService(serviceIntent);
    }
}
