/*
 * Tests the maps tab by starting the app in Paris, storing a map provider and tapping the tab,
 * then inspecting the controller that ScreenMap built: radar, Amazon or web. Tile requests are
 * captured by swapping the JVM-wide default ProxySelector for one that records each URI. The web
 * map's traffic from page to app is driven by calling JsInterface's static callbacks directly. Map
 * service availability is forced through static result fields on GoogleApiAvailability and the
 * Amazon class, so restore puts those fields and the proxy selector back after every test, keeping
 * one test's setup out of the next.
 */
package app.Screens;

import static harness.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import harness.FreshRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.JsInterface;
import app.ScreenNav;
import app.ScreenState;
import app.city.CitySearch;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;

/** The maps tab: the radar map (provider 1) and the web map (provider 0). */
@RunWith(FreshRunner.class)
public class ScreenMapTest {

    /** The addresses the app asked for over http, recorded on their way to the stand-in server. */
    final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    /**
     * Captured when the test instance is built, before any test replaces the default, so that
     * restore and the recording selector can both reach the original.
     */
    final ProxySelector systemProxies = ProxySelector.getDefault();
    /** The dialogs shown as the maps tab opened. */
    List<android.app.Dialog> dialogsOnMaps;

    @Before
    public void fresh() {
    }

    @After
    public void restore() {
        ProxySelector.setDefault(systemProxies);
        GoogleApiAvailability.result = ConnectionResult.SUCCESS;
        // Restores the value that the other tests start from, since the Amazon test overwrites it
        // with 0.
        com.amazon.geo.mapsv2.b.a_2.result = 1;
    }

    /** The app started in Paris (its home screen), then the maps tab tapped with the given map provider. */
    Activity openMaps(int provider) {
        Activity a = startToHome(48.85, 2.35).get();
        assertEquals(ScreenNav.ScreenType.SCREEN_HOME, ScreenState.currentScreen);
        SettingsStore.setMapProvider(a, provider);
        // Counts the dialogs shown before the tap, so dialogsOnMaps holds only the ones the maps
        // tab opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(view(a, "tabBarItem_Maps"));
        idle(1000);
        dialogsOnMaps = ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(ScreenNav.ScreenType.SCREEN_MAPS, ScreenState.currentScreen);
        return a;
    }

