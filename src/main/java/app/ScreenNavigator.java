/*
 * Routes screen changes through navigateTo, which first resolves pending city selections held in
 * NavigationState, drops repeated or blocked requests, and then shows the target screen while
 * hiding or refreshing the others, with slide directions chosen from the screen being left.
 * ScreenState.currentScreen and previousScreen are the shared record of the visible screen:
 * previousScreen is overwritten once before the screen-specific branches, and each branch that
 * completes a switch then sets currentScreen and informs BarButtons of the new pair. isNavigating
 * is raised around most switches. switchScreen and resetScreens restore the base layout of the
 * bars and screens and let AdManager lay out for a screen.
 */
package app;

import ada.Addons.AdManager;
import ada.Addons.DialogHelper;
import ada.Addons.MyFabric;
import ada.Addons.NavigationState;
import ada.Addons.PlayServicesChecker;

import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import app.Screens.ForecastReset;
import app.Screens.Items.BarButtons;
import app.Screens.Items.BarCities;
import app.Screens.Items.BarInfo;
import app.Screens.ScreenAlerts;
import app.Screens.ScreenCities;
import app.Screens.ScreenForecast;
import app.Screens.ScreenHome;
import app.Screens.ScreenMap;
import app.Screens.ScreenReset;
import app.Screens.ScreenSettings;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.view.AnimationHelper;

import java.util.ArrayList;

/**
 * Screen navigation handler.
 */
public class ScreenNavigator
{
    // Set while a screen transition is in progress
    public static volatile boolean isNavigating = false;
    /**
     * Reloaded from SavedCities on each navigateTo call that gets past the early returns; a null
     * or empty list blocks leaving the settings and cities screens.
     */
    public static volatile ArrayList<SavedCities.CityEntry> cityList;

    // ==================== CORE NAVIGATION ====================

