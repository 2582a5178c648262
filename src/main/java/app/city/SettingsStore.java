/*
 * Reads and writes the app's user settings as entries in one private SharedPreferences file,
 * mostly ints through PrefsHelper plus a few strings and longs. Most settings are setter/getter
 * pairs. The setter writes the persistent entry and copies the same value into DataUpdateService.
 * The getter asks DataUpdateService first and treats any answer other than -1234 as current;
 * otherwise it reads the persistent entry. A stored -1 is treated as unset: the getter picks a
 * default, sometimes from the locale, screen state or idle state, writes it back and returns it.
 * Read failures are swallowed, and the getter's starting value is returned instead.
 */
package app.city;

import ada.Addons.PrefsHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateFormat;

import app.DataUpdate.DataUpdateService;
import app.RootActivity;
import app.WeatherApp;
import app.ResourceIds;
import app.util.Clock;
import app.util.WeatherUtils;

import java.util.Locale;

/**
 * Every member is static and the class holds no fields. Each call therefore re-reads either the
 * DataUpdateService copy or the preferences file, and a value written by one method is what the
 * next call sees.
 */
public class SettingsStore {
    /**
     * Stores a plain string directly in SharedPreferences, bypassing PrefsHelper and the
     * DataUpdateService copy. A null value deletes the key, so getWindyLayer falls back to its
     * default "wind".
     */
    public static void setWindyLayer(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences("com.deluxeware.weathernow.datasettingsv5", 0);
        SharedPreferences.Editor edit = prefs.edit();
        if (value == null) {
            edit.remove("setting_windy_layer");
        } else {
            edit.putString("setting_windy_layer", value);
        }
        // commit() writes synchronously, so a getWindyLayer call right after sees the new value.
        // Its boolean success result is not checked.
        edit.commit();
    }

    public static String getWindyLayer(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The default "wind" is returned whenever the key is
        // absent, including after setWindyLayer(null).
        return context.getSharedPreferences("com.deluxeware.weathernow.datasettingsv5", 0).getString("setting_windy_layer", "wind");
    }

    /**
     * Takes the time as decimal text. Integer.parseInt throws NumberFormatException for
     * non-numeric or out-of-int-range text. That throw happens before the first write, so neither
     * store changes when the text is bad.
     */
    public static void setLastAllUpdateTime(Context context, String value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_last_all_aupdate_time", Integer.parseInt(value));
        DataUpdateService.putValue("setting_key_last_all_aupdate_time", Integer.parseInt(value));
    }

