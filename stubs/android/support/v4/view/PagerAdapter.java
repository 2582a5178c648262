// Stand-in for the support library's android.support.v4.view.PagerAdapter: the pages of the stand-in ViewPager.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    /** Creates the page for the given position, adds its view to the container and returns its key object. */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /** Removes the page for the given position from the container. */
    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public abstract boolean isViewFromObject(View view, Object object);
}
