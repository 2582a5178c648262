/*
 * Renders a home-screen weather widget as one bitmap and pushes it to the launcher. Broadcast
 * handlers (refresh, mode change, refresh tap, tap on an error image) decide what to show.
 * renderWidget picks either a message image or a full drawing. Updater builds the bitmap,
 * drawWidget paints it through WidgetPainter, and pushBitmap or setBitmap hand it to
 * AppWidgetManager while ClickBinder wires the tap areas. Each widget's stored WidgetSettings
 * (city id, display mode, alpha, update state) is the shared state. All geometry is a 294×146 base
 * grid multiplied by a per-device scale factor.
 */
package app.Widget.Widgets.W3;

import ada.Info.InfoLib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.RootActivity;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.ResourceIds;
import app.util.WeatherUtils;
import app.Widget.Widgets.WeatherWidgetProvider;
import app.Widget.config.WidgetConfigActivity;
import app.Widget.store.WidgetSettings;
import app.Widget.store.WidgetStore;
import app.city.WeatherData;
import app.city.WeatherFormatter2;
import app.city.WeatherFormatter2.ForecastFormatter;
import app.city.WeatherFormatter2.ShadowDrawer;
import ada.Addons.FontLoader;

import java.util.ArrayList;

public class W3 extends WeatherWidgetProvider {

    /**
     * Provider class used for the ComponentName lookup in onRefresh, for the isWidgetOfClass
     * checks, and as the target of every click PendingIntent.
     */
    static final Class widgetClass = W3.class;

    /**
     * Runs when an error or status image is tapped. It opens the main activity when there is
     * nothing to configure or when an update, subscription or reload state blocks the widget, and
     * otherwise opens the widget configuration.
     */
    @Override
    public void onActionNullCity(Context context, int widgetId) {
        Intent intent = new Intent(context, RootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        WidgetSettings settings = WidgetStore.getWidgetSettings(widgetId, context);
        // An id of -1 or missing settings means there is no widget to configure, so the app's root
        // activity is started instead. NEW_TASK is required because the context may not be an
        // activity.
        if (widgetId == -1 || settings == null) {
            context.startActivity(intent);
            return;
        }
        WeatherData weatherData = SavedCities.loadCity(settings.getCityId(), context);
        ArrayList<SavedCities.CityEntry> cities = SavedCities.loadCityList(context);
        // When the widget's city can't be loaded, configuration only makes sense if at least one
        // saved city exists to choose from. An empty or null list sends the user to the app.
        if (weatherData == null) {
            if (cities == null || cities.size() <= 0) {
                context.startActivity(intent);
                return;
            } else {
                super.onConfigure(context, widgetId);
                return;
            }
        }
        InfoLib.init(context);
        // The city id and last update key yield a string. That string is compared
        // case-insensitively against the three InfoLib marker values below. A match on any of them
        // means the app, not the configuration screen, must handle the tap.
        String cityUrl = InfoLib.getUpdateUrl(weatherData.getCityId(), weatherData.getLastUpdateKey(), context, SettingsStore.isAlerts(context), true);
        boolean upd = false;
        boolean sub = false;
        boolean cor = false;
        if (cityUrl != null) {
            upd = cityUrl.equalsIgnoreCase(InfoLib.upd());
            sub = cityUrl.equalsIgnoreCase(InfoLib.sub());
            cor = cityUrl.equalsIgnoreCase(InfoLib.cor());
        }
        // The upd flag can only be true when cityUrl is non-null, so this reduces to "any of the
        // three flags matched". A blocked app is also routed to the main activity.
        if ((cityUrl != null && upd) || sub || cor) {
            context.startActivity(intent);
        } else if (WeatherApp.isBlocked(context)) {
            context.startActivity(intent);
        } else {
            super.onConfigure(context, widgetId);
        }
    }

    /**
     * Re-renders every placed instance of this widget class. For each widget it recomputes the
     * three InfoLib state flags and passes them, along with the refresh flag, to renderWidget.
     */
    @Override
    public void onRefresh(Context context, boolean refresh) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context.getPackageName(), widgetClass.getName());
            int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
            for (int appWidgetId : widgetIds) {
                // getAppWidgetIds can report ids whose stored settings belong to another widget
                // type, so each id is checked before drawing.
                if (WidgetStore.isWidgetOfClass(context, appWidgetId, widgetClass)) {
                    boolean upd = false;
                    boolean sub = false;
                    boolean cor = false;
                    // Any failure while looking up settings or city data leaves all three flags
                    // false. renderWidget still runs and handles missing settings or city data on
                    // its own.
                    try {
                        WidgetSettings settings = WidgetStore.getWidgetSettings(appWidgetId, context);
                        WeatherData weatherData = SavedCities.loadCity(settings.getCityId(), context);

                        InfoLib.init(context);
                        String cityUrl = InfoLib.getUpdateUrl(weatherData.getCityId(), weatherData.getLastUpdateKey(), context, SettingsStore.isAlerts(context), true);
                        if (cityUrl != null) {
                            upd = cityUrl.equalsIgnoreCase(InfoLib.upd());
                            sub = cityUrl.equalsIgnoreCase(InfoLib.sub());
                            cor = cityUrl.equalsIgnoreCase(InfoLib.cor());
                        }
                    } catch (Exception e) {
                    }
                    renderWidget(context, appWidgetId, upd, sub, cor, refresh);
                }
            }
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    /**
     * Handles a tap on the lower area and advances the forecast mode 0 → 1 → 2 → 0. Any stored
     * value outside 0..2 resets to 0 because newMode starts at 0. The new mode is saved before
     * redrawing, because drawWidget reads the mode back from WidgetStore.
     */
    @Override
    public void onActionDown(Context context, int widgetId) {
        if (WidgetStore.isWidgetOfClass(context, widgetId, widgetClass)) {
            WidgetSettings settings = WidgetStore.getWidgetSettings(widgetId, context);
            if (settings != null) {
                int currentMode = settings.getMode();
                int newMode = 0;

                // Cycles through the three forecast modes
                switch (currentMode) {
                    case 0:
                        newMode = 1;
                        break;
                    case 1:
                        newMode = 2;
                        break;
                    case 2:
                        newMode = 0;
                        break;
                }

                settings.setMode(newMode);
                WidgetStore.saveSettings(context, settings, widgetId);
                // All status flags are false, so the redraw goes straight to the network check and
                // a normal redraw instead of showing a status image.
                renderWidget(context, widgetId, false, false, false, false);
            }
        }
    }

