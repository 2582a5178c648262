/*
 * Resizes views and text to the current display by rewriting layout params and text sizes in
 * place, using static state shared by all callers. initScale feeds dpToPx and the fixed-size
 * getters. computeScaleFactor and initTextScale fill gridScale, marginScale and textScale, which
 * the scale and apply methods use as size / scaledDensity × factor. computeScaleFactor picks its
 * factor once, from the screen size class and density bucket or a resource integer, until
 * initTextScale resets gridScale to 0. Every scaler rescales the current values, so each view must
 * be scaled only once.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ada.Addons.FontLoader;
import ada.log.Logger;
import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;

/*******************************************************************************
 * Screen scaling utilities
 ******************************************************************************/
public class ScreenScale {

    /**
     * Until initScale succeeds, every ratio and side stays 1, so dpToPx returns dp × 3, truncated.
     */
    static float scaleBase = 1;
    static float shortSidePx = 1;
    static float scaleShort768 = 1;
    /**
     * initScale gives this the same short-side value as shortSidePx; only its divisor, 768,
     * differs.
     */
    static float shortSidePx768 = 1;
    static float scaleLong1024 = 1;
    static float longSidePx = 1;

    /**
     * Reads the display size and derives three ratios. For a 1080×1920 display, scaleBase is
     * 1080/1080 = 1.0, scaleShort768 is 1080/768 = 1.40625 and scaleLong1024 is 1920/1024 = 1.875.
     * Any exception keeps the previous values, which start at 1.
     */
    public static void initScale(RootActivity activity) {
        try {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            // Taking the minimum gives the same short side in portrait and landscape.
            shortSidePx = Math.min(metrics.widthPixels, metrics.heightPixels);
            scaleBase = shortSidePx / 1080;

            shortSidePx768 = Math.min(metrics.widthPixels, metrics.heightPixels);
            scaleShort768 = shortSidePx768 / 768;

            longSidePx = Math.max(metrics.widthPixels, metrics.heightPixels);
            scaleLong1024 = longSidePx / 1024;
        } catch (Exception e) {
        }
    }

    /**
     * Picks the ratio the size getters use: scaleBase when WeatherUtils.isDeviceIdle() is false,
     * otherwise scaleLong1024 if isLegacyDevice() is true and scaleShort768 if not. getScreenSize
     * and dpToPx repeat this same selection, so the three stay consistent.
     */
    public static float getBaseScale() {
        if (!WeatherUtils.isDeviceIdle())
            return scaleBase;
        else
            return WeatherUtils.isLegacyDevice() ? scaleLong1024 : scaleShort768;
    }

    /**
     * Returns the side that matches getBaseScale's choice, truncated to int.
     */
    public static int getScreenSize() {
        if (!WeatherUtils.isDeviceIdle())
            return (int) shortSidePx;
        else
            return (int) (WeatherUtils.isLegacyDevice() ? longSidePx : shortSidePx768);
    }

    /**
     * Converts dp as dp × 3 × the ratio getBaseScale would pick, truncated toward zero. On a
     * 1080×1920 display, 110 dp gives 330 px when not idle. When idle and not legacy it gives 110
     * × 3 × 1.40625 = 464.06, so 464 px.
     */
    public static int dpToPx(float dp) {
        if (!WeatherUtils.isDeviceIdle())
            return (int) (dp * 3 * scaleBase);
        else
            return (int) (WeatherUtils.isLegacyDevice() ? dp * 3 * scaleLong1024 : dp * 3 * scaleShort768);
    }

    /**
     * Row height is 110 dp normally and 60 dp in the idle branch, whichever way isLegacyDevice
     * answers; dpToPx still applies its own ratio choice to either value.
     */
    public static int getRowHeight() {
        final float rowHdp = 110f;
        final int rowHpx = dpToPx(rowHdp);
        if (!WeatherUtils.isDeviceIdle())
            return rowHpx;
        else
            return WeatherUtils.isLegacyDevice() ? dpToPx(60) : dpToPx(60);
    }

