/*
 * Robolectric tests of two notifications that the update rounds post for a saved city: the morning
 * report under id 10 and a temperature alert under id 12. Each test saves a city, starts updates
 * through DataUpdateLauncher or a time tick broadcast, and waits for the id through
 * WeatherNotifierTest.posted. halfPastSeven moves the device zone so that the report's hour is
 * now, and the before and after steps put the default zone back.
 */
package app.notification;

import static app.notification.WeatherNotifierTest.posted;
import static harness.AppRun.app;
import static harness.AppRun.idle;
import static harness.AppRun.launch;
import static harness.AppRun.saveCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import harness.FreshRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import app.DataUpdate.DataUpdateLauncher;
import app.RootActivity;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.util.Clock;

/** The morning report at its set time, and the temperature alerts, for the city chosen in settings. */
@RunWith(FreshRunner.class)
public class ReportNotifierTest {

    /**
     * Kept before each test because halfPastSeven changes the JVM-wide default zone, which later
     * tests would otherwise inherit.
     */
    private TimeZone zone;

    @Before
    public void keepZone() {
        zone = TimeZone.getDefault();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The device's zone set so that it is now between a quarter past and a quarter to eight. */
    static void halfPastSeven() {
        // Minutes since midnight UTC, from 0 to 1439.
        int utc = (int) ((System.currentTimeMillis() / 60000) % 1440);
        // This is the offset that makes local time 7:30, rounded to a half hour so it is off by at
        // most 15 minutes. At 23:10 UTC, (450 − 1390) / 30 ≈ −31.3, which rounds to −31 and gives
        // −930 minutes.
        int offset = Math.round((7 * 60 + 30 - utc) / 30f) * 30;
        // Offsets below −12:00 move forward a day: −930 becomes 510, that is GMT+08:30, where the
        // time is 07:40.
        if (offset < -12 * 60) offset += 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** The stored day of the 15-day list that is today in the city's own time. */
    static HashMap<String, String> today(RootActivity a, WeatherData w) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The date is taken in the city's own offset, not in the device zone set above, because
        // the two can fall on different days.
        date.setTimeZone(TimeZone.getTimeZone("GMT" + w.getLocalTimeOffset(a)));
        String day = date.format(new Date());
        for (HashMap<String, String> d : w.getForecast15()) if (d.get("iso8601").startsWith(day)) return d;
        throw new AssertionError("no stored day " + day);
    }

    @Test
    public void morningReportAtItsSetHourCarriesThatDaysFigures() {
        halfPastSeven();
        RootActivity a = launch().get();
        WeatherData london = saveCity(a, "London");
        DataUpdateLauncher.updateCity(a, london.getCityId());
        // the settings' "7:00" morning report (choice 3) and what they do after a choice
        SettingsStore.setMorningTime(a, 3);
        SettingsStore.resetLongSetting(a, "morning_report1");
        DataUpdateLauncher.updateAll(a);

        Notification n = posted(a, 10, null);
        HashMap<String, String> day = today(a, SavedCities.loadCity(london.getCityId(), a));
        assertEquals("Today in London", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The stored high is rounded to a whole degree, so "21.6" gives "High today 22°".
        assertEquals("High today " + Math.round(Float.parseFloat(day.get("high_temp"))) + "°",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()
                .contains("Chance of precipitation " + day.get("precip_prob") + "%"));

        // one report an hour: the next round within it brings none
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The report is cancelled first so that a second one would show; notification 1, the
        // status-bar weather, must still be there after the round.
        nm.cancel(10);
        DataUpdateLauncher.updateAll(a);
        // This is a fixed idle, because nothing should appear and there is no event to wait for.
        idle(5000);
        assertNotNull(shadowOf(nm).getNotification(1));
        assertNull(shadowOf(nm).getNotification(10));
    }

    @Test
    public void alertWhenTheTemperatureRisesAboveFreezing() {
        RootActivity a = launch().get();
        WeatherData city = saveCity(a, "Singapore");
        DataUpdateLauncher.updateCity(a, city.getCityId());
        SettingsStore.setNotifyZero(a, 0);
        // Before the tick, the record's current reading becomes 20 and its update key is set 3 *
        // 3600 below Clock.now(). The alert must then come from the round the tick starts.
        HashMap<String, String> frosty = new HashMap<String, String>();
        frosty.put("temperature", "20");
        city.setCurrent(frosty);
        city.setLastUpdateKey(String.valueOf(Clock.now() - 3 * 3600));
        SavedCities.saveCityData(city, a);
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));

        Notification n = posted(a, 12, null);
        assertEquals("Singapore", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("The temperature has risen above freezing", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
