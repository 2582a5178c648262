/*
 * Draws the strip under the header bar: the formatted date on the left and, when the chosen hour
 * has a nonzero precipitation chance, the percentage with a small mark on the right, then shows or
 * hides the alert icon. onAttachedToWindow sizes the view, its parent and the alert icon for the
 * device mode and sets the shared static metrics. updateMetrics can later recompute those metrics,
 * and BarInfo reads one of them through getTopOffset. onDraw picks one of three drawing variants.
 * Each variant reads the selected city, walks from today's index to the next hour to pick an
 * hourly forecast entry, and ends by calling updateAlert.
 */
package app.Screens.Items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ada.drawable.DrawableCache;
import ada.log.Logger;

import ada.Addons.FontLoader;

import app.RootActivity;
import app.ResourceIds;
import app.ScreenNav;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter2;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BarInfoDownImage extends AppCompatImageView {

    /**
     * Reused by every draw; each call resets the paint's alignment, colour, typeface and size
     * before measuring.
     */
    Rect textBounds = new Rect();
    Paint paint = new Paint();
    /**
     * X position of the right edge for right-aligned text: the full screen width after attach,
     * reduced by icon plus button width when updateMetrics runs on a legacy device.
     */
    static int rightEdge;
    /**
     * Tab height, used as the parent's top margin and read by BarInfo as the base offset of the
     * lower panel.
     */
    static int topOffset;
    /**
     * Base scale that multiplies every size and offset in this class.
     */
    static float scale;
    /**
     * Static and found in onAttachedToWindow, so updateAlert depends on some instance having been
     * attached first.
     */
    static ImageView alertIcon = null;

    public static int getTopOffset() {
        return topOffset;
    }


    public BarInfoDownImage(Context context) {
        super(context);
    }

    // standard constructor for layout XML inflation
    public BarInfoDownImage(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public BarInfoDownImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * The icon is hidden and made unclickable when the city has no alerts or alerts are turned off
     * in settings; otherwise it is shown with a fresh click listener.
     */
    public void updateAlert(final Context c, WeatherData d) {

        boolean invisible = false;

        if(invisible == false && d.hasAlerts() == false)
            invisible = true;

        if (invisible == false && SettingsStore.isAlerts(c) == false)
            invisible = true;


        if (invisible == true) {
            alertIcon.setAlpha(0F);
            alertIcon.setOnClickListener(null);
            return;
        }


        alertIcon.setAlpha(1F);
        alertIcon.setOnClickListener(null);
        // The click checks the same two conditions again against the city selected at click time.
        // It opens the alerts screen only if both still hold and hides the icon otherwise.
        alertIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    RootActivity ac = WeatherApp.activity();

                    if (ac == null)
                        return;


                    // The city is read again here, so it may differ from the one passed to
                    // updateAlert when the listener was set.
                    WeatherData d = SavedCities.getSelectedCity(ac);

                    if (d != null) {
                        boolean invisible = false;

                        if(invisible == false && d.hasAlerts() == false)
                            invisible = true;

                        if (invisible == false && SettingsStore.isAlerts(ac) == false)
                            invisible = true;

                        if (invisible == false) {
                            WeatherApp.showScreen(ScreenNav.ScreenType.SCREEN_ALERTS_IN, true);
                        } else {
                            alertIcon.setAlpha(0F);
                            alertIcon.setOnClickListener(null);
                        }
                    }
                } catch (Exception | OutOfMemoryError e) {
                }

            }
        });
    }


    /**
     * Called from BarInfo.updateMargins on idle devices. Legacy devices leave room for the icon
     * and button on the right; for example, screen 1080, icon 48 and button 96 give rightEdge 936.
     * Other devices use the full screen size, and topOffset and scale are the same in both
     * branches.
     */
    public static void updateMetrics(){
        int buttonw = ScreenScale.getIconHeight()+ ScreenScale.getButtonSize();
        if(WeatherUtils.isLegacyDevice() == true){
            rightEdge = ScreenScale.getScreenSize() - buttonw;
            topOffset = ScreenScale.getTabHeight();
            scale = ScreenScale.getBaseScale();
        }
        else{
            rightEdge = ScreenScale.getScreenSize();
            topOffset = ScreenScale.getTabHeight();
            scale = ScreenScale.getBaseScale();
        }
    }



    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        try {

            // Resets rightEdge to the full width, so a narrowed value from updateMetrics holds
            // only until the next attach.
            rightEdge = ScreenScale.getScreenSize();
            topOffset = ScreenScale.getTabHeight();
            scale = ScreenScale.getBaseScale();

            RelativeLayout.LayoutParams rlp =
                    (RelativeLayout.LayoutParams) this.getLayoutParams();


            // Non-idle devices use the row height and idle ones the tab height.
            if (WeatherUtils.isDeviceIdle() == false) {
                rlp.height = ScreenScale.getRowHeight();
            } else {

                rlp.height = ScreenScale.getTabHeight();
            }

            this.setLayoutParams(rlp);

            RelativeLayout parent = (RelativeLayout) this.getParent();

            RelativeLayout.LayoutParams parentParams =
                    (RelativeLayout.LayoutParams) parent.getLayoutParams();

            //margin for header section
            parentParams.topMargin = topOffset;


            // Pushes the parent below the header by topOffset.
            parent.setLayoutParams(parentParams);

            // The alert icon is a sibling in the same parent, found by "home_alert".
            alertIcon = (ImageView) ((RelativeLayout) this.getParent()).findViewById(ResourceIds.getIdResId("home_alert"));

            RelativeLayout.LayoutParams rlp2 =
                    (RelativeLayout.LayoutParams) alertIcon.getLayoutParams();

            int alertPad;


            // Non-idle devices and legacy idle devices share the large layout; other idle devices
            // get about half the padding and width. With scale 1.5 the large layout gives padding
            // 99, width 270, top 42 and right -45.
            if (WeatherUtils.isDeviceIdle() == false) {

                alertPad = (int) (scale * 66);
                rlp2.width = (int) (scale * 180);
                rlp2.topMargin = (int) (scale * 28);
                rlp2.rightMargin = (int) (scale * - 30);

            } else {

                WeatherUtils.getStatusBarHeight();

                if (WeatherUtils.isLegacyDevice() == true) {

                    alertPad = (int) (scale * 66);
                    rlp2.width = (int) (scale * 180);
                    rlp2.topMargin = (int) (scale * 28);
                    rlp2.rightMargin = (int) (scale * - 30);


                } else {

                    alertPad = (int) (scale * 33);
                    rlp2.width = (int) (scale * 88);
                    rlp2.topMargin = (int) (scale * 2);
                    rlp2.rightMargin = (int) (scale * - 20);


                }
            }

            // Equal padding on all four sides shrinks the drawn image inside the icon's touch
            // area.
            alertIcon.setPadding(alertPad, alertPad, alertPad, alertPad);
            alertIcon.setLayoutParams(rlp2);



        } catch (Exception e) {
            Logger.logError("e:" + e.getMessage());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {


        // Non-idle devices draw the large portrait strip; idle devices draw the wide variant on
        // legacy devices and the compact one otherwise.
        if (WeatherUtils.isDeviceIdle() == false)
            drawPortrait(canvas);
        else
            if (WeatherUtils.isLegacyDevice() == true) {
                drawWide(canvas);
            }
            else {
                drawCompact(canvas);
            }
    }

    /**
     * Large variant: 36-unit text with its baseline at 64 units, the date inset 12 units, the
     * percentage inset 26 units from rightEdge, and a 30-unit mark.
     */
    void drawPortrait(Canvas canvas) {

        try {

            RootActivity ac = WeatherApp.activity();

            if (ac == null)
                return;

            WeatherData wd = SavedCities.getSelectedCity(ac);

            // Nothing is drawn and the alert icon is not updated when there is no activity or
            // selected city.
            if (wd == null) return;


            FontLoader.getRegularFont(ac);
            Typeface light = FontLoader.getLightFont(ac);
            FontLoader.getThinFont(ac);
            FontLoader.getMediumFont(ac);


            canvas.drawColor(0x0);

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            String text = WeatherFormatter2.formatWithPattern(ac, wd, "EEE. d MMMM");

            // A doubled dot collapses to one and every remaining dot becomes a comma, so "Mon.. 5
            // June" becomes "Mon, 5 June".
            text = text.replace("..", ".").replace(".", ",");

           paint.setTextAlign(Paint.Align.LEFT);

            paint.setColor(0xffffffff);
            paint.setTypeface(light);
            paint.setTextSize((int) (scale * 36.0));
            paint.getTextBounds(text, 0, text.length(), textBounds);

            // Subtracting textBounds.left puts the first glyph's ink exactly at the inset rather
            // than at the text origin.
            canvas.drawText(text, 12* scale - textBounds.left, 64* scale, paint);


            // A "--" result leaves the hour at 0; any other result must parse as an integer.
            String c = WeatherFormatter2.formatCurrentTime(ac, wd, 3);

            int in_h = 0;
            if (c.equalsIgnoreCase("--") == false) {
                in_h = Integer.parseInt(c);

            }

            //find closest to today date
            int index = WeatherFormatter2.ForecastFormatter.findTodayIndex(wd, ac);

            //today is selected as 0
            int d13 = 0;
            // Counts steps forward from today's index, wrapping at 24, until it reaches the hour
            // after the current one, then takes one less, clamped to 0. For example, index 5 and
            // hour 9 give target 10 and five steps, so entry 4 is used. If the index already
            // equals the target, entry 0 is used.
            int dh13 = (in_h + 1) % 24;

            //sequential index traverse
            while (index != dh13) {
                d13++;
                index++;
                index = index % 24;
            }

            d13--;

            d13 = d13 < 0 ? 0 : d13;

            ArrayList<HashMap<String, String>> hourly = wd.getForecast48();

            if (hourly != null && hourly.size() > 0) {

                // d13 is used directly as the position in the hourly list.
                HashMap<String, String> map = hourly.get(d13);


                String rain = map.get("precip_prob");


                // Nothing is drawn on the right when precip_prob is missing, blank or exactly "0".
                if (WeatherUtils.isBlank(rain) == false
                        && rain.equalsIgnoreCase("0") == false) {


                    String d = WeatherFormatter2.ForecastFormatter
                            .getTodayDescriptionLocalized(ac, wd, false);

                    int positive = 0;

                    // The localized description is parsed as a number; below 32 selects -1,
                    // otherwise 1. adjustForIconName may then change that value from the entry's
                    // data. -1 and 1 pick the two mark drawables, and any other value draws no
                    // mark.
                    float fdec = Float.parseFloat(d);

                    if (fdec < 32) {
                        positive = -1;
                    } else {
                        positive = 1;
                    }

                    String withP = rain + "%";

                   paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setColor(Color.parseColor("#cdf3ff"));
                    paint.setTypeface(light);


                    paint.setTextSize((int) (scale * 36.0));
                    paint.getTextBounds(withP, 0, withP.length(), textBounds);

                    // Right-aligned, so the percentage ends 26 units left of rightEdge on the same
                    // baseline as the date.
                    canvas.drawText(withP, rightEdge - 26 * scale - textBounds.left, 64* scale, paint);

                    positive = WeatherUtils.adjustForIconName(map, positive);

                    Drawable mark = null;

                    if (positive == -1) {

                        mark = DrawableCache.loadSystemResourceDrawable(ac, "___48s");

                    }

                    if (positive == 1) {

                        mark = DrawableCache.loadSystemResourceDrawable(ac, "___48r");
                    }


                    if (mark != null) {

                        float markw = 30 * scale;
                        float markh = 30 * scale;

                        // Places the mark left of the text with a 13-unit gap and its bottom on
                        // the baseline. For example, scale 1, rightEdge 1080, bounds left 2 and
                        // width 60 give posx = 1080 - 26 - 2 - 60 - 30 - 13 = 949 and posy = 34.
                        float posx = rightEdge - 26 * scale - textBounds.left - textBounds.width() - markw - 13 * scale;
                        float posy = 64 * scale - markh;


                        mark.setBounds((int) posx, (int) posy, (int) (posx + markw), (int) (posy + markh));
                        mark.draw(canvas);
                    }
                }
            }

            //draw alert
            try {
                // Runs in its own try block, so a failure here is logged without affecting what
                // was already drawn.
                updateAlert(ac, wd);

            } catch (Exception e) {
                Logger.logError("E:" + e.getMessage());

            }


        } catch (Exception ex) {

        }
    }

    /**
     * Compact variant with the same steps as drawPortrait at smaller sizes: 20-unit text, baseline
     * at 18 units, date inset 10, percentage inset 11.3 from rightEdge, and a 17-unit mark with a
     * 3.6 gap.
     */
    void drawCompact(Canvas canvas) {
        try {
            RootActivity ac = WeatherApp.activity();

            if (ac == null)
                return;

            WeatherData wd = SavedCities.getSelectedCity(ac);

            if (wd == null) return;

            Typeface light = FontLoader.getLightFont(ac);


            canvas.drawColor(0x0);

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            String text = WeatherFormatter2.formatWithPattern(ac, wd, "EEE. d MMMM");

            text = text.replace("..", ".").replace(".", ",");

           paint.setTextAlign(Paint.Align.LEFT);

            paint.setColor(0xffffffff);
            paint.setTypeface(light);
            paint.setTextSize((int) (scale * 20.0));
            paint.getTextBounds(text, 0, text.length(), textBounds);

            canvas.drawText(text, 10* scale - textBounds.left, 18* scale, paint);

            String c = WeatherFormatter2.formatCurrentTime(ac, wd, 3);

            int in_h = 0;
            if (c.equalsIgnoreCase("--") == false) {
                in_h = Integer.parseInt(c);

            }

            //find closest to today date
            int index = WeatherFormatter2.ForecastFormatter.findTodayIndex(wd, ac);

            //today is selected as 0
            int d13 = 0;
            // Same hourly index walk as in drawPortrait, giving the entry just before the hour
            // after the current one.
            int dh13 = (in_h + 1) % 24;

            //sequential index traverse
            while (index != dh13) {
                d13++;
                index++;
                index = index % 24;
            }

            d13--;

            d13 = d13 < 0 ? 0 : d13;

            ArrayList<HashMap<String, String>> hourly = wd.getForecast48();

            if (hourly != null && hourly.size() > 0) {

                HashMap<String, String> map = hourly.get(d13);


                String rain = map.get("precip_prob");


                if (WeatherUtils.isBlank(rain) == false
                        && rain.equalsIgnoreCase("0") == false) {


                    String d = WeatherFormatter2.ForecastFormatter
                            .getTodayDescriptionLocalized(ac, wd, false);

                    int positive = 0;

                    // Same sign choice as in drawPortrait: below 32 gives -1, otherwise 1, before
                    // adjustForIconName.
                    float fdec = Float.parseFloat(d);

                    if (fdec < 32) {
                        positive = -1;
                    } else {
                        positive = 1;
                    }

                    String withP = rain + "%";

                   paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setColor(Color.parseColor("#cdf3ff"));
                    paint.setTypeface(light);


                    paint.setTextSize((int) (scale * 20.0));
                    paint.getTextBounds(withP, 0, withP.length(), textBounds);

                    canvas.drawText(
                            withP,
                            rightEdge - 11.3f * scale - textBounds.left,
                            18f* scale,
                            paint
                    );

                    positive = WeatherUtils.adjustForIconName(map, positive);

                    Drawable mark = null;

                    if (positive == -1) {

                        mark = DrawableCache.loadSystemResourceDrawable(ac, "___48s");

                    }

                    if (positive == 1) {

                        mark = DrawableCache.loadSystemResourceDrawable(ac, "___48r");
                    }


                    if (mark != null) {

                        float markw = 17f * scale;
                        float markh = 17f * scale;

                        // For example, scale 2, rightEdge 1080, bounds left 1 and width 50 give
                        // posx = 1080 - 22.6 - 1 - 50 - 34 - 7.2 = 965.2, cast to 965, and posy =
                        // 36 - 34 = 2.
                        float posx = rightEdge - 11.3f * scale - textBounds.left - textBounds.width() - markw - 3.6f * scale;
                        float posy = 18f* scale - markh;


                        mark.setBounds((int) posx, (int) posy, (int) (posx + markw), (int) (posy + markh));
                        mark.draw(canvas);
                    }
                }
            }

            //draw alert
            try {
                updateAlert(ac, wd);

            } catch (Exception e) {
                Logger.logError("E:" + e.getMessage());

            }


        } catch (Exception ex) {

        }
    }

    /**
     * Draws exactly as drawCompact does; on screen the two differ only through rightEdge, which
     * updateMetrics narrows on legacy devices.
     */
    void drawWide(Canvas canvas) {
        try {
            RootActivity ac = WeatherApp.activity();

            if (ac == null)
                return;

            WeatherData wd = SavedCities.getSelectedCity(ac);

            if (wd == null) return;

            Typeface light = FontLoader.getLightFont(ac);


            canvas.drawColor(0x0);

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            String text = WeatherFormatter2.formatWithPattern(ac, wd, "EEE. d MMMM");

            text = text.replace("..", ".").replace(".", ",");

           paint.setTextAlign(Paint.Align.LEFT);

            paint.setColor(0xffffffff);
            paint.setTypeface(light);
            paint.setTextSize((int) (scale * 20.0));
            paint.getTextBounds(text, 0, text.length(), textBounds);

            canvas.drawText(text, 10* scale - textBounds.left, 18* scale, paint);

            String c = WeatherFormatter2.formatCurrentTime(ac, wd, 3);

            int in_h = 0;
            if (c.equalsIgnoreCase("--") == false) {
                in_h = Integer.parseInt(c);

            }

            //find closest to today date
            int index = WeatherFormatter2.ForecastFormatter.findTodayIndex(wd, ac);

            //today is selected as 0
            int d13 = 0;
            int dh13 = (in_h + 1) % 24;

            //sequential index traverse
            while (index != dh13) {
                d13++;
                index++;
                index = index % 24;
            }

            d13--;

            d13 = d13 < 0 ? 0 : d13;

            ArrayList<HashMap<String, String>> hourly = wd.getForecast48();

            if (hourly != null && hourly.size() > 0) {

                HashMap<String, String> map = hourly.get(d13);


                String rain = map.get("precip_prob");


                if (WeatherUtils.isBlank(rain) == false
                        && rain.equalsIgnoreCase("0") == false) {


                    String d = WeatherFormatter2.ForecastFormatter
                            .getTodayDescriptionLocalized(ac, wd, false);

                    int positive = 0;

                    float fdec = Float.parseFloat(d);

                    if (fdec < 32) {
                        positive = -1;
                    } else {
                        positive = 1;
                    }

                    String withP = rain + "%";

                   paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setColor(Color.parseColor("#cdf3ff"));
                    paint.setTypeface(light);


                    paint.setTextSize((int) (scale * 20.0));
                    paint.getTextBounds(withP, 0, withP.length(), textBounds);

                    canvas.drawText(
                            withP,
                            rightEdge - 11.3f * scale - textBounds.left,
                            18f* scale,
                            paint
                    );

                    positive = WeatherUtils.adjustForIconName(map, positive);

                    Drawable mark = null;

                    if (positive == -1) {

                        mark = DrawableCache.loadSystemResourceDrawable(ac, "___48s");

                    }

                    if (positive == 1) {

                        mark = DrawableCache.loadSystemResourceDrawable(ac, "___48r");
                    }


                    if (mark != null) {

                        float markw = 17f * scale;
                        float markh = 17f * scale;

                        float posx = rightEdge - 11.3f * scale - textBounds.left - textBounds.width() - markw - 3.6f * scale;
                        float posy = 18f* scale - markh;


                        mark.setBounds((int) posx, (int) posy, (int) (posx + markw), (int) (posy + markh));
                        mark.draw(canvas);
                    }
                }
            }

            //draw alert
            try {
                updateAlert(ac, wd);

            } catch (Exception e) {
                Logger.logError("E:" + e.getMessage());

            }


        } catch (Exception ex) {

        }
    }



}
