/*
 * Sets up the rating prompt through the shared RateManager instance and later asks it to show the
 * dialog. showRateDialog picks the store from InstallerDetector and ends its builder chain with
 * recordLaunch. promptRate posts RateManager.showIfNeeded to the UI thread of the current
 * RootActivity. showCount is zeroed on setup and counted up on each prompt.
 */
package ada.Addons;

import android.app.Activity;
import android.content.Context;

import ada.log.Logger;
import app.RootActivity;
import app.WeatherApp;
import app.rate.RateListener;
import app.rate.RateManager;
import app.rate.RateStore;

public class RateHelper {

    static int showCount;

    public static void showRateDialog(Activity activity) {

        try {

            showCount = 0;

            // Only an installer reported as AMAZONAPPSTORE selects RateStore.AMAZON; GOOGLEPLAY,
            // UNKNOWN and SAMSUNG all end up with RateStore.GOOGLEPLAY and identical settings.
            int type = InstallerDetector.getInstallerType(activity);

            if (type == InstallerDetector.AMAZONAPPSTORE) {

                // Thresholds passed are 7 days since install, 5 launches and 7 days between
                // reminders, and the listener ignores button results; recordLaunch comes last, so
                // every setting is applied before it runs.
                RateManager.getInstance((Context) activity)
                        .setStore(RateStore.AMAZON)
                        .setInstallDays(7)
                        .setMinLaunches(5)
                        .setReminderDays(7)
                        .setPromptEnabled(true)
                        .setForced(false)
                        .setNeverAskAgain(false)
                        .setListener(new RateListener() {
                            @Override
                            public void onClickButton(int result) {
                            }
                        })
                        .recordLaunch();

                // Returning here keeps the fallback configuration below from running a second
                // recordLaunch for the same call.
                return;

            }

            if (type == InstallerDetector.GOOGLEPLAY) {

                RateManager.getInstance((Context) activity)
                        .setStore(RateStore.GOOGLEPLAY)
                        .setInstallDays(7)
                        .setMinLaunches(5)
                        .setReminderDays(7)
                        .setPromptEnabled(true)
                        .setForced(false)
                        .setNeverAskAgain(false)
                        .setListener(new RateListener() {
                            @Override
                            public void onClickButton(int result) {
                            }
                        })
                        .recordLaunch();

                return;

            }

            // unknown or other installers

            RateManager.getInstance((Context) activity)
                    .setStore(RateStore.GOOGLEPLAY)
                    .setInstallDays(7)
                    .setMinLaunches(5)
                    .setReminderDays(7)
                    .setPromptEnabled(true)
                    .setForced(false)
                    .setNeverAskAgain(false)
                    .setListener(new RateListener() {
                        @Override
                        public void onClickButton(int result) {
                        }
                    })
                    .recordLaunch();

        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }

    }

    public static void promptRate(){
        Logger.logError("myrate show");
        showCount++;

        try {
            final RootActivity parent = WeatherApp.activity();
            // With no current activity the prompt is skipped, though showCount has already been
            // incremented.
            if (parent != null) {
                // Called from the texture check's worker thread; the dialog needs the UI thread.
                parent.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Errors from showIfNeeded are caught inside the posted runnable,
                            // because the outer try cannot catch anything thrown later on the UI
                            // thread.
                            RateManager.showIfNeeded(parent);
                        } catch (Exception e) {
                        }
                    }
                });

            }
        } catch (Exception e) {
        }
    }


}
