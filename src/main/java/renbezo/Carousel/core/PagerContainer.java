/*
 * Hosts a ViewPager as its first child and reroutes touches from its whole area into that pager.
 * Each touch is shifted to the container's center before dispatch, and a short tap to the left or
 * right of center selects a page computed from the tap's distance. Page change callbacks from the
 * pager update the scroll state, can raise the selected page's elevation, and are forwarded to a
 * PageSelectListener.
 */
package renbezo.Carousel.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.carousel.CarouselView;

/**
 * Custom Container for ViewPager which can do some awesome magic tricks like re routing touch events
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * True while the pager is dragging or settling; set from onPageScrollStateChanged.
     */
    boolean scrolling = false;
    boolean overlapEnabled = false;
    private ViewPager viewPager;
    private Point centerPoint = new Point();
    private Point downPoint = new Point();
    private Point touchPoint = new Point();
    int lastOffsetPixels = 0;
    private PageSelectListener selectListener;

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Turning off child clipping lets pages drawn outside the pager's bounds show in the rest of
     * the container.
     */
    private void init() {
        //Disable clipping of children
        setClipChildren(false);

    }

    public void setOverlapEnabled(boolean enabled) {
        overlapEnabled = enabled;
    }

    /**
     * The first child must be a ViewPager; a wrong type or a missing child makes the cast or the
     * call on it throw, and that is rethrown as IllegalStateException.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onFinishInflate() {
        try {
            viewPager = (ViewPager) getChildAt(0);
            viewPager.a(this);
        } catch (Exception e) {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //Set values for touch events
        centerPoint.x = w / 2;
        centerPoint.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While CarouselView.paused or CarouselView.ready is set, every touch is consumed here and
        // nothing reaches the pager.
        if (!CarouselView.paused && !CarouselView.ready) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.x = (int) ev.getX();
                    downPoint.y = (int) ev.getY();
                    // Moving the event by (center - down) makes the pager see the press at the
                    // container's center; later events get the same shift, so drag distances are
                    // kept.
                    ev.offsetLocation(centerPoint.x - downPoint.x, centerPoint.y - downPoint.y);
                    return viewPager.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    float dx = ev.getX() - downPoint.x;
                    float dy = ev.getY() - downPoint.y;
                    // Movement under 10 pixels on both axes counts as a tap and jumps to the page
                    // under the tap.
                    if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                        // x is positive for a tap left of center, and zero or negative for a tap
                        // at or right of center.
                        float x = centerPoint.x - downPoint.x;

                        int currentItem = viewPager.getCurrentItem();

                        int width = viewPager.getWidth();

                        // Example with width 400 and current item 5: a tap 300 px left gives x 300
                        // and item (int)4.75 = 4; a tap 100 px left gives item 5; a tap 300 px
                        // right gives (int)5.25 + 1 = 6; a tap 100 px right or exactly at center
                        // gives 5.
                        int targetItem = (x > 0) ?
                                (int) ((currentItem - (x - width / 2) / width)) :
                                (int) (currentItem + (-x - width / 2) / width) + 1;
                        viewPager.setCurrentItem(targetItem, true);
                        if (selectListener != null) {
                            selectListener.onScrollFinished();
                        }
                        // The tap's release is dispatched without the center shift.
                        return viewPager.dispatchTouchEvent(ev);
                    } else {
                        // For a longer gesture the shift is recomputed from the release point, so
                        // the release lands at the center.
                        downPoint.x = (int) ev.getX();
                        downPoint.y = (int) ev.getY();
                        ev.offsetLocation(centerPoint.x - downPoint.x, centerPoint.y - downPoint.y);
                        return viewPager.dispatchTouchEvent(ev);
                    }
                default:
                    ev.offsetLocation(centerPoint.x - downPoint.x, centerPoint.y - downPoint.y);
                    return viewPager.dispatchTouchEvent(ev);
            }
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (selectListener != null) {
            selectListener.onPageScrolledListener(position, positionOffset, positionOffsetPixels);
        }
        lastOffsetPixels = positionOffsetPixels;
        // Redraws the container while scrolling, since pages can draw outside the pager's bounds.
        if (scrolling) invalidate();

    }

    @Override
    public void onPageSelected(int position) {
        // Gives the selected page elevation 8 and sets 0 on the pages around it, so the selected
        // page draws above overlapping neighbours; position 5 updates items 3 to 6, and position 1
        // updates items 0 to 2.
        if (overlapEnabled) {
            int n = (position >= 2) ? position - 2 : 0;
            while (true && n < viewPager.getAdapter().getCount()) {
                if (n >= (position + 2)) {
                    break;
                }
                // instantiateItem may return a Fragment or a view; anything that is not a Fragment
                // is cast to ViewGroup and must be one.
                Object it = viewPager.getAdapter().instantiateItem(viewPager, n);
                if (it instanceof Fragment) {
                    Fragment o = (Fragment) it;
                    if (n == position) {
                        ViewCompat.setElevation(o.getView(), 8f);
                    } else {
                        ViewCompat.setElevation(o.getView(), 0f);
                    }
                } else {
                    ViewGroup o = (ViewGroup) it;
                    if (n == position) {
                        ViewCompat.setElevation(o, 8f);
                    } else {
                        ViewCompat.setElevation(o, 0f);
                    }
                }
                n++;
            }

        }

        if (selectListener != null)
            selectListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 0 is ViewPager's idle state; both dragging and settling count as scrolling.
        this.scrolling = (state != 0);
    }

    public void setSelectListener(PageSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Receives tap completion, page selection and scroll progress from the container;
     * onScrollFinished is called only from the tap path.
     */
    public interface PageSelectListener {
        void onScrollFinished();

        void onPageSelected(int pos);

        void onPageScrolledListener(int pos, float percent,
                                    int offset_pixels);
    }
}