    /**
     * Main single entry point for changing screens.
     * Handles all screen switching logic.
     */
    public static void navigateTo(ScreenNav.ScreenType screenRequest, boolean fullAnimate)
    {
        // Requests are filtered and rewritten in order: a forecast animation blocks other targets
        // when the default value setting is 1, and pending NavigationState entries may replace
        // screenRequest, so every later check sees the rewritten target.
        RootActivityHelper.noOp();

        // Ignore other screens while the forecast is animating
        if (ScreenForecast.animating && screenRequest != ScreenNav.ScreenType.SCREEN_FORECAST)
            if (SettingsStore.getDefaultValue(WeatherApp.activity()) == 1)
                return;

        // A pending edit request on the run screen opens the cities screen instead of home
        if (NavigationState.hasValue( NavigationState.TYPE_EDIT) && screenRequest == ScreenNav.ScreenType.SCREEN_HOME)
            if (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_RUN)
            {
                // The TYPE_EDIT entry is not cleared here, so it keeps turning home requests made
                // from the run screen into cities requests.
                screenRequest = ScreenNav.ScreenType.SCREEN_CITIES;
            }

        // Handle home city selection
        if (NavigationState.hasValue( NavigationState.TYPE_HOME))
        {
            // From home the pending city is only applied; from forecast, maps, cities or settings
            // it is applied and the request becomes SCREEN_HOME. Both cases clear the entry and
            // set isTallScreen to true, while on any other screen the entry stays pending.
            switch (ScreenState.currentScreen)
            {
                case SCREEN_HOME:
                    SettingsStore.setActiveCity(WeatherApp.activity(), NavigationState.getSavedValue( NavigationState.TYPE_HOME));
                    ScreenState.isTallScreen = true;
                    NavigationState.clearValue( NavigationState.TYPE_HOME);
                    break;
                case SCREEN_FORECAST:
                case SCREEN_MAPS:
                case SCREEN_CITIES:
                case SCREEN_SETTINGS:
                    SettingsStore.setActiveCity(WeatherApp.activity(), NavigationState.getSavedValue( NavigationState.TYPE_HOME));
                    ScreenState.isTallScreen = true;
                    NavigationState.clearValue( NavigationState.TYPE_HOME);
                    screenRequest = ScreenNav.ScreenType.SCREEN_HOME;
                    break;
            }
        }

        // Handle forecast city selection
        boolean forceTransition = false;
        // A pending forecast city sets forceTransition even when the current screen is not listed
        // below and the entry stays; forceTransition later stops the home animation and forces the
        // forecast views to be shown.
        if (NavigationState.hasValue( NavigationState.TYPE_FORECAST))
        {
            forceTransition = true;
            // From home, maps, cities, settings or run the request becomes SCREEN_FORECAST; on the
            // forecast screen itself only the active city changes.
            switch (ScreenState.currentScreen)
            {
                case SCREEN_HOME:
                case SCREEN_MAPS:
                case SCREEN_CITIES:
                case SCREEN_SETTINGS:
                case SCREEN_RUN:
                    SettingsStore.setActiveCity(WeatherApp.activity(), NavigationState.getSavedValue( NavigationState.TYPE_FORECAST));
                    NavigationState.clearValue( NavigationState.TYPE_FORECAST);
                    screenRequest = ScreenNav.ScreenType.SCREEN_FORECAST;
                    break;
                case SCREEN_FORECAST:
                    SettingsStore.setActiveCity(WeatherApp.activity(), NavigationState.getSavedValue( NavigationState.TYPE_FORECAST));
                    NavigationState.clearValue( NavigationState.TYPE_FORECAST);
                    break;
            }
        }

        // Requesting the run screen again removes its view
        if (ScreenState.currentScreen == screenRequest && screenRequest == ScreenNav.ScreenType.SCREEN_RUN)
        {
            // Requesting the run screen while on it removes run_root and resets currentScreen to
            // SCREEN_NONE, so the call passes the duplicate check; no branch below handles
            // SCREEN_RUN, so currentScreen stays SCREEN_NONE and a hidden gl_view_parent is shown
            // again.
            ScreenState.currentScreen = ScreenNav.ScreenType.SCREEN_NONE;
            try
            {
                RootActivity mainClass = WeatherApp.activity();
                if (mainClass != null)
                {
                    View run=mainClass.findViewById(ResourceIds.getIdResId(mainClass,"run_root"));
                    if (run != null)
                    {
                        ViewManager vm = (ViewManager) run.getParent();
                        if (vm != null)
                            vm.removeView(run);
                    }
                }
            }
            catch (Exception e)
            {
                // A removal failure is reported as a toast carrying the exception message.
                DialogHelper.showToast(WeatherApp.activity(), "1 e:" + e.getMessage());
            }
        }

        // Check for duplicate request
        if (ScreenState.currentScreen == screenRequest)
            return;

        // Allow SCREEN_CITIES_FROM_SEARCH to proceed when in SCREEN_SEARCH
        if (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_SEARCH &&
            screenRequest != ScreenNav.ScreenType.SCREEN_CITIES_FROM_SEARCH &&
            screenRequest != ScreenNav.ScreenType.SCREEN_RUN)
        {
            // While the search screen is up, only SCREEN_CITIES_FROM_SEARCH and SCREEN_RUN get
            // through; every other request is dropped.
            return;
        }

        // Pending entries already applied and cleared above stay cleared when there is no
        // activity.
        final RootActivity mainClass = WeatherApp.activity();
        if (mainClass == null)
            return;

        // Load city list
        cityList = SavedCities.loadCityList(mainClass);

        // Handle empty city list
        boolean leavingCityScreens = (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_SETTINGS &&
                                         screenRequest != ScreenNav.ScreenType.SCREEN_CITIES);
        // Leaving means settings to anything but cities, or cities to anything but search, run or
        // settings; for example, cities to home with no saved cities shows the not-found dialog,
        // reports the unchanged screen pair to BarButtons and keeps the current screen.
        leavingCityScreens |= (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_CITIES &&
                                   screenRequest != ScreenNav.ScreenType.SCREEN_SEARCH &&
                                   screenRequest != ScreenNav.ScreenType.SCREEN_RUN &&
                                   screenRequest != ScreenNav.ScreenType.SCREEN_SETTINGS);

        if (leavingCityScreens && (cityList == null || cityList.size() == 0))
        {
            DialogHelper.showCityNotFound();
            BarButtons.deactivateAll();
            BarButtons.onScreenChanged(ScreenState.currentScreen, ScreenState.previousScreen, fullAnimate);
            return;
        }

        if (ScreenState.currentScreen != ScreenNav.ScreenType.SCREEN_RUN)
        {
            ScreenNav.ScreenType fromScreen = ScreenState.currentScreen;
            ScreenNav.ScreenType forecastScreen = ScreenNav.ScreenType.SCREEN_FORECAST;
        }

        // Handle alerts screen
        if (screenRequest == ScreenNav.ScreenType.SCREEN_ALERTS_IN)
        {
            // The alerts requests act as an overlay: they return before previousScreen or
            // currentScreen is touched.
            ScreenAlerts.show();
            return;
        }
        else if (screenRequest == ScreenNav.ScreenType.SCREEN_ALERTS_OUT)
        {
            ScreenAlerts.hide();
            return;
        }

        // Setup GL view
        RelativeLayout glParent = (RelativeLayout) mainClass.findViewById(ResourceIds.getIdResId( mainClass,"gl_view_parent"));
        // A hidden GL parent is revealed only when coming from no screen or the run screen. Its
        // margins shift it one screen width to the left, so a 1080 pixel wide display gives a left
        // margin of -1080 and a right margin of 1080, then the animation restarts from state 0 and
        // a frame is requested.
        if (glParent != null && glParent.getVisibility() == View.GONE)
        {
            if (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_NONE ||
                ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_RUN)
            {
                int width = mainClass.getResources().getDisplayMetrics().widthPixels;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) glParent.getLayoutParams();
                params.setMargins(-width, params.topMargin, width, 0);
                glParent.setLayoutParams(params);
                glParent.requestLayout();
                glParent.setVisibility(View.VISIBLE);
                AnimationHelper.setState(0);
                AnimationHelper.setRunning(true);
                AnimationHelper.glView.requestRender();
            }
        }

