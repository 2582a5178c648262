/*
 * Declares a static orientation listener; initOrientation's empty body never assigns it.
 */
package app;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationHelper {

    static OrientationEventListener orientationListener;

    public static void initOrientation(Context context) {
    }

}
