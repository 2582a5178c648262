package app.Wallpaper;

import static harness.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.ResourceIds;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.WeatherData;
import harness.FreshRunner;

/**
 * The live wallpaper: its settings screen stores the choices, and the service's engine builds the
 * renderer that reads them. Robolectric has no EGL, so the GL thread never reaches the renderer:
 * the tests call its surface and frame methods as that thread would, and RenderLog writes down what
 * the renderer hands to the native library (whose stand-in draws nothing).
 */
@RunWith(FreshRunner.class)
@Config(shadows = RenderLog.class)
public class WallpaperTest {

    Activity app;

    @Before
    public void startWithTwoCities() {
        RenderLog.calls.clear();
        refuseLocation();
        app = launch().get();
        saveCityFetchedNow(WeatherApp.activity(), "London");
        saveCityFetchedNow(WeatherApp.activity(), "Paris");
    }

    /** Taps a row of the settings screen and picks the choice in the menu it opens. */
    static void choose(Activity settings, String row, String choice) {
        tap(view(settings, row));
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = menu.findViewById(menu.getContext().getResources().getIdentifier("select_dialog_listview", "id", "android"));
        int i = 0;
        while (!list.getAdapter().getItem(i).toString().equals(choice)) i++;
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle(300);
    }

    static String value(Activity settings, String row) {
        return texts(view(settings, row)).get(1);
    }

    /** The service's engine, created on its surface as the system does, on a GL ES 2 device. */
    WallpaperService.Engine engine() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        MyWallpaper_Service service = Robolectric.setupService(MyWallpaper_Service.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    /** What the GL thread would do with the engine's renderer: a new surface, then one frame. */
    static void drawFrame(WallpaperService.Engine engine) {
        GLSurfaceView view = ReflectionHelpers.getField(engine, "glView");
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);
    }

    /** The last place the renderer handed to the library: orientation, zoom, city, whether it has one. */
    static String rendered() {
        String last = null;
        for (String call : RenderLog.calls) if (call.startsWith("renderdatawp ")) last = call;
        return last;
    }

    @Test
    public void aChangedOptionIsSavedAndDrawnWith() {
        Activity settings = Robolectric.buildActivity(MyWallpaper_Settings.class).setup().get();
        choose(settings, "item_layer_city", "Paris");
        choose(settings, "settings_atmosphere", "Off");
        choose(settings, "settings_quality", "High");
        choose(settings, "wp_animation", "Off");
        SeekBar zoom = view(settings, "wp_zoom").findViewById(ResourceIds.getIdResId(settings, "seekBar"));
        zoom.setProgress(50);

        assertEquals(View.GONE, view(settings, "wallpaper_speed_horizontal").getVisibility());
        Activity reopened = Robolectric.buildActivity(MyWallpaper_Settings.class).setup().get();
        assertEquals("Paris", value(reopened, "item_layer_city"));
        assertEquals("Off", value(reopened, "settings_atmosphere"));
        assertEquals("High", value(reopened, "settings_quality"));
        assertEquals("Off", value(reopened, "wp_animation"));
        assertEquals("175%", value(reopened, "wp_zoom"));

        drawFrame(engine());

        assertTrue(RenderLog.calls.toString(), RenderLog.calls.contains("atmosphere false"));
        assertTrue(RenderLog.calls.toString(), RenderLog.calls.contains("quality 0"));
        // no rotation: the globe faces the city (latitude, 180 - longitude); zoom 175 % gives 3.2e6 / 175
        WeatherData paris = SavedCities.loadCity("2988507", app);
        float lat = Float.parseFloat(paris.getLatitude()), lon = Float.parseFloat(paris.getLongitude());
        assertEquals("renderdatawp " + lat + " " + (180 - lon) + " " + (float) (int) (3.2E6 / 175f) + " " + lat + " " + lon + " true", rendered());
    }

    @Test
    public void theEngineIsCreatedForTheChosenCity() throws Exception {
        // the system's live-wallpaper picker finds the service, with its settings screen
        Intent wallpapers = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        WallpaperInfo info = new WallpaperInfo(app, app.getPackageManager().queryIntentServices(wallpapers, PackageManager.GET_META_DATA).get(0));
        assertEquals(MyWallpaper_Service.class.getName(), info.getServiceName());
        assertEquals(MyWallpaper_Settings.class.getName(), info.getSettingsActivity());

        drawFrame(engine());
        assertTrue(rendered(), rendered().endsWith(" 0.0 0.0 false"));

        Activity settings = Robolectric.buildActivity(MyWallpaper_Settings.class).setup().get();
        choose(settings, "item_layer_city", "London");
        assertEquals("London", value(settings, "item_layer_city"));
        RenderLog.calls.clear();
        WallpaperService.Engine engine = engine();
        drawFrame(engine);

        WeatherData london = SavedCities.loadCity("2643743", app);
        float lat = Float.parseFloat(london.getLatitude()), lon = Float.parseFloat(london.getLongitude());
        assertEquals("createwp 1080x1920", RenderLog.calls.get(0));
        assertTrue(rendered(), rendered().endsWith(" " + lat + " " + lon + " true"));
        // animation on, both speeds at 2 (0.4 after scaling): a frame turns the globe by 0.4 / 12
        float step = (float) (0.4f / 12.0);
        assertTrue(rendered(), rendered().startsWith("renderdatawp " + (lat + step) + " " + (lon - step) + " "));
        engine.onDestroy();
    }
}