        // Stop the GL animation when leaving the home screen
        View runRoot = mainClass.findViewById(ResourceIds.getIdResId( mainClass,"run_root"));
        // Leaving home stops the GL animation only while WeatherApp is not ready or a forecast
        // city forced the move; otherwise it keeps running.
        if ((!WeatherApp.isReady() || forceTransition) && ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_HOME)
        {
            AnimationHelper.setRunning(false);
            AnimationHelper.setState(0);
        }

        // Update previous screen tracker
        ScreenState.previousScreen = ScreenState.currentScreen;

        // ==================== SCREEN-SPECIFIC HANDLING ====================

        if (screenRequest == ScreenNav.ScreenType.SCREEN_HOME)
        {
            // HOME SCREEN
            isNavigating = true;
            // isNavigating stays true from here until currentScreen is updated; the home switch
            // sets first run to 1, slides everything left to right and restarts the GL animation.
            SettingsStore.setFirstRun( mainClass, 1);
            MyFabric.send("Select screen", "SCREEN_HOME", "");

            BarCities.show(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);
            BarInfo.showInfo(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);
            ScreenHome.show(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);
            ScreenSettings.hide(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);
            ScreenCities.refreshCities(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);
            ScreenForecast.hide(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);
            ScreenMap.hide(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);

            AnimationHelper.setRunning(true);

            // Setting currentScreen before notifying BarButtons lets it compare the new screen
            // with previousScreen.
            ScreenState.currentScreen = screenRequest;
            isNavigating = false;

            BarButtons.onScreenChanged(ScreenState.currentScreen, ScreenState.previousScreen, fullAnimate);

            // Bringing run_root to the front keeps the run view above the screen that was just
            // shown.
            if (runRoot != null)
                runRoot.bringToFront();
        }
        else if (screenRequest == ScreenNav.ScreenType.SCREEN_FORECAST)
        {
            // FORECAST SCREEN
            if (SettingsStore.getDefaultValue( mainClass) == 0)
            {
                // A default value of 0 enables both reset helpers before they run below; any other
                // value disables them.
                ScreenReset.active = true;
                ForecastReset.active = true;
            }
            else
            {
                ScreenReset.active = false;
                ForecastReset.active = false;
            }

            isNavigating = true;
            MyFabric.send("Select screen", "SCREEN_FORECAST", "");

            ScreenReset.reset();
            ForecastReset.reset();

            // When the forecastnone string resolves, the views are shown; when its lookup throws,
            // they are shown only while WeatherApp is not ready or forceTransition is set. If none
            // of these holds, currentScreen and the bars stay as they were, though previousScreen
            // was already overwritten.
            String forecastNone = null;
            try
            {
                forecastNone = mainClass.getResources().getString(ResourceIds.getStringResId( mainClass,"forecastnone"));
            }
            catch (Exception e) {}

            if (!WeatherApp.isReady() || forceTransition || forecastNone != null)
            {
                BarInfo.showInfo(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);
                BarCities.show(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);

                // Coming from home the forecast slides in right to left, from any other screen
                // left to right, while home slides out right to left.
                if (ScreenState.previousScreen == ScreenNav.ScreenType.SCREEN_HOME)
                    ScreenForecast.show(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);
                else
                    ScreenForecast.show(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);

                ScreenSettings.hide(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);
                ScreenHome.hide(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);
                ScreenCities.refreshCities(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);
                ScreenMap.hide(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);

                ScreenState.currentScreen = screenRequest;
                isNavigating = false;

                BarButtons.onScreenChanged(ScreenState.currentScreen, ScreenState.previousScreen, fullAnimate);
            }

            if (runRoot != null)
                runRoot.bringToFront();
        }
        else if (screenRequest == ScreenNav.ScreenType.SCREEN_MAPS)
        {
            // MAPS SCREEN
            isNavigating = true;

            // A map provider of 1 and one of 0 each send their own event name; other values send
            // none.
            int mapProgider = 0;
            mapProgider = SettingsStore.getMapProvider( mainClass);
            if (mapProgider == 1)
                MyFabric.send("Select screen", "SCREEN_MAPS_CLASSIC", "");
            if (mapProgider == 0)
                MyFabric.send("Select screen", "SCREEN_MAPS_WINDY", "");

            BarCities.show(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);
            BarInfo.updateInfo(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);

            // From forecast or home the map slides in right to left, from other screens left to
            // right.
            if (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_FORECAST ||
                ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_HOME)
                ScreenMap.show(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);
            else
                ScreenMap.show(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);

            ScreenSettings.hide(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);
            ScreenHome.hide(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);
            ScreenCities.refreshCities(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);
            ScreenForecast.hide(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);

            ScreenState.currentScreen = screenRequest;
            isNavigating = false;

            BarButtons.onScreenChanged(ScreenState.currentScreen, ScreenState.previousScreen, fullAnimate);

            if (runRoot != null)
                runRoot.bringToFront();

            // The Play Services check runs only after the map is shown and the screen state is
            // updated.
            PlayServicesChecker.checkPlayServices(mainClass);
        }
        else if (screenRequest == ScreenNav.ScreenType.SCREEN_CITIES)
        {
            // CITIES SCREEN
            isNavigating = true;
            SettingsStore.setFirstRun( mainClass, 1);
            MyFabric.send("Select screen", "SCREEN_CITIES", "");

            // Coming straight from the run screen, the GL animation is stopped and its parent
            // hidden before the cities slide in.
            if (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_RUN)
            {
                AnimationHelper.setRunning(false);
                AnimationHelper.setState(0);
                RelativeLayout glParentView = (RelativeLayout) WeatherApp.activity().findViewById(ResourceIds.getIdResId( mainClass,"gl_view_parent"));
                glParentView.setVisibility(View.GONE);
            }

            // Cities slides in left to right after settings and right to left from any other
            // screen.
            if (ScreenState.previousScreen == ScreenNav.ScreenType.SCREEN_SETTINGS)
                ScreenCities.showCities(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);
            else
                ScreenCities.showCities(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);

            BarInfo.updateInfo(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);
            BarCities.update(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);
            ScreenSettings.hide(ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT, fullAnimate);
            ScreenHome.hide(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);
            ScreenForecast.hide(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);
            ScreenMap.hide(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);

            ScreenState.currentScreen = screenRequest;
            isNavigating = false;

            BarButtons.onScreenChanged(ScreenState.currentScreen, ScreenState.previousScreen, fullAnimate);

            if (runRoot != null)
                runRoot.bringToFront();
        }
        else if (screenRequest == ScreenNav.ScreenType.SCREEN_CITIES_FROM_SEARCH)
        {
            // CITIES FROM SEARCH
            ScreenCities.animateToCities(false);
            // The stored state is SCREEN_CITIES rather than the request type, so a later
            // SCREEN_CITIES request is a duplicate; this path passes false to BarButtons whatever
            // fullAnimate is and leaves isNavigating unchanged.
            ScreenState.currentScreen = ScreenNav.ScreenType.SCREEN_CITIES;
            BarButtons.onScreenChanged(ScreenState.currentScreen, ScreenState.previousScreen, false);
        }
        else if (screenRequest == ScreenNav.ScreenType.SCREEN_SETTINGS)
        {
            // SETTINGS SCREEN
            isNavigating = true;
            // Settings slides in right to left, and every other view moves in that same direction.
            MyFabric.send("Select screen", "SCREEN_SETTINGS", "");

            BarInfo.updateInfo(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);
            BarCities.update(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);
            ScreenSettings.show(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);
            ScreenHome.hide(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);
            ScreenCities.refreshCities(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);
            ScreenForecast.hide(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);
            ScreenMap.hide(ScreenNav.ScreenRequest.FROM_RIGHT_TO_LEFT, fullAnimate);

            ScreenState.currentScreen = screenRequest;
            isNavigating = false;

            BarButtons.onScreenChanged(ScreenState.currentScreen, ScreenState.previousScreen, fullAnimate);

            if (runRoot != null)
                runRoot.bringToFront();
        }
        else if (screenRequest == ScreenNav.ScreenType.SCREEN_SEARCH)
        {
            // SEARCH SCREEN
            MyFabric.send("Select screen", "SCREEN_SEARCH", "");
            // Search animates inside the cities screen without hiding other screens; once
            // currentScreen is SCREEN_SEARCH, the guard near the top drops requests other than
            // SCREEN_CITIES_FROM_SEARCH and SCREEN_RUN.
            ScreenCities.animateToSearch(false, false);
            ScreenState.currentScreen = screenRequest;
            BarButtons.onScreenChanged(ScreenState.currentScreen, ScreenState.previousScreen, fullAnimate);
        }
    }

    /**
     * Switch screen with animation support.
     */
    public static void switchScreen(ScreenNav.ScreenType screenType, boolean animate)
    {
        // Layouts are reset only for animated switches, while AdManager.layoutForScreen runs every
        // time.
        if (animate)
        {
            // Reset the main bars only if animation
            resetScreens();
        }

        AdManager.layoutForScreen(screenType);
    }

    /**
     * Reset all screens.
     */
    public static void resetScreens()
    {
        // Each of the two bars and five screens here is told to reset its layout, in this fixed
        // order.
        BarInfo.resetLayout();
        BarCities.resetLayout();
        ScreenMap.resetLayout();
        ScreenCities.resetLayout();
        ScreenHome.resetLayout();
        ScreenSettings.resetLayout();
        ScreenForecast.resetLayout();
    }
}
