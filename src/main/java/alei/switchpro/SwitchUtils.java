/*
 * Reads and flips each device setting that a widget button stands for. It uses system managers,
 * the settings provider, the APN table, reflection, or app preferences where the system gives no
 * readable state. Preference keys such as use_apn, toggle_gps, airplane_radio, toggle_timeout and
 * toggle_usecamera choose between routes. Some switches keep their own stored state (flashState,
 * autolockState, 4gState, screenTimeout), which stays right only while every change goes through
 * these methods. Each toggle reads its getter first, so getter and toggle must agree on what
 * counts as on. updateWidget and sendToProviders reach every provider class so widgets of all
 * sizes redraw.
 */
package alei.switchpro;

import alei.switchpro.apn.ApnUtils;
import alei.switchpro.brightness.LevelPreference;
import alei.switchpro.flash.FlashlightUtilsV8;
import alei.switchpro.net.NetUtils;
import alei.switchpro.timeout.TimeOutSelectActivity;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The switches of the widget. Each getter returns what the widget shows, and each toggle flips
 * what its getter reads. Int states are MainWidgetProvider.STATE_*.
 */
public class SwitchUtils {

	/** The widget providers, one per size. */
	private static final Class<?>[] PROVIDERS = { MainWidgetProviderX1.class, MainWidgetProviderX2.class,
			MainWidgetProviderX3.class, MainWidgetProviderX4.class };

	/** The low brightness step. */
	private static final int BRIGHTNESS_LOW = 30;
	/**
	 * The top of the system brightness range, and also the default when no brightness is stored,
	 * so a missing value reads as full.
	 */
	private static final int BRIGHTNESS_FULL = 255;
	/**
	 * Receives "1" or "0" whenever the camera route is not taken; see setCameraFlashState.
	 */
	private static final String FLASH_LED_FILE = "/sys/class/leds/flashlight/brightness";

	/**
	 * Created on the first toggleAutoLock and kept for the process, so reenableKeyguard is called
	 * on the same lock that disabled the keyguard.
	 */
	private static KeyguardManager.KeyguardLock keyguardLock;

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static void startNewTask(Context context, Intent intent) {
		// Callers may pass a non-activity context such as a receiver's, and starting an activity
		// from one needs FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/* Wi-Fi */

	public static int getWifiState(Context context) {
		// Five Wi-Fi states collapse to three. Both transitions show as intermediate, and disabled
		// or unknown show as disabled.
		switch (getWifiManager(context).getWifiState()) {
		case WifiManager.WIFI_STATE_ENABLED:
			return MainWidgetProvider.STATE_ENABLED;
		case WifiManager.WIFI_STATE_ENABLING:
		case WifiManager.WIFI_STATE_DISABLING:
			return MainWidgetProvider.STATE_INTERMEDIATE;
		default:
			return MainWidgetProvider.STATE_DISABLED;
		}
	}

	public static void toggleWifi(Context context) {
		WifiManager wifiManager = getWifiManager(context);
		// isWifiEnabled is true only when fully enabled, so a press while Wi-Fi is still enabling
		// or disabling asks to enable it.
		wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
	}

	private static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/* Data: the APN table when use_apn is on, else mobile data */

	public static boolean getApnState(Context context) {
		if (getPrefs(context).getBoolean("use_apn", false)) {
			return ApnUtils.getApnState(context);
		}
		return NetUtils.getMobileNetworkState(context);
	}

	public static void toggleApn(Context context) {
		boolean on = getApnState(context);
		// The same flag that chose where the state was read now chooses where it is written, so
		// read and write go through one route.
		if (getPrefs(context).getBoolean("use_apn", false)) {
			ApnUtils.setApnState(context, !on);
		} else {
			NetUtils.setMobileNetworkState(context, !on);
		}
	}

	/* Bluetooth */

	public static boolean getBluetoothState(Context context) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A null adapter means the device has no Bluetooth. It reads as off, and toggleBluetooth
		// returns without doing anything.
		return adapter != null && adapter.isEnabled();
	}

