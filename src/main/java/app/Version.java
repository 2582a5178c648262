/*
 * getLocalizedName always returns null, whatever city and context it gets, so callers must handle
 * a null name.
 */
package app;

import android.content.Context;

import app.city.WeatherData;

/**
 * The city's name in the user's language.
 */
public class Version {

    /**
     * No localized city names are kept apart from the record's own names, so there is none.
     */
    public static String getLocalizedName(WeatherData city, Context c) {
        return null;
    }
}