    /**
     * Tab height is 79 dp normally and 38 dp when the device is idle.
     */
    public static int getTabHeight() {
        final float rowHdp = 79f;
        final int rowHpx = dpToPx(rowHdp);
        if (!WeatherUtils.isDeviceIdle())
            return rowHpx;
        else
            return WeatherUtils.isLegacyDevice() ? dpToPx(38) : dpToPx(38);
    }

    /**
     * Icon height is 65.5 dp normally and 27.8 dp when idle; the fractional dp is kept until
     * dpToPx truncates the product.
     */
    public static int getIconHeight() {
        final float rowHdp = 65.5f;
        final int rowHpx = dpToPx(rowHdp);
        if (!WeatherUtils.isDeviceIdle())
            return rowHpx;
        else
            return WeatherUtils.isLegacyDevice() ? dpToPx(27.8f) : dpToPx(27.8f);
    }

    /**
     * Header height is 43 dp in every state; only dpToPx's ratio changes with the idle or legacy
     * status.
     */
    public static int getHeaderHeight() {
        final float rowHdp = 43f;
        return dpToPx(rowHdp);
    }

    /**
     * Button size is 64 dp normally and 32 dp when idle.
     */
    public static int getButtonSize() {
        int size = dpToPx(64);
        if (!WeatherUtils.isDeviceIdle())
            return size;
        else
            return WeatherUtils.isLegacyDevice() ? dpToPx(32) : dpToPx(32);
    }

    /**
     * Small button size is 60 dp normally and 30 dp when idle.
     */
    public static int getSmallButtonSize() {
        final float rowHdp = 60f;
        int size = dpToPx(rowHdp);
        if (!WeatherUtils.isDeviceIdle())
            return size;
        else
            return WeatherUtils.isLegacyDevice() ? dpToPx(30) : dpToPx(30);
    }

    /**
     * Card height is 108 dp normally. When idle it is 52 dp, or 0 px on a legacy device, since
     * dpToPx(0) is 0.
     */
    public static int getCardHeight() {
        int size = dpToPx(108);
        if (!WeatherUtils.isDeviceIdle())
            return size;
        else
            return WeatherUtils.isLegacyDevice() ? dpToPx(0) : dpToPx(52);
    }

    /**
     * Banner height is 149 dp normally and 93 dp when idle.
     */
    public static int getBannerHeight() {
        int size = dpToPx(149);
        if (!WeatherUtils.isDeviceIdle())
            return size;
        else
            return WeatherUtils.isLegacyDevice() ? dpToPx(93) : dpToPx(93);
    }

    /**
     * Filled by initTextScale. widthScale and baseScale only feed textScale, and textScale stays 1
     * until initTextScale runs.
     */
    private static float widthScale = 1;
    private static float baseScale = 1;
    /**
     * Short screen side in pixels, written by computeScaleFactor and passed to the Scale classes.
     * It stays at the default 0 if reading the metrics there fails.
     */
    public static float minScreenPx;
    private static float textScale = 1;

