/*
 * Returns minScreenPx times 4/1440 as the large-screen scale, whatever the bucket.
 */
package app.util;

public class ScaleLarge {
    public static float scale(int bucket, float minScreenPx) {
        return minScreenPx * 4.0f/1440f;
    }
}
