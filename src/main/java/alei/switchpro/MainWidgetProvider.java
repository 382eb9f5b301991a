/*
 * Drives a home-screen strip of one to eight toggle buttons that flip device settings and show
 * each setting's state. Every broadcast to the provider goes through onReceive. It first runs the
 * toggle for a click it can match to its own button intent, then reacts to a few system actions.
 * Finally it rebuilds the views of every widget of this provider. Each widget's button list,
 * layout, colours and background live in default SharedPreferences under keys suffixed with the
 * widget id, and onDeleted removes them. The icon slot, indicator slot and click slot for a button
 * all come from the same position rule, so those three places must change together.
 */
package alei.switchpro;

import alei.switchpro.battery.BatteryIndicatorBitmap;
import alei.switchpro.net.NetUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

/**
 * Main widget provider.
 */
public class MainWidgetProvider extends AppWidgetProvider {

	/**
	 * Scheme of the data URI that getLaunchPendingIntent puts on every click intent, which makes
	 * each widget and button pair a distinct intent.
	 */
	public static final String URI_SCHEME = "SWITCH_PRO_WIDGET";
	/**
	 * Extra holding the BUTTON_* value of the clicked button; onReceive reads it with -1 as the
	 * default, and -1 matches no case.
	 */
	public static final String EXTRA_BUTTON_ID = "buttonId";
	/**
	 * Extra holding a PendingIntent made by getLaunchPendingIntent; onReceive compares its target
	 * package with this app's package before acting on a click.
	 */
	public static final String EXTRA_SENDER = "sender";

	/**
	 * Set when this provider starts a media scan, so only that scan's finished broadcast shows the
	 * toast; onReceive clears it after the toast.
	 */
	private static volatile boolean scanMediaFlag = false;
	/**
	 * Set to true just before the data connection toggle. It is public and is never cleared in
	 * this class, so whatever reads it elsewhere owns its reset.
	 */
	public static volatile boolean dataConnectionFlag = false;

	/**
	 * Button ids are the numbers kept in the comma-separated "buttonIds-<widgetId>" preference, so
	 * a value must never be renumbered; declaration order does not matter, as GRAVITY (5) and
	 * BRIGHTNESS (6) show.
	 */
	public static final int BUTTON_WIFI = 0;
	public static final int BUTTON_EDGE = 1;
	public static final int BUTTON_BLUETOOTH = 2;
	public static final int BUTTON_GPS = 3;
	public static final int BUTTON_SYNC = 4;
	public static final int BUTTON_BRIGHTNESS = 6;
	public static final int BUTTON_GRAVITY = 5;
	public static final int BUTTON_BATTERY = 7;
	public static final int BUTTON_SCREEN_TIMEOUT = 8;
	public static final int BUTTON_AIRPLANE = 9;
	public static final int BUTTON_SCANMEDIA = 10;
	public static final int BUTTON_VIBRATE = 11;
	public static final int BUTTON_NET_SWITCH = 12;
	public static final int BUTTON_UNLOCK = 13;
	public static final int BUTTON_REBOOT = 14;
	public static final int BUTTON_FLASHLIGHT = 15;
	public static final int BUTTON_WIMAX = 16;
	public static final int BUTTON_SPEAKER = 17;
	public static final int BUTTON_AUTOLOCK = 18;
	public static final int BUTTON_WIFIAP = 19;
	public static final int BUTTON_MOUNT = 20;

	/**
	 * State values shared with the SwitchUtils getters and passed to setIndViewResource.
	 * STATE_OTHER is handled only for brightness, where it selects the auto icons.
	 */
	public static final int STATE_DISABLED = 0;
	public static final int STATE_ENABLED = 1;
	public static final int STATE_INTERMEDIATE = 2;
	public static final int STATE_OTHER = -1;

	/**
	 * Which indicator piece getIndImgSource draws on the stock layouts: the left end for slot 0,
	 * the right end for slot 7 and the centre piece for every slot between.
	 */
	public static final int IND_POS_LEFT = 1;
	public static final int IND_POS_CENTER = 2;
	public static final int IND_POS_RIGHT = 3;

	/**
	 * Called for periodic or initial updates. It only refreshes network state and starts the
	 * service and does not redraw; redrawing happens in onReceive, which the base class's
	 * onReceive dispatch runs before reaching here.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Network state is initialised before the service starts, so anything the service reads
		// from NetUtils is already set up.
		NetUtils.initNetworkState(context);

		// Start the service.
		Intent serviceIntent = new Intent(context, SwitchProService.class);
		context.startService(serviceIntent);
	}

	/**
	 * Removes every per-widget preference when widgets are deleted, so a later widget that reuses
	 * an id starts from defaults rather than old settings.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {

			// Fetched again for each id; these are the same default preferences that
			// buildAndUpdateButtons reads.
			SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor configEditor = config.edit();
			// These six keys must match the String.format patterns used in the readers below; a
			// key added there and not here would outlive its widget.
			configEditor.remove(String.format("buttonIds-%d", appWidgetId));
			configEditor.remove(String.format("Layout-%d", appWidgetId));
			configEditor.remove(String.format("indColor-%d", appWidgetId));
			configEditor.remove(String.format("iconColor-%d", appWidgetId));
			configEditor.remove(String.format("iconTrans-%d", appWidgetId));
			configEditor.remove(String.format("backColor-%d", appWidgetId));
			// commit writes synchronously, once per deleted widget, so each removal is stored
			// before the loop moves on.
			configEditor.commit();
		}
		// The superclass call comes last, after this widget's preferences are gone.
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Runs when the last widget of this provider is removed; stopping the service ends the
	 * background work that onUpdate and onReceive start.
	 */
	@Override
	public void onDisabled(Context context) {

		// Stop the service.
		Intent serviceIntent = new Intent(context, SwitchProService.class);
		context.stopService(serviceIntent);

		super.onDisabled(context);
	}

