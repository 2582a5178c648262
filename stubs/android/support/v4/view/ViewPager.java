// Stand-in for the support library's android.support.v4.view.ViewPager, over the framework: shows its adapter's
// current page and offscreenPageLimit pages on each side, one page width apart; setCurrentItem and a horizontal
// swipe switch the page (smoothly or at once) and tell the OnPageChangeListeners; the PageTransformer is applied
// to every page whenever the pages move. a(OnPageChangeListener) is the obfuscated addOnPageChangeListener.
package android.support.v4.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private PagerAdapter adapter;
    private int currentItem;
    private int offscreenLimit = 1;
    private int pageMargin;
    private PageTransformer transformer;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    /** position -> the adapter's key object of each page that exists */
    private final SparseArray<Object> items = new SparseArray<>();
    private int scrollState = SCROLL_STATE_IDLE;
    private ValueAnimator settle;
    private final int touchSlop;
    private final int flingDistance;
    private float downX, downY, lastX;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        flingDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (int i = 0; i < items.size(); i++)
                this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            items.clear();
        }
        this.adapter = adapter;
        currentItem = 0;
        scrollTo(0, 0);
        populate();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem && items.size() != 0 && !dragging) return;
        setCurrentItemInternal(item, smoothScroll);
    }

    /** Pages kept on each side of the current one; below 1 counts as 1. */
    public void setOffscreenPageLimit(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
    }

    public void setPageMargin(int marginPixels) {
        pageMargin = marginPixels;
        requestLayout();
    }

    /**
     * reverseDrawingOrder is ignored in this stub, so pages draw in the order they were added; the
     * support ViewPager draws them in reverse position order when it is true.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.transformer = transformer;
        transformPages();
    }

    /** addOnPageChangeListener */
    public void a(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll) {
        boolean selected = item != currentItem;
        currentItem = item;
        populate();
        if (selected)
            for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageSelected(item);
        int dest = item * stride();
        if (settle != null) settle.cancel();
        if (!smoothScroll || getWidth() == 0 || getScrollX() == dest) {
            scrollTo(dest, 0);
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        // A smooth scroll always lasts 250 ms in this stub; the support ViewPager scales the time
        // with page distance and fling speed, up to 600 ms.
        settle = ValueAnimator.ofInt(getScrollX(), dest).setDuration(250);
        settle.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
        settle.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                settle = null;
                if (!cancelled) setScrollState(SCROLL_STATE_IDLE);
            }
        });
        settle.start();
    }

    /** Instantiates the pages within the offscreen limit of the current one and destroys the others. */
    private void populate() {
        if (adapter == null) return;
        int count = adapter.getCount();
        int first = Math.max(0, currentItem - offscreenLimit);
        int last = Math.min(count - 1, currentItem + offscreenLimit);
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position < first || position > last) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++)
            if (items.indexOfKey(position) < 0) items.put(position, adapter.instantiateItem(this, position));
        requestLayout();
    }

    private int clientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int stride() {
        return clientWidth() + pageMargin;
    }

    /** The position of the page shown by child, or -1 for a view that is none of the pages. */
    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++)
            if (adapter.isViewFromObject(child, items.valueAt(i))) return items.keyAt(i);
        return -1;
    }

    private void setScrollState(int state) {
        if (scrollState == state) return;
        scrollState = state;
        for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageScrollStateChanged(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = MeasureSpec.makeMeasureSpec(Math.max(0, clientWidth()), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = Math.max(0, positionOf(child));
            int left = getPaddingLeft() + position * stride();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (!dragging && settle == null && getScrollX() != currentItem * stride()) scrollTo(currentItem * stride(), 0);
        else transformPages();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int stride = stride();
        if (stride > 0) {
            int position = l / stride;
            int offsetPixels = l - position * stride;
            float offset = offsetPixels / (float) stride;
            for (OnPageChangeListener listener : new ArrayList<>(listeners))
                listener.onPageScrolled(position, offset, (int) (offset * clientWidth()));
        }
        transformPages();
    }

    private void transformPages() {
        if (transformer == null || clientWidth() <= 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            transformer.transformPage(child, (child.getLeft() - getScrollX()) / (float) clientWidth());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (settle != null) startDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) startDrag();
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                if (settle != null) startDrag();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) startDrag();
                if (dragging) {
                    int max = (adapter.getCount() - 1) * stride();
                    scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - ev.getX()))), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    float dx = ev.getX() - downX;
                    // Only drag distance picks the page in this stub: past 25 dp it moves exactly
                    // one page, otherwise it stays. The support ViewPager also weighs fling
                    // velocity and, for a slow drag, how far into the next page the scroll ended.
                    int target = Math.abs(dx) > flingDistance ? currentItem + (dx < 0 ? 1 : -1) : currentItem;
                    setCurrentItemInternal(Math.max(0, Math.min(target, adapter.getCount() - 1)), true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setCurrentItemInternal(currentItem, true);
                }
                return true;
        }
        return true;
    }

    private void startDrag() {
        if (settle != null) settle.cancel();
        dragging = true;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        setScrollState(SCROLL_STATE_DRAGGING);
    }
}
