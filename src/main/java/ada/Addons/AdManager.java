/*
 * Keeps one banner AdView in a static field that every caller shares, and runs its whole life.
 * initBanner creates it and starts a load, resumeBanner and pauseBanner follow the activity,
 * layoutForScreen moves it into or out of the settings row, and destroyBanner detaches and frees
 * it. Each method checks the field for null first, so calls in any order do nothing once the
 * banner is gone or was never made. initInterstitials only starts a load on the primary unit.
 */
package ada.Addons;

import ada.Info.InfoLib;

import android.app.Activity;
import android.content.Context;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import app.RootActivity;
import app.ScreenNav;
import app.ResourceIds;
import app.Screens.ScreenSettings;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The ad banner of the main screens (shown in the settings screen's empty row) and the preload of
 * the interstitial pair. Users who have paid get no banner.
 */
public class AdManager {

    static AdView banner;

    public static AdView createBanner(Context c) {
        AdView ad = new AdView(c);
        ad.setAdSize(AdSize.BANNER);
        ad.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
        ad.loadAd(AdManager2.buildAdRequest());
        return ad;
    }

    public static void initBanner(RootActivity activity) {
        // Creates at most one banner until destroyBanner clears the field, and none when
        // InfoLib.isVersion returns true.
        if (banner == null && !InfoLib.isVersion(activity))
            banner = createBanner(activity);
    }

    public static boolean hasBanner() {
        return banner != null;
    }

    public static void resumeBanner(Activity activity) {
        if (banner != null)
            banner.resume();
    }

    public static void pauseBanner(Activity activity) {
        if (banner != null)
            banner.pause();
    }

    public static void destroyBanner(Activity activity) {
        if (banner == null)
            return;
        // The view is detached before destroy so it is not left inside a layout; the field is then
        // nulled so a later initBanner can build a new one.
        if (banner.getParent() != null)
            ((ViewManager) banner.getParent()).removeView(banner);
        banner.destroy();
        banner = null;
    }

    /**
     * Loads the primary unit when it is idle; its listener falls back to the secondary.
     */
    public static void initInterstitials(InterstitialAd primary, InterstitialAd secondary) {
        if (primary != null && !primary.isLoaded() && !primary.isLoading())
            primary.loadAd(AdManager2.buildAdRequest());
    }

    /**
     * Places the banner for the screen: in the settings screen's empty row there, nowhere else.
     */
    public static void layoutForScreen(ScreenNav.ScreenType screen) {
        if (banner == null)
            return;
        // A view can have only one parent, so the banner always leaves its old row before any
        // re-add; on every screen but settings it stays detached.
        if (banner.getParent() != null)
            ((ViewManager) banner.getParent()).removeView(banner);
        ScreenSettings settings = ScreenSettings.get();
        if (screen != ScreenNav.ScreenType.SCREEN_SETTINGS || settings == null)
            return;
        RelativeLayout row = (RelativeLayout) settings.findViewById(ResourceIds.getIdResId("item_layer_empty"));
        if (row != null)
            row.addView(banner);
    }
}
