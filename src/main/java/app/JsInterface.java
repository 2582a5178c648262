/*
 * JavaScript in a web view calls these static bridge methods to drive the wind-map screen and read
 * user settings. Each call looks up the current activity through WeatherApp.activity() and falls
 * back to a fixed value when there is none. receiveStart and receiveEnd share the start and end
 * fields. Only receiveEnd pushes the stored range to the map, so the start value should arrive
 * first.
 */
package app;

import ada.Addons.AdManager2;

import ada.log.Logger;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.Screens.ScreenMap;
import app.city.SettingsStore;

public class JsInterface {
    Context mContext;
    // Instantiate the interface and set the context
    public JsInterface(Context c) {
        mContext = c;
    }
    @JavascriptInterface
    public static void pressButtonAgree() {
        AdManager2.resumeRunner();
    }
    @JavascriptInterface
    public static void pressButtonDownload() {
        AdManager2.refreshMain();
    }
    /**
     * The latest range sent from JavaScript. setupTimeSeek reads both fields once end arrives, so
     * an end sent without a fresh start reuses the previous start.
     */
    public static long start;
    public static long end;
    @JavascriptInterface
    public static void receiveStart(long val) {
        start = val;
        Logger.logError("JsInterface:" + ScreenMap.WindyMap.formatTime(val));
    }
    @JavascriptInterface
    public static void receiveEnd(long val) {
        end = val;
        Logger.logError("JsInterface:" + ScreenMap.WindyMap.formatTime(val));
        RootActivity activity = WeatherApp.activity();
        // With no activity there is no UI to update, but end has already been stored.
        if (activity == null) {
            return;
        }
        // Bridge calls arrive off the UI thread, so the label and seek-bar updates are posted to
        // the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScreenMap.WindyMap.updateLayerLabel();
                ScreenMap.WindyMap.setupTimeSeek(start, end);
            }
        });
    }
    @JavascriptInterface
    public static boolean isCelsius() {
        return SettingsStore.isTempCelsius(WeatherApp.activity());
    }
    @JavascriptInterface
    public static void selectOverlay(String what) {
        RootActivity act = WeatherApp.activity();
        if (act == null) {
            return;
        }
        // The layer choice is saved only while the map has not loaded. Calls made after loading
        // change nothing.
        if (!ScreenMap.mapLoaded) {
            SettingsStore.setWindyLayer(act, what);
        }
    }
    @JavascriptInterface
    public static String getName() {
        RootActivity activity = WeatherApp.activity();
        if (activity == null) {
            // Without an activity the settings cannot be read, so the default layer name "wind" is
            // returned.
            return "wind";
        }
        return SettingsStore.getWindyLayer(activity);
    }
    @JavascriptInterface
    public static String valueWind() {
        if (WeatherApp.activity() == null) {
            return "none";
        }
        // Maps the stored unit index to the string the page expects, for example 2 gives "mph".
        // Any index outside 0 to 4 gives "none", the same as having no activity.
        switch (SettingsStore.getWindSpeed(WeatherApp.activity())) {
            case 0: return "m/s";
            case 1: return "km/h";
            case 2: return "mph";
            case 3: return "kt";
            case 4: return "bft";
            default: return "none";
        }
    }
}
