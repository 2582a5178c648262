/*
 * Turns raw weather values held as strings (temperatures, wind speeds, pressures, distances and
 * clock times) into display text, colours and unit labels, picking units from settings read
 * through SettingsStore on each call. The nested converter classes do the arithmetic on a single
 * value. The outer static methods mostly treat null, empty or "-" input as missing and return
 * "--", read the unit setting, and choose a converter. Pressure takes the longest path:
 * formatPressure or formatHourlyPressure gather pressure, elevation, temperature and any reduced
 * value, and formatPressureValue picks a sensor reading, the reduced value or toSeaLevelPressure
 * before converting. The class keeps no state of its own.
 */
package app.city;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import app.AppConstants;
import app.ResourceIds;
import app.util.WeatherUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherFormatter {
	
	/**
	 * Input temperatures are treated as Fahrenheit; only the display unit comes from settings.
	 */
	public static class TemperatureConverter {
		
		public static String formatTemperature(String Temp, Context context) {
			// Setting value 0 selects Celsius output; any other value leaves the input in
			// Fahrenheit.
			return formatTemperatureValue(Temp, SettingsStore.getTemp(context) == 0);
		}
		
		/**
		 * Example: "50" with useCelsius gives (50-32)*5/9 = 10, so "10". Without useCelsius,
		 * "71.6" rounds to "72".
		 */
		public static String formatTemperatureValue(String Temp, boolean useCelsius) {
			try {
				if (useCelsius)
					return "" + Math.round((Float.valueOf(Temp) - 32) * 5 / 9);
				else
					return "" + Math.round((Float.valueOf(Temp)));
			} catch (Exception e) {
				// A null or non-numeric string makes Float.valueOf throw, and any such exception
				// shows as "--".
				return "--";
			}
		}
		
		public static int toDisplayTemperature(float fahrenheit, Context context) {
			boolean celsius = SettingsStore.getTemp(context) == 0;
			return toDisplayTemperatureValue(fahrenheit, celsius);
		}
		
		public static int toDisplayTemperatureValue(float fahrenheit, boolean celsius) {
			if (!celsius) return Math.round(fahrenheit);
			return Math.round((fahrenheit - 32) * 5 / 9);
		}
		
		/**
		 * A value that cannot be parsed keeps the default white instead of throwing.
		 */
		public static int getTemperatureLevel(String Temp, Context context) {
			int colour = AppConstants.colorWhite;
			try {
				float tval = Float.parseFloat(Temp);
				colour = getTemperatureLevelForValue(tval, context);
			} catch (Exception ignored) {}
			return colour;
		}
		
		/**
		 * The threshold follows the temperature setting: 32 when the setting is 1, 0 otherwise. A
		 * value exactly on the threshold stays white. The value is compared as given, with no
		 * conversion.
		 */
		public static int getTemperatureLevelForValue(float temp, Context context) {
			int colour = AppConstants.colorWhite;
			if (SettingsStore.getTemp(context) == 1) {
				if (temp > 32) colour = AppConstants.colorAmber;
				if (temp <  32) colour = AppConstants.colorSky;
			} else {
				if (temp > 0) colour = AppConstants.colorAmber;
				if (temp < 0) colour = AppConstants.colorSky;
			}
			return colour;
		}
	}
	
	public static class WindFormatter {
		
		/**
		 * Only a Russian default locale yields a name. Any other language returns null, and so
		 * does a Russian direction code that matches none of the sixteen codes. The context
		 * argument is not read.
		 */
		public static String getWindDirectionName(Context context, String direction) {
			String w = null;
			String lang = Locale.getDefault().getLanguage();
			if (lang.equalsIgnoreCase("ru")) {
				if (direction.equalsIgnoreCase("С")) w = "Северный";
				if (direction.equalsIgnoreCase("ССВ")) w = "Северо-Северо-Восточный";
				if (direction.equalsIgnoreCase("СВ")) w = "Северо-Восточный";
				if (direction.equalsIgnoreCase("ВСВ")) w = "Восточно-Северо-Восточный";
				if (direction.equalsIgnoreCase("В")) w = "Восточный";
				if (direction.equalsIgnoreCase("ВЮВ")) w = "Восточно-Юго-Восточный";
				if (direction.equalsIgnoreCase("ЮВ")) w = "Юго-Восточный";
				if (direction.equalsIgnoreCase("ЮЮВ")) w = "Юго-Юго-Восточный";
				if (direction.equalsIgnoreCase("Ю")) w = "Южный";
				if (direction.equalsIgnoreCase("ЮЮЗ")) w = "Юго-Юго-Западный";
				if (direction.equalsIgnoreCase("ЮЗ")) w = "Юго-Западный";
				if (direction.equalsIgnoreCase("ЗЮЗ")) w = "Западно-Юго-Западный";
				if (direction.equalsIgnoreCase("З")) w = "Западный";
				if (direction.equalsIgnoreCase("ЗСЗ")) w = "Западно-Северо-Западный";
				if (direction.equalsIgnoreCase("СЗ")) w = "Северо-Западный";
				if (direction.equalsIgnoreCase("ССЗ")) w = "Северо-Северо-Западный";
			} else {
				return null;
			}
			return w;
		}
		
		public static String getSpeedUnitLabel(Context context) {
			return getSpeedUnitLabelWithParens(context, true);
		}
		
		/**
		 * Settings outside 0..4 leave the label empty, so with parentheses the result is "()". A
		 * null context or null resources gives "" whatever withParens is.
		 */
		public static String getSpeedUnitLabelWithParens(Context context, boolean withParens) {
			if (context == null)
				return "";
			Resources resources = context.getResources();
			if (resources == null)
				return "";
			String unitStr = "";
			switch (SettingsStore.getWindSpeed(context)) {
			case 0:
				unitStr = resources.getString(ResourceIds.getStringResId(context, "key_ms"));
				break;
			case 1:
				unitStr = resources.getString(ResourceIds.getStringResId(context, "key_kmh"));
				break;
			case 2:
				unitStr = resources.getString(ResourceIds.getStringResId(context, "key_mph"));
				break;
			case 3:
				unitStr = resources.getString(ResourceIds.getStringResId(context, "key_knots"));
				break;
			case 4:
				unitStr = resources.getString(ResourceIds.getStringResId(context, "key_beaufort"));
				break;
			}
			if (withParens)
				return "(" + unitStr + ")";
			return unitStr;
		}
		
		/**
		 * For every unit except Beaufort, the value is first rounded to a whole number. If that
		 * gives 0, it is recomputed in tenths and shown as "0.x", so light winds do not all read
		 * as zero. Example for setting 0: "1" gives round(0.4444)=0, then round(4.444)=4, shown as
		 * "0.4". A setting with no case leaves value 0 and returns "0".
		 */
		public static String formatWindSpeed(String speedMph, Context context) {
			if ((speedMph == null) || speedMph.equalsIgnoreCase("") || speedMph.equalsIgnoreCase("-")) return "--";
			if (context == null) return "--";
			int value = 0;
			int units = SettingsStore.getWindSpeed(context);
			switch (units) {
			case 0: // m/s
				value = WindConverter.toWholeFromKnots(speedMph);
				if (value == 0) {
					value = WindConverter.toTenthsFromMph(speedMph);
					// When the tenths value is also 0 this returns "0", not "0.0".
					if (value == 0) return "" + (value / 10);
					return "" + (value / 10) + "." + (value % 10);
				}
				break;
			case 1: // kmh
				value = WindConverter.toWholeFromMph(speedMph);
				if (value == 0) {
					value = WindConverter.toTenthsFromKmh(speedMph);
					if (value == 0) return "" + (value / 10);
					return "" + (value / 10) + "." + (value % 10);
				}
				break;
			case 3: // knots
				value = WindConverter.toWholeFromMs(speedMph);
				if (value == 0) {
					value = WindConverter.toTenthsFromKnots(speedMph);
					if (value == 0) return "" + (value / 10);
					return "" + (value / 10) + "." + (value % 10);
				}
				break;
			case 4: // beaufort
				// Here the result is a level from toBeaufort, not a speed, so there is no tenths
				// fallback.
				value = WindConverter.toBeaufort(speedMph);
				break;
			case 2: // mph
				value = WindConverter.roundWhole(speedMph);
				if (value == 0) {
					value = WindConverter.roundTenths(speedMph);
					if (value == 0) return "" + (value / 10);
					return "" + (value / 10) + "." + (value % 10);
				}
				break;
			}
			return "" + value;
		}
		
		/**
		 * Levels 0..12 each select a fixed text colour. Any other level keeps the default from the
		 * first line.
		 */
		public static int getWindSpeedColor(int beaufortLevel) {
			int colorValue = Color.parseColor("#ffffff");
			switch (beaufortLevel) {
			case 0:
				colorValue = Color.parseColor("#8FB3B3");
				break;
			case 1:
				colorValue = Color.parseColor("#8FB3B3");
				break;
			case 2:
				colorValue = Color.parseColor("#75C49D");
				break;
			case 3:
				colorValue = Color.parseColor("#76C576");
				break;
			case 4:
				colorValue = Color.parseColor("#70B94B");
				break;
			case 5:
				colorValue = Color.parseColor("#78C800");
				break;
			case 6:
				colorValue = Color.parseColor("#7FA901");
				break;
			case 7:
				colorValue = Color.parseColor("#9D9D01");
				break;
			case 8:
				colorValue = Color.parseColor("#E0B300");
				break;
			case 9:
				colorValue = Color.parseColor("#FF9900");
				break;
			case 10:
				colorValue = Color.parseColor("#FF6600");
				break;
			case 11:
				colorValue = Color.parseColor("#FF3300");
				break;
			case 12:
				colorValue = Color.parseColor("#FE0000");
				break;
			}
			return colorValue;
		}
		
		public static int getWindSpeedBackgroundColor(int beaufortLevel) {
			int colorValue = Color.parseColor("#ffffff");
			switch (beaufortLevel) {
			case 0:
				// Level 0 deliberately keeps the default background.
				break;
			case 1:
				colorValue = Color.parseColor("#cdffff");
				break;
			case 2:
				colorValue = Color.parseColor("#99ffcd");
				break;
			case 3:
				colorValue = Color.parseColor("#99ff99");
				break;
			case 4:
				colorValue = Color.parseColor("#9afe66");
				break;
			case 5:
				colorValue = Color.parseColor("#99fe00");
				break;
			case 6:
				colorValue = Color.parseColor("#99cc01");
				break;
			case 7:
				colorValue = Color.parseColor("#cdcc00");
				break;
			case 8:
				colorValue = Color.parseColor("#ffcc00");
				break;
			case 9:
				colorValue = Color.parseColor("#ff9900");
				break;
			case 10:
				colorValue = Color.parseColor("#ff6600");
				break;
			case 11:
				colorValue = Color.parseColor("#ff3300");
				break;
			case 12:
				colorValue = Color.parseColor("#fe0000");
				break;
			}
			return colorValue;
		}
	}
	
	/**
	 * Each method reads its string with Float.valueOf, so null or non-numeric input throws. The
	 * forSensor flag selects a different factor for sensor readings. Results for atmospheres, psi
	 * and inches are hundredths, which formatPressureValue splits into two decimals.
	 */
	public static class PressureConverter {
		
		public static int toAtmosphere(String hPaValue, boolean forSensor) {
	 		// Example: sensor "1013" gives 1013*0.001019716213*100 = 103.3, which rounds to 103
	 		// and is shown as "1.03".
	 		if (forSensor) return (int) Math.round(Float.valueOf(hPaValue) * 0.001019716213 * 100);
			return (int) Math.round(Float.valueOf(hPaValue) * 0.034531554269 * 100);
		}
		
		public static int toAtmosphereAlt(String hPaValue, boolean forSensor) {
	 		if (forSensor) return (int) Math.round(Float.valueOf(hPaValue) * 0.00098692316931 * 100);
			return (int) Math.round(Float.valueOf(hPaValue) * 0.033421054355 * 100);
		}
		
		public static int toPsi(String hPaValue, boolean forSensor) {
	 		if (forSensor) return (int) Math.round(Float.valueOf(hPaValue) * 0.014503773801 * 100);
			return (int) Math.round(Float.valueOf(hPaValue) * 0.49115415223 * 100);
		}
		
		public static int toInHg(String hPaValue, boolean forSensor) {
	 		if (forSensor) return (int) Math.round(Float.valueOf(hPaValue) * 0.02953007 * 100);
			// The non-sensor input is already in the target unit, so it is only scaled to
			// hundredths: "29.92" becomes 2992.
			return Math.round(Float.valueOf(hPaValue) * 100);
		}
		
		public static int toHpa(String hPaValue, boolean forSensor) {
	 		if (forSensor) return Math.round(Float.valueOf(hPaValue));
			return (int) Math.round(Float.valueOf(hPaValue) * 33.86378);
		}
		
		public static int toMmHg(String hPaValue, boolean forSensor) {
	 		// Example: non-sensor "30" gives round(30*25.4) = 762.
	 		if (forSensor) return (int) Math.round(Float.valueOf(hPaValue) * 0.75);
			return (int) Math.round(Float.valueOf(hPaValue) * 25.4);
		}
		
		public static int toKpa(String hPaValue, boolean forSensor) {
			// Built on the rounded toMmHg result and then truncated. Non-sensor "30" gives
			// 762*1.33322 = 1015.9, truncated to 1015.
			return (int) (toMmHg(hPaValue, forSensor) * 1.33322f);
		}
		
		public static int toMbar(String hPaValue, boolean forSensor) {
			if (forSensor) return Math.round(Float.valueOf(hPaValue) / 10);
			// Math.round returns a long that is cast to int before the integer division by 10.
			// "30" gives 1015.914, then 1016, then 101.
			return (int) Math.round(Float.valueOf(hPaValue) * 3.38638 * 10) / 10;
		}

		/**
		 * Settings 0..7 match the converter cases in formatPressureValue. Case 6 is a bare
		 * double-quote mark, and any other setting gives "".
		 */
		public static String getPressureUnitLabel(Context context) {
			if (context == null)
				return "";
			Resources resources = context.getResources();
			if (resources == null)
				return "";
			String unitStr = "";
			switch (SettingsStore.getPressure(context)) {
			case 0:
				unitStr = resources.getString(ResourceIds.getStringResId(context, "key_torr"));
				break;
			case 1:
				unitStr = resources.getString(ResourceIds.getStringResId(context, "key_mb"));
				break;
			case 2:
				unitStr = resources.getString(ResourceIds.getStringResId(context, "key_kpa"));
				break;
			case 3:
				unitStr = "" + resources.getString(ResourceIds.getStringResId(context, "settings_pressure_at"));
				break;
			case 4:
				unitStr = "" + resources.getString(ResourceIds.getStringResId(context, "settings_pressure_atm"));
				break;
			case 5:
				unitStr = "" + resources.getString(ResourceIds.getStringResId(context, "settings_pressure_psi"));
				break;
			case 6:
				unitStr = "" + "\"";
				break;
			case 7:
				unitStr = resources.getString(ResourceIds.getStringResId(context, "settings_pressure_hpa"));
				break;
			}
			return unitStr;
		}
	}
	
	public static class DistanceConverter {

		/**
		 * Values of 1 or more round to whole numbers. Smaller values are truncated, not rounded,
		 * to one decimal: 0.87 becomes 0.8.
		 */
		public static float roundDistance(String distanceMiles) {
			float distance = Float.valueOf(distanceMiles);
			if (distance >= 1.0f) return Math.round(distance);
			return (int)(distance * 10f) / 10f;
		}
		
		public static float parseDistance(String distanceValue) {
			float distance = Float.valueOf(distanceValue);
			return distance;
		}
		
		public static float kmToMiles(String distanceKm) {
			return Float.valueOf(distanceKm) * 0.6213712f;
		}
		
		public static float milesToKm(String distanceMiles) {
			// Example: "3" gives 4.827, which rounds to 5. "0.5" gives 0.8045, truncated to 0.8.
			float distance = Float.valueOf(distanceMiles) * 1.609f;
			if (distance >= 1.0f) return Math.round(distance);
			return (int)(distance * 10f) / 10f;
		}
	}
	
	/**
	 * The conversions multiply by fixed factors and round, either to whole units or to tenths
	 * (scaled by 10) for the small-value fallback in formatWindSpeed.
	 */
	public static class WindConverter {

		public static int roundWhole(String speedMph) {
			return Math.round(Float.valueOf(speedMph));
		}
		
		public static int roundTenths(String speedMph) {
			return Math.round(Float.valueOf(speedMph) * 10);
		}
		
		public static int toWholeFromMph(String kmph) {
			return (int) Math.round(Float.valueOf(kmph) * 1.6);
		}
		
		public static int toWholeFromKnots(String mph) {
			return (int) Math.round(Float.valueOf(mph) * 0.4444);
		}
		
		public static int toWholeFromMs(String mph) {
			return (int) Math.round(Float.valueOf(mph) * 0.868976242);
		}
		
		public static int toTenthsFromKmh(String mph) {
			return Math.round(Float.valueOf(mph) * 1.6f * 10);
		}
		
		public static int toTenthsFromMph(String knots) {
			return Math.round(Float.valueOf(knots) * 0.4444f * 10);
		}
		
		public static int toTenthsFromKnots(String ms) {
			return Math.round(Float.valueOf(ms) * 0.86897624f * 10);
		}
		
		/**
		 * The input is rounded first and then placed in bands. Example: "10" rounds to 10, which
		 * is below 13, so level 3. Anything of 76 or more is level 12.
		 */
		public static int toBeaufort(String ms) {
			int beaufort = Math.round(Float.valueOf(ms));
			if (beaufort < 1) return 0;
			if (beaufort < 4) return 1;
			if (beaufort < 8) return 2;
			if (beaufort < 13) return 3;
			if (beaufort < 19) return 4;
			if (beaufort < 25) return 5;
			if (beaufort < 32) return 6;
			if (beaufort < 39) return 7;
			if (beaufort < 47) return 8;
			if (beaufort < 55) return 9;
			if (beaufort < 64) return 10;
			if (beaufort < 76) return 11;
			return 12;
		}
	}
	
	// Adjusts the pressure for altitude with the barometric formula; the temperature is in Fahrenheit.
	public static String toSeaLevelPressure(String pressure, String altitude, String temp) {
		// With no altitude the pressure passes through unchanged. Any parse failure later also
		// returns the original string.
		if (altitude == null) return pressure;
		try {
			double p0 = Double.parseDouble(pressure) * 25.4;
			// The exponent is altitude*-0.28449 divided by (Celsius+273)*8.31. Example: altitude
			// 100 and temp 50 (10 °C) give -28.449/2351.73 = -0.0121, so a pressure of 30 becomes
			// about 29.64. The 25.4 scaling cancels out at the end.
			double exp = Double.parseDouble(altitude) * -0.28449 / (((Double.parseDouble(temp) - 32.0) * 5.0 / 9.0 + 273.0) * 8.31);
			double p = p0 * Math.exp(exp);
			return "" + (p / 25.4);
		} catch (Exception ignored) {}
		return pressure;
	}

	public static String formatHourlyPressure(WeatherData weatherData, Context context, int hour) {
		// The hour is an index into the forecast list. An index out of range throws here, because
		// it is outside the try block.
		HashMap<String, String> map = weatherData.getForecast15().get(hour);
		String pressure = map.get("baro_pressure");
		String altitude = weatherData.getCurrentElevation();
		String reducedPressure = null;
		String temp;
		try {
			reducedPressure = map.get("elevation_pressure");
			// Temperature is the mean of high and low. A missing or unparsable field falls back to
			// "0", but a reducedPressure read before the failure is kept.
			temp = "" + (Float.parseFloat(map.get("high_temp")) + Float.parseFloat(map.get("low_temp"))) / 2.0F;
		} catch (Exception e) {
			temp = "0";
		}
		// Hourly values never use the device sensor, so fromSensor is false.
		return formatPressureValue(pressure, context, false, temp, altitude, reducedPressure);
	}

	public static String formatPressure(WeatherData weatherData, Context context) {
		String reducedPressure = null;
		String value;
		try {
			// If reading the elevation pressure throws, formatting goes ahead with no reduced
			// value.
			value = weatherData.getElevationPressure();
		} catch (Exception e) {
			return formatPressureValue(weatherData.getBaroPressure(), context, SavedCities.isLocationCity(weatherData),
					WeatherFormatter2.getTemperatureValue(context, weatherData, false), weatherData.getCurrentElevation(), reducedPressure);
		}
		try {
			// "0" counts as no reduced value. A null value throws inside the try, and the catch
			// then sets reducedPressure to that same null.
			if (!value.equalsIgnoreCase("0")) {
				reducedPressure = value;
			}
		} catch (Exception e) {
			reducedPressure = value;
		}
		// Only the city that SavedCities marks as the location city may use the device sensor
		// reading.
		return formatPressureValue(weatherData.getBaroPressure(), context, SavedCities.isLocationCity(weatherData),
				WeatherFormatter2.getTemperatureValue(context, weatherData, false), weatherData.getCurrentElevation(), reducedPressure);
	}

	public static String formatPressureValue(String pressure, Context context, boolean fromSensor, String temp,
			String altitude, String reducedPressure) {
		boolean hasSensor = WeatherUtils.isPressureSensorUsable(context);
		boolean inHundredths = false;
		// A stored sensor value of -1 means none is recorded, and the passed pressure is kept.
		// fromSensor stays true in that case, so the sensor factors are still used.
		if (hasSensor && fromSensor) {
			float sensorPressure = SettingsStore.getSensorValue(context);
			if (sensorPressure != -1.0F) {
				pressure = "" + sensorPressure;
			}
		} else {
			// With the altitude setting at 0, a supplied reduced pressure replaces the raw one.
			// Setting altitude to "0" then stops it from being reduced a second time below.
			if (reducedPressure != null && SettingsStore.getAlt(context) == 0 && !reducedPressure.equalsIgnoreCase("-")) {
				altitude = "0";
				pressure = reducedPressure;
			}
			if (SettingsStore.getAlt(context) == 0 && altitude != null && temp != null) {
				try {
					if (!altitude.equalsIgnoreCase("0")) {
						pressure = toSeaLevelPressure(pressure, altitude, temp);
					}
				} catch (Exception ignored) {}
			}
			// Outside the sensor branch the non-sensor factors are always used, even if the caller
			// passed true.
			fromSensor = false;
		}
		if (pressure != null && !pressure.equalsIgnoreCase("") && !pressure.equalsIgnoreCase("-")) {
			if (context == null) {
				return "";
			}
			int value;
			switch (SettingsStore.getPressure(context)) {
			case 0:
				value = PressureConverter.toMmHg(pressure, fromSensor);
				break;
			case 1:
				value = PressureConverter.toHpa(pressure, fromSensor);
				break;
			case 2:
				value = PressureConverter.toMbar(pressure, fromSensor);
				break;
			case 3:
				value = PressureConverter.toAtmosphere(pressure, fromSensor);
				inHundredths = true;
				break;
			case 4:
				value = PressureConverter.toAtmosphereAlt(pressure, fromSensor);
				inHundredths = true;
				break;
			case 5:
				value = PressureConverter.toPsi(pressure, fromSensor);
				inHundredths = true;
				break;
			case 6:
				value = PressureConverter.toInHg(pressure, fromSensor);
				inHundredths = true;
				break;
			case 7:
				value = PressureConverter.toKpa(pressure, fromSensor);
				break;
			// An unknown pressure setting shows "0".
			default:
				value = 0;
				break;
			}
			String result;
			if (inHundredths) {
				// value holds hundredths, shown with two decimals
				int fraction = value % 100;
				// The fraction is zero-padded: 2905 gives "29.05", while 2992 gives "29.92".
				result = fraction < 10 ? value / 100 + ".0" + fraction : value / 100 + "." + fraction;
			} else {
				result = "" + value;
			}
			return result;
		}
		return "--";
	}

	/**
	 * Setting 0 shows the value as given, setting 1 multiplies by 0.6213712, and any other setting
	 * shows 0.0. Example: "10" under setting 1 gives "6.2". Non-numeric text throws
	 * NumberFormatException.
	 */
	public static String formatDistance(String distance, Context context) {
		if (distance != null && !distance.equalsIgnoreCase("") && !distance.equalsIgnoreCase("-")) {
			float value = 0.0F;
			switch (SettingsStore.getDist(context)) {
			case 0:
				value = DistanceConverter.parseDistance(distance);
				break;
			case 1:
				value = DistanceConverter.kmToMiles(distance);
				break;
			}
			// Locale.US keeps a dot as the decimal separator whatever the device locale is.
			return "" + String.format(Locale.US, "%.1f", Float.valueOf(value));
		}
		return "--";
	}

	public static String formatDistanceMeters(String distanceMiles, Context context) {
		if (distanceMiles != null && !distanceMiles.equalsIgnoreCase("") && !distanceMiles.equalsIgnoreCase("-")) {
			if (context == null) {
				return "--";
			}
			// The product is truncated, not rounded: "2" gives 3218.
			return "" + (int) (Float.valueOf(distanceMiles) * 1.609F * 1000.0F);
		}
		return "--";
	}

	public static String formatDistanceRounded(String distanceMiles, Context context) {
		if (distanceMiles != null && !distanceMiles.equalsIgnoreCase("") && !distanceMiles.equalsIgnoreCase("-")) {
			if (context == null) {
				return "--";
			}
			float value = 0.0F;
			switch (SettingsStore.getDist(context)) {
			case 0:
				value = DistanceConverter.milesToKm(distanceMiles);
				break;
			case 1:
				value = DistanceConverter.roundDistance(distanceMiles);
				break;
			}
			// Values of 1 or more drop their fraction. Smaller ones keep the single decimal left
			// by the converter, so "0.5" under setting 0 shows "0.8".
			return value >= 1.0F ? "" + (int) value : "" + value;
		}
		return "--";
	}

	/**
	 * Settings 0 and 1 pick a label. Anything else, or a null context or null resources, gives "".
	 */
	public static String getDistanceUnitLabel(Context context) {
		if (context == null)
			return "";
		Resources resources = context.getResources();
		if (resources == null)
			return "";
		String unitStr = "";
		switch (SettingsStore.getDist(context)) {
		case 0:
			unitStr = resources.getString(ResourceIds.getStringResId(context, "key_km"));
			break;
		case 1:
			unitStr = resources.getString(ResourceIds.getStringResId(context, "key_ml"));
			break;
		}
		return unitStr;
	}

	public static String formatTime(String time, boolean periodOnly, String gmtOffset, Context context) {
		// Output text such as the AM/PM marker follows the app language code, not the device
		// locale.
		Locale locale = new Locale(WeatherUtils.getLanguageCode());
		DateFormat inputFormat = new SimpleDateFormat("HH:mm", locale);
		int timeFormat = SettingsStore.getTimeFormat(context);
		// Time format 0 returns the input untouched. There is no separate period in this mode, so
		// periodOnly returns "".
		if (timeFormat == 0) {
			// 24-hour times are shown as given
			if (periodOnly) {
				return "";
			}
			return time;
		}
		SimpleDateFormat outputFormat;
		if (timeFormat == 1) {
			if (periodOnly) {
				// Pattern "a" yields only the period marker, for example "PM", so callers can show
				// it apart from the "h:mm" time.
				outputFormat = new SimpleDateFormat("a", locale);
			} else {
				outputFormat = new SimpleDateFormat("h:mm", locale);
			}
		} else {
			outputFormat = null;
		}
		if (gmtOffset == null) {
			inputFormat.setTimeZone(TimeZone.getDefault());
			assert outputFormat != null;
			outputFormat.setTimeZone(TimeZone.getDefault());
		} else {
			// Both formats share the same zone, built as "GMT" plus the offset (for example "+3"),
			// so the clock time is kept and only its notation changes. Example: "14:30" becomes
			// "2:30", with period "PM" in English.
			inputFormat.setTimeZone(TimeZone.getTimeZone("GMT" + gmtOffset));
			assert outputFormat != null;
			outputFormat.setTimeZone(TimeZone.getTimeZone("GMT" + gmtOffset));
		}
		Date date = new Date();
		try {
			// If parsing fails, date stays at the current moment, so the current time is formatted
			// instead.
			date = inputFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return outputFormat.format(date);
	}
}