    /**
     * Computes textScale as (display width / 1440) / scaledDensity / fontScale. Example: width
     * 1080, scaledDensity 3 and fontScale 1 give widthScale 0.75 and textScale 0.25. Exceptions
     * and OutOfMemoryError are swallowed, which keeps the earlier values.
     */
    public static void initTextScale(Context context) {
        try {
            // Setting gridScale to 0 makes the next computeScaleFactor call recompute gridScale
            // and marginScale instead of returning early.
            gridScale = 0;
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            Resources resources = context.getResources();

            widthScale = metrics.widthPixels / 1440f;
            // On an idle legacy device the short side replaces the width, so the result does not
            // depend on orientation.
            if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice())
                widthScale = Math.min(metrics.widthPixels, metrics.heightPixels)/1440f;

            baseScale = widthScale;
            textScale = baseScale / metrics.scaledDensity;

            float fontScale = resources.getConfiguration().fontScale;

            // fontScale is the user's font size setting from the Configuration; it divides
            // textScale after the density division.
            textScale = textScale / fontScale;
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * 文字左側 Padding 修正
     */
    public static void centerTextPadding(TextView textView) {
        // Only the left side is replaced; the other three paddings are kept.
        applyTextPadding(textView, true, false, false, false);
    }

    /**
     *  TextView Padding 改變(左,上,右,下)
     */
    public static void applyTextPadding(TextView textView, boolean left, boolean top, boolean right, boolean bottom) {
        // All four arguments are evaluated before setPadding runs. Each flagged side gets
        // computeTextPadding's value for that side, and unflagged sides keep their current
        // padding. Exceptions, such as one from a null textView, are swallowed and the padding is
        // left unchanged.
        try {
            textView.setPadding(
                    left ? leftPaddingOffset(textView) : textView.getPaddingLeft(),
                    top ? topPaddingOffset(textView) : textView.getPaddingTop(),
                    right ? rightPaddingOffset(textView) : textView.getPaddingRight(),
                    bottom ? bottomPaddingOffset(textView) : textView.getPaddingBottom()
            );
        } catch (Exception ignore) {
        }
    }

    /**
     * Each of these four wrappers sets exactly one flag, so computeTextPadding returns that side's
     * offset.
     */
    public static int leftPaddingOffset(TextView textView) {
        return computeTextPadding(textView, true, false, false, false);
    }

    public static int topPaddingOffset(TextView textView) {
        return computeTextPadding(textView, false, true, false, false);
    }

    public static int rightPaddingOffset(TextView textView) {
        return computeTextPadding(textView, false, false, true, false);
    }

    public static int bottomPaddingOffset(TextView textView) {
        return computeTextPadding(textView, false, false, false, true);
    }


    /**
     * TextView padding 位移量計算
     */
    public static int computeTextPadding(TextView textView, boolean left, boolean top, boolean right, boolean bottom) {
        // Measures the ink bounds of the current text with a new Paint that uses the view's text
        // size and typeface, then derives an offset for each side. The first true flag, in the
        // order left, top, right, bottom, picks the result. No flag gives 0, and any exception
        // also gives 0.
        try {

            Paint paint = new Paint();
            Rect bounds = new Rect();
            String content = textView.getText().toString();
            paint.setTextSize(textView.getTextSize());
            paint.setTypeface(textView.getTypeface());
            paint.getTextBounds(content, 0, content.length(), bounds);
            // bounds.left is the gap from the draw origin to the first glyph pixel, so text
            // starting 3 px right of the origin gives -3.
            int nLPadding = -bounds.left;
            // getWidth and getHeight are 0 until the view has been laid out, which shifts the
            // right and bottom results.
            int nRPadding = bounds.right - textView.getWidth();
            // Example: bounds top -30 and bottom 8 (height 38) with baseline 40 give 38 - 40 - 8 =
            // -10. The bottom offset below reuses this top value.
            int nTPadding = bounds.height() - textView.getBaseline() - bounds.bottom;
            int nBPadding = bounds.height() - nTPadding - textView.getHeight();

            if (left)
                return nLPadding;
            if (top)
                return nTPadding;
            if (right)
                return nRPadding;
            if (bottom)
                return nBPadding;

        } catch (Exception ignore) {}

        return 0;
    }

    /**
     * Scales one search-result row. computeScaleFactor runs first so that gridScale and
     * marginScale are set. The row's own size goes through AbsListView params, the city text gets
     * the regular font and the other three texts the light font, and then the add-button, flag and
     * text containers are resized. Every looked-up text id must exist, since applyFontAndScale
     * uses the view without a null check; the containers may be missing.
     */
    public static void scaleSearchItems(RelativeLayout item_layer) {
        ScreenScale.computeScaleFactor();

        // The fonts come from WeatherApp.activity(), not from the row's own context.
        final RootActivity active = WeatherApp.activity();
        Typeface regualerFont = FontLoader.getRegularFont(active);
        Typeface lightFont = FontLoader.getLightFont(active);
        // Read once and passed to every scaler, so all child views use the same divisor.
        float scaledDensity = ScreenScale.getScaledDensity(active);
        ScreenScale.scaleListLayout(item_layer, scaledDensity);

        TextView item_city = (TextView) item_layer.findViewById(ResourceIds.getIdResId("search_table_item_city"));
        ScreenScale.applyFontAndScale(item_city, regualerFont, scaledDensity);
        ScreenScale.scaleTextView(item_city, scaledDensity);

        TextView item_province = (TextView) item_layer.findViewById(ResourceIds.getIdResId("search_table_item_country"));
        ScreenScale.applyFontAndScale(item_province, lightFont, scaledDensity);
        ScreenScale.scaleTextView(item_province, scaledDensity);

        TextView item_area = (TextView) item_layer.findViewById(ResourceIds.getIdResId("search_table_item_state"));
        ScreenScale.applyFontAndScale(item_area, lightFont, scaledDensity);
        ScreenScale.scaleTextView(item_area, scaledDensity);

        TextView item_distance = (TextView) item_layer.findViewById(ResourceIds.getIdResId("search_table_item_distance"));
        ScreenScale.applyFontAndScale(item_distance, lightFont, scaledDensity);
        ScreenScale.scaleTextView(item_distance, scaledDensity);

        RelativeLayout item_add_layer = (RelativeLayout) item_layer.findViewById(ResourceIds.getIdResId("search_table_item_button_add_root"));
        ScreenScale.scaleRelativeLayout(item_add_layer, scaledDensity);

        RelativeLayout item_flag = (RelativeLayout) item_layer.findViewById(ResourceIds.getIdResId("flag_root"));
        ScreenScale.scaleRelativeLayout(item_flag, scaledDensity);

        RelativeLayout item_text = (RelativeLayout) item_layer.findViewById(ResourceIds.getIdResId("text_root"));
        ScreenScale.scaleRelativeLayout(item_text, scaledDensity);
    }

    /**
     * Reads scaledDensity from a new DisplayMetrics on each call.
     */
    public static float getScaledDensity(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.scaledDensity;
    }

    /**
     * Masks screenLayout down to its size bits and numbers them 0 small, 1 normal, 2 large and 3
     * xlarge. Undefined or any other size gives 4, which computeScaleFactor sends straight to the
     * resource fallback.
     */
    public static int getScreenSizeClass() {
        switch (WeatherApp.activity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL: {
                return 0;
            }
            case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
                return 1;
            }
            case Configuration.SCREENLAYOUT_SIZE_LARGE: {
                return 2;
            }
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
                return 3;
            }
            default:
                return 4;
        }
    }

    /**
     * Maps the exact densityDpi to a bucket index from 0 to 16 that rises with density; any dpi
     * not listed gives 20. The Scale classes key their ratios on these indexes, and the dpi is
     * logged on every call.
     */
    public static int getDensityBucket() {
        DisplayMetrics metrics = new DisplayMetrics();
        WeatherApp.activity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        Logger.logError("screen dpi:" + density);

        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                return 0;
            case DisplayMetrics.DENSITY_MEDIUM:
                return 1;
            case 213:
                return 2; // DisplayMetrics.DENSITY_TV    213                 1.33
            case DisplayMetrics.DENSITY_HIGH:
                return 3;
            case 260:
                return 4;
            case 280:
                return 5;
            case 300:
                return 6;
            case DisplayMetrics.DENSITY_XHIGH:
                return 7;
            case 340:
                return 8;
            case 360:
                return 9;
            case 400:
                return 10;
            case 420:
                return 11;
            case DisplayMetrics.DENSITY_XXHIGH:
                return 12;
            case 540:
                return 13;
            case 560:
                return 14;
            case DisplayMetrics.DENSITY_XXXHIGH:
                return 15;
            case 720:
                return 16;
            default:
                return 20;
        }
    }

    /**
     * Factor for widths and heights; marginScale is the factor for margins. Every assignment in
     * computeScaleFactor gives both the same value, and gridScale 0 marks them as not yet
     * computed.
     */
    public static float gridScale;
    public static float marginScale;

    /**
     * Fills gridScale and marginScale, returning at once while gridScale is non-zero. It reads the
     * short screen side into minScreenPx, classifies the screen, and asks the Scale class for that
     * class. A non-zero result is stored and ends the call. Class 4 or a zero scale falls through
     * to the check_screen resource. Example: a normal screen at 480 dpi (bucket 12) with a 1080 px
     * short side gives 1080 × 3/1080 = 3.0.
     */
    public static void computeScaleFactor() {
        if (gridScale != 0)
            return;

        try {
            // min screen size in pixel
            WindowManager wm = (WindowManager) WeatherApp.activity().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // If reading the metrics throws, minScreenPx keeps its last value, 0 before any
            // success. Every Scale class then returns 0, and the zero checks below route to the
            // resource fallback.
            minScreenPx = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        catch (Exception ignore) {}


        int screenClass = getScreenSizeClass();
        int bucket = getDensityBucket();

        // These two switches only log; they do not affect the result.
        switch (screenClass) {
            case 0: Logger.logError("screen_small");break;
            case 1: Logger.logError("screen_normal");break;
            case 2: Logger.logError("screen_large");break;
            case 3: Logger.logError("screen_xlarge");break;
            case 4: Logger.logError("screen_xz");break;
        }
        switch (bucket) {
            case 0: Logger.logError("screen_dpi_120_ldpi");break;
            case 1: Logger.logError("screen_dpi_160_mdpi");break;
            case 2: Logger.logError("screen_dpi_tv");break;
            case 3: Logger.logError("screen_dpi_240_hdpi");break;
            case 4: Logger.logError("screen_dpi_260");break;
            case 5: Logger.logError("screen_dpi_280");break;
            case 6: Logger.logError("screen_dpi_300");break;
            case 7: Logger.logError("screen_dpi_320_xdpi");break;
            case 8: Logger.logError("screen_dpi_340");break;
            case 9: Logger.logError("screen_dpi_360");break;
            case 10: Logger.logError("screen_dpi_400");break;
            case 11: Logger.logError("screen_dpi_420");break;
            case 12: Logger.logError("screen_dpi_480_xxdpi");break;
            case 14: Logger.logError("screen_dpi_560");break;
            case 15: Logger.logError("screen_dpi_640_xxxdpi");break;
            case 20: Logger.logError("screen_dpi_xz");break;
        }

        ////////////// Small //////////////////
        if (screenClass == 0) {
            float scale = ScaleSmall.scale(bucket, minScreenPx);
            // A zero scale, which occurs only when minScreenPx is 0, skips to the fallback instead
            // of storing 0. Storing 0 would also leave gridScale looking uncomputed.
            if (scale != 0) {
                marginScale = scale;
                gridScale = scale;
                return;
            }
        }

        ////////////// Normal //////////////////
        if (screenClass == 1) {
            float scale = ScaleNormal.scale(bucket, minScreenPx);
            if (scale != 0) {
                marginScale = scale;
                gridScale = scale;
                return;
            }
        }

        ////////////// Large //////////////////
        if (screenClass == 2) {
            float scale = ScaleLarge.scale(bucket, minScreenPx);
            if (scale != 0) {
                marginScale = scale;
                gridScale = scale;
                return;
            }
        }

        ////////////// XLarge //////////////////
        if (screenClass == 3) {
            float scale = ScaleXLarge.scale(bucket, minScreenPx);
            if (scale != 0) {
                marginScale = scale;
                gridScale = scale;
                return;
            }
        }


        // Reached when no Scale class gave a factor. The integer resource check_screen picks a
        // fixed factor: 3 for 0 or any unlisted value, 2 for 1 or 3, and 4 for 2.
        RootActivity activity = WeatherApp.activity();
        Resources res = activity.getResources();
        int type = res.getInteger(ResourceIds.getIntegerResId(activity, "check_screen"));
        switch (type) {
            case 0: // normal
            {
                gridScale = 3.0f;
                marginScale = 3.0f;
                Logger.logError("screen: normal " + textScale);
                break;
            }
            case 1: // large
            case 3: {
                gridScale = 2.0f;
                marginScale = 2.0f;
                Logger.logError("screen: large " + textScale);
                break;
            }
            case 2: // xlarge
            {
                gridScale = 4.0f;
                marginScale = 4.0f;
                Logger.logError("screen: xlarge " + textScale);
                break;
            }
            default: {
                gridScale = 3.0f;
                marginScale = 3.0f;
            }
        }
    }

    /**
     * Scales a header row, looking up header_layer and then header_layout. When one exists, that
     * container is scaled, item_text_0 gets its text size, size and margins scaled, and item_text
     * gets only its margins. Otherwise the item_layer form treats up and down the same way, with
     * margins only for item_up and item_down. Text views are found from view, not from the
     * container.
     */
    public static void scaleHeaderLayout(RelativeLayout view, float scaledDensity) {
        ScreenScale.computeScaleFactor();

        if (view == null)
            return;
        RelativeLayout header_layer = (RelativeLayout) view.findViewById(ResourceIds.getIdResId("header_layer"));
        if (header_layer == null)
            header_layer = (RelativeLayout) view.findViewById(ResourceIds.getIdResId("header_layout"));
        if (header_layer != null) {
            ScreenScale.scaleRelativeLayout(header_layer, scaledDensity);
            TextView item_text_0 = (TextView) view.findViewById(ResourceIds.getIdResId("item_text_0"));
            ScreenScale.scaleTextSize(item_text_0, scaledDensity);
            ScreenScale.scaleTextView(item_text_0, scaledDensity);
            TextView item_text = (TextView) view.findViewById(ResourceIds.getIdResId("item_text"));
            ScreenScale.scaleTextMargins(item_text, scaledDensity);
        } else {
            RelativeLayout item_layer = (RelativeLayout) view.findViewById(ResourceIds.getIdResId("item_layer"));
            if (item_layer != null) {
                ScreenScale.scaleRelativeLayout(item_layer, scaledDensity);
                TextView up = (TextView) view.findViewById(ResourceIds.getIdResId("up"));
                ScreenScale.scaleTextSize(up, scaledDensity);
                ScreenScale.scaleTextView(up, scaledDensity);
                TextView down = (TextView) view.findViewById(ResourceIds.getIdResId("down"));
                ScreenScale.scaleTextSize(down, scaledDensity);
                ScreenScale.scaleTextView(down, scaledDensity);
                TextView item_up = (TextView) view.findViewById(ResourceIds.getIdResId("item_up"));
                ScreenScale.scaleTextMargins(item_up, scaledDensity);
                TextView item_down = (TextView) view.findViewById(ResourceIds.getIdResId("item_down"));
                ScreenScale.scaleTextMargins(item_down, scaledDensity);
            }
        }
    }

    /**
     * 文字大小調整
     */
    public static void scaleTextSize(TextView textView, float density) {
        // Sets the text size to the current pixel size / density × 4 × textScale, in sp, the unit
        // TextView.setTextSize(float) uses. Example: 48 px at density 3 with textScale 0.25 gives
        // 48 / 3 × 4 × 0.25 = 16 sp.
        if (textView == null)
            return;
        float textSize = textView.getTextSize()/density*4;
        textView.setTextSize(textSize * textScale);
    }

    /**
     * Rescales all four margins as margin / density × marginScale, truncated; negative margins are
     * scaled too. Example: 30 px at density 3 with marginScale 2 gives 20 px. The params must be
     * RelativeLayout.LayoutParams, since this cast is not caught.
     */
    public static void scaleTextMargins(TextView textView, float density) {
        if (textView == null)
            return;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.topMargin = (int) (layoutParams.topMargin / density * marginScale);
        layoutParams.bottomMargin = (int) (layoutParams.bottomMargin/ density * marginScale);
        layoutParams.rightMargin = (int) (layoutParams.rightMargin / density * marginScale);
        layoutParams.leftMargin = (int) (layoutParams.leftMargin / density * marginScale);
    }

    public static void scaleTextView(TextView textView, float density) {
        if (textView == null)
            return;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // Only positive sizes are scaled, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 keep their
        // meaning.
        if (layoutParams.height > 0)
            layoutParams.height = (int) (layoutParams.height / density * gridScale);
        if (layoutParams.width > 0)
            layoutParams.width = (int) (layoutParams.width / density * gridScale);
        scaleTextMargins(textView, density);
    }

    /**
     * Uses the same size and margin rule for a RelativeLayout whose params are LinearLayout's. Any
     * other params type fails the cast, which is logged, and nothing changes. This is the last
     * step of scaleRelativeLayout's fallback chain.
     */
    public static void scaleLinearLayout(RelativeLayout view, float density) {
        if (view == null)
            return;

        LinearLayout.LayoutParams layoutParams;
        try {
            layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        } catch (Exception ex) {
            Logger.logError("e:" + ex.getMessage());
            return;
        }
        if (layoutParams.height > 0)
            layoutParams.height = (int) (layoutParams.height / density * gridScale);
        if (layoutParams.width > 0)
            layoutParams.width = (int) (layoutParams.width / density * gridScale);
        layoutParams.topMargin = (int) (layoutParams.topMargin / density * marginScale);
        layoutParams.bottomMargin = (int) (layoutParams.bottomMargin / density * marginScale);
        layoutParams.rightMargin = (int) (layoutParams.rightMargin / density * marginScale);
        layoutParams.leftMargin = (int) (layoutParams.leftMargin / density * marginScale);
    }

    /**
     * Handles RecyclerView.LayoutParams. Any other type falls through to scaleLinearLayout before
     * the failure is logged.
     */
    public static void scaleRecyclerLayout(RelativeLayout view, float density) {
        if (view == null)
            return;

        RecyclerView.LayoutParams layoutParams;
        try {
            layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        } catch (Exception ex) {
            scaleLinearLayout(view, density);
            Logger.logError("e:" + ex.getMessage());
            return;
        }
        if (layoutParams.height > 0)
            layoutParams.height = (int) (layoutParams.height / density * gridScale);
        if (layoutParams.width > 0)
            layoutParams.width = (int) (layoutParams.width / density * gridScale);
        layoutParams.topMargin = (int) (layoutParams.topMargin / density * marginScale);
        layoutParams.bottomMargin = (int) (layoutParams.bottomMargin / density * marginScale);
        layoutParams.rightMargin = (int) (layoutParams.rightMargin / density * marginScale);
        layoutParams.leftMargin = (int) (layoutParams.leftMargin / density * marginScale);
    }

    /**
     * Tries RelativeLayout.LayoutParams first, then RecyclerView's and then LinearLayout's through
     * the fallback chain, so the view's params type decides which branch edits them. Example: a
     * 300 px height at scaledDensity 3 stays 300 with gridScale 3 and becomes 200 with gridScale
     * 2.
     */
    public static void scaleRelativeLayout(RelativeLayout view, float scaledDensity) {
        if (view == null)
            return;

        RelativeLayout.LayoutParams layoutParams = null;
        try {
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        } catch (Exception ex) {
            scaleRecyclerLayout(view, scaledDensity);
            return;
        }
        if (layoutParams.height > 0)
            layoutParams.height = (int) (layoutParams.height / scaledDensity * gridScale);
        if (layoutParams.width > 0)
            layoutParams.width = (int) (layoutParams.width / scaledDensity * gridScale);
        layoutParams.topMargin = (int) (layoutParams.topMargin / scaledDensity * marginScale);
        layoutParams.bottomMargin = (int) (layoutParams.bottomMargin/ scaledDensity * marginScale);
        layoutParams.rightMargin = (int) (layoutParams.rightMargin / scaledDensity * marginScale);
        layoutParams.leftMargin = (int) (layoutParams.leftMargin / scaledDensity * marginScale);
    }

    /**
     * Only height and width are scaled, since AbsListView.LayoutParams has no margin fields. A
     * failed cast is logged and leaves the view unchanged.
     */
    public static void scaleListLayout(RelativeLayout view, float density) {
        if (view == null)
            return;

        AbsListView.LayoutParams layoutParams = null;
        try {
            layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
        } catch (Exception ex) {
            Logger.logError("e:" + ex.getMessage());
            return;
        }
        if (layoutParams.height > 0)
            layoutParams.height = (int) (layoutParams.height / density * gridScale);
        if (layoutParams.width > 0)
            layoutParams.width = (int) (layoutParams.width / density * gridScale);
    }

    /**
     * Used by scaleImageView when the image's params are not RelativeLayout's. There is no null
     * check or catch here, so params of neither type throw ClassCastException to the caller.
     */
    public static void scaleImageLayout(ImageView view, float density) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams.height > 0)
            layoutParams.height = (int) (layoutParams.height / density * gridScale);
        if (layoutParams.width > 0)
            layoutParams.width = (int) (layoutParams.width / density * gridScale);

        layoutParams.topMargin = (int) (layoutParams.topMargin / density * marginScale);
        layoutParams.bottomMargin = (int) (layoutParams.bottomMargin/ density * marginScale);
        layoutParams.rightMargin = (int) (layoutParams.rightMargin / density * marginScale);
        layoutParams.leftMargin = (int) (layoutParams.leftMargin / density * marginScale);
    }

    /**
     * Scales an ImageView's size with gridScale and its margins with marginScale after
     * computeScaleFactor has run. A null view returns unchanged, and so does a zero density, since
     * each division would otherwise give an infinite or NaN value.
     */
    public static void scaleImageView(ImageView view, float scaledDensity) {
        ScreenScale.computeScaleFactor();
        if (view == null)
            return;

        if (scaledDensity == 0)
            return;

        RelativeLayout.LayoutParams layoutParams = null;
        try {
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        }
        catch (Exception ignore) {
            scaleImageLayout(view, scaledDensity);
            return;
        }

        if (layoutParams.height > 0)
            layoutParams.height = (int) (layoutParams.height / scaledDensity * gridScale);
        if (layoutParams.width > 0)
            layoutParams.width = (int) (layoutParams.width / scaledDensity * gridScale);

        layoutParams.topMargin = (int) (layoutParams.topMargin / scaledDensity * marginScale);
        layoutParams.bottomMargin = (int) (layoutParams.bottomMargin/ scaledDensity * marginScale);
        layoutParams.rightMargin = (int) (layoutParams.rightMargin / scaledDensity * marginScale);
        layoutParams.leftMargin = (int) (layoutParams.leftMargin/ scaledDensity * marginScale);
    }

    /**
     * Sets the font when one is given, then converts the text size as scaleTextSize does: pixel
     * size / scaledDensity × 4 × textScale, in sp. A zero density stops after the font change. The
     * view must not be null.
     */
    public static void applyFontAndScale(TextView view, Typeface font, float scaledDensity) {
        if (font != null)
            view.setTypeface(font);

        if (scaledDensity == 0)
            return;

        view.setTextSize(view.getTextSize()/scaledDensity*4 * textScale);
    }

    /**
     * Unlike applyFontAndScale, this ignores the view's current text size: the new size is
     * scaledDensity × textScale in sp. The view must be a TextView, or the cast throws
     * ClassCastException. A zero density leaves the size unchanged.
     */
    public static void applyFontToView(View view, Typeface font, float scaledDensity) {
        if (font != null)
            ((TextView)view).setTypeface(font);

        if (scaledDensity != 0) {
            float selfFontScale = textScale;
            float scale = scaledDensity * selfFontScale;
            ((TextView)view).setTextSize(scale);
        }
    }
}
