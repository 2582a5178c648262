/*
 * Drives two interstitial ad units, a primary and a fallback secondary, around a short display
 * window. startAds creates or reuses the units, shows whichever one is already loaded or starts a
 * load on the primary, stamps lastShownTime and sets timerRunning. A background thread then polls
 * until the window measured from that stamp runs out. Load callbacks go through showAd, which
 * shows an ad only while the window is open and otherwise starts a new preload; a failed primary
 * load falls back to the secondary unit. resumeAfterAd, called from the thread and from the ad
 * callbacks, clears timerRunning and removes the splash layers on the UI thread, while the
 * listeners also toggle the AddonsInitializer flags.
 */
package ada.Addons.ads;

import ada.Addons.AddonsInitializer;
import ada.Addons.AdManager;
import ada.Addons.AdManager2;
import ada.Addons.TextureDownloader;

import ada.log.Logger;

import android.os.SystemClock;

import app.RootActivity;
import app.RunActivity;
import app.Screens.Items.BarInfo;
import app.WeatherApp;
import app.util.AppState;
import app.view.AnimationHelper;
import app.util.WeatherUtils;
import app.util.Clock;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialManager {
    /**
     * Set by showAd when an ad is actually shown inside the window; the wait thread then skips its
     * own preload once and clears the flag.
     */
    static boolean skipNextShow;
    /**
     * True while the display window opened by startAds is active; it is volatile because the wait
     * thread, the ad callbacks and UI code all read or write it. resumeAfterAd clears it, which
     * also closes the window for showAd.
     */
    static volatile boolean timerRunning;

    /**
     * Hands both units to AdManager.initInterstitials; before initAds has run, both arguments are
     * null.
     */
    public static void preloadAds() {
        AdManager.initInterstitials(primaryAd, secondaryAd);
    }

    /**
     * Replaces both units with fresh InterstitialAd objects bound to the activity; listeners are
     * not attached here, so callers set primaryListener and secondaryListener afterwards.
     */
    public static void initAds(RootActivity activity) {
        primaryAd = new InterstitialAd(activity);
        secondaryAd = new InterstitialAd(activity);

        primaryAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        secondaryAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
    }

    /**
     * Clock.now() value at which the current display window was opened; it is compared against
     * minIntervalSeconds in whatever units Clock.now returns.
     */
    static long lastShownTime;

    static InterstitialAd primaryAd;
    static InterstitialAd secondaryAd;
    static long timeoutMillis = 6000;
    static volatile boolean adReady;
    /**
     * Length of the display window, in the same units as Clock.now().
     */
    static long minIntervalSeconds = 6;

    static Runnable waitTask = new Runnable() {
        @Override
        public void run() {
            while (Clock.now() - lastShownTime < minIntervalSeconds) SystemClock.sleep(500);
            // Ends the window if no ad callback has already done so; resumeAfterAd returns at once
            // when timerRunning is already cleared.
            resumeAfterAd();
            if (!skipNextShow) AdManager.initInterstitials(primaryAd, secondaryAd);
            skipNextShow = false;
        }
    };

    /**
     * Starts in the NEW state; startAds reads its state to tell first use (NEW), a wait in
     * progress, and a finished wait (TERMINATED) apart.
     */
    static Thread waitThread = new Thread(waitTask);

    /**
     * Opens a new display window and either shows an already-loaded unit or starts a load whose
     * onAdLoaded callback will try to show it. Exceptions and OutOfMemoryError are swallowed, and
     * the NEW check after the try block still runs unless a branch returned.
     */
    public static void startAds(RootActivity activity) {
        try {
            if (primaryAd != null) {
                Thread.State state = waitThread.getState();

                // A previous wait has finished, so a new window can open, and the existing units
                // are reused rather than recreated.
                if (state == Thread.State.TERMINATED) {
                    Logger.logError("ADTest: set timer terminate");
                    timerRunning = true;
                    lastShownTime = Clock.now();
                    // A loaded unit is shown directly without starting the wait thread; the window
                    // then ends only when a listener calls resumeAfterAd.
                    if (primaryAd.isLoaded()) {
                        Logger.logError("ADTest: set start listeners");
                        primaryAd.setAdListener(primaryListener);
                        secondaryAd.setAdListener(secondaryListener);
                        primaryAd.show();
                        return;
                    }

                    /** Show ads as soon as they are ready to be shown. */
                    if (secondaryAd.isLoaded()) {
                        Logger.logError("ADTest: set start listeners");
                        primaryAd.setAdListener(primaryListener);
                        secondaryAd.setAdListener(secondaryListener);
                        secondaryAd.show();
                        return;
                    }

                    // While the primary is still loading, nothing new is started and control falls
                    // through to the state log, which then returns because TERMINATED is not NEW.
                    if (!primaryAd.isLoading()) {
                        Logger.logError("ADTest: set start listeners");
                        primaryAd.setAdListener(primaryListener);
                        secondaryAd.setAdListener(secondaryListener);
                        // A finished thread cannot be started again.
                        waitThread = new Thread(waitTask);
                        waitThread.start();

                        /** Build and execute the ad request. */
                        AdRequest request = AdManager2.buildAdRequest();
                        Logger.logError("ADTest: set start loadAd rich");
                        primaryAd.loadAd(request);
                        return;
                    }
                }

                Logger.logError("Thread.State:" + state);
                // A running or waiting thread means a window is already active, so the call is
                // ignored; only NEW falls through to first-time setup.
                if (state != Thread.State.NEW) return;

            }

            // Reached when no units exist yet or the wait thread has never been started: the units
            // are created, a load is requested and the window opens.
            Logger.logError("ADTest: set start init");
            initAds(activity);
            /** Set listeners. */
            primaryAd.setAdListener(primaryListener);
            secondaryAd.setAdListener(secondaryListener);

            /** Build and execute the ad request. */
            AdRequest request = AdManager2.buildAdRequest();
            Logger.logError("ADTest: set start loadAd rich");
            primaryAd.loadAd(request);

            timerRunning = true;
            lastShownTime = Clock.now();
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }
        // Starts the wait thread after first-time setup; a thread that has already been started is
        // left alone, because Thread.start may be called only once per object.
        if (waitThread.getState() == Thread.State.NEW) waitThread.start();

    }

    /**
     * Shows the requested unit only inside the window opened by startAds while timerRunning is
     * set, and not when WeatherUtils.isAppInBackground reports true. Outside the window it starts
     * a new preload instead.
     */
    public static void showAd(boolean rich) {
        // rich true shows the primary unit and false shows the secondary. Setting skipNextShow
        // first stops the wait thread from starting another preload when the window ends. For
        // example, with lastShownTime 100 and a window of 6, a call at 103 with timerRunning set
        // shows the ad, while a call at 107 preloads instead.
        try {
            if (Clock.now() - lastShownTime < minIntervalSeconds && timerRunning) {

                // Inside the window but with the app in the background, the call returns without
                // showing or preloading.
                if (WeatherUtils.isAppInBackground(WeatherApp.activity())) return;

                skipNextShow = true;
                if (rich) primaryAd.show();
                else secondaryAd.show();
            } else {
                AdManager.initInterstitials(primaryAd, secondaryAd);
            }
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Callbacks for the primary unit; startAds attaches them before any show or load.
     */
    static AdListener primaryListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            Logger.logError("ADTest: set start loaded rich");
            RootActivity activity = WeatherApp.activity();
            // Showing goes through showAd, so a load that completes after the window has closed
            // only triggers a preload. When there is no activity, or an ad activity is already
            // running, the paused animation is resumed instead.
            if (activity != null && !AdManager2.isAdActivityRunning(activity)) showAd(true);
            else {
                try {
                    AnimationHelper.resume();
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            /** Load an ad in the second ad unit when the first load fails. */
            AdRequest request = AdManager2.buildAdRequest();
            secondaryAd.loadAd(request);
        }

        @Override
        public void onAdOpened() {
            // Calling resumeAfterAd in this callback ends the window as soon as the ad opens, so
            // the wait thread's later call does nothing.
            AddonsInitializer.updateNeeded = true;
            AddonsInitializer.adsEnabled = false;
            AddonsInitializer.adFree = false;
            Logger.logError("ADTest: set start show rich");
            resumeAfterAd();
        }

        @Override
        public void onAdClosed() {
            // Once the ad is dismissed, the flags are restored, layout and animation are
            // refreshed, and both units are handed to AdManager.initInterstitials for the next
            // round.
            AddonsInitializer.updateNeeded = false;
            AddonsInitializer.adsEnabled = true;
            AddonsInitializer.adFree = false;
            Logger.logError("ADTest: set closed loaded rich");
            InterstitialManager.resumeAfterAd();
            BarInfo.relayoutInfo();
            try {
                AnimationHelper.resume();
            } catch (Exception e) {

            }

            TextureDownloader.checkTextures(WeatherApp.activity());
            AdManager.initInterstitials(primaryAd, secondaryAd);
        }

        @Override
        public void onAdLeftApplication() {
            AddonsInitializer.updateNeeded = false;
            AddonsInitializer.adsEnabled = false;
            AddonsInitializer.adFree = true;
        }
    };

    /**
     * Callbacks for the secondary unit, which this class loads only after the primary fails.
     */
    static AdListener secondaryListener = new AdListener() {
        @Override
        public void onAdLoaded() {

            RootActivity activity = WeatherApp.activity();
            if (activity != null && !AdManager2.isAdActivityRunning(activity)) {
                // Unlike the primary, a loaded secondary ad is dropped when AppState.shouldSkipAd
                // reports true, and the animation is not resumed in that case.
                if (AppState.shouldSkipAd(activity)) return;
                showAd(false);
            } else {
                try {
                    AnimationHelper.resume();
                } catch (Exception e) {

                }
            }

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // When the secondary load fails, the window ends immediately, so the splash is removed
            // without any ad shown and a new preload is started.
            resumeAfterAd();
            TextureDownloader.checkTextures(WeatherApp.activity());
            AdManager.initInterstitials(primaryAd, secondaryAd);
        }

        @Override
        public void onAdOpened() {
            AddonsInitializer.updateNeeded = true;
            AddonsInitializer.adsEnabled = false;
            AddonsInitializer.adFree = false;
            resumeAfterAd();
        }

        @Override
        public void onAdClosed() {
            AddonsInitializer.updateNeeded = false;
            AddonsInitializer.adsEnabled = true;
            AddonsInitializer.adFree = false;
            resumeAfterAd();
            BarInfo.relayoutInfo();
            try {
                AnimationHelper.resume();
            } catch (Exception e) {

            }

            TextureDownloader.checkTextures(WeatherApp.activity());
            AdManager.initInterstitials(primaryAd, secondaryAd);
        }

        @Override
        public void onAdLeftApplication() {
            AddonsInitializer.updateNeeded = false;
            AddonsInitializer.adsEnabled = false;
            AddonsInitializer.adFree = true;
            // Besides setting the flags, the secondary also tells WeatherApp that the user left
            // the application.
            WeatherApp.onLeaveApplication(WeatherApp.activity());
        }
    };

    /**
     * Ends the current display window and restores the app UI on the UI thread. The timerRunning
     * guard makes later calls return early, and the flag is cleared before posting, so a call
     * arriving after the post sees it cleared and does nothing.
     */
    public static void resumeAfterAd() {
        if (!timerRunning) return;
        try {
            final RootActivity activity = WeatherApp.activity();
            // With no activity the flag stays set, so a later call can still run the cleanup.
            if (activity == null) return;
            timerRunning = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AnimationHelper.resume();
                        // The "version" flag decides which intro screen's layer and splash are
                        // removed.
                        if (WeatherUtils.isFlagAvailable("version", activity)) {


                            RunActivity.IntroPage2.removeLayer();
                            RunActivity.IntroPage2.removeSplash();
                        } else {


                            RunActivity.SlideAnimations.removeLayer();
                            RunActivity.SlideAnimations.removeSplash();
                        }
                    } catch (Exception e) {

                    } catch (OutOfMemoryError e) {

                    }
                }
            });
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }
    }
}
