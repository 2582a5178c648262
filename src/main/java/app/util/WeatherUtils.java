/*
 * Static helpers for the weather app: device-state checks (foreground or background, display,
 * network), unit conversions, loading drawables, flags and weather icons, text shaping for
 * temperatures and day names, and a precipitation trend read from a weather record map.
 * getPrecipitationTrend reads the "rainfall" and "snowfall" entries, may rescale them according to
 * SettingsStore.getTemp, and passes any nonzero sign to adjustForIconName for refinement. Icon
 * lookups go through getIconResId, which builds a drawable name from getIconPrefix and the icon
 * name. ServiceWatchdog looks for DataUpdateService among the running services and, when it is
 * absent, schedules a one-shot alarm that starts it.
 */
package app.util;

import ada.Addons.InstallerDetector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppConstants;
import app.DataUpdate.DataUpdateReceiver;
import app.DataUpdate.DataUpdateService;
import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.city.SettingsStore;
import app.city.WeatherFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class WeatherUtils {

	/**
	 * Shared mutable value starting at 4; volatile so that a write from one thread is seen by
	 * readers on other threads.
	 */
	public static volatile int refreshMode = 4;
	static volatile int retryCount = 4;

	public static void setupActivity(Activity activity) {

	}

	public static boolean isLegacyDevice() {
		return false;
	}

	public static void setupRootActivity(RootActivity activity) {

	}

	/**
	 * Asks for pending finalizers to run, then requests collection twice. The runtime treats these
	 * calls as hints, so memory is not guaranteed to be freed on return.
	 */
	public static void forceGarbageCollect() {
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}

	public static boolean isTablet() {
		return false;
	}

	/**
	 * Delegates to isDeviceIdle, which returns false, so the result is false for every context.
	 */
	public static boolean isScreenOffNow(Context context) {
		return isDeviceIdle();
	}

	public static boolean isDeviceIdle() {
		return false;
	}

	/**
	 * Asks ResourceIds for a string resource with this name; an id of 0 means no such resource
	 * exists.
	 */
	public static boolean isFlagAvailable(String name, Context context) {
		if (ResourceIds.getStringResId(context, name) != 0)
			return true;
		return false;
	}

	/**
	 * Null, the empty string and the placeholders "-", "--" and "*" count as blank. Whitespace
	 * such as " " does not.
	 */
	public static boolean isBlank(String string) {
		if (string == null)
			return true;
		if (string.equalsIgnoreCase(""))
			return true;
		if (string.equalsIgnoreCase("-"))
			return true;
		if (string.equalsIgnoreCase("--"))
			return true;
		if (string.equalsIgnoreCase("*"))
			return true;
		return false;
	}

	/**
	 * Starts from true and clears the flag when any process at IMPORTANCE_FOREGROUND lists this
	 * package in pkgList. The loop never sets the flag back to true, so one match decides the
	 * result.
	 */
	public static boolean isProcessInBackground(Context context) {
		boolean isInBackground = true;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningAppProcessInfo process : am.getRunningAppProcesses()) {
			if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				for (String activeProcess : process.pkgList) {
					if (activeProcess.equals(context.getPackageName())) {
						isInBackground = false;
					}
				}
			}
		}
		return isInBackground;
	}

	/**
	 * Reads the top activity of the most recent task: another package on top means background. An
	 * empty task list, or this package on top, returns false without consulting
	 * isProcessInBackground.
	 */
	public static boolean isAppInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		try {
			List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks( 1 );
			if (!taskInfo.isEmpty() ) {
				ComponentName componentInfo = taskInfo.get(0).topActivity;
				if ( !componentInfo.getPackageName().equals( context.getPackageName() ) ) {
					return true;
				}
			}
		} catch ( Exception e2 ) {
			// Reached only when the task query throws; the answer then comes from
			// isProcessInBackground.
			try {
				return isProcessInBackground(context);
			} catch (Exception e) {
			}
		}

		// Also reached when the fallback check itself throws, so failures are reported as
		// foreground.
		return false;
	}

	public static boolean isScreenOff(Context context) {
		return isDisplayOff(context, false);
	}

	/**
	 * On API 20 and above, a display in STATE_OFF gives true, and the first dozing display ends
	 * the loop, so the order of getDisplays decides when displays differ. Older versions use
	 * PowerManager.isScreenOn. Any exception gives false.
	 */
	public static boolean isDisplayOff(Context context, boolean alsoDimmed) {

		try {

			if (Build.VERSION.SDK_INT >= 20) {

				DisplayManager dm = (DisplayManager) context
						.getSystemService(Context.DISPLAY_SERVICE);
				for (Display display : dm.getDisplays()) {
					int state = display.getState();
					if (state == Display.STATE_OFF)
						return true;
					// A dozing display decides the result at once
					if (state == Display.STATE_DOZE
							|| state == Display.STATE_DOZE_SUSPEND)
						return alsoDimmed;
				}
			} else {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				return !pm.isScreenOn();
			}

		} catch (Exception ignored) {
		}

		return false;
	}

	/**
	 * Wi-Fi counts regardless of the setting; mobile data counts only when SettingsStore.getMobile
	 * is 1. Other network types, no active network, or any exception give false.
	 */
	public static boolean hasUsableNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean isWiFi = false;
			boolean isMobile = false;
			if (activeNetwork != null) {
				isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
				isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
			}
			if (isMobile || isWiFi) {
				// Setting 1 accepts either type; with any other value only the Wi-Fi check below
				// can pass.
				if (app.city.SettingsStore.getMobile(context) == 1)
					return true;
				if (isWiFi)
					return true;
			}
		} catch (Exception ignored) {
		}
		catch (OutOfMemoryError ignored) {
		}
		return false;
	}

	/**
	 * A network that is CONNECTED or CONNECTING counts, so this can be true before traffic flows.
	 * Unlike hasUsableNetwork, it ignores network type and user settings.
	 */
	public static boolean isNetworkConnected( Context context ) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (Build.VERSION.SDK_INT >= 21) {
				// getNetworkInfo can return null for a network that disappears between the two
				// calls, hence the null checks below.
				final Network[] networks = connectivityManager.getAllNetworks();
				for (Network network : networks) {
					NetworkInfo info = connectivityManager.getNetworkInfo(network);
					if (info != null && null != info.getState() && (info.getState().equals( NetworkInfo.State.CONNECTED) || info.getState().equals( NetworkInfo.State.CONNECTING))) {
						return true;
					}
				}
			} else {
				if ( connectivityManager != null ) {
					final NetworkInfo[] netInfoArray = connectivityManager.getAllNetworkInfo();
					if (netInfoArray != null) {
						for (NetworkInfo netInfo : netInfoArray) {
							if (netInfo.getState() == NetworkInfo.State.CONNECTED || netInfo.getState() == NetworkInfo.State.CONNECTING ) {
								return true;
							}
						}
					}
				}
			}
		} catch ( Exception ignored ) {
		}
		catch (OutOfMemoryError ignored) {
		}
		return false;
	}

	/**
	 * Scales by densityDpi / 160, with 160 dpi as the baseline density; e.g. 10 dp at 480 dpi
	 * gives 30 px.
	 */
	public static float dpToPx(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (float) dp * (metrics.densityDpi / 160f);
	}

	/**
	 * Inverse of dpToPx; e.g. 30 px at 480 dpi gives 10 dp.
	 */
	public static float pxToDp(Context context, float px) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return px * 160f / (float) metrics.densityDpi;
	}

	/**
	 * Chooses a store URI from the installer type reported by InstallerDetector. Types 3, 2 and 1
	 * each require their store package to be installed; otherwise no page is set and nothing
	 * opens. Type 0 opens a listing only in updateMode, falling back to a web URL when the store
	 * package is missing. Every failure is swallowed.
	 */
	public static void openStoreListing(Context context,
			String applicationName, boolean updateMode) {
		try {
			int installerType = InstallerDetector.getInstallerType(context);
			String applicationPage = null;

			// Samsung Apps App Store
			if (installerType == 3) {
				try {
					// getPackageInfo throws when the package is not installed, which leaves
					// applicationPage null for this branch.
					context.getPackageManager().getPackageInfo(
							"com.sec.android.app.samsungapps", 0);
					applicationPage = "samsungapps://ProductDetail/"
							+ applicationName;
				} catch (Exception e) {
				}
			}

			// Amazon App Store
			if (installerType == 2) {
				try {
					context.getPackageManager().getPackageInfo(
							"com.amazon.venezia", 0);
					applicationPage = "amzn://apps/android?p="
							+ applicationName;
				} catch (Exception e) {
				}
			}

			// Google Play Market
			if (installerType == 1) {
				try {
					context.getPackageManager().getPackageInfo(
							"com.android.vending", 0);
					applicationPage = "market://details?id="
							+ applicationName;
				} catch (Exception e) {
				}
			}


			if (installerType == 0 && updateMode) {
				try {
					context.getPackageManager().getPackageInfo(
							"com.android.vending", 0);
					applicationPage = "market://details?id="
							+ applicationName;
				} catch (Exception ex) {

					applicationPage = "http://play.google.com/store/apps/details?id="
							+ applicationName;
				}
			}

			if (applicationPage != null) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(applicationPage));
					// NEW_TASK lets a non-Activity context start the activity, and CLEAR_TASK
					// clears the target task before the listing opens.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * One-shot listener: on its first reading it unregisters itself and stores values[0],
	 * truncated to int, through SettingsStore.setSensorValue. context must be assigned before
	 * events arrive, as registerPressureSensor does.
	 */
	public static class PressureSensorListener implements SensorEventListener {

		public Context context = null;

		@Override
		public void onSensorChanged(SensorEvent event) {

			try {
				float[] values = event.values;

				Sensor sensor = event.sensor;

				SensorManager sm = (SensorManager) context
						.getSystemService(Context.SENSOR_SERVICE);
				// Unregistering before saving ensures only this one reading is taken, even if
				// saving fails.
				sm.unregisterListener(this);

				float value = values[0];
				// The cast truncates toward zero; e.g. 1013.7 hPa is stored as 1013.
				app.city.SettingsStore.setSensorValue(context, (int) value);
			}
			catch (Exception e) {
			}
			catch (OutOfMemoryError e) {
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	}

	/**
	 * Registers a new listener for the default pressure sensor at UI rate. A device without such a
	 * sensor gets no registration and no stored value.
	 */
	public static void registerPressureSensor(Context c) {

		PressureSensorListener msl = new PressureSensorListener();
		msl.context = c;
		SensorManager sensorMgr = (SensorManager) c
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_PRESSURE);
		if (sensor != null)
			sensorMgr.registerListener(msl, sensor,
					SensorManager.SENSOR_DELAY_UI);
	}

	public static String getLanguageCode() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Uppercases the first character and every character after a space, comma, period, hyphen or
	 * semicolon, lowercases the rest, then trims; e.g. "new-york city" becomes "New-York City". A
	 * null argument throws.
	 */
	public static String toTitleCase(String givenString) {
		String ret = "";
		boolean capitalizeNext = true;
		for (int i = 0; i < givenString.length(); i++) {
			if (capitalizeNext)
				ret += Character.toUpperCase(givenString.charAt(i));
			else
				ret += Character.toLowerCase(givenString.charAt(i));
			if (" ,.-;".indexOf(givenString.charAt(i)) >= 0)
				capitalizeNext = true;
			else
				capitalizeNext = false;
		}
		return ret.trim();
	}

	public static Drawable loadDrawable(int resource_id, Context context) {
		// Takes the path that also turns an OutOfMemoryError into null.
		return loadDrawableSafely(resource_id, context, true);
	}

	// catchOutOfMemory also turns an OutOfMemoryError into a null result
	public static Drawable loadDrawableSafely(int resource_id,
			Context context, boolean catchOutOfMemory) {
		if (catchOutOfMemory) {
			if (context == null)
				return null;

			try {
				// The themed overload exists from API 21. It uses the application context's theme,
				// so theme attributes in the drawable resolve against the app theme, not the
				// caller's.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					return context.getResources().getDrawable(resource_id,
							context.getApplicationContext().getTheme());
				} else {
					return context.getResources().getDrawable(resource_id);
				}
			} catch (Exception e) {
				return null;
			}
			catch (OutOfMemoryError e) {
				return null;
			}
		}

		// On this path an OutOfMemoryError reaches the caller, while other exceptions, such as a
		// missing resource, still give null.
		if (context == null)
			return null;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				return context.getResources().getDrawable(resource_id,
						context.getApplicationContext().getTheme());
			} else {
				return context.getResources().getDrawable(resource_id);
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static Drawable loadFlagDrawable(String countryCode, Context context) {
		return loadFlagImage(countryCode, false, context);
	}

	/**
	 * Reads from flags/b, or flags/s when smalls is set, a file named z_flag_ plus the lowercased
	 * code plus .png; e.g. "US" with smalls opens flags/s/z_flag_us.png. A missing asset raises
	 * IOException and gives null.
	 */
	public static Drawable loadFlagImage(String countryCode, boolean smalls,
			Context context) {

		try {

			if (context == null)
				return null;

			try {

				String folder = "flags/b/z_flag_";
				if (smalls)
					folder = "flags/s/z_flag_";

				String code = countryCode;
				if (code == null)
					code = "";
				// Locale.ROOT keeps the lowercasing independent of the device locale; under
				// Turkish rules, for example, "I" would otherwise become a dotless i.
				InputStream ims = context.getAssets().open(
						folder + code.toLowerCase(Locale.ROOT) + ".png");

				Drawable d = Drawable.createFromStream(ims, null);
				return d;
			} catch (IOException ex) {
				return null;
			}

		} catch (OutOfMemoryError e) {
			return null;
		}

	}

	/**
	 * A null name, or an icon with no matching drawable (id 0), clears the image rather than
	 * leaving the previous one in place.
	 */
	public static void setWeatherIcon(ImageView imageView, String iconName,
			boolean mini, Context context) {
		try {
			int resId = 0;

			if (iconName != null)
				resId = getIconResId(iconName, mini, context);

			if (resId <= 0)
				imageView.setImageDrawable(null);
			else {
				imageView.setImageResource(resId);
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}

	}

	/**
	 * Maps icon-set settings 0, 1 and 2 to their prefixes; any other value keeps the default,
	 * which matches case 2.
	 */
	public static String getIconPrefix(Context context) {
		String prefix = "_weather_icon_";
		switch (app.city.SettingsStore.getIcons(context)) {
		case 0:
			prefix = "_weather_icon2_";
			break;
		case 1:
			prefix = "_weather_icon3_";
			break;
		case 2:
			prefix = "_weather_icon_";
			break;
		}
		return prefix;
	}

	/**
	 * Joins getIconPrefix, an "s_" infix when space is set, and the lowercased icon name; e.g.
	 * setting 0 with space and "Rain" looks up "_weather_icon2_s_rain". getIdentifier returns 0
	 * when no such drawable exists. iconName must not be null.
	 */
	public static int getIconResId(String iconName, boolean space, Context c) {
		Resources resources = c.getResources();
		String packageName = c.getPackageName();

		int id = 0;
		if (space) {
			id = resources.getIdentifier(getIconPrefix(c) + "s_"
					+ iconName.toLowerCase(Locale.ROOT), "drawable", packageName);
		} else {

			id = resources.getIdentifier(getIconPrefix(c)
					+ iconName.toLowerCase(Locale.ROOT), "drawable", packageName);
		}
		return id;
	}

	public static boolean isRussianLocale() {
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru"))
			return true;
		return false;
	}

	/**
	 * Takes the status bar height as the gap between the top of the visible window frame and the
	 * top of the content view in WeatherApp.activity(). Any exception, such as no current
	 * activity, gives 0.
	 */
	public static int getStatusBarHeight() {
		try {

			Rect rectgle = new Rect();
			Window window = WeatherApp.activity().getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			int contentViewTop = rectgle.top;

			int statusBarHeight = Math.abs(window.findViewById(
					android.R.id.content).getTop()
					- contentViewTop);
			return statusBarHeight;
		} catch (Exception e) {
		}
		return 0;

	}

	public static double toRadians(double angdeg) {
		// Uses AppConstants.doublePi rather than Math.PI, so results follow that constant's
		// precision; 180 degrees maps to exactly doublePi.
		return angdeg * AppConstants.doublePi / 180.0;

	}

	public static double toDegrees(double angrad) {

		return angrad * 180 / AppConstants.doublePi;
	}

	static volatile int lastState = 0;

	/**
	 * Overrides the trend using the record's "icon_name": rain and thunderstorm icons force 1,
	 * snow icons force -1, and any other name keeps trend. A missing key makes desc null; the
	 * resulting exception is caught and trend is returned unchanged.
	 */
	public static int adjustForIconName(HashMap<String, String> record,
			int trend) {
		int newTrend = trend;
		try {
			String desc = record.get("icon_name");
			int v = 0;
			if (desc.equalsIgnoreCase("hail"))
				v = 1;
			if (desc.equalsIgnoreCase("heavy_rain"))
				v = 1;
			if (desc.equalsIgnoreCase("rain"))
				v = 1;

			if (desc.equalsIgnoreCase("night_thunderstorms"))
				v = 1;
			if (desc.equalsIgnoreCase("night_sprinkles"))
				v = 1;
			if (desc.equalsIgnoreCase("severe_tstorms"))
				v = 1;

			if (desc.equalsIgnoreCase("showers"))
				v = 1;
			if (desc.equalsIgnoreCase("sprinkles"))
				v = 1;
			if (desc.equalsIgnoreCase("tstorms"))
				v = 1;

			if (desc.equalsIgnoreCase("heavy_snow"))
				v = -1;
			if (desc.equalsIgnoreCase("light_snow"))
				v = -1;
			if (desc.equalsIgnoreCase("snow"))
				v = -1;

			if (v != 0)
				newTrend = v;

		} catch (Exception e) {
		}
		catch (OutOfMemoryError ignored) {
		}
		return newTrend;
	}

	// Trend is calculated here
	public static int getPrecipitationTrend(HashMap<String, String> record) {

		// -1 means snow dominates and 1 means rain dominates; each amount defaults to -1 to mark
		// it absent. E.g. snow 3 and rain 1 give -1, while rain 2 with no snow gives 1 because 2
		// >= -1.
		int trend = 0;

		float snowFall = -1;
		String snowfall = record.get("snowfall");
		if (snowfall != null && !snowfall.equalsIgnoreCase("")
				&& !snowfall.equalsIgnoreCase("*")
				&& !snowfall.equalsIgnoreCase("-")) {
			// Any other non-numeric text, such as "--", makes parseFloat throw
			// NumberFormatException, and nothing here catches it, so it reaches the caller.
			snowFall = Float.parseFloat(snowfall);
		}

		float rainFall = -1;
		String rainfall = record.get("rainfall");
		if (rainfall != null && !rainfall.equalsIgnoreCase("")
				&& !rainfall.equalsIgnoreCase("*")
				&& !rainfall.equalsIgnoreCase("-")) {
			rainFall = Float.parseFloat(rainfall);
		}

		// With getTemp set to 0, both amounts are scaled before they are compared, so the outcome
		// can change. Rain 0.1 and snow 0.2 would give -1, but after scaling, rain 2.54 and snow
		// 0.508 give 1.
		if (app.city.SettingsStore.getTemp(DataUpdateReceiver.getContext()) == 0) {
			if (snowFall != -1) {
				snowFall = snowFall * 2.54f;
				if (snowFall < 1) {

				} else {
					String value = "" + Math.round(snowFall);
				}
			}
			if (rainFall != -1) {
				rainFall = rainFall * 25.4f;
				String value = "" + Math.round(rainFall);
			}
		}

		// Snow wins only when it is strictly greater, so equal amounts fall through to rain below.
		// Recorded snow with absent rain (-1) always gives -1.
		if (snowFall != -1 && rainFall < snowFall)
			trend = -1;

		// The trend == 0 test keeps rain from overriding a snow result. With snow absent, any
		// recorded rain, even 0, gives 1.
		if (trend == 0 && rainFall != -1 && rainFall >= snowFall)
			trend = 1;

		// The icon name only refines a trend that is already nonzero. With neither amount recorded,
		// the result stays 0.
		if (trend != 0) {
			trend = WeatherUtils.adjustForIconName(record, trend);
		}

		return trend;

	}

	/**
	 * Formats n through WeatherFormatter, optionally appends a degree sign, and sets the colour
	 * from getTemperatureLevel applied to the final text, including that sign.
	 */
	public static void setTemperatureText(TextView tv, String n, boolean degree,
			Context context) {
		String text = WeatherFormatter.TemperatureConverter.formatTemperature(n, context);
		if (degree)
			text = text+'\u00B0';
		
		tv.setText(text);
		tv.setTextColor(WeatherFormatter.TemperatureConverter
				.getTemperatureLevel(text, context));

	}

	/**
	 * True when at least one activity handles ACTION_RECOGNIZE_SPEECH. This depends on
	 * WeatherApp.activity() being available; any exception gives false.
	 */
	public static boolean isSpeechRecognitionAvailable() {
		try {
			PackageManager pm = WeatherApp.activity().getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			return activities.size() != 0;
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * The sensor counts as usable only when a pressure sensor exists and the getSensor setting is
	 * not 1.
	 */
	public static boolean isPressureSensorUsable(Context context) {

		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PRESSURE);
		if (sensor == null)
			return false;

		if (1 == app.city.SettingsStore.getSensor(context)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null outside a Russian-language default locale or without a context. Otherwise, when
	 * cityId equals, or n ends with, the listed names, getCrimea setting 0 gives "RU", 1 gives
	 * "UA", and any other value gives null.
	 */
	public static String getCountryCode(String n, String cityId, Context c) {

		if (isRussianLocale() == false)
			return null;

		if (c == null)
			return null;

		String rc = null;

		if ((cityId
						.equalsIgnoreCase("Автономная Республика Крым")) || n.endsWith("Севастополь")) {
			int region = app.city.SettingsStore.getCrimea(c);
			if (region == 0) {
				rc = "RU";
			}

			if (region == 1) {
				rc = "UA";
			}
		}
		return rc;

	}

	/**
	 * Applies the same locale and context checks as getCountryCode, but matches n and cityId the
	 * other way round, and returns a country name for settings 0 and 1.
	 */
	public static String getCountryName(String n, String cityId, Context c) {

		if (isRussianLocale() == false)
			return null;

		if (c == null)
			return null;

		String rc = null;

		if ((n.equalsIgnoreCase("Автономная Республика Крым")) || cityId.equalsIgnoreCase("Севастополь")) {
			int region = app.city.SettingsStore.getCrimea(c);
			if (region == 0) {
				rc = "Россия";
			}

			if (region == 1) {
				rc = "Украина";
			}
		}
		return rc;

	}

	public static int measureTextWidth(String name, Paint textPaint) {
		Rect r = new Rect();

		textPaint.getTextBounds(name, 0, name.length(), r);
		// left plus width equals r.right, so the left bearing is counted; e.g. bounds from 2 to 50
		// give 50.
		int textWidth = r.left + r.width();
		return textWidth;
	}

	/**
	 * Title-cases the name first. In a Russian locale, the listed two-letter abbreviations with a
	 * period map to three-letter forms. Otherwise, a last word longer than three characters is cut
	 * to three letters plus a period while earlier words are kept, e.g. "next monday" becomes
	 * "Next Mon."; shorter last words return the title-cased name.
	 */
	public static String abbreviateDayName(String name) {
		name = toTitleCase(name.toLowerCase());
		String[] words = name.split(" ");

		if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
			// equalsIgnoreCase makes the earlier title casing irrelevant to these matches.
			if (name.equalsIgnoreCase("ПН."))
				return "Пнд";
			if (name.equalsIgnoreCase("ВТ."))
				return "Втр";
			if (name.equalsIgnoreCase("СР."))
				return "Срд";
			if (name.equalsIgnoreCase("ЧТ."))
				return "Чтв";
			if (name.equalsIgnoreCase("ПТ."))
				return "Птн";
			if (name.equalsIgnoreCase("СБ."))
				return "Сбт";
			if (name.equalsIgnoreCase("ВС."))
				return "Вск";
		}

		if (words[words.length - 1].length() > 3) {

			String an = "";
			int i;
			for (i = 0; i < words.length - 1; i++) {
				an += words[i];
				an += " ";
			}

			// After the loop, i indexes the last word.
			if (words[i].length() > 0)
				an += words[i].charAt(0);

			if (words[i].length() > 1)
				an += words[i].charAt(1);

			if (words[i].length() > 2)
				an += words[i].charAt(2);

			an += ".";
			return an;
		} else {
			return name;
		}
	}

	/**
	 * Returns true when DataUpdateService was not found running and a start was scheduled 100 ms
	 * ahead. scheduleServiceDelayed swallows its own errors, so true does not prove the alarm was
	 * set.
	 */
	public static class ServiceWatchdog {

		final static Class<?> serviceClass = DataUpdateService.class;

		public static boolean ensureServiceRunning(Context context) {

			try {
				if (isServiceRunning(serviceClass, context) == false) {
					scheduleServiceDefault(context);
					return true;
				}
			} catch (Exception ex) {
			}
			return false;
		}

		/**
		 * Scans every running service, using Integer.MAX_VALUE as the limit, for one whose class
		 * name matches exactly and whose package matches case-insensitively. Any exception counts
		 * as not running, which leads ensureServiceRunning to schedule a start.
		 */
		public static boolean isServiceRunning(Class<?> serviceClass,
				Context context) {
			try {

				String cls = serviceClass.getName();
				String packageName = context.getPackageName();

				ActivityManager manager = (ActivityManager) context
						.getSystemService(Activity.ACTIVITY_SERVICE);
				for (RunningServiceInfo service : manager
						.getRunningServices(Integer.MAX_VALUE)) {
					String clsThere = service.service.getClassName();
					String myThere = service.service.getPackageName();
					if (cls.equals(clsThere)) {
						if (packageName.equalsIgnoreCase(myThere)) {
							return true;
						}
					}
				}

			} catch (Exception ex) {
			}
			return false;
		}

		private static void scheduleServiceDefault(Context ctx) {
			scheduleServiceDelayed(ctx, 100);

		}

		/**
		 * Sets an RTC_WAKEUP alarm tryAgainMS from now that starts the service through a one-shot
		 * PendingIntent with request code 1. Because set replaces an existing alarm for a matching
		 * PendingIntent, repeated calls do not stack.
		 */
		private static void scheduleServiceDelayed(Context ctx, int tryAgainMS) {

			try {

				Intent intent = new Intent(ctx, serviceClass);

				AlarmManager am = (AlarmManager) ctx
						.getSystemService(Context.ALARM_SERVICE);
				PendingIntent pi = PendingIntent.getService(ctx, 1, intent,
						PendingIntent.FLAG_ONE_SHOT);
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
						+ tryAgainMS, pi);
			} catch (Exception e) {
			}

		}
	}

}
