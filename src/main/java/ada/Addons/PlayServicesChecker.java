/*
 * Records whether Google Play services, or the alternative checked by the amazonAvailable flag,
 * can be used, in two static flags that the getters read. checkServices resets both flags and
 * tests Play services first. It probes the alternative only when Play services is missing, so the
 * two flags are never both true after it runs. checkPlayServices only ever raises the Play flag,
 * and it shows the library's error dialog for problems the user can fix.
 */
package ada.Addons;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.WeatherApp;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesChecker
{

    static boolean playServicesAvailable = false;
    static boolean amazonAvailable = false;

    public static boolean isPlayServicesAvailable(){

        return PlayServicesChecker.playServicesAvailable;

    }

    public static boolean isAmazonAvailable(){

        return PlayServicesChecker.amazonAvailable;

    }
    /**
     * This never resets playServicesAvailable to false, so an earlier true stays set.
     */
    public static void checkPlayServices(Context mContext)
    {

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(mContext);

        if(resultCode== ConnectionResult.SUCCESS){

            PlayServicesChecker.playServicesAvailable = true;
        }

        // When the alternative is already known to be available, no Play services error dialog is
        // shown.
        if(amazonAvailable==true)
            return;

        // Only the update-required, missing, invalid and disabled codes show a dialog. It is
        // attached to WeatherApp.activity(), not mContext, and uses request code 0.
        if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || resultCode == ConnectionResult.SERVICE_MISSING || resultCode == ConnectionResult.SERVICE_INVALID || resultCode == ConnectionResult.SERVICE_DISABLED)
        {
            Dialog dialog = apiAvailability.getErrorDialog(WeatherApp.activity(), resultCode, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                }
            });
            dialog.show();
        }
    }

    /**
     * Both flags are cleared first, so the result shows only this check.
     */
    public static void checkServices(Context mContext){

        playServicesAvailable = false;
        amazonAvailable = false;

        try {

            //check for play-services
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(mContext);

            if(resultCode == ConnectionResult.SUCCESS){

                PlayServicesChecker.playServicesAvailable = true;

                // Returning here skips the second probe, so amazonAvailable stays false whenever
                // Play services is present.
                return;
            }

        }catch (Exception | OutOfMemoryError er){

            PlayServicesChecker.playServicesAvailable = false;
        }

        try {

            //check for amazon mapping

            int x = com.amazon.geo.mapsv2.b.a_2.b(WeatherApp.activity());

            // Only a return value of 0 sets amazonAvailable. Any other value or an exception
            // leaves it false.
            if (x == 0) {

                amazonAvailable = true;

            }

        }catch (Exception | OutOfMemoryError ex){

            amazonAvailable = false;

        }



    }

}
