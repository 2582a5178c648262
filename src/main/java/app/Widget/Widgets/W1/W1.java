/*
 * Turns a saved city's weather into a 146x72-unit bitmap for one home-screen widget and decides
 * when a message card goes in its place. onRefresh and buildViews pick a case for each widget, and
 * WidgetUpdater draws either the weather through drawWidget and WidgetContentRenderer or a card
 * from MessageBitmaps. pushBitmap and showBitmap put the bitmap on the "root" view, and
 * WidgetClickHandler wires taps on the "image" view back to this provider. Those taps arrive as
 * broadcasts whose action ends in the widget id, and they return through onActionAll or
 * onActionNullCity.
 */
package app.Widget.Widgets.W1;

import ada.Info.InfoLib;

import ada.Addons.FontLoader;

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

import app.DataUpdate.DataUpdateService;
import app.RootActivity;
import app.ResourceIds;
import app.WeatherApp;
import app.Widget.Widgets.WeatherWidgetProvider;
import app.Widget.store.WidgetSettings;
import app.Widget.store.WidgetStore;
import app.Widget.config.WidgetConfigActivity;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter2;
import app.util.WeatherUtils;

import java.util.ArrayList;

public class W1 extends WeatherWidgetProvider
{
    /**
     * Used to build the ComponentName that lists this provider's widgets, to check that a widget
     * id belongs to this provider, and as the target of every click broadcast.
     */
    static final Class widgetClass = W1.class;
    /**
     * Resource name, not an id; each method resolves it with ResourceIds.getLayoutResId when it
     * runs.
     */
    static String layoutName = "app_widget_1";
    /**
     * Handles a tap on a widget showing a message card: it opens the configuration flow when a
     * city can be chosen, and the main activity otherwise. Case order: no usable id or settings
     * opens the app; a missing city opens configuration if any city is saved, else the app; an
     * InfoLib result matching upd, sub or cor, or a blocked app, opens the app; otherwise
     * configuration.
     */
    @Override
    public void onActionNullCity(Context context, int widgetId)
    {
        Intent intent = new Intent(context, RootActivity.class);
        // NEW_TASK is needed because startActivity is called from a broadcast context rather than
        // an activity; CLEAR_TOP reuses an existing RootActivity instead of stacking another one.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

        WidgetSettings settings = WidgetStore.getWidgetSettings(widgetId, context);

        if (widgetId == -1 || settings == null) {
            context.startActivity(intent);
            return;
        }

        // A saved city can be missing even when settings exist, and the saved city list decides
        // which fallback applies.
        WeatherData weatherData = SavedCities.loadCity(settings.getCityName(), context);
        ArrayList<SavedCities.CityEntry> cityList = SavedCities.loadCityList(context);

        if (weatherData == null) {

            if (cityList != null && cityList.size() > 0) {
                super.onConfigure(context, widgetId);
            }
            else {
                context.startActivity(intent);
            }
            return;
        }

        // InfoLib must be initialised before getUpdateUrl is called; the same init-then-query pair
        // runs in onRefresh.
        InfoLib.init(context);
        String infoId = InfoLib.getUpdateUrl(weatherData.getCityId(), weatherData.getLastUpdateKey(), context, SettingsStore.isAlerts(context), true);

        // The comparison ignores case, so any of the three InfoLib values sends the user to the
        // app instead of configuration.
        if (infoId != null && (
                        infoId.equalsIgnoreCase(InfoLib.upd()) ||
                        infoId.equalsIgnoreCase(InfoLib.sub()) ||
                        infoId.equalsIgnoreCase(InfoLib.cor())
        )) {
            context.startActivity(intent);
            return;
        }

        if (WeatherApp.isBlocked(context)) {
            context.startActivity(intent);
            return;
        }

        super.onConfigure(context, widgetId);

    }

