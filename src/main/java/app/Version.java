package app;

import ada.Info.InfoLib;

import android.app.Activity;
import android.content.Context;

import app.city.WeatherData;
import app.util.WeatherUtils;

/**
 * The purchase-dependent choices of the widget configuration screen, and the city's name in the
 * user's language.
 */
public class Version {

    /**
     * The lock/purchase view is shown to a user who has not paid (WidgetConfigActivity's condition).
     */
    public static boolean showAppPromo(Activity a) {
        return (!InfoLib.isVersion(a) && WeatherUtils.isFlagAvailable("version", a)) || WeatherApp.isLocked(a);
    }

    /**
     * The screen stays open while it is paused for the purchase flow.
     */
    public static boolean keepOnPause(Activity a) {
        return WeatherUtils.isFlagAvailable("version", a) && !InfoLib.isVersion(a);
    }

    /**
     * No localized city names are kept apart from the record's own names, so there is none.
     */
    public static String getLocalizedName(WeatherData city, Context c) {
        return null;
    }
}
