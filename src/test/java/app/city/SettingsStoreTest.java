/*
 * Robolectric tests of SettingsStore's getters: the defaults chosen by the device language when
 * nothing is stored yet, and how stored values map onto the allowed choices. The tests change the
 * default locale, so an @After step puts back the one captured when the test instance was built.
 */
package app.city;

import static harness.AppRun.app;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Locale;

import harness.FreshRunner;

/** The rules of the stored settings that the settings screen and their readers rest on. */
@RunWith(FreshRunner.class)
public class SettingsStoreTest {

    final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    /** Nothing stored yet: English gets Fahrenheit, mph, miles, inHg; others Celsius, m/s, km, mmHg. */
    @Test
    public void firstReadUnitsFollowTheDeviceLanguage() {
        Context c = app();
        Locale.setDefault(Locale.US);
        assertEquals(1, SettingsStore.getTemp(c));
        assertEquals(2, SettingsStore.getWindSpeed(c));
        assertEquals(1, SettingsStore.getDist(c));
        assertEquals(6, SettingsStore.getPressure(c));
        assertEquals(1, SettingsStore.getAlt(c));

        // Clearing the settings file turns the next reads into first reads again. The 0 read under
        // the Russian locale is then kept, as the last check shows after switching back to US.
        c.getSharedPreferences("com.deluxeware.weathernow.datasettingsv5", Context.MODE_PRIVATE).edit().clear().commit();
        Locale.setDefault(new Locale("ru", "RU"));
        assertEquals(0, SettingsStore.getTemp(c));
        assertEquals(0, SettingsStore.getWindSpeed(c));
        assertEquals(0, SettingsStore.getDist(c));
        assertEquals(0, SettingsStore.getPressure(c));
        assertEquals(0, SettingsStore.getAlt(c));

        Locale.setDefault(Locale.US);
        assertEquals("a stored unit stays when the language changes", 0, SettingsStore.getTemp(c));
    }

    /** The map layer opacity reads as the quarter step at or above it; report times past 6 read as 6. */
    @Test
    public void storedValuesBetweenOrPastTheChoicesReadAsAChoice() {
        Context c = app();
        // Each pair is the stored value and the value read back: 26 and 40 both read 50, and 300
        // is capped at 100.
        int[][] alpha = {{0, 25}, {25, 25}, {26, 50}, {40, 50}, {75, 75}, {76, 100}, {300, 100}};
        for (int[] p : alpha) {
            SettingsStore.setLayerAlpha(c, p[0]);
            assertEquals("alpha " + p[0], p[1], SettingsStore.getLayerAlpha(c));
        }
        SettingsStore.setMorningTime(c, 9);
        // Morning and evening are stored separately, and each is capped on its own.
        SettingsStore.setEveningTime(c, 7);
        assertEquals(6, SettingsStore.getMorningTime(c));
        assertEquals(6, SettingsStore.getEveningTime(c));
    }
}
