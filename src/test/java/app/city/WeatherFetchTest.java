/*
 * Robolectric tests of fetching a city's weather and reading back what SavedCities then holds. One
 * test fetches two cities in different zones and checks that each keeps its own offsets and
 * forecasts. The other saves a bare city and shows that a failed update leaves it as it was saved.
 */
package app.city;

import static harness.AppRun.launch;
import static harness.AppRun.saveCityFetchedNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.RootActivity;
import harness.FreshRunner;

/**
 * A city's weather from the weather stand-in through the app's own path: the search, then
 * CitySearch.updateCityWeather -> the jnilib stand-in's address -> NetworkHelper -> WeatherParser ->
 * SavedCities, read back as the screens read it.
 */
@RunWith(FreshRunner.class)
public class WeatherFetchTest {

    @Test
    public void twoCitiesAreFetchedAndStoredEachWithItsOwnWeather() {
        RootActivity a = launch().get();
        WeatherData paris = saveCityFetchedNow(a, "Paris");
        WeatherData tokyo = saveCityFetchedNow(a, "Tokyo");

        assertEquals("+01:00", paris.getLocalTimeOffset(a));
        assertEquals("+09:00", tokyo.getLocalTimeOffset(a));
        // The hourly list holds 48 entries and the daily list 16.
        assertEquals(48, paris.getForecast48().size());
        assertEquals(16, tokyo.getForecast15().size());
        // Each city's first hourly entry carries its own offset, which shows the two records were
        // not mixed up.
        assertTrue(paris.getForecast48().get(0).get("iso8601").endsWith("+0100"));
        assertTrue(tokyo.getForecast48().get(0).get("iso8601").endsWith("+0900"));
        assertNotNull(paris.getTemperature());
        assertFalse("each city keeps its own record",
                paris.getForecast15().toString().equals(tokyo.getForecast15().toString()));
        // A city saved without weather keeps the key "0", as the second test shows, so any other
        // value marks a completed fetch.
        assertFalse("0".equals(paris.getLastUpdateKey()));
    }

    @Test
    public void anErrorAnswerLeavesTheStoredCityAsItWas() {
        RootActivity a = launch().get();
        WeatherData nowhere = new WeatherData();
        nowhere.setCityId("1");
        nowhere.put("name", "Nowhere");
        SavedCities.saveCity(nowhere, false, a);

        CitySearch.updateCityWeather("1", a, RequestHeaders.RequestSource.APP, 10000, 20000);

        WeatherData stored = SavedCities.loadCity("1", a);
        assertEquals("Nowhere", stored.get("name"));
        assertNull(stored.get("current"));
        // No current weather and the key still "0": the failed update wrote nothing over the
        // record.
        assertEquals("0", stored.getLastUpdateKey());
    }
}
