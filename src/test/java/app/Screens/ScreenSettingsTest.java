/*
 * Tests the settings tab by opening a row's pop-up, choosing an option with raw touch events on
 * the pop-up's touch view, and checking the result in three places: the value in SettingsStore,
 * the row's shown label, and where the app uses it (the home figure, the notification, the
 * background interval). The static helpers below find the pop-up rows, a row's value TextView and
 * its radio button by resource id. choose moves to the settings tab first when needed. A choice is
 * made only when a press is released on the same row it went down on; sliding to another row or
 * tapping outside the list chooses nothing, which is why choose sends its down and up events at
 * the same point.
 */
package app.Screens;

import static harness.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import app.RootActivity;
import app.RunActivity;
import app.ResourceIds;
import app.ScreenNav;
import app.ScreenState;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherFormatter2;
import harness.FreshRunner;

/**
 * The settings tab: a row opens its pop-up, the choice is stored and read where the app
 * reads it.
 */
@RunWith(FreshRunner.class)
public class ScreenSettingsTest {

    @Test
    public void temperatureUnitConvertsTheHomeFigure() {
        RootActivity a = startToHome(51.5, -0.12).get();
        // The bare number from getTodayDescriptionLocalized (called with false) is used as the
        // Fahrenheit figure, and Celsius is derived from it. For example, 59.0 is shown as 59 in
        // °F and as (59 - 32) * 5 / 9 = 15 in °C.
        float fahrenheit = Float.parseFloat(WeatherFormatter2.ForecastFormatter.getTodayDescriptionLocalized(
                a, SavedCities.getSelectedCity(a), false));

        choose(a, "item_layer_temperature", "Fahrenheit (°F)");
        assertEquals("" + Math.round(fahrenheit), homeFigure(a));

        choose(a, "item_layer_temperature", "Celsius (°C)");
        assertEquals("" + Math.round((fahrenheit - 32) * 5 / 9), homeFigure(a));
    }

    @Test
    public void anUnpaidUserSeesThePurchaseBannerWhichOpensTheOffer() {
        RootActivity a = startToHome(51.5, -0.12).get();
        tap(view(a, "tabBarItem_Settings"));
        idle(1000);

        android.widget.ImageView banner = (android.widget.ImageView) view(a, "image_new_bg");
        assertNotNull("the banner shows", banner.getDrawable());
        // run_root_up stays absent until the banner is tapped.
        assertNull(view(a, "run_root_up"));
        tap(banner);
        idle(1000);
        assertNotNull("the purchase offer opens", view(a, "run_root_up"));
    }

    @Test
    public void notificationBarCityIsStoredAndShownInTheStatusBar() {
        RootActivity a = startToHome(51.5, -0.12).get();

        choose(a, "item_layer_city", "London");

        // The stored id is "location", meaning the location city chosen at start-up is the one
        // picked as London.
        assertEquals("location", SettingsStore.getNotificationId(a));
        List<String> shown = new ArrayList<>();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notifications with a custom contentView are inflated into views, so their texts can
        // be searched.
        for (Notification n : shadowOf(nm).getAllNotifications())
            if (n.contentView != null) shown.addAll(texts(n.contentView.apply(a, null)));
        assertTrue(shown.toString(), shown.contains("London"));
        assertTrue("the bar's other rows show once a city is set", valueView(a, "item_layer_style").isShown());
    }

    /** Stored rates 4 and 5 are labelled by settings_rate_6 and _5: each label must give its own interval. */
    @Test
    public void eachUpdateIntervalChoiceSetsTheIntervalOfTheBackgroundCheck() {
        RootActivity a = startToHome(51.5, -0.12).get();
        // The labels and seconds arrays pair up by index; for example, "2 hours" must set 7200
        // seconds.
        String[] labels = {"30 minutes", "1 hour", "2 hours", "3 hours", "4 hours", "6 hours"};
        long[] seconds = {1800, 3600, 7200, 10800, 14400, 21600};
        for (int i = 0; i < labels.length; i++) {
            choose(a, "item_layer_rate", labels[i]);
            // The label is used as the message, so a failure names the choice that broke.
            assertEquals(labels[i], seconds[i], RunActivity.getStartTime(a));
            assertEquals(labels[i], value(a, "item_layer_rate"));
        }
    }

    @Test
    public void theWeekendsRowOffersItsThirdChoice() {
        RootActivity a = startToHome(51.5, -0.12).get();
        choose(a, "item_layer_weekends", "Friday to Sunday");
        assertEquals(2, SettingsStore.getWeekends(a));
        assertEquals("Friday to Sunday", value(a, "item_layer_weekends"));
    }

