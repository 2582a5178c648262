/*
 * Manages one shared rewarded video ad, which is created when first needed and loaded again after
 * each close. showRewardedAdIfNeeded uses the number of saved cities to decide what to show. With
 * 2 to 9 cities it offers the ad, with 10 or more it shows the buy dialog, and otherwise it
 * returns false. Accepting the offer stores the chosen city index, and the onRewarded callback
 * saves and opens that city through openPendingCity. Listener callbacks set AddonsInitializer's
 * flags as the ad opens, closes or fails to load. The remaining methods pass resume, pause and
 * destroy to the ad.
 */
package ada.Addons.ads;

import ada.Info.InfoLib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;

import ada.Addons.AddonsInitializer;
import ada.Addons.AdManager2;

import ada.log.Logger;

import app.RootActivity;
import app.Screens.Items.BarInfo;
import app.Screens.ScreenCities;
import app.WeatherApp;
import app.ResourceIds;
import app.view.AnimationHelper;
import app.city.SavedCities;
import app.city.WeatherData;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

public class RewardedAdManager {

    /**
     * Null until initRewardedAd assigns it, and null again after destroyAd succeeds.
     */
    static RewardedVideoAd rewardedAd;

    // index of the city to open once the reward is granted, -1 if none.
    static int pendingCityIndex = -1;

    /**
     * Throws if rewardedAd is null. showRewardedAdIfNeeded catches that, and the listener calls it
     * only once the ad exists.
     */
    public static void loadAd() {
        AdRequest adRequest = AdManager2.buildAdRequest();
        rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000000", adRequest);
    }

    public static void initRewardedAd(final RootActivity a) {
        try {
            // Later calls return here, so the listener is attached and the first load started only
            // once per ad instance.
            if (rewardedAd != null)
                return;

            Logger.logError("ADTest: init add");
            rewardedAd = MobileAds.getRewardedVideoAdInstance(WeatherApp.activity());
            rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Logger.logError("MyApp2 adListenerInterstitial onAdLoaded");
                    RootActivity activity = WeatherApp.activity();
                    // When an activity exists but no ad activity is running, nothing more happens.
                    // Otherwise, including with no activity, animations are resumed.
                    if (activity != null && !AdManager2.isAdActivityRunning(activity)) {
                        return;
                    }
                    Logger.logError("111 ad allready");
                    try {
                        AnimationHelper.resume();
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    // While the ad is open: updateNeeded is true, and adsEnabled and adFree are
                    // false.
                    AddonsInitializer.updateNeeded = true;
                    AddonsInitializer.adsEnabled = false;
                    AddonsInitializer.adFree = false;
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdClosed() {

                    // On close the flags change back, with adsEnabled true. The next ad is loaded
                    // at once, so a later showRewardedAdIfNeeded can find it ready.
                    AddonsInitializer.updateNeeded = false;
                    AddonsInitializer.adsEnabled = true;
                    AddonsInitializer.adFree = false;

                    // next ad
                    loadAd();

                    Logger.logError("wwww adListenerInterstitial onAdClosed");
                    BarInfo.relayoutInfo();

                    try {
                        AnimationHelper.resume();
                    } catch (Exception ex) {
                    }

                    RewardedAdManager.refreshCitiesScreen();
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {

                    // A failed load disables ads and sets adFree, and nothing reloads here.
                    // showRewardedAdIfNeeded loads again when it finds no loaded ad.
                    AddonsInitializer.updateNeeded = false;
                    AddonsInitializer.adsEnabled = false;
                    AddonsInitializer.adFree = true;
                }

                @Override
                public void onRewardedVideoCompleted() {

                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Only the reward opens the chosen city; closing the ad without it leaves the
                    // city unopened.
                    RewardedAdManager.openPendingCity();
                }

                @Override
                public void onRewardedVideoStarted() {

                }
            });

            loadAd();

        } catch (final Exception | OutOfMemoryError ex) {
        }
    }

