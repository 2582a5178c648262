// Stand-in for the support library's ViewCompat under its obfuscated name android.support.v4.view.s.
package android.support.v4.view;

import android.view.View;

public class s {

    /** setElevation */
    public static void a(View view, float elevation) {
        view.setElevation(elevation);
    }
}
