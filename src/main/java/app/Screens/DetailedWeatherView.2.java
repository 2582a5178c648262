/*
 * Paints one forecast day's detail card onto a Canvas from a map of string fields, found by
 * dayIndex in the city's daily forecasts. All geometry is laid out on a grid 768 units wide and
 * multiplied by scaleFactor, so one call serves any card size. Drawing runs top to bottom: a
 * description of at most three lines, then a row of five bordered tiles (comfort, humidity, wind,
 * dew point, visibility), then four thin indicator bars for UV, geomagnetic index, air quality and
 * sunrise/sunset. One Paint and one Rect are reused throughout, so each step sets the style,
 * alignment, typeface, size and color it needs before measuring or drawing. Every canvas translate
 * or rotate is undone before the next section, so later coordinates stay absolute.
 */
package app.Screens;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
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
import ada.Addons.FontLoader;
import ada.drawable.DrawableCache;
import ada.log.Logger;
import ada.sun.LocalTimeConverter;
import ada.sun.geo.GeoPoint;
import app.city.WeatherData;
import app.city.WeatherFormatter;
import app.city.WeatherFormatter.TemperatureConverter;
import app.city.WeatherFormatter.WindFormatter;
import app.city.WeatherFormatter2.ForecastFormatter;
import app.Widget.Widgets.common.ColorPicker.ColorScale;
import app.util.WeatherUtils;
import app.util.Clock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds the detail-card painter as a static nested class, so callers use
 * DetailedWeatherView.DetailCardPainter.drawDetails without a view instance.
 */
public class DetailedWeatherView extends RelativeLayout {
    public static int cachedIndex;

