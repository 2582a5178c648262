// Stand-in for Google Mobile Ads' RewardedVideoAd: an ad loads whenever the app asks (loadAd), as a
// working ad network answers, and its listener hears onRewardedVideoAdLoaded. Showing it plays
// nothing: it opens and closes with no reward, unless a test's own call to rewardNextShowForTest()
// says that the next one shown is watched to its end.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private static boolean rewardNextShow;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** The ad arrives on the main thread, as the network's answer would. */
    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loaded) return;
                loaded = true;
                if (listener != null) listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Opens and closes the loaded ad; only a test's rewardNextShowForTest() makes it play to its reward. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        boolean watched = rewardNextShow;
        rewardNextShow = false;
        listener.onRewardedVideoAdOpened();
        if (watched) {
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem() {});
        }
        listener.onRewardedVideoAdClosed();
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
    }

    /** Test hook: the next ad shown is watched to its end and rewarded. */
    public static void rewardNextShowForTest() {
        rewardNextShow = true;
    }
}
