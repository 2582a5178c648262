/*
 * Keeps one kind of home-screen weather widget up to date. It decides whether to draw real weather
 * or a status message, and it handles taps on four areas of the widget. A refresh runs from
 * onRefresh through updateWidget into WidgetUpdater.updateWidgetData and then drawWidget. Status
 * cases go through WidgetBitmaps and setBitmapInViews instead, and setBitmapInViews also rewires
 * every tap area to the null-city action. bindConfigIntents points the tap areas at broadcasts to
 * this provider, and the onAction overrides react by opening the app, reopening configuration or
 * re-rendering. Widget settings and city data are fetched again from WidgetStore and SavedCities
 * on every call, so no state is kept between calls.
 */
package app.Widget.Widgets.W7;

import ada.Info.InfoLib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.RemoteViews;

import ada.Addons.DialogHelper;
import ada.Addons.FontLoader;
import app.RootActivity;
import app.ResourceIds;
import app.WeatherApp;
import app.Widget.Widgets.WeatherWidgetProvider;
import app.Widget.Widgets.render.ColorPicker;
import app.Widget.store.WidgetSettings;
import app.Widget.store.WidgetStore;
import app.Widget.config.WidgetConfigActivity;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter2;
import app.util.WeatherUtils;

import java.util.ArrayList;

public class W7 extends WeatherWidgetProvider {
    /**
     * This provider class is used for three things: the ComponentName whose widget ids onRefresh
     * walks, the isWidgetOfClass filter, and the target of every tap broadcast built in
     * ClickBinder.
     */
    static final Class widgetClass = W7.class;

