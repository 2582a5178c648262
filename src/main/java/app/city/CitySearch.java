/*
 * Looks up cities on a remote forecast service and refreshes a saved city's weather, all through
 * NetworkHelper.request, which fills a MutableObject with a status code; only status 1 lets a
 * response through. search runs one lookup at a time on a background thread, keeps the newest
 * query typed in the meantime in nextQueue, and replays it on the UI thread when the running
 * lookup ends; the results go to ScreenCities. fetchCitySuggestions and requestNearbyCities parse
 * the same JSON shape, a "data" array of city objects, into WeatherData maps; the nearby variant
 * also keeps distance and retries failed requests. updateCityWeather reads a stored city through
 * SavedCities and passes the fetched body to WeatherParser.
 */
package app.city;

import ada.Info.InfoLib;
import ada.log.Logger;

import android.content.Context;
import android.location.Location;

import app.AppConstants;
import app.RootActivity;
import app.Screens.ScreenCities;
import app.WeatherApp;
import app.util.NetworkHelper;
import app.util.WeatherUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySearch {

    /**
     * True from the moment a lookup starts until the UI-thread step ends it. The caller thread,
     * the worker thread and the UI thread all read and write it, which is why it is volatile.
     * While it is true, search only records the query in nextQueue.
     */
    public static volatile boolean searching = false;
    /**
     * Holds the query being looked up at index 0; search clears it before adding, so it has
     * exactly one element while a lookup runs.
     */
    public static CopyOnWriteArrayList<String> queue = new CopyOnWriteArrayList<String>();
    /**
     * Holds at most one pending query, because each call made during a lookup clears it first. For
     * example, typing "par", "pari" and "paris" during one lookup leaves just "paris".
     */
    public static CopyOnWriteArrayList<String> nextQueue = new CopyOnWriteArrayList<String>();

    /**
     * Fetches fresh weather for a saved city and hands the body to WeatherParser under the same
     * id. It stops early when the city is not stored, when InfoLib returns one of its three marker
     * URLs, when the status is not 1, or when the body starts as a JSON object whose first key is
     * "message". Any exception or OutOfMemoryError ends the call without a result.
     */
    public static void updateCityWeather(String id, Context context, RequestHeaders.RequestSource source, int poolIntervalMs, int timeoutMs){
        try{
            WeatherData city = SavedCities.loadCity(id, context);
            if(city == null) return;
            // InfoLib is initialised before getUpdateUrl, which builds the URL from the city id,
            // its last update key and the alerts setting.
            InfoLib.init(context);
            String name = city.getLastUpdateKey();
            String url = InfoLib.getUpdateUrl(city.getCityId(), name, context, SettingsStore.isAlerts(context), false);
            // The comparison ignores case; a null URL matches none of the markers and goes on to
            // the request.
            if(url!=null && (url.equalsIgnoreCase(InfoLib.upd()) || url.equalsIgnoreCase(InfoLib.sub()) || url.equalsIgnoreCase(InfoLib.cor()))){
                return;//dont get data in this case
            }
            org.apache.commons.lang3.mutable.MutableObject<Object> result = new org.apache.commons.lang3.mutable.MutableObject<Object>();
            String data = NetworkHelper.request(context, poolIntervalMs, timeoutMs, source, url, result);
            if(data == null) return;
            if((Integer) result.getValue() != 1) return;
            // A body opening with {"message": returns here and never reaches the parser.
            if(data.startsWith("{\"message\":")) return;
            WeatherParser.parse(id, data, context);
        }catch (Exception e){

        }catch (OutOfMemoryError e){

        }
    }

    /**
     * Starts a background lookup for query unless one is running; in that case query replaces any
     * pending one in nextQueue. The chained call for a pending query runs on the UI thread after
     * the flags are reset, so it takes this start branch.
     */
    public static void search(final String query){
        if(!searching){
            searching = true;
            // Both queues are cleared so that a pending query left over from an earlier round
            // cannot be replayed after this one.
            nextQueue.clear();
            queue.clear();
            queue.add(query);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    searching = true;
                    // The spinner turns on here and stays on through chained lookups; only the
                    // branch with no pending query turns it off.
                    ScreenCities.setSpinner(true);
                    // The network call runs on this worker thread; a null list means a failure or
                    // no matches.
                    ArrayList<WeatherData> cityList = fetchCitySuggestions(queue.get(0));
                    try{
                        ScreenCities currentScreen = ScreenCities.get();
                        if(currentScreen!= null){
                            // Results are dropped when the search field holds fewer than 3
                            // characters by the time the lookup returns, so text cleared
                            // mid-lookup shows no stale matches. A failure while reading the field
                            // keeps the list.
                            if(currentScreen.searchEdit.getText().toString().length() < 3)
                                cityList = null;
                        }
                    }catch (Exception e){

                    }
                    if(cityList == null) ScreenCities.citiesResults.clear();
                    else ScreenCities.citiesResults = (ArrayList<WeatherData>) cityList.clone();
                    RootActivity activity = WeatherApp.activity();
                    if(activity != null) {
                        // The rest runs on the UI thread, which orders the hand-off between the
                        // finished lookup and any pending one.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A query typed during this lookup runs now. The queues and the
                                // flag are reset first so the recursive search call starts a
                                // lookup instead of queueing again.
                                if (nextQueue.size() != 0) {
                                    String nextQuery = nextQueue.get(0);
                                    queue.clear();
                                    nextQueue.clear();
                                    searching = false;
                                    search(nextQuery);
                                } else {
                                    searching = false;
                                    ScreenCities.setSpinner(false);
                                    ScreenCities.refreshInfo();//just refresh info and exit
                                }
                            }
                        });
                    } else {
                        // Without an activity the flag is still released, so later searches can
                        // start.
                        searching = false;
                    }
                }
            });
            t.start();
        }else{
            nextQueue.clear();
            nextQueue.add(query);
        }
    }

    /**
     * Queries the local search endpoint for query in the current language and returns one
     * WeatherData per entry of the "data" array. It returns null on a non-1 status, a null body,
     * an "error" key, a missing or empty array, or any parse failure. Every field read must be a
     * JSON string; any other value throws a ClassCastException, which is caught and makes the
     * whole answer null.
     */
    public static ArrayList<WeatherData> fetchCitySuggestions(String query) {
        try {
            // If encoding fails, the raw query is sent as it is.
            query = URLEncoder.encode(query, "utf-8");
        }catch(Exception e){

        }
        String url = "http://www.forecast-service.example/api/21.0/local_search.php?city="+query+"&lang="+ WeatherUtils.getLanguageCode();
        org.apache.commons.lang3.mutable.MutableObject<Object> result = new org.apache.commons.lang3.mutable.MutableObject<Object>();
        String dataResponse = NetworkHelper.request(WeatherApp.activity(),AppConstants.pollIntervalMs, AppConstants.timeoutMs, RequestHeaders.RequestSource.APP, url, result);
        if((int)result.getValue()!=1) return null;
        if(dataResponse == null) return null;
        boolean success = false;
        try {
            JSONObject jsonObj = new JSONObject(dataResponse);
            if (jsonObj == null) return null;
            if (jsonObj.has("error")) success = false;
            else success = true;
            if (!success) return null;
            if(!jsonObj.has("data")) return null;
            ArrayList<WeatherData> resultList = null;
            JSONArray dataArray = jsonObj.getJSONArray("data");
            if (dataArray == null || dataArray.length() == 0) return null;
            for (int i = 0; i < dataArray.length(); i++) {
                WeatherData cityInfo = new WeatherData();
                JSONObject c = dataArray.getJSONObject(i);
                String id = (String) c.get("city_id");
                String name = (String) c.get("localized_name");
                // The name is lowercased first, so toTitleCase always receives lowercase input
                // whatever case the service sends.
                name = name.toLowerCase();
                name = WeatherUtils.toTitleCase(name);
                String country = (String) c.get("country_code");
                String countryLoc = (String) c.get("localized_country");
                String state = (String) c.get("localized_region");
                String population = (String) c.get("population");
                String lat = (String) c.get("latitude");
                String lng = (String) c.get("longitude");

                cityInfo.setCityId(id);
                // The map keys differ from the JSON keys: latitude goes under "lat", longitude
                // under "long", localized_country under "country_loc" and localized_region under
                // "state".
                cityInfo.put("name",name);
                cityInfo.put("lat",lat);
                cityInfo.put("long",lng);
                cityInfo.put("country",country);
                cityInfo.put("country_loc",countryLoc);
                cityInfo.put("population",population);
                cityInfo.put("state",state);

                // The list is created lazily, but the empty-array check above guarantees at least
                // one entry, so a non-null result is never empty.
                if(resultList == null)
                    resultList = new ArrayList<WeatherData>();
                resultList.add(cityInfo);
            }
            return resultList;
        }catch(JSONException e){
            return null;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Builds the query from the coordinates with String.valueOf, so 48.85 and 2.35 give
     * "latitude=48.85&longitude=2.35", and requests nearby cities as the APP source.
     */
    public static ArrayList<WeatherData> findNearbyCities(Context context, Location location, boolean onlyClosest){
        String query = "latitude="+String.valueOf(location.getLatitude())+"&longitude="+String.valueOf(location.getLongitude());
        return  requestNearbyCities(query, RequestHeaders.RequestSource.APP, context, onlyClosest);
    }

    /**
     * Asks the geo endpoint for cities near the given query string; with onlyClosest, single=true
     * is appended. Parsing matches fetchCitySuggestions and also keeps a "distance" field, but
     * only JSONException is caught here, so other exceptions reach the caller.
     */
    public static ArrayList<WeatherData> requestNearbyCities(String locationData, RequestHeaders.RequestSource source, Context context, boolean onlyClosest){
        String url = "";
        if(!onlyClosest) url = "http://www.forecast-service.example/api/21.0/local_geo.php?"+locationData+"&lang="+ WeatherUtils.getLanguageCode();
        else url = "http://www.forecast-service.example/api/21.0/local_geo.php?"+locationData+"&lang="+ WeatherUtils.getLanguageCode()+"&single=true";
        // The URL goes through Logger.logError, so it is written to the error log on every call.
        Logger.logError(url);
        org.apache.commons.lang3.mutable.MutableObject<Object> result = new org.apache.commons.lang3.mutable.MutableObject<Object>();
        String dataResponse = null;
        int tries = 0;
        // any failed result is retried at most three times
        while(true) {
            // Uses fadeDelayMs as the poll interval and longTimeoutMs as the timeout, unlike the
            // search call.
            dataResponse = NetworkHelper.request(context, AppConstants.fadeDelayMs, AppConstants.longTimeoutMs, source, url, result);
            // Only status 1 leaves the loop; 3, 4 and every other value fall into default. tries
            // counts failures, so the third failure sets it to 3 and returns null, which means at
            // most three requests in all.
            switch ((int) result.getValue()) {
                case 1:
                    break;
                case 3:
                case 4:
                default:
                    tries++;
                    if (tries >= 3) return null;
                    continue;
            }
            break;
        }
        if(dataResponse == null) return null;
        try {
            JSONObject jsonObj = new JSONObject(dataResponse);
            if (jsonObj.has("error")) return null;
            if(!jsonObj.has("data")) return null;
            ArrayList<WeatherData> resultList = null;
            JSONArray dataArray = jsonObj.getJSONArray("data");
            if (dataArray == null || dataArray.length() == 0) return null;
            for (int i = 0; i < dataArray.length(); i++) {
                WeatherData cityInfo = new WeatherData();
                JSONObject c = dataArray.getJSONObject(i);
                String id = (String) c.get("city_id");
                String name = (String) c.get("localized_name");
                name = name.toLowerCase();
                name = WeatherUtils.toTitleCase(name);
                String country = (String) c.get("country_code");
                String countryLoc = (String) c.get("localized_country");
                String state = (String) c.get("localized_region");
                String population = (String) c.get("population");
                String lat = (String) c.get("latitude");
                String lng = (String) c.get("longitude");
                // distance goes through String.valueOf, so a numeric JSON value is accepted; the
                // other fields are cast and must be strings.
                String dist = (String.valueOf(c.get("distance")));

                cityInfo.setCityId(id);
                cityInfo.put("name",name);
                cityInfo.put("lat",lat);
                cityInfo.put("long",lng);
                cityInfo.put("country",country);
                cityInfo.put("country_loc",countryLoc);
                cityInfo.put("population",population);
                cityInfo.put("state",state);
                cityInfo.put("distance",dist);

                if(resultList == null)
                    resultList = new ArrayList<WeatherData>();
                resultList.add(cityInfo);
            }
            return resultList;
        }catch(JSONException e){
            return null;
        }
    }
}
