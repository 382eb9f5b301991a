/*
 * Keeps a receiver registered for battery-changed and screen-off broadcasts for as long as the
 * service exists. onCreate registers it and sets the running flag, and onDestroy clears the flag
 * and unregisters it. Each broadcast that arrives is first turned into a stored battery percent if
 * it is a battery change. It is then forwarded by action through SwitchUtils.sendToProviders.
 */
package alei.switchpro;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Holds the receiver for the broadcasts that no manifest can declare: battery changes and screen
 * off. The battery level is stored as Pref_Battery_Level, and each broadcast is passed on to the
 * widget providers, which redraw.
 */
public class SwitchProService extends Service {

	/**
	 * Static and volatile, so a check from any thread sees the latest onCreate or onDestroy of
	 * this process.
	 */
	private static volatile boolean running = false;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The copies passed on below name their provider; they are not for this receiver.
			if (intent.getComponent() != null) {
				return;
			}
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				// The percent uses integer division: level 37 with scale 50 stores 74. A missing
				// level (-1) or a scale of 0 or less stores -1, which readers must treat as
				// unknown.
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putInt("Pref_Battery_Level", level < 0 || scale <= 0 ? -1 : level * 100 / scale)
						.commit();
			}
			// Both battery and screen-off actions are forwarded. The copies name a provider class,
			// so the component check above drops any copy that comes back here.
			SwitchUtils.sendToProviders(context, intent.getAction());
		}
	};

	public static boolean isServiceRunning(Context context) {
		// The context is not used; the answer is only this process's static flag.
		return running;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, filter);
		running = true;
	}

	@Override
	public void onDestroy() {
		// Cleared before unregistering so the flag never reports a receiver that is being removed.
		running = false;
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
