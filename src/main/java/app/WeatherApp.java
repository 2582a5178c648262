/*
 * Static glue shared by RootActivity and the widget configuration screens. The current activity
 * sits in one static field, and initialize makes billing and then schedules either the first-run
 * step or the normal step. showScreen hands off to ScreenNavigator, while setScreen writes
 * ScreenState directly. Every paid check rests on InfoLib.isVersion, and the purchase offer and
 * the widget lock differ only in the "version" build flag, so the two are never true at once.
 * showLockView and createBilling share the single MyBillingManager.sInstance.
 */
package app;

import ada.Addons.AdManager;
import ada.Addons.MyBillingManager;
import ada.Info.InfoLib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import app.Widget.config.WidgetConfigActivity;
import app.carousel.CarouselView;
import app.city.SettingsStore;
import app.city.WeatherFormatter2;
import app.util.WeatherUtils;

import com.anjlab.android.iab.v3.BillingProcessor;

import java.util.Collections;

/**
 * The running app: holds the current RootActivity, hands navigation on to ScreenNavigator, starts
 * the intro or the main screens, and answers the purchase and lock checks.
 */
public class WeatherApp {

    /**
     * Static, so it outlives any single activity. Only setActivity changes it, and activity()
     * returns null until that has run.
     */
    static RootActivity activity;

    public static RootActivity activity() {
        return activity;
    }

    public static void setActivity(RootActivity a) {
        activity = a;
    }

    /**
     * Runs on every resume. Both steps are safe to repeat: the intro returns when run_root is
     * already there, and the next screen returns while the first run lasts or once a main screen
     * is current.
     */
    public static void initialize(Context context) {
        // Billing is made first, and createBilling returns early once it exists, so repeating this
        // on each resume builds it only once.
        createBilling(context);
        if (SettingsStore.isFirstRun(context))
            RunActivity.scheduleVersionStep();
        else
            RunActivity.scheduleStep();
    }

    /**
     * Billing for the main and the widget configuration screens, with every product the app
     * sells; RootActivity.onDestroy releases it unless the widget configuration screen is open.
     */
    static void createBilling(Context context) {
        // A second call, for example from showLockView on the widget configuration screen, keeps
        // the existing instance.
        if (MyBillingManager.sInstance != null)
            return;
        MyBillingManager m = new MyBillingManager();
        // The seven products, InfoLib.name4 to name10, are listed before the manager is published
        // in sInstance.
        Collections.addAll(m.array_all_sku, InfoLib.name4(), InfoLib.name5(), InfoLib.name6(), InfoLib.name7(), InfoLib.name8(), InfoLib.name9(), InfoLib.name10());
        MyBillingManager.sInstance = m;
        // The processor is built last, with m as its listener.
        m.bp = new BillingProcessor(context, m);
    }

    public static void showScreen(ScreenNav.ScreenType type, boolean animate) {
        ScreenNavigator.navigateTo(type, animate);
    }

    /**
     * Records the screen only (the forecast detail states F_ON/F_OFF, which navigateTo ignores).
     * A detail closing (F_OFF) makes the forecast it covered current again; on any other screen
     * (a popup opens over the forecast itself) nothing changes.
     */
    public static void setScreen(ScreenNav.ScreenType type) {
        // Example: F_ON while SCREEN_FORECAST is current makes F_ON current, and a later F_OFF
        // turns it back to SCREEN_FORECAST; F_OFF over any other screen changes nothing.
        if (type != ScreenNav.ScreenType.SCREEN_F_OFF) {
            ScreenState.currentScreen = type;
        } else if (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_F_ON) {
            ScreenState.currentScreen = ScreenNav.ScreenType.SCREEN_FORECAST;
        }
    }

    /**
     * True when the user has not paid: the start then goes through the ads, and textures are
     * checked after the ad instead of after the splash.
     */
    public static boolean isInitialized(RootActivity a) {
        return !InfoLib.isVersion(a);
    }

    /**
     * True when the user has not paid: the city limit offers a rewarded ad or the purchase.
     */
    public static boolean isAdsEnabled(RootActivity a) {
        return !InfoLib.isVersion(a);
    }

    /**
     * True while the forecast is being rendered: a new forecast request waits for it to finish
     * (ForecastRenderer sets and clears this flag around its render thread).
     */
    public static boolean isReady() {
        return CarouselView.ready;
    }

    /**
     * True where the purchase is offered: the build with the "version" flag and a user who has not
     * paid.
     */
    public static boolean isPurchaseEnabled(Context c) {
        return WeatherUtils.isFlagAvailable("version", c) && !InfoLib.isVersion(c);
    }

    /**
     * The widget lock of the build without the "version" flag (that build has no sub marker):
     * widgets stay locked until InfoLib.isVersion holds.
     */
    public static boolean isBlocked(Context c) {
        return !WeatherUtils.isFlagAvailable("version", c) && !InfoLib.isVersion(c);
    }

    public static String getBlockedMessage(Context c) {
        // The message is the string resource named key_widget_sub, looked up by name and passed
        // through WeatherFormatter2.quoteAppName.
        return WeatherFormatter2.quoteAppName(c.getResources().getString(ResourceIds.getStringResId(c, "key_widget_sub")), c);
    }

    /**
     * For a user who has not paid: puts view (the ad banner when null) into the container, at its
     * top or bottom, and on the widget configuration screen opens the purchase overlay.
     */
    public static void showLockView(Activity a, int containerId, View view, boolean top) {
        // A paid user gets neither the view nor the billing step below.
        if (InfoLib.isVersion(a))
            return;
        // If the container is missing or is not a RelativeLayout, or the banner fails, only the
        // view is dropped; the widget-screen step below still runs.
        try {
            RelativeLayout container = (RelativeLayout) a.findViewById(containerId);
            if (view == null)
                view = AdManager.createBanner(a);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The view spans the full width at its own height, pinned to one edge.
            lp.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(view, lp);
        } catch (Exception e) {
        }
        // Runs whether or not the view was added, and createBilling keeps any existing instance.
        if (a instanceof WidgetConfigActivity) {
            createBilling(a);
            SubActivity.add(a);
        }
    }

    /**
     * An ad took the user out of the app. The pause that RootActivity skipped while the ad was in
     * front runs now, so the next resume stays paired with it.
     */
    public static void onLeaveApplication(RootActivity a) {
        // A null activity is skipped.
        if (a != null)
            RootActivityHelper.pauseActivity(a);
    }
}