    /**
     * Keeps no state of its own: every input arrives as a parameter, and each call allocates its
     * own Paint, layout and rectangles.
     */
    public static class DetailCardPainter {
        /**
         * Draws the whole card for the city's forecast at dayIndex, and returns before drawing
         * anything when that entry is null. Coordinates assume the canvas origin is the card's
         * top-left corner, and scaleFactor converts design units to pixels; 0.5, for example,
         * makes the card 384 px wide. Each field is read from the map and cast to String, so the
         * map must hold Strings for these keys.
         */
        public static void drawDetails(Canvas cv, Context context, WeatherData city, int dayIndex, float scaleFactor) {
            // Start time for the elapsed-time log written at the end of the method.
            long t11 = System.currentTimeMillis();
            // The forecast entry is used as a raw map of field names to string values; a null
            // entry ends the call below.
            HashMap currentForecast = (HashMap)city.getDailyForecasts().get(dayIndex);
            if (currentForecast == null) {
                return;
            }
            Typeface tpRegular = FontLoader.getRegularFont(context);
            Typeface tpLight = FontLoader.getLightFont(context);
            Typeface tfBold = FontLoader.getBoldFont(context);
            float scale = scaleFactor;
            // Card width; every horizontal position below derives from it, e.g. scale 1.5 gives
            // 1152.
            float w = 768.0f * scale;
            // Height of the band reserved for the description; the text block is centered
            // vertically inside it.
            int descriptionHeight = (int)(99.0f * scale);
            // This single Paint is reconfigured before every draw, so an attribute left over from
            // one section stays in force unless the next section resets it.
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.clearShadowLayer();
            p.setTextAlign(Align.CENTER);
            p.setTypeface(tpRegular);
            p.setTextSize(20.0f * scale);
            p.setColor(Color.BLACK);
            // Side inset for the description, so the wrap width is w minus twice this: 696 units
            // at scale 1. The same value is reused later as the offset from a tile's center down
            // to its value baseline.
            float margin = 36.0f * scale;
            // HTML entities in the forecast text are decoded before measuring, so the wrapping
            // matches the characters that are shown.
            String descr = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4((String)currentForecast.get("description"));
            // Copies p's setup (size, typeface, alignment, color) into the TextPaint that
            // StaticLayout measures and draws with.
            TextPaint tp = new TextPaint(p);
            StaticLayout textBox = new StaticLayout(descr, tp, (int)((w - margin) - margin), Layout.Alignment.ALIGN_NORMAL, 0.9f, 1.0f, false);
            // Shortens the text until it fits in three lines: each pass strips the previous " ..."
            // and cuts back to the last space. "light breeze from the west" becomes "light breeze
            // from the ...", then "light breeze from ...". Text with no space left collapses to
            // "...", which ends the loop.
            while (textBox.getLineCount() > 3) {
                descr = descr.replace(" ...", "");
                descr = descr.substring(0, descr.lastIndexOf(" ") + 1) + "...";
                textBox = new StaticLayout(descr, tp, (int)((w - margin) - margin), Layout.Alignment.ALIGN_NORMAL, 0.9f, 1.0f, false);
            }
            // Vertical offset centers the block in the band: with a band of 99 and a text height
            // of 60, integer division gives (99-60)/2 = 19.
            int textHeight = textBox.getHeight();
            // save/restore undoes the translation, so the tile coordinates below are measured from
            // the card origin again.
            cv.save();
            cv.translate(w / 2.0f, (float)((descriptionHeight - textHeight) / 2));
            textBox.draw(cv);
            cv.restore();
            // Tile half-width and half-height: at scale 1 each tile spans 134 by 109 units around
            // its anchor.
            float width = 67.0f * scale;
            float height = 54.5f * scale;
            float anchorY = 151.0f * scale;
            float margin1 = 11.0f * scale;
            float iconSizeBase = 19.0f * scale;
            float key_anchorY = anchorY;
            // Space left after the five tiles and two edge margins: 768 - 22 - 670 = 76 at scale
            // 1, shared by four gaps of 19.
            float totalWidth = (w - (margin1 * 2.0f)) - (width * 10.0f);
            // Center-to-center distance between tiles, one tile width plus one gap: 134 + 19 =
            // 153. This gives anchors at 78, 231, 384, 537 and 690, so the last tile ends at 757,
            // 11 units from the right edge.
            float pitch = (width + width) + (totalWidth / 4.0f);
            float comfort_anchorX = margin1 + width;
            float humidity_anchorX = comfort_anchorX + pitch;
            float wind_anchorX = humidity_anchorX + pitch;
            float dewPoint_anchorX = wind_anchorX + pitch;
            float visibility_anchorX = dewPoint_anchorX + pitch;
            RectF oval = new RectF();
            // Tile corners are rounded with the same radius as the outer margin, truncated to an
            // int.
            int cornerRadius = (int)margin1;
            float borderWidth = 1.0f * scale;
            int borderColor = Color.parseColor("#B4B4B4");
            float iconSize = scale * 30.0f;
            int iconSize_i = (int)iconSize;
            // Vertical slots inside each tile, relative to its center at 151: icon center 127,
            // label baseline 157 and value baseline 187 at scale 1.
            float iconAnchorY = anchorY - (24.0f * scale);
            float keyKey_anchorY = anchorY + (6.0f * scale);
            float key_anchorY2 = anchorY + margin;
            // Scratch bounds reused by every getTextBounds call; each call overwrites it, so a
            // width must be read before the next measurement.
            Rect rect = new Rect();
            float textSizeKey = 12.0f * scale;
            int keyTextColor = Color.parseColor("#88000000");
            float textSizeUnit = 18.0f * scale;
            // The formatted comfort value chooses the tile fill; if it is blank, comfortColor
            // stays -1.
            String comfort = TemperatureConverter.formatTemperatureValue((String)currentForecast.get("comfort"), true);
            int comfortColor = -1;
            if (!WeatherUtils.isBlank(comfort)) {
                int comfortValue = Integer.parseInt(comfort);
                // Bands are tested from hottest down with strict greater-than, so a boundary value
                // falls into the cooler band: 37 takes the second color, 20 the fourth and -10 the
                // sixth, and anything at or below -31 takes the last.
                comfortColor = comfortValue > 37 ? Color.parseColor("#fc7c7c") : (comfortValue > 30 ? Color.parseColor("#ffc8c8") : (comfortValue > 23 ? Color.parseColor("#ffe7c2") : (comfortValue > 15 ? Color.parseColor("#faf4dd") : (comfortValue > -10 ? Color.parseColor("#f6f6f6") : (comfortValue > -17 ? Color.parseColor("#eaf4f4") : (comfortValue > -24 ? Color.parseColor("#d6fdff") : (comfortValue > -31 ? Color.parseColor("#b1eaff") : Color.parseColor("#aecdfe"))))))));
            }
            // Each tile is drawn twice with the same rectangle: first a fill in its band color,
            // then a stroke in borderColor one unit wide on top of it.
            p.setStyle(Style.FILL);
            p.setColor(comfortColor);
            oval.set(comfort_anchorX - width, key_anchorY - height, comfort_anchorX + width, key_anchorY + height);
            cv.drawRoundRect(oval, (float)cornerRadius, (float)cornerRadius, p);
            p.setStyle(Style.STROKE);
            p.setStrokeWidth(borderWidth);
            p.setColor(borderColor);
            oval.set(comfort_anchorX - width, key_anchorY - height, comfort_anchorX + width, key_anchorY + height);
            cv.drawRoundRect(oval, (float)cornerRadius, (float)cornerRadius, p);
            p.setStyle(Style.FILL);
            // Icons load by resource name, and a missing drawable leaves the icon slot empty. The
            // SRC_ATOP filter tints only the icon's opaque pixels, and it is cleared after drawing
            // so the tint does not stay on the drawable object.
            Drawable draw = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_comfort");
            if (draw != null) {
                draw.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                int iconLeft = (int)comfort_anchorX - (iconSize_i / 2);
                int iconTop = (int)iconAnchorY - (iconSize_i / 2);
                draw.setBounds(iconLeft, iconTop, (int)comfort_anchorX + (iconSize_i / 2), (int)iconAnchorY + (iconSize_i / 2));
                draw.draw(cv);
                draw.clearColorFilter();
            }
            // Label text comes from a string resource looked up by name, upper-cased for the label
            // row.
            String keyText = context.getResources().getString(ResourceIds.getStringResId(context, "key_comfort")).toUpperCase();
            p.setTextAlign(Align.CENTER);
            p.setTypeface(tpRegular);
            p.setTextSize(textSizeKey);
            p.setColor(keyTextColor);
            p.getTextBounds(keyText, 0, keyText.length(), rect);
            cv.drawText(keyText, comfort_anchorX, keyKey_anchorY, p);
            // The number is drawn without its sign so that it stays centered on the tile; a
            // negative value gets a separate minus glyph afterward. valueText must parse as an
            // integer here, otherwise parseInt throws and the rest of the card is not drawn.
            String valueText = TemperatureConverter.formatTemperature((String)currentForecast.get("comfort"), context);
            int valueInt = Integer.parseInt(valueText);
            if (valueInt < 0) {
                valueText = "" + (-valueInt);
            }
            p.setTextAlign(Align.CENTER);
            p.setTypeface(tpLight);
            p.setTextSize(iconSize);
            p.setColor(-16777216);
            p.getTextBounds(valueText, 0, valueText.length(), rect);
            cv.drawText(valueText, comfort_anchorX, key_anchorY2, p);
            // The degree sign starts half the number's width plus 4 units right of center; a "5"
            // 16 units wide puts it at anchor + 12.
            float deviation = ((float)rect.width()) / 2.0f;
            float shift = 4.0f * scale;
            p.setTextAlign(Align.LEFT);
            p.getTextBounds("°", 0, "°".length(), rect);
            cv.drawText("°", (deviation + shift) + comfort_anchorX, key_anchorY2, p);
            // For negatives the minus is right-aligned. Its right edge sits left of the anchor by
            // half the current rect width (measured from the degree sign just above), plus 6
            // units, plus the minus sign's own width.
            if (valueInt < 0) {
                deviation = (((float)rect.width()) / 2.0f) + (6.0f * scale);
                p.setTextAlign(Align.RIGHT);
                p.getTextBounds("-", 0, "-".length(), rect);
                cv.drawText("-", comfort_anchorX - (deviation + ((float)rect.width())), key_anchorY2, p);
            }
            // The humidity tile always uses a white fill, unlike the comfort and visibility tiles,
            // whose fill depends on the value.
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
            // The value is the raw humidity string with a percent sign appended; it is not parsed.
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
            // The arrow is tinted by wind speed, and speeds above 12 are clamped to 12 before the
            // color lookup.
            draw = DrawableCache.loadSystemResourceDrawable(context, "home_detailed_wind_arrow");
            if (draw != null) {
                int windSpeed_i = ForecastFormatter.getWindSpeedIntAt(context, city, dayIndex);
                if (windSpeed_i > 12) {
                    windSpeed_i = 12;
                }
                // iconLeft first holds the color int from the speed scale, and is reused further
                // down as the left and top bound.
                int iconLeft = WindFormatter.getWindSpeedColor(windSpeed_i);
                int arrowDirection = 0;
                // The arrow angle is wind_dir in degrees plus 180, so 90 rotates it by 270; a
                // missing direction leaves the angle at 0.
                String windDir = (String)currentForecast.get("wind_dir");
                if (windDir != null) {
                    arrowDirection = 180 + Integer.parseInt(windDir);
                }
                draw.setColorFilter(iconLeft, PorterDuff.Mode.SRC_ATOP);
                float iconsize = (float)(iconSize_i / 2);
                // Draws around the icon center: translate, rotate, set square bounds of plus or
                // minus half the icon size, draw, then undo the rotation and the translation in
                // reverse order so the canvas returns to its earlier state.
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
            // The label joins the localized wind string and the forecast's short direction text,
            // decoded from HTML entities.
            String keyTextL = "" + context.getResources().getString(ResourceIds.getStringResId(context, "key_Wind")).toUpperCase();
            String keyTextR = "" + org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4((String)currentForecast.get("wind_short")).toUpperCase();
            valueText = WindFormatter.formatWindSpeed((String)currentForecast.get("wind_speed"), context);
            String unitText = "";
            // The unit label is shown only when a speed value exists, so a blank speed leaves both
            // parts empty.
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
            // Value and unit are centered as one group. The total width is the value width at the
            // large size, plus the unit width at textSizeUnit, plus a gap of 10 units when a unit
            // is present. With 40 + 30 + 10 = 80 at anchor 384, the value starts at 344 and the
            // right-aligned unit ends at 424. totalWidth is reused here because the tile anchors
            // were already computed from its earlier value.
            p.getTextBounds(valueText, 0, valueText.length(), rect);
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
            // Dew point repeats the comfort layout with the sign split off, but its tile fill is
            // fixed white and its degree offset adds the 4-unit shift directly.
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
            // Like comfort, this string must parse as an integer before the sign is separated.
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
            // Visibility in meters chooses the tile fill, and blank text keeps -1. Bands use
            // strict greater-than from 8000 down, so 5000 lands in the third band and exactly 200
            // falls into the last.
            String visibility_s = WeatherFormatter.formatVisibilityMeters((String)currentForecast.get("visibility"), context);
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
            // The shown figure is a separately formatted rounded distance with its own unit label,
            // distinct from the meter string used for the color.
            String valueText2 = WeatherFormatter.formatRoundedDistance((String)currentForecast.get("visibility"), context);
            String unitText2 = WeatherFormatter.getDistanceUnit(context);
            p.setTextAlign(Align.LEFT);
            p.setTypeface(tpLight);
            p.setTextSize(iconSize);
            p.setColor(-16777216);
            p.getTextBounds(valueText2, 0, valueText2.length(), rect);
            totalWidth = (float)rect.width();
            p.setTextSize(textSizeUnit);
            p.getTextBounds(unitText2, 0, unitText2.length(), rect);
            totalWidth += (float)rect.width();
            // Unlike the wind tile, the gap of 10 units is always added, even if the unit label is
            // empty.
            float devi = totalWidth + (10.0f * scale);
            p.setTextSize(iconSize);
            deviation = devi / 2.0f;
            cv.drawText(valueText2, visibility_anchorX - deviation, key_anchorY2, p);
            p.setTextAlign(Align.RIGHT);
            p.setTextSize(textSizeUnit);
            cv.drawText(unitText2, visibility_anchorX + deviation, key_anchorY2, p);
            // Second row: bars centered on y = 278, with labels and values on baseline 261 at
            // scale 1.
            float key_anchorY3 = 278.0f * scale;
            float texts_anchorY = 261.0f * scale;
            // The bars are 150 units wide. With 21 units of outer padding, the remaining 768 - 42
            // - 600 = 126 gives three gaps of 42, so the bar centers sit at 96, 288, 480 and 672.
            float indicator_width = 150.0f * scale;
            float indicator_halfwidth = indicator_width / 2.0f;
            float indicator_height = 2.0f * scale;
            float indicator_halfheight = indicator_height / 2.0f;
            // Markers on the UV bar are shrunk to 60% of a 31 by 28 base, which is 18.6 by 16.8 at
            // scale 1.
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

            // Labels, and values shown as "--", in this row share one semi-transparent key color.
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

            // For a Russian-language default locale, the resource label is replaced by a fixed
            // Cyrillic string.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                keyText = "УФ ИНДЕКС";
            }

            p.setTextAlign(Align.LEFT);
            p.setTypeface(tpRegular);
            p.setTextSize(textSizeKey);
            p.setColor(keyColor);
            p.getTextBounds(keyText, 0, keyText.length(), rect);
            cv.drawText(keyText, uvIndicator_anchorX - indicator_halfwidth, texts_anchorY, p);
            // Value text starts after the label's measured width plus one key text size of
            // spacing.
            int keyText_R_anchorX = (int)(((float)rect.width()) + textSizeKey);
            String uv_index = (String)currentForecast.get("uv_index");
            int uv_index_i = 0;
            // A blank UV value shows "--" in the small key style; no marker is drawn and
            // uv_index_i stays 0.
            if (WeatherUtils.isBlank(uv_index)) {
                p.setTextAlign(Align.LEFT);
                p.setTypeface(tpLight);
                p.setTextSize(textSizeKey);
                p.setColor(keyColor);
                p.getTextBounds("--", 0, "--".length(), rect);
                cv.drawText("--", (uvIndicator_anchorX - indicator_halfwidth) + keyText_R_anchorX, texts_anchorY, p);
            } else {
                // Spaces are stripped only for parsing and for the color lookup; the drawn text is
                // the raw string. Content that is not numeric makes parseInt throw.
                String uv_index_trimmed = uv_index.replace(" ", "");
                uv_index_i = Integer.parseInt(uv_index_trimmed);

                p.setTextAlign(Align.LEFT);
                p.setTypeface(tpLight);
                p.setTextSize(iconSize);
                p.setColor(ColorScale.getUvIndexColor(uv_index_trimmed));
                p.getTextBounds(uv_index, 0, uv_index.length(), rect);
                cv.drawText(uv_index, (uvIndicator_anchorX - indicator_halfwidth) + keyText_R_anchorX, texts_anchorY, p);
                // The clamp to 11 comes after the number is drawn, so the text shows the real
                // index while the marker stops at the end of the bar.
                if (uv_index_i > 11) {
                    uv_index_i = 11;
                }
                // Maps 0..11 across the bar so that the marker never overhangs it. At scale 1, 0
                // centers the marker at 30.3 (left edge 21) and 11 centers it at 161.7 (right edge
                // 171, the bar's end).
                float uvDotX = ((((float)uv_index_i) * (indicator_width - icon_width)) / 11.0f) + ((uvIndicator_anchorX - indicator_halfwidth) + icon_halfwidth);
                // The marker drawable is chosen by a resource id derived from the clamped index.
                draw = WeatherUtils.loadDrawable(BarColors.getUvResourceIdVariant(uv_index_i, false), context);
                if (draw != null) {
                    cv.translate(uvDotX, key_anchorY3);
                    draw.setBounds((int)(-icon_halfwidth), (int)(-icon_halfheight), (int)icon_halfwidth, (int)icon_halfheight);
                    draw.draw(cv);
                    cv.translate(-uvDotX, -key_anchorY3);
                }
            }


            // The geomagnetic bar mirrors the UV bar on a 0..9 scale, with its own color and
            // marker lookups.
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
            // A blank geomagnetic value shows "--"; otherwise the value, with spaces removed, must
            // parse as an integer.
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
                // The text color and the marker drawable are both chosen from the unclamped index,
                // before the clamp below.
                p.setColor(BarColors.getKpColor(geo_i));
                p.getTextBounds(geomag, 0, geomag.length(), rect);
                cv.drawText(geomag, (kpIndicator_anchorX - indicator_halfwidth) + keyText_R_anchorX, texts_anchorY, p);
                draw = WeatherUtils.loadDrawable(BarColors.getKpResourceIdVariant(geo_i, false), context);
                // These markers use 77% of a 26 by 28 base, about 20.0 by 21.6 at scale 1;
                // icon_width and icon_halfwidth keep these new values from here on.
                icon_width = (26.0f * scale) * (((float)77) / 100.0f);
                icon_halfwidth = icon_width / 2.0f;
                icon_height = (28.0f * scale) * (((float)77) / 100.0f);
                icon_halfheight = icon_height / 2.0f;
                if (geo_i > 9) {
                    geo_i = 9;
                }
                // Same edge-to-edge mapping as UV, over nine steps: on the bar spanning 213..363
                // at scale 1, index 9 puts the marker's right edge at 363.
                float kpDotX = ((((float)geo_i) * (((float)indicator_width) - icon_width)) / 9.0f) + ((kpIndicator_anchorX - indicator_halfwidth) + icon_halfwidth);
                if (draw != null) {
                    cv.translate(kpDotX, key_anchorY3);
                    draw.setBounds((int)(-icon_halfwidth), (int)(-icon_halfheight), (int)(icon_halfwidth), (int)(icon_halfheight));
                    draw.draw(cv);
                    cv.translate(-kpDotX, -key_anchorY3);
                }
            }

