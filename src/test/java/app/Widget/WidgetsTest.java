/*
 * Robolectric tests that drive the app's home-screen widgets the way a launcher would: widgets are
 * created through ShadowAppWidgetManager, configured through their configuration activities and
 * read back from the host's views. Setup launches the app with two fetched cities and waits until
 * the update service is idle. The helpers add a widget with the configure activity its manifest
 * declares, store a widget's settings directly and refresh it through its provider.
 */
package app.Widget;

import static harness.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import harness.FreshRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.Widget.Widgets.W1.W1;
import app.Widget.Widgets.W2.W2;
import app.Widget.Widgets.W2.W2_Config;
import app.Widget.Widgets.W3.W3;
import app.Widget.Widgets.W3.W3_Config;
import app.Widget.Widgets.W4.W4;
import app.Widget.Widgets.W5.W5;
import app.Widget.Widgets.W7.W7;
import app.Widget.Widgets.W9.W9;
import app.Widget.Widgets.WeatherWidgetProvider;
import app.Widget.config.CityItem;
import app.Widget.store.WidgetSettings;
import app.Widget.store.WidgetStore;
import app.DataUpdate.DataUpdateReceiver;
import app.city.SavedCities;
import app.city.WeatherData;

/**
 * Home-screen widgets for a user who has not paid (the jnilib stand-in answers isVersion false and
 * the app ships the "version" flag), as the launcher drives them. Configuring a new widget offers
 * the purchase and adds nothing. A widget can still exist: one configured during an earlier
 * subscription that has lapsed. It is stored as Apply's updateAppWidget stores it, then drawn by
 * the app's own paths: its provider's refresh draws the subscription message (the stand-in's sub
 * marker), whose taps open the app, and the update service's rounds draw the lock. The texts drawn
 * on a widget's bitmaps are read through DrawnText.
 */
@RunWith(FreshRunner.class)
@Config(shadows = DrawnText.class)
public class WidgetsTest {

    /**
     * City ids of the two cities the setup saves; tests put them in widget settings and load or
     * remove cities by them.
     */
    static final String LONDON = "2643743", PARIS = "2988507";

    Activity app;
    ShadowAppWidgetManager host;

    @Before
    public void startWithTwoCities() {
        refuseLocation();
        app = launch().get();
        saveCityFetchedNow(WeatherApp.activity(), "London");
        saveCityFetchedNow(WeatherApp.activity(), "Paris");
        host = shadowOf(AppWidgetManager.getInstance(app));
        // Settling here means a later request from a test is not dropped by a round that the two
        // saves started.
        settle();
    }

    /**
     * Delivers the broadcasts still queued (the saves' update requests), then runs the looper until
     * the update service's own rounds are over: a round that is running drops the next request.
     */
    static void settle() {
        idle(100);
        waitFor(() -> !running("updateRunning") && !running("onceRunning"));
    }

