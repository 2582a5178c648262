/*
 * Hooks W1 into the shared widget configuration activity. onCreate wires the views through
 * setupViews, and the preview and background come from W1.MessageBitmaps. Applying stores the
 * chosen city and alpha as type 2 under the widget id, then redraws W1.
 */
package app.Widget.Widgets.W1;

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
 * Configuration screen of W1: the preview comes from W1's own bitmaps; applying saves the
 * widget's settings (type 2) and redraws it through W1's refresh.
 */
public class W1_Config extends WidgetConfigActivity {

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
        return W1.MessageBitmaps.createWeatherBitmap(this);
    }

    // The preview helpers read widgetIndex themselves.
    @Override
    public void loadImage(ImageView rImage, int widgetIndex) {
        rImage.setImageBitmap(getBitmap());
    }

    @Override
    public void loadBackground(ImageView imImg) {
        imImg.setImageBitmap(W1.MessageBitmaps.createEmptyBitmap(this));
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, String cityId, int alpha, WeatherData cityWeatherData) {
        // The settings are saved and committed before the refresh. A new WidgetSettings has mode 0
        // and no update message, so applying again resets both for this id. Type 2 is W1's slot in
        // WidgetStore.providers, so isWidgetOfClass with W1.class holds for this id afterwards.
        WidgetStore.saveSettings(context, new WidgetSettings(2, cityId, alpha), widgetId);
        new W1().onRefresh(context, false);
    }
}
