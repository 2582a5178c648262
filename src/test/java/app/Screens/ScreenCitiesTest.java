/*
 * Drives the cities screen as a user through CitySteps and checks each outcome in up to three
 * places: the saved order that savedIds reads back, the rows shown, and what home draws. Most
 * tests start from startRefusingLocation and build up London and Paris, and Berlin as a third,
 * through the helpers below. The last test checks the free limit: with two saved cities an add
 * becomes an ad offer, and with ten a purchase offer.
 */
package app.Screens;

import static app.Screens.CitySteps.addFirstResult;
import static app.Screens.CitySteps.carouselFrames;
import static app.Screens.CitySteps.drag;
import static app.Screens.CitySteps.rows;
import static app.Screens.CitySteps.savedIds;
import static app.Screens.CitySteps.search;
import static harness.AppRun.textsDrawnBy;
import static harness.AppRun.idle;
import static harness.AppRun.idleUntil;
import static harness.AppRun.saveCity;
import static harness.AppRun.startRefusingLocation;
import static harness.AppRun.tap;
import static harness.AppRun.texts;
import static harness.AppRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import harness.FreshRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import app.ResourceIds;
import app.ScreenNav;
import app.ScreenState;
import app.WeatherApp;
import app.carousel.CarouselView;
import app.city.CitySearch;
import app.city.SavedCities;

/** The cities screen: search, add, select, reorder and delete cities; the free tier's limit. */
@RunWith(FreshRunner.class)
public class ScreenCitiesTest {

    /**
     * Saved city ids as savedIds returns them; the tests compare whole lists, so order matters.
     */
    static final String LONDON = "2643743", PARIS = "2988507", BERLIN = "2950159";

    @Before
    public void setUp() {
    }

    /** The README's start with location refused (it ends on the cities screen), then London and Paris added. */
    static Activity startWithLondonAndParis() {
        // Each query's first result is added, so London is saved first and Paris second.
        Activity a = startRefusingLocation().get();
        search(a, "Lon");
        addFirstResult(a);
        search(a, "Par");
        addFirstResult(a);
        return a;
    }

    static String row(Activity a, int i) {
        return texts(rows(a).getChildAt(i)).toString();
    }

    @Test
    public void searchThenAddTwoCities() {
        Activity a = startRefusingLocation().get();
        // With location refused, the start ends on the cities screen rather than on home.
        assertEquals(ScreenNav.ScreenType.SCREEN_CITIES, ScreenState.currentScreen);
        ListView results = search(a, "Lon");
        // Searching sets the screen type to SCREEN_SEARCH; adding a result brings it back to
        // SCREEN_CITIES, as checked below.
        assertEquals(ScreenNav.ScreenType.SCREEN_SEARCH, ScreenState.currentScreen);
        assertEquals(Arrays.asList("London", "England", "United Kingdom"), texts(results.getChildAt(0)));
        addFirstResult(a);
        search(a, "Par");
        addFirstResult(a);

        assertEquals(ScreenNav.ScreenType.SCREEN_CITIES, ScreenState.currentScreen);
        assertEquals(Arrays.asList(LONDON, PARIS), savedIds(a));
        assertEquals(2, rows(a).getChildCount());
        assertTrue(row(a, 0), row(a, 0).contains("London"));
        assertTrue(row(a, 1), row(a, 1).contains("Paris"));
    }

    @Test
    public void theListsSearchFieldShowsItsResultsAndATwoLetterQueryListsNothing() {
        Activity a = startRefusingLocation().get();
        EditText field = (EditText) view(a, "cities_et");
        tap(field);
        idle(500);
        assertEquals(ScreenNav.ScreenType.SCREEN_SEARCH, ScreenState.currentScreen);
        field.setText("Ber");
        ListView results = (ListView) view(a, "searchListView");
        // getCount counts the adapter's items, not attached rows; exactly one match for "Ber" is
        // awaited for up to 5 s.
        assertTrue(idleUntil(5000, () -> results.getCount() == 1));
        assertEquals("Berlin", texts(results.getChildAt(0)).get(0));
        field.setText("Be");
        // The 1.5 s wait gives a search time to finish, so an empty list then means nothing was
        // listed, not that the search was slow.
        idle(1500);
        assertEquals(0, results.getCount());

        // a search still under way when the query shrinks to two letters shows nothing either
        field.setText("Ber");
        field.setText("Be");
        idle(1500);
        assertEquals(0, results.getCount());
    }

    @Test
    public void aTappedCityIsShownOnHome() {
        Activity a = startWithLondonAndParis();
        // Tapping a row selects its city and switches to home.
        tap(rows(a).getChildAt(1));
        idle(1000);
        assertEquals(ScreenNav.ScreenType.SCREEN_HOME, ScreenState.currentScreen);
        assertEquals(PARIS, SavedCities.getSelectedCity(a).getCityId());
        assertTrue(textsDrawnBy(view(a, "bar_info")::draw).contains("Paris"));
    }

    /** London and Paris added, Berlin saved as a third, the city of the given row selected on the list, back on the list. */
    static Activity threeCitiesWithRowSelected(int selectedRow) {
        Activity a = startWithLondonAndParis();
        // Berlin is saved directly; the round trip through Home brings back the cities list, which
        // must then show three rows.
        saveCity(a, "Berlin");
        tap(view(a, "tabBarItem_Home"));
        tap(view(a, "tabBarItem_Cities"));
        // Tapping the row selects its city and goes home; the later Cities tap brings the list
        // back for the caller.
        tap(rows(a).getChildAt(selectedRow));
        idle(1000);
        tap(view(a, "tabBarItem_Cities"));
        idle(500);
        assertEquals(3, rows(a).getChildCount());
        return a;
    }

