/*
 * Starts the app to home in London through the harness, opens the forecast tab and checks what
 * ForecastRenderer builds and draws from the selected city's stored record. It reads the
 * hourlyRenderer and dailyRenderer item lists, the bitmaps in the strip columns, and the detail
 * popups ScreenForecastImage48Detail2 and ScreenForecastImage15Detail2 with their pagers. Tests
 * change settings or the record first and open the tab after, since showForecastTab waits for both
 * strips to be drawn. The helpers at the end find a column or selector by view-id name, fake a tap
 * or a leftward swipe with MotionEvents, and read a popup page's drawn texts by its tag.
 */
package app.Screens;

import static harness.AppRun.drawnTexts;
import static harness.AppRun.idle;
import static harness.AppRun.idleUntil;
import static harness.AppRun.startToHome;
import static harness.AppRun.tap;
import static harness.AppRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.ResourceIds;
import app.RootActivity;
import app.city.CitySearch;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter2;
import harness.FreshRunner;

/**
 * The forecast tab from the app's start (intro, location in London, home), reached through the tab
 * bar: the 48-hour and 15-day strips ForecastRenderer draws from the stored record, and the detail
 * popups a tap on a column opens, paged with a swipe.
 */
@RunWith(FreshRunner.class)
public class ScreenForecastTest {

    @Test
    public void theStripsShowTheStoredHoursAndDaysOfTheCity() {
        RootActivity a = openForecast();
        WeatherData city = SavedCities.getSelectedCity(a);
        assertEquals("2643743", city.getCityId());
        ArrayList<HashMap<String, String>> hours = city.getForecast48();
        ArrayList<HashMap<String, String>> days = city.getForecast15();

        // one column per update interval of hours, each the record's hour at that step
        int step = SettingsStore.getUpdateInterval(a);
        List<ForecastRenderer.ForecastItem> shownHours = ForecastRenderer.hourlyRenderer.items;
        // With a step of 3 that is 16 columns, and column 2 shows hours.get(6); the division is
        // integer, so a step that does not divide 48 drops the remainder.
        assertEquals(48 / step, shownHours.size());
        for (int k = 0; k < shownHours.size(); k++) {
            HashMap<String, String> hour = hours.get(k * step);
            ForecastRenderer.ForecastItem item = shownHours.get(k);
            assertEquals(hour.get("iso8601"), item.isoTime);
            // Figures are the record's strings parsed as float and rounded: "61.6" shows as 62.
            assertEquals(Math.round(Float.parseFloat(hour.get("temperature"))), item.hourTemp);
            // The item's icon is a drawable id whose entry name is _weather_icon3_ followed by the
            // record's icon_name.
            assertEquals("_weather_icon3_" + hour.get("icon_name"), a.getResources().getResourceEntryName(item.iconName));
            // A column counts as drawn when its image holds a BitmapDrawable.
            assertNotNull("hour column " + k + " drawn", columnBitmap(a, "imageView48_" + k));
        }

        // the 15 days from today: the record's first day (yesterday) is left out; each column is
        // labelled with its date in the city's calendar, weekends in red
        List<ForecastRenderer.ForecastItem> shownDays = ForecastRenderer.dailyRenderer.items;
        assertEquals(15, shownDays.size());
        SimpleDateFormat label = new SimpleDateFormat("d MMM", Locale.ENGLISH);
        // Both the label and the weekday are computed in the zone named "GMT" plus the city's
        // local offset, so they match the renderer's calendar.
        label.setTimeZone(TimeZone.getTimeZone("GMT" + city.getLocalTimeOffset(a)));
        Calendar cal = Calendar.getInstance(label.getTimeZone());
        for (int k = 0; k < 15; k++) {
            HashMap<String, String> day = days.get(k + 1);
            ForecastRenderer.ForecastItem item = shownDays.get(k);
            assertEquals(day.get("iso8601"), item.isoTime);
            Date date = WeatherFormatter2.parseDate(day.get("iso8601"));
            assertEquals(label.format(date), item.dayLabel);
            cal.setTime(date);
            boolean weekend = cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
            assertEquals(item.dayLabel, weekend ? Color.rgb(255, 87, 107) : Color.WHITE, item.labelColor);
            assertEquals(Math.round(Float.parseFloat(day.get("high_temp"))), item.highTemp);
            assertEquals(Math.round(Float.parseFloat(day.get("low_temp"))), item.lowTemp);
            assertNotNull("day column " + k + " drawn", columnBitmap(a, "imageView15_" + k));
        }
        // A 16th column, if present, holds no bitmap.
        assertNull("no 16th day", columnBitmap(a, "imageView15_15"));
    }

