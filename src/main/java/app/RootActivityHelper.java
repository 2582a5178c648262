/*
 * Static helpers that run the root activity's lifecycle steps, keep per-city freshness times, and
 * keep the bottom margins of the main layouts in step with the system navigation inset.
 * setupActivity registers the activity with WeatherApp, measures the display, inflates the root
 * layout and installs the system UI listener. resumeActivity, pauseActivity and destroyActivity
 * then restart or release the shared animation, ad, service and screen state. The system UI
 * listener feeds updateBottomMargins, which stores the inset on the activity and hands the values
 * to applyLayoutMargins for the current screen held in ScreenState. City times live in the shared
 * cacheTimes map, which the three cache methods guard with the class lock.
 */
package app;

import ada.Addons.AdManager;
import ada.Addons.AppStartup;
import ada.Addons.NavigationState;
import ada.Addons.PermissionHelper;
import ada.Addons.PlayServicesChecker;
import ada.Addons.RateHelper;
import ada.Addons.ShareHelper;
import ada.Addons.TextureDownloader;
import ada.Addons.ads.RewardedAdManager;
import app.carousel.CarouselView;
import ada.drawable.DrawableCache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.DataUpdate.DataUpdateLauncher;
import app.DataUpdate.DataUpdateService;
import app.Lists.Citys.CityListAdapter;
import app.Screens.Items.BarButtons;
import app.Screens.Items.BarButtonsCitys;
import app.Screens.Items.BarCities;
import app.Screens.Items.BarInfo;
import app.Screens.ScreenCities;
import app.Screens.ScreenForecast;
import app.Screens.ScreenHome;
import app.Screens.ScreenMap;
import app.Screens.ScreenSettings;
import app.city.SettingsStore;
import app.util.Clock;
import app.util.ScreenScale;
import app.util.WeatherUtils;
import app.view.AnimationHelper;
import app.view.ScreenRenderer;

import com.woxthebox.draglistview.DragListView;

import java.util.HashMap;

/**
 * RootActivity lifecycle and navigation helper.
 */
public class RootActivityHelper
{
    // Cache times for city data invalidation
    public static volatile HashMap<String, Long> cacheTimes = new HashMap<>();

    // ==================== CITY CACHE TIMES ====================

    public static synchronized void recordCacheTime(String cityId)
    {
        // Stores the current Clock time for the city, replacing any earlier time for the same id,
        // then passes the id to CityListAdapter.refreshCity.
        long now = Clock.now();
        cacheTimes.put(cityId, now);
        CityListAdapter.refreshCity(cityId);
    }

    /**
     * Removing an id that has no entry changes nothing, but the refresh call still runs either
     * way.
     */
    public static synchronized void clearCacheTime(String cityId)
    {
        if (cacheTimes.containsKey(cityId))
            cacheTimes.remove(cityId);
        CityListAdapter.refreshCity(cityId);
    }

    /**
     * A city with no recorded time counts as stale. A recorded time counts as fresh while no more
     * than 10 Clock units have passed; for example, with a time recorded at 100, a check at 110
     * returns true, while a check at 111 removes the entry and returns false.
     */
    public static synchronized boolean isCacheFresh(String cityId)
    {
        if (!cacheTimes.containsKey(cityId))
            return false;
        long lastTime = cacheTimes.get(cityId);
        long elapsed = Clock.now() - lastTime;
        if (elapsed > 10)
        {
            // clearCacheTime takes the same class lock again, which Java's synchronized allows,
            // and also triggers its refresh for this id.
            clearCacheTime(cityId);
            return false;
        }
        return true;
    }

    // ==================== BOTTOM MARGIN HANDLING ====================

