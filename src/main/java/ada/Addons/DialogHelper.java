/*
 * Shows toasts, a single shared progress dialog, alert dialogs and Google Play services error
 * dialogs, always on the main thread. Each public entry point checks whether the caller is on the
 * main looper, then either runs the work directly or posts it there. The progress dialog lives in
 * one static field: showProgress fills it only when it is empty, and dismissProgress cancels and
 * clears it. The canned alerts get the current activity from WeatherApp, look up their text by
 * resource name, and route through showAlert or showAlertSafe to showMessage.
 */
package ada.Addons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import app.WeatherApp;
import app.ResourceIds;
import app.util.WeatherUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class DialogHelper {
    /**
     * One shared progress dialog. showProgress does nothing while one exists.
     */
    private static ProgressDialog progressDialog;

    public static void showToast(final Context context, final String message) {
        // Posting to the main looper lets this be called from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        final Runnable r = new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();

            }

        };
        handler.post(r);
    }

    public static int getThemeStyle() {
        int style;

        // Below API 23 the Holo light theme is used, otherwise the Material light alert theme.
        if (android.os.Build.VERSION.SDK_INT < 23)
            style = AlertDialog.THEME_HOLO_LIGHT;
        else
            style = android.R.style.Theme_Material_Light_Dialog_Alert;
        return style;
    }

    static void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            // Cleared even when the dialog was not showing, so the next showProgress builds a new
            // one.
            progressDialog = null;
        } catch (Exception | OutOfMemoryError e) {
            progressDialog = null;
        }
    }

    public static void hideProgress() {
        // Runs directly on the main thread and posts to it from any other thread.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            dismissProgress();
        } else {

            Handler handler = new Handler(Looper.getMainLooper());
            final Runnable r = new Runnable() {
                public void run() {
                    dismissProgress();
                }

            };
            handler.post(r);
        }
    }

    /**
     * Must run on the main thread, which is why callers go through showProgressSafe. The dialog is
     * indeterminate and cannot be cancelled by the user, so only hideProgress removes it. A call
     * made while a dialog already exists keeps that dialog's original title and message.
     */
    static void showProgress(final String title, final String message,
                             final Activity activity) {
        try {
            int style = getThemeStyle();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity, style);
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } catch (Exception | OutOfMemoryError e) {
            // Cleared on failure so that a later call can try again.
            progressDialog = null;
        }
    }

    /**
     * Off the main thread the call only posts and returns at once, so the dialog may appear after
     * this method has returned. A later hideProgress that is also posted runs after it, because
     * posts to the same looper run in order.
     */
    public static void showProgressSafe(final String title,
                                        final String message, final Activity activity) {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            showProgress(title, message, activity);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            final Runnable r = new Runnable() {
                public void run() {
                    showProgress(title, message, activity);
                }

            };
            handler.post(r);
        }
    }

    /**
     * A new builder and dialog are made on every call, so several alerts can stack. Unlike the
     * progress dialog, no shared state limits them.
     */
    static void showMessage(final String title, final String message,
                            final Activity activity, final boolean withSettings) {

        int style = getThemeStyle();


        if (activity == null)
            return;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, style);


        alertDialogBuilder.setCancelable(false);

        // With withSettings, "Ok" also opens the location settings, while the positive button only
        // closes the dialog.
        alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (withSettings) {

                    // The dialog is already cancelled at this point, so if the settings screen
                    // cannot be started, the user is left with nothing on screen.
                    try {

                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        WeatherApp.activity().startActivity(intent);

                    } catch (Exception ex) {
                    }
                }
            }
        });


        if (withSettings) {
            alertDialogBuilder.setPositiveButton(activity.getResources().getString(app.ResourceIds.getStringResId("wp_cancel")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }


        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        AlertDialog dialog = alertDialogBuilder.create();

        if (dialog.isShowing()) {

            dialog.dismiss();

        }

        // Any exception from show is swallowed, so an alert that cannot be displayed is dropped
        // without notice.
        try {

            dialog.show();

        } catch (java.lang.Exception ex) {


        }

    }

    public static void showAlert(final String title, final String message,
                                 final Activity activity) {

        showAlertSafe(title, message, activity, false);
    }

    /**
     * A null activity is rejected here, before anything is posted, so a posted runnable never
     * carries a null activity.
     */
    public static void showAlertSafe(final String title, final String message,
                                     final Activity activity, final boolean withSettings) {
        if (activity == null)
            return;

        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            showMessage(title, message, activity, withSettings);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            final Runnable r = new Runnable() {
                public void run() {
                    showMessage(title, message, activity, withSettings);
                }

            };
            handler.post(r);
        }


    }

    public static void showConnectionError() {

        Activity act = WeatherApp.activity();


        if (act == null)
            return;

        // The connection error is the only canned alert that checks isAppInBackground. The city
        // and permission alerts are shown whatever state the app is in.
        if (!WeatherUtils.isAppInBackground(act)) {

            // The text is read through act, but the dialog's activity comes from a second
            // WeatherApp.activity() call. The title is null, so the alert shows only a message.
            DialogHelper.showAlert(null, act.getResources().getString(ResourceIds.getStringResId("key_alert_connection_error_text")), WeatherApp.activity());
        }
    }


    public static void showCityExists() {

        Activity act = WeatherApp.activity();


        if (act == null)
            return;

        // Same pattern as the connection error: a null title and a resource string looked up by
        // its name.
        DialogHelper.showAlert(null, act.getResources().getString(ResourceIds.getStringResId("key_alert_city_exists_text")), WeatherApp.activity());


    }

    public static void showCityLimit() {

        Activity act = WeatherApp.activity();


        if (act == null)
            return;

        // The limit of 100 is placed between the two resource strings.
        DialogHelper.showAlert(null, act.getResources().getString(ResourceIds.getStringResId("key_alert_city_limit_text")) + " 100 " + act.getResources().getString(ResourceIds.getStringResId("key_alert_city_limit_text_2")), WeatherApp.activity());


    }

    public static void showCityNotFound() {

        Activity act = WeatherApp.activity();


        if (act == null)
            return;

        DialogHelper.showAlert(null, act.getResources().getString(ResourceIds.getStringResId("key_alert_city_no_text")), WeatherApp.activity());


    }

    public static void showLocationPermission() {

        Activity act = WeatherApp.activity();


        if (act == null)
            return;

        // withSettings is true, so this alert gets an "Ok" button that opens the location settings
        // and a cancel button that only closes it.
        DialogHelper.showAlertSafe(null, act.getResources().getString(ResourceIds.getStringResId("key_permission_message_location")), WeatherApp.activity(), true);


    }


    /**
     * result must not be null, because its error code is read before any other check.
     */
    public static void showPlayServicesError(ConnectionResult result, DialogInterface.OnCancelListener cancelListener, Context context) {
        showPlayServicesErrorCode(result.getErrorCode(), cancelListener, context);
    }

    /**
     * Returns silently when context is null. context is cast to Activity, and any failure,
     * including a null dialog from getErrorDialog, is swallowed.
     */
    public static void showPlayServicesErrorCode(int resultCode, DialogInterface.OnCancelListener cancelListener, Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        if (apiAvailability == null) {
            return;
        }

        if (context == null) {
            return;
        }

        // With no listener, the overload without a cancel listener is used. The 0 is the request
        // code passed to getErrorDialog in both branches.
        if (cancelListener == null) {
            try {
                // A context that is not an Activity throws ClassCastException here, and the catch
                // ignores it, so nothing is shown.
                apiAvailability.getErrorDialog((Activity) context, resultCode, 0).show();
            } catch (Exception ex) {


            }
            return;
        }

        try {
            apiAvailability.getErrorDialog((Activity) context, resultCode, 0, cancelListener).show();
        } catch (Exception ex) {


        }
    }

}
