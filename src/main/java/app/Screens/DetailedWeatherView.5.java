/*
 * Draws the detail panel for one forecast entry onto a Canvas. Layout is expressed in a
 * 768-unit-wide design space and multiplied by scaleFactor. The static draw method first picks the
 * forecast map (optionally shifted by one day) and wraps its description to at most three lines.
 * It then paints five rounded cards (feels-like, humidity, wind, pressure, precipitation) and four
 * labelled scale bars (UV, geomagnetic, air quality, sunrise/sunset). One Paint is reused for
 * everything, so each block resets style, alignment, typeface, size and colour before drawing.
 * Every canvas translate or rotate is undone before the next block.
 */
package app.Screens;
import android.content.Context;
import android.content.res.Resources;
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
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherFormatter;
import app.city.WeatherFormatter.PressureConverter;
import app.city.WeatherFormatter.TemperatureConverter;
import app.city.WeatherFormatter.WindFormatter;
import app.city.WeatherFormatter2.ForecastFormatter;
import app.util.WeatherUtils;
import app.util.Clock;
import app.Widget.Widgets.common.ColorPicker;
import ada.drawable.DrawableCache;
import ada.Addons.FontLoader;
import ada.astro.geo.GeoPoint;
import ada.astro.LocalTimeConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Отображение блока для подробного прогноза погоды
 */
public class DetailedWeatherView extends RelativeLayout {

    public static int cachedIndex;

