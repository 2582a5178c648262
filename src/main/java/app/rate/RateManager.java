/*
 * Decides when to show the rate dialog from the launch count and timestamps kept in RateStorage,
 * and shows it through RateDialog with the shared RateConfig. getInstance must run before the
 * static showIfNeeded, which reads the singleton directly. recordLaunch saves the install time on
 * the first launch and increases the count. shouldShow then requires the stored enabled flag,
 * enough launches, and enough days since install and since the reminder time, unless forced is
 * set.
 */
package app.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.util.Date;

public final class RateManager {

    private static RateManager instance;

    private final Context appContext;
    private final RateConfig config = new RateConfig();

    private int installDays = 10;
    private int minLaunches = 10;
    private int reminderDays = 1;
    private boolean forced = false;

    private RateManager(Context context) {
        // The application context is kept so the singleton doesn't hold on to the activity it was
        // created from.
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking creates a single instance, and later calls ignore their context
     * argument.
     */
    public static RateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RateManager.class) {
                if (instance == null) {
                    instance = new RateManager(context);
                }
            }
        }
        return instance;
    }

    public static boolean showIfNeeded(Activity activity) {
        // When forced is true, shouldShow isn't evaluated and the dialog is shown.
        boolean shouldShow = instance.forced || instance.shouldShow();
        if (shouldShow) {
            instance.showDialog(activity);
        }
        return shouldShow;
    }

    private static boolean hasElapsed(long savedTime, int days) {
        Date currentDate = new Date();
        long elapsedTime = currentDate.getTime() - savedTime;
        // 24L makes the product a long, so large day counts don't overflow int. For 10 days the
        // threshold is 864,000,000 ms, and for 1 day it is 86,400,000 ms.
        return elapsedTime >= days * 24L * 60 * 60 * 1000;
    }

    public RateManager setMinLaunches(int days) {
        minLaunches = days;
        return this;
    }

    public RateManager setInstallDays(int days) {
        installDays = days;
        return this;
    }

    public RateManager setReminderDays(int reminderDays) {
        this.reminderDays = reminderDays;
        return this;
    }

    public RateManager setPromptEnabled(boolean enabled) {
        config.setPromptEnabled(enabled);
        return this;
    }

    public RateManager setListener(RateListener listener) {
        config.setListener(listener);
        return this;
    }

    public RateManager setNeverAskAgain(boolean neverAskAgain) {
        config.setNeverAskAgain(neverAskAgain);
        return this;
    }

    public RateManager setStore(RateStore selectedStore) {
        config.setStore(selectedStore);
        return this;
    }

    public RateManager setForced(boolean forced) {
        this.forced = forced;
        return this;
    }

    /**
     * The install time is written only on the first call, so later launches don't move it.
     */
    public void recordLaunch() {
        if (!RateStorage.hasInstallTime(appContext)) {
            RateStorage.saveInstallTime(appContext);
        }

        int currentCount = RateStorage.getLaunchCount(appContext);
        int updatedCount = currentCount + 1;
        RateStorage.setLaunchCount(appContext, updatedCount);
    }

    public void showDialog(Activity activity) {
        if (!activity.isFinishing()) {
            Dialog myDialog = RateDialog.create(activity, config);
            myDialog.show();
        }
    }

    /**
     * The checks run in this order and stop at the first false one.
     */
    public boolean shouldShow() {
        return RateStorage.isEnabled(appContext)
                && hasMinLaunches()
                && hasInstallDaysPassed()
                && hasReminderElapsed();
    }

    private boolean hasMinLaunches() {
        return RateStorage.getLaunchCount(appContext) >= minLaunches;
    }

    private boolean hasInstallDaysPassed() {
        final long installTime = RateStorage.getInstallTime(appContext);
        return hasElapsed(installTime, installDays);
    }

    private boolean hasReminderElapsed() {
        final long reminderTime = RateStorage.getReminderTime(appContext);
        return hasElapsed(reminderTime, reminderDays);
    }
}
