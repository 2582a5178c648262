/*
 * Holds app-wide static values: timing intervals in milliseconds, a boolean switch, the platform
 * line separator, pi as double and float, ARGB color ints parsed from hex strings and a zero
 * point. The timing fields and the switch are non-final statics, so a write from any code changes
 * them for every later reader.
 */
package app;

import android.graphics.Color;
import android.graphics.PointF;

public class AppConstants {
    public static int initialDelayMs = 2000;
    public static int retryDelayMs  = 2000;
    public static int pollIntervalMs        = 5000;
    public static int timeoutMs         = 10000;
    public static int fadeDelayMs           = 5000;
    public static int longTimeoutMs   = 10000;
    public static int maxTimeoutMs    = 10000;
    public static int sessionTimeoutMs  = 20000;
    public static boolean enabled            = false;

    /**
     * Read once, when the class initializes, from the platform's line.separator property.
     */
    public static final String lineSeparator = System.getProperty("line.separator");
    public static double doublePi = Math.PI;
    public static float floatPi = (float)Math.PI;

    public static final int colorAmber = Color.parseColor("#FFBF00");
    public static final int colorSky = Color.parseColor("#72C9FF");
    public static final int colorWhite = Color.parseColor("#FFFFFF");
    public static final int colorRed = Color.parseColor("#D0011B");
    public static final int colorBlue = Color.parseColor("#4990E2");
    public static final int colorIce = Color.parseColor("#CDF3FF");

    public static final android.graphics.PointF origin = new PointF(0, 0);

    public static final int colorIosBlue = Color.parseColor("#007aff");
}
