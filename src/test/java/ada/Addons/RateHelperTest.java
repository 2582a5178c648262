/*
 * Simulates app starts by destroying and relaunching the activity, and moves the rate dialog's
 * clock by rewriting its preferences (install_time, launch_count, reminder_time) directly.
 * rateDialog triggers the texture check, which is what ends with the dialog, and returns the
 * dialog only when the latest showing dialog carries the rate title. Each test starts fresh, so
 * the first startToHome counts as start one.
 */
package ada.Addons;

import static harness.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.RootActivity;
import app.city.SettingsStore;
import harness.FreshRunner;

/**
 * The rate dialog: each start of the app counts; from the fifth start, a week after the
 * install, the texture check that follows the start ends with the dialog; its buttons are kept.
 */
@RunWith(FreshRunner.class)
public class RateHelperTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void rateDialogShowsFromTheFifthStartAWeekAfterTheInstall() {
        ActivityController<RootActivity> c = startToHome(51.5, -0.12);
        // Moving install_time 8 days back clears the week. The loop then makes starts 2 to 4, and
        // the fourth start still shows nothing.
        rateState().putLong("install_time", System.currentTimeMillis() - 8 * DAY).commit();
        for (int start = 2; start <= 4; start++) c = restart(c);
        assertNull("fourth start", rateDialog(c.get()));

        c = restart(c);
        AlertDialog d = rateDialog(c.get());
        assertNotNull("fifth start", d);
        assertEquals("Rate this app", shadowOf(d).getTitle().toString());
    }

    @Test
    public void rateDialogWaitsForTheWeekAfterTheInstall() {
        ActivityController<RootActivity> c = startToHome(51.5, -0.12);
        // Starts 1 to 5 keep the real install time, so the start count is reached but the week is
        // not.
        for (int start = 2; start <= 5; start++) c = restart(c);
        assertNull(rateDialog(c.get()));
    }

    @Test
    public void laterAsksAgainAfterAWeekAndRateOpensTheStoreOnce() {
        ActivityController<RootActivity> c = startToHome(51.5, -0.12);
        // launch_count 4 plus the restart below makes this the fifth start, with the week already
        // passed.
        rateState().putLong("install_time", System.currentTimeMillis() - 8 * DAY).putInt("launch_count", 4).commit();
        c = restart(c);
        RootActivity a = c.get();

        press(rateDialog(a), DialogInterface.BUTTON_NEUTRAL);
        // Later holds the dialog back right away; moving reminder_time 8 days back makes it due
        // again.
        assertNull("asked again at once", rateDialog(a));
        rateState().putLong("reminder_time", System.currentTimeMillis() - 8 * DAY).commit();

        press(rateDialog(a), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());
        // With reminder_time reset to 0, only the rated state can still keep the dialog away.
        rateState().putLong("reminder_time", 0).commit();
        assertNull("asked again after rating", rateDialog(a));
    }

    /** The app closed and started again. */
    static ActivityController<RootActivity> restart(ActivityController<RootActivity> c) {
        // The old activity goes through pause, stop and destroy before the new launch, so each
        // relaunch counts as a separate start.
        c.pause().stop().destroy();
        return launch();
    }

    /** The rate dialog the texture check ends with (textures switched off), or null. */
    static AlertDialog rateDialog(RootActivity a) {
        SettingsStore.setLoadingTexture(a, 0);
        TextureDownloader.checkTextures(a);
        idle(500);
        Dialog d = ShadowDialog.getLatestDialog();
        // Both the showing state and the title are checked, because the latest dialog may be an
        // older, dismissed one or a different alert.
        if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getTitle() != null
                && "Rate this app".equals(shadowOf((AlertDialog) d).getTitle().toString()))
            return (AlertDialog) d;
        return null;
    }

    static void press(AlertDialog d, int button) {
        assertNotNull(d);
        d.getButton(button).performClick();
        idle(200);
    }

    static android.content.SharedPreferences.Editor rateState() {
        return app().getSharedPreferences("rate_dialog", Context.MODE_PRIVATE).edit();
    }
}