    /**
     * Stateless holder for the drawing routine; every value it paints is read from the WeatherData
     * passed in on each call.
     */
    public static class DetailCardPainter {
        /**
         * Отрисовывает блоки на холсте
         */
        public static void draw(Canvas canvas, Context context, final WeatherData weatherData, int index, float scaleFactor) {
            // Every coordinate and size below is a design-space constant times scaleFactor, so the
            // whole panel scales uniformly with that one argument.
            Resources res = context.getResources();

            // At scaleFactor 1.5 the panel is 1152 wide, the side padding is 54 and the
            // description band is 148 tall (99 × 1.5 = 148.5, truncated by the int cast).
            float width = 768 * scaleFactor;
            float sidePadding = 36 * scaleFactor;
            int descHeight = (int) (99 * scaleFactor);

            // This paint is shared by the description layout (via the TextPaint copy), all cards
            // and all bars. Its centre alignment set here also governs how the description lines
            // are placed.
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.clearShadowLayer();
            textPaint.setTextAlign(Paint.Align.CENTER);

            // Описание
            int indexStart = 0;
            // Сдвиг индекса прогноза
            if (!SettingsStore.isIndexShiftDisabled(context) && ForecastFormatter.firstDayOffset(context, SavedCities.current(context)) - 1 >= 0) {
                indexStart = 1;
            }
            final ArrayList<HashMap<String, String>> indForecast = weatherData.getForecast();
            // Clamps to the last entry instead of reading past the end. With 7 entries, index 6
            // and a shift of 1, 7 >= 7 selects entry 6. An empty list gives index -1, and get then
            // throws. The reassigned index is also passed later to windForce and
            // formatHistoryPressure, so they see the shifted, clamped position.
            if (index + indexStart >= indForecast.size()) {
                index = indForecast.size() - 1;
            } else {
                index = index + indexStart;
            }
            final HashMap<String, String> iForecast = indForecast.get(index);
            // A null map entry returns before anything has been drawn, so the canvas is left
            // untouched.
            if (iForecast == null) return;

            Typeface typefaceLight = FontLoader.light(context);
            Typeface typefaceThin = FontLoader.thin(context);
            Typeface typefaceMedium = FontLoader.medium(context);

            textPaint.setTypeface(typefaceLight);
            textPaint.setTextSize(20 * scaleFactor);
            textPaint.setColor(Color.BLACK);
            // HTML entities in the provider's description are decoded before the text is measured,
            // so entity text does not inflate the line count.
            String description = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(iForecast.get("description"));
            TextPaint paint = new TextPaint(textPaint);
            // The wrap width is the panel width minus both side paddings: 768 − 72 = 696 at scale
            // 1. The 0.9 multiplier tightens line spacing.
            StaticLayout descriptionText = new StaticLayout(description, paint,
                    (int) (width - sidePadding - sidePadding), Layout.Alignment.ALIGN_NORMAL, 0.9f, 1, false);
            // Each pass strips the previous " ..." suffix, cuts back to the last space (keeping
            // it) and appends "...", then re-lays out. For "Cloudy with light rain later", the
            // first pass gives "Cloudy with light rain ...". The next pass gives "Cloudy with
            // light ...". Text with no space becomes just "...", which fits on one line and ends
            // the loop.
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
            // The copied paint is centre-aligned, so moving the origin to width / 2 centres each
            // line horizontally. The vertical offset centres the wrapped block inside the
            // descHeight band using integer division.
            canvas.translate(width / 2, (descHeight - textHeight) / 2);
            descriptionText.draw(canvas);
            // Restoring undoes the translate, so the cards below are positioned from the canvas
            // origin.
            canvas.restore();

            // Параметры погоды
            float widthCard = 67 * scaleFactor; //размер блока
            // Both card dimensions are half-extents because each card spans centre ± widthCard and
            // centre ± heightCard. At scale 1 a card is 134 × 109.
            float heightCard = 109 / 2f * scaleFactor;
            float leftPadding = 11 * scaleFactor;
            float iconSize = 30f * scaleFactor;
            float cardCenterY = 151 * scaleFactor;
            // Inside each card, the icon centre sits 24 above the card centre, the label baseline
            // 6 below it, and the value baseline one sidePadding (36) below it.
            float iconCenterY = cardCenterY - 24 * scaleFactor;
            float labelY = cardCenterY + 6 * scaleFactor;
            float valueY = cardCenterY + sidePadding;
            // Five cards of width 134 plus two outer paddings of 11 leave 768 − 22 − 670 = 76 for
            // the four gaps, so each gap is 19. The centre-to-centre step is 134 + 19 = 153.
            float middlePadding = (width - leftPadding * 2 - widthCard * 10) / 4f;
            float cardStep = widthCard + widthCard + middlePadding;
            //координаты центров блоков
            float[] cardsStartX = new float[5];
            // At scale 1 the card centres are 78, 231, 384, 537 and 690. The last card's right
            // edge, 757, sits exactly 11 from the panel edge.
            cardsStartX[0] = leftPadding + widthCard;
            for (int i = 1; i < cardsStartX.length; i++) {
                cardsStartX[i] = cardsStartX[i - 1] + cardStep;
            }
            int strokeColor = Color.parseColor("#B4B4B4");
            RectF oval = new RectF();
            // The outer padding value doubles as the card corner radius, truncated to int.
            int radius = (int) leftPadding;
            float strokeWidth = 1 * scaleFactor;

            //1 BOX - ощущается
            int risk = Color.WHITE;
            String tt = iForecast.get("comfort");
            tt = TemperatureConverter.formatTemperatureValue(tt, true);
            if (!WeatherUtils.isBlank(tt)) {
                int temperature = Integer.parseInt(tt);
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
            // Fill and stroke are drawn as two passes over the same rectangle so the grey border
            // sits on top of the tinted background.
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
            // The style goes back to FILL because the text drawn next relies on it; leaving STROKE
            // would draw outlined glyphs.
            textPaint.setStyle(Paint.Style.FILL);
            //
            Drawable riskIcon = DrawableCache.get(context, "home_detailed_comfort");
            if (riskIcon != null) {
                // SRC_ATOP with black recolours the icon's opaque pixels only. The filter is
                // cleared after drawing so the cached drawable does not keep the tint.
                riskIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                int iWidth = (int) iconSize;
                int iconTextY = (int) iconCenterY;
                int iconTextX = (int) cardsStartX[0];
                // The icon occupies a square of side iconSize centred on the card; 30 / 2 uses
                // integer division, giving ±15 at scale 1.
                riskIcon.setBounds(iconTextX - iWidth / 2, iconTextY - iWidth / 2,
                        iconTextX + iWidth / 2, iconTextY + iWidth / 2);
                riskIcon.draw(canvas);
                riskIcon.clearColorFilter();
            }
            //
            String temperText = res.getString(ResourceIds.stringId(context, "key_comfort")).toUpperCase();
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
                // The minus sign is right-aligned at a point left of the card centre, so it ends
                // just before the centred digits.
                leftx = boundsRect.width() / 2f + 6 * scaleFactor;
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.getTextBounds("-", 0, "-".length(), boundsRect);
                canvas.drawText("-", cardsStartX[0] - (leftx + boundsRect.width()), valueY, textPaint);
            }

            //2 BOX - влажность
            textPaint.setStyle(Paint.Style.FILL);
            // The humidity card has no value-based tint; its background is always white.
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
            Drawable humidityIcon = DrawableCache.get(context, "home_detailed_humidity");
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
            temperText = res.getString(ResourceIds.stringId(context, "key_humidity")).toUpperCase();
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
            Drawable windIcon = DrawableCache.get(context, "home_detailed_wind");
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
            windIcon = DrawableCache.get(context, "home_detailed_wind_arrow");
            if (windIcon != null) {
                // The wind force is capped at 12 before choosing the arrow colour, so stronger
                // winds reuse the top colour.
                int speed = ForecastFormatter.windForce(context, weatherData, index);
                speed = speed > 12 ? 12 : speed;
                int windColor = WindFormatter.colorFor(speed);
                String wdir = iForecast.get("wind_dir");
                int wd = 0;
                if (wdir != null) {
                    // The arrow is rotated by the reported direction plus 180 degrees; for
                    // example, 90 gives 270. A missing direction leaves it unrotated.
                    wd = Integer.parseInt(wdir) + 180;
                }
                windIcon.setColorFilter(windColor, PorterDuff.Mode.SRC_ATOP);
                int iWidth = (int) iconSize;
                // The bounds are centred on the origin after translating to the icon centre, so
                // the rotation pivots around the icon's middle.
                float cosa = iWidth / 2;
                canvas.translate(cardsStartX[2], iconCenterY);
                canvas.rotate(wd);
                windIcon.setBounds((int) -cosa, (int) -cosa, (int) cosa, (int) cosa);
                windIcon.draw(canvas);
                // Rotation and translation are reversed in the opposite order they were applied,
                // returning the canvas to its original matrix without save/restore.
                canvas.rotate(-wd);
                canvas.translate(-cardsStartX[2], -iconCenterY);
                windIcon.clearColorFilter();
            }
            //
            final String KEY_WIND = "key_Wind";
            // This label is looked up through appStringId rather than the context-based stringId
            // used for the other cards. The short direction text is then appended after a space.
            temperText = "" + res.getString(ResourceIds.appStringId(KEY_WIND)).toUpperCase();
            String tempShortText = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(iForecast.get("wind_short")).toUpperCase();
            tempShortText = "" + tempShortText;
            tmp = WindFormatter.formatSpeed(iForecast.get("wind_speed"), context);
            float leftWidth = 0;
            String tmp2 = "";
            // A unit label is fetched only when a speed string exists, so an empty speed is drawn
            // with no unit or gap.
            if (!WeatherUtils.isBlank(tmp)) {
                tmp2 = WindFormatter.speedUnit(context, false);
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
                // The card is tinted by pressure converted to mmHg. For example, 762 is above 760
                // but not 765, so it takes the third band. Values of 750 or below, and blank
                // pressure, stay white.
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
            Drawable pressureIcon = DrawableCache.get(context, "info_pressure");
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
            temperText = res.getString(ResourceIds.stringId(context, "key_pressure")).toUpperCase();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(typefaceLight);
            textPaint.setTextSize(12 * scaleFactor);
            textPaint.setColor(Color.parseColor("#88000000"));
            boundsRect = new Rect();
            textPaint.getTextBounds(temperText, 0, temperText.length(), boundsRect);
            canvas.drawText(temperText, cardsStartX[3], labelY, textPaint);
            //
            tmp = WeatherFormatter.formatHistoryPressure(weatherData, context, index);
            tmp2 = WeatherFormatter.PressureConverter.unitLabel(context);
            String mm = res.getString(ResourceIds.appStringId("key_torr"));
            String lang = Locale.getDefault().getLanguage();
            // In a Russian locale, a unit label equal to the torr string is replaced with the
            // shorter "мм" so it fits beside the number.
            if (tmp2.equalsIgnoreCase(mm)
                    && lang.equalsIgnoreCase("ru")) {
                tmp2 = "мм";
            }
            // Both dash forms become "--" with no unit, so the centring below measures only the
            // dashes.
            if (tmp.equalsIgnoreCase("--") || tmp.equalsIgnoreCase("-")) {
                tmp = "--";
                tmp2 = "";
            }
            // An inch mark is appended to the number itself. It is then drawn at the large value
            // size with no gap, and the separate unit slot is left empty.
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
            // −1 marks an amount that is absent: null, empty, "*" or "-". Later comparisons treat
            // −1 as smaller than any reported amount.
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
            // In unit system 0, amounts are converted before display. Snow under 1 cm is shown as
            // "1"; otherwise it is rounded, so 2 in → 5.08 cm → "5". Rain is rounded to whole mm,
            // so 0.5 in → 12.7 → "13". In other unit systems, the original strings are kept.
            if (SettingsStore.unitSystem(context) == 0) {
                if (snowfall != -1) {
                    snowfall *= 2.54f; //inch - cm conv
                    if (snowfall < 1) {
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
            // With neither amount reported, the card shows "0" with no unit and keeps typeRain at
            // −1, which leaves the background white.
            if (snowfall == -1 && rainfall == -1) {
                rain = "0";
                tmp = "";
            } else {
                // Snow is chosen when it is reported and rainfall is smaller (an absent rainfall
                // of −1 counts as smaller). When both are equal, the rain branch below wins.
                // Otherwise snow is blanked.
                if ((snowfall != -1 && rainfall < snowfall)) {
                    if (!snow.equalsIgnoreCase("0")) {
                        tmp = (1 == SettingsStore.unitSystem(context)) ? "\"" : res.getString(ResourceIds.appStringId("precip_cm"));
                        typeRain = 0;
                    } else {
                        snow = "0";
                        tmp = "";
                    }
                } else {
                    snow = "";
                }
                // When rain is not chosen, rain takes the snow string, because only the rain
                // variable is drawn. For example, a 2 cm snowfall with no rain displays "2" with
                // the cm unit and typeRain 0.
                if ((rainfall != -1 && rainfall >= snowfall)) {
                    if (!rain.equalsIgnoreCase("0")) {
                        tmp = (1 == SettingsStore.unitSystem(context)) ? "\"" : res.getString(ResourceIds.appStringId("precip_mm"));
                        typeRain = 1;
                    } else {
                        rain = "0";
                        tmp = "";
                    }
                } else {
                    rain = snow;
                }
            }
            int colPec = Color.WHITE;
            if (typeRain == 1) {
                // The background band is computed in mm of rain. Unit system 1 values are
                // multiplied by 25.4 first, so 0.4 in → 10.16 mm, which lands in the band above
                // 7.5. The string must be numeric here or parseFloat throws.
                float rk = Float.parseFloat(rain);
                if (1 == SettingsStore.unitSystem(context)) {
                    rk *= 25.4f;
                }
                colPec = rk > 30 ? Color.parseColor("#ff8787") :
                        rk > 15 ? Color.parseColor("#9597ff") :
                                rk > 7.5 ? Color.parseColor("#b9e0ff") :
                                        rk > 2.5 ? Color.parseColor("#eefbff") : Color.parseColor("#f6f6f6");
            }
            if (typeRain == 0) {
                // Snow is banded in cm using the same thresholds as rain. Unit system 1 values are
                // multiplied by 2.54 first.
                float rk = Float.parseFloat(rain);
                if (1 == SettingsStore.unitSystem(context)) {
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
            Drawable icon = DrawableCache.get(context, "info_precip");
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
            temperText = res.getString(ResourceIds.stringId(context, "key_precip")).toUpperCase();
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
            // As for pressure, an inch mark is joined to the number so it is drawn at the large
            // size with no gap.
            if (tmp.equals("\"")) {
                rain += tmp;
                tmp = "";
            }
            // The amount and unit are centred as a pair using the same width sum as the wind and
            // pressure cards.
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

            // Four scale bars share this layout. Each is 150 wide and 2 thick, with its label and
            // value on labelsY (261) and the bar line at startY (278). The gaps are (768 − 42 −
            // 600) / 3 = 42, so the step is 192.
            float middlePP = 21 * scaleFactor;
            float startY = 278 * scaleFactor;
            float labelsY = 261 * scaleFactor;
            float textSize = 12 * scaleFactor;
            float widthSC = 150 * scaleFactor;
            float heightSC = 2f * scaleFactor;
            float optSC = 31f * scaleFactor * 0.6f;
            float opt2SC = 28f * scaleFactor;
            float barStep = widthSC + (width - middlePP * 2 - 4 * widthSC) / 3f;
            //координаты центров шкал
            float[] cardsStartX2 = new float[4];
            // At scale 1 the bar centres are 96, 288, 480 and 672. The last bar ends at 747, 21
            // from the panel edge.
            cardsStartX2[0] = middlePP + widthSC / 2;
            for (int i = 1; i < cardsStartX2.length; i++) {
                cardsStartX2[i] = cardsStartX2[i - 1] + barStep;
            }
            int textColor = Color.parseColor("#80000000");

            Drawable sourceSd = DrawableCache.get(context, "info_uv_bar");
            if (sourceSd != null) {
                sourceSd.setBounds((int) (cardsStartX2[0] - widthSC / 2), (int) (startY - heightSC / 2), (int) (cardsStartX2[0] + widthSC / 2), (int) (startY + heightSC / 2));
                sourceSd.draw(canvas);
            }

            String turLabel = res.getString(ResourceIds.stringId(context, "key_UV")).toUpperCase();
            String def = Locale.getDefault().getLanguage();
            // In a Russian locale, the UV label is replaced with a fixed Russian string instead of
            // the resource text.
            if (def.equalsIgnoreCase("ru")) {
                turLabel = "УФ ИНДЕКС";
            }
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(typefaceLight);
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            textPaint.getTextBounds(turLabel, 0, turLabel.length(), boundsRect);
            canvas.drawText(turLabel, cardsStartX2[0] - widthSC / 2, labelsY, textPaint);
            // The value starts one textSize to the right of the measured label, on the same
            // baseline.
            int pad = (int) (boundsRect.width() + textSize);
            // A missing value is drawn as "--" at label size and label colour. A present value is
            // drawn at the larger iconSize in a colour from the UV scale.
            if (WeatherUtils.isBlank(itemUV)) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTypeface(typefaceThin);
                textPaint.setTextSize(textSize);
                textPaint.setColor(textColor);
                textPaint.getTextBounds("--", 0, "--".length(), boundsRect);
                canvas.drawText("--", cardsStartX2[0] - widthSC / 2 + pad, labelsY, textPaint);
            } else {
                String uvValue = itemUV.replace(" ", "");
                // Spaces are removed only for parsing and colour lookup; the drawn text keeps the
                // original string.
                int value = Integer.parseInt(uvValue);

                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTypeface(typefaceThin);
                textPaint.setTextSize(iconSize);
                textPaint.setColor(ColorPicker.ColorScale.uvColor(uvValue));
                textPaint.getTextBounds(itemUV, 0, itemUV.length(), boundsRect);
                canvas.drawText(itemUV, cardsStartX2[0] - widthSC / 2 + pad, labelsY, textPaint);

                //UV
                float ww1 = widthSC - optSC;
                float current = 0;
                if (value > 11) {
                    value = 11;
                }
                current = value * ww1 / 11f;
                current = current + cardsStartX2[0] - widthSC / 2 + optSC / 2;
                Drawable d = WeatherUtils.loadDrawable(BarColors.uvMarker(value, false), context);
                if (d != null) {
                    // The UV marker is 18.6 wide and 16.8 tall at scale 1 (0.6 × 28).
                    float halfHeight = 0.6f * opt2SC / 2;
                    canvas.translate(current, startY);
                    d.setBounds((int) -(optSC / 2), (int) -halfHeight, (int) (optSC / 2), (int) halfHeight);
                    d.draw(canvas);
                    canvas.translate(-current, -startY);
                }
            }
            sourceSd = DrawableCache.get(context, "info_kp_bar");
            if (sourceSd != null) {
                sourceSd.setBounds((int) (cardsStartX2[1] - widthSC / 2), (int) (startY - heightSC / 2), (int) (cardsStartX2[1] + widthSC / 2), (int) (startY + heightSC / 2));
                sourceSd.draw(canvas);
            }

            turLabel = res.getString(ResourceIds.stringId(context, "key_magnet")).toUpperCase();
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
                // The Kp colour and marker drawable are taken from the unclamped value; only the
                // position is clamped to 9.
                int value = Integer.parseInt(itemGeomag.replace(" ", ""));
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTypeface(typefaceThin);
                textPaint.setTextSize(iconSize);
                textPaint.setColor(BarColors.kpColor(value));
                textPaint.getTextBounds(itemGeomag, 0, itemGeomag.length(), boundsRect);
                canvas.drawText(itemGeomag, cardsStartX2[1] - widthSC / 2 + pad, labelsY, textPaint);
                //KP
                Drawable d = WeatherUtils.loadDrawable(BarColors.kpMarker(value, false), context);
                // The Kp marker is 20.02 wide and 21.56 tall at scale 1. For Kp 3, the track
                // 129.98 gives 3 × 129.98 / 9 ≈ 43.3. Adding the bar's left end 213 and half a
                // marker 10.01 gives x ≈ 266.3.
                float optSC2 = 26f * scaleFactor * 0.77f;
                float halfHeight = opt2SC * 0.77f / 2;
                float ww1 = widthSC - optSC2;
                float current = 0;
                if (value > 9) {
                    value = 9;
                }
                current = value * ww1 / 9f;
                current = current + cardsStartX2[1] - widthSC / 2 + optSC2 / 2;
                if (d != null) {
                    canvas.translate(current, startY);
                    d.setBounds((int) -(optSC2 / 2), (int) -halfHeight, (int) (optSC2 / 2), (int) halfHeight);
                    d.draw(canvas);
                    canvas.translate(-current, -startY);
                }
            }
            sourceSd = DrawableCache.get(context, "info_air_bar");
            if (sourceSd != null) {
                sourceSd.setBounds((int) (cardsStartX2[2] - widthSC / 2), (int) (startY - heightSC / 2), (int) (cardsStartX2[2] + widthSC / 2), (int) (startY + heightSC / 2));
                sourceSd.draw(canvas);
            }

            turLabel = res.getString(ResourceIds.stringId(context, "key_air")).toUpperCase();
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(typefaceLight);
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            textPaint.getTextBounds(turLabel, 0, turLabel.length(), boundsRect);
            canvas.drawText(turLabel, cardsStartX2[2] - widthSC / 2, labelsY, textPaint);
            pad = (int) (boundsRect.width() + textSize);
            //Air meter
            try {
                // When the forecast entry has no air value, the city-level air quality is used
                // only if the entry's date matches today's date. The comparison is done as "d
                // MMMM" text: today's date is formatted in the device's zone, and the entry's date
                // in the city's time zone. Any exception in this lookup forces the "--"
                // placeholder.
                if (WeatherUtils.isBlank(itemAir)) {
                    String currentDate = new SimpleDateFormat("d MMMM").format(new Date());
                    String forecastDate = iForecast.get("iso8601");
                    String timezone = weatherData.getTimeZone(context);
                    String sunriseDate = Clock.formatDate("d MMMM", forecastDate, timezone, 0, context, null);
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
                textPaint.setColor(BarColors.airColor(value));
                textPaint.getTextBounds(itemAir, 0, itemAir.length(), boundsRect);
                canvas.drawText(itemAir, cardsStartX2[2] - widthSC / 2 + pad, labelsY, textPaint);

                Drawable d = DrawableCache.get(context, "info_air_bar_beg");
                float markerSize = 19 * scaleFactor * 0.8f;
                float ww1 = widthSC - markerSize;
                float current = 0;
                if (value > 340) {
                    value = 340;
                }
                // The air index is mapped onto a 0–340 track; higher values are pinned to the
                // right end. The marker is a 15.2 square at scale 1. A value of 100 gives 100 ×
                // 134.8 / 340 ≈ 39.6, plus 405 and 7.6, so x ≈ 452.2.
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
            // Becomes −1 when either computed time is the "99:99" sentinel. Once that happens, the
            // day-length text is left empty.
            int sunSukm = 0; // 0 - no error, -1 - error

            // Sun times are computed only when the data has coordinates. Otherwise sunrise and
            // sunset stay null, and the catch blocks below fall back to "--" and an empty day
            // length.
            if (weatherData.getLatitude() != null && weatherData.getLongitude() != null) {

                Calendar cc = Calendar.getInstance();
                String ttt = String.valueOf(cc.getTimeInMillis());
                GeoPoint loc;
                timezone = weatherData.getTimeZone(WeatherApp.activity());

                String KEY = "yyyy-MM-dd'T'HH:mm:ss.SSZ";
                // The entry's timestamp is reformatted in the city time zone, parsed back, moved
                // one hour earlier and set as the calendar date. If parsing fails, the calendar
                // keeps the current time.
                String iso8601 = iForecast.get("iso8601");
                String format2 = Clock.formatIsoDate(KEY, iso8601, timezone, 0, null);
                SimpleDateFormat myFormat = null;
                myFormat = new SimpleDateFormat(KEY, Locale.getDefault());
                Date dd = null;
                try {
                    dd = myFormat.parse(format2);
                    dd.setHours(dd.getHours() - 1);
                    cc.setTime(dd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loc = new GeoPoint(weatherData.getLatitude(), weatherData.getLongitude());
                // The converter gets the city coordinates and a zone id made by prefixing the time
                // zone string with "GMT".
                LocalTimeConverter timeConverter = new LocalTimeConverter(loc, "GMT" + timezone);
                sunrise = timeConverter.sunriseTime(cc);
                sunset = timeConverter.sunsetTime(cc);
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
                // Each time is formatted twice. The false-flag result is the main text at label
                // size; the true-flag result is drawn at smallSize, raised by mini, beside it. The
                // "99:99" sentinel replaces both with "--" and empty.
                sunrisee = WeatherFormatter.formatTime(sunrise, true, timezone, context);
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
                // Day length is computed from the raw "H:mm" sun times, not the formatted ones.
                // For example, 06:45 and 19:10 give 405 and 1150 minutes, a difference of 745,
                // shown as "12:25".
                String[] time1 = sunrise.split(":");
                String[] time2 = sunset.split(":");
                int time1Min = Integer.parseInt(time1[0])*60+Integer.parseInt(time1[1]);
                int time2Min = Integer.parseInt(time2[0])*60+Integer.parseInt(time2[1]);
                if(sunSukm==-1){
                    timeS = "";
                }else {
                    int rez = time2Min - time1Min;
                    int hours = rez / 60;
                    int min = rez - (hours*60);
                    timeS += hours + ":";
                    // Minutes below 10 get a leading zero, so 12 hours 5 minutes reads "12:05"
                    // rather than "12:5".
                    if (min < 10) {

                        timeS += "0";
                    }
                    timeS += min;
                }
            } catch (Exception e) {
                timeS = "";
            }
            sourceSd = DrawableCache.get(context, "info_susn_bar");
            if (sourceSd != null) {
                sourceSd.setBounds((int) (cardsStartX2[3] - widthSC / 2), (int) (startY - heightSC / 2), (int) (cardsStartX2[3] + widthSC / 2), (int) (startY + heightSC / 2));
                sourceSd.draw(canvas);
            }
            sourceSd = DrawableCache.get(context, "info_day_2");
            if (sourceSd != null) {
                // The day-arc drawable spans 100 × about 27 at scale 1 (±50 by ±13.5), centred on
                // the fourth bar. Its centre is half its height plus 8 above the bar line, at
                // about 263.2.
                float divSZ = 50 * scaleFactor;
                float koef = 0.27046263f;
                float divSY = startY - divSZ * koef / 2 - 8 * scaleFactor;
                canvas.translate(cardsStartX2[3], divSY);
                sourceSd.setBounds((int) -divSZ, (int) (-divSZ * koef), (int) divSZ, (int) (divSZ * koef));
                sourceSd.draw(canvas);
                canvas.translate(-cardsStartX2[3], -divSY);
            }

            // Sunrise is labelled at the bar's left end and sunset at its right end. Sunset is
            // drawn left-aligned at the right end minus its measured right bound, so its last
            // glyph ends at the bar edge.
            float startYTxt = labelsY - 7 * scaleFactor;
            turLabel = res.getString(ResourceIds.stringId(context, "key_sunrise")).toUpperCase();
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(typefaceMedium);
            textPaint.setTextSize(10 * scaleFactor);
            textPaint.setColor(textColor);
            textPaint.getTextBounds(turLabel, 0, turLabel.length(), boundsRect);
            canvas.drawText(turLabel, cardsStartX2[3] - widthSC / 2, startYTxt, textPaint);
            turLabel = res.getString(ResourceIds.stringId(context, "key_sunset")).toUpperCase();
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(typefaceMedium);
            textPaint.setTextSize(10 * scaleFactor);
            textPaint.setColor(textColor);
            textPaint.getTextBounds(turLabel, 0, turLabel.length(), boundsRect);
            canvas.drawText(turLabel, cardsStartX2[3] + widthSC / 2 - boundsRect.right, startYTxt, textPaint);

            // Times sit 4 units above the bar line. The main sunrise time starts at the bar's left
            // end, and its small suffix follows after the measured width plus the bar thickness,
            // raised by mini.
            startYTxt = startY - 4 * scaleFactor;
            float smallSize = 5.3f * scaleFactor;
            float mini = 4.5f * scaleFactor;
            textPaint.setTypeface(typefaceLight);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(sunR, 0, sunR.length(), boundsRect);
            canvas.drawText(sunR, cardsStartX2[3] - widthSC / 2, startYTxt, textPaint);
            int pad2 = (int) (boundsRect.width() + heightSC);
            textPaint.setTextSize(smallSize);
            textPaint.getTextBounds(sunrisee, 0, sunrisee.length(), boundsRect);
            canvas.drawText(sunrisee, cardsStartX2[3] - widthSC / 2 + pad2, startYTxt - mini, textPaint);

            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(timeS, 0, timeS.length(), boundsRect);
            // The day length is centred over the middle of the bar.
            canvas.drawText(timeS,cardsStartX2[3], startYTxt, textPaint);

            textPaint.setTextAlign(Paint.Align.LEFT);
            int pad3 = 0;
            // When a sunset suffix exists, it is drawn flush with the bar's right end. Its width
            // plus the bar thickness then pushes the main sunset time left so the two do not
            // overlap.
            if (!ss.equalsIgnoreCase("")) {
                textPaint.setTextSize(smallSize);
                textPaint.getTextBounds(ss, 0, ss.length(), boundsRect);
                canvas.drawText(ss, cardsStartX2[3] + widthSC / 2 - boundsRect.right, startYTxt - mini, textPaint);
                pad3 = (int) (boundsRect.width() + heightSC);
            }
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(sunsett, 0, sunsett.length(), boundsRect);
            canvas.drawText(sunsett, cardsStartX2[3] + widthSC / 2 - boundsRect.right - pad3, startYTxt, textPaint);
        }
    }
}
