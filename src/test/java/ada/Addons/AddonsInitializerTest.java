/*
 * Checks that a first start to the home screen prepares all three kinds of ad without showing any
 * of them. The banner is looked for after the settings tab opens, as the last child of its empty
 * row.
 */
package ada.Addons;

import static harness.AppRun.*;
import static org.junit.Assert.*;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.RootActivity;
import harness.FreshRunner;

/**
 * The ads on the ad stand-in, whose interstitial comes only when a test says so and whose
 * rewarded ad loads when asked: the first start, once the consent is given, sets up the banner and
 * asks for an interstitial and a rewarded ad, and shows none.
 */
@RunWith(FreshRunner.class)
public class AddonsInitializerTest {

    @Test
    public void firstStartSetsUpTheAdsAndShowsNone() {
        RootActivity a = startToHome(51.5, -0.12).get();

        tap(view(a, "tabBarItem_Settings"));
        // Gives the tab switch time to lay out the settings rows before the row is read.
        idle(1000);
        ViewGroup row = (ViewGroup) view(a, "item_layer_empty");
        assertTrue("the banner sits in the settings' empty row", row.getChildAt(row.getChildCount() - 1) instanceof AdView);
        assertTrue("an interstitial was asked for", InterstitialAd.deliverForTest());
        assertTrue("a rewarded ad was asked for", MobileAds.getRewardedVideoAdInstance(a).isLoaded());
        // The extra wait lets any delayed ad step run before both flags are checked as false.
        idle(500);
        assertFalse("no ad was shown outside a start's ad window", AddonsInitializer.adsEnabled || AddonsInitializer.updateNeeded);
    }
}
