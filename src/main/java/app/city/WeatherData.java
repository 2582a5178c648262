/*
 * Holds one city's weather as a map and adds static helpers for a saved reference position.
 * Incoming data is first stored in its raw map form. The normalize methods then rebuild alerts,
 * current and both forecasts as fresh string maps through the set* methods, and the typed getters
 * read those maps. The position helpers share one preferences file: hasMovedSignificantly reads
 * the saved latitude and longitude, and when it reports a move that should be kept it calls
 * saveLocation, which overwrites them with the new fix.
 */
package app.city;

import ada.Addons.PrefsHelper;

import android.content.Context;
import android.location.Location;

import app.Version;

import app.util.Clock;

import java.util.ArrayList;
import java.util.HashMap;

import ada.log.Logger;

import java.util.Map;

/**
 * City record kept as a string-keyed map. Getters cast stored values, so a value of another type
 * throws ClassCastException. The alert, current and forecast getters expect the plain string-map
 * form that the normalize methods produce.
 */
public class WeatherData extends HashMap<String, Object> {

    /**
     * Preference keys for the saved reference fix and its save time, all kept in the preferences
     * file named in the position helpers.
     */
    private static String TIME_KEY = "ktime1970";
    private static String LAT_KEY = "klat";
    private static String LON_KEY = "klon";

    /**
     * Compares a fix with the last position saved in preferences and reports true only when it
     * lies at least 0.004 degrees away. A null location returns false and saves nothing. The new
     * fix is saved only when save is true or no position has been saved yet.
     */
    public static boolean hasMovedSignificantly(Location location, Context context, boolean save) {
        if (location == null) return false;
        // Copied so the no-position case below can force a save without changing the caller's
        // argument.
        boolean saveMode = save;
        double currentLat, currentLon;
        double savedLat = getSavedLatitude(context);
        double savedLon = getSavedLongitude(context);
        // A saved pair of exactly 0.0, 0.0 counts as nothing saved, so the first fix is always
        // stored when it counts as moved.
        if (savedLat == 0.0 && savedLon == 0.0) {
            saveMode = true;
        }
        // The fix is read as doubles, while the saved values are floats widened back to double.
        currentLat = location.getLatitude();
        currentLon = location.getLongitude();
        double dy, dx, dr;
        // Saved coordinates are floats. Near 100 degrees a float step is about 0.0000076 degrees,
        // far below the threshold.
        dy = Math.abs(currentLat - savedLat);
        dx = Math.abs(currentLon - savedLon);
        // Straight-line distance in degrees, with latitude and longitude weighted equally. For
        // example, a move of 0.003 in both gives sqrt(0.000018), about 0.00424, which counts as
        // moved.
        dr = Math.sqrt(dy*dy + dx*dx);

        Clock.now();
        getSavedTime(context);
        // Logs the distance on every call that has a fix, including moves that end up below the
        // threshold.
        Logger.logError("LOCATION CityItem move:"+dr);
        // Distance in degrees; smaller movements are ignored
        if (dr < 0.004) return false;
        // Nothing is saved when the move is below the threshold, so the reference point stays put
        // and slow drift adds up until it crosses 0.004 degrees from the last saved fix.
        if (saveMode) saveLocation(location, context);
        return true;
    }

    /**
     * Writes latitude and longitude as floats, which loses double precision, and stamps the save
     * time.
     */
    public static void saveLocation(Location location, Context context) {
        PrefsHelper.putFloat(context, "com.deluxeware.weathernow.datascitysv10", LAT_KEY, (float)location.getLatitude());
        PrefsHelper.putFloat(context, "com.deluxeware.weathernow.datascitysv10", LON_KEY, (float) location.getLongitude());
        // The stamp is in epoch seconds, taken from Clock.now.
        PrefsHelper.putLong(context, "com.deluxeware.weathernow.datascitysv10", TIME_KEY, Clock.now());
    }


    private static long getSavedTime(Context context) {
        return PrefsHelper.getLong2(context, "com.deluxeware.weathernow.datascitysv10", TIME_KEY);
    }

