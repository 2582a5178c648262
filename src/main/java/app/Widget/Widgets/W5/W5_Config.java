/*
 * Hooks W5 into the shared widget configuration activity. onCreate wires the views through
 * setupViews, and the preview and background come from W5.WidgetBitmaps. Applying stores the
 * chosen city and alpha as type 6 under the widget id, then redraws W5.
 */
package app.Widget.Widgets.W5;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import app.Widget.config.WidgetConfigActivity;
import app.Widget.store.WidgetSettings;
import app.Widget.store.WidgetStore;
import app.city.WeatherData;

/**
 * Configuration screen of W5: the preview comes from W5's own bitmaps; applying saves the
 * widget's settings (type 6) and redraws it through W5's refresh.
 */
public class W5_Config extends WidgetConfigActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews(this);
    }

    // The preview is drawn by loadImage, so there is nothing to refresh before it.
    @Override
    public void refreshWidget() {
    }

    @Override
    public Bitmap getBitmap() {
        return W5.WidgetBitmaps.createWidgetBitmap(this);
    }

    // The preview helpers read widgetIndex themselves.
    @Override
    public void loadImage(ImageView rImage, int widgetIndex) {
        rImage.setImageBitmap(getBitmap());
    }

    @Override
    public void loadBackground(ImageView imImg) {
        imImg.setImageBitmap(W5.WidgetBitmaps.createBackgroundBitmap(this));
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, String cityId, int alpha, WeatherData cityWeatherData) {
        // The settings are saved and committed before the refresh. A new WidgetSettings has mode 0
        // and no update message, so applying again resets both for this id. Type 6 is W5's slot in
        // WidgetStore.providers, so isWidgetOfClass with W5.class holds for this id afterwards.
        WidgetStore.saveSettings(context, new WidgetSettings(6, cityId, alpha), widgetId);
        new W5().onRefresh(context, false);
    }
}
