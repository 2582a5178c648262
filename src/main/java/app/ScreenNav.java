/*
 * Two enums only: ScreenType names the screen states passed to WeatherApp.showScreen and
 * AdManager.layoutForScreen, and ScreenRequest picks the slide direction BaseScreen uses.
 */
package app;

/**
 * The screens the app shows, and the side a screen slides in from.
 */
public class ScreenNav {

    public enum ScreenType {
        SCREEN_NONE, SCREEN_RUN, SCREEN_HOME, SCREEN_FORECAST, SCREEN_MAPS, SCREEN_CITIES,
        SCREEN_CITIES_FROM_SEARCH, SCREEN_SEARCH, SCREEN_SETTINGS, SCREEN_ALERTS_IN,
        SCREEN_ALERTS_OUT, SCREEN_F_ON, SCREEN_F_OFF
    }

    public enum ScreenRequest {
        FROM_LEFT_TO_RIGHT, FROM_RIGHT_TO_LEFT
    }
}