    /**
     * Returns the float stored by saveLocation; hasMovedSignificantly treats 0.0 for both
     * coordinates as no saved fix.
     */
    public static float getSavedLatitude(Context context) {
        return PrefsHelper.getFloat2(context, "com.deluxeware.weathernow.datascitysv10", LAT_KEY);
    }

    public static float getSavedLongitude(Context context) {
        return PrefsHelper.getFloat2(context, "com.deluxeware.weathernow.datascitysv10", LON_KEY);
    }

    /**
     * Coordinates are held as strings under "lat" and "long" and are null when absent. They are
     * separate from the saved reference fix in preferences.
     */
    public String getLatitude() {
        return (String)this.get("lat");
    }

    public String getLongitude() {
        return (String)this.get("long");
    }

    /**
     * Precedence runs from the localized name, to name_alt, to name. The result is never null, and
     * an empty string is returned when none is set.
     */
    public String getDisplayName(Context context) {
        String alt = Version.getLocalizedName(this, context);
        if (alt != null) return alt;
        // A name_alt key that holds null falls through to name, the same as a missing key.
        if (this.containsKey("name_alt")) {
            alt = (String)this.get("name_alt");
            if (alt != null) return alt;
        }
        String n = (String)this.get("name");
        if (n == null) n = "";
        return n;
    }

    /**
     * Never null: a missing state becomes an empty string.
     */
    public String getState() {
        String s = (String)this.get("state");
        if (s == null) s = "";
        return s;
    }

    /**
     * Null when there are no alerts. The generic cast is unchecked, so a list that has not been
     * normalized is returned as it is, and a non-String field fails only when a caller reads it.
     */
    public ArrayList<HashMap<String, String>> getAlerts() {
        return(ArrayList<HashMap<String, String>>)this.get("alerts");
    }

    /**
     * Returns null when there is no current entry, when the key is missing, or when the key was
     * copied with a null value.
     */
    public String getCurrentValue(String key) {
        HashMap<String, String> current = null;
        // A current entry held as a Map type other than HashMap throws ClassCastException here;
        // normalizeCurrent always stores a HashMap.
        if (this.containsKey("current")) current = (HashMap)this.get("current");
        if (current == null) return null;
        String ret = (String)current.get(key);
        if (ret == null) return null;
        return ret;
    }

    /**
     * Null when no 15-day forecast is stored; the entries have the same unchecked cast as
     * getAlerts.
     */
    public ArrayList<HashMap<String, String>>getForecast15() {
        return (ArrayList<HashMap<String,String>>)this.get("forecast_15");
    }

    public ArrayList<HashMap<String, String>> getForecast48() {
        return(ArrayList<HashMap<String, String>>)this.get("forecast_48");
    }

    /**
     * Unit mode 1 switches to the corrected offset only when that key exists. Otherwise the plain
     * offset is returned, which may be null.
     */
    public String getLocalTimeOffset(Context context) {
        String offset = (String)this.get("local_time_offset");
        if (SettingsStore.getTimeCorrect(context) == 1 && this.containsKey("local_time_offset_correct")) {
            offset = (String)this.get("local_time_offset_correct");
        }
        return offset;
    }

    /**
     * Rebuilds each alert as a map holding only these six fields, keeping list order and dropping
     * other keys. Missing fields become null values.
     */
    public void normalizeAlerts() {
        // Each field is cast to String as it is copied, so a non-String value throws
        // ClassCastException before setAlerts runs, and the stored alerts stay as they were.
        ArrayList<Map> alerths = (ArrayList<Map>)this.get("alerts");
        // A missing key, or one holding null, leaves the record unchanged.
        if (alerths == null) return;

        ArrayList<HashMap<String, String>> newa = new ArrayList<HashMap<String, String>>();
        for (int i=0; i<alerths.size(); ++i) {
            Map h = alerths.get(i);
            HashMap<String, String> na = new HashMap<String, String>();
            na.put("message", (String)h.get("message"));
            na.put("description", (String)h.get("description"));
            na.put("valid_until", (String)h.get("valid_until"));
            na.put("broadcast_time", (String)h.get("broadcast_time"));
            na.put("issued_by", (String) h.get("issued_by"));
            na.put("issuing_time", (String)h.get("issuing_time"));
            newa.add(na);
        }
        // Replaces the list object rather than editing it, so any other map that shares the old
        // list keeps the old alerts.
        setAlerts(newa);
    }

