/*
 * Drives the app through a whole run for tests: one WeatherServer is started on first need and
 * used as the proxy, the location is granted with a last known fix or refused, and RootActivity is
 * launched with its first frame drawn ahead of queued work. Time then moves in 50 ms steps of app
 * time, and at each step due alarms fire and started services are created and given their start
 * command. The intro and city helpers chain these calls: launch, tap, answer the permission
 * request, wait on a condition, read stored records. Views are found by id name and read back as
 * text, either from the tree or from a canvas that records what is drawn. The server and the
 * service map are static, so every call in the same class loader shares them.
 */
package harness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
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

    /**
     * Null until server() first runs; after that the same server serves every launch and is never
     * stopped here.
     */
    private static WeatherServer server;

    private AppRun() {
    }

    /** The weather stand-in, started once per JVM and set as the http proxy. */
    public static synchronized WeatherServer server() {
        // The method is synchronized, so callers racing on the first start still create only one
        // server, and every later call returns it.
        if (server == null) {
            try {
                server = WeatherServer.start(0).useAsProxy();
            } catch (IOException e) {
                // A failed start becomes an unchecked exception that fails the calling test, and
                // server stays null, so a later call tries again.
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
        // Both fine and coarse are granted, so whichever one the app checks or requests is found
        // granted.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        // The secure LOCATION_MODE setting is set as well, so code that reads that setting instead
        // of the manager also sees location on.
        android.provider.Settings.Secure.putInt(app().getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE,
                android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // The same fix is given to both providers, so either one the app reads returns it; its
        // time is the current wall clock, so it is not old.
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
        // Only the grant state changes here; the app's request is answered later by
        // answerPermissionRequest, which passes these denials to the activity.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** RootActivity created, started, resumed and shown, with the stand-in up. */
    public static ActivityController<RootActivity> launch() {
        // Started first, so the app's very first request already goes through the proxy.
        server();
        ActivityController<RootActivity> c = Robolectric.buildActivity(RootActivity.class);
        // As on a device, the window is shown in the same step as onResume: nothing the activity
        // posts while it starts runs before it is visible.
        shadowOf(Looper.getMainLooper()).runPaused(() -> {
            c.create().start().postCreate(null).resume();
            // And, as on a device, the window's first frame (the traversal that attaches its views)
            // is drawn before what the app's own threads posted meanwhile: their timers run on real
            // time, and the host takes longer to resume than their delays (a later start's 50 ms
            // step), so what they post is queued before the window is added. The frame goes first
            // in the queue that visible() runs.
            shadowOf(Looper.getMainLooper()).postAtFrontOfQueue(() -> drawFirstFrame(c.get()));
            c.visible().topActivityResumed(true);
        });
        // One second of app time lets the start work, the first replies and the first timers run
        // before the controller is handed back.
        idle(1000);
        return c;
    }

    /**
     * The window's first traversal (views attached, measured, laid out and drawn), as its first
     * frame runs it; nothing when the window was not added or that traversal has already run.
     */
    private static void drawFirstFrame(Activity a) {
        // peekDecorView returns null when no decor exists yet, rather than creating one as
        // getDecorView would.
        View decor = a.getWindow().peekDecorView();
        // Only a decor whose parent is a ViewRootImpl, one added to the window manager, has a
        // traversal; doTraversal is not public API, so it is reached by reflection.
        if (decor != null && decor.getParent() instanceof ViewRootImpl)
            ReflectionHelpers.callInstanceMethod(decor.getParent(), "doTraversal");
    }

    /**
     * Runs the main looper for the given app time in 50 ms steps, giving the app's own threads a
     * moment of real time at each step so that what they post is run too. At each step the
     * system's part is played as well: due alarms fire, and services the app started are created
     * and given their start command.
     */
    public static void idle(long millis) {
        // Steps are whole 50 ms steps, so the time rounds up: idle(120) runs steps at t = 0, 50
        // and 100, which advances 150 ms, while idle(1000) runs 20 steps.
        for (long t = 0; t < millis; t += 50) {
            // idleFor moves the paused main looper clock forward 50 ms and runs every message that
            // falls due within it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runSystem();
            try {
                // The 5 ms of real time is what lets the app's own threads post before the next
                // step; without it their posts could come after the loop has ended.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and stepping goes on.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs whatever the final step posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Service controllers keyed by class name, so a second start of the same service reuses the
     * instance that was created, as on a device; entries are never removed or destroyed.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Fires the alarms that are due and starts the services that were asked for. */
    public static void runSystem() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The list is copied because firing an alarm can schedule or cancel alarms while it is
        // being walked.
        for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarms.getScheduledAlarms())) {
            // RTC alarms are compared with wall time and the others with
            // SystemClock.elapsedRealtime, which under Robolectric moves with the paused looper
            // clock: an ELAPSED_REALTIME alarm at 60000 fires on the first step where elapsed time
            // reaches 60000.
            boolean wall = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
            if (a.triggerAtTime <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) alarms.fireAlarm(a);
        }
        Intent intent;
        // getNextStartedService takes each started intent off the queue, so the loop drains it; an
        // intent with no component is taken off and not started.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() != null) startService(intent);
        }
    }

    /** The app's service of the intent's class: created once, then given this start command. */
    @SuppressWarnings("unchecked")
    public static Service startService(Intent intent) {
        // Requires an explicit intent, one whose component is set; runSystem passes only such
        // intents.
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            try {
                // create runs onCreate once, at the first start of that class; later starts skip
                // it.
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, c);
        }
        // The startId passed is the number of different services started so far, not a count per
        // service: with two services known, every start passes 2.
        c.withIntent(intent).startCommand(0, services.size());
        return c.get();
    }

    /** Runs the looper until the condition holds or the app time runs out; returns the condition. */
    public static boolean idleUntil(long millis, java.util.function.BooleanSupplier condition) {
        // With idleUntil(250, c) the condition is checked at 0, 100 and 200 ms, with 100 ms idled
        // after each failed check (300 ms in all), then checked once more at the end.
        for (long t = 0; t < millis; t += 100) {
            if (condition.getAsBoolean()) return true;
            idle(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * The first run as a user makes it: the intro's Start button, the location permission granted
     * for the given place, the offer page closed and the consent page's Agree (the call its button
     * makes). Ends where the app goes next: home for the city nearest to the place.
     */
    public static ActivityController<RootActivity> startToHome(double lat, double lon) {
        // The location is set before launch so it is already in place when the app first asks for
        // it.
        giveLocation(lat, lon);
        ActivityController<RootActivity> c = launch();
        passIntro(c.get());
        return c;
    }

    /** The first run with the location permission refused: ends on the cities screen. */
    public static ActivityController<RootActivity> startRefusingLocation() {
        refuseLocation();
        ActivityController<RootActivity> c = launch();
        passIntro(c.get());
        return c;
    }

    private static void passIntro(RootActivity a) {
        // Tapping Start is expected to make the app ask for location, which is answered next with
        // whatever the test granted or denied.
        tap(view(a, "new_button_bg_1"));
        answerPermissionRequest(a);
        // Waits up to 10 s of app time for the exit button to exist and be fully opaque; the
        // result is not checked, so the tap below runs either way.
        idleUntil(10000, () -> view(a, "new_button_exit") != null && view(a, "new_button_exit").getAlpha() == 1f);
        tap(view(a, "new_button_exit"));
        idle(1000);
        // Agree is pressed through the bridge method the consent page's button calls, and 3 s of
        // app time then let the app move on to its next screen.
        app.JsInterface.pressButtonAgree();
        idle(3000);
    }

    /** The system's answer to the app's last permission request: what the test granted or denied. */
    public static void answerPermissionRequest(Activity a) {
        // Only the last request is answered; when the app asked for nothing, nothing is sent.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (r == null) return;
        int[] results = new int[r.requestedPermissions.length];
        // Each result is the current grant state set by giveLocation or refuseLocation, so the
        // activity is told the same thing a check would tell it.
        for (int i = 0; i < results.length; i++) results[i] = a.checkSelfPermission(r.requestedPermissions[i]);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        // 200 ms of app time lets what the activity does in answer run.
        idle(200);
    }

    /**
     * A city added as the app adds one: the stand-in searched for the name, the first match saved
     * through SavedCities, which asks the update service for its weather; returns the record once
     * that weather is stored.
     */
    public static app.city.WeatherData saveCity(Activity a, String name) {
        // The first suggestion is taken; an empty result list throws IndexOutOfBoundsException.
        app.city.WeatherData city = app.city.CitySearch.fetchCitySuggestions(name).get(0);
        String id = city.getCityId();
        app.city.SavedCities.saveCity(city, false, a);
        // Polls up to 30 s of app time until the record exists and has a temperature, which means
        // the update service's weather has been stored.
        if (!idleUntil(30000, () -> app.city.SavedCities.loadCity(id, a) != null && app.city.SavedCities.loadCity(id, a).getTemperature() != null))
            throw new AssertionError(name + " not stored");
        return app.city.SavedCities.loadCity(id, a);
    }

    /**
     * A city added and its weather fetched at once on this thread (CitySearch.updateCityWeather, the
     * call the first run makes), without waiting for the update service's own fetch.
     */
    public static app.city.WeatherData saveCityFetchedNow(Activity a, String name) {
        app.city.WeatherData city = app.city.CitySearch.fetchCitySuggestions(name).get(0);
        app.city.SavedCities.saveCity(city, false, a);
        // The fetch runs on this thread with the app's own poll interval and timeout, so the
        // record can be read straight after, with no looper time passing.
        app.city.CitySearch.updateCityWeather(city.getCityId(), a, app.city.RequestHeaders.RequestSource.APP,
                app.AppConstants.pollIntervalMs, app.AppConstants.timeoutMs);
        return app.city.SavedCities.loadCity(city.getCityId(), a);
    }

    /** The view of the given id name in the activity's window, or null. */
    public static View view(Activity a, String idName) {
        // ResourceIds turns the id name into the app's resource id; findViewById then searches the
        // whole window and returns the first view with that id.
        return a.findViewById(ResourceIds.getIdResId(a, idName));
    }

    /** Taps a view as a user would (its click listener). */
    public static void tap(View v) {
        // performClick calls the click listener directly, so no touch events are sent and no
        // enabled check is made on the way.
        v.performClick();
        // 200 ms of app time lets what the click posts run.
        idle(200);
    }

    /** The texts shown in a view tree (visible views only), in drawing order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are not visited.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            // Texts are trimmed and empty ones dropped: a TextView showing only spaces adds
            // nothing.
            String s = ((TextView) v).getText().toString().trim();
            if (!s.isEmpty()) out.add(s);
        }
        // A ViewGroup that is also a TextView adds its own text and then its children's, in child
        // order.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /**
     * The texts the view tree draws (custom views draw theirs on the canvas): the tree drawn into a
     * bitmap through a canvas that records every drawText, in drawing order.
     */
    public static List<String> drawnTexts(View root) {
        return drawn(root, null);
    }

    /** Draws the tree into the given bitmap (or a new one) and returns the texts drawn. */
    public static List<String> drawn(View root, android.graphics.Bitmap into) {
        // A view not yet laid out has width or height 0, so each size is at least 1, since
        // createBitmap rejects sizes of 0.
        android.graphics.Bitmap bitmap = into != null ? into
                : android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        // draw is called on the tree as it stands; nothing is measured or laid out first.
        return textsDrawnBy(root::draw, bitmap);
    }

    /** The texts a drawing call draws, in order, on a canvas of 1080 x 600. */
    public static List<String> textsDrawnBy(java.util.function.Consumer<android.graphics.Canvas> drawing) {
        return textsDrawnBy(drawing, android.graphics.Bitmap.createBitmap(1080, 600, android.graphics.Bitmap.Config.ARGB_8888));
    }

    /** The texts a drawing call draws on a canvas over the bitmap: every Canvas text call, in order. */
    private static List<String> textsDrawnBy(java.util.function.Consumer<android.graphics.Canvas> drawing, android.graphics.Bitmap bitmap) {
        List<String> out = new ArrayList<>();
        // Each override records its text and then calls the real method, so the bitmap still gets
        // the pixels.
        drawing.accept(new android.graphics.Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                out.add(text);
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, android.graphics.Paint paint) {
                // Only the drawn range is kept: drawText("temperature", 0, 4, ...) records "temp".
                out.add(text.subSequence(start, end).toString());
                super.drawText(text, start, end, x, y, paint);
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, android.graphics.Paint paint) {
                out.add(new String(text, index, count));
                super.drawText(text, index, count, x, y, paint);
            }

            @Override
            public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, android.graphics.Paint paint) {
                // The context range only shapes the glyphs; the recorded text is count chars from
                // index.
                out.add(new String(text, index, count));
                super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, android.graphics.Paint paint) {
                out.add(text.subSequence(start, end).toString());
                super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
            }
        });
        return out;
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
            // Only positive ids are looked up, since View.NO_ID is -1; an id with no resource
            // entry throws Resources.NotFoundException, and its name is left out.
            if (v.getId() > 0) sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        } catch (RuntimeException ignored) {
            // an id from no resource
        }
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append('\'');
        // GONE and INVISIBLE are told apart, and unlike texts(), the children of hidden views are
        // still listed.
        if (v.getVisibility() != View.VISIBLE) sb.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        if (v.getAlpha() < 1f) sb.append(" a=").append(v.getAlpha());
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", sb);
        }
    }
}