    /**
     * The copy in DataUpdateService wins whenever it answers with anything other than -1234.
     * Otherwise the stored int is used, and an unset (-1) entry is initialised to 0. A read that
     * throws leaves result at its starting 0.
     */
    public static int getLastAllUpdateTime(Context context) {
        int theId = DataUpdateService.getValue("setting_key_last_all_aupdate_time");
        if (theId != -1234) {
            return theId;
        }
        int result = 0;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_last_all_aupdate_time");
            if (result == -1) {
                // Going through the setter also seeds the DataUpdateService copy, so later calls
                // are answered without reading preferences. The text "0" parses back to 0.
                setLastAllUpdateTime(context, "" + 0);
                return 0;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * True only when getNeedYesterday returns exactly 0. Any other value, including the first-run
     * default 1, counts as needed.
     */
    public static boolean isNotNeedYesterday(Context context) {
        return getNeedYesterday(context) == 0;
    }

    public static void setNeedYesterday(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_need_yesterday", value);
        DataUpdateService.putValue("setting_key_need_yesterday", value);
    }

    /**
     * Default is 1. An unset entry is written as 1 through setNeedYesterday, which also updates
     * the copy. A read that throws also yields 1, but nothing is written.
     */
    public static int getNeedYesterday(Context context) {
        int theId = DataUpdateService.getValue("setting_key_need_yesterday");
        if (theId != -1234) {
            return theId;
        }
        int result = 1;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_need_yesterday");
            if (result == -1) {
                setNeedYesterday(context, 1);
                return 1;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void setNotifyZero(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_zero2", value);
        DataUpdateService.putValue("setting_key_notify_zero2", value);
    }

    /**
     * Follows the same lookup order as the other int getters. The default is 1 for both the unset
     * case and the failed-read case.
     */
    public static int getNotifyZero(Context context) {
        int theId = DataUpdateService.getValue("setting_key_notify_zero2");
        if (theId != -1234) {
            return theId;
        }
        int result = 1;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_zero2");
            if (result == -1) {
                setNotifyZero(context, 1);
                return 1;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void setNotifyExtremal(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_extremal2", value);
        DataUpdateService.putValue("setting_key_notify_extremal2", value);
    }

    /**
     * Defaults to 1 like getNotifyZero. The two notification flags use separate keys and are
     * initialised independently of each other.
     */
    public static int getNotifyExtremal(Context context) {
        int theId = DataUpdateService.getValue("setting_key_notify_extremal2");
        if (theId != -1234) {
            return theId;
        }
        int result = 1;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_extremal2");
            if (result == -1) {
                setNotifyExtremal(context, 1);
                return 1;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void setEveningTime(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_evening_time", value);
        DataUpdateService.putValue("setting_key_evening_time", value);
    }

    /**
     * Caps the value at 6 on both paths. For example, a stored 9 leads to setEveningTime(6), which
     * also updates the copy, and the call returns 6. Negative values other than -1 are not
     * clamped.
     */
    public static int getEveningTime(Context context) {
        int theId = DataUpdateService.getValue("setting_key_evening_time");
        if (theId != -1234) {
            // The correction is written back, so later calls get 6 straight from the copy without
            // clamping again.
            if (theId > 6) {
                setEveningTime(context, 6);
                theId = 6;
            }
            return theId;
        }
        int result;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_evening_time");
        } catch (Exception ignored) {
            // Unlike most getters here, a failed read returns 0 at once and writes nothing.
            return 0;
        }
        // If writing the default throws, control falls through to the final return with result
        // still -1.
        if (result == -1) {
            try {
                setEveningTime(context, 0);
                return 0;
            } catch (Exception ignored) {
            }
        } else if (result > 6) {
            try {
                setEveningTime(context, 6);
            } catch (Exception ignored) {
            }
            return 6;
        }
        return result;
    }

    public static void setMorningTime(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_morning_time", value);
        DataUpdateService.putValue("setting_key_morning_time", value);
    }

    /**
     * Applies the same rules as getEveningTime to the morning key: a cap of 6, a default of 0, and
     * 0 on a failed read. Example: the copy holds 7, so 6 is stored and copied, and 6 is returned.
     */
    public static int getMorningTime(Context context) {
        int theId = DataUpdateService.getValue("setting_key_morning_time");
        if (theId != -1234) {
            if (theId > 6) {
                setMorningTime(context, 6);
                theId = 6;
            }
            return theId;
        }
        int result;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_morning_time");
        } catch (Exception ignored) {
            return 0;
        }
        if (result == -1) {
            try {
                setMorningTime(context, 0);
                return 0;
            } catch (Exception ignored) {
            }
        } else if (result > 6) {
            try {
                setMorningTime(context, 6);
            } catch (Exception ignored) {
            }
            return 6;
        }
        return result;
    }

    public static void setWeatherProvider(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_weather_provider", value);
        DataUpdateService.putValue("setting_key_weather_provider", value);
    }

    /**
     * The default provider value is 1. The number is passed back as-is, and its meaning is decided
     * by the callers.
     */
    public static int getWeatherProvider(Context context) {
        int theId = DataUpdateService.getValue("setting_key_weather_provider");
        if (theId != -1234) {
            return theId;
        }
        int result = 1;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_weather_provider");
            if (result == -1) {
                setWeatherProvider(context, 1);
                return 1;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void setInfoStyle(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_info_style", value);
        DataUpdateService.putValue("setting_key_info_style", value);
    }

    /**
     * Default 0, written through setInfoStyle on the first read so the DataUpdateService copy is
     * seeded as well.
     */
    public static int getInfoStyle(Context context) {
        int theId = DataUpdateService.getValue("setting_key_info_style");
        if (theId != -1234) {
            return theId;
        }
        int result = 0;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_info_style");
            if (result == -1) {
                setInfoStyle(context, 0);
                return 0;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * True when getComfort returns 0. Since 0 is also the default, comfort reads as disabled until
     * setComfort stores another value.
     */
    public static boolean isComfortDisabled(Context context) {
        return getComfort(context) == 0;
    }

    public static void setComfort(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_comfort", value);
        DataUpdateService.putValue("setting_key_comfort", value);
    }

    /**
     * Default 0, seeded through setComfort. A failed read also returns 0 without writing.
     */
    public static int getComfort(Context context) {
        int theId = DataUpdateService.getValue("setting_key_comfort");
        if (theId != -1234) {
            return theId;
        }
        int result = 0;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_comfort");
            if (result == -1) {
                setComfort(context, 0);
                return 0;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Writes only to preferences. getSensorValue never consults DataUpdateService, so no copy has
     * to be kept in step.
     */
    public static void setSensorValue(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_sensor_value", value);
    }

    /**
     * Returns -1 as a real answer when the entry is unset and writes no default, so callers must
     * treat -1 as "no value". A failed read also yields -1, because result starts there.
     */
    public static int getSensorValue(Context context) {
        int result = -1;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_sensor_value");
            if (result == -1) {
                return -1;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Ignores its argument and all stored settings, and returns true on every call.
     */
    public static boolean isAlwaysEnabled(Context context) {
        return true;
    }

    /**
     * Any non-zero value makes isFirstRun report false from then on. The value is stored only in
     * preferences.
     */
    public static void setFirstRun(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_first_run", value);
    }

    /**
     * Reports true while the stored value is 0. The first call finds the entry unset, stores 0 and
     * returns true, so the answer stays true until setFirstRun stores something else. A failed
     * read also gives true, because result starts at 0.
     */
    public static boolean isFirstRun(Context context) {
        int result = 0;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_first_run");
            if (result == -1) {
                PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_first_run", 0);
                return true;
            }
        } catch (Exception ignored) {
        }
        return result == 0;
    }

    /**
     * Stores the boolean as 1 or 0 in both preferences and the copy, matching the int that
     * getTracking returns.
     */
    public static void setTracking(Context context, boolean value) {
        if (value) {
            PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_tracking", 1);
            DataUpdateService.putValue("setting_key_tracking", 1);
        } else {
            PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_tracking", 0);
            DataUpdateService.putValue("setting_key_tracking", 0);
        }
    }

    /**
     * Default is 1, seeded through setTracking(true) when the entry is unset. A read that throws
     * leaves result at 1.
     */
    public static int getTracking(Context context) {
        int theId = DataUpdateService.getValue("setting_key_tracking");
        if (theId != -1234) {
            return theId;
        }
        int result = 1;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_tracking");
            if (result == -1) {
                setTracking(context, true);
                return 1;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void setAlerts(Context context, boolean value) {
        if (value) {
            PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_alerts", 1);
            DataUpdateService.putValue("setting_key_alerts", 1);
        } else {
            PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_alerts", 0);
            DataUpdateService.putValue("setting_key_alerts", 0);
        }
    }

    /**
     * Only the value 1 counts as on; any other copied or stored number reads as false. An unset
     * entry is initialised to 0 via setAlerts(false).
     */
    public static boolean isAlerts(Context context) {
        int theId = DataUpdateService.getValue("setting_key_alerts");
        if (theId != -1234) {
            return theId == 1;
        }
        int result = 0;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_alerts");
            if (result == -1) {
                setAlerts(context, false);
                return false;
            }
        } catch (Exception ignored) {
        }
        return result == 1;
    }

    /**
     * Stored only in preferences, with no DataUpdateService copy, so getActiveCity always reads
     * the file.
     */
    public static void setActiveCity(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_active_city", value);
    }

    /**
     * An unset index is written as 0 directly with PrefsHelper and then returned. A failed read
     * also gives 0.
     */
    public static int getActiveCity(Context context) {
        int result = 0;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_active_city");
            if (result == -1) {
                PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_active_city", 0);
                return 0;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Ignores its argument and returns 0 on every call.
     */
    public static int getDefaultValue(Context context) {
        return 0;
    }

    /**
     * Derived from the system clock setting on each call rather than stored: 0 when the device
     * uses 24-hour time, 1 otherwise.
     */
    public static int getTimeFormat(Context context) {
        return DateFormat.is24HourFormat(context)
                ? 0
                : 1;
    }

    /**
     * Writes 1 or 0 to preferences only. getTimeCorrect reads the same key and never consults
     * DataUpdateService.
     */
    public static void setTimeCorrect(Context context, boolean value) {
        if (value) {
            PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_time_correct", 1);
        } else {
            PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_time_correct", 0);
        }
    }

    /**
     * An unset entry becomes 1, and 1 is returned. A read that throws returns 0, the starting
     * value of result, so the two fallbacks give different answers.
     */
    public static int getTimeCorrect(Context context) {
        int result = 0;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_time_correct");
            if (result == -1) {
                PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_time_correct", 1);
                return 1;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void setTimeCurrent(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_time_current", value);
        DataUpdateService.putValue("setting_key_time_current", value);
    }

    /**
     * Default 0, seeded through setTimeCurrent so both stores hold it.
     */
    public static int getTimeCurrent(Context context) {
        int theId = DataUpdateService.getValue("setting_key_time_current");
        if (theId != -1234) {
            return theId;
        }
        int result = 0;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_time_current");
            if (result == -1) {
                setTimeCurrent(context, 0);
                return 0;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void setTempProvider(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_temp_provider", value);
        DataUpdateService.putValue("setting_key_temp_provider", value);
    }

    /**
     * Default 0 through setTempProvider. A failed read also returns 0 without writing.
     */
    public static int getTempProvider(Context context) {
        int theId = DataUpdateService.getValue("setting_key_temp_provider");
        if (theId != -1234) {
            return theId;
        }
        int result = 0;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_temp_provider");
            if (result == -1) {
                setTempProvider(context, 0);
                return 0;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void setIcons(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_icons", value);
        DataUpdateService.putValue("setting_key_icons", value);
    }

    /**
     * Default 1 through setIcons. A read that throws leaves result at 1.
     */
    public static int getIcons(Context context) {
        int theId = DataUpdateService.getValue("setting_key_icons");
        if (theId != -1234) {
            return theId;
        }
        int result = 1;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_icons");
            if (result == -1) {
                setIcons(context, 1);
                return 1;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void setQuality(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_quality", value);
        DataUpdateService.putValue("setting_key_quality", value);
    }

    /**
     * The first-time default depends on WeatherUtils.isDeviceIdle() at the moment of the first
     * read: 1 if it reports true, 2 otherwise. That choice is stored, so later calls keep it even
     * if the check would now answer differently. A failed read returns 1.
     */
    public static int getQuality(Context context) {
        int theId = DataUpdateService.getValue("setting_key_quality");
        if (theId != -1234) {
            return theId;
        }
        int result = 1;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_quality");
            if (result == -1) {
                if (WeatherUtils.isDeviceIdle()) {
                    setQuality(context, 1);
                    return 1;
                }
                setQuality(context, 2);
                return 2;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void setLoadingTexture(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_loading_texture", value);
        DataUpdateService.putValue("setting_key_loading_texture", value);
    }

    /**
     * Default 2, seeded through setLoadingTexture. A failed read also gives 2.
     */
    public static int getLoadingTexture(Context context) {
        int theId = DataUpdateService.getValue("setting_key_loading_texture");
        if (theId != -1234) {
            return theId;
        }
        int result = 2;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_loading_texture");
            if (result == -1) {
                setLoadingTexture(context, 2);
                return 2;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void setAtmosphere(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_atmosphere", value);
        DataUpdateService.putValue("setting_key_atmosphere", value);
    }

    /**
     * Default 0 through setAtmosphere. A failed read also gives 0.
     */
    public static int getAtmosphere(Context context) {
        int theId = DataUpdateService.getValue("setting_key_atmosphere");
        if (theId != -1234) {
            return theId;
        }
        int result = 0;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_atmosphere");
            if (result == -1) {
                setAtmosphere(context, 0);
                return 0;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Returns base unchanged while animation is enabled and 1 otherwise. For example,
     * scaleByAnimation(300) gives 300 with animation on and 1 with it off.
     */
    public static long scaleByAnimation(long base) {
        return isAnimationEnabled()
                ? base
                : 1;
    }

    /**
     * Needs the activity from WeatherApp.activity() as the Context for the lookup, and reports
     * false when there is none. Enabled means getAnimation returns 0, so the default 0 counts as
     * enabled.
     */
    public static boolean isAnimationEnabled() {
        RootActivity activity = WeatherApp.activity();
        if (activity == null) {
            return false;
        } else {
            return getAnimation(activity) == 0;
        }
    }

    public static void setAnimation(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_animation", value);
        DataUpdateService.putValue("setting_key_animation", value);
    }

    /**
     * Default 0 is seeded through setAnimation. isAnimationEnabled reads that value as animation
     * switched on.
     */
    public static int getAnimation(Context context) {
        int theId = DataUpdateService.getValue("setting_key_animation");
        if (theId != -1234) {
            return theId;
        }
        int result = 0;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_animation");
            if (result == -1) {
                setAnimation(context, 0);
                return 0;
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Stores 1 or 0 in both preferences and the DataUpdateService copy, matching what isSound
     * compares against.
     */
    public static void setSound(Context context, boolean value) {
        if (value) {
            PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_sound", 1);
            DataUpdateService.putValue("setting_key_sound", 1);
        } else {
            PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_sound", 0);
            DataUpdateService.putValue("setting_key_sound", 0);
        }

    }

    /**
     * Defaults to on: an unset entry is stored as 1 via setSound(true). A failed read also returns
     * true, because result starts at 1. Afterwards only the value 1 counts as on.
     */
    public static boolean isSound(Context context) {
        int theId = DataUpdateService.getValue("setting_key_sound");
        if (theId != -1234) {
            return theId == 1;
        }

        int result = 1;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_sound");
            if (result == -1) {
                setSound(context, true);
                return true;
            }
        } catch (Exception ignored) {
        }

        return result == 1;
    }

    /**
     * True for 0, which is the value getTemp picks as the default for locales whose language is
     * not English.
     */
    public static boolean isTempCelsius(Context context) {
        return getTemp(context) == 0;
    }

    public static void setTemp(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_temp", value);
        DataUpdateService.putValue("setting_key_temp", value);
    }

    /**
     * On the first read the default depends on the default locale's language. "en" in any case and
     * any country stores 1; anything else stores 0. Example: en_GB gets 1 and de_DE gets 0. The
     * choice is persisted, so a later locale change does not alter it.
     */
    public static int getTemp(Context context) {
        int theId = DataUpdateService.getValue("setting_key_temp");
        if (theId != -1234) {
            return theId;
        }

        int result = 0;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_temp");
            if (result == -1) {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                    setTemp(context, 1);
                    return 1;
                } else {
                    setTemp(context, 0);
                    return 0;
                }
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    public static void setPeriod(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_period", value);
        DataUpdateService.putValue("setting_key_period", value);
    }

    /**
     * Maps the period to a number: 1 gives 2; 2 gives 4 with the screen on and 2 with it off; 3
     * gives 6 on and 2 off; 0 or any unknown value gives 1. With the screen off getPeriod returns
     * only 0 or 1, so these screen-off branches are reached only if the state changes between the
     * two checks.
     */
    public static int getUpdateInterval(Context context) {
        int period = getPeriod(context);
        switch (period) {
            case 1:
                return 2;
            case 2:
                if (WeatherUtils.isScreenOffNow(context)) {
                    return 2;
                } else {
                    return 4;
                }
            case 3:
                if (WeatherUtils.isScreenOffNow(context)) {
                    return 2;
                } else {
                    return 6;
                }
            default:
                return 1;
        }
    }

    /**
     * While the screen is off, the period is forced down. On the copy path, a value other than 0
     * or 1 is rewritten as 1. On the storage path, any stored value, 0 included, is rewritten as
     * 1. Example: screen off and copy 3 gives setPeriod(1) and 1; screen on and copy 3 gives 3.
     */
    public static int getPeriod(Context context) {
        int theId = DataUpdateService.getValue("setting_key_period");
        if (theId != -1234) {
            if (WeatherUtils.isScreenOffNow(context) && theId != 0 && theId != 1) {
                setPeriod(context, 1);
                return 1;
            } else {
                return theId;
            }
        }

        // This starting value matters only if the read throws, and even then the screen-off
        // override below still applies.
        int result = WeatherUtils.isScreenOffNow(context) ? 1 : 2;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_period");
            // For an unset entry, the default is 1 with the screen off and 2 with it on, stored
            // through setPeriod so the copy is seeded too.
            if (result == -1) {
                if (WeatherUtils.isScreenOffNow(context)) {
                    setPeriod(context, 1);
                    return 1;
                } else {
                    setPeriod(context, 2);
                    return 2;
                }
            }
        } catch (Exception ignored) {
        }

        // Each setPeriod(1) here overwrites the stored choice. Turning the screen back on
        // therefore does not restore the earlier period.
        if (WeatherUtils.isScreenOffNow(context)) {
            setPeriod(context, 1);
            return 1;
        } else {
            return result;
        }
    }

    public static void setLayerAlpha(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_layer_alpha", value);
        DataUpdateService.putValue("setting_key_layer_alpha", value);
    }

    /**
     * Rounds the value up to the next of 25, 50, 75 or 100: 0–25 gives 25, 26–50 gives 50, 51–75
     * gives 75, above 75 gives 100. Example: 40 returns 50 and 80 returns 100. Negative values
     * pass through unchanged. The rounding is not written back, so storage keeps the raw number.
     */
    public static int getLayerAlpha(Context context) {
        int theId = DataUpdateService.getValue("setting_key_layer_alpha");
        if (theId != -1234) {
            if (theId >= 0 && theId <= 25) {
                return 25;
            } else if (theId > 25 && theId <= 50) {
                return 50;
            } else if (theId > 50 && theId <= 75) {
                return 75;
            } else if (theId > 75) {
                return 100;
            } else {
                return theId;
            }
        }

        // Default 75. A read that throws also ends at 75, since that value falls in the 51–75
        // bucket.
        int result = 75;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_layer_alpha");
            if (result == -1) {
                setLayerAlpha(context, 75);
                return 75;
            }
        } catch (Exception ignored) {
        }

        if (result >= 0 && result <= 25) {
            return 25;
        } else if (result > 25 && result <= 50) {
            return 50;
        } else if (result > 50 && result <= 75) {
            return 75;
        } else if (result > 75) {
            return 100;
        } else {
            return result;
        }
    }

    /**
     * Works like setWindyLayer: a string written directly to SharedPreferences with a synchronous
     * commit and no DataUpdateService copy. A null value deletes the key.
     */
    public static void setNotificationId(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences("com.deluxeware.weathernow.datasettingsv5", 0);
        SharedPreferences.Editor edit = prefs.edit();
        if (value == null) {
            edit.remove("setting_notification_id");
        } else {
            edit.putString("setting_notification_id", value);
        }
        edit.commit();
    }

    /**
     * Returns null both when no id is stored and when the read throws. SharedPreferences.getString
     * throws ClassCastException if the key holds a value that is not a string.
     */
    public static String getNotificationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.deluxeware.weathernow.datasettingsv5", 0);
        String result = null;
        try {
            result = prefs.getString("setting_notification_id", null);
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void setNotifyIcon(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_icon", value);
        DataUpdateService.putValue("setting_key_notify_icon", value);
    }

    /**
     * Default 0 through setNotifyIcon. A failed read also gives 0.
     */
    public static int getNotifyIcon(Context context) {
        int theId = DataUpdateService.getValue("setting_key_notify_icon");
        if (theId != -1234) {
            return theId;
        }

        int result = 0;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_icon");
            if (result == -1) {
                setNotifyIcon(context, 0);
                return 0;
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    public static void setNotifyStyle(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_style", value);
        DataUpdateService.putValue("setting_key_notify_style", value);
    }

    /**
     * Default 0 through setNotifyStyle. A failed read also gives 0 without writing.
     */
    public static int getNotifyStyle(Context context) {
        int theId = DataUpdateService.getValue("setting_key_notify_style");
        if (theId != -1234) {
            return theId;
        }
        int result = 0;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_style");
            if (result == -1) {
                setNotifyStyle(context, 0);
                return 0;
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    public static void setNotifyBgColor(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_bg_color", value);
        DataUpdateService.putValue("setting_key_notify_bg_color", value);
    }

    /**
     * Default 0 through setNotifyBgColor. The number is returned as stored, with no range check.
     */
    public static int getNotifyBgColor(Context context) {
        int theId = DataUpdateService.getValue("setting_key_notify_bg_color");
        if (theId != -1234) {
            return theId;
        }
        int result = 0;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_bg_color");
            if (result == -1) {
                setNotifyBgColor(context, 0);
                return 0;
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    public static void setWindSpeed(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_wind_speed_2", value);
        DataUpdateService.putValue("setting_key_wind_speed_2", value);
    }

    /**
     * The first-time default is based on the locale: "en" stores 2, and other languages store 0.
     * The stored number is not re-evaluated later.
     */
    public static int getWindSpeed(Context context) {
        int theId = DataUpdateService.getValue("setting_key_wind_speed_2");
        if (theId != -1234) {
            return theId;
        }
        int result = 0;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_wind_speed_2");
            if (result == -1) {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                    setWindSpeed(context, 2);
                    return 2;
                } else {
                    setWindSpeed(context, 0);
                    return 0;
                }
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    public static void setDist(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_dist_2", value);
        DataUpdateService.putValue("setting_key_dist_2", value);
    }

    /**
     * The locale decides the first-time default here too: "en" stores 1, and other languages store
     * 0.
     */
    public static int getDist(Context context) {
        int theId = DataUpdateService.getValue("setting_key_dist_2");
        if (theId != -1234) {
            return theId;
        }
        int result = 0;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_dist_2");
            if (result == -1) {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                    setDist(context, 1);
                    return 1;
                } else {
                    setDist(context, 0);
                    return 0;
                }

            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void setPressure(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_pressure_2", value);
        DataUpdateService.putValue("setting_key_pressure_2", value);
    }

    /**
     * For an unset entry, "en" stores 6 and other languages store 0. A failed read returns 0.
     */
    public static int getPressure(Context context) {
        int theId = DataUpdateService.getValue("setting_key_pressure_2");
        if (theId != -1234) {
            return theId;
        }

        int result = 0;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_pressure_2");
            if (result == -1) {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                    setPressure(context, 6);
                    return 6;
                } else {
                    setPressure(context, 0);
                    return 0;
                }
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    public static void setAlt(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_alt", value);
        DataUpdateService.putValue("setting_key_alt", value);
    }

    /**
     * The locale test is inverted: only "ru" stores 0, and every other language stores 1.
     */
    public static int getAlt(Context context) {
        int theId = DataUpdateService.getValue("setting_key_alt");
        if (theId != -1234) {
            return theId;
        }

        int result = 0;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_alt");
            if (result == -1) {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                    setAlt(context, 0);
                    return 0;
                } else {
                    setAlt(context, 1);
                    return 1;
                }
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    public static void setSensor(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_sensor_2", value);
        DataUpdateService.putValue("setting_key_sensor_2", value);
    }

    /**
     * Uses the key setting_key_sensor_2 together with the DataUpdateService copy. This key is
     * separate from the preferences-only key behind getSensorValue. Default 0.
     */
    public static int getSensor(Context context) {
        int theId = DataUpdateService.getValue("setting_key_sensor_2");
        if (theId != -1234) {
            return theId;
        }
        int result = 0;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_sensor_2");
            if (result == -1) {
                setSensor(context, 0);
                return 0;
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    public static void setShare(Context context, boolean value) {
        if (value) {
            PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_share2", 1);
            DataUpdateService.putValue("setting_key_share2", 1);
        } else {
            PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_share2", 0);
            DataUpdateService.putValue("setting_key_share2", 0);
        }
    }

    /**
     * Only 1 counts as true. An unset entry is stored as 0 via setShare(false), and a failed read
     * returns false.
     */
    public static boolean isShare(Context context) {
        int theId = DataUpdateService.getValue("setting_key_share2");
        if (theId != -1234) {
            return theId == 1;
        }

        int result = 0;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_share2");
            if (result == -1) {
                setShare(context, false);
                return false;
            }
        } catch (Exception ignored) {
        }

        return result == 1;
    }

    public static void setCrimea(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_crimea", value);
        DataUpdateService.putValue("setting_key_crimea", value);
    }

    /**
     * Only the "ru" language stores 0 on the first read; every other language stores 1. A failed
     * read returns 0.
     */
    public static int getCrimea(Context context) {
        int theId = DataUpdateService.getValue("setting_key_crimea");
        if (theId != -1234) {
            return theId;
        }

        int result = 0;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_crimea");
            if (result == -1) {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                    setCrimea(context, 0);
                    return 0;
                } else {
                    setCrimea(context, 1);
                    return 1;
                }
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    public static void setMobile(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_mobile", value);
        DataUpdateService.putValue("setting_key_mobile", value);
    }

    /**
     * A string resource decides whether this setting applies at all. If "wifi_seting_enable" is
     * empty, 1 is returned without consulting the copy or storage, so values passed to setMobile
     * have no effect. Otherwise the default is 1.
     */
    public static int getMobile(Context context) {
        // If the resolved id does not name a string resource, getString throws
        // Resources.NotFoundException, and this method does not catch it.
        String value = context.getResources().getString(ResourceIds.getStringResId(context, "wifi_seting_enable"));
        if (value == null || value.equalsIgnoreCase("")) {
            return 1;
        }

        int theId = DataUpdateService.getValue("setting_key_mobile");
        if (theId != -1234) {
            return theId;
        }

        int result = 1;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_mobile");
            if (result == -1) {
                setMobile(context, 1);
                return 1;
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Turns getRate into a fixed number, rate × 3600: 1 gives 3600, 2 gives 7200, 3 gives 10800, 4
     * gives 14400 and 5 gives 21600. Any other rate, including 0 or a negative value, gives 1800.
     * The default rate 2 therefore yields 7200.
     */
    public static long getUpdateIntervalMillis(Context context) {
        try {
            int rate = getRate(context);
            long minutes;
            switch (rate) {
                case 2:
                    minutes = 7200L;
                    break;
                case 4:
                    minutes = 14400L;
                    break;
                case 1:
                    minutes = 3600L;
                    break;
                case 5:
                    minutes = 21600L;
                    break;
                case 3:
                    minutes = 10800L;
                    break;
                default:
                    // 30 minutes
                    minutes = 30L * 60L;
                    break;
            }
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to reach
            // the same fallback of 1800.
            return minutes;
        } catch (Exception ignored) {
        } catch (OutOfMemoryError ignored) {
        }
        // 30 minutes
        return 30L * 60L;
    }

    public static void setRate(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_rate", value);
        DataUpdateService.putValue("setting_key_rate", value);
    }

    /**
     * Default 2, seeded through setRate. A failed read also gives 2, which getUpdateIntervalMillis
     * turns into 7200.
     */
    public static int getRate(Context context) {
        int theId = DataUpdateService.getValue("setting_key_rate");
        if (theId != -1234) {
            return theId;
        }
        int result = 2;

        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_rate");
            if (result == -1) {
                setRate(context, 2);
                return 2;
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    public static void setMapEarth(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_map_earth", value);
        DataUpdateService.putValue("setting_key_map_earth", value);
    }

    /**
     * Default 0 through setMapEarth. A failed read also gives 0.
     */
    public static int getMapEarth(Context context) {
        int theId = DataUpdateService.getValue("setting_key_map_earth");
        if (theId != -1234) {
            return theId;
        }

        int result = 0;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_map_earth");
            if (result == -1) {
                setMapEarth(context, 0);
                return 0;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void setMapLayerOwm(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_map_layer_owm", value);
        DataUpdateService.putValue("setting_key_map_layer_owm", value);
    }

    /**
     * Default 0 through setMapLayerOwm. A failed read also gives 0.
     */
    public static int getMapLayerOwm(Context context) {
        int theId = DataUpdateService.getValue("setting_key_map_layer_owm");
        if (theId != -1234) {
            return theId;
        }
        int result = 0;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_map_layer_owm");
            if (result == -1) {
                setMapLayerOwm(context, 0);
                return 0;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Same write path as setMapLayerOwm: preferences plus the DataUpdateService copy, under its
     * own key.
     */
    public static void setMapLayerWtv(Context context, int value) {
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_map_layer_wtv", value);
        DataUpdateService.putValue("setting_key_map_layer_wtv", value);
    }

    /**
     * Writes 0 to a long key named by the caller. getLongSetting then returns 0 rather than
     * treating the key as unset.
     */
    public static void resetLongSetting(Context context, String key) {
        PrefsHelper.putLong(context, "com.deluxeware.weathernow.datasettingsv5", key, 0);
    }

    /**
     * Stores an absolute deadline: Clock.now() plus the given offset. For example, now 1000 and
     * offset 30 store 1030. The offset is added as-is, so it must already be in Clock.now() units.
     */
    public static void setExpiryTime(Context context, String key, long minutes) {
        PrefsHelper.putLong(context, "com.deluxeware.weathernow.datasettingsv5", key, Clock.now() + minutes);
    }

    /**
     * A generic long reader for keys chosen by the caller. An unset (-1) entry is initialised to
     * 0; no DataUpdateService copy is involved.
     */
    public static long getLongSetting(Context context, String key) {
        long result = 0;
        try {
            result = PrefsHelper.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", key);
            if (result == -1) {
                PrefsHelper.putLong(context, "com.deluxeware.weathernow.datasettingsv5", key, 0);
                return 0;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Returns true when no version or no time has been recorded. It returns false while less than
     * 60*60*24 = 86400 Clock.now() units have passed since the stored time. Otherwise it stamps
     * the current time and returns true.
     */
    public static boolean shouldCheckCode(Context context) {
        long now = Clock.now();
        int currentVersion = getCodeVersion(context);
        long updateIn = getCodeTime(context);
        // On a fresh install, getCodeTime stores the current time while still returning 0. The
        // first call therefore answers true, and the following calls wait for the 86400 gap.
        if (currentVersion == 0 || updateIn == 0) {
            return true;
        }

        // Example: a stamp of 100000 and now 150000 give a gap of 50000, under 86400, so the
        // answer is false. At now 190000 the gap is 90000 and the check goes ahead.
        if (now - updateIn < 60L * 60L * 24L) {
            return false;
        }

        // Restamping here means each true answer starts a new waiting window, even if setCode is
        // never called afterwards.
        PrefsHelper.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_code_t", now);
        return true;
    }

    /**
     * Writes the time first, then the version, both only to preferences. A non-zero version plus
     * the fresh stamp makes shouldCheckCode return false until 86400 units have passed.
     */
    public static void setCode(Context context, int value) {
        PrefsHelper.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_code_t", Clock.now());
        PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_code_v", value);
    }

    /**
     * An unset version is written as 0 and returned. shouldCheckCode treats 0 as "no version yet".
     */
    public static int getCodeVersion(Context context) {
        int result = 0;
        try {
            result = PrefsHelper.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_code_v");
            if (result == -1) {
                PrefsHelper.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_code_v", 0);
                return 0;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * For an unset entry it stores the current time but returns 0. The caller's first check still
     * sees the time as missing, while the next call sees a real stamp.
     */
    public static long getCodeTime(Context context) {
        long result = 0;
        try {
            result = PrefsHelper.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_code_t");
            if (result == -1) {
                PrefsHelper.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_code_t", Clock.now());
                return 0;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * The value is stored as a long 1 or 0 via putLong, while DataUpdateService receives the int
     * form. isForegroundService reads the stored value back with getLong2.
     */
    public static void setForegroundService(Context context, boolean value) {
        PrefsHelper.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_foreground_service_4", value
                ? 1L
                : 0L);
        DataUpdateService.putValue("setting_key_foreground_service_4", value
                ? 1
                : 0);
    }

    /**
     * An unset entry becomes true on every API level, because both branches of the SDK check store
     * and return true. Afterwards only 1 reads as true, and a failed read gives false.
     */
    public static boolean isForegroundService(Context context) {
        int theId = DataUpdateService.getValue("setting_key_foreground_service_4");
        if (theId != -1234) {
            return theId == 1;
        }
        long result = 0;

        try {
            result = PrefsHelper.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_foreground_service_4");
            if (result == -1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    setForegroundService(context, true);
                    return true;
                } else {
                    setForegroundService(context, true);
                    return true;
                }
            }
        } catch (Exception ignored) {
        }

        return result == 1;
    }

    public static void setForegroundServiceVisible(Context context, boolean value) {
        PrefsHelper.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_foreground_service_visible_3", value
                ? 1L
                : 0L);
        DataUpdateService.putValue("setting_key_foreground_service_visible_3", value
                ? 1
                : 0);
    }

    /**
     * On the first read, the stored default depends on the API level: true from Android 7.0 (N)
     * on, false below. That first call itself returns false. Later calls return the stored value,
     * answered by the copy once it is set.
     */
    public static boolean isForegroundServiceVisible(Context context) {
        int theId = DataUpdateService.getValue("setting_key_foreground_service_visible_3");
        if (theId != -1234) {
            return theId == 1;
        }

        long result = 0;

        try {
            result = PrefsHelper.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_foreground_service_visible_3");
            if (result == -1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setForegroundServiceVisible(context, true);
                } else {
                    setForegroundServiceVisible(context, false);
                }
                return false;
            }
        } catch (Exception ignored) {
        }

        return result == 1;
    }

    /**
     * The int is widened to a long for putLong, and getMapProvider narrows it back with a cast.
     */
    public static void setMapProvider(Context context, int value) {
        PrefsHelper.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_map_provider", value);
        DataUpdateService.putValue("setting_key_map_provider", value);
    }

    /**
     * Returns 0 whenever WeatherUtils.isDeviceIdle() is true, without reading or changing the
     * stored choice. The stored value comes back once that check turns false. An unset entry is
     * seeded as 0.
     */
    public static int getMapProvider(Context context) {
        if (WeatherUtils.isDeviceIdle()) {
            return 0;
        } else {
            int theId = DataUpdateService.getValue("setting_key_map_provider");
            if (theId != -1234) {
                return theId;
            }
            long result = 0;
            try {
                result = PrefsHelper.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_map_provider");
                if (result == -1) {
                    setMapProvider(context, 0);
                    return 0;
                }
            } catch (Exception ignored) {
            }
            return (int) result;
        }
    }

    /**
     * Stored as a long in preferences and as an int in the DataUpdateService copy.
     */
    public static void setWeekends(Context context, int value) {
        PrefsHelper.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_weekends", value);
        DataUpdateService.putValue("setting_key_weekends", value);
    }

    /**
     * Default 0 through setWeekends. The long read from storage is cast back to int.
     */
    public static int getWeekends(Context context) {
        int theId = DataUpdateService.getValue("setting_key_weekends");
        if (theId != -1234) {
            return theId;
        }
        long result = 0;
        try {
            result = PrefsHelper.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_weekends");
            if (result == -1) {
                setWeekends(context, 0);
                return 0;
            }
        } catch (Exception ignored) {
        }
        return (int) result;
    }

    /**
     * Same long-in-preferences, int-in-copy layout as setWeekends, under its own key.
     */
    public static void setGlobeFix(Context context, int value) {
        PrefsHelper.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_globe_fix", value);
        DataUpdateService.putValue("setting_key_globe_fix", value);
    }

    /**
     * Default 0 through setGlobeFix. The stored long is narrowed to int on return.
     */
    public static int getGlobeFix(Context context) {
        int theId = DataUpdateService.getValue("setting_key_globe_fix");
        if (theId != -1234) {
            return theId;
        }
        long result = 0;
        try {
            result = PrefsHelper.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_globe_fix");
            if (result == -1) {
                setGlobeFix(context, 0);
                return 0;
            }
        } catch (Exception ignored) {
        }
        return (int) result;
    }
}
