// Stand-in for recyclerview-v7's android.support.v7.widget.LinearLayoutManager: a vertical list (the stand-in RecyclerView's only layout).
package android.support.v7.widget;

import android.content.Context;

/**
 * It does no layout here; the list stacks its own rows, unlike recyclerview's manager.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
