// Stand-in for the Amazon Maps API v2 runtime availability check (obfuscated b.a_2):
// b(context) answers 1 (runtime missing; 0 would mean available), as on a device without it; a
// test may set 0 in `result`.
package com.amazon.geo.mapsv2.b;

import android.content.Context;

public final class a_2 {
    public static int result = 1;

    public static int b(Context context) {
        return result;
    }
}
