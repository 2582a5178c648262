/*
 * Draws one day's weather details onto a canvas: a description of up to three lines, a row of five
 * rounded cards (feels-like temperature, humidity, wind, pressure, precipitation) and a row of
 * four bars (UV, geomagnetic, air quality, sunrise and sunset). Every value is read from one
 * HashMap entry of the hourly data, picked by the selected day plus an optional one-entry offset.
 * All coordinates are fixed virtual units multiplied by virtualToDensity and are measured from the
 * canvas origin. A single Paint, RectF and Rect are reused throughout, so each element sets its
 * own style, alignment, typeface, size and color before it draws. Each translate or rotate applied
 * for a drawable is undone before the next element is drawn.
 */
package app.Screens;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.RelativeLayout;
import ada.Addons.FontLoader;
import ada.astro.LocalTimeConverter;
import ada.astro.geo.GeoPoint;
import ada.drawable.DrawableCache;
import app.WeatherApp;
import app.ResourceIds;
import app.Widget.Widgets.common.WidgetColors.ColorScale;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter;
import app.city.WeatherFormatter.PressureConverter;
import app.city.WeatherFormatter.TemperatureConverter;
import app.city.WeatherFormatter.WindFormatter;
import app.city.ForecastFormatter;
import app.util.Clock;
import app.util.WeatherUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves here only as the enclosing type of the static painter below, which reads no state from
 * the view.
 */
public class DetailedWeatherView extends RelativeLayout {

    // Draws the lower grid of weather detail cards onto a canvas.
    public static class DetailCardPainter {

