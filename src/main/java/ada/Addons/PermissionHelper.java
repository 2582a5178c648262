/*
 * Runs runtime permission requests for write storage and fine location. It keeps granted and
 * denied callbacks per request code in the single instance that initialize creates.
 * requestPermission stores the callbacks and then fires the granted callback at once, requests
 * directly, or first shows a rationale dialog. The system result must be passed to
 * onPermissionResult, which looks the callbacks up by code. Every callback runs on a new
 * background thread, so UI work inside one must be posted to the main thread.
 */
package ada.Addons;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;

import java.util.HashMap;

/**
 * Manages Android runtime permission requests for the main activity.
 */
public class PermissionHelper
{

    /**
     * Keyed by request code, so a new request with the same code replaces the earlier callbacks.
     */
    private HashMap<Integer, Runnable> grantedCallbacks = new HashMap<>();
    private HashMap<Integer, Runnable> deniedCallbacks = new HashMap<>();

    private static PermissionHelper instance;

    /**
     * Must run before any other method. With a null instance the later methods throw, their
     * catches swallow it, and nothing happens. The activity argument is unused.
     */
    public static void initialize(Activity activity) {

        instance = new PermissionHelper();
    }

    // ---------------------------------------------------------------
    // Permission result dispatch
    // ---------------------------------------------------------------

    public static void onPermissionResult(int requestCode, String[] permissions, int[] grantResults)
    {
        try {

            // Only the first result is checked. A null or empty array counts as denied, though an
            // empty array throws inside the try and no callback runs.
            if (grantResults == null || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                if (instance.deniedCallbacks.containsKey(requestCode)) {

                    Runnable r = instance.deniedCallbacks.get(requestCode);

                    if (r != null)
                        new Thread(r).start();
                }

                return;
            }

            if (instance.grantedCallbacks.containsKey(requestCode)) {

                Runnable r = instance.grantedCallbacks.get(requestCode);

                if (r != null)
                    new Thread(r).start();
            }

        } catch (Exception | OutOfMemoryError ex) { }
    }

    // ---------------------------------------------------------------
    // Storage permission
    // ---------------------------------------------------------------

    public static void requestWriteStorage(Runnable onGranted, Runnable onDenied)
    {
        try {

            RootActivity activity = WeatherApp.activity();
            if (activity == null) return;

            Resources res = activity.getResources();
            // The message and button labels come from string resources looked up by name.
            String msg = res.getString(ResourceIds.getStringResId(activity, "key_permission_message_write"));
            String ok  = res.getString(ResourceIds.getStringResId(activity, "key_permission_ok"));
            String cancel  = res.getString(ResourceIds.getStringResId(activity, "key_permission_cancel"));

            requestPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    msg, ok, cancel, 16248523,
                    onGranted, onDenied
            );

        } catch (Exception | OutOfMemoryError ex) { }
    }

    // ---------------------------------------------------------------
    // Location permission
    // ---------------------------------------------------------------

    public static void requestLocation(Runnable onGranted, Runnable onDenied)
    {
        try {

            RootActivity activity = WeatherApp.activity();
            if (activity == null) return;

            Resources res = activity.getResources();
            String msg = res.getString(ResourceIds.getStringResId(activity, "key_permission_message_location"));
            String ok  = res.getString(ResourceIds.getStringResId(activity, "key_permission_ok"));
            String cancel  = res.getString(ResourceIds.getStringResId(activity, "key_permission_cancel"));

            requestPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    msg, ok, cancel, 16248522,
                    onGranted, onDenied
            );

        } catch (Exception | OutOfMemoryError ex) { }
    }

    // ---------------------------------------------------------------
    // Core: check permission, show rationale if needed, or request
    // ---------------------------------------------------------------

    private static void requestPermission(
            final String permission,
            final String message,
            String okLabel,
            String cancelLabel,
            final int requestCode,
            final Runnable onGranted,
            final Runnable onDenied)
    {
        try {

            RootActivity activity = WeatherApp.activity();
            if (activity == null) return;

            // Callbacks are stored before the grant check, so they stay in place for the later
            // system result.
            if (onGranted != null)
                PermissionHelper.instance.grantedCallbacks.put(requestCode, onGranted);

            if (onDenied != null)
                PermissionHelper.instance.deniedCallbacks.put(requestCode, onDenied);

            // Already granted — fire immediately
            if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            {
                // When the permission is already held, no system request is made and onGranted
                // runs at once on a new thread.
                if (onGranted != null)
                    new Thread(onGranted).start();

                return;
            }

            // No rationale needed — request directly
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            {
                // When no rationale is needed, the system dialog is requested directly and its
                // result comes back through onPermissionResult.
                ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
                return;
            }

            // Denied before — show rationale dialog, then request
            final RootActivity act = activity;

            // Below API 23 the raw theme value 3 is passed. From API 23 the Material light alert
            // style is used.
            int themeId = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    ? 3
                    : android.R.style.Theme_Material_Light_Dialog_Alert;

            AlertDialog.Builder builder = new AlertDialog.Builder(act, themeId);

            builder.setMessage(message)
                    .setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {

                                // Re-fetch activity in case it changed
                                RootActivity current = WeatherApp.activity();
                                // The dialog may outlive the activity that showed it, so the
                                // current activity is read again. If it is null, nothing is
                                // requested.
                                if (current == null) return;

                                ActivityCompat.requestPermissions(
                                        current,
                                        new String[] { permission },
                                        requestCode
                                );

                            } catch (Exception | OutOfMemoryError e) { }
                        }
                    })
                    .setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {

                                // Cancelling the rationale runs onDenied directly, with no system
                                // request.
                                if (onDenied != null)
                                    new Thread(onDenied).start();

                            } catch (Exception | OutOfMemoryError e) { }
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

        } catch (Exception | OutOfMemoryError ex) { }
    }

    // ---------------------------------------------------------------
    // Permission queries
    // ---------------------------------------------------------------

    public static boolean hasLocationPermission() {

        // Only ACCESS_FINE_LOCATION is checked. Coarse location alone counts as not granted.
        return isPermissionGranted("android.permission.ACCESS_FINE_LOCATION");
    }

    private static boolean isPermissionGranted(String permissionName)
    {
        try {

            RootActivity activity = WeatherApp.activity();
            if (activity == null) return false;

            // checkCallingOrSelfPermission checks this app's own grant here. Any failure or a null
            // activity gives false.
            return activity.checkCallingOrSelfPermission(permissionName)
                    == PackageManager.PERMISSION_GRANTED;

        } catch (Exception | OutOfMemoryError ex) {
            return false;
        }
    }
}
