/*
 * Sets scale, horizontal translation and Y rotation on a page view from a position value; each
 * effect stays off while its factor is 0.
 */
package renbezo.Carousel.core;

import android.support.v4.view.LinkagePager;
import android.view.View;

import ada.Carousel.MathUtils;

public class LinkedPageTransformer implements LinkagePager.f {

    public float scaleFactor = 0f;
    public float translationFactor = 0f;
    public float translationOffset = 0f;
    private float rotationFactor = 0f;

    public LinkedPageTransformer(float scaleFactor, float translationFactor, float translationOffset, float rotationFactor) {
        this.scaleFactor = scaleFactor;
        this.translationFactor = translationFactor;
        this.translationOffset = translationOffset;
        this.rotationFactor = rotationFactor;

    }

    @Override
    public void a(View page, float position) {

        if (scaleFactor != 0f) {
            // Scale is 1 minus the scaled distance, kept within 0.3 to 1.
            float s = MathUtils.clamp(1f - Math.abs(scaleFactor * position), 0.3f, 1f);
            page.setScaleX(s);
            page.setScaleY(s);
        }

        if (translationFactor != 0f) {
            float t = translationFactor * position;
            if (translationOffset != 0f) {
                float offsetTmp = position * translationOffset;
                // The offset pushes the page up to 50 more pixels away from center; factor 20 with
                // offset 30 gives 50 at position 1, 110 at position 3 and -50 at position -1.
                float offsetAbs = MathUtils.clamp(Math.abs(offsetTmp), 0, 50);
                t += (position > 0f) ? offsetAbs : -offsetAbs;
            }
            page.setTranslationX(t);
        }

        if (rotationFactor != 0f) {
            // Rotation has no cap: factor 10 gives -30 at position 3 and 20 at position -2.
            float angle = Math.abs(rotationFactor * position);
            angle *= (position < 0f) ? 1f : -1f;
            page.setRotationY(angle);
        }
    }
}
