/*
 * Draws one card of the detail pager. On each draw it fills the canvas white, then passes the
 * selected city, the Integer tag set by the pager adapter and the base screen scale to
 * DetailCardPainter.drawByOrientation.
 */
package app.Screens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import ada.log.Logger;
import app.city.SavedCities;
import app.city.WeatherData;
import app.util.ScreenScale;

public class ScreenForecastImage48Detail2Image extends android.support.v7.widget.AppCompatImageView {
    public ScreenForecastImage48Detail2Image(Context context) {
        super(context);
    }

    public ScreenForecastImage48Detail2Image(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenForecastImage48Detail2Image(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The tag must be an Integer set before the first draw, because a missing tag makes
        // intValue throw.
        Integer tag = (Integer)getTag();
        View view = getRootView();
        Context context = view.getContext();
        float baseScale = ScreenScale.getBaseScale();
        WeatherData city = SavedCities.getSelectedCity(context);

        canvas.drawColor(Color.WHITE);
        DetailedWeatherView.DetailCardPainter.drawByOrientation(canvas, context, city, tag.intValue(), baseScale);
        Logger.logError("onDraw:" + tag + ", baseScale:" + baseScale);
    }

}
