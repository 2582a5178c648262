// Stand-in for Google Play services' GoogleApiAvailability: Play services are reported present
// (SUCCESS), as on a device with them; a test may set another code in `result`. The error dialog
// says they are not available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** The answer of isGooglePlayServicesAvailable. */
    public static int result = ConnectionResult.SUCCESS;

    public int isGooglePlayServicesAvailable(Context context) {
        return result;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return getErrorDialog(activity, errorCode, requestCode, null);
    }

    /**
     * requestCode is unused, and the dialog only shows the code with an OK button; the library's
     * dialog offers to install or update Play services.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity)
                .setMessage("Play services are not available on this device (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .setOnCancelListener(cancelListener)
                .create();
    }
}
