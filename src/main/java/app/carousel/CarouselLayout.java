/*
 * Lays carousel items out on the front half of a circle and turns touches into scrolling along it.
 * layout derives the arc geometry from the screen size, and placeItem maps an item index plus the
 * current scroll offset (in degrees) to screen edges, center, scale and alpha. Touches reach
 * CarouselGesture, which either drags through ScrollController and its FlingPhysics or snaps to a
 * tapped item through SnapAnimator. All state is static and shared by the UI thread and the render
 * thread. layout must run before placeItem so that radius, centerX and chordLength are set.
 */
package app.carousel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import ada.carousel.CarouselItem;
import ada.log.Logger;
import ada.render.RenderFlags;
import ada.touch.PointerTracker;
import ada.touch.TapDetector;

import app.WeatherApp;
import app.city.SettingsStore;
import app.util.WeatherUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CarouselLayout {
    /**
     * Angular step in degrees between neighbouring items. Offsets are multiples of it, and
     * negative as the index grows: item n sits at offset -n * itemSpacing.
     */
    public static double itemSpacing = 22.0;
    /**
     * Angular width of one item; layout sets it equal to itemSpacing, so adjacent items touch edge
     * to edge.
     */
    private static double itemAngle = 13.0;
    private static int screenSize;
    /**
     * Arc radius in pixels, screenSize / cw_radius; for example 1080 / 2 = 540.
     */
    private static double radius;
    private static double centerX;
    /**
     * Reference on-screen width of an item; placeItem divides each item's actual width by it to
     * get scale.
     */
    private static double chordLength;
    /**
     * Angle in degrees whose sine moves a point on the arc by one pixel, asin(1 / radius); radius
     * 540 gives about 0.106.
     */
    public static volatile double maxAngle;

    /**
     * Consumes every event, null included, so touches on the surface never reach views behind it.
     */
    public static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event == null) return true;

            CarouselGesture.handleTouch(event);
            return true;
        }
    };

    /**
     * Asks the live CarouselView, if any, to report the current index to its listener.
     */
    public static void refresh() {
        CarouselView v = CarouselView.getInstance();
        if (v != null) {
            v.notifyPosition();
        }
    }

    /**
     * Worked example: width 1080, cw_radius 2, cw_spread 22 gives radius 540, centerX 540 and
     * chordLength 540 * sin 22° ≈ 202.3. With 5 items the bounds are -88..0.
     */
    public static void layout(List<CarouselItem> items, Context context, double cw_radius, double cw_spread, int startIndex) {
        CarouselLayout.itemSpacing = cw_spread;
        CarouselLayout.itemAngle = CarouselLayout.itemSpacing;
        // When isDeviceIdle and isLegacyDevice both hold, the carousel runs along the display
        // height, matching the Y coordinates that handleTouch uses in the same case.
        if(WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice()){
            CarouselLayout.screenSize = context.getResources().getDisplayMetrics().heightPixels;
        }else {
            CarouselLayout.screenSize = context.getResources().getDisplayMetrics().widthPixels;
        }
        CarouselLayout.radius = CarouselLayout.screenSize / cw_radius;
        CarouselLayout.centerX = CarouselLayout.screenSize / 2.0;
        CarouselLayout.chordLength = CarouselLayout.radius * Math.sin(WeatherUtils.toRadians(CarouselLayout.itemAngle));
        CarouselLayout.maxAngle = WeatherUtils.toDegrees(Math.asin(1.0 / CarouselLayout.radius));

        // Offsets run from -(n - 1) * spacing (last item centered) up to 0 (first item centered).
        CarouselLayout.CarouselGesture.setBounds(
            -(items.size() - 1) * itemSpacing, 0, startIndex);
    }

    /**
     * Worked example: spacing 22, offset -44, index 3 gives angle 22, edges at 11° and 33°, x ≈
     * 742.3, left ≈ 643.0, right ≈ 834.1, scale ≈ 191.1 / 202.3 ≈ 0.945 and alpha ≈ 1 - sin 44° ≈
     * 0.305.
     */
    public static boolean placeItem(int index, CarouselItem item, double offset) {
        double angle = index * CarouselLayout.itemSpacing + offset;
        // Items whose center or edges lie at or beyond ±90° are behind the circle and are marked
        // hidden.
        if (angle >= 90.0) {
            item.visible = false;
            return false;
        }
        if (angle <= -90.0) {
            item.visible = false;
            return false;
        }

        double angleLeft = angle - CarouselLayout.itemAngle / 2.0;
        if (angleLeft > 90.0) {
            item.visible = false;
            return false;
        }

        double angleRight = angle + CarouselLayout.itemAngle / 2.0;
        if (angleRight < -90.0) {
            item.visible = false;
            return false;
        }

        double leftEdgeOffset = Math.sin(WeatherUtils.toRadians(angleLeft));
        double rightEdgeOffset = Math.sin(WeatherUtils.toRadians(angleRight));
        double centerOffset = Math.sin(WeatherUtils.toRadians(angle));
        double x = CarouselLayout.centerX + CarouselLayout.radius * centerOffset;
        double left = CarouselLayout.centerX + CarouselLayout.radius * leftEdgeOffset;
        double right = CarouselLayout.centerX + CarouselLayout.radius * rightEdgeOffset;
        double scale = Math.abs(right - left) / CarouselLayout.chordLength;

        // Alpha fades with distance from center. The doubled angle is clamped to ±60°, so alpha is
        // 1 at center and stays at about 0.134 once |angle| reaches 30°.
        double alphaAngle = angle * 2.0;
        double alphaAngleClamped = alphaAngle < -60.0 ? -60.0 : alphaAngle;
        double alphaAngleFinal = alphaAngleClamped > 60.0 ? 60.0 : alphaAngleClamped;
        double alphaFactor = 1.0 - Math.abs(Math.sin(WeatherUtils.toRadians(alphaAngleFinal)));
        double horizontalAlpha = (x != 0) ? alphaFactor : 1.0;

        // An item whose whole span lies left of 0 or right of screenSize is not drawn.
        if (right < 0) return false;
        if (left > CarouselLayout.screenSize) return false;

        // Edges and center are truncated to whole pixels; indexAt later hit-tests against start
        // and end.
        item.visible = true;
        item.start = (int) left;
        item.end = (int) right;
        item.scale = scale;
        item.pos = (int) x;
        item.alpha = horizontalAlpha;
        return true;
    }

    /**
     * Turns touch events into offset changes and publishes currentOffset to the render thread.
     */
    public static class CarouselGesture {
        static PointerTracker actionTracker = new PointerTracker();
        static TapDetector tapDetector = new TapDetector();
        private static double maxOffset;
        private static double minOffset;
        /**
         * Volatile because setBounds and update write it, while the render thread and the snap
         * animator read it.
         */
        private static volatile double currentOffset;

        /**
         * Keeps an offset inside minOffset..maxOffset; minOffset is the more negative end.
         */
        static double clampOffset(double offset) {
            if (offset > maxOffset) return maxOffset;
            if (offset < minOffset) return minOffset;
            return offset;
        }

        static boolean isOutOfRange(double offset) {
            if (offset > maxOffset) return true;
            if (offset < minOffset) return true;
            return false;
        }

        /**
         * Places the carousel on item index immediately. Example: index 2, spacing 22 gives -44.
         * Any running snap and drag are then stopped, so old motion cannot move it away.
         */
        public static void setBounds(double min, double max, int index) {
            currentOffset = -itemSpacing * index;
            // moveTo sets the physics position directly rather than easing toward it.
            ScrollController.moveTo(currentOffset);

            CarouselGesture.minOffset = min;
            CarouselGesture.maxOffset = max;

            SnapAnimator.cancelAnimation();
            ScrollController.endDrag();
        }

        static boolean touching = false;

        /**
         * Tap results are checked first, so an event reported as a tap never also starts, moves or
         * ends a drag. Action bit 1 starts a drag, bit 2 moves it and bit 4 releases it.
         */
        public static void handleTouch(MotionEvent event) {
            int action = actionTracker.classifyTouch(event);
            int tap = tapDetector.detectTap(event);

            PointF position = new PointF();

            // both results are bit flags reported by the trackers
            if ((tap & 5) != 0) {
                touching = false;
                if (SnapAnimator.isAnimating()) return;

                if(RenderFlags.hasAnyEffect()) return;

                // Uses the same axis that layout chose, Y when both device checks hold and X
                // otherwise.
                float cxl = WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice()? tapDetector.getDownY():
                                                                                          tapDetector.getDownX();
                // On a visible item, the drag is stopped and the carousel snaps to that item.
                // Elsewhere, an active drag is released so momentum and settling take over.
                int index = CarouselView.indexAt(cxl);
                if (index != -1) {
                    ScrollController.endDrag();
                    SnapAnimator.snapToIndex(index);
                } else {
                    if (SnapAnimator.isAnimating()) return;
                    if (RenderFlags.hasAnyEffect()) return;
                    if (!ScrollController.isDragging()) return;
                    ScrollController.release();
                }
            } else if ((action & 1) != 0) {
                touching = true;
                if (SnapAnimator.isAnimating())
                    SnapAnimator.cancelAnimation(); // kill easing on new grab

                if(RenderFlags.hasAnyEffect()) return;
                // getPrimaryPosition fills position and returns false when no pointer position is
                // available.
                if (!actionTracker.getPrimaryPosition(position)) return;
                if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice())
                    ScrollController.beginDrag(position.y);
                else
                   ScrollController.beginDrag(position.x);
            } else if ((action & 2) != 0) {
                touching = true;
                if (SnapAnimator.isAnimating()) return;
                if (RenderFlags.hasAnyEffect()) return;
                if (!actionTracker.getPrimaryPosition(position)) return;
                if (!ScrollController.isDragging()) return;

                if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice())
                    ScrollController.dragBy(position.y);
                else
                    ScrollController.dragBy(position.x);

            } else if ((action & 4) != 0) {
                // Release runs only while a drag is active; with a snap or effect running, the up
                // event is ignored.
                if (SnapAnimator.isAnimating()) return;
                if (RenderFlags.hasAnyEffect()) return;
                if (!ScrollController.isDragging()) return;

                touching = false;
                ScrollController.release();
            }
        }

        /**
         * Called once per drawn frame by the render thread. It advances the drag physics, then
         * publishes the new position.
         */
        public static void update() {
            ScrollController.step();
            // Once the motion has come to rest, the displayed index is compared with the active
            // city in settings; the two differ by one, which the code treats as a 1-based versus
            // 0-based index. If they differ, no finger is down and no effect runs, dragging and
            // continuous drawing stop and the listener is notified on the UI thread.
            if (ScrollController.isDragging() && !ScrollController.fling.isMoving()) {
                // getCurrentIndex still reads the offset stored on the previous call, because
                // currentOffset is only updated below.
                int ui_index = CarouselGesture.getCurrentIndex() + 1;
                int active = SettingsStore.getActiveCity(WeatherApp.activity());
                if (!RenderFlags.hasAnyEffect() && ui_index != active && !touching) {
                    Logger.logError("Caroucel setCurrentCity()");
                    ScrollController.endDrag();
                    CarouselView.setRunning(false);
                    WeatherApp.activity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() { refresh();  }
                    });
                }
            }

            currentOffset = ScrollController.getPosition();

        }

        public static double getCurrentOffset() {
            return currentOffset;
        }

        /**
         * Sets the physics target to an absolute offset, not a relative one. Example: itemCount 3,
         * spacing 22 gives -66.
         */
        public static void scrollByItems(int itemCount) {
            double delta = -itemCount * itemSpacing;
            ScrollController.dragTo(delta);
        }

        /**
         * Nearest item index for the current offset. Example: offset -50, spacing 22 gives
         * -round(-2.27) = 2.
         */
        public static int getCurrentIndex() {
            return -(int) Math.round(currentOffset / itemSpacing);
        }

        /**
         * Static front end to one shared FlingPhysics. The dragging flag decides whether step
         * advances it.
         */
        static class ScrollController {
            private static FlingPhysics fling = new FlingPhysics();
            private static volatile boolean dragging;
            /**
             * Holds the last pointer coordinate in dp, not pixels.
             */
            static float lastOffsetPx;

            static boolean isDragging() {
                return dragging;
            }

            public static void endDrag() {
                dragging = false;
                fling.settle();
            }

            public static void moveTo(double deltaPx) {
                fling.setTarget(deltaPx);
            }

            public static void dragTo(double deltaPx) {
                fling.setOrigin(deltaPx);
            }

            /**
             * Converts the press position to dp and seeds the velocity tracker with a zero sample,
             * so a release without movement yields no fling.
             */
            public static void beginDrag(float xPx) {
                dragging = true;
                lastOffsetPx = WeatherUtils.pxToDp(WeatherApp.activity(), xPx);
                fling.velocityTracker.reset();
                fling.velocityTracker.addSample(0f);
                firstMove = true;
            }
            static boolean firstMove = true;

            /**
             * Each move turns on continuous drawing and adds the dp delta, scaled by 0.1 or 0.3,
             * to the physics target. Example: 20 dp with factor 0.3 moves the target by 6°.
             */
            public static void dragBy(float xPx) {
                CarouselView.setRunning(true);
                fling.setDamping(false);
                var scaled = WeatherUtils.pxToDp(WeatherApp.activity(), xPx);

                var delta = scaled - lastOffsetPx;
                // tiny delta protection on the very first event
                if (Math.abs(delta) < 0.1 && firstMove) return;
                firstMove = false;
                lastOffsetPx = scaled;

                if(WeatherUtils.isDeviceIdle()){
                    fling.push(delta * 0.1f);
                }else {
                    fling.push( delta * 0.3f);
                }

            }

            public static void release() {
                fling.release();
            }

            public static double getPosition() {
                return fling.getPosition();
            }

            /**
             * Physics advances only while dragging, so after endDrag the position stays put unless
             * moveTo sets it.
             */
            public static void step() {
                if (!isDragging()) return;
                fling.step();
            }
        }

        /**
         * The position is origin + offset and eases toward target by 15% of the remaining distance
         * per step. Example: target 0, position -10 goes to -8.5, then -7.225. It lands exactly on
         * target once the step drops under 0.06.
         */
        private static class FlingPhysics {
            private float friction = 0.15f;
            private double target;
            public VelocityTracker velocityTracker = new VelocityTracker();
            private double origin;
            private boolean originSet = false;
            private double offset;
            private boolean settling = false;

            /**
             * Stops easing by making the target equal to the current position.
             */
            public void settle() {
                velocityTracker.reset();
                target = origin + offset;
            }

            public void setDamping(boolean dragging) {
                if (dragging) {
                    friction = 0.15f;
                } else {
                    friction = 0.15f;
                }
            }

            public void release() {
                settling = true;
                velocityTracker.computeVelocity();
            }

            /**
             * Moves the position straight to the given offset, because offset is rewritten
             * relative to origin.
             */
            public void setTarget(double offset) {
                target = offset;
                this.offset = target - origin;
            }

            /**
             * Only the first call fixes origin, with a zero offset so the position equals origin;
             * later calls just retarget and clear velocity samples.
             */
            public void setOrigin(double offset) {
                if (!originSet) {
                    this.offset = 0;
                    this.origin = offset;
                    originSet = true;
                }
                velocityTracker.reset();
                target = offset;
            }

            /**
             * Every pushed delta also becomes a velocity sample for a later fling.
             */
            public void push(float delta) {
                target += delta;
                velocityTracker.addSample(delta);
            }

            public double getPosition() {
                return origin + offset;
            }

            /**
             * While settling, the decaying fling velocity is added to target each frame, and the
             * target is snapped to the nearest item once the velocity reaches zero or target is
             * within 5°. Example: velocity 10 adds 1.5, then 0.225, then stops, so the target
             * moves by 1.725.
             */
            public void step() {
                double offset = (origin + this.offset);
                double frict = friction;

                if (settling) {
                    float velo = velocityTracker.decayVelocity();
                    if (velo == 0) {
                        applyIndex();
                        settling = false;
                    }
                    target += velo;
                }

                double dist = Math.abs(target - offset);

                if (settling && dist < 5) {
                    applyIndex();
                    settling = false;
                }
                double step = Math.min(frict * dist, dist);
                if (Math.abs(step) < 0.06f) {
                    this.offset = target - origin;
                    step = 0;
                    velocityTracker.reset();
                }

                // step is a non-negative distance; its direction comes from comparing the target
                // with the position before this step.
                if (target > offset) {
                    this.offset += step;
                } else {
                    this.offset -= step;
                }

                // A position pushed past either bound is pinned to that bound, with its target,
                // velocity and settling cleared, so it cannot bounce or keep drifting.
                double position = origin + this.offset;
                if (position > maxOffset) {
                    this.offset = maxOffset - origin;
                    target = maxOffset;
                    velocityTracker.reset();
                    settling = false;
                }

                if (position < minOffset) {
                    this.offset = minOffset - origin;
                    target = minOffset;
                    velocityTracker.reset();
                    settling = false;
                }
            }

            boolean isMoving() {
                // Consider "moving" true while easing toward target *or* while velocity has residual samples
                return (target != (origin + offset) || velocityTracker.hasVelocity());
            }

            /**
             * Rounds target to the nearest item multiple. Example: target -50, spacing 22 gives
             * index 2 and a new target of -44.
             */
            void applyIndex() {
                int index = (int) -Math.round(target / itemSpacing);
                CarouselGesture.scrollByItems(index);
            }

            /**
             * Keeps up to five recent deltas with their times. Touches add samples on the UI
             * thread while step decays the velocity on the render thread.
             */
            public class VelocityTracker {
                private final int maxSamples = 5;
                private CopyOnWriteArrayList<Float> samples = new CopyOnWriteArrayList<>();
                private CopyOnWriteArrayList<Long> timestamps = new CopyOnWriteArrayList<>();
                float velocity;
                float decay = 0.15f;

                private final long now() {
                    return System.currentTimeMillis();
                }

                synchronized void reset() {
                    samples.clear();
                    timestamps.clear();
                    velocity = 0;
                }

                boolean hasVelocity() {
                    return (velocity != 0);
                }

                /**
                 * Any new sample cancels a pending velocity, and the oldest sample is dropped once
                 * five are held.
                 */
                synchronized void addSample(float sample) { // called per move with the instantaneous delta
                    velocity = 0;
                    var timestamp = now();
                    if (this.samples.size() >= maxSamples) {
                        samples.remove(0);
                        timestamps.remove(0);
                    }
                    samples.add(sample);
                    timestamps.add(timestamp);
                }

                /**
                 * Each call keeps 15% of the velocity and zeroes it below 0.06.
                 */
                float decayVelocity() {
                    if (velocity == 0) return 0;
                    velocity *= decay;
                    if (Math.abs(velocity) < 0.06f) velocity = 0;
                    return velocity;
                }

                /**
                 * Velocity is the sum of the samples over the time since the oldest one, per
                 * second and then per 60 Hz frame. Example: a sum of 6 over 100 ms gives 60 per
                 * second, or 1 per frame.
                 */
                void computeVelocity() {
                    try {
                        if (timestamps.size() == 0 || samples.size() == 0) {
                            reset();
                            velocity = 0;
                            return;
                        }

                        long dtMs = now() - timestamps.get(0);

                        float sum = 0f;
                        for (Float sample : samples) sum += sample;

                        // Samples are cleared before the time check, so they are used up even when
                        // dt is not positive and velocity stays 0.
                        reset();

                        if (dtMs <= 0) return;

                        velocity = 1000f * sum / dtMs; // per second
                        velocity /= 60;                // per frame at 60 Hz

                        if (Math.abs(velocity) < 0.06f) velocity = 0f;
                    } catch (Exception ex) {
                        velocity = 0;
                    }
                }
            }
        }

        /**
         * Animates the offset from its current value to -index * spacing, taking 150 ms per item
         * of distance and setting the position every frame.
         */
        static class SnapAnimator {
            private static volatile boolean animating;
            static volatile ValueAnimator animator;

            static boolean isAnimating() {
                return animating;
            }

            /**
             * Listeners are removed before cancel, so the end callback below, with its refresh and
             * stop of drawing, does not run. The animating flag and the sun flag are cleared
             * whether or not an animator was running.
             */
            public static void cancelAnimation() {
                animating = false;
                if (animator != null && animator.isRunning()) {
                    animator.removeAllUpdateListeners();
                    animator.removeAllListeners();
                    animator.cancel();
                    animator = null;
                }
                RenderFlags.setSun(false);
            }

            public static void snapToIndex(int index) {
                if (index < 0) return;
                animating = true;

                // Example: from -22 to index 4 gives to = -88, diff 3 and 450 ms; snapping to the
                // item already shown gives 0 ms.
                double from = currentOffset;
                double indexAbs = Math.abs(Math.round(from / itemSpacing));
                double diff = Math.abs(index - indexAbs); // can't be < 0;
                double to = -(index * itemSpacing);

                float start2 = (float) from;
                float end2 = (float) to;
                int duration = (int) (diff * 150);
                AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
                CarouselView.setRunning(true);
                RenderFlags.setSun(true);

                // A running animator is detached before cancelling, so its end callback cannot
                // stop the new animation.
                if (animator != null && animator.isRunning()) {
                    animator.removeAllUpdateListeners();
                    animator.removeAllListeners();
                    animator.cancel();
                    animator = null;
                }
                animator = ValueAnimator.ofFloat(start2, end2);
                animator.setInterpolator(interpolator);
                animator.removeAllUpdateListeners();
                animator.removeAllListeners();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator value) {
                        double offset = (float) value.getAnimatedValue();
                        ScrollController.moveTo(offset);
                        // cancel runs while the listeners are still attached, so the end callback
                        // still clamps the position, refreshes and clears animating.
                        if (CarouselGesture.isOutOfRange(offset)) {
                            animator.cancel();
                            animator.removeAllUpdateListeners();
                            animator.removeAllListeners();
                            animator = null;
                        }
                    }
                });

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Clamping puts a target outside the bounds back on the nearest bound.
                        ScrollController.moveTo(CarouselGesture.clampOffset(end2));
                        CarouselLayout.refresh();
                        animating = false;
                        CarouselView.setRunning(false);
                        RenderFlags.setSun(false);
                    }
                });

                animator.setDuration(duration);
                animator.start();
            }
        }
    }
}