    /** Runs the looper until the condition holds, giving the app's threads up to 20 s of real time. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time rather than a looper count, because the rounds run on
        // the app's own threads. If 20 s pass with the condition still false, the loop simply
        // returns and the caller's assertions report it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // With the flag restored, each later sleep throws at once, so the loop keeps
                // polling without a pause until the condition or the deadline ends it.
                Thread.currentThread().interrupt();
            }
        }
    }

    static boolean running(String flag) {
        // The flag is read by name through reflection, so a renamed field fails the wait with an
        // exception instead of counting as idle.
        return ReflectionHelpers.<Boolean>getStaticField(DataUpdateReceiver.UpdateHandler.class, flag);
    }

    /** The host adds a widget of the provider, with the provider info its manifest xml declares. */
    int addWidget(Class<? extends AppWidgetProvider> provider) throws Exception {
        // The simple name without its first character picks the layout: a class named W3 gives "3"
        // and so "app_widget_3".
        String n = provider.getSimpleName().substring(1);
        int id = host.createWidget(provider, ResourceIds.getLayoutResId(app, "app_widget_" + n));
        ComponentName cn = new ComponentName(app, provider);
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
        XmlResourceParser xml = receiver.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Advances past the prolog to the first start tag, the root element whose attributes are
        // read below.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = cn;
        info.configure = new ComponentName(app.getPackageName(),
                xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
        host.putWidgetInfo(id, info);
        return id;
    }

    /**
     * A widget the host holds from an earlier, lapsed subscription: stored as the type's
     * updateAppWidget stores it on Apply, then drawn by its provider's own refresh.
     */
    int lapsedWidget(Class<? extends WeatherWidgetProvider> provider, int type, String cityId, int alpha) throws Exception {
        int id = addWidget(provider);
        // Settings go straight into WidgetStore and bypass the configuration screen, which stores
        // nothing for this user, as the first test shows.
        WidgetStore.saveSettings(app, new WidgetSettings(type, cityId, alpha), id);
        // Rounds still running finish first, so the face the tests read is the one the refresh
        // below draws.
        settle();
        provider.getDeclaredConstructor().newInstance().onRefresh(app, false);
        return id;
    }

    /** The configuration screen the host opens for a new widget. */
    static Activity openConfig(Class<? extends Activity> config, int widgetId) {
        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup() takes the screen through create, start, resume and visible, so it is laid out
        // before any tap.
        Activity c = Robolectric.buildActivity(config, i).setup().get();
        idle(300);
        return c;
    }

    /** On the configuration screen: opens the city list, picks the city, sets the background, applies. */
    static void pickAndApply(Activity c, String cityName, int alpha) {
        tap(view(c, "wdg_city_root"));
        idle(600);
        ListView list = (ListView) view(c, "widget_listview");
        // The scan has no upper bound, so the city must be one of the list's rows.
        int row = 0;
        while (!((CityItem) list.getAdapter().getItem(row)).getName().equals(cityName)) row++;
        // The click is given a freshly built row view at that position, which runs the list's
        // item-click handling as a tap on the row would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        idle(600);
        ((SeekBar) view(c, "wdg_fon_seek")).setProgress(alpha);
        // Apply is pressed last, because that is where the screen either stores the widget or
        // offers the purchase.
        tap(view(c, "wdg_button_apply"));
    }

    /** The texts drawn on the bitmaps of a widget's views. */
    static String drawn(View v) {
        StringBuilder sb = new StringBuilder();
        // Only an ImageView holding a BitmapDrawable contributes; its bitmap's description carries
        // the lines DrawnText added while text was drawn on it.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
            if (b != null)
                for (String line : shadowOf(b).getDescription().split("\n"))
                    if (line.startsWith("text:")) sb.append(line.substring(5)).append(' ');
        }
        // Children are walked depth first in index order, and each text is followed by a space:
        // texts "a" then "b" give "a b ".
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(drawn(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    View part(int widgetId, String idName) {
        // findViewById gives null when the widget's layout has no view of that name, and the alpha
        // check in the every-type test relies on that.
        return host.getViewFor(widgetId).findViewById(ResourceIds.getIdResId(app, idName));
    }

    /** The lock the update service draws for an unpaid user: "Open the app ...", no weather. */
    void assertLocked(String face, String cityName) {
        // The lock is recognised by the widget_update_text_small string being present and the
        // city's name being absent.
        assertTrue(face, face.contains(app.getString(ResourceIds.getStringResId(app, "widget_update_text_small"))));
        assertFalse(face, face.contains(cityName));
    }

    @Test
    public void withoutAPurchaseApplyOffersItAndStoresNothing() throws Exception {
        int id = addWidget(W3.class);
        Activity config = openConfig(W3_Config.class, id);
        pickAndApply(config, "Paris", 200);

        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer != null && offer.isShowing());
        assertEquals(app.getString(ResourceIds.getStringResId(app, "buy_text")),
                shadowOf((android.app.AlertDialog) offer).getMessage().toString());
        // The screen stays open beneath the offer, and nothing is stored for the id yet.
        assertFalse(config.isFinishing());
        assertNull(WidgetStore.getWidgetSettings(id, app));
        // Backing out finishes the screen with RESULT_CANCELED, which tells the host not to keep
        // the widget; after that the store holds no widget id at all.
        config.onBackPressed();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertNull(WidgetStore.getWidgetSettings(id, app));
        assertFalse(WidgetStore.getWidgetIds(app).iterator().hasNext());
    }

    @Test
    public void withNoSavedCityTheScreenSendsToTheApp() throws Exception {
        SavedCities.removeCityById(LONDON, app);
        SavedCities.removeCityById(PARIS, app);
        int id = addWidget(W2.class);
        Activity config = openConfig(W2_Config.class, id);
        // Starts recorded so far are cleared, so the next started activity read below is the one
        // the tap caused.
        shadowOf(app.getApplication()).clearNextStartedActivities();

        tap(view(config, "wdg_select_city"));
        assertEquals(RootActivity.class.getName(), shadowOf(app.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertNull(WidgetStore.getWidgetSettings(id, app));
    }

    @Test
    public void aLapsedWidgetOfEveryTypeShowsTheSubscriptionMessage() throws Exception {
        // Each provider class is paired with the type number its settings are stored with, for
        // example W3 with 4.
        Object[][] types = {{W1.class, 2}, {W2.class, 3}, {W3.class, 4}, {W4.class, 5}, {W5.class, 6}, {W7.class, 8}, {W9.class, 10}};
        for (Object[] t : types) {
            Class<? extends WeatherWidgetProvider> provider = (Class) t[0];
            // Every widget gets London and alpha 90, so every face must show the blocked message
            // and not the city's name.
            int id = lapsedWidget(provider, (Integer) t[1], LONDON, 90);

            String name = provider.getSimpleName(), face = drawn(host.getViewFor(id));
            assertTrue(name + ": " + face, face.contains(WeatherApp.getBlockedMessage(app)) && !face.contains("London"));
            // Only layouts that have a bg view are checked; for those, the stored 90 must reach
            // the image alpha.
            View bg = part(id, "bg");
            if (bg != null) assertEquals(name, 90, ((ImageView) bg).getImageAlpha());
        }
    }

    @Test
    public void aTapOnTheSubscriptionMessageOpensTheApp() throws Exception {
        int id = lapsedWidget(W3.class, 4, PARIS, 128);
        shadowOf(app.getApplication()).clearNextStartedActivities();

        part(id, "image_d").performClick();
        idle(300);
        assertEquals(RootActivity.class.getName(), shadowOf(app.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUpdateServicesRoundFetchesTheDueCityAndDrawsTheLock() throws Exception {
        WeatherData city = SavedCities.loadCity(PARIS, app);
        // The test later waits for the key to change from "1000", and that change marks that the
        // round fetched Paris.
        city.setLastUpdateKey("1000");
        SavedCities.saveCityData(city, app);
        int id = lapsedWidget(W3.class, 4, PARIS, 128);

        // Time tick is the broadcast a device sends every minute; here it starts the update
        // service's round.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        waitFor(() -> !"1000".equals(SavedCities.loadCity(PARIS, app).getLastUpdateKey()));
        // settle waits until the round is over, so the face is read after everything the round
        // draws.
        settle();

        assertNotEquals("1000", SavedCities.loadCity(PARIS, app).getLastUpdateKey());
        assertLocked(drawn(host.getViewFor(id)), "Paris");
    }
}
