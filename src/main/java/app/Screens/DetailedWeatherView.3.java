/*
 * Paints a detailed panel for one forecast hour straight onto a Canvas, using a fixed 845dp-wide
 * layout scaled by density. The single static method reads one hour's string map from the
 * WeatherData hourly list and draws three sections in a fixed order. First comes a description
 * block cut to three lines. Next come five rounded cards for comfort, humidity, wind, dew point
 * and visibility, and last come four status bars for UV, geomagnetic index, air quality and sun
 * times. One Paint, RectF and Rect are reused by every section, so each section sets its own
 * style, alignment, typeface, size and color before drawing. Icons whose lookup returns null are
 * skipped, and every canvas translation or rotation is undone after its icon, so later coordinates
 * stay absolute.
 */
package app.Screens;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.RelativeLayout;
import app.WeatherApp;
import app.ResourceIds;
import app.city.WeatherData;
import app.city.WeatherFormatter;
import app.city.WeatherFormatter2;
import app.util.Clock;
import app.util.WeatherUtils;
import app.Widget.Widgets.colors.ColorPicker;
import ada.Addons.FontLoader;
import ada.drawable.DrawableCache;
import ada.sun.geo.GeoPoint;
import ada.sun.LocalTimeConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * A RelativeLayout subclass with only a context constructor; the drawing is in the nested static
 * DetailsPainter and needs no instance of this view.
 */
public class DetailedWeatherView extends RelativeLayout {

    public DetailedWeatherView(Context context) {
        super(context);
    }

    /**
     * Holds the static painting routine; all geometry, paints and text are locals of each call, so
     * separate calls share no state.
     */
    public static class DetailsPainter {