    /**
     * The pop-up marks the stored choice; a press that slides to another row and a tap outside the
     * list choose nothing; closing clears the row's highlight.
     */
    @Test
    public void popUpMarksTheStoredChoiceAndChoosesOnlyOnARelease() {
        RootActivity a = startToHome(51.5, -0.12).get();
        // The stored choice is set to knots first, so the pop-up's check mark has a stored value
        // to match.
        choose(a, "item_layer_wind", "knots");

        tap(view(a, "item_layer_wind"));
        List<View> rows = popUpRows(a);
        // popUpRows drops children that draw no text, leaving five option rows.
        assertEquals(5, rows.size());
        for (View r : rows)
            assertEquals(texts(r).toString(), texts(r).contains("knots"), radio(r).isChecked());
        assertEquals("the row is marked", ScreenSettings.accentColor, valueView(a, "item_layer_wind").getCurrentTextColor());

        View touch = view(a, "touch");
        long t = SystemClock.uptimeMillis();
        // The press goes down on the first row, moves to the third and is released there. Because
        // the release is not on the pressed row, the pop-up stays open and nothing is chosen.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, centre(rows.get(0)), 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, centre(rows.get(2)), 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, centre(rows.get(2)), 0));
        idle(500);
        assertNotNull("still open", view(a, "screen_context"));

        View outside = view(a, "screen_context");
        // A touch at (2, 2) on the screen_context root lands outside the list and closes the
        // pop-up.
        outside.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 2, 2, 0));
        outside.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 2, 2, 0));
        idle(1000);
        assertNull("closed", view(a, "screen_context"));
        // The stored wind speed is still 3 from the earlier knots choice, and the row's text
        // colour is back to white.
        assertEquals(3, SettingsStore.getWindSpeed(a));
        assertEquals("knots", value(a, "item_layer_wind"));
        assertEquals("the mark is cleared", Color.WHITE, valueView(a, "item_layer_wind").getCurrentTextColor());
    }

    /** RootActivity's context menu hands its item to the settings screen, and only there. */
    @Test
    public void contextMenuOptionCodesApplyOnTheSettingsScreenOnly() {
        RootActivity a = startToHome(51.5, -0.12).get();
        choose(a, "item_layer_temperature", "Celsius (°C)");

        // On the settings screen, code 331 sets the stored temperature to 1 and relabels the row
        // Fahrenheit. After moving to home, code 330 leaves the value at 1, so these codes act
        // only while settings is shown.
        a.onContextItemSelected(new RoboMenuItem(331));
        assertEquals(1, SettingsStore.getTemp(a));
        assertEquals("Fahrenheit (°F)", value(a, "item_layer_temperature"));

        tap(view(a, "tabBarItem_Home"));
        idle(1000);
        a.onContextItemSelected(new RoboMenuItem(330));
        assertEquals(1, SettingsStore.getTemp(a));
    }

    /** Opens the settings tab if needed, taps the row and releases on the option's line of the pop-up. */
    static void choose(RootActivity a, String row, String option) {
        // The tab tap is skipped when settings is already open, so repeated calls stay on the same
        // screen.
        if (ScreenState.currentScreen != ScreenNav.ScreenType.SCREEN_SETTINGS) {
            tap(view(a, "tabBarItem_Settings"));
            idle(500);
        }
        tap(view(a, row));
        for (View r : popUpRows(a)) {
            // endsWith lets an option match even when its row text has something in front of it.
            if (texts(r).stream().anyMatch(s -> s.endsWith(option))) {
                View touch = view(a, "touch");
                long t = SystemClock.uptimeMillis();
                touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, centre(r), 0));
                touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, centre(r), 0));
                idle(500);
                return;
            }
        }
        // Reached only when no row's text ends with the option.
        fail(option + " is not offered for " + row);
    }

    static List<View> popUpRows(RootActivity a) {
        ViewGroup list = (ViewGroup) view(a, "context_scrollview_root");
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (!texts(list.getChildAt(i)).isEmpty()) rows.add(list.getChildAt(i));
        return rows;
    }

    static float centre(View row) {
        // Vertical midpoint from the row's top and height; for example, top 120 and height 60
        // gives 150.
        return row.getTop() + row.getHeight() / 2f;
    }

    static RadioButton radio(View row) {
        return (RadioButton) row.findViewById(ResourceIds.getIdResId("radioButton"));
    }

    static TextView valueView(RootActivity a, String row) {
        return (TextView) view(a, row).findViewById(ResourceIds.getIdResId("item_down"));
    }

    static String value(RootActivity a, String row) {
        return valueView(a, row).getText().toString();
    }

    /** The temperature the home tab draws: the figure before its degree sign. */
    static String homeFigure(RootActivity a) {
        tap(view(a, "tabBarItem_Home"));
        idle(500);
        List<String> drawn = drawnTexts(view(a, "bar_info"));
        // The figure is the text drawn just before the degree sign. The check that indexOf is
        // greater than 0 ensures the sign exists and something comes before it.
        assertTrue(drawn.toString(), drawn.indexOf("\u00b0") > 0);
        return drawn.get(drawn.indexOf("\u00b0") - 1);
    }
}