    /**
     * Runs when the bordered widget is tapped and starts a data reload for that widget. Ids owned
     * by another provider class are ignored, and any failure, out-of-memory included, is
     * swallowed.
     */
    @Override
    public void onActionAll(Context context, int widgetId)
    {
        try
        {
            if (WidgetStore.isWidgetOfClass(context, widgetId, widgetClass)) {
                WidgetUpdater.updateData(context, widgetId);

            }
        }
        catch (OutOfMemoryError | Exception e) {}
    }

    /**
     * Redraws every widget instance of this provider. arg is passed on to buildViews as its
     * inProgress flag.
     */
    @Override
    public void onRefresh(Context context, boolean arg)
    {
        try
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context.getPackageName(), widgetClass.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            for (int widgetId : appWidgetIds)
            {
                // The manager can list ids whose stored settings belong to another widget class,
                // so those ids are skipped.
                if (!WidgetStore.isWidgetOfClass(context, widgetId, widgetClass)) continue;

                // Flags default to false, so any failure below (missing settings or city, which
                // throws on the null) still leads to a normal buildViews call.
                boolean upd = false, sub = false, cor = false;

                try
                {
                    WeatherData wd = SavedCities.loadCity(WidgetStore.getWidgetSettings(widgetId, context).getCityName(), context);

                    InfoLib.init(context);
                    String infoId = InfoLib.getUpdateUrl(wd.getCityId(), wd.getLastUpdateKey(), context, SettingsStore.isAlerts(context), true);

                    if (infoId != null)
                    {
                        upd = infoId.equalsIgnoreCase(InfoLib.upd());

                        try
                        {
                            sub = infoId.equalsIgnoreCase(InfoLib.sub());

                            try
                            {
                                cor = infoId.equalsIgnoreCase(InfoLib.cor());

                            } catch (Exception e) {
                            }

                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }

                // Called for every matching id, even when the InfoLib lookup failed.
                buildViews(context, widgetId, upd, sub, cor, arg);
            }
        }
        catch (OutOfMemoryError | Exception e) {}
    }

    /**
     * Chooses what one widget shows. It first publishes a bare layout with the border click, so
     * the widget stays tappable even if a later step throws. Priority: no settings gives the error
     * card; a blocked app gives the blocked card; a missing city gives the error card; then
     * update, sub and cor each give their own card. Otherwise weather is drawn, with the progress
     * text only when the network is usable. Example: update=true with sub=true shows only the
     * update card, because the earlier branch returns.
     */
    public static void buildViews(Context context, int widgetId, boolean update, boolean sub, boolean cor, boolean inProgress) {
        int layoutResId = ResourceIds.getLayoutResId(context, layoutName);
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutResId);
        WidgetClickHandler.setBorderClick(context, widgetId, views);
        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
        try {
            WidgetSettings settings = WidgetStore.getWidgetSettings(widgetId, context);
            // Checked after the settings lookup; -1 marks the id used for config previews, which
            // has no widget to update.
            if (widgetId == -1) return;
            if (settings == null) {
                Bitmap bitmap = MessageBitmaps.createMessageBitmap(context, false);
                WidgetUpdater.pushBitmap(bitmap, context, widgetId, layoutResId);
                return;
            }
            if (WeatherApp.isBlocked(context)) {
                // The last flag selects the blocked-app text, which overrides any other message
                // text in renderMessageBitmap.
                Bitmap bitmap = MessageBitmaps.renderMessageBitmap(context, false, false, false, true);
                WidgetUpdater.pushBitmap(bitmap, context, widgetId, layoutResId);
                return;
            }
            WeatherData weatherData = SavedCities.loadCity(settings.getCityName(), context);
            if (weatherData == null) {
                Bitmap bitmap = MessageBitmaps.createMessageBitmap(context, false);
                WidgetUpdater.pushBitmap(bitmap, context, widgetId, layoutResId);
                return;
            }
            if (update) {
                Bitmap bitmap = MessageBitmaps.createMessageBitmap(context, true);
                WidgetUpdater.pushBitmap(bitmap, context, widgetId, layoutResId);
                return;
            }
            if (sub) {
                Bitmap bitmap = MessageBitmaps.createMessageBitmapWithOptions(context, true, true, false);
                WidgetUpdater.pushBitmap(bitmap, context, widgetId, layoutResId);
                return;
            }
            if (cor) {
                Bitmap bitmap = MessageBitmaps.createMessageBitmapWithOptions(context, true, false, true);
                WidgetUpdater.pushBitmap(bitmap, context, widgetId, layoutResId);
                return;
            }
            // With no network the in-progress text is suppressed, so the widget shows the clock
            // rather than an update that cannot run.
            if (!WeatherUtils.hasUsableNetwork(context)) {
                WidgetUpdater.updateWithBitmap(context, widgetId, false);
                return;
            }
            WidgetUpdater.updateWithBitmap(context, widgetId, inProgress);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Renders weather onto a canvas sized by the caller as 146x72 units times scaleFactor; bitmap
     * is not read here. With includeBorder the canvas is cleared to transparent and a shadowed
     * card is drawn with the widget's stored alpha. Without it the settings are never used, which
     * is why previews can pass widgetId -1.
     */
    public static void drawWidget(boolean refreshInProgress, boolean includeBorder, Context context, int widgetId, Bitmap bitmap, Canvas canvas, float scaleFactor, WeatherData weatherData) {
        try {
            WidgetSettings settings = WidgetStore.getWidgetSettings(widgetId, context);
            if (includeBorder)
            {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                // Corner radius 9 units; at scaleFactor 2 the card is 292x144 px with radius 18.
                WeatherFormatter2.ShadowDrawer.drawSimpleShadow(context, canvas, (int)(146.0F * scaleFactor), (int)(72.0F * scaleFactor), (int)(9.0F * scaleFactor), settings.getAlpha());
            }
            WidgetContentRenderer.drawContent(context, canvas, scaleFactor, weatherData, refreshInProgress);
        } catch (OutOfMemoryError outOfMemoryError) {
        } catch (Exception exception) {}
    }

    /**
     * Publishes a finished bitmap to the "root" image. setupClicks also reattaches the border
     * click, since a fresh RemoteViews replaces the earlier click setup.
     */
    static void showBitmap(Context context, int widgetId, Bitmap bitmap, boolean setupClicks) {
        try {
            int layoutResId = ResourceIds.getLayoutResId(context, layoutName);
            int rootId = ResourceIds.getIdResId(context, "root");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager == null) return;

            RemoteViews views = new RemoteViews(context.getPackageName(), layoutResId);
            // The image is cleared before the bitmap is set, so the RemoteViews applies a reset
            // and then the new image.
            views.setImageViewBitmap(rootId, null);
            views.setImageViewBitmap(rootId, bitmap);

            if (setupClicks)
                WidgetClickHandler.setBorderClick(context, widgetId, views);

            appWidgetManager.updateAppWidget(widgetId, views);

        } catch (OutOfMemoryError outOfMemoryError) {
        } catch (Exception exception) {}
    }


    /**
     * Lays out the weather face in fixed units times scaleFactor: degree sign and temperature text
     * top right, icon top left, then time and city name stacked below, all right-aligned to x=132
     * units.
     */
    public static class WidgetContentRenderer {
        /**
         * Translucent black used for every text shadow.
         */
        static final int shadowColor = Color.parseColor("#88000000");

        /**
         * Always returns null; its result is the drawing on canvas. Paint state is reused from
         * step to step, so each block sets typeface, size and shadow before measuring. Text is
         * placed by its top edge: subtracting tempRect.top (negative above the baseline) from the
         * wanted y gives the baseline.
         */
        public static Bitmap drawContent(Context context, Canvas canvas, float scaleFactor, WeatherData data, boolean inProgress) {
            try {
                Typeface thinFont = FontLoader.getThinFont(context);
                Typeface lightFont = FontLoader.getLightFont(context);
                Typeface regularFont = FontLoader.getRegularFont(context);
                Rect tempRect = new Rect();

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                paint.setTypeface(lightFont);
                paint.setTextSize(20.0F * scaleFactor);
                paint.setShadowLayer(2.0F * scaleFactor, 1.0F * scaleFactor, 1.0F * scaleFactor, shadowColor);

                String degree = "°";

                // Measured only to align the degree sign's top with the temperature's top at 8.5
                // units.
                paint.getTextBounds(degree, 0, degree.length(), tempRect);

                canvas.drawText(degree,
                        134.5F * scaleFactor,
                        8.5F * scaleFactor - tempRect.top, paint);

                paint.setTypeface(thinFont);
                paint.setTextSize(36.0F * scaleFactor);
                paint.setShadowLayer(2.0F * scaleFactor, 1.0F * scaleFactor, 1.0F * scaleFactor, shadowColor);

                // Same Paint as the degree sign, now in the thin font at 36 units.
                String text = WeatherFormatter2.ForecastFormatter.getTodayDescriptionLocalized(context, data, true);
                float rightEdge = 132.0F * scaleFactor;

                paint.clearShadowLayer();
                paint.getTextBounds(text, 0, text.length(), tempRect);
                // Right alignment: width plus left bearing is subtracted from rightEdge. At scale
                // 2, rightEdge is 264; a text with width 100 and left 4 is drawn at x=160.
                float textWidth = tempRect.width() + tempRect.left;

                paint.setShadowLayer(2.0F * scaleFactor, 1.0F * scaleFactor, 1.0F * scaleFactor, shadowColor);

                // The "--" placeholder is drawn lower, at 30 units instead of 8.5.
                if (text.equalsIgnoreCase("--")) {
                    canvas.drawText(text, rightEdge - textWidth, 30.0F * scaleFactor - tempRect.top, paint);
                } else {
                    canvas.drawText(text, rightEdge - textWidth, 8.5F * scaleFactor - tempRect.top, paint);
                }

                // Only the city name uses this width, to ellipsize it.
                float availableWidth = 130.0F * scaleFactor;

                String forecastIcon = WeatherFormatter2.ForecastFormatter.getTodayIconKey(data, context);
                String iconPrefix = WeatherUtils.getIconPrefix(context);
                // The icon is found by resource name: the user's icon prefix plus the lowercased
                // key. An unknown name gives id 0, and a null drawable is simply not drawn.
                String drawableName = iconPrefix + forecastIcon.toLowerCase();
                int drawableId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
                Drawable icon = WeatherUtils.loadDrawable(drawableId, context);

                if (icon != null) {
                    double factor = scaleFactor;
                    // Icon box runs from 8.2 to 90.2 units across and 5 to 52 down, about 82x47
                    // units.
                    icon.setBounds(
                            (int)(8.2D * factor),
                            (int)(5.0D * factor),
                            (int)(90.2D * factor),
                            (int)(52.0D * factor)
                    );
                    icon.draw(canvas);
                }

                String timeText;

                // While refreshing, the time slot shows the localized update text with every "..."
                // removed.
                if (inProgress) {
                    String updText = context.getResources().getString(ResourceIds.getStringResId(context, "key_update_active"));
                    timeText = updText.replace("...", "");
                } else {
                    // formatCurrentTime returns the part named by its index: 0 hour, 1 minute, 2
                    // the AM/PM marker, which is empty or null on a 24-hour clock.
                    String hour = WeatherFormatter2.formatCurrentTime(context, data, 0);
                    String minute = WeatherFormatter2.formatCurrentTime(context, data, 1);
                    String amPm = WeatherFormatter2.formatCurrentTime(context, data, 2);

                    timeText = hour + ":" + minute;

                    // A space and the marker are added only when it is non-empty, giving for
                    // example "7:05 PM" or "19:05".
                    if (amPm != null && !amPm.equalsIgnoreCase(""))
                    {
                        timeText = timeText + " ";
                        timeText = timeText + amPm;
                    }
                }

                paint.setTypeface(regularFont);
                paint.setTextSize(10.0F * scaleFactor);
                paint.setShadowLayer(2.0F * scaleFactor, 1.0F * scaleFactor, 1.0F * scaleFactor, shadowColor);

                // Shadow is removed while measuring and set again before drawing, the same pattern
                // used for the temperature.
                paint.clearShadowLayer();
                paint.getTextBounds(timeText, 0, timeText.length(), tempRect);

                float timeWidth = tempRect.width() + tempRect.left;
                paint.setShadowLayer(2.0F * scaleFactor, 1.0F * scaleFactor, 1.0F * scaleFactor, shadowColor);

                // Baseline set so the time's top sits at 40.2 units, under the temperature.
                canvas.drawText(timeText, rightEdge - timeWidth, 40.2F * scaleFactor - tempRect.top, paint);

                paint.clearShadowLayer();

                float locationOffsetX = 0.0F;
                float locationOffsetY = 0.0F;
                float locationIconWidth = 0.0F;
                String locationSymbol = null;

                paint.clearShadowLayer();

                // For a location-based city a symbol from FontLoader's own font is measured first,
                // so it can sit just left of the city name once the name's final width is known.
                if (SavedCities.isLocationCity(data)) {
                    locationSymbol = FontLoader.flagToString(true);
                    paint.setTypeface(FontLoader.loadFont(context));
                    paint.setTextSize(12.0F * scaleFactor);
                    locationIconWidth = paint.measureText(locationSymbol);
                    paint.getTextBounds(locationSymbol, 0, locationSymbol.length(), tempRect);
                    locationOffsetX = tempRect.left;
                    locationOffsetY = tempRect.top;
                }

                String summary = data.getDisplayName(context);
                // A null display name becomes empty, so ellipsize and getTextBounds get a usable
                // string.
                if (summary == null) summary = "";

                paint.setTypeface(regularFont);
                paint.setTextSize(12.0F * scaleFactor);

                TextPaint textPaint = new TextPaint(paint);
                textPaint.setLinearText(true);

                // Long names are cut with an ellipsis to 130 units (260 px at scale 2), then
                // measured again after cutting, since right alignment needs the cut width.
                summary = TextUtils.ellipsize(summary, textPaint, availableWidth, TextUtils.TruncateAt.END).toString();

                paint.getTextBounds(summary, 0, summary.length(), tempRect);
                float summaryWidth = tempRect.width() + tempRect.left;

                paint.setShadowLayer(2.0F * scaleFactor, 1.0F * scaleFactor, 1.0F * scaleFactor, shadowColor);
                canvas.drawText(summary, rightEdge - summaryWidth, 53.5F * scaleFactor - tempRect.top, paint);

                if (SavedCities.isLocationCity(data)) {
                    paint.setTypeface(FontLoader.loadFont(context));
                    paint.setTextSize(12.0F * scaleFactor);
                    paint.setShadowLayer(2.0F * scaleFactor, 1.0F * scaleFactor, 1.0F * scaleFactor, shadowColor);

                    // x sits flush against the name's left edge: rightEdge minus name width, minus
                    // the symbol's left bearing and width. y puts the symbol's top at 54.5 units,
                    // one unit below the name's top.
                    float iconX = rightEdge - summaryWidth - locationOffsetX - locationIconWidth;
                    float iconY = 54.5F * scaleFactor - locationOffsetY;
                    canvas.drawText(locationSymbol, iconX, iconY, paint);
                }

            } catch (Exception | OutOfMemoryError e) {
            }

            return null;
        }
    }



    /**
     * Reload and redraw paths used by the provider callbacks; every failure, out-of-memory
     * included, is swallowed.
     */
    public static class WidgetUpdater
    {
        /**
         * Puts a message-card bitmap on "root" and sets the null-city click. setClickIntents, not
         * this method, calls updateAppWidget with these views. A null bitmap, such as one from a
         * failed renderMessageBitmap, leaves the widget as it was.
         */
        public static void pushBitmap(Bitmap bitmap, Context context, int widgetId, int layoutResId) {
            try {
                int rootId = ResourceIds.getIdResId(context, "root");

                if (bitmap == null) return;
                if (AppWidgetManager.getInstance(context) == null) return;

                RemoteViews views = new RemoteViews(context.getPackageName(), layoutResId);
                views.setImageViewBitmap(rootId, null);
                views.setImageViewBitmap(rootId, bitmap);

                WidgetClickHandler.setClickIntents(context, widgetId, true, views);
                // The bitmap is recycled once it has been set on the RemoteViews and published
                // inside setClickIntents.
                bitmap.recycle();

            } catch (OutOfMemoryError outOfMemoryError) {
            } catch (Exception exception) {}
        }

        /**
         * Starts a background refresh for one widget. While the settings hold an update state it
         * shows the update card instead. With no saved city it shows the error card. Otherwise the
         * city is saved and DataUpdateService gets a broadcast with its id and location flag.
         */
        public static void updateData(Context context, int widgetId)
        {
            try
            {
                int widgetLayoutId = ResourceIds.getLayoutResId(context, layoutName);
                WidgetSettings settings = WidgetStore.getWidgetSettings(widgetId, context);

                if (widgetId == -1) return;
                if (settings == null) return;

                if (settings.getUpdateState() != null) {
                   Bitmap bitmap = MessageBitmaps.createMessageBitmap(context, true);
                    pushBitmap(bitmap, context, widgetId, widgetLayoutId);

                    return;
                }

                WeatherData data = SavedCities.loadCity(settings.getCityName(), context);

                if (data == null) {
                    Bitmap bitmap = MessageBitmaps.createMessageBitmap(context, false);
                    pushBitmap(bitmap, context, widgetId, widgetLayoutId);

                    return;
                }

                SavedCities.saveCityData(data, context);
                DataUpdateService.sendUpdateBroadcast(context, data.getCityId(), SavedCities.isLocationCity(data));
            }
            catch (Exception e) {}
            catch (OutOfMemoryError outError) {}
        }

        /**
         * Draws the weather for one widget and publishes it. It uses the same update-state and
         * missing-city checks as updateData, but draws rather than fetching.
         */
        public static void updateWithBitmap(Context context, int widgetId, boolean inProgress)
        {
            try
            {
                int widgetLayoutId = ResourceIds.getLayoutResId(context, layoutName);
                WidgetSettings settings = WidgetStore.getWidgetSettings(widgetId, context);

                if (settings.getUpdateState() != null) {
                    Bitmap bitmap = MessageBitmaps.createMessageBitmap(context, true);
                    pushBitmap(bitmap, context, widgetId, widgetLayoutId);

                    return;
                }

                WeatherData data = SavedCities.loadCity(settings.getCityName(), context);

                if (data == null) {
                    Bitmap bitmap = MessageBitmaps.createMessageBitmap(context, false);
                    pushBitmap(bitmap, context, widgetId, widgetLayoutId);

                    return;
                }

                // The scale factor fits 146 units across, and the bitmap keeps the 146:72 ratio.
                float scaleFactor = WeatherWidgetProvider.getScaleFactor(context, 146.0F);
                Bitmap bitmap = Bitmap.createBitmap(
                        (int)(146.0F * scaleFactor),
                        (int)(72.0F * scaleFactor),
                        Bitmap.Config.ARGB_4444);

                // A new Canvas wraps the same bitmap, so drawWidget paints straight into what
                // showBitmap publishes.
                W1.drawWidget(inProgress, true, context, widgetId, bitmap, new Canvas(bitmap), scaleFactor, data);
                W1.showBitmap(context, widgetId, bitmap, true);
                bitmap.recycle();
            }
            catch (OutOfMemoryError outError) {}
            catch (Exception ex) {}
        }
    }

    /**
     * Sets click handlers on the "image" view: the border click for normal weather, or the
     * null-city click for message cards.
     */
    public static class WidgetClickHandler {

        /**
         * Resets the image's click and background, then adds the null-city broadcast only when
         * setNullClick is true. It then calls updateAppWidget itself. With views null it builds a
         * fresh layout, so the call only resets clicks.
         */
        static void setClickIntents(Context context, int widgetId, boolean setNullClick, RemoteViews views) {
            try {
                int layoutResId = ResourceIds.getLayoutResId(context, layoutName);
                int imageResId = ResourceIds.getIdResId(context, "image");

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                if (appWidgetManager == null) return;
                if (views == null) views = new RemoteViews(context.getPackageName(), layoutResId);

                views.setOnClickPendingIntent(imageResId, null);
                views.setInt(imageResId, "setBackgroundResource", 0);

                if (setNullClick) {

                    Intent intent = new Intent(context, widgetClass);
                    intent.setAction("com.deluxeware.weathernow.actionnullcity_" + widgetId);
                    // All PendingIntents here use request code 0. The action carries the widget
                    // id, so each widget gets its own broadcast instead of FLAG_UPDATE_CURRENT
                    // replacing one shared intent.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(imageResId, pendingIntent);
                }
                appWidgetManager.updateAppWidget(widgetId, views);
            }

            catch (OutOfMemoryError outOfMemory) {}
            catch (Exception ex) {}
        }

        /**
         * Adds the border background and the all-action broadcast to the given views without
         * publishing them; buildViews and showBitmap call updateAppWidget afterwards.
         */
        public static void setBorderClick(Context context, int widgetId, RemoteViews views)
        {
            try {
                int imageResId = ResourceIds.getIdResId(context, "image");

                Intent intent = new Intent(context, widgetClass);
                intent.setAction("com.deluxeware.weathernow.actionall_" + widgetId);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                int drawableResId = ResourceIds.getDrawableResId(context, "widget_item_border_all");
                views.setInt(imageResId, "setBackgroundResource", drawableResId);
                views.setOnClickPendingIntent(imageResId, pendingIntent);
            }
            catch (OutOfMemoryError outOfMemory) {}
            catch (Exception ex) {}
        }
    }



    /**
     * Builds full-size card bitmaps: a message card, a weather preview, or an empty card.
     */
    public static class MessageBitmaps
    {
        public static Bitmap createMessageBitmap(Context context, boolean showCheckMessage)
        {
            Bitmap bitmap = createMessageBitmapWithOptions(context, showCheckMessage, false, false);
            return bitmap;
        }

        /**
         * Passes false for the blocked-app text, so only the three message flags pick the text.
         */
        public static Bitmap createMessageBitmapWithOptions(Context context, boolean showCheckMessage, boolean isSubscriptionMessage, boolean isCorrectionMessage)
        {
            Bitmap bitmap = renderMessageBitmap(context, showCheckMessage, isSubscriptionMessage, isCorrectionMessage, false);
            return bitmap;
        }

        /**
         * Draws a shadowed card with centered, wrapped white text. The text starts as the error
         * message, and each true flag replaces it in order: check, subscription, correction,
         * blocked. The last true flag wins; with check and blocked both true, the blocked message
         * is shown. Returns null on any failure.
         */
        public static Bitmap renderMessageBitmap(Context context, boolean showCheckMessage, boolean showSubscriptionMessage, boolean showCorrectionMessage, boolean includeAppName)
        {
            try {
                float scale = WeatherWidgetProvider.getScaleFactor(context, 146.0F);
                int width = (int)(146.0F * scale);
                int height = (int)(72.0F * scale);

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                Typeface font = FontLoader.getRegularFont(context);

                WeatherFormatter2.ShadowDrawer.drawCardShadow(context, canvas, width, height, (int)(9.0F * scale), 255, 0);

                TextPaint paint = new TextPaint(1);
                paint.setStyle(Paint.Style.FILL);
                paint.setTypeface(font);
                paint.setColor(Color.parseColor("#FFFFFF"));

                String text = context.getResources().getString(ResourceIds.getStringResId(context, "widget_error_text_small"));
                float textSize = 13.0F * scale;
                paint.setTextSize(textSize);

                if (showCheckMessage)
                {
                    String message = context.getResources().getString(ResourceIds.getStringResId(context, "widget_update_text_small"));
                    paint.setTextSize(textSize);
                    text = message;
                }

                if (showSubscriptionMessage)
                {
                    String appName = WeatherFormatter2.quoteAppName(context.getResources().getString(ResourceIds.getStringResId(context, "key_widget_sub")), context);
                    paint.setTextSize(textSize);
                    text = appName;
                }

                if (showCorrectionMessage)
                {
                    String appName = WeatherFormatter2.quoteAppName(context.getResources().getString(ResourceIds.getStringResId(context, "key_reload")), context);
                    paint.setTextSize(textSize);
                    text = appName;
                }

                if (includeAppName)
                {
                    String fallbackText = WeatherApp.getBlockedMessage(context);
                    paint.setTextSize(textSize);
                    text = fallbackText;
                }

                // Wrap width leaves 5 units on each side. At scale 2 the card is 292x144 and text
                // wraps at 272 px.
                StaticLayout layout = new StaticLayout(text, paint, width - (int)(scale * 10.0F), Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, false);
                int textHeight = layout.getHeight();
                int textWidth = layout.getWidth();

                canvas.save();
                // The layout is as wide as its wrap width, so the horizontal offset is 10 px at
                // scale 2. The vertical offset centers the wrapped lines' height; both offsets use
                // integer division.
                canvas.translate((width - textWidth) / 2, (height - textHeight) / 2);
                layout.draw(canvas);
                canvas.restore();

                return bitmap;
            } catch (OutOfMemoryError outOfMemoryError) {
                return null;
            } catch (Exception exception) {
                return null;
            }
        }

        /**
         * Preview for the configuration screen. The city is picked by the static
         * WidgetConfigActivity.widgetIndex, whose value it must already hold. An index out of
         * range, or a missing city, gives the error card instead.
         */
        public static Bitmap createWeatherBitmap(Context context) {
            try {
                int widgetIndex = WidgetConfigActivity.widgetIndex;
                ArrayList<SavedCities.CityEntry> cities = SavedCities.loadCityList(context);

                WeatherData weatherData = null;

                if (cities != null && widgetIndex >= 0 && cities.size() > widgetIndex) {
                    SavedCities.CityEntry entry = cities.get(widgetIndex);
                    String cityId = entry.getCityId();
                    // Location entries are stored under the fixed key "location" rather than their
                    // city id.
                    String key = entry.isLocation() ? "location" : cityId;
                    weatherData = SavedCities.loadCity(key, context);
                }

                if (weatherData == null)
                    return createMessageBitmap(context, false);

                float scale = WeatherWidgetProvider.getScaleFactor(context, 146.0F);
                Bitmap bitmap = Bitmap.createBitmap(
                        (int) (146.0F * scale),
                        (int) (72.0F * scale),
                        Bitmap.Config.ARGB_4444);

                Canvas canvas = new Canvas(bitmap);
                // Drawn without a border and with widgetId -1, so no widget settings are needed.
                // Only out-of-memory is caught here, so other exceptions reach the caller.
                W1.drawWidget(false, false, context, -1, bitmap, canvas, scale, weatherData);

                return bitmap;

            } catch (OutOfMemoryError oom) {
                return null;
            }
        }


        /**
         * Transparent card with only the shadow at full alpha 0xFF. It is the same size as the
         * other bitmaps, and returns null on out-of-memory.
         */
        public static Bitmap createEmptyBitmap(Context context) {
            try {
                float scale = WeatherWidgetProvider.getScaleFactor(context, 146.0F);
                int width = (int) (146.0F * scale);
                int height = (int) (72.0F * scale);

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);

                canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                WeatherFormatter2.ShadowDrawer.drawSimpleShadow(context, canvas, width, height, (int) (scale * 9.0f), 0xFF);
                return bitmap;

            } catch (OutOfMemoryError e) {
                return null;
            }
        }


    }
}