    @Test
    public void aDaysDetailShowsItsFiguresAndASwipePagesToTheNextDay() {
        RootActivity a = openForecast();
        ArrayList<HashMap<String, String>> days = SavedCities.getSelectedCity(a).getForecast15();

        // Column 2 opens the day popup on page 2, whose card, tagged 2, shows record entry 3
        // because the first entry is skipped.
        press(column(a, "imageView15_2"));
        idle(1500);
        assertNotNull("the popup is open", ScreenForecastImage15Detail2.get());
        ViewPager pager = ScreenForecastImage15Detail2.pager;
        assertEquals(2, pager.getCurrentItem());
        assertDayCard(card(pager, 2), days.get(3));
        // Only the tapped column's selector is visible.
        assertEquals(View.VISIBLE, selector(a, "imageView15_2").getVisibility());

        swipeLeft(pager);
        assertEquals(3, pager.getCurrentItem());
        assertDayCard(card(pager, 3), days.get(4));
        assertEquals("the strip's selector follows", View.VISIBLE, selector(a, "imageView15_3").getVisibility());
        assertEquals(View.INVISIBLE, selector(a, "imageView15_2").getVisibility());

        // A click on the popup's root view closes it; get() returns null afterwards.
        ScreenForecastImage15Detail2.get().performClick();
        idle(1500);
        assertNull("a tap on the popup closes it", ScreenForecastImage15Detail2.get());

        // the forecast is the current screen again: the next day's popup opens and stays
        assertEquals(app.ScreenNav.ScreenType.SCREEN_FORECAST, app.ScreenState.currentScreen);
        // This second press checks that the strip takes taps again after a popup closes.
        press(column(a, "imageView15_5"));
        idle(1500);
        assertNotNull("a second popup stays open", ScreenForecastImage15Detail2.get());
        assertEquals(5, ScreenForecastImage15Detail2.pager.getCurrentItem());
    }

    @Test
    public void anHoursDetailShowsItsFiguresAndASwipePagesToTheNextColumn() {
        RootActivity a = openForecast();
        ArrayList<HashMap<String, String>> hours = SavedCities.getSelectedCity(a).getForecast48();
        int step = SettingsStore.getUpdateInterval(a);

        press(column(a, "imageView48_3"));
        idle(1500);
        assertNotNull("the popup is open", ScreenForecastImage48Detail2.get());
        ViewPager pager = ScreenForecastImage48Detail2.pager;
        assertEquals(3, pager.getCurrentItem());
        // Hour pages are tagged with the record index, column times step, while the pager position
        // is the column: with step 3, position 3 carries tag 9 and hours.get(9).
        assertHourCard(card(pager, 3 * step), hours.get(3 * step));

        swipeLeft(pager);
        assertEquals(4, pager.getCurrentItem());
        assertHourCard(card(pager, 4 * step), hours.get(4 * step));
        assertEquals("the strip's selector follows", View.VISIBLE, selector(a, "imageView48_4").getVisibility());

        ScreenForecastImage48Detail2.get().performClick();
        idle(1500);
        assertNull("a tap on the popup closes it", ScreenForecastImage48Detail2.get());
        press(column(a, "imageView15_1"));
        idle(1500);
        assertNotNull("the strips take taps again once it is closed", ScreenForecastImage15Detail2.get());
    }

    @Test
    public void choosingAnotherCityOnTheForecastTabRedrawsTheStripsWithItsRecord() {
        RootActivity a = startToHome(51.51, -0.13).get();
        WeatherData paris = CitySearch.fetchCitySuggestions("Paris").get(0);
        // saveCity returns 2 for the second saved city, the same number later passed to
        // setActiveCity.
        assertEquals(2, SavedCities.saveCity(paris, false, a));
        // The tab is opened only once Paris's record has an hourly forecast, checked for up to 10
        // s.
        assertTrue("Paris's weather stored", idleUntil(10000, () -> SavedCities.loadCity(paris.getCityId(), a).getForecast48() != null));
        showForecastTab(a);
        // London's strip is drawn first: its first hour's time ends in +0000 from index 22.
        assertEquals("+0000", ForecastRenderer.hourlyRenderer.items.get(0).isoTime.substring(22));

        // what the city carousel does when it comes to rest on the second city
        SettingsStore.setActiveCity(a, 2);
        SavedCities.updateScreen();
        WeatherData shown = SavedCities.loadCity(paris.getCityId(), a);
        // Waits up to 10 s until the hourly items are rebuilt and start at Paris's first stored
        // hour.
        assertTrue(idleUntil(10000, () -> ForecastRenderer.hourlyRenderer.items.size() > 0
                && ForecastRenderer.hourlyRenderer.items.get(0).isoTime.equals(shown.getForecast48().get(0).get("iso8601"))));
        // The daily strip switches too: its first item is Paris's record entry 1, with that day's
        // rounded high.
        assertEquals(shown.getForecast15().get(1).get("iso8601"), ForecastRenderer.dailyRenderer.items.get(0).isoTime);
        assertEquals(Math.round(Float.parseFloat(shown.getForecast15().get(1).get("high_temp"))), ForecastRenderer.dailyRenderer.items.get(0).highTemp);
    }

