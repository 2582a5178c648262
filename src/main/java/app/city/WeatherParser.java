/*
 * Turns one JSON response into an update of a saved city. It rejects error bodies, loads and
 * clones the saved record, overwrites the weather parts on the clone and saves it. It then
 * compares the old and new records for temperature notices and records the update time. Because
 * all changes go to the clone, the old copy passed to ReportNotifier keeps its previous values.
 */
package app.city;

import android.content.Context;

import app.notification.ReportNotifier;
import app.util.Clock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Parse-and-store of a weather response: its current, 48-hour, 15-day and alert parts and the city's
 * offsets go into a copy of the saved city record, with every value held as a String, and the copy
 * is saved. Returns null when the response was applied, otherwise why it was not.
 */
public class WeatherParser {

    public static String parse(String cityKey, String body, Context context) {
        if (body == null || body.startsWith("{\"message\":")) return "error response";
        try {
            JSONObject json = new JSONObject(body);
            if (json.has("error")) return "error response";
            WeatherData oldWeather = SavedCities.loadCity(cityKey, context);
            if (oldWeather == null) return "no such city";
            // HashMap.clone is shallow, but every part below is replaced rather than edited, so
            // oldWeather keeps its previous current and forecasts.
            WeatherData weather = (WeatherData) oldWeather.clone();
            // A missing current, forecast_48, forecast_15 or local_time_offset throws before
            // anything is saved, which gives "bad response".
            weather.setCurrent(toMap(json.getJSONObject("current")));
            weather.setForecast48(toList(json.getJSONArray("forecast_48")));
            weather.setForecast15(toList(json.getJSONArray("forecast_15")));
            // Alerts that are absent or not an array remove any old alerts.
            if (json.optJSONArray("alerts") != null) weather.setAlerts(toList(json.getJSONArray("alerts")));
            else weather.removeAlerts();
            weather.setLocalTimeOffset(json.getString("local_time_offset"));
            if (json.has("local_time_offset_correct")) weather.put("local_time_offset_correct", json.getString("local_time_offset_correct"));
            else weather.remove("local_time_offset_correct");
            // optString gives an empty string for absent keys, so name_alt is cleared and the
            // reporting fields become empty strings.
            weather.setNameAlt(json.optString("name_alt"));
            weather.setReportingCity(json.optString("reporting_city"));
            weather.setReportingState(json.optString("reporting_state"));
            weather.setReportingCountry(json.optString("reporting_country"));
            // One timestamp in epoch seconds serves as both the record's update key and the global
            // last update time.
            String now = String.valueOf(Clock.now());
            weather.setLastUpdateKey(now);
            SavedCities.saveCityData(weather, context);
            ReportNotifier.checkTemperatureAlerts(context, oldWeather, weather);
            SettingsStore.setLastAllUpdateTime(context, now);
            return null;
        } catch (Exception e) {
            return "bad response";
        }
    }

    private static ArrayList<HashMap<String, String>> toList(JSONArray array) throws Exception {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < array.length(); i++) list.add(toMap(array.getJSONObject(i)));
        return list;
    }

    /**
     * Every value as its text.
     */
    private static HashMap<String, String> toMap(JSONObject object) throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // JSON null stays null. Numbers, booleans and nested objects or arrays are kept as
            // their text; for example, 21.5 becomes "21.5".
            String value = object.isNull(key) ? null : object.get(key).toString();
            map.put(key, value);
        }
        return map;
    }
}
