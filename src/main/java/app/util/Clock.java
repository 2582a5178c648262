/*
 * Static timing helpers share one start mark: begin resets it, and mark logs the milliseconds
 * elapsed since then. The date helpers hand formatting to WeatherFormatter2.
 */
package app.util;

import ada.log.Logger;

import android.content.Context;
import android.os.SystemClock;

import app.city.SettingsStore;
import app.city.WeatherFormatter2;

/**
 * The app's clock: the current time in epoch seconds, a timing log, the hour of an iso8601 date and
 * the time of the last full update.
 */
public class Clock {

    /**
     * Set when the class loads, so a mark before any begin measures from that moment.
     */
    private static long started = SystemClock.elapsedRealtime();

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static void begin(String label) {
        started = SystemClock.elapsedRealtime();
        Logger.logMessage(label);
    }

    public static void start(String label) {
        begin(label);
    }

    public static void mark(String label) {
        Logger.logMessage(label + " " + (SystemClock.elapsedRealtime() - started) + " ms");
    }

    public static void end(String label) {
        // end does not reset the start mark, so several calls to end measure from the same begin.
        mark(label);
    }

    /**
     * Hour of day "HH" of the date, in the offset the date itself carries.
     */
    public static String getHour(String iso, Context context) {
        return WeatherFormatter2.formatInZone("HH", iso, WeatherFormatter2.NightHelper.trimTimeZone(iso), 0, context);
    }

    /**
     * Time of the last full update in the device's zone and the user's time format, or "No update
     * time" when none was recorded.
     */
    public static String getUpdateTime(Context context) {
        // The value is written by WeatherParser as epoch seconds; 0 means no full update has been
        // recorded.
        int seconds = SettingsStore.getLastAllUpdateTime(context);
        if (seconds == 0) return "No update time";
        // Appending three zeros turns seconds into milliseconds as text without int overflow; for
        // example, 5 becomes "5000".
        String millis = seconds + "000";
        String time = WeatherFormatter2.formatTime(millis, null, WeatherFormatter2.getTimeFormat(context, 4));
        String ampm = WeatherFormatter2.formatTime(millis, null, WeatherFormatter2.getTimeFormat(context, 2));
        // The am/pm part is added, upper-cased, only when its format produced text.
        if (!ampm.equalsIgnoreCase("")) time = time + " " + ampm.toUpperCase();
        return time;
    }
}