    /**
     * Any failure, including rewardedAd being null, is swallowed.
     */
    public static void showAd() {
        try {
            rewardedAd.show();
        } catch (final Exception | OutOfMemoryError ex) {
        }
    }



    /**
     * Does nothing at -1. The index refers to ScreenCities.citiesResults, and the screen is refreshed
     * only when saveCity returns a positive value. The index is always reset so a reward opens a
     * city at most once.
     */
    public static void openPendingCity() {
        if (pendingCityIndex == -1)
            return;

        WeatherData city = ScreenCities.citiesResults.get(pendingCityIndex);

        int res = -1;
        if (city != null) {
            res = SavedCities.saveCity(city, false, WeatherApp.activity());
        }
        if (res > 0) {
            ScreenCities.setSearchFocus(false);
            ScreenCities.reloadCityList();
            ScreenCities.animateToCities(false);
        }
        pendingCityIndex = -1;
    }

    public static void refreshCitiesScreen() {
        ScreenCities.animateToCities(false);
    }

    /**
     * Returns true when it showed the offer or the buy dialog. Example: with ads enabled, 5 saved
     * cities show the offer, 12 show the buy dialog, and 1 returns false. With no ad yet, the call
     * only initializes it; an ad not yet loaded is reloaded. Both of these return false.
     */
    public static boolean showRewardedAdIfNeeded(final int cityIndexToOpen) {

        if (InfoLib.isVersion(WeatherApp.activity())) {
            return false;
        }

        if (rewardedAd == null) {
            initRewardedAd(WeatherApp.activity());
            return false;
        }
        if (!rewardedAd.isLoaded()) {
            try {
                loadAd();

            } catch (Exception ex) {
            }
            return false;
        }

        final RootActivity rootActivity = WeatherApp.activity();
        Resources res = rootActivity.getResources();
        ArrayList<SavedCities.CityEntry> localCities = SavedCities.loadCityList(rootActivity);

        if (localCities.size() >= 2 && WeatherApp.isAdsEnabled(rootActivity)) {
            if (localCities.size() < 10 && WeatherApp.isAdsEnabled(rootActivity)) {

                // Holo light theme below API 23, Material light alert dialog theme from 23 on.
                int style = android.os.Build.VERSION.SDK_INT < 23 ? AlertDialog.THEME_HOLO_LIGHT : android.R.style.Theme_Material_Light_Dialog_Alert;
                new AlertDialog.Builder(WeatherApp.activity(), style)
                        .setMessage(res.getString(ResourceIds.getStringResId("ad_text")))
                        .setPositiveButton(res.getString(ResourceIds.getStringResId("ad_true")), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The index is stored before show(), so that openPendingCity,
                                    // called from onRewarded, knows which city to save.
                                    pendingCityIndex = cityIndexToOpen;
                                    showAd();
                                } catch (final OutOfMemoryError ex) {

                                }
                            }
                        })
                        .setNegativeButton(res.getString(ResourceIds.getStringResId("ad_false")), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    dialog.dismiss();
                                } catch (final Exception | OutOfMemoryError ex) {

                                }
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;

            }
            AdManager2.showBuyDialog(WeatherApp.activity());
            return true;
        }
        return false;
    }

    /**
     * Passes resume to the ad; a null ad or a failing call is ignored.
     */
    public static void resumeAd(Context c) {
        try {
            rewardedAd.resume(c);
        } catch (final Exception ex) {
        }
    }

    /**
     * Passes pause to the ad; a null ad or a failing call is ignored.
     */
    public static void pauseAd(Context c) {
        try {
            rewardedAd.pause(c);
        } catch (final Exception ex) {
        }
    }

    /**
     * rewardedAd becomes null only if destroy did not throw, and the next showRewardedAdIfNeeded
     * then creates it again.
     */
    public static void destroyAd(Context c) {
        try {
            rewardedAd.destroy(c);
            rewardedAd = null;
        } catch (final Exception ex) {
        }
    }
}
