// Stand-in for the support library's FastOutSlowInInterpolator under its obfuscated name android.support.v4.view.b.b_2.
package android.support.v4.view.b;

import android.view.animation.PathInterpolator;

public class b_2 extends PathInterpolator {

    public b_2() {
        super(0.4f, 0f, 0.2f, 1f);
    }
}
