/*
 * Switches mobile data by renaming rows of the carriers table through the content resolver.
 * getApnState scans the apn column for the suffix. setApnState rewrites apn and type in every row
 * whose suffix does not match the requested state. Both close their cursor in finally, and a null
 * cursor means nothing is changed and the state reads as on.
 */
package alei.switchpro.apn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Mobile data through the phone's APN table: an APN is off while its apn and type end with
 * SUFFIX, which makes the phone find no usable APN.
 */
public class ApnUtils {

	public static final Uri APN_URI = Uri.parse("content://telephony/carriers");
	private static final String SUFFIX = "_off";

	/**
	 * On while no APN carries the suffix.
	 */
	public static boolean getApnState(Context context) {
		Cursor cursor = context.getContentResolver().query(APN_URI, new String[] { "apn" }, null, null, null);
		if (cursor == null) {
			return true;
		}
		try {
			while (cursor.moveToNext()) {
				// One suffixed APN is enough to read as off, so a partly switched table reads off
				// and the next toggle strips every suffix.
				if (cursor.getString(0) != null && cursor.getString(0).endsWith(SUFFIX)) {
					return false;
				}
			}
			return true;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Appends the suffix to every APN's apn and type to turn data off, and strips it to turn it
	 * on again.
	 */
	public static void setApnState(Context context, boolean on) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(APN_URI, new String[] { "_id", "apn", "type" }, null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String apn = cursor.getString(1);
				// A null type is handled as empty: turning off writes "_off", and turning on
				// strips it back to "".
				String type = cursor.getString(2) == null ? "" : cursor.getString(2);
				// Rows already in the wanted form are skipped, so repeated calls never stack
				// suffixes. With on false, "internet" becomes "internet_off" and "internet_off" is
				// left alone.
				if (apn == null || apn.endsWith(SUFFIX) != on) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("apn", on ? strip(apn) : apn + SUFFIX);
				values.put("type", on ? strip(type) : type + SUFFIX);
				resolver.update(APN_URI, values, "_id = ?", new String[] { cursor.getString(0) });
			}
		} finally {
			cursor.close();
		}
	}

	private static String strip(String value) {
		// Only one trailing suffix is removed: "apn_off" gives "apn".
		return value.endsWith(SUFFIX) ? value.substring(0, value.length() - SUFFIX.length()) : value;
	}
}
