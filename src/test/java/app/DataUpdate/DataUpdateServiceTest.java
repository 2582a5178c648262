/*
 * Works the background update through its real triggers: the app's launch, the system's minute
 * tick, and boot. Stored city records are aged by rewriting their last-update key and clearing the
 * current weather, so a fetched record shows a newer key and a temperature. tick sends the tick
 * broadcast, waits briefly for the round to begin and then for it to end, so every check after it
 * sees a finished round. The connectivity shadow switches between mobile and Wi-Fi to test the
 * Wi-Fi only setting.
 */
package app.DataUpdate;

import static harness.AppRun.app;
import static harness.AppRun.idleUntil;
import static harness.AppRun.launch;
import static harness.AppRun.saveCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import harness.FreshRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;

import app.RootActivity;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.util.Clock;

/** The background update: started from the app's start, its rounds fetch the cities that are due. */
@RunWith(FreshRunner.class)
public class DataUpdateServiceTest {

    /** The stored record as of the given last update, without its current weather. */
    static void age(RootActivity a, WeatherData w, long lastUpdate) {
        w.setLastUpdateKey(String.valueOf(lastUpdate));
        // Empty current weather makes getTemperature null, so a record left alone still reads null
        // and a fetched one does not.
        w.setCurrent(new HashMap<String, String>());
        SavedCities.saveCityData(w, a);
    }

    static long lastUpdate(RootActivity a, WeatherData w) {
        // Reads the record back from storage, because the round saves there and not into the
        // test's object.
        return Long.parseLong(SavedCities.loadCity(w.getCityId(), a).getLastUpdateKey());
    }

    /** The system's minute tick, then the round it starts run to its end. */
    static void tick() {
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // This first wait may time out without failing if the round is quick; only the round's end
        // is asserted.
        idleUntil(2000, () -> DataUpdateReceiver.UpdateHandler.updateRunning);
        assertTrue("round ended", idleUntil(30000, () -> !DataUpdateReceiver.UpdateHandler.updateRunning));
    }

    @Test
    public void roundFetchesTheCityThatIsDueAndNotTheFreshOne() {
        RootActivity a = launch().get();
        assertNotNull("started by the watchdog's alarm", DataUpdateService.getInstance());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        // Matches an alarm that repeats every 40 minutes (40 × 60000 ms) and whose pending intent
        // targets MyAlarmReceiver.
        java.util.function.BooleanSupplier repeating = () -> alarms.getScheduledAlarms().stream().anyMatch(x -> x.interval == 40 * 60000
                && shadowOf(x.operation).getSavedIntent().getComponent().getClassName().equals(MyAlarmReceiver.class.getName()));
        assertTrue("repeating alarm armed", repeating.getAsBoolean());
        // Delivering the alarm by hand must not cancel or replace the repeating one.
        new MyAlarmReceiver().onReceive(a, new Intent(a, MyAlarmReceiver.class));
        assertTrue("an alarm delivered soon after leaves it armed", repeating.getAsBoolean());

        WeatherData london = saveCity(a, "London");
        WeatherData paris = saveCity(a, "Paris");
        long now = Clock.now();
        // London is set 3 * 3600 behind now and is due; Paris is only 60 behind and counts as
        // fresh, so the round fetches only London.
        age(a, london, now - 3 * 3600);
        age(a, paris, now - 60);
        tick();

        // London's new key is at least now, while Paris keeps exactly its old key and its empty
        // weather.
        assertTrue(lastUpdate(a, london) >= now);
        assertNotNull(SavedCities.loadCity(london.getCityId(), a).getTemperature());
        assertEquals(now - 60, lastUpdate(a, paris));
        assertEquals(null, SavedCities.loadCity(paris.getCityId(), a).getTemperature());
    }

    /** After a reboot the boot receiver's alarm brings the service back, with the app not running. */
    @Test
    public void bootBringsTheServiceBack() {
        // No activity is launched: the boot broadcast alone must bring the service back, which
        // then registers the tick receiver.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(idleUntil(3000, () -> DataUpdateService.getInstance() != null));
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver instanceof DataUpdateReceiver
                && r.intentFilter.hasAction(Intent.ACTION_TIME_TICK)));
    }

    /** wifi_seting_enable offers "Wi-Fi only": then a mobile network fetches nothing, Wi-Fi does. */
    @Test
    public void wifiOnlyChoiceHoldsFetchesBackOnMobileData() {
        RootActivity a = launch().get();
        WeatherData london = saveCity(a, "London");
        // 0 selects Wi-Fi only. The record is aged so it is due in both rounds, and only the
        // network type differs between the two ticks.
        SettingsStore.setMobile(a, 0);
        long old = Clock.now() - 3 * 3600;
        age(a, london, old);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        tick();
        assertEquals(old, lastUpdate(a, london));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tick();
        assertNotEquals(old, lastUpdate(a, london));
    }
}
