package harness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ResourceIds;
import app.RootActivity;
import server.WeatherServer;

/**
 * Runs the app as a user would under Robolectric: the weather stand-in up (as the JVM's http proxy),
 * a location and its permission given or refused, RootActivity launched, and the main looper run
 * while the app's own threads (timers, network) do their work.
 */
public final class AppRun {

    private static WeatherServer server;

    private AppRun() {
    }

    /** The weather stand-in, started once per JVM and set as the http proxy. */
    public static synchronized WeatherServer server() {
        if (server == null) {
            try {
                server = WeatherServer.start(0).useAsProxy();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's last known location (network and gps providers on), with the permission granted. */
    public static void giveLocation(double lat, double lon) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(provider, l);
        }
    }

    /** The location permission refused when asked. */
    public static void refuseLocation() {
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** RootActivity created, started, resumed and shown, with the stand-in up. */
    public static ActivityController<RootActivity> launch() {
        server();
        ActivityController<RootActivity> c = Robolectric.buildActivity(RootActivity.class).setup();
        idle(1000);
        return c;
    }

    /**
     * Runs the main looper for the given app time in 50 ms steps, giving the app's own threads a
     * moment of real time at each step so that what they post is run too.
     */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper until the condition holds or the app time runs out; returns the condition. */
    public static boolean idleUntil(long millis, java.util.function.BooleanSupplier condition) {
        for (long t = 0; t < millis; t += 100) {
            if (condition.getAsBoolean()) return true;
            idle(100);
        }
        return condition.getAsBoolean();
    }

    /** The view of the given id name in the activity's window, or null. */
    public static View view(Activity a, String idName) {
        return a.findViewById(ResourceIds.getIdResId(a, idName));
    }

    /** Taps a view as a user would (its click listener). */
    public static void tap(View v) {
        v.performClick();
        idle(200);
    }

    /** The texts shown in a view tree (visible views only), in drawing order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String s = ((TextView) v).getText().toString().trim();
            if (!s.isEmpty()) out.add(s);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The view tree as text: class, id name, text, hidden marks. For looking, not for asserting. */
    public static String dump(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, "", sb);
        return sb.toString();
    }

    private static void dump(View v, String indent, StringBuilder sb) {
        sb.append(indent).append(v.getClass().getSimpleName());
        try {
            if (v.getId() > 0) sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        } catch (RuntimeException ignored) {
            // an id from no resource
        }
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append('\'');
        if (v.getVisibility() != View.VISIBLE) sb.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        if (v.getAlpha() < 1f) sb.append(" a=").append(v.getAlpha());
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", sb);
        }
    }
}
