/*
 * Builds one of two map views on the fragment_all_bg container, chosen by
 * SettingsStore.getMapProvider when the screen's hooks run. Provider 0 gives the web page; any
 * other value gives the native radar map with five layer buttons and an earth toggle. The static
 * get() finds the attached instance by view id, and every static entry point (labels, layer
 * controls, earth mode, time bar) goes through it and does nothing when the screen is closed. The
 * chosen radar layer lives in MapSettings.layerIndex and is also saved in SettingsStore; the earth
 * setting lives only in SettingsStore. hide releases the map controllers before the screen slides
 * out.
 */
package app.Screens;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ada.Addons.PlayServicesChecker;
import app.JsInterface;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenNav;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;

import com.google.android.gms.maps.GoogleMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The maps tab. Map provider 0 shows the web map: a WebView on the asset page map.html, which calls
 * back through app.JsInterface ("AndroidInterface"). Provider 1 shows the radar map in "mapLayout":
 * RadarMapController on the Google map or MapController on the Amazon one, as PlayServicesChecker
 * finds them, with a button for each radar layer and one for the earth (satellite) view.
 */
public class ScreenMap extends BaseScreen {
    /**
     * True while the web map's page loads, so that the overlay the page picks as it starts is not
     * saved as the user's choice (JsInterface.selectOverlay).
     */
    public static boolean mapLoaded = false;

    /**
     * setupViews sets at most one of these three, depending on the provider and on which map
     * service is present; every use checks for null.
     */
    WebView webView = null;
    RadarMapController radarMap = null;
    MapController amazonMap = null;

    public ScreenMap(Context context) {
        super(context);
    }