            // The air bar follows the same pattern, but its marker is a fixed drawable whose
            // position encodes the value.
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
                if (WeatherUtils.isBlank(air_quality) && new SimpleDateFormat("d MMMM").format(new Date()).equalsIgnoreCase(Clock.formatInZoneHighlighted("d MMMM", (String)currentForecast.get("iso8601"), city.getTimeZoneOffset(context), 0, context, null))) {
                    air_quality = city.getAirQuality();
                }
            } catch (Exception e) {
                // Any exception while formatting or comparing the dates clears the value, so this
                // bar shows "--".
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
                // The air value, with spaces removed, must parse as an integer; its text color
                // comes from BarColors.getUvColor.
                air_i = Integer.parseInt(air_quality.replace(" ", ""));
                p.setTextAlign(Align.LEFT);
                p.setTypeface(tpLight);
                p.setTextSize(iconSize);
                p.setColor(BarColors.getUvColor(air_i));
                p.getTextBounds(air_quality, 0, air_quality.length(), rect);
                cv.drawText(air_quality, (airIndicator_anchorX - indicator_halfwidth) + keyText_R_anchorX, texts_anchorY, p);
                draw = DrawableCache.loadSystemResourceDrawable(context, "info_air_bar_beg");
                // The marker is a square at 80% of iconSizeBase, 15.2 units at scale 1.
                float kpDotSize = iconSizeBase * 0.8f;
                float kpDotHalf = kpDotSize / 2.0f;
                // The value is clamped to 340 for placement only. On the bar spanning 405..555 at
                // scale 1, a value of 170 lands at 405 + 7.6 + 67.4 = 480, the bar's center.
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

            // These stay null unless coordinates exist; the try blocks below turn the null case
            // into "--" or empty text.
            String sunrise_iso8601 = null;
            String sunset_iso8601 = null;
            String timeZoneStr = null;
            // Sunrise and sunset are computed only when both coordinates exist. Otherwise both
            // strings stay null, the equalsIgnoreCase calls below throw inside their try blocks,
            // and the times show "--".
            if (!(city.getLatitude() == null || city.getLongitude() == null)) {
                Calendar now = Calendar.getInstance();
                String.valueOf(now.getTimeInMillis());
                timeZoneStr = city.getTimeZoneOffset(WeatherApp.activity());
                // The forecast's timestamp is rendered in the city's offset, parsed back, moved
                // one hour earlier and used as the reference instant for the sun calculation. If
                // parsing fails, the reference stays at the current time.
                String currentTime = Clock.formatInZone("yyyy-MM-dd'T'HH:mm:ss.SSZ", (String)currentForecast.get("iso8601"), timeZoneStr, 0, null);
                SimpleDateFormat ArrY = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ", Locale.getDefault());
                try {
                    Date nowDate = ArrY.parse(currentTime);
                    nowDate.setHours(nowDate.getHours() - 1);
                    now.setTime(nowDate);
                } catch (ParseException e3) {
                    e3.printStackTrace();
                }
                // The converter gets the coordinates and a zone id built from "GMT" followed by
                // the city's offset string.
                LocalTimeConverter ltc = new LocalTimeConverter(new GeoPoint(city.getLatitude(), city.getLongitude()), "GMT" + timeZoneStr);
                sunrise_iso8601 = ltc.getSunrise(now);
                sunset_iso8601 = ltc.getSunset(now);
            }
            String strAr = "--";
            String sub_sunriseStr = "";
            String sunsetStr = "--";
            String sub_sunsetStr = "";
            boolean isPolar = false;
            // Each time goes through two formatTime calls, one for the main text and one for a
            // small suffix. A "99:99" result sets isPolar and blanks both, and any exception also
            // falls back to "--".
            try {
                if (city != null) {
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
                // Day length comes from the hour and minute fields of the raw sun strings. Sunrise
                // "06:15" is 375 minutes and sunset "20:05" is 1205, so 830 minutes shows as
                // "13:50". Single-digit minutes get a leading zero, as in "13:05". Polar days and
                // parse failures leave the text empty.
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

            // The sunrise/sunset bar is drawn first, so the sun icon and the texts paint over it.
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

            // The sun icon is 50 units wide, and its height is 0.27046263 of that, about 13.5. Its
            // bounds extend a full width and height on each side of the anchor, so the drawable
            // covers 100 by about 27 units. It is centered above the bar by half its height plus
            // 8.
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
            // Labels for this bar sit 7 units above the other bars' value baseline and use a
            // 10-unit bold font.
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
            // Under LEFT alignment, subtracting rect.right makes the text end exactly at the bar's
            // right edge.
            cv.drawText(keyText, (susnIndicator_anchorX + indicator_halfwidth) - ((float)rect.right), subTexts_anchorY, p);
            // The times sit just above the bar line, at 274 units for scale 1; the small suffixes
            // use 5.3-unit text raised a further 4.5.
            float sub_texts_anchorY = key_anchorY3 - (4.0f * scale);
            float keyText_size = 5.3f * scale;
            p.setTypeface(tpRegular);
            p.setColor(-16777216);
            p.setTextAlign(Align.LEFT);
            p.setTextSize(textSizeKey);
            p.getTextBounds(strAr, 0, strAr.length(), rect);
            cv.drawText(strAr, susnIndicator_anchorX - indicator_halfwidth, sub_texts_anchorY, p);
            // The sunrise suffix starts 2 units after the sunrise time's measured width.
            keyText_R_anchorX = (int)((((float)rect.width()) + (2.0f * scale)));
            p.setTextSize(keyText_size);
            p.getTextBounds(sub_sunriseStr, 0, sub_sunriseStr.length(), rect);
            cv.drawText(sub_sunriseStr, (susnIndicator_anchorX - indicator_halfwidth) + keyText_R_anchorX, sub_texts_anchorY - (4.5f * scale), p);
            // The day length is centered on the bar, between the two times.
            p.setTextAlign(Align.CENTER);
            p.setTextSize(textSizeKey);
            p.getTextBounds(day_percent, 0, day_percent.length(), rect);
            cv.drawText(day_percent, susnIndicator_anchorX, sub_texts_anchorY, p);
            // The sunset side is built right to left. The suffix is placed flush with the bar's
            // end first, and its width plus 2 units becomes dayTime_r, which pushes the main time
            // leftward. With no suffix, dayTime_r stays 0 and the time ends at the bar's edge.
            int dayTime_r = 0;
            p.setTextAlign(Align.LEFT);
            if (!sub_sunsetStr.equalsIgnoreCase("")) {
                p.setTextSize(keyText_size);
                p.getTextBounds(sub_sunsetStr, 0, sub_sunsetStr.length(), rect);
                cv.drawText(sub_sunsetStr, (susnIndicator_anchorX + indicator_halfwidth) - ((float)rect.right), sub_texts_anchorY - (4.5f * scale), p);
                dayTime_r = (int)((((float)rect.width()) + (2.0f * scale)));
            }
            p.setTextSize(textSizeKey);
            p.getTextBounds(sunsetStr, 0, sunsetStr.length(), rect);
            cv.drawText(sunsetStr, ((susnIndicator_anchorX + indicator_halfwidth) - ((float)rect.right)) - ((float)dayTime_r), sub_texts_anchorY, p);
            // Logs the elapsed milliseconds for the whole card through the error logger.
            Logger.logError("draw time:" + (System.currentTimeMillis() - t11));
        }
    }

}
