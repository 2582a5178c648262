// Stand-in for the draglistview library's com.woxthebox.draglistview.DragListView: a frame holding one
// DragItemRecyclerView that shows the adapter's rows. Dragging a row by its grab view (or moveItem) reorders the
// adapter's items and tells the DragListListener (started, dragging, ended with the old and new position); rows
// that are ListSwipeItems report their swipes to the swipe listener.
package com.woxthebox.draglistview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.woxthebox.draglistview.swipe.ListSwipeHelper;

public class DragListView extends FrameLayout {

    public interface DragListListener {
        void onItemDragStarted(int position);

        void onItemDragging(int itemPosition, float x, float y);

        void onItemDragEnded(int fromPosition, int toPosition);
    }

    private final DragItemRecyclerView mRecyclerView;
    private DragListListener mDragListListener;
    private ListSwipeHelper.OnSwipeListener mSwipeListener;
    boolean canDragHorizontally = true;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecyclerView = new DragItemRecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * hasFixedItemSize is ignored; the library passes it to the RecyclerView's setHasFixedSize.
     */
    public void setAdapter(DragItemAdapter adapter, boolean hasFixedItemSize) {
        mRecyclerView.setAdapter(adapter);
    }

    public DragItemAdapter getAdapter() {
        return (DragItemAdapter) mRecyclerView.getAdapter();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        mRecyclerView.setLayoutManager(layout);
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
    }

    public void setDragListListener(DragListListener listener) {
        mDragListListener = listener;
    }

    /** Rows that are ListSwipeItems can then be swiped; the listener hears their swipes. */
    public void setSwipeListener(ListSwipeHelper.OnSwipeListener swipeListener) {
        mSwipeListener = swipeListener;
    }

    public ListSwipeHelper.OnSwipeListener getSwipeListener() {
        return mSwipeListener;
    }

    /** A whole drag of the item at fromPosition to toPosition: reorders the adapter and tells the listener. */
    public void moveItem(int fromPosition, int toPosition) {
        onDragStarted(fromPosition);
        onDragEnded(fromPosition, toPosition);
    }

    void onDragStarted(int position) {
        if (mDragListListener != null) mDragListListener.onItemDragStarted(position);
    }

    void onDragging(int position, float x, float y) {
        if (mDragListListener != null) mDragListListener.onItemDragging(position, x, y);
    }

    void onDragEnded(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) getAdapter().changeItemPosition(fromPosition, toPosition);
        if (mDragListListener != null) mDragListListener.onItemDragEnded(fromPosition, toPosition);
    }
}
