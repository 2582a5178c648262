/*
 * Shows and hides a forecast detail popup, and paints the detail cards that fill it. showPopup
 * inflates a layout whose root is this class into one of two containers and lines its arrow up
 * with the tapped forecast column. It then slides and fades the popup in with a ValueAnimator;
 * hidePopup runs the reverse motion and removes the view. BarColors turns UV, Kp and air-quality
 * numbers into text colors and marker drawable ids for the DetailCardPainter methods, which draw
 * onto a Canvas. drawByOrientation dispatches entries of getForecast48 and drawAdaptive entries of
 * getForecast15, choosing a layout by WeatherUtils.isDeviceIdle and isLegacyDevice; static fields
 * such as baseHeight and heightRatio carry measured sizes and layout offsets between calls.
 */
package app.Screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ada.Addons.FontLoader;
import ada.drawable.DrawableCache;
import ada.log.Logger;
import ada.sun.LocalTimeConverter;
import ada.sun.geo.GeoPoint;
import app.RootActivity;
import app.ResourceIds;
import app.WeatherApp;
import app.Widget.Widgets.render.ColorPicker;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter;
import app.city.WeatherFormatter.PressureConverter;
import app.city.WeatherFormatter.TemperatureConverter;
import app.city.WeatherFormatter.WindFormatter;
import app.city.WeatherFormatter2;
import app.city.WeatherFormatter2.ForecastFormatter;
import app.util.ScreenScale;
import app.util.WeatherUtils;
import org.apache.commons.lang3.StringEscapeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Instances come from layout inflation: showPopup casts the inflated root to this class, so every
 * layout passed to it must use this class as its root element. The instance adds no drawing of its
 * own; all painting is done by the static nested classes, which take a Canvas from elsewhere.
 */
public class DetailedWeatherView extends RelativeLayout
{
    /**
     * Vertical distance, in design units before scaling, from a tile's center to the baseline of
     * its value text in drawDetails3 and drawWeatherDetails. Because it is public and mutable, a
     * change affects every later draw of those layouts. Example: 75 at a scale of 2 puts the value
     * baseline 150 px below the tile center.
     */
    public static float heightRatio = 75;
    /**
     * Width in pixels of the first forecast column cell, stored by showPopup at the moment it
     * sizes the arrow; the arrow gets the same width, so it spans exactly one column of the strip.
     */
    public static int cachedIndex = 0;

    /**
     * Share of the popup height used as extra slide distance on API 23 and newer: the popup starts
     * height divided by this value short of its final margin. bottomDivisor applies to
     * bottom-anchored popups, topDivisor to top-anchored ones. Example: a 600 px popup with a
     * divisor of 6 slides 100 px. hidePopup reads the same divisors and the same height, so entry
     * and exit travel the same distance.
     */
    static float topDivisor = 6;
    static float bottomDivisor = 6;

    /**
     * Base animation length in milliseconds for both showing and hiding;
     * SettingsStore.scaleByAnimation adjusts it before it reaches each animator.
     */
    static int animDuration = 100;

    /**
     * The three constructors only forward to RelativeLayout. Inflation uses the two- and
     * three-argument forms, which is how showPopup obtains its instances.
     */
    public DetailedWeatherView(Context context)
    {
        super(context);
    }

    public DetailedWeatherView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DetailedWeatherView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Empty hook; showPopup calls it once on the inflated popup after its layout parameters and
     * arrow are set and before the animator starts.
     */
    public void prepare()
    {
    }

