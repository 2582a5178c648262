/*
 * Maps a density bucket to the normal-screen scale, which is minScreenPx times a per-bucket ratio;
 * most buckets share the 4/1440 ratio.
 */
package app.util;

public class ScaleNormal {
    public static float scale(int bucket, float minScreenPx) {
        // Buckets with no case, such as 2 and 20, take the default ratio. Example: bucket 12 with
        // minScreenPx 1080 gives 1080 × 3/1080 = 3.0.
        switch (bucket) {
            case 0: return minScreenPx * 4.0f/1440f;
            case 1: return minScreenPx * 1.25f/480f;
            case 3: return minScreenPx * 1.50f/540f;
            case 4: return minScreenPx * 4.0f/1440f;
            case 5: return minScreenPx * 2.0f/720f;
            case 6: return minScreenPx * 4.0f/1440f;
            case 7: return minScreenPx * 2.25f/800f;
            case 8: return minScreenPx * 4.0f/1440f;
            case 9: return minScreenPx * 4.0f/1440f;
            case 10: return minScreenPx * 2.85f/1028f;
            case 11: return minScreenPx * 3.0f/1080f;
            case 12: return minScreenPx * 3.0f/1080f;
            case 13: return minScreenPx * 4.0f/1440f;
            case 14: return minScreenPx * 4.0f/1440f;
            case 15: return minScreenPx * 4.0f/1440f;
            case 16: return minScreenPx * 4.0f/1440f;
            default: return minScreenPx * 4.0f/1440f;
        }
    }
}