    void recordRequests() {
        // The selector sees each URI a connection is opened for, records it, and hands the choice
        // to the original selector so the request still proceeds. connectFailed is ignored.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri.toString());
                return systemProxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    @Test
    public void radarMapCentresOnTheCityAndALayerSwitchAsksForThatLayersTiles() {
        Activity a = openMaps(1);
        RadarMapController radar = ScreenMap.get().radarMap;
        assertNotNull(radar.map);
        // The camera target is Paris's stored coordinates (48.8534, 2.3488), not the 48.85, 2.35
        // start point, which shows the map centres on the saved city.
        assertEquals(48.8534, radar.map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(2.3488, radar.map.getCameraPosition().target.longitude, 1e-4);
        assertEquals(8f, radar.map.getCameraPosition().zoom, 0f);
        assertEquals("Paris", radar.marker.getTitle());
        assertTrue(radar.cloudsOverlay.isVisible());
        assertEquals(List.of(), dialogsOnMaps);

        // Recording starts only after the layer tap, so asked ends up holding just the request
        // that getTile triggers.
        tap(view(a, "map_layer_1"));
        recordRequests();
        // Tile x 130, y 88 at zoom 8 must produce the path precipitation/8/130/88: zoom first,
        // then x, then y.
        assertNotNull(radar.precipitationOverlay.getTile(130, 88, 8));

        assertFalse(radar.cloudsOverlay.isVisible());
        assertEquals(List.of("http://tileserver.example/tiles/android/precipitation/8/130/88.png"), asked);
        assertEquals(1, SettingsStore.getMapLayerOwm(a));
        // The chosen layer's button is drawn at full alpha and the others at 0.5.
        assertEquals(1f, view(a, "map_layer_1").getAlpha(), 0f);
        assertEquals(0.5f, view(a, "map_layer_0").getAlpha(), 0f);
    }

    @Test
    public void webMapLoadsThePageForTheCityAndReceiveEndSetsUpTheTimeBar() {
        Activity a = openMaps(0);
        WebView web = (WebView) view(a, "map_web_view");
        // The page URL carries the city's stored latitude and longitude as query parameters.
        assertEquals("file:///android_asset/map.html?lat=48.8534&lon=2.3488", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("AndroidInterface") instanceof JsInterface);

        long start = 1_700_000_000_000L;
        // receiveStart followed by receiveEnd gives a 48-hour span. The seek bar gets one step per
        // hour, so its max is 48 and the label shows the start time.
        JsInterface.receiveStart(start);
        JsInterface.receiveEnd(start + 48 * 3600000L);

        SeekBar seek = (SeekBar) view(a, "map_time_seek");
        assertEquals(48, seek.getMax());
        assertEquals(ScreenMap.WindyMap.formatTime(start), ((TextView) view(a, "map_time_label")).getText().toString());
        assertEquals("wind", ((TextView) view(a, "map_layer_label")).getText().toString());
        // Dragging the bar shows that hour on the page and in the label.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 5, true);
        // Progress 5 becomes the start time plus 5 * 3600000 ms, passed to the page's setTime.
        assertEquals("setTime(" + (start + 5 * 3600000L) + ")", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(ScreenMap.WindyMap.formatTime(start + 5 * 3600000L), ((TextView) view(a, "map_time_label")).getText().toString());
    }

    @Test
    public void theOverlayThePagePicksWhileLoadingIsNotSavedButTheUsersChoiceIs() {
        Activity a = openMaps(0);
        // Before onPageFinished, a selection reported by the page is not stored, so the stored
        // layer stays "wind".
        JsInterface.selectOverlay("rain");
        assertEquals("wind", SettingsStore.getWindyLayer(a));

        WebView web = (WebView) view(a, "map_web_view");
        // Firing onPageFinished ends the loading phase, so the same selection made afterwards is
        // stored.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        JsInterface.selectOverlay("rain");
        assertEquals("rain", SettingsStore.getWindyLayer(a));
        // after a change the page sends its range again, which shows the overlay's name
        JsInterface.receiveStart(1_700_000_000_000L);
        JsInterface.receiveEnd(1_700_000_000_000L + 48 * 3600000L);
        assertEquals("rain", ((TextView) view(a, "map_layer_label")).getText().toString());
    }

    @Test
    public void withoutPlayServicesTheAmazonMapShowsTheCityAndItsLayerTiles() {
        // With Play services missing and the Amazon result set to 0, ScreenMap builds amazonMap
        // and leaves radarMap null.
        GoogleApiAvailability.result = ConnectionResult.SERVICE_MISSING;
        com.amazon.geo.mapsv2.b.a_2.result = 0;
        Activity a = openMaps(1);
        ScreenMap screen = ScreenMap.get();
        assertNull(screen.radarMap);
        MapController amazon = screen.amazonMap;
        assertEquals(48.8534, amazon.locationMarker.a().a, 1e-4);
        assertEquals("Paris", amazon.locationMarker.b());

        tap(view(a, "map_layer_4"));
        recordRequests();
        // Tile x 3, y 5 at zoom 4 must give the path temp/4/3/5.
        amazon.temperatureOverlay.getTile(3, 5, 4);
        assertFalse(amazon.cloudsOverlay.b());
        assertEquals(List.of("http://maptiles.example/tiles/android/temp/4/3/5.png"), asked);
    }

    @Test
    public void choosingAnotherCityOnTheTabMovesTheCameraAndMarkerToIt() {
        Activity a = openMaps(1);
        WeatherData berlin = CitySearch.fetchCitySuggestions("Berlin").get(0);
        SavedCities.saveCity(berlin, false, a);
        // What the city bar does when its carousel stops on the second city.
        SettingsStore.setActiveCity(a, 2);
        // updateScreen pushes the newly active city to the map, and the short idle lets the camera
        // move apply before it is read.
        SavedCities.updateScreen();
        idle(200);
        RadarMapController radar = ScreenMap.get().radarMap;
        assertEquals(52.52, radar.map.getCameraPosition().target.latitude, 0.01);
        assertEquals(13.41, radar.map.getCameraPosition().target.longitude, 0.01);
        assertEquals("Berlin", radar.marker.getTitle());
    }

    @Test
    public void withNeitherMapServiceTheTabShowsNoMapAndSaysSo() {
        // Only Play services are made missing here, and the Amazon result keeps the value restore
        // sets. With that, neither controller is built and exactly one dialog is left showing.
        GoogleApiAvailability.result = ConnectionResult.SERVICE_MISSING;
        openMaps(1);
        assertNull(ScreenMap.get().radarMap);
        assertNull(ScreenMap.get().amazonMap);
        assertEquals(1, dialogsOnMaps.size());
        assertTrue(dialogsOnMaps.get(0).isShowing());
    }

    @Test
    public void theEarthButtonSwitchesTheStoredEarthViewAndItsLight() {
        Activity a = openMaps(1);
        // Each tap flips the stored earth value between 0 and 1 and sets the button's alpha to
        // match: 1 when on, 0.5 when off.
        tap(view(a, "map_earth"));
        assertEquals(1, SettingsStore.getMapEarth(a));
        assertEquals(1f, view(a, "map_earth").getAlpha(), 0f);
        tap(view(a, "map_earth"));
        assertEquals(0, SettingsStore.getMapEarth(a));
        assertEquals(0.5f, view(a, "map_earth").getAlpha(), 0f);
    }
}
