/*
 * Subclasses HorizontalScrollView without changing its behaviour; the three constructors forward
 * to the platform's, so the view can be built in code or inflated from XML, with or without a
 * default style.
 */
package ada.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroll view of the forecast strips (scrollView48, scrollView15 in the layouts).
 */
public class BounceScrollViewHorizontal extends HorizontalScrollView {

    public BounceScrollViewHorizontal(Context context) {
        super(context);
    }

    public BounceScrollViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BounceScrollViewHorizontal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
