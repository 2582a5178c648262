/*
 * Shows a popup with a horizontally paged strip of forecast cards, one per day, and an arrow that
 * points at the selected day in the 15-day scroll view behind it. prepare builds the pager and its
 * adapter. selectPage opens the popup or, when it is already open, fades the pager out and back in
 * while the arrow glides between the two days' positions. setArrow keeps the arrow under the pager
 * during swipes and scrolls scrollView15 when the arrow would leave its visible width, and hideNow
 * closes the popup. State is shared through static fields plus ScreenForecast.animating, and views
 * are found again through get() each time they are needed.
 */
package app.Screens;

import ada.Addons.MyFabric;
import ada.Carousel.builder.CarouselBuilder;
import renbezo.Carousel.core.PagerContainer;
import ada.render.RenderFlags;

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

import app.RootActivity;
import app.ResourceIds;
import app.ScreenNav;
import app.ScreenState;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherFormatter2.ForecastFormatter;
import app.util.WeatherUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ScreenForecastImage15Detail2 extends DetailedWeatherView {
    public ScreenForecastImage15Detail2(Context context) {
        super(context);
    }

    public ScreenForecastImage15Detail2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenForecastImage15Detail2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds the live instance by id inside the activity's "container" layout and returns null if
     * the activity, container or view is missing; any exception or OutOfMemoryError, including a
     * failed cast, also yields null, so callers only need a null check.
     */
    public static ScreenForecastImage15Detail2 get() {
        try {
            RootActivity a = WeatherApp.activity();
            if (a == null) return null;

            RelativeLayout root = (RelativeLayout) a.findViewById(ResourceIds.getIdResId("container"));

            if (root == null) {
                return null;
            } else {
                ScreenForecastImage15Detail2 result = (ScreenForecastImage15Detail2) root.findViewById(ResourceIds.getIdResId("view_forecast_info_15_root"));
                return result;
            }
        } catch (Exception ex) {
            return null;
        } catch (OutOfMemoryError oomex) {
            return null;
        }
    }

    /**
     * Base length of each fade half in selectPage, passed through SettingsStore.scaleByAnimation
     * before use.
     */
    static int animDuration2 = 150;
    /**
     * While true, setArrow returns at once; set when the fade-out ends and cleared on the first
     * fade-in frame.
     */
    static volatile boolean animating;
    /**
     * Selected page index, kept across popup openings; prepare scrolls the new adapter to it, and
     * it is the arrow position when setArrow gets -1.
     */
    static int selectedPage;
    public static ViewPager pager;
    /**
     * Time of the last smooth scroll started by setArrow; swipe offsets arriving within 100 ms of
     * it are ignored so the scroll is not overridden.
     */
    public static long lastArrowMoveTime = 0;
    /**
     * Blocks a second hideNow until hidePopup's callback clears it; the showPopup callback in
     * selectPage clears it too.
     */
    static volatile boolean hiding;
    public boolean detailVisible = false;

    @Override
    public void prepare() {
        ScreenForecastImage15Detail2 root = ScreenForecastImage15Detail2.get();
        if (root == null) return;

        // Cleared again by the arrow animation end or by the selectPage and hideNow callbacks.
        ScreenForecast.animating = true;

        RootActivity activity = WeatherApp.activity();

        activity.getResources().getDisplayMetrics();
        int i;

        ArrayList<HashMap<String, String>> items = SavedCities.getSelectedCity(activity).getForecast15();

        // Starts at -1 only when yesterday is wanted and today's index is at least 1, otherwise 0;
        // for example 15 items with yesterday shown and today at index 3 give 14 pages, and a null
        // list gives 15.
        i = SettingsStore.isNotNeedYesterday(activity) || ForecastFormatter.getTodayIndex(activity, SavedCities.getSelectedCity(activity)) - 1 < 0 ? 0 : -1;

        if (items != null) {
            i = i + items.size();
        } else {
            i = 15;
        }

        if (i > 16) i = 16;

        final int pageCount = i;

        if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice()) root.setClipChildren(true);

        PagerContainer container = (PagerContainer) findViewById(ResourceIds.getIdResId("pager_container_info_15"));
        pager = container.getViewPager();

        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pager.setClipChildren(true);
        // ViewPager raises limits below 1 to 1, so one neighbouring page is kept on each side.
        pager.setOffscreenPageLimit(0);

        container.setSelectListener(null);
        container.setSelectListener(new PagerContainer.PageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
                SelectorState.updateSelectedIndex(position);
            }

            @Override
            public void onPageScrolledListener(int position, float positionOffset, int positionOffsetPixels) {
                // Position plus fractional offset, for example 2.5 halfway between pages 2 and 3,
                // moves the arrow continuously with the swipe.
                setArrow(position + positionOffset);
            }

            @Override
            public void onScrollFinished() {
                hideOnMainThread();
            }
        });

        container.setOverlapEnabled(false);

        (new CarouselBuilder()).setViewPager(pager).setAlpha(-1).setScale(0).setPageMargin(0).setRotation(0f).build();

        WeatherApp.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Adapter is set on the UI thread with the page count fixed above, then jumps to
                // selectedPage without a smooth scroll.
                pager.setAdapter(new ForecastPagerAdapter(pageCount));
                pager.setCurrentItem(selectedPage, false);
            }
        });
    }

    /**
     * Each page inflates its own layout, tags the image with the page position so its onDraw knows
     * which day to paint, and closes the popup on tap; an inflation failure returns null instead
     * of a view.
     */
    private class ForecastPagerAdapter extends PagerAdapter {
        public int pageCount = 15;

        public ForecastPagerAdapter(int pageCount) {
            this.pageCount = pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater;
            final View layout;

            try {
                inflater = (LayoutInflater) WeatherApp.activity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = inflater.inflate(ResourceIds.getLayoutResId("view_forecast_info2_15"), null);
            } catch (Exception ex) {
                return null;
            }

            ((ScreenForecastImage15Detail2Image) layout.findViewById(ResourceIds.getIdResId("image"))).setTag(position);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenForecastImage15Detail2.hideOnMainThread();
                }
            });

            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity is enough because instantiateItem returns the page view itself as the key.
            return view == o;
        }
    }

    /**
     * Three cases: popup not shown stores the index and opens it; popup shown with a different
     * index runs the fade and arrow animations; the same index either hides the popup or just
     * clears the animation flags, depending on hideOnFinishScroll.
     */
    static public void selectPage(final int index, final boolean hideOnFinishScroll) {
        final ScreenForecastImage15Detail2 root = ScreenForecastImage15Detail2.get();

        startTime = System.currentTimeMillis();

        if (root == null) {
            ScreenForecastImage15Detail2.selectedPage = index;
            MyFabric.send("Select screen", "SCREEN_FORECAST_DETAIL_15", "");
            showPopup(ResourceIds.getLayoutResId("view_forecast_info2_15_root"), new Runnable() {
                @Override
                public void run() {
                    ScreenForecast.animating = false;
                    RenderFlags.setClouds(false);

                    SelectorState.setSelectorListeners((View.OnTouchListener) null, true);

                    // If the user left the forecast screen while the popup was opening, it is
                    // closed right away.
                    if (ScreenState.currentScreen != ScreenNav.ScreenType.SCREEN_FORECAST) {
                        hideOnMainThread();
                    }

                    hiding = false;
                }
            }, false, ScreenForecastImage15Detail2.selectedPage);
        } else {

            if (ScreenForecastImage15Detail2.selectedPage != index) {
                final ScreenForecast fore = ScreenForecast.get();
                if (fore == null) {
                    RenderFlags.setClouds(false);
                    return;
                }

                // Arrow x is the negated scroll offset plus cachedIndex per page plus
                // marginOffset; with scrollX 100, cachedIndex 60 and marginOffset 10, moving from
                // page 2 to 5 gives startX 30 and endX 210.
                float xOffset1scaled = fore.scrollView15.getScrollX();
                int xOffset1S = -(int) xOffset1scaled;

                final float startX = xOffset1S + cachedIndex * ScreenForecastImage15Detail2.selectedPage + marginOffset;
                final float endX = xOffset1S + cachedIndex * index + marginOffset;

                ValueAnimator pagerAlphaAnim = ValueAnimator.ofFloat(1, 0);
                int duration = computeDuration(pagerAlphaAnim, (ScreenForecastImage15Detail2.selectedPage - index));

                // Updated before the animations start so the fade-out end handler jumps the pager
                // to the new page.
                ScreenForecastImage15Detail2.selectedPage = index;

                pagerAlphaAnim.removeAllListeners();
                pagerAlphaAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0, 1);

                        // Set before setCurrentItem so the arrow updates the pager's scroll
                        // callback triggers during the jump are ignored by setArrow.
                        ScreenForecastImage15Detail2.animating = true;

                        pager.setCurrentItem(ScreenForecastImage15Detail2.selectedPage, false);

                        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                try {
                                    ScreenForecastImage15Detail2.animating = false;

                                    float val = (Float) animation.getAnimatedValue();
                                    // Fades the inner detail layer and the pager back in together,
                                    // mirroring the fade-out below.
                                    RelativeLayout layDetail = (RelativeLayout) ScreenForecastImage15Detail2.get().findViewById(ResourceIds.getIdResId(WeatherApp.activity(), "forecast_info_layer_in"));
                                    layDetail.setAlpha(val);
                                    layDetail.requestLayout();

                                    if (pager != null) {
                                        pager.setAlpha(val);
                                        pager.requestLayout();
                                    }
                                } catch (Exception ex) {
                                } catch (OutOfMemoryError oomex) {

                                }
                            }
                        });
                        valueAnimator2.setDuration(SettingsStore.scaleByAnimation(animDuration2));
                        valueAnimator2.start();
                    }
                });


                pagerAlphaAnim.removeAllUpdateListeners();
                pagerAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            float val = (Float) animation.getAnimatedValue();
                            // Failures from a missing view or activity during a frame are
                            // swallowed, so a closed popup only stops the fade.
                            RelativeLayout layDetail = (RelativeLayout) ScreenForecastImage15Detail2.get().findViewById(ResourceIds.getIdResId(WeatherApp.activity(), "forecast_info_layer_in"));
                            layDetail.setAlpha(val);
                            layDetail.requestLayout();

                            if (pager != null) {
                                pager.setAlpha(val);
                                pager.requestLayout();
                            }
                        } catch (Exception ex) {
                        } catch (OutOfMemoryError oomex) {

                        }
                    }
                });

                pagerAlphaAnim.setDuration(SettingsStore.scaleByAnimation(animDuration2));
                pagerAlphaAnim.start();

                // Runs in parallel with the fade, over the page-distance duration from
                // computeDuration rather than animDuration2.
                ValueAnimator arrowAnim = ValueAnimator.ofFloat(startX, endX);

                arrowAnim.removeAllListeners();
                arrowAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        ScreenForecast.animating = false;
                        RenderFlags.setClouds(false);
                    }
                });

                arrowAnim.removeAllUpdateListeners();
                arrowAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            int valInt = (int) (float) (Float) animation.getAnimatedValue();

                            ScreenForecast f = ScreenForecast.get();

                            if (f != null) {
                                // Compensates for scrolling of scrollView15 during the animation;
                                // if scrollX moved from 100 to 130, the arrow is shifted 30 pixels
                                // left.
                                valInt = valInt - (int) (f.scrollView15.getScrollX() - xOffset1scaled);
                            }

                            ImageView vArrow = (ImageView) ScreenForecastImage15Detail2.get().findViewById(ResourceIds.getIdResId(WeatherApp.activity(), "arrow"));

                            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) vArrow.getLayoutParams();

                            p.leftMargin = valInt;

                            // If the arrow would extend past the parent's right edge, a matching
                            // negative right margin keeps RelativeLayout from squeezing it; parent
                            // 500, x 480 and width 40 give a right margin of -20.
                            int arOffset = ((View) vArrow.getParent()).getWidth() - (valInt + vArrow.getWidth());
                            if (arOffset < 0) {
                                p.rightMargin = arOffset;
                            } else {
                                p.rightMargin = 0;
                            }

                            vArrow.setLayoutParams(p);
                        } catch (Exception ex) {
                        } catch (OutOfMemoryError oomex) {

                        }
                    }
                });
                arrowAnim.setDuration(SettingsStore.scaleByAnimation(duration));
                arrowAnim.start();
            } else {
                if (hideOnFinishScroll) {
                    hideOnMainThread();
                } else {
                    RenderFlags.setClouds(false);
                    ScreenForecast.animating = false;
                }
            }
        }
    }

    /**
     * -1 is the sentinel for using selectedPage without any scrolling; pager scroll positions are
     * not negative, so it cannot clash with a real swipe offset.
     */
    public static void resetArrow() {
        setArrow(-1);
    }

    static public void setArrow(float offset) {
        if (animating) {
            return;
        }

        ScreenForecastImage15Detail2 root = ScreenForecastImage15Detail2.get();
        if (root == null) return;

        ScreenForecast fore = ScreenForecast.get();
        if (fore == null) return;

        boolean isFinish = false;

        if (offset == -1) {
            offset = selectedPage;
        } else {
            isFinish = true;
        }

        ImageView vArrow = (ImageView) root.findViewById(ResourceIds.getIdResId(WeatherApp.activity(), "arrow"));
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) vArrow.getLayoutParams();

        float xOffset1scaled = fore.scrollView15.getScrollX();
        // Same position formula as selectPage, using the current scroll offset and a possibly
        // fractional page.
        int xOffsetS = (int) (-xOffset1scaled + cachedIndex * offset) + marginOffset;

        if (isFinish) {
            long currentTime = System.currentTimeMillis();

            if (currentTime - lastArrowMoveTime < 100) {
                //ignore scroll transform if time less then 100 ms since the last smooth scroll
                return;
            }

            boolean scrollEnabled = false;
            // from here on isFinish tells whether to scroll smoothly
            isFinish = false;

            // Arrow past width minus one cachedIndex: with width 400 and cachedIndex 60, x 370
            // gives diff 30, which is not more than half a step, so the view jumps 30 right and x
            // becomes 340; a diff of 40 scrolls smoothly instead.
            if (xOffsetS > (fore.scrollView15.getWidth() - cachedIndex)) {
                //Scroll screen right
                scrollEnabled = true;

                int diff = xOffsetS - (fore.scrollView15.getWidth() - cachedIndex);
                xOffset1scaled = xOffset1scaled + diff;

                if (Math.abs(diff) > (float) cachedIndex / 2) {
                    isFinish = true;
                } else {
                    isFinish = false;
                }
            }

            // Arrow left of the visible area: the scroll target moves left by the overshoot, and
            // more than half a step switches to a smooth scroll.
            if (xOffsetS < 0) {
                //Scroll screen Left
                scrollEnabled = true;
                xOffset1scaled = xOffset1scaled + xOffsetS;

                if (Math.abs(xOffsetS) > (float) cachedIndex / 2) {
                    isFinish = true;
                }
            }


            if (scrollEnabled) {
                if (isFinish) {
                    // The arrow is not moved here; later swipe callbacks place it once the smooth
                    // scroll has moved the view.
                    final int xOffsetSi = (int) xOffset1scaled;
                    lastArrowMoveTime = currentTime;
                    fore.scrollView15.post(new Runnable() {
                        @Override
                        public void run() {
                            ScreenForecast f = ScreenForecast.get();
                            if (f == null) return;
                            f.scrollView15.smoothScrollTo(xOffsetSi, 0);
                        }
                    });
                    return;
                } else {
                    fore.scrollView15.setScrollX((int) xOffset1scaled);
                    // Recomputed so the arrow stays over the same day after the immediate scroll
                    // change.
                    xOffsetS = (int) (-xOffset1scaled + cachedIndex * offset) + marginOffset;
                }
            }
        }

        p.leftMargin = xOffsetS;

        // Same negative right-margin rule as in the arrow animation of selectPage.
        int arOffset = ((View) vArrow.getParent()).getWidth() - (xOffsetS + vArrow.getWidth());
        if (arOffset < 0) {
            p.rightMargin = arOffset;
        } else {
            p.rightMargin = 0;
        }

        vArrow.setLayoutParams(p);
    }


    /**
     * Fades the whole popup; does nothing if it is not shown.
     */
    static public void setOverlayAlpha(float val) {
        ScreenForecastImage15Detail2 root = ScreenForecastImage15Detail2.get();
        if (root == null) return;

        root.setAlpha(val);
        root.requestLayout();
    }

    /**
     * hideNow touches views and must run on the main thread, so it is called directly there and
     * posted from any other thread.
     */
    public static void hideOnMainThread() {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            hideNow();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideNow();
                }
            });
        }
    }

    public static void hideNow() {
        if (hiding) {
            return;
        }

        hiding = true;

        ScreenForecastImage15Detail2 root = ScreenForecastImage15Detail2.get();
        if (root == null) return;

        // The callback resets render flags and restores the forecast selector touch listener once
        // the popup is gone.
        hidePopup(new Runnable() {
            @Override
            public void run() {
                hiding = false;
                RenderFlags.setWallpaperMode(false);
                RenderFlags.setClouds(false);
                ScreenForecast.animating = false;
                ForecastRenderer.hideSelectors();

                SelectorState selectorState = ScreenForecast.lock;
                SelectorState.setSelectorListeners(SelectorState.selectorTouchListener, true);
            }
        }, root);

        // The screen state switches immediately, without waiting for the hide animation.
        WeatherApp.setScreen(ScreenNav.ScreenType.SCREEN_F_OFF);
    }
}
