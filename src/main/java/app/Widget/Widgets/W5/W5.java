/*
 * Drives a home-screen weather widget that shows a background and forecast image for one saved
 * city, plus three tap targets. Taps arrive as broadcasts whose action carries the widget id, and
 * the action handlers answer them by opening the main activity, calling the inherited onConfigure,
 * or refreshing the widget. Refresh work flows through renderViews, which sends base views with
 * tap targets and background alpha, then picks one state image by priority or calls
 * WidgetUpdater.updateWidgetWithState, which renders the weather through drawWidget. WidgetBitmaps
 * builds the message and preview images, WidgetClickBinder wires the tap targets, and
 * WidgetUpdater sends finished images to the widget manager. Settings, city lists and city data
 * are read from the stores inside each method that needs them.
 */
package app.Widget.Widgets.W5;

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
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.RemoteViews;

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
import java.util.Iterator;

public class W5 extends WeatherWidgetProvider {

   /**
    * Used both to look up this provider's widget ids and as the broadcast target of every click
    * intent, so the tap actions come back to this class.
    */
   static final Class widgetClass = W5.class;

   /**
    * Handles a tap on the null-city action. It calls the inherited onConfigure only in two cases:
    * the widget's city has no data but other cities are saved, or the city has data, none of the
    * three service states match and the app is not blocked. Every other path opens the main
    * activity. For example, a widget whose city data is gone while two cities remain saved goes to
    * onConfigure.
    */
   @Override
   public void onActionNullCity(Context context, int widget) {
      Intent i = new Intent(context, RootActivity.class);
      // NEW_TASK is required when starting an activity from a non-activity context; CLEAR_TOP
      // drops anything stacked above an existing RootActivity.
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      WidgetSettings settings = WidgetStore.getWidgetSettings(widget, context);
      if (widget != -1 && settings != null) {
         String cityId = settings.getCityId();
         WeatherData wd = SavedCities.loadCity(cityId, context);
         ArrayList<SavedCities.CityEntry> list = SavedCities.loadCityList(context);
         if (wd == null) {
            if (list != null && list.size() > 0) {
               super.onConfigure(context, widget);
            }

            else {
               context.startActivity(i);
            }
         }

         else {
            boolean updateInProgress = false;
            boolean subscribtionInProgress = false;
            boolean corsInProgress = false;
            InfoLib.init(context);
            // The returned string is compared, ignoring case, with InfoLib.upd(), sub() and cor();
            // a null result leaves all three flags false.
            String curs = InfoLib.getUpdateUrl(wd.getLatitude(), wd.getLongitude(), context, SettingsStore.isAlerts(context), true);
            if (curs != null) {
               boolean matches = curs.equalsIgnoreCase(InfoLib.upd());
               updateInProgress = matches;
               matches = curs.equalsIgnoreCase(InfoLib.sub());
               subscribtionInProgress = matches;
               matches = curs.equalsIgnoreCase(InfoLib.cor());
               corsInProgress = matches;
            }

            // Each matching state leads to the main activity, checked in this order; only when
            // none matches does the blocked check decide between the activity and onConfigure.
            if (updateInProgress) {
               context.startActivity(i);
            }

            else if (subscribtionInProgress) {
               context.startActivity(i);
            }

            else if (corsInProgress) {
               context.startActivity(i);
            }

            else {
               boolean paused = WeatherApp.isBlocked(context);
               if (paused) {
                  context.startActivity(i);
               } else {
                  super.onConfigure(context, widget);
               }
            }
         }
      } else {
         context.startActivity(i);
      }

   }

