// Stand-in for the support library's android.support.v4.app.Fragment (only its view is read).
package android.support.v4.app;

import android.view.View;

public class Fragment {
    View mView;

    public View getView() {
        return mView;
    }
}
