/*
 * Draws the detail card for one hourly forecast entry straight onto a Canvas. Every position and
 * size comes from a layout 1080 units wide, multiplied by a single scale factor. The single
 * drawing routine reads the hour's string map and draws these parts in order: a rotated wind icon
 * with its speed and labels, four tiles (comfort, humidity, dew point, visibility), a
 * width-limited description, UV and Kp bars with position markers, a sunrise and sunset row
 * computed from the city's coordinates, and an air quality bar. One Paint and one Rect are shared
 * by all of these steps, so each step sets every paint property it depends on before measuring
 * text. A separate dispatcher picks one of three card routines using the same device flags that
 * narrow the card here.
 */
package app.Screens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;
import ada.Addons.FontLoader;
import ada.sun.LocalTimeConverter;
import ada.sun.geo.GeoPoint;
import app.ResourceIds;
import app.WeatherApp;
import app.city.WeatherData;
import app.city.WeatherFormatter;
import app.city.WeatherFormatter2;
import app.util.Clock;
import app.util.WeatherUtils;
import app.Widget.Widgets.colors.ColorPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * RelativeLayout subclass whose public static fields are shared across all callers; the nested
 * painter reads heightRatio from here directly, so changing it moves the visibility text on every
 * card drawn afterwards.
 */
public class DetailedWeatherView extends RelativeLayout {
    public static int baseHeight;
    /**
     * Vertical distance, in layout units multiplied by scaleratio, from a tile's centre down to
     * the baseline of the visibility value and its unit; at scaleratio 1 with the tile centre at
     * 258, that baseline sits at 333.
     */
    public static float heightRatio = 75f;

    public static int cachedIndex;

    /**
     * Holds only static drawing routines and keeps no state of its own, so calls need no instance
     * and share nothing except the outer class's static fields.
     */
    public static class DetailCardPainter {

