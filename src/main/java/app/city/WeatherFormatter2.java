/*
 * Turns a city's WeatherData into display strings: times and dates in the city's GMT offset,
 * current readings with an hourly fallback, daily forecast fields by index, and day or night icon
 * names. It also builds paths for rounded card shadows. Most readers first pick a row.
 * getCurrentHourIndex lines the current city hour up with the first hourly entry's hour, and
 * ForecastFormatter.getTodayIndex and getNextDayIndex match today's or tomorrow's date label
 * against dates stepped from the first daily entry. Readers of current values ask
 * NightHelper.shouldUseNightIcons whether the observed value is tried before the hourly row.
 * Nearly every public reader catches all exceptions and returns a placeholder such as "--", " ",
 * "" or "empty".
 */
package app.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Build;

import ada.sun.LocalTimeConverter;
import ada.sun.geo.GeoPoint;
import app.DataUpdate.DataUpdateService;
import app.ResourceIds;
import app.util.WeatherUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds no fields and every member is static; the nested classes call back into the outer helpers
 * for time formatting and row lookup.
 */
public class WeatherFormatter2 {

    // ══════════════════════════════════════════════════════════════
    // Static utility methods
    // ══════════════════════════════════════════════════════════════

    public static String quoteAppName(String input, Context context) {
        // With no context the input comes back untouched; otherwise every "###" in it is replaced
        // by the app_name string resource wrapped in quotation marks.
        if (context == null) {
            return input;
        }
        // The resource id is found by name through ResourceIds.getStringResId, so the lookup
        // depends on a string resource called app_name existing.
        return input.replace("###", "\u201c" + context.getResources().getString(ResourceIds.getStringResId(context, "app_name")) + "\u201c");
    }

    /**
     * Counts hours forward from the given hour to the first forecast slot at 2, 8, 14 or 20 that
     * is not earlier, with 26 standing for 2 on the next day. So 5 gives 3 (to 8), 14 gives 0 and
     * 23 gives 3 (to 26). For hours 0 to 23 the result is 0 to 3; -1 only marks that no slot has
     * been chosen yet.
     */
    public static int distanceToForecastHour(int hour) {
        int diff = -1;

        if (hour <= 2) {
            diff = Math.abs(2 - hour);
        }
        // Each later test runs only when no earlier slot matched, so the checks must stay in
        // ascending order or a smaller slot would be skipped.
        if (diff == -1) {
            if (hour <= 8) {
                diff = Math.abs(8 - hour);
            }
        }
        if (diff == -1) {
            if (hour <= 14) {
                diff = Math.abs(14 - hour);
            }
        }
        if (diff == -1) {
            if (hour <= 20) {
                diff = Math.abs(20 - hour);
            }
        }
        if (diff == -1) {
            diff = Math.abs(26 - hour);
        }
        return diff;
    }

    /**
     * Accepts either epoch milliseconds written as digits or an ISO-like timestamp, and the
     * presence of "-" picks the branch. A timestamp with fractional seconds uses the ".SS"
     * pattern, and Z expects an offset such as +0200. Text that fails to parse yields the current
     * time instead of an error, while a digits-only string that is not a valid long throws
     * NumberFormatException to the caller.
     */
    public static Date parseDate(String dateString) {
        // The app's language code, not the device default, sets the locale used for parsing.
        Locale locale = new Locale(WeatherUtils.getLanguageCode());
        // Digits-only input is read directly as milliseconds, so "1000" is one second after the
        // epoch.
        if (!dateString.contains("-")) {
            return new Date(Long.parseLong(dateString));
        }
        SimpleDateFormat formatter;
        // Starts as the current time so that a ParseException leaves the present as the result.
        Date date = new Date();
        try {
            if (dateString.contains(".")) {
                formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ", locale);
            } else {
                formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", locale);
            }
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            //Nothing to do. Catching illegal dates.
        }
        return date;
    }

    /**
     * Maps a field type to a SimpleDateFormat pattern; time-format setting 0 selects the 24-hour
     * clock. Type 0 is the hour, 1 the minutes, 2 the AM/PM marker, 3 the hour and 4 hour with
     * minutes. In 24-hour mode type 2 is not matched, and any unmatched type returns "", which
     * callers read as "show no marker".
     */
    public static String getTimeFormat(Context context, int type) {
        String value = "";
        if (SettingsStore.getTimeFormat(context) == 0) {
            switch (type) {
                case 0:
                    value = "HH";
                    break;
                case 1:
                    value = "mm";
                    break;
                case 4:
                    value = "HH:mm";
                    break;
                // Type 3 is "HH" in both modes because getCurrentHourIndex and getIconKey parse it
                // as an integer hour from 0 to 23.
                case 3:
                    value = "HH";
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    value = "h";
                    break;
                case 1:
                    value = "mm";
                    break;
                case 2:
                    value = "a";
                    break;
                case 3:
                    value = "HH";
                    break;
                case 4:
                    value = "h:mm";
                    break;
            }
        }
        return value;
    }

    /**
     * Formats epoch milliseconds given as text in the zone "GMT" plus the offset, so "+02:00"
     * becomes GMT+02:00 and a null offset uses the device zone. Month and weekday names follow the
     * app's language code. Any failure, such as non-numeric millis, ends as "--".
     */
    public static String formatTime(String utcMillis, String timezoneOffset, String pattern) {
        try {
            Locale locale = new Locale(WeatherUtils.getLanguageCode());
            SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
            if (timezoneOffset == null) {
                formatter.setTimeZone(TimeZone.getDefault());
            } else {
                formatter.setTimeZone(TimeZone.getTimeZone("GMT" + timezoneOffset));
            }
            return formatter.format(new Date(Long.valueOf(utcMillis).longValue()));
        } catch (Exception e) {
        }

        return "--";
    }

    /**
     * Sets override only when the time-current setting is 0; formatTimeOfDay then shows the
     * location city in the device's own offset.
     */
    public static String formatCurrentTime(Context context, WeatherData data, int type) {
        return formatTimeOfDay(context, data, type, SettingsStore.getTimeCurrent(context) == 0);
    }

    /**
     * Formats the present instant in the city's offset from data.getLocalTimeOffset and uppercases
     * it, so an "am" marker reads "AM". When the data is the location city and override is set,
     * the device's current offset replaces the city offset. Null data or any exception gives "--".
     */
    public static String formatTimeOfDay(Context context, WeatherData data, int type, boolean override) {
        String time;
        if (data == null) {
            return "--";
        }
        try {
            time = data.getLocalTimeOffset(context);
            Calendar c = Calendar.getInstance();
            String utcMillis = String.valueOf(c.getTimeInMillis());
            // A null offset stays null, which makes formatTime fall back to the device zone.
            String timezoneOffset = time == null ? null : data.getLocalTimeOffset(context);
            if (SavedCities.isLocationCity(data) && override) {
                Date d = c.getTime();
                // The "Z" pattern yields an offset such as +0200, which formatTime turns into the
                // custom zone GMT+0200.
                timezoneOffset = new SimpleDateFormat("Z").format(d);
            }
            String value = formatTime(utcMillis, timezoneOffset, getTimeFormat(context, type));
            StringBuilder sb = new StringBuilder();
            sb.append("");
            if (value != null) {
                value = value.toUpperCase();
            }
            sb.append(value);
            return sb.toString();
        } catch (Exception e) {
        }

        return "--";
    }

    /**
     * Same as formatWithPatternOffset with no day shift.
     */
    public static String formatWithPattern(Context context, WeatherData data, String pattern) {
        return formatWithPatternOffset(context, data, pattern, 0);
    }

    /**
     * Shifts the present by whole days, formats it with the pattern in the city's offset,
     * title-cases it through WeatherUtils and collapses any ".." to a single ".". Null data or any
     * failure gives a single space rather than "--".
     */
    public static String formatWithPatternOffset(Context context, WeatherData data, String pattern, int dayOffset) {
        if (data == null) {
            return " ";
        }
        try {
            String utcMillis = String.valueOf(
                    Calendar.getInstance().getTimeInMillis() + dayOffset * 60 * 60 * 24 * 1000);
            String zone = data.getLocalTimeOffset(context);
            String time = formatTime(utcMillis, zone, pattern);
            return WeatherUtils.toTitleCase(time).replace("..", ".");
        } catch (Exception e) {
        }

        return " ";
    }

    /**
     * Same as formatInZoneHighlighted without a Paint, so only the formatted text is produced and
     * no colour changes.
     */
    public static String formatInZone(String pattern, String dateStr, String tz, long offset, Context c) {
        return formatInZoneHighlighted(pattern, dateStr, tz, offset, c, null);
    }

