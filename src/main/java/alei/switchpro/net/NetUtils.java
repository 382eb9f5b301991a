/*
 * Reads and switches the phone radio and mobile data through TelephonyManager, and records the
 * radio's on or off state in the default preferences under KEY_RADIO_ON. initNetworkState and
 * setSignalState both finish with saveSignalState, so the recorded value follows the last of
 * either call.
 */
package alei.switchpro.net;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * The phone radio and mobile data.
 */
public class NetUtils {

	/** Whether the radio is on, as last recorded; read by SwitchUtils.getNetworkState. */
	public static final String KEY_RADIO_ON = "radioState";

	/**
	 * Records whether the radio is on now. An unknown service state counts as on.
	 */
	public static void initNetworkState(Context context) {
		// getServiceState can return null; that case is recorded as on.
		ServiceState state = getTelephonyManager(context).getServiceState();
		saveSignalState(context, state == null || state.getState() != ServiceState.STATE_POWER_OFF);
	}

	/**
	 * Switches the radio through the hidden TelephonyManager.setRadio and records the new state.
	 * A failed call is printed.
	 */
	public static void setSignalState(Context context, boolean on) {
		try {
			// The method is looked up by reflection on every call. A missing method, or an
			// exception thrown inside it, is caught and printed.
			Method method = TelephonyManager.class.getMethod("setRadio", boolean.class);
			method.invoke(getTelephonyManager(context), on);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The requested state is recorded whether or not the call above succeeded.
		saveSignalState(context, on);
	}

	public static int getNetworkType(Context context) {
		return getTelephonyManager(context).getNetworkType();
	}

	public static boolean getMobileNetworkState(Context context) {
		return getTelephonyManager(context).isDataEnabled();
	}

	public static void setMobileNetworkState(Context context, boolean on) {
		getTelephonyManager(context).setDataEnabled(on);
	}

	private static void saveSignalState(Context context, boolean on) {
		// commit writes synchronously, so a reader of KEY_RADIO_ON sees the new value once this
		// returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(KEY_RADIO_ON, on).commit();
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