    @Test
    public void metricSettingsConvertTheStripsAndTheCards() {
        RootActivity a = startToHome(51.51, -0.13).get();
        // These settings are set before the tab opens; the checks below expect Celsius
        // temperatures, km/h wind, mmHg pressure and mm rainfall.
        SettingsStore.setTemp(a, 0);
        SettingsStore.setWindSpeed(a, 1);
        SettingsStore.setPressure(a, 0);
        SettingsStore.setDist(a, 0);
        showForecastTab(a);
        WeatherData city = SavedCities.getSelectedCity(a);
        HashMap<String, String> day = city.getForecast15().get(1);
        HashMap<String, String> hour = city.getForecast48().get(0);

        ForecastRenderer.ForecastItem today = ForecastRenderer.dailyRenderer.items.get(0);
        // Each temperature is the record's Fahrenheit converted and rounded by celsius, compared
        // as text.
        assertEquals(celsius(day.get("high_temp")), "" + today.highTemp);
        assertEquals(celsius(day.get("low_temp")), "" + today.lowTemp);
        assertEquals(celsius(hour.get("temperature")), "" + ForecastRenderer.hourlyRenderer.items.get(0).hourTemp);

        press(column(a, "imageView15_0"));
        idle(1500);
        List<String> card = card(ScreenForecastImage15Detail2.pager, 0);
        assertTrue(card.toString(), card.contains(celsius(day.get("comfort"))));
        // Wind is the record's mph times 1.6, rounded: 10 mph shows as "16 km/h".
        assertTrue(card.toString(), card.contains(Math.round(Float.parseFloat(day.get("wind_speed")) * 1.6) + " km/h"));
        int i = card.indexOf("mmHg");
        // The pressure figure is the text just before "mmHg": the record's value times 25.4,
        // rounded, so 30.0 shows as 762.
        assertEquals(card.toString(), "" + Math.round(Float.parseFloat(day.get("baro_pressure")) * 25.4), card.get(i - 1));
        float rain = Float.parseFloat(day.get("rainfall"));
        // Zero rain only needs a "0" somewhere on the card; otherwise the text before "mm" must be
        // the rainfall times 25.4, rounded.
        assertTrue(card.toString(), rain == 0 ? card.contains("0") : card.get(card.indexOf("mm") - 1).equals("" + Math.round(rain * 25.4f)));

        day.put("snowfall", "0");
        day.put("rainfall", "-");
        // The changed record is saved and the card read again: a snowfall of 0 with a rainfall of
        // "-" must not show the precip_cm text.
        SavedCities.saveCityData(city, a);
        card = card(ScreenForecastImage15Detail2.pager, 0);
        assertFalse("no snow and no rain figure show no snow: " + card, card.contains(a.getString(ResourceIds.getStringResId(a, "precip_cm"))));
    }

    @Test
    public void aRecordThatStartsTodayIsShownFromItsFirstDay() {
        RootActivity a = startToHome(51.51, -0.13).get();
        WeatherData city = SavedCities.getSelectedCity(a);
        // Removing entry 0 leaves a record that starts today, and the strip then begins at entry
        // 0, so the first shown day follows the record's dates rather than always skipping one
        // entry.
        city.getForecast15().remove(0);
        SavedCities.saveCityData(city, a);
        showForecastTab(a);
        ArrayList<HashMap<String, String>> days = SavedCities.getSelectedCity(a).getForecast15();

        List<ForecastRenderer.ForecastItem> shownDays = ForecastRenderer.dailyRenderer.items;
        assertEquals(15, shownDays.size());
        assertEquals(days.get(0).get("iso8601"), shownDays.get(0).isoTime);
        press(column(a, "imageView15_0"));
        idle(1500);
        assertDayCard(card(ScreenForecastImage15Detail2.pager, 0), days.get(0));
    }

    @Test
    public void aCityWithoutWeatherYetShowsBlankStripsAndOpensNoDetail() {
        RootActivity a = startToHome(51.51, -0.13).get();
        WeatherData none = new WeatherData();
        // A record with only an id and a name and no forecasts, saved as the second city.
        none.setCityId("999999");
        none.put("name", "Nowhere");
        assertEquals(2, SavedCities.saveCity(none, false, a));
        idle(2000);
        SettingsStore.setActiveCity(a, 2);
        tap(view(a, "tabBarItem_Forecast"));
        // The wait is on the 15-day strip only, since the 48-hour strip stays INVISIBLE for this
        // city.
        assertTrue(idleUntil(10000, () -> ScreenForecast.get() != null && ScreenForecast.get().scrollView15.getVisibility() == View.VISIBLE));
        idle(1000);

        assertNull(SavedCities.getSelectedCity(a).getForecast15());
        assertEquals(View.INVISIBLE, ScreenForecast.get().scrollView48.getVisibility());
        // Column 0 holds no bitmap, and pressing it opens no popup.
        assertNull(columnBitmap(a, "imageView15_0"));
        press(column(a, "imageView15_0"));
        idle(1500);
        assertNull(ScreenForecastImage15Detail2.get());
    }