        /**
         * Draws the whole panel for the hour at position, multiplying every dp constant by
         * density. A null hour map returns before anything is drawn. Missing keys mostly fall back
         * to "--" or empty text. The comfort, dew point, visibility, UV, KP and air values go
         * through Integer.parseInt, so any that is not an integer throws NumberFormatException out
         * of the method and leaves the panel partly drawn.
         */
        public static void drawDetails2(Canvas canvas, Context context, WeatherData weatherData, int position, float density) {

            // Load hourly weather
            HashMap<String, String> hourlyWeather = (HashMap<String, String>) weatherData.getHourlyList().get(position);
            // Nothing is drawn for a null hour, so the caller's canvas is left untouched.
            if (hourlyWeather == null) {
                return;
            }

            // The regular face is used for titles, the description and sun times, the light face
            // for the large values, and the bold face only for the sunrise and sunset captions.
            Typeface robotoThin = FontLoader.getRegularFont(context);
            Typeface robotoLight = FontLoader.getLightFont(context);
            Typeface robotoBold = FontLoader.getBoldFont(context);

            // Horizontal layout uses this fixed logical width, not the canvas's real size; at
            // density 2 it is 1690 px, and the cards and bars are spread to fill it.
            float canvasWidth = 845 * density;

            // Paint
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Removes any shadow layer, so text and cards are drawn flat.
            paint.clearShadowLayer();


            // --- DESCRIPTION ---

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(robotoThin);
            paint.setTextSize(20 * density);
            paint.setColor(Color.BLACK);
            // 36dp on each side of the description; the same value is reused later as the drop
            // from the card center to the value baseline.
            float margin = 36 * density;

            String description = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(hourlyWeather.get("description"));

            // Staticlayout
            TextPaint textPaint = new TextPaint(paint);
            // At density 1 this gives 845 - 36 - 36 = 773 px of wrapping width.
            int layoutWidth = (int)(canvasWidth-margin-margin);
            // Height of the band above the cards that holds the description; the wrapped block is
            // centered vertically inside it.
            int blockHeight = (int)(84 * density);
            // Wraps with a 0.9 line-spacing multiplier, no added spacing and includePad false, so
            // the height counts only the text lines.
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
            // save/restore brackets the shift, so the cards below use untranslated coordinates.
            // The shift uses integer division and centers the block in the 84dp band; for example,
            // a 60px layout at density 1 moves down (84 - 60) / 2 = 12px.
            canvas.save();
            // The x origin moves to the horizontal center of the 845dp width.
            canvas.translate((canvasWidth) / 2, (blockHeight - layoutHeight) / 2);
            staticLayout.draw(canvas);
            canvas.restore();


            // --- CARDS ---

            float cardHalfWidth = 67 * density;
            // Cards are 134dp wide and 109dp tall, measured from their centers.
            float cardHalfHeight = 54.5f * density;
            float margin1 = 48 * density;
            // Shared vertical center of all five cards; the icon, title and value rows are placed
            // relative to it.
            float cardY = 143.5f * density;
            // Distance between the centers of neighbouring cards
            float cardStep = cardHalfWidth + cardHalfWidth + (canvasWidth - margin1 * 2 - cardHalfWidth * 10) / 4;

            // Five 134dp cards sit between 48dp margins, and the leftover width is split into four
            // equal gaps. At density 1 the gap is (845 - 96 - 670) / 4 = 19.75 and the step is
            // 153.75. That puts the centers at 115, 268.75, 422.5, 576.25 and 730, so the last
            // card's right edge lands at 797 = 845 - 48.
            float card1X = margin1 + cardHalfWidth;
            float card2X = card1X + cardStep;
            float card3X = card2X + cardStep;
            float card4X = card3X + cardStep;
            float card5X = card4X + cardStep;

            RectF rect = new RectF();
            // The corner radius is cut to whole pixels, as the int cast shows.
            int cardCorners = (int)(11 * density);
            float stroke = 1 * density;
            int stroke_color = Color.parseColor("#B4B4B4");  // Card stroke
            float bigSize = 30 * density;
            // Icons are squares as tall as the large text size, 30dp, cut to whole pixels.
            int iconHeight = (int) bigSize;
            float iconGap = 6 * density;
            // Icons are centered 24dp above the card center. Titles sit 6dp below it (nameY) and
            // values 36dp below it (valueY).
            float iconY = cardY - (24 * density);
            float valueY = cardY + margin;
            Rect textBounds = new Rect();
            float nameY = cardY + iconGap;
            float smallSize = 12 * density;
            // ARGB color with a partial alpha byte, used for every card title.
            int labelColor = Color.parseColor("#88000000");
            float unitSize = 18 * density;

            // One Drawable variable is reused for each card's icon in turn.
            Drawable unitIcon;

            // Card 1 --- COMFORT

            // Bg Card
            int comfortColor = Color.WHITE;
            // comfortValue stays 0 and the card stays white when the formatted comfort is blank.
            int comfortValue = 0;
            String comfort = hourlyWeather.get("comfort");
            // Converted by the temperature formatter before parsing, so the thresholds below apply
            // to the formatter's output, not the raw map value.
            comfort = WeatherFormatter.TemperatureConverter.formatTemperatureValue(comfort, true);
            // Thresholds are checked from highest to lowest and the first match wins. For example,
            // 25 fails > 37 and > 30, then passes > 23 and gets #ffe7c2. A value of -12 lands in
            // the > -17 branch (#eaf4f4), and -40 falls through to the final else.
            if (!WeatherUtils.isBlank(comfort)) {
                comfortValue = Integer.parseInt(comfort);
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
            // The fill goes first and the stroke is drawn over the same rect, so the outline stays
            // on top of the background.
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
            // The icon is tinted black with SRC_ATOP, which keeps its alpha shape. Its bounds are
            // a square of iconHeight centered on card1X, iconY. The filter is cleared after the
            // draw so the drawable doesn't keep the tint for its next use.
            unitIcon = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_comfort");
            if (unitIcon != null) {
                unitIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                unitIcon.setBounds((int) card1X-(iconHeight/2), (int) iconY-(iconHeight/2), (int) card1X+(iconHeight/2), (int) iconY+(iconHeight/2));
                unitIcon.draw(canvas);
                unitIcon.clearColorFilter();
            }

            // Title
            String titleComfort = context.getResources().getString(ResourceIds.getStringResId(context, "key_comfort")).toUpperCase();
            // Titles are centered on the card at the small size in the label color.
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
            // The formatted temperature is parsed. For a negative reading only the digits are
            // kept, so the number stays centered on the card and the minus is drawn on its own to
            // the left. For example, -7 is drawn as "7".
            int comfort_int = Integer.parseInt(value);
            if (comfort_int < 0) {
                value = "" + (-comfort_int);
            }

            // Value
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(robotoLight);
            paint.setTextSize(bigSize);
            // The value uses the light face at 30dp, and its measured bounds are used next to
            // place the degree sign.
            paint.setColor(Color.BLACK);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(value, 0, value.length(), textBounds);
            // Draw
            canvas.drawText(value, card1X, valueY, paint);

            // Degree symbol
            float centerV = textBounds.width()/2f;
            // The degree sign starts half the number's width plus 4dp right of the card center,
            // just past the number. For example, a 34px-wide "25" at density 1 puts it at card1X +
            // 21.
            float diff = 4 * density;
            paint.setTextAlign(Paint.Align.LEFT);
            paint.getTextBounds("°", 0, "°".length(), textBounds);
            canvas.drawText("°", centerV+diff+card1X, valueY, paint);

            // Minus sign
            if (comfort_int < 0) {
                // The minus is right-aligned left of the card center. Its offset comes from
                // textBounds, which at this point holds the degree sign's bounds from the call
                // above, plus the 6dp icon gap.
                float minusOffset = textBounds.width()/2f + iconGap;
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.getTextBounds("-", 0, "-".length(), textBounds);
                canvas.drawText("-", card1X-(minusOffset+textBounds.width()), valueY, paint);
            }



            // Card 2 --- HUMIDITY

            // Bg Card
            paint.setStyle(Paint.Style.FILL);
            // The humidity card always has a white background; only comfort and visibility get
            // value-based colors.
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
            // Humidity is drawn raw with a percent sign added and no formatting; a missing key
            // prints "null%".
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
            // The plain wind icon is drawn first, and the direction arrow is drawn over it at the
            // same center.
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
                // Speed is clamped to 12 only to pick the arrow color, so any speed above 12 gets
                // the color for 12.
                int windSpeedLevel = windSpeedInteger;
                if (windSpeedLevel > 12) {
                    windSpeedLevel = 12;
                }
                int windSpeedColor = WeatherFormatter.WindFormatter.getWindSpeedColor(windSpeedLevel);
                // Angle
                String windDirStr = hourlyWeather.get("wind_dir");
                // The arrow angle is wind_dir plus 180 degrees; with no wind_dir the arrow is
                // drawn unrotated. For example, wind_dir 90 rotates by 270 degrees.
                int windAngle = 0;
                if (windDirStr != null) {
                    windAngle = Integer.parseInt(windDirStr) + 180;
                }
                unitIcon.setColorFilter(windSpeedColor, PorterDuff.Mode.SRC_ATOP);
                // iconHeight / 2 is integer division, so the half-size is a whole pixel count,
                // such as 15 for 30.
                float arrowHalf = iconHeight / 2;
                // Translating to the icon center first makes rotate pivot there, which is why the
                // bounds are centered on the origin. The rotate and translate are undone in
                // reverse order right after; without that, every later drawing would be shifted
                // and turned.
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
            // The short wind label is unescaped from HTML entities and uppercased before it is
            // appended to the title.
            String titleWind2 = "" + org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(hourlyWeather.get("wind_short")).toUpperCase();

            // Value
            String valueWindSpeed = WeatherFormatter.WindFormatter.formatWindSpeed(hourlyWeather.get("wind_speed"), context);
            // The unit label is fetched only for a non-blank speed, so an empty speed also leaves
            // the units empty and drops the gap below.
            String valueWindUnits = "";
            if (!WeatherUtils.isBlank(valueWindSpeed)) {
                valueWindUnits = WeatherFormatter.WindFormatter.getSpeedUnitLabelWithParens(context, false);
            }

            // Both wind title parts are joined with a space and centered on one line.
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

            // Speed and unit are laid out as one centered group: the speed is measured at 30dp,
            // the unit at 18dp, plus a 10dp gap when a unit exists. For example, at density 1 a
            // 20px speed and 40px unit give a 70px group.
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(robotoLight);
            paint.setTextSize(bigSize);
            paint.setColor(Color.BLACK);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(valueWindSpeed, 0, valueWindSpeed.length(), textBounds);
            float valueWidth = textBounds.width();
            paint.setTextSize(unitSize);
            paint.getTextBounds(valueWindUnits, 0, valueWindUnits.length(), textBounds);
            valueWidth += textBounds.width();
            if (!(valueWindUnits.equalsIgnoreCase(""))) {
                valueWidth += 10 * density;
            }
            // Size goes back to 30dp because measuring the unit changed it. The speed starts at
            // card3X minus half the group and the unit ends at card3X plus half, so in the example
            // the group spans card3X - 35 to card3X + 35.
            paint.setTextSize(bigSize);
            float sA = valueWidth/2;
            canvas.drawText(valueWindSpeed, card3X-sA, valueY, paint);

            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(unitSize);
            canvas.drawText(valueWindUnits, card3X+sA, valueY, paint);



            // Card 4 --- DEWPOINT

            // Bg Card
            paint.setStyle(Paint.Style.FILL);
            // The dew point card repeats the comfort layout on a white background: the digits are
            // centered, a degree sign goes to the right and a separate minus to the left.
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
            // The same sign handling as comfort: a negative dew point draws only its digits, and
            // the minus is added later.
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
            // The degree offset is half the number's width plus 4dp, the same as for comfort.
            paint.setTextAlign(Paint.Align.LEFT);
            paint.getTextBounds("°", 0, "°".length(), textBounds);
            canvas.drawText("°", wSize+card4X, valueY, paint);

            // Minus sign
            if (dewpoint_int < 0) {
                // As for comfort, the offset uses textBounds as last set by the degree-sign
                // measurement, plus the 6dp gap.
                float minusOffset = textBounds.width()/2f + iconGap;
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.getTextBounds("-", 0, "-".length(), textBounds);
                canvas.drawText("-", card4X-(minusOffset+textBounds.width()), valueY, paint);
            }



            // Card 5 --- VISIBILITY
            int visibilityColor = Color.WHITE;
            // The visibility background follows the formatter's meter count, checked from > 8000
            // down to > 200. Anything 200 or below, including 0, takes the last color, and a blank
            // string leaves white. For example, 3500 passes > 2000 and gets #ffe1cb.
            int visibilityMeters = 0;

            String visibilityStr = WeatherFormatter.formatVisibilityMeters(hourlyWeather.get("visibility"), context);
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
            String visibilityVMeters = WeatherFormatter.formatRoundedDistance(hourlyWeather.get("visibility"), context);
            // The shown number and unit come from other formatters than the meter count used for
            // the color, so the text and the background can be on different scales.
            String visibilityM = WeatherFormatter.getDistanceUnit(context);

            // Print value
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(robotoLight);
            paint.setTextSize(bigSize);
            paint.setColor(Color.BLACK);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(visibilityVMeters, 0, visibilityVMeters.length(), textBounds);
            float distance = textBounds.width();
            paint.setTextSize(unitSize);
            paint.getTextBounds(visibilityM, 0, visibilityM.length(), textBounds);
            distance += textBounds.width();
            distance += 10 * density;
            // Draw
            paint.setTextSize(bigSize);
            // The number starts half the group left of the card center, and the unit is
            // right-aligned half the group to the right.
            float dim = distance/2;
            canvas.drawText(visibilityVMeters, card5X-dim, valueY, paint);

            // Units
            paint.setTextAlign(Paint.Align.RIGHT);
            // Draw
            paint.setTextSize(unitSize);
            canvas.drawText(visibilityM, card5X+dim, valueY, paint);



            // --- STATUS BARS ---

            float barY = (270.5f * density);
            // Bar labels and values share a baseline 17dp above the bar line at barY.
            float sfoY = (253.5f * density);
            float barWidth = 150 * density;
            float bw2 = barWidth/2f;
            // Each bar drawable is stretched to 150dp wide and 2dp tall around barY.
            float marker_height = 2 * density;
            float mh2 = marker_height/2f;
            // The UV marker is 31dp by 28dp scaled by 0.6, so 18.6 by 16.8 px at density 1; the KP
            // section changes these values for its own marker.
            float iw = 31 * density * 0.6f;
            float iw2 = iw/2f;

            float iconHeight2 = 28 * density;
            float ih2 = iconHeight2 * 0.6f;
            float ih2b = ih2/2f;

            // Four 150dp bars sit between 57dp margins with three equal gaps. At density 1 the gap
            // is (845 - 114 - 600) / 3 ≈ 43.67 and the step ≈ 193.67. That puts the centers at
            // 132, ≈325.67, ≈519.33 and 713, and the last bar ends at 788 = 845 - 57.
            float iconLeft1 = 57 * density;
            // Distance between the centers of neighbouring bars
            float barStep = barWidth + (canvasWidth-iconLeft1*2-4*barWidth)/3;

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
            // For a Russian default language the label is replaced by a fixed string, whatever the
            // resource holds.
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
            // Each bar label is left-aligned at its bar's left edge.
            canvas.drawText(carbonUvPrint, bar1X-bw2, sfoY, paint);

            // The value starts after the label's width plus a 12dp gap (smallSize); this variable
            // is recomputed for the KP and air labels.
            int uvlabelWidth = (int)(textBounds.width()+smallSize);
            // Get value
            String uv = hourlyWeather.get("uv_index");
            // A blank value prints a small "--" in the label color, and no marker is drawn on the
            // bar.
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
                // Spaces are removed before parsing and color lookup, but the original string with
                // any spaces is what gets drawn.
                int uvk = Integer.parseInt(uvValue);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(robotoLight);
                paint.setTextSize(bigSize);
                paint.setColor(ColorPicker.ColorScale.getColorForValue(uvValue));
                // Calculation of the bounding rectangle for the text
                paint.getTextBounds(uv, 0, uv.length(), textBounds);
                canvas.drawText(uv, bar1X-bw2+uvlabelWidth, sfoY, paint);

                // Draw icon
                if (uvk>11) {
                    uvk = 11;
                }
                // Maps 0..11 linearly, so at 0 the marker's left edge sits on the bar start and at
                // 11 its right edge sits on the bar end. At density 1 the travel is 150 - 18.6 =
                // 131.4, so uvk 5 gives 5 * 131.4 / 11 + 132 - 75 + 9.3 ≈ 126.
                float uvIconX = uvk*(barWidth-iw)/11f + bar1X - bw2 + iw2;
                Drawable uvIcon1 = WeatherUtils.loadDrawable(BarColors.getUvResourceIdVariant(uvk, false), context);
                if (uvIcon1 != null) {
                    // The marker is drawn at the origin after a translate to its center on the bar
                    // line, and the translate is undone right after.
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

            // The value offset is recomputed from the KP label's own width.
            uvlabelWidth = (int)(textBounds.width()+smallSize);
            // Get value
            String gmi = hourlyWeather.get("geomag");
            // As for UV, a blank geomag value shows "--" and no marker.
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
                // The KP number is drawn in a color picked from its parsed integer.
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(robotoLight);
                paint.setTextSize(bigSize);
                paint.setColor(BarColors.getKpColor(kpk));
                // Calculation of the bounding rectangle for the text
                paint.getTextBounds(gmi, 0, gmi.length(), textBounds);
                canvas.drawText(gmi, bar2X-bw2+uvlabelWidth, sfoY, paint);

                // Draw icon
                Drawable carbonIcon1 = WeatherUtils.loadDrawable(BarColors.getKpResourceIdVariant(kpk, false), context);
                // The KP marker uses its own size, 26dp by 28dp scaled by 0.77, written over the
                // UV values.
                iw = 26 * density * 0.77f;
                iw2 = iw/2f;
                ih2 = iconHeight2 * 0.77f;
                ih2b = ih2/2f;
                // KP is clamped to 9 for the marker only. At density 1 the travel is 150 - 20.02 =
                // 129.98, so kp 9 puts the marker's right edge on the bar end.
                int kpIconX = kpk;
                if (kpIconX>9) {
                    kpIconX = 9;
                }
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

            // The value offset is recomputed from the air label's width.
            uvlabelWidth = (int)(textBounds.width()+smallSize);
            // Get value; without hourly data the current value is used for today
            String aiqi = hourlyWeather.get("air_quality");
            // Any exception during this fallback lookup sets the value to null, which then shows
            // "--".
            try {
                // With no hourly air value, the hour's date is formatted as "d MMMM" in the city's
                // zone and compared with today's date formatted the same way in the device's
                // default zone and locale. Only on a match is the current air quality used, so
                // other days stay blank.
                if (WeatherUtils.isBlank(aiqi)) {
                    String aiqiDm = new SimpleDateFormat("d MMMM").format(new Date());
                    String aiqiD = hourlyWeather.get("iso8601");
                    aiqiD = Clock.formatInZoneHighlighted("d MMMM", aiqiD, weatherData.getTimeZone(context), 0, context, null);
                    if (aiqiD.equalsIgnoreCase(aiqiDm)) {
                        aiqi = weatherData.getCurrentAirQuality();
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
                // The number's color comes from BarColors.getUvColor, using the parsed air value.
                paint.setColor(BarColors.getUvColor(aiqik));
                // Calculation of the bounding rectangle for the text
                paint.getTextBounds(aiqi, 0, aiqi.length(), textBounds);
                canvas.drawText(aiqi, bar3X-bw2+uvlabelWidth, sfoY, paint);

                // Draw icon
                Drawable aqiLine = DrawableCache.loadSystemResourceDrawable(context, "info_air_bar_beg");
                // The marker is a 15.2dp square (19dp × 0.8), placed along the bar for 0..340;
                // values above 340 are pinned to the bar end. For example, at density 1 an AQI of
                // 170 gives 170 × (150 − 15.2) / 340 = 67.4, then adds bar3X − 75 + 7.6.
                float markerSize = 19 * density * 0.8f;
                float markerHalf = markerSize/2f;
                int mom = aiqik;
                if (mom > 340) {
                    mom = 340;
                }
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
            // Sun times are computed only when both coordinates exist; otherwise the times and
            // zone stay null.
            if (weatherData.getLatitude() != null && weatherData.getLongitude() != null) {

                // The calendar starts at now and is reset below to one hour before this hour's
                // time; if parsing fails it keeps the current time.
                Calendar calendar = Calendar.getInstance();
                String.valueOf(calendar.getTimeInMillis());
                // The zone is looked up through WeatherApp.activity() instead of the passed
                // context and is later prefixed with "GMT" for the converter.
                zone = weatherData.getTimeZone(WeatherApp.activity());

                String isoFormat = "yyyy-MM-dd'T'HH:mm:ss.SSZ";

                String hourTimeInt1 = hourlyWeather.get("iso8601");
                // The hour's iso8601 value is formatted into the city zone with this pattern, then
                // parsed back below with the same pattern in the default locale.
                String time = Clock.formatInZone(isoFormat, hourTimeInt1, zone, 0L, null);
                SimpleDateFormat sdf = new SimpleDateFormat(isoFormat, Locale.getDefault());

                try {
                    Date date = sdf.parse(time);
                    // The hour is moved back by one; at hour 0 the negative hour rolls into the
                    // previous day.
                    date.setHours(date.getHours() - 1);
                    calendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                GeoPoint location = new GeoPoint(weatherData.getLatitude(), weatherData.getLongitude());
                // The converter is built from the coordinates and the "GMT"-prefixed zone. Its two
                // results are used as sunrise and sunset strings that are later split on ':'.
                LocalTimeConverter timeConverter = new LocalTimeConverter(location, "GMT" + zone);
                sunriseTime = timeConverter.toLocalTime(calendar);
                sunsetTime = timeConverter.toLocalTimeOffset(calendar);
            } else {
                // Without coordinates all three are null; the handlers below then turn them into
                // "--" and empty text.
                sunriseTime = null;
                zone = null;
                sunsetTime = null;
            }

            String sunriseStr;
            String sunriseStrMin;
            // flagA is -1 when either time equals "99:99", which hides the day-length text;
            // otherwise it is 0.
            int flagA;
            try {
                if (weatherData == null) {
                    sunriseStr = "--";
                } else {
                    sunriseStr = WeatherFormatter.formatTime(sunriseTime, false, zone, context);
                }
                // The second formatTime call, with true, gives the small text drawn beside the
                // main sunrise time.
                sunriseStrMin = WeatherFormatter.formatTime(sunriseTime, true, zone, context);
                // The "99:99" value shows "--" with no small text. A null sunriseTime throws here,
                // and the catch gives the same "--" with flagA 0.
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
            // Sunset only ever sets flagA to -1 and never resets it, so a -1 from sunrise carries
            // over.
            try {
                if (weatherData == null) {
                    sunsetStr = "--";
                } else {
                    sunsetStr = WeatherFormatter.formatTime(sunsetTime, false, zone, context);
                }
                sunsetStrMin = WeatherFormatter.formatTime(sunsetTime, true, zone, context);
                // A null sunsetTime throws here, and the catch shows "--" with empty small text.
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
            // Both times are split on ':' into hours and minutes. A null time, a missing part or
            // non-numeric text goes to the catch and leaves the day length empty.
            try {
                String rise = sunriseTime;
                String[] riseParts = rise.split(":");
                String set = sunsetTime;
                String[] setParts = set.split(":");
                int minutesRise = (Integer.parseInt(riseParts[0]) * 60) + Integer.parseInt(riseParts[1]);
                int minutesSet = (Integer.parseInt(setParts[0]) * 60) + Integer.parseInt(setParts[1]);
                // A "99:99" value on either side hides the day length even though both strings
                // parse.
                if (flagA == -1) {                  // non daylight course
                    lightHourSunr = "";
                } else {
                    // For example, rise "6:45" and set "18:20" give 405 and 1100 minutes, so 695
                    // minutes of light, shown as "11:35". Minutes below 10 get a leading zero, as
                    // in "9:05".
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
            // The sun bar uses the same bounds scheme as the other three bars, centered on bar4X.
            if (sunLine != null) {
                sunLine.setBounds((int)(bar4X-bw2), (int)(barY-mh2), (int)(bar4X+bw2), (int)(barY+mh2));
                sunLine.draw(canvas);
            }

            // Sun
            Drawable sunIcon = DrawableCache.loadSystemResourceDrawable(context, "info_day_2");
            if (sunIcon != null) {
                // The sun graphic is 100dp wide (half-width 50dp), and its half-height is a fixed
                // fraction of that. Its center is raised by half its half-height plus 8dp above
                // the bar line.
                float siw = 50 * density;
                float sph = 0.27046263f * siw;
                float sc = 8 * density;

                // Translate, draw around the origin, then undo, so later text stays in absolute
                // coordinates.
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

            // The sunset caption keeps LEFT alignment but starts at the bar's right edge minus
            // textBounds.right, so the text ends on that edge.
            sunr = context.getResources().getString(ResourceIds.getStringResId(context, "key_sunset")).toUpperCase();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(robotoBold);
            paint.setTextSize(10 * density);
            paint.setColor(uvColor);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(sunr, 0, sunr.length(), textBounds);
            // Draw
            canvas.drawText(sunr, (bar4X+bw2)-textBounds.right, sfoY-signDisplaceX, paint);

            // The time row baseline is 4dp above the bar line, reusing the 4dp diff value.
            float sunri = barY-diff;
            // The small text beside each time is drawn at 5.3dp, 4.5dp above the time baseline.
            float bit = 5.3f * density;


            // Sun rise
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(robotoThin);
            paint.setTextSize(smallSize);
            paint.setColor(Color.BLACK);
            // Calculation of the bounding rectangle for the text
            paint.getTextBounds(sunriseStr, 0, sunriseStr.length(), textBounds);
            canvas.drawText(sunriseStr, bar4X-bw2, sunri, paint);
            // The sunrise small text starts after the main time's width plus 2dp.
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
            if (!(sunsetStrMin.equalsIgnoreCase(""))) {
                paint.setTextSize(bit);
                paint.getTextBounds(sunsetStrMin, 0, sunsetStrMin.length(), textBounds);
                canvas.drawText(sunsetStrMin, (bar4X+bw2)-textBounds.right, sunri-(4.5f * density), paint);
                dba = (int)(textBounds.width() + 2 * density);
            }

            paint.setTextSize(smallSize);
            paint.getTextBounds(sunsetStr, 0, sunsetStr.length(), textBounds);
            // Like the caption, the sunset time ends at the right edge by subtracting
            // textBounds.right, less the small-text space in dba.
            canvas.drawText(sunsetStr, (bar4X+bw2)-textBounds.right-dba, sunri, paint);
        }
    }
}
