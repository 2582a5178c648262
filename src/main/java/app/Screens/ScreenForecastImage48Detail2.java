/*
 * Shows a popup with a ViewPager of forecast cards (48 divided by the update interval pages). It
 * keeps an arrow image lined up with the matching column of ScreenForecast's scrollView48 strip.
 * All state is static: pager, selectedPage and the animating, hiding and lastScrollTime flags are
 * shared by the static entry points and by the view instance that get() finds. selectPage either
 * opens the popup, or cross-fades to another page while sliding the arrow. prepare sets up the
 * pager and adapter, setArrow follows swipes, and hideSafely or hideImmediately close the popup
 * and restore forecast state.
 */
package app.Screens;

import ada.Addons.MyFabric;
import ada.Carousel.builder.CarouselBuilder;
import renbezo.Carousel.core.PagerContainer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ada.render.RenderFlags;
import app.RootActivity;
import app.ResourceIds;
import app.ScreenNav.ScreenType;
import app.ScreenState;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.util.WeatherUtils;

public class ScreenForecastImage48Detail2 extends DetailedWeatherView {
    public static ViewPager pager;
    static int selectedPage;
    /**
     * Base fade length, passed through SettingsStore.scaleByAnimation before it is used as an
     * animator duration for each half of the page cross-fade.
     */
    static int animationDuration = 150;
    /**
     * While true, setArrow returns at once. It is set when the fade-in starts and cleared on the
     * fade-in's first frame.
     */
    static volatile boolean animating = false;
    /**
     * Time in milliseconds when setArrow last started a smooth strip scroll. Scroll-driven arrow
     * updates within 100 ms of it are dropped.
     */
    public static long lastScrollTime;
    /**
     * Blocks repeated hideImmediately calls. It is cleared by the hide-popup callback and by the
     * popup-shown callback in selectPage.
     */
    static volatile boolean hiding = false;

    public ScreenForecastImage48Detail2(Context context) {
        super(context);
    }