    /**
     * The day card must show description, humidity with %, comfort, wind in mph and air quality
     * exactly as the record stores them, under the settings the app starts with.
     */
    private static void assertDayCard(List<String> texts, HashMap<String, String> day) {
        assertTrue(texts.toString(), texts.contains(day.get("description")));
        assertTrue(texts.toString(), texts.contains(day.get("humidity") + "%"));
        assertTrue(texts.toString(), texts.contains(day.get("comfort")));
        assertTrue(texts.toString(), texts.contains(day.get("wind_speed") + " mph"));
        assertTrue(texts.toString(), texts.contains(day.get("air_quality")));
    }

    /**
     * The hour card's humidity, comfort, dew point and wind in mph, as stored, under the same
     * starting settings.
     */
    private static void assertHourCard(List<String> texts, HashMap<String, String> hour) {
        assertTrue(texts.toString(), texts.contains(hour.get("humidity") + "%"));
        assertTrue(texts.toString(), texts.contains(hour.get("comfort")));
        assertTrue(texts.toString(), texts.contains(hour.get("dew_point")));
        assertTrue(texts.toString(), texts.contains(hour.get("wind_speed") + " mph"));
    }

    private static String celsius(String fahrenheit) {
        // Rounded Fahrenheit to Celsius: "50" gives 10, and "33" gives 1, since 5/9 of 1 is 0.56.
        return "" + Math.round((Float.parseFloat(fahrenheit) - 32) * 5 / 9);
    }

    /** Start to home in London, then the tab bar's forecast tab; returns once both strips are drawn. */
    static RootActivity openForecast() {
        RootActivity a = startToHome(51.51, -0.13).get();
        showForecastTab(a);
        return a;
    }

    static void showForecastTab(RootActivity a) {
        tap(view(a, "tabBarItem_Forecast"));
        // Waits up to 10 s for the forecast screen to exist and show both strips, then idles 500
        // ms more for drawing to settle.
        assertTrue("both strips shown", idleUntil(10000, () -> {
            ScreenForecast s = ScreenForecast.get();
            return s != null && s.scrollView48.getVisibility() == View.VISIBLE && s.scrollView15.getVisibility() == View.VISIBLE;
        }));
        idle(500);
    }

    static View column(RootActivity a, String name) {
        // Each column view holds a child with the id name image, which takes the touches and holds
        // the bitmap.
        return view(a, name).findViewById(ResourceIds.getIdResId(a, "image"));
    }

    static View selector(RootActivity a, String name) {
        // The selector child marks the column whose popup page is shown.
        return view(a, name).findViewById(ResourceIds.getIdResId(a, "selector"));
    }

    static android.graphics.Bitmap columnBitmap(RootActivity a, String name) {
        ImageView iv = (ImageView) column(a, name);
        // null when the image has no drawable or one that is not a BitmapDrawable.
        return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
    }

    /** A finger's tap on a view: down, then up at the same spot. */
    static void press(View v) {
        long t = SystemClock.uptimeMillis();
        // The point 5, 5 is in the view's own frame; the up comes 80 ms after the down.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** A finger dragged from the right to the left of the popup's pager container, then lifted. */
    static void swipeLeft(ViewPager pager) {
        View c = (View) pager.getParent();
        // Ten 16 ms moves of 6% each: on a 1000-pixel container the finger goes from 800 to 200
        // and lifts there at 200 ms.
        float y = c.getHeight() / 2f;
        float from = c.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++)
            c.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, from - i * c.getWidth() * 0.06f, y, 0));
        c.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, from - c.getWidth() * 0.6f, y, 0));
        idle(1000);
    }

    /** The texts the pager's page with the given tag draws (the page's card). */
    static List<String> card(ViewPager pager, int tag) {
        // Only pages the pager has attached are searched, so a tag with no attached page fails
        // with an AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(ResourceIds.getIdResId(pager.getContext(), "image"));
            // Comparing through Integer.valueOf(tag).equals lets untagged images, whose tag is
            // null, never match.
            if (Integer.valueOf(tag).equals(image.getTag())) return drawnTexts(image);
        }
        throw new AssertionError("no page with tag " + tag);
    }
}
