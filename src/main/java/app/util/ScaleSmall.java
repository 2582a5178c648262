/*
 * Small-screen scale: buckets 0, 1, 3, 7, 12 and 15 each have their own ratio, and every other
 * bucket gets minScreenPx × 4/1440.
 */
package app.util;

public class ScaleSmall {
    public static float scale(int bucket, float minScreenPx) {
        switch (bucket) {
            case 0: return minScreenPx * 0.65f/240f;
            case 1: return minScreenPx * 0.90f/360f;
            case 3: return minScreenPx * 1.35f/480f;
            case 7: return minScreenPx * 1.75f/600f;
            case 12: return minScreenPx * 2.20f/768f;
            case 15: return minScreenPx * 3.50f/1200f;
        }

        return minScreenPx * 4.0f/1440f;
    }
}
