/*
 * Shows the carousel on a transparent SurfaceView added to a given container, with one live
 * instance reachable through static methods. A render thread draws only while continuous drawing
 * is on or a single redraw is pending. Each frame it clears the canvas, advances gesture physics
 * through CarouselGesture.update, places every item with CarouselLayout.placeItem and hands
 * visible ones to the listener's onDrawItem. The constructor registers the instance, lays out with
 * a 1-based start index shifted to 0-based, adds the surface, snaps to the start and installs the
 * shared touch listener. CarouselDrawer repeats the item pass on an outside canvas without
 * advancing physics.
 */
package app.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.carousel.CarouselLayout.CarouselGesture;
import ada.carousel.CarouselItem;
import ada.drawable.DrawableCache;
import ada.log.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

public class CarouselView {

    /**
     * A weak reference lets the view be collected; static helpers then return -1, 0 or do nothing.
     */
    private static WeakReference<CarouselView> instanceRef;
    /**
     * Last alpha given to setAlpha2; each new render thread starts with it.
     */
    public static float alpha = 1;

    public static void setInstance(CarouselView instance){
        CarouselView.instanceRef = new WeakReference<>(instance);
    }

    public static CarouselView getInstance(){
        if(instanceRef == null) return null;
        return instanceRef.get();
    }

    public static boolean ready;
    public static boolean paused;

    /**
     * Inner class, so drawing reads the enclosing view's items and listener. It sits on top in
     * z-order with a transparent pixel format.
     */
    class CarouselSurface extends SurfaceView implements  SurfaceHolder.Callback {
        public double surfaceHeight = 0;
        public double surfaceWidth = 0;

        public CarouselSurface(Context context) {
            super(context);
            setZOrderOnTop(true);
            getHolder().addCallback(this);
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            this.setBackgroundColor(Color.TRANSPARENT);
        }

        class RenderThread extends Thread {
            private SurfaceHolder holder;
            private boolean running = false;
            private boolean continuous = false;
            private boolean redrawRequested = false;
            private float alpha = 1;

            public RenderThread(SurfaceHolder holder) {
                this.holder = holder;
            }

            public void setRunning(boolean running) {
                this.running = running;
            }

            public void setContinuous(boolean continuous) {
                this.continuous = continuous;
            }

            public void requestRedraw(boolean redraw) { this.redrawRequested = redraw; }

            public void setAlpha3(float alpha) {
                this.alpha = alpha;
            }

