// Stand-in for the draglistview library's com.woxthebox.draglistview.DragItemRecyclerView: the list inside a
// DragListView. A touch that starts on a row's grab view drags that row: it follows the finger and, when let go,
// the row moves to the row the finger was over at its last move (as DragListView.moveItem does).
package com.woxthebox.draglistview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DragItemRecyclerView extends RecyclerView {
    private int dragPosition = -1;
    private int overPosition = -1; // the row under the finger at the last move
    private float dragDownX, dragDownY;

    public DragItemRecyclerView(Context context) {
        super(context);
    }

    public DragItemRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The row under y (in this view's coordinates): the last row for a point below them all. */
    private int rowAt(float y) {
        float contentY = y + getScrollY();
        for (int i = 0; i < getChildCount(); i++)
            if (contentY < getChildAt(i).getBottom()) return i;
        return getChildCount() - 1;
    }

    /** The row whose grab view is under (x, y), or -1. */
    private int grabbedRow(float x, float y) {
        int row = rowAt(y);
        if (row < 0) return -1;
        ViewHolder holder = getChildViewHolder(getChildAt(row));
        View grab = holder instanceof DragItemAdapter.ViewHolder ? ((DragItemAdapter.ViewHolder) holder).mGrabView : null;
        if (grab == null) return -1;
        Rect r = new Rect();
        grab.getDrawingRect(r);
        offsetDescendantRectToMyCoords(grab, r);
        return r.contains((int) x + getScrollX(), (int) y + getScrollY()) ? row : -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragPosition = grabbedRow(ev.getX(), ev.getY());
            if (dragPosition >= 0) {
                overPosition = dragPosition;
                dragDownX = ev.getX();
                dragDownY = ev.getY();
                list().onDragStarted(dragPosition);
                return true;
            }
        }
        return dragPosition >= 0 || super.onInterceptTouchEvent(ev);
    }

    /**
     * Other rows stay put and the list does not scroll near its edges while dragging; the library
     * shifts rows as the dragged one passes them and scrolls automatically.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition < 0) return super.onTouchEvent(ev);
        View row = getChildAt(dragPosition);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float x = list().canDragHorizontally ? ev.getX() - dragDownX : 0f;
                row.setTranslationX(x);
                row.setTranslationY(ev.getY() - dragDownY);
                overPosition = rowAt(ev.getY());
                list().onDragging(dragPosition, x, ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                row.setTranslationX(0f);
                row.setTranslationY(0f);
                int from = dragPosition;
                dragPosition = -1;
                list().onDragEnded(from, ev.getActionMasked() == MotionEvent.ACTION_UP ? overPosition : from);
                break;
        }
        return true;
    }

    private DragListView list() {
        return (DragListView) getParent();
    }
}
