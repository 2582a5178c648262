/*
 * Detects a tap from single-pointer events and returns 5 for a tap and 0 otherwise. ACTION_DOWN
 * records the pointer id and position. ACTION_UP counts as a tap only within 180 ms of the down,
 * for the same pointer, and with under 10 after pxToDp conversion. Any event with more than one
 * pointer returns 0 and leaves the stored state unchanged.
 */
package ada.touch;

import android.view.MotionEvent;

import ada.log.Logger;
import app.WeatherApp;
import app.util.WeatherUtils;

public class TapDetector extends TouchDetector {

    /**
     * Defaults to 0 until the first ACTION_DOWN.
     */
    private int pointerId;
    private float downX, downY;

    public TapDetector() {
        downX = 0.f;
        downY = 0.f;
    }

    public float getDownX() {
        return downX;
    }

    public float getDownY() {
        return downY;
    }

    public int detectTap(MotionEvent event) {
        // Ignore multi-touch
        if (event.getPointerCount() > 1) {
            return 0;
        }

        // getActionMasked is already masked, so the extra & leaves the value unchanged.
        switch (event.getActionMasked() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                pointerId = event.getPointerId(0);
                downX = event.getX(0);
                downY = event.getY(0);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Only detect quick returns to ground
                if ((event.getEventTime() - event.getDownTime()) > 180L)
                    break;
                // Ensure the return to ground is the same pointer
                if (pointerId != event.getPointerId(0))
                    break;

                // Require a small delta to get tap
                float dx = event.getX(0) - downX,
                        dy = event.getY(0) - downY;
                // Example: dx 6 and dy 8 give 10 px, which pxToDp converts before the comparison
                // with 10.
                double delta = Math.sqrt(dx * dx + dy * dy);
                delta = WeatherUtils.pxToDp(WeatherApp.activity(), (float) delta);
                // Every delta is logged at error level, whether or not it is a tap.
                Logger.logError("TapDetector delta:" + delta);
                if (delta < 10.) {
                    Logger.logError("TapDetector: Tap detected");
                    return 5;
                }
                break;
            }
        }

        return 0;
    }
}
