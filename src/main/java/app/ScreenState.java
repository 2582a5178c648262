package app;

/**
 * Screen state variables.
 */
public class ScreenState
{
    // Current screen type
    public static ScreenNav.ScreenType currentScreen = ScreenNav.ScreenType.SCREEN_NONE;

    // Previous screen type
    public static ScreenNav.ScreenType previousScreen = ScreenNav.ScreenType.SCREEN_NONE;

    // Set for displays with an aspect ratio above 1.8
    public static boolean isTallScreen = false;

    public static boolean isBusy = false;
}