            @Override
            public void run() {
                while (running) {
                    // Drawing happens only while continuous is true; with it false the loop just
                    // sleeps 20 ms per pass. A pending redraw request switches it to drawing.
                    boolean drawFrame = continuous || redrawRequested;

                    // With nothing to draw, the loop sleeps 20 ms per pass rather than spinning.
                    if(!drawFrame){
                        try {
                            Thread.sleep(20);
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (drawFrame) {
                        // a single requested redraw draws this frame and then stops
                        if (redrawRequested) {
                            redrawRequested = false;
                        }

                        Canvas canvas = null;
                        try {
                            canvas = holder.lockCanvas(null);
                            // When no canvas is available, the frame is skipped and the loop tries
                            // again; finally has nothing to post.
                            if (canvas == null) {
                                continue;
                            }

                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            // Physics advances before the offset is read, so each frame shows the
                            // position after this step.
                            CarouselGesture.update();
                            double pos = CarouselGesture.getCurrentOffset();
                            int i = 0;

                            boolean minmax;
                            do {
                                minmax = pos > 0;
                                if (pos != 0) break;
                            } while (false);

                            // placeItem rewrites every item's geometry each frame, which indexAt
                            // relies on for hit testing.
                            while (i < items.size()) {
                                CarouselItem item = items.get(i);
                                boolean visible = CarouselLayout.placeItem(i, item, pos);
                                if (visible && listener != null) {
                                    listener.onDrawItem(canvas, item, alpha);
                                }
                                i++;
                            }
                        } finally {
                            if (canvas != null) {
                                try { holder.unlockCanvasAndPost(canvas); } catch (Exception ignored) {}
                            }
                        }

                    }
                }
            }
        }

        private RenderThread renderThread;
        boolean dirty = false;


        /**
         * Does not call the View implementation; the value only changes the alpha the render
         * thread passes to onDrawItem.
         */
        @Override
        public void setAlpha(float alpha) {
            if (renderThread != null)
                renderThread.setAlpha3(alpha);
        }

        public void setRunning(boolean running) {
            if (renderThread != null)
                renderThread.setContinuous(running);
        }

        /**
         * Also remembered, so a render thread created later starts with the same redraw request.
         */
        public void setDirty(boolean dirty) {
            this.dirty = dirty;
            if (renderThread != null)
                renderThread.requestRedraw(dirty);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new thread is made on every surface creation, because a finished Thread cannot be
            // started again.
            renderThread = new RenderThread(getHolder());
            renderThread.setRunning(true);
            renderThread.alpha = alpha;
            renderThread.start();
            renderThread.requestRedraw(dirty);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceHeight = height;
            surfaceWidth = width;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Stops the loop and waits for the thread to end, retrying on interrupt, so nothing
            // draws into the surface after it is destroyed.
            boolean retry = true;
            renderThread.setRunning(false);
            while (retry) {
                try {
                    renderThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public CarouselSurface surface = null;

    private CarouselListener listener = null;
    public RelativeLayout container = null;
    public Context context = null;
    List<CarouselItem> items;

    public void setListener(CarouselListener listener) {
        this.listener = listener;
    }

    /**
     * startIndex is 1-based. For example, 3 places the carousel on item 2, offset -44 with spacing
     * 22.
     */
    public CarouselView(Context context, RelativeLayout container, List<CarouselItem> items,
                        double cw_radius, double cw_spread, CarouselListener listener, int startIndex) {
        setInstance(this);
        this.context = context;
        this.container = container;
        this.items = items;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        CarouselLayout.layout(items, context, cw_radius, cw_spread, startIndex - 1);
        surface = new CarouselSurface(context);
        surface.setLayoutParams(params);
        this.container.addView(surface);
        snapTo(startIndex - 1, false);
        setListener(listener);
        // Clears any previous touch listener, then installs the shared static one.
        surface.setOnTouchListener(null);
        surface.setOnTouchListener(CarouselLayout.touchListener);
    }

    public static Drawable loadDrawable(Context context, String ResName) {
        return DrawableCache.loadAssetDrawable(context, ResName);
    }

    /**
     * Reports the 0-based index nearest the current offset.
     */
    public void notifyPosition() {
        if (listener != null) {
            listener.onIndexChanged(CarouselLayout.CarouselGesture.getCurrentIndex());
        }
    }

    /**
     * Delegates to SnapAnimator, whose duration grows with the number of items crossed; a negative
     * index does nothing.
     */
    public static void snapTo(int idx, boolean animated) {
        CarouselGesture.SnapAnimator.snapToIndex(idx);
    }

    /**
     * Stored statically for future render threads, then forwarded to the current surface if a view
     * is alive.
     */
    public static void setAlpha2(float alpha){
        CarouselView.alpha = alpha;

        Logger.logError("alpha:" + CarouselView.alpha);
        CarouselView instance = getInstance();
        if(instance == null) return;

        instance.surface.setAlpha(alpha);
    }

    /**
     * Returns the index field of the first visible item whose start..end span strictly contains x,
     * as placed by the last drawn frame; -1 when no item matches or no view is alive.
     */
    public static int indexAt(double x) {
        CarouselView instance = getInstance();
        if(instance == null) return -1;

        for (CarouselItem item : instance.items) {
            if ((!item.visible || (!(item.start < x)) || (!(item.end > x)))) {
                continue;
            }
            int idx = item.index;
            return idx;
        }
        return -1;
    }


    public interface CarouselListener {
        void onIndexChanged(int index);
        void onDrawItem(Canvas canvas, CarouselItem item, float alpha);
    }

    /**
     * Draws the items onto a canvas shifted down by y, at alpha 1, using the offset as it stands,
     * and then shifts the canvas back.
     */
    public static class CarouselDrawer {
        public static void drawCarousel(Canvas canvas, float y) {
            canvas.translate(0, y);
            CarouselView instance = CarouselView.getInstance();
            if(instance == null) return;


            double pos = CarouselGesture.getCurrentOffset();
            for (int i = 0; i < instance.items.size(); i++) {
                CarouselItem item = instance.items.get(i);
                boolean visible = CarouselLayout.placeItem(i, item, pos);
                if (visible && instance.listener != null) {
                    float alpha = 1;
                    instance.listener.onDrawItem(canvas, item, alpha);
                }
            }
            canvas.translate(0, -y);
        }
    }

    /**
     * Replaces the list used for drawing and hit testing; the scroll bounds that layout set are
     * not recomputed.
     */
    public void setItems(List<CarouselItem> items) {
        this.items = items;
    }

    /**
     * Turns continuous drawing on or off on the live surface.
     */
    public static void setRunning(boolean running) {
        CarouselView instance = getInstance();
        if(instance == null) return;
        instance.surface.setRunning(running);
    }

    /**
     * Requests or withdraws a single redraw on the live surface.
     */
    public static void setDirty(boolean dirty) {
        CarouselView instance = getInstance();
        if(instance == null) return;
        instance.surface.setDirty(dirty);
    }

    /**
     * Size from the last surfaceChanged call, or 0 when no view is alive.
     */
    public static double getSurfaceHeight() {
        CarouselView instance = getInstance();
        if(instance == null) return 0;
        return instance.surface.surfaceHeight;
    }

    public static double getSurfaceWidth() {
        CarouselView instance = getInstance();
        if(instance == null) return 0;
        return instance.surface.surfaceWidth;
    }
}