    /**
     * Wall-clock time in milliseconds at which showPopup was last entered.
     */
    public static long startTime;
    /**
     * Height of the first 48-hour column cell as measured by showPopup. It is reset to 0 only when
     * ScreenForecast.get() returns a screen, so with no screen the value from an earlier call
     * remains. The top-anchored branch replaces a 0 with the popup height and stores that back
     * here.
     */
    public static int baseHeight = 0;
    /**
     * Pixel nudge added to the arrow's left margin; showPopup sets it to 1 before each use.
     */
    public static int marginOffset = 0;
    /**
     * Shows a popup built from the given layout resource. bottomToTop picks the forecastAll
     * container, the 48-hour strip for arrow alignment and bottom anchoring; false picks the
     * container view, the 15-day strip and top anchoring. pos is the index of the tapped column.
     * The view is attached at once with alpha 0, then an animator moves one margin from a start
     * value to its final value while fading in. onComplete runs once after the final position is
     * applied. It adds views and starts an animator, so it has to be called on the UI thread.
     */
    public static void showPopup(final int layout, final Runnable onComplete,
    final boolean bottomToTop, final int pos)
    {
        startTime = System.currentTimeMillis();
        final RootActivity activity = WeatherApp.activity();
        // Resolved up front because it names both the popup container when bottomToTop is true
        // and, later, the view whose on-screen position anchors top-aligned popups.
        int id48 = ResourceIds.getIdResId("forecastAll");
        final RelativeLayout localContainer = (RelativeLayout)activity.findViewById
        (bottomToTop == false ? ResourceIds.getIdResId("container") : id48);

        // These three children of the chosen container supply the heights used for the final
        // margin. The later casts to LinearLayout.LayoutParams and RelativeLayout.LayoutParams
        // hold only if forecast_up and forecast_down sit inside a LinearLayout and rld inside a
        // RelativeLayout; otherwise a ClassCastException escapes after the popup has been added.
        final RelativeLayout forecast_up = (RelativeLayout)localContainer
        .findViewById(ResourceIds.getIdResId("forecast_up"));
        final RelativeLayout forecast_down = (RelativeLayout)localContainer
        .findViewById(ResourceIds.getIdResId("forecast_down"));
        final RelativeLayout rld = (RelativeLayout)localContainer.findViewById(ResourceIds.getIdResId("rld"));

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
        // Passing the container with attachToRoot false gives the root RelativeLayout.LayoutParams
        // generated by the container while leaving it detached, so the arrow and legacy-shift code
        // can edit those params before addView, and getLayoutParams is never null afterwards.
        final RelativeLayout l = (RelativeLayout)inflater.inflate(layout, localContainer, false);

        // align the popup arrow with the tapped forecast column; id__ ends up holding the arrow height
        int id__ = 0;
        // Any exception while aligning the arrow lands in the outer catch, which sets id__ to 0;
        // the top-anchored offset then simply leaves out the arrow height instead of failing the
        // whole popup.
        try
        {
            final ScreenForecast screenForecast = ScreenForecast.get();
            // With no forecast screen the arrow keeps its inflated size and position, and
            // baseHeight keeps whatever an earlier call stored.
            if (screenForecast != null)
            {
                baseHeight = 0;
                try
                {
                    // The first 48-hour cell is looked up by resource name. If the lookup or cast
                    // fails, the exception is swallowed and baseHeight stays 0, which the
                    // top-anchored branch later replaces with the popup height.
                    int id = activity.getResources().getIdentifier("imageView48_0", "id", activity.getPackageName());
                    RelativeLayout r48 = (RelativeLayout)screenForecast.forecast48Layout.findViewById(id);
                    baseHeight = r48.getHeight();
                }catch(Exception e){}

                if (bottomToTop)
                {
                    // id__ briefly holds the cell's view id here; it is overwritten with the arrow
                    // height a few steps later.
                    id__ = activity.getResources().getIdentifier("imageView48_0", "id", activity.getPackageName());
                    final RelativeLayout first48 = (RelativeLayout)screenForecast
                    .forecast48Layout.findViewById(id__);

                    ImageView arr = (ImageView)l.findViewById(ResourceIds.getIdResId(activity, "arrow"));
                    final RelativeLayout.LayoutParams lpArr = (RelativeLayout.LayoutParams)arr.getLayoutParams();
                    // When WeatherUtils.isDeviceIdle() is true the arrow loses its padding and is
                    // forced to 3.7 dp tall, and that forced height is what id__ records for the
                    // offset math.
                    if (WeatherUtils.isDeviceIdle())
                    {
                        arr.setPadding(0, 0, 0, 0);
                        lpArr.height = ScreenScale.dpToPx(3.7f);
                    }
                    id__ = lpArr.height;

                    try
                    {
                        // The arrow is one column wide and shifted left by the strip's horizontal
                        // scroll, so it sits under the visible position of column pos. Example:
                        // cell width 120, pos 3, scrollX 200 gives a left margin of 360 - 200 + 1
                        // = 161 px. If the cell is null, getWidth throws before any assignment and
                        // the arrow keeps its inflated width and margin.
                        lpArr.width = cachedIndex = first48.getWidth();
                        marginOffset = 1;
                        lpArr.leftMargin = -(int)screenForecast.scrollView48.getScrollX()
                                           + (lpArr.width * pos) + marginOffset;

                        arr.setLayoutParams(lpArr);
                    }
                    catch (Exception ee)
                    {
                    }
                }
                else
                {
                    // Same alignment against the 15-day strip, used when the popup drops from the
                    // top of the screen.
                    id__ = activity.getResources().getIdentifier("imageView15_0", "id", activity.getPackageName());
                    final RelativeLayout first15 = (RelativeLayout)screenForecast
                    .forecast15Layout.findViewById(id__);

                    ImageView arr = (ImageView)l.findViewById(ResourceIds.getIdResId(activity, "arrow"));
                    final RelativeLayout.LayoutParams lpArr = (RelativeLayout.LayoutParams)arr.getLayoutParams();
                    if (WeatherUtils.isDeviceIdle())
                    {
                        if (WeatherUtils.isLegacyDevice())
                        {
                            // Only when both device flags are true is the popup itself shifted
                            // sideways, by icon height plus button size: from the right edge when
                            // WeatherUtils.isTablet() is true, from the left edge otherwise.
                            RelativeLayout.LayoutParams lip = (RelativeLayout.LayoutParams)l.getLayoutParams();
                            int smax = ScreenScale.getIconHeight() + ScreenScale.getButtonSize();

                            if (WeatherUtils.isTablet())
                            {
                                lip.rightMargin = smax;
                            } else {
                                lip.leftMargin = smax;
                            }
                            l.setLayoutParams(lip);
                        }
                        lpArr.height = ScreenScale.dpToPx(3.7f);
                    }
                    id__ = lpArr.height;
                    try
                    {
                        lpArr.width = cachedIndex = first15.getWidth();
                        marginOffset = 1;
                        // Example: cell width 90, pos 0, scrollX 0 gives a left margin of 1 px, so
                        // the arrow starts just inside the first column.
                        lpArr.leftMargin = -(int)screenForecast.scrollView15.getScrollX()
                                          + (lpArr.width * pos) + marginOffset;
                        arr.setLayoutParams(lpArr);
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
        }
        catch (Exception ee)
        {
            id__ = 0;
        }

        // A tap anywhere on the popup asks both detail screens to hide; the popup is closed
        // through those calls rather than by removing it here.
        l.setOnClickListener
        (
          new View.OnClickListener()
          {
              @Override
              public void onClick(View v)
              {
                  ScreenForecastImage15Detail2.hideOnMainThread();
                  ScreenForecastImage48Detail2.hideSafely();
              }
          });
        // Returning false consumes no touch, so events still reach the click listener above.
        // hidePopup clears both listeners before animating out.
        l.setOnTouchListener
        (
          new View.OnTouchListener()
          {

              @Override
              public boolean onTouch(View v, MotionEvent m)
              {
                  return false;
              }
          });

        // Added first and made transparent in the same pass, so it never shows at full opacity.
        // The popup stays invisible during the 110 ms start delay, and hidePopup treats alpha 0 as
        // never shown and removes the view without animating.
        localContainer.addView(l);
        l.setAlpha(0);

        final RelativeLayout.LayoutParams lpTooltip = (RelativeLayout.LayoutParams)l.getLayoutParams();

        // Screen width in pixels from the default display; the default popup height is a fixed
        // fraction of it. Example: 1080 px wide gives (int)(1080 * 0.62104446) = 670 px.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        ScreenScale.getScreenSize();
        float min = (float)displaymetrics.widthPixels;
        min *= 0.62104446f;

        // When WeatherUtils.isDeviceIdle() is true the height comes from
        // ScreenScale.getScreenSize() instead, scaled by 0.31 when WeatherUtils.isLegacyDevice()
        // is also true and by 0.43229166 otherwise.
        if (WeatherUtils.isDeviceIdle())
        {
            min = ScreenScale.getScreenSize();
            if (WeatherUtils.isLegacyDevice())
            {
                min *= 0.31f;
            }
            else
            {
                min *= 0.43229166f;
            }
        }
        lpTooltip.height = (int)min;

        // These are the heights as assigned in the layout params, not measured sizes; the bottom
        // branch adds a measured height on top of them.
        final LinearLayout.LayoutParams layoutParamsHead =
        (LinearLayout.LayoutParams)forecast_up.getLayoutParams();
        final LinearLayout.LayoutParams layoutParamsList =
        (LinearLayout.LayoutParams)forecast_down.getLayoutParams();
        final RelativeLayout.LayoutParams layoutParamsExtra =
        (RelativeLayout.LayoutParams)rld.getLayoutParams();

        float f1 = 0.0f;
        float f2 = 0.0f;
        if (bottomToTop)
        {
            // Bottom anchoring makes bottomMargin the animated quantity: a larger margin places
            // the popup higher on screen.
            lpTooltip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // Sum of the layout-param heights of forecast_down and rld; forecast_down is looked up
            // again below so that its measured height is added as well.
            int bhNotRounded =
              layoutParamsList.height
            + layoutParamsExtra.height;

            RelativeLayout forecast_down_ = (RelativeLayout)localContainer
            .findViewById(ResourceIds.getIdResId("forecast_down"));

            // Final bottom margin. Example: list 400 plus extra 50 gives 450; adding 2 dp at
            // density 3 (6 px) and a measured forecast_down height of 380 makes 836 px.
            f1 = bhNotRounded + (int)WeatherUtils.dpToPx
            (activity, 2)
            +forecast_down_.getHeight();

            // On API 23 and newer the start margin is lower by a share of the popup height, so the
            // animator raises it into place. Example: popup 600 px, final margin 836, divisor 6
            // gives a start of 736, a 100 px slide up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // start the slide a bit lower
                f2 = f1 - lpTooltip.height / bottomDivisor;
            }
            else
            {
                // On older versions start and end are equal, so the popup only fades in without
                // moving.
                f2 = f1;
            }

            // Applied before the first frame so the popup first appears at the start of the slide,
            // not at its end.
            lpTooltip.bottomMargin = (int)f2;
        }
        else
        {
            // Top anchoring animates topMargin; a larger margin places the popup lower on screen.
            lpTooltip.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            if (baseHeight == 0)
            {
                baseHeight = lpTooltip.height;
            }

            // getLocationOnScreen fills an [x, y] pair; only the y coordinate of forecastAll is
            // used, tying the offset to where that view currently sits on the screen.
            RelativeLayout r1 = (RelativeLayout)activity.findViewById(ResourceIds.getIdResId("forecastAll"));
            int r1Y[] = new int[2];
            r1.getLocationOnScreen(r1Y);

            // Final top margin: first cell height plus header height, minus popup height, plus
            // arrow height, the screen y of forecastAll, 1 dp and the measured height of
            // forecastUpLayout. Example: 200 + 150 - 670 + 10 + 300 + 3 + 150 = 143 px.
            f1 = (baseHeight + layoutParamsHead.height - lpTooltip.height + id__
            + r1Y[1])
                 + (int)WeatherUtils.dpToPx(activity, 1)
                 +ScreenForecast.get().forecastUpLayout.getHeight();

            // The start margin is smaller, so the popup begins higher and slides down into place.
            // Example: final 143 with a 670 px popup and divisor 6 gives 143 - 111.67, stored as
            // 31, a 112 px slide.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // start the slide a bit higher
                f2 = f1 - lpTooltip.height / topDivisor;
            }
            else
            {
                f2 = f1;
            }
            lpTooltip.topMargin = (int)f2;
        }
        // Both listeners interpolate as botItem + v * (topItem - botItem), so botItem is always
        // the start margin and topItem the final one, whichever edge the popup is anchored to.
        final float topItem = f1;
        final float botItem = f2;

        // The cast throws ClassCastException if the layout's root is not this class; by then the
        // view has already been added to the container.
        final DetailedWeatherView popup = (DetailedWeatherView)l;
        popup.prepare();

        final ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        // onAnimationEnd also fires after a cancel, so the popup is snapped to its final margin
        // and full opacity, and onComplete still runs, even when the slide was cut short.
        va.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    try
                    {
                        RelativeLayout.LayoutParams lpTooltip =
                        (RelativeLayout.LayoutParams)l.getLayoutParams();
                        if (bottomToTop)
                        {
                            lpTooltip.bottomMargin = (int)(botItem + 1 * (topItem - botItem));
                        }
                        else
                        {
                            lpTooltip.topMargin = (int)(botItem + 1 * (topItem - botItem));
                        }
                        l.setAlpha(1);
                        l.requestLayout();

                        if (onComplete != null)
                        {
                            // onComplete runs inside the same try, so its own exceptions are
                            // swallowed together with layout errors.
                            onComplete.run();
                        }
                    }
                    catch (Exception | OutOfMemoryError ee)
                    {
                    }
                }
            });

        // Each frame writes the interpolated margin into the params object and calls
        // requestLayout, because editing LayoutParams fields in place does not trigger a new
        // layout. Alpha is the fraction squared, so the fade lags the motion: halfway through, the
        // popup is 25 percent opaque.
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation)
            {
                try
                {
                    // This local float shadows the animator variable of the same name; it is the
                    // animated fraction running from 0 to 1.
                    float va = (float)animation.getAnimatedValue();

                    RelativeLayout.LayoutParams lpTooltip =
                    (RelativeLayout.LayoutParams)l.getLayoutParams();
                    if (bottomToTop)
                    {
                        lpTooltip.bottomMargin = (int)(botItem + va * (topItem - botItem));
                    }
                    else
                    {
                        lpTooltip.topMargin = (int)(botItem + va * (topItem - botItem));
                    }

                    l.setAlpha(va * va);
                    l.requestLayout();
                }
                catch (Exception | OutOfMemoryError ee)
                {
                }
            }
        });


        // Duration is the settings-scaled base; the 110 ms start delay keeps the transparent popup
        // still before any motion, which is the window in which hidePopup removes it directly.
        va.setDuration(SettingsStore.scaleByAnimation(animDuration));
        va.setStartDelay(110);
        va.start();
    }

    /**
     * Returns |diff| * 100 ms clamped to 150..500 and, as a side effect, installs a
     * FastOutSlowInInterpolator on va. Examples: diff 1 gives 150, diff -3 gives 300, diff 9 gives
     * 500. The product wraps negative for |diff| above 21474836, and Math.abs(Integer.MIN_VALUE)
     * stays negative; both then clamp to 150.
     */
    public static int computeDuration(ValueAnimator va, int diff)
    {
        int aVal = Math.abs(diff);
        int calcSpeed = 100;
        int slow = calcSpeed * aVal;
        int fast = slow;
        int slowCap = 500;
        int fastCap = 150;

        if (fast < fastCap) fast = fastCap;
        if (fast > slowCap) fast = slowCap;
        va.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        return fast;
    }

    /**
     * Reverses showPopup and detaches the popup. Listeners are removed first so taps during the
     * exit do nothing. onComplete runs only after the view is removed from a non-null parent, so
     * an already detached popup leaves it unrun. Any exception while setting up the hide, such as
     * a null popup or params of another type, is swallowed and leaves the popup in place.
     */
    public static void hidePopup(final Runnable onComplete, final DetailedWeatherView popup)
    {
        try
        {
            popup.setOnClickListener(null);
            popup.setOnTouchListener(null);

            final ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);

            // Alpha exactly 0 means the show animation has not drawn a frame yet, as during its
            // start delay; the view is then removed at once with no exit animation.
            if(popup.getAlpha() == 0)
            {
                // getParent is cast to ViewManager; a null parent means the view is already gone,
                // and then nothing else happens, not even onComplete.
                final ViewManager vm = (ViewManager)popup.getParent();
                if (vm != null)
                {
                    vm.removeView(popup);
                    if (onComplete != null)
                    {
                        onComplete.run();
                    }
                }
                return;
            }

            // After the fade-out the view is detached and onComplete runs; errors here are
            // swallowed, so a failed removal also skips onComplete.
            va.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        try
                        {
                            if (popup != null)
                            {
                                final ViewManager vm = (ViewManager)popup.getParent();
                                if (vm != null)
                                {
                                    vm.removeView(popup);
                                    if (onComplete != null)
                                    {
                                        onComplete.run();
                                    }
                                }
                            }

                        }
                        catch (Exception | OutOfMemoryError ee)
                        {
                        }
                    }
                });

            final boolean bottomToTop;
            final float startItem;

            RelativeLayout.LayoutParams lpTooltip =
            (RelativeLayout.LayoutParams)popup.getLayoutParams();

            // Anchoring is inferred from the params: a nonzero top margin means the popup came
            // from the top, anything else is handled as bottom-anchored, including a top-anchored
            // popup whose margin ended at exactly 0.
            if (lpTooltip.topMargin != 0)
            {
                bottomToTop = false;
                startItem = lpTooltip.topMargin;
            }
            else
            {
                bottomToTop = true;
                startItem = lpTooltip.bottomMargin;
            }

            final float finishedItem;
            // Exit travel mirrors the entry: a share of the popup height on API 23 and newer, no
            // movement on older versions where the popup only fades.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (bottomToTop)
                {
                    finishedItem = lpTooltip.height / bottomDivisor;
                }
                else
                {
                    finishedItem = lpTooltip.height / topDivisor;
                }
            }
            else
            {
                finishedItem = 0;
            }

            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation)
                {
                    try
                    {
                        RelativeLayout.LayoutParams lpTooltip =
                        (RelativeLayout.LayoutParams)popup.getLayoutParams();

                        float va = (float)animation.getAnimatedValue();
                        // va runs from 1 to 0, so the margin moves from startItem to startItem -
                        // finishedItem. Example: top margin 143, popup 670 px, divisor 6 gives
                        // finishedItem 111.67; at the end the margin is (int)31.33 = 31, where the
                        // entry began.
                        int top = (int)(startItem - finishedItem * (1 - va));
                        if (bottomToTop)
                        {
                            lpTooltip.bottomMargin = top;
                        }
                        else
                        {
                            lpTooltip.topMargin = top;
                        }

                        // Alpha follows va squared, so the popup is already down to 25 percent
                        // opacity halfway through the exit.
                        popup.setAlpha(va * va);
                        popup.requestLayout();
                    }
                    catch(Exception e)
                    {
                        // Per-frame failures are logged rather than rethrown, and the animation
                        // keeps running toward removal.
                        Logger.logError("sss e:" + e.getMessage());
                    }
                    catch(OutOfMemoryError ee)
                    {
                        Logger.logError("sss e:" + ee.getMessage());
                    }
                }
            });

            va.setDuration(SettingsStore.scaleByAnimation(animDuration));
            va.setStartDelay(110);
            va.start();
        }
        catch (Exception | OutOfMemoryError ee)
        {
        }
    }

    /**
     * Pure lookups from index values to color ints and drawable resource ids; every method is
     * static and keeps no state. The painters use getKpColor for Kp text, getUvColor for
     * air-quality text, and the resource methods for the marker sprites placed on the UV and Kp
     * bars.
     */
    public static class BarColors
    {
        /**
         * Three bands: 0 to 3, 4, and everything else. Negative values and anything above 4 fall
         * to default, so Kp 5 and Kp -1 get the same color. The initial assignment is always
         * replaced by the switch.
         */
        public static int getKpColor(int kp)
        {
            int c = Color.parseColor("#920000");
            switch (kp)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                    c = Color.parseColor("#1f9200");
                    break;
                case 4:
                    c = Color.parseColor("#f19900");
                    break;
                default:
                    //red
                    c = Color.parseColor("#920000");
                    break;
            }
            return c;
        }

        /**
         * Bands of the raw value: 0-50, 51-100, 101-150, 151-200, 201-300, and 301 or more. The
         * painters pass air-quality numbers here, not UV values. Negative input reaches the final
         * else and shares the first band's color. Example: 120 falls in the third band.
         */
        public static int getUvColor(int uv)
        {
            int indIx = uv;
            if ((indIx >= 0) && (indIx < 51)) {
                return Color.parseColor("#289500");
            } else if ((indIx >= 51) && (indIx < 101)) {
                return Color.parseColor("#F7E400");
            } else if ((indIx >= 101) && (indIx < 151)) {
                return Color.parseColor("#F85900");
            } else if ((indIx >= 151) && (indIx < 201)) {
                return Color.parseColor("#D80010");
            } else if ((indIx >= 201) && (indIx < 301)) {
                return Color.parseColor("#6B49C8");
            } else if (indIx >= 301) {
                return Color.parseColor("#830000");
            } else {
                return Color.parseColor("#289500");
            }
        }

        /**
         * Shorthand for getUvResourceIdVariant with isModern false.
         */
        public static int getUvResourceId(int uv)
        {
            return getUvResourceIdVariant(uv, false);
        }

        /**
         * Builds a drawable name from a fixed prefix plus a band letter, then resolves it by name.
         * Bands: 0-2 g, 3-5 y, 6-7 o, 8-10 r, and default p for everything else, negatives
         * included. isModern appends _2. Example: uv 7 with isModern true resolves
         * info_uv_bar_beg_o_2. The returned id is only as useful as the resource that exists under
         * that name.
         */
        public static int getUvResourceIdVariant(int uv, boolean isModern)
        {
            String id = "info_uv_bar_beg_";

            switch ((int)uv) {
                case 0:
                case 1:
                case 2:
                    id += "g";
                    break;
                case 3:
                case 4:
                case 5:
                    id += "y";
                    break;
                case 6:
                case 7:
                    id += "o";
                    break;
                case 8:
                case 9:
                case 10:
                    id += "r";
                    break;
                default:
                    //more than 10
                    id += "p";
                    break;
            }

            if (isModern)
            {
                id += "_2";
            }
            return ResourceIds.getDrawableResId(id);
        }

        /**
         * Shorthand for getKpResourceIdVariant with isModern false.
         */
        public static int getKpResourceId(int kp)
        {
            return getKpResourceIdVariant(kp, false);
        }

        /**
         * Kp band letters: 0-3 g, 4 y, default r for everything else including negatives. Example:
         * kp 6 resolves info_kp_bar_beg_r, or info_kp_bar_beg_r_2 with isModern.
         */
        public static int getKpResourceIdVariant(int kp, boolean isModern)
        {
            String id = "info_kp_bar_beg_";

            switch ((int)kp)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                    id += "g";
                    break;
                case 4:
                    id += "y";
                    break;
                default:
                    //red
                    id += "r";
                    break;
            }

            if (isModern)
            {
                id += "_2";
            }
            return ResourceIds.getDrawableResId(id);
        }
    }

    /**
     * Static painters that draw one forecast entry's details onto a caller-supplied Canvas. Every
     * coordinate is a design-unit constant multiplied by the scale argument, so the same code fits
     * any pixel size. Positioned drawables are drawn by translating, and sometimes rotating, the
     * canvas and then applying the exact inverse; each pair must stay balanced or every later item
     * shifts. Missing drawables are skipped, while non-numeric value strings throw
     * NumberFormatException out of the painter and stop the rest of the drawing.
     */
    public static class DetailCardPainter
    {
        /**
         * Lays text out in at most three lines inside a width of left + 20 units and draws it at x
         * = 36 units, centered vertically in a 158-unit band. left is the available width the
         * callers computed. The paint is copied into a TextPaint, so the caller's paint settings
         * stay unchanged.
         */
        static void drawTruncatedText(String text, Canvas c, int left, float scale, Paint paint)
        {
            TextPaint textPaint = new TextPaint(paint);

            int width = (int)(left + 20 * scale);
            int height = (int)(158 * scale);

            StaticLayout textLayout = new StaticLayout(text,
            textPaint, width, Layout.Alignment.ALIGN_NORMAL,
            0.9f, 1.0f, false);

            // drop words from the end until the text fits into three lines
            while (textLayout.getLineCount() > 3)
            {
                // Each pass strips the previous ellipsis and cuts after the last remaining space.
                // Example: a b c d becomes a b c ..., then a b .... Text with no space left
                // collapses to just ... because lastIndexOf returns -1.
                String t = text.replace(" ...", "");
                int i = t.lastIndexOf(" ");
                t = t.substring(0, i + 1) + "...";

                text = t;
                textLayout = new StaticLayout(text,
                textPaint, width, Layout.Alignment.ALIGN_NORMAL,
                0.9f, 1.0f, false);
            }

            int textHeight = textLayout.getHeight();
            c.save();
            // Integer division centers the layout in the band; a layout taller than 158 units
            // gives a negative offset and starts above the band.
            c.translate(36 * scale, (height - textHeight) / 2);
            textLayout.draw(c);
            c.restore();
        }

        /**
         * Picks the hourly painter: drawDetails3 when WeatherUtils.isDeviceIdle() is false,
         * drawDetails2 when it and isLegacyDevice() are both true, drawDetails otherwise. limit is
         * passed on as the index into getForecast48.
         */
        public static void drawByOrientation
        (Canvas c, Context ctx, WeatherData wd, int limit, float scale)
        {
            if (!WeatherUtils.isDeviceIdle())
            {
                drawDetails3(c, ctx, wd, limit, scale);
            }
            else
            {
                if (WeatherUtils.isLegacyDevice())
                {
                    drawDetails2(c, ctx, wd, limit, scale);
                }
                else
                {
                    drawDetails(c, ctx, wd, limit, scale);
                }
            }
        }

        /**
         * Hourly detail layout on a 768-unit wide canvas: a centered description of up to three
         * lines, five cards (comfort, humidity, wind, dew point, visibility), then four bars (UV,
         * Kp, air quality, sunrise and sunset). dayIndex selects an entry of getForecast48; a null
         * entry paints nothing. Comfort and visibility cards are tinted by band, the others are
         * white.
         */
        public static void drawDetails(Canvas cv, Context context, WeatherData city, int dayIndex, float scaleFactor) {
            // Start time for the elapsed-time message logged at the very end of the method.
            long t11 = System.currentTimeMillis();
            HashMap currentForecast = (HashMap)city.getForecast48().get(dayIndex);
            if (currentForecast == null) {
                return;
            }
            Typeface tpRegular = FontLoader.getRegularFont(context);
            Typeface tpLight = FontLoader.getLightFont(context);
            Typeface tfBold = FontLoader.getBoldFont(context);
            float scale = scaleFactor;
            float w = 768.0f * scale;
            int descriptionHeight = (int)(99.0f * scale);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.clearShadowLayer();
            // CENTER alignment on the paint, together with moving the layout's origin to w / 2,
            // centers each description line on the canvas midline even though the layout itself
            // uses ALIGN_NORMAL.
            p.setTextAlign(Align.CENTER);
            p.setTypeface(tpRegular);
            p.setTextSize(20.0f * scale);
            p.setColor(Color.BLACK);
            float margin = 36.0f * scale;
            String descr = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4((String)currentForecast.get("description"));
            TextPaint tp = new TextPaint(p);
            // Layout width is the canvas width minus 36 units on each side; the trimming loop
            // below keeps the description within three lines of that width.
            StaticLayout textBox = new StaticLayout(descr, tp, (int)((w - margin) - margin), Layout.Alignment.ALIGN_NORMAL, 0.9f, 1.0f, false);
            while (textBox.getLineCount() > 3) {
                descr = descr.replace(" ...", "");
                descr = descr.substring(0, descr.lastIndexOf(" ") + 1) + "...";
                textBox = new StaticLayout(descr, tp, (int)((w - margin) - margin), Layout.Alignment.ALIGN_NORMAL, 0.9f, 1.0f, false);
            }
            int textHeight = textBox.getHeight();
            cv.save();
            cv.translate(w / 2.0f, (float)((descriptionHeight - textHeight) / 2));
            textBox.draw(cv);
            cv.restore();
            // width and height are half sizes, so each card spans 134 by 109 units around its
            // center.
            float width = 67.0f * scale;
            float height = 54.5f * scale;
            float anchorY = 151.0f * scale;
            float margin1 = 11.0f * scale;
            float iconSizeBase = 19.0f * scale;
            float key_anchorY = anchorY;
            // Free horizontal space after both 11-unit margins and five 134-unit cards, split into
            // four gaps. Example at scale 1: 768 - 22 - 670 = 76, pitch 134 + 19 = 153, card
            // centers 78, 231, 384, 537 and 690; the last card ends at 757, leaving the 11-unit
            // margin.
            float totalWidth = (w - (margin1 * 2.0f)) - (width * 10.0f);
            float pitch = (width + width) + (totalWidth / 4.0f);
            float comfort_anchorX = margin1 + width;
            float humidity_anchorX = comfort_anchorX + pitch;
            float wind_anchorX = humidity_anchorX + pitch;
            float dewPoint_anchorX = wind_anchorX + pitch;
            float visibility_anchorX = dewPoint_anchorX + pitch;
            RectF oval = new RectF();
            int cornerRadius = (int)margin1;
            float borderWidth = 1.0f * scale;
            int borderColor = Color.parseColor("#B4B4B4");
            // 30 units serves both as the icon size and as the text size of the card values.
            float iconSize = scale * 30.0f;
            int iconSize_i = (int)iconSize;
            // Within a card, the icon center is 24 units above the card center, the key label
            // baseline 6 below, and the value baseline 36 below.
            float iconAnchorY = anchorY - (24.0f * scale);
            float keyKey_anchorY = anchorY + (6.0f * scale);
            float key_anchorY2 = anchorY + margin;
            Rect rect = new Rect();
            float textSizeKey = 12.0f * scale;
            int keyTextColor = Color.parseColor("#88000000");
            float textSizeUnit = 18.0f * scale;
            // The comfort value decides the card tint. A blank value leaves comfortColor at -1,
            // which as an ARGB int is opaque white.
            String comfort = TemperatureConverter.formatTemperatureValue((String)currentForecast.get("comfort"), true);
            int comfortColor = -1;
            if (!WeatherUtils.isBlank(comfort)) {
                int comfortValue = Integer.parseInt(comfort);
                // The first threshold exceeded wins: above 37, 30, 23, 15, -10, -17, -24, -31,
                // else the coldest tint. Example: 20 is not above 23 but is above 15, so it gets
                // the fourth color; exactly 15 drops to the fifth.
                comfortColor = comfortValue > 37 ? Color.parseColor("#fc7c7c") : (comfortValue > 30 ? Color.parseColor("#ffc8c8") : (comfortValue > 23 ? Color.parseColor("#ffe7c2") : (comfortValue > 15 ? Color.parseColor("#faf4dd") : (comfortValue > -10 ? Color.parseColor("#f6f6f6") : (comfortValue > -17 ? Color.parseColor("#eaf4f4") : (comfortValue > -24 ? Color.parseColor("#d6fdff") : (comfortValue > -31 ? Color.parseColor("#b1eaff") : Color.parseColor("#aecdfe"))))))));
            }
            p.setStyle(Style.FILL);
            p.setColor(comfortColor);
            // Fill and stroke are separate passes over the same rectangle so the 1-unit border
            // sits on top of the tint.
            oval.set(comfort_anchorX - width, key_anchorY - height, comfort_anchorX + width, key_anchorY + height);
            cv.drawRoundRect(oval, (float)cornerRadius, (float)cornerRadius, p);
            p.setStyle(Style.STROKE);
            p.setStrokeWidth(borderWidth);
            p.setColor(borderColor);
            oval.set(comfort_anchorX - width, key_anchorY - height, comfort_anchorX + width, key_anchorY + height);
            cv.drawRoundRect(oval, (float)cornerRadius, (float)cornerRadius, p);
            p.setStyle(Style.FILL);
            // The icon is tinted black with SRC_ATOP and the filter is cleared right after, so the
            // drawable does not carry the tint into its next use.
            Drawable draw = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_comfort");
            if (draw != null) {
                draw.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                int iconLeft = (int)comfort_anchorX - (iconSize_i / 2);
                int iconTop = (int)iconAnchorY - (iconSize_i / 2);
                draw.setBounds(iconLeft, iconTop, (int)comfort_anchorX + (iconSize_i / 2), (int)iconAnchorY + (iconSize_i / 2));
                draw.draw(cv);
                draw.clearColorFilter();
            }
            String keyText = context.getResources().getString(ResourceIds.getStringResId(context, "key_comfort")).toUpperCase();
            p.setTextAlign(Align.CENTER);
            p.setTypeface(tpRegular);
            p.setTextSize(textSizeKey);
            p.setColor(keyTextColor);
            p.getTextBounds(keyText, 0, keyText.length(), rect);
            cv.drawText(keyText, comfort_anchorX, keyKey_anchorY, p);
            // The number is drawn without its sign so that it stays centered; the degree sign goes
            // to its right and a separate minus to its left. Example: -5 is drawn as 5, with the
            // minus placed left of center. A non-integer result from formatTemperature throws
            // here.
            String valueText = TemperatureConverter.formatTemperature((String)currentForecast.get("comfort"), context);
            int valueInt = Integer.parseInt(valueText);
            if (valueInt < 0) {
                valueText = "" + (-valueInt);
            }
            p.setTextAlign(Align.CENTER);
            p.setTypeface(tpLight);
            p.setTextSize(iconSize);
            // -16777216 is 0xFF000000, opaque black.
            p.setColor(-16777216);
            p.getTextBounds(valueText, 0, valueText.length(), rect);
            cv.drawText(valueText, comfort_anchorX, key_anchorY2, p);
            // The degree sign starts half the number's width plus 4 units right of center, which
            // puts it just past the centered number.
            float deviation = ((float)rect.width()) / 2.0f;
            float shift = 4.0f * scale;
            p.setTextAlign(Align.LEFT);
            p.getTextBounds("°", 0, "°".length(), rect);
            cv.drawText("°", (deviation + shift) + comfort_anchorX, key_anchorY2, p);
            if (valueInt < 0) {
                // For negatives, rect now holds the degree sign's bounds, so the minus offset is
                // half that width plus 6 units, then the minus's own width to its left.
                deviation = (((float)rect.width()) / 2.0f) + (6.0f * scale);
                p.setTextAlign(Align.RIGHT);
                p.getTextBounds("-", 0, "-".length(), rect);
                cv.drawText("-", comfort_anchorX - (deviation + ((float)rect.width())), key_anchorY2, p);
            }
            p.setStyle(Style.FILL);
            p.setColor(Color.WHITE);
            oval.set(humidity_anchorX - width, key_anchorY - height, humidity_anchorX + width, key_anchorY + height);
            cv.drawRoundRect(oval, (float)cornerRadius, (float)cornerRadius, p);
            p.setStyle(Style.STROKE);
            p.setStrokeWidth(borderWidth);
            p.setColor(borderColor);
            oval.set(humidity_anchorX - width, key_anchorY - height, humidity_anchorX + width, key_anchorY + height);
            cv.drawRoundRect(oval, (float)cornerRadius, (float)cornerRadius, p);
            p.setStyle(Style.FILL);
            draw = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_humidity");
            if (draw != null) {
                draw.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                int iconLeft = (int)humidity_anchorX - (iconSize_i / 2);
                int iconTop = (int)iconAnchorY - (iconSize_i / 2);
                draw.setBounds(iconLeft, iconTop, (int)humidity_anchorX + (iconSize_i / 2), (int)iconAnchorY + (iconSize_i / 2));
                draw.draw(cv);
                draw.clearColorFilter();
            }
            keyText = context.getResources().getString(ResourceIds.getStringResId(context, "key_humidity")).toUpperCase();
            p.setTextAlign(Align.CENTER);
            p.setTypeface(tpRegular);
            p.setTextSize(textSizeKey);
            p.setColor(keyTextColor);
            p.getTextBounds(keyText, 0, keyText.length(), rect);
            cv.drawText(keyText, humidity_anchorX, keyKey_anchorY, p);
            // Humidity is shown as stored with a percent sign; a missing key yields the text
            // null%.
            valueText = (String)currentForecast.get("humidity") + "%";
            p.setTextAlign(Align.CENTER);
            p.setTypeface(tpLight);
            p.setTextSize(iconSize);
            p.setColor(-16777216);
            p.getTextBounds(valueText, 0, valueText.length(), rect);
            cv.drawText(valueText, humidity_anchorX, key_anchorY2, p);
            p.setStyle(Style.FILL);
            p.setColor(Color.WHITE);
            oval.set(wind_anchorX - width, key_anchorY - height, wind_anchorX + width, key_anchorY + height);
            cv.drawRoundRect(oval, (float)cornerRadius, (float)cornerRadius, p);
            p.setStyle(Style.STROKE);
            p.setStrokeWidth(borderWidth);
            p.setColor(borderColor);
            oval.set(wind_anchorX - width, key_anchorY - height, wind_anchorX + width, key_anchorY + height);
            cv.drawRoundRect(oval, (float)cornerRadius, (float)cornerRadius, p);
            p.setStyle(Style.FILL);
            draw = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_wind");
            if (draw != null) {
                draw.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                int iconLeft = (int)wind_anchorX - (iconSize_i / 2);
                int iconTop = (int)iconAnchorY - (iconSize_i / 2);
                draw.setBounds(iconLeft, iconTop, (int)wind_anchorX + (iconSize_i / 2), (int)iconAnchorY + (iconSize_i / 2));
                draw.draw(cv);
                draw.clearColorFilter();
            }
            draw = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_wind_arrow");
            if (draw != null) {
                // Speed is capped at 12 before choosing the arrow color, so every speed above 12
                // shares the color of 12.
                int windSpeed_i = ForecastFormatter.getWindSpeedIntAt(context, city, dayIndex);
                if (windSpeed_i > 12) {
                    windSpeed_i = 12;
                }
                // iconLeft is reused here to hold the color, and a few steps later to hold the
                // left bound.
                int iconLeft = WindFormatter.getWindSpeedColor(windSpeed_i);
                int arrowDirection = 0;
                String windDir = (String)currentForecast.get("wind_dir");
                if (windDir != null) {
                    // The arrow is rotated by wind_dir + 180 degrees, opposite the stored bearing.
                    // Example: 90 gives 270. Without wind_dir it stays at 0.
                    arrowDirection = 180 + Integer.parseInt(windDir);
                }
                draw.setColorFilter(iconLeft, PorterDuff.Mode.SRC_ATOP);
                float iconsize = (float)(iconSize_i / 2);
                // Translate, rotate, draw, then undo in reverse order; undoing the translation
                // before the rotation would leave the canvas misplaced for everything drawn
                // afterwards.
                cv.translate(wind_anchorX, iconAnchorY);
                cv.rotate((float)arrowDirection);
                iconLeft = (int)(-iconsize);
                int iconTop = (int)iconsize;
                draw.setBounds(iconLeft, iconLeft, iconTop, iconTop);
                draw.draw(cv);
                cv.rotate((float)(-arrowDirection));
                cv.translate(-wind_anchorX, -iconAnchorY);
                draw.clearColorFilter();
            }
            // The key label joins the localized wind word with the unescaped, upper-cased
            // wind_short text.
            String keyTextL = "" + context.getResources().getString(ResourceIds.getStringResId(context, "key_Wind")).toUpperCase();
            String keyTextR = "" + org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4((String)currentForecast.get("wind_short")).toUpperCase();
            valueText = WindFormatter.formatWindSpeed((String)currentForecast.get("wind_speed"), context);
            String unitText = "";
            // The unit label is added only when a speed exists, so a blank speed shows neither
            // number nor unit.
            if (!WeatherUtils.isBlank(valueText)) {
                unitText = WindFormatter.getSpeedUnitLabelWithParens(context, false);
            }
            keyText = keyTextL + " " + keyTextR;
            p.setTextAlign(Align.CENTER);
            p.setTypeface(tpRegular);
            p.setTextSize(textSizeKey);
            p.setColor(keyTextColor);
            p.getTextBounds(keyText, 0, keyText.length(), rect);
            cv.drawText(keyText, wind_anchorX, keyKey_anchorY, p);
            p.setTextAlign(Align.LEFT);
            p.setTypeface(tpLight);
            p.setTextSize(iconSize);
            p.setColor(-16777216);
            p.getTextBounds(valueText, 0, valueText.length(), rect);
            // Value and unit are centered as a pair: total width is value width at 30 units plus
            // unit width at 18 units plus a 10-unit gap when a unit exists. The value is
            // left-aligned at center minus half, the unit right-aligned at center plus half.
            // Example: 40 + 50 + 10 = 100, so the value starts 50 left of center.
            totalWidth = (float)rect.width();
            p.setTextSize(textSizeUnit);
            p.getTextBounds(unitText, 0, unitText.length(), rect);
            totalWidth += (float)rect.width();
            if (!unitText.equalsIgnoreCase("")) {
                totalWidth += 10.0f * scale;
            }
            p.setTextSize(iconSize);
            deviation = totalWidth / 2.0f;
            cv.drawText(valueText, wind_anchorX - deviation, key_anchorY2, p);
            p.setTextAlign(Align.RIGHT);
            p.setTextSize(textSizeUnit);
            cv.drawText(unitText, wind_anchorX + deviation, key_anchorY2, p);
            p.setStyle(Style.FILL);
            p.setColor(Color.WHITE);
            oval.set(dewPoint_anchorX - width, key_anchorY - height, dewPoint_anchorX + width, key_anchorY + height);
            cv.drawRoundRect(oval, (float)cornerRadius, (float)cornerRadius, p);
            p.setStyle(Style.STROKE);
            p.setStrokeWidth(borderWidth);
            p.setColor(borderColor);
            oval.set(dewPoint_anchorX - width, key_anchorY - height, dewPoint_anchorX + width, key_anchorY + height);
            cv.drawRoundRect(oval, (float)cornerRadius, (float)cornerRadius, p);
            p.setStyle(Style.FILL);
            draw = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_dewpoint");
            if (draw != null) {
                draw.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                int iconLeft = (int)dewPoint_anchorX - (iconSize_i / 2);
                int iconTop = (int)iconAnchorY - (iconSize_i / 2);
                draw.setBounds(iconLeft, iconTop, (int)dewPoint_anchorX + (iconSize_i / 2), (int)iconAnchorY + (iconSize_i / 2));
                draw.draw(cv);
                draw.clearColorFilter();
            }
            keyText = context.getResources().getString(ResourceIds.getStringResId(context, "key_dewpoint")).toUpperCase();
            p.setTextAlign(Align.CENTER);
            p.setTypeface(tpRegular);
            p.setTextSize(textSizeKey);
            p.setColor(keyTextColor);
            p.getTextBounds(keyText, 0, keyText.length(), rect);
            cv.drawText(keyText, dewPoint_anchorX, keyKey_anchorY, p);
            // Same sign handling as the comfort card: drawn unsigned, degree to the right, minus
            // to the left.
            valueText = TemperatureConverter.formatTemperature((String)currentForecast.get("dew_point"), context);
            valueInt = Integer.parseInt(valueText);
            if (valueInt < 0) {
                valueText = "" + (-valueInt);
            }
            p.setTextAlign(Align.CENTER);
            p.setTypeface(tpLight);
            p.setTextSize(iconSize);
            p.setColor(-16777216);
            p.getTextBounds(valueText, 0, valueText.length(), rect);
            cv.drawText(valueText, dewPoint_anchorX, key_anchorY2, p);
            deviation = (((float)rect.width()) / 2.0f) + (4.0f * scale);
            p.setTextAlign(Align.LEFT);
            p.getTextBounds("°", 0, "°".length(), rect);
            cv.drawText("°", dewPoint_anchorX + deviation, key_anchorY2, p);
            if (valueInt < 0) {
                deviation = (((float)rect.width()) / 2.0f) + (6.0f * scale);
                p.setTextAlign(Align.RIGHT);
                p.getTextBounds("-", 0, "-".length(), rect);
                cv.drawText("-", dewPoint_anchorX - (deviation + ((float)rect.width())), key_anchorY2, p);
            }
            // Visibility in meters picks the last card's tint: above 8000, 6000, 4000, 2000, 1000,
            // 500, 200, else the last color. Example: 1500 gets the fifth color. A blank value
            // leaves -1, opaque white.
            String visibility_s = WeatherFormatter.formatDistanceMeters((String)currentForecast.get("visibility"), context);
            int visColor = -1;
            if (!WeatherUtils.isBlank(visibility_s)) {
                int visib = Integer.parseInt(visibility_s);
                visColor = visib > 8000 ? Color.parseColor("#f6f6f6") : (visib > 6000 ? Color.parseColor("#ffffec") : (visib > 4000 ? Color.parseColor("#fff0cb") : (visib > 2000 ? Color.parseColor("#ffe1cb") : (visib > 1000 ? Color.parseColor("#ffdada") : (visib > 500 ? Color.parseColor("#ff9e9e") : (visib > 200 ? Color.parseColor("#ff6262") : Color.parseColor("#e37bd1")))))));
            }
            p.setStyle(Style.FILL);
            p.setColor(visColor);
            oval.set(visibility_anchorX - width, key_anchorY - height, visibility_anchorX + width, key_anchorY + height);
            cv.drawRoundRect(oval, (float)cornerRadius, (float)cornerRadius, p);
            p.setStyle(Style.STROKE);
            p.setStrokeWidth(borderWidth);
            p.setColor(borderColor);
            oval.set(visibility_anchorX - width, key_anchorY - height, visibility_anchorX + width, key_anchorY + height);
            cv.drawRoundRect(oval, (float)cornerRadius, (float)cornerRadius, p);
            p.setStyle(Style.FILL);
            draw = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_visible");
            if (draw != null) {
                draw.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                int iconLeft = (int)visibility_anchorX - (iconSize_i / 2);
                int iconTop = (int)iconAnchorY - (iconSize_i / 2);
                draw.setBounds(iconLeft, iconTop, (int)visibility_anchorX + (iconSize_i / 2), (int)iconAnchorY + (iconSize_i / 2));
                draw.draw(cv);
                draw.clearColorFilter();
            }
            keyText = context.getResources().getString(ResourceIds.getStringResId(context, "key_visibility")).toUpperCase();
            p.setTextAlign(Align.CENTER);
            p.setTypeface(tpRegular);
            p.setTextSize(textSizeKey);
            p.setColor(keyTextColor);
            p.getTextBounds(keyText, 0, keyText.length(), rect);
            cv.drawText(keyText, visibility_anchorX, keyKey_anchorY, p);
            // Rounded distance and its unit label are centered as a pair; unlike the wind card,
            // the 10-unit gap is added even when the unit label is empty.
            String valueText2 = WeatherFormatter.formatDistanceRounded((String)currentForecast.get("visibility"), context);
            String unitText2 = WeatherFormatter.getDistanceUnitLabel(context);
            p.setTextAlign(Align.LEFT);
            p.setTypeface(tpLight);
            p.setTextSize(iconSize);
            p.setColor(-16777216);
            p.getTextBounds(valueText2, 0, valueText2.length(), rect);
            totalWidth = (float)rect.width();
            p.setTextSize(textSizeUnit);
            p.getTextBounds(unitText2, 0, unitText2.length(), rect);
            totalWidth += (float)rect.width();
            float devi = totalWidth + (10.0f * scale);
            p.setTextSize(iconSize);
            deviation = devi / 2.0f;
            cv.drawText(valueText2, visibility_anchorX - deviation, key_anchorY2, p);
            p.setTextAlign(Align.RIGHT);
            p.setTextSize(textSizeUnit);
            cv.drawText(unitText2, visibility_anchorX + deviation, key_anchorY2, p);
            // Bottom row: four 150-unit bars centered on y = 278, keys and values on baseline 261.
            // Free space after 21-unit outer padding is split into three gaps. Example at scale 1:
            // 768 - 42 - 600 = 126, step 192, bar centers 96, 288, 480 and 672.
            float key_anchorY3 = 278.0f * scale;
            float texts_anchorY = 261.0f * scale;
            float indicator_width = 150.0f * scale;
            float indicator_halfwidth = indicator_width / 2.0f;
            float indicator_height = 2.0f * scale;
            float indicator_halfheight = indicator_height / 2.0f;
            // The UV marker is 31 by 28 units scaled to 60 percent.
            float icon_width = (31.0f * scale) * (((float)60) / 100.0f);
            float icon_halfwidth = icon_width / 2.0f;
            float icon_height = (28.0f * scale) * (((float)60) / 100.0f);
            float icon_halfheight = icon_height / 2.0f;
            float padding_extern = 21.0f * scale;
            float uvIndicator_anchorX = padding_extern + indicator_halfwidth;
            float padding_intern = (w - (2.0f * padding_extern)) - (4.0f * indicator_width);
            float kpIndicator_anchorX = uvIndicator_anchorX + (indicator_width + (padding_intern / 3.0f));
            float airIndicator_anchorX = kpIndicator_anchorX + (indicator_width + (padding_intern / 3.0f));
            float susnIndicator_anchorX = airIndicator_anchorX + (indicator_width + (padding_intern / 3.0f));

            int keyColor = Color.parseColor("#80000000");
            draw = DrawableCache.loadSystemResourceDrawable(context, "info_uv_bar");
            if (draw != null) {
                draw.setBounds((int)(uvIndicator_anchorX - indicator_halfwidth), 
                               (int)(key_anchorY3 - indicator_halfheight), 
                               (int)(uvIndicator_anchorX + indicator_halfwidth), 
                               (int)(key_anchorY3 + indicator_halfheight));
                draw.draw(cv);
            }

            keyText = context.getResources().getString(ResourceIds.getStringResId(context, "key_UV")).toUpperCase();

            // For the Russian locale the UV key is replaced by a fixed string instead of the
            // string resource.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                keyText = "УФ ИНДЕКС";
            }

            p.setTextAlign(Align.LEFT);
            p.setTypeface(tpRegular);
            p.setTextSize(textSizeKey);
            p.setColor(keyColor);
            p.getTextBounds(keyText, 0, keyText.length(), rect);
            cv.drawText(keyText, uvIndicator_anchorX - indicator_halfwidth, texts_anchorY, p);
            // The value starts one key text size past the key's measured width.
            int keyText_R_anchorX = (int)(((float)rect.width()) + textSizeKey);
            String uv_index = (String)currentForecast.get("uv_index");
            int uv_index_i = 0;
            // A blank UV index shows a small placeholder and no marker.
            if (WeatherUtils.isBlank(uv_index)) {
                p.setTextAlign(Align.LEFT);
                p.setTypeface(tpLight);
                p.setTextSize(textSizeKey);
                p.setColor(keyColor);
                p.getTextBounds("--", 0, "--".length(), rect);
                cv.drawText("--", (uvIndicator_anchorX - indicator_halfwidth) + keyText_R_anchorX, texts_anchorY, p);
            } else {
                // Spaces are removed for parsing and coloring, while the text drawn is the
                // original string, spaces included.
                String uv_index_trimmed = uv_index.replace(" ", "");
                uv_index_i = Integer.parseInt(uv_index_trimmed);

                p.setTextAlign(Align.LEFT);
                p.setTypeface(tpLight);
                p.setTextSize(iconSize);
                p.setColor(ColorPicker.ColorScale.getColor(uv_index_trimmed));
                p.getTextBounds(uv_index, 0, uv_index.length(), rect);
                cv.drawText(uv_index, (uvIndicator_anchorX - indicator_halfwidth) + keyText_R_anchorX, texts_anchorY, p);
                if (uv_index_i > 11) {
                    uv_index_i = 11;
                }
                // The index, capped at 11, maps linearly so that 0 puts the marker flush with the
                // bar's left end and 11 flush with its right end. Example at scale 1: bar left 21,
                // marker 18.6 wide; UV 5 gives 5 * 131.4 / 11 + 21 + 9.3 ≈ 90. Negative values are
                // not capped and put the marker left of the bar.
                float uvDotX = ((((float)uv_index_i) * (indicator_width - icon_width)) / 11.0f) + ((uvIndicator_anchorX - indicator_halfwidth) + icon_halfwidth);
                draw = WeatherUtils.loadDrawable(BarColors.getUvResourceIdVariant(uv_index_i, false), context);
                if (draw != null) {
                    cv.translate(uvDotX, key_anchorY3);
                    draw.setBounds((int)(-icon_halfwidth), (int)(-icon_halfheight), (int)icon_halfwidth, (int)icon_halfheight);
                    draw.draw(cv);
                    cv.translate(-uvDotX, -key_anchorY3);
                }
            }


            draw = DrawableCache.loadSystemResourceDrawable(context, "info_kp_bar");
            if (draw != null) {
                draw.setBounds((int)(kpIndicator_anchorX - indicator_halfwidth), (int)(key_anchorY3 - indicator_halfheight), (int)(kpIndicator_anchorX + indicator_halfwidth), (int)(key_anchorY3 + indicator_halfheight));
                draw.draw(cv);
            }
            keyText = context.getResources().getString(ResourceIds.getStringResId(context, "key_magnet")).toUpperCase();
            p.setTextAlign(Align.LEFT);
            p.setTypeface(tpRegular);
            p.setTextSize(textSizeKey);
            p.setColor(keyColor);
            p.getTextBounds(keyText, 0, keyText.length(), rect);
            cv.drawText(keyText, kpIndicator_anchorX - indicator_halfwidth, texts_anchorY, p);
            keyText_R_anchorX = (int)(((float)rect.width()) + textSizeKey);
            String geomag = (String)currentForecast.get("geomag");
            int geo_i = 0;
            if (WeatherUtils.isBlank(geomag)) {
                p.setTextAlign(Align.LEFT);
                p.setTypeface(tpLight);
                p.setTextSize(textSizeKey);
                p.setColor(keyColor);
                p.getTextBounds("--", 0, "--".length(), rect);
                cv.drawText("--", (kpIndicator_anchorX - indicator_halfwidth) + keyText_R_anchorX, texts_anchorY, p);
            } else {
                geo_i = Integer.parseInt(geomag.replace(" ", ""));

                p.setTextAlign(Align.LEFT);
                p.setTypeface(tpLight);
                p.setTextSize(iconSize);
                p.setColor(BarColors.getKpColor(geo_i));
                p.getTextBounds(geomag, 0, geomag.length(), rect);
                cv.drawText(geomag, (kpIndicator_anchorX - indicator_halfwidth) + keyText_R_anchorX, texts_anchorY, p);
                // The marker drawable is chosen from the uncapped value; getKpResourceIdVariant
                // gives every value above 4 the same sprite anyway.
                draw = WeatherUtils.loadDrawable(BarColors.getKpResourceIdVariant(geo_i, false), context);
                // Kp markers are 26 by 28 units at 77 percent, larger than the UV marker.
                icon_width = (26.0f * scale) * (((float)77) / 100.0f);
                icon_halfwidth = icon_width / 2.0f;
                icon_height = (28.0f * scale) * (((float)77) / 100.0f);
                icon_halfheight = icon_height / 2.0f;
                if (geo_i > 9) {
                    geo_i = 9;
                }
                // Kp is capped at 9 and spread over nine equal steps along the bar.
                float kpDotX = ((((float)geo_i) * (((float)indicator_width) - icon_width)) / 9.0f) + ((kpIndicator_anchorX - indicator_halfwidth) + icon_halfwidth);
                if (draw != null) {
                    cv.translate(kpDotX, key_anchorY3);
                    draw.setBounds((int)(-icon_halfwidth), (int)(-icon_halfheight), (int)(icon_halfwidth), (int)(icon_halfheight));
                    draw.draw(cv);
                    cv.translate(-kpDotX, -key_anchorY3);
                }
            }

            draw = DrawableCache.loadSystemResourceDrawable(context, "info_air_bar");
            if (draw != null) {
                draw.setBounds((int)(airIndicator_anchorX - indicator_halfwidth), (int)(key_anchorY3 - indicator_halfheight), (int)(airIndicator_anchorX + indicator_halfwidth), (int)(key_anchorY3 + indicator_halfheight));
                draw.draw(cv);
            }

            keyText = context.getResources().getString(ResourceIds.getStringResId(context, "key_air")).toUpperCase();
            p.setTextAlign(Align.LEFT);
            p.setTypeface(tpRegular);
            p.setTextSize(textSizeKey);
            p.setColor(keyColor);
            p.getTextBounds(keyText, 0, keyText.length(), rect);
            cv.drawText(keyText, airIndicator_anchorX - indicator_halfwidth, texts_anchorY, p);
            keyText_R_anchorX = (int)(((float)rect.width()) + textSizeKey);
            String air_quality = (String)currentForecast.get("air_quality");
            // Without a forecast value, today's card falls back to the city's current air quality.
            try {
                // Today is formatted with the device clock and default locale, the forecast date
                // in the city's offset; the fallback applies only when both d MMMM strings match
                // ignoring case. Any exception clears the value, which then shows as a
                // placeholder.
                if (WeatherUtils.isBlank(air_quality) && new SimpleDateFormat("d MMMM").format(new Date()).equalsIgnoreCase(WeatherFormatter2.formatInZoneHighlighted("d MMMM", (String)currentForecast.get("iso8601"), city.getLocalTimeOffset(context), 0, context, null))) {
                    air_quality = city.getAirQuality();
                }
            } catch (Exception e) {
                air_quality = null;
            }

            int air_i = 0;
            if (WeatherUtils.isBlank(air_quality)) {
                p.setTextAlign(Align.LEFT);
                p.setTypeface(tpLight);
                p.setTextSize(textSizeKey);
                p.setColor(keyColor);
                p.getTextBounds("--", 0, "--".length(), rect);
                cv.drawText("--", (airIndicator_anchorX - indicator_halfwidth) + keyText_R_anchorX, texts_anchorY, p);
            } else {
                // The parsed value picks its text color through getUvColor's banding.
                air_i = Integer.parseInt(air_quality.replace(" ", ""));
                p.setTextAlign(Align.LEFT);
                p.setTypeface(tpLight);
                p.setTextSize(iconSize);
                p.setColor(BarColors.getUvColor(air_i));
                p.getTextBounds(air_quality, 0, air_quality.length(), rect);
                cv.drawText(air_quality, (airIndicator_anchorX - indicator_halfwidth) + keyText_R_anchorX, texts_anchorY, p);
                draw = DrawableCache.loadSystemResourceDrawable(context, "info_air_bar_beg");
                float kpDotSize = iconSizeBase * 0.8f;
                float kpDotHalf = kpDotSize / 2.0f;
                // The marker is 80 percent of 19 units, and the index is capped at 340 over the
                // bar length. Example at scale 1: bar left 405, marker 15.2; value 170 gives 170 *
                // 134.8 / 340 + 405 + 7.6 = 480, the bar center.
                float kpDotX2 = ((((float)(air_i > 340 ? 340 : air_i)) * (indicator_width - kpDotSize)) / 340.0f) + ((airIndicator_anchorX - indicator_halfwidth) + kpDotHalf);
                if (draw != null) {
                    cv.translate(kpDotX2, key_anchorY3);
                    int nh = (int)(-kpDotHalf);
                    int hnh = (int)(kpDotHalf);
                    draw.setBounds(nh, nh, hnh, hnh);
                    draw.draw(cv);
                    cv.translate(-kpDotX2, -key_anchorY3);
                }
            }

            String sunrise_iso8601 = null;
            String sunset_iso8601 = null;
            String timeZoneStr = null;
            // Sun times need coordinates; without them both stay null and the formatting below
            // falls back to placeholders.
            if (!(city.getLatitude() == null || city.getLongitude() == null)) {
                Calendar now = Calendar.getInstance();
                String.valueOf(now.getTimeInMillis());
                timeZoneStr = city.getLocalTimeOffset(WeatherApp.activity());
                // The forecast time is re-expressed in the city's offset and parsed back, then
                // moved one hour earlier before the Calendar goes to LocalTimeConverter.
                // Date.setHours rolls into the previous day when the hour is 0. If parsing fails,
                // the stack trace is printed and the Calendar keeps the current device time.
                String currentTime = WeatherFormatter2.formatInZone("yyyy-MM-dd'T'HH:mm:ss.SSZ", (String)currentForecast.get("iso8601"), timeZoneStr, 0, null);
                SimpleDateFormat ArrY = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ", Locale.getDefault());
                try {
                    Date nowDate = ArrY.parse(currentTime);
                    nowDate.setHours(nowDate.getHours() - 1);
                    now.setTime(nowDate);
                } catch (ParseException e3) {
                    e3.printStackTrace();
                }
                // The converter receives the zone as GMT followed by the city's offset string.
                LocalTimeConverter ltc = new LocalTimeConverter(new GeoPoint(city.getLatitude(), city.getLongitude()), "GMT" + timeZoneStr);
                sunrise_iso8601 = ltc.getSunrise(now);
                sunset_iso8601 = ltc.getSunset(now);
            }
            String strAr = "--";
            String sub_sunriseStr = "";
            String sunsetStr = "--";
            String sub_sunsetStr = "";
            boolean isPolar = false;
            try {
                if (city != null) {
                    // A 99:99 time clears both parts and marks the day as polar; a null time, as
                    // with no coordinates, throws on equalsIgnoreCase and the catch sets the
                    // placeholder instead.
                    strAr = WeatherFormatter.formatTime(sunrise_iso8601, false, timeZoneStr, context);
                }
                sub_sunriseStr = WeatherFormatter.formatTime(sunrise_iso8601, true, timeZoneStr, context);
                if (sunrise_iso8601.equalsIgnoreCase("99:99")) {
                    isPolar = true;
                    strAr = "--";
                    sub_sunriseStr = "";
                }
            } catch (Exception e4) {
                strAr = "--";
                sub_sunriseStr = "";
            }
            try {
                if (city != null) {
                    sunsetStr = WeatherFormatter.formatTime(sunset_iso8601, false, timeZoneStr, context);
                }
                // The superscript sunset text is read from the sunset string here; any change to
                // this line changes what appears next to the sunset time.
                sub_sunsetStr = WeatherFormatter.formatTime(sunset_iso8601, true, timeZoneStr, context);
                if (sunset_iso8601.equalsIgnoreCase("99:99")) {
                    isPolar = true;
                    sunsetStr = "--";
                    sub_sunsetStr = "";
                }
            } catch (Exception e5) {
                sunsetStr = "--";
                sub_sunsetStr = "";
            }
            String day_percent = "";
            try {
                // Day length is the difference in minutes since midnight, formatted H:MM. Example:
                // 06:45 to 18:20 gives 1100 - 405 = 695 minutes, shown 11:35; 05:00 to 17:05 gives
                // 12:05 with the padded zero. A null or unparsable time leaves it empty.
                String[] sunriseTimeAr = sunrise_iso8601.split(":");
                String[] sunsetTimeAr = sunset_iso8601.split(":");
                int sunrise_intTime = (Integer.parseInt(sunriseTimeAr[0]) * 60) + Integer.parseInt(sunriseTimeAr[1]);
                int sunset_intTime = (Integer.parseInt(sunsetTimeAr[0]) * 60) + Integer.parseInt(sunsetTimeAr[1]);
                if (isPolar) {
                    day_percent = "";
                } else {
                    int totalDayTime = (sunset_intTime - sunrise_intTime);
                    int dayHrs = totalDayTime / 60;
                    int dayMins = totalDayTime % 60;
                    day_percent = day_percent + dayHrs + ":";
                    if (dayMins < 10) {
                        day_percent = day_percent + "0";
                    }
                    day_percent = day_percent + dayMins;
                }
            } catch (Exception e6) {
                day_percent = "";
            }

            draw = DrawableCache.loadSystemResourceDrawable(context, "info_susn_bar");
            if (draw != null) {
                draw.setBounds(
                    (int)(susnIndicator_anchorX - indicator_halfwidth), 
                    (int)(key_anchorY3 - indicator_halfheight), 
                    (int)(susnIndicator_anchorX + indicator_halfwidth), 
                    (int)(key_anchorY3 + indicator_halfheight)
                );
                draw.draw(cv);
            }

            // Sun icon bounds run from -w to w, so it is 100 units wide and about 27 units tall,
            // centered above the bar by half its nominal height plus 8 units.
            draw = DrawableCache.loadSystemResourceDrawable(context, "info_day_2");
            if (draw != null) {
                float susnIcon_width = 50.0f * scale;
                float susnIcon_height = susnIcon_width * 0.27046263f;
                float susnIcon_halfheight = susnIcon_height / 2.0f; 
                float susnIcon_anchorY = key_anchorY3 - susnIcon_halfheight - (8.0f * scale);
                cv.translate(susnIndicator_anchorX, susnIcon_anchorY);
                draw.setBounds((int)(-susnIcon_width), (int)(-susnIcon_height), (int)(susnIcon_width), (int)(susnIcon_height));
                draw.draw(cv);
                cv.translate(-susnIndicator_anchorX, -susnIcon_anchorY);
            }
            // The sunrise and sunset keys sit 7 units above the other keys, in bold at 10 units.
            float subTexts_anchorY = texts_anchorY - (7.0f * scale);
            keyText = context.getResources().getString(ResourceIds.getStringResId(context, "key_sunrise")).toUpperCase();
            p.setTextAlign(Align.LEFT);
            p.setTypeface(tfBold);
            p.setTextSize(10.0f * scale);
            p.setColor(keyColor);
            p.getTextBounds(keyText, 0, keyText.length(), rect);
            cv.drawText(keyText, susnIndicator_anchorX - indicator_halfwidth, subTexts_anchorY, p);
            keyText = context.getResources().getString(ResourceIds.getStringResId(context, "key_sunset")).toUpperCase();
            p.setTextAlign(Align.LEFT);
            p.setTypeface(tfBold);
            p.setTextSize(10.0f * scale);
            p.setColor(keyColor);
            p.getTextBounds(keyText, 0, keyText.length(), rect);
            // With LEFT alignment, starting at the right edge minus rect.right makes the text end
            // flush with the bar's right end.
            cv.drawText(keyText, (susnIndicator_anchorX + indicator_halfwidth) - ((float)rect.right), subTexts_anchorY, p);
            float sub_texts_anchorY = key_anchorY3 - (4.0f * scale);
            float keyText_size = 5.3f * scale;
            p.setTypeface(tpRegular);
            p.setColor(-16777216);
            p.setTextAlign(Align.LEFT);
            p.setTextSize(textSizeKey);
            // The sunrise time sits at the bar's left end with its suffix 2 units further right,
            // raised 4.5 units and 5.3 units tall; the day length is centered on the bar.
            p.getTextBounds(strAr, 0, strAr.length(), rect);
            cv.drawText(strAr, susnIndicator_anchorX - indicator_halfwidth, sub_texts_anchorY, p);
            keyText_R_anchorX = (int)((((float)rect.width()) + (2.0f * scale)));
            p.setTextSize(keyText_size);
            p.getTextBounds(sub_sunriseStr, 0, sub_sunriseStr.length(), rect);
            cv.drawText(sub_sunriseStr, (susnIndicator_anchorX - indicator_halfwidth) + keyText_R_anchorX, sub_texts_anchorY - (4.5f * scale), p);
            p.setTextAlign(Align.CENTER);
            p.setTextSize(textSizeKey);
            p.getTextBounds(day_percent, 0, day_percent.length(), rect);
            cv.drawText(day_percent, susnIndicator_anchorX, sub_texts_anchorY, p);
            int dayTime_r = 0;
            p.setTextAlign(Align.LEFT);
            // The sunset suffix is placed first at the right end so that its width can push the
            // sunset time left; without a suffix the time ends flush with the bar.
            if (!sub_sunsetStr.equalsIgnoreCase("")) {
                p.setTextSize(keyText_size);
                p.getTextBounds(sub_sunsetStr, 0, sub_sunsetStr.length(), rect);
                cv.drawText(sub_sunsetStr, (susnIndicator_anchorX + indicator_halfwidth) - ((float)rect.right), sub_texts_anchorY - (4.5f * scale), p);
                dayTime_r = (int)((((float)rect.width()) + (2.0f * scale)));
            }
            p.setTextSize(textSizeKey);
            p.getTextBounds(sunsetStr, 0, sunsetStr.length(), rect);
            cv.drawText(sunsetStr, ((susnIndicator_anchorX + indicator_halfwidth) - ((float)rect.right)) - ((float)dayTime_r), sub_texts_anchorY, p);
            // Elapsed draw time is reported through Logger.logError.
            Logger.logError("draw time:" + (System.currentTimeMillis() - t11));
        }

        /**
         * Same hourly content as drawDetails on an 845-unit wide canvas, used when both
         * WeatherUtils.isDeviceIdle() and isLegacyDevice() are true. The description block is 84
         * units tall, cards center on y = 143.5 with 48-unit margins, and bars use 57-unit outer
         * padding, so positions differ even where the steps match. position indexes getForecast48;
         * a null entry paints nothing.
         */
        public static void drawDetails2(Canvas canvas, Context context, WeatherData weatherData, int position, float density) {

            // Load hourly weather
            HashMap<String, String> hourlyWeather = (HashMap<String, String>) weatherData.getForecast48().get(position);
            if (hourlyWeather == null) {
                return;
            }

            Typeface robotoThin = FontLoader.getRegularFont(context);
            Typeface robotoLight = FontLoader.getLightFont(context);
            Typeface robotoBold = FontLoader.getBoldFont(context);

            // All horizontal positions below derive from this width.
            float canvasWidth = 845 * density;

            // Paint
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.clearShadowLayer();


            // --- DESCRIPTION ---

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(robotoThin);
            paint.setTextSize(20 * density);
            paint.setColor(Color.BLACK);
            float margin = 36 * density;

            String description = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(hourlyWeather.get("description"));

            // Staticlayout
            TextPaint textPaint = new TextPaint(paint);
            int layoutWidth = (int)(canvasWidth-margin-margin);
            int blockHeight = (int)(84 * density);
            StaticLayout staticLayout = new StaticLayout(description, textPaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 0.9f, 1.0f, false);

            // Trim lines
            while (staticLayout.getLineCount() > 3) {
                description = description.replace(" ...", "");
                int index = description.lastIndexOf(" ");
                description = description.substring(0, index+1) + "..."; // rebuild with ellipse only on last line
                staticLayout = new StaticLayout(description, textPaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 0.9f, 1.0f, false);
            }

            // Draw
            int layoutHeight = staticLayout.getHeight();
            canvas.save();
            // Moving the origin to the midline combines with CENTER alignment to center each line;
            // the vertical offset centers the text block in the 84-unit band.
            canvas.translate((canvasWidth) / 2, (blockHeight - layoutHeight) / 2);
            staticLayout.draw(canvas);
            canvas.restore();


            // --- CARDS ---

            float cardHalfWidth = 67 * density;
            float cardHalfHeight = 54.5f * density;
            float margin1 = 48 * density;
            float cardY = 143.5f * density;
            // Distance between the centers of neighbouring cards
            float cardStep = cardHalfWidth + cardHalfWidth + (canvasWidth - margin1 * 2 - cardHalfWidth * 10) / 4;

            // Example at density 1: free space 845 - 96 - 670 = 79 gives a step of 134 + 19.75 =
            // 153.75 and card centers 115, 268.75, 422.5, 576.25 and 730.
            float card1X = margin1 + cardHalfWidth;
            float card2X = card1X + cardStep;
            float card3X = card2X + cardStep;
            float card4X = card3X + cardStep;
            float card5X = card4X + cardStep;

            // One RectF and one Rect are shared by every card, so each use overwrites the previous
            // bounds.
            RectF rect = new RectF();
            int cardCorners = (int)(11 * density);
            float stroke = 1 * density;
            int stroke_color = Color.parseColor("#B4B4B4");  // Card stroke
            float bigSize = 30 * density;
            int iconHeight = (int) bigSize;
            // iconGap is both the distance from card center to the title baseline and the extra
            // spacing in front of a minus sign.
            float iconGap = 6 * density;
            float iconY = cardY - (24 * density);
            float valueY = cardY + margin;
            Rect textBounds = new Rect();
            float nameY = cardY + iconGap;
            float smallSize = 12 * density;
            int labelColor = Color.parseColor("#88000000");
            float unitSize = 18 * density;

            Drawable unitIcon;

            // Card 1 --- COMFORT

            // Bg Card
            int comfortColor = Color.WHITE;
            int comfortValue = 0;
            // Unlike drawDetails, a blank comfort value leaves the card tinted Color.WHITE rather
            // than -1; both are opaque white.
            String comfort = hourlyWeather.get("comfort");
            comfort = WeatherFormatter.TemperatureConverter.formatTemperatureValue(comfort, true);
            if (!WeatherUtils.isBlank(comfort)) {
                comfortValue = Integer.parseInt(comfort);
                // Example: -20 is not above -17 but is above -24, so it gets the seventh tint.
                if (comfortValue > 37) {
                    comfortColor = Color.parseColor("#fc7c7c");
                } else if (comfortValue > 30) {
                    comfortColor = Color.parseColor("#ffc8c8");
                } else if (comfortValue > 23) {
                    comfortColor = Color.parseColor("#ffe7c2");
                } else if (comfortValue > 15) {
                    comfortColor = Color.parseColor("#faf4dd");
                } else if (comfortValue > -10) {
                    comfortColor = Color.parseColor("#f6f6f6");
                } else if (comfortValue > -17) {
                    comfortColor = Color.parseColor("#eaf4f4");
                } else if (comfortValue > -24) {
                    comfortColor = Color.parseColor("#d6fdff");
                } else if (comfortValue > -31) {
                    comfortColor = Color.parseColor("#b1eaff");
                } else {
                    comfortColor = Color.parseColor("#aecdfe");
                }
            }

            // Bg
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(comfortColor);
            rect.set(card1X-cardHalfWidth, cardY-cardHalfHeight, card1X+cardHalfWidth, cardY+cardHalfHeight);
            canvas.drawRoundRect(rect, cardCorners, cardCorners, paint);

            // Stroke
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(stroke_color);
            rect.set(card1X-cardHalfWidth, cardY-cardHalfHeight, card1X+cardHalfWidth, cardY+cardHalfHeight);
            canvas.drawRoundRect(rect, cardCorners, cardCorners, paint);

            // Icon
            paint.setStyle(Paint.Style.FILL);
            unitIcon = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_comfort");
            if (unitIcon != null) {
                unitIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                unitIcon.setBounds((int) card1X-(iconHeight/2), (int) iconY-(iconHeight/2), (int) card1X+(iconHeight/2), (int) iconY+(iconHeight/2));
                unitIcon.draw(canvas);
                unitIcon.clearColorFilter();
            }

            // Title
            String titleComfort = context.getResources().getString(ResourceIds.getStringResId(context, "key_comfort")).toUpperCase();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(robotoThin);
            paint.setTextSize(smallSize);
            paint.setColor(labelColor);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(titleComfort, 0, titleComfort.length(), textBounds);
            // Draw
            canvas.drawText(titleComfort, card1X, nameY, paint);

            // Value without its minus sign
            String value = WeatherFormatter.TemperatureConverter.formatTemperature(hourlyWeather.get("comfort"), context);
            // Integer.parseInt throws on any non-integer result of formatTemperature, ending the
            // draw before the later cards.
            int comfort_int = Integer.parseInt(value);
            if (comfort_int < 0) {
                value = "" + (-comfort_int);
            }

            // Value
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(robotoLight);
            paint.setTextSize(bigSize);
            paint.setColor(Color.BLACK);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(value, 0, value.length(), textBounds);
            // Draw
            canvas.drawText(value, card1X, valueY, paint);

            // Degree symbol
            float centerV = textBounds.width()/2f;
            // diff is 4 units; it also sets how far the sun texts sit above the bar at the end of
            // the method.
            float diff = 4 * density;
            paint.setTextAlign(Paint.Align.LEFT);
            paint.getTextBounds("°", 0, "°".length(), textBounds);
            canvas.drawText("°", centerV+diff+card1X, valueY, paint);

            // Minus sign
            if (comfort_int < 0) {
                // textBounds still holds the degree sign here, so the minus offset is half the
                // degree width plus iconGap, then the minus's own width.
                float minusOffset = textBounds.width()/2f + iconGap;
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.getTextBounds("-", 0, "-".length(), textBounds);
                canvas.drawText("-", card1X-(minusOffset+textBounds.width()), valueY, paint);
            }



            // Card 2 --- HUMIDITY

            // Bg Card
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            rect.set(card2X-cardHalfWidth, cardY-cardHalfHeight, card2X+cardHalfWidth, cardY+cardHalfHeight);
            canvas.drawRoundRect(rect, cardCorners, cardCorners, paint);

            // Stroke
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(stroke_color);
            rect.set(card2X-cardHalfWidth, cardY-cardHalfHeight, card2X+cardHalfWidth, cardY+cardHalfHeight);
            canvas.drawRoundRect(rect, cardCorners, cardCorners, paint);

            // Icon
            paint.setStyle(Paint.Style.FILL);
            unitIcon = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_humidity");
            if (unitIcon != null) {
                unitIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                unitIcon.setBounds((int) card2X-(iconHeight/2), (int) iconY-(iconHeight/2), (int) card2X+(iconHeight/2), (int) iconY+(iconHeight/2));
                unitIcon.draw(canvas);
                unitIcon.clearColorFilter();
            }

            // Title
            String titleHumidity = context.getResources().getString(ResourceIds.getStringResId(context, "key_humidity")).toUpperCase();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(robotoThin);
            paint.setTextSize(smallSize);
            paint.setColor(labelColor);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(titleHumidity, 0, titleHumidity.length(), textBounds);
            // Draw
            canvas.drawText(titleHumidity, card2X, nameY, paint);

            // Value
            String valueStr = hourlyWeather.get("humidity")+"%";
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(robotoLight);
            paint.setTextSize(bigSize);
            paint.setColor(Color.BLACK);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(valueStr, 0, valueStr.length(), textBounds);
            // Draw
            canvas.drawText(valueStr, card2X, valueY, paint);



            // Card 3 --- WIND

            // Bg Card
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            rect.set(card3X-cardHalfWidth, cardY-cardHalfHeight, card3X+cardHalfWidth, cardY+cardHalfHeight);
            canvas.drawRoundRect(rect, cardCorners, cardCorners, paint);

            // Stroke
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(stroke_color);
            rect.set(card3X-cardHalfWidth, cardY-cardHalfHeight, card3X+cardHalfWidth, cardY+cardHalfHeight);
            canvas.drawRoundRect(rect, cardCorners, cardCorners, paint);

            // Icon
            paint.setStyle(Paint.Style.FILL);
            Drawable windIconBig = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_wind");
            if (windIconBig != null) {
                windIconBig.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                windIconBig.setBounds((int) card3X-(iconHeight/2), (int) iconY-(iconHeight/2), (int) card3X+(iconHeight/2), (int) iconY+(iconHeight/2));
                windIconBig.draw(canvas);
                windIconBig.clearColorFilter();
            }
            // Icon arrow
            unitIcon = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_wind_arrow");
            if (unitIcon != null) {
                // Speed
                int windSpeedInteger = WeatherFormatter2.ForecastFormatter.getWindSpeedIntAt(context, weatherData, position);
                // Capped at 12 so the color lookup never sees larger speeds.
                int windSpeedLevel = windSpeedInteger;
                if (windSpeedLevel > 12) {
                    windSpeedLevel = 12;
                }
                int windSpeedColor = WeatherFormatter.WindFormatter.getWindSpeedColor(windSpeedLevel);
                // Angle
                String windDirStr = hourlyWeather.get("wind_dir");
                int windAngle = 0;
                if (windDirStr != null) {
                    // Rotation is the stored bearing plus 180 degrees; a missing wind_dir leaves
                    // 0.
                    windAngle = Integer.parseInt(windDirStr) + 180;
                }
                unitIcon.setColorFilter(windSpeedColor, PorterDuff.Mode.SRC_ATOP);
                // iconHeight / 2 is integer division, so the half size is a whole number of
                // pixels.
                float arrowHalf = iconHeight / 2;
                canvas.translate(card3X, iconY);
                canvas.rotate(windAngle);
                unitIcon.setBounds((int) -arrowHalf, (int) -arrowHalf, (int) arrowHalf, (int) arrowHalf);
                unitIcon.draw(canvas);
                canvas.rotate(-windAngle);
                canvas.translate(-card3X, -iconY);
                unitIcon.clearColorFilter();
            }

            // Title
            String titleWind1 = "" + context.getResources().getString(ResourceIds.getStringResId(context, "key_Wind")).toUpperCase();
            String titleWind2 = "" + org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(hourlyWeather.get("wind_short")).toUpperCase();

            // Value
            String valueWindSpeed = WeatherFormatter.WindFormatter.formatWindSpeed(hourlyWeather.get("wind_speed"), context);
            String valueWindUnits = "";
            if (!WeatherUtils.isBlank(valueWindSpeed)) {
                valueWindUnits = WeatherFormatter.WindFormatter.getSpeedUnitLabelWithParens(context, false);
            }

            String titleWindFull = titleWind1 + " " + titleWind2;
            // Print title
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(robotoThin);
            paint.setTextSize(smallSize);
            paint.setColor(labelColor);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(titleWindFull, 0, titleWindFull.length(), textBounds);
            // Draw
            canvas.drawText(titleWindFull, card3X, nameY, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(robotoLight);
            paint.setTextSize(bigSize);
            paint.setColor(Color.BLACK);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(valueWindSpeed, 0, valueWindSpeed.length(), textBounds);
            // Value at bigSize and units at unitSize are measured separately, summed, padded by 10
            // units when units exist, and the pair is centered on the card.
            float valueWidth = textBounds.width();
            paint.setTextSize(unitSize);
            paint.getTextBounds(valueWindUnits, 0, valueWindUnits.length(), textBounds);
            valueWidth += textBounds.width();
            if (!(valueWindUnits.equalsIgnoreCase(""))) {
                valueWidth += 10 * density;
            }
            paint.setTextSize(bigSize);
            float sA = valueWidth/2;
            canvas.drawText(valueWindSpeed, card3X-sA, valueY, paint);

            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(unitSize);
            canvas.drawText(valueWindUnits, card3X+sA, valueY, paint);



            // Card 4 --- DEWPOINT

            // Bg Card
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            rect.set(card4X-cardHalfWidth, cardY-cardHalfHeight, card4X+cardHalfWidth, cardY+cardHalfHeight);
            canvas.drawRoundRect(rect, cardCorners, cardCorners, paint);

            // Stroke
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(stroke_color);
            rect.set(card4X-cardHalfWidth, cardY-cardHalfHeight, card4X+cardHalfWidth, cardY+cardHalfHeight);
            canvas.drawRoundRect(rect, cardCorners, cardCorners, paint);

            // Icon
            paint.setStyle(Paint.Style.FILL);
            unitIcon = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_dewpoint");
            if (unitIcon != null) {
                unitIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                unitIcon.setBounds((int) card4X-(iconHeight/2), (int) iconY-(iconHeight/2), (int) card4X+(iconHeight/2), (int) iconY+(iconHeight/2));
                unitIcon.draw(canvas);
                unitIcon.clearColorFilter();
            }

            // Title
            String titleDewPoint = context.getResources().getString(ResourceIds.getStringResId(context, "key_dewpoint")).toUpperCase();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(robotoThin);
            paint.setTextSize(smallSize);
            paint.setColor(labelColor);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(titleDewPoint, 0, titleDewPoint.length(), textBounds);
            // Draw
            canvas.drawText(titleDewPoint, card4X, nameY, paint);

            // Value without its minus sign
            String dewpoint = WeatherFormatter.TemperatureConverter.formatTemperature(hourlyWeather.get("dew_point"), context);
            // Same sign split as the comfort card.
            int dewpoint_int = Integer.parseInt(dewpoint);
            if (dewpoint_int < 0) {
                dewpoint = "" + (-dewpoint_int);
            }

            // Value
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(robotoLight);
            paint.setTextSize(bigSize);
            paint.setColor(Color.BLACK);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(dewpoint, 0, dewpoint.length(), textBounds);
            // Draw
            canvas.drawText(dewpoint, card4X, valueY, paint);

            // Degree symbol
            float wSize = textBounds.width()/2f + diff;
            paint.setTextAlign(Paint.Align.LEFT);
            paint.getTextBounds("°", 0, "°".length(), textBounds);
            canvas.drawText("°", wSize+card4X, valueY, paint);

            // Minus sign
            if (dewpoint_int < 0) {
                float minusOffset = textBounds.width()/2f + iconGap;
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.getTextBounds("-", 0, "-".length(), textBounds);
                canvas.drawText("-", card4X-(minusOffset+textBounds.width()), valueY, paint);
            }



            // Card 5 --- VISIBILITY
            int visibilityColor = Color.WHITE;
            int visibilityMeters = 0;

            // Example: 6500 meters is above 6000, so the card gets the second tint; blank text
            // leaves it white.
            String visibilityStr = WeatherFormatter.formatDistanceMeters(hourlyWeather.get("visibility"), context);
            if (!WeatherUtils.isBlank(visibilityStr)) {
                visibilityMeters = Integer.parseInt(visibilityStr);
                if (visibilityMeters > 8000) {
                    visibilityColor = Color.parseColor("#f6f6f6");
                } else if (visibilityMeters > 6000) {
                    visibilityColor = Color.parseColor("#ffffec");
                } else if (visibilityMeters > 4000) {
                    visibilityColor = Color.parseColor("#fff0cb");
                } else if (visibilityMeters > 2000) {
                    visibilityColor = Color.parseColor("#ffe1cb");
                } else if (visibilityMeters > 1000) {
                    visibilityColor = Color.parseColor("#ffdada");
                } else if (visibilityMeters > 500) {
                    visibilityColor = Color.parseColor("#ff9e9e");
                } else if (visibilityMeters > 200) {
                    visibilityColor = Color.parseColor("#ff6262");
                } else {
                    visibilityColor = Color.parseColor("#e37bd1");
                }
            }

            // Bg Card
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(visibilityColor);
            rect.set(card5X-cardHalfWidth, cardY-cardHalfHeight, card5X+cardHalfWidth, cardY+cardHalfHeight);
            canvas.drawRoundRect(rect, cardCorners, cardCorners, paint);

            // Stroke
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(stroke_color);
            rect.set(card5X-cardHalfWidth, cardY-cardHalfHeight, card5X+cardHalfWidth, cardY+cardHalfHeight);
            canvas.drawRoundRect(rect, cardCorners, cardCorners, paint);

            // Icon
            paint.setStyle(Paint.Style.FILL);
            unitIcon = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_visible");
            if (unitIcon != null) {
                unitIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                unitIcon.setBounds((int) card5X-(iconHeight/2), (int) iconY-(iconHeight/2), (int) card5X+(iconHeight/2), (int) iconY+(iconHeight/2));
                unitIcon.draw(canvas);
                unitIcon.clearColorFilter();
            }

            // Title
            String titleVisibility = context.getResources().getString(ResourceIds.getStringResId(context, "key_visibility")).toUpperCase();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(robotoThin);
            paint.setTextSize(smallSize);
            paint.setColor(labelColor);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(titleVisibility, 0, titleVisibility.length(), textBounds);
            // Draw
            canvas.drawText(titleVisibility, card5X, nameY, paint);


            // Value
            String visibilityVMeters = WeatherFormatter.formatDistanceRounded(hourlyWeather.get("visibility"), context);
            String visibilityM = WeatherFormatter.getDistanceUnitLabel(context);

            // Print value
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(robotoLight);
            paint.setTextSize(bigSize);
            paint.setColor(Color.BLACK);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(visibilityVMeters, 0, visibilityVMeters.length(), textBounds);
            // The 10-unit gap is added even when the unit label is empty.
            float distance = textBounds.width();
            paint.setTextSize(unitSize);
            paint.getTextBounds(visibilityM, 0, visibilityM.length(), textBounds);
            distance += textBounds.width();
            distance += 10 * density;
            // Draw
            paint.setTextSize(bigSize);
            float dim = distance/2;
            canvas.drawText(visibilityVMeters, card5X-dim, valueY, paint);

            // Units
            paint.setTextAlign(Paint.Align.RIGHT);
            // Draw
            paint.setTextSize(unitSize);
            canvas.drawText(visibilityM, card5X+dim, valueY, paint);



            // --- STATUS BARS ---

            float barY = (270.5f * density);
            float sfoY = (253.5f * density);
            float barWidth = 150 * density;
            float bw2 = barWidth/2f;
            float marker_height = 2 * density;
            float mh2 = marker_height/2f;
            float iw = 31 * density * 0.6f;
            float iw2 = iw/2f;

            // ih2 is the full marker height at 60 percent and ih2b half of it; both are reassigned
            // for the Kp marker.
            float iconHeight2 = 28 * density;
            float ih2 = iconHeight2 * 0.6f;
            float ih2b = ih2/2f;

            float iconLeft1 = 57 * density;
            // Distance between the centers of neighbouring bars
            float barStep = barWidth + (canvasWidth-iconLeft1*2-4*barWidth)/3;

            // Example at density 1: 845 - 114 - 600 = 131 gives a step of 150 + 43.67, bar centers
            // 132, 325.67, 519.33 and 713.
            float bar1X = iconLeft1 + bw2;
            float bar2X = bar1X + barStep;
            float bar3X = bar2X + barStep;
            float bar4X = bar3X + barStep;

            // ----- UV -----
            // Line
            int uvColor = Color.parseColor("#80000000");
            Drawable barUv = DrawableCache.loadSystemResourceDrawable(context, "info_uv_bar");
            if (barUv != null) {
                barUv.setBounds((int)(bar1X-bw2), (int)(barY-mh2), (int)(bar1X+bw2), (int)(barY+mh2));
                barUv.draw(canvas);
            }

            // Label
            String carbonUvPrint = context.getResources().getString(ResourceIds.getStringResId(context, "key_UV")).toUpperCase();
            // Russian - special case
            String systemLang = Locale.getDefault().getLanguage();
            if (systemLang.equalsIgnoreCase("ru")) {
                carbonUvPrint = "УФ ИНДЕКС";
            }

            // Draw
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(robotoThin);
            paint.setTextSize(smallSize);
            paint.setColor(uvColor);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(carbonUvPrint, 0, carbonUvPrint.length(), textBounds);
            canvas.drawText(carbonUvPrint, bar1X-bw2, sfoY, paint);

            // Value x offset: the measured key width plus one small text size.
            int uvlabelWidth = (int)(textBounds.width()+smallSize);
            // Get value
            String uv = hourlyWeather.get("uv_index");
            if (WeatherUtils.isBlank(uv)) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(robotoLight);
                paint.setTextSize(smallSize);
                paint.setColor(uvColor);
                // Calculation of the bounding rectangle for the text
                paint.getTextBounds("--", 0, "--".length(), textBounds);
                canvas.drawText("--", bar1X-bw2+uvlabelWidth, sfoY, paint);

            } else {
                // Print marker
                String uvValue = uv.replace(" ", "");
                // Parsing uses the trimmed text; the drawn number is the untrimmed string.
                int uvk = Integer.parseInt(uvValue);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(robotoLight);
                paint.setTextSize(bigSize);
                paint.setColor(ColorPicker.ColorScale.getColor(uvValue));
                // Calculation of the bounding rectangle for the text
                paint.getTextBounds(uv, 0, uv.length(), textBounds);
                canvas.drawText(uv, bar1X-bw2+uvlabelWidth, sfoY, paint);

                // Draw icon
                if (uvk>11) {
                    uvk = 11;
                }
                // Linear position with the index capped at 11. Example at density 1: bar left 57,
                // marker 18.6 wide; UV 11 gives 131.4 + 57 + 9.3 = 197.7, which is the bar's right
                // end at 207 minus half the marker.
                float uvIconX = uvk*(barWidth-iw)/11f + bar1X - bw2 + iw2;
                Drawable uvIcon1 = WeatherUtils.loadDrawable(BarColors.getUvResourceIdVariant(uvk, false), context);
                if (uvIcon1 != null) {
                    canvas.translate(uvIconX, barY);
                    uvIcon1.setBounds((int) -iw2, (int) -ih2b, (int) iw2, (int) ih2b);
                    uvIcon1.draw(canvas);
                    canvas.translate(-uvIconX, -barY);
                }
            }


            // ----- KP ---------------------------------------------------------------------------------------

            // Line
            Drawable barKp = DrawableCache.loadSystemResourceDrawable(context, "info_kp_bar");
            if (barKp != null) {
                barKp.setBounds((int)(bar2X-bw2), (int)(barY-mh2), (int)(bar2X+bw2), (int)(barY+mh2));
                barKp.draw(canvas);
            }

            // Label
            String carbonKpPrint = context.getResources().getString(ResourceIds.getStringResId(context, "key_magnet")).toUpperCase();

            // Draw
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(robotoThin);
            paint.setTextSize(smallSize);
            paint.setColor(uvColor);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(carbonKpPrint, 0, carbonKpPrint.length(), textBounds);
            canvas.drawText(carbonKpPrint, bar2X-bw2, sfoY, paint);

            uvlabelWidth = (int)(textBounds.width()+smallSize);
            // Get value
            String gmi = hourlyWeather.get("geomag");
            if (WeatherUtils.isBlank(gmi)) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(robotoLight);
                paint.setTextSize(smallSize);
                paint.setColor(uvColor);
                // Calculation of the bounding rectangle for the text
                paint.getTextBounds("--", 0, "--".length(), textBounds);
                canvas.drawText("--", bar2X-bw2+uvlabelWidth, sfoY, paint);

            } else {
                // Remove spaces
                int kpk = Integer.parseInt(gmi.replace(" ", ""));
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(robotoLight);
                paint.setTextSize(bigSize);
                paint.setColor(BarColors.getKpColor(kpk));
                // Calculation of the bounding rectangle for the text
                paint.getTextBounds(gmi, 0, gmi.length(), textBounds);
                canvas.drawText(gmi, bar2X-bw2+uvlabelWidth, sfoY, paint);

                // Draw icon
                Drawable carbonIcon1 = WeatherUtils.loadDrawable(BarColors.getKpResourceIdVariant(kpk, false), context);
                // Kp markers use 26 by 28 units at 77 percent; iw, iw2, ih2 and ih2b are
                // overwritten for this section only.
                iw = 26 * density * 0.77f;
                iw2 = iw/2f;
                ih2 = iconHeight2 * 0.77f;
                ih2b = ih2/2f;
                int kpIconX = kpk;
                if (kpIconX>9) {
                    kpIconX = 9;
                }
                // Kp capped at 9, over nine equal steps along the bar.
                float kpiX = kpIconX*(barWidth-iw)/9f + bar2X - bw2 + iw2;
                if (carbonIcon1 != null) {
                    canvas.translate(kpiX, barY);
                    carbonIcon1.setBounds((int) -iw2, (int) -ih2b, (int) iw2, (int) ih2b);
                    carbonIcon1.draw(canvas);
                    canvas.translate(-kpiX, -barY);
                }
            }


            // ----- AIR ---------------------------------------------------------------------------------------

            // Line
            Drawable pmLine = DrawableCache.loadSystemResourceDrawable(context, "info_air_bar");
            if (pmLine != null) {
                pmLine.setBounds((int)(bar3X-bw2), (int)(barY-mh2), (int)(bar3X+bw2), (int)(barY+mh2));
                pmLine.draw(canvas);
            }

            // Label
            String airPrint = context.getResources().getString(ResourceIds.getStringResId(context, "key_air")).toUpperCase();

            // Draw
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(robotoThin);
            paint.setTextSize(smallSize);
            paint.setColor(uvColor);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(airPrint, 0, airPrint.length(), textBounds);
            canvas.drawText(airPrint, bar3X-bw2, sfoY, paint);

            uvlabelWidth = (int)(textBounds.width()+smallSize);
            // Get value; without hourly data the current value is used for today
            String aiqi = hourlyWeather.get("air_quality");
            try {
                if (WeatherUtils.isBlank(aiqi)) {
                    // For an hour whose date in the city's offset equals today's device date, the
                    // city's current air quality replaces the missing hourly value.
                    String aiqiDm = new SimpleDateFormat("d MMMM").format(new Date());
                    String aiqiD = hourlyWeather.get("iso8601");
                    aiqiD = WeatherFormatter2.formatInZoneHighlighted("d MMMM", aiqiD, weatherData.getLocalTimeOffset(context), 0, context, null);
                    if (aiqiD.equalsIgnoreCase(aiqiDm)) {
                        aiqi = weatherData.getAirQuality();
                    }
                }
            } catch (Exception ignored) {
                aiqi = null;
            }

            if (WeatherUtils.isBlank(aiqi)) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(robotoLight);
                paint.setTextSize(smallSize);
                paint.setColor(uvColor);
                // Calculation of the bounding rectangle for the text
                paint.getTextBounds("--", 0, "--".length(), textBounds);
                canvas.drawText("--", bar3X-bw2+uvlabelWidth, sfoY, paint);

            } else {
                // Remove spaces
                int aiqik = Integer.parseInt(aiqi.replace(" ", ""));
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(robotoLight);
                paint.setTextSize(bigSize);
                paint.setColor(BarColors.getUvColor(aiqik));
                // Calculation of the bounding rectangle for the text
                paint.getTextBounds(aiqi, 0, aiqi.length(), textBounds);
                canvas.drawText(aiqi, bar3X-bw2+uvlabelWidth, sfoY, paint);

                // Draw icon
                Drawable aqiLine = DrawableCache.loadSystemResourceDrawable(context, "info_air_bar_beg");
                float markerSize = 19 * density * 0.8f;
                float markerHalf = markerSize/2f;
                int mom = aiqik;
                if (mom > 340) {
                    mom = 340;
                }
                // Capped at 340 over the bar; any value of 340 or more puts the marker's right
                // edge at the bar's right end.
                float aqiX = mom*(barWidth-markerSize)/340f + bar3X - bw2 + markerHalf;
                if (aqiLine != null) {
                    canvas.translate(aqiX, barY);
                    aqiLine.setBounds((int) -markerHalf, (int) -markerHalf, (int) markerHalf, (int) markerHalf);
                    aqiLine.draw(canvas);
                    canvas.translate(-aqiX, -barY);
                }
            }


            // ----- SUN ---------------------------------------------------------------------------------------

            String zone;
            String sunriseTime;
            String sunsetTime;
            if (weatherData.getLatitude() != null && weatherData.getLongitude() != null) {

                Calendar calendar = Calendar.getInstance();
                String.valueOf(calendar.getTimeInMillis());
                zone = weatherData.getLocalTimeOffset(WeatherApp.activity());

                String isoFormat = "yyyy-MM-dd'T'HH:mm:ss.SSZ";

                String hourTimeInt1 = hourlyWeather.get("iso8601");
                // The hour's timestamp in the city's offset, parsed and moved back one hour before
                // the sun times are computed.
                String time = WeatherFormatter2.formatInZone(isoFormat, hourTimeInt1, zone, 0L, null);
                SimpleDateFormat sdf = new SimpleDateFormat(isoFormat, Locale.getDefault());

                try {
                    Date date = sdf.parse(time);
                    date.setHours(date.getHours() - 1);
                    calendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                GeoPoint location = new GeoPoint(weatherData.getLatitude(), weatherData.getLongitude());
                LocalTimeConverter timeConverter = new LocalTimeConverter(location, "GMT" + zone);
                sunriseTime = timeConverter.getSunrise(calendar);
                sunsetTime = timeConverter.getSunset(calendar);
            } else {
                sunriseTime = null;
                zone = null;
                sunsetTime = null;
            }

            String sunriseStr;
            String sunriseStrMin;
            // flagA becomes -1 when either time is 99:99, which blanks the day length; the sunset
            // block only ever sets it to -1, so it cannot clear a mark left by sunrise.
            int flagA;
            try {
                if (weatherData == null) {
                    sunriseStr = "--";
                } else {
                    sunriseStr = WeatherFormatter.formatTime(sunriseTime, false, zone, context);
                }
                sunriseStrMin = WeatherFormatter.formatTime(sunriseTime, true, zone, context);
                if (sunriseTime.equalsIgnoreCase("99:99")) {
                    sunriseStrMin = "";
                    sunriseStr = "--";
                    flagA = -1;
                } else {
                    flagA = 0;
                }
            } catch (Exception ignored) {
                sunriseStrMin = "";
                sunriseStr = "--";
                flagA = 0;
            }

            String sunsetStr;
            String sunsetStrMin;
            try {
                if (weatherData == null) {
                    sunsetStr = "--";
                } else {
                    sunsetStr = WeatherFormatter.formatTime(sunsetTime, false, zone, context);
                }
                sunsetStrMin = WeatherFormatter.formatTime(sunsetTime, true, zone, context);
                if (sunsetTime.equalsIgnoreCase("99:99")) {
                    sunsetStr = "--";
                    sunsetStrMin = "";
                    flagA = -1;
                }
            } catch (Exception ignored) {
                sunsetStr = "--";
                sunsetStrMin = "";
            }

            // ----- Sun light hours -----
            String lightHourSunr;
            try {
                String rise = sunriseTime;
                String[] riseParts = rise.split(":");
                String set = sunsetTime;
                String[] setParts = set.split(":");
                // Minutes since midnight for both times; a null time throws on split and leaves
                // the day length empty.
                int minutesRise = (Integer.parseInt(riseParts[0]) * 60) + Integer.parseInt(riseParts[1]);
                int minutesSet = (Integer.parseInt(setParts[0]) * 60) + Integer.parseInt(setParts[1]);
                if (flagA == -1) {                  // non daylight course
                    lightHourSunr = "";
                } else {
                    int dayTime = minutesSet - minutesRise;
                    int h = dayTime / 60;
                    int min = dayTime % 60;
                    lightHourSunr = "" + h + ":" + (min < 10 ? "0" : "") + min;
                }
            } catch (Exception ignored) {
                lightHourSunr = "";
            }

            // Line
            Drawable sunLine = DrawableCache.loadSystemResourceDrawable(context, "info_susn_bar");
            if (sunLine != null) {
                sunLine.setBounds((int)(bar4X-bw2), (int)(barY-mh2), (int)(bar4X+bw2), (int)(barY+mh2));
                sunLine.draw(canvas);
            }

            // Sun
            Drawable sunIcon = DrawableCache.loadSystemResourceDrawable(context, "info_day_2");
            if (sunIcon != null) {
                float siw = 50 * density;
                float sph = 0.27046263f * siw;
                float sc = 8 * density;

                // The offset is applied and removed with the same expression so the canvas returns
                // exactly to its prior origin.
                canvas.translate(bar4X, barY-(sph/2f)-sc);
                sunIcon.setBounds((int) -siw, (int) -sph, (int) siw, (int) sph);
                sunIcon.draw(canvas);
                canvas.translate(-bar4X, -(barY-(sph/2f)-sc));
            }

            // Label
            float signDisplaceX = 7 * density;
            String sunr = context.getResources().getString(ResourceIds.getStringResId(context, "key_sunrise")).toUpperCase();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(robotoBold);
            paint.setTextSize(10 * density);
            paint.setColor(uvColor);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(sunr, 0, sunr.length(), textBounds);
            // Draw
            canvas.drawText(sunr, bar4X-bw2, sfoY-signDisplaceX, paint);

            sunr = context.getResources().getString(ResourceIds.getStringResId(context, "key_sunset")).toUpperCase();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(robotoBold);
            paint.setTextSize(10 * density);
            paint.setColor(uvColor);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(sunr, 0, sunr.length(), textBounds);
            // Draw
            canvas.drawText(sunr, (bar4X+bw2)-textBounds.right, sfoY-signDisplaceX, paint);

            // Sun times are drawn 4 units above the bar; their suffixes sit another 4.5 units
            // higher at 5.3 units.
            float sunri = barY-diff;
            float bit = 5.3f * density;


            // Sun rise
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(robotoThin);
            paint.setTextSize(smallSize);
            paint.setColor(Color.BLACK);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(sunriseStr, 0, sunriseStr.length(), textBounds);
            canvas.drawText(sunriseStr, bar4X-bw2, sunri, paint);
            int dbit = (int)(textBounds.width() + 2 * density);

            paint.setTextSize(bit);
            paint.getTextBounds(sunriseStrMin, 0, sunriseStrMin.length(), textBounds);
            canvas.drawText(sunriseStrMin, bar4X-bw2+dbit, sunri-(4.5f * density), paint);


            // Sun light
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(smallSize);
            paint.getTextBounds(lightHourSunr, 0, lightHourSunr.length(), textBounds);
            canvas.drawText(lightHourSunr, bar4X, sunri, paint);


            // Sun set
            int dba = 0;
            paint.setTextAlign(Paint.Align.LEFT);
            // An empty sunset suffix leaves dba at 0 so the sunset time ends at the bar's right
            // end.
            if (!(sunsetStrMin.equalsIgnoreCase(""))) {
                paint.setTextSize(bit);
                paint.getTextBounds(sunsetStrMin, 0, sunsetStrMin.length(), textBounds);
                canvas.drawText(sunsetStrMin, (bar4X+bw2)-textBounds.right, sunri-(4.5f * density), paint);
                dba = (int)(textBounds.width() + 2 * density);
            }

            paint.setTextSize(smallSize);
            paint.getTextBounds(sunsetStr, 0, sunsetStr.length(), textBounds);
            canvas.drawText(sunsetStr, (bar4X+bw2)-textBounds.right-dba, sunri, paint);
        }

        /**
         * Hourly layout used when WeatherUtils.isDeviceIdle() is false, on a 1080-unit wide card:
         * a wind icon at the top right, four tiles (comfort, humidity, dew point, visibility) with
         * banded background drawables, wind text beside the description, then UV and Kp bars and a
         * row with sun times and air quality. Values keep their signs here. index selects an entry
         * of getForecast48; a null entry paints nothing.
         */
        public static void drawDetails3(Canvas canvas, final Context context, WeatherData weatherData, final int index, float scaleratio) {
            HashMap<String, String> hourlyForceCast = (HashMap<String, String>) weatherData.getForecast48().get(index);
            if (hourlyForceCast == null) {
                return;
            }
            Typeface regularTypeface = FontLoader.getRegularFont(context);
            Typeface lightTypeface = FontLoader.getLightFont(context);
            Typeface boldTypeface = FontLoader.getBoldFont(context);
            float cardWidth = 1080.0f * scaleratio;
            // The 845 and 768 widths apply only when WeatherUtils.isDeviceIdle() is true;
            // drawByOrientation calls this method only when it is false, so they matter for direct
            // calls and narrow the tile spacing.
            if (WeatherUtils.isDeviceIdle()) {
                cardWidth = WeatherUtils.isLegacyDevice() ? 845.0f * scaleratio : 768.0f * scaleratio;
            }

            // Speed is capped at 12 and picks both the wind icon, named info_wind_ plus the
            // number, and later the color of the speed text.
            int windSpeedInt = WeatherFormatter2.ForecastFormatter.getWindSpeedIntAt(context, weatherData, index);
            if (windSpeedInt > 12) {
                windSpeedInt = 12;
            }
            int windIconResId = ResourceIds.getDrawableResId(context, "info_wind_" + windSpeedInt);

            // The wind icon is 97 units square, centered at (976, 74), and rotated by wind_dir +
            // 180 degrees around that center.
            float windCenterX = 976.0f * scaleratio;
            float windCenterY = 74.0f * scaleratio;
            float windIconDimen = 97.0f * scaleratio;
            float windIconDimen_half = windIconDimen / 2.0f;
            String wind_dir = hourlyForceCast.get("wind_dir");
            int windDirInt = 0;

            if (wind_dir != null) {
                windDirInt = Integer.parseInt(wind_dir) + 180 ;
            }
            canvas.translate(windCenterX, windCenterY); // wind direction arrow
            canvas.rotate(windDirInt);
            // Loaded after the canvas is rotated; if it is missing, the rotation and translation
            // are still undone below.
            Drawable directionIcon = WeatherUtils.loadDrawable(windIconResId, context);
            if (directionIcon != null) {
                directionIcon.setBounds((int) (-windIconDimen_half),
                        (int) (-windIconDimen_half),
                        (int) windIconDimen_half,
                        (int) windIconDimen_half);
                directionIcon.draw(canvas);
            }
            canvas.rotate(-windDirInt);
            canvas.translate(-windCenterX, -windCenterY);

            int drawableSqr = ResourceIds.getDrawableResId(context, "sqr");
            float tileWidth = 234.0f * scaleratio;
            float tileHalfWidth = tileWidth / 2.0f;
            // Tiles are 234 by 214 units; tileHalfHeight is half the height.
            float tileHalfHeight = (214.0f * scaleratio) / 2.0f;
            float iconSize = 60.0f * scaleratio;
            float iconHalfSize = iconSize / 2.0f;
            float iconOffsetY = 57.0f * scaleratio;
            float labelOffsetY = -11.0f * scaleratio;
            float labelTextSize = 28.0f * scaleratio;
            float margin = 36.0f * scaleratio;
            float inset = 2.0f * scaleratio;
            float sideMargin = margin - inset;
            // distance between the centers of two neighbouring tiles
            float tileStep = (cardWidth - sideMargin - sideMargin - tileWidth - tileWidth - tileWidth - tileWidth) / 3.0f + tileWidth;
            // Example at scale 1: side margin 34, free space 1080 - 68 - 936 = 76, step 25.33 +
            // 234 = 259.33, tile centers 151, 410.33, 669.67 and 929, center y 258.
            float firstTileX = margin + tileHalfWidth - inset;
            float tileCenterY = (153.0f * scaleratio) + tileHalfHeight - inset;

            Drawable sqrDrawable = WeatherUtils.loadDrawable(drawableSqr, context);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.clearShadowLayer();
            Rect textBounds = new Rect();

            // If the base sqr drawable cannot be loaded, all four tiles are skipped; the wind
            // text, description, bars and sun row are still drawn.
            if (sqrDrawable != null) {
                String tempStr = WeatherFormatter.TemperatureConverter.formatTemperatureValue(hourlyForceCast.get("comfort"), true);
                Drawable comfortTile;
                if (!WeatherUtils.isBlank(tempStr)) {
                    int temp = Integer.parseInt(tempStr);
                    // Comfort bands match the tints of the other layouts but choose drawables:
                    // above 37, 30, 23, 15, -10, -17, -24, -31, else sqr_temp_m_31. A band
                    // drawable that fails to load falls back to sqr.
                    comfortTile = WeatherUtils.loadDrawable(temp > 37 ? ResourceIds.getDrawableResId(context, "sqr_temp_p_37") : temp > 30 ? ResourceIds.getDrawableResId(context, "sqr_temp_p_30") : temp > 23 ? ResourceIds.getDrawableResId(context, "sqr_temp_p_23") : temp > 15 ? ResourceIds.getDrawableResId(context, "sqr_temp_p_15") : temp > -10 ? ResourceIds.getDrawableResId(context, "sqr_temp_0") : temp > -17 ? ResourceIds.getDrawableResId(context, "sqr_temp_m_10") : temp > -24 ? ResourceIds.getDrawableResId(context, "sqr_temp_m_17") : temp > -31 ? ResourceIds.getDrawableResId(context, "sqr_temp_m_24") : ResourceIds.getDrawableResId(context, "sqr_temp_m_31"), context);
                } else {
                    comfortTile = sqrDrawable;
                }
                if (comfortTile == null) {
                    comfortTile = sqrDrawable;
                }


                // The tile is drawn around the origin, so translating to its center and back
                // places it on the card.
                canvas.translate(firstTileX, tileCenterY); // first tile: comfort
                comfortTile.setBounds((int) (-tileHalfWidth), (int) (-tileHalfHeight), (int) tileHalfWidth, (int) tileHalfHeight);
                comfortTile.draw(canvas);


                canvas.translate(-firstTileX, -tileCenterY);
                Drawable tempIconDrawable = WeatherUtils.loadDrawable(ResourceIds.getDrawableResId(context, "info_comfort"), context);
                if (tempIconDrawable != null) {
                    float iconY = tileCenterY - iconOffsetY;

                    canvas.translate(firstTileX, iconY); // first icon

                    tempIconDrawable.setBounds((int) (-iconHalfSize), (int) (-iconHalfSize), (int) iconHalfSize, (int) iconHalfSize);
                    tempIconDrawable.draw(canvas);
                    canvas.translate(-firstTileX, -iconY);
                }

                String label= context.getResources().getString(ResourceIds.getStringResId(context, "key_comfort")).toUpperCase();

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(regularTypeface);
                paint.setTextSize(labelTextSize);
                paint.setColor(Color.parseColor("#88000000"));
                paint.getTextBounds(label, 0, label.length(), textBounds);
                // A baseline at labelY minus textBounds.top puts the top of the measured glyphs at
                // labelY instead of the baseline.
                float labelY = tileCenterY + labelOffsetY;
                canvas.drawText(label,
                        firstTileX,
                        labelY - textBounds.top,
                        paint);

                // The formatted temperature is drawn with its sign, unlike the split minus of the
                // other hourly layouts.
                String tempFormatted = WeatherFormatter.TemperatureConverter.formatTemperature(hourlyForceCast.get("comfort"), context);

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(lightTypeface);
                float tempTextSize = 64.0f * scaleratio;
                paint.setTextSize(tempTextSize);
                paint.setColor(-16777216);
                paint.getTextBounds(tempFormatted, 0, tempFormatted.length(), textBounds);
                // Value glyph tops sit one label size below the tile center.
                float valueY = tileCenterY + labelTextSize;
                canvas.drawText(tempFormatted,
                        firstTileX,
                        valueY - textBounds.top,
                        paint);
                // Half the value width plus 4 units places the degree sign just past the centered
                // number.
                float textWidth = textBounds.width() / 2.0f;

                float degreeGap = 4.0f * scaleratio;
                paint.setTextAlign(Paint.Align.LEFT);
                paint.getTextBounds("°", 0, "°".length(), textBounds);
                canvas.drawText("°",
                        textWidth + degreeGap + firstTileX,
                        valueY - textBounds.top,
                        paint);

                // Humidity uses the plain sqr tile; its bounds are set again for each tile because
                // one drawable instance is reused.
                float humidityX = firstTileX + tileStep;

                canvas.translate(humidityX, tileCenterY); // second tile: humidity
                sqrDrawable.setBounds((int) (-tileHalfWidth), (int) (-tileHalfHeight), (int) tileHalfWidth, (int) tileHalfHeight);
                sqrDrawable.draw(canvas);

                canvas.translate(-humidityX, -tileCenterY);
                Drawable humidityIconDrawable = WeatherUtils.loadDrawable(ResourceIds.getDrawableResId(context, "info_hum"), context);
                if (humidityIconDrawable != null) {
                    float iconY = tileCenterY - iconOffsetY;

                    canvas.translate(humidityX, iconY); // second icon

                    humidityIconDrawable.setBounds((int) (-iconHalfSize), (int) (-iconHalfSize), (int) iconHalfSize, (int) iconHalfSize);
                    humidityIconDrawable.draw(canvas);

                    canvas.translate(-humidityX, -iconY);
                }
                String label2= context.getResources().getString(ResourceIds.getStringResId(context, "key_humidity")).toUpperCase();

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(regularTypeface);
                paint.setTextSize(labelTextSize);
                paint.setColor(Color.parseColor("#88000000"));
                paint.getTextBounds(label2, 0, label2.length(), textBounds);
                canvas.drawText(label2,
                        humidityX,
                        labelY - textBounds.top,
                        paint);

                // A missing humidity key shows as null%.
                String humidityText = hourlyForceCast.get("humidity") + "%";
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(lightTypeface);
                paint.setTextSize(tempTextSize);
                paint.setColor(-16777216);
                paint.getTextBounds(humidityText, 0, humidityText.length(), textBounds);
                canvas.drawText(humidityText,
                        humidityX,
                        valueY - textBounds.top,
                        paint);

                float dewpointX = humidityX + tileStep;
                canvas.translate(dewpointX, tileCenterY); // third tile: dew point

                sqrDrawable.setBounds((int) (-tileHalfWidth), (int) (-tileHalfHeight), (int) tileHalfWidth, (int) tileHalfHeight);
                sqrDrawable.draw(canvas);
                canvas.translate(-dewpointX, -tileCenterY);
                Drawable dewpointIconDrawable = WeatherUtils.loadDrawable(ResourceIds.getDrawableResId(context, "info_point"), context);
                if (dewpointIconDrawable != null) {
                    float iconY = tileCenterY - iconOffsetY;
                    canvas.translate(dewpointX, iconY); // third icon


                    dewpointIconDrawable.setBounds((int) (-iconHalfSize), (int) (-iconHalfSize), (int) iconHalfSize, (int) iconHalfSize);
                    dewpointIconDrawable.draw(canvas);
                    canvas.translate(-dewpointX, -iconY);
                }

                String key_dewpoint= context.getResources().getString(ResourceIds.getStringResId(context, "key_dewpoint")).toUpperCase();
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(regularTypeface);
                paint.setTextSize(labelTextSize);
                paint.setColor(Color.parseColor("#88000000"));
                paint.getTextBounds(key_dewpoint, 0, key_dewpoint.length(), textBounds);
                canvas.drawText(key_dewpoint,
                        dewpointX,
                        labelY - textBounds.top,
                        paint);

                String tempFormatted2 = WeatherFormatter.TemperatureConverter.formatTemperature(hourlyForceCast.get("dew_point"), context);

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(lightTypeface);
                paint.setTextSize(tempTextSize);
                paint.setColor(-16777216);
                paint.getTextBounds(tempFormatted2, 0, tempFormatted2.length(), textBounds);
                canvas.drawText(tempFormatted2,
                        dewpointX,
                        valueY - textBounds.top,
                        paint);

                float textWidth2 = (textBounds.width() / 2.0f) + degreeGap;
                paint.setTextAlign(Paint.Align.LEFT);
                paint.getTextBounds("°", 0, "°".length(), textBounds);
                canvas.drawText("°",
                        textWidth2 + dewpointX,
                        valueY - textBounds.top,
                        paint);
                float visibilityX = dewpointX + tileStep;

                // Visibility bands: above 8000, 6000, 4000, 2000, 1000, 500, 200, else sqr_vis_0.
                // Example: 700 meters is above 500, so sqr_vis_0_5.
                String visibilityMeters = WeatherFormatter.formatDistanceMeters(hourlyForceCast.get("visibility"), context);
                Drawable visibilityTile;
                if (!WeatherUtils.isBlank(visibilityMeters)) {
                    int meters = Integer.parseInt(visibilityMeters);
                    visibilityTile = WeatherUtils.loadDrawable(meters > 8000 ? ResourceIds.getDrawableResId(context, "sqr_vis_8") : meters > 6000 ? ResourceIds.getDrawableResId(context, "sqr_vis_6") : meters > 4000 ? ResourceIds.getDrawableResId(context, "sqr_vis_4") : meters > 2000 ? ResourceIds.getDrawableResId(context, "sqr_vis_2") : meters > 1000 ? ResourceIds.getDrawableResId(context, "sqr_vis_1") : meters > 500 ? ResourceIds.getDrawableResId(context, "sqr_vis_0_5") : meters > 200 ? ResourceIds.getDrawableResId(context, "sqr_vis_0_2") : ResourceIds.getDrawableResId(context, "sqr_vis_0"), context);
                } else {
                    visibilityTile = sqrDrawable;
                }
                if (visibilityTile == null) {
                    visibilityTile = sqrDrawable;
                }
                canvas.translate(visibilityX, tileCenterY); // fourth tile: visibility

                visibilityTile.setBounds((int) (-tileHalfWidth), (int) (-tileHalfHeight), (int) tileHalfWidth, (int) tileHalfHeight);
                visibilityTile.draw(canvas);
                canvas.translate(-visibilityX, -tileCenterY);
                Drawable visibilityIconDrawable = WeatherUtils.loadDrawable(ResourceIds.getDrawableResId(context, "info_vis"), context);
                if (visibilityIconDrawable != null) {
                    float iconY = tileCenterY - iconOffsetY;

                    canvas.translate(visibilityX, iconY); // fourth icon


                    visibilityIconDrawable.setBounds((int) (-iconHalfSize), (int) (-iconHalfSize), (int) iconHalfSize, (int) iconHalfSize);
                    visibilityIconDrawable.draw(canvas);
                    canvas.translate(-visibilityX, -iconY);
                }
                String visibilityLabel = context.getResources().getString(ResourceIds.getStringResId(context, "key_visibility")).toUpperCase();

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(regularTypeface);
                paint.setTextSize(labelTextSize);
                paint.setColor(Color.parseColor("#88000000"));
                paint.getTextBounds(visibilityLabel, 0, visibilityLabel.length(), textBounds);
                canvas.drawText(visibilityLabel,
                        visibilityX,
                        labelY - textBounds.top,
                        paint);

                String visibilityValue = WeatherFormatter.formatDistanceRounded(hourlyForceCast.get("visibility"), context);
                String distanceUnit = WeatherFormatter.getDistanceUnitLabel(context);
                paint.setTypeface(lightTypeface);
                paint.setColor(-16777216);
                paint.setTextSize(tempTextSize);
                paint.getTextBounds(visibilityValue, 0, visibilityValue.length(), textBounds);
                float textWidth3 = textBounds.width();
                // The unit is measured at 36 units, the margin value reused as a text size.
                paint.setTextSize(margin);
                paint.getTextBounds(distanceUnit, 0, distanceUnit.length(), textBounds);
                float textWidth4 = textWidth3 + textBounds.width();

                // Every branch yields the same value, so the half width is (value + unit + 10
                // units) / 2 whatever the device flags.
                float halfValueWidth = (!WeatherUtils.isDeviceIdle() ? textWidth4 + 10.0f * scaleratio : WeatherUtils.isLegacyDevice() ? textWidth4 + 10.0f * scaleratio : textWidth4 + 10.0f * scaleratio) / 2.0f;
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(tempTextSize);
                paint.getTextBounds(visibilityValue, 0, visibilityValue.length(), textBounds);
                // Subtracting textBounds.left puts the value's left glyph edge exactly at center
                // minus half width; the baseline is heightRatio scaled units below the tile
                // center.
                canvas.drawText(visibilityValue,
                        (visibilityX - halfValueWidth) - textBounds.left,
                        heightRatio * scaleratio + tileCenterY,
                        paint);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(margin);
                paint.getTextBounds(distanceUnit, 0, distanceUnit.length(), textBounds);
                // The unit's right glyph edge ends at center plus half width, closing the centered
                // pair.
                canvas.drawText(distanceUnit,
                        (visibilityX + halfValueWidth) - textBounds.right,
                        tileCenterY + (heightRatio * scaleratio),
                        paint);

            }
            float markerHeight = 56.0f * scaleratio;
            float smallGap = 37.0f * scaleratio;
            // 56 + 97 + 37 units are reserved at the right for the wind icon block; the
            // description may use what remains after the left margin. Example at scale 1: 1080 -
            // 36 - 190 = 854.
            float windBlockWidth = markerHeight + windIconDimen + smallGap;
            float availableWidth = (cardWidth - margin) - windBlockWidth;
            String wind_long = "" + context.getResources().getString(ResourceIds.getStringResId(context, "key_Wind")).toUpperCase();   // wind
            String wind_short = "" + org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(hourlyForceCast.get("wind_short")).toUpperCase();
            String windSpeed = WeatherFormatter.WindFormatter.formatWindSpeed(hourlyForceCast.get("wind_speed"), context);
            float sunsetSuffixWidth = 0.0f;
            float windTextWidth;

            // Wind text is drawn only for a real speed; null, empty, - and -- leave the wind width
            // at 0, so the description gets the whole width.
            if (windSpeed != null && (!windSpeed.equalsIgnoreCase("") && !windSpeed.equalsIgnoreCase("-") && !windSpeed.equalsIgnoreCase("--"))) {
                String windSpeedText = windSpeed + " " + WeatherFormatter.WindFormatter.getSpeedUnitLabelWithParens(context, false);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(lightTypeface);
                paint.setTextSize(52.0f * scaleratio);
                paint.setColor(WeatherFormatter.WindFormatter.getWindSpeedColor(windSpeedInt));
                paint.getTextBounds(windSpeedText, 0, windSpeedText.length(), textBounds);
                float textWidth5 = textBounds.width();
                // windRight is the shared right edge of the speed line and the label line, 890
                // units at scale 1.
                float windRight = cardWidth - windBlockWidth;
                canvas.drawText(windSpeedText,
                        windRight - textBounds.right,
                        windCenterY - textBounds.top,
                        paint);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(boldTypeface);
                paint.setTextSize(labelTextSize);
                paint.setColor(Color.parseColor("#ff000000"));
                paint.getTextBounds(wind_short, 0, wind_short.length(), textBounds);
                // The wider of speed text and direction text sets how much width the wind block
                // takes from the description.
                float windValueWidth = textWidth5 < textBounds.width() ? textBounds.width() : textWidth5;

                int shortWidth = textBounds.width();
                float windLabelY = 33.0f * scaleratio;
                canvas.drawText(wind_short,
                        windRight - textBounds.right,
                        windLabelY - textBounds.top,
                        paint);
                // The width of an O in the bold label font is the gap between the wind word and
                // the direction.
                paint.getTextBounds("O", 0, "O".length(), textBounds);
                int shortAndGapWidth = shortWidth + textBounds.width();
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(regularTypeface);
                paint.setTextSize(labelTextSize);
                paint.setColor(Color.parseColor("#88000000"));
                paint.getTextBounds(wind_long, 0, wind_long.length(), textBounds);
                canvas.drawText(wind_long,
                        (windRight - shortAndGapWidth) - textBounds.right,
                        windLabelY - textBounds.top,
                        paint);
                // Total wind width: the wind word plus the wider of speed and direction.
                windTextWidth = textBounds.width() + windValueWidth;
            } else {
                windTextWidth = 0.0f;
            }
            // Example: 854 available and 200 of wind text give 854 - 220 = 634; drawTruncatedText
            // then adds 20 units itself.
            float descriptionWidth = availableWidth - (windTextWidth > 0.0f ? windTextWidth + (20.0f * scaleratio) : windTextWidth);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(regularTypeface);
            paint.setTextSize(40.0f * scaleratio);
            paint.setColor(Color.BLACK);
            String description = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(hourlyForceCast.get("description"));
            drawTruncatedText(description, canvas, (int) descriptionWidth, scaleratio, paint);
            // Bars are 490 by 6 units; markers are 56 units tall, 62 wide for UV and 52 for Kp;
            // bars sit 42 units below the row's key baseline at 433.
            float barWidth = 490.0f * scaleratio;
            float barHalfWidth = barWidth / 2.0f;
            float barHalfHeight = (6.0f * scaleratio) / 2.0f;
            float uvMarkerWidth = 62.0f * scaleratio;
            float uvMarkerHalfWidth = uvMarkerWidth / 2.0f;
            float barRowY = 433.0f * scaleratio;
            String uvstr = hourlyForceCast.get("uv_index");
            float markerHalfHeight = markerHeight / 2.0f;

            // UV bar
            Drawable uvbar = WeatherUtils.loadDrawable(ResourceIds.getDrawableResId(context, "info_uv_bar"), context);
            if (uvbar != null) {
                float xx = margin + barHalfWidth;
                float yy = barRowY + (42.0f * scaleratio);

                canvas.translate(xx, yy);
                uvbar.setBounds((int) (-barHalfWidth), (int) (-barHalfHeight), (int) barHalfWidth, (int) barHalfHeight);
                uvbar.draw(canvas);
                canvas.translate(-xx, -yy);
            }
            String key_UV = context.getResources().getString(ResourceIds.getStringResId(context, "key_UV")).toUpperCase();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(regularTypeface);
            paint.setTextSize(labelTextSize);
            paint.setColor(Color.parseColor("#88000000"));
            paint.getTextBounds(key_UV, 0, key_UV.length(), textBounds);
            // Subtracting textBounds.left aligns the key's left glyph edge with the margin.
            canvas.drawText(key_UV, margin - textBounds.left, barRowY, paint);

            float textWidth6 = textBounds.width();
            if (WeatherUtils.isBlank(uvstr)) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(regularTypeface);
                paint.setTextSize(labelTextSize);
                paint.setColor(Color.parseColor("#88000000"));
                paint.getTextBounds("--", 0, "--".length(), textBounds);

                // The placeholder sits 8 units after the key, while a real value sits 20 units
                // after it.
                canvas.drawText("--", (margin - textBounds.left) + textWidth6 + (8.0f * scaleratio), (0.0f * scaleratio) + barRowY, paint);
            } else {
                String uvValue = uvstr.replace(" ", "");
                int uvIndex = Integer.parseInt(uvValue);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(lightTypeface);
                paint.setTextSize(52.0f * scaleratio);
                paint.setColor(ColorPicker.ColorScale.getColor(uvValue));
                paint.getTextBounds(uvstr, 0, uvstr.length(), textBounds);
                canvas.drawText(uvstr, (margin - textBounds.left) + textWidth6 + (20.0f * scaleratio), (0.0f * scaleratio) + barRowY, paint);

                // The sprite comes from the isModern-false resource; the lookup itself maps every
                // value above 10 to one sprite.
                Drawable adaptiveDrawable = WeatherUtils.loadDrawable(BarColors.getUvResourceId(uvIndex), context);

                // marker position along the bar, capped at index 11
                float markerX = (uvIndex > 11 ? 11 : uvIndex) * (barWidth - uvMarkerWidth) / 11.0f + margin + uvMarkerHalfWidth;
                // Example at scale 1: UV 6 gives 6 * 428 / 11 + 36 + 31 ≈ 300.5 for the marker
                // center, on a bar spanning 36 to 526.
                if (adaptiveDrawable != null) {
                    float markerY = (42.0f * scaleratio) + barRowY;
                    canvas.translate(markerX, markerY);

                    adaptiveDrawable.setBounds((int) (-uvMarkerHalfWidth),
                            (int) (-markerHalfHeight),
                            (int) uvMarkerHalfWidth,
                            (int) markerHalfHeight);
                    adaptiveDrawable.draw(canvas);
                    canvas.translate(-markerX, -markerY);
                }
            }
            float kpMarkerWidth = 52.0f * scaleratio;
            float kpMarkerHalfWidth = kpMarkerWidth / 2.0f;

            // KP BAR
            float kpColumnX = 556.0f * scaleratio;
            // The Kp column starts 556 units from the left, so its bar spans 556 to 1046 at scale
            // 1.
            Drawable kpBar = WeatherUtils.loadDrawable(ResourceIds.getDrawableResId(context, "info_kp_bar"), context);
            if (kpBar != null) {
                float kpBarX = kpColumnX + barHalfWidth;
                float kpBarY = (42.0f * scaleratio) + barRowY;
                canvas.translate(kpBarX, kpBarY);

                kpBar.setBounds((int) (-barHalfWidth), (int) (-barHalfHeight), (int) barHalfWidth, (int) barHalfHeight);
                kpBar.draw(canvas);
                canvas.translate(-kpBarX, -kpBarY);
            }
            String key_magnet = context.getResources().getString(ResourceIds.getStringResId(context, "key_magnet")).toUpperCase();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(regularTypeface);
            paint.setTextSize(labelTextSize);
            paint.setColor(Color.parseColor("#88000000"));
            paint.getTextBounds(key_magnet, 0, key_magnet.length(), textBounds);

            canvas.drawText(key_magnet, kpColumnX - textBounds.left, barRowY, paint);

            float kpLabelWidth = textBounds.width();
            String geomag = hourlyForceCast.get("geomag");
            // Kp counts as missing when null, empty, - or --; any other non-number throws from
            // parseInt.
            if (geomag != null && !geomag.equalsIgnoreCase("") && !geomag.equalsIgnoreCase("-") && !geomag.equalsIgnoreCase("--")) {
                int kpIndex = Integer.parseInt(geomag.replace(" ", ""));
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(lightTypeface);
                // kpMarkerWidth, 52 units, doubles as the Kp text size.
                paint.setTextSize(kpMarkerWidth);
                paint.setColor(BarColors.getKpColor(kpIndex));

                paint.getTextBounds(geomag, 0, geomag.length(), textBounds);
                canvas.drawText(geomag, (kpColumnX - textBounds.left) + kpLabelWidth + (20.0f * scaleratio), (0.0f * scaleratio) + barRowY, paint);
                Drawable geomagIcon = WeatherUtils.loadDrawable(BarColors.getKpResourceId(kpIndex), context);
                // marker position along the bar, capped at index 9
                float kpMarkerX = (kpIndex > 9 ? 9 : kpIndex) * (barWidth - kpMarkerWidth) / 9.0f + kpColumnX + kpMarkerHalfWidth;
                // Example at scale 1: Kp 4 gives 4 * 438 / 9 + 556 + 26 ≈ 776.7.
                if (geomagIcon != null) {
                    float kpMarkerY = barRowY + (42.0f * scaleratio);
                    canvas.translate(kpMarkerX, kpMarkerY);

                    geomagIcon.setBounds((int) (-kpMarkerHalfWidth),
                            (int) (-markerHalfHeight),
                            (int) kpMarkerHalfWidth,
                            (int) markerHalfHeight);
                    geomagIcon.draw(canvas);
                    canvas.translate(-kpMarkerX, -kpMarkerY);
                }
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(regularTypeface);
                paint.setTextSize(labelTextSize);
                paint.setColor(Color.parseColor("#88000000"));
                paint.getTextBounds("--", 0, "--".length(), textBounds);

                canvas.drawText("--", (kpColumnX - textBounds.left) + kpLabelWidth + (8.0f * scaleratio), barRowY + (0.0f * scaleratio), paint);
            }
            float sunRowY = 542.0f * scaleratio;
            String timeZone;
            String sunrise;
            String sunset;
            if (weatherData.getLatitude() != null && weatherData.getLongitude() != null) {
                Calendar instance = Calendar.getInstance();
                String.valueOf(instance.getTimeInMillis());

                timeZone = weatherData.getLocalTimeOffset(WeatherApp.activity());

                String localTime = WeatherFormatter2.formatInZone("yyyy-MM-dd'T'HH:mm:ss.SSZ", hourlyForceCast.get("iso8601"), timeZone, 0L, null);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ", Locale.getDefault());
                try {
                    // one hour back from the forecast time
                    Date parse = simpleDateFormat.parse(localTime);
                    parse.setHours(parse.getHours() - 1);
                    instance.setTime(parse);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                GeoPoint geoPoint = new GeoPoint(weatherData.getLatitude(), weatherData.getLongitude());
                LocalTimeConverter localTimeConverter = new LocalTimeConverter(geoPoint, "GMT" + timeZone);
                sunrise = localTimeConverter.getSunrise(instance);
                sunset = localTimeConverter.getSunset(instance);
            } else {
                sunset = null;
                timeZone = null;
                sunrise = null;
            }
            // "99:99" stands for a day without sunrise or sunset
            boolean sunTimesMissing = false;
            String sunriseTime;
            String sunriseSuffix;
            try {
                sunriseTime = weatherData == null ? "--" : WeatherFormatter.formatTime(sunrise, false, timeZone, context);
                // A 99:99 sunrise sets sunTimesMissing; an exception leaves it as it was, but a
                // null sunrise also fails the split below, which empties the day length anyway.
                sunriseSuffix = WeatherFormatter.formatTime(sunrise, true, timeZone, context);
                if (sunrise.equalsIgnoreCase("99:99")) {
                    sunriseSuffix = "";
                    sunriseTime = "--";
                    sunTimesMissing = true;
                } else {
                    sunTimesMissing = false;
                }
            } catch (Exception e) {
                sunriseTime = "--";
                sunriseSuffix = "";
            }
            String sunsetTime;
            String sunsetSuffix;

            try {
                sunsetTime = weatherData == null ? "--" : WeatherFormatter.formatTime(sunset, false, timeZone, context);
                sunsetSuffix = WeatherFormatter.formatTime(sunset, true, timeZone, context);
                if (sunset.equalsIgnoreCase("99:99")) {
                    sunsetTime = "--";
                    sunsetSuffix = "";
                    sunTimesMissing = true;
                }

            } catch (Exception e) {
                sunsetTime = "--";
                sunsetSuffix = "";
            }

            String dayLength;
            try {
                String[] split = sunrise.split(":");
                String[] split2 = sunset.split(":");
                int sunriseMinutes = (Integer.parseInt(split[0]) * 60) + Integer.parseInt(split[1]);
                int sunsetMinutes = (Integer.parseInt(split2[0]) * 60) + Integer.parseInt(split2[1]);
                if (sunTimesMissing) {
                    dayLength = "";
                } else {
                    int minutes = sunsetMinutes - sunriseMinutes;
                    int hours = minutes / 60;
                    int restMinutes = minutes % 60;
                    // Example: sunrise 07:10 and sunset 19:05 give 1145 - 430 = 715 minutes, shown
                    // as 11:55.
                    dayLength = "" + hours + ":" + (restMinutes < 10 ? "0" : "") + restMinutes;
                }
            } catch (Exception e) {
                dayLength = "";
            }

            // SUNRISE/SUNSET

            Drawable sunBar = WeatherUtils.loadDrawable(ResourceIds.getDrawableResId(context, "info_susn_bar"), context);
            if (sunBar != null) {
                float xx = margin + barHalfWidth;
                // The sun bar shares the UV bar's x span and sits 63 units below the sun row's key
                // baseline.
                float yy = (63.0f * scaleratio) + sunRowY;
                canvas.translate(xx, yy);

                sunBar.setBounds((int) (-barHalfWidth), (int) (-barHalfHeight), (int) barHalfWidth, (int) barHalfHeight);
                sunBar.draw(canvas);
                canvas.translate(-xx, -yy);
            }
            String key_sunrise = context.getResources().getString(ResourceIds.getStringResId(context, "key_sunrise")).toUpperCase();

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(boldTypeface);
            float sunLabelTextSize = 24.0f * scaleratio;
            paint.setTextSize(sunLabelTextSize);
            paint.setColor(Color.parseColor("#88000000"));
            paint.getTextBounds(key_sunrise, 0, key_sunrise.length(), textBounds);
            canvas.drawText(key_sunrise, margin - textBounds.left, sunRowY, paint);
            textBounds.width();

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(regularTypeface);
            paint.setTextSize(margin);
            paint.setColor(Color.parseColor("#88000000"));
            paint.getTextBounds(sunriseTime, 0, sunriseTime.length(), textBounds);
            // Time strings use 36 units as their text size and sit 50 units below the keys.
            float timeY = (50.0f * scaleratio) + sunRowY;
            canvas.drawText(sunriseTime, margin - textBounds.left, timeY, paint);

            float textWidth7 = textBounds.width();

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(boldTypeface);
            float suffixTextSize = 18.0f * scaleratio;
            paint.setTextSize(suffixTextSize);
            paint.setColor(Color.parseColor("#88000000"));
            paint.getTextBounds(sunriseSuffix, 0, sunriseSuffix.length(), textBounds);
            float suffixGap = 4.0f * scaleratio;
            // smallGap, 37 units, is reused as the suffix baseline offset below the sun row.
            float suffixY = sunRowY + smallGap;
            canvas.drawText(sunriseSuffix, (margin - textBounds.left + textWidth7) + suffixGap, suffixY, paint);
            textBounds.width();

            // The 281 by 76 unit day icon is centered over the sun bar, 16 units below the key
            // baseline.
            Drawable sundayIcon = WeatherUtils.loadDrawable(ResourceIds.getDrawableResId(context, "info_day"), context);
            if (sundayIcon != null) {
                float dayIconHalfWidth = (281.0f * scaleratio) / 2.0f;
                float dayIconHalfHeight = (76.0f * scaleratio) / 2.0f;
                float dayIconX = margin + barHalfWidth;
                float dayIconY = sunRowY + (16.0f * scaleratio);
                canvas.translate(dayIconX, dayIconY);
                sundayIcon.setBounds((int) (-dayIconHalfWidth), (int) (-dayIconHalfHeight), (int) dayIconHalfWidth, (int) dayIconHalfHeight);
                sundayIcon.draw(canvas);
                canvas.translate(-dayIconX, -dayIconY);
            }
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(regularTypeface);
            paint.setTextSize(margin);
            paint.setColor(Color.parseColor("#88000000"));
            paint.getTextBounds(dayLength, 0, dayLength.length(), textBounds);
            canvas.drawText(dayLength, margin + barHalfWidth, timeY, paint);

            textBounds.width();

            // Sunset texts end at 527 units; with a suffix, the time is pushed left by the suffix
            // width plus 4 units.
            float sunsetRight = 527.0f * scaleratio;
            String key_sunset = context.getResources().getString(ResourceIds.getStringResId(context, "key_sunset")).toUpperCase();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(boldTypeface);
            paint.setTextSize(sunLabelTextSize);
            paint.setColor(Color.parseColor("#88000000"));
            paint.getTextBounds(key_sunset, 0, key_sunset.length(), textBounds);
            canvas.drawText(key_sunset, sunsetRight - textBounds.right, sunRowY, paint);

            textBounds.width();
            if (!sunsetSuffix.equalsIgnoreCase("")) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(boldTypeface);
                paint.setTextSize(suffixTextSize);
                paint.setColor(Color.parseColor("#88000000"));
                paint.getTextBounds(sunsetSuffix, 0, sunsetSuffix.length(), textBounds);
                canvas.drawText(sunsetSuffix, sunsetRight - textBounds.right, suffixY, paint);

                sunsetSuffixWidth = textBounds.width() + suffixGap;
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(regularTypeface);
            paint.setTextSize(margin);
            paint.setColor(Color.parseColor("#88000000"));
            paint.getTextBounds(sunsetTime, 0, sunsetTime.length(), textBounds);
            canvas.drawText(sunsetTime, (sunsetRight - textBounds.right) - sunsetSuffixWidth, timeY, paint);

            textBounds.width();

            // The air marker is 38 units; the bar sits 60 units, the icon size reused, below the
            // air row y of 545.
            float airMarkerSize = 38.0f * scaleratio;
            float airMarkerHalfSize = airMarkerSize / 2.0f;
            float airColumnX = 557.0f * scaleratio;
            float airRowY = 545.0f * scaleratio;
            Drawable airIcon = WeatherUtils.loadDrawable(ResourceIds.getDrawableResId(context, "info_air_bar"), context);
            if (airIcon != null) {
                float airBarX = airColumnX + barHalfWidth;
                float airBarY = airRowY + iconSize;

                canvas.translate(airBarX, airBarY);
                airIcon.setBounds((int) (-barHalfWidth), (int) (-barHalfHeight), (int) barHalfWidth, (int) barHalfHeight);
                airIcon.draw(canvas);
                canvas.translate(-airBarX, -airBarY);
            }
            String key_air = context.getResources().getString(ResourceIds.getStringResId(context, "key_air")).toUpperCase();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(regularTypeface);
            paint.setTextSize(labelTextSize);
            paint.setColor(Color.parseColor("#88000000"));
            paint.getTextBounds(key_air, 0, key_air.length(), textBounds);
            float airLabelX = airColumnX - textBounds.left;
            float airLabelY = airRowY + (16.0f * scaleratio);
            canvas.drawText(key_air, airLabelX, airLabelY, paint);

            float width10 = textBounds.width();
            String air_quality = hourlyForceCast.get("air_quality");
            if (WeatherUtils.isBlank(air_quality)) {
                // without an hourly value, today's air quality is shown for the hour of the current day
                try {
                    String today = new SimpleDateFormat("d MMMM").format(new Date());
                    String datetime = hourlyForceCast.get("iso8601");
                    String timeZone2 = weatherData.getLocalTimeOffset(context);
                    if (WeatherFormatter2.formatInZoneHighlighted("d MMMM", datetime, timeZone2, 0L, context, null).equalsIgnoreCase(today)) {
                        air_quality = weatherData.getAirQuality();
                    }
                } catch (Exception ignored) {
                    air_quality = null;
                }
            }
            if (WeatherUtils.isBlank(air_quality)) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(regularTypeface);
                paint.setTextSize(labelTextSize);
                paint.setColor(Color.parseColor("#88000000"));
                paint.getTextBounds("--", 0, "--".length(), textBounds);
                canvas.drawText("--", (airColumnX - textBounds.left) + width10 + (8.0f * scaleratio), airLabelY, paint);
            } else {
                // Air text color comes from getUvColor's banding of the parsed number.
                int airIndex = Integer.parseInt(air_quality.replace(" ", ""));
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(lightTypeface);
                paint.setTextSize(kpMarkerWidth);
                paint.setColor(BarColors.getUvColor(airIndex));

                paint.getTextBounds(air_quality, 0, air_quality.length(), textBounds);
                canvas.drawText(air_quality, (airColumnX - textBounds.left) + width10 + (20.0f * scaleratio), airLabelY, paint);

                Drawable airMarker = WeatherUtils.loadDrawable(ResourceIds.getDrawableResId(context, "info_air_bar_beg"), context);
                // marker position along the bar, capped at 340
                float airMarkerX = (airIndex > 340 ? 340 : airIndex) * (barWidth - airMarkerSize) / 340.0f + airColumnX + airMarkerHalfSize;
                // Example at scale 1: value 100 gives 100 * 452 / 340 + 557 + 19 ≈ 708.9.
                if (airMarker != null) {
                    float airMarkerY = airRowY + iconSize;
                    canvas.translate(airMarkerX, airMarkerY);

                    airMarker.setBounds((int) (-airMarkerHalfSize), (int) (-airMarkerHalfSize), (int) airMarkerHalfSize, (int) airMarkerHalfSize);
                    airMarker.draw(canvas);
                    canvas.translate(-airMarkerX, -airMarkerY);
                }
            }
        }

        /**
         * Picks the daily painter: drawWeatherDetails when WeatherUtils.isDeviceIdle() is false,
         * drawDetails4 when it and isLegacyDevice() are both true, draw otherwise. The float
         * argument becomes each painter's scale factor, and index is shifted inside each painter
         * when yesterday is shown.
         */
        public static void drawAdaptive(Canvas canvas, Context context, WeatherData weatherData, int index, float scrollview) {
            if (!WeatherUtils.isDeviceIdle()) {
                drawWeatherDetails(canvas, context, weatherData, index, scrollview);
            } else if (WeatherUtils.isLegacyDevice()) {
                drawDetails4(canvas, context, weatherData, index, scrollview);
            } else {
                draw(canvas, context, weatherData, index, scrollview);
            }
        }

        /**
         * Отрисовывает блоки на холсте
         */
        public static void draw(Canvas canvas, Context context, final WeatherData weatherData, int index, float scaleFactor) {
            // Daily layout on a 768-unit canvas: description, five cards (comfort, humidity, wind,
            // pressure, precipitation), then UV, Kp, air and sun bars. index counts from today as
            // the caller sees it; it is shifted by one when yesterday is in the list and clamped
            // to the last entry of getForecast15. The wind and pressure formatters receive the
            // shifted index.
            Resources res = context.getResources();

            float width = 768 * scaleFactor;
            float sidePadding = 36 * scaleFactor;
            int descHeight = (int) (99 * scaleFactor);

            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.clearShadowLayer();
            textPaint.setTextAlign(Paint.Align.CENTER);

            // Описание
            int indexStart = 0;
            // Сдвиг индекса прогноза
            if (!SettingsStore.isNotNeedYesterday(context) && ForecastFormatter.getTodayIndex(context, SavedCities.getSelectedCity(context)) - 1 >= 0) {
                // The shift applies when yesterday is shown (isNotNeedYesterday false) and today's
                // index is at least 1, so caller index 0 reads entry 1.
                indexStart = 1;
            }
            final ArrayList<HashMap<String, String>> indForecast = weatherData.getForecast15();
            // Example: 15 entries, caller index 14, shift 1: 15 is out of range, so the last
            // entry, 14, is used. Only the upper end is clamped; an empty list gives index -1 and
            // get throws.
            if (index + indexStart >= indForecast.size()) {
                index = indForecast.size() - 1;
            } else {
                index = index + indexStart;
            }
            final HashMap<String, String> iForecast = indForecast.get(index);
            // A null entry ends the draw with nothing painted.
            if (iForecast == null) return;

            Typeface typefaceLight = FontLoader.getLightFont(context);
            // This layout uses the light, thin and medium fonts, where the hourly layouts use
            // regular, light and bold.
            Typeface typefaceThin = FontLoader.getThinFont(context);
            Typeface typefaceMedium = FontLoader.getMediumFont(context);

            textPaint.setTypeface(typefaceLight);
            textPaint.setTextSize(20 * scaleFactor);
            textPaint.setColor(Color.BLACK);
            String description = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(iForecast.get("description"));
            TextPaint paint = new TextPaint(textPaint);
            // Same three-line trimming and midline centering as the other painters.
            StaticLayout descriptionText = new StaticLayout(description, paint,
                    (int) (width - sidePadding - sidePadding), Layout.Alignment.ALIGN_NORMAL, 0.9f, 1, false);
            while (descriptionText.getLineCount() > 3) {
                String temp = description.replace(" ...", "");
                int ii = temp.lastIndexOf(" ");
                temp = temp.substring(0, ii + 1);
                description = temp + "...";
                descriptionText = new StaticLayout(description, paint,
                        (int) (width - sidePadding - sidePadding), Layout.Alignment.ALIGN_NORMAL, 0.9f, 1, false);
            }
            int textHeight = descriptionText.getHeight();
            canvas.save();
            // Origin at the midline for CENTER-aligned lines; the vertical offset centers the
            // block in 99 units.
            canvas.translate(width / 2, (descHeight - textHeight) / 2);
            descriptionText.draw(canvas);
            canvas.restore();

            // Параметры погоды
            float widthCard = 67 * scaleFactor; //размер блока
            // Cards span 134 by 109 units; widthCard and heightCard are half sizes.
            float heightCard = 109 / 2f * scaleFactor;
            float leftPadding = 11 * scaleFactor;
            float iconSize = 30f * scaleFactor;
            float cardCenterY = 151 * scaleFactor;
            float iconCenterY = cardCenterY - 24 * scaleFactor;
            float labelY = cardCenterY + 6 * scaleFactor;
            float valueY = cardCenterY + sidePadding;
            // Example at scale 1: middlePadding (768 - 22 - 670) / 4 = 19, step 153, card centers
            // 78, 231, 384, 537 and 690.
            float middlePadding = (width - leftPadding * 2 - widthCard * 10) / 4f;
            float cardStep = widthCard + widthCard + middlePadding;
            //координаты центров блоков
            float[] cardsStartX = new float[5];
            cardsStartX[0] = leftPadding + widthCard;
            for (int i = 1; i < cardsStartX.length; i++) {
                cardsStartX[i] = cardsStartX[i - 1] + cardStep;
            }
            int strokeColor = Color.parseColor("#B4B4B4");
            RectF oval = new RectF();
            int radius = (int) leftPadding;
            float strokeWidth = 1 * scaleFactor;

            //1 BOX - ощущается
            int risk = Color.WHITE;
            String tt = iForecast.get("comfort");
            tt = TemperatureConverter.formatTemperatureValue(tt, true);
            if (!WeatherUtils.isBlank(tt)) {
                int temperature = Integer.parseInt(tt);
                // Example: -30 is above -31 but not above -24, so it gets the eighth tint.
                risk = temperature > 37 ? Color.parseColor("#fc7c7c") :
                        temperature > 30 ? Color.parseColor("#ffc8c8") :
                                temperature > 23 ? Color.parseColor("#ffe7c2") :
                                        temperature > 15 ? Color.parseColor("#faf4dd") :
                                                temperature > -10 ? Color.parseColor("#f6f6f6") :
                                                        temperature > -17 ? Color.parseColor("#eaf4f4") :
                                                                temperature > -24 ? Color.parseColor("#d6fdff") :
                                                                        temperature > -31 ? Color.parseColor("#b1eaff") : Color.parseColor("#aecdfe");
            }
            //background
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(risk);
            oval.set(cardsStartX[0] - widthCard, cardCenterY - heightCard,
                    cardsStartX[0] + widthCard, cardCenterY + heightCard);
            canvas.drawRoundRect(oval, radius, radius, textPaint);
            //stroke
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(strokeWidth);
            textPaint.setColor(strokeColor);
            oval.set(cardsStartX[0] - widthCard, cardCenterY - heightCard,
                    cardsStartX[0] + widthCard, cardCenterY + heightCard);
            canvas.drawRoundRect(oval, radius, radius, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            //
            Drawable riskIcon = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_comfort");
            if (riskIcon != null) {
                riskIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                int iWidth = (int) iconSize;
                int iconTextY = (int) iconCenterY;
                int iconTextX = (int) cardsStartX[0];
                riskIcon.setBounds(iconTextX - iWidth / 2, iconTextY - iWidth / 2,
                        iconTextX + iWidth / 2, iconTextY + iWidth / 2);
                riskIcon.draw(canvas);
                riskIcon.clearColorFilter();
            }
            //
            String temperText = res.getString(ResourceIds.getStringResId(context, "key_comfort")).toUpperCase();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(typefaceLight);
            textPaint.setTextSize(12 * scaleFactor);
            textPaint.setColor(Color.parseColor("#88000000"));
            Rect boundsRect = new Rect();
            textPaint.getTextBounds(temperText, 0, temperText.length(), boundsRect);
            //лейбл
            canvas.drawText(temperText, cardsStartX[0], labelY, textPaint);
            //
            String tmp = TemperatureConverter.formatTemperature(iForecast.get("comfort"), context);
            // Sign split as in the hourly cards: the number is drawn unsigned and centered, with
            // the minus added to its left.
            int itent = Integer.parseInt(tmp);
            if (itent < 0) {
                tmp = "" + -itent;
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(typefaceThin);
            textPaint.setTextSize(iconSize);
            textPaint.setColor(Color.BLACK);
            textPaint.getTextBounds(tmp, 0, tmp.length(), boundsRect);
            canvas.drawText(tmp, cardsStartX[0], valueY, textPaint);
            //
            float leftx = boundsRect.width() / 2f;
            float grad = 4 * scaleFactor;
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.getTextBounds("°", 0, "°".length(), boundsRect);
            canvas.drawText("°", leftx + grad + cardsStartX[0], valueY, textPaint);
            //
            if (itent < 0) {
                leftx = boundsRect.width() / 2f + 6 * scaleFactor;
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.getTextBounds("-", 0, "-".length(), boundsRect);
                canvas.drawText("-", cardsStartX[0] - (leftx + boundsRect.width()), valueY, textPaint);
            }

            //2 BOX - влажность
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            oval.set(cardsStartX[1] - widthCard, cardCenterY - heightCard,
                    cardsStartX[1] + widthCard, cardCenterY + heightCard);
            canvas.drawRoundRect(oval, radius, radius, textPaint);
            //stroke
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(strokeWidth);
            textPaint.setColor(strokeColor);
            oval.set(cardsStartX[1] - widthCard, cardCenterY - heightCard,
                    cardsStartX[1] + widthCard, cardCenterY + heightCard);
            canvas.drawRoundRect(oval, radius, radius, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            //icon
            Drawable humidityIcon = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_humidity");
            if (humidityIcon != null) {
                humidityIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                int iWidth = (int) iconSize;
                int iconTextY = (int) iconCenterY;
                int iconTextX = (int) cardsStartX[1];
                humidityIcon.setBounds(iconTextX - iWidth / 2, iconTextY - iWidth / 2,
                        iconTextX + iWidth / 2, iconTextY + iWidth / 2);
                humidityIcon.draw(canvas);
                humidityIcon.clearColorFilter();
            }
            //лейбл
            temperText = res.getString(ResourceIds.getStringResId(context, "key_humidity")).toUpperCase();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(typefaceLight);
            textPaint.setTextSize(12 * scaleFactor);
            textPaint.setColor(Color.parseColor("#88000000"));
            boundsRect = new Rect();
            textPaint.getTextBounds(temperText, 0, temperText.length(), boundsRect);
            canvas.drawText(temperText, cardsStartX[1], labelY, textPaint);
            //
            tmp = iForecast.get("humidity") + "%";
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(typefaceThin);
            textPaint.setTextSize(iconSize);
            textPaint.setColor(Color.BLACK);
            textPaint.getTextBounds(tmp, 0, tmp.length(), boundsRect);
            canvas.drawText(tmp, cardsStartX[1], valueY, textPaint);


            //3 BOX - ветер
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            oval.set(cardsStartX[2] - widthCard, cardCenterY - heightCard,
                    cardsStartX[2] + widthCard, cardCenterY + heightCard);
            canvas.drawRoundRect(oval, radius, radius, textPaint);
            //stroke
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(strokeWidth);
            textPaint.setColor(strokeColor);
            oval.set(cardsStartX[2] - widthCard, cardCenterY - heightCard,
                    cardsStartX[2] + widthCard, cardCenterY + heightCard);
            canvas.drawRoundRect(oval, radius, radius, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            //
            Drawable windIcon = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_wind");
            if (windIcon != null) {
                windIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                int iWidth = (int) iconSize;
                int iconTextY = (int) iconCenterY;
                int iconTextX = (int) cardsStartX[2];
                windIcon.setBounds(iconTextX - iWidth / 2, iconTextY - iWidth / 2,
                        iconTextX + iWidth / 2, iconTextY + iWidth / 2);
                windIcon.draw(canvas);
                windIcon.clearColorFilter();
            }
            //стрелка
            windIcon = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_wind_arrow");
            if (windIcon != null) {
                // The daily speed comes from getWindSpeedValueAt with the shifted index, capped at
                // 12 for the arrow color.
                int speed = ForecastFormatter.getWindSpeedValueAt(context, weatherData, index);
                speed = speed > 12 ? 12 : speed;
                int windColor = WindFormatter.getWindSpeedColor(speed);
                String wdir = iForecast.get("wind_dir");
                int wd = 0;
                if (wdir != null) {
                    // Arrow rotation is the stored bearing plus 180 degrees; without wind_dir it
                    // stays at 0.
                    wd = Integer.parseInt(wdir) + 180;
                }
                windIcon.setColorFilter(windColor, PorterDuff.Mode.SRC_ATOP);
                int iWidth = (int) iconSize;
                // iWidth / 2 is integer division, so cosa is a whole number of pixels.
                float cosa = iWidth / 2;
                canvas.translate(cardsStartX[2], iconCenterY);
                canvas.rotate(wd);
                windIcon.setBounds((int) -cosa, (int) -cosa, (int) cosa, (int) cosa);
                windIcon.draw(canvas);
                canvas.rotate(-wd);
                canvas.translate(-cardsStartX[2], -iconCenterY);
                windIcon.clearColorFilter();
            }
            //
            final String KEY_WIND = "key_Wind";
            // This lookup uses the getStringResId overload without a context.
            temperText = "" + res.getString(ResourceIds.getStringResId(KEY_WIND)).toUpperCase();
            String tempShortText = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(iForecast.get("wind_short")).toUpperCase();
            tempShortText = "" + tempShortText;
            tmp = WindFormatter.formatWindSpeed(iForecast.get("wind_speed"), context);
            float leftWidth = 0;
            String tmp2 = "";
            if (!WeatherUtils.isBlank(tmp)) {
                tmp2 = WindFormatter.getSpeedUnitLabelWithParens(context, false);
            }
            temperText = temperText + " " + tempShortText;
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(typefaceLight);
            textPaint.setTextSize(12 * scaleFactor);
            textPaint.setColor(Color.parseColor("#88000000"));

            textPaint.getTextBounds(temperText, 0, temperText.length(), boundsRect);
            //лейбл
            canvas.drawText(temperText, cardsStartX[2], labelY, textPaint);
            //
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(typefaceThin);
            textPaint.setTextSize(iconSize);
            textPaint.setColor(Color.BLACK);
            textPaint.getTextBounds(tmp, 0, tmp.length(), boundsRect);
            // Wind value and unit are centered as a pair, with a 10-unit gap when a unit exists.
            leftWidth += boundsRect.width();
            textPaint.setTextSize(18 * scaleFactor);
            textPaint.getTextBounds(tmp2, 0, tmp2.length(), boundsRect);
            leftWidth += boundsRect.width();
            if (!tmp2.equalsIgnoreCase("")) {
                leftWidth += 10 * scaleFactor;
            }
            textPaint.setTextSize(iconSize);
            canvas.drawText(tmp, cardsStartX[2] - leftWidth / 2, valueY, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(18 * scaleFactor);
            canvas.drawText(tmp2, cardsStartX[2] + leftWidth / 2, valueY, textPaint);


            //4 BOX - давление
            String pres = iForecast.get("baro_pressure");
            int PressureColor = Color.WHITE;
            if (!WeatherUtils.isBlank(pres)) {
                // Pressure is converted with toMmHg before banding: above 770, 765, 760, 755, 750,
                // else white. Example: 758 is above 755 and gets the fourth tint. A blank value
                // leaves white.
                int pressure = PressureConverter.toMmHg(pres, false);
                PressureColor = pressure > 770 ? Color.parseColor("#ffc8c8") :
                        pressure > 765 ? Color.parseColor("#ffeded") :
                                pressure > 760 ? Color.parseColor("#f6f6f6") :
                                        pressure > 755 ? Color.parseColor("#e9f6ff") :
                                                pressure > 750 ? Color.parseColor("#cdeaff") : Color.WHITE;
            }
            //background
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(PressureColor);
            oval.set(cardsStartX[3] - widthCard, cardCenterY - heightCard,
                    cardsStartX[3] + widthCard, cardCenterY + heightCard);
            canvas.drawRoundRect(oval, radius, radius, textPaint);
            //stroke
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(strokeWidth);
            textPaint.setColor(strokeColor);
            oval.set(cardsStartX[3] - widthCard, cardCenterY - heightCard,
                    cardsStartX[3] + widthCard, cardCenterY + heightCard);
            canvas.drawRoundRect(oval, radius, radius, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            //icon
            Drawable pressureIcon = DrawableCache.loadSystemResourceDrawable(context, "info_pressure");
            if (pressureIcon != null) {
                pressureIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                int iWidth = (int) iconSize;
                int iconTextY = (int) iconCenterY;
                int iconTextX = (int) cardsStartX[3];
                pressureIcon.setBounds(iconTextX - iWidth / 2, iconTextY - iWidth / 2,
                        iconTextX + iWidth / 2, iconTextY + iWidth / 2);
                pressureIcon.draw(canvas);
                pressureIcon.clearColorFilter();
            }
            //лейбл
            temperText = res.getString(ResourceIds.getStringResId(context, "key_pressure")).toUpperCase();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(typefaceLight);
            textPaint.setTextSize(12 * scaleFactor);
            textPaint.setColor(Color.parseColor("#88000000"));
            boundsRect = new Rect();
            textPaint.getTextBounds(temperText, 0, temperText.length(), boundsRect);
            canvas.drawText(temperText, cardsStartX[3], labelY, textPaint);
            //
            tmp = WeatherFormatter.formatHourlyPressure(weatherData, context, index);
            tmp2 = WeatherFormatter.PressureConverter.getPressureUnitLabel(context);
            String mm = res.getString(ResourceIds.getStringResId("key_torr"));
            String lang = Locale.getDefault().getLanguage();
            // In the Russian locale a torr unit label is replaced by a short fixed unit string.
            if (tmp2.equalsIgnoreCase(mm)
                    && lang.equalsIgnoreCase("ru")) {
                tmp2 = "мм";
            }
            // A dash placeholder becomes a uniform -- with no unit.
            if (tmp.equalsIgnoreCase("--") || tmp.equalsIgnoreCase("-")) {
                tmp = "--";
                tmp2 = "";
            }
            // A double-quote unit is glued to the number, so it is measured and drawn with the
            // value and the unit slot stays empty.
            if (tmp2.equals("\"")) {
                tmp += tmp2;
                tmp2 = "";
            }

            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(typefaceThin);
            textPaint.setTextSize(iconSize);
            textPaint.setColor(Color.BLACK);
            leftWidth = 0;
            textPaint.getTextBounds(tmp, 0, tmp.length(), boundsRect);
            leftWidth += boundsRect.width();
            textPaint.setTextSize(18 * scaleFactor);
            textPaint.getTextBounds(tmp2, 0, tmp2.length(), boundsRect);
            leftWidth += boundsRect.width();
            if (!tmp2.equalsIgnoreCase("")) {
                leftWidth += 10 * scaleFactor;
            }
            textPaint.setTextSize(iconSize);
            canvas.drawText(tmp, cardsStartX[3] - leftWidth / 2, valueY, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(18 * scaleFactor);
            canvas.drawText(tmp2, cardsStartX[3] + leftWidth / 2, valueY, textPaint);


            //5 BOX - осадки
            String snow = iForecast.get("snowfall");
            // -1 marks a missing snowfall or rainfall; empty, * and - count as missing, and other
            // non-numbers throw from Float.parseFloat.
            float snowfall = -1f;
            if (snow != null && !snow.equalsIgnoreCase("") && !snow.equalsIgnoreCase("*") && !snow.equalsIgnoreCase("-")) {
                snowfall = Float.parseFloat(iForecast.get("snowfall"));
            }
            String rain = iForecast.get("rainfall");
            float rainfall = -1f;
            if (rain != null && !rain.equalsIgnoreCase("") && !rain.equalsIgnoreCase("*") && !rain.equalsIgnoreCase("-")) {
                rainfall = Float.parseFloat(iForecast.get("rainfall"));
            }
            int typeRain = -1; //-1 - нет осадков, 0 - снег, 1 - дождь
            tmp = "";
            // Only when unitSystem is 0 are the values converted from inches. Any nonzero snow under 1
            // cm is shown as "1". Example: 0.5 in of snow is 1.27 cm, shown as 1; 0.3 in of rain is
            // 7.62 mm, shown as "8". In other unit systems the raw strings are kept.
            if (SettingsStore.getTemp(context) == 0) {
                if (snowfall != -1) {
                    snowfall *= 2.54f; //inch - cm conv
                    if (snowfall > 0 && snowfall < 1) {
                        snow = "1";
                    } else {
                        snow = "" + Math.round(snowfall);
                    }
                }
                if (rainfall != -1) {
                    rainfall *= 25.4f; //inch - mm conv
                    rain = "" + Math.round(rainfall);
                }
            }
            // With both amounts missing the card shows 0 without a unit.
            if (snowfall == -1 && rainfall == -1) {
                rain = "0";
                tmp = "";
            } else {
                // Snow wins only when present and rain is smaller, missing rain (-1) included;
                // rain wins ties. Example with setting 0: snow 0.5 in becomes 1.27 cm, shown 1;
                // rain 0.1 in becomes 2.54 mm, shown 3; 2.54 is not below 1.27, so rain is shown.
                if ((snowfall != -1 && rainfall < snowfall)) {
                    // A snow amount that rounds to 0 shows 0 without a unit and leaves typeRain at
                    // -1.
                    if (!snow.equalsIgnoreCase("0")) {
                        tmp = (1 == SettingsStore.getTemp(context)) ? "\"" : res.getString(ResourceIds.getStringResId("precip_cm"));
                        typeRain = 0;
                    } else {
                        snow = "0";
                        tmp = "";
                    }
                } else {
                    snow = "";
                }
                // When rain loses, rain takes the snow string, so one variable carries the
                // displayed amount from here on.
                if ((rainfall != -1 && rainfall >= snowfall)) {
                    if (!rain.equalsIgnoreCase("0")) {
                        tmp = (1 == SettingsStore.getTemp(context)) ? "\"" : res.getString(ResourceIds.getStringResId("precip_mm"));
                        typeRain = 1;
                    } else {
                        rain = "0";
                        tmp = "";
                    }
                } else {
                    rain = snow;
                }
            }
            // Tint by amount, millimetres for rain and centimetres for snow; with setting 1 the
            // value is multiplied first. Thresholds: above 30, 15, 7.5, 2.5, else the lightest.
            // Example: setting 1 and rain 0.4 gives 10.16, above 7.5, so the third tint.
            int colPec = Color.WHITE;
            if (typeRain == 1) {
                float rk = Float.parseFloat(rain);
                if (1 == SettingsStore.getTemp(context)) {
                    rk *= 25.4f;
                }
                colPec = rk > 30 ? Color.parseColor("#ff8787") :
                        rk > 15 ? Color.parseColor("#9597ff") :
                                rk > 7.5 ? Color.parseColor("#b9e0ff") :
                                        rk > 2.5 ? Color.parseColor("#eefbff") : Color.parseColor("#f6f6f6");
            }
            if (typeRain == 0) {
                float rk = Float.parseFloat(rain);
                if (1 == SettingsStore.getTemp(context)) {
                    rk *= 2.54f;
                }
                colPec = rk > 30 ? Color.parseColor("#ff8787") :
                        rk > 15 ? Color.parseColor("#9597ff") :
                                rk > 7.5 ? Color.parseColor("#b9e0ff") :
                                        rk > 2.5 ? Color.parseColor("#eefbff") : Color.parseColor("#f6f6f6");
            }
            //background
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(colPec);
            oval.set(cardsStartX[4] - widthCard, cardCenterY - heightCard,
                    cardsStartX[4] + widthCard, cardCenterY + heightCard);
            canvas.drawRoundRect(oval, radius, radius, textPaint);
            //stroke
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(strokeWidth);
            textPaint.setColor(strokeColor);
            oval.set(cardsStartX[4] - widthCard, cardCenterY - heightCard,
                    cardsStartX[4] + widthCard, cardCenterY + heightCard);
            canvas.drawRoundRect(oval, radius, radius, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            //
            Drawable icon = DrawableCache.loadSystemResourceDrawable(context, "info_precip");
            if (icon != null) {
                icon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                int iWidth = (int) iconSize;
                int iconTextY = (int) iconCenterY;
                int iconTextX = (int) cardsStartX[4];
                icon.setBounds(iconTextX - iWidth / 2, iconTextY - iWidth / 2,
                        iconTextX + iWidth / 2, iconTextY + iWidth / 2);
                icon.draw(canvas);
                icon.clearColorFilter();
            }
            //label
            temperText = res.getString(ResourceIds.getStringResId(context, "key_precip")).toUpperCase();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(typefaceLight);
            textPaint.setTextSize(12 * scaleFactor);
            textPaint.setColor(Color.parseColor("#88000000"));
            boundsRect = new Rect();
            textPaint.getTextBounds(temperText, 0, temperText.length(), boundsRect);
            canvas.drawText(temperText, cardsStartX[4], labelY, textPaint);
            //value
            if (rain.equals("0.00")) {
                rain = "0";
                tmp = "";
            }
            // The inch mark joins the number, as in the pressure card.
            if (tmp.equals("\"")) {
                rain += tmp;
                tmp = "";
            }
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(typefaceThin);
            textPaint.setTextSize(iconSize);
            textPaint.setColor(Color.BLACK);
            leftWidth = 0;
            textPaint.getTextBounds(rain, 0, rain.length(), boundsRect);
            leftWidth += boundsRect.width();
            textPaint.setTextSize(18 * scaleFactor);
            textPaint.getTextBounds(tmp, 0, tmp.length(), boundsRect);
            leftWidth += boundsRect.width();
            if (!tmp.equalsIgnoreCase("")) {
                leftWidth += 10 * scaleFactor;
            }
            textPaint.setTextSize(iconSize);
            canvas.drawText(rain, cardsStartX[4] - leftWidth / 2, valueY, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(18 * scaleFactor);
            canvas.drawText(tmp, cardsStartX[4] + leftWidth / 2, valueY, textPaint);

            String itemUV = iForecast.get("uv_index");
            String itemGeomag = iForecast.get("geomag");
            String itemAir = iForecast.get("air_quality");

            float middlePP = 21 * scaleFactor;
            float startY = 278 * scaleFactor;
            float labelsY = 261 * scaleFactor;
            float textSize = 12 * scaleFactor;
            float widthSC = 150 * scaleFactor;
            float heightSC = 2f * scaleFactor;
            float optSC = 31f * scaleFactor * 0.6f;
            float opt2SC = 28f * scaleFactor;
            // Bars as in drawDetails: step 192 at scale 1, centers 96, 288, 480 and 672.
            float barStep = widthSC + (width - middlePP * 2 - 4 * widthSC) / 3f;
            //координаты центров шкал
            float[] cardsStartX2 = new float[4];
            cardsStartX2[0] = middlePP + widthSC / 2;
            for (int i = 1; i < cardsStartX2.length; i++) {
                cardsStartX2[i] = cardsStartX2[i - 1] + barStep;
            }
            int textColor = Color.parseColor("#80000000");

            Drawable sourceSd = DrawableCache.loadSystemResourceDrawable(context, "info_uv_bar");
            if (sourceSd != null) {
                sourceSd.setBounds((int) (cardsStartX2[0] - widthSC / 2), (int) (startY - heightSC / 2), (int) (cardsStartX2[0] + widthSC / 2), (int) (startY + heightSC / 2));
                sourceSd.draw(canvas);
            }

            String turLabel = res.getString(ResourceIds.getStringResId(context, "key_UV")).toUpperCase();
            String def = Locale.getDefault().getLanguage();
            if (def.equalsIgnoreCase("ru")) {
                turLabel = "УФ ИНДЕКС";
            }
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(typefaceLight);
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            textPaint.getTextBounds(turLabel, 0, turLabel.length(), boundsRect);
            canvas.drawText(turLabel, cardsStartX2[0] - widthSC / 2, labelsY, textPaint);
            // pad is the key width plus one text size; each bar recomputes it from its own key.
            int pad = (int) (boundsRect.width() + textSize);
            if (WeatherUtils.isBlank(itemUV)) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTypeface(typefaceThin);
                textPaint.setTextSize(textSize);
                textPaint.setColor(textColor);
                textPaint.getTextBounds("--", 0, "--".length(), boundsRect);
                canvas.drawText("--", cardsStartX2[0] - widthSC / 2 + pad, labelsY, textPaint);
            } else {
                String uvValue = itemUV.replace(" ", "");
                int value = Integer.parseInt(uvValue);

                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTypeface(typefaceThin);
                textPaint.setTextSize(iconSize);
                textPaint.setColor(ColorPicker.ColorScale.getColor(uvValue));
                textPaint.getTextBounds(itemUV, 0, itemUV.length(), boundsRect);
                canvas.drawText(itemUV, cardsStartX2[0] - widthSC / 2 + pad, labelsY, textPaint);

                //UV
                float ww1 = widthSC - optSC;
                float current = 0;
                if (value > 11) {
                    value = 11;
                }
                // UV capped at 11, mapped over the bar minus the marker width. Example at scale 1:
                // UV 3 gives 3 * 131.4 / 11 + 21 + 9.3 ≈ 66.1.
                current = value * ww1 / 11f;
                current = current + cardsStartX2[0] - widthSC / 2 + optSC / 2;
                Drawable d = WeatherUtils.loadDrawable(BarColors.getUvResourceIdVariant(value, false), context);
                if (d != null) {
                    float halfHeight = 0.6f * opt2SC / 2;
                    canvas.translate(current, startY);
                    d.setBounds((int) -(optSC / 2), (int) -halfHeight, (int) (optSC / 2), (int) halfHeight);
                    d.draw(canvas);
                    canvas.translate(-current, -startY);
                }
            }
            sourceSd = DrawableCache.loadSystemResourceDrawable(context, "info_kp_bar");
            if (sourceSd != null) {
                sourceSd.setBounds((int) (cardsStartX2[1] - widthSC / 2), (int) (startY - heightSC / 2), (int) (cardsStartX2[1] + widthSC / 2), (int) (startY + heightSC / 2));
                sourceSd.draw(canvas);
            }

            turLabel = res.getString(ResourceIds.getStringResId(context, "key_magnet")).toUpperCase();
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(typefaceLight);
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            textPaint.getTextBounds(turLabel, 0, turLabel.length(), boundsRect);
            canvas.drawText(turLabel, cardsStartX2[1] - widthSC / 2, labelsY, textPaint);
            pad = (int) (boundsRect.width() + textSize);
            if (WeatherUtils.isBlank(itemGeomag)) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTypeface(typefaceThin);
                textPaint.setTextSize(textSize);
                textPaint.setColor(textColor);
                textPaint.getTextBounds("--", 0, "--".length(), boundsRect);
                canvas.drawText("--", cardsStartX2[1] - widthSC / 2 + pad, labelsY, textPaint);
            } else {
                int value = Integer.parseInt(itemGeomag.replace(" ", ""));
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTypeface(typefaceThin);
                textPaint.setTextSize(iconSize);
                textPaint.setColor(BarColors.getKpColor(value));
                textPaint.getTextBounds(itemGeomag, 0, itemGeomag.length(), boundsRect);
                canvas.drawText(itemGeomag, cardsStartX2[1] - widthSC / 2 + pad, labelsY, textPaint);
                //KP
                Drawable d = WeatherUtils.loadDrawable(BarColors.getKpResourceIdVariant(value, false), context);
                float optSC2 = 26f * scaleFactor * 0.77f;
                float halfHeight = opt2SC * 0.77f / 2;
                float ww1 = widthSC - optSC2;
                float current = 0;
                if (value > 9) {
                    value = 9;
                }
                // Kp capped at 9 over nine steps; here the marker is 26 by 28 units at 77 percent.
                current = value * ww1 / 9f;
                current = current + cardsStartX2[1] - widthSC / 2 + optSC2 / 2;
                if (d != null) {
                    canvas.translate(current, startY);
                    d.setBounds((int) -(optSC2 / 2), (int) -halfHeight, (int) (optSC2 / 2), (int) halfHeight);
                    d.draw(canvas);
                    canvas.translate(-current, -startY);
                }
            }
            sourceSd = DrawableCache.loadSystemResourceDrawable(context, "info_air_bar");
            if (sourceSd != null) {
                sourceSd.setBounds((int) (cardsStartX2[2] - widthSC / 2), (int) (startY - heightSC / 2), (int) (cardsStartX2[2] + widthSC / 2), (int) (startY + heightSC / 2));
                sourceSd.draw(canvas);
            }

            turLabel = res.getString(ResourceIds.getStringResId(context, "key_air")).toUpperCase();
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(typefaceLight);
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            textPaint.getTextBounds(turLabel, 0, turLabel.length(), boundsRect);
            canvas.drawText(turLabel, cardsStartX2[2] - widthSC / 2, labelsY, textPaint);
            pad = (int) (boundsRect.width() + textSize);
            //Air meter
            try {
                if (WeatherUtils.isBlank(itemAir)) {
                    // Same today fallback for air quality as the hourly painters: the entry's date
                    // in the city's offset must equal today's device date.
                    String currentDate = new SimpleDateFormat("d MMMM").format(new Date());
                    String forecastDate = iForecast.get("iso8601");
                    String timezone = weatherData.getLocalTimeOffset(context);
                    String sunriseDate = WeatherFormatter2.formatInZoneHighlighted("d MMMM", forecastDate, timezone, 0, context, null);
                    if (sunriseDate.equalsIgnoreCase(currentDate)) {
                        itemAir = weatherData.getAirQuality();
                    }
                }
            } catch (Exception e) {
                itemAir = null;
            }
            if (WeatherUtils.isBlank(itemAir)) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTypeface(typefaceThin);
                textPaint.setTextSize(textSize);
                textPaint.setColor(textColor);
                textPaint.getTextBounds("--", 0, "--".length(), boundsRect);
                canvas.drawText("--", cardsStartX2[2] - widthSC / 2 + pad, labelsY, textPaint);
            } else {
                int value = Integer.parseInt(itemAir.replace(" ", ""));

                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTypeface(typefaceThin);
                textPaint.setTextSize(iconSize);
                textPaint.setColor(BarColors.getUvColor(value));
                textPaint.getTextBounds(itemAir, 0, itemAir.length(), boundsRect);
                canvas.drawText(itemAir, cardsStartX2[2] - widthSC / 2 + pad, labelsY, textPaint);

                Drawable d = DrawableCache.loadSystemResourceDrawable(context, "info_air_bar_beg");
                float markerSize = 19 * scaleFactor * 0.8f;
                float ww1 = widthSC - markerSize;
                float current = 0;
                if (value > 340) {
                    value = 340;
                }
                // Air capped at 340 over the bar minus a 15.2-unit marker.
                current = value * ww1 / 340f;
                current = current + cardsStartX2[2] - widthSC / 2 + markerSize / 2;
                if (d != null) {
                    canvas.translate(current, startY);
                    d.setBounds((int) -(markerSize / 2), (int) -(markerSize / 2), (int) (markerSize / 2), (int) (markerSize / 2));
                    d.draw(canvas);
                    canvas.translate(-current, -startY);
                }
            }

            String sunrise = null;
            String sunset = null;
            String timezone = null;
            int sunSukm = 0; // 0 - no error, -1 - error

            if (weatherData.getLatitude() != null && weatherData.getLongitude() != null) {

                Calendar cc = Calendar.getInstance();
                String ttt = String.valueOf(cc.getTimeInMillis());
                GeoPoint loc;
                timezone = weatherData.getLocalTimeOffset(WeatherApp.activity());

                String KEY = "yyyy-MM-dd'T'HH:mm:ss.SSZ";
                String iso8601 = iForecast.get("iso8601");
                String format2 = WeatherFormatter2.formatInZone(KEY, iso8601, timezone, 0, null);
                SimpleDateFormat myFormat = null;
                myFormat = new SimpleDateFormat(KEY, Locale.getDefault());
                Date dd = null;
                try {
                    dd = myFormat.parse(format2);
                    // Sun times are computed for one hour before the entry's timestamp in the
                    // city's offset.
                    dd.setHours(dd.getHours() - 1);
                    cc.setTime(dd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loc = new GeoPoint(weatherData.getLatitude(), weatherData.getLongitude());
                LocalTimeConverter timeConverter = new LocalTimeConverter(loc, "GMT" + timezone);
                sunrise = timeConverter.getSunrise(cc);
                sunset = timeConverter.getSunset(cc);
            }
            String sunR = "";
            String sunrisee = "";
            String sunsett = "";
            String ss = "";
            try {
                if (weatherData != null) {
                    sunR = WeatherFormatter.formatTime(sunrise, false, timezone, context);
                } else {
                    sunR = "--";
                }
                sunrisee = WeatherFormatter.formatTime(sunrise, true, timezone, context);
                // sunSukm becomes -1 for a 99:99 time, and the day length then stays empty.
                if (sunrise.equalsIgnoreCase("99:99")) {
                    sunR = "--";
                    sunrisee = "";
                    sunSukm = -1;
                }
            } catch (Exception e) {
                sunR = "--";
                sunrisee = "";
            }
            try {
                if (weatherData != null) {
                    sunsett = WeatherFormatter.formatTime(sunset, false, timezone, context);
                } else {
                    sunsett = "--";
                }
                ss = WeatherFormatter.formatTime(sunset, true, timezone, context);
                if (sunset.equalsIgnoreCase("99:99")) {
                    sunsett = "--";
                    ss = "";
                    sunSukm = -1;
                }
            } catch (Exception e) {
                sunsett = "--";
                ss = "";
            }
            String timeS = "";
            try {
                String[] time1 = sunrise.split(":");
                String[] time2 = sunset.split(":");
                int time1Min = Integer.parseInt(time1[0])*60+Integer.parseInt(time1[1]);
                int time2Min = Integer.parseInt(time2[0])*60+Integer.parseInt(time2[1]);
                if(sunSukm==-1){
                    timeS = "";
                }else {
                    int rez = time2Min - time1Min;
                    int hours = rez / 60;
                    // Same result as minutes modulo 60. Example: 650 minutes gives 10 hours and 50
                    // minutes, shown 10:50; 605 gives 10:05.
                    int min = rez - (hours*60);
                    timeS += hours + ":";
                    if (min < 10) {

                        timeS += "0";
                    }
                    timeS += min;
                }
            } catch (Exception e) {
                timeS = "";
            }
            sourceSd = DrawableCache.loadSystemResourceDrawable(context, "info_susn_bar");
            if (sourceSd != null) {
                sourceSd.setBounds((int) (cardsStartX2[3] - widthSC / 2), (int) (startY - heightSC / 2), (int) (cardsStartX2[3] + widthSC / 2), (int) (startY + heightSC / 2));
                sourceSd.draw(canvas);
            }
            sourceSd = DrawableCache.loadSystemResourceDrawable(context, "info_day_2");
            if (sourceSd != null) {
                float divSZ = 50 * scaleFactor;
                float koef = 0.27046263f;
                // The sun icon is centered above the bar by half its nominal height plus 8 units.
                float divSY = startY - divSZ * koef / 2 - 8 * scaleFactor;
                canvas.translate(cardsStartX2[3], divSY);
                sourceSd.setBounds((int) -divSZ, (int) (-divSZ * koef), (int) divSZ, (int) (divSZ * koef));
                sourceSd.draw(canvas);
                canvas.translate(-cardsStartX2[3], -divSY);
            }

            float startYTxt = labelsY - 7 * scaleFactor;
            turLabel = res.getString(ResourceIds.getStringResId(context, "key_sunrise")).toUpperCase();
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(typefaceMedium);
            textPaint.setTextSize(10 * scaleFactor);
            textPaint.setColor(textColor);
            textPaint.getTextBounds(turLabel, 0, turLabel.length(), boundsRect);
            canvas.drawText(turLabel, cardsStartX2[3] - widthSC / 2, startYTxt, textPaint);
            turLabel = res.getString(ResourceIds.getStringResId(context, "key_sunset")).toUpperCase();
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(typefaceMedium);
            textPaint.setTextSize(10 * scaleFactor);
            textPaint.setColor(textColor);
            textPaint.getTextBounds(turLabel, 0, turLabel.length(), boundsRect);
            canvas.drawText(turLabel, cardsStartX2[3] + widthSC / 2 - boundsRect.right, startYTxt, textPaint);

            startYTxt = startY - 4 * scaleFactor;
            float smallSize = 5.3f * scaleFactor;
            float mini = 4.5f * scaleFactor;
            textPaint.setTypeface(typefaceLight);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(sunR, 0, sunR.length(), boundsRect);
            canvas.drawText(sunR, cardsStartX2[3] - widthSC / 2, startYTxt, textPaint);
            // The sunrise suffix starts 2 units (heightSC) after the time.
            int pad2 = (int) (boundsRect.width() + heightSC);
            textPaint.setTextSize(smallSize);
            textPaint.getTextBounds(sunrisee, 0, sunrisee.length(), boundsRect);
            canvas.drawText(sunrisee, cardsStartX2[3] - widthSC / 2 + pad2, startYTxt - mini, textPaint);

            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(timeS, 0, timeS.length(), boundsRect);
            canvas.drawText(timeS,cardsStartX2[3], startYTxt, textPaint);

            textPaint.setTextAlign(Paint.Align.LEFT);
            int pad3 = 0;
            if (!ss.equalsIgnoreCase("")) {
                textPaint.setTextSize(smallSize);
                textPaint.getTextBounds(ss, 0, ss.length(), boundsRect);
                canvas.drawText(ss, cardsStartX2[3] + widthSC / 2 - boundsRect.right, startYTxt - mini, textPaint);
                // Suffix width plus 2 units pushes the sunset time left, so both end at the bar's
                // right end.
                pad3 = (int) (boundsRect.width() + heightSC);
            }
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(sunsett, 0, sunsett.length(), boundsRect);
            canvas.drawText(sunsett, cardsStartX2[3] + widthSC / 2 - boundsRect.right - pad3, startYTxt, textPaint);
        }

        /**
         * Daily layout on an 845-unit canvas for WeatherUtils.isDeviceIdle() and isLegacyDevice()
         * both true: the same five cards and four bars as draw, placed like drawDetails2.
         * selectedDay is shifted and clamped exactly as in draw, and the shifted index also feeds
         * the wind and pressure formatters.
         */
        public static void drawDetails4(Canvas canvas, Context context, WeatherData weatherData, int selectedDay, float virtualToDensity) {
            int nextDayOffset = 0;
            int selectedCityIndex = 0;

            if (SettingsStore.isNotNeedYesterday(context)) {
                // Yesterday is not shown: no offset
            } else {
                selectedCityIndex = ForecastFormatter.getTodayIndex(context, SavedCities.getSelectedCity(context));
                if ((selectedCityIndex - 1) >= 0) {
                    nextDayOffset = 1;
                }
                // Show yesterday
            }

            // Example: selectedDay 0 with yesterday shown reads entry 1.
            int index = selectedDay + nextDayOffset;

            ArrayList<HashMap<String, String>> hourly_data = weatherData.getForecast15();
            // Only the upper end is clamped; an empty list makes index -1 and get throws.
            if (index>=hourly_data.size())
                index=hourly_data.size()-1;
            HashMap<String, String> map = hourly_data.get(index);

            if (null == map) {
                // No data for this entry: nothing to draw
                return;
            }

            Typeface normalFont = FontLoader.getRegularFont(context);
            Typeface lightFont = FontLoader.getLightFont(context);
            Typeface boldFont = FontLoader.getBoldFont(context);

            float detailWidth = 845.0f * virtualToDensity;
            int detailHeight = (int)(84f * virtualToDensity);

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            paint.clearShadowLayer();
            paint.setTextAlign(Align.CENTER);
            paint.setTypeface(normalFont);


            paint.setTextSize(20.0f * virtualToDensity);
            paint.setColor(0xFF000000);
            float xAlignText = 36.0f * virtualToDensity;

            String description = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(map.get("description"));
            TextPaint textPane = new TextPaint(paint);
            StaticLayout staticDrawUnit = new StaticLayout(description, textPane, (int)(detailWidth - xAlignText - xAlignText),
                    Alignment.ALIGN_NORMAL, 0.9f, 1.0f, false);

            while( staticDrawUnit.getLineCount()> 3 )
            {
                description = description.replace(" ...", "");
                description = description.substring(0, description.lastIndexOf(" ") + 1) + "...";
                staticDrawUnit = new StaticLayout(description, textPane, (int)(detailWidth - xAlignText - xAlignText),
                        Alignment.ALIGN_NORMAL, 0.9f, 1.0f, false);
            }
            int textHeight = staticDrawUnit.getHeight();
            canvas.save();
            canvas.translate(detailWidth / 2, (detailHeight - textHeight) / 2);
            staticDrawUnit.draw(canvas);
            canvas.restore();

            float cardWidth = 67.0f * virtualToDensity;
            float cardHeight = 54.5f * virtualToDensity;
            float xAlign = 48.0f * virtualToDensity;
            float y = 143.5f * virtualToDensity;

            // Center-to-center card step: 134 + 19.75 = 153.75 units at density 1.
            float allCardsWidth = cardWidth + cardWidth + (detailWidth - xAlign * 2 - cardWidth * 10) / 4;

            float xComfort = xAlign + cardWidth;
            float xHumidity = xComfort + allCardsWidth;
            // 19 units is used only for the air marker size, as 80 percent of it.
            float textSize = 19.0f * virtualToDensity;
            float xWind = xHumidity + allCardsWidth;
            float xBaro = xWind + allCardsWidth;
            float xPrecip = xBaro + allCardsWidth;

            RectF rect = new RectF();
            int e = (int)(11.0f * virtualToDensity);
            float strokeWidth = 1.0f * virtualToDensity;
            int cardBorderColor = Color.parseColor("#B4B4B4");
            float imageSize = 30f * virtualToDensity;
            int size = (int)imageSize;
            float imageAlignY = y - 24.0f*virtualToDensity;
            float titleAlignY = y + 6.0f*virtualToDensity;
            float valueAlignY = y + xAlignText;

            Rect area = new Rect();
            float smallTextSize = 12.0f * virtualToDensity;
            int gray = Color.parseColor("#88000000");

            // Comfort
            float biggerTextSize = 18f*virtualToDensity;
            int background = 0xFFFFFFFF;
            float dimension = xComfort;
            float top = y;
            String value = TemperatureConverter.formatTemperatureValue(map.get("comfort"), true);
            // Comfort bands as in the other layouts; a blank value leaves the card white.
            if(WeatherUtils.isBlank(value)==false){
                int realFeelData=Integer.parseInt(value);
                if(realFeelData > 37) background = Color.parseColor("#fc7c7c");
                else if(realFeelData > 30) background = Color.parseColor("#ffc8c8");
                else if(realFeelData > 23) background = Color.parseColor("#ffe7c2");
                else if(realFeelData > 15) background = Color.parseColor("#faf4dd");
                else if(realFeelData > -10) background = Color.parseColor("#f6f6f6");
                else if(realFeelData > -17) background = Color.parseColor("#eaf4f4");
                else if(realFeelData > -24) background = Color.parseColor("#d6fdff");
                else if(realFeelData > -31) background = Color.parseColor("#b1eaff");
                else background = Color.parseColor("#aecdfe");
            }
            paint.setStyle(Style.FILL);
            paint.setColor(background);
            rect.set(dimension - cardWidth, top - cardHeight, dimension + cardWidth, top + cardHeight);
            canvas.drawRoundRect(rect, e, e, paint);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(cardBorderColor);
            rect.set(dimension - cardWidth, top - cardHeight, dimension + cardWidth, top + cardHeight);
            canvas.drawRoundRect(rect, e, e, paint);
            paint.setStyle(Style.FILL);

            Drawable drawable = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_comfort");
            if (null != drawable) {
                drawable.setColorFilter(0xFF000000, Mode.SRC_ATOP);
                drawable.setBounds((int)(dimension - size / 2), (int)(imageAlignY - size / 2),
                        (int)(dimension + size / 2), (int)(imageAlignY + size / 2));
                drawable.draw(canvas);
                drawable.clearColorFilter();
            }
            String titleText = context.getResources()
                    .getString(ResourceIds.getStringResId(context, "key_comfort")).toUpperCase();
            paint.setTextAlign(Align.CENTER);
            paint.setTypeface(normalFont);

            paint.setTextSize(smallTextSize);
            paint.setColor(gray);
            paint.getTextBounds(titleText, 0, titleText.length(), area);
            canvas.drawText(titleText, dimension, titleAlignY, paint);
            // formatTemperature output must be an integer string; parseInt throws otherwise and
            // the rest is not drawn.
            value = TemperatureConverter.formatTemperature(map.get("comfort"), context);
            int valueInt = Integer.parseInt(value);
            String tempusage ="";
            // The minus sign is drawn separately, left of the number
            if(valueInt<0)
                value = "" + -valueInt;

            paint.setTextAlign(Align.CENTER);
            paint.setTypeface(lightFont);
            paint.setTextSize(imageSize);
            paint.setColor(0xFF000000);
            paint.getTextBounds(value, 0, value.length(), area);
            canvas.drawText(value, dimension, valueAlignY, paint);
            float xValueDegreeAlign = area.width() / 2.0f;
            float dimension2 = 4.0f * virtualToDensity;
            float offset = xValueDegreeAlign + dimension2;
            paint.setTextAlign(Align.LEFT);
            paint.getTextBounds("°", 0, "°".length(), area);
            canvas.drawText("°", dimension + offset, valueAlignY, paint);
            if(valueInt<0){
                float offset2 = area.width() / 2.0f + 6.0f * virtualToDensity;
                paint.setTextAlign(Align.RIGHT);
                paint.getTextBounds("-", 0, "-".length(), area);
                canvas.drawText("-", dimension - (offset2 + area.width()), valueAlignY, paint);
            }


            // Humidity
            paint.setStyle(Style.FILL);
            paint.setColor(0xFFFFFFFF);
            rect.set(xHumidity - cardWidth, y - cardHeight, xHumidity + cardWidth, y + cardHeight);
            canvas.drawRoundRect(rect, e, e, paint);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(cardBorderColor);
            rect.set(xHumidity - cardWidth, y - cardHeight, xHumidity + cardWidth, y + cardHeight);
            canvas.drawRoundRect(rect, e, e, paint);
            paint.setStyle(Style.FILL);

            drawable = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_humidity");
            if (null != drawable) {
                drawable.setColorFilter(0xFF000000, Mode.SRC_ATOP);
                drawable.setBounds((int)(xHumidity - size / 2), (int)(imageAlignY - size / 2),
                        (int)(xHumidity + size / 2), (int)(imageAlignY + size / 2));
                drawable.draw(canvas);
                drawable.clearColorFilter();
            }
            titleText = context.getResources()
                    .getString(ResourceIds.getStringResId(context, "key_humidity")).toUpperCase();
            paint.setTextAlign(Align.CENTER);
            paint.setTypeface(normalFont);

            paint.setTextSize(smallTextSize);
            paint.setColor(gray);
            paint.getTextBounds(titleText, 0, titleText.length(), area);
            canvas.drawText(titleText, xHumidity, titleAlignY, paint);

            value = map.get("humidity") + "%";
            paint.setTextAlign(Align.CENTER);
            paint.setTypeface(lightFont);
            paint.setTextSize(imageSize);
            paint.setColor(0xFF000000);
            paint.getTextBounds(value, 0, value.length(), area);
            canvas.drawText(value, xHumidity, valueAlignY, paint);

            // Wind
            paint.setStyle(Style.FILL);
            paint.setColor(0xFFFFFFFF);
            rect.set(xWind - cardWidth, y - cardHeight, xWind + cardWidth, y + cardHeight);
            canvas.drawRoundRect(rect, e, e, paint);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(cardBorderColor);
            rect.set(xWind - cardWidth, y - cardHeight, xWind + cardWidth, y + cardHeight);
            canvas.drawRoundRect(rect, e, e, paint);
            paint.setStyle(Style.FILL);

            drawable = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_wind");
            if (null != drawable) {
                drawable.setColorFilter(0xFF000000, Mode.SRC_ATOP);
                drawable.setBounds((int)(xWind - size / 2), (int)(imageAlignY - size / 2),
                        (int)(xWind + size / 2), (int)(imageAlignY + size / 2));
                drawable.draw(canvas);
                drawable.clearColorFilter();
            }
            drawable = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_wind_arrow");
            if(null != drawable){
                // Wind speed via getWindSpeedValueAt with the shifted index, capped at 12 for the
                // arrow color.
                int normalSpeed = ForecastFormatter.getWindSpeedValueAt(context, weatherData, index);
                float a = normalSpeed;
                int b = 12;
                if(a>b) { normalSpeed = 12;}
                int color = WindFormatter.getWindSpeedColor(normalSpeed);
                int degree = 0;
                if(map.get("wind_dir")!=null) {
                    degree = 180 + Integer.parseInt(map.get("wind_dir"));
                }
                drawable.setColorFilter(color, Mode.SRC_ATOP);
                // size / 2 is integer division, so shift is a whole pixel count.
                int shift = (int)(size/2);
                canvas.translate(xWind,imageAlignY);
                canvas.rotate(degree);
                drawable.setBounds(-shift, -shift, shift, shift);
                drawable.draw(canvas);
                canvas.rotate(-degree);
                canvas.translate(-xWind,-imageAlignY);
                drawable.clearColorFilter();
            }

            titleText = "";
            titleText += context.getResources()
                    .getString(ResourceIds.getStringResId("key_Wind")).toUpperCase();
            titleText += " "+ org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(map.get("wind_short")).toUpperCase();
            value = WindFormatter.formatWindSpeed(map.get("wind_speed"), context);
            tempusage ="";
            if(WeatherUtils.isBlank(value)==false)
                tempusage = WindFormatter.getSpeedUnitLabelWithParens(context, false);
            paint.setTextAlign(Align.CENTER);
            paint.setTypeface(normalFont);

            paint.setTextSize(smallTextSize);
            paint.setColor(gray);
            paint.getTextBounds(titleText, 0, titleText.length(), area);
            canvas.drawText(titleText, xWind, titleAlignY, paint);

            paint.setTextAlign(Align.LEFT);
            paint.setTypeface(lightFont);
            paint.setTextSize(imageSize);
            paint.setColor(0xFF000000);
            paint.getTextBounds(value, 0, value.length(), area);
            // Value and unit are centered as a pair, with a 10-unit gap when the unit is present.
            float contentSize = area.width();
            paint.setTextSize(biggerTextSize);
            paint.getTextBounds(tempusage, 0, tempusage.length(), area);
            contentSize += area.width();
            if(!tempusage.equalsIgnoreCase(""))
                contentSize += 10.0f * virtualToDensity;
            paint.setTextSize(imageSize);

            canvas.drawText(value, xWind - contentSize/2, valueAlignY, paint);
            paint.setTextAlign(Align.RIGHT);
            paint.setTextSize(biggerTextSize);
            canvas.drawText(tempusage, xWind + contentSize/2, valueAlignY, paint);

            // Pressure
            value = map.get("baro_pressure");
            background = 0xFFFFFFFF;
            if(WeatherUtils.isBlank(value)==false){
                // Pressure in mmHg picks the card tint; 750 or below keeps white.
                int realFeelData=PressureConverter.toMmHg(value, false);
                if(realFeelData > 770) background = Color.parseColor("#ffc8c8");
                else if(realFeelData > 765) background = Color.parseColor("#ffeded");
                else if(realFeelData > 760) background = Color.parseColor("#f6f6f6");
                else if(realFeelData > 755) background = Color.parseColor("#e9f6ff");
                else if(realFeelData > 750) background = Color.parseColor("#cdeaff");
            }
            paint.setStyle(Style.FILL);
            paint.setColor(background);
            rect.set(xBaro - cardWidth, y - cardHeight, xBaro + cardWidth, y + cardHeight);
            canvas.drawRoundRect(rect, e, e, paint);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(cardBorderColor);
            rect.set(xBaro - cardWidth, y - cardHeight, xBaro + cardWidth, y + cardHeight);
            canvas.drawRoundRect(rect, e, e, paint);
            paint.setStyle(Style.FILL);

            drawable = DrawableCache.loadSystemResourceDrawable(context, "info_pressure");
            if (null != drawable) {
                drawable.setColorFilter(0xFF000000, Mode.SRC_ATOP);
                drawable.setBounds((int)(xBaro - size / 2), (int)(imageAlignY - size / 2),
                        (int)(xBaro + size / 2), (int)(imageAlignY + size / 2));
                drawable.draw(canvas);
                drawable.clearColorFilter();
            }
            titleText = context.getResources()
                    .getString(ResourceIds.getStringResId(context, "key_pressure")).toUpperCase();
            paint.setTextAlign(Align.CENTER);
            paint.setTypeface(normalFont);

            paint.setTextSize(smallTextSize);
            paint.setColor(gray);
            paint.getTextBounds(titleText, 0, titleText.length(), area);
            canvas.drawText(titleText, xBaro, titleAlignY, paint);

            // The displayed pressure comes from formatHourlyPressure with the shifted index; the
            // Russian torr case and the inch mark are handled as in draw.
            value = WeatherFormatter.formatHourlyPressure(weatherData, context, index);
            tempusage = PressureConverter.getPressureUnitLabel(context);
            String torrUnit = context.getResources().getString(ResourceIds.getStringResId("key_torr"));
            String currentLanguage = Locale.getDefault().getLanguage();
            if(tempusage.equalsIgnoreCase(torrUnit) && currentLanguage.equalsIgnoreCase("ru"))
                tempusage = "мм";
            if(value.equalsIgnoreCase("--") || value.equalsIgnoreCase("-")){
                value = "--";
                tempusage = "";}
            if(tempusage.equals("\"")) {
                value = value+tempusage;
                tempusage = "";
            }

            paint.setTextAlign(Align.LEFT);
            paint.setTypeface(lightFont);
            paint.setTextSize(imageSize);
            paint.setColor(0xFF000000);
            paint.getTextBounds(value, 0, value.length(), area);
            contentSize = area.width();
            paint.setTextSize(biggerTextSize);
            paint.getTextBounds(tempusage, 0, tempusage.length(), area);
            contentSize += area.width();
            if(!tempusage.equalsIgnoreCase(""))
                contentSize += 10.0f * virtualToDensity;
            paint.setTextSize(imageSize);

            canvas.drawText(value, xBaro - contentSize/2, valueAlignY, paint);
            paint.setTextAlign(Align.RIGHT);
            paint.setTextSize(biggerTextSize);
            canvas.drawText(tempusage, xBaro + contentSize/2, valueAlignY, paint);

            // Precip
            boolean showRainfall = false;
            boolean showSnowfall = false;

            value = map.get("snowfall");
            String snowValue = value;
            float snowData;
            // -1 marks a missing amount; empty, * and - count as missing.
            if(value!=null && !value.equalsIgnoreCase("") && !value.equalsIgnoreCase("*") && !value.equalsIgnoreCase("-"))
                snowData = Float.parseFloat(value);
            else
                snowData = -1.0f;
            value = map.get("rainfall");
            String rainValue = value;
            float rainData;
            if(value!=null && !value.equalsIgnoreCase("") && !value.equalsIgnoreCase("*") && !value.equalsIgnoreCase("-"))
                rainData = Float.parseFloat(value);
            else
                rainData = -1.0f;

            tempusage = "";
            // With setting 0, both raw amounts are scaled into display units and rounded. Nonzero snow
            // that comes out below 1 is shown as "1" instead of rounding down.
            if( SettingsStore.getTemp(context) == 0 ) {
                if (snowData != -1.0f) {
                    snowData=snowData*2.54f;
                    if(snowData > 0 && snowData < 1.0f) {
                        snowValue = "1";
                    }else{
                        snowValue = Integer.toString(Math.round(snowData));
                    }
                }

                if (rainData != -1.0f){
                    rainData=rainData*25.4f;
                    rainValue = Integer.toString(Math.round(rainData));
                }
            }

            // Show whichever of snowfall and rainfall is larger
            if (snowData != -1.0f || rainData != -1.0f) {
                // Snow only wins when present and rain is strictly smaller, missing rain included;
                // ties go to rain, which also clears showSnowfall.
                if (snowData != -1.0f && rainData < snowData) {
                    if (!snowValue.equalsIgnoreCase("0")) {
                        int unit = SettingsStore.getTemp( context );
                        if( 1 == unit ) {
                            tempusage = "\"";
                        } else {
                            tempusage= context.getResources().getString(ResourceIds.getStringResId("precip_cm")); }
                        showSnowfall = true;
                    }
                    else {
                        snowValue="0";tempusage="";
                    }
                }
                else {
                    snowValue = "";
                }
                if (rainData != -1.0f && rainData >= snowData) {
                    if (!rainValue.equalsIgnoreCase("0")) {
                        int unit = SettingsStore.getTemp( context );
                        if( 1 == unit ) {
                            tempusage = "\"";
                        } else {
                            tempusage= context.getResources().getString(ResourceIds.getStringResId("precip_mm")); }
                        showRainfall = true;
                        showSnowfall = false;
                    }
                    else {
                        rainValue="0";tempusage="";
                    }
                }
                else {
                    rainValue = snowValue;
                }
            }
            else {
                rainValue = "0";
                tempusage = "";
            }
            // value now holds whichever amount was chosen; the tint uses millimetres for rain and
            // centimetres for snow, converting from inches under setting 1.
            value = rainValue;
            background = 0xFFFFFFFF;
            if(showRainfall==true) {
                float amount =  Float.parseFloat(value);
                int unit = SettingsStore.getTemp( context );
                if( 1 == unit ) amount = amount * 25.4f;
                if(amount> 30.0f) background = Color.parseColor("#ff8787");
                else if(amount> 15.0f) background = Color.parseColor("#9597ff");
                else if(amount> 7.5f) background = Color.parseColor("#b9e0ff");
                else if(amount> 2.5f) background = Color.parseColor("#eefbff");
                else background = Color.parseColor("#f6f6f6");
            }
            if(showSnowfall==true) {
                float amount =  Float.parseFloat(value);
                int unit = SettingsStore.getTemp( context );
                if( 1 == unit ) amount = amount * 2.54f;
                if(amount> 30.0f) background = Color.parseColor("#ff8787");
                else if(amount> 15.0f) background = Color.parseColor("#9597ff");
                else if(amount> 7.5f) background = Color.parseColor("#b9e0ff");
                else if(amount> 2.5f) background = Color.parseColor("#eefbff");
                else background = Color.parseColor("#f6f6f6");
            }

            paint.setStyle(Style.FILL);
            paint.setColor(background);
            rect.set(xPrecip - cardWidth, y - cardHeight, xPrecip + cardWidth, y + cardHeight);
            canvas.drawRoundRect(rect, e, e, paint);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(cardBorderColor);
            rect.set(xPrecip - cardWidth, y - cardHeight, xPrecip + cardWidth, y + cardHeight);
            canvas.drawRoundRect(rect, e, e, paint);
            paint.setStyle(Style.FILL);

            drawable = DrawableCache.loadSystemResourceDrawable(context, "info_precip");
            if (null != drawable) {
                drawable.setColorFilter(0xFF000000, Mode.SRC_ATOP);
                drawable.setBounds((int)(xPrecip - size / 2), (int)(imageAlignY - size / 2),
                        (int)(xPrecip + size / 2), (int)(imageAlignY + size / 2));
                drawable.draw(canvas);
                drawable.clearColorFilter();
            }
            titleText = context.getResources()
                    .getString(ResourceIds.getStringResId(context, "key_precip")).toUpperCase();
            paint.setTextAlign(Align.CENTER);
            paint.setTypeface(normalFont);

            paint.setTextSize(smallTextSize);
            paint.setColor(gray);
            paint.getTextBounds(titleText, 0, titleText.length(), area);
            canvas.drawText(titleText, xPrecip, titleAlignY, paint);

            if(value.equals("0.00")){
                value = "0";
                tempusage = "";
            }
            if(tempusage.equals("\"")) {
                value = value+tempusage;
                tempusage = "";
            }

            paint.setTextAlign(Align.LEFT);
            paint.setTypeface(lightFont);
            paint.setTextSize(imageSize);
            paint.setColor(0xFF000000);
            paint.getTextBounds(value, 0, value.length(), area);
            contentSize = area.width();
            paint.setTextSize(biggerTextSize);
            paint.getTextBounds(tempusage, 0, tempusage.length(), area);
            contentSize += area.width();
            if(!tempusage.equalsIgnoreCase(""))
                contentSize += 10.0f * virtualToDensity;
            paint.setTextSize(imageSize);

            canvas.drawText(value, xPrecip - contentSize/2, valueAlignY, paint);
            paint.setTextAlign(Align.RIGHT);
            paint.setTextSize(biggerTextSize);
            canvas.drawText(tempusage, xPrecip + contentSize/2, valueAlignY, paint);

            // Additional info
            String uv_index = map.get("uv_index");
            String geomag = map.get("geomag");
            String air_quality = map.get("air_quality");

            float barAlign = 270.5f * virtualToDensity;
            float barDesc = 253.5f * virtualToDensity;
            float barSize = 150f * virtualToDensity;
            float barAlign2 = barSize / 2;
            float barHeight = 2f * virtualToDensity;
            float barHeight2 = barHeight / 2;
            float chipSize = 31f * virtualToDensity * 0.6f;
            float chipSize2 = chipSize / 2;
            float chipSizeY = 28f * virtualToDensity;
            float chipSizeY2 = 0.6f * chipSizeY / 2;
            float xAlignInfo = 57.0f * virtualToDensity;
            // Same bar spacing as drawDetails2: centers 132, 325.67, 519.33 and 713 at density 1.
            float dimensionInfo = (detailWidth - xAlignInfo*2 - barSize*4) / 3;
            float xUV = xAlignInfo + barAlign2;
            float xKP = xUV + barSize + dimensionInfo;
            float xAir = xKP + barSize + dimensionInfo;
            float xSun = xAir + barSize + dimensionInfo;

            int textGray = Color.parseColor("#80000000");
            //UV index
            drawable = DrawableCache.loadSystemResourceDrawable(context, "info_uv_bar");
            if (null != drawable) {
                drawable.setBounds((int)(xUV -barAlign2), (int)(barAlign -barHeight2),
                        (int)(xUV + barAlign2), (int)(barAlign + barHeight2));
                drawable.draw(canvas);
            }

            String title = context.getResources()
                    .getString(ResourceIds.getStringResId(context, "key_UV")).toUpperCase();
            String currentLanguage1 = Locale.getDefault().getLanguage();
            if(currentLanguage1.equalsIgnoreCase("ru"))
                title = "УФ ИНДЕКС";
            paint.setTextAlign(Align.LEFT);
            paint.setTypeface(normalFont);
            paint.setTextSize(smallTextSize);
            paint.setColor(textGray);
            paint.getTextBounds(title, 0, title.length(), area);
            canvas.drawText(title, xUV -barAlign2, barDesc, paint);
            int xAlignInfo2 = (int)(area.width() + smallTextSize);

            if(WeatherUtils.isBlank(uv_index)==true) {
                paint.setTextAlign(Align.LEFT);
                paint.setTypeface(lightFont);
                paint.setTextSize(smallTextSize);
                paint.setColor(textGray);
                paint.getTextBounds("--", 0, "--".length(), area);
                canvas.drawText("--", xUV -barAlign2 + xAlignInfo2, barDesc, paint);
            }else{
                uv_index = uv_index.replace(" ", "");
                int realFeelData=Integer.parseInt(uv_index);
                paint.setTextAlign(Align.LEFT);
                paint.setTypeface(lightFont);
                paint.setTextSize(imageSize);
                paint.setColor(ColorPicker.ColorScale.getColor(uv_index));
                // The number drawn is the map's original text, though parsing used the trimmed
                // copy.
                paint.getTextBounds(map.get("uv_index"), 0, map.get("uv_index").length(), area);
                canvas.drawText(map.get("uv_index"), xUV -barAlign2 + xAlignInfo2, barDesc, paint);

                float uv = realFeelData;
                float b = 11.0f;
                if(uv>b) uv = 11.0f;
                // UV capped at 11, spread along the bar minus the marker width.
                float chipPos = (barSize-chipSize) * uv / 11;
                float chipPos2 = xUV -barAlign2 + chipPos + chipSize2;

                drawable = WeatherUtils.loadDrawable( BarColors.getUvResourceIdVariant((int) uv, false), context);
                if (null != drawable) {
                    canvas.translate(chipPos2,barAlign);
                    drawable.setBounds((int)(-chipSize2), (int)(-chipSizeY2), (int)(chipSize2), (int)(chipSizeY2));
                    drawable.draw(canvas);
                    canvas.translate(-chipPos2,-barAlign);
                }
            }

            //KP index
            drawable = DrawableCache.loadSystemResourceDrawable(context, "info_kp_bar");
            if (null != drawable) {
                drawable.setBounds((int)(xKP -barAlign2), (int)(barAlign -barHeight2),
                        (int)(xKP + barAlign2), (int)(barAlign + barHeight2));
                drawable.draw(canvas);
            }

            title = context.getResources()
                    .getString(ResourceIds.getStringResId(context, "key_magnet")).toUpperCase();
            paint.setTextAlign(Align.LEFT);
            paint.setTypeface(normalFont);
            paint.setTextSize(smallTextSize);
            paint.setColor(textGray);
            paint.getTextBounds(title, 0, title.length(), area);
            canvas.drawText(title, xKP -barAlign2, barDesc, paint);
            xAlignInfo2 = (int)(area.width() + smallTextSize);

            if(WeatherUtils.isBlank(geomag)==true) {
                paint.setTextAlign(Align.LEFT);
                paint.setTypeface(lightFont);
                paint.setTextSize(smallTextSize);
                paint.setColor(textGray);
                paint.getTextBounds("--", 0, "--".length(), area);
                canvas.drawText("--", xKP -barAlign2 + xAlignInfo2, barDesc, paint);
            }else {
                geomag = geomag.replace(" ", "");
                int realFeelData=Integer.parseInt(geomag);
                paint.setTextAlign(Align.LEFT);
                paint.setTypeface(lightFont);
                paint.setTextSize(imageSize);
                paint.setColor(BarColors.getKpColor(realFeelData));
                paint.getTextBounds(map.get("geomag"), 0, map.get("geomag").length(), area);
                canvas.drawText(map.get("geomag"), xKP -barAlign2 + xAlignInfo2, barDesc, paint);

                float uv = realFeelData;
                float b = 9.0f;
                if(uv>b) uv = 9.0f;
                float chipSize3 = 26f * virtualToDensity * 0.77f;
                float chipSize4 = chipSize3 / 2;
                float chipSizeY3 = chipSizeY * 0.77f;
                float chipSizeY4 = chipSizeY3 / 2;

                float chipPos = (barSize-chipSize3) * uv / 9;
                float chipPos2 = xKP -barAlign2 + chipPos + chipSize4;
                // The sprite is chosen from the uncapped Kp value, the position from the capped
                // one.
                drawable = WeatherUtils.loadDrawable( BarColors.getKpResourceIdVariant(realFeelData,false), context);
                if (null != drawable) {
                    canvas.translate(chipPos2,barAlign);
                    drawable.setBounds((int)(-chipSize4), (int)(-chipSizeY4), (int)(chipSize4), (int)(chipSizeY4));
                    drawable.draw(canvas);
                    canvas.translate(-chipPos2,-barAlign);
                }
            }

            //Air quality
            drawable = DrawableCache.loadSystemResourceDrawable(context, "info_air_bar");
            if (null != drawable) {
                drawable.setBounds((int)(xAir - barAlign2), (int)(barAlign - barHeight2),
                        (int)(xAir + barAlign2), (int)(barAlign + barHeight2));
                drawable.draw(canvas);
            }

            title = context.getResources()
                    .getString(ResourceIds.getStringResId(context, "key_air")).toUpperCase();
            paint.setTextAlign(Align.LEFT);
            paint.setTypeface(normalFont);
            paint.setTextSize(smallTextSize);
            paint.setColor(textGray);
            paint.getTextBounds(title, 0, title.length(), area);
            canvas.drawText(title, xAir -barAlign2, barDesc, paint);
            xAlignInfo2 = (int)(area.width() + smallTextSize);
            // Without a forecast value, today's entry falls back to the current air quality
            try {
                if(WeatherUtils.isBlank(air_quality))
                {
                    String todayDate = new SimpleDateFormat("d MMMM").format(new Date());
                    String iso8601 = map.get("iso8601");
                    String timeZone = weatherData.getLocalTimeOffset(context);
                    String aqi8601 = WeatherFormatter2.formatInZoneHighlighted("d MMMM", iso8601, timeZone, 0, context, null);
                    if(aqi8601.equalsIgnoreCase(todayDate)){
                        air_quality = weatherData.getAirQuality();
                    }
                }
            }catch (Exception e1) {
                air_quality= null;
            }

            if(WeatherUtils.isBlank(air_quality)==true) {
                paint.setTextAlign(Align.LEFT);
                paint.setTypeface(lightFont);
                paint.setTextSize(smallTextSize);
                paint.setColor(textGray);
                paint.getTextBounds("--", 0, "--".length(), area);
                canvas.drawText("--", xAir - barAlign2 + xAlignInfo2, barDesc, paint);
            }else{
                int realFeelData=Integer.parseInt(air_quality.replace(" ", ""));
                paint.setTextAlign(Align.LEFT);
                paint.setTypeface(lightFont);
                paint.setTextSize(imageSize);
                paint.setColor(BarColors.getUvColor(realFeelData));
                paint.getTextBounds(air_quality, 0, air_quality.length(), area);
                canvas.drawText(air_quality, xAir - barAlign2 + xAlignInfo2, barDesc, paint);

                // The air marker is 80 percent of the 19-unit textSize.
                float chipSize3 = 0.8f*textSize;
                float chipSize4 = chipSize3 / 2;
                float uv = realFeelData;
                float b = 340.0f;
                if(uv>b) uv = 340.0f;
                float chipPos = (barSize-chipSize3) * uv / 340;
                float chipPos2 = xAir - barAlign2 + chipPos + chipSize4;

                drawable = DrawableCache.loadSystemResourceDrawable(context, "info_air_bar_beg");
                if (null != drawable) {
                    canvas.translate(chipPos2, barAlign);
                    int shift = (int)(chipSize4);
                    drawable.setBounds((int)(-shift), (int)(-shift), (int)(shift), (int)(shift));
                    drawable.draw(canvas);
                    canvas.translate(-chipPos2, -barAlign);
                }
            }

            //Sunrise sunset
            String sunrise_time = null;
            String sunset_time = null;
            String gmt_offset = null;
            if((weatherData.getLatitude() != null) && (weatherData.getLongitude() != null)) {
                Calendar calendar = Calendar.getInstance();
                calendar.getTimeInMillis();
                gmt_offset = weatherData.getLocalTimeOffset(WeatherApp.activity());
                String aqi8601 = WeatherFormatter2.formatInZone("yyyy-MM-dd'T'HH:mm:ss.SSZ", map.get("iso8601"), gmt_offset, 0,null);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ", Locale.getDefault());
                try {
                    Date dt = sdf.parse(aqi8601);
                    // Sun times are computed one hour before the entry's time in the city's
                    // offset.
                    dt.setHours(dt.getHours()-1);
                    calendar.setTime(dt);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                GeoPoint gp = new GeoPoint(weatherData.getLatitude(), weatherData.getLongitude());
                LocalTimeConverter localTimeConverter = new LocalTimeConverter(gp, "GMT"+gmt_offset);
                sunrise_time = localTimeConverter.getSunrise(calendar);
                sunset_time = localTimeConverter.getSunset(calendar);
            }

            // "99:99" marks a day without sunrise or sunset
            boolean isPolarDay = false;
            String sunriseHour="--";
            String sunriseTimeSpan="";
            try
            {
                sunriseHour = (weatherData == null) ? "--" : WeatherFormatter.formatTime(sunrise_time, false, gmt_offset, context);
                sunriseTimeSpan = WeatherFormatter.formatTime(sunrise_time, true, gmt_offset, context);
                if(sunrise_time.equalsIgnoreCase("99:99")) {
                    isPolarDay=true;
                    sunriseTimeSpan="";
                    sunriseHour="--";
                }
            }catch(Exception e1)
            {
                sunriseTimeSpan="";
                sunriseHour="--";
            }

            String sunsetHour="--";
            String sunsetTimeSpan="";
            try
            {
                sunsetHour = (weatherData == null) ? "--" : WeatherFormatter.formatTime(sunset_time, false, gmt_offset, context);
                sunsetTimeSpan = WeatherFormatter.formatTime(sunset_time, true, gmt_offset, context);
                if(sunset_time.equalsIgnoreCase("99:99"))
                {
                    isPolarDay=true;
                    sunsetHour="--";
                    sunsetTimeSpan="";
                }
            }catch(Exception e1)
            {
                sunsetHour="--";
                sunsetTimeSpan="";
            }

            String dayLengthTime="";
            try
            {
                String[] sunhour = sunrise_time.split(":");
                String[] sunset = sunset_time.split(":");

                int rise = Integer.parseInt(sunhour[0]) * 60 + Integer.parseInt(sunhour[1]);
                int set = Integer.parseInt(sunset[0]) * 60 + Integer.parseInt(sunset[1]);
                if(isPolarDay==true)
                    dayLengthTime="";
                else
                {
                    int res = set - rise;
                    int hour=res/60;
                    int minute=res%60;

                    // Example: 420 to 1170 minutes gives 750, shown 12:30; a remainder of 9
                    // minutes would be shown as :09.
                    dayLengthTime=""+hour+":"+((minute<10)?"0":"")+minute;
                }
            }catch(Exception e1)
            {
                dayLengthTime="";
            }

            drawable = DrawableCache.loadSystemResourceDrawable( context, "info_susn_bar");
            if (null != drawable) {
                drawable.setBounds((int)(xSun -barAlign2), (int)(barAlign -barHeight2),
                        (int)(xSun + barAlign2), (int)(barAlign + barHeight2));
                drawable.draw(canvas);
            }

            drawable = DrawableCache.loadSystemResourceDrawable(context, "info_day_2");
            if (null != drawable) {
                float w = 50f * virtualToDensity;
                float h = 0.27046263f * w;
                float y2 = barAlign - h/2 - 8f * virtualToDensity;
                canvas.translate(xSun,y2);
                drawable.setBounds((int)(-w), (int)(-h), (int)(w), (int)(h));
                drawable.draw(canvas);
                canvas.translate(-xSun,-y2);
            }

            barDesc = barDesc - 7f * virtualToDensity;
            title = context.getResources()
                    .getString(ResourceIds.getStringResId(context, "key_sunrise")).toUpperCase();
            paint.setTextAlign(Align.LEFT);
            paint.setTypeface(boldFont);
            paint.setTextSize(10f * virtualToDensity);
            paint.setColor(textGray);
            paint.getTextBounds(title, 0, title.length(), area);
            canvas.drawText(title, xSun -barAlign2, barDesc, paint);
            title = context.getResources()
                    .getString(ResourceIds.getStringResId(context, "key_sunset")).toUpperCase();
            paint.setTextAlign(Align.LEFT);
            paint.setTypeface(boldFont);
            paint.setTextSize(10f * virtualToDensity);
            paint.setColor(textGray);
            paint.getTextBounds(title, 0, title.length(), area);
            canvas.drawText(title, xSun + barAlign2 - area.right, barDesc, paint);

            barDesc = barAlign - 4.0f * virtualToDensity;
            float sunTextSize = 5.3f * virtualToDensity;
            paint.setTypeface(normalFont);
            paint.setColor(0xFF000000);
            paint.setTextAlign(Align.LEFT);
            paint.setTextSize(smallTextSize);
            paint.getTextBounds(sunriseHour, 0, sunriseHour.length(), area);
            canvas.drawText(sunriseHour, xSun -barAlign2, barDesc, paint);
            // The sunrise suffix follows the time after a 2-unit gap (barHeight).
            xAlignInfo2 = (int)(barHeight+area.width());
            paint.setTextSize(sunTextSize);
            paint.getTextBounds(sunriseTimeSpan, 0, sunriseTimeSpan.length(), area);
            canvas.drawText(sunriseTimeSpan, xSun -barAlign2 + xAlignInfo2, barDesc - 4.5f * virtualToDensity, paint);

            paint.setTextAlign(Align.CENTER);
            paint.setTextSize(smallTextSize);
            paint.getTextBounds(dayLengthTime, 0, dayLengthTime.length(), area);
            canvas.drawText(dayLengthTime, xSun, barDesc, paint);

            paint.setTextAlign(Align.LEFT);
            // Reset so the sunset time ends at the bar edge when there is no suffix.
            xAlignInfo2=0;
            if(!sunsetTimeSpan.equalsIgnoreCase("")) {
                paint.setTextSize(sunTextSize);
                paint.getTextBounds(sunsetTimeSpan, 0, sunsetTimeSpan.length(), area);
                canvas.drawText(sunsetTimeSpan, xSun + barAlign2 - area.right, barDesc - 4.5f * virtualToDensity, paint);
                xAlignInfo2 = (int)(barHeight+area.width());
            }
            paint.setTextSize(smallTextSize);
            paint.getTextBounds(sunsetHour, 0, sunsetHour.length(), area);
            canvas.drawText(sunsetHour, xSun + barAlign2 -area.right -xAlignInfo2, barDesc, paint);
        }

		/**
		 * Daily layout used when WeatherUtils.isDeviceIdle() is false: a wind icon on the right,
		 * four tiles (comfort, humidity, pressure, precipitation) with banded background
		 * drawables, wind text beside the description, then UV and Kp bars and a row with sun
		 * times and air quality. forecastIndex is shifted by one when yesterday is shown and
		 * clamped to the last entry of getForecast15; a null entry paints nothing. Drawables come
		 * from DrawableCache by name.
		 */
		public static void drawWeatherDetails(Canvas canvas, Context context, WeatherData weather, int forecastIndex, float displayScaleFactor) {

			// detect yesterday
			int yesterdayOffset = 0;
			if (!SettingsStore.isNotNeedYesterday(context)) {
				// get system index of today
				int systemTodayIndex = WeatherFormatter2.ForecastFormatter.getTodayIndex(context, SavedCities.getSelectedCity(context));
				int actualTodayIndex = systemTodayIndex - 1;
				if (actualTodayIndex >= 0) {
					// we have yesterday!
					yesterdayOffset = 1;
				}
			}

			ArrayList<HashMap<String, String>> dailyForecast = weather.getForecast15();

			// get HashMap for requested forecast
			int targetForecastIndex = forecastIndex + yesterdayOffset;
			// Only the upper end is clamped; an empty list throws on get(-1).
			if (targetForecastIndex >= dailyForecast.size()) {
				targetForecastIndex = dailyForecast.size() - 1;
			}
			HashMap<String, String> forecastData = dailyForecast.get(targetForecastIndex);

			// Check for null data
			if (forecastData == null) {
				return;
			}

			// Load fonts
			Typeface regularFont = FontLoader.getRegularFont(context);
			Typeface lightFont = FontLoader.getLightFont(context);
			Typeface boldFont = FontLoader.getBoldFont(context);

			// Default widths for background
			float backgroundWidth = (float) (1080 * displayScaleFactor);
			// The width falls back to 845 or 768 only when WeatherUtils.isDeviceIdle() is true;
			// drawAdaptive calls this method only when it is false.
			if (WeatherUtils.isDeviceIdle()) {
				if (WeatherUtils.isLegacyDevice()) {
					backgroundWidth = (float) (845 * displayScaleFactor);
				} else {
					backgroundWidth = (float) (768 * displayScaleFactor);
				}
			}

			// Get wind speed info for calculations
			int windSpeedValue = WeatherFormatter2.ForecastFormatter.getWindSpeedValueAt(context, weather, targetForecastIndex);
			// Capped at 12; it names the info_wind_ drawable and picks the speed text color.
			int windSpeedIndex = windSpeedValue > 12 ? 12 : windSpeedValue;

			// Wind rose parameters
			final float windRoseX = 976 * displayScaleFactor;
			final float windRoseY = 74 * displayScaleFactor;
			float windRoseSize = 97 * displayScaleFactor;
			float windRoseOffset = windRoseSize / 2;

			// Get wind direction
			String windDirectionStr = (String) forecastData.get("wind_dir");
			int windDirection = 0;
			if (windDirectionStr != null) {
				// Rotation is the stored bearing plus 180 degrees; without wind_dir the icon is
				// unrotated.
				windDirection = Integer.parseInt(windDirectionStr) + 180;
			}

			// Draw wind rose arrow
			canvas.translate(windRoseX, windRoseY);
			canvas.rotate(windDirection);
			// Loaded after rotating; the rotation is undone even when the drawable is missing.
			Drawable windRoseDrawable = DrawableCache.loadSystemResourceDrawable(context, "info_wind_" + windSpeedIndex);
			if (windRoseDrawable != null) {
				int offsetMinusInt = (int) -windRoseOffset;
				int offsetPlusInt = (int) windRoseOffset;
				windRoseDrawable.setBounds(offsetMinusInt, offsetMinusInt, offsetPlusInt, offsetPlusInt);
				windRoseDrawable.draw(canvas);
			}
			canvas.rotate(-windDirection);
			canvas.translate(-windRoseX, -windRoseY);

			// Card parameters
			float cardBackgroundWidth = (float) (234 * displayScaleFactor);
			float cardBackgroundOffset = cardBackgroundWidth / 2;
			// half of the card height
			float cardBackgroundHeight = (float) (214 * displayScaleFactor) / 2;

			float iconSize = 60 * displayScaleFactor;
			float iconOffset = iconSize / 2;

			float iconTransla = 57 * displayScaleFactor;
			float labeTransla = -11 * displayScaleFactor;

			float labelFontSize = (float) (28 * displayScaleFactor);

			// margin
			float offset = 36 * displayScaleFactor;
			float cardInset = 2 * displayScaleFactor;

			float leftMarginOfFirstCard = offset - cardInset;

			// Calculate spacing between cards
			float spaceBetweenCards = ((backgroundWidth - leftMarginOfFirstCard - leftMarginOfFirstCard - cardBackgroundWidth - cardBackgroundWidth - cardBackgroundWidth - cardBackgroundWidth) / 3) + cardBackgroundWidth;

			// Card 1: Comfort
			float card1CenterX = offset + cardBackgroundOffset - cardInset;
			// Example at scale 1: free space 1080 - 68 - 936 = 76, step 259.33, card centers 151,
			// 410.33, 669.67 and 929, center y 153 + 107 - 2 = 258.
			float card1CenterY = 153 * displayScaleFactor + cardBackgroundHeight - cardInset;

			Drawable backgroundDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr");

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.clearShadowLayer();
			Rect textBounds = new Rect();

			// Without the base sqr drawable all four tiles are skipped; wind text, description,
			// bars and sun row still draw.
			if (backgroundDrawable != null) {
				// Get apparent temperature (comfort)
				String apparentTempStr = WeatherFormatter.TemperatureConverter.formatTemperatureValue((String) forecastData.get("comfort"), true);

				Drawable cardBackground = backgroundDrawable;
				if (!WeatherUtils.isBlank(apparentTempStr)) {
					int tempValue = Integer.parseInt(apparentTempStr);
					// Example: 25 is above 23, so sqr_temp_p_23. A band drawable that fails to
					// load falls back to sqr.
					if (tempValue > 37) {
						cardBackground = DrawableCache.loadSystemResourceDrawable(context, "sqr_temp_p_37");
					} else if (tempValue > 30) {
						cardBackground = DrawableCache.loadSystemResourceDrawable(context, "sqr_temp_p_30");
					} else if (tempValue > 23) {
						cardBackground = DrawableCache.loadSystemResourceDrawable(context, "sqr_temp_p_23");
					} else if (tempValue > 15) {
						cardBackground = DrawableCache.loadSystemResourceDrawable(context, "sqr_temp_p_15");
					} else if (tempValue > -10) {
						cardBackground = DrawableCache.loadSystemResourceDrawable(context, "sqr_temp_0");
					} else if (tempValue > -17) {
						cardBackground = DrawableCache.loadSystemResourceDrawable(context, "sqr_temp_m_10");
					} else if (tempValue > -24) {
						cardBackground = DrawableCache.loadSystemResourceDrawable(context, "sqr_temp_m_17");
					} else if (tempValue > -31) {
						cardBackground = DrawableCache.loadSystemResourceDrawable(context, "sqr_temp_m_24");
					} else {
						cardBackground = DrawableCache.loadSystemResourceDrawable(context, "sqr_temp_m_31");
					}
				}
				if (cardBackground == null) {
					cardBackground = backgroundDrawable;
				}

				// Draw Card 1 background
				canvas.translate(card1CenterX, card1CenterY);
				// These integer bounds are reused for every tile.
				int left = (int) -cardBackgroundOffset;
				int top = (int) -cardBackgroundHeight;
				int right = (int) cardBackgroundOffset;
				int bottom = (int) cardBackgroundHeight;
				cardBackground.setBounds(left, top, right, bottom);
				cardBackground.draw(canvas);
				canvas.translate(-card1CenterX, -card1CenterY);

				// Draw Card 1 icon (comfort)
				Drawable comfortIcon = DrawableCache.loadSystemResourceDrawable(context, "info_comfort");
				if (comfortIcon != null) {
					float iconY = card1CenterY - iconTransla;
					canvas.translate(card1CenterX, iconY);
					int iconMinus = (int) -iconOffset;
					int iconPlus = (int) iconOffset;
					comfortIcon.setBounds(iconMinus, iconMinus, iconPlus, iconPlus);
					comfortIcon.draw(canvas);
					canvas.translate(-card1CenterX, -iconY);
				}

				// Draw Card 1 label (COMFORT)
				String comfortLabel = context.getResources().getString(ResourceIds.getStringResId(context, "key_comfort")).toUpperCase();
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTypeface(regularFont);
				paint.setTextSize(labelFontSize);
				paint.setColor(Color.parseColor("#88000000"));
				paint.getTextBounds(comfortLabel, 0, comfortLabel.length(), textBounds);
				float labelY = card1CenterY + labeTransla;
				// Subtracting textBounds.top puts the glyph tops at labelY.
				float adjustedLabelHeight = labelY - textBounds.top;
				canvas.drawText(comfortLabel, card1CenterX, adjustedLabelHeight, paint);

				// Draw Card 1 value (comfort temperature)
				String comfortTempStr = WeatherFormatter.TemperatureConverter.formatTemperature((String) forecastData.get("comfort"), context);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTypeface(lightFont);
				paint.setTextSize((float) (64 * displayScaleFactor));
				paint.setColor(Color.BLACK);
				paint.getTextBounds(comfortTempStr, 0, comfortTempStr.length(), textBounds);
				float tempY = card1CenterY + labelFontSize;
				float adjustedTempHeight = tempY - textBounds.top;
				// Comfort is drawn with its sign in this layout.
				canvas.drawText(comfortTempStr, card1CenterX, adjustedTempHeight, paint);

				float tempTextWidth = textBounds.width();
				// The degree sign goes half the value width plus 4 units right of center.
				float degreeX = card1CenterX + tempTextWidth / 2 + displayScaleFactor * 4;

				// Draw degree symbol
				paint.setTextAlign(Paint.Align.LEFT);
				paint.getTextBounds("°", 0, "°".length(), textBounds);
				canvas.drawText("°", degreeX, tempY - textBounds.top, paint);

				// -----------------------------------------------------
				// Card 2: Humidity
				// -----------------------------------------------------
				float card2CenterX = card1CenterX + spaceBetweenCards;
				canvas.translate(card2CenterX, card1CenterY);
				backgroundDrawable.setBounds(left, top, right, bottom);
				backgroundDrawable.draw(canvas);
				canvas.translate(-card2CenterX, -card1CenterY);

				// Draw Card 2 icon (humidity)
				Drawable humidityIcon = DrawableCache.loadSystemResourceDrawable(context, "info_hum");
				if (humidityIcon != null) {
					float iconYPosition = card1CenterY - iconTransla;
					canvas.translate(card2CenterX, iconYPosition);
					int iconMinus = (int) -iconOffset;
					int iconPlus = (int) iconOffset;
					humidityIcon.setBounds(iconMinus, iconMinus, iconPlus, iconPlus);
					humidityIcon.draw(canvas);
					canvas.translate(-card2CenterX, -iconYPosition);
				}

				// Draw Card 2 label (HUMIDITY)
				String humidityLabel = context.getResources().getString(ResourceIds.getStringResId(context, "key_humidity")).toUpperCase();
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTypeface(regularFont);
				paint.setTextSize(labelFontSize);
				paint.setColor(Color.parseColor("#88000000"));
				paint.getTextBounds(humidityLabel, 0, humidityLabel.length(), textBounds);
				canvas.drawText(humidityLabel, card2CenterX, labelY - textBounds.top, paint);

				// Draw Card 2 value (humidity percentage)
				String humidityValue = (String) forecastData.get("humidity") + "%";
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTypeface(lightFont);
				paint.setTextSize((float) (64 * displayScaleFactor));
				paint.setColor(Color.BLACK);
				paint.getTextBounds(humidityValue, 0, humidityValue.length(), textBounds);
				canvas.drawText(humidityValue, card2CenterX, tempY - textBounds.top, paint);

				// -----------------------------------------------------
				// Card 3: Pressure
				// -----------------------------------------------------
				float card3CenterX = card2CenterX + spaceBetweenCards;

				// Get barometric pressure in mmHg
				String pressureStr = (String) forecastData.get("baro_pressure");
				Drawable pressureDrawable = backgroundDrawable;
				if (!WeatherUtils.isBlank(pressureStr)) {
					// Pressure bands after toMmHg: above 770, 765, 760, 755, 750, else sqr.
					// Example: 762 gives sqr_press_760.
					int pressureValue = WeatherFormatter.PressureConverter.toMmHg(pressureStr, false);
					if (pressureValue > 770) {
						pressureDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr_press_770");
					} else if (pressureValue > 765) {
						pressureDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr_press_765");
					} else if (pressureValue > 760) {
						pressureDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr_press_760");
					} else if (pressureValue > 755) {
						pressureDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr_press_755");
					} else if (pressureValue > 750) {
						pressureDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr_press_750");
					} else {
						pressureDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr");
					}
				}
				if (pressureDrawable == null) {
					pressureDrawable = backgroundDrawable;
				}

				// Draw Card 3 background
				canvas.translate(card3CenterX, card1CenterY);
				pressureDrawable.setBounds(left, top, right, bottom);
				pressureDrawable.draw(canvas);
				canvas.translate(-card3CenterX, -card1CenterY);

				// Draw Card 3 icon (pressure)
				Drawable pressureIcon = DrawableCache.loadSystemResourceDrawable(context, "info_pressure");
				if (pressureIcon != null) {
					float iconYPosition = card1CenterY - iconTransla;
					canvas.translate(card3CenterX, iconYPosition);
					int iconMinus = (int) -iconOffset;
					int iconPlus = (int) iconOffset;
					pressureIcon.setBounds(iconMinus, iconMinus, iconPlus, iconPlus);
					pressureIcon.draw(canvas);
					canvas.translate(-card3CenterX, -iconYPosition);
				}

				// Draw Card 3 label (PRESSURE)
				String pressureLabel = context.getResources().getString(ResourceIds.getStringResId(context, "key_pressure")).toUpperCase();
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTypeface(regularFont);
				paint.setTextSize(labelFontSize);
				paint.setColor(Color.parseColor("#88000000"));
				paint.getTextBounds(pressureLabel, 0, pressureLabel.length(), textBounds);
				canvas.drawText(pressureLabel, card3CenterX, labelY - textBounds.top, paint);

				// Draw Card 3 pressure value
				String pressureDisplayValue = WeatherFormatter.formatHourlyPressure(weather, context, targetForecastIndex);
				String pressureUnit = WeatherFormatter.PressureConverter.getPressureUnitLabel(context);
				String torrLabel = context.getResources().getString(ResourceIds.getStringResId("key_torr"));
				String currentLanguage = Locale.getDefault().getLanguage();
				if (pressureUnit.equalsIgnoreCase(torrLabel) && currentLanguage.equalsIgnoreCase("ru")) {
					pressureUnit = "мм";
				}
				if (pressureDisplayValue.equalsIgnoreCase("--") || pressureDisplayValue.equalsIgnoreCase("-")) {
					pressureUnit = "";
					pressureDisplayValue = "--";
				}

				// Measure value and unit widths for centering
				paint.setTypeface(lightFont);
				paint.setColor(Color.BLACK);
				paint.setTextSize((float) (64 * displayScaleFactor));
				paint.getTextBounds(pressureDisplayValue, 0, pressureDisplayValue.length(), textBounds);
				float valueWidth = textBounds.width();

				paint.setTextSize(offset);
				paint.getTextBounds(pressureUnit, 0, pressureUnit.length(), textBounds);
				float unitWidth = valueWidth + textBounds.width();

				// Every branch yields the same width: value plus unit plus 10 units, halved below.
				float pressureWidthOffset = unitWidth + (displayScaleFactor * 10);
				if (WeatherUtils.isDeviceIdle()) {
					if (WeatherUtils.isLegacyDevice()) {
						pressureWidthOffset = unitWidth + (displayScaleFactor * 10);
					} else {
						pressureWidthOffset = unitWidth + (displayScaleFactor * 10);
					}
				} else {
					pressureWidthOffset = unitWidth + (displayScaleFactor * 10);
				}

				pressureWidthOffset = pressureWidthOffset / 2;

				// Adjust for inch marks
				if (pressureUnit.equals("\"")) {
					// The half width was measured before this move, with the inch mark sized as a
					// unit.
					pressureDisplayValue = pressureDisplayValue + pressureUnit;
					pressureUnit = "";
				}

				// Draw pressure value (centered)
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize((float) (64 * displayScaleFactor));
				paint.getTextBounds(pressureDisplayValue, 0, pressureDisplayValue.length(), textBounds);
				// The value's left glyph edge sits at center minus half width, its baseline
				// heightRatio scaled units below the card center.
				float pressureValueX = card3CenterX - pressureWidthOffset - textBounds.left;
				float pressureValueY = heightRatio * displayScaleFactor + card1CenterY;
				canvas.drawText(pressureDisplayValue, pressureValueX, pressureValueY, paint);

				// Draw pressure unit
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize(offset);
				paint.getTextBounds(pressureUnit, 0, pressureUnit.length(), textBounds);
				// The unit's right glyph edge sits at center plus half width.
				float unitX = pressureWidthOffset + card3CenterX - textBounds.right;
				float unitY = heightRatio * displayScaleFactor + card1CenterY;
				canvas.drawText(pressureUnit, unitX, unitY, paint);

				// -----------------------------------------------------
				// Card 4: Precipitation
				// -----------------------------------------------------
				float card4CenterX = card3CenterX + spaceBetweenCards;

				// Parse snowfall and rainfall values
				float snowfallValue = -1;
				String snowfallStr = (String) forecastData.get("snowfall");
				// -1 marks missing snowfall; empty, * and - count as missing, other non-numbers
				// throw.
				if (snowfallStr != null && !snowfallStr.equalsIgnoreCase("") && !snowfallStr.equalsIgnoreCase("*") && !snowfallStr.equalsIgnoreCase("-")) {
					snowfallValue = Float.parseFloat(snowfallStr);
				}

				// starts as the rainfall text and ends as the value shown on the card
				float rainfallValue = -1;
				String precipValue = (String) forecastData.get("rainfall");
				if (precipValue != null) {
					if (!precipValue.equalsIgnoreCase("") && !precipValue.equalsIgnoreCase("*") && !precipValue.equalsIgnoreCase("-")) {
						rainfallValue = Float.parseFloat(precipValue);
					}
				}

				String precipUnit = "";
				boolean isSnow;
				boolean isRain;

				// Convert units based on settings (metric vs imperial)
				if (SettingsStore.getTemp(context) == 0) {
					// Convert inches to centimeters for snow
					if (snowfallValue != -1) {
						snowfallValue = snowfallValue * 2.54f;
						// Example: 0.3 in becomes 0.762 cm and shows "1", and 2 in becomes 5.08 cm
						// and shows "5". Any nonzero converted amount under 1 cm is displayed as "1".
						if (snowfallValue > 0 && snowfallValue < 1) {
							snowfallStr = "1";
						} else {
							snowfallStr = "" + Math.round(snowfallValue);
						}
					}

					// Convert inches to millimeters for rain
					if (rainfallValue != -1) {
						// Rain is converted to millimetres and rounded. Example: 0.1 in gives 2.54
						// mm, shown 3.
						rainfallValue = rainfallValue * 25.4f;
						precipValue = "" + Math.round(rainfallValue);
					}
				}

				// Determine if we have snow or rain
				if ((snowfallValue == -1) && (rainfallValue == -1)) {
					precipValue = "0";
					precipUnit = "";
					isSnow = false;
					isRain = false;
				} else {
					// Set snow if snowfall is higher
					if ((snowfallValue != -1) && (rainfallValue < snowfallValue)) {
						if (!snowfallStr.equalsIgnoreCase("0")) {
							isSnow = true;
							// The inch mark is the default unit and is replaced by the centimetre
							// label unless setting 1 is active.
							precipUnit = "\"";
							if (1 != SettingsStore.getTemp(context)) {
								precipUnit = context.getResources().getString(ResourceIds.getStringResId("precip_cm"));
							}
						} else {
							snowfallStr = "0";
							precipUnit = "";
							isSnow = false;
						}
					} else {
						snowfallStr = "";
						isSnow = false;
					}

					// Set rain if rainfall is higher
					if ((rainfallValue != -1) && (rainfallValue >= snowfallValue)) {
						if (!precipValue.equalsIgnoreCase("0")) {
							isRain = true;
							// Rain winning also clears isSnow, so at most one of the two flags
							// ends true.
							isSnow = false;
							precipUnit = "\"";
							if (1 != SettingsStore.getTemp(context)) {
								precipUnit = context.getResources().getString(ResourceIds.getStringResId("precip_mm"));
							}
						} else {
							precipValue = "0";
							precipUnit = "";
							isRain = false;
						}
					} else {
						// When snow wins, precipValue takes the snow text, so one variable carries
						// the displayed amount.
						precipValue = snowfallStr;
						isRain = false;
					}
				}

				// Select appropriate background based on intensity
				Drawable precipDrawable = backgroundDrawable;
				if (isRain) {
					// Rain background colors
					float rainAmount = Float.parseFloat(precipValue);
					// Setting 1 scales the amount to millimetres first. Example: 40 is above 30,
					// so sqr_hum_30.
					if (1 == SettingsStore.getTemp(context)) {
						rainAmount = rainAmount * 25.4f;
					}
					if (rainAmount > 30) {
						precipDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr_hum_30");
					} else if (rainAmount > 15) {
						precipDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr_hum_15");
					} else if (rainAmount > 7.5f) {
						precipDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr_hum_7_5");
					} else if (rainAmount > 2.5f) {
						precipDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr_hum_2_5");
					} else {
						precipDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr_hum_0");
					}
				}
				if (isSnow) {
					// Snow background colors
					float snowAmount = Float.parseFloat(precipValue);
					// Snow uses centimetres, converting from inches under setting 1; the
					// thresholds match rain.
					if (1 == SettingsStore.getTemp(context)) {
						snowAmount = snowAmount * 2.54f;
					}
					if (snowAmount > 30) {
						precipDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr_hum_30");
					} else if (snowAmount > 15) {
						precipDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr_hum_15");
					} else if (snowAmount > 7.5f) {
						precipDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr_hum_7_5");
					} else if (snowAmount > 2.5f) {
						precipDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr_hum_2_5");
					} else {
						precipDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr_hum_0");
					}
				}
				if (precipDrawable == null) {
					precipDrawable = backgroundDrawable;
				}

				// Draw Card 4 background
				canvas.translate(card4CenterX, card1CenterY);
				precipDrawable.setBounds(left, top, right, bottom);
				precipDrawable.draw(canvas);
				canvas.translate(-card4CenterX, -card1CenterY);

				// Draw Card 4 icon (precipitation)
				Drawable precipIcon = DrawableCache.loadSystemResourceDrawable(context, "info_precip");
				if (precipIcon != null) {
					float iconYPosition = card1CenterY - iconTransla;
					canvas.translate(card4CenterX, iconYPosition);
					int iconMinus = (int) -iconOffset;
					int iconPlus = (int) iconOffset;
					precipIcon.setBounds(iconMinus, iconMinus, iconPlus, iconPlus);
					precipIcon.draw(canvas);
					canvas.translate(-card4CenterX, -iconYPosition);
				}

				// Draw Card 4 label (PRECIPITATION)
				String precipLabel = context.getResources().getString(ResourceIds.getStringResId(context, "key_precip")).toUpperCase();
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTypeface(regularFont);
				paint.setTextSize(labelFontSize);
				paint.setColor(Color.parseColor("#88000000"));
				paint.getTextBounds(precipLabel, 0, precipLabel.length(), textBounds);
				canvas.drawText(precipLabel, card4CenterX, labelY - textBounds.top, paint);

				// Draw Card 4 value
				paint.setTypeface(lightFont);
				paint.setColor(Color.BLACK);

				// A raw 0.00 from unconverted settings is shown as 0 without a unit.
				if (precipValue.equals("0.00")) {
					precipValue = "0";
					precipUnit = "";
				}

				// Adjust for inch marks
				if (precipUnit.equals("\"")) {
					precipValue = precipValue + precipUnit;
					precipUnit = "";
				}

				// Measure value and unit widths for centering
				paint.setTextSize((float) (64 * displayScaleFactor));
				paint.getTextBounds(precipValue, 0, precipValue.length(), textBounds);
				float precipValueWidth = textBounds.width();

				paint.setTextSize(offset);
				paint.getTextBounds(precipUnit, 0, precipUnit.length(), textBounds);
				float precipUnitWidth = precipValueWidth + textBounds.width();

				// Same width formula in every branch: value plus unit plus 10 units, halved.
				float precipWidthOffset = precipUnitWidth + (10 * displayScaleFactor);
				if (WeatherUtils.isDeviceIdle()) {
					if (WeatherUtils.isLegacyDevice()) {
						precipWidthOffset = precipUnitWidth + (10 * displayScaleFactor);
					} else {
						precipWidthOffset = precipUnitWidth + (10 * displayScaleFactor);
					}
				} else {
					precipWidthOffset = precipUnitWidth + (10 * displayScaleFactor);
				}

				precipWidthOffset = precipWidthOffset / 2;

				// Draw precipitation value (centered)
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize((float) (64 * displayScaleFactor));
				paint.getTextBounds(precipValue, 0, precipValue.length(), textBounds);
				float precipValueX = card4CenterX - precipWidthOffset - textBounds.left;
				float precipValueY = heightRatio * displayScaleFactor + card1CenterY;
				canvas.drawText(precipValue, precipValueX, precipValueY, paint);

				// Draw precipitation unit
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize(offset);
				paint.getTextBounds(precipUnit, 0, precipUnit.length(), textBounds);
				float precipUnitX = card4CenterX + precipWidthOffset - textBounds.right;
				float precipUnitY = card1CenterY + (heightRatio * displayScaleFactor);
				canvas.drawText(precipUnit, precipUnitX, precipUnitY, paint);
			}

			// Wind text and description panel
			float maxWidth1 = 56 * displayScaleFactor;
			float maxWidth2 = 37 * displayScaleFactor;
			// 56 + 97 + 37 units are reserved at the right for the wind icon block; the rest,
			// minus the left margin, is shared by wind text and description.
			float spaceBetween1234 = maxWidth1 + windRoseSize + maxWidth2;
			float maxWidthWithDescriptionAndEverYouThnik = backgroundWidth - offset - spaceBetween1234;

			// Build wind text components
			String windText = "" + context.getResources().getString(ResourceIds.getStringResId("key_Wind")).toUpperCase();
			String windShortText = "" + StringEscapeUtils.unescapeHtml4((String) forecastData.get("wind_short")).toUpperCase();

			String windSpeedStr = WeatherFormatter.WindFormatter.formatWindSpeed((String) forecastData.get("wind_speed"), context);
			float textWidth = 0.0f;

			// Draw wind speed and unit
			if ((windSpeedStr != null) && (!windSpeedStr.equalsIgnoreCase("")) && (!windSpeedStr.equalsIgnoreCase("-")) && (!windSpeedStr.equalsIgnoreCase("--"))) {
				// This runs only for a real speed; null, empty, - and -- skip it and leave
				// textWidth at 0.
				String windSpeedWithUnit = windSpeedStr + " " + WeatherFormatter.WindFormatter.getSpeedUnitLabelWithParens(context, false);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(lightFont);
				paint.setTextSize(52 * displayScaleFactor);

				int windSpeedColor = WeatherFormatter.WindFormatter.getWindSpeedColor(windSpeedIndex);
				paint.setColor(Color.BLACK);
				paint.setColor(windSpeedColor);
				paint.getTextBounds(windSpeedWithUnit, 0, windSpeedWithUnit.length(), textBounds);
				float windSpeedWidth = textBounds.width();

				// Right edge for the speed line and the label line: 890 units at scale 1.
				float adjustedX = backgroundWidth - spaceBetween1234;
				float windSpeedX = adjustedX - textBounds.right;
				float windSpeedY = windRoseY - textBounds.top;
				canvas.drawText(windSpeedWithUnit, windSpeedX, windSpeedY, paint);

				// Draw wind compass direction
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(boldFont);
				paint.setTextSize(labelFontSize);
				paint.setColor(Color.parseColor("#ff000000"));
				paint.getTextBounds(windShortText, 0, windShortText.length(), textBounds);

				// The wider of speed text and direction text decides the wind block width.
				float windShortWidth = windSpeedWidth;
				if (windShortWidth < textBounds.width()) {
					windShortWidth = textBounds.width();
				}

				int windShortWidthActual = textBounds.width();
				float windShortX = adjustedX - textBounds.right;
				float windShortY = (float) (33 * displayScaleFactor);
				canvas.drawText(windShortText, windShortX, windShortY - textBounds.top, paint);

				// An O's width in the bold font is the gap between the wind word and the
				// direction.
				paint.getTextBounds("O", 0, "O".length(), textBounds);
				int windTextWidth = windShortWidthActual + textBounds.width();

				// Draw "WIND" label
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(regularFont);
				paint.setTextSize(labelFontSize);
				paint.setColor(Color.parseColor("#88000000"));
				paint.getTextBounds(windText, 0, windText.length(), textBounds);

				float windTextX = adjustedX - windTextWidth - textBounds.right;
				float windTextY = windShortY - textBounds.top;
				canvas.drawText(windText, windTextX, windTextY, paint);

				// Wind width is the wind word plus the wider of speed and direction.
				textWidth = textBounds.width() + windShortWidth;
			}

			// Draw description text
			float totalWindWidth = maxWidthWithDescriptionAndEverYouThnik - (textWidth > 0 ? textWidth + 20 * displayScaleFactor : textWidth);

			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(40 * displayScaleFactor);
			paint.setColor(Color.BLACK);

			// totalWindWidth is the width left for the description; drawTruncatedText adds 20
			// units to it. Example: 854 - (200 + 20) = 634 at scale 1.
			drawTruncatedText(StringEscapeUtils.unescapeHtml4((String) forecastData.get("description")), canvas, (int) totalWindWidth, displayScaleFactor, paint);

			// UV index panel
			float uvBarWidth = (float) (490 * displayScaleFactor);
			float uvBarHalfWidth = uvBarWidth / 2;
			float uvBarHeight = (float) (6 * displayScaleFactor);
			float uvBarSectionHalfHeight = uvBarHeight / 2;
			// uvBarSectionHeight, 62 units, is the UV marker width; uvIconSize, 28 units, is its
			// half height.
			float uvBarSectionHeight = 62 * displayScaleFactor;
			float uvBarCircleOffset = uvBarSectionHeight / 2;
			float uvY = (float) (433 * displayScaleFactor);

			String uvIndexStr = (String) forecastData.get("uv_index");
			float uvIconSize = maxWidth1 / 2;

			// Draw UV scale bar
			Drawable uvScaleBar = DrawableCache.loadSystemResourceDrawable(context, "info_uv_bar");
			if (uvScaleBar != null) {
				canvas.translate(offset + uvBarHalfWidth, uvY + (displayScaleFactor * 42));
				uvScaleBar.setBounds((int) -uvBarHalfWidth, (int) -uvBarSectionHalfHeight, (int) uvBarHalfWidth, (int) uvBarSectionHalfHeight);
				uvScaleBar.draw(canvas);
				canvas.translate(-(offset + uvBarHalfWidth), -(uvY + (displayScaleFactor * 42)));
			}

			// Draw UV label
			String uvLabel = context.getResources().getString(ResourceIds.getStringResId(context, "key_UV")).toUpperCase();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(labelFontSize);
			paint.setColor(Color.parseColor("#88000000"));
			paint.getTextBounds(uvLabel, 0, uvLabel.length(), textBounds);

			float uvLabelX = offset - textBounds.left;
			canvas.drawText(uvLabel, uvLabelX, uvY, paint);

			float uvLabelWidth = textBounds.width();

			// Draw UV index value and circle
			if (WeatherUtils.isBlank(uvIndexStr)) {
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(regularFont);
				paint.setTextSize(labelFontSize);
				paint.setColor(Color.parseColor("#88000000"));
				paint.getTextBounds("--", 0, "--".length(), textBounds);
				float uvTextX = offset - textBounds.left + uvLabelWidth + (8 * displayScaleFactor);
				canvas.drawText("--", uvTextX, uvY + (0 * displayScaleFactor), paint);
			} else {
				String uvIndexTrimmed = uvIndexStr.replace(" ", "");
				int uvIndexValue = Integer.parseInt(uvIndexTrimmed);

				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(lightFont);
				paint.setTextSize(52 * displayScaleFactor);
				int uvTextColor = ColorPicker.ColorScale.getColor(uvIndexTrimmed);
				paint.setColor(uvTextColor);
				paint.getTextBounds(uvIndexStr, 0, uvIndexStr.length(), textBounds);

				float uvNumX = offset - textBounds.left + uvLabelWidth + (20 * displayScaleFactor);
				canvas.drawText(uvIndexStr, uvNumX, uvY + (0 * displayScaleFactor), paint);

				// Draw UV progress circle
				int uvResourceId = BarColors.getUvResourceId(uvIndexValue);
				Drawable uvCircle = WeatherUtils.loadDrawable(uvResourceId, context);
				int maxUvValue = uvIndexValue > 11 ? 11 : uvIndexValue;
				// Capped at 11. Example at scale 1: UV 8 gives 8 * 428 / 11 + 36 + 31 ≈ 378.3.
				float uvCircleX = maxUvValue * (uvBarWidth - uvBarSectionHeight) / 11 + offset + uvBarCircleOffset;

				if (uvCircle != null) {
					canvas.translate(uvCircleX, uvY + (displayScaleFactor * 42));
					uvCircle.setBounds((int) -uvBarCircleOffset, (int) -uvIconSize, (int) uvBarCircleOffset, (int) uvIconSize);
					uvCircle.draw(canvas);
					canvas.translate(-uvCircleX, -(uvY + (displayScaleFactor * 42)));
				}
			}

			// KP (geomagnetic) panel
			float kpSize = 52 * displayScaleFactor;
			float kpRadius = kpSize / 2;
			// The Kp column starts at 556 units; kpSize is both the Kp text size and the marker
			// width.
			float kpX = 556 * displayScaleFactor;

			// Draw KP scale bar
			Drawable kpScaleBar = DrawableCache.loadSystemResourceDrawable(context, "info_kp_bar");
			if (kpScaleBar != null) {
				canvas.translate(kpX + uvBarHalfWidth, uvY + (displayScaleFactor * 42));
				kpScaleBar.setBounds((int) -uvBarHalfWidth, (int) -uvBarSectionHalfHeight, (int) uvBarHalfWidth, (int) uvBarSectionHalfHeight);
				kpScaleBar.draw(canvas);
				canvas.translate(-(kpX + uvBarHalfWidth), -(uvY + (displayScaleFactor * 42)));
			}

			// Draw MAGNET label
			String magnetLabel = context.getResources().getString(ResourceIds.getStringResId(context, "key_magnet")).toUpperCase();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(labelFontSize);
			paint.setColor(Color.parseColor("#88000000"));
			paint.getTextBounds(magnetLabel, 0, magnetLabel.length(), textBounds);

			float magnetLabelX = kpX - textBounds.left;
			canvas.drawText(magnetLabel, magnetLabelX, uvY, paint);

			float magnetLabelWidth = textBounds.width();

			// Draw KP value and circle
			String geomagValue = (String) forecastData.get("geomag");
			// Missing means null, empty, - or --; those show a placeholder.
			if ((geomagValue != null) && (!geomagValue.equalsIgnoreCase("")) && (!geomagValue.equalsIgnoreCase("-")) && (!geomagValue.equalsIgnoreCase("--"))) {
				int geomagNum = Integer.parseInt(geomagValue.replace(" ", ""));

				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(lightFont);
				paint.setTextSize(kpSize);
				paint.setColor(BarColors.getKpColor(geomagNum));
				paint.getTextBounds(geomagValue, 0, geomagValue.length(), textBounds);

				float geomagNumX = kpX - textBounds.left + magnetLabelWidth + (20 * displayScaleFactor);
				canvas.drawText(geomagValue, geomagNumX, uvY + (0 * displayScaleFactor), paint);

				// Draw KP progress circle
				int kpResourceId = BarColors.getKpResourceId(geomagNum);
				Drawable kpCircle = WeatherUtils.loadDrawable(kpResourceId, context);
				int maxKpValue = geomagNum > 9 ? 9 : geomagNum;
				// Capped at 9. Example: Kp 2 gives 2 * 438 / 9 + 556 + 26 ≈ 679.3.
				float kpCircleX = maxKpValue * (uvBarWidth - kpSize) / 9 + kpX + kpRadius;

				if (kpCircle != null) {
					canvas.translate(kpCircleX, uvY + (displayScaleFactor * 42));
					kpCircle.setBounds((int) -kpRadius, (int) -uvIconSize, (int) kpRadius, (int) uvIconSize);
					kpCircle.draw(canvas);
					canvas.translate(-kpCircleX, -(uvY + (displayScaleFactor * 42)));
				}
			} else {
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(regularFont);
				paint.setTextSize(labelFontSize);
				paint.setColor(Color.parseColor("#88000000"));
				paint.getTextBounds("--", 0, "--".length(), textBounds);

				float geomagTextX = kpX - textBounds.left + magnetLabelWidth + (8 * displayScaleFactor);
				canvas.drawText("--", geomagTextX, uvY + (0 * displayScaleFactor), paint);
			}

			// Sun (Sunrise/Sunset) panel
			float sunPanelY = 542 * displayScaleFactor;

			// Calculate sunrise and sunset times
			String sunriseTime;
			String formattedSunrise;
			String sunsetTime;
			String formattedSunset;
			String sunTzStr;

			if ((weather.getLatitude() != null) && (weather.getLongitude() != null)) {
				Calendar forecastCalendar = Calendar.getInstance();
				sunTzStr = "" + forecastCalendar.getTimeInMillis();
				// The zone text is the city's offset; the converter gets it prefixed with GMT.
				sunTzStr = weather.getLocalTimeOffset(WeatherApp.activity());

				// Convert the ISO8601 date to the city's time zone
				String isoDate = (String) forecastData.get("iso8601");
				isoDate = WeatherFormatter2.formatInZone("yyyy-MM-dd'T'HH:mm:ss.SSZ", isoDate, sunTzStr, 0L, null);

				// Shift the date back by one hour
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ", Locale.getDefault());
				try {
					Date date2 = dateFormat.parse(isoDate);
					// Moved back one hour before computing sun times; at hour 0 this rolls into
					// the previous day.
					date2.setHours(date2.getHours() - 1);
					forecastCalendar.setTime(date2);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Calculate sunrise/sunset using GeoPoint converter
				GeoPoint geoPoint = new GeoPoint(weather.getLatitude(), weather.getLongitude());
				String timeZone = "GMT" + sunTzStr;
				LocalTimeConverter timeConverter = new LocalTimeConverter(geoPoint, timeZone);
				sunriseTime = timeConverter.getSunrise(forecastCalendar);
				sunsetTime = timeConverter.getSunset(forecastCalendar);
			} else {
				sunsetTime = null;
				sunriseTime = null;
				sunTzStr = null;
			}

			// Format sunrise time
			String sunriseFormatted = "--";
			formattedSunrise = "";
			// -1 when either time is 99:99, which keeps the day length empty.
			int sunFlag = 0;
			try {
				if (weather == null) {
					sunriseFormatted = "--";
				} else {
					sunriseFormatted = WeatherFormatter.formatTime(sunriseTime, false, sunTzStr, context);
				}
				formattedSunrise = WeatherFormatter.formatTime(sunriseTime, true, sunTzStr, context);
				// A null time throws here and the catch leaves placeholders without setting
				// sunFlag.
				if (sunriseTime.equalsIgnoreCase("99:99")) {
					formattedSunrise = "";
					sunriseFormatted = "--";
					sunFlag = -1;
				}
			} catch (Exception localException1) {
				formattedSunrise = "";
				sunriseFormatted = "--";
			}

			// Format sunset time
			String sunsetFormatted = "--";
			formattedSunset = "";
			try {
				if (weather == null) {
					sunsetFormatted = "--";
				} else {
					sunsetFormatted = WeatherFormatter.formatTime(sunsetTime, false, sunTzStr, context);
				}
				formattedSunset = WeatherFormatter.formatTime(sunsetTime, true, sunTzStr, context);
				if (sunsetTime.equalsIgnoreCase("99:99")) {
					formattedSunset = "";
					sunsetFormatted = "--";
					sunFlag = -1;
				}
			} catch (Exception localException2) {
				formattedSunset = "";
				sunsetFormatted = "--";
			}

			// Calculate daylight duration
			String daylightDuration = "";
			try {
				String[] sunriseParts = sunriseTime.split(":");
				String[] sunsetParts = sunsetTime.split(":");
				int sunriseMinutes = Integer.parseInt(sunriseParts[0]) * 60 + Integer.parseInt(sunriseParts[1]);
				int sunsetMinutes = Integer.parseInt(sunsetParts[0]) * 60 + Integer.parseInt(sunsetParts[1]);

				// Example: 08:00 to 16:04 gives 484 minutes, shown 8:04.
				if (sunFlag != -1) {
					int diffMinutes = sunsetMinutes - sunriseMinutes;
					int hours = diffMinutes / 60;
					int minutes = diffMinutes % 60;

					if (minutes < 10) {
						daylightDuration = "" + hours + ":" + "0" + minutes;
					} else {
						daylightDuration = "" + hours + ":" + minutes;
					}
				} else {
					daylightDuration = "";
				}
			} catch (Exception localException3) {
				daylightDuration = "";
			}

			// Draw sunrise/sunset scale bar
			Drawable sunScaleBar = DrawableCache.loadSystemResourceDrawable(context, "info_susn_bar");
			if (sunScaleBar != null) {
				canvas.translate(offset + uvBarHalfWidth, sunPanelY + (63 * displayScaleFactor));
				sunScaleBar.setBounds((int) -uvBarHalfWidth, (int) -uvBarSectionHalfHeight, (int) uvBarHalfWidth, (int) uvBarSectionHalfHeight);
				sunScaleBar.draw(canvas);
				canvas.translate(-(offset + uvBarHalfWidth), -(sunPanelY + (63 * displayScaleFactor)));
			}

			// Draw SUNRISE label
			String sunriseLabel = context.getResources().getString(ResourceIds.getStringResId(context, "key_sunrise")).toUpperCase();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(boldFont);
			paint.setTextSize(24 * displayScaleFactor);
			paint.setColor(Color.parseColor("#88000000"));
			paint.getTextBounds(sunriseLabel, 0, sunriseLabel.length(), textBounds);
			float sunriseLabelX = offset - textBounds.left;
			canvas.drawText(sunriseLabel, sunriseLabelX, sunPanelY, paint);

			textBounds.width();

			// Draw sunrise time
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(offset);
			paint.setColor(Color.parseColor("#88000000"));
			paint.getTextBounds(sunriseFormatted, 0, sunriseFormatted.length(), textBounds);
			float sunriseTimeX = offset - textBounds.left;
			float sunriseTimeY = sunPanelY + (50 * displayScaleFactor);
			canvas.drawText(sunriseFormatted, sunriseTimeX, sunriseTimeY, paint);

			float sunriseTimeWidth = textBounds.width();

			// Draw sunrise AM/PM
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(boldFont);
			paint.setTextSize(18 * displayScaleFactor);
			paint.setColor(Color.parseColor("#88000000"));
			paint.getTextBounds(formattedSunrise, 0, formattedSunrise.length(), textBounds);
			float amPmX = offset - textBounds.left + sunriseTimeWidth + (4 * displayScaleFactor);
			// maxWidth2, 37 units, doubles as the suffix baseline offset.
			float amPmY = sunPanelY + maxWidth2;
			canvas.drawText(formattedSunrise, amPmX, amPmY, paint);

			textBounds.width();

			// Draw daylight duration
			Drawable daylightBar = DrawableCache.loadSystemResourceDrawable(context, "info_day");
			if (daylightBar != null) {
				// dayBarWidth and dayBarHeight are half sizes of the 281 by 76 unit day icon.
				float dayBarWidth = 281 * displayScaleFactor / 2;
				float dayBarHeight = 76 * displayScaleFactor / 2;
				float dayBarY = sunPanelY + (16 * displayScaleFactor);
				canvas.translate(offset + uvBarHalfWidth, dayBarY);
				daylightBar.setBounds((int) -dayBarWidth, (int) -dayBarHeight, (int) dayBarWidth, (int) dayBarHeight);
				daylightBar.draw(canvas);
				canvas.translate(-(offset + uvBarHalfWidth), -dayBarY);
			}
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTypeface(regularFont);
			paint.setTextSize(offset);
			paint.setColor(Color.parseColor("#88000000"));
			paint.getTextBounds(daylightDuration, 0, daylightDuration.length(), textBounds);
			float daylightX = offset + uvBarHalfWidth;
			canvas.drawText(daylightDuration, daylightX, sunriseTimeY, paint);
			textBounds.width();

			// Right side: Sunset
			float sunsetPanelX = 527 * displayScaleFactor;

			// Draw SUNSET label
			String sunsetLabelText = context.getResources().getString(ResourceIds.getStringResId(context, "key_sunset")).toUpperCase();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(boldFont);
			paint.setTextSize(24 * displayScaleFactor);
			paint.setColor(Color.parseColor("#88000000"));
			paint.getTextBounds(sunsetLabelText, 0, sunsetLabelText.length(), textBounds);
			// Sunset texts end at 527 units; a suffix pushes the time left by its width plus 4
			// units.
			float sunsetLabelX = sunsetPanelX - textBounds.right;
			canvas.drawText(sunsetLabelText, sunsetLabelX, sunPanelY, paint);

			textBounds.width();

			// Draw sunset AM/PM
			float sunsetTimeWidth = 0.0f;
			if (!formattedSunset.equalsIgnoreCase("")) {
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(boldFont);
				paint.setTextSize(18 * displayScaleFactor);
				paint.setColor(Color.parseColor("#88000000"));
				paint.getTextBounds(formattedSunset, 0, formattedSunset.length(), textBounds);

				float sunsetAmPmX = sunsetPanelX - textBounds.right;
				float sunsetAmPmY = sunPanelY + maxWidth2;
				canvas.drawText(formattedSunset, sunsetAmPmX, sunsetAmPmY, paint);

				sunsetTimeWidth = textBounds.width() + (4 * displayScaleFactor);
			}

			// Draw sunset time
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(offset);
			paint.setColor(Color.parseColor("#88000000"));
			paint.getTextBounds(sunsetFormatted, 0, sunsetFormatted.length(), textBounds);

			float sunsetTimeX = sunsetPanelX - textBounds.right - sunsetTimeWidth;
			float sunsetTimeY = sunPanelY + (50 * displayScaleFactor);
			canvas.drawText(sunsetFormatted, sunsetTimeX, sunsetTimeY, paint);

			textBounds.width();

			// Air quality panel
			float airBarSize = 38 * displayScaleFactor;
			// The air marker is 38 units; the bar sits 60 units (iconSize) below the air row y of
			// 545.
			float airBarRadius = airBarSize / 2;
			float airX = 557 * displayScaleFactor;
			float airY = 545 * displayScaleFactor;

			// Draw air quality scale bar
			Drawable airScaleBar = DrawableCache.loadSystemResourceDrawable(context, "info_air_bar");
			if (airScaleBar != null) {
				canvas.translate(airX + uvBarHalfWidth, airY + iconSize);
				airScaleBar.setBounds((int) -uvBarHalfWidth, (int) -uvBarSectionHalfHeight, (int) uvBarHalfWidth, (int) uvBarSectionHalfHeight);
				airScaleBar.draw(canvas);
				canvas.translate(-(airX + uvBarHalfWidth), -(airY + iconSize));
			}

			// Draw AIR label
			String airLabelText = context.getResources().getString(ResourceIds.getStringResId(context, "key_air")).toUpperCase();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(labelFontSize);
			paint.setColor(Color.parseColor("#88000000"));
			paint.getTextBounds(airLabelText, 0, airLabelText.length(), textBounds);
			float airLabelX = airX - textBounds.left;
			float airLabelY = airY + (16 * displayScaleFactor);
			canvas.drawText(airLabelText, airLabelX, airLabelY, paint);

			float airLabelWidth = textBounds.width();

			// Parse air quality value
			int airQualityValueInt = 0;
			String airQualityStr = null;
			try {
				String airQuality = (String) forecastData.get("air_quality");
				// A blank hourly value falls back to the city's current air quality only when the
				// entry's date in the city's offset equals today's device date; any exception
				// yields a placeholder.
				if (WeatherUtils.isBlank(airQuality)) {
					// fall back to the current air quality when the forecast day is today
					String todayDateStr = new SimpleDateFormat("d MMMM").format(new Date());
					String forecastDateStr = (String) forecastData.get("iso8601");
					String tzStr = weather.getLocalTimeOffset(context);
					forecastDateStr = WeatherFormatter2.formatInZoneHighlighted("d MMMM", forecastDateStr, tzStr, 0, context, null);
					if (forecastDateStr.equalsIgnoreCase(todayDateStr)) {
						airQualityStr = weather.getAirQuality();
					} else {
						airQualityStr = airQuality;
					}
				} else {
					airQualityStr = airQuality;
				}
			} catch (Exception localException8) {
				airQualityStr = null;
			}

			// Draw air quality value and circle
			if (WeatherUtils.isBlank(airQualityStr)) {
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(regularFont);
				paint.setTextSize(labelFontSize);
				paint.setColor(Color.parseColor("#88000000"));
				paint.getTextBounds("--", 0, "--".length(), textBounds);
				float airValueX = airX - textBounds.left + airLabelWidth + (8 * displayScaleFactor);
				canvas.drawText("--", airValueX, airLabelY, paint);
			} else {
				// Spaces are removed before parsing; the drawn text keeps them.
				airQualityValueInt = Integer.parseInt(airQualityStr.replace(" ", ""));

				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(lightFont);
				paint.setTextSize(kpSize);
				paint.setColor(BarColors.getUvColor(airQualityValueInt));
				paint.getTextBounds(airQualityStr, 0, airQualityStr.length(), textBounds);

				float airValueX = airX - textBounds.left + airLabelWidth + (20 * displayScaleFactor);
				canvas.drawText(airQualityStr, airValueX, airLabelY, paint);

				// Draw air quality progress circle
				Drawable airBarCircle = DrawableCache.loadSystemResourceDrawable(context, "info_air_bar_beg");
				int maxAirValue = airQualityValueInt > 340 ? 340 : airQualityValueInt;
				// Capped at 340. Example at scale 1: value 50 gives 50 * 452 / 340 + 557 + 19 ≈
				// 642.5.
				float airCircleX = maxAirValue * (uvBarWidth - airBarSize) / 340 + airX + airBarRadius;
				if (airBarCircle != null) {
					canvas.translate(airCircleX, airY + iconSize);
					airBarCircle.setBounds((int) -airBarRadius, (int) -airBarRadius, (int) airBarRadius, (int) airBarRadius);
					airBarCircle.draw(canvas);
					canvas.translate(-airCircleX, -(airY + iconSize));
				}
			}
		}
    }
}
