package app.Screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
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

import ada.log.Logger;
import app.RootActivity;
import app.ResourceIds;
import app.WeatherApp;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.util.ScreenScale;
import app.util.WeatherUtils;

public class DetailedWeatherView extends RelativeLayout
{
    public static float heightRatio = 75;
    public static int cachedIndex = 0;

    /**
     * The slide distance is the tooltip height divided by these, e.g. one sixth.
     */
    static float topDivisor = 6;
    static float bottomDivisor = 6;

    /**
     * This is the base duration in ms, before SettingsStore.scaleByAnimation is applied.
     */
    static int animDuration = 100;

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

    public void prepare()
    {
    }

    /**
     * These are shared by all popups, and every showPopup call overwrites them.
     */
    public static long startTime;
    public static int baseHeight = 0;
    public static int marginOffset = 0;
    public static void showPopup(final int layout, final Runnable onComplete,
    final boolean bottomToTop, final int pos)
    {
        startTime = System.currentTimeMillis();
        final RootActivity activity = WeatherApp.activity();
        int id48 = ResourceIds.getIdResId("forecastAll");
        // Top-down popups go into "container" and bottom-up ones into "forecastAll". forecast_up,
        // forecast_down and rld must exist inside whichever is chosen.
        final RelativeLayout localContainer = (RelativeLayout)activity.findViewById
        (bottomToTop == false ? ResourceIds.getIdResId("container") : id48);

        final RelativeLayout forecast_up = (RelativeLayout)localContainer
        .findViewById(ResourceIds.getIdResId("forecast_up"));
        final RelativeLayout forecast_down = (RelativeLayout)localContainer
        .findViewById(ResourceIds.getIdResId("forecast_down"));
        final RelativeLayout rld = (RelativeLayout)localContainer.findViewById(ResourceIds.getIdResId("rld"));

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against localContainer without attaching gives the root
        // RelativeLayout.LayoutParams, which the casts below depend on. The view is added only
        // after the arrow and margins are adjusted.
        final RelativeLayout l = (RelativeLayout)inflater.inflate(layout, localContainer, false);

        // align the popup arrow with the tapped forecast column; id__ ends up holding the arrow height
        int id__ = 0;
        try
        {
            final ScreenForecast screenForecast = ScreenForecast.get();
            if (screenForecast != null)
            {
                baseHeight = 0;
                try
                {
                    int id = activity.getResources().getIdentifier("imageView48_0", "id", activity.getPackageName());
                    RelativeLayout r48 = (RelativeLayout)screenForecast.forecast48Layout.findViewById(id);
                    // baseHeight stays 0 if the first 48-hour column cannot be measured. The
                    // top-down branch then falls back to the tooltip height.
                    baseHeight = r48.getHeight();
                }catch(Exception e){}

                if (bottomToTop)
                {
                    id__ = activity.getResources().getIdentifier("imageView48_0", "id", activity.getPackageName());
                    final RelativeLayout first48 = (RelativeLayout)screenForecast
                    .forecast48Layout.findViewById(id__);

                    ImageView arr = (ImageView)l.findViewById(ResourceIds.getIdResId(activity, "arrow"));
                    final RelativeLayout.LayoutParams lpArr = (RelativeLayout.LayoutParams)arr.getLayoutParams();
                    if (WeatherUtils.isDeviceIdle())
                    {
                        arr.setPadding(0, 0, 0, 0);
                        lpArr.height = ScreenScale.dpToPx(3.7f);
                    }
                    // From here id__ holds the arrow height, not a view id. The top-down offset
                    // below adds it in.
                    id__ = lpArr.height;

                    try
                    {
                        // The arrow is as wide as one forecast column, and that width is also
                        // stored in cachedIndex. The left margin follows the scroll position. For
                        // example, width 120, pos 2 and scrollX 100 give -100 + 240 + 1 = 141.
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
                    id__ = activity.getResources().getIdentifier("imageView15_0", "id", activity.getPackageName());
                    final RelativeLayout first15 = (RelativeLayout)screenForecast
                    .forecast15Layout.findViewById(id__);

                    ImageView arr = (ImageView)l.findViewById(ResourceIds.getIdResId(activity, "arrow"));
                    final RelativeLayout.LayoutParams lpArr = (RelativeLayout.LayoutParams)arr.getLayoutParams();
                    if (WeatherUtils.isDeviceIdle())
                    {
                        if (WeatherUtils.isLegacyDevice())
                        {
                            // On legacy idle devices the popup is shifted sideways by icon height
                            // + button size. The shift is to the right margin on tablets and to
                            // the left margin otherwise.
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
            // Any failure while placing the arrow leaves no arrow height in the top-down offset.
            id__ = 0;
        }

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
        l.setOnTouchListener
        (
          new View.OnTouchListener()
          {

              @Override
              public boolean onTouch(View v, MotionEvent m)
              {
                  // Returning false lets taps fall through to the click listener, which closes
                  // both detail popups.
                  return false;
              }
          });

        localContainer.addView(l);
        // The popup starts invisible until the animator's first frame. hidePopup relies on this
        // zero alpha to skip its animation.
        l.setAlpha(0);

        final RelativeLayout.LayoutParams lpTooltip = (RelativeLayout.LayoutParams)l.getLayoutParams();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        ScreenScale.getScreenSize();
        // The tooltip height is a fixed fraction of the screen width. Idle devices instead scale
        // ScreenScale.getScreenSize(), with a smaller factor on legacy devices.
        float min = (float)displaymetrics.widthPixels;
        min *= 0.62104446f;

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
            lpTooltip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // This is the resting bottom margin: list height + extra row height, as set in their
            // params, plus 2 dp plus forecast_down's measured height.
            int bhNotRounded =
              layoutParamsList.height
            + layoutParamsExtra.height;

            RelativeLayout forecast_down_ = (RelativeLayout)localContainer
            .findViewById(ResourceIds.getIdResId("forecast_down"));

            f1 = bhNotRounded + (int)WeatherUtils.dpToPx
            (activity, 2)
            +forecast_down_.getHeight();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // start the slide a bit lower
                f2 = f1 - lpTooltip.height / bottomDivisor;
            }
            else
            {
                f2 = f1;
            }

            lpTooltip.bottomMargin = (int)f2;
        }
        else
        {
            lpTooltip.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // Falls back to the tooltip height, which cancels the "- lpTooltip.height" term below.
            if (baseHeight == 0)
            {
                baseHeight = lpTooltip.height;
            }

            RelativeLayout r1 = (RelativeLayout)activity.findViewById(ResourceIds.getIdResId("forecastAll"));
            int r1Y[] = new int[2];
            r1.getLocationOnScreen(r1Y);

            // This is the resting top margin: column height + header height - tooltip height +
            // arrow height + the screen Y of forecastAll + 1 dp + the header layout's measured
            // height.
            f1 = (baseHeight + layoutParamsHead.height - lpTooltip.height + id__
            + r1Y[1])
                 + (int)WeatherUtils.dpToPx(activity, 1)
                 +ScreenForecast.get().forecastUpLayout.getHeight();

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
        final float topItem = f1;
        final float botItem = f2;

        final DetailedWeatherView popup = (DetailedWeatherView)l;
        popup.prepare();

        final ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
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
                            // Forcing the fraction to 1 lands the margin exactly on topItem (f1)
                            // and sets alpha to 1, even if the last update frame was skipped.
                            // onComplete runs only after the popup is in its final place.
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
                            onComplete.run();
                        }
                    }
                    catch (Exception | OutOfMemoryError ee)
                    {
                    }
                }
            });

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation)
            {
                try
                {
                    float va = (float)animation.getAnimatedValue();

                    RelativeLayout.LayoutParams lpTooltip =
                    (RelativeLayout.LayoutParams)l.getLayoutParams();
                    if (bottomToTop)
                    {
                        // Interpolates from the offset start f2 to the resting place f1. For a 300
                        // px tooltip with bottomDivisor 6, it starts 50 px short and is 25 px
                        // short at va 0.5. Alpha is va², so at 0.5 it is 0.25 and the fade lags
                        // behind the slide.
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


        va.setDuration(SettingsStore.scaleByAnimation(animDuration));
        va.setStartDelay(110);
        va.start();
    }

    /**
     * Returns 100 ms per step of |diff|, clamped to 150–500 ms. For example, diff 1 gives 150,
     * diff 3 gives 300 and diff 7 gives 500. A diff large enough to overflow the multiplication
     * comes out negative and is raised to 150. The interpolator is set on va as a side effect.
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
        va.setInterpolator(new android.support.v4.view.b.b_2());
        return fast;
    }

    public static void hidePopup(final Runnable onComplete, final DetailedWeatherView popup)
    {
        try
        {
            popup.setOnClickListener(null);
            popup.setOnTouchListener(null);

            final ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);

            // A popup still at alpha 0 has never become visible, for instance one hidden during
            // the 110 ms start delay. It is removed at once without animating. In both paths
            // onComplete runs only if the popup still had a parent.
            if(popup.getAlpha() == 0)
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
                return;
            }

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

            // The direction is inferred from the margins. A nonzero topMargin means the popup was
            // shown top-aligned; otherwise bottomMargin is animated. A top-aligned popup whose
            // topMargin came out exactly 0 is handled as bottom-aligned.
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
                        // finishedItem, reversing the show slide. For example, with start 400 and
                        // finishedItem 50 it is 375 at va 0.5 and 350 at the end. Below M
                        // finishedItem is 0, so the popup only fades.
                        int top = (int)(startItem - finishedItem * (1 - va));
                        if (bottomToTop)
                        {
                            lpTooltip.bottomMargin = top;
                        }
                        else
                        {
                            lpTooltip.topMargin = top;
                        }

                        popup.setAlpha(va * va);
                        popup.requestLayout();
                    }
                    catch(Exception e)
                    {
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

    public static class BarColors
    {
        /**
         * Values 0–3 and 4 have their own colours. Every other value, including negatives, gets
         * the #920000 default.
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

        public static int getUvColor(int uv)
        {
            // The bands are 50 or 100 wide from 0 to 300, and everything at 301 or above shares
            // one colour. Negative values get the same colour as the lowest band.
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

        public static int getUvResourceId(int uv)
        {
            return getUvResourceIdVariant(uv, false);
        }

        /**
         * The bucketed suffixes are 0–2 "g", 3–5 "y", 6–7 "o" and 8–10 "r". Anything else,
         * including negatives, gets "p". isModern adds "_2", e.g. "info_uv_bar_beg_o_2".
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

        public static int getKpResourceId(int kp)
        {
            return getKpResourceIdVariant(kp, false);
        }

        /**
         * 0–3 maps to "g" and 4 to "y". Any other value, including negatives, maps to "r".
         * isModern appends "_2".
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

    public static class DetailCardPainter
    {
        static void drawTruncatedText(String text, Canvas c, int left, float scale, Paint paint)
        {
            TextPaint textPaint = new TextPaint(paint);

            // The wrap width grows with left. The text is centred vertically in a 158 * scale band
            // and drawn 36 * scale from the left.
            int width = (int)(left + 20 * scale);
            int height = (int)(158 * scale);

            StaticLayout textLayout = new StaticLayout(text,
            textPaint, width, Layout.Alignment.ALIGN_NORMAL,
            0.9f, 1.0f, false);

            // drop words from the end until the text fits into three lines
            while (textLayout.getLineCount() > 3)
            {
                // Strips the previous " ...", cuts after the last remaining space and appends
                // "...". For example, "a b c d" becomes "a b c ..." and then "a b ...". With no
                // space left the text becomes "...".
                String t = text.replace(" ...", "");
                int i = t.lastIndexOf(" ");
                t = t.substring(0, i + 1) + "...";

                text = t;
                textLayout = new StaticLayout(text,
                textPaint, width, Layout.Alignment.ALIGN_NORMAL,
                0.9f, 1.0f, false);
            }

            int textHeight = textLayout.getHeight();
            // save/restore keep the translation from affecting later drawing on this canvas.
            c.save();
            c.translate(36 * scale, (height - textHeight) / 2);
            textLayout.draw(c);
            c.restore();
        }

        /**
         * Non-idle devices use drawDetails3. Idle legacy devices use drawDetails2, and other idle
         * devices use drawDetails.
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
    }
}
