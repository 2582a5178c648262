// Stand-in for Google Mobile Ads' InterstitialAd: no ad is ever delivered on its own. loadAd asks
// and nothing answers (a failure report would start the callers' fallback chain, which loads
// again from each failure without end); isLoaded() stays false. Only a test's own call to
// deliverForTest() delivers one.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private static InterstitialAd asking; // the last ad whose loadAd has had no answer
    private AdListener listener = new AdListener() {};
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        // This is always false, even between loadAd and deliverForTest, unlike the library.
        return false;
    }

    public void loadAd(AdRequest request) {
        asking = this;
    }

    /** A delivered ad opens and is closed at once. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        listener.onAdOpened();
        listener.onAdClosed();
    }

    /** Test hook: delivers an ad to the last ad that asked with loadAd (it becomes loaded and its listener hears onAdLoaded); false when none is asking. */
    public static boolean deliverForTest() {
        InterstitialAd ad = asking;
        asking = null;
        if (ad == null) return false;
        ad.loaded = true;
        ad.listener.onAdLoaded();
        return true;
    }
}