	public static void toggleBluetooth(Context context) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return;
		}
		if (adapter.isEnabled()) {
			// enable and disable return before the radio has switched, so a getter called right
			// after may still show the old state.
			adapter.disable();
		} else {
			adapter.enable();
		}
	}

	/* GPS */

	public static boolean getGpsState(Context context) {
		String allowed = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// The setting is a comma list such as "network,gps". gps must be an exact entry, and a
		// null setting reads as off.
		return allowed != null && Arrays.asList(allowed.split(",")).contains(LocationManager.GPS_PROVIDER);
	}

	public static void toggleGps(Context context) {
		// With toggle_gps on, the press opens the location settings screen instead of writing the
		// setting.
		if (getPrefs(context).getBoolean("toggle_gps", false)) {
			startNewTask(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		} else {
			// The allowed providers with gps added or removed, as the settings provider once stored
			// them for setLocationProviderEnabled, which newer systems ignore.
			ContentResolver resolver = context.getContentResolver();
			String allowed = Settings.Secure.getString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			ArrayList<String> providers = new ArrayList<String>();
			if (allowed != null && allowed.length() > 0) {
				providers.addAll(Arrays.asList(allowed.split(",")));
			}
			// remove returns false when gps was absent, so one call both drops it and tells
			// whether to add it. For example, "network,gps" becomes "network", "network" becomes
			// "network,gps", and an empty setting becomes "gps".
			if (!providers.remove(LocationManager.GPS_PROVIDER)) {
				providers.add(LocationManager.GPS_PROVIDER);
			}
			Settings.Secure.putString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED,
					TextUtils.join(",", providers));
		}
	}

	/* Sync */

	public static boolean getSync(Context context) {
		// Reads the master switch that covers all accounts, not the sync setting of any single
		// account.
		return ContentResolver.getMasterSyncAutomatically();
	}

	public static void toggleSync(Context context) {
		ContentResolver.setMasterSyncAutomatically(!getSync(context));
	}

	/* Auto-rotate */

	public static boolean getGravityState(Context context) {
		// A missing value reads as 0, so auto-rotate counts as off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	public static void toggleGravity(Context context) {
		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
				getGravityState(context) ? 0 : 1);
	}

	/* Brightness: low, bright_level, full, automatic */

	public static int getBrightness(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// Automatic mode wins over any stored level and reads as STATE_OTHER.
		if (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			return MainWidgetProvider.STATE_OTHER;
		}
		int brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, BRIGHTNESS_FULL);
		// Levels fall into buckets: 255 or more is full, 30 or less is low, and anything between
		// is intermediate. For example, 128 reads as intermediate and 20 as low.
		if (brightness >= BRIGHTNESS_FULL) {
			return MainWidgetProvider.STATE_ENABLED;
		} else if (brightness <= BRIGHTNESS_LOW) {
			return MainWidgetProvider.STATE_DISABLED;
		}
		return MainWidgetProvider.STATE_INTERMEDIATE;
	}

	/**
	 * Steps through the cycle low, middle, full, automatic, then low again. Full switches to
	 * automatic and leaves the level alone, automatic goes to low, low goes to bright_level, and
	 * any level in between goes to full.
	 */
	public static void toggleBrightness(Context context) {
		ContentResolver resolver = context.getContentResolver();
		int state = getBrightness(context);
		if (state == MainWidgetProvider.STATE_ENABLED) {
			Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			return;
		}
		// Every step except full-to-automatic ends in manual mode, which getBrightness needs in
		// order to read the written level instead of STATE_OTHER.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		int brightness;
		if (state == MainWidgetProvider.STATE_OTHER) {
			brightness = BRIGHTNESS_LOW;
		} else if (state == MainWidgetProvider.STATE_DISABLED) {
			// Falls back to LevelPreference.DEFAULT_LEVEL (128) when no middle step has been
			// stored.
			brightness = getPrefs(context).getInt("bright_level", LevelPreference.DEFAULT_LEVEL);
			// A middle step at or below the low one would read as low again: go on to full.
			if (brightness <= BRIGHTNESS_LOW) {
				brightness = BRIGHTNESS_FULL;
			}
		} else {
			brightness = BRIGHTNESS_FULL;
		}
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
	}

	/* Battery */

	public static void toggleBattery(Context context) {
		// Battery has no on/off state to flip; the button only opens the power usage screen.
		startNewTask(context, new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
	}

	/* Screen timeout: on while it is never (-1) */

	public static boolean getScreenTimeoutState(Context context) {
		// A missing setting reads as 30000 ms, so it counts as not never.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 30000) == -1;
	}

	public static void toggleScreenTimeout(Context context) {
		SharedPreferences config = getPrefs(context);
		ContentResolver resolver = context.getContentResolver();
		// For example, a timeout of 60000 is saved under screenTimeout and -1 is written; the next
		// press writes 60000 back. With nothing saved, 30000 is restored.
		if (getScreenTimeoutState(context)) {
			// "Never" is ended in either mode: the picker offers no "never" to end it from.
			Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT,
					config.getInt("screenTimeout", 30000));
		} else if (config.getBoolean("toggle_timeout", false)) {
			// With toggle_timeout on, the user picks a timeout instead of getting "never", and
			// nothing is saved here.
			startNewTask(context, new Intent(context, TimeOutSelectActivity.class));
		} else {
			config.edit().putInt("screenTimeout", Settings.System.getInt(resolver,
					Settings.System.SCREEN_OFF_TIMEOUT, 30000)).commit();
			Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1);
		}
	}

	/* Airplane mode, or the radio alone */

	public static boolean getAirplaneState(Context context) {
		return Settings.Global.getInt(context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
	}

	public static void setAirplaneState(Context context, boolean on) {
		// The setting is written before the broadcast, so receivers that read it see the new
		// value; the "state" extra carries the same value.
		Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", on);
		context.sendBroadcast(intent);
	}

	/**
	 * True while airplane mode is on or the radio is off.
	 */
	public static boolean getNetworkState(Context context) {
		// KEY_RADIO_ON defaults to true, so with no stored value only airplane mode decides.
		return getAirplaneState(context) || !getPrefs(context).getBoolean(NetUtils.KEY_RADIO_ON, true);
	}

	public static void toggleNetwork(Context context) {
		SharedPreferences config = getPrefs(context);
		boolean off = getNetworkState(context);
		// With airplane_radio on, the current off state is handed to NetUtils.setSignalState and
		// airplane mode is not touched.
		if (config.getBoolean("airplane_radio", false)) {
			NetUtils.setSignalState(context, off);
		} else {
			// Wi-Fi is read before airplane mode can turn it off. When airplane mode is being
			// turned on with airplane_wifi set, Wi-Fi that was on is switched back on afterwards.
			boolean wifiOn = getWifiManager(context).isWifiEnabled();
			setAirplaneState(context, !off);
			if (!off && wifiOn && config.getBoolean("airplane_wifi", false)) {
				getWifiManager(context).setWifiEnabled(true);
			}
		}
	}

	/* Media scan */

	public static void scanMedia(Context context) {
		// A media-mounted broadcast for the external storage root is how a rescan of that storage
		// is requested.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	}

	/* Ringer */

	public static int getVibrate(Context context) {
		// Returns AudioManager's ringer mode itself, not a STATE_* value.
		return getAudioManager(context).getRingerMode();
	}

	/**
	 * silent_btn "0": normal, vibrate, silent; "1": normal and vibrate; "2": normal and silent.
	 */
	public static void toggleVibrate(Context context) {
		AudioManager audioManager = getAudioManager(context);
		String mode = getPrefs(context).getString("silent_btn", "0");
		// With "1": normal goes to vibrate, vibrate to normal, and silent to normal. With "2":
		// normal goes to silent, and both silent and vibrate go to normal.
		int ringer = audioManager.getRingerMode();
		int next = AudioManager.RINGER_MODE_NORMAL;
		if (ringer == AudioManager.RINGER_MODE_NORMAL) {
			next = mode.equals("2") ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_VIBRATE;
		} else if (ringer == AudioManager.RINGER_MODE_VIBRATE && mode.equals("0")) {
			next = AudioManager.RINGER_MODE_SILENT;
		}
		audioManager.setRingerMode(next);
	}

	private static AudioManager getAudioManager(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/* 2G/3G: 3G allowed unless the preferred network mode is 1 (GSM only) */

	public static boolean getNetSwitch(Context context) {
		// A missing setting reads as 0, so 3G counts as allowed.
		return Settings.Global.getInt(context.getContentResolver(), "preferred_network_mode", 0) != 1;
	}

	public static void toggleNetSwitch(Context context) {
		// While 3G is allowed this writes 1, otherwise 0. The same mode goes out in the
		// broadcast's networkMode extra.
		int mode = getNetSwitch(context) ? 1 : 0;
		Settings.Global.putInt(context.getContentResolver(), "preferred_network_mode", mode);
		Intent intent = new Intent("com.android.internal.telephony.MODIFY_NETWORK_MODE");
		intent.putExtra("networkMode", mode);
		context.sendBroadcast(intent);
	}

	/* Unlock pattern */

	public static boolean getUnlockPattern(Context context) {
		return Settings.Secure.getInt(context.getContentResolver(),
				Settings.Secure.LOCK_PATTERN_ENABLED, 0) == 1;
	}

	public static void toggleUnlockPattern(Context context) {
		Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED,
				getUnlockPattern(context) ? 0 : 1);
	}

	/* Reboot */

	public static void rebootSystem(Context context) {
		((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot(null);
	}

	/* Flashlight: the camera when toggle_usecamera is on, else the LED's sysfs file */

	public static boolean getFlashlight(Context context) {
		// Read from the stored flashState written by setCameraFlashState, not from the hardware.
		return getPrefs(context).getBoolean("flashState", false);
	}

	public static void setCameraFlashState(Context context, boolean on) {
		// Off goes through the route that lit the light, whatever toggle_usecamera says now.
		if (on ? getPrefs(context).getBoolean("toggle_usecamera", false) : FlashlightUtilsV8.getFlashlight()) {
			FlashlightUtilsV8.setFlashlight(on);
		} else {
			try {
				FileWriter writer = new FileWriter(FLASH_LED_FILE);
				writer.write(on ? "1" : "0");
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Recorded whichever route ran, and even when the file write threw, since the exception is
		// only printed.
		getPrefs(context).edit().putBoolean("flashState", on).commit();
	}

	public static void toggleFlashlight(Context context) {
		setCameraFlashState(context, !getFlashlight(context));
	}

	/* WiMAX through the phone's "wimax" service */

	public static int getWimaxState(Context context) {
		Object wimax = context.getSystemService("wimax");
		// getSystemService returns null where no "wimax" service exists, and that reads as
		// disabled.
		if (wimax == null) {
			return MainWidgetProvider.STATE_DISABLED;
		}
		try {
			// Found by name on the service object's own class. Any failure to find or call the
			// method also reads as disabled.
			Method method = wimax.getClass().getMethod("isWimaxEnabled");
			return (Boolean) method.invoke(wimax) ? MainWidgetProvider.STATE_ENABLED
					: MainWidgetProvider.STATE_DISABLED;
		} catch (Exception e) {
			e.printStackTrace();
			return MainWidgetProvider.STATE_DISABLED;
		}
	}

	public static void toggleWimax(Context context) {
		// The wanted state: true unless WiMAX is enabled now.
		boolean on = getWimaxState(context) != MainWidgetProvider.STATE_ENABLED;
		Object wimax = context.getSystemService("wimax");
		if (wimax != null) {
			try {
				Method method = wimax.getClass().getMethod("setWimaxEnabled", boolean.class);
				method.invoke(wimax, on);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 4gState records the requested state whether or not the service existed or the call
		// succeeded.
		getPrefs(context).edit().putInt("4gState", on ? 1 : 0).commit();
	}

	/* Speaker */

	public static boolean getSpeakMode(Context context) {
		return getAudioManager(context).isSpeakerphoneOn();
	}

	public static void toggleSpeakMode(Context context) {
		AudioManager audioManager = getAudioManager(context);
		audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
	}

	/* Auto-lock: the keyguard, through one kept lock */

	public static boolean getAutoLock(Context context) {
		// Defaults to true, so the keyguard counts as on until toggleAutoLock first disables it.
		return getPrefs(context).getBoolean("autolockState", true);
	}

	public static void toggleAutoLock(Context context) {
		if (keyguardLock == null) {
			KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = keyguardManager.newKeyguardLock("SwitchPro");
		}
		// The stored flag is the only record of which call was made last. While it is true the
		// keyguard is disabled, otherwise it is re-enabled, and then the flag is flipped.
		boolean on = getAutoLock(context);
		if (on) {
			keyguardLock.disableKeyguard();
		} else {
			keyguardLock.reenableKeyguard();
		}
		getPrefs(context).edit().putBoolean("autolockState", !on).commit();
	}

	/* Wi-Fi hotspot through WifiManager's hidden methods */

	public static boolean getWifiApState(Context context) {
		try {
			// Looked up by name on WifiManager. If the method is missing or the call throws, the
			// hotspot reads as off.
			Method method = WifiManager.class.getMethod("isWifiApEnabled");
			return (Boolean) method.invoke(getWifiManager(context));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void toggleWifiAp(Context context) {
		WifiManager wifiManager = getWifiManager(context);
		boolean on = !getWifiApState(context);
		// Wi-Fi is switched off only when the hotspot is being turned on. Turning the hotspot off
		// does not turn Wi-Fi back on.
		if (on) {
			wifiManager.setWifiEnabled(false);
		}
		try {
			Method method = WifiManager.class.getMethod("setWifiApEnabled",
					android.net.wifi.WifiConfiguration.class, boolean.class);
			// null is passed for the configuration argument, so no new hotspot configuration is
			// given.
			method.invoke(wifiManager, null, on);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* USB storage */

	/**
	 * 1 while external storage is shared over USB, 0 while mounted, 2 otherwise.
	 */
	public static int getMountState() {
		String state = Environment.getExternalStorageState();
		// For example, shared gives 1, mounted gives 0, and removed or unmounted gives 2.
		if (Environment.MEDIA_SHARED.equals(state)) {
			return 1;
		} else if (Environment.MEDIA_MOUNTED.equals(state)) {
			return 0;
		}
		return 2;
	}

	public static void toggleMount(Context context) {
		Intent intent = new Intent();
		// Opens the system UI's USB storage screen by class name. Where no such screen exists, the
		// start throws and the exception is only printed.
		intent.setClassName("com.android.systemui", "com.android.systemui.usb.UsbStorageActivity");
		try {
			startNewTask(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Widgets */

	/**
	 * Asks each widget provider to redraw.
	 */
	public static void updateWidget(Context context) {
		// A null action still targets each provider by class, so each receives a broadcast with no
		// action.
		sendToProviders(context, null);
	}

	/**
	 * Sends a broadcast with this action (or none) to each widget provider by name.
	 */
	static void sendToProviders(Context context, String action) {
		for (Class<?> provider : PROVIDERS) {
			// One broadcast per provider class, since an intent set this way names a single
			// component.
			Intent intent = new Intent(action);
			intent.setClass(context, provider);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * A w x h bitmap with bg drawn first and src over it, its opaque pixels painted in color.
	 */
	public static Bitmap setBitmapColor(Context context, int src, int bg, int color, int w, int h) {
		// Decodes the src resource, then hands it to the Bitmap overload.
		return setBitmapColor(context, BitmapFactory.decodeResource(context.getResources(), src), bg, color, w, h);
	}

	public static Bitmap setBitmapColor(Context context, Bitmap src, int bg, int color, int w, int h) {
		// The order matters. bg is stretched over the whole w x h rect and src is drawn over it,
		// both with a null source rect meaning the whole image. SRC_IN then keeps each pixel's
		// alpha and replaces its color, so visible pixels of both bg and src take color, and fully
		// transparent ones stay transparent.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect rect = new Rect(0, 0, w, h);
		canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), bg), null, rect, null);
		canvas.drawBitmap(src, null, rect, null);
		canvas.drawColor(color, PorterDuff.Mode.SRC_IN);
		return bitmap;
	}
}
