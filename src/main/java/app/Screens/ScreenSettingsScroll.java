/*
 * A ScrollView that calls one optional listener each time its scroll position changes. The three
 * constructors pass straight through to ScrollView, so the view can be built in code or inflated
 * from a layout.
 */
package app.Screens;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the settings pop-up menu; it tells its listener when it scrolls.
 */
public class ScreenSettingsScroll extends ScrollView {

    public interface ScrollListener {
        void onScroll();
    }

    /**
     * Only one listener is held: setListener replaces it, and null stops the calls.
     */
    ScrollListener listener = null;

    public ScreenSettingsScroll(Context context) {
        super(context);
    }

    public ScreenSettingsScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenSettingsScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The superclass runs first, and the listener learns only that a change happened, not the
        // positions.
        if (listener != null)
            listener.onScroll();
    }
}