    /**
     * Parses dateStr with parseDate, adds offset milliseconds and formats the result in GMT plus
     * tz. When a Paint is given it also recolours that Paint by the weekday of the same instant in
     * the same zone, so the caller must draw with it after this call to show the weekend
     * highlight.
     */
    public static String formatInZoneHighlighted(String pattern, String dateStr, String tz, long offset, Context c, Paint paint) {
        Locale loc = new Locale(WeatherUtils.getLanguageCode());
        SimpleDateFormat fmt = new SimpleDateFormat(pattern, loc);
        TimeZone zone = TimeZone.getTimeZone("GMT" + tz);
        fmt.setTimeZone(zone);

        // The offset lets callers step whole days from one stored instant; formatDayLabel passes
        // dayOffset times 86,400,000.
        Long millis = Long.valueOf(parseDate(dateStr).getTime()) + offset;
        Date d = new Date(millis.longValue());

        // The calendar exists only to read the weekday in the city zone; the text itself comes
        // from fmt.
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("GMT" + tz));
        cal.setTimeInMillis(millis.longValue());
        cal.setTimeZone(TimeZone.getTimeZone("GMT" + tz));

        final Paint paint2 = paint;
        if (paint2 == null) {
            return fmt.format(d);
        }
        // Calendar weekdays run from 1 for Sunday to 7 for Saturday, with Friday as 6. Weekend
        // setting 1 marks Friday and Saturday, setting 2 marks Friday through Sunday, and any
        // other value marks Saturday and Sunday. A Friday under setting 0 is therefore painted
        // white.
        int day = cal.get(Calendar.DAY_OF_WEEK);
        // Both colours use full alpha, so the weekend marking replaces any transparency the Paint
        // had.
        int highlightColor = Color.argb(255, 255, 87, 107);
        int normalColor = Color.argb(255, 255, 255, 255);
        switch (SettingsStore.getWeekends(c)) {
            case 1:
                if (day == 7 || day == Calendar.FRIDAY) {
                    paint2.setColor(highlightColor);
                } else {
                    paint2.setColor(normalColor);
                }
                break;
            case 2:
                if (day == 1 || day == 7 || day == Calendar.FRIDAY) {
                    paint2.setColor(highlightColor);
                } else {
                    paint2.setColor(normalColor);
                }
                break;
            default:
                if (day == 1 || day == 7) {
                    paint2.setColor(highlightColor);
                } else {
                    paint2.setColor(normalColor);
                }
                break;
        }
        return fmt.format(d);
    }

    /**
     * Returns the city-local hour, 0 to 23, of the first hourly entry, or -1 when the data, the
     * list or its iso8601 value is unusable.
     */
    private static int getHourIndex(WeatherData data, Context context) {
        if (data == null) {
            return -1;
        }
        // Entry 0's iso8601 time is the anchor that getCurrentHourIndex counts forward from.
        ArrayList<HashMap<String, String>> hoursList = data.getForecast48();
        if (hoursList != null && hoursList.size() != 0) {
            try {
                String hourStr = formatInZone(
                        "HH", hoursList.get(0).get("iso8601"),
                        data.getLocalTimeOffset(context), 0, context);
                return hourStr == null ? -1
                        : Integer.parseInt(hourStr);
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Returns the current short wind text when NightHelper.shouldUseNightIcons is true and that
     * text is not "", "-" or "--". Otherwise it returns the wind_short of the hourly entry at
     * getCurrentHourIndex, with the same placeholders turned into "". Any exception, such as an
     * index beyond the list, gives "".
     */
    public static String getWindText(Context context, WeatherData data) {
        if (data == null) {
            return "";
        }
        try {
            String description = data.getWindShort();
            if (NightHelper.shouldUseNightIcons(context, data)
                    && description != null && !description.equalsIgnoreCase("-")
                    && !description.equalsIgnoreCase("") && !description.equalsIgnoreCase("--")) {
                return description;
            }
            int index = getCurrentHourIndex(context, data);
            description = "";
            ArrayList<HashMap<String, String>> hoursList = data.getForecast48();
            if (hoursList != null && hoursList.size() > 0) {
                // A missing key yields null here, which the following test turns into "".
                description = hoursList.get(index).get("wind_short");
                if (description == null || description.equalsIgnoreCase("") || description.equalsIgnoreCase("-")
                        || description.equalsIgnoreCase("--")) {
                    description = "";
                }
            }
            return description;
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Passes NightHelper.shouldUseNightIcons as the choice to try the current reading before the
     * hourly one.
     */
    public static String getWindSpeedText(Context context, WeatherData data) {
        return formatWindSpeed(context, data,
                NightHelper.shouldUseNightIcons(context, data));
    }

    /**
     * Formats the current wind speed through WeatherFormatter.WindFormatter and returns it when
     * useCurrent is set and the result is not "-" or "--". Otherwise it formats wind_speed from
     * the hourly entry at getCurrentHourIndex, mapping null and dashes to "--".
     */
    private static String formatWindSpeed(Context context, WeatherData data, boolean useCurrent) {
        if (data == null) {
            return "--";
        }
        try {
            String value = WeatherFormatter.WindFormatter.formatWindSpeed(data.getWindSpeed(), context);
            if (useCurrent && !value.equalsIgnoreCase("--") && !value.equalsIgnoreCase("-")) {
                return value;
            }
            int index = getCurrentHourIndex(context, data);
            value = "--";
            ArrayList<HashMap<String, String>> hoursList = data.getForecast48();
            if (hoursList != null && hoursList.size() > 0) {
                // The hourly value goes through the same formatter as the current one, so both
                // come back in the same units and style.
                value = WeatherFormatter.WindFormatter.formatWindSpeed(hoursList.get(index).get("wind_speed"), context);
                if (value == null || value.equalsIgnoreCase("-") || value.equalsIgnoreCase("--")) {
                    value = "--";
                }
            }
            return value;
        } catch (Exception e) {
        }

        return "--";
    }

    /**
     * Reads only the hourly entry at getCurrentHourIndex; there is no current-reading branch. Null
     * or dashed values become "--", but an empty string is passed through as it is.
     */
    public static String getUvIndex(Context context, WeatherData data) {
        if (data == null) {
            return "--";
        }
        try {
            int index = getCurrentHourIndex(context, data);
            String value = "--";
            ArrayList<HashMap<String, String>> hoursList = data.getForecast48();
            if (hoursList != null && hoursList.size() > 0) {
                value = hoursList.get(index).get("uv_index");
                if (value == null || value.equalsIgnoreCase("-") || value.equalsIgnoreCase("--")) {
                    value = "--";
                }
            }
            return value;
        } catch (Exception e) {
        }

        return "--";
    }

    /**
     * Same lookup as getUvIndex but on the geomag key.
     */
    public static String getGeomagnetic(Context context, WeatherData data) {
        if (data == null) {
            return "--";
        }
        try {
            int index = getCurrentHourIndex(context, data);
            String value = "--";
            ArrayList<HashMap<String, String>> hoursList = data.getForecast48();
            if (hoursList != null && hoursList.size() > 0) {
                value = hoursList.get(index).get("geomag");
                if (value == null || value.equalsIgnoreCase("-") || value.equalsIgnoreCase("--")) {
                    value = "--";
                }
            }
            return value;
        } catch (Exception e) {
        }

        return "--";
    }

    /**
     * Compares today in device zone and locale with each hourly entry's city-local date. The
     * data's air quality (the home screen's air value) is returned only if some entry falls on that
     * day. A null hourly list throws and gives "--".
     */
    public static String getTodayDateLabel(Context context, WeatherData data) {
        if (data == null) {
            return "--";
        }
        try {
            // Today is formatted in the device zone and default locale, while each entry is
            // formatted in the city offset with the app's language code.
            String todayStr = new SimpleDateFormat("d MMMM").format(new Date());
            ArrayList<HashMap<String, String>> hoursList = data.getForecast48();
            for (int i = 0; i < hoursList.size(); i++) {
                HashMap<String, String> item = hoursList.get(i);
                if (item != null) {
                    String itemDate = formatInZoneHighlighted(
                            "d MMMM", item.get("iso8601"),
                            data.getLocalTimeOffset(context), 0,
                            context, null);
                    // The first entry whose date text equals today's, ignoring case, ends the
                    // search.
                    if (itemDate.equalsIgnoreCase(todayStr)) {
                        return data.getAirQuality();
                    }
                }
            }
            return "--";
        } catch (Exception e) {
        }

        return "--";
    }

    /**
     * Private entry points like this one let ForecastFormatter read current values with the
     * useCurrent choice taken from NightHelper.
     */
    private static String getTemperature(Context context, WeatherData data) {
        return getTemperatureValue(context, data,
                NightHelper.shouldUseNightIcons(context, data));
    }

    /**
     * Returns data.getTemperature() when useCurrent is set and it is not null, "", "-" or "--".
     * Otherwise it returns the hourly temperature at getCurrentHourIndex, with the same
     * placeholders folded into "--". It is package-private, so other classes in app.city can pass
     * their own useCurrent.
     */
    static String getTemperatureValue(Context context, WeatherData data, boolean useCurrent) {
        if (data == null) {
            return "--";
        }
        try {
            String value = data.getTemperature();
            if (useCurrent && value != null && !value.equalsIgnoreCase("--") && !value.equalsIgnoreCase("-") && !value.equalsIgnoreCase("")) {
                return value;
            }
            int index = getCurrentHourIndex(context, data);
            value = "--";
            ArrayList<HashMap<String, String>> hoursList = data.getForecast48();
            if (hoursList != null && hoursList.size() > 0) {
                value = hoursList.get(index).get("temperature");
                if (value == null || value.equalsIgnoreCase("-") || value.equalsIgnoreCase("--") || value.equalsIgnoreCase("")) {
                    value = "--";
                }
            }
            return value;
        } catch (Exception e) {
        }

        return "--";
    }

    private static String getDewPoint(Context context, WeatherData data) {
        return getDewPointValue(context, data, NightHelper.shouldUseNightIcons(context, data));
    }

    /**
     * Same current-then-hourly pattern as getTemperatureValue, on data.getDewPoint() and the
     * dew_point key.
     */
    private static String getDewPointValue(Context context, WeatherData data, boolean useCurrent) {
        if (data == null) {
            return "--";
        }
        try {
            String value = data.getDewPoint();
            if (useCurrent && value != null && !value.equalsIgnoreCase("--") && !value.equalsIgnoreCase("-") && !value.equalsIgnoreCase("")) {
                return value;
            }
            int index = getCurrentHourIndex(context, data);
            value = "--";
            ArrayList<HashMap<String, String>> hoursList = data.getForecast48();
            if (hoursList != null && hoursList.size() > 0) {
                value = hoursList.get(index).get("dew_point");
                if (value == null || value.equalsIgnoreCase("-") || value.equalsIgnoreCase("--") || value.equalsIgnoreCase("")) {
                    value = "--";
                }
            }
            return value;
        } catch (Exception e) {
        }

        return "--";
    }

    private static String getComfort(Context context, WeatherData data) {
        return getComfortValue(context, data, NightHelper.shouldUseNightIcons(context, data));
    }

    /**
     * Same current-then-hourly pattern for data.getComfort() and the comfort key.
     */
    private static String getComfortValue(Context context, WeatherData data, boolean useCurrent) {
        if (data == null) {
            return "--";
        }
        try {
            String value = data.getComfort();
            if (useCurrent && value != null && !value.equalsIgnoreCase("--") && !value.equalsIgnoreCase("-") && !value.equalsIgnoreCase("")) {
                return value;
            }
            int index = getCurrentHourIndex(context, data);
            value = "--";
            ArrayList<HashMap<String, String>> hoursList = data.getForecast48();
            if (hoursList != null && hoursList.size() > 0) {
                value = hoursList.get(index).get("comfort");
                if (value == null || value.equalsIgnoreCase("-") || value.equalsIgnoreCase("--") || value.equalsIgnoreCase("")) {
                    value = "--";
                }
            }
            return value;
        } catch (Exception e) {
        }

        return "--";
    }

    /**
     * Finds which hourly entry covers the current city hour by counting steps around a 24-hour
     * clock from the hour of the first entry. With the first entry at 14 and now 16, nextHour is
     * 17 and the loop steps 14→15→16→17, so walk is 3 and the index is 2, the 16:00 entry. With
     * the first entry at 22 and now 1, the steps 22→23→0→1→2 give index 3.
     */
    public static int getCurrentHourIndex(Context context, WeatherData data) {
        String hourStr = formatCurrentTime(context, data, 3);
        // Type 3 is always "HH", so the text parses as 0 to 23; an unreadable time counts as hour
        // 0.
        int currentHour = !hourStr.equalsIgnoreCase("--") ? Integer.parseInt(hourStr) : 0;
        // Count the hours from the first forecast hour up to the hour after the current one
        int firstForecastHour = getHourIndex(data, context);
        int nextHour = (currentHour + 1) % 24;
        int walk = 0;
        int i = firstForecastHour;
        // The loop ends within 24 steps because nextHour is 0 to 23 and i wraps modulo 24. A -1
        // from getHourIndex just starts the count one step before 0.
        while (i != nextHour) {
            i = (i + 1) % 24;
            walk++;
        }
        // Subtracting one turns steps to the next hour into steps to the current hour. When the
        // first entry's hour already equals nextHour the walk is 0, and the index is held at 0.
        int index = walk - 1;
        return index < 0 ? 0 : index;
    }

    /**
     * Picks the first forecast slot hour of 2, 8, 14 or 20 that is not earlier than hour. Hours 21
     * to 23 fall past every slot and map to 2, the next day's first slot; so 9 gives 14 and 22
     * gives 2.
     */
    public static int nearestForecastSlot(int hour) {
        int defaultSlot = 2;
        int bestSlot = -1;

        if (hour <= 2) {
            bestSlot = 2;
        }
        if (bestSlot == -1 && hour <= 8) {
            bestSlot = 8;
        }
        if (bestSlot == -1 && hour <= 14) {
            bestSlot = 14;
        }
        if (bestSlot == -1 && hour <= 20) {
            bestSlot = 20;
        }
        if (bestSlot == -1) {
            bestSlot = defaultSlot;
        }
        return bestSlot;
    }

    // ══════════════════════════════════════════════════════════════
    // Static inner class: ShadowDrawer
    // ══════════════════════════════════════════════════════════════

    public static class ShadowDrawer {

        // ── main shadow method ────────────────────────────────────────────────────

        public static void drawCardShadow(Context c, Canvas canvas,
                int w, int h, int radius, int shadowDepthPx, int shadowOffsetPx) {
            // Draws a card's shadow as two black fills: the card body, whose height is h minus
            // shadowOffsetPx, at half of shadowDepthPx as alpha, and the band beneath it at 0.81
            // of it, so the bottom band reads darker. With depth 40 the alphas are 20 and 32.
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // The casts truncate, so depth 3 gives alphas 1 and 2.
            int innerSoftness = (int) (shadowDepthPx * 0.5f);
            int outerSoftness = (int) (shadowDepthPx * 0.81f);

            // Path.op needs API level 19, so older devices build the band as its own strip instead
            // of subtracting one path from another.
            if (Build.VERSION.SDK_INT >= 19) {
                float rad = radius;
                float widthF = w;
                float heightF = h;

                Path innerCut = buildRoundedPath(0.0f, 0.0f,
                        widthF, heightF - shadowOffsetPx, rad, rad,
                        true, true, true, true);

                // Full-height outline with all four corners rounded; the body path above it is the
                // same shape cut short by the offset.
                Path innerOutline = buildRoundedPath(0.0f, 0.0f,
                        widthF, heightF, rad, rad,
                        true, true, true, true);
                Path shadowRing = new Path();

                // XOR of the full outline and the shorter body leaves only the area the full one
                // covers: the bottom band plus the slivers beside the body's rounded bottom
                // corners. The two fills therefore meet without overlapping.
                shadowRing.op(innerOutline, innerCut, Path.Op.XOR);

                // setARGB takes alpha first; the colour channels are all zero, so only the alpha
                // changes between the two fills.
                paint.setARGB(outerSoftness, 0, 0, 0);
                canvas.drawPath(shadowRing, paint);
                paint.setARGB(innerSoftness, 0, 0, 0);
                canvas.drawPath(innerCut, paint);
            } else {
                // buildRoundedPath caps each radius at half the height, so a thin strip gets
                // shallow corners: with shadowOffsetPx 6 and radius 12 the strip's vertical radius
                // becomes 3.
                float rad = radius;
                float widthF = w;
                float heightF = h;

                // Body above the shadow strip
                Path topPath = buildRoundedPath(0.0f, 0.0f,
                        widthF, heightF - shadowOffsetPx, rad, rad,
                        true, true, false, false);
                // Shadow strip along the bottom edge
                Path bottomPath = buildRoundedPath(0.0f, heightF - shadowOffsetPx,
                        widthF, heightF, rad, rad,
                        false, false, true, true);

                paint.setARGB(outerSoftness, 0, 0, 0);
                canvas.drawPath(bottomPath, paint);
                paint.setARGB(innerSoftness, 0, 0, 0);
                canvas.drawPath(topPath, paint);
            }
        }

        /**
         * Fills the whole w by h area from the origin with all four corners rounded, in black at
         * the given alpha.
         */
        public static void drawSimpleShadow(Context c, Canvas canvas,
                int w, int h, int radius, int alpha) {
            drawRoundedRect(c, canvas, w, h, radius, alpha,
                    true, true, true, true);
        }

        // ── drawing helpers ───────────────────────────────────────────────────────

        /**
         * Fills a rounded rectangle in black with the given alpha.
         *
         * @param alpha fill alpha (0=transparent, 255=opaque)
         */
        public static void drawRoundedRect(Context c, Canvas canvas,
                int w, int h, int r, int alpha,
                boolean tl, boolean tr, boolean br, boolean bl) {
            // Both branches end by filling the path from buildRoundedPath in black at alpha; the
            // four corner flags decide which corners are curved.
            Paint sp = new Paint();
            sp.setAntiAlias(true);

            if (Build.VERSION.SDK_INT >= 19) {
                float rx = r, ry = r;
                Path inner = buildRoundedPath(0, 0, w, h, rx, ry, tl, tr, br, bl);
                Path outer = new Path();
                canvas.drawPath(outer, sp);

                sp.setARGB(alpha, 0, 0, 0);
                canvas.drawPath(inner, sp);
            } else {
                float rx = r, ry = r;
                Path outer = buildRoundedPath(0, 0, w, h, rx, ry, tl, tr, br, bl);
                sp.setARGB(alpha, 0, 0, 0);
                canvas.drawPath(outer, sp);
            }
        }

        /**
         * Builds a corner-aware rounded rectangle path.
         * Corners flagged false are drawn square.
         */
        private static Path buildRoundedPath(float left, float top, float right, float bottom,
                float rx, float ry,
                boolean tl, boolean tr, boolean br, boolean bl) {
            // Traces the outline counter-clockwise on screen from the right edge using relative
            // moves, with a quadratic curve for each rounded corner whose control point is the
            // corner itself. For left 0, top 0, right 100, bottom 40 with both radii 30, ry is
            // capped at 20, the top and bottom runs are 40 and the side runs are 0.
            Path path = new Path();

            // Negative radii are treated as square corners.
            if (rx < 0.0f) {
                rx = 0.0f;
            }
            if (ry < 0.0f) {
                ry = 0.0f;
            }
            float width = right - left;
            float height = bottom - top;
            // Capping at half the width and height keeps the straight runs below from going
            // negative, which would fold the outline back on itself.
            if (rx > width / 2.0f) {
                rx = width / 2.0f;
            }
            if (ry > height / 2.0f) {
                ry = height / 2.0f;
            }
            // With width 100 and rx 30 the straight top and bottom runs are 40.
            float widthMinusCorners = width - (rx * 2.0f);
            float heightMinusCorners = height - (2.0f * ry);

            // Start at top-right corner, just below the corner radius
            path.moveTo(right, top + ry);

            // ── top-right corner ──────────────────────────────────────────────
            if (tr) {
                // The control point is the corner (right, top); the curve ends rx to its left on
                // the top edge.
                path.rQuadTo(0.0f, -ry, -rx, -ry);
            } else {
                // Square corner: go up to the corner then across
                path.rLineTo(0.0f, -ry);
                // A square corner walks the same two legs through the corner point, so it ends
                // where the curve would and the next relative moves still line up.
                path.rLineTo(-rx, 0.0f);
            }

            // ── top edge, top-left corner ─────────────────────────────────────
            path.rLineTo(-widthMinusCorners, 0.0f);

            // Top-left mirrors the top-right case: the curve bends through (left, top) and ends ry
            // below it.
            if (tl) {
                path.rQuadTo(-rx, 0.0f, -rx, ry);
            } else {
                path.rLineTo(-rx, 0.0f);
                path.rLineTo(0.0f, ry);
            }

            // ── left edge, bottom-left corner ─────────────────────────────────
            path.rLineTo(0.0f, heightMinusCorners);

            // Bottom-left bends through (left, bottom) and ends rx to its right.
            if (bl) {
                path.rQuadTo(0.0f, ry, rx, ry);
            } else {
                path.rLineTo(0.0f, ry);
                path.rLineTo(rx, 0.0f);
            }

            // ── bottom edge, bottom-right corner ──────────────────────────────
            path.rLineTo(widthMinusCorners, 0.0f);

            // Bottom-right bends through (right, bottom) and ends ry above it, back on the right
            // edge.
            if (br) {
                path.rQuadTo(rx, 0.0f, rx, -ry);
            } else {
                path.rLineTo(rx, 0.0f);
                path.rLineTo(0.0f, -ry);
            }

            // ── right edge back to start ──────────────────────────────────────
            path.rLineTo(0.0f, -heightMinusCorners);
            // Closing joins the outline back to its start at (right, top + ry).
            path.close();

            return path;
        }
    }

    // ══════════════════════════════════════════════════════════════
    // Static inner class: NightHelper
    // ══════════════════════════════════════════════════════════════

    public static class NightHelper {

        /**
         * Returns true exactly when the temp-provider setting is 0, for every city. For a city
         * other than the location city it tests the setting at once. For the location city it
         * first reads the city coordinates and the device location from
         * DataUpdateService.findLocation before the same test. Any exception or OutOfMemoryError
         * in that step is swallowed and the test still runs.
         */
        public static boolean shouldUseNightIcons(Context context, WeatherData data) {
            double cityLat;
            double cityLon;
            double userLat;
            double userLon;
            if (!SavedCities.isLocationCity(data)) {
                if (SettingsStore.getTempProvider(context) == 0) {
                    return true;
                }
                return false;
            }
            try {
                cityLat = Double.valueOf(data.getLatitude());
                cityLon = Double.valueOf(data.getLongitude());
                // A null location makes the next line throw, and the catch below absorbs it.
                Location deviceLoc = DataUpdateService.findLocation();
                userLat = deviceLoc.getLatitude();
                userLon = deviceLoc.getLongitude();
                // Haversine term between the device and the city; the result is not used
                double userLatRad = (userLat * 3.141592653589793d) / 180.0d;
                double cityLatRad = (cityLat * 3.141592653589793d) / 180.0d;
                double deltaLatHalf = (userLatRad - cityLatRad) / 2.0d;
                double halfLatSine = Math.sin(deltaLatHalf);
                double halfLatSine2 = Math.sin(deltaLatHalf) * halfLatSine;
                double cosLat1 = Math.cos(cityLatRad);
                double cosLat2 = Math.cos(userLatRad);
                double userLonRad = (userLon * 3.141592653589793d) / 180.0d;
                double cityLonRad = (cityLon * 3.141592653589793d) / 180.0d;
                double deltaLonHalf = (userLonRad - cityLonRad) / 2.0d;
                double halfLonSine = Math.sin(deltaLonHalf);
                double a = halfLatSine2 + ((cosLat1 * cosLat2) * (Math.sin(deltaLonHalf) * halfLonSine));
                Math.atan2(Math.sqrt(a), Math.sqrt(1.0d - a));
            } catch (Exception e) {
            } catch (OutOfMemoryError e2) {
            }
            if (SettingsStore.getTempProvider(context) == 0) {
                return true;
            }
            return false;
        }

        /**
         * Picks the trailing UTC offset out of formatted text: it takes the last six characters
         * and, if they hold no colon, the last five instead. "T10:15+02:00" gives "+02:00";
         * "T10:15+0200" gives "5+0200" first and then "+0200". Input shorter than six characters
         * throws StringIndexOutOfBoundsException.
         */
        public static String trimTimeZone(String tz) {
            String offset = tz.substring(tz.length() - 6);

            if (!offset.contains(":")) {
                offset = tz.substring(tz.length() - 5);
            }
            return offset;
        }

        /**
         * Matches case-insensitively, and names with no mapping pass through unchanged, so day
         * names stay as they are.
         */
        public static String toDayIcon(String input) {
            // Converts night icon names to their daytime equivalents

            if (input == null) {
                return "cw_no_report_icon";
            }

            // night_c and night_clear both map to sunny.
            if (input.equalsIgnoreCase("night_c")) {
                return "sunny";
            }

            if (input.equalsIgnoreCase("night_clear")) {
                return "sunny";
            }

            if (input.equalsIgnoreCase("night_high_clouds")) {
                return "high_clouds";
            }

            if (input.equalsIgnoreCase("night_mc")) {
                return "mostly_cloudy";
            }

            if (input.equalsIgnoreCase("night_mostly_clear")) {
                return "mostly_sunny";
            }

            // night_mostly_cloudy maps to cloudy, so mostly_cloudy converted to night and back
            // comes out as cloudy.
            if (input.equalsIgnoreCase("night_mostly_cloudy")) {
                return "cloudy";
            }

            if (input.equalsIgnoreCase("night_partly_cloudy")) {
                return "partly_cloudy";
            }

            if (input.equalsIgnoreCase("night_sprinkles")) {
                return "sprinkles";
            }

            if (input.equalsIgnoreCase("night_thunderstorms")) {
                return "tstorms";
            }
            return input;
        }

        /**
         * Null gives cw_no_report_icon, and so do early_fog and sandstorm. Unmapped names,
         * including names already in night form, pass through unchanged, so applying it twice is
         * harmless.
         */
        public static String toNightIcon(String input) {
            // Converts daytime icon names to their nighttime equivalents

            if (input == null) {
                return "cw_no_report_icon";
            }

            if (input.equalsIgnoreCase("cloudy")) {
                return "night_mostly_cloudy";
            }

            if (input.equalsIgnoreCase("early_fog")) {
                return "cw_no_report_icon";
            }

            if (input.equalsIgnoreCase("high_clouds")) {
                return "night_high_clouds";
            }

            if (input.equalsIgnoreCase("mostly_cloudy")) {
                return "night_mostly_cloudy";
            }

            if (input.equalsIgnoreCase("mostly_sunny")) {
                return "night_mostly_clear";
            }

            if (input.equalsIgnoreCase("partly_cloudy")) {
                return "night_partly_cloudy";
            }

            if (input.equalsIgnoreCase("passing_clouds")) {
                return "night_high_clouds";
            }

            if (input.equalsIgnoreCase("sandstorm")) {
                return "cw_no_report_icon";
            }

            if (input.equalsIgnoreCase("showers")) {
                return "night_sprinkles";
            }

            if (input.equalsIgnoreCase("sprinkles")) {
                return "night_sprinkles";
            }

            if (input.equalsIgnoreCase("sunny")) {
                return "night_clear";
            }

            if (input.equalsIgnoreCase("tstorms")) {
                return "night_thunderstorms";
            }
            return input;
        }
    }

    // ══════════════════════════════════════════════════════════════
    // Static inner class: ForecastFormatter
    // ══════════════════════════════════════════════════════════════

    public static class ForecastFormatter {

        /**
         * formatWithPatternOffset already catches and returns " ", so the result here is the label
         * or a single space.
         */
        public static String getDayLabel(Context context, WeatherData data, int dayOffset) {
            //Returns the "d MMMM" date label of today shifted by the given number of days
            String str = "";
            try {
                return formatWithPatternOffset(context, data, "d MMMM", dayOffset);
            } catch (Exception e) {
            }
            return str;
        }

        /**
         * Shifts the first daily entry's date by daysAhead days and formats it as "d MMMM" in the
         * city offset, without paint. Missing data, an empty list or any other failure gives null.
         */
        public static String getDayDate(Context context, WeatherData data, int daysAhead) {
            //Returns the "d MMMM" date label of the first forecast day shifted by the given number of days
            String result = null;
            try {
                ArrayList<HashMap<String, String>> daysList = data.getForecast15();
                return formatInZoneHighlighted(
                        "d MMMM", daysList.get(0).get("iso8601"),
                        data.getLocalTimeOffset(context),
                        86400 * daysAhead * 1000, context, null);
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * Finds today's position in the daily list by comparing today's "d MMMM" label with the
         * first entry's date stepped forward i days. The list is treated as consecutive days from
         * entry 0, so if entry 0 is yesterday, i=1 matches and 1 is returned. No match, or any
         * failure, gives -1.
         */
        public static int getTodayIndex(Context context, WeatherData data) {
            try {
                String currentDayLabel = getDayLabel(context, data, 0);
                int forecastCount = data.getForecast15().size();
                for (int i = 0; i < forecastCount; i++) {
                    String forecastDayLabel = getDayDate(context, data, i);
                    if (currentDayLabel != null && forecastDayLabel != null
                            && currentDayLabel.equalsIgnoreCase(forecastDayLabel)) {
                        return i;
                    }
                }
            } catch (Exception e) {
            }
            return -1;
        }

        /**
         * Same matching with tomorrow's label. The loop stops before the last entry, so a tomorrow
         * that is only the final entry returns -1.
         */
        public static int getNextDayIndex(Context context, WeatherData data) {
            try {
                int forecastCount = data.getForecast15().size();
                String tomorrowLabel = getDayLabel(context, data, 1);
                for (int i = 0; i < forecastCount - 1; i++) {
                    String forecastDayLabel = getDayDate(context, data, i);
                    if (tomorrowLabel != null && forecastDayLabel != null
                            && tomorrowLabel.equalsIgnoreCase(forecastDayLabel)) {
                        return i;
                    }
                }
            } catch (Exception e) {
            }
            return -1;
        }

        // ── next day ──────────────────────────────────────────────────────────────

        public static String getTodayIconName(Context context, WeatherData data) {
            // The readers in this group pass getNextDayIndex, so they describe the daily entry
            // that matches tomorrow. When that index is -1, the index readers end in their catch
            // and return their own placeholder.
            return getIconNameForDay(data, getNextDayIndex(context, data));
        }

        public static String getTodayDescription(Context context, WeatherData data) {
            return getDescriptionAt(context, data, getNextDayIndex(context, data));
        }

        /**
         * Returns the high temperature of that entry; getNextDayLabel below returns its low.
         */
        public static String getTodayLabel(Context context, WeatherData data, boolean convert) {
            return getHighTempAt(context, data, getNextDayIndex(context, data), convert);
        }

        public static String getNextDayLabel(Context context, WeatherData data, boolean convert) {
            return getLowTempAt(context, data, getNextDayIndex(context, data), convert);
        }

        public static String getTodayPrecipProbability(Context context, WeatherData data) {
            return getPrecipProbabilityAt(data, getNextDayIndex(context, data));
        }

        public static String getTodayWindSpeed(Context context, WeatherData data) {
            return getWindSpeedAt(context, data, getNextDayIndex(context, data));
        }

        public static String getTodayWindSpeedText(Context context, WeatherData data) {
            // unescapeHtml4 turns HTML entities in the stored wind text, such as &amp;, back into
            // characters.
            return org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(getWindShortAt(context, data, getNextDayIndex(context, data)));
        }

        public static String getTodayWindLongText(Context context, WeatherData data) {
            return org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(getWindLongAt(context, data, getNextDayIndex(context, data)));
        }

        public static String getTodayIcon(Context context, WeatherData data) {
            // Hands the tomorrow index to WeatherFormatter.formatHourlyPressure unchanged.
            return WeatherFormatter.formatHourlyPressure(data, context, getNextDayIndex(context, data));
        }

        // ── current (today) ───────────────────────────────────────────────────────

        public static String getCurrentIconName(Context context, WeatherData data) {
            // This group passes getTodayIndex, the daily entry whose date matches today in the
            // city.
            return getIconNameForDay(data, getTodayIndex(context, data));
        }

        public static String getCurrentDescription(Context context, WeatherData data) {
            return getDescriptionAt(context, data, getTodayIndex(context, data));
        }

        public static String getCurrentLabel(Context context, WeatherData data, boolean convert) {
            return getHighTempAt(context, data, getTodayIndex(context, data), convert);
        }

        /**
         * Steps one entry before today; when today is index 0 or not found, the index is negative
         * and getHighTempAt returns "--".
         */
        public static String getPreviousLabel(Context context, WeatherData data, boolean convert) {
            return getHighTempAt(context, data, getTodayIndex(context, data) - 1, convert);
        }

        public static String getCurrentPrecipProbability(Context context, WeatherData data) {
            return getPrecipProbabilityAt(data, getTodayIndex(context, data));
        }

        public static String getCurrentWindSpeed(Context context, WeatherData data) {
            return getWindSpeedAt(context, data, getTodayIndex(context, data));
        }

        public static String getCurrentWindSpeedText(Context context, WeatherData data) {
            return org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(getWindShortAt(context, data, getTodayIndex(context, data)));
        }

        public static String getCurrentWindLongText(Context context, WeatherData data) {
            return org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(getWindLongAt(context, data, getTodayIndex(context, data)));
        }

        public static String getCurrentIcon(Context context, WeatherData data) {
            return WeatherFormatter.formatHourlyPressure(data, context, getTodayIndex(context, data));
        }

        // ── by index ──────────────────────────────────────────────────────────────

        public static String getUpdateStatus(Context context, WeatherData data) {

            // Builds the title-cased label, a space and the time, plus an AM/PM marker in 12-hour
            // mode. The stored update key is in seconds, so appending "000" makes milliseconds:
            // "1234" becomes "1234000". In 24-hour mode the marker pattern is "" and nothing is
            // added. A "0" key, a null city offset or any failure gives the label followed by
            // "--:--".
            String label = context.getResources().getString(ResourceIds.getStringResId(context, "key_update_active2"));
            if (data == null) {
                // Title-casing happens only inside the try, so this early return keeps the
                // resource text as it is.
                return label + "--:--";
            }
            try {
                label = WeatherUtils.toTitleCase(label);
                String updateTime = data.getLastUpdateKey();
                if (updateTime.equalsIgnoreCase("0")) {
                    return label + "--:--";
                }
                if (data.getLocalTimeOffset(context) == null) {
                    return label + "--:--";
                }
                String millis = updateTime + "000";
                // The pattern ends in an offset such as +0200, so trimTimeZone yields the device's
                // current offset and the update time is shown in the device zone rather than the
                // city's.
                String timezone = NightHelper.trimTimeZone(
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ").format(new Date()));
                String hhmm = formatTime(millis, timezone, getTimeFormat(context, 4));
                String ampm = formatTime(millis, timezone, getTimeFormat(context, 2));
                String result = label + " " + hhmm;

                // An empty marker means 24-hour mode, so only the hour and minutes are shown.
                if (ampm != null && !ampm.equalsIgnoreCase("")) {
                    result = result + " " + ampm.toUpperCase();
                }

                return result;
            } catch (Exception e) {
            }

            return label + "--:--";
        }

        /**
         * Prefers description_air, then description_temp, each with a trailing period, and
         * otherwise the plain description. All three are HTML-unescaped, and "" or "-" count as
         * absent. A missing description returns "--" even when the other two are set, and an index
         * past the list also gives "--".
         */
        public static String getDescriptionAt(Context context, WeatherData data, int dayIndex) {
            if (data == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> daysList = data.getForecast15();
            if (daysList == null || daysList.size() <= dayIndex) {
                return "--";
            }
            try {
                HashMap<String, String> dayData = daysList.get(dayIndex);
                String description = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(dayData.get("description"));
                if (description == null) {
                    return "--";
                }
                String windsDesc = dayData.get("description_air");
                if (windsDesc != null) {
                    windsDesc = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(windsDesc);
                }
                String tempDesc = dayData.get("description_temp");
                if (tempDesc != null) {
                    tempDesc = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(tempDesc);
                }
                // The air text wins over the temperature text when both are present.
                if (windsDesc != null && !windsDesc.equalsIgnoreCase("-") && !windsDesc.equalsIgnoreCase("")) {
                    return windsDesc + ".";
                }
                if (tempDesc != null && !tempDesc.equalsIgnoreCase("-") && !tempDesc.equalsIgnoreCase("")) {
                    return tempDesc + ".";
                }
                return description;
            } catch (Exception e) {
                return "--";
            }
        }

        /**
         * Reads low_temp from the daily entry and, with convert set, passes it through
         * WeatherFormatter.TemperatureConverter.formatTemperature.
         */
        public static String getLowTempAt(
                Context context, WeatherData data, int dayIndex, boolean convert) {
            if (data == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> daysList = data.getForecast15();
            if (daysList == null || daysList.size() <= dayIndex) {
                return "--";
            }
            try {
                String value = "" + daysList.get(dayIndex).get("low_temp");
                if (convert) {
                    value = WeatherFormatter.TemperatureConverter.formatTemperature(value, context);
                }
                return value;
            } catch (Exception e) {
            }
            return "--";
        }

        /**
         * Same priority as getDescriptionAt but on current conditions through getCurrentValue,
         * without HTML unescaping. Null data gives "" and a failure gives null, so callers may
         * need their own null check.
         */
        public static String getDescriptionText(WeatherData data) {
            if (data == null) {
                return "";
            }
            try {
                String full = data.getCurrentValue("description");
                if (full == null) {
                    return "--";
                }

                String airDesc = data.getCurrentValue("description_air");
                String tempDesc = data.getCurrentValue("description_temp");

                if (airDesc != null && !airDesc.equalsIgnoreCase("-") && !airDesc.equalsIgnoreCase("")) {
                    return airDesc + ".";
                } else if (tempDesc != null && !tempDesc.equalsIgnoreCase("-") && !tempDesc.equalsIgnoreCase("")) {
                    return tempDesc + ".";
                }

                return full;
            } catch (Exception e) {
            }

            return null;
        }

        /**
         * Reads current conditions, preferring description_precip, then description_sky, each with
         * a trailing period, and otherwise the plain description.
         */
        public static String getPrecipDescription(WeatherData data) {
            if (data == null) return "";
            try {
                String full = data.getCurrentValue("description");
                if (full == null) return "--";

                String precipDesc = data.getCurrentValue("description_precip");
                String skyDesc = data.getCurrentValue("description_sky");

                if (precipDesc != null && !precipDesc.equalsIgnoreCase("-")
                        && !precipDesc.equalsIgnoreCase("")) {
                    return precipDesc + ".";
                } else if (skyDesc != null && !skyDesc.equalsIgnoreCase("-")
                        && !skyDesc.equalsIgnoreCase("")) {
                    return skyDesc + ".";
                }
                return full;
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Puts the temperature text in front of the precipitation or sky text when both are set,
         * so "Mild" and "Light rain" give "Mild. Light rain.". Temperature text alone is never
         * returned. With neither precipitation nor sky text the plain description is used.
         */
        public static String getCombinedDescription(WeatherData data) {
            if (data == null) {
                return "--";
            }
            try {
                String full = data.getCurrentValue("description");
                if (full == null) {
                    return "--";
                }

                String airDesc = data.getCurrentValue("description_air"); //not used in the String
                String tempDesc = data.getCurrentValue("description_temp");
                String precipDesc = data.getCurrentValue("description_precip");
                String skyDesc = data.getCurrentValue("description_sky");

                if (precipDesc != null && !precipDesc.equalsIgnoreCase("-")
                        && !precipDesc.equalsIgnoreCase("")) {
                    if (tempDesc != null && !tempDesc.equalsIgnoreCase("-")
                            && !tempDesc.equalsIgnoreCase("")) {
                        return tempDesc + ". " + precipDesc + ".";
                    }
                    return precipDesc + ".";
                } else if (skyDesc != null && !skyDesc.equalsIgnoreCase("-")
                        && !skyDesc.equalsIgnoreCase("")) {
                    if (tempDesc != null && !tempDesc.equalsIgnoreCase("-")
                            && !tempDesc.equalsIgnoreCase("")) {
                        return tempDesc + ". " + skyDesc + ".";
                    }
                    return skyDesc + ".";
                }

                return full;
            } catch (Exception e) {
            }

            return "--";
        }

        /**
         * Returns the wind text from getWindText in upper case, and "--" for null data.
         */
        public static String getTodayDescriptionUpper(Context context, WeatherData data) {
            if (data == null) {
                return "--";
            }
            try {
                String windText = WeatherFormatter2.getWindText(context, data);
                if (windText == null) {
                    return "--";
                }
                return windText.toUpperCase();
            } catch (Exception e) {
            }

            return "--";
        }

        /**
         * Returns the wind speed text from getWindSpeedText, with "--" in place of null.
         */
        public static String getTodayIconTranslated(Context context, WeatherData data) {
            if (data == null) {
                return "--";
            }
            try {

                String windSpeed = WeatherFormatter2.getWindSpeedText(context, data);
                return windSpeed != null ? windSpeed : "--";
            } catch (Exception e) {
            }

            return "--";
        }

        /**
         * Takes comfort from the current-or-hourly lookup and converts it with the temperature
         * formatter when convert is set.
         */
        public static String getTodayComfort(Context context, WeatherData data, boolean convert) {
            if (data == null) {
                return "--";
            }
            try {
                String comfort = WeatherFormatter2.getComfort(context, data);
                if (comfort == null) {
                    comfort = "--";
                } else if (convert) {
                    comfort = WeatherFormatter.TemperatureConverter.formatTemperature(comfort, context);
                }

                return comfort;
            } catch (Exception e) {
            }

            return "--";
        }

        /**
         * Takes the temperature from the current-or-hourly lookup and converts it the same way as
         * getTodayComfort.
         */
        public static String getTodayDescriptionLocalized(
                Context context, WeatherData data, boolean convert) {
            if (data == null) {
                return "--";
            }
            try {
                String value = WeatherFormatter2.getTemperature(context, data);
                if (value == null) {
                    value = "--";
                } else if (convert) {
                    value = WeatherFormatter.TemperatureConverter.formatTemperature(value, context);
                }
                return value;
            } catch (Exception e) {
            }

            return "--";
        }

        public static String getTodayHumidity(Context context, WeatherData data) {
            return getHumidityValue(context, data,
                    NightHelper.shouldUseNightIcons(context, data));
        }

        /**
         * In effect reads humidity only from the hourly entry at getCurrentHourIndex, where null,
         * "" and dashes become "--".
         */
        public static String getHumidityValue(Context context, WeatherData data, boolean useCurrent) {
            if (data == null) {
                return "--";
            }

            try {
                // The current value is a fixed placeholder, so the forecast hour is always used
                String value = "-";
                if (useCurrent && value != null && !value.equalsIgnoreCase("-") && !value.equalsIgnoreCase("--") && !value.equalsIgnoreCase("")) {
                    return value;
                }

                int index = getCurrentHourIndex(context, data);
                value = "--";

                ArrayList<HashMap<String, String>> hours = data.getForecast48();
                if (hours != null && hours.size() > 0) {
                    value = hours.get(index).get("humidity");
                    if (value == null || value.equalsIgnoreCase("") || value.equalsIgnoreCase("-") || value.equalsIgnoreCase("--")) {
                        value = "--";
                    }
                }

                return value;
            } catch (Exception e) {
            }

            return "--";
        }

        /**
         * Takes the dew point from the current-or-hourly lookup and converts it with the
         * temperature formatter when convert is set.
         */
        public static String getTodayDewPoint(Context context, WeatherData data, boolean convert) {
            if (data == null) {
                return "--";
            }
            try {
                String dp = getDewPoint(context, data);
                if (dp == null) {
                    dp = "--";
                } else if (convert) {
                    dp = WeatherFormatter.TemperatureConverter.formatTemperature(dp, context);
                }

                return dp;
            } catch (Exception e) {
            }

            return "--";
        }

        public static String getTodayVisibility(Context context, WeatherData data) {
            return getVisibilityValue(context, data,
                    NightHelper.shouldUseNightIcons(context, data));
        }

        /**
         * Formats visibility with WeatherFormatter.formatDistanceRounded, first from the current
         * reading and otherwise from the hourly entry at getCurrentHourIndex.
         */
        public static String getVisibilityValue(Context context, WeatherData data, boolean useCurrent) {
            if (data == null) {
                return "--";
            }

            try {
                String value = WeatherFormatter.formatDistanceRounded(data.getVisibility(), context);
                // If the current visibility is not used or invalid, take the forecast hour matching the current time.
                if (!useCurrent || value.equalsIgnoreCase("--") || value.equalsIgnoreCase("-")) {
                    int index = getCurrentHourIndex(context, data);
                    value = "--";

                    ArrayList<HashMap<String, String>> hours = data.getForecast48();
                    if (hours != null && hours.size() > 0) {
                        value = WeatherFormatter.formatDistanceRounded(hours.get(index).get("visibility"), context);
                        // In the hourly branch a formatted "0" also counts as missing and becomes
                        // "--".
                        if (value == null || value.equalsIgnoreCase("0") || value.equalsIgnoreCase("-") || value.equalsIgnoreCase("--")) {
                            value = "--";
                        }
                    }
                }
                return value;
            } catch (Exception e) {
            }

            return "--";
        }

        /**
         * Reads precip_prob from the hourly entry only, with no current-reading branch.
         */
        public static String getTodayPrecipChance(Context context, WeatherData data) {
            if (data == null) {
                return "--";
            }
            try {
                int index = getCurrentHourIndex(context, data);
                String value = "--";

                ArrayList<HashMap<String, String>> hours = data.getForecast48();
                if (hours != null && hours.size() > 0) {
                    value = hours.get(index).get("precip_prob");
                    if (value == null || value.equalsIgnoreCase("-") || value.equalsIgnoreCase("--")) {
                        value = "--";
                    }
                }

                return value;
            } catch (Exception e) {
            }

            return "--";
        }

        public static String getTodayIconKey(WeatherData data, Context context) {
            return getIconKey(data, context,
                    NightHelper.shouldUseNightIcons(context, data));
        }

        /**
         * Chooses an icon name from the current reading when useCurrent is set and it is a real
         * icon, and otherwise from the hourly entry. It then forces the day or night form by
         * comparing the city's current minute of the day with sunrise and sunset from
         * LocalTimeConverter. A missing hourly list or icon gives "empty"; if the time or either
         * sun time can't be read, the chosen name is returned as it is.
         */
        public static String getIconKey(WeatherData data, Context context, boolean useCurrent) {
            String key = "empty";
            if (data == null) {
                return "empty";
            }

            try {
                String currentKey = data.getIconName();
                // cw_no_report_icon is treated like an empty name, so the hourly icon is tried
                // instead.
                if (useCurrent && currentKey != null && !currentKey.equalsIgnoreCase("") && !currentKey.equalsIgnoreCase("cw_no_report_icon")) {
                    key = currentKey;
                } else {
                    // Otherwise take the icon of the forecast hour matching the current time.
                    int index = getCurrentHourIndex(context, data);

                    ArrayList<HashMap<String, String>> hours = data.getForecast48();
                    if (hours == null || hours.size() <= 0) {
                        return "empty";
                    }
                    String hourKey = hours.get(index).get("icon_name");
                    if (hourKey == null || hourKey.equalsIgnoreCase("") || hourKey.equalsIgnoreCase("cw_no_report_icon")) {
                        return "empty";
                    }
                    key = hourKey;
                }

                // If the time of day is unknown, return current key
                String tod = formatCurrentTime(context, data, 3);
                if (tod.equalsIgnoreCase("--") || tod.equalsIgnoreCase("")) {
                    return key;
                }
                // Type 1 is always "mm", so the minutes combine with the hour into one
                // minute-of-day value.
                String min = formatCurrentTime(context, data, 1);
                if (min.equalsIgnoreCase("--") || min.equalsIgnoreCase("")) {
                    return key;
                }
                Calendar theTime = Calendar.getInstance();

                // Get sunrise/sunset
                String zone = data.getLocalTimeOffset(context);
                GeoPoint geoPoint = new GeoPoint(data.getLatitude(), data.getLongitude());
                // The converter gets the city coordinates and the same "GMT" offset used for tod
                // and min, so all three times are on one clock.
                LocalTimeConverter ltc = new LocalTimeConverter(geoPoint, "GMT" + zone);
                String sunrise = ltc.getSunrise(theTime);
                String[] srSplit = sunrise.split(":");
                String sunset = ltc.getSunset(theTime);
                String[] ssSplit = sunset.split(":");

                // Either sun time equal to "99:99" leaves the key unchanged.
                if (sunset.equalsIgnoreCase("99:99") || sunrise.equalsIgnoreCase("99:99")) {
                    return key;
                }
                // Converts times to minutes after midnight: now 19:30 is 1170, sunrise 06:10 is
                // 370 and sunset 20:45 is 1245, so 370 < 1170 < 1245 selects the day form. The
                // exact sunrise or sunset minute counts as night in this branch.
                int minutesNow = Integer.parseInt(tod) * 60 + Integer.parseInt(min);
                int sunriseMinutes = Integer.parseInt(srSplit[0]) * 60 + Integer.parseInt(srSplit[1]);
                int sunsetMinutes = Integer.parseInt(ssSplit[0]) * 60 + Integer.parseInt(ssSplit[1]);
                // When sunset is not after sunrise in this zone, night is the span from sunset to
                // sunrise inclusive: with sunset at 13:00 (780) and sunrise at 23:00 (1380), 18:00
                // (1080) is night.
                if (sunsetMinutes > sunriseMinutes) {
                    if (minutesNow > sunriseMinutes && minutesNow < sunsetMinutes) {
                        key = NightHelper.toDayIcon(key);
                    } else {
                        key = NightHelper.toNightIcon(key);
                    }
                } else if (minutesNow <= sunriseMinutes && minutesNow >= sunsetMinutes) {
                    key = NightHelper.toNightIcon(key);
                } else {
                    key = NightHelper.toDayIcon(key);
                }
            } catch (Exception e) {
            }
            return key;
        }

        // ── hourly and daily values by index ──────────────────────────────────────

        public static String getIconNameAt(WeatherData data, int dayIndex) {
            // Reads icon_name from the hourly list, not the daily one, and lowercases it with
            // Locale.ROOT so the result does not depend on the device locale's case rules.
            if (data == null) {
                return "empty";
            }
            ArrayList<HashMap<String, String>> daysList = data.getForecast48();
            if (daysList == null || daysList.size() == 0) {
                return "empty";
            }
            int index = (dayIndex >= daysList.size()) ? daysList.size() : dayIndex;
            try {
                String iconName = daysList.get(index).get("icon_name");
                if (iconName == null) {
                    return "empty";
                }
                return iconName.toLowerCase(Locale.ROOT);
            } catch (Exception e) {
            }
            return "empty";
        }

        /**
         * Formats the hour of an hourly entry in the city offset. In 12-hour mode the marker is
         * added, giving "8 AM" after uppercasing. In 24-hour mode the marker pattern is "", so
         * ":00" is appended instead, giving "8:00".
         */
        public static String getTimeLabelAt(WeatherData data, int dayIndex, Context context) {
            if (data == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> days = data.getForecast48();
            if (days == null || days.size() == 0) {
                return "--";
            }
            int index = (dayIndex >= days.size()) ? days.size() : dayIndex;
            try {
                String dateStr = days.get(index).get("iso8601");
                if (dateStr == null) {
                    return "--";
                }
                String ms = String.valueOf(parseDate(dateStr).getTime());
                String pattern = getTimeFormat(context, 0);
                String hour = formatTime(ms, data.getLocalTimeOffset(context), pattern);
                String ampm = formatTime(ms, data.getLocalTimeOffset(context), getTimeFormat(context, 2));
                // Only the 24-hour "HH" pattern can produce a leading zero: "08" becomes "8",
                // while "00" stays so midnight still reads as two digits.
                if (hour != null && hour.length() == 2
                        && hour.startsWith("0") && !hour.equalsIgnoreCase("00")) {
                    hour = hour.substring(1);
                }
                if (ampm != null && !ampm.equalsIgnoreCase("")) {
                    hour += " "+ampm;
                }
                else {
                    hour += ":00";
                }
                return hour.toUpperCase();
            } catch (Exception e) {
            }
            return "--";
        }

        /**
         * Reads icon_name from the daily list in lower case. An index at or past its size gives
         * "empty", and a negative one ends in the catch with the same result.
         */
        public static String getIconNameForDay(WeatherData data, int dayIndex) {
            if (data == null) {
                return "empty";
            }
            ArrayList<HashMap<String, String>> days = data.getForecast15();
            if (days == null || days.size() <= dayIndex) {
                return "empty";
            }
            try {
                String iconName = days.get(dayIndex).get("icon_name");
                if (iconName == null) {
                    return "empty";
                }
                return iconName.toLowerCase(Locale.ROOT);
            } catch (Exception e) {
            }
            return "empty";
        }

        /**
         * Reads high_temp from the daily entry; with convert set, it runs the value through
         * TemperatureConverter.formatTemperature.
         */
        public static String getHighTempAt(
                Context context, WeatherData data, int dayIndex, boolean convert) {
            if (data == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> days = data.getForecast15();
            if (days != null && days.size() > dayIndex) {
                try {
                    String value = "" + days.get(dayIndex).get("high_temp");
                    if (convert) {
                        value = WeatherFormatter.TemperatureConverter.formatTemperature(value, context);
                    }
                    return value;
                } catch (Exception e) {
                }
                return "--";
            }
            return "--";
        }

        /**
         * Falls back to "0" rather than "--" for null data, an index past the list or a failure,
         * and a formatted "-" also becomes "0".
         */
        public static String getWindSpeedAt(Context context, WeatherData data, int dayIndex) {
            if (data == null) {
                return "0";
            }
            ArrayList<HashMap<String, String>> days = data.getForecast15();
            if (days != null && days.size() > dayIndex) {
                try {
                    String windSpeed = WeatherFormatter.WindFormatter.formatWindSpeed("" + days.get(dayIndex).get("wind_speed"), context);

                    if (windSpeed == null || windSpeed.equalsIgnoreCase("-")) {
                        return "0";
                    }

                    return windSpeed;
                } catch (Exception e) {
                }
                return "0";
            }
            return "0";
        }

        /**
         * Parses wind_dir as an integer; a missing or non-numeric value throws inside the try and
         * gives 0.
         */
        public static int getWindDirectionAt(Context context, WeatherData data, int dayIndex) {
            if (data == null) {
                return 0;
            }
            ArrayList<HashMap<String, String>> days = data.getForecast15();
            if (days != null && days.size() > dayIndex) {
                try {
                    return Integer.parseInt("" + days.get(dayIndex).get("wind_dir"));
                } catch (Exception e) {
                }
                return 0;
            }
            return 0;
        }

        /**
         * Returns wind_short from the daily entry as text, and "" for null data or an index past
         * the list.
         */
        public static String getWindShortAt(Context context, WeatherData data, int dayIndex) {
            if (data == null) {
                return "";
            }
            ArrayList<HashMap<String, String>> days = data.getForecast15();
            if (days != null && days.size() > dayIndex) {
                try {
                    return "" + days.get(dayIndex).get("wind_short");
                } catch (Exception e) {
                }
                return "";
            }
            return "";
        }

        public static String getWindLongAt(Context context, WeatherData data, int dayIndex) {
            if (data == null) {
                return "";
            }
            ArrayList<HashMap<String, String>> days = data.getForecast15();
            if (days != null && days.size() > dayIndex) {
                try {
                    return "" + days.get(dayIndex).get("wind_long");
                } catch (Exception e) {
                }
                return "";
            }
            return "";
        }

        /**
         * Converts the daily wind_speed to a Beaufort number through
         * WeatherFormatter.WindConverter.toBeaufort, and 0 on any failure.
         */
        public static int getWindSpeedValueAt(Context context, WeatherData data, int dayIndex) {
            int windSpeedInBeaufort = 0;
            if (data == null) {
                return 0;
            }
            ArrayList<HashMap<String, String>> days = data.getForecast15();
            if (days != null && days.size() > dayIndex) {
                try {
                    String windSpeed = "" + days.get(dayIndex).get("wind_speed");

                    windSpeedInBeaufort = WeatherFormatter.WindConverter.toBeaufort(windSpeed);

                    return windSpeedInBeaufort;
                } catch (Exception e) {
                }
                return 0;
            }
            return 0;
        }

        /**
         * Does the same Beaufort conversion from the hourly list, so dayIndex here is an hour
         * position.
         */
        public static int getWindSpeedIntAt(Context context, WeatherData data, int dayIndex) {
            int windSpeedInBeaufort = 0;
            if (data == null) {
                return 0;
            }
            ArrayList<HashMap<String, String>> days = data.getForecast48();
            if (days != null && days.size() > dayIndex) {
                try {
                    String windSpeed = "" + days.get(dayIndex).get("wind_speed");

                    windSpeedInBeaufort = WeatherFormatter.WindConverter.toBeaufort(windSpeed);

                    return windSpeedInBeaufort;
                } catch (Exception e) {
                }
                return 0;
            }
            return 0;
        }

        /**
         * Reads daily comfort and converts it with the temperature formatter when convert is set.
         */
        public static String getComfortLabelAt(
                Context context, WeatherData data, int dayIndex, boolean convert) {
            if (data == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> days = data.getForecast15();
            if (days != null && days.size() > dayIndex) {
                try {
                    String comfort = "" + days.get(dayIndex).get("comfort");
                    if (convert) {
                        comfort = WeatherFormatter.TemperatureConverter.formatTemperature(comfort, context);
                    }
                    return comfort;
                } catch (Exception e) {
                }
                return "--";
            }
            return "--";
        }

        public static String getPrecipProbabilityAt(WeatherData data, int dayIndex) {
            if (data == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> days = data.getForecast15();
            if (days != null && days.size() > dayIndex) {
                try {
                    return "" + days.get(dayIndex).get("precip_prob");
                } catch (Exception e) {
                }
                return "--";
            }
            return "--";
        }

        /**
         * Returns the short weekday name ("EEE") of the first daily entry stepped forward
         * dayOffset days, without colouring.
         */
        public static String getDayLabelPlain(Context context, WeatherData data, int dayOffset) {
            return getDayLabelWithPaint(context, data, dayOffset, null);
        }

        public static String getDayLabelWithPaint(
                Context context, WeatherData data, int dayOffset, Paint paint) {
            return formatDayLabel(context, data, dayOffset, paint, "EEE");
        }

        /**
         * Derives the date from the first daily entry plus dayOffset days; the entry at dayOffset
         * is only used in the bounds test. A non-null paint gets its weekend colour from
         * formatInZoneHighlighted.
         */
        public static String formatDayLabel(
                Context context, WeatherData data, int dayOffset, Paint paint, String pattern) {
            if (data == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> days = data.getForecast15();
            if (days == null || days.size() <= dayOffset) {
                return "--";
            }
            try {
                // Each day is 86,400,000 ms, so an offset of 2 adds 172,800,000.
                long offsetMs = dayOffset * 60 * 60 * 24 * 1000;
                String label = formatInZoneHighlighted(pattern, days.get(0).get("iso8601"),
                        data.getLocalTimeOffset(context), offsetMs, context, paint);
                return label;
            } catch (Exception e) {
                return "--";
            }
        }

        /**
         * Names the forecast slots 2, 8, 14 and 20 as night, morning, afternoon and evening from
         * string resources. The hour is taken modulo 24, so 26 also gives night, and any other
         * hour gives "".
         */
        public static String getTimeOfDayName(int hour, Context c) {
            switch (hour % 24) {
                case 2:
                    return c.getResources().getString(ResourceIds.getStringResId(c, "widget_night"));
                case 8:
                    return c.getResources().getString(ResourceIds.getStringResId(c, "widget_morning"));
                case 14:
                    return c.getResources().getString(ResourceIds.getStringResId(c, "widget_afternoon"));
                case 20:
                    return c.getResources().getString(ResourceIds.getStringResId(c, "widget_evening"));
                default:
                    return "";
            }
        }

        /**
         * Reads temperature from the hourly entry, gives "--" when it is absent, and converts it
         * when convert is set.
         */
        public static String getTemperatureAt(
                WeatherData data, int hourIndex, Context context, boolean convert) {
            if (data == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> hours = data.getForecast48();
            if (hours == null || hours.size() == 0) {
                return "--";
            }
            int index = (hourIndex >= hours.size()) ? hours.size() : hourIndex;
            try {
                String temp = hours.get(index).get("temperature");
                if (temp == null) {
                    return "--";
                }
                if (convert) {
                    temp = WeatherFormatter.TemperatureConverter.formatTemperature(temp, context);
                }
                return temp;
            } catch (Exception e) {
            }
            return "--";
        }

        /**
         * Reads hourly comfort under the same rules as getTemperatureAt.
         */
        public static String getComfortAt(
                WeatherData data, int hourIndex, Context context, boolean convert) {
            if (data == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> hours = data.getForecast48();
            if (hours == null || hours.size() == 0) {
                return "--";
            }
            int index = (hourIndex >= hours.size()) ? hours.size() : hourIndex;
            try {
                String comfort = hours.get(index).get("comfort");
                if (comfort == null) {
                    return "--";
                }
                if (convert) {
                    comfort = WeatherFormatter.TemperatureConverter.formatTemperature(comfort, context);
                }
                return comfort;
            } catch (Exception e) {
            }
            return "--";
        }

        /**
         * Returns the city-local hour, 0 to 23, of the first hourly entry, or -1, exactly as
         * getHourIndex does; it is an hour, not a list position.
         */
        public static int findTodayIndex(WeatherData data, Context context) {
            if (data == null) {
                return -1;
            }
            ArrayList<HashMap<String, String>> hours = data.getForecast48();
            if (hours == null || hours.size() == 0) {
                return -1;
            }
            try {
                String hourStr = formatInZone(
                        "HH", hours.get(0).get("iso8601"),
                        data.getLocalTimeOffset(context), 0, context);
                return hourStr == null ? -1
                        : Integer.parseInt(hourStr);
            } catch (Exception e) {
            }
            return -1;
        }
    }
}
