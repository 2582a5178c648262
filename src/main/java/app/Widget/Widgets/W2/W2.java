/*
 * Draws a weather widget as one bitmap and pushes it to the home screen through RemoteViews. The
 * bitmap holds the current time, the location name, the temperature, a weather icon, a
 * description, and either a date or a sync text. onRefresh, onActionRight and onActionNullCity
 * decide what to show; drawWidget and WidgetUpdater then pick either a message bitmap from
 * ImageFactory or a content bitmap that drawContent paints with TextPainter. TextPainter shares
 * the static lastTextWidth between its two methods, so drawTextLines must run before
 * drawWeatherDetails. BorderHelper attaches the broadcast click intents to the left and right
 * halves of the layout.
 */
package app.Widget.Widgets.W2;

import ada.Addons.FontLoader;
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

import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.Widget.Widgets.WeatherWidgetProvider;
import app.Widget.config.WidgetConfigActivity;
import app.Widget.store.WidgetSettings;
import app.Widget.store.WidgetStore;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter2;
import app.util.WeatherUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class W2 extends WeatherWidgetProvider {
    /**
     * Used as the ComponentName class, as the target of every click broadcast, and in the
     * isWidgetOfClass checks that skip widget ids stored for another provider class.
     */
    static final Class widgetClass = W2.class;
    static final Class configClass = W2_Config.class;


    /**
     * Routes a tap on a widget that shows a message instead of weather. The checks run in this
     * order: with index -1 or no stored settings it opens RootActivity; if the city cannot be
     * loaded, it opens RootActivity when no cities are saved and configuration otherwise; if the
     * InfoLib URL matches the upd, sub or cor marker, or the app is blocked, it opens
     * RootActivity; in every other case it opens configuration.
     */
    @Override
    public void onActionNullCity(Context context, int widgetIndex) {
        Intent mainActivityIntent = new Intent(context, RootActivity.class);
        mainActivityIntent.setFlags(0x14000000);
        WidgetSettings widgetSettings = WidgetStore.getWidgetSettings(widgetIndex, context);
        if (widgetIndex == -1 || widgetSettings == null) {
            context.startActivity(mainActivityIntent);
            return;
        }
        // A null result means the city named in the widget settings has no saved data, for example
        // because it was removed from the list.
        WeatherData weatherData = SavedCities.loadCity(widgetSettings.getCityName(), context);
        ArrayList<SavedCities.CityEntry> cityList = SavedCities.loadCityList(context);
        if (weatherData == null) {
            if (cityList == null || cityList.size() <= 0) {
                context.startActivity(mainActivityIntent);
            } else {
                super.onConfigure(context, widgetIndex);
            }
            return;
        }
        // init runs before getUpdateUrl, in the same order onRefresh uses.
        InfoLib.init(context);
        String infoLibUrl = InfoLib.getUpdateUrl(weatherData.getLatitude(), weatherData.getLongitude(), context, SettingsStore.isAlerts(context), true);
        if (infoLibUrl != null && (infoLibUrl.equalsIgnoreCase(InfoLib.upd()) || infoLibUrl.equalsIgnoreCase(InfoLib.sub()) || infoLibUrl.equalsIgnoreCase(InfoLib.cor()))) {
            context.startActivity(mainActivityIntent);
            return;
        }
        if (WeatherApp.isBlocked(context)) {
            context.startActivity(mainActivityIntent);
            return;
        }
        super.onConfigure(context, widgetIndex);
    }

    /**
     * Redraws every widget id registered for this provider class. For each id it derives three
     * flags from the InfoLib URL and hands them to drawWidget.
     */
    @Override
    public void onRefresh(Context context, boolean showUpdateIcon) {
        try {
            ComponentName componentName = new ComponentName(context.getPackageName(), widgetClass.getName());
            int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
            for (int i : widgetIds) {
                // Ids whose stored record belongs to another widget class are skipped, so nothing
                // of this layout is drawn over them.
                boolean widgetExists = WidgetStore.isWidgetOfClass(context, i, widgetClass);
                if (widgetExists) {
                    boolean updateRequired = false;
                    boolean subscriptionRequired = false;
                    boolean reloadRequired = false;

                    // Any failure here leaves all three flags false, for example a
                    // NullPointerException from missing settings or a missing city. drawWidget
                    // then falls through to its own settings and city checks.
                    try {
                        WidgetSettings settings = WidgetStore.getWidgetSettings(i, context);
                        WeatherData weatherData = SavedCities.loadCity(settings.getCityName(), context);
                        InfoLib.init(context);
                        String infoUrl = InfoLib.getUpdateUrl(weatherData.getLatitude(), weatherData.getLongitude(), context, SettingsStore.isAlerts(context), true);
                        // Each flag is an independent case-insensitive match. When several match,
                        // drawWidget's order of checks decides: update first, then subscription,
                        // then reload.
                        if (infoUrl != null) {
                            updateRequired = infoUrl.equalsIgnoreCase(InfoLib.upd());
                            try {
                                subscriptionRequired = infoUrl.equalsIgnoreCase(InfoLib.sub());
                                try {
                                    reloadRequired = infoUrl.equalsIgnoreCase(InfoLib.cor());
                                } catch (Exception ignored) {}
                            } catch (Exception ignored) {}
                        }
                    }
                    catch (Exception ignored) {}

                    drawWidget(context, i, updateRequired, subscriptionRequired, reloadRequired, showUpdateIcon);
                }
            }
        }
        catch (OutOfMemoryError | Exception ignored) {}
    }

    /**
     * Redraws a single widget from stored data, but only when the id belongs to this class.
     */
    @Override
    public void onActionRight(Context context, int widgetIndex) {
        try {
            boolean widgetExists = WidgetStore.isWidgetOfClass(context, widgetIndex, widgetClass);
            if (widgetExists) {
                WidgetUpdater.refreshFromData(context, widgetIndex);
            }
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }
    
    /**
     * First sends a layout that carries only the config and right-half click intents, so the
     * widget reacts to taps even if the drawing below fails. It then picks exactly one bitmap, in
     * this priority: no settings, blocked app, missing city, update, subscription, reload, offline
     * content, live content.
     */
    public static void drawWidget(Context context, int widgetIndex, boolean updateRequired, boolean subscriptionRequired, boolean reloadRequired, boolean showUpdateIcon) {
        int layoutResId = ResourceIds.getLayoutResId(context, "app_widget_2");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutResId);
        BorderHelper.applyConfigIntents(context, widgetIndex, remoteViews);
        AppWidgetManager.getInstance(context).updateAppWidget(widgetIndex, remoteViews);

        try {
            WidgetSettings widgetSettings = WidgetStore.getWidgetSettings(widgetIndex, context);
            // Index -1 returns only after the bare layout above has been sent.
            if (widgetIndex == -1) {
                return;
            }

            if (widgetSettings == null) {
                Bitmap messageBitmap = ImageFactory.createMessageBitmap(context, false);
                WidgetUpdater.applyBitmap(messageBitmap, context, widgetIndex, layoutResId);
            } else if (WeatherApp.isBlocked(context)) {
                Bitmap appMessageBitmap = ImageFactory.renderMessageBitmap(context, false, false, false, true);
                WidgetUpdater.applyBitmap(appMessageBitmap, context, widgetIndex, layoutResId);
            } else if (SavedCities.loadCity(widgetSettings.getCityName(), context) == null) {
                Bitmap defaultBitmap = ImageFactory.createMessageBitmap(context, false);
                WidgetUpdater.applyBitmap(defaultBitmap, context, widgetIndex, layoutResId);
            } else if (updateRequired) {
                Bitmap updateBitmap = ImageFactory.createMessageBitmap(context, true);
                WidgetUpdater.applyBitmap(updateBitmap, context, widgetIndex, layoutResId);
            } else if (subscriptionRequired) {
                Bitmap subBitmap = ImageFactory.createMessageBitmapWithOptions(context, true, true, false);
                WidgetUpdater.applyBitmap(subBitmap, context, widgetIndex, layoutResId);
            } else if (reloadRequired) {
                Bitmap reloadBitmap = ImageFactory.createMessageBitmapWithOptions(context, true, false, true);
                WidgetUpdater.applyBitmap(reloadBitmap, context, widgetIndex, layoutResId);
            } else if (!WeatherUtils.hasUsableNetwork(context)) {
                // With no usable network, showUpdateIcon is forced false, so drawWeatherDetails
                // shows the date instead of the sync text.
                WidgetUpdater.refreshWithBitmap(context, widgetIndex, false);
            } else {
                WidgetUpdater.refreshWithBitmap(context, widgetIndex, showUpdateIcon);
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Paints the full content onto a canvas sized 294 by 72 times scale. Settings are read only
     * when drawBackground is true, so createCurrentBitmap can pass index -1 with drawBackground
     * false without ever reaching getAlpha. drawTextLines must run before drawWeatherDetails
     * because the second method reads lastTextWidth, which the first one sets.
     */
    public static void drawContent(boolean showUpdateIcon, boolean drawBackground, Context context, int widgetIndex, Bitmap bitmap, Canvas canvas, float scale, WeatherData weatherData) {
        try {
            WidgetSettings widgetSettings = WidgetStore.getWidgetSettings(widgetIndex, context);
            if (drawBackground) {
                // Clears the whole canvas to transparent before the shadow is drawn with the
                // widget's stored alpha.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                WeatherFormatter2.ShadowDrawer.drawSimpleShadow(context, canvas, (int)(294.0f * scale), (int)(72.0f * scale), (int)(9.0f * scale), widgetSettings.getAlpha());
            }
            TextPainter.drawTextLines(context, canvas, scale, weatherData);
            TextPainter.drawWeatherDetails(context, canvas, scale, weatherData, showUpdateIcon);
        }
        catch (OutOfMemoryError | Exception ignored) {
        }
    }

    /**
     * Sends a bitmap to the "root" image view. updateAppWidget replaces the whole view set, so
     * when showBorder is false the sent views carry no click intents.
     */
    static void pushBitmap(Context context, int widgetIndex, Bitmap bitmap, boolean showBorder) {
        try {
            int layoutResId = ResourceIds.getLayoutResId(context, "app_widget_2");
            int idResId = ResourceIds.getIdResId(context, "root");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager == null) {
                return;
            }
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutResId);
            // The null bitmap is queued before the real one, so the view is reset before the new
            // bitmap is applied.
            remoteViews.setImageViewBitmap(idResId, null);
            remoteViews.setImageViewBitmap(idResId, bitmap);
            if (showBorder) {
                BorderHelper.applyConfigIntents(context, widgetIndex, remoteViews);
            }
            appWidgetManager.updateAppWidget(widgetIndex, remoteViews);
        }
        catch (OutOfMemoryError | Exception ignored) {
        }
    }


    /**
     * Builds standalone bitmaps: message cards, a preview of the current city, and an empty card.
     * createMessageBitmap and createMessageBitmapWithOptions only fill default flags and then call
     * renderMessageBitmap.
     */
    public static class ImageFactory {
        public static Bitmap createMessageBitmap(Context context, boolean showUpdate) {
            return createMessageBitmapWithOptions(context, showUpdate, false, false);
        }

        public static Bitmap createMessageBitmapWithOptions(Context context, boolean showUpdate, boolean showSubMessage, boolean showReloadMessage) {
            return renderMessageBitmap(context, showUpdate, showSubMessage, showReloadMessage, false);
        }

        /**
         * Renders one centered message on a shadowed card and returns null on any failure.
         * applyBitmap treats null as "do nothing". The size is 294 by 72 units times scale; with a
         * scale of 2.5 that gives a bitmap of 735 by 180.
         */
        public static Bitmap renderMessageBitmap(Context context, boolean showUpdateMessage, boolean showSubMessage, boolean showReloadMessage, boolean showAppMessage) {
            try {
                float scale = WeatherWidgetProvider.getScaleFactor(context, 294.0f);
                int width = (int)(294.0f * scale);
                int height = (int)(72.0f * scale);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                Typeface regularFont = FontLoader.getRegularFont(context);

                WeatherFormatter2.ShadowDrawer.drawCardShadow(context, canvas, width, height, (int)(9.0f * scale), 255, 0);

                TextPaint textPaint = new TextPaint(1);

                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setTypeface(regularFont);
                textPaint.setColor(Color.parseColor("#FFFFFF"));
                // The flags are checked in sequence and each one overwrites the message, so the
                // effective priority is app message, then reload, then subscription, then update,
                // then the default error text. The text size is 13 times scale in every case.
                String message = context.getResources().getString(ResourceIds.getStringResId(context, "widget_error_text_small"));
                textPaint.setTextSize(13.0f * scale);
                if (showUpdateMessage) {
                    message = context.getResources().getString(ResourceIds.getStringResId(context, "widget_update_text_small"));
                    textPaint.setTextSize(13.0f * scale);
                }
                if (showSubMessage) {
                    message = WeatherFormatter2.quoteAppName(context.getResources().getString(ResourceIds.getStringResId(context, "key_widget_sub")), context);
                    textPaint.setTextSize(13.0f * scale);
                }
                if (showReloadMessage) {
                    message = WeatherFormatter2.quoteAppName(context.getResources().getString(ResourceIds.getStringResId(context, "key_reload")), context);
                    textPaint.setTextSize(13.0f * scale);
                }
                if (showAppMessage) {
                    message = WeatherApp.getBlockedMessage(context);
                    textPaint.setTextSize(13.0f * scale);
                }

                // The layout is 10 times scale narrower than the card, which leaves a margin on
                // both sides.
                StaticLayout staticLayout = new StaticLayout(message,
                        textPaint,
                        width - (int)(scale * 10.0f),
                        Layout.Alignment.ALIGN_CENTER,
                        1.0f, 1.0f, false);
                int textHeight = staticLayout.getHeight();
                int textWidth = staticLayout.getWidth();
                canvas.save();
                // Centers the layout using integer division. With a width of 735, a layout width
                // of 710, a height of 180 and a text height of 40, the offset is (12, 70).
                canvas.translate((width - textWidth) / 2, (height - textHeight) / 2);
                staticLayout.draw(canvas);
                canvas.restore();

                return bitmap;
            }
            catch (OutOfMemoryError | Exception ignored) {
                return null;
            }
        }

        /**
         * Builds a preview for the configuration screen. WidgetConfigActivity.widgetIndex is used
         * as a position in the saved city list, not as a widget id. A null list, a negative
         * position or a position past the end yields the error message bitmap.
         */
        public static Bitmap createCurrentBitmap(Context context) {
            try {
                int widgetIndex = WidgetConfigActivity.widgetIndex;
                ArrayList<SavedCities.CityEntry> cities = SavedCities.loadCityList(context);
                WeatherData weatherData;
                if (cities != null && widgetIndex >= 0 && cities.size() > widgetIndex) {
                    SavedCities.CityEntry cityEntry = cities.get(widgetIndex);
                    String key = cityEntry.getCityId();
                    boolean isLocation = cityEntry.isLocation();
                    // Entries for the device location are stored under the key "location" rather
                    // than under their city id.
                    weatherData = SavedCities.loadCity(isLocation ? "location" : key, context);
                }
                else {
                    weatherData = null;
                }
                if (weatherData == null) {
                    return createMessageBitmap(context, false);
                }
                float scale = WeatherWidgetProvider.getScaleFactor(context, 294.0f);
                Bitmap bitmap = Bitmap.createBitmap((int)(294.0f * scale), (int)(72.0f * scale), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                // Passes index -1, no background and showUpdateIcon false, so the preview shows
                // the date line and never reads widget settings.
                drawContent(false, false, context, -1, bitmap, canvas, scale, weatherData);
                return bitmap;
            }
            catch (OutOfMemoryError e) {
                return null;
            }
        }

        /**
         * Returns a transparent canvas holding just the simple card shadow at full alpha (255),
         * with no text.
         */
        public static Bitmap createBlankBitmap(Context context) {
            try {
                float scale = WeatherWidgetProvider.getScaleFactor(context, 294.0f);
                int width = (int)(294.0f * scale);
                int height = (int)(72.0f * scale);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                WeatherFormatter2.ShadowDrawer.drawSimpleShadow(context, canvas, width, height, (int)(scale * 9.0f), 255);
                return bitmap;
            }
            catch (OutOfMemoryError e) {
                return null;
            }
        }
    }


    /**
     * Attaches the click behaviour to the two halves of the layout, the "image_l" and "image_r"
     * views.
     */
    public static class BorderHelper {
        /**
         * Clears the click handlers and background resources of both halves first, so no earlier
         * config or right-half intent survives. When reloadOnNoData is true, it binds the same
         * actionnullcity broadcast to both halves. Unlike applyConfigIntents, this method sends
         * the update itself and creates a RemoteViews when null is passed.
         */
        static void applyClickIntents(Context context, int widgetIndex, boolean reloadOnNoData, RemoteViews remoteViews) {
            try {
                int resId1 = ResourceIds.getIdResId(context, "image_l");
                int resId2 = ResourceIds.getIdResId(context, "image_r");
                int resId3 = ResourceIds.getLayoutResId(context, "app_widget_2");
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                if (appWidgetManager == null) {
                    return;
                }
                if (remoteViews == null) {
                    remoteViews = new RemoteViews(context.getPackageName(), resId3);
                }

                remoteViews.setOnClickPendingIntent(resId2, null);
                remoteViews.setOnClickPendingIntent(resId1, null);
                remoteViews.setInt(resId2, "setBackgroundResource", 0);
                remoteViews.setInt(resId1, "setBackgroundResource", 0);

                if (reloadOnNoData) {
                    Intent reloadIntent = new Intent(context, widgetClass);
                    reloadIntent.setAction("com.deluxeware.weathernow.actionnullcity_" + widgetIndex);
                    // Every PendingIntent here uses request code 0. They stay distinct per widget
                    // because the action string ends in the widget index, and PendingIntent
                    // matching compares actions. FLAG_UPDATE_CURRENT then only refreshes the
                    // matching one.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(resId2, pendingIntent);
                    remoteViews.setOnClickPendingIntent(resId1, pendingIntent);
                }

                appWidgetManager.updateAppWidget(widgetIndex, remoteViews);
            }
            catch (OutOfMemoryError | Exception ignored) {
            }
        }

        /**
         * Gives the left half a left border drawable and an actionconfig broadcast, and the right
         * half a right border drawable and an actionright broadcast. Both actions carry the widget
         * index. It does not call updateAppWidget; the caller sends the views.
         */
        public static void applyConfigIntents(Context context, int widgetIndex, RemoteViews remoteViews) {
            try {
                int leftId = ResourceIds.getIdResId(context, "image_l");
                int rightId = ResourceIds.getIdResId(context, "image_r");

                Intent configIntent = new Intent(context, widgetClass);
                configIntent.setAction("com.deluxeware.weathernow.actionconfig_" + widgetIndex);
                PendingIntent configPendingIntent = PendingIntent.getBroadcast(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setInt(leftId, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_left"));
                remoteViews.setOnClickPendingIntent(leftId, configPendingIntent);

                Intent rightIntent = new Intent(context, widgetClass);
                rightIntent.setAction("com.deluxeware.weathernow.actionright_" + widgetIndex);
                PendingIntent rightPendingIntent = PendingIntent.getBroadcast(context, 0, rightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setInt(rightId, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_right"));
                remoteViews.setOnClickPendingIntent(rightId, rightPendingIntent);
            }
            catch (OutOfMemoryError | Exception ignored) {
            }
        }
    }

    /**
     * Paints the text and icon content. All text is white with a semi-transparent black shadow
     * offset by scale on each axis.
     */
    public static class TextPainter {
        /**
         * Shadow color used for every text drop shadow in this class.
         */
        static final int shadowColor = Color.parseColor("#88000000");
        // Width of the location line, limits the width of the description on the right
        static float lastTextWidth;

        /**
         * Measures each time part first, then draws it. Subtracting bounds.left and bounds.top
         * from the position makes the top-left of the glyph ink land exactly at the target point,
         * whatever the font's side bearing or ascent. The three parts come from formatCurrentTime
         * with indexes 0, 1 and 2.
         */
        public static void drawTextLines(Context context, Canvas canvas, float scale, WeatherData weatherData) {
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
                paint.setTextSize(54.0f * scale);
                String hourStr = WeatherFormatter2.formatCurrentTime(context, weatherData, 0);
                paint.getTextBounds(hourStr, 0, hourStr.length(), bounds);
                float hourWidth = bounds.width();
                // Despite its name, this holds bounds.top, which is negative above the baseline.
                // Subtracting it moves the baseline down so the ink starts at baseTop.
                float hourBottom = bounds.top;
                float hourRight = bounds.left;

                paint.setTypeface(thinFont);
                paint.setTextSize(26.0f * scale);
                paint.getTextBounds(":", 0, ":".length(), bounds);
                float sepWidth = bounds.width();
                float sepBottom = bounds.top;
                float sepRight = bounds.left;

                paint.setTypeface(lightFont);
                paint.setTextSize(26.0f * scale);
                String minuteStr = WeatherFormatter2.formatCurrentTime(context, weatherData, 1);
                paint.getTextBounds(minuteStr, 0, minuteStr.length(), bounds);
                float minuteWidth = bounds.width();
                float minuteBottom = bounds.top;
                float minuteRight = bounds.left;

                paint.setTypeface(lightFont);
                paint.setTextSize(12.0f * scale);
                String amPmStr = WeatherFormatter2.formatCurrentTime(context, weatherData, 2);
                paint.getTextBounds(amPmStr, 0, amPmStr.length(), bounds);
                float amPmWidth = bounds.width();
                float amPmBottom = bounds.top;
                float amPmRight = bounds.left;

                float baseLeft = scale * 8.0f;
                float baseTop = 8.3f * scale;
                paint.setShadowLayer(scale * 2.0f, scale * 1.0f, scale * 1.0f, shadowColor);

                paint.setTypeface(thinFont);
                paint.setTextSize(54.0f * scale);
                canvas.drawText(hourStr, baseLeft + 0.0f - hourRight, baseTop + 0.0f - hourBottom, paint);

                paint.setTypeface(thinFont);
                paint.setTextSize(26.0f * scale);
                // The colon starts 3 times scale after the hour's ink width. With a scale of 2 and
                // an hour width of 60, sepX is 16 + 60 + 6 = 82.
                float sepX = baseLeft + (hourWidth + 3.0f * scale);
                // The colon is set smaller than the hour and shifted 3.5 times scale lower.
                canvas.drawText(":", sepX - sepRight, baseTop + (3.5f * scale) - sepBottom, paint);

                paint.setTypeface(lightFont);
                paint.setTextSize(26.0f * scale);
                // The minutes follow the colon's ink with a 5.5 times scale gap, and the am/pm
                // part follows the minutes with the same gap at size 12.
                float minuteX = sepX + (sepWidth + 5.5f * scale);
                canvas.drawText(minuteStr, minuteX - minuteRight, baseTop + 0.0f - minuteBottom, paint);

                paint.setTypeface(lightFont);
                paint.setTextSize(12.0f * scale);
                canvas.drawText(amPmStr, minuteX + (minuteWidth + 5.5f * scale) - amPmRight, baseTop + 0.0f - amPmBottom, paint);

                paint.clearShadowLayer();

                float locationIconOffset = 0.0f;
                float flagLeft;
                // For the device location, a marker glyph from the loaded font is drawn at the
                // left. Its advance width, taken from measureText, becomes locationIconOffset and
                // pushes the name to the right.
                if (SavedCities.isLocationCity(weatherData)) {
                    String flagStr = FontLoader.flagToString(true);
                    paint.setTypeface(FontLoader.loadFont(context));
                    paint.setTextSize(12.0f * scale);
                    paint.clearShadowLayer();
                    locationIconOffset = paint.measureText(flagStr);
                    paint.getTextBounds(flagStr, 0, flagStr.length(), bounds);
                    paint.setShadowLayer(scale * 2.0f, scale * 1.0f, scale * 1.0f, shadowColor);
                    flagLeft = bounds.left;
                    canvas.drawText(flagStr, baseLeft - flagLeft, (56.0f * scale) - bounds.top, paint);
                } else {
                    flagLeft = 0.0f;
                }

                String locationName = weatherData.getDisplayName(context);
                paint.setTypeface(regularFont);
                paint.setTextSize(12.0f * scale);
                TextPaint textPaint = new TextPaint(paint);
                textPaint.setLinearText(true);
                // The name is ellipsized to 120 times scale minus the marker width, so a name with
                // a marker and one without fit the same total span.
                String truncatedName = TextUtils.ellipsize(locationName, textPaint, (120.0f * scale) - locationIconOffset, TextUtils.TruncateAt.END).toString();
                paint.clearShadowLayer();
                paint.getTextBounds(truncatedName, 0, truncatedName.length(), bounds);
                // Stores the ink width of the drawn name plus the marker width. drawWeatherDetails
                // subtracts this value from the space it allows the description.
                lastTextWidth = bounds.width() + locationIconOffset;
                paint.setShadowLayer(scale * 2.0f, scale * 1.0f, scale * 1.0f, shadowColor);
                canvas.drawText(truncatedName, (baseLeft - bounds.left) + locationIconOffset + flagLeft, (55.0f * scale) - bounds.top, paint);
            } catch (Exception | OutOfMemoryError ignored) {}
        }
        /**
         * Paints the right-hand side: the degree sign, the temperature right-aligned to 279 times
         * scale, the icon, the description and the date or sync line. It always returns null.
         */
        public static Bitmap drawWeatherDetails(Context context, Canvas canvas, float scale, WeatherData weatherData, boolean drawSync) {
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
                paint.setTextSize(20.0f * scale);
                paint.setShadowLayer(scale * 2.0f, scale * 1.0f, scale * 1.0f, shadowColor);
                paint.getTextBounds("°", 0, "°".length(), bounds);
                canvas.drawText("°", 281.5f * scale, 8.5f * scale - bounds.top, paint);

                paint.setTypeface(thinFont);
                paint.setTextSize(36.0f * scale);
                String tempStr = WeatherFormatter2.ForecastFormatter.getTodayDescriptionLocalized(context, weatherData, true);
                paint.clearShadowLayer();
                paint.getTextBounds(tempStr, 0, tempStr.length(), bounds);
                paint.setShadowLayer(scale * 2.0f, scale * 1.0f, scale * 1.0f, shadowColor);
                // The "--" placeholder is drawn at 32 times scale instead of 9, which places it
                // lower than a real temperature.
                if (tempStr.equalsIgnoreCase("--")) {
                    canvas.drawText(tempStr, (scale * 279.0f) - bounds.width() - bounds.left, (scale * 32.0f) - bounds.top, paint);
                } else {
                    canvas.drawText(tempStr, (scale * 279.0f) - bounds.width() - bounds.left, (scale * 9.0f) - bounds.top, paint);
                }

                // The icon's right edge sits 10.5 times scale to the left of the temperature ink,
                // so the icon moves with the width of the temperature text. The icon box is 82
                // times scale wide and runs from 4.5 to 51.5 times scale vertically.
                float iconX = (268.5f * scale) - ((float)bounds.width()) - bounds.left;
                String iconKey = WeatherFormatter2.ForecastFormatter.getTodayIconKey(weatherData, context);
                String iconPrefix = WeatherUtils.getIconPrefix(context);
                // Locale.ROOT keeps the lowercased resource name the same on every device locale;
                // Turkish rules, for instance, would change the letter I.
                String fullIconName = iconPrefix + iconKey.toLowerCase(Locale.ROOT);
                int iconResId = context.getResources().getIdentifier(fullIconName, "drawable", context.getPackageName());
                Drawable iconDrawable = WeatherUtils.loadDrawable(iconResId, context);
                iconDrawable.setBounds((int)(iconX - (82.0d * scale)), (int)(4.5d * scale), (int)iconX, (int)(51.5d * scale));
                iconDrawable.draw(canvas);

                String description = WeatherFormatter2.ForecastFormatter.getCombinedDescription(weatherData);
                paint.setTypeface(regularFont);
                paint.setTextSize(12.0f * scale);
                TextPaint textPaint = new TextPaint(paint);
                textPaint.setLinearText(true);
                // The description may use 269 times scale minus the location line width. With a
                // scale of 2 and a lastTextWidth of 150, it gets 538 - 150 = 388 pixels before it
                // is ellipsized.
                String truncatedDesc = TextUtils.ellipsize(description, textPaint, (269.0f * scale) - lastTextWidth, TextUtils.TruncateAt.END).toString();
                paint.clearShadowLayer();
                paint.getTextBounds(truncatedDesc, 0, truncatedDesc.length(), bounds);
                paint.setShadowLayer(scale * 2.0f, scale * 1.0f, scale * 1.0f, shadowColor);
                // Right-aligned so the ink ends at 285.5 times scale, on the same line as the
                // location name.
                canvas.drawText(truncatedDesc, (285.5f * scale) - bounds.width() - bounds.left, (55.0f * scale) - bounds.top, paint);

                String syncText;
                // drawSync shows the "key_update_active" text with any "..." removed. Otherwise
                // the line shows the date in the "EEE. d MMM" pattern, with a period appended when
                // the formatted text does not already end with one.
                if (drawSync) {
                    syncText = context.getResources().getString(ResourceIds.getStringResId(context, "key_update_active")).replace("...", "");
                } else {
                    String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
                    weatherData.getLocalTimeOffset(context);

                    syncText = WeatherFormatter2.formatWithPattern(context, weatherData, "EEE. d MMM");
                    if (!syncText.endsWith(".")) {
                        syncText = syncText + ".";
                    }
                }

                paint.setTypeface(regularFont);
                paint.setTextSize(10.0f * scale);
                paint.clearShadowLayer();
                paint.getTextBounds(syncText, 0, syncText.length(), bounds);
                paint.setShadowLayer(scale * 2.0f, scale * 1.0f, scale * 1.0f, shadowColor);
                canvas.drawText(syncText, (285.5f * scale) - bounds.width() - bounds.left, (scale * 42.5f) - bounds.top, paint);
            } catch (Exception | OutOfMemoryError ignored) {
            }
            return null;
        }
    }

    /**
     * Sends bitmaps to the widget. A message bitmap gets tap-to-reload intents; a content bitmap
     * gets border intents.
     */
    public static class WidgetUpdater {
        /**
         * A null bitmap returns before anything is sent. applyClickIntents performs the actual
         * updateAppWidget with the reload intents on both halves, so a tap anywhere on a message
         * card raises the actionnullcity broadcast. The bitmap is recycled afterwards, so callers
         * must not reuse it.
         */
        public static void applyBitmap(Bitmap bitmap, Context context, int widgetIndex, int layoutResId) {
            try {
                int idResId = ResourceIds.getIdResId(context, "root");
                if (bitmap == null) {
                    return;
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                if (appWidgetManager == null) {
                    return;
                }
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutResId);
                remoteViews.setImageViewBitmap(idResId, null);
                remoteViews.setImageViewBitmap(idResId, bitmap);
                BorderHelper.applyClickIntents(context, widgetIndex, true, remoteViews);
                bitmap.recycle();
            }
            catch (OutOfMemoryError | Exception ignored) {
            }
        }

        /**
         * Used by the right-half tap. A non-null update state shows the update message, and a
         * missing city shows the error message. Otherwise the work is handed to pushLocationUpdate
         * with the loaded data, and no bitmap is drawn here.
         */
        public static void refreshFromData(Context context, int widgetIndex) {
            try {
                int layoutResId = ResourceIds.getLayoutResId(context, "app_widget_2");
                WidgetSettings widgetSettings = WidgetStore.getWidgetSettings(widgetIndex, context);

                Bitmap messageBitmap;
                if (widgetIndex == -1 || widgetSettings == null) {
                    return;
                }

                if (widgetSettings.getUpdateState() != null) {
                    messageBitmap = ImageFactory.createMessageBitmap(context, true);
                    applyBitmap(messageBitmap, context, widgetIndex, layoutResId);
                    return;
                }

                WeatherData weatherData = SavedCities.loadCity(widgetSettings.getCityName(), context);
                if (weatherData == null) {
                    messageBitmap = ImageFactory.createMessageBitmap(context, false);
                    applyBitmap(messageBitmap, context, widgetIndex, layoutResId);
                    return;
                }

                WeatherWidgetProvider.pushLocationUpdate(context, weatherData);
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }

        /**
         * Has no check for index -1 or for null settings. Null settings end in the catch with
         * nothing drawn, which is why drawWidget rules that case out before calling it.
         */
        public static void refreshWithBitmap(Context context, int widgetIndex, boolean showUpdateIcon) {
            try {

                int layoutResId = ResourceIds.getLayoutResId(context, "app_widget_2");
                WidgetSettings widgetSettings = WidgetStore.getWidgetSettings(widgetIndex, context);
                if (widgetSettings.getUpdateState() != null) {
                    Bitmap messageBitmap = ImageFactory.createMessageBitmap(context, true);
                    applyBitmap(messageBitmap, context, widgetIndex, layoutResId);
                    return;
                }

                WeatherData weatherData = SavedCities.loadCity(widgetSettings.getCityName(), context);
                if (weatherData == null) {
                    Bitmap messageBitmap = ImageFactory.createMessageBitmap(context, false);
                    applyBitmap(messageBitmap, context, widgetIndex, layoutResId);
                    return;
                }

                float scale = WeatherWidgetProvider.getScaleFactor(context, 294.0f);

                // The bitmap has the same 294 by 72 times scale size as the message bitmaps, so
                // content and message cards swap in place.
                Bitmap contentBitmap = Bitmap.createBitmap((int)(294.0f * scale), (int)(72.0f * scale), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(contentBitmap);

                drawContent(showUpdateIcon, true, context, widgetIndex, contentBitmap, canvas, scale, weatherData);
                // The bitmap is sent with border intents and recycled once pushBitmap returns.
                pushBitmap(context, widgetIndex, contentBitmap, true);
                contentBitmap.recycle();
            } catch (OutOfMemoryError | Exception ignored) {
            }
        }
    }
}