    /**
     * Handles a tap on the right upper area by asking Updater to refresh the data for this widget.
     * Taps for widgets of another class are ignored.
     */
    @Override
    public void onActionRightUp(Context context, int widgetId) {
        try {
            if (WidgetStore.isWidgetOfClass(context, widgetId, widgetClass)) {
                Updater.refreshWidget(context, widgetId);
            }
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    /**
     * Chooses what the widget shows. First it pushes the bare layout with the three tap areas
     * bound, so the widget stays clickable even if a later step fails. Then the checks run in
     * order: invalid id, missing settings (error image), blocked app (notice), missing city (error
     * image), then the update, subscription and reload flags in that priority, and finally a
     * normal drawing.
     */
    public static void renderWidget(Context context, int appWidgetId, boolean needsUpdate, boolean needsSubscription, boolean needsReload, boolean refresh) {
        int layoutResId = ResourceIds.getLayoutResId(context, "app_widget_3");

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutResId);
        ClickBinder.bindConfigClicks(context, appWidgetId, remoteViews);
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);

        try {
            WidgetSettings settings = WidgetStore.getWidgetSettings(appWidgetId, context);
            if (appWidgetId == -1) {
                return;
            }
            if (settings == null) {
                Bitmap errorBitmap = WidgetBitmaps.createErrorBitmap(context, false);
                Updater.setBitmap(errorBitmap, context, appWidgetId, layoutResId);
                return;
            }

            if (WeatherApp.isBlocked(context)) {
                Bitmap messageBitmap = WidgetBitmaps.createMessageBitmap(context, false, false, false, true);
                Updater.setBitmap(messageBitmap, context, appWidgetId, layoutResId);
                return;
            }
            WeatherData weatherData = SavedCities.loadCity(settings.getCityId(), context);
            if (weatherData == null) {
                Bitmap errorBitmap = WidgetBitmaps.createErrorBitmap(context, false);
                Updater.setBitmap(errorBitmap, context, appWidgetId, layoutResId);
                return;
            }
            if (needsUpdate) {
                Bitmap errorBitmap = WidgetBitmaps.createErrorBitmap(context, true);
                Updater.setBitmap(errorBitmap, context, appWidgetId, layoutResId);
            } else if (needsSubscription) {
                Bitmap statusBitmap = WidgetBitmaps.createStatusBitmap(context, true, true, false);
                Updater.setBitmap(statusBitmap, context, appWidgetId, layoutResId);
            } else if (needsReload) {
                Bitmap statusBitmap = WidgetBitmaps.createStatusBitmap(context, true, false, true);
                Updater.setBitmap(statusBitmap, context, appWidgetId, layoutResId);
            } else if (!WeatherUtils.hasUsableNetwork(context)) {
                Updater.refreshWidgetWithFlag(context, appWidgetId, false);
            } else {
                Updater.refreshWidgetWithFlag(context, appWidgetId, refresh);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Paints the full widget onto the canvas: an optional card background, the clock block on the
     * left, current conditions on the right, then one forecast row chosen by the stored mode (0
     * daily, 1 hourly, 2 compact). With scale 2 the card is 588×292 pixels with a corner radius of
     * 18. Mode 0 is used when there are no settings or the mode is unknown.
     */
    public static void drawWidget(boolean updating, boolean drawBackground, Context context, int appWidgetId, Bitmap bitmap, Canvas canvas, float scale, WeatherData weatherData) {
        try {
            WidgetSettings settings = WidgetStore.getWidgetSettings(appWidgetId, context);
            // The canvas is cleared to transparent before the shadow is drawn so that any earlier
            // pixels don't show through translucent areas. This branch needs settings, since the
            // card's alpha comes from them.
            if (drawBackground) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                int cardWidth = (int) (294.0F * scale);
                int cardHeight = (int) (146.0F * scale);
                int cornerRadius = (int) (9.0F * scale);
                ShadowDrawer.drawSimpleShadow(context, canvas, cardWidth, cardHeight, cornerRadius, settings.getAlpha());
            }
            WidgetPainter.drawClock(context, appWidgetId, bitmap, canvas, scale, weatherData);
            WidgetPainter.drawTemperature(context, appWidgetId, bitmap, canvas, scale, weatherData, updating);
            int mode = 0;
            if (settings != null) {
                mode = settings.getMode();
            }
            switch (mode) {
                case 0:
                    WidgetPainter.drawForecast(context, appWidgetId, bitmap, canvas, scale, weatherData);
                    break;
                case 1:
                    WidgetPainter.drawForecastAlt(context, appWidgetId, bitmap, canvas, scale, weatherData);
                    break;
                case 2:
                    WidgetPainter.drawForecastCompact(context, appWidgetId, bitmap, canvas, scale, weatherData);
                    break;
                default:
                    WidgetPainter.drawForecast(context, appWidgetId, bitmap, canvas, scale, weatherData);
                    break;
            }
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }

    /**
     * Sends an already drawn bitmap to the "root" image view of this widget's layout. When
     * bindClicks is true, the three normal tap areas are bound in the same update. Callers keep
     * ownership of the bitmap; this method does not recycle it.
     */
    static void pushBitmap(Context context, int appWidgetId, Bitmap bitmap, boolean bindClicks) {
        try {
            int layoutResId = ResourceIds.getLayoutResId(context, "app_widget_3");
            int imageViewId = ResourceIds.getIdResId(context, "root");

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager == null) {
                return;
            }
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutResId);
            remoteViews.setImageViewBitmap(imageViewId, null);
            remoteViews.setImageViewBitmap(imageViewId, bitmap);
            if (bindClicks) {
                ClickBinder.bindConfigClicks(context, appWidgetId, remoteViews);
            }
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }

    /**
     * Binds the three transparent tap areas (image_lu, image_ru, image_d) on top of the widget
     * image. These are either the normal per-area actions or one shared action used while an error
     * or status image is shown.
     */
    public static class ClickBinder {
        /**
         * With set false, all three areas lose their click handler and background and the update
         * is pushed. With set true, all three are cleared and then pointed at one broadcast whose
         * action suffix is actionnullcity_ plus the widget id. A null remoteViews is replaced by a
         * fresh layout. This method also performs the updateAppWidget call that Updater.setBitmap
         * relies on.
         */
        static void bindClicks(Context context, int appWidgetId, boolean set, RemoteViews remoteViews) {
            try {
                int imageLuId = ResourceIds.getIdResId(context, "image_lu");
                int imageRuId = ResourceIds.getIdResId(context, "image_ru");
                int imageDId = ResourceIds.getIdResId(context, "image_d");
                int layoutResId = ResourceIds.getLayoutResId(context, "app_widget_3");
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                if (appWidgetManager == null) {
                    return;
                }
                if (remoteViews == null) {
                    remoteViews = new RemoteViews(context.getPackageName(), layoutResId);
                }
                if (!set) {
                    remoteViews.setOnClickPendingIntent(imageLuId, null);
                    remoteViews.setOnClickPendingIntent(imageRuId, null);
                    remoteViews.setOnClickPendingIntent(imageDId, null);
                    remoteViews.setInt(imageLuId, "setBackgroundResource", 0);
                    remoteViews.setInt(imageRuId, "setBackgroundResource", 0);
                    remoteViews.setInt(imageDId, "setBackgroundResource", 0);
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    return;
                }
                remoteViews.setOnClickPendingIntent(imageLuId, null);
                remoteViews.setOnClickPendingIntent(imageRuId, null);
                remoteViews.setOnClickPendingIntent(imageDId, null);
                remoteViews.setInt(imageLuId, "setBackgroundResource", 0);
                remoteViews.setInt(imageRuId, "setBackgroundResource", 0);
                remoteViews.setInt(imageDId, "setBackgroundResource", 0);
                Intent intent = new Intent(context, widgetClass);
                intent.setAction("com.deluxeware.weathernow.actionnullcity_" + appWidgetId);
                // Request code 0 is shared by every PendingIntent, but the widget id is part of
                // the action string. Each widget and each action therefore gets its own
                // PendingIntent, and FLAG_UPDATE_CURRENT reuses it on later binds.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(imageLuId, pendingIntent);
                remoteViews.setOnClickPendingIntent(imageRuId, pendingIntent);
                remoteViews.setOnClickPendingIntent(imageDId, pendingIntent);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            } catch (OutOfMemoryError | Exception ignored) {
            }
        }

        /**
         * Binds the normal layout: the left upper area sends the actionconfig_ broadcast, the
         * right upper area sends actionrightup_, and the lower area sends actiondown_, each
         * suffixed with the widget id. It also sets the border drawables. It only edits
         * remoteViews; the caller must call updateAppWidget for the changes to take effect.
         */
        public static void bindConfigClicks(Context context, int appWidgetId, RemoteViews remoteViews) {
            int imageLuId = ResourceIds.getIdResId(context, "image_lu");
            int imageRuId = ResourceIds.getIdResId(context, "image_ru");
            int imageDId = ResourceIds.getIdResId(context, "image_d");
            try {
                Intent configIntent = new Intent(context, widgetClass);
                configIntent.setAction("com.deluxeware.weathernow.actionconfig_" + appWidgetId);
                PendingIntent configPendingIntent = PendingIntent.getBroadcast(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setInt(imageLuId, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_left"));
                remoteViews.setOnClickPendingIntent(imageLuId, configPendingIntent);
                Intent refreshIntent = new Intent(context, widgetClass);
                refreshIntent.setAction("com.deluxeware.weathernow.actionrightup_" + appWidgetId);
                PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setInt(imageRuId, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_right"));
                remoteViews.setOnClickPendingIntent(imageRuId, refreshPendingIntent);
                Intent imageDIntent = new Intent(context, widgetClass);
                imageDIntent.setAction("com.deluxeware.weathernow.actiondown_" + appWidgetId);
                PendingIntent imageDPendingIntent = PendingIntent.getBroadcast(context, 0, imageDIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setInt(imageDId, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_right"));
                remoteViews.setOnClickPendingIntent(imageDId, imageDPendingIntent);
            } catch (OutOfMemoryError | Exception ignored) {
            }
        }
    }

    /**
     * Builds widget bitmaps and delivers them, either as message images through setBitmap or as a
     * full drawing through refreshWidgetWithFlag.
     */
    public static class Updater {
        /**
         * Puts a message bitmap into the root image view. A null bitmap, which the WidgetBitmaps
         * builders return on failure, leaves the widget unchanged. The launcher update actually
         * happens inside bindClicks with set true, so every area then routes to the shared tap
         * action. The bitmap is recycled afterwards, so callers must not use it again.
         */
        public static void setBitmap(Bitmap bitmap, Context context, int appWidgetId, int layoutResId) {
            if (bitmap == null) {
                return;
            }
            try {
                int imageViewId = ResourceIds.getIdResId(context, "root");
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                if (appWidgetManager == null) {
                    return;
                }
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutResId);
                remoteViews.setImageViewBitmap(imageViewId, null);
                remoteViews.setImageViewBitmap(imageViewId, bitmap);
                ClickBinder.bindClicks(context, appWidgetId, true, remoteViews);
                bitmap.recycle();
            } catch (OutOfMemoryError | Exception ignored) {
            }
        }

        /**
         * Handles the refresh tap. A stored update state shows the update-needed message; a
         * missing city shows the generic error. Otherwise pushLocationUpdate is given the city
         * data, and no drawing happens here.
         */
        public static void refreshWidget(Context context, int appWidgetId) {
            try {
                int layoutResId = ResourceIds.getLayoutResId(context, "app_widget_3");
                WidgetSettings settings = WidgetStore.getWidgetSettings(appWidgetId, context);
                if (appWidgetId == -1) {
                    return;
                }
                if (settings == null) {
                    return;
                }
                String errorMessage = settings.getUpdateState();
                if (errorMessage != null) {
                    Bitmap errorBitmap = WidgetBitmaps.createErrorBitmap(context, true);
                    setBitmap(errorBitmap, context, appWidgetId, layoutResId);
                    return;
                }
                WeatherData weatherData = SavedCities.loadCity(settings.getCityId(), context);
                if (weatherData == null) {
                    Bitmap errorBitmap = WidgetBitmaps.createErrorBitmap(context, false);
                    setBitmap(errorBitmap, context, appWidgetId, layoutResId);
                    return;
                }
                WeatherWidgetProvider.pushLocationUpdate(context, weatherData);
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }

        /**
         * Draws and pushes the normal widget. The settings must exist; otherwise getUpdateState
         * throws and the catch leaves the widget as it was. The refresh flag becomes drawWidget's
         * updating argument, which swaps the status text for the "updating" string.
         */
        public static void refreshWidgetWithFlag(Context context, int appWidgetId, boolean refresh) {
            try {
                int layoutResId = ResourceIds.getLayoutResId(context, "app_widget_3");
                WidgetSettings settings = WidgetStore.getWidgetSettings(appWidgetId, context);
                String errorMessage = settings.getUpdateState();
                if (errorMessage != null) {
                    Bitmap errorBitmap = WidgetBitmaps.createErrorBitmap(context, true);
                    setBitmap(errorBitmap, context, appWidgetId, layoutResId);
                    return;
                }
                WeatherData weatherData = SavedCities.loadCity(settings.getCityId(), context);
                if (weatherData == null) {
                    Bitmap errorBitmap = WidgetBitmaps.createErrorBitmap(context, false);
                    setBitmap(errorBitmap, context, appWidgetId, layoutResId);
                    return;
                }
                // The bitmap size is the 294×146 base times the scale. With a scale of 3 the
                // result is 882×438 pixels. ARGB_4444 uses 2 bytes per pixel.
                float scale = WeatherWidgetProvider.getScaleFactor(context, 294.0F);
                Bitmap widgetBitmap = Bitmap.createBitmap((int) (294.0F * scale), (int) (146.0F * scale), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(widgetBitmap);
                drawWidget(refresh, true, context, appWidgetId, widgetBitmap, canvas, scale, weatherData);
                pushBitmap(context, appWidgetId, widgetBitmap, true);
                // Recycling is safe only after pushBitmap, because that is where the RemoteViews
                // takes the bitmap for the update.
                widgetBitmap.recycle();
            } catch (OutOfMemoryError | Exception ignored) {
            }
        }
    }

    /**
     * Builds standalone widget images: a preview of the real drawing, text messages on a card, and
     * an empty card.
     */
    public static class WidgetBitmaps {
        /**
         * Draws a preview for the city chosen in the configuration screen. It reads the static
         * WidgetConfigActivity.widgetIndex, and an index outside the list produces the generic
         * error image. Widget id -1 and drawBackground false are passed, so the stored settings
         * and card alpha are not used. The mode falls back to 0 if no settings are found.
         */
        public static Bitmap createWeatherBitmap(Context context) {
            try {
                int widgetIndex = WidgetConfigActivity.widgetIndex;
                ArrayList<SavedCities.CityEntry> cities = SavedCities.loadCityList(context);
                WeatherData weatherData = null;
                if (cities != null && widgetIndex >= 0 && cities.size() > widgetIndex) {
                    SavedCities.CityEntry cityEntry = cities.get(widgetIndex);
                    String cityId = cityEntry.getCityId();
                    // Location-based entries are stored under the key "location" rather than their
                    // own city id.
                    String loadKey = cityEntry.isLocation() ? "location" : cityId;
                    weatherData = SavedCities.loadCity(loadKey, context);
                }
                if (weatherData == null) {
                    return createErrorBitmap(context, false);
                }
                float scale = WeatherWidgetProvider.getScaleFactor(context, 294.0F);
                Bitmap widgetBitmap = Bitmap.createBitmap((int) (294.0F * scale), (int) (146.0F * scale), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(widgetBitmap);
                drawWidget(false, false, context, -1, widgetBitmap, canvas, scale, weatherData);
                return widgetBitmap;
            } catch (OutOfMemoryError ignored) {
                return null;
            }
        }

        /**
         * Shorthand for createMessageBitmap with only the update flag possibly set. With false it
         * shows the generic error text.
         */
        public static Bitmap createErrorBitmap(Context context, boolean needsUpdate) {
            return createStatusBitmap(context, needsUpdate, false, false);
        }

        public static Bitmap createStatusBitmap(Context context, boolean needsUpdate, boolean needsSubscription, boolean needsReload) {
            return createMessageBitmap(context, needsUpdate, needsSubscription, needsReload, false);
        }

        /**
         * Draws a full-alpha card with one centered, wrapped white message. Later flags override
         * earlier ones, so the text used is showNotice, then reload, then subscription, then
         * update, then the generic error string. Every message uses size 13×scale. Returns null on
         * any failure, which setBitmap treats as "do nothing".
         */
        public static Bitmap createMessageBitmap(Context context, boolean needsUpdate, boolean needsSubscription, boolean needsReload, boolean showNotice) {
            try {
                float scale = WeatherWidgetProvider.getScaleFactor(context, 294.0F);
                int widgetWidth = (int) (294.0F * scale);
                int widgetHeight = (int) (146.0F * scale);
                Bitmap widgetBitmap = Bitmap.createBitmap(widgetWidth, widgetHeight, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(widgetBitmap);
                Typeface typeface = FontLoader.getRegularFont(context);
                ShadowDrawer.drawCardShadow(context, canvas, widgetWidth, widgetHeight, (int) (9.0F * scale), 255, 0);
                TextPaint textPaint = new TextPaint(1);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setTypeface(typeface);
                textPaint.setColor(Color.parseColor("#FFFFFF"));
                String text = context.getResources().getString(ResourceIds.getStringResId(context, "widget_error_text"));
                textPaint.setTextSize(13.0F * scale);
                if (needsUpdate) {
                    text = WeatherFormatter2.quoteAppName(context.getResources().getString(ResourceIds.getStringResId(context, "widget_update_text")), context);
                    textPaint.setTextSize(13.0F * scale);
                }
                if (needsSubscription) {
                    text = WeatherFormatter2.quoteAppName(context.getResources().getString(ResourceIds.getStringResId(context, "key_widget_sub")), context);
                    textPaint.setTextSize(13.0F * scale);
                }
                if (needsReload) {
                    text = WeatherFormatter2.quoteAppName(context.getResources().getString(ResourceIds.getStringResId(context, "key_reload")), context);
                    textPaint.setTextSize(13.0F * scale);
                }
                if (showNotice) {
                    text = WeatherApp.getBlockedMessage(context);
                    textPaint.setTextSize(13.0F * scale);
                }
                // The layout is 10 base units narrower than the card and centers each line itself.
                // StaticLayout.getWidth returns this same width, so x works out to 5×scale. For
                // example, with scale 2 and width 588 the layout is 568 wide and x is 10. y
                // centers the wrapped block vertically.
                StaticLayout layout = new StaticLayout(text, textPaint, widgetWidth - (int) (10.0F * scale), Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, false);
                int textHeight = layout.getHeight();
                int textWidth = layout.getWidth();
                int x = (widgetWidth - textWidth) / 2;
                int y = (widgetHeight - textHeight) / 2;
                canvas.save();
                canvas.translate(x, y);
                layout.draw(canvas);
                canvas.restore();
                return widgetBitmap;
            } catch (OutOfMemoryError | Exception ignored) {
                return null;
            }
        }

        /**
         * Returns a transparent bitmap with only the card shadow at full alpha and no text.
         */
        public static Bitmap createBlankBitmap(Context context) {
            try {
                float scale = WeatherWidgetProvider.getScaleFactor(context, 294.0F);
                int widgetWidth = (int) (294.0F * scale);
                int widgetHeight = (int) (146.0F * scale);
                Bitmap widgetBitmap = Bitmap.createBitmap(widgetWidth, widgetHeight, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(widgetBitmap);
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                int cornerRadius = (int) (9.0F * scale);
                ShadowDrawer.drawSimpleShadow(context, canvas, widgetWidth, widgetHeight, cornerRadius, 255);
                return widgetBitmap;
            } catch (OutOfMemoryError ignored) {
                return null;
            }
        }
    }

    /**
     * Paints the parts of the widget on a shared canvas. Each method places text by subtracting
     * the glyph bounds' left and top from the target point, so the top-left corner of the ink
     * lands exactly at that point rather than at the baseline.
     */
    public static class WidgetPainter {
        /**
         * Text shadow colour: black with alpha 0x88, which is 136 of 255, used with a radius of
         * 2×scale and a 1×scale offset.
         */
        static final int shadowColor = Color.parseColor("#88000000");

        /**
         * Draws the left block. The top line holds the hour part (54-size thin), a colon (26-size
         * thin, 3.5 units lower), the minutes (26-size light) and an AM/PM part (12-size light).
         * Under it sit the date at y 54.5 and the city name at y 70, with an optional location
         * glyph before the name. Every part is measured first so the following part can be placed
         * after it.
         */
        public static void drawClock(Context context, int appWidgetId, Bitmap bitmap, Canvas canvas, float scale, WeatherData weatherData) {
            try {
                Typeface thinFont = FontLoader.getThinFont(context);
                Typeface lightFont = FontLoader.getLightFont(context);
                Typeface regularFont = FontLoader.getRegularFont(context);
                Rect bounds = new Rect();
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(-1);
                paint.clearShadowLayer();
                paint.setTypeface(thinFont);
                paint.setTextSize(54.0F * scale);
                // Part indexes 0, 1 and 2 select the three pieces of the current time at the city:
                // the hour part, the minutes and the AM/PM suffix.
                String clockText = WeatherFormatter2.formatCurrentTime(context, weatherData, 0);
                paint.getTextBounds(clockText, 0, clockText.length(), bounds);
                float clockWidth = bounds.width();
                float clockTop = bounds.top;
                float clockLeft = bounds.left;
                paint.setTypeface(thinFont);
                paint.setTextSize(26.0F * scale);
                paint.getTextBounds(":", 0, ":".length(), bounds);
                float colonWidth = bounds.width();
                float colonTop = bounds.top;
                float colonLeft = bounds.left;
                paint.setTypeface(lightFont);
                paint.setTextSize(26.0F * scale);
                String minutesText = WeatherFormatter2.formatCurrentTime(context, weatherData, 1);
                paint.getTextBounds(minutesText, 0, minutesText.length(), bounds);
                float minutesWidth = bounds.width();
                float minutesTop = bounds.top;
                float minutesLeft = bounds.left;
                paint.setTypeface(lightFont);
                paint.setTextSize(12.0F * scale);
                String amPmText = WeatherFormatter2.formatCurrentTime(context, weatherData, 2);
                paint.getTextBounds(amPmText, 0, amPmText.length(), bounds);
                bounds.width();
                float amPmTop = bounds.top;
                float amPmLeft = bounds.left;
                float left = 13.0F * scale;
                float baseY = 8.3F * scale;
                float shadowRadius = 2.0F * scale;
                float shadowOffset = 1.0F * scale;
                paint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
                paint.setTypeface(thinFont);
                paint.setTextSize(54.0F * scale);
                // The bounds' top is negative because glyphs sit above the baseline. If clockTop
                // is -40, the text is drawn at baseY+40, so the top of the digits sits at
                // 8.3×scale.
                canvas.drawText(clockText, left + 0 - clockLeft, baseY + 0 - clockTop, paint);
                paint.setTypeface(thinFont);
                paint.setTextSize(26.0F * scale);
                float colonXShift = 3.0F * scale;
                float colonX = left + (clockWidth + colonXShift);
                float colonYShift = 3.5F * scale;
                canvas.drawText(":", colonX - colonLeft, baseY + colonYShift - colonTop, paint);
                float minutesGap = 5.5F * scale;
                paint.setTypeface(lightFont);
                paint.setTextSize(26.0F * scale);
                float minutesX = colonX + (colonWidth + minutesGap);
                canvas.drawText(minutesText, minutesX - minutesLeft, baseY + 0 - minutesTop, paint);
                // The AM/PM part uses the same 5.5-unit gap after the minutes as the minutes use
                // after the colon.
                float amPmGapX = minutesX + (minutesWidth + minutesGap);
                paint.setTypeface(lightFont);
                paint.setTextSize(12.0F * scale);
                canvas.drawText(amPmText, amPmGapX - amPmLeft, baseY + 0 - amPmTop, paint);
                paint.clearShadowLayer();

                float flagWidth;
                float flagLeft;
                // Only location-based cities get the glyph at x=left. Its measured width, plus its
                // left bearing, shifts the city name right and shrinks the name's space.
                if (SavedCities.isLocationCity(weatherData)) {
                    String flagText = FontLoader.flagToString(true);
                    paint.setTypeface(FontLoader.loadFont(context));
                    paint.setTextSize(10.0F * scale);
                    paint.clearShadowLayer();
                    flagWidth = paint.measureText(flagText);
                    paint.getTextBounds(flagText, 0, flagText.length(), bounds);
                    paint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
                    flagLeft = bounds.left;
                    canvas.drawText(flagText, left - flagLeft, 71.0F * scale - bounds.top, paint);
                } else {
                    flagWidth = 0.0F;
                    flagLeft = 0.0F;
                }
                String locationText = weatherData.getDisplayName(context);
                paint.setTypeface(lightFont);
                paint.setTextSize(10.0F * scale);
                TextPaint textPaint = new TextPaint(paint);
                textPaint.setLinearText(true);
                // The name is cut with an ellipsis to fit 170 units minus any glyph width. With
                // scale 2 and a 20-pixel glyph, the name may be 320 pixels wide.
                String ellipsizedText = TextUtils.ellipsize(locationText, textPaint, 170.0F * scale - flagWidth, TextUtils.TruncateAt.END).toString();
                paint.clearShadowLayer();
                paint.getTextBounds(ellipsizedText, 0, ellipsizedText.length(), bounds);
                paint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
                float locationX = left - bounds.left + flagWidth + flagLeft;
                float locationY = 70.0F * scale;
                canvas.drawText(ellipsizedText, locationX, locationY - bounds.top, paint);
                String dateText = WeatherFormatter2.formatWithPattern(context, weatherData, "EEE. d MMM");
                // The pattern can give a day abbreviation with or without its own trailing period
                // depending on locale, so a period is added only when it is missing, which avoids
                // a double period.
                if (!dateText.endsWith(".")) {
                    dateText = dateText + ".";
                }
                paint.setTypeface(regularFont);
                paint.setTextSize(12.0F * scale);
                paint.clearShadowLayer();
                paint.getTextBounds(dateText, 0, dateText.length(), bounds);
                paint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
                float dateX = left - bounds.left;
                float dateY = 54.5F * scale;
                canvas.drawText(dateText, dateX, dateY - bounds.top, paint);
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }

        /**
         * Draws the right block. It right-aligns, in order, the degree sign at x 282, the current
         * temperature at 283, the condition icon left of the temperature, a description line at y
         * 54.5, and the update status with a small round icon at y 69.5. It always returns null;
         * the drawing happens on the canvas.
         */
        public static Bitmap drawTemperature(Context context, int appWidgetId, Bitmap bitmap, Canvas canvas, float scale, WeatherData weatherData, boolean updating) {

            try {
                Typeface thinFont = FontLoader.getThinFont(context);
                Typeface lightFont = FontLoader.getLightFont(context);
                Typeface regularFont = FontLoader.getRegularFont(context);
                Rect bounds = new Rect();
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(-1);
                paint.setTypeface(lightFont);
                paint.setTextSize(20.0F * scale);
                paint.clearShadowLayer();
                paint.getTextBounds("\u00b0", 0, "\u00b0".length(), bounds);
                float shadowRadius = 2.0F * scale;
                float shadowOffset = 1.0F * scale;
                paint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
                float degreeX = 282.0F * scale;
                float degreeY = 8.0F * scale;
                canvas.drawText("\u00b0", degreeX, degreeY - bounds.top, paint);
                paint.setTypeface(thinFont);
                paint.setTextSize(54.0F * scale);
                paint.clearShadowLayer();
                String mainText = ForecastFormatter.getTodayDescriptionLocalized(context, weatherData, true);
                paint.getTextBounds(mainText, 0, mainText.length(), bounds);
                paint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
                // The "--" placeholder is drawn lower (y 30) than a real temperature (y 8), which
                // moves it into the vertical middle of the icon row.
                if (mainText.equalsIgnoreCase("--")) {
                    float mainX = 283.0F * scale - paint.measureText(mainText);
                    float mainY = 30.0F * scale;
                    canvas.drawText(mainText, mainX, mainY - bounds.top, paint);
                } else {
                    float mainX = 283.0F * scale - paint.measureText(mainText);
                    canvas.drawText(mainText, mainX, degreeY - bounds.top, paint);
                }
                // The icon's right edge is 3 units left of the temperature's left edge. Its box is
                // 86 units wide and runs from y 5 to 53. For example, a 100-pixel temperature at
                // scale 2 puts the right edge at 460 and the left edge at 288.
                float iconRight = 280.0F * scale - paint.measureText(mainText);
                String iconKey = ForecastFormatter.getTodayIconKey(weatherData, context);
                String iconName = WeatherUtils.getIconPrefix(context) + iconKey.toLowerCase();
                Drawable icon = WeatherUtils.loadDrawable(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()),
                        context);
                double scaleD = scale;
                icon.setBounds((int) (iconRight - 86.0 * scaleD), (int) (5.0 * scaleD), (int) iconRight, (int) (scaleD * 53.0));
                icon.draw(canvas);
                String descText = ForecastFormatter.getCombinedDescription(weatherData);
                paint.setTypeface(regularFont);
                paint.setTextSize(12.0F * scale);
                paint.clearShadowLayer();
                TextPaint textPaint = new TextPaint(paint);
                textPaint.setLinearText(true);
                // The description may use at most 206 units and is right-aligned to x 286 using
                // its ink width, so its end lines up with the status line below.
                String ellipsizedDesc = TextUtils.ellipsize(descText, textPaint, 206.0F * scale, TextUtils.TruncateAt.END).toString();
                paint.getTextBounds(ellipsizedDesc, 0, ellipsizedDesc.length(), bounds);
                paint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
                float textRight = 286.0F * scale;
                float descX = textRight - bounds.width();
                float descY = 54.5F * scale;
                canvas.drawText(ellipsizedDesc, descX, descY - bounds.top, paint);
                String statusText = ForecastFormatter.getUpdateStatus(context, weatherData);
                // While updating, the status is replaced by the "update active" string with any
                // "..." removed.
                String shownStatus = updating
                        ? context.getResources().getString(ResourceIds.getStringResId(context, "key_update_active")).replace("...", "")
                        : statusText;
                paint.setTypeface(lightFont);
                paint.setTextSize(10.0F * scale);
                paint.clearShadowLayer();
                paint.getTextBounds(shownStatus, 0, shownStatus.length(), bounds);
                paint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
                float statusX = textRight - paint.measureText(shownStatus);
                float statusY = 69.5F * scale;
                canvas.drawText(shownStatus, statusX, statusY - bounds.top, paint);
                // The 12-unit round icon ends 3 units left of the status text's start and spans y
                // 69 to 81.
                float roundRight = 283.0F * scale - paint.measureText(shownStatus);
                Drawable roundIcon = WeatherUtils.loadDrawable(context.getResources()
                        .getIdentifier("wround", "drawable", context.getPackageName()), context);
                roundIcon.setBounds((int) (roundRight - 12.0 * scaleD), (int) (69.0 * scaleD), (int) roundRight, (int) (scaleD * 81.0));
                roundIcon.draw(canvas);

            } catch (Exception | OutOfMemoryError ignored) {
            }
            return null;
        }

        /**
         * Mode 0: five daily columns, each with a day name, an icon and a high|low pair, separated
         * by faint lines under a horizontal rule at y 83. The column index plus startOffset
         * selects the forecast day.
         */
        public static Bitmap drawForecast(Context context, int appWidgetId, Bitmap bitmap, Canvas canvas, float scale, WeatherData weatherData) {
            try {
                // Start one day later when yesterday is shown and available
                boolean isNotYestoday = SettingsStore.isNotNeedYesterday(context);
                int startOffset = 0;
                // The offset only applies when today's index is at least 1, so a day before today
                // exists in the data. For example, todayIndex 1 gives startOffset 1 and the
                // columns show days 1 to 5.
                if (!isNotYestoday) {
                    int todayIndex = ForecastFormatter.getTodayIndex(context, weatherData);
                    int todayEffectiveIndex = todayIndex - 1;
                    if (todayEffectiveIndex >= 0) {
                        startOffset = 1;
                    }
                }
                int widgetWidth = (int) (294.0F * scale);
                // Each of the 5 columns is a fifth of the scaled width. With scale 2 the width is
                // 588, each column is 117.6 wide, and the first divider starts at 117.6−1 = 116.6
                // and is 2 pixels wide.
                float colWidth = widgetWidth / 5.0F;
                float line = 1.0F * scale;
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStyle(Paint.Style.FILL);
                // The rule and dividers use white at alpha 25. The paint is then passed to the
                // column drawers. drawDayName resets the colour to opaque white and drawDayTemps
                // relies on that, so day names must be drawn before temperatures.
                paint.setARGB(25, 255, 255, 255);
                float xStart = 4.0F * scale;
                float xEnd = widgetWidth - xStart;
                canvas.drawRect(xStart, 83.0F * scale, xEnd, 84.0F * scale, paint);
                float dividerTop = 87.0F * scale;
                float dividerBottom = 141.0F * scale;
                float lineX0 = 0.0F - 0.5F * scale + colWidth;
                canvas.drawRect(lineX0, dividerTop, lineX0 + line, dividerBottom, paint);
                float lineX1 = lineX0 + colWidth;
                canvas.drawRect(lineX1, dividerTop, lineX1 + line, dividerBottom, paint);
                float lineX2 = lineX1 + colWidth;
                canvas.drawRect(lineX2, dividerTop, lineX2 + line, dividerBottom, paint);
                float lineX3 = lineX2 + colWidth;
                canvas.drawRect(lineX3, dividerTop, lineX3 + line, dividerBottom, paint);
                drawDayName(startOffset, 0, context, canvas, weatherData, scale, paint);
                drawDayName(startOffset, 1, context, canvas, weatherData, scale, paint);
                drawDayName(startOffset, 2, context, canvas, weatherData, scale, paint);
                drawDayName(startOffset, 3, context, canvas, weatherData, scale, paint);
                drawDayName(startOffset, 4, context, canvas, weatherData, scale, paint);
                drawDayTemps(startOffset, 0, context, canvas, weatherData, scale, paint);
                drawDayTemps(startOffset, 1, context, canvas, weatherData, scale, paint);
                drawDayTemps(startOffset, 2, context, canvas, weatherData, scale, paint);
                drawDayTemps(startOffset, 3, context, canvas, weatherData, scale, paint);
                drawDayTemps(startOffset, 4, context, canvas, weatherData, scale, paint);
                drawDayIcon(startOffset, 0, context, canvas, weatherData, scale, paint);
                drawDayIcon(startOffset, 1, context, canvas, weatherData, scale, paint);
                drawDayIcon(startOffset, 2, context, canvas, weatherData, scale, paint);
                drawDayIcon(startOffset, 3, context, canvas, weatherData, scale, paint);
                drawDayIcon(startOffset, 4, context, canvas, weatherData, scale, paint);
            } catch (Exception | OutOfMemoryError ignored) {
            }
            return null;
        }

        /**
         * Centers the lowercased day label for column+startOffset in its column at y 95. The y is
         * a baseline, not a top edge. The intensity parameter is the scale factor.
         */
        static void drawDayName(int startOffset, int column, Context context, Canvas canvas, WeatherData weatherData, float intensity, Paint paint) {

            float widgetWidth = 294.0F * intensity;
            float colWidth = widgetWidth / 5.0F;

            Typeface lightFont = FontLoader.getLightFont(context);

            String dayText;
            paint.setColor(-1);
            paint.setTypeface(lightFont);
            paint.setTextSize(12.0F * intensity);
            dayText = ForecastFormatter.getDayLabelPlain(context, weatherData, column + startOffset).toLowerCase();

            Rect tempBounds = new Rect();

            paint.clearShadowLayer();
            paint.getTextBounds(dayText, 0, dayText.length(), tempBounds);
            paint.setShadowLayer(2.0F * intensity, 1.0F * intensity, 1.0F * intensity, shadowColor);

            // If the column is 117.6 wide and the text is 40 wide, then column 2 puts the text at
            // 235.2+38.8 = 274, minus the left bearing.
            float xPos = column * colWidth + (colWidth - tempBounds.width()) / 2.0F - tempBounds.left;
            float yPos = 95.0F * intensity;

            canvas.drawText(dayText, xPos, yPos, paint);
        }

        /**
         * Draws "high° | low°" centered in the column. The parts are measured one by one, the
         * total width is computed, and then the pieces are drawn left to right: high (medium
         * font), 1-unit gap, degree, 2-unit gap, a half-transparent "|" with no shadow, 3-unit
         * gap, low (light font), 1-unit gap, degree.
         */
        static void drawDayTemps(int startOffset, int column, Context context, Canvas canvas, WeatherData weatherData, float intensity, Paint paint) {

            int dayIndex = column + startOffset;
            String highTemp = ForecastFormatter.getHighTempAt(context, weatherData, dayIndex, true);
            String lowTemp = ForecastFormatter.getLowTempAt(context, weatherData, dayIndex, true);
            float widgetWidth = 294.0F * intensity;
            float colWidth = widgetWidth / 5.0F;
            float baseX = column * colWidth;
            float sep = 1.0F * intensity;
            float gap = 2.0F * intensity;
            float degSep = 3.0F * intensity;
            float yPos = 129.0F * intensity;

            Typeface mediumFont = FontLoader.getMediumFont(context);
            Typeface lightFont = FontLoader.getLightFont(context);
            Rect tempBounds = new Rect();
            float degreeWidth;
            float degreeLeft;
            float degreeTop;
            float highWidth;
            float highLeft;
            float highTop;
            float sepWidth;
            float sepLeft;
            float sepTop;
            float degreeWidthLow;
            float degreeLeftLow;
            float degreeTopLow;
            float lowWidth;
            float lowLeft;
            float lowTop;

            paint.clearShadowLayer();
            paint.setTypeface(mediumFont);
            paint.setTextSize(12.0F * intensity);
            paint.getTextBounds("\u00b0", 0, "\u00b0".length(), tempBounds);
            degreeWidth = tempBounds.width();
            degreeLeft = tempBounds.left;
            degreeTop = tempBounds.top;
            paint.getTextBounds(highTemp, 0, highTemp.length(), tempBounds);
            highWidth = tempBounds.width();
            highLeft = tempBounds.left;
            highTop = tempBounds.top;
            paint.setTypeface(lightFont);
            paint.setTextSize(12.0F * intensity);
            paint.getTextBounds("|", 0, "|".length(), tempBounds);
            sepWidth = tempBounds.width();
            sepLeft = tempBounds.left;
            sepTop = tempBounds.top;
            paint.getTextBounds("\u00b0", 0, "\u00b0".length(), tempBounds);
            degreeWidthLow = tempBounds.width();
            degreeLeftLow = tempBounds.left;
            degreeTopLow = tempBounds.top;
            paint.getTextBounds(lowTemp, 0, lowTemp.length(), tempBounds);
            lowWidth = tempBounds.width();
            lowLeft = tempBounds.left;
            lowTop = tempBounds.top;
            // At scale 1 the fixed gaps add 1+2+3+1 = 7, so two 14-wide numbers, two 4-wide
            // degrees and a 2-wide bar total 45. That centers at baseX + (58.8−45)/2 = baseX +
            // 6.9.
            float measuredWidth = highWidth + sep + degreeWidth + gap + sepWidth + degSep + lowWidth + sep + degreeWidthLow;
            float centeredX = baseX + (colWidth - measuredWidth) / 2.0F;
            paint.setTypeface(mediumFont);
            paint.setTextSize(12.0F * intensity);
            paint.setShadowLayer(2.0F * intensity, 1.0F * intensity, 1.0F * intensity, shadowColor);
            canvas.drawText(highTemp, centeredX - highLeft, yPos - highTop, paint);
            float highDegX = centeredX + highWidth + sep;
            canvas.drawText("\u00b0", highDegX - degreeLeft, yPos - degreeTop, paint);
            float sepX = highDegX + degreeWidth + gap;
            paint.clearShadowLayer();
            paint.setTypeface(lightFont);
            paint.setTextSize(12.0F * intensity);
            // Alpha is restored to 255 right after the bar, so the low temperature and the paint
            // passed to the next column remain opaque.
            paint.setAlpha(128);
            canvas.drawText("|", sepX - sepLeft, yPos - sepTop - sep, paint);
            paint.setAlpha(255);
            float lowX = sepX + sepWidth + degSep;
            paint.setShadowLayer(2.0F * intensity, 1.0F * intensity, 1.0F * intensity, shadowColor);
            canvas.drawText(lowTemp, lowX - lowLeft, yPos - lowTop, paint);
            float lowDegX = lowX + lowWidth + sep;
            canvas.drawText("\u00b0", lowDegX - degreeLeftLow, yPos - degreeTopLow, paint);
        }

        /**
         * Places the day's condition icon in a 41-unit-wide box from y 102 to 125, centered in an
         * integer-width column. The icon name comes from the icon prefix plus the day's icon name.
         * Nothing is drawn when no drawable is found.
         */
        static void drawDayIcon(int startOffset, int column, Context context, Canvas canvas, WeatherData weatherData, float intensity, Paint paint) {

            int widgetWidth = (int) (294.0F * intensity);
            // Integer division keeps the column math in whole pixels. For example, 588/5 = 117
            // rather than 117.6, so with scale 2 the padding is (117−82)/2 = 17.5.
            int colWidth = widgetWidth / 5;
            float iconSize = 41.0F * intensity;
            float padding = (colWidth - iconSize) / 2.0F;
            float yPos = 102.0F * intensity;
            float yEnd = 125.0F * intensity;

            int colLeft = colWidth * column;
            int iconIndex = column + startOffset;

            String iconName = WeatherUtils.getIconPrefix(context) + ForecastFormatter.getIconNameForDay(weatherData, iconIndex);
            Drawable icon = WeatherUtils.loadDrawable(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()),
                    context);
            if (icon != null) {
                float left = colLeft + padding;
                float right = left + iconSize;

                icon.setBounds((int) left, (int) yPos, (int) right, (int) yEnd);

                icon.draw(canvas);
            }
        }

        /**
         * Mode 1: the same grid as mode 0, but each column is one step of the hourly data starting
         * at the current hour index. Each column shows a time label at y 88, an icon, and a single
         * temperature.
         */
        public static Bitmap drawForecastAlt(Context context, int appWidgetId, Bitmap bitmap, Canvas canvas, float scale, WeatherData weatherData) {
            int widgetWidth = (int) (294.0F * scale);
            float colWidth = widgetWidth / 5.0F;
            float line = 1.0F * scale;
            try {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStyle(Paint.Style.FILL);
                paint.setARGB(25, 255, 255, 255);
                float xStart = 4.0F * scale;
                float xEnd = widgetWidth - xStart;
                canvas.drawRect(xStart, 83.0F * scale, xEnd, 84.0F * scale, paint);

                float dividerTop = 87.0F * scale;
                float dividerBottom = 141.0F * scale;
                float lineX0 = 0.0F - 0.5F * scale + colWidth;
                canvas.drawRect(lineX0, dividerTop, lineX0 + line, dividerBottom, paint);
                float lineX1 = lineX0 + colWidth;
                canvas.drawRect(lineX1, dividerTop, lineX1 + line, dividerBottom, paint);
                float lineX2 = lineX1 + colWidth;
                canvas.drawRect(lineX2, dividerTop, lineX2 + line, dividerBottom, paint);
                float lineX3 = lineX2 + colWidth;
                canvas.drawRect(lineX3, dividerTop, lineX3 + line, dividerBottom, paint);

                int hourIndex = WeatherFormatter2.getCurrentHourIndex(context, weatherData);

                drawDayLabel(0, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayLabel(1, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayLabel(2, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayLabel(3, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayLabel(4, context, canvas, weatherData, scale, paint, hourIndex);

                drawDayTempsRow(0, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayTempsRow(1, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayTempsRow(2, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayTempsRow(3, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayTempsRow(4, context, canvas, weatherData, scale, paint, hourIndex);

                drawDayIconRow(0, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayIconRow(1, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayIconRow(2, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayIconRow(3, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayIconRow(4, context, canvas, weatherData, scale, paint, hourIndex);
            } catch (Exception | OutOfMemoryError ignored) {
            }
            return null;
        }

        /**
         * Centers the time label for step hourIndex+column at the top edge y 88, using 10-size
         * regular text. It sets the paint to opaque white, which the later temperature row depends
         * on.
         */
        static void drawDayLabel(int column, Context context, Canvas canvas, WeatherData weatherData, float scale, Paint paint, int hourIndex) {

            float widgetWidth = 294.0F * scale;
            float colWidth = widgetWidth / 5.0F;

            Typeface regularFont = FontLoader.getRegularFont(context);

            String text;
            paint.setColor(-1);
            paint.setTypeface(regularFont);
            paint.setTextSize(10.0F * scale);
            text = ForecastFormatter.getTimeLabelAt(weatherData, hourIndex + column, context);

            paint.clearShadowLayer();
            Rect tempRect = new Rect();
            paint.getTextBounds(text, 0, text.length(), tempRect);
            paint.setShadowLayer(2.0F * scale, 1.0F * scale, 1.0F * scale, shadowColor);

            // Here the x is truncated to an int before subtracting the left bearing, so labels
            // land on whole pixels.
            int xPos = (int) (column * colWidth + (colWidth - tempRect.width()) / 2.0F) - tempRect.left;
            float yPos = 88.0F * scale;

            canvas.drawText(text, (float) xPos, yPos - tempRect.top, paint);
        }

        /**
         * Draws one temperature with a degree sign for step hourIndex+column. A null, "-" or "--"
         * value shows "--" shifted 4 units lower, while a real value keeps its y of 129.
         */
        static void drawDayTempsRow(int column, Context context, Canvas canvas, WeatherData weatherData, float scale, Paint paint, int hourIndex) {
            String text;
            float widgetWidth = 294.0F * scale;
            float colWidth = widgetWidth / 5.0F;
            float baseX = column * colWidth;
            float yPos = 129.0F * scale;
            float sep2 = 4.0F * scale;


            Rect tempRect = new Rect();
            Typeface mediumFont = FontLoader.getMediumFont(context);

            paint.clearShadowLayer();
            paint.setTypeface(mediumFont);
            paint.setTextSize(12.0F * scale);
            text = ForecastFormatter.getTemperatureAt(weatherData, hourIndex + column, context, true);
            if (text != null && !text.equalsIgnoreCase("-") && !text.equalsIgnoreCase("--")) {
                text = text + "\u00b0";
                sep2 = 0.0F;
            } else {
                text = "--";
            }
            paint.getTextBounds(text, 0, text.length(), tempRect);
            float centeredX = baseX + (colWidth - tempRect.width()) / 2.0F - tempRect.left;

            paint.setShadowLayer(2.0F * scale, 1.0F * scale, 1.0F * scale, shadowColor);

            canvas.drawText(text, centeredX, yPos + sep2 - tempRect.top, paint);
        }

        /**
         * Same icon box as drawDayIcon, but the icon comes from the hourly data at
         * hourIndex+column.
         */
        static void drawDayIconRow(int column, Context context, Canvas canvas, WeatherData weatherData, float scale, Paint paint, int hourIndex) {


            int widgetWidth = (int) (294.0F * scale);
            int colWidth = widgetWidth / 5;
            float iconSize = 41.0F * scale;
            float padding = (colWidth - iconSize) / 2.0F;
            float yPos = 102.0F * scale;
            float yEnd = 125.0F * scale;

            int colLeft = colWidth * column;
            int iconIndex = column + hourIndex;

            String iconName = WeatherUtils.getIconPrefix(context) + ForecastFormatter.getIconNameAt(weatherData, iconIndex);
            Drawable icon = WeatherUtils.loadDrawable(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()),
                    context);

            if (icon != null) {
                float left = colLeft + padding;
                float right = left + iconSize;

                icon.setBounds((int) left, (int) yPos, (int) right, (int) yEnd);

                icon.draw(canvas);
            }
        }

        /**
         * Mode 2: five columns spaced 6 data steps apart. The labels start at the nearest forecast
         * slot to today's index, while temperatures and icons start at the distance value from
         * distanceToForecastHour. Column c reads step start+6c, so the five columns cover start,
         * +6, +12, +18 and +24.
         */
        public static Bitmap drawForecastCompact(Context context, int appWidgetId, Bitmap bitmap, Canvas canvas, float scale, WeatherData weatherData) {
            Paint paint;
            int widgetWidth = (int) (294.0F * scale);
            float colWidth = widgetWidth / 5.0F;
            float line = 1.0F * scale;
            try {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStyle(Paint.Style.FILL);
                paint.setARGB(25, 255, 255, 255);
                float xStart = 4.0F * scale;
                float xEnd = widgetWidth - xStart;
                canvas.drawRect(xStart, 83.0F * scale, xEnd, 84.0F * scale, paint);
                float dividerTop = 87.0F * scale;
                float dividerBottom = 141.0F * scale;
                float lineX0 = 0.0F - 0.5F * scale + colWidth;
                canvas.drawRect(lineX0, dividerTop, lineX0 + line, dividerBottom, paint);
                float lineX1 = lineX0 + colWidth;
                canvas.drawRect(lineX1, dividerTop, lineX1 + line, dividerBottom, paint);
                float lineX2 = lineX1 + colWidth;
                canvas.drawRect(lineX2, dividerTop, lineX2 + line, dividerBottom, paint);
                float lineX3 = lineX2 + colWidth;
                canvas.drawRect(lineX3, dividerTop, lineX3 + line, dividerBottom, paint);
                int todayIndex = ForecastFormatter.findTodayIndex(weatherData, context);
                int forecastOffset = WeatherFormatter2.distanceToForecastHour(todayIndex);
                int hourIndex = WeatherFormatter2.nearestForecastSlot(todayIndex);
                drawDayLabelRow(0, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayLabelRow(1, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayLabelRow(2, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayLabelRow(3, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayLabelRow(4, context, canvas, weatherData, scale, paint, hourIndex);
                drawDayTempsCompact(0, context, canvas, weatherData, scale, paint, forecastOffset);
                drawDayTempsCompact(1, context, canvas, weatherData, scale, paint, forecastOffset);
                drawDayTempsCompact(2, context, canvas, weatherData, scale, paint, forecastOffset);
                drawDayTempsCompact(3, context, canvas, weatherData, scale, paint, forecastOffset);
                drawDayTempsCompact(4, context, canvas, weatherData, scale, paint, forecastOffset);
                drawDayIconCompact(0, context, canvas, weatherData, scale, paint, forecastOffset);
                drawDayIconCompact(1, context, canvas, weatherData, scale, paint, forecastOffset);
                drawDayIconCompact(2, context, canvas, weatherData, scale, paint, forecastOffset);
                drawDayIconCompact(3, context, canvas, weatherData, scale, paint, forecastOffset);
                drawDayIconCompact(4, context, canvas, weatherData, scale, paint, forecastOffset);
            } catch (Exception | OutOfMemoryError ignored) {
            }
            return null;
        }

        static void drawDayLabelRow(int column, Context context, Canvas canvas, WeatherData weatherData, float scale, Paint paint, int hourIndex) {
            String text;
            float widgetWidth = 294.0F * scale;
            float colWidth = widgetWidth / 5.0F;

            Typeface lightFont = FontLoader.getLightFont(context);

            paint.setColor(Color.WHITE);
            paint.setTypeface(lightFont);
            paint.setTextSize(12.0F * scale);
            // The label is the time-of-day name for hourIndex+6×column, lowercased, and centered
            // with its baseline at y 95.
            text = ForecastFormatter.getTimeOfDayName(hourIndex + column * 6, context).toLowerCase();

            paint.clearShadowLayer();

            Rect tempRect = new Rect();
            paint.getTextBounds(text, 0, text.length(), tempRect);
            paint.setShadowLayer(2.0F * scale, 1.0F * scale, 1.0F * scale, shadowColor);


            float xPos = column * colWidth + (colWidth - tempRect.width()) / 2.0F - tempRect.left;
            float yPos = 95.0F * scale;

            canvas.drawText(text, xPos, yPos, paint);
        }

        /**
         * Reads the temperature at hourIndex+6×column, where hourIndex here is the forecastOffset
         * passed by drawForecastCompact. It centers the text by its advance width from measureText
         * rather than by its ink width. The same "--" fallback and 4-unit drop as drawDayTempsRow
         * apply.
         */
        static void drawDayTempsCompact(int column, Context context, Canvas canvas, WeatherData weatherData, float scale, Paint paint, int hourIndex) {
            String text;
            float widgetWidth = 294.0F * scale;
            float colWidth = widgetWidth / 5.0F;
            float baseX = column * colWidth;
            float yPos = 129.0F * scale;
            float sep2 = 4.0F * scale;


            Rect tempRect = new Rect();
            Typeface mediumFont = FontLoader.getMediumFont(context);

            paint.clearShadowLayer();
            paint.setTypeface(mediumFont);
            paint.setTextSize(12.0F * scale);
            text = ForecastFormatter.getTemperatureAt(weatherData, hourIndex + column * 6, context, true);
            if (text != null && !text.equalsIgnoreCase("-") && !text.equalsIgnoreCase("--")) {
                text = text + "\u00b0";
                sep2 = 0.0F;
            } else {
                text = "--";
            }

            float textWidth = paint.measureText(text);
            float centeredX = baseX + (colWidth - textWidth) / 2.0F;

            paint.getTextBounds(text, 0, text.length(), tempRect);
            paint.setShadowLayer(2.0F * scale, 1.0F * scale, 1.0F * scale, shadowColor);

            canvas.drawText(text, centeredX - tempRect.left, yPos + sep2 - tempRect.top, paint);
        }

        /**
         * Draws the icon for step hourIndex+6×column in the same centered 41-unit box used by the
         * other icon rows. It skips drawing when the drawable is missing.
         */
        static void drawDayIconCompact(int column, Context context, Canvas canvas, WeatherData weatherData, float scale, Paint paint, int hourIndex) {


            int widgetWidth = (int) (294.0F * scale);
            int colWidth = widgetWidth / 5;
            float iconSize = 41.0F * scale;
            float padding = (colWidth - iconSize) / 2.0F;
            float yPos = 102.0F * scale;
            float yEnd = 125.0F * scale;

            int colLeft = colWidth * column;
            int iconIndex = hourIndex + column * 6;

            String iconName = WeatherUtils.getIconPrefix(context) + ForecastFormatter.getIconNameAt(weatherData, iconIndex);
            Drawable icon = WeatherUtils.loadDrawable(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()),
                    context);

            if (icon != null) {
                float left = colLeft + padding;
                float right = left + iconSize;

                icon.setBounds((int) left, (int) yPos, (int) right, (int) yEnd);

                icon.draw(canvas);
            }
        }
    }
}
