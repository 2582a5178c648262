/*
 * Checks the home screen's alerts button and the alerts screen it opens, on a home started for
 * Moscow with the alerts setting already on. Each test draws the date bar before reading the
 * button, because that drawing sets the button's alpha and click listener from the current
 * setting.
 */
package app.Screens;

import static harness.AppRun.giveLocation;
import static harness.AppRun.idle;
import static harness.AppRun.idleUntil;
import static harness.AppRun.startToHome;
import static harness.AppRun.tap;
import static harness.AppRun.texts;
import static harness.AppRun.textsDrawnBy;
import static harness.AppRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import harness.FreshRunner;

import java.util.HashMap;
import java.util.List;

import app.ResourceIds;
import app.RootActivity;
import app.ScreenNav;
import app.ScreenState;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;

/** The alerts button of the home screen and the alerts screen. */
@RunWith(FreshRunner.class)
public class ScreenAlertsTest {

    @Before
    public void setUp() {
    }

    /** Home for Moscow (whose stand-in record carries alerts) with alerts switched on before the start. */
    static Activity moscowWithAlertsOn() {
        // Set before startToHome, so the app starts with alerts on.
        SettingsStore.setAlerts(org.robolectric.RuntimeEnvironment.getApplication(), true);
        Activity a = startToHome(55.75, 37.62).get();
        // Waits up to 5 s for the selected city's record to be loaded and to carry alerts.
        idleUntil(5000, () -> SavedCities.getSelectedCity(a) != null && SavedCities.getSelectedCity(a).hasAlerts());
        return a;
    }

    /** The date-and-rain bar under the info bar, drawn as the screen draws it (which also sets up the alerts button). */
    static View dateBar(Activity a) {
        View bar = view(a, "bar_info_down_all").findViewById(ResourceIds.getIdResId(a, "image"));
        textsDrawnBy(bar::draw);
        return bar;
    }

    @Test
    public void theAlertsScreenListsTheCitysAlerts() {
        Activity a = moscowWithAlertsOn();
        WeatherData moscow = SavedCities.getSelectedCity(a);
        assertTrue(moscow.hasAlerts());
        dateBar(a);
        View button = view(a, "home_alert");
        // Alpha 1 marks the button as shown; the second test expects 0 when alerts are off.
        assertEquals(1f, button.getAlpha(), 0f);

        tap(button);
        View screen = view(a, "screen_alerts");
        List<String> shown = texts(screen);
        for (HashMap<String, String> alert : moscow.getAlerts()) {
            // Each alert's four fields must appear as the screen's labelled lines; on failure the
            // message lists every shown text.
            assertTrue(shown.toString(), shown.contains("Issued By: " + alert.get("issued_by")));
            assertTrue(shown.contains("Valid Until: " + alert.get("valid_until")));
            assertTrue(shown.contains("Brief Description: " + alert.get("description")));
            assertTrue(shown.contains("Detailed Description:\n" + alert.get("message")));
        }
        // The alerts screen lies over home: the screen type stays SCREEN_HOME while it is open and
        // after it closes.
        assertEquals(ScreenNav.ScreenType.SCREEN_HOME, ScreenState.currentScreen);

        tap(view(a, "alerts_done"));
        idle(500);
        // Once closed, the screen's view is no longer found by name.
        assertNull(view(a, "screen_alerts"));
        assertEquals(ScreenNav.ScreenType.SCREEN_HOME, ScreenState.currentScreen);
    }

    @Test
    public void withAlertsSwitchedOffTheButtonIsHiddenAndOpensNothing() {
        Activity a = moscowWithAlertsOn();
        // Switching off after the start and then redrawing the bar shows that the button follows
        // the setting at draw time.
        SettingsStore.setAlerts(a, false);
        dateBar(a);
        View button = view(a, "home_alert");
        assertEquals(0f, button.getAlpha(), 0f);
        // Hidden is not all: with no click listener the tap below opens no alerts screen.
        assertFalse(button.hasOnClickListeners());
        tap(button);
        assertNull(view(a, "screen_alerts"));
    }
}
