/*
 * Small UI helpers: a fade that delays an action until the click feedback ends, and a check that
 * skips ads for paid users.
 */
package app.util;

import android.app.Activity;
import android.view.View;

import ada.Info.InfoLib;

import app.RootActivity;
import app.city.SettingsStore;

/**
 * Click feedback before an action, and the ad check of the app's state.
 */
public class AppState {

    /**
     * Dims v briefly as click feedback, then runs r (may be null) on the UI thread.
     */
    public static void animateClick(final Runnable r, final View v, final Activity a) {
        // r starts only after the fade-out ends and runs on the UI thread, while the fade back in
        // runs alongside it.
        v.animate().alpha(0.5f).setDuration(SettingsStore.scaleByAnimation(100)).withEndAction(new Runnable() {
            public void run() {
                v.animate().alpha(1f).setDuration(SettingsStore.scaleByAnimation(100)).start();
                if (r != null)
                    a.runOnUiThread(r);
            }
        }).start();
    }

    /**
     * A user who has paid sees no interstitial.
     */
    public static boolean shouldSkipAd(RootActivity a) {
        return InfoLib.isVersion(a);
    }
}
