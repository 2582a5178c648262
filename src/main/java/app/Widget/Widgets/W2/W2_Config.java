/*
 * Hooks W2 into the shared widget configuration activity. onCreate wires the views through
 * setupViews, and the preview and background come from W2.ImageFactory. Applying stores the chosen
 * city and alpha as type 3 under the widget id, then redraws W2.
 */
package app.Widget.Widgets.W2;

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
 * Configuration screen of W2: the preview comes from W2's own bitmaps; applying saves the
 * widget's settings (type 3) and redraws it through W2's refresh.
 */
public class W2_Config extends WidgetConfigActivity {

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
        return W2.ImageFactory.createCurrentBitmap(this);
    }

    // The preview helpers read widgetIndex themselves.
    @Override
    public void loadImage(ImageView rImage, int widgetIndex) {
        rImage.setImageBitmap(getBitmap());
    }

    @Override
    public void loadBackground(ImageView imImg) {
        imImg.setImageBitmap(W2.ImageFactory.createBlankBitmap(this));
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, String cityId, int alpha, WeatherData cityWeatherData) {
        // The settings are saved and committed before the refresh. A new WidgetSettings has mode 0
        // and no update message, so applying again resets both for this id. Type 3 is W2's slot in
        // WidgetStore.providers, so isWidgetOfClass with W2.class holds for this id afterwards.
        WidgetStore.saveSettings(context, new WidgetSettings(3, cityId, alpha), widgetId);
        new W2().onRefresh(context, false);
    }
}
