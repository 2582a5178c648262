/*
 * Both methods write the given message to the Android error log under one fixed tag.
 */
package ada.log;

import android.util.Log;

public class Logger {

    public static void logError(String message){
        Log.e("Weather Now", message);
    }

    public static void logMessage(String message){
        Log.e("Weather Now", message);
    }
}