	/**
	 * Single entry point for clicks and system broadcasts. Its steps are: run the clicked toggle,
	 * react to the action, make sure the service runs, then rebuild every widget. The
	 * data-connection click is the only click that returns early, with its own partial redraw.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Extras may be absent for system broadcasts; the widget id then stays 0 and is only used
		// by setEdgeMidStatus.
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		int appWidgetId = 0;
		if (bundle == null) {
			appWidgetId = 0;
		} else {
			appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		}
		// One preferences handle serves the whole call: the action branches and the rebuild loop
		// all use it.
		SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);

		// A click carries a PendingIntent that this app made; other apps cannot make one in its name.
		Object sender = (bundle == null) ? null : bundle.get(EXTRA_SENDER);
		if ((intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) && (sender instanceof PendingIntent)
				&& context.getPackageName().equals(((PendingIntent) sender).getTargetPackage())) {
			// Because the bundle was non-null to reach the sender check, reading the button id
			// here cannot hit a null bundle.
			int buttonId = bundle.getInt(EXTRA_BUTTON_ID, -1);
			switch (buttonId) {
			// The data connection case shows the intermediate indicator at once, passes the intent
			// to the superclass and returns. The full rebuild is skipped for this broadcast, so
			// the intermediate mark stays until a later broadcast redraws the widget.
			case BUTTON_EDGE:
				dataConnectionFlag = true;
				SwitchUtils.toggleApn(context); 
				// appWidgetId comes from the click intent's extras, so only the widget that was
				// clicked gets the intermediate mark.
				setEdgeMidStatus(context, appWidgetId, config);
				super.onReceive(context, intent);
				return;
			case BUTTON_NET_SWITCH:
				// Each remaining case only starts the toggle and breaks; the icon and indicator
				// are refreshed by the rebuild loop below, which reads the state again.
				SwitchUtils.toggleNetSwitch(context);
				break;
			case BUTTON_AIRPLANE:
				SwitchUtils.toggleNetwork(context);
				break;
			case BUTTON_BLUETOOTH:
				SwitchUtils.toggleBluetooth(context);
				break;
			case BUTTON_GPS:
				SwitchUtils.toggleGps(context);
				break;
			case BUTTON_SYNC:
				SwitchUtils.toggleSync(context);
				break;
			case BUTTON_GRAVITY:
				SwitchUtils.toggleGravity(context);
				break;
			case BUTTON_WIFI:
				SwitchUtils.toggleWifi(context);
				break;
			case BUTTON_BATTERY:
				SwitchUtils.toggleBattery(context);
				break;
			case BUTTON_BRIGHTNESS:
				SwitchUtils.toggleBrightness(context);
				break;
			case BUTTON_SCREEN_TIMEOUT:
				SwitchUtils.toggleScreenTimeout(context);
				break;
			case BUTTON_SCANMEDIA:
				// The flag is set before the scan starts so the finished broadcast that follows
				// can be recognised.
				scanMediaFlag = true;
				SwitchUtils.scanMedia(context);
				break;
			case BUTTON_VIBRATE:
				SwitchUtils.toggleVibrate(context);
				break;
			case BUTTON_UNLOCK:
				SwitchUtils.toggleUnlockPattern(context);
				break;
			case BUTTON_REBOOT:
				SwitchUtils.rebootSystem(context);
				break;
			case BUTTON_FLASHLIGHT:
				SwitchUtils.toggleFlashlight(context);
				break;
			case BUTTON_WIMAX:
				SwitchUtils.toggleWimax(context);
				break;
			case BUTTON_SPEAKER:
				SwitchUtils.toggleSpeakMode(context);
				break;
			case BUTTON_AUTOLOCK:
				SwitchUtils.toggleAutoLock(context);
				break;
			case BUTTON_WIFIAP:
				SwitchUtils.toggleWifiAp(context);
				break;
			case BUTTON_MOUNT:
				SwitchUtils.toggleMount(context);
				break;
			// Unknown ids, including the -1 default, change nothing but still fall through to the
			// redraw below.
			default:
				break;
			}
		}

		// Null actions occur for the click intents made by getLaunchPendingIntent, which set no
		// action, so clicks skip these branches.
		if (action != null) {
			// A scan-finished broadcast not started by this widget skips the toast and the flag
			// check fails. It then goes on to the other branches, which cannot match, and then to
			// the redraw.
			if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED) && scanMediaFlag) {
				Toast.makeText(context, R.string.media_scanner_finished, Toast.LENGTH_SHORT).show();
				scanMediaFlag = false;
				super.onReceive(context, intent);
				return;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// When the screen goes off the camera flash is turned off, but only if the stored
				// flashState says it is on.
				boolean savedState = config.getBoolean("flashState", false);
				if (savedState) {
					SwitchUtils.setCameraFlashState(context, false);
				}
			} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				// After boot the stored flash state is reset to off and auto lock to on, so the
				// saved flags agree with a freshly started device.
				SharedPreferences.Editor configEditor = config.edit();
				configEditor.putBoolean("flashState", false);
				configEditor.putBoolean("autolockState", true);
				configEditor.commit();
			} else if (intent.getAction().equals("com.htc.net.wimax.WIMAX_ENABLED_CHANGED")) {
				// When the 4gState preference is 0 (its default is 1) and WiMAX has just become
				// enabled, it is toggled again, which keeps WiMAX off while that preference is 0.
				int state = config.getInt("4gState", 1);
				if (state==0 && SwitchUtils.getWimaxState(context)==STATE_ENABLED) {
					SwitchUtils.toggleWimax(context);
				}
			}
		}

		// Start the service.
		if (!SwitchProService.isServiceRunning(context)) {
			Intent serviceIntent = new Intent(context, SwitchProService.class);
			context.startService(serviceIntent);
		}

		// getClass() is used so each provider subclass rebuilds only its own widgets; every such
		// widget is redrawn on every broadcast, not only the one that was clicked.
		int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, getClass()));
		for (int i = 0; i < widgetIds.length; i++) {
			// The view is built from scratch with current system state each time, so no earlier
			// RemoteViews content is relied on.
			RemoteViews views = buildAndUpdateButtons(context, widgetIds[i],
					config);
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			appWidgetManager.updateAppWidget(widgetIds[i], views);
		}

		// The superclass runs last so its onUpdate, onDeleted and onDisabled dispatch sees the
		// state changes above already made.
		super.onReceive(context, intent);

	}

	/**
	 * Builds a full RemoteViews for one widget: the stored layout, click intents placed by button
	 * count, the custom background, then icons and indicators. The first button always takes slot
	 * 0 and the others take the rightmost count minus one slots; unused slots and their dividers
	 * are hidden. For three buttons the slots are 0, 6 and 7, and slots 1 to 5 with dividers 1 to
	 * 5 are gone.
	 */
	protected RemoteViews buildAndUpdateButtons(Context context, int appWidgetId,
			SharedPreferences config) {
		// The layout id comes from preferences, so the stored value must be a layout holding
		// btn_0..btn_7, img_0..img_7, ind_0..ind_7 and div_1..div_7.
		RemoteViews views = new RemoteViews(context.getPackageName(),
				getLayoutIdFromPrefs(context, appWidgetId, config));

		// The parsed ids drive both the click wiring here and the slot lookup in getImgIdByBtnId,
		// so both must agree on the slot rule.
		int[] buttonIds = getButtonIdsFromPrefs(context, appWidgetId, config);
		// The launcher reuses the widget's view, so slots hidden by an earlier count are shown first.
		for (int slot : new int[] { R.id.btn_1, R.id.div_1, R.id.btn_2, R.id.div_2, R.id.btn_3, R.id.div_3,
				R.id.btn_4, R.id.div_4, R.id.btn_5, R.id.div_5, R.id.btn_6, R.id.div_6, R.id.btn_7, R.id.div_7 }) {
			views.setViewVisibility(slot, View.VISIBLE);
		}
		// Slot 0 is wired in every branch, while btn_0 has no divider, so it never needs hiding.
		if (buttonIds.length == 1) {
			views.setOnClickPendingIntent(R.id.btn_0, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[0]));
			views.setViewVisibility(R.id.btn_1, View.GONE);
			views.setViewVisibility(R.id.div_1, View.GONE);
			views.setViewVisibility(R.id.btn_2, View.GONE);
			views.setViewVisibility(R.id.div_2, View.GONE);
			views.setViewVisibility(R.id.btn_3, View.GONE);
			views.setViewVisibility(R.id.div_3, View.GONE);
			views.setViewVisibility(R.id.btn_4, View.GONE);
			views.setViewVisibility(R.id.div_4, View.GONE);
			views.setViewVisibility(R.id.btn_5, View.GONE);
			views.setViewVisibility(R.id.div_5, View.GONE);
			views.setViewVisibility(R.id.btn_6, View.GONE);
			views.setViewVisibility(R.id.div_6, View.GONE);
			views.setViewVisibility(R.id.btn_7, View.GONE);
			views.setViewVisibility(R.id.div_7, View.GONE);
		} else if (buttonIds.length == 2) {
			// Two buttons: the second goes to the far right slot 7, with slots 1 to 6 hidden.
			views.setOnClickPendingIntent(R.id.btn_0, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[0]));
			views.setOnClickPendingIntent(R.id.btn_7, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[1]));
			views.setViewVisibility(R.id.btn_1, View.GONE);
			views.setViewVisibility(R.id.div_1, View.GONE);
			views.setViewVisibility(R.id.btn_2, View.GONE);
			views.setViewVisibility(R.id.div_2, View.GONE);
			views.setViewVisibility(R.id.btn_3, View.GONE);
			views.setViewVisibility(R.id.div_3, View.GONE);
			views.setViewVisibility(R.id.btn_4, View.GONE);
			views.setViewVisibility(R.id.div_4, View.GONE);
			views.setViewVisibility(R.id.btn_5, View.GONE);
			views.setViewVisibility(R.id.div_5, View.GONE);
			views.setViewVisibility(R.id.btn_6, View.GONE);
			views.setViewVisibility(R.id.div_6, View.GONE);
		} else if (buttonIds.length == 3) {
			// Three buttons fill slots 0, 6 and 7.
			views.setOnClickPendingIntent(R.id.btn_0, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[0]));
			views.setOnClickPendingIntent(R.id.btn_6, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[1]));
			views.setOnClickPendingIntent(R.id.btn_7, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[2]));
			views.setViewVisibility(R.id.btn_1, View.GONE);
			views.setViewVisibility(R.id.div_1, View.GONE);
			views.setViewVisibility(R.id.btn_2, View.GONE);
			views.setViewVisibility(R.id.div_2, View.GONE);
			views.setViewVisibility(R.id.btn_3, View.GONE);
			views.setViewVisibility(R.id.div_3, View.GONE);
			views.setViewVisibility(R.id.btn_4, View.GONE);
			views.setViewVisibility(R.id.div_4, View.GONE);
			views.setViewVisibility(R.id.btn_5, View.GONE);
			views.setViewVisibility(R.id.div_5, View.GONE);
		} else if (buttonIds.length == 4) {
			// Four buttons fill slots 0, 5, 6 and 7.
			views.setOnClickPendingIntent(R.id.btn_0, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[0]));
			views.setOnClickPendingIntent(R.id.btn_5, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[1]));
			views.setOnClickPendingIntent(R.id.btn_6, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[2]));
			views.setOnClickPendingIntent(R.id.btn_7, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[3]));
			views.setViewVisibility(R.id.btn_1, View.GONE);
			views.setViewVisibility(R.id.div_1, View.GONE);
			views.setViewVisibility(R.id.btn_2, View.GONE);
			views.setViewVisibility(R.id.div_2, View.GONE);
			views.setViewVisibility(R.id.btn_3, View.GONE);
			views.setViewVisibility(R.id.div_3, View.GONE);
			views.setViewVisibility(R.id.btn_4, View.GONE);
			views.setViewVisibility(R.id.div_4, View.GONE);
		} else if (buttonIds.length == 5) {
			// Five buttons fill slots 0, 4, 5, 6 and 7.
			views.setOnClickPendingIntent(R.id.btn_0, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[0]));
			views.setOnClickPendingIntent(R.id.btn_4, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[1]));
			views.setOnClickPendingIntent(R.id.btn_5, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[2]));
			views.setOnClickPendingIntent(R.id.btn_6, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[3]));
			views.setOnClickPendingIntent(R.id.btn_7, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[4]));
			views.setViewVisibility(R.id.btn_1, View.GONE);
			views.setViewVisibility(R.id.div_1, View.GONE);
			views.setViewVisibility(R.id.btn_2, View.GONE);
			views.setViewVisibility(R.id.div_2, View.GONE);
			views.setViewVisibility(R.id.btn_3, View.GONE);
			views.setViewVisibility(R.id.div_3, View.GONE);
		} else if (buttonIds.length == 6) {
			// Six buttons fill slots 0 and 3 through 7.
			views.setOnClickPendingIntent(R.id.btn_0, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[0]));
			views.setOnClickPendingIntent(R.id.btn_3, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[1]));
			views.setOnClickPendingIntent(R.id.btn_4, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[2]));
			views.setOnClickPendingIntent(R.id.btn_5, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[3]));
			views.setOnClickPendingIntent(R.id.btn_6, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[4]));
			views.setOnClickPendingIntent(R.id.btn_7, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[5]));
			views.setViewVisibility(R.id.btn_1, View.GONE);
			views.setViewVisibility(R.id.div_1, View.GONE);
			views.setViewVisibility(R.id.btn_2, View.GONE);
			views.setViewVisibility(R.id.div_2, View.GONE);
		} else if (buttonIds.length == 7) {
			// Seven buttons fill slots 0 and 2 through 7, leaving only slot 1 and its divider
			// hidden.
			views.setOnClickPendingIntent(R.id.btn_0, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[0]));
			views.setOnClickPendingIntent(R.id.btn_2, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[1]));
			views.setOnClickPendingIntent(R.id.btn_3, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[2]));
			views.setOnClickPendingIntent(R.id.btn_4, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[3]));
			views.setOnClickPendingIntent(R.id.btn_5, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[4]));
			views.setOnClickPendingIntent(R.id.btn_6, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[5]));
			views.setOnClickPendingIntent(R.id.btn_7, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[6]));
			views.setViewVisibility(R.id.btn_1, View.GONE);
			views.setViewVisibility(R.id.div_1, View.GONE);
		} else if (buttonIds.length == 8) {
			// Eight buttons map one to one onto slots 0 to 7 and nothing is hidden.
			views.setOnClickPendingIntent(R.id.btn_0, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[0]));
			views.setOnClickPendingIntent(R.id.btn_1, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[1]));
			views.setOnClickPendingIntent(R.id.btn_2, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[2]));
			views.setOnClickPendingIntent(R.id.btn_3, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[3]));
			views.setOnClickPendingIntent(R.id.btn_4, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[4]));
			views.setOnClickPendingIntent(R.id.btn_5, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[5]));
			views.setOnClickPendingIntent(R.id.btn_6, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[6]));
			views.setOnClickPendingIntent(R.id.btn_7, getLaunchPendingIntent(context, appWidgetId,
					buttonIds[7]));
		}

		// Only the custom layout has widget_custom_root, so the background colour is applied just
		// there; with no stored value it is opaque 0xFF303030.
		if (views.getLayoutId() == R.layout.widget_custom) {
			views.setInt(R.id.widget_custom_root, "setBackgroundColor",
					config.getInt(String.format("backColor-%d", appWidgetId), 0xFF303030));
		}

		// Update current system settings.
		updateButtons(views, context, buttonIds, appWidgetId, config);

		return views;
	}

	/**
	 * Paints only the data-connection indicator as intermediate on a fresh RemoteViews of the
	 * stored layout and pushes it at once. This gives feedback between the toggle and the next
	 * full rebuild in onReceive.
	 */
	private void setEdgeMidStatus(Context context, int appWidgetId, SharedPreferences config) {

		int[] buttonIds = getButtonIdsFromPrefs(context, appWidgetId, config);
		RemoteViews views = new RemoteViews(context.getPackageName(),
				getLayoutIdFromPrefs(context, appWidgetId, config));

		// The indicator colour defaults to palette index 4 here, as in updateButtons, but the
		// no-background layout uses -1 instead; setIndViewResource treats any value other than
		// Integer.MAX_VALUE as a colour to pass to SwitchUtils.setBitmapColor.
		int indColor = config.getInt(String.format("indColor-%d", appWidgetId),
				4);
		if (views.getLayoutId() == R.layout.widget_nobg) {
			indColor = config.getInt(String.format("indColor-%d", appWidgetId),
					-1);
		}

		// If BUTTON_EDGE is not in this widget's list, setIndViewResource finds no slot and sets
		// nothing.
		setIndViewResource(context, BUTTON_EDGE, views, buttonIds, STATE_INTERMEDIATE, indColor);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Picks the data-connection icon from the current network type: EDGE or GPRS give the edge
	 * pair, any other type gives the 3G pair. The state argument only chooses between the on and
	 * off icon.
	 */
	private int getDataConnIcon(Context context, int state) {
		int networkType = NetUtils.getNetworkType(context);
		if (networkType == TelephonyManager.NETWORK_TYPE_EDGE
				|| networkType == TelephonyManager.NETWORK_TYPE_GPRS) {
			return state == STATE_ENABLED ? R.drawable.ic_appwidget_settings_edge_on
					: R.drawable.ic_appwidget_settings_edge_off;
		} else {
			return state == STATE_ENABLED ? R.drawable.ic_appwidget_settings_3g_on
					: R.drawable.ic_appwidget_settings_3g_off;
		}
	}

	/**
	 * Parses the comma-separated id list for one widget, falling back to
	 * ConfigPreferenceActivity.DEFAULT_BUTTON_IDS. For "0,2,7" the result is {0, 2, 7}. Lists of 1
	 * to 8 entries keep their length and order; a non-numeric or empty entry makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private int[] getButtonIdsFromPrefs(Context context, int appWidgetId, SharedPreferences config) {
		String[] part = config.getString(String.format("buttonIds-%d", appWidgetId),
				ConfigPreferenceActivity.DEFAULT_BUTTON_IDS).split(",");
		return (part.length == 1 ? new int[] { Integer.parseInt(part[0]) }
		: part.length == 2 ? new int[] { Integer.parseInt(part[0]), Integer.parseInt(part[1]) }
		: part.length == 3 ? new int[] { Integer.parseInt(part[0]), Integer.parseInt(part[1]),
			Integer.parseInt(part[2]) }
			: part.length == 4 ? new int[] { Integer.parseInt(part[0]), Integer.parseInt(part[1]),
				Integer.parseInt(part[2]), Integer.parseInt(part[3]) }
				: part.length == 5 ? new int[] { Integer.parseInt(part[0]), Integer.parseInt(part[1]),
					Integer.parseInt(part[2]), Integer.parseInt(part[3]),
					Integer.parseInt(part[4]) }
					: part.length == 6 ? new int[] { Integer.parseInt(part[0]), Integer.parseInt(part[1]),
						Integer.parseInt(part[2]), Integer.parseInt(part[3]),
						Integer.parseInt(part[4]), Integer.parseInt(part[5]) }
						: part.length == 7 ? new int[] { Integer.parseInt(part[0]),
							Integer.parseInt(part[1]), Integer.parseInt(part[2]),
							Integer.parseInt(part[3]), Integer.parseInt(part[4]),
							Integer.parseInt(part[5]), Integer.parseInt(part[6]) }
							: part.length == 8 ? new int[] { Integer.parseInt(part[0]),
								Integer.parseInt(part[1]), Integer.parseInt(part[2]),
								Integer.parseInt(part[3]), Integer.parseInt(part[4]),
								Integer.parseInt(part[5]), Integer.parseInt(part[6]),
								Integer.parseInt(part[7]) }
								: new int[] { Integer.parseInt(part[0]), Integer.parseInt(part[1]),
									Integer.parseInt(part[2]), Integer.parseInt(part[3]),
									Integer.parseInt(part[4]) });
	}

	/**
	 * Reads the stored layout resource id for the widget, or R.layout.widget when none was saved.
	 */
	private int getLayoutIdFromPrefs(Context context, int appWidgetId, SharedPreferences config) {
		return config.getInt(String.format("Layout-%d", appWidgetId), R.layout.widget);
	}

	/**
	 * Makes the broadcast PendingIntent for one button. The data URI is unique per widget and
	 * button; for widget 12 and button 4 it ends in "/id/12/4". Without it, every button would
	 * share requestCode 0 and no flags, so getBroadcast would hand back the same PendingIntent,
	 * because extras do not count when intents are compared.
	 */
	protected PendingIntent getLaunchPendingIntent(Context context, int appWidgetId,
			int buttonId) {
		Intent launchIntent = new Intent();
		launchIntent.setData(Uri.withAppendedPath(
				Uri.parse(URI_SCHEME + "://widget/id/"),
				String.valueOf(appWidgetId) + "/" + buttonId));
		// The explicit class sends the click back to this provider, or to a subclass when
		// getClass() returns one.
		launchIntent.setClass(context, getClass());
		launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		launchIntent.putExtra(EXTRA_BUTTON_ID, buttonId);
		// onReceive requires this category before it treats the broadcast as a click.
		launchIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// The sender extra is a PendingIntent created in this app's context, so its target package
		// is this app's package, which is what onReceive checks.
		launchIntent.putExtra(EXTRA_SENDER, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		return PendingIntent.getBroadcast(context, 0 /*
		 * no requestCode
		 */, launchIntent, 0 /* no flags */);
	}

	/**
	 * Sets every configured button's icon and indicator from the current system state, one block
	 * per button type. A block runs only when getImgIdByBtnId finds the button in the list. In the
	 * off state, a non-transparent icon mode shows the "on" drawable and leaves the indicator to
	 * show the state.
	 */
	private void updateButtons(RemoteViews views, Context context, int[] buttonIds,
			int appWidgetId, SharedPreferences config) {

		// Palette index for the stock layouts (0 to 9, default 4), or a colour value for the
		// no-background and custom layouts, where Integer.MAX_VALUE means untinted.
		int indColor = config.getInt(String.format("indColor-%d", appWidgetId),
				4);

		// Icon tint; Integer.MAX_VALUE makes setIconResource use the plain drawable, and the
		// default is white.
		int iconColor = config.getInt(String.format("iconColor-%d", appWidgetId),
				Color.WHITE);

		// Any iconTrans value above 0 counts as transparent, and the default 100 does too. The
		// "on" drawable is used for off states only when the stored value is 0 or less.
		boolean iconTransparent = config.getInt(
				String.format("iconTrans-%d", appWidgetId), 100) > 0;

		// Every layout except widget_nobg forces the transparent mode, so the on-icon-for-off
		// behaviour exists only on the no-background layout.
		if (views.getLayoutId() != R.layout.widget_nobg) {
			iconTransparent = true;
		}

		// imgId is reused by every block below; -1 means the button is not on this widget.
		int imgId;

		imgId = getImgIdByBtnId(BUTTON_WIFI, buttonIds);
		if (imgId != -1) {
			// The switch has no default, so a state value outside these three leaves the wifi slot
			// as the layout drew it.
			switch (SwitchUtils.getWifiState(context)) {
			case STATE_DISABLED:
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_wifi_on, iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_wifi_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_WIFI, views, buttonIds,
						STATE_DISABLED, indColor);
				break;
			case STATE_ENABLED:
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_wifi_on , iconColor);
				this.setIndViewResource(context, BUTTON_WIFI, views, buttonIds,
						STATE_ENABLED, indColor);
				break;
			case STATE_INTERMEDIATE:
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_wifi_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_wifi_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_WIFI, views, buttonIds,
						STATE_INTERMEDIATE, indColor);
				break;
			}
		}

		// Data connection state is boolean, and the icon pair comes from getDataConnIcon according
		// to the current network type.
		imgId = getImgIdByBtnId(BUTTON_EDGE, buttonIds);
		if (imgId != -1) {
			boolean result = SwitchUtils.getApnState(context);
			if (result ) {
				setIconResource(context, views, imgId, getDataConnIcon(context, STATE_ENABLED), iconColor);
				this.setIndViewResource(context, BUTTON_EDGE, views, buttonIds,
						STATE_ENABLED, indColor);
			} else {
				if (!iconTransparent) {
					setIconResource(context, views, imgId, getDataConnIcon(context, STATE_ENABLED), iconColor);
				} else {
					setIconResource(context, views, imgId, getDataConnIcon(context, STATE_DISABLED), iconColor);
				}
				this.setIndViewResource(context, BUTTON_EDGE, views, buttonIds,
						STATE_DISABLED, indColor);
			}
		}

		imgId = getImgIdByBtnId(BUTTON_BRIGHTNESS, buttonIds);
		if (imgId != -1) {
			// Brightness has four states. STATE_INTERMEDIATE uses a "mid" icon in transparent
			// mode, and STATE_OTHER uses the auto icons with a disabled indicator.
			int state = SwitchUtils.getBrightness(context);
			switch (state) {
			case STATE_DISABLED:
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_brightness_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_brightness_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_BRIGHTNESS, views,
						buttonIds, STATE_DISABLED, indColor);
				break;
			case STATE_ENABLED:
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_brightness_on , iconColor);
				this.setIndViewResource(context, BUTTON_BRIGHTNESS, views,
						buttonIds, STATE_ENABLED, indColor);
				break;
			case STATE_INTERMEDIATE:
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_brightness_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_brightness_mid, iconColor);
				}
				this.setIndViewResource(context, BUTTON_BRIGHTNESS, views,
						buttonIds, STATE_INTERMEDIATE, indColor);
				break;
			// STATE_OTHER sets the disabled indicator, not STATE_OTHER, because setIndViewResource
			// and its helpers only pick distinct images for intermediate and enabled.
			case STATE_OTHER:
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_brightness_auto_on, iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_brightness_auto, iconColor);
				}
				this.setIndViewResource(context, BUTTON_BRIGHTNESS, views,
						buttonIds, STATE_DISABLED, indColor);
				break;
			}
		}

		// The boolean-state buttons that follow share one pattern: "on" icon and enabled indicator
		// when true, and when false the off icon, or the on icon in non-transparent mode, with a
		// disabled indicator.
		imgId = getImgIdByBtnId(BUTTON_SYNC, buttonIds);
		if (imgId != -1) {
			if (SwitchUtils.getSync(context)) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_sync_on , iconColor);
				this.setIndViewResource(context, BUTTON_SYNC, views, buttonIds,
						STATE_ENABLED, indColor);
			} else {
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_sync_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_sync_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_SYNC, views, buttonIds,
						STATE_DISABLED, indColor);
			}
		}

		imgId = getImgIdByBtnId(BUTTON_GPS, buttonIds);
		if (imgId != -1) {
			if (SwitchUtils.getGpsState(context)) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_gps_on , iconColor);
				this.setIndViewResource(context, BUTTON_GPS, views, buttonIds,
						STATE_ENABLED, indColor);
			} else {
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_gps_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_gps_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_GPS, views, buttonIds,
						STATE_DISABLED, indColor);
			}
		}

		imgId = getImgIdByBtnId(BUTTON_GRAVITY, buttonIds);
		if (imgId != -1) {
			if (SwitchUtils.getGravityState(context)) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_gravity_on , iconColor);
				this.setIndViewResource(context, BUTTON_GRAVITY, views,
						buttonIds, STATE_ENABLED, indColor);
			} else {
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_gravity_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_gravity_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_GRAVITY, views,
						buttonIds, STATE_DISABLED, indColor);
			}
		}

		imgId = getImgIdByBtnId(BUTTON_BLUETOOTH, buttonIds);
		if (imgId != -1) {
			if (SwitchUtils.getBluetoothState(context)) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_bluetooth_on , iconColor);
				this.setIndViewResource(context, BUTTON_BLUETOOTH, views,
						buttonIds, STATE_ENABLED, indColor);
			} else {
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_bluetooth_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_bluetooth_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_BLUETOOTH, views,
						buttonIds, STATE_DISABLED, indColor);
			}
		}

		imgId = getImgIdByBtnId(BUTTON_AIRPLANE, buttonIds);
		if (imgId != -1) {
			if (SwitchUtils.getNetworkState(context)) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_airplane_on , iconColor);
				this.setIndViewResource(context, BUTTON_AIRPLANE, views,
						buttonIds, STATE_ENABLED, indColor);
			} else {
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_airplane_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_airplane_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_AIRPLANE, views,
						buttonIds, STATE_DISABLED, indColor);
			}
		}

		imgId = getImgIdByBtnId(BUTTON_SCREEN_TIMEOUT, buttonIds);
		if (imgId != -1) {
			if (SwitchUtils.getScreenTimeoutState(context)) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_screen_on , iconColor);
				this.setIndViewResource(context, BUTTON_SCREEN_TIMEOUT, views,
						buttonIds, STATE_ENABLED, indColor);
			} else {
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_screen_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_screen_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_SCREEN_TIMEOUT, views,
						buttonIds, STATE_DISABLED, indColor);
			}
		}

		imgId = getImgIdByBtnId(BUTTON_VIBRATE, buttonIds);
		if (imgId != -1) {
			// The ringer mode is combined with the silent_btn preference (default "0"). "2" keeps
			// vibrate mode from counting as on, and "1" keeps silent mode from counting as on.
			int mode = SwitchUtils.getVibrate(context);
			String str = config.getString("silent_btn", "0");
			// For example, with mode VIBRATE and silent_btn "2" this test fails; silent mode is
			// not set either, so control reaches the last branch, which shows the silent icon with
			// a disabled indicator.
			if (mode == AudioManager.RINGER_MODE_VIBRATE && !str.equals("2")) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_vibrate_on , iconColor);
				this.setIndViewResource(context, BUTTON_VIBRATE, views,
						buttonIds, STATE_ENABLED, indColor);
			} else if (mode == AudioManager.RINGER_MODE_SILENT && !str.equals("1")) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_cilent_on , iconColor);
				this.setIndViewResource(context, BUTTON_VIBRATE, views,
						buttonIds, STATE_ENABLED, indColor);
			} else {
				// In the off branch the icon family follows the preference: "2" shows the silent
				// icons, any other value shows the vibrate icons.
				if (!iconTransparent) {
					setIconResource(context, views, imgId, 
							str.equals("2") ?  R.drawable.ic_appwidget_settings_cilent_on: R.drawable.ic_appwidget_settings_vibrate_on , iconColor);
				} else {
					setIconResource(context, views, imgId, 
							str.equals("2") ?  R.drawable.ic_appwidget_settings_cilent_off: R.drawable.ic_appwidget_settings_vibrate_off , iconColor);
				}
				this.setIndViewResource(context, BUTTON_VIBRATE, views,
						buttonIds, STATE_DISABLED, indColor);
			}
		}

		// Media scan has no persistent state, so its indicator is always disabled and only the
		// transparency setting changes the icon.
		imgId = getImgIdByBtnId(BUTTON_SCANMEDIA, buttonIds);
		if (imgId != -1) {
			if (!iconTransparent) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_media_on , iconColor);
			} else {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_media_off, iconColor);
			}
			this.setIndViewResource(context, BUTTON_SCANMEDIA, views, buttonIds,
					STATE_DISABLED, indColor);
		}

		imgId = getImgIdByBtnId(BUTTON_NET_SWITCH, buttonIds);
		if (imgId != -1) {
			if (SwitchUtils.getNetSwitch(context)) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_netswitch_on , iconColor);
				this.setIndViewResource(context, BUTTON_NET_SWITCH, views,
						buttonIds, STATE_ENABLED, indColor);
			} else {
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_netswitch_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_netswitch_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_NET_SWITCH, views,
						buttonIds, STATE_DISABLED, indColor);
			}
		}

		imgId = getImgIdByBtnId(BUTTON_UNLOCK, buttonIds);
		if (imgId != -1) {
			if (SwitchUtils.getUnlockPattern(context)) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_unlock_on , iconColor);
				this.setIndViewResource(context, BUTTON_UNLOCK, views, buttonIds,
						STATE_ENABLED, indColor);
			} else {
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_unlock_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_unlock_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_UNLOCK, views, buttonIds,
						STATE_DISABLED, indColor);
			}
		}

		imgId = getImgIdByBtnId(BUTTON_FLASHLIGHT, buttonIds);
		if (imgId != -1) {
			if (SwitchUtils.getFlashlight(context)) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_flashlight_on , iconColor);
				this.setIndViewResource(context, BUTTON_FLASHLIGHT, views,
						buttonIds, STATE_ENABLED, indColor);
			} else {
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_flashlight_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_flashlight_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_FLASHLIGHT, views,
						buttonIds, STATE_DISABLED, indColor);
			}
		}

		// WiMAX has three states; as with wifi, a value outside them leaves the slot unchanged.
		imgId = getImgIdByBtnId(BUTTON_WIMAX, buttonIds);
		if (imgId != -1) {
			switch (SwitchUtils.getWimaxState(context)) {
			case STATE_DISABLED:
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_wimax_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_wimax_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_WIMAX, views, buttonIds,
						STATE_DISABLED, indColor);
				break;
			case STATE_ENABLED:
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_wimax_on , iconColor);
				this.setIndViewResource(context, BUTTON_WIMAX, views, buttonIds,
						STATE_ENABLED, indColor);
				break;
			case STATE_INTERMEDIATE:
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_wimax_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_wimax_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_WIMAX, views, buttonIds,
						STATE_INTERMEDIATE, indColor);
				break;
			}
		}

		// Reboot is an action, not a setting, so its indicator is always disabled.
		imgId = getImgIdByBtnId(BUTTON_REBOOT, buttonIds);
		if (imgId != -1) {
			if (!iconTransparent) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_reboot_on , iconColor);
			} else {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_reboot_off, iconColor);
			}
			this.setIndViewResource(context, BUTTON_REBOOT, views, buttonIds,
					STATE_DISABLED, indColor);
		}

		imgId = getImgIdByBtnId(BUTTON_SPEAKER, buttonIds);
		if (imgId != -1) {
			if (SwitchUtils.getSpeakMode(context)) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_speaker_on , iconColor);
				this.setIndViewResource(context, BUTTON_SPEAKER, views,
						buttonIds, STATE_ENABLED, indColor);
			} else {
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_speaker_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_speaker_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_SPEAKER, views,
						buttonIds, STATE_DISABLED, indColor);
			}
		}

		imgId = getImgIdByBtnId(BUTTON_AUTOLOCK, buttonIds);
		if (imgId != -1) {
			if (SwitchUtils.getAutoLock(context)) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_autolock_on , iconColor);
				this.setIndViewResource(context, BUTTON_AUTOLOCK, views,
						buttonIds, STATE_ENABLED, indColor);
			} else {
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_autolock_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_autolock_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_AUTOLOCK, views,
						buttonIds, STATE_DISABLED, indColor);
			}
		}

		imgId = getImgIdByBtnId(BUTTON_WIFIAP, buttonIds);
		if (imgId != -1) {
			if (SwitchUtils.getWifiApState(context)) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_wifite_on , iconColor);
				this.setIndViewResource(context, BUTTON_WIFIAP, views,
						buttonIds, STATE_ENABLED, indColor);
			} else {
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_wifite_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_wifite_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_WIFIAP, views,
						buttonIds, STATE_DISABLED, indColor);
			}
		}

		imgId = getImgIdByBtnId(BUTTON_MOUNT, buttonIds);
		if (imgId != -1) {
			// Mount state is an int: 1 is shown enabled, 0 disabled, and any other value
			// intermediate with the same icons as disabled.
			int mode = SwitchUtils.getMountState();
			if (mode==1) {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_sdcard_on , iconColor);
				this.setIndViewResource(context, BUTTON_MOUNT, views,
						buttonIds, STATE_ENABLED, indColor);
			} else if (mode==0){
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_sdcard_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_sdcard_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_MOUNT, views,
						buttonIds, STATE_DISABLED, indColor);
			} else {
				if (!iconTransparent) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_sdcard_on , iconColor);
				} else {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_sdcard_off, iconColor);
				}
				this.setIndViewResource(context, BUTTON_MOUNT, views,
						buttonIds, STATE_INTERMEDIATE, indColor);
			}
		}

		// The battery level is read from the Pref_Battery_Level preference rather than queried
		// here; -1, the value when nothing is stored, selects the error icon.
		imgId = getImgIdByBtnId(BUTTON_BATTERY, buttonIds);
		if (imgId != -1) {
			int currentBatteryLevel = config.getInt("Pref_Battery_Level", -1);

			// Only 0 to 100 count as a real level; anything else gives the error icon and a
			// disabled indicator.
			if (currentBatteryLevel >= 0 && currentBatteryLevel <= 100) {
				// A full battery uses a fixed drawable, while lower levels use a bitmap drawn by
				// BatteryIndicatorBitmap for that level.
				if (currentBatteryLevel == 100) {
					setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_battery_full , iconColor);
					this.setIndViewResource(context, BUTTON_BATTERY, views,
							buttonIds, STATE_ENABLED, indColor);
				} else {
					// Integer.MAX_VALUE again means untinted; otherwise the level bitmap is passed
					// to SwitchUtils.setBitmapColor with bitmap_bg and a 48 by 48 size, the same
					// arguments setIconResource uses.
					if (iconColor!=Integer.MAX_VALUE){      
						views.setImageViewBitmap(imgId,
								SwitchUtils.setBitmapColor(context, BatteryIndicatorBitmap.getBitmap(context.getResources(), currentBatteryLevel),
										R.drawable.bitmap_bg , iconColor, 48, 48));
					} else {
						views.setImageViewBitmap(imgId,	BatteryIndicatorBitmap.getBitmap(context.getResources(),currentBatteryLevel));
					}
					// The indicator turns intermediate at 20 or below: a level of 21 shows enabled
					// and 20 shows intermediate.
					if (currentBatteryLevel > 20) {
						this.setIndViewResource(context, BUTTON_BATTERY, views,
								buttonIds, STATE_ENABLED, indColor);
					} else {
						this.setIndViewResource(context, BUTTON_BATTERY, views,
								buttonIds, STATE_INTERMEDIATE, indColor);
					}
				}
			} else {
				setIconResource(context, views, imgId, R.drawable.ic_appwidget_settings_battery_error , iconColor);
				this.setIndViewResource(context, BUTTON_BATTERY, views,
						buttonIds, STATE_DISABLED, indColor);
			}
		}

	}

	/**
	 * Returns the img_N view id of a button's slot, or -1 when the button is not listed. The first
	 * entry is always slot 0, and entry i > 0 goes to slot i + (8 - count). With five buttons,
	 * entry 2 lands in slot 5 and gives img_5. If an id appears twice, the first match wins.
	 */
	public int getImgIdByBtnId(int btnId, int[] buttonIds) {
		int pos = -1;
		for (int i = 0; i < buttonIds.length; i++) {
			if (buttonIds[i] != btnId) {
				continue;
			} else {
				// Index 0 is handled before the count checks, so a one-button list always resolves
				// to img_0 without needing a length-1 case.
				if (i == 0) {
					pos = i;
					break;
				} else {
					if (buttonIds.length == 2) {
						pos = i + 6;
						break;
					} else if (buttonIds.length == 3) {
						pos = i + 5;
						break;
					} else if (buttonIds.length == 4) {
						pos = i + 4;
						break;
					} else if (buttonIds.length == 5) {
						pos = i + 3;
						break;
					} else if (buttonIds.length == 6) {
						pos = i + 2;
						break;
					} else if (buttonIds.length == 7) {
						pos = i + 1;
						break;
					} else if (buttonIds.length == 8) {
						pos = i;
						break;
					}
				}
			}
		}

		// pos is -1 when nothing matched, so no case fires and -1 is returned, which callers use
		// to skip the button.
		int imgId = -1;
		switch (pos) {
		case 0:
			imgId = R.id.img_0;
			break;
		case 1:
			imgId = R.id.img_1;
			break;
		case 2:
			imgId = R.id.img_2;
			break;
		case 3:
			imgId = R.id.img_3;
			break;
		case 4:
			imgId = R.id.img_4;
			break;
		case 5:
			imgId = R.id.img_5;
			break;
		case 6:
			imgId = R.id.img_6;
			break;
		case 7:
			imgId = R.id.img_7;
			break;
		}
		return imgId;
	}

	/**
	 * Finds the button's slot with the same rule as getImgIdByBtnId and draws its indicator in
	 * ind_N. The no-background and custom layouts use a drawable or tinted bitmap that is the same
	 * for every slot. Other layouts use palette drawables shaped by slot: left end, centre or
	 * right end.
	 */
	public void setIndViewResource(Context context, int btnId, RemoteViews views,
			int[] buttonIds, int state, int indColor) {
		int pos = -1;
		// The label lets the breaks inside the if chain leave the for loop; the unlabeled break at
		// index 0 already exits the loop directly.
		WidgetLoop:
			for (int i = 0; i < buttonIds.length; i++) {
				if (buttonIds[i] != btnId) {
					continue;
				} else {
					if (buttonIds[i] == btnId) {
						if (i == 0) {
							pos = i;
							break;
						} else {
							if (buttonIds.length == 2) {
								pos = i + 6;
								break WidgetLoop;
							} else if (buttonIds.length == 3) {
								pos = i + 5;
								break WidgetLoop;
							} else if (buttonIds.length == 4) {
								pos = i + 4;
								break WidgetLoop;
							} else if (buttonIds.length == 5) {
								pos = i + 3;
								break WidgetLoop;
							} else if (buttonIds.length == 6) {
								pos = i + 2;
								break WidgetLoop;
							} else if (buttonIds.length == 7) {
								pos = i + 1;
								break WidgetLoop;
							} else if (buttonIds.length == 8) {
								pos = i;
								break WidgetLoop;
							}
						}
					}
				}
			}

		// Both the no-background and custom layouts use the nobg indicator images, so indColor
		// there is a colour value, not a palette index.
		if (views.getLayoutId() == R.layout.widget_nobg || views.getLayoutId() == R.layout.widget_custom) {
			// Integer.MAX_VALUE selects the plain nobg drawables; any other value is turned into a
			// bitmap through getIndImgBitmap.
			if (indColor == Integer.MAX_VALUE) {
				switch (pos) {
				case 0:
					views.setImageViewResource(R.id.ind_0, getNoColorIndSrc(state));
					break;
				case 1:
					views.setImageViewResource(R.id.ind_1, getNoColorIndSrc(state));
					break;
				case 2:
					views.setImageViewResource(R.id.ind_2, getNoColorIndSrc(state));
					break;
				case 3:
					views.setImageViewResource(R.id.ind_3, getNoColorIndSrc(state));
					break;
				case 4:
					views.setImageViewResource(R.id.ind_4, getNoColorIndSrc(state));
					break;
				case 5:
					views.setImageViewResource(R.id.ind_5, getNoColorIndSrc(state));
					break;
				case 6:
					views.setImageViewResource(R.id.ind_6, getNoColorIndSrc(state));
					break;
				case 7:
					views.setImageViewResource(R.id.ind_7, getNoColorIndSrc(state));
					break;
				}
			} else {
				// A pos of -1, when the button is not listed, matches no case, so nothing is
				// drawn.
				switch (pos) {
				case 0:
					views.setImageViewBitmap(R.id.ind_0, getIndImgBitmap(context, state, views, indColor, buttonIds));
					break;
				case 1:
					views.setImageViewBitmap(R.id.ind_1, getIndImgBitmap(context, state, views, indColor, buttonIds));
					break;
				case 2:
					views.setImageViewBitmap(R.id.ind_2, getIndImgBitmap(context, state, views, indColor, buttonIds));
					break;
				case 3:
					views.setImageViewBitmap(R.id.ind_3, getIndImgBitmap(context, state, views, indColor, buttonIds));
					break;
				case 4:
					views.setImageViewBitmap(R.id.ind_4, getIndImgBitmap(context, state, views, indColor, buttonIds));
					break;
				case 5:
					views.setImageViewBitmap(R.id.ind_5, getIndImgBitmap(context, state, views, indColor, buttonIds));
					break;
				case 6:
					views.setImageViewBitmap(R.id.ind_6, getIndImgBitmap(context, state, views, indColor, buttonIds));
					break;
				case 7:
					views.setImageViewBitmap(R.id.ind_7, getIndImgBitmap(context, state, views, indColor, buttonIds));
					break;
				}				
			}
		} else {
			// Slot 0 gets the left piece, slot 7 the right piece and slots 1 to 6 the centre
			// piece, so the pieces join into one bar across the widget.
			switch (pos) {
			case 0:
				views.setImageViewResource(R.id.ind_0, getIndImgSource(state, IND_POS_LEFT, views, indColor, buttonIds));
				break;
			case 1:
				views.setImageViewResource(R.id.ind_1, getIndImgSource(state, IND_POS_CENTER, views, indColor, buttonIds));
				break;
			case 2:
				views.setImageViewResource(R.id.ind_2, getIndImgSource(state, IND_POS_CENTER, views, indColor, buttonIds));
				break;
			case 3:
				views.setImageViewResource(R.id.ind_3, getIndImgSource(state, IND_POS_CENTER, views, indColor, buttonIds));
				break;
			case 4:
				views.setImageViewResource(R.id.ind_4, getIndImgSource(state, IND_POS_CENTER, views, indColor, buttonIds));
				break;
			case 5:
				views.setImageViewResource(R.id.ind_5, getIndImgSource(state, IND_POS_CENTER, views, indColor, buttonIds));
				break;
			case 6:
				views.setImageViewResource(R.id.ind_6, getIndImgSource(state, IND_POS_CENTER, views, indColor, buttonIds));
				break;
			case 7:
				views.setImageViewResource(R.id.ind_7, getIndImgSource(state, IND_POS_RIGHT, views, indColor, buttonIds));
				break;
			}
		}
	}


	/**
	 * Maps a state to the untinted nobg indicator; any state other than intermediate or enabled,
	 * including STATE_OTHER, gives the off image.
	 */
	private int getNoColorIndSrc(int state) {
		return (
			state == STATE_INTERMEDIATE ? R.drawable.appwidget_settings_ind_nobg_mid:
				(state == STATE_ENABLED ? R.drawable.appwidget_settings_ind_nobg_on	:
					R.drawable.appwidget_settings_ind_nobg_off));
	}

	/**
	 * Same state mapping as getNoColorIndSrc, but each image is passed to
	 * SwitchUtils.setBitmapColor with the nobg background image, the colour and a 14 by 14 size.
	 * The views and buttonIds parameters are not used.
	 */
	private Bitmap getIndImgBitmap(Context context, int state, RemoteViews views, int indColor, int[] buttonIds) {
		return (
			state == STATE_INTERMEDIATE ? SwitchUtils.setBitmapColor(context, R.drawable.appwidget_settings_ind_nobg_mid, R.drawable.appwidget_settings_ind_nobg_bg , indColor, 14, 14):
				(state == STATE_ENABLED ? SwitchUtils.setBitmapColor(context, R.drawable.appwidget_settings_ind_nobg_on, R.drawable.appwidget_settings_ind_nobg_bg , indColor, 14, 14):
					SwitchUtils.setBitmapColor(context, R.drawable.appwidget_settings_ind_nobg_off, R.drawable.appwidget_settings_ind_nobg_bg , indColor, 14, 14)));
	}

	/**
	 * Chooses a stock-layout indicator drawable from the state, the indColor palette index and the
	 * piece position. A one-button widget uses the single pieces whatever the position. Indices 0
	 * to 9 pick a colour and any other value falls back to the same image as index 4. The off
	 * state ignores the colour.
	 */
	private int getIndImgSource(int state, int pos, RemoteViews views, int indColor, int[] buttonIds) {
		int src;
		// The single-button check comes before the position checks, because a lone button sits in
		// slot 0 and would otherwise get the left piece.
		if (buttonIds.length == 1) {
			if (state == STATE_INTERMEDIATE) {
				// For example, indColor 7 in the intermediate state gives the blue single "mid"
				// image, and indColor 12 gives the index 4 image.
				switch (indColor) {
				case 0:
					src = R.drawable.appwidget_settings_ind_pink_single_mid;
					break;
				case 1:
					src = R.drawable.appwidget_settings_ind_red_single_mid;
					break;
				case 2:
					src = R.drawable.appwidget_settings_ind_orange_single_mid;
					break;
				case 3:
					src = R.drawable.appwidget_settings_ind_yellow_single_mid;
					break;
				case 4:
					src = R.drawable.appwidget_settings_ind_single_mid;
					break;
				case 5:
					src = R.drawable.appwidget_settings_ind_green_single_mid;
					break;
				case 6:
					src = R.drawable.appwidget_settings_ind_lightblue_single_mid;
					break;
				case 7:
					src = R.drawable.appwidget_settings_ind_blue_single_mid;
					break;
				case 8:
					src = R.drawable.appwidget_settings_ind_purple_single_mid;
					break;
				case 9:
					src = R.drawable.appwidget_settings_ind_gray_single_mid;
					break;
				default:
					src = R.drawable.appwidget_settings_ind_single_mid;
					break;
				}
			} else if (state == STATE_ENABLED) {
				switch (indColor) {
				case 0:
					src = R.drawable.appwidget_settings_ind_pink_single_on;
					break;
				case 1:
					src = R.drawable.appwidget_settings_ind_red_single_on;
					break;
				case 2:
					src = R.drawable.appwidget_settings_ind_orange_single_on;
					break;
				case 3:
					src = R.drawable.appwidget_settings_ind_yellow_single_on;
					break;
				case 4:
					src = R.drawable.appwidget_settings_ind_single_on;
					break;
				case 5:
					src = R.drawable.appwidget_settings_ind_green_single_on;
					break;
				case 6:
					src = R.drawable.appwidget_settings_ind_lightblue_single_on;
					break;
				case 7:
					src = R.drawable.appwidget_settings_ind_blue_single_on;
					break;
				case 8:
					src = R.drawable.appwidget_settings_ind_purple_single_on;
					break;
				case 9:
					src = R.drawable.appwidget_settings_ind_gray_single_on;
					break;
				default:
					src = R.drawable.appwidget_settings_ind_single_on;
					break;
				}
			} else {
				// Every off state uses one grey-independent single image, so changing the palette
				// never changes how an off button looks.
				src = R.drawable.appwidget_settings_ind_single_off;
			}
		} else if (pos == IND_POS_RIGHT) {
			// The right end piece is used only for slot 7 and lists the same ten palette entries
			// as the other positions.
			if (state == STATE_INTERMEDIATE) {
				switch (indColor) {
				case 0:
					src = R.drawable.appwidget_settings_ind_pink_mid_r;
					break;
				case 1:
					src = R.drawable.appwidget_settings_ind_red_mid_r;
					break;
				case 2:
					src = R.drawable.appwidget_settings_ind_orange_mid_r;
					break;
				case 3:
					src = R.drawable.appwidget_settings_ind_yellow_mid_r;
					break;
				case 4:
					src = R.drawable.appwidget_settings_ind_mid_r;
					break;
				case 5:
					src = R.drawable.appwidget_settings_ind_green_mid_r;
					break;
				case 6:
					src = R.drawable.appwidget_settings_ind_lightblue_mid_r;
					break;
				case 7:
					src = R.drawable.appwidget_settings_ind_blue_mid_r;
					break;
				case 8:
					src = R.drawable.appwidget_settings_ind_purple_mid_r;
					break;
				case 9:
					src = R.drawable.appwidget_settings_ind_gray_mid_r;
					break;
				default:
					src = R.drawable.appwidget_settings_ind_mid_r;
					break;
				}
			} else if (state == STATE_ENABLED) {
				switch (indColor) {
				case 0:
					src = R.drawable.appwidget_settings_ind_pink_on_r;
					break;
				case 1:
					src = R.drawable.appwidget_settings_ind_red_on_r;
					break;
				case 2:
					src = R.drawable.appwidget_settings_ind_orange_on_r;
					break;
				case 3:
					src = R.drawable.appwidget_settings_ind_yellow_on_r;
					break;
				case 4:
					src = R.drawable.appwidget_settings_ind_on_r;
					break;
				case 5:
					src = R.drawable.appwidget_settings_ind_green_on_r;
					break;
				case 6:
					src = R.drawable.appwidget_settings_ind_lightblue_on_r;
					break;
				case 7:
					src = R.drawable.appwidget_settings_ind_blue_on_r;
					break;
				case 8:
					src = R.drawable.appwidget_settings_ind_purple_on_r;
					break;
				case 9:
					src = R.drawable.appwidget_settings_ind_gray_on_r;
					break;
				default:
					src = R.drawable.appwidget_settings_ind_on_r;
					break;
				}
			} else {
				src = R.drawable.appwidget_settings_ind_off_r;
			}
		} else if (pos == IND_POS_LEFT) {
			// The left end piece serves slot 0 when there are two or more buttons.
			if (state == STATE_INTERMEDIATE) {
				switch (indColor) {
				case 0:
					src = R.drawable.appwidget_settings_ind_pink_mid_l;
					break;
				case 1:
					src = R.drawable.appwidget_settings_ind_red_mid_l;
					break;
				case 2:
					src = R.drawable.appwidget_settings_ind_orange_mid_l;
					break;
				case 3:
					src = R.drawable.appwidget_settings_ind_yellow_mid_l;
					break;
				case 4:
					src = R.drawable.appwidget_settings_ind_mid_l;
					break;
				case 5:
					src = R.drawable.appwidget_settings_ind_green_mid_l;
					break;
				case 6:
					src = R.drawable.appwidget_settings_ind_lightblue_mid_l;
					break;
				case 7:
					src = R.drawable.appwidget_settings_ind_blue_mid_l;
					break;
				case 8:
					src = R.drawable.appwidget_settings_ind_purple_mid_l;
					break;
				case 9:
					src = R.drawable.appwidget_settings_ind_gray_mid_l;
					break;
				default:
					src = R.drawable.appwidget_settings_ind_mid_l;
					break;
				}
			} else if (state == STATE_ENABLED) {
				switch (indColor) {
				case 0:
					src = R.drawable.appwidget_settings_ind_pink_on_l;
					break;
				case 1:
					src = R.drawable.appwidget_settings_ind_red_on_l;
					break;
				case 2:
					src = R.drawable.appwidget_settings_ind_orange_on_l;
					break;
				case 3:
					src = R.drawable.appwidget_settings_ind_yellow_on_l;
					break;
				case 4:
					src = R.drawable.appwidget_settings_ind_on_l;
					break;
				case 5:
					src = R.drawable.appwidget_settings_ind_green_on_l;
					break;
				case 6:
					src = R.drawable.appwidget_settings_ind_lightblue_on_l;
					break;
				case 7:
					src = R.drawable.appwidget_settings_ind_blue_on_l;
					break;
				case 8:
					src = R.drawable.appwidget_settings_ind_purple_on_l;
					break;
				case 9:
					src = R.drawable.appwidget_settings_ind_gray_on_l;
					break;
				default:
					src = R.drawable.appwidget_settings_ind_on_l;
					break;
				}
			} else {
				src = R.drawable.appwidget_settings_ind_off_l;
			}
		} else {
			// Centre pieces serve slots 1 to 6 and any position value other than left or right.
			if (state == STATE_INTERMEDIATE) {
				switch (indColor) {
				case 0:
					src = R.drawable.appwidget_settings_ind_pink_mid_c;
					break;
				case 1:
					src = R.drawable.appwidget_settings_ind_red_mid_c;
					break;
				case 2:
					src = R.drawable.appwidget_settings_ind_orange_mid_c;
					break;
				case 3:
					src = R.drawable.appwidget_settings_ind_yellow_mid_c;
					break;
				case 4:
					src = R.drawable.appwidget_settings_ind_mid_c;
					break;
				case 5:
					src = R.drawable.appwidget_settings_ind_green_mid_c;
					break;
				case 6:
					src = R.drawable.appwidget_settings_ind_lightblue_mid_c;
					break;
				case 7:
					src = R.drawable.appwidget_settings_ind_blue_mid_c;
					break;
				case 8:
					src = R.drawable.appwidget_settings_ind_purple_mid_c;
					break;
				case 9:
					src = R.drawable.appwidget_settings_ind_gray_mid_c;
					break;
				default:
					src = R.drawable.appwidget_settings_ind_mid_c;
					break;
				}
			} else if (state == STATE_ENABLED) {
				switch (indColor) {
				case 0:
					src = R.drawable.appwidget_settings_ind_pink_on_c;
					break;
				case 1:
					src = R.drawable.appwidget_settings_ind_red_on_c;
					break;
				case 2:
					src = R.drawable.appwidget_settings_ind_orange_on_c;
					break;
				case 3:
					src = R.drawable.appwidget_settings_ind_yellow_on_c;
					break;
				case 4:
					src = R.drawable.appwidget_settings_ind_on_c;
					break;
				case 5:
					src = R.drawable.appwidget_settings_ind_green_on_c;
					break;
				case 6:
					src = R.drawable.appwidget_settings_ind_lightblue_on_c;
					break;
				case 7:
					src = R.drawable.appwidget_settings_ind_blue_on_c;
					break;
				case 8:
					src = R.drawable.appwidget_settings_ind_purple_on_c;
					break;
				case 9:
					src = R.drawable.appwidget_settings_ind_gray_on_c;
					break;
				default:
					src = R.drawable.appwidget_settings_ind_on_c;
					break;
				}
			} else {
				src = R.drawable.appwidget_settings_ind_off_c;
			}
		}
		// Every branch assigns src, so the method always returns a drawable id.
		return src;
	}
	
	/**
	 * Draws one icon. Integer.MAX_VALUE as iconColor means the drawable is used directly. Any
	 * other colour passes the drawable to SwitchUtils.setBitmapColor with bitmap_bg and a 48 by 48
	 * size, and the resulting bitmap is what the view holds.
	 */
	private void setIconResource(Context context, RemoteViews views, int viewId, int src, int iconColor) {
   	 if(iconColor!=Integer.MAX_VALUE){
        views.setImageViewBitmap(viewId,    SwitchUtils.setBitmapColor(context, src,R.drawable.bitmap_bg, iconColor,48 ,48));
   	 }else{
   		 views.setImageViewResource(viewId, src);  
   	 }
	}
   
}
