/*
 * Wraps a private preferences file that holds the rating prompt's state. Each method reads or
 * writes one key, and writes use apply, so they are asynchronous.
 */
package app.rate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rating dialog's saved state: install time, launch count, last reminder and whether it may
 * still be shown.
 */
final class RateStorage {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
    }

    static boolean hasInstallTime(Context context) {
        return prefs(context).contains("install_time");
    }

    static void saveInstallTime(Context context) {
        // Stored in milliseconds, unlike Clock.now, which uses seconds.
        prefs(context).edit().putLong("install_time", System.currentTimeMillis()).apply();
    }

    static long getInstallTime(Context context) {
        // 0 when never saved; hasInstallTime tells that case apart.
        return prefs(context).getLong("install_time", 0);
    }

    static int getLaunchCount(Context context) {
        return prefs(context).getInt("launch_count", 0);
    }

    static void setLaunchCount(Context context, int count) {
        prefs(context).edit().putInt("launch_count", count).apply();
    }

    static void saveReminderTime(Context context) {
        prefs(context).edit().putLong("reminder_time", System.currentTimeMillis()).apply();
    }

    static long getReminderTime(Context context) {
        return prefs(context).getLong("reminder_time", 0);
    }

    static boolean isEnabled(Context context) {
        // Defaults to true, so the prompt stays enabled until a button disables it.
        return prefs(context).getBoolean("enabled", true);
    }

    static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("enabled", enabled).apply();
    }
}
