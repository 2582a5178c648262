// Stand-in for the anjlab billing library's BillingProcessor, named as MyBillingManager calls it
// (a(ids) getPurchaseListingDetails, a(activity, id) purchase, c() release). Billing answers
// unpaid, as without a billing service: no product details, no owned product, and a purchase
// reports the user-cancelled error (1). Only a test's own call to setForTest changes that.
// No licence key is taken or checked.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingProcessor {
    /** a() onBillingInitialized, b() onPurchaseHistoryRestored. */
    public interface IBillingHandler {
        void a();
        void onProductPurchased(String productId, TransactionDetails details);
        void b();
        void onBillingError(int errorCode, Throwable error);
    }

    private static List<SkuDetails> testDetails;
    private static List<String> testPurchased = Collections.emptyList();
    private final IBillingHandler handler;

    /**
     * The handler's a() (onBillingInitialized) is never called here. The library calls it once it
     * is connected to the billing service.
     */
    public BillingProcessor(Context context, IBillingHandler handler) {
        this.handler = handler;
    }

    /** No billing service, as on an emulator without the Play Store. */
    public static boolean isIabServiceAvailable(Context context) {
        return false;
    }

    public List<SkuDetails> a(ArrayList<String> productIds) {
        if (testDetails == null) return null;
        ArrayList<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : testDetails) if (productIds.contains(details.a)) found.add(details);
        return found;
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        return false;
    }

    public boolean a(Activity activity, String productId) {
        if (!testPurchased.contains(productId)) {
            handler.onBillingError(1, null);
            return false;
        }
        handler.onProductPurchased(productId, new TransactionDetails());
        return true;
    }

    public void c() {
    }

    /**
     * This never claims a result, unlike the library, which handles its own purchase request, so
     * callers must handle every activity result themselves.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Test hook: the product details a(ids) answers from (null: none), and the products whose purchase succeeds. */
    public static void setForTest(List<SkuDetails> details, String... purchased) {
        testDetails = details;
        testPurchased = Arrays.asList(purchased);
    }
}