    /**
     * Chooses between opening the app and reopening this widget's configuration. An id of -1
     * always opens the app. With no saved cities there is nothing to configure, so the app opens
     * too. When the widget's settings or its city data are missing but cities exist, configuration
     * opens. Otherwise the update URL decides, as described below.
     */
    @Override
    public void onActionNullCity(Context context, int appWidgetId) {
        Intent mainActivityIntent = new Intent(context, RootActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
        // as a broadcast receiver. CLEAR_TOP brings an existing RootActivity forward and drops
        // anything stacked above it.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        WidgetSettings clockWidgetSettings = WidgetStore.getWidgetSettings(appWidgetId, context);
        if (appWidgetId == -1) {
            context.startActivity(mainActivityIntent);
            return;
        }
        // The list is only used to tell "no saved cities" (null or empty) apart from "cities exist
        // but this widget's one is unusable".
        ArrayList<SavedCities.CityEntry> cityList = SavedCities.loadCityList(context);
        if (clockWidgetSettings == null) {
            if (cityList == null || cityList.size() <= 0) {
                context.startActivity(mainActivityIntent);
            } else {
                super.onConfigure(context, appWidgetId);
            }
            return;
        }
        WeatherData todaysWeatherData = SavedCities.loadCity(clockWidgetSettings.getCityId(), context);
        if (todaysWeatherData == null) {
            if (cityList == null || cityList.size() <= 0) {
                context.startActivity(mainActivityIntent);
            } else {
                super.onConfigure(context, appWidgetId);
            }
            return;
        }
        InfoLib.init(context);
        // The update URL is built from the widget city's coordinates and the alerts setting. It is
        // then compared, ignoring case, with the three InfoLib values that updateWidget turns into
        // status messages.
        String url = InfoLib.getUpdateUrl(todaysWeatherData.getLatitude(), todaysWeatherData.getLongitude(), context, SettingsStore.isAlerts(context), true);
        // If the URL is null or matches none of the three values, configuration opens, unless the
        // app reports itself blocked. If it matches any one of them, the widget is showing a
        // status message and the app opens instead.
        if (url == null || !(url.equalsIgnoreCase(InfoLib.upd()) || url.equalsIgnoreCase(InfoLib.sub()) || url.equalsIgnoreCase(InfoLib.cor()))) {
            if (WeatherApp.isBlocked(context)) {
                context.startActivity(mainActivityIntent);
            } else {
                super.onConfigure(context, appWidgetId);
            }
        } else {
            context.startActivity(mainActivityIntent);
        }
    }

    /**
     * Redraws every widget instance of this class. For each instance it computes the three
     * URL-match flags and then calls updateWidget with the caller's newTime.
     */
    @Override
    public void onRefresh(Context context, boolean newTime) {
        try {
            AppWidgetManager man = AppWidgetManager.getInstance(context);
            // getAppWidgetIds returns the ids bound to this provider's component. isWidgetOfClass
            // then filters them again against the widget store.
            for (int id2 : man.getAppWidgetIds(new ComponentName(context.getPackageName(), widgetClass.getName()))) {
                if (WidgetStore.isWidgetOfClass(context, id2, widgetClass)) {
                    boolean isUpd = false;
                    boolean isSub = false;
                    boolean isCor = false;
                    // Any failure while computing the flags is swallowed, for example missing
                    // settings, a missing city or a null result. In that case all three flags stay
                    // false and the widget is still updated.
                    try {
                        WeatherData todaysWeatherData = SavedCities.loadCity(WidgetStore.getWidgetSettings(id2, context).getCityId(), context);
                        InfoLib.init(context);
                        String url = InfoLib.getUpdateUrl(todaysWeatherData.getLatitude(), todaysWeatherData.getLongitude(), context, SettingsStore.isAlerts(context), true);
                        if (url != null) {
                            isUpd = url.equalsIgnoreCase(InfoLib.upd());
                            isSub = url.equalsIgnoreCase(InfoLib.sub());
                            isCor = url.equalsIgnoreCase(InfoLib.cor());
                        }
                    } catch (Exception e) {
                    }
                    updateWidget(context, id2, isUpd, isSub, isCor, newTime);
                }
            }
        } catch (OutOfMemoryError e2) {
        } catch (Exception e3) {
        }
    }

    /**
     * Opens the app with the extra "key_IntentForecast" set to the widget city's position in the
     * saved list. Example: with saved cities [A, current location, B] and a widget city id of
     * "location", the loop gives pos 2.
     */
    @Override
    public void onActionDown(Context context, int appWidgetId) {
        Intent mainActivityIntent = new Intent(context, RootActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // pos 0 is what is sent when the id is -1, when the widget has no settings, or when no
        // saved city matches.
        int pos = 0;
        WidgetSettings clockWidgetSettings = WidgetStore.getWidgetSettings(appWidgetId, context);
        if (appWidgetId != -1 && clockWidgetSettings != null) {
            String stringExtra = clockWidgetSettings.getCityId();
            // Positions count from 1, so 0 can be kept for "not found".
            int index = 1;
            ArrayList<SavedCities.CityEntry> cities = SavedCities.loadCityList(context);
            if (cities != null)
            for (SavedCities.CityEntry savedCity : cities) {
                String savedCityId = savedCity.getCityId();
                // A current-location entry is compared under the literal id "location", not its
                // stored id. createPlaceholderBitmap uses the same mapping.
                if (savedCity.isLocation()) {
                    savedCityId = "location";
                }
                if (stringExtra.equalsIgnoreCase(savedCityId)) {
                    pos = index;
                    break;
                } else {
                    index++;
                }
            }
        }
        // If RootActivity is already running, it is finished first and started again after 1000 ms
        // with the extra. new Handler() posts to the Looper of the calling thread.
        RootActivity weatherActivity = WeatherApp.activity();
        if (weatherActivity != null) {
            weatherActivity.finish();
            final int intentPos = pos;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mainActivityIntent.putExtra("key_IntentForecast", intentPos);
                    context.startActivity(mainActivityIntent);
                }
            }, 1000L);
            return;
        }
        // When no activity is running, the intent carries the position and starts at once.
        mainActivityIntent.putExtra("key_IntentForecast", pos);
        context.startActivity(mainActivityIntent);
    }

    /**
     * Same as onActionDown, including the 1-based position search and the delayed relaunch over a
     * running activity. The only difference is that the position travels under "key_IntentHome".
     */
    @Override
    public void onActionMedium(Context context, int appWidgetId) {
        Intent mainActivityIntent = new Intent(context, RootActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int pos = 0;
        WidgetSettings clockWidgetSettings = WidgetStore.getWidgetSettings(appWidgetId, context);
        if (appWidgetId != -1 && clockWidgetSettings != null) {
            String stringExtra = clockWidgetSettings.getCityId();
            int index = 1;
            ArrayList<SavedCities.CityEntry> cities = SavedCities.loadCityList(context);
            if (cities != null)
            for (SavedCities.CityEntry savedCity : cities) {
                String savedCityId = savedCity.getCityId();
                if (savedCity.isLocation()) {
                    savedCityId = "location";
                }
                if (stringExtra.equalsIgnoreCase(savedCityId)) {
                    pos = index;
                    break;
                } else {
                    index++;
                }
            }
        }
        RootActivity weatherActivity = WeatherApp.activity();
        if (weatherActivity != null) {
            weatherActivity.finish();
            final int intentPos = pos;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mainActivityIntent.putExtra("key_IntentHome", intentPos);
                    context.startActivity(mainActivityIntent);
                }
            }, 1000L);
            return;
        }
        mainActivityIntent.putExtra("key_IntentHome", pos);
        context.startActivity(mainActivityIntent);
    }

    /**
     * Handles the upper-right tap by rendering this widget again through renderWidget. Every
     * error, including OutOfMemoryError, is dropped silently.
     */
    @Override
    public void onActionRightUp(Context context, int appWidgetId) {
        try {
            if (WidgetStore.isWidgetOfClass(context, appWidgetId, widgetClass)) {
                WidgetUpdater.renderWidget(context, appWidgetId);
            }
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    /**
     * Builds the base view for one widget and then picks what to show. The choices, in order: no
     * settings gives the error text, a blocked app gives the blocked message, missing city data
     * gives the error text, a URL match gives a status message, and anything else gives a real
     * render.
     */
    public static void updateWidget(Context context, int appWidgetId, boolean isUpd, boolean isSub, boolean isCor, boolean newTime) {
        try {
            WidgetSettings clockWidgetSettings = WidgetStore.getWidgetSettings(appWidgetId, context);
            // Settings are read before this check, but an id of -1 returns before any RemoteViews
            // is built or pushed.
            if (appWidgetId == -1) {
                return;
            }
            // The layout is pushed first with the config tap intents and the background alpha.
            // Alpha is 128 when there are no settings. This keeps the widget styled and tappable
            // even if the rendering below fails.
            int layoutId = ResourceIds.getLayoutResId(context, "app_widget_7");
            RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);
            ClickBinder.bindConfigIntents(context, appWidgetId, rv);
            int alpha = clockWidgetSettings != null ? clockWidgetSettings.getAlpha() : 128;
            rv.setInt(ResourceIds.getIdResId(context, "bg"), "setAlpha", alpha);
            // updateAppWidget replaces the widget's whole view, so any earlier bitmaps are dropped
            // here.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);
            if (clockWidgetSettings == null) {
                WidgetUpdater.setBitmapInViews(WidgetBitmaps.createStatusBitmap(context, false, false), context, appWidgetId, layoutId);
            } else if (WeatherApp.isBlocked(context)) {
                WidgetUpdater.setBitmapInViews(WidgetBitmaps.createStatusBitmapWithOptions(context, false, false, false, false, true), context, appWidgetId, layoutId);
            } else {
                WeatherData todaysWeatherData = SavedCities.loadCity(clockWidgetSettings.getCityId(), context);
                if (todaysWeatherData == null) {
                    WidgetUpdater.setBitmapInViews(WidgetBitmaps.createStatusBitmap(context, false, false), context, appWidgetId, layoutId);
                } else {
                    InfoLib.init(context);
                    String url = InfoLib.getUpdateUrl(todaysWeatherData.getLatitude(), todaysWeatherData.getLongitude(), context, SettingsStore.isAlerts(context), true);
                    // The nested checks test the URL against upd, then sub, then cor. A match
                    // draws, in that order: the "widget_update_text" status, the "key_widget_sub"
                    // status, or the "key_reload" status. All three are the short 95-unit-high
                    // strip.
                    if (url == null || !url.equalsIgnoreCase(InfoLib.upd())) {
                        if (url == null || !url.equalsIgnoreCase(InfoLib.sub())) {
                            if (url == null || !url.equalsIgnoreCase(InfoLib.cor())) {
                                // Without a usable network, newTime is forced to false. Only with
                                // network does the caller's newTime reach the renderers.
                                if (!WeatherUtils.hasUsableNetwork(context)) {
                                    WidgetUpdater.updateWidgetData(context, appWidgetId, false, false);
                                } else {
                                    WidgetUpdater.updateWidgetData(context, appWidgetId, newTime, false);
                                }
                            } else {
                                // isClock and isKill are both set here. Because later flags
                                // override earlier ones in createStatusBitmapWithOptions, the
                                // "key_reload" text wins.
                                WidgetUpdater.setBitmapInViews(WidgetBitmaps.createStatusBitmapWithOptions(context, true, false, true, false), context, appWidgetId, layoutId);
                            }
                        } else {
                            WidgetUpdater.setBitmapInViews(WidgetBitmaps.createStatusBitmapWithOptions(context, true, true, false, false), context, appWidgetId, layoutId);
                        }
                    } else {
                        WidgetUpdater.setBitmapInViews(WidgetBitmaps.createStatusBitmap(context, true, false), context, appWidgetId, layoutId);
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions are shown as a toast with their message rather than rethrown.
            DialogHelper.showToast(context, "updateWidgetStatic e:" + ex.getMessage());
        }
    }

    /**
     * Renders the widget in one of two modes. With a null canvas, each of the six sections is
     * drawn into its own bitmap and pushed to its own image view. With a canvas, all six renderers
     * draw onto that one canvas at fixed vertical offsets. Errors and OutOfMemoryError are
     * dropped.
     */
    public static void drawWidget(boolean newTime, boolean isRealBitmap, Context context, int appWidgetId, Bitmap bitmap, Canvas canvas, float scaleFactor, WeatherData todaysWeather) {
        try {
            WidgetSettings clockWidgetSettings = WidgetStore.getWidgetSettings(appWidgetId, context);
            // The canvas is cleared and a shadow is drawn only for a real bitmap that has a
            // canvas. This path reads the alpha from the widget's settings.
            // createPlaceholderBitmap passes isRealBitmap false and id -1, so it skips this step.
            if (isRealBitmap && canvas != null) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                WeatherFormatter2.ShadowDrawer.drawSimpleShadow(context, canvas, (int) (336.0f * scaleFactor), (int) (420.0f * scaleFactor), (int) (18.0f * scaleFactor), clockWidgetSettings.getAlpha());
            }
            if (canvas == null) {
                // Each part is rendered into its own bitmap and pushed to the widget separately.
                int layoutId = ResourceIds.getLayoutResId(context, "app_widget_7");
                // The numbers in these variable names are only names. Each id is looked up from a
                // resource name, data_0 to data_5.
                int idImage0 = ResourceIds.getIdResId(context, "data_0");
                int idImage122 = ResourceIds.getIdResId(context, "data_1");
                int idImage180 = ResourceIds.getIdResId(context, "data_2");
                int idImage300 = ResourceIds.getIdResId(context, "data_3");
                int idImage340 = ResourceIds.getIdResId(context, "data_4");
                int idImage382 = ResourceIds.getIdResId(context, "data_5");
                AppWidgetManager man = AppWidgetManager.getInstance(context);
                if (man == null) {
                    return;
                }
                // The background section is sent with a full updateAppWidget, which replaces the
                // previous view state. The five sections after it use partiallyUpdateAppWidget, so
                // each one adds its image without removing those already sent.
                RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);
                // 0 is View.VISIBLE, which makes the background view show.
                rv.setViewVisibility(ResourceIds.getIdResId(context, "bg"), 0);
                Bitmap BgBitmap = ColorPicker.BackgroundRenderer.createBitmap(scaleFactor);
                ColorPicker.BackgroundRenderer.render(context, appWidgetId, BgBitmap, BgBitmap != null ? new Canvas(BgBitmap) : null, scaleFactor, todaysWeather, newTime, 0.0f);
                // The image is cleared and then set within the same RemoteViews, so both actions
                // are applied in that order when the update is delivered.
                rv.setImageViewBitmap(idImage0, null);
                rv.setImageViewBitmap(idImage0, BgBitmap);
                man.updateAppWidget(appWidgetId, rv);
                // Each section bitmap is recycled only after the call that sends it, and the next
                // section then gets a fresh RemoteViews.
                BgBitmap.recycle();
                rv = new RemoteViews(context.getPackageName(), layoutId);
                Bitmap LU = ColorPicker.TemperatureRenderer.createBitmap(scaleFactor);
                ColorPicker.TemperatureRenderer.render(context, appWidgetId, LU, LU != null ? new Canvas(LU) : null, scaleFactor, todaysWeather, newTime, 0.0f);
                rv.setImageViewBitmap(idImage122, null);
                rv.setImageViewBitmap(idImage122, LU);
                man.partiallyUpdateAppWidget(appWidgetId, rv);
                LU.recycle();
                rv = new RemoteViews(context.getPackageName(), layoutId);
                Bitmap RU = ColorPicker.ForecastRenderer.createBitmap(scaleFactor, false);
                ColorPicker.ForecastRenderer.render(context, appWidgetId, RU, RU != null ? new Canvas(RU) : null, scaleFactor, todaysWeather, newTime, 0.0f, false, true);
                rv.setImageViewBitmap(idImage180, null);
                rv.setImageViewBitmap(idImage180, RU);
                man.partiallyUpdateAppWidget(appWidgetId, rv);
                RU.recycle();
                rv = new RemoteViews(context.getPackageName(), layoutId);
                Bitmap B = ColorPicker.ChartRenderer.createBitmap(scaleFactor);
                ColorPicker.ChartRenderer.render(context, appWidgetId, B, B != null ? new Canvas(B) : null, scaleFactor, todaysWeather, newTime, 0.0f);
                rv.setImageViewBitmap(idImage300, null);
                rv.setImageViewBitmap(idImage300, B);
                man.partiallyUpdateAppWidget(appWidgetId, rv);
                B.recycle();
                rv = new RemoteViews(context.getPackageName(), layoutId);
                Bitmap LD = ColorPicker.IconRenderer.createBitmap(scaleFactor);
                ColorPicker.IconRenderer.render(context, appWidgetId, LD, LD != null ? new Canvas(LD) : null, scaleFactor, todaysWeather, newTime, 0.0f);
                rv.setImageViewBitmap(idImage340, null);
                rv.setImageViewBitmap(idImage340, LD);
                man.partiallyUpdateAppWidget(appWidgetId, rv);
                LD.recycle();
                rv = new RemoteViews(context.getPackageName(), layoutId);
                Bitmap RD = ColorPicker.ColorScale.createBitmap(scaleFactor);
                ColorPicker.ColorScale.render(context, appWidgetId, RD, RD != null ? new Canvas(RD) : null, scaleFactor, todaysWeather, newTime, 0.0f);
                rv.setImageViewBitmap(idImage382, null);
                rv.setImageViewBitmap(idImage382, RD);
                man.partiallyUpdateAppWidget(appWidgetId, rv);
                RD.recycle();
                // The tap intents and alpha are applied again at the end. The full update at the
                // start replaced the views that updateWidget had set them on.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
                ClickBinder.bindConfigIntents(context, appWidgetId, remoteViews);
                if (clockWidgetSettings != null) {
                    remoteViews.setInt(ResourceIds.getIdResId(context, "bg"), "setAlpha", clockWidgetSettings.getAlpha());
                }
                man.partiallyUpdateAppWidget(appWidgetId, remoteViews);
                return;
            }
            // Single-canvas mode. The last float argument passes vertical offsets of 0, 95, 178,
            // 336, 353 and 382 to the six renderers. The same bitmap and canvas are shared by all
            // of them.
            ColorPicker.BackgroundRenderer.render(context, appWidgetId, bitmap, canvas, scaleFactor, todaysWeather, newTime, 0.0f);
            ColorPicker.TemperatureRenderer.render(context, appWidgetId, bitmap, canvas, scaleFactor, todaysWeather, newTime, 95.0f);
            ColorPicker.ForecastRenderer.render(context, appWidgetId, bitmap, canvas, scaleFactor, todaysWeather, newTime, 178.0f, false, true);
            ColorPicker.ChartRenderer.render(context, appWidgetId, bitmap, canvas, scaleFactor, todaysWeather, newTime, 336.0f);
            ColorPicker.IconRenderer.render(context, appWidgetId, bitmap, canvas, scaleFactor, todaysWeather, newTime, 353.0f);
            ColorPicker.ColorScale.render(context, appWidgetId, bitmap, canvas, scaleFactor, todaysWeather, newTime, 382.0f);
        } catch (OutOfMemoryError e) {
        } catch (Exception e2) {
        }
    }

    /**
     * Builds bitmaps for cases where no live weather is drawn: status messages, the configuration
     * preview and a shadow-only frame. Their size comes from getScaleFactor for a 336-unit-wide
     * design.
     */
    public static class WidgetBitmaps {
        /**
         * Status bitmap with only the default error text or, when isClock is set, the update text.
         * isWidget chooses full height (420 units) over the 95-unit strip.
         */
        public static Bitmap createStatusBitmap(Context context, boolean isClock, boolean isWidget) {
            return createStatusBitmapWithOptions(context, isClock, false, false, isWidget);
        }

        public static Bitmap createStatusBitmapWithOptions(Context context, boolean isClock, boolean isAlarm, boolean isKill, boolean isWidget) {
            return createStatusBitmapWithOptions(context, isClock, isAlarm, isKill, isWidget, false);
        }

        /**
         * Draws a card shadow and centers one wrapped, white text message. Returns null if
         * anything fails, including running out of memory. The text starts as "widget_error_text",
         * and each set flag replaces it in turn: isClock, then isAlarm, then isKill, then isDemo.
         * So the last set flag decides the message.
         */
        public static Bitmap createStatusBitmapWithOptions(Context context, boolean isClock, boolean isAlarm, boolean isKill, boolean isWidget, boolean isDemo) {
            try {
                float scaleFactor = WeatherWidgetProvider.getScaleFactor(context, 336.0f);
                int widgetWidth = (int) (336.0f * scaleFactor);
                int shadowWidth = (int) (18.0f * scaleFactor);
                // Example with scaleFactor 2.0: the bitmap is 672 pixels wide and 190 high as a
                // strip, or 840 high when isWidget is set. The shadow width is 36.
                int widgetHeight = isWidget ? (int) (420.0f * scaleFactor) : (int) (95.0f * scaleFactor);
                Bitmap bitmap = Bitmap.createBitmap(widgetWidth, widgetHeight, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                Typeface font = FontLoader.getRegularFont(context);
                WeatherFormatter2.ShadowDrawer.drawCardShadow(context, canvas, widgetWidth, widgetHeight, shadowWidth, 255, 0);
                // 1 is Paint.ANTI_ALIAS_FLAG.
                TextPaint textPaint = new TextPaint(1);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setTypeface(font);
                textPaint.setColor(Color.parseColor("#FFFFFF"));
                Resources res = context.getResources();
                String text = res.getString(ResourceIds.getStringResId(context, "widget_error_text"));
                float textSize = 13.0f * scaleFactor;
                textPaint.setTextSize(textSize);
                if (isClock) {
                    text = WeatherFormatter2.quoteAppName(res.getString(ResourceIds.getStringResId(context, "widget_update_text")), context);
                    // Every branch sets the same 13-unit size, so the text size never changes with
                    // the message.
                    textPaint.setTextSize(textSize);
                }
                if (isAlarm) {
                    text = WeatherFormatter2.quoteAppName(res.getString(ResourceIds.getStringResId(context, "key_widget_sub")), context);
                    textPaint.setTextSize(textSize);
                }
                if (isKill) {
                    text = WeatherFormatter2.quoteAppName(res.getString(ResourceIds.getStringResId(context, "key_reload")), context);
                    textPaint.setTextSize(textSize);
                }
                if (isDemo) {
                    text = WeatherApp.getBlockedMessage(context);
                    textPaint.setTextSize(textSize);
                }
                // The layout wraps the text to the bitmap width minus 10 scaled units and centers
                // each line. With scaleFactor 2.0 that width is 652.
                StaticLayout staticLayout = new StaticLayout(text, textPaint, widgetWidth - ((int) (10.0f * scaleFactor)), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
                int textHeight = staticLayout.getHeight();
                int textWidth = staticLayout.getWidth();
                canvas.save();
                // StaticLayout.getWidth returns the wrap width given above, so the horizontal
                // shift is always 5 scaled units. Example: (672 - 652) / 2 = 10 pixels. The
                // vertical shift centers the text block using integer division.
                canvas.translate((float) ((widgetWidth - textWidth) / 2), (float) ((widgetHeight - textHeight) / 2));
                staticLayout.draw(canvas);
                canvas.restore();
                return bitmap;
            } catch (OutOfMemoryError e) {
            } catch (Exception e2) {
            }
            // Reached only after a caught error. setBitmapInViews does nothing when given this
            // null.
            return null;
        }

        /**
         * Preview for the configuration screen. It renders the city at
         * WidgetConfigActivity.widgetIndex at full widget size. Only OutOfMemoryError is caught
         * here, so other exceptions reach the caller.
         */
        public static Bitmap createPlaceholderBitmap(Context context) {
            try {
                int pos = WidgetConfigActivity.widgetIndex;
                WeatherData todaysWeather = null;
                ArrayList<SavedCities.CityEntry> cityList = SavedCities.loadCityList(context);
                // The index is bounds-checked against the saved list. An index that is out of
                // range, or a null list, falls through to the status bitmap.
                if (cityList != null && pos >= 0 && cityList.size() > pos) {
                    SavedCities.CityEntry city = cityList.get(pos);
                    String id = city.getCityId();
                    if (city.isLocation()) {
                        id = "location";
                    }
                    todaysWeather = SavedCities.loadCity(id, context);
                }
                if (todaysWeather == null) {
                    // isWidget true makes the fallback as large as a real widget rather than a
                    // strip.
                    return createStatusBitmap(context, false, true);
                }
                float scaleFactor = WeatherWidgetProvider.getScaleFactor(context, 336.0f);
                Bitmap outputBitmap = Bitmap.createBitmap((int) (336.0f * scaleFactor), (int) (420.0f * scaleFactor), Bitmap.Config.ARGB_4444);
                // Id -1 and isRealBitmap false select the single-canvas path without the
                // clear-and-shadow step. The six renderers draw straight onto outputBitmap.
                W7.drawWidget(false, false, context, -1, outputBitmap, new Canvas(outputBitmap), scaleFactor, todaysWeather);
                return outputBitmap;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        /**
         * Transparent full-size bitmap holding only the simple shadow at full alpha 255. Returns
         * null on OutOfMemoryError.
         */
        public static Bitmap createEmptyBitmap(Context context) {
            try {
                float scaleFactor = WeatherWidgetProvider.getScaleFactor(context, 336.0f);
                int widgetWidth = (int) (336.0f * scaleFactor);
                int widgetHeight = (int) (420.0f * scaleFactor);
                Bitmap bitmap = Bitmap.createBitmap(widgetWidth, widgetHeight, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                WeatherFormatter2.ShadowDrawer.drawSimpleShadow(context, canvas, widgetWidth, widgetHeight, (int) (18.0f * scaleFactor), 255);
                return bitmap;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
    }

    /**
     * Wires the four tap areas image_lu, image_ru, image_d and image_m to broadcasts back to this
     * provider.
     */
    public static class ClickBinder {
        /**
         * Resets all four tap areas and, if setClickListener is set, points each of them at the
         * null-city action. It then applies the alpha and pushes the result as a full update. If
         * remoteViewsHost is null, a fresh copy of the layout is used.
         */
        static void bindClickIntents(Context context, int appWidgetId, boolean setClickListener, RemoteViews remoteViewsHost) {
            try {
                int idImageLU = ResourceIds.getIdResId(context, "image_lu");
                int idImageRU = ResourceIds.getIdResId(context, "image_ru");
                int idImageD = ResourceIds.getIdResId(context, "image_d");
                int idImageM = ResourceIds.getIdResId(context, "image_m");
                int layoutId = ResourceIds.getLayoutResId(context, "app_widget_7");
                AppWidgetManager man = AppWidgetManager.getInstance(context);
                if (man == null) {
                    return;
                }
                RemoteViews remoteViews = remoteViewsHost;
                if (remoteViews == null) {
                    remoteViews = new RemoteViews(context.getPackageName(), layoutId);
                }
                // Listeners and background drawables are cleared first. With setClickListener
                // false, the areas end up with no tap action and no border.
                remoteViews.setOnClickPendingIntent(idImageLU, null);
                remoteViews.setOnClickPendingIntent(idImageRU, null);
                remoteViews.setOnClickPendingIntent(idImageD, null);
                remoteViews.setOnClickPendingIntent(idImageM, null);
                remoteViews.setInt(idImageLU, "setBackgroundResource", 0);
                remoteViews.setInt(idImageRU, "setBackgroundResource", 0);
                remoteViews.setInt(idImageD, "setBackgroundResource", 0);
                remoteViews.setInt(idImageM, "setBackgroundResource", 0);
                if (setClickListener) {
                    Intent nullIntent = new Intent(context, W7.widgetClass);
                    // The widget id is appended to the action so each widget gets its own
                    // PendingIntent. All requests use code 0, and Intent filter equality includes
                    // the action, so without the id the widgets would share one.
                    nullIntent.setAction("com.deluxeware.weathernow.actionnullcity_" + appWidgetId);
                    // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT: an existing matching
                    // PendingIntent is kept, and its extras are replaced.
                    PendingIntent pendingIntentNull = PendingIntent.getBroadcast(context, 0, nullIntent, 134217728);
                    remoteViews.setOnClickPendingIntent(idImageLU, pendingIntentNull);
                    remoteViews.setOnClickPendingIntent(idImageRU, pendingIntentNull);
                    remoteViews.setOnClickPendingIntent(idImageD, pendingIntentNull);
                    remoteViews.setOnClickPendingIntent(idImageM, pendingIntentNull);
                }
                WidgetSettings clockWidgetSettings = WidgetStore.getWidgetSettings(appWidgetId, context);
                if (clockWidgetSettings != null) {
                    remoteViews.setInt(ResourceIds.getIdResId(context, "bg"), "setAlpha", clockWidgetSettings.getAlpha());
                }
                // updateAppWidget replaces the whole widget view with remoteViews, including
                // whatever images the caller put on it.
                man.updateAppWidget(appWidgetId, remoteViews);
            } catch (OutOfMemoryError e) {
            } catch (Exception e2) {
            }
        }

        /**
         * Points the four tap areas at four different actions, each suffixed with the widget id:
         * upper-left opens configuration, upper-right re-renders, down opens the forecast and
         * medium opens the home screen. This only records actions on rv, so the caller must push
         * rv itself.
         */
        public static void bindConfigIntents(Context context, int appWidgetId, RemoteViews rv) {
            try {
                int idImageLU = ResourceIds.getIdResId(context, "image_lu");
                int idImageRU = ResourceIds.getIdResId(context, "image_ru");
                int idImageD = ResourceIds.getIdResId(context, "image_d");
                int idImageM = ResourceIds.getIdResId(context, "image_m");
                Intent configIntent = new Intent(context, W7.widgetClass);
                configIntent.setAction("com.deluxeware.weathernow.actionconfig_" + appWidgetId);
                PendingIntent pendingIntentConfig = PendingIntent.getBroadcast(context, 0, configIntent, 134217728);
                // The upper-left area uses the left-border drawable. The other three all use the
                // right-border one.
                rv.setInt(idImageLU, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_left"));
                rv.setOnClickPendingIntent(idImageLU, pendingIntentConfig);
                Intent rightUpIntent = new Intent(context, W7.widgetClass);
                rightUpIntent.setAction("com.deluxeware.weathernow.actionrightup_" + appWidgetId);
                PendingIntent pendingIntentRightUp = PendingIntent.getBroadcast(context, 0, rightUpIntent, 134217728);
                rv.setInt(idImageRU, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_right"));
                rv.setOnClickPendingIntent(idImageRU, pendingIntentRightUp);
                Intent downIntent = new Intent(context, W7.widgetClass);
                downIntent.setAction("com.deluxeware.weathernow.actiondown_" + appWidgetId);
                PendingIntent pendingIntentD = PendingIntent.getBroadcast(context, 0, downIntent, 134217728);
                rv.setInt(idImageD, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_right"));
                rv.setOnClickPendingIntent(idImageD, pendingIntentD);
                Intent mediumIntent = new Intent(context, W7.widgetClass);
                mediumIntent.setAction("com.deluxeware.weathernow.actionmedium_" + appWidgetId);
                PendingIntent pendingIntentM = PendingIntent.getBroadcast(context, 0, mediumIntent, 134217728);
                rv.setInt(idImageM, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_right"));
                rv.setOnClickPendingIntent(idImageM, pendingIntentM);
            } catch (OutOfMemoryError e) {
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Pushes status bitmaps or starts real renders for one widget id.
     */
    public static class WidgetUpdater {
        /**
         * Shows a single status bitmap and does nothing when bitmap is null. All six section
         * images are cleared, and the bitmap goes into the data_1 view. bindClickIntents then
         * sends this as a full update with every tap area set to the null-city action.
         */
        public static void setBitmapInViews(Bitmap bitmap, Context context, int appWidgetId, int layoutId) {
            if (bitmap != null) {
                try {
                    int idImage0 = ResourceIds.getIdResId(context, "data_0");
                    int idImage122 = ResourceIds.getIdResId(context, "data_1");
                    int idImage180 = ResourceIds.getIdResId(context, "data_2");
                    int idImage300 = ResourceIds.getIdResId(context, "data_3");
                    int idImage340 = ResourceIds.getIdResId(context, "data_4");
                    int idImage382 = ResourceIds.getIdResId(context, "data_5");
                    AppWidgetManager man = AppWidgetManager.getInstance(context);
                    if (man == null) {
                        return;
                    }
                    RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);
                    rv.setImageViewBitmap(idImage0, null);
                    rv.setImageViewBitmap(idImage122, null);
                    rv.setImageViewBitmap(idImage180, null);
                    rv.setImageViewBitmap(idImage300, null);
                    rv.setImageViewBitmap(idImage340, null);
                    rv.setImageViewBitmap(idImage382, null);
                    rv.setImageViewBitmap(idImage122, bitmap);
                    W7.ClickBinder.bindClickIntents(context, appWidgetId, true, rv);
                    // The bitmap is recycled after bindClickIntents has pushed the views.
                    bitmap.recycle();
                } catch (OutOfMemoryError e) {
                } catch (Exception e2) {
                }
            }
        }

        /**
         * Handles an explicit re-render. It does nothing for id -1 or for a widget without
         * settings. A pending update state shows the update-text status, and missing city data
         * shows the error text.
         */
        public static void renderWidget(Context context, int appWidgetId) {
            try {
                int layoutId = ResourceIds.getLayoutResId(context, "app_widget_7");
                WidgetSettings clockWidgetSettings = WidgetStore.getWidgetSettings(appWidgetId, context);
                if (appWidgetId == -1) {
                    return;
                }
                if (clockWidgetSettings == null) {
                    return;
                }
                // Any non-null update state counts as "update in progress". Its value is not
                // looked at.
                if (clockWidgetSettings.getUpdateState() != null) {
                    setBitmapInViews(WidgetBitmaps.createStatusBitmap(context, true, false), context, appWidgetId, layoutId);
                    return;
                }
                WeatherData todaysWeatherData = SavedCities.loadCity(clockWidgetSettings.getCityId(), context);
                if (todaysWeatherData == null) {
                    setBitmapInViews(WidgetBitmaps.createStatusBitmap(context, false, false), context, appWidgetId, layoutId);
                    return;
                } else {
                    // With city data present, no view is drawn here. The data is handed to the
                    // base provider's pushLocationUpdate.
                    WeatherWidgetProvider.pushLocationUpdate(context, todaysWeatherData);
                }
            } catch (Exception e) {
            } catch (OutOfMemoryError e2) {
            }
        }

        /**
         * Draws live weather through drawWidget's multi-bitmap path, or a status bitmap when an
         * update is pending or the city is missing. Errors, including OutOfMemoryError, are shown
         * as a toast.
         */
        public static void updateWidgetData(Context context, int appWidgetId, boolean newTime, boolean isCity) {
            try {
                int layoutId = ResourceIds.getLayoutResId(context, "app_widget_7");
                WidgetSettings clockWidgetSettings = WidgetStore.getWidgetSettings(appWidgetId, context);
                // Settings must exist for appWidgetId. updateWidget calls this only after
                // confirming they do.
                if (clockWidgetSettings.getUpdateState() != null) {
                    // isCity is passed on as createStatusBitmap's isWidget, so it picks a
                    // full-height bitmap over the strip.
                    setBitmapInViews(WidgetBitmaps.createStatusBitmap(context, true, isCity), context, appWidgetId, layoutId);
                    return;
                }
                WeatherData todaysWeatherData = SavedCities.loadCity(clockWidgetSettings.getCityId(), context);
                if (todaysWeatherData == null) {
                    setBitmapInViews(WidgetBitmaps.createStatusBitmap(context, false, isCity), context, appWidgetId, layoutId);
                    return;
                } else {
                    // A null bitmap and null canvas select the six-bitmap RemoteViews mode.
                    // isRealBitmap true has no effect there, because that step needs a canvas.
                    W7.drawWidget(newTime, true, context, appWidgetId, null, null, WeatherWidgetProvider.getScaleFactor(context, 336.0f), todaysWeatherData);
                }
            } catch (OutOfMemoryError e) {
                DialogHelper.showToast(context, "Normal e:" + e.getMessage());
            } catch (Exception e2) {
                DialogHelper.showToast(context, "Normal e:" + e2.getMessage());
            }
        }
    }
}
