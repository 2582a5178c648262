/*
 * markInitialized sets a static initialized flag, and clearState does nothing.
 */
package ada.Addons;

import android.content.Context;

public class AppStartup
{

    static boolean initialized = false;

    public static void markInitialized(Context context) {

        try
        {

            initialized = true;

        }catch (Exception | OutOfMemoryError ex)
        {

            initialized = false;

        }

    }

    public static void clearState(){}

}
