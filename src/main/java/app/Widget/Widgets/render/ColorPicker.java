/*
 * Draws the parts of the large 336-unit widgets. Each part's createBitmap sizes a bitmap from its
 * height and scale, and its render draws at yOffset units down the given canvas. The painter-based
 * parts shift W3's or W4's painters 21 units right, which centres their 294-unit layout because
 * (336 − 294) / 2 = 21; the forecast and detail parts also lift them so content at 83 units lands
 * 4 units below yOffset. The chart and wind parts draw five columns of 58.8 units (294 / 5), and
 * the UV scale draws twelve cells across the same 294 units.
 */
package app.Widget.Widgets.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.Widget.Widgets.W3.W3;
import app.Widget.Widgets.W4.W4;
import app.city.WeatherData;
import app.city.WeatherFormatter2;

/**
 * Part renderers of the large widgets (W5, W7, W9), 336 units wide, and the UV colour scale. Each
 * part draws onto a canvas, yOffset units below its top; the current-weather and forecast parts
 * reuse W3's and W4's painters, whose 294-unit layout is centred.
 */
public class ColorPicker {

    /**
     * Width is always 336 units, and the cast truncates. For example, scale 1.5 with height 95
     * gives 504 by 142 pixels, since 142.5 is cut down.
     */
    static Bitmap create(float scale, float height) {
        return Bitmap.createBitmap((int) (336.0F * scale), (int) (height * scale), Bitmap.Config.ARGB_4444);
    }

    /** Clock, date, city, current temperature, icon and update status; 95 units high. */
    public static class BackgroundRenderer {
        public static Bitmap createBitmap(float scale) {
            return create(scale, 95.0F);
        }

        public static void drawBackground(Context context, int widgetId, Bitmap bitmap, Canvas canvas, float scale, WeatherData data, boolean inProgress, float yOffset) {
            // save and restore keep this translation from affecting anything drawn on the canvas
            // afterwards.
            canvas.save();
            // The translation alone positions W3's clock and temperature, and only the temperature
            // painter receives inProgress.
            canvas.translate(21.0F * scale, yOffset * scale);
            W3.WidgetPainter.drawClock(context, widgetId, bitmap, canvas, scale, data);
            W3.WidgetPainter.drawTemperature(context, widgetId, bitmap, canvas, scale, data, inProgress);
            canvas.restore();
        }

        public static void render(Context context, int widgetId, Bitmap bitmap, Canvas canvas, float scale, WeatherData data, boolean inProgress, float yOffset) {
            drawBackground(context, widgetId, bitmap, canvas, scale, data, inProgress, yOffset);
        }
    }

    /**
     * Five days, then five hours (hourly true) or five 6-hour steps; 133 units high when large,
     * else 158 with a wider gap between the rows.
     */
    public static class ForecastRenderer {
        public static Bitmap createBitmap(float scale, boolean large) {
            return create(scale, large ? 133.0F : 158.0F);
        }

        public static void drawForecast(Context context, int widgetId, Bitmap bitmap, Canvas canvas, float scale, WeatherData data, boolean inProgress, float yOffset, boolean large, boolean hourly) {
            canvas.save();
            // W3's forecast row spans 83 to 141 units.
            canvas.translate(21.0F * scale, (yOffset + 4.0F - 83.0F) * scale);
            W3.WidgetPainter.drawForecast(context, widgetId, bitmap, canvas, scale, data);
            // Moves the second row 64 units further down when large and 76 when not, relative to
            // where W3 draws it; that 12-unit difference is the wider gap.
            canvas.translate(0, (large ? 64.0F : 76.0F) * scale);
            if (hourly)
                W3.WidgetPainter.drawForecastAlt(context, widgetId, bitmap, canvas, scale, data);
            else
                W3.WidgetPainter.drawForecastCompact(context, widgetId, bitmap, canvas, scale, data);
            canvas.restore();
        }

        public static void render(Context context, int widgetId, Bitmap bitmap, Canvas canvas, float scale, WeatherData data, boolean inProgress, float yOffset, boolean large, boolean hourly) {
            drawForecast(context, widgetId, bitmap, canvas, scale, data, inProgress, yOffset, large, hourly);
        }
    }

    /** Comfort, wind, visibility, sunrise, pressure, humidity, dew point and sunset; 83 units high. */
    public static class TemperatureRenderer {
        public static Bitmap createBitmap(float scale) {
            return create(scale, 83.0F);
        }

        public static void render(Context context, int widgetId, Bitmap bitmap, Canvas canvas, float scale, WeatherData data, boolean inProgress, float yOffset) {
            canvas.save();
            // W4's detail grid starts at 83 units.
            canvas.translate(21.0F * scale, (yOffset + 4.0F - 83.0F) * scale);
            W4.Renderer.drawDetails(context, widgetId, bitmap, canvas, scale, data);
            canvas.restore();
        }
    }

