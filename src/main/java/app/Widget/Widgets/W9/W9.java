/*
 * Drives a home-screen weather widget: it decides what each widget instance shows and which
 * broadcast each of its three tap areas (left-up, right-up and down) sends. Refreshes run from
 * onRefresh into updateViews, which first pushes the base views with tap actions and alpha, then
 * either a centred message bitmap or the full drawing from drawWidget. drawWidget either pushes
 * the background and forecast bitmaps to the widget in separate updates or draws both onto a
 * caller's canvas, as for the preview. Message bitmaps go out through
 * WidgetUpdater.pushDataBitmap, which rebinds the tap areas to the null-city broadcast. Widget
 * settings and saved cities are read from storage each time, so no state is kept between calls.
 */
package app.Widget.Widgets.W9;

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
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.RemoteViews;

import app.RootActivity;
import app.ResourceIds;
import app.WeatherApp;
import app.Widget.Widgets.WeatherWidgetProvider;
import app.Widget.Widgets.render.ColorPicker.BackgroundRenderer;
import app.Widget.Widgets.render.ColorPicker.ForecastRenderer;
import app.Widget.store.WidgetSettings;
import app.Widget.store.WidgetStore;
import app.Widget.config.WidgetConfigActivity;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter2;
import app.city.WeatherFormatter2.ShadowDrawer;
import app.util.WeatherUtils;

import java.util.ArrayList;

public class W9 extends WeatherWidgetProvider {
    /**
     * Used as the provider component when listing widget ids, to check that an id belongs to this
     * widget type, and as the target class of every broadcast intent built here.
     */
    static final Class widgetClass = W9.class;