        /**
         * Draws one hour's card. The entry at index of the hourly list must be a String-to-String
         * map; if it is null the method returns and draws nothing. Every coordinate is a layout
         * number times scaleratio, so 0.5 halves all offsets and text sizes. Each drawable is
         * drawn centred on the origin after a translate that is undone straight afterwards, so the
         * canvas matrix ends as it started.
         */
        public static void drawDetails3(Canvas canvas, final Context context, WeatherData weatherData, final int index, float scaleratio) {
            HashMap<String, String> hourlyForceCast = (HashMap<String, String>) weatherData.getHourly().get(index);
            // A missing hour leaves the canvas untouched; every key lookup further down relies on
            // this map being present.
            if (hourlyForceCast == null) {
                return;
            }
            // The three faces are switched into the shared Paint before each text: regular for
            // labels, light for large values, bold for the short wind direction and the sun labels
            // and suffixes.
            Typeface regularTypeface = FontLoader.getRegularFont(context);
            Typeface lightTypeface = FontLoader.getLightFont(context);
            Typeface boldTypeface = FontLoader.getBoldFont(context);
            // Full card width in layout units; the tile spacing and the wind block's right edge
            // are both derived from it, so narrowing it moves them.
            float cardWidth = 1080.0f * scaleratio;
            // With the idle flag set, the card is 845 units wide if the legacy flag is also set
            // and 768 otherwise; at scaleratio 1 this cuts tileStep from about 259.3 to 181 or
            // about 155.3.
            if (WeatherUtils.isDeviceIdle()) {
                cardWidth = WeatherUtils.isLegacyDevice() ? 845.0f * scaleratio : 768.0f * scaleratio;
            }

            // Only the upper end is capped, so the icon name never goes past info_wind_12; a value
            // of 15 selects info_wind_12. The capped value also picks the speed text colour
            // further down.
            int windSpeedInt = WeatherFormatter2.ForecastFormatter.getWindSpeedIntAt(context, weatherData, index);
            if (windSpeedInt > 12) {
                windSpeedInt = 12;
            }
            int windIconResId = ResourceIds.getDrawableResId(context, "info_wind_" + windSpeedInt);

            // Centre of the wind icon; windCenterY is also used later as the top edge of the wind
            // speed text.
            float windCenterX = 976.0f * scaleratio;
            float windCenterY = 74.0f * scaleratio;
            float windIconDimen = 97.0f * scaleratio;
            float windIconDimen_half = windIconDimen / 2.0f;
            String wind_dir = hourlyForceCast.get("wind_dir");
            // Stays 0 when the hour has no wind_dir, so the icon is drawn unrotated; otherwise it
            // is the reported degrees plus a half turn, so 90 gives 270.
            int windDirInt = 0;

            if (wind_dir != null) {
                windDirInt = Integer.parseInt(wind_dir) + 180 ;
            }
            // The translate comes first so the rotation turns the icon about its own centre. The
            // undo runs in reverse order, rotate back and then translate back, because undoing the
            // translate while still rotated would leave the canvas shifted.
            canvas.translate(windCenterX, windCenterY); // wind direction arrow
            canvas.rotate(windDirInt);
            Drawable directionIcon = WeatherUtils.loadDrawable(windIconResId, context);
            if (directionIcon != null) {
                // Bounds are symmetric about the origin, so the icon's centre lands on the
                // translated point and it spins in place; the int casts truncate, so 48.5 becomes
                // 48.
                directionIcon.setBounds((int) (-windIconDimen_half),
                        (int) (-windIconDimen_half),
                        (int) windIconDimen_half,
                        (int) windIconDimen_half);
                directionIcon.draw(canvas);
            }
            canvas.rotate(-windDirInt);
            canvas.translate(-windCenterX, -windCenterY);

            // Plain tile background; it is also the fallback whenever a coloured comfort or
            // visibility tile is not chosen or fails to load.
            int drawableSqr = ResourceIds.getDrawableResId(context, "sqr");
            float tileWidth = 234.0f * scaleratio;
            float tileHalfWidth = tileWidth / 2.0f;
            // Each tile is 234 by 214 units; icons are 60 square and centred 57 units above the
            // tile centre; labels start 11 units above that centre.
            float tileHalfHeight = (214.0f * scaleratio) / 2.0f;
            float iconSize = 60.0f * scaleratio;
            float iconHalfSize = iconSize / 2.0f;
            float iconOffsetY = 57.0f * scaleratio;
            float labelOffsetY = -11.0f * scaleratio;
            float labelTextSize = 28.0f * scaleratio;
            float margin = 36.0f * scaleratio;
            float inset = 2.0f * scaleratio;
            // Outer gap to the left of the first tile and to the right of the last one: 34 units,
            // because the tiles reach 2 units past the 36-unit margin.
            float sideMargin = margin - inset;
            // distance between the centers of two neighbouring tiles
            float tileStep = (cardWidth - sideMargin - sideMargin - tileWidth - tileWidth - tileWidth - tileWidth) / 3.0f + tileWidth;
            // At cardWidth 1080 and scaleratio 1, the spare width 1080 − 68 − 4·234 = 76 is split
            // into three gaps of about 25.3, so tileStep is about 259.3. firstTileX is 36 + 117 −
            // 2 = 151. The tile centres fall at 151, 410.3, 669.7 and 929, and the last tile's
            // right edge is at 1046, 34 units short of the card edge.
            float firstTileX = margin + tileHalfWidth - inset;
            // At scaleratio 1 this is 153 + 107 − 2 = 258; every tile, icon, label and value row
            // below is placed relative to it.
            float tileCenterY = (153.0f * scaleratio) + tileHalfHeight - inset;

            Drawable sqrDrawable = WeatherUtils.loadDrawable(drawableSqr, context);
            // One Paint and one Rect serve all the text below. Each step resets alignment,
            // typeface, size and colour before calling getTextBounds, because the measured bounds
            // depend on them and the previous step left them changed.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.clearShadowLayer();
            Rect textBounds = new Rect();

            // If the plain tile drawable is missing, the whole four-tile row, with its icons and
            // texts, is skipped; the wind, description, bars and the sun and air rows are still
            // drawn.
            if (sqrDrawable != null) {
                // Raw comfort number used only to choose the tile colour; the text shown in the
                // tile comes from tempFormatted below, applied to the same comfort field.
                String tempStr = WeatherFormatter.WindFormatterHolder.tempValue(hourlyForceCast.get("comfort"), true);
                Drawable comfortTile;
                if (!WeatherUtils.isBlank(tempStr)) {
                    // The first threshold the reading exceeds picks the tile. For example, 31
                    // gives sqr_temp_p_30, anything from −9 to 15 gives sqr_temp_0, and −31 or
                    // lower falls through to sqr_temp_m_31. A blank reading keeps the plain tile.
                    int temp = Integer.parseInt(tempStr);
                    comfortTile = WeatherUtils.loadDrawable(temp > 37 ? ResourceIds.getDrawableResId(context, "sqr_temp_p_37") : temp > 30 ? ResourceIds.getDrawableResId(context, "sqr_temp_p_30") : temp > 23 ? ResourceIds.getDrawableResId(context, "sqr_temp_p_23") : temp > 15 ? ResourceIds.getDrawableResId(context, "sqr_temp_p_15") : temp > -10 ? ResourceIds.getDrawableResId(context, "sqr_temp_0") : temp > -17 ? ResourceIds.getDrawableResId(context, "sqr_temp_m_10") : temp > -24 ? ResourceIds.getDrawableResId(context, "sqr_temp_m_17") : temp > -31 ? ResourceIds.getDrawableResId(context, "sqr_temp_m_24") : ResourceIds.getDrawableResId(context, "sqr_temp_m_31"), context);
                } else {
                    comfortTile = sqrDrawable;
                }
                // Covers a coloured tile that fails to load; since sqrDrawable is non-null inside
                // this block, the tile always has something to draw.
                if (comfortTile == null) {
                    comfortTile = sqrDrawable;
                }


                // The canvas is translated back before the icon and text, because those are drawn
                // at absolute coordinates.
                canvas.translate(firstTileX, tileCenterY); // first tile: comfort
                comfortTile.setBounds((int) (-tileHalfWidth), (int) (-tileHalfHeight), (int) tileHalfWidth, (int) tileHalfHeight);
                comfortTile.draw(canvas);


                canvas.translate(-firstTileX, -tileCenterY);
                Drawable tempIconDrawable = WeatherUtils.loadDrawable(ResourceIds.getDrawableResId(context, "info_comfort"), context);
                if (tempIconDrawable != null) {
                    // Icon centre 57 units above the tile centre, which is y 201 at scaleratio 1.
                    float iconY = tileCenterY - iconOffsetY;

                    canvas.translate(firstTileX, iconY); // first icon

                    tempIconDrawable.setBounds((int) (-iconHalfSize), (int) (-iconHalfSize), (int) iconHalfSize, (int) iconHalfSize);
                    tempIconDrawable.draw(canvas);
                    canvas.translate(-firstTileX, -iconY);
                }

                // The label is looked up as a string resource by name and upper-cased using the
                // default locale's rules.
                String label= context.getResources().getString(ResourceIds.getStringResId(context, "key_comfort")).toUpperCase();

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(regularTypeface);
                paint.setTextSize(labelTextSize);
                paint.setColor(Color.parseColor("#88000000"));
                // getTextBounds gives top as a negative offset above the baseline, so drawing at
                // labelY − top puts the top of the glyphs at labelY rather than the baseline.
                paint.getTextBounds(label, 0, label.length(), textBounds);
                float labelY = tileCenterY + labelOffsetY;
                canvas.drawText(label,
                        firstTileX,
                        labelY - textBounds.top,
                        paint);

                String tempFormatted = WeatherFormatter.WindFormatterHolder.tempFormatted(hourlyForceCast.get("comfort"), context);

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(lightTypeface);
                float tempTextSize = 64.0f * scaleratio;
                paint.setTextSize(tempTextSize);
                paint.setColor(-16777216);
                paint.getTextBounds(tempFormatted, 0, tempFormatted.length(), textBounds);
                // The value's top edge sits labelTextSize (28 units) below the tile centre; the
                // label size is reused here as a spacing constant.
                float valueY = tileCenterY + labelTextSize;
                canvas.drawText(tempFormatted,
                        firstTileX,
                        valueY - textBounds.top,
                        paint);
                // The value is centred on firstTileX, so its right edge is at firstTileX plus this
                // half width. The degree sign starts degreeGap past that edge: a value 100 units
                // wide puts the sign 54 units right of the centre at scaleratio 1.
                float textWidth = textBounds.width() / 2.0f;

                float degreeGap = 4.0f * scaleratio;
                paint.setTextAlign(Paint.Align.LEFT);
                // The degree sign is measured only to get its top, so it shares the value's top
                // edge at the same size and face.
                paint.getTextBounds("°", 0, "°".length(), textBounds);
                canvas.drawText("°",
                        textWidth + degreeGap + firstTileX,
                        valueY - textBounds.top,
                        paint);

                // Each later tile sits one tileStep to the right of the previous one, so the four
                // centres stay evenly spaced for any cardWidth.
                float humidityX = firstTileX + tileStep;

                canvas.translate(humidityX, tileCenterY); // second tile: humidity
                // The same plain drawable object serves both humidity and dew point; its bounds
                // are set again each time because setBounds changes that shared object.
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

                // The raw humidity string is shown as-is with a percent sign appended, with no
                // number formatting.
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

                // Dew point goes through the same formatter as comfort, so its value and degree
                // sign use the comfort tile's layout.
                String tempFormatted2 = WeatherFormatter.WindFormatterHolder.tempFormatted(hourlyForceCast.get("dew_point"), context);

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(lightTypeface);
                paint.setTextSize(tempTextSize);
                paint.setColor(-16777216);
                paint.getTextBounds(tempFormatted2, 0, tempFormatted2.length(), textBounds);
                canvas.drawText(tempFormatted2,
                        dewpointX,
                        valueY - textBounds.top,
                        paint);

                // Same degree-sign placement as the comfort tile, except the gap is added into
                // textWidth2 before the tile centre is added.
                float textWidth2 = (textBounds.width() / 2.0f) + degreeGap;
                paint.setTextAlign(Paint.Align.LEFT);
                paint.getTextBounds("°", 0, "°".length(), textBounds);
                canvas.drawText("°",
                        textWidth2 + dewpointX,
                        valueY - textBounds.top,
                        paint);
                float visibilityX = dewpointX + tileStep;

                // Visibility in metres, used only to choose the tile; the number shown below is
                // formatted separately, together with a distance unit.
                String visibilityMeters = WeatherFormatter.formatVisibilityMeters(hourlyForceCast.get("visibility"), context);
                Drawable visibilityTile;
                if (!WeatherUtils.isBlank(visibilityMeters)) {
                    // Thresholds are in metres and each test is strictly greater: 5000 picks
                    // sqr_vis_4, exactly 1000 picks sqr_vis_0_5, and 200 or less picks sqr_vis_0.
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

                // Value and unit are measured at different sizes (64 and 36 units) so their
                // combined width can be centred as one group on the tile.
                String visibilityValue = WeatherFormatter.formatRoundedDistance(hourlyForceCast.get("visibility"), context);
                // The unit text from getDistanceUnit is drawn at the smaller size, to the right of
                // the value.
                String distanceUnit = WeatherFormatter.getDistanceUnit(context);
                paint.setTypeface(lightTypeface);
                paint.setColor(-16777216);
                paint.setTextSize(tempTextSize);
                paint.getTextBounds(visibilityValue, 0, visibilityValue.length(), textBounds);
                float textWidth3 = textBounds.width();
                // margin doubles as the unit's text size here: 36 units.
                paint.setTextSize(margin);
                paint.getTextBounds(distanceUnit, 0, distanceUnit.length(), textBounds);
                float textWidth4 = textWidth3 + textBounds.width();

                // Every branch gives the same result: half of value width plus unit width plus 10
                // units. For example, a value 60 wide and a unit 40 wide give 55, so the value
                // starts 55 left of the tile centre and the unit ends 55 right of it, with 10
                // units between them.
                float halfValueWidth = (!WeatherUtils.isDeviceIdle() ? textWidth4 + 10.0f * scaleratio : WeatherUtils.isLegacyDevice() ? textWidth4 + 10.0f * scaleratio : textWidth4 + 10.0f * scaleratio) / 2.0f;
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(tempTextSize);
                paint.getTextBounds(visibilityValue, 0, visibilityValue.length(), textBounds);
                // With LEFT alignment, drawing at x − textBounds.left puts the left edge of the
                // ink exactly at x, removing the font's side bearing.
                canvas.drawText(visibilityValue,
                        (visibilityX - halfValueWidth) - textBounds.left,
                        heightRatio * scaleratio + tileCenterY,
                        paint);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(margin);
                paint.getTextBounds(distanceUnit, 0, distanceUnit.length(), textBounds);
                // Subtracting textBounds.right places the unit's right ink edge at visibilityX +
                // halfValueWidth, so the unit is right-aligned to the end of the group.
                canvas.drawText(distanceUnit,
                        (visibilityX + halfValueWidth) - textBounds.right,
                        tileCenterY + (heightRatio * scaleratio),
                        paint);

            }
            // Width kept free at the card's right for the wind icon: 56 + 97 + 37 = 190 units, so
            // at cardWidth 1080 windRight is 890 and availableWidth is 854.
            float markerHeight = 56.0f * scaleratio;
            float smallGap = 37.0f * scaleratio;
            float windBlockWidth = markerHeight + windIconDimen + smallGap;
            float availableWidth = (cardWidth - margin) - windBlockWidth;
            String wind_long = "" + context.getResources().getString(ResourceIds.getStringResId(context, "key_Wind")).toUpperCase();   // wind
            // HTML entities in the short direction are decoded before upper-casing, so what is
            // measured and drawn are the actual characters.
            String wind_short = "" + org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(hourlyForceCast.get("wind_short")).toUpperCase();
            String windSpeed = WeatherFormatter.WindFormatter.formatWindSpeed(hourlyForceCast.get("wind_speed"), context);
            // Stays 0 unless a sunset suffix is drawn; in that case the sunset time moves left by
            // the suffix width plus its gap.
            float sunsetSuffixWidth = 0.0f;
            float windTextWidth;

            // Empty, "-" and "--" count as no reading: the whole wind text block is skipped and
            // windTextWidth becomes 0, so the description gets the full available width.
            if (windSpeed != null && (!windSpeed.equalsIgnoreCase("") && !windSpeed.equalsIgnoreCase("-") && !windSpeed.equalsIgnoreCase("--"))) {
                String windSpeedText = windSpeed + " " + WeatherFormatter.WindFormatter.getSpeedUnitLabelWithParens(context, false);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(lightTypeface);
                paint.setTextSize(52.0f * scaleratio);
                // The colour follows the capped wind number, so all speeds above 12 share one
                // colour.
                paint.setColor(WeatherFormatter.WindFormatter.getWindSpeedColor(windSpeedInt));
                paint.getTextBounds(windSpeedText, 0, windSpeedText.length(), textBounds);
                float textWidth5 = textBounds.width();
                // Right edge shared by the speed, the short direction and the long label, just
                // left of the reserved icon block.
                float windRight = cardWidth - windBlockWidth;
                // LEFT alignment at x = windRight − textBounds.right right-aligns the ink at
                // windRight, and the text's top lines up with the icon's centre Y.
                canvas.drawText(windSpeedText,
                        windRight - textBounds.right,
                        windCenterY - textBounds.top,
                        paint);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(boldTypeface);
                paint.setTextSize(labelTextSize);
                paint.setColor(Color.parseColor("#ff000000"));
                paint.getTextBounds(wind_short, 0, wind_short.length(), textBounds);
                // The wider of the speed text and the short direction, since both are
                // right-aligned on the same edge; a speed 120 wide and a direction 40 wide give
                // 120.
                float windValueWidth = textWidth5 < textBounds.width() ? textBounds.width() : textWidth5;

                int shortWidth = textBounds.width();
                // The short direction and the long label share a row 33 units from the top, above
                // the speed text.
                float windLabelY = 33.0f * scaleratio;
                canvas.drawText(wind_short,
                        windRight - textBounds.right,
                        windLabelY - textBounds.top,
                        paint);
                // The width of one "O" at label size serves as the gap between the short direction
                // and the long label drawn to its left.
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
                // Total width used by the wind texts: the label width plus the wider of the two
                // right-hand texts.
                windTextWidth = textBounds.width() + windValueWidth;
            } else {
                windTextWidth = 0.0f;
            }
            // At scaleratio 1 and full width: availableWidth 854, label 70 and value column 120
            // leave 854 − (190 + 20) = 644 units for the description.
            float descriptionWidth = availableWidth - (windTextWidth > 0.0f ? windTextWidth + (20.0f * scaleratio) : windTextWidth);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(regularTypeface);
            paint.setTextSize(40.0f * scaleratio);
            paint.setColor(Color.BLACK);
            String description = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(hourlyForceCast.get("description"));
            // The width is passed as an int, so any fraction is dropped; the description is drawn
            // with the paint state set just above.
            drawTruncatedText(description, canvas, (int) descriptionWidth, scaleratio, paint);
            float barWidth = 490.0f * scaleratio;
            float barHalfWidth = barWidth / 2.0f;
            // Bars are 490 by 6 units; markerHeight (56) is reused as the height of both the UV
            // and Kp markers.
            float barHalfHeight = (6.0f * scaleratio) / 2.0f;
            float uvMarkerWidth = 62.0f * scaleratio;
            float uvMarkerHalfWidth = uvMarkerWidth / 2.0f;
            // Baseline of the UV and Kp label row; bars and markers sit 42 units below it.
            float barRowY = 433.0f * scaleratio;
            String uvstr = hourlyForceCast.get("uv_index");
            float markerHalfHeight = markerHeight / 2.0f;

            // UV bar
            Drawable uvbar = WeatherUtils.loadDrawable(ResourceIds.getDrawableResId(context, "info_uv_bar"), context);
            if (uvbar != null) {
                // Bar centre placed so its left end starts at the margin; at scaleratio 1 the bar
                // spans 36 to 526.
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
            // The label starts at the margin; its width is kept in textWidth6 so the value can be
            // placed right after it.
            canvas.drawText(key_UV, margin - textBounds.left, barRowY, paint);

            float textWidth6 = textBounds.width();
            // A blank UV reading shows "--" in label style, 8 units after the label, and no marker
            // is drawn.
            if (WeatherUtils.isBlank(uvstr)) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(regularTypeface);
                paint.setTextSize(labelTextSize);
                paint.setColor(Color.parseColor("#88000000"));
                paint.getTextBounds("--", 0, "--".length(), textBounds);

                canvas.drawText("--", (margin - textBounds.left) + textWidth6 + (8.0f * scaleratio), (0.0f * scaleratio) + barRowY, paint);
            } else {
                // Spaces are stripped only for parsing and colour lookup; the drawn text and its
                // measured bounds use the original string.
                String uvValue = uvstr.replace(" ", "");
                int uvIndex = Integer.parseInt(uvValue);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(lightTypeface);
                paint.setTextSize(52.0f * scaleratio);
                paint.setColor(ColorPicker.ColorScale.getColor(uvValue));
                // The value size of 52 matches the Kp and air value sizes, which use
                // kpMarkerWidth.
                paint.getTextBounds(uvstr, 0, uvstr.length(), textBounds);
                canvas.drawText(uvstr, (margin - textBounds.left) + textWidth6 + (20.0f * scaleratio), (0.0f * scaleratio) + barRowY, paint);

                Drawable adaptiveDrawable = WeatherUtils.loadDrawable(BarColors.getUvResourceId(uvIndex), context);

                // marker position along the bar, capped at index 11
                float markerX = (uvIndex > 11 ? 11 : uvIndex) * (barWidth - uvMarkerWidth) / 11.0f + margin + uvMarkerHalfWidth;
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
            // The Kp marker is 52 units wide, and the same number is used as the Kp value's text
            // size below.
            float kpMarkerWidth = 52.0f * scaleratio;
            float kpMarkerHalfWidth = kpMarkerWidth / 2.0f;

            // KP BAR
            float kpColumnX = 556.0f * scaleratio;
            // The Kp column starts at 556 units, 30 units after the UV bar ends at 526 at
            // scaleratio 1.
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
            // The same placeholder strings as for wind speed count as missing; in that case "--"
            // is drawn and no marker.
            if (geomag != null && !geomag.equalsIgnoreCase("") && !geomag.equalsIgnoreCase("-") && !geomag.equalsIgnoreCase("--")) {
                int kpIndex = Integer.parseInt(geomag.replace(" ", ""));
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(lightTypeface);
                paint.setTextSize(kpMarkerWidth);
                paint.setColor(BarColors.getKpColor(kpIndex));

                paint.getTextBounds(geomag, 0, geomag.length(), textBounds);
                // The value sits 20 units after the label; kpLabelWidth was saved before
                // textBounds was reused for the value.
                canvas.drawText(geomag, (kpColumnX - textBounds.left) + kpLabelWidth + (20.0f * scaleratio), (0.0f * scaleratio) + barRowY, paint);
                Drawable geomagIcon = WeatherUtils.loadDrawable(BarColors.getKpResourceId(kpIndex), context);
                // marker position along the bar, capped at index 9
                float kpMarkerX = (kpIndex > 9 ? 9 : kpIndex) * (barWidth - kpMarkerWidth) / 9.0f + kpColumnX + kpMarkerHalfWidth;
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
            // Baseline of the sun row. The sun labels sit on it, the times 50 units below, the
            // suffixes 37 below and the bar 63 below.
            float sunRowY = 542.0f * scaleratio;
            String timeZone;
            String sunrise;
            String sunset;
            // Sun times are computed only when both coordinates are present. Otherwise sunrise,
            // sunset and timeZone stay null, so the formatting below ends in its catch blocks,
            // showing "--" and an empty day length.
            if (weatherData.getLatitude() != null && weatherData.getLongitude() != null) {
                Calendar instance = Calendar.getInstance();
                String.valueOf(instance.getTimeInMillis());

                // The city's zone string is used both for formatting and, with GMT prefixed, as
                // the zone given to the sun calculator.
                timeZone = weatherData.getTimeZone(WeatherApp.activity());

                // The forecast timestamp is formatted in the city's zone and then parsed back with
                // the same pattern in the default locale.
                String localTime = Clock.format("yyyy-MM-dd'T'HH:mm:ss.SSZ", hourlyForceCast.get("iso8601"), timeZone, 0L, null);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ", Locale.getDefault());
                try {
                    // one hour back from the forecast time
                    Date parse = simpleDateFormat.parse(localTime);
                    // Date normalises out-of-range fields, so at hour 0 this becomes 23:00 of the
                    // previous day. If parsing fails, the calendar keeps the current device time.
                    parse.setHours(parse.getHours() - 1);
                    instance.setTime(parse);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A new converter is built for every call; the sunrise and sunset strings it
                // returns are later split on ":" to get the day length.
                GeoPoint geoPoint = new GeoPoint(weatherData.getLatitude(), weatherData.getLongitude());
                LocalTimeConverter localTimeConverter = new LocalTimeConverter(geoPoint, "GMT" + timeZone);
                sunrise = localTimeConverter.getSunriseTime(instance);
                sunset = localTimeConverter.getSunsetTime(instance);
            } else {
                sunset = null;
                timeZone = null;
                sunrise = null;
            }
            // "99:99" stands for a day without sunrise or sunset
            boolean sunTimesMissing = false;
            // sunTimesMissing ends true if either time equals the 99:99 marker, and that blanks
            // the day length. The sunrise branch sets it either way, and the sunset check can only
            // turn it on.
            String sunriseTime;
            String sunriseSuffix;
            try {
                // The time without its suffix and the suffix on its own come from two formatTime
                // calls, one with the boolean false and one with it true.
                sunriseTime = weatherData == null ? "--" : WeatherFormatter.formatTime(sunrise, false, timeZone, context);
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
                // Same two-part formatting as sunrise, with the same marker check and fallback.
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
                // The day length uses the raw H:MM strings, not the formatted ones. Sunrise 06:15
                // and sunset 20:05 give 375 and 1205 minutes, 830 apart, shown as 13:50; a
                // remainder of 5 minutes is padded to 05. Any parse failure or missing time gives
                // an empty string.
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
                    dayLength = "" + hours + ":" + (restMinutes < 10 ? "0" : "") + restMinutes;
                }
            } catch (Exception e) {
                dayLength = "";
            }

            // SUNRISE/SUNSET

            Drawable sunBar = WeatherUtils.loadDrawable(ResourceIds.getDrawableResId(context, "info_susn_bar"), context);
            // The sun bar spans the same x range as the UV bar (36 to 526 at scaleratio 1), 63
            // units below the sun row.
            if (sunBar != null) {
                float xx = margin + barHalfWidth;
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
            // The sunrise label, time and suffix are all left-anchored at the margin; the suffix
            // follows the time by 4 units, in 18-unit bold text.
            canvas.drawText(key_sunrise, margin - textBounds.left, sunRowY, paint);
            textBounds.width();

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(regularTypeface);
            paint.setTextSize(margin);
            paint.setColor(Color.parseColor("#88000000"));
            paint.getTextBounds(sunriseTime, 0, sunriseTime.length(), textBounds);
            float timeY = (50.0f * scaleratio) + sunRowY;
            canvas.drawText(sunriseTime, margin - textBounds.left, timeY, paint);

            // The time's width is saved now, before textBounds is overwritten by the suffix
            // measurement.
            float textWidth7 = textBounds.width();

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(boldTypeface);
            float suffixTextSize = 18.0f * scaleratio;
            paint.setTextSize(suffixTextSize);
            paint.setColor(Color.parseColor("#88000000"));
            paint.getTextBounds(sunriseSuffix, 0, sunriseSuffix.length(), textBounds);
            float suffixGap = 4.0f * scaleratio;
            float suffixY = sunRowY + smallGap;
            canvas.drawText(sunriseSuffix, (margin - textBounds.left + textWidth7) + suffixGap, suffixY, paint);
            textBounds.width();

            // The day icon (281 by 76) and the day-length text are both centred at margin +
            // barHalfWidth, which is 281 at scaleratio 1, over the middle of the bar.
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
            // Centre alignment positions this text, so the measured bounds are not used for
            // placement; an empty day length draws nothing visible.
            canvas.drawText(dayLength, margin + barHalfWidth, timeY, paint);

            textBounds.width();

            // Right edge shared by all the sunset texts, one unit past the bar's right end at 526.
            float sunsetRight = 527.0f * scaleratio;
            String key_sunset = context.getResources().getString(ResourceIds.getStringResId(context, "key_sunset")).toUpperCase();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(boldTypeface);
            paint.setTextSize(sunLabelTextSize);
            paint.setColor(Color.parseColor("#88000000"));
            paint.getTextBounds(key_sunset, 0, key_sunset.length(), textBounds);
            // The sunset label is right-aligned at sunsetRight by subtracting textBounds.right,
            // the same way as the wind texts.
            canvas.drawText(key_sunset, sunsetRight - textBounds.right, sunRowY, paint);

            textBounds.width();
            // The suffix is drawn, and sunsetSuffixWidth set, only when the suffix is non-empty; a
            // suffix 30 units wide makes the time end 34 units left of 527.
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
            // The time's right ink edge sits at sunsetRight minus the suffix width and gap, so the
            // time and suffix sit side by side, right-aligned as a pair.
            canvas.drawText(sunsetTime, (sunsetRight - textBounds.right) - sunsetSuffixWidth, timeY, paint);

            textBounds.width();

            // The air marker is 38 units square. The air bar starts at 557, and its centre line is
            // iconSize (60) below the 545 air row, which is y 605 at scaleratio 1.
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

            // The label width is saved so the value can be placed 20 units after it.
            float width10 = textBounds.width();
            String air_quality = hourlyForceCast.get("air_quality");
            // The fallback compares the forecast's day, formatted in the city's zone, with today's
            // day from the device clock and default zone. Only when they match does the city-level
            // air quality text replace the missing hourly value; any exception leaves it null.
            if (WeatherUtils.isBlank(air_quality)) {
                // without an hourly value, today's air quality is shown for the hour of the current day
                try {
                    String today = new SimpleDateFormat("d MMMM").format(new Date());
                    String datetime = hourlyForceCast.get("iso8601");
                    String timeZone2 = weatherData.getTimeZone(context);
                    if (Clock.format("d MMMM", datetime, timeZone2, 0L, context, null).equalsIgnoreCase(today)) {
                        air_quality = weatherData.getAirQualityText();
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
                // Spaces are removed before parsing; the value's colour comes from
                // BarColors.getUvColor, keyed by the air index.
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
                if (airMarker != null) {
                    float airMarkerY = airRowY + iconSize;
                    canvas.translate(airMarkerX, airMarkerY);

                    // The marker is square and centred on the air bar's line, at the same y as the
                    // bar.
                    airMarker.setBounds((int) (-airMarkerHalfSize), (int) (-airMarkerHalfSize), (int) airMarkerHalfSize, (int) airMarkerHalfSize);
                    airMarker.draw(canvas);
                    canvas.translate(-airMarkerX, -airMarkerY);
                }
            }
        }

        /**
         * Chooses one of three card routines using the same device flags that set cardWidth above:
         * drawWeatherDetails when the idle flag is clear, drawDetails4 when idle on a legacy
         * device, and draw otherwise. The last argument is passed through unchanged.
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
    }
}