    public ScreenMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The attached screen, or null.
     */
    public static ScreenMap get() {
        // Any exception or OutOfMemoryError during the lookup, such as a view with that id that is
        // not a ScreenMap, yields null, the same as a missing screen.
        try {
            RootActivity activity = WeatherApp.activity();
            if (activity == null) {
                return null;
            }
            RelativeLayout parent = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId("fragment_all_bg"));
            if (parent == null) {
                return null;
            }
            return (ScreenMap) parent.findViewById(ResourceIds.getIdResId("screen_map"));
        } catch (Exception | OutOfMemoryError ex) {}
        return null;
    }

    public static void show(ScreenNav.ScreenRequest sr, boolean animate) {
        // Guards against a second copy, since showing twice would inflate another screen_map into
        // the container.
        if (get() != null) {
            return;
        }
        showScreen(sr, ResourceIds.getLayoutResId("screen_map"), ResourceIds.getIdResId("fragment_all_bg"), null, animate);
    }

    /**
     * The radar map is removed before the screen slides out; the web map is destroyed once the
     * screen is gone.
     */
    public static void hide(ScreenNav.ScreenRequest sr, boolean animate) {
        final ScreenMap screen = get();
        if (screen == null) {
            return;
        }
        // The native maps are released first, while the screen is still attached; the web view is
        // destroyed only in the end callback, after hideScreen has removed the screen from the
        // layout.
        if (screen.radarMap != null) {
            screen.radarMap.destroy();
        }
        if (screen.amazonMap != null) {
            screen.amazonMap.destroyMap();
        }
        hideScreen(sr, ResourceIds.getLayoutResId("screen_map"), new Runnable() {
            @Override
            public void run() {
                if (screen.webView != null) {
                    screen.webView.destroy();
                }
            }
        }, screen, animate);
    }

    /**
     * Shows the part of the screen that belongs to the map provider.
     */
    public static void resetLayout() {
        ScreenMap screen = get();
        if (screen != null) {
            screen.layoutViews();
        }
    }

    void layoutViews() {
        // Only provider 0 counts as web; any other stored value shows the radar part.
        boolean web = SettingsStore.getMapProvider(getContext()) == 0;
        findViewById(ResourceIds.getIdResId("map_web")).setVisibility(web ? View.VISIBLE : View.GONE);
        findViewById(ResourceIds.getIdResId("map_radar")).setVisibility(web ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setupViews() {
        layoutViews();
        if (SettingsStore.getMapProvider(getContext()) == 0) {
            webView = (WebView) findViewById(ResourceIds.getIdResId("map_web_view"));
            // JavaScript must be on for the page to reach AndroidInterface and for the time bar's
            // setTime calls; the interface is added before showCity loads the page at the end of
            // setupViews.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The load that showCity flagged has finished, so later overlay picks count as
                    // the user's again.
                    mapLoaded = false;
                }
            });
            webView.addJavascriptInterface(new JsInterface(getContext()), "AndroidInterface");
        } else {
            // The saved layer is restored into the shared static before any button or map uses it.
            MapSettings.layerIndex = SettingsStore.getMapLayerOwm(getContext());
            for (int i = 0; i < 5; i++) {
                // Copied into a final local so each listener keeps its own button index, 0 to 4.
                final int layer = i;
                findViewById(ResourceIds.getIdResId("map_layer_" + i)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectLayer(layer);
                    }
                });
            }
            findViewById(ResourceIds.getIdResId("map_earth")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored value between 0 and 1 before toggleEarthMode reads it back
                    // and refreshLayerControls relights the button, so the order of these three
                    // calls matters.
                    SettingsStore.setMapEarth(getContext(), 1 - SettingsStore.getMapEarth(getContext()));
                    MapSettings.toggleEarthMode();
                    refreshLayerControls();
                }
            });
            // Play services win when both are present; with neither, no map controller exists and
            // the buttons only change settings and highlights.
            if (PlayServicesChecker.isPlayServicesAvailable()) {
                radarMap = new RadarMapController();
                radarMap.loadMap();
            } else if (PlayServicesChecker.isAmazonAvailable()) {
                amazonMap = new MapController();
                amazonMap.createMap();
            }
        }
        // Runs for both providers, so the map is centred on the selected city as soon as it is
        // built.
        showCity();
    }

    /**
     * Shows the radar layer and saves it as the one to show next time.
     */
    void selectLayer(int layer) {
        // The index goes into the shared static before the controllers clear and redraw their
        // overlay, then into settings for the next visit.
        MapSettings.layerIndex = layer;
        SettingsStore.setMapLayerOwm(getContext(), layer);
        if (radarMap != null) {
            radarMap.hideOverlays();
            radarMap.showOverlay();
        }
        if (amazonMap != null) {
            amazonMap.hideOverlays();
            amazonMap.updateOverlay();
        }
        refreshLayerControls();
    }

    /**
     * Centres the map on the selected city. The web map loads its page again for the city.
     */
    void showCity() {
        WeatherData city = SavedCities.getSelectedCity(getContext());
        if (radarMap != null) {
            radarMap.showLocation(city);
        }
        if (amazonMap != null) {
            amazonMap.showLocation(city);
        }
        // With no selected city the web page is not reloaded, while the native maps are still
        // told, with null.
        if (webView != null && city != null) {
            mapLoaded = true;
            // Example: a city at 51.5 and -0.12 loads map.html?lat=51.5&lon=-0.12, with the
            // numbers concatenated as Java prints them.
            webView.loadUrl("file:///android_asset/map.html?lat=" + city.getLatitude() + "&lon=" + city.getLongitude());
        }
    }

    /**
     * After a city change or a map load: the map shows the selected city.
     */
    public static void refreshLabels() {
        ScreenMap screen = get();
        if (screen != null) {
            screen.showCity();
        }
    }

    /**
     * Called when the Google radar map is ready; the same as refreshLabels.
     */
    public static void onMapLoaded() {
        refreshLabels();
    }

    /**
     * Lights the button of the shown radar layer and the earth button when the earth view is on.
     */
    public static void refreshLayerControls() {
        ScreenMap screen = get();
        if (screen == null) {
            return;
        }
        for (int i = 0; i < 5; i++) {
            // Full opacity marks the active layer: with layerIndex 1, button 1 is drawn at 1 and
            // buttons 0, 2, 3 and 4 at 0.5.
            screen.findViewById(ResourceIds.getIdResId("map_layer_" + i)).setAlpha(i == MapSettings.layerIndex ? 1f : 0.5f);
        }
        // The earth button is lit only when the stored setting is exactly 1.
        screen.findViewById(ResourceIds.getIdResId("map_earth")).setAlpha(SettingsStore.getMapEarth(screen.getContext()) == 1 ? 1f : 0.5f);
    }

    /**
     * Called when the Amazon radar map is ready; the same as refreshLayerControls.
     */
    public static void refreshLayerState() {
        refreshLayerControls();
    }

    /**
     * The radar layers (also the index of their buttons) and the one shown.
     */
    public static class MapSettings {
        /**
         * These values double as the suffixes of the map_layer_0 to map_layer_4 button ids and
         * match the 0 to 4 range of the loops that wire and light those buttons.
         */
        public static final int cloudsId = 0;
        public static final int precipId = 1;
        public static final int pressureId = 2;
        public static final int windId = 3;
        public static final int tempId = 4;
        /**
         * Static, so the value outlives a closed screen; setupViews overwrites it from the saved
         * setting each time the radar screen is built.
         */
        public static int layerIndex = cloudsId;

        /**
         * Gives the radar map the type the earth setting asks for: satellite when on, normal
         * otherwise.
         */
        public static void toggleEarthMode() {
            ScreenMap screen = get();
            if (screen == null) {
                return;
            }
            // Applies the stored setting rather than flipping it, so the earth click handler must
            // write the new value first.
            int type = SettingsStore.getMapEarth(screen.getContext()) == 1 ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL;
            if (screen.radarMap != null) {
                screen.radarMap.setMapType(type);
            }
            if (screen.amazonMap != null) {
                screen.amazonMap.setMapType(type);
            }
        }
    }

    /**
     * The web map's labels and its time bar, fed by JsInterface. Times are in milliseconds.
     */
    public static class WindyMap {
        public static String formatTime(long time) {
            // Builds a new formatter on each call, in the device's default locale and time zone: a
            // weekday abbreviation and 24-hour time, such as Mon 14:00 in English.
            return new SimpleDateFormat("EEE HH:mm", Locale.getDefault()).format(new Date(time));
        }

        /**
         * Shows the name of the web map's overlay.
         */
        public static void updateLayerLabel() {
            ScreenMap screen = get();
            if (screen == null) {
                return;
            }
            ((TextView) screen.findViewById(ResourceIds.getIdResId("map_layer_label"))).setText(SettingsStore.getWindyLayer(screen.getContext()));
        }

        /**
         * Makes the time bar run from start to end in steps of an hour; moving it shows that time
         * on the page (its setTime function) and in the time label.
         */
        public static void setupTimeSeek(final long start, long end) {
            // Captured as final, so the listener keeps using this screen and its webView, not
            // whatever get() finds later.
            final ScreenMap screen = get();
            if (screen == null) {
                return;
            }
            final TextView label = (TextView) screen.findViewById(ResourceIds.getIdResId("map_time_label"));
            SeekBar seek = (SeekBar) screen.findViewById(ResourceIds.getIdResId("map_time_seek"));
            // Each step is one hour (3,600,000 ms), and integer division drops any part of an
            // hour: a 48-hour span gives max 48, so 49 positions, and a 90-minute span gives max
            // 1.
            seek.setMax((int) ((end - start) / 3600000L));
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // The long literal keeps the product in long arithmetic, so progress 48 gives
                    // start plus 172,800,000 without int overflow.
                    long time = start + progress * 3600000L;
                    label.setText(formatTime(time));
                    // Only moves the user makes are sent to the page; the setProgress(0) below
                    // updates the label but never calls setTime.
                    if (fromUser && screen.webView != null) {
                        screen.webView.evaluateJavascript("setTime(" + time + ")", null);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            // If the bar already sits at 0, this call changes nothing and fires no listener, so
            // the label is set directly on the next line.
            seek.setProgress(0);
            label.setText(formatTime(start));
        }
    }
}
