/*
 * Each setter stores one value and returns the builder for chaining. build passes scale, page
 * margin, a fixed 0, rotation and alpha to a new CarouselPageTransformer on the pager. Scale,
 * margin and rotation stay 0 when unset, and setViewPager must be called before build, which
 * dereferences the pager.
 */
package ada.Carousel.builder;

import android.support.v4.view.ViewPager;

import renbezo.Carousel.core.CarouselPageTransformer;

/**
 * Sets a CarouselPageTransformer on a ViewPager. A factor of 0 leaves its effect off, and an alpha
 * of -1 leaves the pages opaque.
 */
public class CarouselBuilder {
    private ViewPager viewPager;
    private float alpha = -1;
    private float scale;
    private float pageMargin;
    private float rotation;

    public CarouselBuilder setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    public CarouselBuilder setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public CarouselBuilder setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public CarouselBuilder setPageMargin(float pageMargin) {
        this.pageMargin = pageMargin;
        return this;
    }

    public CarouselBuilder setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public void build() {
        // false is ViewPager's reverse-drawing-order flag, so pages keep their normal drawing
        // order.
        viewPager.setPageTransformer(false, new CarouselPageTransformer(scale, pageMargin, 0, rotation, alpha));
    }
}
