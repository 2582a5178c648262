/*
 * Keeps the user's saved cities in two stores: an ordered list of CityEntry maps serialized with
 * Gson under one preference key, and each city's WeatherData as JSON under its own key, which is
 * "location" for the location city. DataUpdateService acts as an in-memory cache in front of the
 * per-city store: saving and loading register data there, and removal drops it. The active city is
 * a 1-based position kept by SettingsStore, where 0 means none; getSelectedIndex, getSelectedCity
 * and moveCity translate between it and 0-based list indexes. Each change loads the list, edits it
 * and writes it back whole.
 */
package app.city;

import ada.Addons.DialogHelper;
import ada.Addons.PrefsHelper;
import ada.Addons.SoundPlayer;

import android.content.Context;
import android.graphics.PointF;

import app.AppConstants;
import app.DataUpdate.DataUpdateLauncher;
import app.DataUpdate.DataUpdateService;
import app.RootActivity;
import app.ScreenNavigator;
import app.ScreenState;
import app.Screens.Items.BarInfo;
import app.Screens.ScreenMap;
import app.WeatherApp;
import app.view.AnimationHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SavedCities {
	//store JSON objects with all data
    public static int saveCity(WeatherData weatherObj, boolean forLocation, Context context){
        if(context == null) {
            return -1;
        }
        ArrayList<CityEntry> infoStorage = loadCityList(context);
        if(infoStorage ==null){
            infoStorage = new ArrayList<CityEntry>();
        }
        // The flag is set before saveCityData, which uses it to choose the storage key "location"
        // or the city id.
        setLocationFlag(weatherObj, forLocation);

        if(forLocation){
            CityEntry newLocationEntry = null;
            for (CityEntry storageEntry:infoStorage) {
                if(storageEntry.isLocation()){
                    newLocationEntry = storageEntry;
                    break;
                }
            }
            if(newLocationEntry == null){
                newLocationEntry = new CityEntry();
                infoStorage.add(0, newLocationEntry);
            }else{
                // The reused entry is cleared so that no key from the previous location city
                // survives; it keeps its position in the list.
                newLocationEntry.clear();
            }
            newLocationEntry.setLocation(forLocation);
            newLocationEntry.setCityId(weatherObj.getCityId());
            saveCityData(weatherObj, context);
            saveCityList(context, infoStorage);
            DataUpdateLauncher.updateCityOnce(context, weatherObj.getCityId(), forLocation);
            return infoStorage.size();
        }else{
            // The limit counts every entry, including the location one.
            if(infoStorage.size()>=100){
                DialogHelper.showCityLimit();
                return -1;
            }
            String locationCityID = weatherObj.getCityId();
            for (CityEntry storedCity:infoStorage) {
                // The location entry is skipped, so a city may be both tracked by location and
                // saved by hand.
                if(storedCity.isLocation())continue;
                if(locationCityID.equalsIgnoreCase(storedCity.getCityId())){
                    DialogHelper.showCityExists();
                    return -1;
                }
            }
            setLocationFlag(weatherObj, forLocation);
            CityEntry newEntry = new CityEntry();
            newEntry.setLocation(forLocation);
            newEntry.setCityId(weatherObj.getCityId());
            infoStorage.add(newEntry);
            saveCityData(weatherObj, context);
            saveCityList(context, infoStorage);
            DataUpdateLauncher.updateCityOnce(context, weatherObj.getCityId(), forLocation);
            return infoStorage.size();
        }
    }

    /**
     * Refreshes the visible screen after the selection changes. Maps always play the click sound;
     * forecast and home play it only when animation is off, and home also starts its animation.
     */
    public static void updateScreen(){
        switch(ScreenState.currentScreen){
            case SCREEN_MAPS:
                SoundPlayer.playClickSound();
                ScreenMap.refreshLabels();
                break;
            case SCREEN_FORECAST:
                if(!SettingsStore.isAnimationEnabled()) SoundPlayer.playClickSound();
                BarInfo.setInfo(true);
                break;
            case SCREEN_HOME:
                if(!SettingsStore.isAnimationEnabled()) SoundPlayer.playClickSound();
                BarInfo.setInfo(true);
                AnimationHelper.startAnimation();
                break;
        }
    }

    /**
     * Moves the entry at 0-based from to 0-based to and keeps the 1-based active city on the same
     * city. A copy is inserted before the original is removed: moving down, the copy goes in at
     * to+1; moving up, the original shifts to from+1 and that index is removed. For example,
     * [A,B,C,D] with from 0 and to 2: inserting at 3 gives [A,B,C,A,D], and removing 0 gives
     * [B,C,A,D].
     */
    public static void moveCity(int from, int to){
        RootActivity context = WeatherApp.activity();
        if(context == null) return;
        ArrayList<CityEntry> infoStorage = loadCityList(context);
        if(infoStorage==null || infoStorage.size() < 2) return;
        if(from < 0 || from >= infoStorage.size()) return;
        if(to < 0 || to >= infoStorage.size()) return;
        CityEntry sourceEntry = infoStorage.get(from);
        CityEntry destEntry = new CityEntry();
        destEntry.setCityId(sourceEntry.getCityId());
        destEntry.setLocation(sourceEntry.isLocation());
        // Active-city positions are 1-based, so both indexes are shifted by one before comparing.
        int activeFrom = from+1, activeTo = to+1;
        if(from>to) {
            from += 1;
        }else{
            to += 1;
        }
        infoStorage.add(to, destEntry);
        infoStorage.remove(from);
        int currentActive = getSelectedIndex(context);
        from = activeFrom;
        to = activeTo;
        if(currentActive==from){
            SettingsStore.setActiveCity(context, to);
        }else if(currentActive>=Math.min(from, to) && currentActive<=Math.max(from, to)){
            SettingsStore.setActiveCity(context, from<to ? currentActive-1 : currentActive+1);
        }
        saveCityList(context, infoStorage);
    }

    /**
     * Stores the flag as "1" or "0" under key_city_loc inside the weather data itself;
     * saveCityData reads it back through isLocationCity.
     */
    public static void setLocationFlag(WeatherData info, boolean location){
        if(location){
            info.put("key_city_loc", "1");
        }else{
            info.put("key_city_loc", "0");
        }
    }

    public static boolean isLocationCity(WeatherData info){
        if(!info.containsKey("key_city_loc")) return false;
        String str =  (String)info.get("key_city_loc");
        if(str.equalsIgnoreCase("1")) return true;
        else return false;
    }

    static boolean hasLocationCity(ArrayList<CityEntry> list){
        for (CityEntry city: list) {
            if(city.isLocation()) return true;
        }
        return false;
    }

    /**
     * Returns the 1-based active city, and returns 0 only for an empty list or a read failure.
     * While ScreenNavigator is navigating, its cityList is used instead of the stored list. The
     * location entry is not counted unless tracking is 1. For [location, A, B] with tracking off,
     * listSize is 2, so a stored active 3 is reset and saved as 1, while a stored 0 reads as 1
     * without being saved.
     */
    public static int getSelectedIndex(Context context){
        int selectedIndex = 0;
        try {
            ArrayList<CityEntry> list = null;
            if (ScreenNavigator.isNavigating)
                list = ScreenNavigator.cityList;
            else list = loadCityList(context);
            if (list == null || list.size() == 0) return 0;
            int listSize = list.size();
            boolean isNavTracking = SettingsStore.getTracking(context) == 1;
            if ((hasLocationCity(list) && !isNavTracking))
                listSize--;
            if (listSize <= 0) return 0;
            Integer activeIndex = SettingsStore.getActiveCity(context);
            if (activeIndex > listSize) {
                int val = 0;
                if (listSize > 0) val = 1;
                selectedIndex = val;
                SettingsStore.setActiveCity(context, val);
            } else if (activeIndex == 0) {
                selectedIndex = 1;
            } else {
                selectedIndex = activeIndex;
            }
            return selectedIndex;
        }catch (Exception e){
            return selectedIndex;
        }catch (OutOfMemoryError e){
            return selectedIndex;
        }
    }

    /**
     * Maps the selected 1-based index onto the same list that getSelectedIndex used and loads that
     * city, under "location" for the location entry. Every failure is caught, so no selection, an
     * index out of range or a missing city all give null.
     */
    public static WeatherData  getSelectedCity(Context context){
        if(context == null) return null;
        WeatherData result = null;
        try {
            int selectedIndex = getSelectedIndex(context);
            if(selectedIndex == 0) return null;
            ArrayList<CityEntry> list = null;
            if (ScreenNavigator.isNavigating) list = ScreenNavigator.cityList;
            else list = loadCityList(context);
            selectedIndex--;
            CityEntry entry = list.get(selectedIndex);
            String cityID = entry.getCityId();
            if (entry.isLocation()) cityID = "location";
            result = loadCity(cityID, context);
            if (result == null) return null;
        }catch (Exception e){
            return null;
        }catch (OutOfMemoryError e){
            return null;
        }
        return result;
    }

    /**
     * Returns the selected city as a point with latitude in x and longitude in y, or
     * AppConstants.origin when there is no city or a coordinate is missing.
     */
    public static PointF getSelectedCityPoint(Context context){
        PointF result = AppConstants.origin;
        WeatherData data = getSelectedCity(context);
        if(data==null) return result;
        String _lat = data.getLatitude();
        String _lng = data.getLongitude();
        if(_lat==null || _lng==null) return result;
        result = new PointF(Float.valueOf(_lat), Float.valueOf(_lng));
        return result;
    }

    /**
     * index is 0-based into the stored list. The cache entry is dropped by city id, while the
     * stored data key is "location" for the location entry.
     */
    public static void removeCityAt(int index, Context context){
        ArrayList<CityEntry> infoStorage = loadCityList(context);
		CityEntry entry = infoStorage.get(index);
        String entryKey = entry.getCityId();
        DataUpdateService.removeSource(entryKey);
        String prefKey = entry.isLocation()? "location":entryKey;
        PrefsHelper.remove(context, "com.deluxeware.weathernow.datascitysv3", prefKey);
        infoStorage.remove(index);
        saveCityList(context, infoStorage);
    }

    /**
     * Removes the first entry whose key matches id, ignoring case; the location entry answers to
     * "location" rather than to its city id. break follows the removal at once, so the for-each
     * iterator is never advanced after the change. The list is saved even when nothing matched.
     */
    public static void removeCityById(String id, Context context){
        try{
        ArrayList<CityEntry> infoStorage = loadCityList(context);
        for (CityEntry entry: infoStorage) {
            String entryKey = entry.getCityId();
            if(entry.isLocation())
                entryKey = "location";
            if(id.equalsIgnoreCase(entryKey)) {
                // The cache is keyed by the real city id, while the stored data is removed under
                // id itself.
                DataUpdateService.removeSource(entry.getCityId());
                infoStorage.remove(entry);
                PrefsHelper.remove(context, "com.deluxeware.weathernow.datascitysv3", id);
                break;
            }
        }
        saveCityList(context, infoStorage);
        }catch (Exception e){

        }catch (OutOfMemoryError e){

        }
    }

    /**
     * Registers weatherObj in the cache, then stores the Gson JSON of a clone under "location" or
     * its city id, depending on key_city_loc. Failures end the call silently.
     */
    public static void saveCityData(WeatherData weatherObj, Context context){
        try{
            DataUpdateService.addSource(weatherObj);
            String key = weatherObj.getCityId();
            PrefsHelper.putString(context, "com.deluxeware.weathernow.datascitysv3", isLocationCity(weatherObj) ? "location" : key, new com.google.gson.Gson().toJson((WeatherData) weatherObj.clone(), WeatherData.class));
        }catch (Exception e){

        }catch (OutOfMemoryError e){

        }
    }

    public static WeatherData loadCity(String id, Context context){
        return loadCityData(id, context, false);
    }

    /**
     * Returns the cached object for id when DataUpdateService has one. Otherwise it scans the
     * stored keys for a match ignoring case, parses the first readable JSON, normalizes its alert,
     * current and forecast parts, and caches the result before returning it. Returns null when
     * nothing matches or reading fails.
     */
    public static WeatherData loadCityData(String id, Context context, boolean anyFormat){
        try{
            WeatherData weatherObj = DataUpdateService.findSource(id);
            if(weatherObj!=null) return weatherObj;
            for(String prefKey: PrefsHelper.getKeys(context, "com.deluxeware.weathernow.datascitysv3")){
                if(prefKey.equalsIgnoreCase(id))
                {
                    String jsonString= PrefsHelper.getString2(context, "com.deluxeware.weathernow.datascitysv3", prefKey);
                    if(jsonString !=null)
                    {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        weatherObj = gson.fromJson(jsonString, WeatherData.class);
                        if(weatherObj == null) continue;
                        weatherObj.normalizeAlerts();
                        weatherObj.normalizeCurrent();
                        weatherObj.normalizeForecast15();
                        weatherObj.normalizeForecast48();
                        DataUpdateService.addSource(weatherObj);
                        return weatherObj;
                    }
                }
            }//end key for
        }catch (Exception e){
			
        }catch (OutOfMemoryError e){

        }
        return null;
    }

    /**
     * Writes the whole list as one JSON string; a null list is stored as an empty array.
     */
    public static void saveCityList(Context context, ArrayList<CityEntry> infoStorageList){
        if(context==null) return;
        if(infoStorageList==null) infoStorageList = new ArrayList<CityEntry>();
        try {
            PrefsHelper.putString(context, "com.deluxeware.weathernow.datasallcitysv3", "com.deluxeware.weathernow.datasallcitysKv3", new com.google.gson.Gson().toJson((ArrayList<CityEntry>) infoStorageList.clone(), ArrayList.class));
        }catch (Exception e){

        }catch (OutOfMemoryError e){

        }
    }
    
    /**
     * Gson without a type yields LinkedTreeMap entries, so each one is rebuilt as a CityEntry
     * carrying only key_location and key_cityID. A missing stored string parses to null and gives
     * an empty list; any read failure gives null. If tracking is 1 but no entry is a location
     * city, tracking is switched off here.
     */
    public static ArrayList<CityEntry> loadCityList(Context context){
        if(context==null) return null;
        ArrayList<CityEntry> infoStorage = null;
        try {
            String listJSON = PrefsHelper.getString2(context, "com.deluxeware.weathernow.datasallcitysv3", "com.deluxeware.weathernow.datasallcitysKv3");
            com.google.gson.Gson gson = new com.google.gson.Gson();
            infoStorage = gson.fromJson(listJSON, ArrayList.class);
            if(infoStorage!=null){
                ArrayList<com.google.gson.internal.LinkedTreeMap> clone = (ArrayList<com.google.gson.internal.LinkedTreeMap>) infoStorage.clone();
                infoStorage.clear();
                int trackingIndex = -1;
                for (int i = 0; i < clone.size(); i++) {
                    com.google.gson.internal.LinkedTreeMap rawEntry = clone.get(i);
                    CityEntry entry = new CityEntry();
                    //copy elements
                    if(rawEntry.containsKey("key_location")) {
                        String val = (String)rawEntry.get("key_location");
                        entry.put("key_location", val);
                    }
                    if(rawEntry.containsKey("key_cityID")){
                        String val = (String)rawEntry.get("key_cityID");
                        entry.put("key_cityID", val);
                    }
                    infoStorage.add(entry);
                    // Remembers the last location entry seen; only whether one exists is used.
                    if(entry.isLocation()) trackingIndex = i;
                }

                int trackingState = SettingsStore.getTracking(context);
                if(trackingState == 1){
                    if(trackingIndex==-1){
                        SettingsStore.setTracking(context, false);
                    }
                }
                trackingState = SettingsStore.getTracking(context);
            }else{
                infoStorage = new ArrayList<CityEntry>();
            }
        }catch (Exception e){
            return null;
        }catch (OutOfMemoryError e){
            return null;
        }

        return infoStorage;
    }

    /**
     * A string map, so Gson writes and reads it as a plain JSON object. The location flag is "1"
     * or "0" under key_location, and the id is under key_cityID.
     */
    public static class CityEntry extends HashMap<String,String>{

        public void setLocation(boolean location){
            put("key_location", location ? "1" : "0");
        }

        /**
         * A missing key, a null value or any value other than "1" (case ignored) counts as false.
         */
        public boolean isLocation(){
            if(!containsKey("key_location")) return false;
            String temp = get("key_location");
            if(temp == null) return false;
            if(temp.equalsIgnoreCase("1")) return true;
            else return false;
        }

        public void setCityId(String id){
            put("key_cityID", id);
        }

        public String getCityId(){
            if(!containsKey("key_cityID")) return null;
            String temp = get("key_cityID");
            if(temp == null) return null;
            return temp;
        }
    }
}
