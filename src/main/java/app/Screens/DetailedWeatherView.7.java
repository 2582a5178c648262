/*
 * Paints a weather-detail panel for one forecast day straight onto a Canvas, using a single static
 * method in the nested painter class. The method takes the day's string map from WeatherData and
 * draws six areas in fixed order: a wind rose with wind text and a description, four cards
 * (comfort, humidity, pressure, precipitation), a UV bar, a geomagnetic bar, sunrise and sunset
 * with day length, and an air-quality bar. Every position and text size is a fixed layout number
 * multiplied by displayScaleFactor. Card backgrounds and marker colours are picked by threshold
 * ladders. One Paint and one Rect are shared by all steps, and every canvas translate or rotate is
 * undone by its exact inverse instead of save/restore.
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
import app.WeatherApp;
import app.ResourceIds;
import ada.drawable.DrawableCache;
import ada.Addons.FontLoader;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter;
import app.city.WeatherFormatter2;
import app.util.WeatherUtils;
import app.util.Clock;
import app.Widget.Widgets.colors.ColorPicker;
import ada.sun.LocalTimeConverter;
import ada.sun.geo.GeoPoint;
import org.apache.commons.lang3.StringEscapeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DetailedWeatherView extends RelativeLayout {
	/**
	 * Vertical distance, multiplied by displayScaleFactor, from the card row centre down to the
	 * shared baseline of the pressure and precipitation values. At scale 1 that baseline is 258 +
	 * 75 = 333. The field is public static and not final, so any change moves both baselines on
	 * every later draw.
	 */
	public static float heightRatio = 75f;
	public static int baseHeight;

	/**
	 * Holds no state; each call builds its own Paint and Rect, so calls do not affect each other
	 * except through the shared static heightRatio.
	 */
	public static class DetailCardPainter {
		/**
		 * Draws on a canvas whose origin is the panel's top-left corner. forecastIndex counts from
		 * today. displayScaleFactor multiplies every coordinate and font size. If the selected
		 * day's map is null, the method returns before drawing anything. Several map fields are
		 * parsed with Integer.parseInt or Float.parseFloat, so a non-numeric value in them throws
		 * NumberFormatException out of this method.
		 */
		public static void drawWeatherDetails(Canvas canvas, Context context, WeatherData weather, int forecastIndex, float displayScaleFactor) {

			// detect yesterday
			int yesterdayOffset = 0;
			// When the yesterday setting is on, the list can start with yesterday's entry. A today
			// index of 1 or more means entry 0 lies before today, so every request shifts by one.
			// Example: today index 1 gives actualTodayIndex 0 and offset 1, so forecastIndex 0
			// reads list entry 1.
			if (!SettingsStore.isNotNeedYesterday(context)) {
				// get system index of today
				int systemTodayIndex = WeatherFormatter2.ForecastFormatter.getTodayIndex(context, SavedCities.getSelectedCity(context));
				int actualTodayIndex = systemTodayIndex - 1;
				if (actualTodayIndex >= 0) {
					// we have yesterday!
					yesterdayOffset = 1;
				}
			}

			ArrayList<HashMap<String, String>> dailyForecast = weather.getDailyForecast();

			// get HashMap for requested forecast
			int targetForecastIndex = forecastIndex + yesterdayOffset;
			// Requests past the end show the last available day. Example: with 7 entries, index 7
			// becomes 6.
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
			// This width drives the card spacing and the space left for the wind description. It
			// is 1080 times scale, or 845 or 768 times scale when isDeviceIdle is true, depending
			// on isLegacyDevice.
			if (WeatherUtils.isDeviceIdle()) {
				if (WeatherUtils.isLegacyDevice()) {
					backgroundWidth = (float) (845 * displayScaleFactor);
				} else {
					backgroundWidth = (float) (768 * displayScaleFactor);
				}
			}

			// Get wind speed info for calculations
			int windSpeedValue = WeatherFormatter2.ForecastFormatter.getWindSpeedValueAt(context, weather, targetForecastIndex);
			// The speed value is capped at 12 because it selects both the "info_wind_N" drawable
			// and the wind text colour. Example: a speed value of 15 loads info_wind_12.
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
				// The 180 added here turns the arrow half a turn from the stated direction.
				// Example: wind_dir 90 gives a 270 degree Canvas rotation, which is clockwise on
				// screen. A missing value leaves the rotation at 0.
				windDirection = Integer.parseInt(windDirectionStr) + 180;
			}

			// Draw wind rose arrow
			canvas.translate(windRoseX, windRoseY);
			canvas.rotate(windDirection);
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
			float card1CenterY = 153 * displayScaleFactor + cardBackgroundHeight - cardInset;

			// "sqr" is the plain card background. If it cannot be loaded, all four cards are
			// skipped, but the wind, UV, geomagnetic, sun and air sections below are still drawn.
			Drawable backgroundDrawable = DrawableCache.loadSystemResourceDrawable(context, "sqr");

			// The same Paint and Rect serve every text item. That is why each block sets align,
			// typeface, size and colour again, since all of them carry over from the previous
			// block.
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.clearShadowLayer();
			Rect textBounds = new Rect();

			if (backgroundDrawable != null) {
				// Get apparent temperature (comfort)
				String apparentTempStr = WeatherFormatter.TemperatureConverter.formatTemperatureValue((String) forecastData.get("comfort"), true);

				Drawable cardBackground = backgroundDrawable;
				if (!WeatherUtils.isBlank(apparentTempStr)) {
					// All comparisons are strict, so each boundary value falls into the next lower
					// band. Example: 30 picks sqr_temp_p_23, -10 picks sqr_temp_m_10, and anything
					// at or below -31 picks sqr_temp_m_31.
					int tempValue = Integer.parseInt(apparentTempStr);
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
				// A tinted resource that fails to load falls back to the plain card.
				// backgroundDrawable is known to be non-null inside this block, so the card is
				// always drawn.
				if (cardBackground == null) {
					cardBackground = backgroundDrawable;
				}

				// Draw Card 1 background
				canvas.translate(card1CenterX, card1CenterY);
				// These half-extent bounds are computed once and reused for all four card
				// backgrounds, which keeps the cards the same size.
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
				// textBounds.top is negative for glyphs above the baseline, so subtracting it
				// places the top of the ink at labelY rather than the baseline. Labels start 11
				// times scale above the card centre, and values start labelFontSize (28 times
				// scale) below it.
				paint.getTextBounds(comfortLabel, 0, comfortLabel.length(), textBounds);
				float labelY = card1CenterY + labeTransla;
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
				canvas.drawText(comfortTempStr, card1CenterX, adjustedTempHeight, paint);

				// textBounds still holds the bounds of the centred temperature. The degree sign
				// goes 4 times scale past its right edge, so the number stays centred on its own,
				// and the sign's top lines up with the number's top.
				float tempTextWidth = textBounds.width();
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
				// The humidity card always uses the plain background and is never tinted.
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
					// The value returned by toMmHg picks the tint, with strict comparisons.
					// Example: 765 picks sqr_press_760, and 750 or below keeps the plain sqr.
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
				String pressureDisplayValue = WeatherFormatter.formatHistoryPressure(weather, context, targetForecastIndex);
				// The value and the unit are drawn separately. In a Russian locale the torr unit
				// label is replaced by a short form. A placeholder value of "--" or "-" is
				// normalised to "--" with no unit.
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

				// offset, the 36 times scale margin, doubles here as the font size of the unit
				// text.
				paint.setTextSize(offset);
				paint.getTextBounds(pressureUnit, 0, pressureUnit.length(), textBounds);
				float unitWidth = valueWidth + textBounds.width();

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
					pressureDisplayValue = pressureDisplayValue + pressureUnit;
					pressureUnit = "";
				}

				// Draw pressure value (centered)
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize((float) (64 * displayScaleFactor));
				paint.getTextBounds(pressureDisplayValue, 0, pressureDisplayValue.length(), textBounds);
				// Subtracting textBounds.left puts the ink, not the drawing origin, at the block's
				// left edge. The unit below is right-aligned to the block's right edge by
				// subtracting textBounds.right.
				float pressureValueX = card3CenterX - pressureWidthOffset - textBounds.left;
				// Value and unit share this baseline, so text of different sizes sits on one line.
				float pressureValueY = heightRatio * displayScaleFactor + card1CenterY;
				canvas.drawText(pressureDisplayValue, pressureValueX, pressureValueY, paint);

				// Draw pressure unit
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize(offset);
				paint.getTextBounds(pressureUnit, 0, pressureUnit.length(), textBounds);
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
						if (snowfallValue < 1) {
							snowfallStr = "1";
						} else {
							snowfallStr = "" + Math.round(snowfallValue);
						}
					}

					// Convert inches to millimeters for rain
					if (rainfallValue != -1) {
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
						// When rain is not shown, the card shows the snow text. This is the snow
						// amount, or "0" when it rounded to zero.
						precipValue = snowfallStr;
						isRain = false;
					}
				}

				// Select appropriate background based on intensity
				Drawable precipDrawable = backgroundDrawable;
				// The tint thresholds are in millimetres for rain and centimetres for snow, so
				// values kept in inches (setting 1) are converted first. Example: imperial rain
				// "0.5" becomes 12.7 and metric rain "8" stays 8; both exceed 7.5 and pick
				// sqr_hum_7_5.
				if (isRain) {
					// Rain background colors
					float rainAmount = Float.parseFloat(precipValue);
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

				// A value of "0.00" is shown as a bare "0" with no unit.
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

				// The value and unit are centred as on the pressure card. Measured width plus a 10
				// times scale gap is halved; the value's ink starts at centre minus half, and the
				// unit's ink ends at centre plus half.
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
			float spaceBetween1234 = maxWidth1 + windRoseSize + maxWidth2;
			float maxWidthWithDescriptionAndEverYouThnik = backgroundWidth - offset - spaceBetween1234;

			// Build wind text components
			String windText = "" + context.getResources().getString(ResourceIds.getStringResId("key_Wind")).toUpperCase();
			// unescapeHtml4 turns HTML entities into characters before uppercasing, so entity
			// names are not uppercased into broken text.
			String windShortText = "" + StringEscapeUtils.unescapeHtml4((String) forecastData.get("wind_short")).toUpperCase();

			String windSpeedStr = WeatherFormatter.WindFormatter.formatWindSpeed((String) forecastData.get("wind_speed"), context);
			float textWidth = 0.0f;

			// Draw wind speed and unit
			if ((windSpeedStr != null) && (!windSpeedStr.equalsIgnoreCase("")) && (!windSpeedStr.equalsIgnoreCase("-")) && (!windSpeedStr.equalsIgnoreCase("--"))) {
				String windSpeedWithUnit = windSpeedStr + " " + WeatherFormatter.WindFormatter.getSpeedUnitLabelWithParens(context, false);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(lightFont);
				paint.setTextSize(52 * displayScaleFactor);

				int windSpeedColor = WeatherFormatter.WindFormatter.getWindSpeedColor(windSpeedIndex);
				paint.setColor(Color.BLACK);
				paint.setColor(windSpeedColor);
				paint.getTextBounds(windSpeedWithUnit, 0, windSpeedWithUnit.length(), textBounds);
				float windSpeedWidth = textBounds.width();

				float adjustedX = backgroundWidth - spaceBetween1234;
				// With LEFT alignment, subtracting textBounds.right makes the ink end exactly at
				// adjustedX, which right-aligns the speed. Its top sits at windRoseY, level with
				// the rose centre.
				float windSpeedX = adjustedX - textBounds.right;
				float windSpeedY = windRoseY - textBounds.top;
				canvas.drawText(windSpeedWithUnit, windSpeedX, windSpeedY, paint);

				// Draw wind compass direction
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(boldFont);
				paint.setTextSize(labelFontSize);
				paint.setColor(Color.parseColor("#ff000000"));
				paint.getTextBounds(windShortText, 0, windShortText.length(), textBounds);

				// The wind block is as wide as the wider of the speed text and the direction text.
				// The direction text is right-aligned to adjustedX with its top at 33 times scale.
				float windShortWidth = windSpeedWidth;
				if (windShortWidth < textBounds.width()) {
					windShortWidth = textBounds.width();
				}

				int windShortWidthActual = textBounds.width();
				float windShortX = adjustedX - textBounds.right;
				float windShortY = (float) (33 * displayScaleFactor);
				canvas.drawText(windShortText, windShortX, windShortY - textBounds.top, paint);

				// The width of "O" at the bold label size serves as the gap between the WIND label
				// and the direction text.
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

				// textWidth is the WIND label width plus the wider of the two lines. Example at
				// scale 1: 80 + 150 = 230, so the description width becomes 854 - (230 + 20) =
				// 604.
				textWidth = textBounds.width() + windShortWidth;
			}

			// Draw description text
			float totalWindWidth = maxWidthWithDescriptionAndEverYouThnik - (textWidth > 0 ? textWidth + 20 * displayScaleFactor : textWidth);

			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(40 * displayScaleFactor);
			paint.setColor(Color.BLACK);

			// The description is decoded from HTML entities and handed to drawTruncatedText with
			// the remaining width, cast to int, as its limit.
			drawTruncatedText(StringEscapeUtils.unescapeHtml4((String) forecastData.get("description")), canvas, (int) totalWindWidth, displayScaleFactor, paint);

			// UV index panel
			float uvBarWidth = (float) (490 * displayScaleFactor);
			float uvBarHalfWidth = uvBarWidth / 2;
			float uvBarHeight = (float) (6 * displayScaleFactor);
			float uvBarSectionHalfHeight = uvBarHeight / 2;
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
				// Spaces are stripped only for parsing and for the colour lookup. The original
				// string, spaces included, is what gets drawn.
				String uvIndexTrimmed = uvIndexStr.replace(" ", "");
				int uvIndexValue = Integer.parseInt(uvIndexTrimmed);

				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(lightFont);
				paint.setTextSize(52 * displayScaleFactor);
				int uvTextColor = ColorPicker.ColorScale.getUvColor(uvIndexTrimmed);
				paint.setColor(uvTextColor);
				paint.getTextBounds(uvIndexStr, 0, uvIndexStr.length(), textBounds);

				float uvNumX = offset - textBounds.left + uvLabelWidth + (20 * displayScaleFactor);
				canvas.drawText(uvIndexStr, uvNumX, uvY + (0 * displayScaleFactor), paint);

				// Draw UV progress circle
				int uvResourceId = BarColors.getUvResourceId(uvIndexValue);
				Drawable uvCircle = WeatherUtils.loadDrawable(uvResourceId, context);
				int maxUvValue = uvIndexValue > 11 ? 11 : uvIndexValue;
				// The marker is clamped to 11 and slides along the bar so it never overhangs
				// either end. At scale 1 its centre is v × 428 / 11 + 67: value 5 gives about
				// 261.5, value 0 gives 67 (left edge at 36), and 11 gives 495 (right edge at 526 =
				// 36 + 490).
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
				// The marker is clamped to 9. At scale 1 its centre is v × (490 - 52) / 9 + 556 +
				// 26. Example: value 3 gives 146 + 582 = 728, and value 9 puts the right edge at
				// 556 + 490.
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

			// Sun times need both coordinates. Without them all three strings are null, and the
			// formatting blocks below end in "--". Calling equalsIgnoreCase on a null string
			// throws NullPointerException, which their catch blocks absorb.
			if ((weather.getLatitude() != null) && (weather.getLongitude() != null)) {
				Calendar forecastCalendar = Calendar.getInstance();
				// The timestamp assigned first is replaced at once. The city's offset string is
				// used both to convert the day's date and to build the "GMT" zone id.
				sunTzStr = "" + forecastCalendar.getTimeInMillis();
				sunTzStr = weather.getTimeZoneOffset(WeatherApp.activity());

				// Convert the ISO8601 date to the city's time zone
				String isoDate = (String) forecastData.get("iso8601");
				// The day's ISO timestamp is reformatted into the city's zone using the same
				// pattern the parser below expects, so the round trip keeps it parseable.
				isoDate = Clock.formatDate("yyyy-MM-dd'T'HH:mm:ss.SSZ", isoDate, sunTzStr, 0L, null);

				// Shift the date back by one hour
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ", Locale.getDefault());
				// The parsed moment is moved back one hour before it becomes the calendar date
				// used for the sun calculation. If parsing fails, the stack trace is printed and
				// the calendar keeps the current time.
				try {
					Date date2 = dateFormat.parse(isoDate);
					date2.setHours(date2.getHours() - 1);
					forecastCalendar.setTime(date2);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Calculate sunrise/sunset using GeoPoint converter
				GeoPoint geoPoint = new GeoPoint(weather.getLatitude(), weather.getLongitude());
				String timeZone = "GMT" + sunTzStr;
				LocalTimeConverter timeConverter = new LocalTimeConverter(geoPoint, timeZone);
				// Both results are "HH:mm"-style strings that are split on ":" later. The value
				// "99:99" is treated as no sunrise or sunset.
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
			int sunFlag = 0;
			try {
				if (weather == null) {
					sunriseFormatted = "--";
				} else {
					sunriseFormatted = WeatherFormatter.formatTime(sunriseTime, false, sunTzStr, context);
				}
				// The call with false gives the main time text, and the call with true gives the
				// small text drawn beside it. Any exception resets both to "--" and an empty
				// string, and sunFlag becomes -1 only on the "99:99" sentinel.
				formattedSunrise = WeatherFormatter.formatTime(sunriseTime, true, sunTzStr, context);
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
			// Day length is sunset minus sunrise in minutes, computed on the raw strings. Example:
			// "06:45" and "19:20" give 405 and 1160, a difference of 755, shown as "12:35". Null
			// times or the sentinel leave the text empty.
			try {
				String[] sunriseParts = sunriseTime.split(":");
				String[] sunsetParts = sunsetTime.split(":");
				int sunriseMinutes = Integer.parseInt(sunriseParts[0]) * 60 + Integer.parseInt(sunriseParts[1]);
				int sunsetMinutes = Integer.parseInt(sunsetParts[0]) * 60 + Integer.parseInt(sunsetParts[1]);

				if (sunFlag != -1) {
					int diffMinutes = sunsetMinutes - sunriseMinutes;
					int hours = diffMinutes / 60;
					int minutes = diffMinutes % 60;

					// Only the minutes are zero-padded: 12 hours 5 minutes shows as "12:05", while
					// the hours stay unpadded.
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
			// The small sunrise text starts 4 times scale after the time's ink. Its baseline is
			// sunPanelY + 37 times scale, reusing maxWidth2, which raises it above the time
			// baseline at sunPanelY + 50.
			float amPmX = offset - textBounds.left + sunriseTimeWidth + (4 * displayScaleFactor);
			float amPmY = sunPanelY + maxWidth2;
			canvas.drawText(formattedSunrise, amPmX, amPmY, paint);

			textBounds.width();

			// Draw daylight duration
			Drawable daylightBar = DrawableCache.loadSystemResourceDrawable(context, "info_day");
			if (daylightBar != null) {
				float dayBarWidth = 281 * displayScaleFactor / 2;
				float dayBarHeight = 76 * displayScaleFactor / 2;
				float dayBarY = sunPanelY + (16 * displayScaleFactor);
				canvas.translate(offset + uvBarHalfWidth, dayBarY);
				daylightBar.setBounds((int) -dayBarWidth, (int) -dayBarHeight, (int) dayBarWidth, (int) dayBarHeight);
				daylightBar.draw(canvas);
				canvas.translate(-(offset + uvBarHalfWidth), -dayBarY);
			}
			// The day length is centred on the daylight image, horizontally at the bar's centre,
			// and shares the time baseline. An empty string draws nothing.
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
			float sunsetLabelX = sunsetPanelX - textBounds.right;
			canvas.drawText(sunsetLabelText, sunsetLabelX, sunPanelY, paint);

			textBounds.width();

			// Draw sunset AM/PM
			float sunsetTimeWidth = 0.0f;
			// The small sunset text is drawn first so its width, plus 4 times scale, is known. The
			// time is then moved left by that amount. When the text is empty, the time's ink ends
			// at 527 times scale.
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
				// When the day has no air value, the current reading is used only if the day's
				// date formatted as "d MMMM" in the city's zone equals today's date in the
				// device's default zone. Otherwise the blank value is kept and "--" is shown.
				if (WeatherUtils.isBlank(airQuality)) {
					// fall back to the current air quality when the forecast day is today
					String todayDateStr = new SimpleDateFormat("d MMMM").format(new Date());
					String forecastDateStr = (String) forecastData.get("iso8601");
					String tzStr = weather.getTimeZoneOffset(context);
					forecastDateStr = Clock.formatDate("d MMMM", forecastDateStr, tzStr, 0, context, null);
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
				// Spaces are removed before parsing. A value that is not an integer throws
				// NumberFormatException out of the method.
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
				// The marker is clamped to 340 and slides along the bar. At scale 1 its centre is
				// v × (490 - 38) / 340 + 557 + 19. Example: value 100 gives about 132.9 + 576 =
				// 708.9, and 340 puts the right edge at 557 + 490.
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
