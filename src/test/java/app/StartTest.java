/*
 * Covers the app's first and later launches. With a location, the nearest city is saved under the
 * id "location" and home shows its name, temperature and description. A later launch reopens that
 * city on home without the intro. When location is refused, the cities screen opens with no saved
 * cities. InterstitialAd.deliverForTest both clears the first run's pending interstitial request
 * and checks that the later run made one.
 */
package app;

import static harness.AppRun.drawnTexts;
import static harness.AppRun.idleUntil;
import static harness.AppRun.launch;
import static harness.AppRun.startRefusingLocation;
import static harness.AppRun.startToHome;
import static harness.AppRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import harness.FreshRunner;

import java.util.List;

import app.city.SavedCities;
import app.city.WeatherData;

/** The first run from RootActivity: the intro, the location (or its refusal), the first screen. */
@RunWith(FreshRunner.class)
public class StartTest {

    @Test
    public void withLocationTheNearestCityOpensOnHomeWithItsWeather() {
        RootActivity a = startToHome(48.85, 2.35).get();

        assertEquals(ScreenNav.ScreenType.SCREEN_HOME, ScreenState.currentScreen);
        WeatherData city = SavedCities.loadCity("location", a);
        assertNotNull("the nearest city is saved as the location city", city);
        assertEquals("2988507", city.getCityId());
        List<String> drawn = drawnTexts(a.getWindow().getDecorView());
        assertTrue(drawn.toString(), drawn.contains("Paris"));
        // The temperature is stored as text, so it is parsed and rounded before the check; for
        // example, "14.6" must appear as "15".
        assertTrue(drawn.toString(), drawn.contains(String.valueOf(Math.round(Float.parseFloat(city.getTemperature())))));
        List<String> details = app.Screens.ScreenHomeTest.detailPanel(a);
        assertTrue(details + " vs " + city.getDescription(), details.contains(city.getDescription()));
    }

    @Test
    public void aLaterStartOpensTheSavedCityOnHomeWithoutTheIntro() {
        // The first activity goes through pause, stop and destroy, so the next launch starts fresh
        // but with the saved state in place.
        startToHome(48.85, 2.35).pause().stop().destroy();
        // The first start's own ask for an interstitial (its preload) is answered here, so that the
        // ask checked below is the later start's.
        InterstitialAd.deliverForTest();

        RootActivity a = launch().get();

        assertEquals(ScreenNav.ScreenType.SCREEN_HOME, ScreenState.currentScreen);
        // An empty new_text_1 shows the intro page was never filled in.
        assertEquals("the intro's page is not shown again", "",
                ((android.widget.TextView) view(a, "new_text_1")).getText().toString());
        assertTrue(drawnTexts(a.getWindow().getDecorView()).contains("Paris"));
        // With the version flag and no purchase the add-ons start: the cover stays for the ad
        // window (6 s of real time) and lifts when it ends with no ad delivered.
        assertTrue("the intro's cover lifts", idleUntil(120000, () -> view(a, "run_root") == null));
        assertTrue("the later start asked for an interstitial", InterstitialAd.deliverForTest());
    }

    @Test
    public void withLocationRefusedTheCitiesScreenOpensWithNothingSaved() {
        RootActivity a = startRefusingLocation().get();

        assertEquals(ScreenNav.ScreenType.SCREEN_CITIES, ScreenState.currentScreen);
        // With no location, no city has been saved at all.
        assertTrue(SavedCities.loadCityList(a).isEmpty());
    }
}
