// Stand-in for the draglistview library's com.woxthebox.draglistview.swipe.ListSwipeItem: a row whose swipe view
// (attribute swipeViewId) follows a horizontal drag over the views behind it (leftViewId is shown while it moves
// right, rightViewId while it moves left). Let go past half the row's width, the row counts as swiped to that side
// and stays out; otherwise it slides back. The swipe listener of the DragListView holding the row hears the start,
// the distance and the end (LEFT, RIGHT or NONE). A touch that does not move sideways stays a tap on the row.
package com.woxthebox.draglistview.swipe;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.woxthebox.draglistview.DragListView;

public class ListSwipeItem extends RelativeLayout {

    public enum SwipeDirection {
        LEFT, RIGHT, LEFT_AND_RIGHT, NONE
    }

    private final int leftViewId, rightViewId, swipeViewId;
    private View leftView, rightView, swipeView;
    /**
     * No setter changes this in the stub, so every row swipes both ways. The library's
     * ListSwipeItem can be limited to one side with setSupportedSwipeDirection.
     */
    private SwipeDirection supportedDirection = SwipeDirection.LEFT_AND_RIGHT;
    private final int touchSlop;
    private float downX;
    private boolean swiping;

    public ListSwipeItem(Context context) {
        this(context, null);
    }

    public ListSwipeItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListSwipeItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        leftViewId = idAttribute(context, attrs, "leftViewId");
        rightViewId = idAttribute(context, attrs, "rightViewId");
        swipeViewId = idAttribute(context, attrs, "swipeViewId");
    }

    /** The view id given in the named attribute of the app's ListSwipeItem styleable, or -1. */
    private static int idAttribute(Context context, AttributeSet attrs, String name) {
        // The attribute is looked up by name in the app's resources. If the app declares none of
        // that name, the id stays -1, findViewById finds nothing and the row never swipes. The
        // library declares leftViewId, rightViewId and swipeViewId itself.
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || attr == 0) return -1;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        int id = a.getResourceId(0, -1);
        a.recycle();
        return id;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftView = findViewById(leftViewId);
        rightView = findViewById(rightViewId);
        swipeView = findViewById(swipeViewId);
        resetSwipe(false);
    }

    /** Puts the swipe view back over the row and hides what is behind it. */
    public void resetSwipe(boolean animate) {
        // The animate argument is ignored here and the swipe view jumps back at once. The
        // library's resetSwipe slides it back when animate is true.
        show(0f);
    }

    private void show(float dx) {
        if (swipeView != null) swipeView.setTranslationX(dx);
        if (leftView != null) leftView.setVisibility(dx > 0 ? VISIBLE : INVISIBLE);
        if (rightView != null) rightView.setVisibility(dx < 0 ? VISIBLE : INVISIBLE);
    }

    private ListSwipeHelper.OnSwipeListener listener() {
        for (ViewParent p = getParent(); p != null; p = p.getParent())
            if (p instanceof DragListView) return ((DragListView) p).getSwipeListener();
        return null;
    }

    private boolean allows(float dx) {
        switch (supportedDirection) {
            case LEFT_AND_RIGHT:
                return true;
            case LEFT:
                return dx < 0;
            case RIGHT:
                return dx > 0;
            default:
                return false;
        }
    }

    /** Starts a swipe once the finger has gone sideways past the touch slop. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (swiping || swipeView == null || Math.abs(dx) <= touchSlop || !allows(dx)) return swiping;
        swiping = true;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        ListSwipeHelper.OnSwipeListener l = listener();
        if (l != null) l.onItemSwipeStarted(this);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            swiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startSwipe(ev);
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            swiping = false;
        }
        if (!swiping) {
            if (action != MotionEvent.ACTION_MOVE || !startSwipe(ev)) return super.onTouchEvent(ev);
            // the row's own press (tap, long press) ends here
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        float dx = ev.getX() - downX;
        if (!allows(dx)) dx = 0f;
        ListSwipeHelper.OnSwipeListener l = listener();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                show(dx);
                if (l != null) l.onItemSwiping(this, dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                SwipeDirection swiped = action == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 2f
                        ? (dx > 0 ? SwipeDirection.RIGHT : SwipeDirection.LEFT) : SwipeDirection.NONE;
                show(swiped == SwipeDirection.NONE ? 0f : Math.signum(dx) * getWidth());
                if (l != null) l.onItemSwipeEnded(this, swiped);
                break;
        }
        return true;
    }
}
