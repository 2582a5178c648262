/*
 * Reads and writes the wallpaper's settings as integers and one string in a single preferences
 * file. Each integer getter supplies its own default when nothing usable is stored. The read*
 * methods only delegate to the getters, so both sets of names always see the same stored values,
 * and a write through a setter changes what the renderer reads.
 */
package app.city;

import ada.Addons.PrefsHelper;

import android.content.Context;

/**
 * The live wallpaper's settings (its own keys, apart from the globe settings in SettingsStore):
 * atmosphere 0/1, quality 0..2, horizontal and vertical speed 0..4, animation 0/1, zoom 50..300 and
 * the city key (null = none, "location" = the location city). The wallpaper renderer reads the same
 * values under its read* names.
 */
public class SettingsStore2 {

    /**
     * Every key below lives in this one preferences file, which is separate from the file
     * WeatherData uses for the saved position.
     */
    private static final String PREFS = "com.deluxeware.weathernow.datasettingsv5";

    /**
     * The helper's -1 is treated as unset, so a -1 written through a setter reads back as the
     * default. For example, setZoom(context, -1) makes getZoom return 100.
     */
    private static int getInt(Context context, String key, int defaultValue) {
        int value = PrefsHelper.getInt2(context, PREFS, key);
        return value == -1 ? defaultValue : value;
    }

    public static int getAtmosphere(Context context) { return getInt(context, "wallpaper_key_atmosphere", 1); }

    public static void setAtmosphere(Context context, int value) { PrefsHelper.putInt(context, PREFS, "wallpaper_key_atmosphere", value); }

    public static int getQuality(Context context) { return getInt(context, "wallpaper_key_quality", 1); }

    public static void setQuality(Context context, int value) { PrefsHelper.putInt(context, PREFS, "wallpaper_key_quality", value); }

    public static int getSpeedHorizontal(Context context) { return getInt(context, "wallpaper_key_speed_horizontal", 2); }

    public static void setSpeedHorizontal(Context context, int value) { PrefsHelper.putInt(context, PREFS, "wallpaper_key_speed_horizontal", value); }

    public static int getSpeedVertical(Context context) { return getInt(context, "wallpaper_key_speed_vertical", 2); }

    public static void setSpeedVertical(Context context, int value) { PrefsHelper.putInt(context, PREFS, "wallpaper_key_speed_vertical", value); }

    public static int getAnimation(Context context) { return getInt(context, "wallpaper_key_animation", 1); }

    public static void setAnimation(Context context, int value) { PrefsHelper.putInt(context, PREFS, "wallpaper_key_animation", value); }

    public static int getZoom(Context context) { return getInt(context, "wallpaper_key_zoom", 100); }

    public static void setZoom(Context context, int value) { PrefsHelper.putInt(context, PREFS, "wallpaper_key_zoom", value); }

    /**
     * No default is applied here, unlike the integer getters; the result is whatever the helper
     * returns for the key.
     */
    public static String getCityId(Context context) { return PrefsHelper.getString2(context, PREFS, "wallpaper_key_city"); }

    public static void setCityId(Context context, String value) {
        // A null city removes the key instead of storing null, so clearing the selection leaves no
        // entry behind.
        if (value == null) PrefsHelper.remove(context, PREFS, "wallpaper_key_city");
        else PrefsHelper.putString(context, PREFS, "wallpaper_key_city", value);
    }

    public static int readSensitivityX(Context context) { return getSpeedHorizontal(context); }

    public static int readSensitivityY(Context context) { return getSpeedVertical(context); }

    public static int readQualityLevel(Context context) { return getQuality(context); }

    public static int readAtmosphereEnabled(Context context) { return getAtmosphere(context); }

    /**
     * Returns the zoom value, default 100.
     */
    public static int readSampleRate(Context context) { return getZoom(context); }

    /**
     * Returns the animation flag, default 1.
     */
    public static int readUseLocation(Context context) { return getAnimation(context); }

    public static String readSelectedCityId(Context context) { return getCityId(context); }
}