    public ScreenForecastImage48Detail2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenForecastImage48Detail2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up the open detail view by id inside the activity's container. Returns null when the
     * activity, container or view is absent, or when the lookup throws, so null means the popup is
     * not shown.
     */
    public static ScreenForecastImage48Detail2 get() {
        try {
            RootActivity activity = WeatherApp.activity();
            if (activity == null) {
                return null;
            }
            RelativeLayout root = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId("container"));
            if (root == null) {
                return null;
            }
            ScreenForecastImage48Detail2 obj = (ScreenForecastImage48Detail2) root.findViewById(ResourceIds.getIdResId("view_forecast_info_48_root"));
            return (obj != null) ? obj : null;
        }
        catch (Exception | OutOfMemoryError ignore) {
            return null;
        }
    }

    @Override
    public void prepare() {
        final ScreenForecastImage48Detail2 root = get();
        if (root == null) {
            return;
        }
        // Cleared later by selectPage's popup callback, by the end of the arrow animation, or by
        // the hide callback.
        ScreenForecast.animating = true;
        RootActivity activity = WeatherApp.activity();
        activity.getResources().getDisplayMetrics();
        SavedCities.getSelectedCity(activity).getDisplayName(activity);

        // Child clipping on the root is turned on only when both device checks hold.
        if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice()) {
            root.setClipChildren(true);
        }
        PagerContainer container = (PagerContainer) findViewById(ResourceIds.getIdResId("pager_container_info_48"));
        pager = container.getViewPager();
        pager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        pager.setClipChildren(true);
        pager.setOffscreenPageLimit(0);
        container.setSelectListener(null);
        // Swipes keep selectedPage and SelectorState in step, move the arrow by the fractional
        // scroll position, and close the popup once a scroll finishes.
        container.setSelectListener(new PagerContainer.PageSelectListener() {
            @Override
            public void onPageSelected(int page) {
                selectedPage = page;
                SelectorState.updateSelectedIndex(page);
            }

            @Override
            public void onPageScrolledListener(int position, float positionOffset, int positionOffsetPixels) {
                float offset = positionOffset;
                int index = position;
                // Index plus offset gives a fractional page, e.g. 3 and 0.25 give 3.25, so the
                // arrow slides between columns during a swipe instead of jumping.
                setArrow((float)index + offset);
            }

            @Override
            public void onScrollFinished() {
                hideSafely();
            }
        });

        container.setOverlapEnabled(false);

        new CarouselBuilder()
                .setViewPager(pager)
                .setAlpha(-1.0F)
                .setScale(0.0F)
                .setPageMargin(0)
                .setRotation(0.0F)
                .build();
        // The adapter is attached on the UI thread. The pager then jumps without animation to
        // selectedPage, which selectPage may have set before the popup opened.
        WeatherApp.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pager.setAdapter(new forecastInfoPagerAdapter());
                pager.setCurrentItem(selectedPage, false);
            }
        });

    }

    /**
     * Builds one card per page. Each card's image view is tagged with the page index times the
     * update interval, and ScreenForecastImage48Detail2Image reads that tag when it draws.
     */
    private class forecastInfoPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater;
            View pager2Item;
            try {
                layoutInflater = (LayoutInflater)WeatherApp.activity().getSystemService("layout_inflater");
                pager2Item = layoutInflater.inflate(ResourceIds.getLayoutResId("view_forecast_info2_48"), null);
            }
            catch (Exception e) {
                // If inflation fails, null is returned and nothing is added to the container for
                // that page.
                return null;
            }

            ScreenForecastImage48Detail2Image canvasObj = (ScreenForecastImage48Detail2Image) pager2Item.findViewById(ResourceIds.getIdResId("image"));
            // Example: with an update interval of 3, page 4 gets tag 12.
            canvasObj.setTag(position * SettingsStore.getUpdateInterval(WeatherApp.activity()));
            pager2Item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any card closes the popup.
                    hideSafely();
                }
            });

            container.addView(pager2Item);
            return pager2Item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            // Integer division: an interval of 3 gives 16 pages, and an interval of 5 gives 9 with
            // the remainder dropped.
            return 48 / SettingsStore.getUpdateInterval(WeatherApp.activity());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

    }

    /**
     * Has three outcomes. If the popup is not shown, it opens it on the given page. If page
     * differs from selectedPage, it cross-fades the pager and slides the arrow. Otherwise it
     * closes the popup when waitResume is true, or just clears the animation flags.
     */
    public static void selectPage(final int page, boolean waitResume) {
        ScreenForecastImage48Detail2 root = get();
        if (root == null) {
            // Detail view is not open yet: open it on the requested page
            selectedPage = page;
            MyFabric.send("Select screen", "SCREEN_FORECAST_DETAIL_48", "");
            showPopup(ResourceIds.getLayoutResId("view_forecast_info2_48_root"), new Runnable() {
                @Override
                public void run() {
                    // Runs once the popup is shown. It clears the flags and selector listeners,
                    // and closes the popup again if the user left the forecast screen in the
                    // meantime.
                    ScreenForecast.animating = false;
                    RenderFlags.setCloudsNight(false);
                    SelectorState.setSelectorListeners((View.OnTouchListener) null, false);
                    if (ScreenState.currentScreen != ScreenType.SCREEN_FORECAST) {
                        hideSafely();
                    }
                    hiding = false;
                }
            },true, selectedPage);
            return;
        }


        if (selectedPage != page) {
            ScreenForecast forecast = ScreenForecast.get();
                // Without the forecast strip there are no pixel positions to animate between, so
                // only the clouds-night flag is cleared.
                if (forecast == null) {
                    RenderFlags.setCloudsNight(false);
                    return;
                }

                // Both positions are arrow left margins: page times cachedIndex, minus the strip
                // scroll, plus marginOffset. Example: cachedIndex 100, scroll 150 and marginOffset
                // 10, moving from page 3 to 5, give 160 then 360.
                int scrollX = -(int)forecast.scrollView48.getScrollX();
                float currentPixelPosition = cachedIndex * selectedPage + scrollX + marginOffset;
                float tappedPixelPosition = scrollX + cachedIndex * page + marginOffset;
                final ValueAnimator fadeAnimator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F});
                // computeDuration receives the signed page distance, and its result becomes the
                // arrow animation's duration.
                int steps = computeDuration(fadeAnimator, selectedPage - page);
                // Updated before the fade-out ends, so its end listener shows the new page.
                selectedPage = page;
                fadeAnimator.removeAllListeners();
                fadeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        final ValueAnimator fadeAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
                        // Set before setCurrentItem so arrow updates from the pager's scroll
                        // callbacks are skipped while the position animator moves the arrow. The
                        // first fade-in frame clears it.
                        animating = true;

                        pager.setCurrentItem(selectedPage, false);
                        fadeAnimator.removeAllUpdateListeners();
                        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Fades the info layer and the pager from 0 back to 1. Failures,
                                // such as get() returning null after the popup closed, are
                                // swallowed so a late frame does nothing.
                                try {
                                    animating = false;
                                    float value = ((Float)animation.getAnimatedValue()).floatValue();
                                    RelativeLayout infoContainer = (RelativeLayout) get().findViewById(ResourceIds.getIdResId(WeatherApp.activity(), "forecast_info_layer_in"));
                                    infoContainer.setAlpha(value);
                                    infoContainer.requestLayout();
                                    if (pager != null) {
                                        pager.setAlpha(value);
                                        pager.requestLayout();
                                    }
                                }
                                catch (Exception | OutOfMemoryError ignore) {
                                }
                            }
                        });
                        fadeAnimator.setDuration(SettingsStore.scaleByAnimation(animationDuration));
                        fadeAnimator.start();
                    }
                });
                fadeAnimator.removeAllUpdateListeners();
                // Fade-out from 1 to 0 on the same two views. Its end listener above swaps the
                // page and starts the fade-in.
                fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            float value = ((Float)animation.getAnimatedValue()).floatValue();
                            RelativeLayout infoContainer = (RelativeLayout) get().findViewById(ResourceIds.getIdResId(WeatherApp.activity(), "forecast_info_layer_in"));
                            infoContainer.setAlpha(value);
                            infoContainer.requestLayout();
                            if (pager != null){
                                pager.setAlpha(value);
                                pager.requestLayout();
                            }
                        }
                        catch (Exception | OutOfMemoryError ignore) {

                        }
                    }
                });
                fadeAnimator.setDuration(SettingsStore.scaleByAnimation(animationDuration));
                fadeAnimator.start();

                // Runs alongside the fade and moves only the arrow's left margin. Its end clears
                // the flags held for this transition.
                final ValueAnimator positionAnimator = ValueAnimator.ofFloat(new float[]{currentPixelPosition, tappedPixelPosition});
                positionAnimator.removeAllListeners();
                positionAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        RenderFlags.setCloudsNight(false);
                        ScreenForecast.animating = false;
                    }
                });
                positionAnimator.removeAllUpdateListeners();
                positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            int position = (int)((Float)animation.getAnimatedValue()).floatValue();
                            ImageView image = (ImageView) get().findViewById(ResourceIds.getIdResId(WeatherApp.activity(), "arrow"));
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)image.getLayoutParams();
                            params.leftMargin = position;
                            // Same right-margin rule as in setArrow, so the arrow keeps its full
                            // width near the right edge.
                            int right = ((View) image.getParent()).getWidth() - (position + image.getWidth());
                            if (right < 0) {
                                params.rightMargin = right;
                            } else {
                                params.rightMargin = 0;
                            }

                            image.setLayoutParams(params);
                        }
                        catch (Exception | OutOfMemoryError ignore) {

                        }
                    }
                });
                positionAnimator.setDuration(SettingsStore.scaleByAnimation(steps));
                positionAnimator.start();
        } else if (waitResume) {
            hideSafely();
        } else {
            RenderFlags.setCloudsNight(false);
            ScreenForecast.animating = false;
        }
    }

    /**
     * -1 is the sentinel that setArrow maps to selectedPage, and it never scrolls the strip.
     */
    public static void resetArrow() {
        setArrow(-1);
    }

    /**
     * Places the arrow under a fractional page position. For a scroll-driven position it also
     * scrolls the strip when the arrow would leave it, either jumping or, for large corrections,
     * scrolling smoothly.
     */
    public static void setArrow(float position) {
        if (animating) {
            return;
        }
        ScreenForecastImage48Detail2 root = get();
        if (root != null) {
            ScreenForecast forecast = ScreenForecast.get();
            if (forecast == null) {
                return;
            }
            boolean shouldScroll = true;
            if (position == -1) {
                position = selectedPage;
                shouldScroll = false;
            }

            ImageView imageView = (ImageView)root.findViewById(ResourceIds.getIdResId(WeatherApp.activity(), "arrow"));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
            float scrollX = forecast.scrollView48.getScrollX();
            // Example: position 2.5, cachedIndex 100, scroll 120 and marginOffset 10 give a margin
            // of 250 - 120 + 10 = 140.
            int margin = (int)((float)position * cachedIndex - (float)scrollX) + marginOffset;
            if (shouldScroll) {
                final long now = System.currentTimeMillis();
                long last = lastScrollTime;
                // Throttle: while a smooth scroll started less than 100 ms ago, the arrow is left
                // untouched.
                if (now - last < 100L) {
                    return;
                }

                boolean outOfBounds = false;
                boolean animate = false;
                float tempoffset = scrollX;
                // Right overflow. Example: width 1000 and cachedIndex 100 put the limit at 900, so
                // a margin of 950 overflows by 50. That is not more than half of 100, so the strip
                // jumps by 50 instead of animating.
                if (margin > forecast.scrollView48.getWidth() - cachedIndex) {
                    int offset = margin - (forecast.scrollView48.getWidth() - cachedIndex);

                    tempoffset = scrollX + (float)offset;
                    outOfBounds = true;
                    animate = Math.abs(offset) > cachedIndex / 2.0F;
                }
                // Left overflow shifts the scroll back by the negative margin. Example: -70 with
                // cachedIndex 100 animates, since 70 exceeds 50.
                if (margin < 0) {
                    tempoffset += (float)margin;
                    if (Math.abs(margin) > cachedIndex / 2.0F) {
                        animate = true;
                    }
                    outOfBounds = true;
                }

                if (outOfBounds) {
                    if (animate) {
                        // Large corrections post a smooth scroll and return without moving the
                        // arrow on this call.
                        final int targetX = (int)tempoffset;

                        lastScrollTime = now;
                        (forecast.scrollView48).post(new Runnable() {
                            @Override
                            public void run() {
                                ScreenForecast forecast = ScreenForecast.get();
                                if (forecast == null) {
                                    return;
                                }
                                forecast.scrollView48.smoothScrollTo(targetX, 0);
                            }
                        });
                        return;
                    }
                    // Small corrections jump the strip at once and recompute the margin against
                    // the new scroll. In the 950 example this gives 900.
                    margin = (int)((float)position * cachedIndex - (float)tempoffset) + marginOffset;
                    forecast.scrollView48.setScrollX((int)tempoffset);
                }
            }
            params.leftMargin = margin;
            // A negative right margin lets the arrow reach past the parent's right edge, so the
            // RelativeLayout still has room for its full width.
            int rightMargin = ((View) imageView.getParent()).getWidth() - (margin + imageView.getWidth());
            if (rightMargin < 0) {
                params.rightMargin = rightMargin;
            }
            else {
                params.rightMargin = 0;
            }
            imageView.setLayoutParams(params);
            return;
        }
    }

    /**
     * Sets the whole detail popup's alpha; it does nothing if the popup is not shown.
     */
    public static void fadeTo(float alpha) {
        ScreenForecastImage48Detail2 root = get();
        if (root == null) {
            return;
        }

        root.setAlpha(alpha);
        root.requestLayout();
    }

    public static void hideSafely() {
        // hidePopup changes views, so calls from other threads are re-posted to the main looper.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {

            hideImmediately();
        }
        else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideImmediately();
                }
            });
        }
    }

    public static void hideImmediately() {
        // If no popup is found, this returns with hiding still set. The popup-shown callback in
        // selectPage clears it.
        if (hiding) {
            return;
        }

        hiding = true;

        ScreenForecastImage48Detail2 root = get();
        if (root == null) {
            return;
        }


        // The callback runs once the popup is gone. It restores the forecast flags and the default
        // selector touch listener.
        hidePopup(
                new Runnable() {
                    @Override
                    public void run() {
                        hiding = false;
                        RenderFlags.setWidgetMode(false);
                        ScreenForecast.animating = false;
                        RenderFlags.setCloudsNight(false);
                        ForecastRenderer.hideSelectors();
                        SelectorState selector = ScreenForecast.lock;
                        SelectorState.setSelectorListeners(SelectorState.selectorTouchListener, false);
                    }
                }, root);

        // The screen state switches right away, before the hide callback runs.
        WeatherApp.setScreen(ScreenType.SCREEN_F_OFF);
    }
}