    /**
     * Replaces the current entry with a string map. Fixed fields are copied even when absent,
     * giving a key with a null value. Optional fields are added only when present. Does nothing
     * when current is null.
     */
    public void normalizeCurrent() {
        HashMap<String, String> nc = new HashMap<String, String>();
        Map h = (Map) this.get("current");
        // A missing or null current leaves the record unchanged, and the empty map built above is
        // discarded.
        if (h == null) return;
        nc.put("current_elevation", (String) h.get("current_elevation"));
        nc.put("icon_name", (String)h.get("icon_name"));
        nc.put("temperature", (String) h.get("temperature"));
        nc.put("comfort", (String)h.get("comfort"));
        nc.put("description", (String) h.get("description"));
        nc.put("description_sky", (String) h.get("description_sky"));
        nc.put("description_precip", (String)h.get("description_precip"));
        nc.put("description_temp", (String) h.get("description_temp"));
        nc.put("description_air", (String) h.get("description_air"));
        nc.put("wind_speed", (String) h.get("wind_speed"));
        nc.put("wind_short", (String) h.get("wind_short"));
        nc.put("wind_long", (String) h.get("wind_long"));
        nc.put("humidity", (String)h.get("humidity"));
        nc.put("dew_point", (String)h.get("dew_point"));
        nc.put("baro_pressure", (String) h.get("baro_pressure"));
        // These fields are copied only when present, so containsKey on the result still tells a
        // missing value apart from one sent as null.
        if (h.containsKey("elevation_pressure")) nc.put("elevation_pressure",(String)h.get("elevation_pressure"));
        if (h.containsKey("air_quality")) nc.put("air_quality", (String)h.get("air_quality"));
        if (h.containsKey("wind_dir")) nc.put("wind_dir", (String)h.get("wind_dir"));
        if (h.containsKey("geomag")) nc.put("geomag", (String) h.get("geomag"));
        if (h.containsKey("uv")) nc.put("uv", (String) h.get("uv"));
        if (h.containsKey("uv_index")) nc.put("uv_index", (String) h.get("uv_index"));

        // Visibility is always copied, like the fixed fields. Its place after the optional ones
        // has no effect, because HashMap keeps no order.
        nc.put("visibility", (String) h.get("visibility"));
        // As with alerts, a failing cast above leaves the old current entry in place, since it is
        // replaced only here.
        setCurrent(nc);
    }

    /**
     * Same pattern as normalizeCurrent. Here baro_pressure is always copied, while the 48-hour
     * forecast copies it only when present.
     */
    public void normalizeForecast15() {
        // Same unchecked cast as normalizeAlerts; a missing or null list returns without change.
        ArrayList<Map> oldf = (ArrayList<Map>) this.get("forecast_15");
        if (oldf == null) return;

        ArrayList<HashMap<String, String>> newf = new ArrayList<HashMap<String, String>>();
        for (int i=0; i<oldf.size(); ++i) {
            Map h = oldf.get(i);
            HashMap<String, String> nf = new HashMap<String, String>();
            nf.put("iso8601", (String) h.get("iso8601"));
            nf.put("icon_name", (String) h.get("icon_name"));
            nf.put("description", (String) h.get("description"));
            nf.put("high_temp", (String) h.get("high_temp"));
            nf.put("low_temp", (String) h.get("low_temp"));
            nf.put("precip_prob", (String) h.get("precip_prob"));
            // Here uv and uv_index are always copied, while normalizeCurrent and
            // normalizeForecast48 copy them only when present.
            nf.put("uv", (String) h.get("uv"));
            nf.put("uv_index", (String)h.get("uv_index"));
            nf.put("wind_speed", (String) h.get("wind_speed"));
            nf.put("wind_short", (String)h.get("wind_short"));
            nf.put("wind_long", (String)h.get("wind_long"));
            nf.put("comfort", (String)h.get("comfort"));
            nf.put("humidity", (String)h.get("humidity"));
            nf.put("dew_point", (String)h.get("dew_point"));
            if (h.containsKey("wind_dir")) nf.put("wind_dir", (String)h.get("wind_dir"));
            if (h.containsKey("geomag")) nf.put("geomag", (String) h.get("geomag"));
            if (h.containsKey("rainfall")) nf.put("rainfall", (String) h.get("rainfall"));
            if (h.containsKey("snowfall")) nf.put("snowfall", (String) h.get("snowfall"));
            nf.put("baro_pressure", (String)h.get("baro_pressure"));
            if (h.containsKey("elevation_pressure")) nf.put("elevation_pressure", (String)h.get("elevation_pressure"));
            if (h.containsKey("air_quality")) nf.put("air_quality", (String) h.get("air_quality"));
            if (h.containsKey("wind_gust")) nf.put("wind_gust", (String) h.get("wind_gust"));
            if (h.containsKey("ozone")) nf.put("ozone", (String) h.get("ozone"));
            newf.add(nf);
        }
        // The whole list is rebuilt in the same order and swapped in at once, so any failed cast
        // leaves the previous forecast untouched.
        setForecast15(newf);
    }

