/*
 * Draws one page card of the detail pager: a white background, then
 * DetailedWeatherView.DetailCardPainter paints the selected city's forecast for the day index
 * stored in the view's tag, scaled by ScreenScale's base scale.
 */
package app.Screens;

import ada.log.Logger;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.city.SavedCities;
import app.city.WeatherData;
import app.util.ScreenScale;

public class ScreenForecastImage15Detail2Image extends AppCompatImageView {
    public ScreenForecastImage15Detail2Image(Context context) {
        super(context);
    }

    public ScreenForecastImage15Detail2Image(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenForecastImage15Detail2Image(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Page position set by ForecastPagerAdapter.instantiateItem when the page is created.
        Integer tag = (Integer) getTag();

        Context ctx = getRootView().getContext();
        float baseScale = ScreenScale.getBaseScale();

        WeatherData city = SavedCities.getSelectedCity(ctx);

        canvas.drawColor(0xFFFFFFFF);

        DetailedWeatherView.DetailCardPainter.drawAdaptive(canvas, ctx, city, tag, baseScale);

        // Logged at error level on every draw, with the tag and scale.
        Logger.logError("onDraw:" + tag + ", baseScale:" + baseScale);
    }
}