    /**
     * Update bottom margins when system UI appears/disappears.
     */
    public static void updateBottomMargins(Context context, int bottomMargin, boolean showBottomMargin)
    {
        // Without a registered activity there is nowhere to store the inset, so nothing is
        // changed.
        if (WeatherApp.activity() == null)
            return;

        // A bottomMargin of -1 keeps the stored bottomInset as it is and only re-applies it to the
        // views; any other value becomes the inset when showBottomMargin is true, or 0 when it is
        // false.
        if (bottomMargin != -1)
        {
            WeatherApp.activity().bottomInset = showBottomMargin ? bottomMargin : 0;
            ScreenRenderer.instance.setTallScreen(ScreenState.isTallScreen);
        }

        // Any failure below, such as a missing view or layout parameters that are not
        // RelativeLayout ones, ends the method quietly and leaves the later views unadjusted.
        try
        {
            // The button bar and the fragment_all_bg container both sit exactly the stored inset
            // above the bottom edge.
            BarButtons buttonView = BarButtons.get();
            if (buttonView != null)
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonView.getLayoutParams();
                params.bottomMargin = WeatherApp.activity().bottomInset;
                buttonView.setLayoutParams(params);
            }

            RootActivity activity = WeatherApp.activity();
            if (activity == null)
                return;

            RelativeLayout appRoot = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId("fragment_all_bg"));
            if (appRoot != null)
            {
                RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) appRoot.getLayoutParams();
                rootParams.bottomMargin = WeatherApp.activity().bottomInset;
                appRoot.setLayoutParams(rootParams);
            }

            // applyLayoutMargins receives the raw bottomMargin and flag, not the stored inset, and
            // sets the app_root margin for the current screen.
            applyLayoutMargins(activity, bottomMargin, showBottomMargin);

            ImageView detailedBtn = (ImageView) WeatherApp.activity().findViewById(ResourceIds.getIdResId("button_detailed_root"));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) detailedBtn.getLayoutParams();

            // The detailed button sits above the inset by a dimension resource when
            // WeatherUtils.isDeviceIdle() is false, and by ScreenScale.getCardHeight() otherwise.
            if (!WeatherUtils.isDeviceIdle())
            {
                params.bottomMargin = (int) activity.getResources().getDimension(ResourceIds.getDimenResId("dim_home_bottomMarginDownB")) + WeatherApp.activity().bottomInset;
            }
            else
            {
                if (WeatherUtils.isLegacyDevice())
                {
                    params.bottomMargin = ScreenScale.getCardHeight() + WeatherApp.activity().bottomInset;
                }
                else
                    params.bottomMargin = ScreenScale.getCardHeight() + WeatherApp.activity().bottomInset;
            }
            detailedBtn.setLayoutParams(params);
        }
        catch (Exception e)
        {
            // Silently ignored
        }
    }

    public static void applyLayoutMargins(RootActivity activity, int bottomMargin, boolean showBottomMargin)
    {
        // Only SCREEN_F_ON, SCREEN_MAPS, SCREEN_CITIES and SCREEN_SETTINGS change app_root;
        // SCREEN_F_OFF and every other screen leave it as it is, as do the last three when their
        // screen instance is not available. updateBottomMargins calls this inside its try block,
        // so a missing app_root is swallowed there.
        ScreenNav.ScreenType currentScreen = ScreenState.currentScreen;
        int margin = showBottomMargin ? bottomMargin : 0;
        RelativeLayout appRoot = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId("app_root"));

        if (currentScreen == ScreenNav.ScreenType.SCREEN_F_ON)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appRoot.getLayoutParams();
            params.bottomMargin = margin;
            params.setMargins(0, 0, 0, margin);
            appRoot.setLayoutParams(params);
        }
        else if (currentScreen == ScreenNav.ScreenType.SCREEN_F_OFF)
        {
            // Do nothing
        }
        else
        {
            // The base height from ScreenScale.getIconHeight() is added to the margin per screen:
            // with an icon height of 100, button size 50, small button size 30 and margin 40, maps
            // gets 220, cities 190 and settings 140.
            int cardHeight = ScreenScale.getIconHeight();
            if (currentScreen == ScreenNav.ScreenType.SCREEN_MAPS)
            {
                ScreenMap mapScreen = ScreenMap.get();
                if (mapScreen != null)
                {
                    int totalHeight = cardHeight + ScreenScale.getButtonSize() + ScreenScale.getSmallButtonSize();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appRoot.getLayoutParams();
                    params.bottomMargin = totalHeight + margin;
                    params.setMargins(0, 0, 0, totalHeight + margin);
                    appRoot.setLayoutParams(params);
                }
            }
            else if (currentScreen == ScreenNav.ScreenType.SCREEN_CITIES)
            {
                ScreenCities citiesScreen = ScreenCities.get();
                if (citiesScreen != null)
                {
                    DragListView listView = (DragListView) citiesScreen.findViewById(ResourceIds.getIdResId("scrollviewcitys"));
                    RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appRoot.getLayoutParams();
                    int totalMargin = cardHeight + margin + ScreenScale.getButtonSize();
                    params.bottomMargin = totalMargin;
                    params.setMargins(0, 0, 0, totalMargin);
                    appRoot.setLayoutParams(params);
                }
            }
            else if (currentScreen == ScreenNav.ScreenType.SCREEN_SETTINGS)
            {
                ScreenSettings settingsScreen = ScreenSettings.get();
                if (settingsScreen != null)
                {
                    ScrollView scrollView = (ScrollView) settingsScreen.findViewById(ResourceIds.getIdResId("settingScroll"));
                    RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appRoot.getLayoutParams();
                    // Only the bottomMargin field is set here, so the other three margins on
                    // app_root are kept, unlike the branches above, whose setMargins calls zero
                    // them.
                    params.bottomMargin = cardHeight + margin;
                    appRoot.setLayoutParams(params);
                }
            }
        }
    }

    // ==================== ACTIVITY LIFECYCLE ====================

    /**
     * Setup activity on create.
     */
    public static void setupActivity(RootActivity activity)
    {
        // WeatherApp.setActivity must run before the steps below that read WeatherApp.activity(),
        // including the loading counter and the finish calls on inflation failure.
        WeatherUtils.isScreenOffNow((Context) activity);
        WeatherApp.setActivity(activity);
        WeatherUtils.setupActivity((Activity) activity);
        ScreenScale.initTextScale((Context) activity);
        OrientationHelper.initOrientation(activity);

        // Check for tall screen
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // A display counts as tall when its long side exceeds 1.8 times its short side, whatever
        // the orientation: 1080 by 2160 gives 2.0 and sets the flag, while 1080 by 1920 gives
        // about 1.78 and leaves it; this method only ever sets it to true.
        float shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        float longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        if ((longSide / shortSide) > 1.8)
            ScreenState.isTallScreen = true;

        WeatherUtils.registerPressureSensor(activity);

        // Both trackers start at SCREEN_NONE, so the first navigation request is not taken as a
        // repeat of the current screen.
        ScreenState.currentScreen = ScreenNav.ScreenType.SCREEN_NONE;
        ScreenState.previousScreen = ScreenNav.ScreenType.SCREEN_NONE;

        TextureDownloader.incrementLoadingCounter(WeatherApp.activity());
        ScreenScale.initScale(activity);

        try
        {
            // If the root layout cannot be inflated, whether through an exception or an
            // OutOfMemoryError, the activity finishes and none of the steps below run.
            activity.setContentView(ResourceIds.getLayoutResId(activity, "activity_root"));
        }
        catch (OutOfMemoryError e)
        {
            WeatherApp.activity().finish();
            return;
        }
        catch (InflateException e)
        {
            WeatherApp.activity().finish();
            return;
        }
        catch (Exception e)
        {
            WeatherApp.activity().finish();
            return;
        }

        WeatherUtils.ServiceWatchdog.ensureServiceRunning(activity);
        // Passing true attaches systemUiListener, so later navigation bar changes re-run
        // updateBottomMargins.
        SystemUiHelper.applyFullscreen(activity,true);

        // On API 21 and later the window must draw the bar backgrounds itself for the colors below
        // to take effect; the status bar is black when WeatherUtils.isScreenOffNow reports true
        // and transparent otherwise.
        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = WeatherUtils.isScreenOffNow((Context) activity) ? Color.BLACK : Color.TRANSPARENT;
            window.setStatusBarColor(color);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.BLACK);
        }

        // These steps run only once the content view exists; the launch intent goes to
        // NavigationState.readExtras, whose state resumeActivity and ScreenNavigator.navigateTo
        // read later.
        AppStartup.markInitialized(activity);
        RateHelper.showRateDialog(activity);
        PermissionHelper.initialize(activity);
        PlayServicesChecker.checkServices(activity);
        NavigationState.readExtras(activity.getIntent());
    }

    /**
     * Resume activity.
     */
    public static void resumeActivity(RootActivity activity)
    {

        noOp();
        WeatherApp.initialize((Context) activity);

        RewardedAdManager.resumeAd((Context) activity);

        // A set ShareHelper.textBuilt flag is consumed here, and the rest of this resume is
        // skipped that one time.
        if (ShareHelper.textBuilt)
        {
            ShareHelper.textBuilt = false;
            return;
        }

        // The carousel is marked dirty and the forecast and city-button animation flags are
        // cleared, so a resume does not start with a transition still marked as running.
        CarouselView.setDirty(true);
        ScreenScale.initTextScale((Context) activity);
        AnimationHelper.onResume();

        ScreenForecast.animating = false;

        WeatherUtils.ServiceWatchdog.ensureServiceRunning(activity);

        BarButtonsCitys.isAnimating = false;
        ScreenCities.updateAnimation();

        DataUpdateService.sendUpdateBroadcast(activity,null,true);

        AdManager.resumeBanner(activity);

        // Home and forecast both reset the info and cities bars; home also refreshes its own info.
        if (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_HOME)
        {
            BarInfo.setInfo(false);
            ScreenHome.refreshInfo();
            BarCities.reset();
        }

        if (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_FORECAST)
        {
            BarInfo.setInfo(false);
            BarCities.reset();
        }

        WeatherUtils.forceGarbageCollect();

        // A pending home city becomes the active city; the saved value is one-based while the
        // carousel index is zero-based, so a saved 3 snaps to index 2. The entry stays in
        // NavigationState, since navigateTo is what clears it, and when home is showing the method
        // returns without checking a pending forecast city.
        if (NavigationState.hasValue(NavigationState.TYPE_HOME))
        {
            int savedValue = NavigationState.getSavedValue(NavigationState.TYPE_HOME);
            SettingsStore.setActiveCity(WeatherApp.activity(), savedValue);
            if (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_HOME)
            {
                BarCities.refresh();
                CarouselView.snapTo(savedValue - 1, false);
                ScreenHome.refreshInfo();
                BarInfo.setInfo(false);

                boolean isTwoRows = ScreenState.isTallScreen;
                return;
            }
        }

        // A pending forecast city is handled the same way, except that the forecast is reloaded
        // when the forecast screen is showing.
        if (NavigationState.hasValue(NavigationState.TYPE_FORECAST))
        {
            int savedValue = NavigationState.getSavedValue(NavigationState.TYPE_FORECAST);
            SettingsStore.setActiveCity(WeatherApp.activity(), savedValue);
            if (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_FORECAST)
            {
                BarCities.refresh();
                CarouselView.snapTo(savedValue - 1, false);
                ScreenForecast.loadForecast();
                BarInfo.setInfo(false);
                return;
            }
        }
    }

    /**
     * Pause activity.
     */
    public static void pauseActivity(RootActivity activity)
    {
        // Pausing stops the rewarded ad and the animation first, then calls
        // DataUpdateLauncher.updateAll, drops share state and drawable caches, and pauses the
        // banner.
        RewardedAdManager.pauseAd(activity);
        AnimationHelper.onPause();
        DataUpdateLauncher.updateAll(activity);
        ShareHelper.resetState();
        DrawableCache.clearCaches();
        AdManager.pauseBanner((Activity) activity);
    }

    /**
     * Destroy activity.
     */
    public static void destroyActivity(RootActivity activity)
    {
        // The service watchdog also runs here, so the service is checked once more as the activity
        // is destroyed.
        RewardedAdManager.destroyAd(activity);
        AdManager.destroyBanner(activity);
        WeatherUtils.ServiceWatchdog.ensureServiceRunning(activity);
        AnimationHelper.onDestroy();
        AppStartup.clearState();
    }

    /**
     * Does nothing.
     */
    public static void noOp()
    {
    }

    /**
     * Helper for system UI fullscreen mode.
     */
    static class SystemUiHelper
    {
        public static View.OnSystemUiVisibilityChangeListener systemUiListener = new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                try{
                RootActivity activity = WeatherApp.activity();
                // A clear SYSTEM_UI_FLAG_HIDE_NAVIGATION bit means the navigation bar is shown.
                // Both calls pass a margin of 0, so bottomInset becomes 0 whichever branch runs,
                // and any exception is swallowed inside the system callback.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                {
                    updateBottomMargins((Context) activity, 0, true);
                }
                else
                {
                    updateBottomMargins((Context) activity, 0, false);
                }}
                catch (Exception e) {}
            }
        };

        public static void applyFullscreen(RootActivity activity, boolean enableListener)
        {
            // Runs only on API 16 and later: the previous listener is cleared before
            // systemUiListener is set, and the decor view lays out as if fullscreen, letting
            // content extend under the status bar; failures are ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                try
                {
                    View decorView = activity.getWindow().getDecorView();
                    if (enableListener)
                    {
                        decorView.setOnSystemUiVisibilityChangeListener(null);
                        decorView.setOnSystemUiVisibilityChangeListener(systemUiListener);
                    }
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                catch (Exception e)
                {}
            }
        }
    }
}