   /**
    * Re-renders every widget bound to this provider. For each id it derives the three state flags
    * from the widget's city, then calls renderViews with forward as its refresh argument.
    */
   @Override
   public void onRefresh(Context context, boolean forward)  {
      // One catch covers the whole loop, so an exception or OutOfMemoryError while rendering one
      // widget stops the remaining ids from being refreshed.
      try {
         AppWidgetManager manager = AppWidgetManager.getInstance(context);
         int[] ids = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), widgetClass.getName()));
         int len = ids.length;

         for(int i = 0; i < len; ++i) {
            int widget = ids[i];
            // Ids are filtered again through the store, so an id that the store does not link to
            // this class is skipped.
            if (WidgetStore.isWidgetOfClass(context, widget, widgetClass)) {
               boolean updateInProgress = false;
               boolean subscribtionInProgress = false;
               boolean corsInProgress = false;

               // Failures while reading settings, city data or the service state are swallowed
               // here, so the widget is still rendered with whatever flags were set, false by
               // default.
               try {
                  WidgetSettings settings = WidgetStore.getWidgetSettings(widget, context);
                  if (settings != null) {
                     String cityId = settings.getCityId();
                     WeatherData wd = SavedCities.loadCity(cityId, context);
                     InfoLib.init(context);
                     String curs = InfoLib.getUpdateUrl(wd.getLatitude(), wd.getLongitude(), context, SettingsStore.isAlerts(context), true);
                     if (curs != null) {
                        updateInProgress = curs.equalsIgnoreCase(InfoLib.upd());
                        subscribtionInProgress = curs.equalsIgnoreCase(InfoLib.sub());
                        corsInProgress = curs.equalsIgnoreCase(InfoLib.cor());
                     }
                  }
               } catch (Exception e) {
               }

               renderViews(context, widget, updateInProgress, subscribtionInProgress, corsInProgress, forward);
            }
         }
      } catch (Exception | OutOfMemoryError e) {
      }

   }

   /**
    * Opens the main activity on the forecast for this widget's city. The "key_IntentForecast"
    * extra is the city's 1-based position in the saved list, or 0 when the id is -1, settings are
    * missing or no entry matches.
    */
   @Override
   public void onActionDown(final Context context, final int widget) {
      final Intent i = new Intent(context, RootActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      WidgetSettings settings = WidgetStore.getWidgetSettings(widget, context);
      int position = 0;
      if (widget != -1 && settings != null) {
         String cityId = settings.getCityId();
         // Counting starts at 1 and advances in the loop's update step, so with saved entries A,
         // current location, B, a widget set to "location" gets position 2.
         int index = 1;

         SavedCities.CityEntry e;
         for(Iterator<SavedCities.CityEntry> iterator = SavedCities.loadCityList(context).iterator(); iterator.hasNext(); ++index) {
            e = (SavedCities.CityEntry)iterator.next();
            String id = e.getCityId();
            // the current-location entry is stored under the fixed id "location"
            if (e.isLocation()) {
               id = "location";
            }

            // The match ignores case, and the break keeps the first matching entry.
            if (cityId.equalsIgnoreCase(id)) {
               position = index;
               break;
            }
         }
      }

      RootActivity activity = WeatherApp.activity();
      // position is copied into a final local so the anonymous Runnable can capture it.
      final int finalPosition = position;
      // When an activity is already running it is finished first and the restart is delayed by one
      // second through a Handler on the calling thread's looper; otherwise the activity starts at
      // once.
      if (activity != null) {
         activity.finish();
         (new Handler()).postDelayed(new Runnable() {
            public void run() {
               i.putExtra("key_IntentForecast", finalPosition);
               context.startActivity(i);
            }
         }, 1000L);
      } else {
         i.putExtra("key_IntentForecast", finalPosition);
         context.startActivity(i);
      }

   }

   /**
    * Right-up tap: for widgets the store links to this class it hands off to
    * WidgetUpdater.updateWidget, and any failure is swallowed.
    */
   @Override
   public void onActionRightUp(Context context, int widget)  {
      try {
         if (WidgetStore.isWidgetOfClass(context, widget, widgetClass)) {
            WidgetUpdater.updateWidget(context, widget);
         }
      } catch (Exception | OutOfMemoryError e) {
      }

   }

   /**
    * Rebuilds one widget's views. It sends a fresh layout with tap targets and background alpha,
    * then picks the data image by this priority: missing settings show the error text, a blocked
    * app shows the block message, missing city data shows the error text, then the update,
    * subscription and reload flags in that order, then a missing network, and finally a full
    * weather render.
    */
   public static void renderViews(Context context, int widget, boolean updateInProgress, boolean subscribtionInProgress, boolean corsInProgress, boolean refresh) {
      try {
         WidgetSettings settings = WidgetStore.getWidgetSettings(widget, context);
         // Settings are read before this check, so id -1 still costs one store read, but nothing
         // is drawn.
         if (widget == -1) {
            return;
         }

         int layoutRID = ResourceIds.getLayoutResId(context, "app_widget_5");
         RemoteViews views = new RemoteViews(context.getPackageName(), layoutRID);
         WidgetClickBinder.bindClickIntents(context, widget, views);
         // 128 is the fallback alpha when no settings exist, about half opacity on the 0 to 255
         // scale.
         int alpha = 128;
         if (settings != null) {
            alpha = settings.getAlpha();
         }

         views.setInt(ResourceIds.getIdResId(context, "bg"), "setAlpha", alpha);
         // The base layout is sent before any state check; each branch below then sends its own
         // views.
         AppWidgetManager.getInstance(context).updateAppWidget(widget, views);
         if (settings == null) {
            Bitmap uh = WidgetBitmaps.createBitmap(context, false);
            WidgetUpdater.updateDataImage(uh, context, widget, layoutRID);
            return;
         }

         if (WeatherApp.isBlocked(context)) {
            Bitmap uh = WidgetBitmaps.createMessageBitmap(context, false, false, false, true);
            WidgetUpdater.updateDataImage(uh, context, widget, layoutRID);
            return;
         }

         WeatherData wd = SavedCities.loadCity(settings.getCityId(), context);
         if (wd == null) {
            Bitmap uh = WidgetBitmaps.createBitmap(context, false);
            WidgetUpdater.updateDataImage(uh, context, widget, layoutRID);
            return;
         }

         if (updateInProgress) {
            Bitmap uh = WidgetBitmaps.createBitmap(context, true);
            WidgetUpdater.updateDataImage(uh, context, widget, layoutRID);
            return;
         }

         if (subscribtionInProgress) {
            Bitmap uh = WidgetBitmaps.createBitmapWithFlags(context, true, true, false);
            WidgetUpdater.updateDataImage(uh, context, widget, layoutRID);
            return;
         }

         if (corsInProgress) {
            Bitmap uh = WidgetBitmaps.createBitmapWithFlags(context, true, false, true);
            WidgetUpdater.updateDataImage(uh, context, widget, layoutRID);
            return;
         }

         boolean connection = WeatherUtils.hasUsableNetwork(context);
         // Without a usable network the full render still runs, but with refresh forced to false.
         if (!connection) {
            WidgetUpdater.updateWidgetWithState(context, widget, false);
            return;
         }

         WidgetUpdater.updateWidgetWithState(context, widget, refresh);
      } catch (Exception e) {
      }

   }

   /**
    * Draws the weather for one city. With a canvas it paints background and forecast onto the
    * given surface, which is how previews are built. Without one it renders background and
    * forecast into separate bitmaps and sends them, then the tap targets and alpha, as three
    * widget updates.
    */
   public static void drawWidget(boolean refresh, boolean state, Context context, int widget, Bitmap surface, Canvas canvas, float scale, WeatherData wd) {
      try {
         WidgetSettings settings = WidgetStore.getWidgetSettings(widget, context);
         // The shadow is drawn only when state is true and a canvas exists; at scale 1.5 it spans
         // 504 by 343 pixels (229 × 1.5 = 343.5 truncates to 343) with an offset of 27.
         if (state && canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            int width = (int)(scale * 336.0F);
            int height = (int)(scale * 229.0F);
            int offset = (int)(scale * 18.0F);
            WeatherFormatter2.ShadowDrawer.drawSimpleShadow(context, canvas, width, height, offset, settings.getAlpha());
         }

         if (canvas == null) {
            int layoutRID = ResourceIds.getLayoutResId(context, "app_widget_5");
            int data_layout_0RID = ResourceIds.getIdResId(context, "data_0");
            int data_layout_1RID = ResourceIds.getIdResId(context, "data_1");
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            if (manager == null) {
               return;
            }

            RemoteViews views = new RemoteViews(context.getPackageName(), layoutRID);
            // The value 0 is View.VISIBLE.
            views.setViewVisibility(ResourceIds.getIdResId(context, "bg"), 0);
            Bitmap bgBitmap = ColorPicker.BackgroundRenderer.createBitmap(scale);
            Canvas c = bgBitmap != null ? new Canvas(bgBitmap) : null;
            ColorPicker.BackgroundRenderer.drawBackground(context, widget, bgBitmap, c, scale, wd, refresh, 0.0F);
            // Each image view is cleared and then given the new bitmap within the same
            // RemoteViews.
            views.setImageViewBitmap(data_layout_0RID, null);
            views.setImageViewBitmap(data_layout_0RID, bgBitmap);
            manager.updateAppWidget(widget, views);
            // The bitmap is recycled right after its update is sent, and a new RemoteViews is made
            // for the next step, so each of the first two updates carries one image.
            bgBitmap.recycle();
            views = new RemoteViews(context.getPackageName(), layoutRID);
            Bitmap forecastBitmap = ColorPicker.ForecastRenderer.createBitmap(scale, true);
            Canvas c1 = forecastBitmap != null ? new Canvas(forecastBitmap) : null;
            ColorPicker.ForecastRenderer.drawForecast(context, widget, forecastBitmap, c1, scale, wd, refresh, 0.0F, true, true);
            views.setImageViewBitmap(data_layout_1RID, null);
            views.setImageViewBitmap(data_layout_1RID, forecastBitmap);
            manager.updateAppWidget(widget, views);
            forecastBitmap.recycle();
            views = new RemoteViews(context.getPackageName(), layoutRID);
            // The third update restores the tap targets and, when settings exist, the background
            // alpha.
            WidgetClickBinder.bindClickIntents(context, widget, views);
            if (settings != null) {
               views.setInt(ResourceIds.getIdResId(context, "bg"), "setAlpha", settings.getAlpha());
            }

            manager.updateAppWidget(widget, views);
         } else {
            // On a shared canvas both layers go onto one surface; the forecast gets 95 as its last
            // float argument, where the standalone path passes 0.
            ColorPicker.BackgroundRenderer.drawBackground(context, widget, surface, canvas, scale, wd, refresh, 0.0F);
            ColorPicker.ForecastRenderer.drawForecast(context, widget, surface, canvas, scale, wd, refresh, 95.0F, true, true);
         }
      } catch (Exception | OutOfMemoryError e) {
      }

   }

   /**
    * Builds the bitmaps shown in the widget or as previews, all sized from getScaleFactor with 336
    * as the reference width.
    */
   public static class WidgetBitmaps {
      public static Bitmap createWidgetBitmap(Context context) {
         try {
            // The index held by the config activity picks a city from the saved list; an
            // out-of-range index or a city without data falls back to the error bitmap.
            int index = WidgetConfigActivity.widgetIndex;
            ArrayList<SavedCities.CityEntry> list = SavedCities.loadCityList(context);
            WeatherData wd = null;
            if (list != null && index >= 0 && list.size() > index) {
               SavedCities.CityEntry e = (SavedCities.CityEntry)list.get(index);
               String cityId = e.getCityId();
               if (e.isLocation()) {
                  cityId = "location";
               }

               wd = SavedCities.loadCity(cityId, context);
            }

            if (wd == null) {
               return createBitmap(context, false);
            } else {
               float scale = getScaleFactor(context, 336.0F);
               int width = (int)(scale * 336.0F);
               int height = (int)(scale * 229.0F);
               Bitmap surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
               Canvas canvas = new Canvas(surface);
               // Widget id -1 with state false skips the shadow, giving a plain background and
               // forecast preview.
               W5.drawWidget(false, false, context, -1, surface, canvas, scale, wd);
               return surface;
            }
         } catch (OutOfMemoryError e) {
            return null;
         }
      }

      /**
       * Shorthand for the error or updating message with the subscription and reload flags off.
       */
      public static Bitmap createBitmap(Context context, boolean updatingState) {
         return createBitmapWithFlags(context, updatingState, false, false);
      }

      public static Bitmap createBitmapWithFlags(Context context, boolean updatingState, boolean subscribtionState, boolean reloadingState) {
         return createMessageBitmap(context, updatingState, subscribtionState, reloadingState, false);
      }

      /**
       * Draws one centred, white, wrapped message on a forecast-sized bitmap. The message starts
       * as the error text and each true flag replaces it in turn, so the last true flag wins:
       * messageState beats reloading, which beats subscription, which beats updating.
       */
      public static Bitmap createMessageBitmap(Context context, boolean updatingState, boolean subscribtionState, boolean reloadingState, boolean messageState) {
         try {
            float scale = getScaleFactor(context, 336.0F);
            int width = (int)(scale * 336.0F);
            // The centring area is 336 by 133 scaled units, whatever the size of the bitmap the
            // forecast renderer returns.
            int height = (int)(scale * 133.0F);
            Bitmap bitmap = ColorPicker.ForecastRenderer.createBitmap(scale, true);
            Canvas c = new Canvas(bitmap);
            Typeface tf = FontLoader.getRegularFont(context);
            // The flag value 1 is Paint.ANTI_ALIAS_FLAG.
            TextPaint textPaint = new TextPaint(1);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTypeface(tf);
            textPaint.setColor(Color.parseColor("#FFFFFF"));
            String msg = context.getResources().getString(ResourceIds.getStringResId(context, "widget_error_text"));
            float textSize = 13.0F;
            textPaint.setTextSize(scale * 13.0F);
            if (updatingState) {
               msg = context.getResources().getString(ResourceIds.getStringResId(context, "widget_update_text"));
               msg = WeatherFormatter2.quoteAppName(msg, context);
               textPaint.setTextSize(scale * textSize);
            }

            if (subscribtionState) {
               msg = context.getResources().getString(ResourceIds.getStringResId(context, "key_widget_sub"));
               msg = WeatherFormatter2.quoteAppName(msg, context);
               textPaint.setTextSize(scale * textSize);
            }

            if (reloadingState) {
               msg = context.getResources().getString(ResourceIds.getStringResId(context, "key_reload"));
               msg = WeatherFormatter2.quoteAppName(msg, context);
               textPaint.setTextSize(scale * textSize);
            }

            if (messageState) {
               msg = WeatherApp.getBlockedMessage(context);
               textPaint.setTextSize(scale * textSize);
            }

            // Text wraps to the area width less 10 scaled units, centred per line with normal line
            // spacing.
            StaticLayout textLayout = new StaticLayout(msg, textPaint, width - (int)(scale * 10.0F), Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, false);
            int textHeight = textLayout.getHeight();
            int textWidth = textLayout.getWidth();
            c.save();
            // textWidth equals the width given to the layout, so the horizontal shift is 5 scaled
            // units. At scale 2 the area is 672 by 266, and a text block 60 pixels tall is moved
            // down by (266 − 60) / 2 = 103.
            c.translate((width - textWidth) / 2, (height - textHeight) / 2);
            textLayout.draw(c);
            c.restore();
            return bitmap;
         } catch (Exception | OutOfMemoryError e) {
            return null;
         }
      }

      /**
       * Shadow-only bitmap at full opacity (alpha 255), with the same size and offset as the
       * shadow drawWidget draws.
       */
      public static Bitmap createBackgroundBitmap(Context context) {
         try {
            float scale = getScaleFactor(context, 336.0F);
            int width = (int)(scale * 336.0F);
            int height = (int)(scale * 229.0F);
            Bitmap surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(surface);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            int offset = (int)(scale * 18.0F);
            int alpha = 255;
            WeatherFormatter2.ShadowDrawer.drawSimpleShadow(context, canvas, width, height, offset, alpha);
            return surface;
         } catch (OutOfMemoryError e) {
            return null;
         }
      }
   }

   /**
    * Wires the widget's three tap targets, "image_lu", "image_ru" and "image_d", to broadcasts
    * sent back to this class.
    */
   public static class WidgetClickBinder {
      /**
       * Clears all three targets' click intents and background drawables, then, when bindUpdate is
       * set, points all three at the null-city action. The views are sent to the widget here, so
       * callers that pass in views holding images depend on this call to deliver them.
       */
      static void setClickIntents(Context context, int widget, boolean bindUpdate, RemoteViews rvViews) {
         try {
            int leftArrowID = ResourceIds.getIdResId(context, "image_lu");
            int rightArrowID = ResourceIds.getIdResId(context, "image_ru");
            int downArrowID = ResourceIds.getIdResId(context, "image_d");
            int layoutRID = ResourceIds.getLayoutResId(context, "app_widget_5");
            AppWidgetManager gm = AppWidgetManager.getInstance(context);
            if (gm != null) {
               RemoteViews views = rvViews;
               if (rvViews == null) {
                  views = new RemoteViews(context.getPackageName(), layoutRID);
               }

               views.setOnClickPendingIntent(leftArrowID, (PendingIntent)null);
               views.setOnClickPendingIntent(rightArrowID, (PendingIntent)null);
               views.setOnClickPendingIntent(downArrowID, (PendingIntent)null);
               views.setInt(leftArrowID, "setBackgroundResource", 0);
               views.setInt(rightArrowID, "setBackgroundResource", 0);
               views.setInt(downArrowID, "setBackgroundResource", 0);
               Intent intent;
               PendingIntent pi;
               if (bindUpdate) {
                  intent = new Intent(context, W5.widgetClass);
                  // The widget id is part of the action string, so each widget gets its own
                  // PendingIntent even though every request code is 0; FLAG_UPDATE_CURRENT reuses
                  // and refreshes a matching one on repeat calls.
                  intent.setAction("com.deluxeware.weathernow.actionnullcity_" + widget);
                  pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                  views.setOnClickPendingIntent(leftArrowID, pi);
                  views.setOnClickPendingIntent(rightArrowID, pi);
                  views.setOnClickPendingIntent(downArrowID, pi);
               }

               gm.updateAppWidget(widget, views);
            }
         } catch (Exception | OutOfMemoryError e) {
         }

      }

      /**
       * Binds the left target to the config action, the right target to right-up and the down
       * target to down, each with a border drawable. It only edits the given views and does not
       * send them.
       */
      public static void bindClickIntents(Context context, int widget, RemoteViews views) {
         try {
            Intent i = null;
            PendingIntent pi = null;
            int leftArrowID = ResourceIds.getIdResId(context, "image_lu");
            int rightArrowID = ResourceIds.getIdResId(context, "image_ru");
            int downArrowID = ResourceIds.getIdResId(context, "image_d");
            i = new Intent(context, widgetClass);
            i.setAction("com.deluxeware.weathernow.actionconfig_" + widget);
            pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setInt(leftArrowID, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_left"));
            views.setOnClickPendingIntent(leftArrowID, pi);
            i = new Intent(context, widgetClass);
            i.setAction("com.deluxeware.weathernow.actionrightup_" + widget);
            pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setInt(rightArrowID, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_right"));
            views.setOnClickPendingIntent(rightArrowID, pi);
            i = new Intent(context, widgetClass);
            i.setAction("com.deluxeware.weathernow.actiondown_" + widget);
            pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setInt(downArrowID, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_right"));
            views.setOnClickPendingIntent(downArrowID, pi);
         } catch (Exception | OutOfMemoryError e) {
         }

      }
   }

   /**
    * Sends finished images to the widget and runs the refresh flows behind the right-up tap and
    * renderViews.
    */
   public static class WidgetUpdater {
      /**
       * Puts a state bitmap in the "data_1" slot and empties "data_0"; a null bitmap does nothing.
       * The update is sent by setClickIntents, which also rebinds all three taps to the null-city
       * action, and the bitmap is recycled after that.
       */
      public static void updateDataImage(Bitmap bitmap, Context context, int widget, int layoutRID) {
         if (bitmap == null) {
            return;
         } else {
            try {
               int data_layout_0RID = ResourceIds.getIdResId(context, "data_0");
               int data_layout_1RID = ResourceIds.getIdResId(context, "data_1");
               AppWidgetManager m = AppWidgetManager.getInstance(context);
               if (m == null) {
                  return;
               }

               RemoteViews views = new RemoteViews(context.getPackageName(), layoutRID);
               views.setImageViewBitmap(data_layout_0RID, null);
               views.setImageViewBitmap(data_layout_1RID, null);
               views.setImageViewBitmap(data_layout_1RID, bitmap);
               WidgetClickBinder.setClickIntents(context, widget, true, views);
               bitmap.recycle();
            } catch (Exception | OutOfMemoryError e) {
            }

         }
      }

      /**
       * Right-up flow: returns for id -1 or missing settings, shows the updating image while the
       * settings hold an update state, shows the error image when the city has no data, and
       * otherwise passes the loaded city to pushLocationUpdate.
       */
      public static void updateWidget(Context context, int widget)  {
         try {
            int layoutRID = ResourceIds.getLayoutResId(context, "app_widget_5");
            WidgetSettings settings = WidgetStore.getWidgetSettings(widget, context);
            if (widget == -1) {
               return;
            }

            if (settings == null) {
               return;
            }

            // A widget with a pending update message shows the updating bitmap and returns before its
            // city data is read.
            if (settings.getUpdateState() != null) {
               Bitmap uh = WidgetBitmaps.createBitmap(context, true);
               updateDataImage(uh, context, widget, layoutRID);
               return;
            }

            WeatherData wd = SavedCities.loadCity(settings.getCityId(), context);
            if (wd == null) {
               Bitmap b = WidgetBitmaps.createBitmap(context, false);
               updateDataImage(b, context, widget, layoutRID);
               return;
            }

            pushLocationUpdate(context, wd);
         } catch (OutOfMemoryError | Exception e) {
         }

      }

      /**
       * Runs the same update-state and missing-city checks as updateWidget. When both pass it
       * draws the weather through drawWidget with no canvas, and drawWidget then sends the images
       * itself.
       */
      public static void updateWidgetWithState(Context context, int widget, boolean refresh)  {
         try {
            int layoutRID = ResourceIds.getLayoutResId(context, "app_widget_5");
            WidgetSettings settings = WidgetStore.getWidgetSettings(widget, context);
            if (settings.getUpdateState() != null) {
               Bitmap uh = WidgetBitmaps.createBitmap(context, true);
               updateDataImage(uh, context, widget, layoutRID);
               return;
            }

            WeatherData wd = SavedCities.loadCity(settings.getCityId(), context);
            if (wd == null) {
               Bitmap b = WidgetBitmaps.createBitmap(context, false);
               updateDataImage(b, context, widget, layoutRID);
               return;
            }

            // The scale comes from getScaleFactor with the 336-unit reference width, the same
            // factor the preview and message bitmaps use.
            float scale = getScaleFactor(context, 336.0F);
            W5.drawWidget(refresh, true, context, widget, (Bitmap)null, (Canvas)null, scale, wd);
         } catch (Exception | OutOfMemoryError e) {
         }

      }
   }
}
