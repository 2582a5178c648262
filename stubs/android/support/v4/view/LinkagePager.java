// Stand-in for the third-party android.support.v4.view.LinkagePager: only its page transformer interface (obfuscated f) is used.
package android.support.v4.view;

import android.view.View;

public class LinkagePager {

    /** PageTransformer: transformPage(View, float) */
    public interface f {
        void a(View page, float position);
    }
}