    /**
     * Like normalizeForecast15, but with per-segment fields and temperature in place of high and
     * low.
     */
    public void normalizeForecast48() {
        // Same flow as normalizeForecast15; only the set of fields differs.
        ArrayList<Map> oldf = (ArrayList<Map>) this.get("forecast_48");
        if (oldf == null) return;

        ArrayList<HashMap<String, String>> newf = new ArrayList<HashMap<String, String>>();
        for (int i=0; i<oldf.size(); ++i) {
            Map h = oldf.get(i);
            HashMap<String, String> nf = new HashMap<String, String>();
            nf.put("iso8601", (String) h.get("iso8601"));
            nf.put("day_of_week", (String) h.get("day_of_week"));
            nf.put("segment", (String) h.get("segment"));
            nf.put("icon_name", (String) h.get("icon_name"));
            nf.put("description", (String) h.get("description"));
            nf.put("temperature", (String) h.get("temperature"));
            nf.put("precip_prob", (String) h.get("precip_prob"));
            // Visibility is copied for every segment, while the 15-day entries carry none.
            nf.put("visibility", (String) h.get("visibility"));
            nf.put("wind_speed", (String) h.get("wind_speed"));
            nf.put("wind_short", (String) h.get("wind_short"));
            nf.put("wind_long", (String) h.get("wind_long"));
            nf.put("comfort", (String) h.get("comfort"));
            nf.put("humidity",(String) h.get("humidity"));
            nf.put("dew_point", (String) h.get("dew_point"));
            if (h.containsKey("geomag")) nf.put("geomag", (String) h.get("geomag"));
            if (h.containsKey("wind_dir")) nf.put("wind_dir", (String)h.get("wind_dir"));
            if (h.containsKey("uv")) nf.put("uv", (String) h.get("uv"));
            if (h.containsKey("uv_index")) nf.put("uv_index",(String)h.get("uv_index"));
            if (h.containsKey("baro_pressure")) nf.put("baro_pressure", (String)h.get("baro_pressure"));
            if (h.containsKey("elevation_pressure")) nf.put("elevation_pressure",(String)h.get("elevation_pressure"));
            if (h.containsKey("air_quality")) nf.put("air_quality", (String) h.get("air_quality"));
            if (h.containsKey("wind_gust")) nf.put("wind_gust", (String) h.get("wind_gust"));
            if (h.containsKey("ozone")) nf.put("ozone", (String) h.get("ozone"));
            newf.add(nf);
        }
        setForecast48(newf);
    }

    /**
     * Stored as given; a null id makes getCityId return an empty string.
     */
    public void setCityId(String city_id) {
        this.put("city_id", city_id);
    }

    /**
     * WeatherParser passes epoch seconds as text here; getLastUpdateKey returns "0" when this was
     * never set.
     */
    public void setLastUpdateKey(String uk) {
        this.put("last_update_key", uk);
    }

