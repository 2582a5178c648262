/*
 * Drives the home tab through the harness. Each test starts the app on its home screen at a fixed
 * point, acts through taps, drags and carousel swipes, and then reads back the strings the views
 * drew using textsDrawnBy. The helpers detailPanel and infoBar turn the detail panel and the info
 * bar into lists of drawn strings, and StartTest reuses detailPanel. Those lists are compared with
 * the WeatherData that SavedCities loads and with the flags in ScreenState, so the drawn texts and
 * the stored city must agree.
 */
package app.Screens;

import static app.Screens.CitySteps.addFirstResult;
import static app.Screens.CitySteps.carouselFrames;
import static app.Screens.CitySteps.drag;
import static app.Screens.CitySteps.search;
import static app.Screens.CitySteps.swipeCarousel;
import static harness.AppRun.textsDrawnBy;
import static harness.AppRun.idle;
import static harness.AppRun.startToHome;
import static harness.AppRun.tap;
import static harness.AppRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import harness.FreshRunner;

import java.util.List;

import app.ResourceIds;
import app.ScreenNav;
import app.ScreenState;
import app.carousel.CarouselView;
import app.city.SavedCities;
import app.city.WeatherData;
import app.util.ScreenScale;

/** The home tab: the selected city's current weather, the carousel, the tab bar. */
@RunWith(FreshRunner.class)
public class ScreenHomeTest {

    // Moscow, the city nearest to this place on the weather stand-in
    static final double LAT = 55.75, LON = 37.62;

    @Before
    public void setUp() {
    }

    /** The detail panel's texts: the description and the figures under it. */
    public static List<String> detailPanel(Activity a) {
        // The panel's image child is cast to ScreenHomeImage so that its drawBasic method, rather
        // than the view's ordinary draw, is what textsDrawnBy records. The cast throws
        // ClassCastException if that child is of another type.
        ScreenHomeImage panel = (ScreenHomeImage) view(a, "rdHomeDetailed").findViewById(ResourceIds.getIdResId(a, "image"));
        return textsDrawnBy(panel::drawBasic);
    }

    /** The info bar's texts: city name, temperature, local time. */
    static List<String> infoBar(Activity a) {
        // Here the image view's ordinary draw is passed, so every text it paints lands in the list
        // in drawing order.
        return textsDrawnBy(view(a, "bar_info").findViewById(ResourceIds.getIdResId(a, "image"))::draw);
    }

    @Test
    public void theCarouselMovesBetweenTwoSavedCitiesFigures() {
        // Starting at the Moscow point makes that city the first carousel entry. London is then
        // added from the cities tab, so the carousel holds two cities.
        Activity a = startToHome(LAT, LON).get();
        tap(view(a, "tabBarItem_Cities"));
        search(a, "Lon");
        addFirstResult(a);
        tap(view(a, "tabBarItem_Home"));
        // The idle and the 50 carousel frames let the return to home settle and the carousel
        // animate before its texts are read. Without them the drawn list may still show the
        // earlier state.
        idle(1000);
        carouselFrames(50);
        List<String> carousel = textsDrawnBy(c -> CarouselView.CarouselDrawer.drawCarousel(c, 0));
        assertTrue("the location city is in the carousel: " + carousel, carousel.contains("Moscow"));
        // Both cities' data are captured before the swipe, so the later checks compare the drawn
        // figures with stored values. moscowDetails keeps the first panel's texts so the test can
        // show the panel redraws for London.
        WeatherData moscow = SavedCities.getSelectedCity(a);
        WeatherData london = SavedCities.loadCity("2643743", a);
        assertTrue(london.containsKey("current"));
        assertTrue(infoBar(a).contains("Moscow"));
        List<String> moscowDetails = detailPanel(a);

        // Passing true moves to the next city. The bar, the selected city id and the detail panel
        // must all follow the move.
        swipeCarousel(a, true);
        List<String> bar = infoBar(a);
        assertTrue(bar.toString(), bar.contains("London") && bar.contains(london.getTemperature()));
        assertEquals("2643743", SavedCities.getSelectedCity(a).getCityId());
        List<String> londonDetails = detailPanel(a);
        assertTrue(londonDetails.toString(), londonDetails.contains(london.getDescription()));
        assertTrue(!londonDetails.equals(moscowDetails));

        // Swiping back with false must restore Moscow's name and temperature in the bar.
        swipeCarousel(a, false);
        bar = infoBar(a);
        assertTrue(bar.toString(), bar.contains("Moscow") && bar.contains(moscow.getTemperature()));
    }

    @Test
    public void theTabBarSwitchesBetweenHomeAndCities() {
        Activity a = startToHome(LAT, LON).get();
        tap(view(a, "tabBarItem_Cities"));
        // Leaving home removes the home views from the hierarchy, which view reports as null,
        // rather than merely hiding them.
        assertEquals(ScreenNav.ScreenType.SCREEN_CITIES, ScreenState.currentScreen);
        assertNotNull(view(a, "screen_cities"));
        assertNull(view(a, "screen_home"));
        assertNull(view(a, "bar_info"));

        tap(view(a, "tabBarItem_Home"));
        assertEquals(ScreenNav.ScreenType.SCREEN_HOME, ScreenState.currentScreen);
        assertNull(view(a, "screen_cities"));
        assertTrue(infoBar(a).contains("Moscow"));
    }

    @Test
    public void draggingTheHandleUpOpensTheDetailPanelAndATapClosesIt() {
        Activity a = startToHome(LAT, LON).get();
        View zone = view(a, "dhl_touch_zone");
        View panel = view(a, "rdHomeDetailed");
        // The detail panel starts collapsed, with a height of 0.
        assertEquals(0, panel.getLayoutParams().height);

        // The drag runs along the zone's vertical middle and moves up by 70% of the banner height.
        // For example, a 200 px banner gives a 140 px upward drag, which must be enough to open
        // the panel to the full banner height.
        float y = zone.getHeight() / 2f;
        drag(zone, 100, y, 100, y - ScreenScale.getBannerHeight() * 0.7f, null);
        idle(500);
        assertTrue(ScreenState.isTallScreen);
        assertEquals(ScreenScale.getBannerHeight(), panel.getLayoutParams().height);

        // A drag with no movement acts as a tap, and it must collapse the panel to 0 and clear
        // isTallScreen.
        drag(zone, 100, y, 100, y, null);
        idle(500);
        assertTrue(!ScreenState.isTallScreen);
        assertEquals(0, panel.getLayoutParams().height);
    }
}
