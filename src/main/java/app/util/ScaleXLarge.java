/*
 * Returns minScreenPx times 4/1440 as the extra-large-screen scale, ignoring the bucket.
 */
package app.util;

public class ScaleXLarge {
    public static float scale(int bucket, float minScreenPx) {
        return minScreenPx * 4.0f/1440f;
    }
}
