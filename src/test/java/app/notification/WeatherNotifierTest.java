/*
 * Robolectric test of the ongoing status-bar notification, id 1, for a saved city; it also holds
 * the helpers posted and text that ReportNotifierTest reuses. posted waits for a notification with
 * the id, and optionally with the given layout, and text inflates its RemoteViews to read one
 * TextView.
 */
package app.notification;

import static harness.AppRun.idleUntil;
import static harness.AppRun.launch;
import static harness.AppRun.saveCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import harness.FreshRunner;

import app.DataUpdate.DataUpdateLauncher;
import app.ResourceIds;
import app.RootActivity;
import app.city.SettingsStore;
import app.city.WeatherData;

/** The ongoing status-bar weather of the city chosen in settings. */
@RunWith(FreshRunner.class)
public class WeatherNotifierTest {

    static Notification posted(Context c, int id, String layout) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // The layout check lets a caller wait out an older notification with the same id, as after
        // the style change, when id 1 is still posted with the old layout. If nothing matching
        // arrives within 30 s, the test fails.
        assertTrue("notification " + id, idleUntil(30000, () -> shadowOf(nm).getNotification(id) != null && (layout == null
                || shadowOf(nm).getNotification(id).contentView.getLayoutId() == ResourceIds.getLayoutResId(c, layout))));
        return shadowOf(nm).getNotification(id);
    }

    static String text(RootActivity a, Notification n, String id) {
        // The RemoteViews are inflated into a throwaway FrameLayout parent so that the result can
        // be searched by id.
        View v = n.contentView.apply(a, new FrameLayout(a));
        return ((TextView) v.findViewById(ResourceIds.getIdResId(a, id))).getText().toString();
    }

    @Test
    public void statusBarShowsTheStoredCityTemperatureInTheChosenStyle() {
        RootActivity a = launch().get();
        WeatherData london = saveCity(a, "London");
        DataUpdateLauncher.updateCity(a, london.getCityId());

        Notification n = posted(a, 1, "app_notification_3t");
        // The reading is rounded to a whole degree, and the icon's resource name must end in "_"
        // followed by its absolute value: −3.4 rounds to −3 and needs a name ending "_3".
        long t = Math.round(Float.parseFloat(london.getTemperature()));
        assertEquals(String.valueOf(t), text(a, n, "textTemperature"));
        assertEquals("London", text(a, n, "textCityName"));
        assertNotEquals(0, n.icon);
        assertTrue(a.getResources().getResourceEntryName(n.icon).endsWith("_" + Math.abs(t)));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        SettingsStore.setNotifyStyle(a, 2);
        DataUpdateLauncher.updateAll(a);
        n = posted(a, 1, "app_notification_2");
        assertEquals(String.valueOf(t), text(a, n, "textTemperature"));
        assertEquals(london.getHumidity() + "%", text(a, n, "info_data_hum"));
    }
}
