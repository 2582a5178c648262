// Stand-in for Google Mobile Ads' RewardedVideoAd: no ad and no reward is ever delivered on its
// own. loadAd asks and nothing answers; isLoaded() stays false. Only a test's own call to
// deliverForTest() delivers one.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private static RewardedVideoAd asking; // the ad whose loadAd has had no answer
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        asking = this;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A delivered ad is watched to its end, rewarded and closed at once. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem() {});
        listener.onRewardedVideoAdClosed();
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
    }

    /** Test hook: delivers an ad to the rewarded ad that asked with loadAd (it becomes loaded and its listener hears onRewardedVideoAdLoaded; showing it grants the reward); false when none is asking. */
    public static boolean deliverForTest() {
        RewardedVideoAd ad = asking;
        asking = null;
        if (ad == null) return false;
        ad.loaded = true;
        ad.listener.onRewardedVideoAdLoaded();
        return true;
    }
}
