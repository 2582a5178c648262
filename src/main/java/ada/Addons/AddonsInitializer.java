/*
 * Starts the ad components from a RootActivity and holds static flags that other code can read or
 * set. initOnStart sets up ads, interstitials, rewarded ads and the banner, and initOnResume
 * repeats that setup and then preloads interstitials.
 */
package ada.Addons;

import app.RootActivity;

import ada.Addons.ads.AdsProvider;
import ada.Addons.ads.AdsSupport;
import ada.Addons.ads.InterstitialManager;
import ada.Addons.ads.RewardedAdManager;

public class AddonsInitializer
{

    public static boolean updateNeeded = false;

     public static boolean adsEnabled = false;
     public static boolean adFree = false;
     public static boolean premiumActive = false;


    static AdsProvider layerOne;
    static InterstitialManager layerTwo;
    static AdsSupport layerThree;
    static RewardedAdManager layerFour;

    static android.widget.RelativeLayout bannerLayout;


    public static void initOnStart(RootActivity act)
    {

        AdManager2.initAds(act);
        InterstitialManager.startAds(act);

        RewardedAdManager.initRewardedAd(act);
        AdManager.initBanner(act);

    }

    public static void initOnResume(RootActivity act)
    {

        AdManager2.initAds(act);

        RewardedAdManager.initRewardedAd(act);
        AdManager.initBanner(act);
        // initOnResume differs from initOnStart here: it calls initAds and then preloadAds on the
        // interstitial manager instead of startAds.
        InterstitialManager.initAds(act);
        InterstitialManager.preloadAds();



    }



}
