/*
 * Builds, but does not show, an AlertDialog whose buttons depend on RateConfig flags. Each button
 * first performs its own action on RateStorage, then forwards the button code to the configured
 * listener, if there is one.
 */
package app.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The rating dialog: rate (opens the store page), later (asks again after the reminder days) and,
 * when enabled, never.
 */
final class RateDialog {

    static Dialog create(final Activity activity, final RateConfig config) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(config.getMessage(activity));
        // The title is set only when prompts are enabled; the message is always set.
        if (config.getPromptEnabled())
            builder.setTitle(config.getTitle(activity));
        if (config.getView() != null)
            builder.setView(config.getView());
        final RateListener listener = config.getListener();
        if (config.getShowRateOption()) {
            builder.setPositiveButton(config.getOkText(activity), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String pkg = activity.getPackageName();
                    // Uses the Amazon app store scheme for AMAZON and the market scheme for every
                    // other store, both keyed by this app's package name.
                    Uri uri = Uri.parse(config.getStore() == RateStore.AMAZON
                            ? "amzn://apps/android?p=" + pkg : "market://details?id=" + pkg);
                    // A failure to open the store, such as no app handling the link, is ignored,
                    // and the dialog still disables itself below.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                    }
                    RateStorage.setEnabled(activity, false);
                    if (listener != null)
                        listener.onClickButton(which);
                }
            });
        }
        if (config.getShowLater()) {
            builder.setNeutralButton(config.getCancelText(activity), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only records the current time and leaves rating enabled.
                    RateStorage.saveReminderTime(activity);
                    if (listener != null)
                        listener.onClickButton(which);
                }
            });
        }
        if (config.getNeverAskAgain()) {
            builder.setNegativeButton(config.getNoText(activity), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Same effect on storage as rating, but without opening the store.
                    RateStorage.setEnabled(activity, false);
                    if (listener != null)
                        listener.onClickButton(which);
                }
            });
        }
        return builder.create();
    }
}
