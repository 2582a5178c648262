/*
 * Walks the first run to its offer page and on to the purchase overlay, then taps purchases
 * against a billing library that reports no payment. The helpers chain together: offerPage returns
 * the activity on page 2, purchaseOverlay continues from there, and PromoBannerTest reuses both.
 * The checks look for what must stay unchanged after a purchase attempt: listeners still attached,
 * the overlay still present, and the free version's banner still made.
 */
package ada.Addons;

import static harness.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import ada.Info.InfoLib;
import app.JsInterface;
import app.ResourceIds;
import app.RootActivity;
import harness.FreshRunner;

/**
 * Purchases on the billing stand-in, which answers unpaid: the offer page of the first
 * run and the purchase overlay stay open and usable after a purchase, and the app stays free.
 */
@RunWith(FreshRunner.class)
public class MyBillingManagerTest {

    @Test
    public void purchaseWhileUnpaidLeavesThePremiumFeaturesLocked() {
        RootActivity a = offerPage();
        View subscribe = view(a, "new_button_bg_3");
        tap(subscribe);
        assertTrue("the offer can be taken again", subscribe.hasOnClickListeners());

        RootActivity b = purchaseOverlay(a);
        View product = view(b, "run_item1");
        tap(product);
        assertNotNull("the overlay stays", view(b, "run_root_up"));
        assertTrue("the product can be bought again", product.hasOnClickListeners());

        tap(view(b, "rr_h5"));
        // These waits let the delayed work from each tap finish before the licence and banner
        // checks.
        idle(1000);
        JsInterface.pressButtonAgree();
        idle(2000);
        assertFalse(InfoLib.isVersion(b));
        assertTrue("the free version's banner is made", AdManager.hasBanner());
    }

    /** A purchase the billing library confirms unlocks nothing while the licence check says unpaid. */
    @Test
    public void confirmedPurchaseAndRestoreStillNeedTheLicenceCheck() {
        BillingProcessor.setForTest(null, InfoLib.name4());
        RootActivity a = purchaseOverlay(offerPage());
        tap(view(a, "run_item1"));
        assertNotNull(view(a, "run_root_up"));

        // run_item4 carries the restore button. Its progress dialog must close within the 4.5
        // seconds waited, and the overlay must still be open afterwards.
        tap(((View) view(a, "run_item4")).findViewById(ResourceIds.getIdResId(a, "rr_button")));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        idle(4500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(view(a, "run_root_up"));
    }

    /** The first run up to the offer page: Start, the location granted, page 2 shown. */
    static RootActivity offerPage() {
        giveLocation(51.5, -0.12);
        RootActivity a = launch().get();
        tap(view(a, "new_button_bg_1"));
        answerPermissionRequest(a);
        // Waits up to 10 seconds for the exit button to become fully opaque, which marks page 2 as
        // fully shown.
        assertTrue(idleUntil(10000, () -> view(a, "new_button_exit").getAlpha() == 1f));
        return a;
    }

    /** The offer page closed, then the consent page's premium button (the call it makes). */
    static RootActivity purchaseOverlay(RootActivity a) {
        tap(view(a, "new_button_exit"));
        idle(1000);
        JsInterface.pressButtonDownload();
        idle(1000);
        assertNotNull(view(a, "run_root_up"));
        return a;
    }
}