        /**
         * Draws the whole panel in one pass and returns nothing; it exits early only when the
         * chosen entry is null. The canvas must already be positioned so the panel's top-left
         * corner is at (0,0), because every x and y below is absolute. selectedDay counts from the
         * first shown day, and virtualToDensity converts virtual units to pixels.
         */
        public static void drawDetails4(Canvas canvas, Context context, WeatherData weatherData, int selectedDay, float virtualToDensity) {
            // nextDayOffset becomes 1 only when yesterday is shown and today's index for the
            // selected city is at least 1, meaning the data holds an earlier entry before today.
            int nextDayOffset = 0;
            int selectedCityIndex = 0;

            if (SettingsStore.isNotNeedYesterday(context)) {
                // Yesterday is not shown: no offset
            } else {
                selectedCityIndex = ForecastFormatter.getTodayIndex(context, SavedCities.getSelectedCity(context));
                if ((selectedCityIndex - 1) >= 0) {
                    // Example: today's index 1 and selectedDay 0 give index 1, so day 0 maps to
                    // today's entry rather than to yesterday's.
                    nextDayOffset = 1;
                }
                // Show yesterday
            }

            // The same index is later passed to ForecastFormatter and WeatherFormatter, so the
            // wind color and the pressure text come from the same entry as map.
            int index = selectedDay + nextDayOffset;

            ArrayList<HashMap<String, String>> hourly_data = weatherData.getHourlyData();
            // Indexes past the end fall back to the last entry. For example, size 7 and index 8
            // give index 6. An empty list gives index -1, and the get below throws; negative
            // indexes are not clamped.
            if (index>=hourly_data.size())
                index=hourly_data.size()-1;
            HashMap<String, String> map = hourly_data.get(index);

            // Only a null entry is handled here; missing keys inside a non-null map are dealt
            // with, or not, field by field below.
            if (null == map) {
                // No data for this entry: nothing to draw
                return;
            }

            Typeface normalFont = FontLoader.getRegularFont(context);
            Typeface lightFont = FontLoader.getLightFont(context);
            Typeface boldFont = FontLoader.getBoldFont(context);

            // The panel is 845 units wide. The description band at the top is 84 units tall, and
            // the text is vertically centered inside it.
            float detailWidth = 845.0f * virtualToDensity;
            int detailHeight = (int)(84f * virtualToDensity);

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            paint.clearShadowLayer();
            paint.setTextAlign(Align.CENTER);
            paint.setTypeface(normalFont);


            // The Paint's text settings are copied into the TextPaint below, so size, color,
            // typeface and center alignment must be set before that copy is made.
            paint.setTextSize(20.0f * virtualToDensity);
            paint.setColor(0xFF000000);
            float xAlignText = 36.0f * virtualToDensity;

            // HTML entities in the description are decoded before the text is measured, so the
            // line count reflects the visible characters.
            String description = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(map.get("description"));
            TextPaint textPane = new TextPaint(paint);
            // The layout width is the panel width minus a 36-unit margin on each side, which is
            // 773 units, with a line spacing multiplier of 0.9.
            StaticLayout staticDrawUnit = new StaticLayout(description, textPane, (int)(detailWidth - xAlignText - xAlignText),
                    Alignment.ALIGN_NORMAL, 0.9f, 1.0f, false);

            // Each pass removes one word. It drops the previous " ..." marker, cuts after the last
            // space and appends "...", then builds the layout again. For example, "Cloudy with
            // rain later" becomes "Cloudy with rain ..." and then "Cloudy with ...". A text with
            // no space collapses to "..." because lastIndexOf returns -1.
            while( staticDrawUnit.getLineCount()> 3 )
            {
                description = description.replace(" ...", "");
                description = description.substring(0, description.lastIndexOf(" ") + 1) + "...";
                staticDrawUnit = new StaticLayout(description, textPane, (int)(detailWidth - xAlignText - xAlignText),
                        Alignment.ALIGN_NORMAL, 0.9f, 1.0f, false);
            }
            // Once the loop ends, the layout has at most three lines, so its height is the value
            // used to center it in the 84-unit band.
            int textHeight = staticDrawUnit.getHeight();
            // save and restore limit the translate to this layout, so the cards below keep
            // absolute coordinates.
            canvas.save();
            // The origin moves to half the panel width, and down by half the space left over after
            // the text, which centers the text vertically.
            canvas.translate(detailWidth / 2, (detailHeight - textHeight) / 2);
            staticDrawUnit.draw(canvas);
            canvas.restore();

            // cardWidth and cardHeight are half-extents, since each card spans center ± these
            // values. A full card is therefore 134 by 109 units, and y is the card's center line.
            float cardWidth = 67.0f * virtualToDensity;
            float cardHeight = 54.5f * virtualToDensity;
            float xAlign = 48.0f * virtualToDensity;
            float y = 143.5f * virtualToDensity;

            // This is the step between card centers: 2×67 plus a quarter of the space left after
            // the margins and the five cards, (845 − 96 − 670) / 4 = 19.75, giving 153.75 units.
            // The centers land at 115, 268.75, 422.5, 576.25 and 730, so the last card's right
            // edge is exactly 48 units from the panel's edge.
            float allCardsWidth = cardWidth + cardWidth + (detailWidth - xAlign * 2 - cardWidth * 10) / 4;

            float xComfort = xAlign + cardWidth;
            float xHumidity = xComfort + allCardsWidth;
            float textSize = 19.0f * virtualToDensity;
            float xWind = xHumidity + allCardsWidth;
            float xBaro = xWind + allCardsWidth;
            float xPrecip = xBaro + allCardsWidth;

            RectF rect = new RectF();
            // Corner radius for every card, used for both the fill and the border.
            int e = (int)(11.0f * virtualToDensity);
            float strokeWidth = 1.0f * virtualToDensity;
            int cardBorderColor = Color.parseColor("#B4B4B4");
            float imageSize = 30f * virtualToDensity;
            // Icons are drawn 30 units square. Bounds use size / 2 in integer division, so an odd
            // pixel size loses half a pixel on each side.
            int size = (int)imageSize;
            // Inside a card, the icon is centered 24 units above the card center, the title
            // baseline sits 6 units below it and the value baseline 36 units below it; the value
            // reuses the 36-unit text margin.
            float imageAlignY = y - 24.0f*virtualToDensity;
            float titleAlignY = y + 6.0f*virtualToDensity;
            float valueAlignY = y + xAlignText;

            // area is overwritten by every getTextBounds call, and each reading of it relies on
            // the call made just before.
            Rect area = new Rect();
            float smallTextSize = 12.0f * virtualToDensity;
            int gray = Color.parseColor("#88000000");

            // Comfort
            float biggerTextSize = 18f*virtualToDensity;
            // White is the default when the feels-like value is blank. Otherwise the first
            // threshold that the integer exceeds picks the color, checked from the top down. For
            // example, 25 matches "> 23" and −12 matches "> −17". Anything at or below −31 takes
            // the last color. The thresholds apply to whatever scale formatTemperatureValue
            // returns when its flag is true.
            int background = 0xFFFFFFFF;
            float dimension = xComfort;
            float top = y;
            String value = TemperatureConverter.formatTemperatureValue(map.get("comfort"), true);
            if(WeatherUtils.isBlank(value)==false){
                // A non-integer string from the converter would throw NumberFormatException here
                // and stop the drawing.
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
            // Each card is drawn in two passes on the same rectangle: first the fill, then a
            // 1-unit border stroked on top. The style is set back to FILL afterwards because later
            // text drawing expects it.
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
                // SRC_ATOP keeps the icon's own shape and alpha and paints it black. The filter is
                // cleared after drawing so the drawable is not left tinted for its next use.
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
            // The displayed number comes from formatTemperature in the user's unit. It differs
            // from the value used for the background above and must parse as an integer.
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
            // The degree sign starts 4 units to the right of the centered number's right edge. For
            // example, a number 40 px wide puts it 24 px right of center when the scale is 1.
            float xValueDegreeAlign = area.width() / 2.0f;
            float dimension2 = 4.0f * virtualToDensity;
            float offset = xValueDegreeAlign + dimension2;
            paint.setTextAlign(Align.LEFT);
            paint.getTextBounds("°", 0, "°".length(), area);
            canvas.drawText("°", dimension + offset, valueAlignY, paint);
            // area still holds the degree sign's bounds at this point, so offset2 is half the
            // degree width plus 6 units. The minus sign is then right-aligned, ending at center −
            // (offset2 + minus width).
            if(valueInt<0){
                float offset2 = area.width() / 2.0f + 6.0f * virtualToDensity;
                paint.setTextAlign(Align.RIGHT);
                paint.getTextBounds("-", 0, "-".length(), area);
                canvas.drawText("-", dimension - (offset2 + area.width()), valueAlignY, paint);
            }


            // Humidity
            paint.setStyle(Style.FILL);
            // The humidity card keeps a white background whatever the value.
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

            // The raw humidity string is shown with a percent sign and is not parsed, so any text
            // in the field is drawn as it is.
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
                // The speed is capped at 12 before the color lookup. For example, a speed of 20 is
                // colored like 12.
                int normalSpeed = ForecastFormatter.getWindSpeedValueAt(context, weatherData, index);
                float a = normalSpeed;
                int b = 12;
                if(a>b) { normalSpeed = 12;}
                int color = WindFormatter.getWindSpeedColor(normalSpeed);
                int degree = 0;
                // With no wind_dir the arrow is drawn unrotated. Otherwise it is turned 180
                // degrees past the given direction, which must be an integer string.
                if(map.get("wind_dir")!=null) {
                    degree = 180 + Integer.parseInt(map.get("wind_dir"));
                }
                drawable.setColorFilter(color, Mode.SRC_ATOP);
                int shift = (int)(size/2);
                // The arrow rotates about the icon's center: the canvas moves there, rotates, the
                // bounds are centered on the origin, and then the rotation and the translation are
                // undone in reverse order.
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
            // The title combines the localized word with the short direction text, decoded from
            // HTML entities and uppercased.
            titleText += " "+ org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(map.get("wind_short")).toUpperCase();
            value = WindFormatter.formatWindSpeed(map.get("wind_speed"), context);
            tempusage ="";
            // The unit label is added only when there is a speed to show, so a blank speed leaves
            // an empty unit and no gap.
            if(WeatherUtils.isBlank(value)==false)
                tempusage = WindFormatter.getSpeedUnitLabelWithParens(context, false);
            paint.setTextAlign(Align.CENTER);
            paint.setTypeface(normalFont);

            paint.setTextSize(smallTextSize);
            paint.setColor(gray);
            paint.getTextBounds(titleText, 0, titleText.length(), area);
            canvas.drawText(titleText, xWind, titleAlignY, paint);

            // The value and its unit are centered as a pair. The value is measured at 30 units and
            // the unit at 18, with a 10-unit gap added when a unit exists. The value is then drawn
            // left-aligned at center − total/2 and the unit right-aligned at center + total/2.
            paint.setTextAlign(Align.LEFT);
            paint.setTypeface(lightFont);
            paint.setTextSize(imageSize);
            paint.setColor(0xFF000000);
            paint.getTextBounds(value, 0, value.length(), area);
            float contentSize = area.width();
            paint.setTextSize(biggerTextSize);
            paint.getTextBounds(tempusage, 0, tempusage.length(), area);
            contentSize += area.width();
            if(!tempusage.equalsIgnoreCase(""))
                contentSize += 10.0f * virtualToDensity;
            paint.setTextSize(imageSize);

            // Example: a value 40 px wide, a unit 30 px wide and a 10 px gap give a total of 80,
            // so the value starts 40 px left of center and the unit ends 40 px right of it.
            canvas.drawText(value, xWind - contentSize/2, valueAlignY, paint);
            paint.setTextAlign(Align.RIGHT);
            paint.setTextSize(biggerTextSize);
            canvas.drawText(tempusage, xWind + contentSize/2, valueAlignY, paint);

            // Pressure
            value = map.get("baro_pressure");
            background = 0xFFFFFFFF;
            // The background is chosen from the pressure converted to mmHg, testing the highest
            // threshold first. For example, 768 matches "> 765". Values at or below 750, and blank
            // values, keep the white default.
            if(WeatherUtils.isBlank(value)==false){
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

            // The displayed pressure comes from the formatter for the same index, not from the raw
            // baro_pressure read above.
            value = WeatherFormatter.formatHistoryPressure(weatherData, context, index);
            tempusage = PressureConverter.getPressureUnitLabel(context);
            String torrUnit = context.getResources().getString(ResourceIds.getStringResId("key_torr"));
            String currentLanguage = Locale.getDefault().getLanguage();
            // In Russian, when the unit is torr, a fixed shorter label replaces the resource
            // string.
            if(tempusage.equalsIgnoreCase(torrUnit) && currentLanguage.equalsIgnoreCase("ru"))
                tempusage = "мм";
            // Both "--" and "-" are shown as "--" with no unit, so no gap is reserved for a unit.
            if(value.equalsIgnoreCase("--") || value.equalsIgnoreCase("-")){
                value = "--";
                tempusage = "";}
            // A double-quote unit is appended to the number, so it is measured and drawn as part
            // of the value in the larger size.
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

            // Null, empty, "*" and "-" all become −1, which the rest of this block treats as "no
            // data". Any other text must parse as a float.
            value = map.get("snowfall");
            String snowValue = value;
            float snowData;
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
            // When the setting is 0, the amounts are converted by 2.54 for snow and 25.4 for rain,
            // matching the cm and mm labels used below. Snow below 1 becomes "1", and rain is
            // rounded. For example, 0.2 snow gives 0.508, shown as "1", and 0.3 rain gives 7.62,
            // shown as "8". For other settings the raw strings stay as they are.
            if( SettingsStore.getTemp(context) == 0 ) {
                if (snowData != -1.0f) {
                    snowData=snowData*2.54f;
                    if(snowData < 1.0f) {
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
                        // A snow value of "0" is still copied into rainValue below, but it gets no
                        // unit and no colored background.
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
                    // rainValue is the single value drawn on the card, so when rain is not chosen
                    // it takes whatever the snow branch left in snowValue, which may be "".
                    rainValue = snowValue;
                }
            }
            else {
                rainValue = "0";
                tempusage = "";
            }
            value = rainValue;
            background = 0xFFFFFFFF;
            if(showRainfall==true) {
                // The background thresholds work in mm. In the double-quote setting (1), the
                // amount is multiplied by 25.4 first. For example, 0.4 becomes 10.16, which
                // matches "> 7.5".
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
                // The same thresholds are applied to snow in cm, so in the double-quote setting
                // (1) the amount is multiplied by 2.54 first.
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

            // A formatted zero of "0.00" is shortened to "0" and loses its unit.
            if(value.equals("0.00")){
                value = "0";
                tempusage = "";
            }
            // As with pressure, a double-quote unit is joined to the number so that the
            // pair-centering below measures a single string.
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

            // Bars are centered on y 270.5, and their labels sit on baseline 253.5. Each bar is
            // 150 by 2 units. The UV chip is 18.6 by 16.8 units, which is 60% of 31 by 28.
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
            // The gap between bars is (845 − 114 − 600) / 3 ≈ 43.67 units. The bar centers are
            // then about 132, 325.67, 519.33 and 713, so the last bar ends 57 units from the
            // panel's edge.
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
            // In Russian, the title is replaced with a fixed string instead of the resource text.
            if(currentLanguage1.equalsIgnoreCase("ru"))
                title = "УФ ИНДЕКС";
            paint.setTextAlign(Align.LEFT);
            paint.setTypeface(normalFont);
            paint.setTextSize(smallTextSize);
            paint.setColor(textGray);
            paint.getTextBounds(title, 0, title.length(), area);
            canvas.drawText(title, xUV -barAlign2, barDesc, paint);
            // The value is drawn on the same baseline as the title, starting one small-text size
            // after the title's measured width.
            int xAlignInfo2 = (int)(area.width() + smallTextSize);

            if(WeatherUtils.isBlank(uv_index)==true) {
                paint.setTextAlign(Align.LEFT);
                paint.setTypeface(lightFont);
                paint.setTextSize(smallTextSize);
                paint.setColor(textGray);
                paint.getTextBounds("--", 0, "--".length(), area);
                canvas.drawText("--", xUV -barAlign2 + xAlignInfo2, barDesc, paint);
            }else{
                // Spaces are removed before parsing and before the color lookup, but the original
                // string from the map is what gets drawn.
                uv_index = uv_index.replace(" ", "");
                int realFeelData=Integer.parseInt(uv_index);
                paint.setTextAlign(Align.LEFT);
                paint.setTypeface(lightFont);
                paint.setTextSize(imageSize);
                paint.setColor(ColorScale.getColor(uv_index));
                paint.getTextBounds(map.get("uv_index"), 0, map.get("uv_index").length(), area);
                canvas.drawText(map.get("uv_index"), xUV -barAlign2 + xAlignInfo2, barDesc, paint);

                float uv = realFeelData;
                float b = 11.0f;
                if(uv>b) uv = 11.0f;
                // The chip slides along the bar in proportion to the value, capped at 11, so it
                // stays within the bar. For example, UV 5 gives (150 − 18.6) × 5 / 11 ≈ 59.7 units
                // from the bar's left edge, and the chip's center lies half a chip further right.
                float chipPos = (barSize-chipSize) * uv / 11;
                float chipPos2 = xUV -barAlign2 + chipPos + chipSize2;

                // The chip drawable variant is chosen by the capped integer value, so every UV
                // index above 11 uses the variant for 11.
                drawable = WeatherUtils.loadDrawable( BarColors.getUvResourceIdVariant((int) uv, false), context);
                if (null != drawable) {
                    // The chip is drawn with bounds centered on the origin after translating to
                    // its center, and the translation is undone right after.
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
                // The geomagnetic value must parse as an integer once spaces are removed. Its
                // color and chip variant use the uncapped value, while the position uses the value
                // capped at 9.
                paint.setColor(BarColors.getKpColor(realFeelData));
                paint.getTextBounds(map.get("geomag"), 0, map.get("geomag").length(), area);
                canvas.drawText(map.get("geomag"), xKP -barAlign2 + xAlignInfo2, barDesc, paint);

                float uv = realFeelData;
                float b = 9.0f;
                if(uv>b) uv = 9.0f;
                // This chip is 77% of 26 by 28 units, about 20 by 21.6.
                float chipSize3 = 26f * virtualToDensity * 0.77f;
                float chipSize4 = chipSize3 / 2;
                float chipSizeY3 = chipSizeY * 0.77f;
                float chipSizeY4 = chipSizeY3 / 2;

                // Example: Kp 3 gives (150 − 20.02) × 3 / 9 ≈ 43.3 units from the bar's left edge.
                float chipPos = (barSize-chipSize3) * uv / 9;
                float chipPos2 = xKP -barAlign2 + chipPos + chipSize4;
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
                // The entry's timestamp is formatted as "d MMMM" in the city's time zone and
                // compared with today's date formatted with the same pattern. Only when the two
                // match is the current air quality used in its place.
                if(WeatherUtils.isBlank(air_quality))
                {
                    String todayDate = new SimpleDateFormat("d MMMM").format(new Date());
                    String iso8601 = map.get("iso8601");
                    String timeZone = weatherData.getTimeZoneId(context);
                    String aqi8601 = Clock.formatInZoneHighlighted("d MMMM", iso8601, timeZone, 0, context, null);
                    if(aqi8601.equalsIgnoreCase(todayDate)){
                        air_quality = weatherData.getCurrentAirQuality();
                    }
                }
            }catch (Exception e1) {
                // Any failure while formatting the dates clears the value, so the bar shows "--".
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
                // Spaces are removed before parsing, but the value is drawn as received.
                int realFeelData=Integer.parseInt(air_quality.replace(" ", ""));
                paint.setTextAlign(Align.LEFT);
                paint.setTypeface(lightFont);
                paint.setTextSize(imageSize);
                paint.setColor(BarColors.getAirQualityColor(realFeelData));
                paint.getTextBounds(air_quality, 0, air_quality.length(), area);
                canvas.drawText(air_quality, xAir - barAlign2 + xAlignInfo2, barDesc, paint);

                // The air-quality chip is a square of 0.8 × 19 = 15.2 units. The value is capped
                // at 340, so 170 places it (150 − 15.2) × 170 / 340 = 67.4 units from the bar's
                // left edge.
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
            // Without both coordinates the times stay null. The null check on them then throws,
            // and the catches below fall back to "--" and empty strings.
            if((weatherData.getLatitude() != null) && (weatherData.getLongitude() != null)) {
                Calendar calendar = Calendar.getInstance();
                calendar.getTimeInMillis();
                gmt_offset = weatherData.getTimeZoneId(WeatherApp.activity());
                // The entry's timestamp is written out again in the city's zone and parsed back
                // into a Date. The calendar is set one hour earlier than that instant. If parsing
                // fails, the calendar keeps the current time.
                String aqi8601 = Clock.formatInZone("yyyy-MM-dd'T'HH:mm:ss.SSZ", map.get("iso8601"), gmt_offset, 0,null);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ", Locale.getDefault());
                try {
                    Date dt = sdf.parse(aqi8601);
                    dt.setHours(dt.getHours()-1);
                    calendar.setTime(dt);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                GeoPoint gp = new GeoPoint(weatherData.getLatitude(), weatherData.getLongitude());
                // The converter receives the zone as "GMT" followed by the zone id string, and
                // computes both times for the calendar's day.
                LocalTimeConverter localTimeConverter = new LocalTimeConverter(gp, "GMT"+gmt_offset);
                sunrise_time = localTimeConverter.getSunriseTime(calendar);
                sunset_time = localTimeConverter.getSunsetTime(calendar);
            }

            // "99:99" marks a day without sunrise or sunset
            boolean isPolarDay = false;
            String sunriseHour="--";
            String sunriseTimeSpan="";
            try
            {
                // formatTime is called twice: with false for the hour text and with true for the
                // small span drawn beside it.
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
                // Both times are expected as "H:mm" strings. For example, 06:45 and 19:20 give 405
                // and 1160 minutes, so the day length is 755 minutes, shown as "12:35". Minutes
                // below 10 get a leading zero.
                String[] sunhour = sunrise_time.split(":");
                String[] sunset = sunset_time.split(":");

                int rise = Integer.parseInt(sunhour[0]) * 60 + Integer.parseInt(sunhour[1]);
                int set = Integer.parseInt(sunset[0]) * 60 + Integer.parseInt(sunset[1]);
                // On a polar day the length is left blank, because "99:99" is not a real time.
                if(isPolarDay==true)
                    dayLengthTime="";
                else
                {
                    int res = set - rise;
                    int hour=res/60;
                    int minute=res%60;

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
                // The sun graphic is 100 units wide. Its height is derived from the width by a
                // fixed ratio, and it is centered on the bar with its center raised by half its
                // height plus 8 units.
                float w = 50f * virtualToDensity;
                float h = 0.27046263f * w;
                float y2 = barAlign - h/2 - 8f * virtualToDensity;
                canvas.translate(xSun,y2);
                drawable.setBounds((int)(-w), (int)(-h), (int)(w), (int)(h));
                drawable.draw(canvas);
                canvas.translate(-xSun,-y2);
            }

            // The sunrise and sunset labels sit 7 units above the other bars' label line and use a
            // smaller bold font.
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
            // The sunset label ends at the bar's right edge. It is left-aligned but placed at
            // right edge − bounds.right, so the text itself ends flush with the bar.
            canvas.drawText(title, xSun + barAlign2 - area.right, barDesc, paint);

            // Times are drawn 4 units above the bar's center line. The sunrise hour starts at the
            // bar's left edge, and its span follows 2 units after it, in 5.3-unit text raised 4.5
            // units.
            barDesc = barAlign - 4.0f * virtualToDensity;
            float sunTextSize = 5.3f * virtualToDensity;
            paint.setTypeface(normalFont);
            paint.setColor(0xFF000000);
            paint.setTextAlign(Align.LEFT);
            paint.setTextSize(smallTextSize);
            paint.getTextBounds(sunriseHour, 0, sunriseHour.length(), area);
            canvas.drawText(sunriseHour, xSun -barAlign2, barDesc, paint);
            xAlignInfo2 = (int)(barHeight+area.width());
            paint.setTextSize(sunTextSize);
            paint.getTextBounds(sunriseTimeSpan, 0, sunriseTimeSpan.length(), area);
            canvas.drawText(sunriseTimeSpan, xSun -barAlign2 + xAlignInfo2, barDesc - 4.5f * virtualToDensity, paint);

            paint.setTextAlign(Align.CENTER);
            paint.setTextSize(smallTextSize);
            paint.getTextBounds(dayLengthTime, 0, dayLengthTime.length(), area);
            // The day length is centered over the bar, between the sunrise and sunset times.
            canvas.drawText(dayLengthTime, xSun, barDesc, paint);

            paint.setTextAlign(Align.LEFT);
            // Sunset is laid out from the right. The span is placed flush with the bar's right
            // edge first, and then the hour sits to its left with a 2-unit gap. With no span,
            // xAlignInfo2 stays 0 and the hour itself ends at the bar's edge.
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
    }

}