    /**
     * A null or empty value removes name_alt, so getDisplayName falls back to name.
     */
    public void setNameAlt(String n) {
        // An empty string counts as no value. This is how WeatherParser clears name_alt when the
        // response omits it, since optString gives "" for a missing key.
        if (n == null || n.equalsIgnoreCase("")) {
            if (this.containsKey("name_alt")) this.remove("name_alt");
        } else {
            this.put("name_alt", n);
        }
    }

    public void setAlerts(ArrayList<HashMap<String,String>> alerts) {
        // Stores the list object itself, so later edits to that list change this record.
        this.put("alerts", alerts);
    }

    public void setCurrent(HashMap<String, String> current) {
        this.put("current", current);
    }

    public void setForecast15(ArrayList<HashMap<String, String>> f) {
        this.put("forecast_15", f);
    }

    public void setForecast48(ArrayList<HashMap<String,String>> f) {
        this.put("forecast_48", f);
    }

    /**
     * Sets only the plain offset. local_time_offset_correct is left as it is and must be put or
     * removed separately, as WeatherParser does.
     */
    public void setLocalTimeOffset(String o) {
        this.put("local_time_offset", o);
    }

    public void setReportingCity(String city) {
        this.put("reporting_city", city);
    }

    public void setReportingCountry(String country) {
        this.put("reporting_country", country);
    }

    public void setReportingState(String state) {
        this.put("reporting_state", state);
    }

    /**
     * A key holding null counts as no alerts, while an empty list counts as having alerts.
     */
    public boolean hasAlerts() {
        if (this.get("alerts") == null) return false;
        return true;
    }

    public void removeAlerts() {
        // A key that holds null is left in place because hasAlerts reports false for it; getAlerts
        // returns null either way.
        if (this.hasAlerts()) this.remove("alerts");
    }

    /**
     * Returns an empty string rather than null so callers can compare without a null check.
     */
    public String getCityId() {
        String ret = (String)this.get("city_id");
        if (ret == null) ret = "";
        return ret;
    }

    /**
     * Reads country_loc, a key separate from country; never null.
     */
    public String getCountryLoc() {
        String ret = (String)this.get("country_loc");
        if (ret == null) ret = "";
        return ret;
    }

    /**
     * May return null, unlike getCountryLoc and getState.
     */
    public String getCountry() {
        return (String)this.get("country");
    }

    /**
     * Reads the current entry. air_quality is an optional field, so this returns null when the
     * source lacked it, even after normalizeCurrent.
     */
    public String getAirQuality() {
        return getCurrentValue("air_quality");
    }

    public String getComfort() {
        return getCurrentValue("comfort");
    }

    public String getDewPoint() {
        return getCurrentValue("dew_point");
    }

    public String getDescription() {
        return getCurrentValue("description");
    }

    public String getCurrentElevation() {
        return getCurrentValue("current_elevation");
    }

    public String getHumidity() {
        return getCurrentValue("humidity");
    }

    public String getIconName() {
        return getCurrentValue("icon_name");
    }

    public String getBaroPressure() {
        return getCurrentValue("baro_pressure");
    }

    /**
     * Optional like air_quality: null unless the source carried elevation_pressure.
     */
    public String getElevationPressure() {
        return getCurrentValue("elevation_pressure");
    }

    public String getTemperature() {
        return getCurrentValue("temperature");
    }

    public String getVisibility() {
        return getCurrentValue("visibility");
    }

    public String getWindSpeed() { return getCurrentValue("wind_speed"); }

    /**
     * Optional: null unless the source carried wind_dir.
     */
    public String getWindDir() { return getCurrentValue("wind_dir"); }

    public String getWindShort() {
        return getCurrentValue("wind_short");
    }

    /**
     * Read directly from the record rather than from current, and may be null.
     */
    public String getDistance() {
        return (String)this.get("distance");
    }

    /**
     * Defaults to "0" when the key is absent or null. The catch also returns "0" when the stored
     * value is not a String.
     */
    public String getLastUpdateKey() {
        String k = "0";
        try { k = (String)this.get("last_update_key");
            if (k == null) {
                k = "0";
            }
        } catch (Exception e) {
            k = "0";
        }
        return k;
    }
}