    /** Precipitation probability of the five forecast days as bars; 17 units high. */
    public static class ChartRenderer {
        public static Bitmap createBitmap(float scale) {
            return create(scale, 17.0F);
        }

        public static void render(Context context, int widgetId, Bitmap bitmap, Canvas canvas, float scale, WeatherData data, boolean inProgress, float yOffset) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // A negative today index counts as 0, so the columns then start at the first forecast
            // entry.
            int today = Math.max(WeatherFormatter2.ForecastFormatter.getTodayIndex(context, data), 0);
            for (int column = 0; column < 5; column++) {
                // Each column is 58.8 units wide with an 8-unit margin, so the 42.8-unit bar sits
                // centred in it. For example, column 2 starts at 21 + 117.6 + 8 = 146.6 units.
                float left = (21.0F + column * 58.8F + 8.0F) * scale;
                float top = (yOffset + 6.0F) * scale;
                // The faint track is drawn before the value is parsed, so a column whose value
                // fails still shows it. setARGB also replaces the blue left by the previous
                // column.
                paint.setARGB(25, 255, 255, 255);
                canvas.drawRect(left, top, left + 42.8F * scale, top + 5.0F * scale, paint);
                try {
                    // Example: "40%" becomes 40 and a bar 42.8 × 0.4 = 17.12 units long. Values
                    // above 100 are capped at full width, and any exception from the lookup or the
                    // parse skips only this column's bar.
                    float probability = Float.parseFloat(WeatherFormatter2.ForecastFormatter.getPrecipProbabilityAt(data, today + column).replace("%", "").trim());
                    paint.setColor(Color.parseColor("#4FC3F7"));
                    canvas.drawRect(left, top, left + 42.8F * scale * Math.min(probability, 100.0F) / 100.0F, top + 5.0F * scale, paint);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Wind direction and speed of the five forecast days; 29 units high. */
    public static class IconRenderer {
        public static Bitmap createBitmap(float scale) {
            return create(scale, 29.0F);
        }

        public static void render(Context context, int widgetId, Bitmap bitmap, Canvas canvas, float scale, WeatherData data, boolean inProgress, float yOffset) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(11.0F * scale);
            // Uses the same clamped start day and columns as the chart. Each text is centred 29.4
            // units into its column, half of 58.8, on a baseline 19 units below yOffset.
            int today = Math.max(WeatherFormatter2.ForecastFormatter.getTodayIndex(context, data), 0);
            for (int column = 0; column < 5; column++) {
                String text = WeatherFormatter2.ForecastFormatter.getWindShortAt(context, data, today + column) + " "
                        + WeatherFormatter2.ForecastFormatter.getWindSpeedAt(context, data, today + column);
                canvas.drawText(text, (21.0F + column * 58.8F + 29.4F) * scale, (yOffset + 19.0F) * scale, paint);
            }
        }
    }

    /** The UV index colours 0..11 as a bar, with the current hour's index marked; 38 units high. */
    public static class ColorScale {
        /** Colour of a UV index: green to 2, yellow to 5, orange to 7, red to 10, violet above. */
        public static int getColor(String uv) {
            // Text that is not a whole number, such as "5.3", throws NumberFormatException; render
            // passes only 0 to 11. Example: "6" is above 5 and at most 7, so it gets orange.
            int value = Integer.parseInt(uv.trim());
            if (value <= 2) return Color.parseColor("#3EA72D");
            if (value <= 5) return Color.parseColor("#FFF300");
            if (value <= 7) return Color.parseColor("#F18B00");
            if (value <= 10) return Color.parseColor("#E53210");
            return Color.parseColor("#B567A4");
        }

        public static Bitmap createBitmap(float scale) {
            return create(scale, 38.0F);
        }

        public static void render(Context context, int widgetId, Bitmap bitmap, Canvas canvas, float scale, WeatherData data, boolean inProgress, float yOffset) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            String uv = WeatherFormatter2.getUvIndex(context, data);
            // Twelve cells of 24.5 units span the 294 units, each rectangle inset 1 unit per side.
            // For example, cell 5 runs from 144.5 to 167 units.
            float cell = 294.0F / 12.0F;
            for (int i = 0; i < 12; i++) {
                paint.setColor(getColor("" + i));
                // Only the cell whose label equals the trimmed UV text is opaque, so "5.3" or "12"
                // leaves every cell at alpha 110. setAlpha must follow setColor, because setColor
                // resets alpha from the colour.
                paint.setAlpha(uv.trim().equals("" + i) ? 255 : 110);
                canvas.drawRect((21.0F + i * cell + 1.0F) * scale, (yOffset + 8.0F) * scale, (21.0F + (i + 1) * cell - 1.0F) * scale, (yOffset + 14.0F) * scale, paint);
                // setColor(WHITE) also restores full alpha, so every label is opaque whatever
                // alpha its cell had.
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(10.0F * scale);
                canvas.drawText("" + i, (21.0F + (i + 0.5F) * cell) * scale, (yOffset + 27.0F) * scale, paint);
            }
        }
    }
}
