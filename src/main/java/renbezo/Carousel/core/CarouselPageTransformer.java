/*
 * Applies Y rotation, scale, alpha and horizontal translation to a ViewPager page, based on its
 * position relative to the current page (0 is centered, -1 is one page to the left, 1 is one page
 * to the right). Each effect is switched on by a non-zero factor, except alpha, which uses -1 as
 * its off value.
 */
package renbezo.Carousel.core;

import android.support.v4.view.ViewPager;
import android.view.View;

import ada.Carousel.MathUtils;

public class CarouselPageTransformer implements ViewPager.PageTransformer {

    public float scaleFactor = 0f;
    private float translationFactor = 0f;
    private float translationOffset = 0f;
    private float unusedFactor = 0f;
    private float rotationFactor = 0f;
    /**
     * -1 turns the alpha effect off; 0 keeps every page fully opaque.
     */
    private float alphaFactor = -1;

    public CarouselPageTransformer(float scaleFactor, float translationFactor, float translationOffset, float rotationFactor, float alphaFactor) {
        this.scaleFactor = scaleFactor;
        this.translationFactor = translationFactor;
        this.translationOffset = translationOffset;
        this.rotationFactor = rotationFactor;
        this.alphaFactor = alphaFactor;

    }

    @Override
    public void transformPage(View page, float position) {
        // Rotation grows with distance but is capped at rotationFactor, and is signed so left
        // pages turn positive and right pages negative; with factor 30, position -0.5 gives 15 and
        // position 2 gives -30.
        if (rotationFactor != 0f) {
            float mag = Math.min(rotationFactor, Math.abs(rotationFactor * position));
            mag *= (position < 0f) ? 1f : -1f;
            page.setRotationY(mag);
        }
        if (scaleFactor != 0f) {
            // Scale shrinks linearly with distance and never drops below 0.3; factor 0.2 gives 0.8
            // at position 1 and 0.3 at position 5.
            float s = MathUtils.clamp(1f - Math.abs(scaleFactor * position), 0.3f, 1f);
            page.setScaleX(s);
            page.setScaleY(s);
        }
        if (alphaFactor != -1) {
            // Factor 0.5 gives alpha 0.5 at position -1 and 0 from position 2 outward.
            float a = 1f - Math.abs(alphaFactor * position);
            a = MathUtils.clamp(a, 0.0f, 1f);
            page.setAlpha(a);
        }
        if (translationFactor != 0f) {
            float t = translationFactor * position;
            if (translationOffset != 0f) {
                float offsetTmp = position * translationOffset;
                float offsetAbs = Math.abs(offsetTmp);
                MathUtils.clamp(offsetAbs, 0, 10);
            }

            page.setTranslationX(t);
        }
    }
}
