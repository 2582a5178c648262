/*
 * Runs shares from the forecast tab and reads what reaches the share chooser. sharingOnForecast
 * sets up what a share needs, namely the setting and the storage permission. sent drains the
 * started activities looking for the chooser and returns the intent wrapped inside it. The
 * expected text is rebuilt from the stored city, one item per line, with figures rounded,
 * temperatures in °F and wind in mph.
 */
package ada.Addons;

import static harness.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.RootActivity;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import harness.FreshRunner;

/**
 * Sharing: the share button of the home bar sends the selected city's weather as text.
 * It is pressed on the forecast tab, where the picture comes from the views; on the home tab the
 * picture is read from the globe's GL context, which the host lacks.
 */
@RunWith(FreshRunner.class)
public class ShareHelperTest {

    @Test
    public void shareSendsTheSelectedCitysFigures() {
        RootActivity a = sharingOnForecast();

        tap(view(a, "home_share_touch"));

        Intent send = sent(a);
        assertNotNull("a share is sent", send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        WeatherData city = SavedCities.getSelectedCity(a);
        String[] lines = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals(city.getDescription() + " " + round(city.getTemperature()) + "°F", lines[0]);
        assertEquals("Comfort " + round(city.getComfort()) + "°F", lines[1]);
        assertEquals("Wind " + city.getWindShort() + " " + round(city.getWindSpeed()) + " mph", lines[2]);
        List<String> chances = new ArrayList<>();
        // The precipitation line may match any of the 48 hours' chances, because the test does not
        // pin down which hour the share uses.
        for (HashMap<String, String> hour : city.getForecast48()) chances.add("Precipitation " + hour.get("precip_prob") + "%");
        assertTrue(lines[3], chances.contains(lines[3]));
    }

    @Test
    public void nothingIsSentWhileSharingIsOffOrStorageIsRefused() {
        RootActivity a = sharingOnForecast();
        // With sharing off the tap must start nothing. With storage refused, answering the
        // permission request must not lead to a send either.
        SettingsStore.setShare(a, false);
        tap(view(a, "home_share_touch"));
        assertNull(sent(a));

        SettingsStore.setShare(a, true);
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(view(a, "home_share_touch"));
        answerPermissionRequest(a);
        assertNull(sent(a));
    }

    /** Back from the share, the app's own pause work runs again at the next pause. */
    @Test
    public void afterTheShareTheNextPauseRunsAgain() {
        ActivityController<RootActivity> c = startToHome(51.5, -0.12);
        RootActivity a = sharingOnForecast(c);
        tap(view(a, "home_share_touch"));
        assertNotNull(sent(a));

        // This pause and resume stand for leaving for the chooser and coming back. The count is
        // taken after them, so only the next pause's broadcasts are measured.
        c.pause().resume();
        idle(500);
        int before = shadowOf(app()).getBroadcastIntents().size();
        c.pause();
        assertTrue("the pause asks for the background update", shadowOf(app()).getBroadcastIntents().size() > before);
    }

    /** Home for London with sharing switched on and storage granted, then the forecast tab. */
    static RootActivity sharingOnForecast() {
        return sharingOnForecast(startToHome(51.5, -0.12));
    }

    static RootActivity sharingOnForecast(ActivityController<RootActivity> c) {
        RootActivity a = c.get();
        SettingsStore.setShare(a, true);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(view(a, "tabBarItem_Forecast"));
        idle(1000);
        return a;
    }

    /** The intent offered to the share chooser once the capture is done; null when none comes. */
    static Intent sent(RootActivity a) {
        // Two seconds lets the capture finish before the started activities are read.
        idle(2000);
        // Each call takes the next started activity off the queue, so a later sent call only sees
        // intents started since the previous one.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) return i.getParcelableExtra(Intent.EXTRA_INTENT);
        return null;
    }

    static long round(String figure) {
        // Parses as a float, then rounds half up: "12.5" gives 13 and "-0.5" gives 0.
        return Math.round(Float.parseFloat(figure));
    }
}