    @Test
    public void draggingARowByItsHandleReordersTheSavedCitiesAndKeepsTheSelectedCity() {
        Activity a = threeCitiesWithRowSelected(0);
        ViewGroup rows = rows(a);
        View first = rows.getChildAt(0), second = rows.getChildAt(1);
        View handle = first.findViewById(ResourceIds.getIdResId(a, "imageMove"));
        // x is the handle's centre: its left within its parent plus the parent's left. The drag
        // keeps x fixed and moves from the middle of the first row to three quarters down the
        // second.
        float x = ((View) handle.getParent()).getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        drag(rows, x, first.getTop() + first.getHeight() / 2f, x, second.getTop() + second.getHeight() * 0.75f, null);

        assertEquals(Arrays.asList(PARIS, LONDON, BERLIN), savedIds(a));
        assertTrue(row(a, 0), row(a, 0).contains("Paris"));
        assertTrue(row(a, 1), row(a, 1).contains("London"));
        // The selection follows the city, not the row: London, selected on row 0, now sits on row
        // 1 and is still selected.
        assertEquals(LONDON, SavedCities.getSelectedCity(a).getCityId());

        // another city dragged past the selected one: London, now a row up, stays selected and on home
        first = rows(a).getChildAt(0);
        View third = rows(a).getChildAt(2);
        // The second drag moves Paris from the top to three quarters down the third row, past the
        // selected London.
        drag(rows(a), x, first.getTop() + first.getHeight() / 2f, x, third.getTop() + third.getHeight() * 0.75f, null);

        assertEquals(Arrays.asList(LONDON, BERLIN, PARIS), savedIds(a));
        assertEquals(LONDON, SavedCities.getSelectedCity(a).getCityId());
        tap(view(a, "tabBarItem_Home"));
        idle(1000);
        assertTrue(textsDrawnBy(view(a, "bar_info")::draw).contains("London"));
    }

    @Test
    public void swipingARowAwayDeletesItsCityFromTheListAndTheCarouselAndKeepsTheSelectedOne() {
        Activity a = threeCitiesWithRowSelected(2);
        View first = rows(a).getChildAt(0);
        float y = first.getTop() + first.getHeight() / 2f, w = first.getWidth();
        // A leftward swipe across row 0, from 80% to 10% of its width, deletes London.
        drag(rows(a), w * 0.8f, y, w * 0.1f, y, null);

        assertEquals(Arrays.asList(PARIS, BERLIN), savedIds(a));
        assertEquals(2, rows(a).getChildCount());
        assertTrue(row(a, 0), row(a, 0).contains("Paris"));
        // Deleting another row keeps Berlin, selected on row 2, as the selected city.
        assertEquals(BERLIN, SavedCities.getSelectedCity(a).getCityId());

        tap(view(a, "tabBarItem_Home"));
        // 50 ms of carousel frames place the items before the carousel is drawn into a canvas and
        // its texts collected.
        carouselFrames(50);
        List<String> carousel = textsDrawnBy(c -> CarouselView.CarouselDrawer.drawCarousel(c, 0));
        assertTrue(carousel.toString(), carousel.contains("Berlin") && !carousel.contains("London"));
    }

    @Test
    public void addingPastTheFreeLimitIsRefusedWhileUnpaid() {
        Activity a = startWithLondonAndParis();

        // from two cities: a rewarded video is offered instead of the city; shown, it gives no
        // reward and no city
        search(a, "Ber");
        addFirstResult(a);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The offer's message is the ad_text string, and the saved list is still London, Paris.
        assertEquals(a.getString(ResourceIds.getStringResId(a, "ad_text")), shadowOf(offer).getMessage().toString());
        assertEquals(Arrays.asList(LONDON, PARIS), savedIds(a));
        // Accepting shows the video; without a reward it adds nothing.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(Arrays.asList(LONDON, PARIS), savedIds(a));

        // watched to its end, the video's reward adds the city
        RewardedVideoAd.rewardNextShowForTest();
        search(a, "Ber");
        addFirstResult(a);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // After the rewarded show, Berlin is saved third.
        assertEquals(Arrays.asList(LONDON, PARIS, BERLIN), savedIds(a));

        // from ten cities: the purchase is offered and nothing is added
        for (String q : new String[]{"Mos", "Mad", "Rom", "Tok", "Cai", "Syd", "Del"})
            SavedCities.saveCity(CitySearch.fetchCitySuggestions(q).get(0), false, WeatherApp.activity());
        // The seven saves above go straight through SavedCities without any dialog and raise the
        // count from three to ten.
        assertEquals(10, savedIds(a).size());
        search(a, "Dub");
        addFirstResult(a);
        // At ten the add raises the buy_text dialog instead, and the count stays at ten.
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        assertEquals(a.getString(ResourceIds.getStringResId(a, "buy_text")), shadowOf(buy).getMessage().toString());
        assertEquals(10, savedIds(a).size());
        assertFalse(savedIds(a).contains(CitySearch.fetchCitySuggestions("Dub").get(0).getCityId()));
    }
}