    /**
     * Tap handler for widgets showing a message: it opens the main activity or falls back to
     * super.onConfigure. An invalid id or missing settings opens the app. With no city data,
     * configure runs only if the saved-city list is non-empty. With city data, any of the three
     * InfoLib results or a blocked app opens the app; otherwise configure runs.
     */
    @Override
    public void onActionNullCity(Context context, int widgetId) {
        final Intent intent = new Intent(context, RootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        WidgetSettings settings = WidgetStore.getWidgetSettings(widgetId, context);
        if (widgetId != -1 && settings != null ) {

            final WeatherData data = SavedCities.loadCity(settings.getCityId(), context);
            final ArrayList<SavedCities.CityEntry> list = SavedCities.loadCityList(context);
            // The stored city may be gone while other cities remain saved; configure then lets the
            // user pick one, and with no cities at all only the app can add one.
            if (data==null) {
                if (list!=null &&list.size ()>0) {
                    super.onConfigure(context, widgetId);
                } else {
                    context.startActivity(intent);
                }

            } else {
                InfoLib.init(context);
                String infoUrl = InfoLib.getUpdateUrl(data.getLatitude(), data.getLongitude(), context, SettingsStore.isAlerts(context), true);
                // Case-insensitive match against the three InfoLib values; a null URL skips all
                // three, so the app then opens only if WeatherApp reports it blocked.
                if( infoUrl != null && ( infoUrl.equalsIgnoreCase(InfoLib.upd()) || infoUrl.equalsIgnoreCase(InfoLib.sub()) || infoUrl.equalsIgnoreCase(InfoLib.cor()))) {
                    context.startActivity(intent);
                } else {
                    if (WeatherApp.isBlocked(context)) {
                        context.startActivity(intent);
                    } else {
                        super.onConfigure(context, widgetId);
                    }

                }
            }


        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Redraws every instance of this widget type; smallWidget is passed through to updateViews for
     * each id.
     */
    @Override
    public void onRefresh(Context context, boolean smallWidget) {

        try {//surround whole method

            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // Asks the manager for all ids bound to this provider class; ids stored under a
            // different widget class are then skipped by the check below.
            int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, widgetClass.getName()));

            if (ids != null) {
                for (int id : ids) {
                    if (!WidgetStore.isWidgetOfClass(context, id, widgetClass)) {
                        continue;
                    }
                    // The three flags start false and are reset to false on any failure (missing
                    // settings, missing city, InfoLib errors), so a broken widget still reaches
                    // updateViews and gets a message rather than being skipped.
                    boolean loading = false;
                    boolean sub = false;
                    boolean cor = false;
                    try {
                        WidgetSettings settings = WidgetStore.getWidgetSettings(id, context);
                        WeatherData data = SavedCities.loadCity(settings.getCityId(), context);
                        InfoLib.init(context);
                        // The same URL is compared three times; each flag is true only when the
                        // URL equals the matching InfoLib value ignoring case.
                        String infoUrl = InfoLib.getUpdateUrl(data.getLatitude(), data.getLongitude(), context, SettingsStore.isAlerts(context), true);
                        try {
                            if ( infoUrl != null ) {
                                loading = infoUrl.equalsIgnoreCase(InfoLib.upd());
                                try {
                                    sub = infoUrl.equalsIgnoreCase(InfoLib.sub());
                                    try {
                                        cor = infoUrl.equalsIgnoreCase(InfoLib.cor());
                                    } catch (Exception e) {
                                        cor = false;
                                    }
                                } catch (Exception e) {
                                    sub = false;
                                    cor = false;
                                }
                            }

                        } catch (Exception e) {
                            loading = false;
                            sub = false;
                            cor = false;
                        }
                    } catch (Exception e) {
                        loading=false;
                        sub=false;
                        cor=false;
                    }
                    // Runs once per widget id, outside the per-id try, so one failing widget does
                    // not stop the rest from updating.
                    updateViews(context, id, loading, sub, cor, smallWidget);


                }
            }
        } catch (OutOfMemoryError|Exception e){
        }
    }


    /**
     * Opens the main activity at the widget's city. The extra holds the city's 1-based position in
     * the saved list, or 0 when there are no settings or no match.
     */
    @Override
    public void onActionDown(Context context, int widgetId) {
        Intent intent = new Intent(context, RootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        WidgetSettings settings = WidgetStore.getWidgetSettings(widgetId, context);
        int position =0;
        if (widgetId != -1 && settings != null ) {
                String widgetCityId = settings.getCityId();
                // Positions count from 1 so that 0 can mean "not found". Example: list [A, current
                // location, B] with the widget's city id "location" gives 2.
                int i = 1;
                final ArrayList<SavedCities.CityEntry> cities = SavedCities.loadCityList(context);
                for (SavedCities.CityEntry city : cities != null ? cities : new ArrayList<SavedCities.CityEntry>()) {
                    String cityId = city.getCityId();
                    // Location entries are matched by the fixed id "location" rather than their
                    // stored id, the same value createPreviewBitmap uses to load such a city.
                    if (city.isLocation()) {
                        cityId = "location";
                    }
                    if (widgetCityId.equalsIgnoreCase(cityId)) {
                        position = i;
                        break;
                    }
                    i++;
                }

        }

        // When an activity instance is live, it is finished first and the new start is delayed by
        // 1000 ms on a Handler of the calling thread; otherwise the activity starts right away
        // with the same extra.
        RootActivity activity = WeatherApp.activity();
        if (activity != null) {
            activity.finish();
            final int index = position;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent.putExtra("key_IntentForecast", index);
                    context.startActivity(intent);
                }
            }, 1000);

        } else {
            intent.putExtra("key_IntentForecast", position);
            context.startActivity(intent);
        }

    }

    /**
     * Right-up tap: only instances of this widget type are updated; every error, including
     * OutOfMemoryError, is swallowed.
     */
    @Override
    public void onActionRightUp(Context context, int widgetId) {
        try {//surround whole method

            if (WidgetStore.isWidgetOfClass(context, widgetId, widgetClass)) {

                WidgetUpdater.updateWidgetData(context, widgetId);

            }
        } catch (OutOfMemoryError|Exception e){
        }
    }





    /**
     * Builds the widget for one id in two pushes: first the base views with config tap actions and
     * background alpha, then either a message bitmap or the full drawing. Checks run in a fixed
     * order, so missing settings beat a blocked app, which beats missing data, then loading, then
     * sub, then cor.
     */
    public static void updateViews(final Context context, int widgetId, boolean loading, boolean sub, boolean cor, boolean smallWidget) {
        try {
            final WidgetSettings settings = WidgetStore.getWidgetSettings(widgetId, context);
            // Settings are read before this check, so for id -1 nothing is pushed at all.
            if (widgetId == -1) {
                return;
            }
            final int layoutId = ResourceIds.getLayoutResId(context, "app_widget_9");
            RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
            ClickBinder.bindConfigClicks(context, widgetId, views);

            // 128 is the alpha used when no settings exist; otherwise the stored alpha is applied
            // to the "bg" view.
            int widgetAlpha = 128;
            if (settings != null) {
                widgetAlpha = settings.getAlpha();
            }
            int bgId = ResourceIds.getIdResId(context, "bg");
            views.setInt(bgId, "setAlpha", widgetAlpha);

            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // This first push shows the base layout even when the following step returns early or
            // fails.
            widgetManager.updateAppWidget(widgetId, views);

            // pushDataBitmap rebinds all three tap areas to the null-city action, so each message
            // state taps through to onActionNullCity.
            if (settings == null) {
                WidgetUpdater.pushDataBitmap(WidgetBitmaps.createMessageBitmap(context, false), context, widgetId, layoutId);
                return;
            } else {
                if (WeatherApp.isBlocked(context)) {
                    WidgetUpdater.pushDataBitmap(WidgetBitmaps.drawMessageBitmap(context, false, false, false, true), context, widgetId, layoutId);
                    return;
                } else {

                    WeatherData data = SavedCities.loadCity(settings.getCityId(), context);
                    if (data == null) {
                        WidgetUpdater.pushDataBitmap(WidgetBitmaps.createMessageBitmap(context, false), context, widgetId, layoutId);
                        return;
                    } else {
                        if (loading) {
                            WidgetUpdater.pushDataBitmap(WidgetBitmaps.createMessageBitmap(context, true), context, widgetId, layoutId);
                            return;
                        } else {
                            if (sub) {
                                WidgetUpdater.pushDataBitmap(WidgetBitmaps.createMessageBitmap(context, true, true, false), context, widgetId, layoutId);
                                return;
                            } else {
                                if (cor) {
                                    WidgetUpdater.pushDataBitmap(WidgetBitmaps.createMessageBitmap(context, true, false, true), context, widgetId, layoutId);
                                    return;
                                } else {

                                    // Without a usable network the drawing is always made with
                                    // smallWidget false; only with a network does the caller's
                                    // value pass through.
                                    boolean hasNetwork = WeatherUtils.hasUsableNetwork(context);
                                    if (!hasNetwork) {
                                        WidgetUpdater.updateWidgetWithFlag(context, widgetId, false);
                                    } else {
                                        WidgetUpdater.updateWidgetWithFlag(context, widgetId, smallWidget);

                                    }
                                }

                            }
                        }
                    }

                }
            }
        } catch (Exception e) {}
    }


    /**
     * Draws the widget in one of two ways. With a null canvas it renders the background and
     * forecast into their own bitmaps and pushes each one to the widget. With a canvas it draws
     * both onto the caller's bitmap. onlyBg with a canvas first clears it and draws the shadow
     * frame.
     */
    public static void drawWidget(boolean smallWidget, boolean onlyBg, Context context, int widgetId, Bitmap bitmap, Canvas canvas, float scale, WeatherData data) {

        try {//surround whole method
            final WidgetSettings settings = WidgetStore.getWidgetSettings(widgetId, context);

            // The frame is 336 x 229 units times scale with an 18-unit corner, e.g. scale 2 gives
            // 672 x 458 px and 36, drawn with the widget's stored alpha. Settings must exist here,
            // so id -1 with onlyBg would fail and be caught below.
            if (onlyBg && canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                ShadowDrawer.drawSimpleShadow(context, canvas, (int) (336.0F * scale), (int) (229.0F * scale), (int) (18.0F * scale), settings.getAlpha());
            }

            // Three separate updateAppWidget calls follow: background into data_0, forecast into
            // data_1, then tap actions and alpha. Each uses a fresh RemoteViews, so each carries
            // only its own changes.
            if (canvas == null) {
                final int layoutId = ResourceIds.getLayoutResId(context, "app_widget_9");
                final int idData0 = ResourceIds.getIdResId(context, "data_0");
                final int idData1 = ResourceIds.getIdResId(context, "data_1");

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                if (appWidgetManager == null) {
                    return;
                }
                RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
                int id = ResourceIds.getIdResId(context, "bg");
                views.setViewVisibility(id, View.VISIBLE);
                Bitmap bgBitmap1 = BackgroundRenderer.createBitmap(scale);
                Canvas bgCanvas1 = null;
                if (bgBitmap1 != null) {
                    bgCanvas1 = new Canvas(bgBitmap1);
                }
                BackgroundRenderer.drawBackground(context, widgetId, bgBitmap1, bgCanvas1, scale, data, smallWidget, 0);
                views.setImageViewBitmap(idData0, null);
                views.setImageViewBitmap(idData0, bgBitmap1);
                appWidgetManager.updateAppWidget(widgetId, views);
                // Recycled right after updateAppWidget has received the views, so this bitmap is
                // freed before the forecast bitmap is allocated.
                bgBitmap1.recycle();

                views = new RemoteViews(context.getPackageName(), layoutId);

                Bitmap temperatureBitmapLarge = ForecastRenderer.createBitmap(scale, true);
                Canvas temperatureCanvasLarge = null;
                if (temperatureBitmapLarge != null) {
                    temperatureCanvasLarge = new Canvas(temperatureBitmapLarge);
                }
                ForecastRenderer.drawForecast(context, widgetId, temperatureBitmapLarge, temperatureCanvasLarge, scale, data, smallWidget, 0, true, false);
                views.setImageViewBitmap(idData1, null);
                views.setImageViewBitmap(idData1, temperatureBitmapLarge);
                appWidgetManager.updateAppWidget(widgetId, views);
                temperatureBitmapLarge.recycle();
                views = new RemoteViews(context.getPackageName(), layoutId);
                ClickBinder.bindConfigClicks(context, widgetId, views);
                // The final push restores the config tap actions, replacing the null-city actions
                // left by any earlier message bitmap.
                if (settings != null) {
                    views.setInt(ResourceIds.getIdResId(context, "bg"), "setAlpha", settings.getAlpha());
                }
                appWidgetManager.updateAppWidget(widgetId, views);

                return;
            } else {
                // Canvas path used for the preview: the background and forecast share the caller's
                // bitmap.
                BackgroundRenderer.drawBackground(context, widgetId, bitmap, canvas, scale, data, smallWidget, 0);
                // The forecast is drawn with a vertical offset of 185 - 90 = 95, while the pushed
                // path above draws it at offset 0 in its own image view.
                ForecastRenderer.drawForecast(context, widgetId, bitmap, canvas, scale, data, smallWidget, 185 - 90, true, false);

            }
        } catch (OutOfMemoryError|Exception e){

        }
    }


    /**
     * Helpers that decide between a message and a real update for one widget, and that push
     * message bitmaps.
     */
    public static class WidgetUpdater {
        /**
         * Right-up handler: a non-null update state shows the loading message; missing city data
         * shows the error message. Otherwise it hands the city to pushLocationUpdate and draws
         * nothing itself.
         */
        public static void updateWidgetData(final Context context, int widgetId) {
            try {
                int layoutId = ResourceIds.getLayoutResId(context, "app_widget_9");

                WidgetSettings settings = WidgetStore.getWidgetSettings(widgetId, context);
                if (widgetId == -1 || settings == null) {
                    return;
                }
                if (settings.getUpdateState() != null) {
                    pushDataBitmap(WidgetBitmaps.createMessageBitmap(context, true), context, widgetId, layoutId);
                    return;
                }
                WeatherData data = SavedCities.loadCity(settings.getCityId(), context);
                if (data == null) {
                    pushDataBitmap(WidgetBitmaps.createMessageBitmap(context, false), context, widgetId, layoutId);
                    return;
                }
                WeatherWidgetProvider.pushLocationUpdate(context, data);

            } catch (OutOfMemoryError | Exception ignored){

            }
        }


        /**
         * Same state checks as updateWidgetData, then a full draw. Settings must be non-null; a
         * null would throw and be swallowed, leaving the widget as it was.
         */
        public static void updateWidgetWithFlag(final Context context, int widgetId, boolean smallWidget) {
            try {
                int layoutId = ResourceIds.getLayoutResId(context, "app_widget_9");

                WidgetSettings settings = WidgetStore.getWidgetSettings(widgetId, context);
                if (settings.getUpdateState() != null) {
                    pushDataBitmap(WidgetBitmaps.createMessageBitmap(context, true), context, widgetId, layoutId);
                    return;
                }
                WeatherData data = SavedCities.loadCity(settings.getCityId(), context);
                if (data == null) {
                    pushDataBitmap(WidgetBitmaps.createMessageBitmap(context, false), context, widgetId, layoutId);
                    return;
                }

                // The scale comes from the widget's 336-unit design width, so every size drawn is
                // expressed in those units.
                float scale = WeatherWidgetProvider.getScaleFactor(context, 336.0F);

                // Passes a null canvas, so drawWidget takes its pushing path and onlyBg has no
                // effect.
                W9.drawWidget(smallWidget, true, context, widgetId, null, null, scale, data);

            } catch (OutOfMemoryError| Exception ignored){
                //ignore
            }
        }

        /**
         * Shows one bitmap in data_1 with data_0 cleared, then pushes it through bindClickActions
         * with smallWidget true, so all three tap areas send the null-city action. A null bitmap,
         * for example from a failed allocation, leaves the widget unchanged.
         */
        public static void pushDataBitmap(Bitmap bitmap, Context context, int widgetId, int layoutId) {
            if (bitmap == null) {
                return;
            }
            try {
                int idData0 = ResourceIds.getIdResId(context, "data_0");
                int idData1 = ResourceIds.getIdResId(context, "data_1");
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                if (appWidgetManager == null) {
                    return;
                }
                RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
                views.setImageViewBitmap(idData0, null);
                views.setImageViewBitmap(idData1, null);
                // data_1 is set to null first and then to the bitmap; both actions are recorded on
                // the same views.
                views.setImageViewBitmap(idData1, bitmap);
                // binding the click actions also pushes the views to the widget
                ClickBinder.bindClickActions(context, widgetId, true, views);

                // The bitmap is recycled here, so callers must not reuse it after this call.
                bitmap.recycle();
            } catch (OutOfMemoryError | Exception e) {
                // ignore
            }
        }
    }

    /**
     * Builders for off-screen bitmaps: message cards, the configuration preview and a plain shadow
     * background.
     */
    public static class WidgetBitmaps {

        public static Bitmap createMessageBitmap(Context context, boolean loading) {
            return createMessageBitmap(context, loading, false, false);
        }


        /**
         * app_running is always false on this path; only updateViews asks drawMessageBitmap for
         * the blocked message directly.
         */
        public static Bitmap createMessageBitmap(Context context, boolean loading, boolean subscribe, boolean corrupt) {
            return drawMessageBitmap(context, loading, subscribe, corrupt, false);
        }


        /**
         * Preview for the configuration screen, using the city at the static
         * WidgetConfigActivity.widgetIndex. An index outside the saved list, a missing list or
         * missing city data gives the error message instead.
         */
        public static Bitmap createPreviewBitmap(Context context) {
            try {//surround whole method


                WeatherData data = null;
                // The index is checked to be non-negative and smaller than the list size before
                // get, so an unset or stale index cannot throw.
                final int widgetIndex = WidgetConfigActivity.widgetIndex;
                ArrayList<SavedCities.CityEntry> list = SavedCities.loadCityList(context);
                if (list != null && widgetIndex >= 0 && list.size() > widgetIndex) {
                    SavedCities.CityEntry entry = list.get(widgetIndex);
                    String cityId = entry.getCityId();
                    if (entry.isLocation()) {
                        cityId = "location";
                    }
                    data = SavedCities.loadCity(cityId, context);

                }


                if (data == null) {

                    return createMessageBitmap(context, false);
                }

                float scale = WeatherWidgetProvider.getScaleFactor(context, 336.0F);

                // Full-size 336 x 229 units in ARGB_4444. Id -1 and a real canvas make drawWidget
                // draw straight into this bitmap without pushing anything. Only OutOfMemoryError
                // is caught here; other exceptions reach the caller.
                Bitmap bitmap = Bitmap.createBitmap((int) (336.0F * scale), (int) (229.0F * scale), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                W9.drawWidget(false, false, context, -1, bitmap, canvas, scale, data);

                return bitmap;

            } catch (OutOfMemoryError e) {

                return null;
            }


        }

        /**
         * Draws one centred message onto a forecast-sized bitmap. Later flags override earlier
         * text, so priority is app_running over corrupt over subscribe over loading over the
         * default error text. For example, loading and subscribe both true give the key_widget_sub
         * text. Returns null on any failure.
         */
        public static Bitmap drawMessageBitmap(Context context, boolean loading, boolean subscribe, boolean corrupt, boolean app_running) {
            try {//surround whole method
                float scale = WeatherWidgetProvider.getScaleFactor(context, 336.0F);

                int expectedWidth = (int) (336.0F * scale);
                // Centring uses a 336 x 133 unit box, not the full 229-unit widget height.
                int expectedHeight = (int) (133 * scale);

                Bitmap messageBitmap = ForecastRenderer.createBitmap(scale, true);
                //noinspection UnnecessaryLocalVariable
                Bitmap bmpBg = messageBitmap;
                Canvas canvas = new Canvas(messageBitmap);
                Typeface typeFaceCond = FontLoader.getRegularFont(context);


                TextPaint tpCond = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                tpCond.setStyle(Paint.Style.FILL);
                tpCond.setTypeface(typeFaceCond);


                String str1 = context.getResources().getString(ResourceIds.getStringResId(context, "widget_error_text"));
                tpCond.setColor(Color.parseColor("#FFFFFF"));

                float largeFontSize = 13 * scale;

                tpCond.setTextSize(largeFontSize);
                // Each branch resets the same 13-unit size, so every message uses one font size
                // whichever flag wins.
                if (loading) {
                    str1 = context.getResources().getString(ResourceIds.getStringResId(context, "widget_update_text"));
                    str1 = WeatherFormatter2.quoteAppName(str1, context);
                    tpCond.setTextSize(largeFontSize);
                }
                if (subscribe) {
                    str1 = context.getResources().getString(ResourceIds.getStringResId(context, "key_widget_sub"));
                    str1 = WeatherFormatter2.quoteAppName(str1, context);
                    tpCond.setTextSize(largeFontSize);
                }
                if (corrupt) {
                    str1 = context.getResources().getString(ResourceIds.getStringResId(context, "key_reload"));
                    str1 = WeatherFormatter2.quoteAppName(str1, context);
                    tpCond.setTextSize(largeFontSize);
                }
                // The blocked text comes from WeatherApp as-is and, unlike the other messages, is
                // not passed through quoteAppName.
                if (app_running) {
                    str1 = WeatherApp.getBlockedMessage(context);
                    tpCond.setTextSize(largeFontSize);
                }
                // Wrap width leaves 10 units of margin, 5 per side after centring. Example with
                // scale 1.5: box 504 x 199 px (133 x 1.5 = 199.5, truncated) and wrap width 504 -
                // 15 = 489 px.
                final StaticLayout mTextLayout = new StaticLayout(str1, tpCond, expectedWidth - (int) (scale * 10.0F), Layout.Alignment.ALIGN_CENTER, 1, 1, false);
                int textHeight = mTextLayout.getHeight();
                // getWidth returns the wrap width, so xPos is just half the margin: (504 - 489) /
                // 2 = 7. With a 60 px text block, yPos = (199 - 60) / 2 = 69.
                int xPos = (expectedWidth - mTextLayout.getWidth()) / 2 - 0;
                int yPos = (expectedHeight - textHeight) / 2 - 0;

                canvas.save();
                canvas.translate(xPos, yPos);
                mTextLayout.draw(canvas);
                canvas.restore();


                return bmpBg;
            } catch (OutOfMemoryError | Exception e) {
                return null;
            }
        }

        /**
         * Transparent full-size bitmap with only the shadow frame. Unlike drawWidget it uses alpha
         * 255 instead of the stored widget alpha. Returns null if allocation runs out of memory.
         */
        public static Bitmap createBackgroundBitmap(Context context) {
            try {
                float scale = WeatherWidgetProvider.getScaleFactor(context, 336.0F);

                int btmpWidth = (int) (336.0F * scale);
                int btmpHeight = (int) (229 * scale);
                Bitmap bmpBg = Bitmap.createBitmap(btmpWidth, btmpHeight,
                        Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bmpBg);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


                // Same 18-unit corner as the onlyBg path in drawWidget.
                ShadowDrawer.drawSimpleShadow(context, canvas, btmpWidth, btmpHeight, (int) (18 * scale), 255);

                return bmpBg;
            } catch (OutOfMemoryError e) {

                return null;
            }

        }


    }

    /**
     * Binds the three tap areas to per-widget broadcasts sent to this provider class.
     */
    public static class ClickBinder {
        /**
         * Resets the three tap areas and, when smallWidget is true, points all of them at the
         * null-city action, then pushes the views itself. Passing null views starts from a fresh
         * copy of the layout.
         */
        static void bindClickActions(Context context, int widgetId, boolean smallWidget, RemoteViews views) {
            try {//surround whole method

                int leftUp = ResourceIds.getIdResId(context, "image_lu");
                int RightUp = ResourceIds.getIdResId(context, "image_ru");
                int DownId = ResourceIds.getIdResId(context, "image_d");

                final int layoutId = ResourceIds.getLayoutResId(context, "app_widget_9");



                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                if (appWidgetManager == null) {
                    return;
                }
                if (views == null) {
                    views = new RemoteViews(context.getPackageName(), layoutId);
                }
                // Clearing the click intents and border drawables first means that with
                // smallWidget false the areas end up with no action and no border.
                views.setOnClickPendingIntent(leftUp, null);
                views.setOnClickPendingIntent(RightUp, null);
                views.setOnClickPendingIntent(DownId, null);

                views.setInt(ResourceIds.getIdResId(context, "image_lu"), "setBackgroundResource", 0);
                views.setInt(ResourceIds.getIdResId(context, "image_ru"), "setBackgroundResource", 0);
                views.setInt(ResourceIds.getIdResId(context, "image_d"), "setBackgroundResource", 0);


                // Every PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT. Intents
                // that differ in action are not equal, so the widget id in the action string keeps
                // one widget's intents from replacing another's.
                if (smallWidget) {
                    final Intent nullIntent = new Intent(context, widgetClass);
                    nullIntent.setAction("com.deluxeware.weathernow.actionnullcity_" + widgetId);
                    PendingIntent actionNullCityPendingIntent = PendingIntent.getBroadcast(context, 0, nullIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    views.setOnClickPendingIntent(leftUp, actionNullCityPendingIntent);
                    views.setOnClickPendingIntent(RightUp, actionNullCityPendingIntent);
                    views.setOnClickPendingIntent(DownId, actionNullCityPendingIntent);
                }
                // This push is what makes a message bitmap from pushDataBitmap visible.
                appWidgetManager.updateAppWidget(widgetId, views);

            } catch (OutOfMemoryError | Exception e) {
                //ignore
            }
        }


        /**
         * Gives the left-up area the config action, right-up the rightup action and down the down
         * action, each with its border drawable. views must be non-null, and nothing is pushed
         * here; callers send the views afterwards.
         */
        public static void bindConfigClicks(Context context, int widgetId, RemoteViews views) {
            try {//surround whole method


                //noinspection ConstantConditions
                int leftUp = ResourceIds.getIdResId(context, "image_lu");
                //noinspection ConstantConditions
                int RightUp = ResourceIds.getIdResId(context, "image_ru");
                //noinspection ConstantConditions
                int DownId = ResourceIds.getIdResId(context, "image_d");



                // The widget id is appended to each action string, so every widget instance gets
                // its own broadcast and PendingIntent.
                final Intent configIntent = new Intent(context, widgetClass);
                configIntent.setAction("com.deluxeware.weathernow.actionconfig_" + widgetId);
                PendingIntent configPendingIntent = PendingIntent.getBroadcast(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                //noinspection ConstantConditions
                views.setInt(leftUp, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_left"));
                views.setOnClickPendingIntent(leftUp, configPendingIntent);


                final Intent updateIntent = new Intent(context, widgetClass);
                updateIntent.setAction("com.deluxeware.weathernow.actionrightup_" + widgetId);
                PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The down area reuses the right-hand border drawable.
                views.setInt(RightUp, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_right"));
                views.setOnClickPendingIntent(RightUp, updatePendingIntent);

                final Intent configIntentDown = new Intent(context, widgetClass);
                configIntentDown.setAction("com.deluxeware.weathernow.actiondown_" + widgetId);
                PendingIntent configPendingIntentDown = PendingIntent.getBroadcast(context, 0, configIntentDown, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setInt(DownId, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_right"));
                views.setOnClickPendingIntent(DownId, configPendingIntentDown);


            } catch (OutOfMemoryError | Exception e) {
                //ignore
            }


        }
    }
}
