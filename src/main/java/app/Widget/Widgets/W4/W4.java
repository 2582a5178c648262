/*
 * Renders a weather card as one bitmap and pushes it into the app_widget_4 layout through
 * RemoteViews. The card is 294 by 146 dp, scaled by a factor from getScaleFactor.
 * updateWidgetContent is the hub: onRefresh works out three status flags for each placed instance
 * and passes them in, and it either pushes a message card from WidgetBitmaps or has Updater draw
 * the weather. Weather drawing runs through drawContent and Renderer's three passes (time, city
 * and date; temperature, icon and status; details grid) onto one canvas, and the result is sent
 * with tap targets bound by ClickHandler. Those taps broadcast per-widget actions back to this
 * provider, which handles them in onActionNullCity, onActionDown and onActionRightUp.
 */
package app.Widget.Widgets.W4;

import ada.Info.InfoLib;

import ada.Addons.FontLoader;

import ada.sun.LocalTimeConverter;
import ada.sun.geo.GeoPoint;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.RootActivity;
import app.WeatherApp;
import app.ResourceIds;
import app.city.SavedCities;
import app.city.SavedCities.CityEntry;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter;
import app.city.WeatherFormatter2;
import app.city.WeatherFormatter2.ForecastFormatter;
import app.util.WeatherUtils;
import app.Widget.store.WidgetSettings;
import app.Widget.store.WidgetStore;
import app.Widget.config.WidgetConfigActivity;
import app.Widget.Widgets.WeatherWidgetProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Overrides the base provider's action callbacks and holds the rendering helpers as nested static
 * classes; settings and saved cities are loaded again on every call.
 */
public class W4 extends WeatherWidgetProvider {

	/**
	 * Used for the ComponentName in onRefresh, as the explicit target of every click broadcast and
	 * for WidgetStore's class check, so all three stay tied to this provider.
	 */
	final static Class widgetClass = W4.class;
	
	@Override
	public void onActionNullCity(Context context, int appWidgetId) {
		
		// Fallback intent that opens the main activity in a new task, clearing activities above
		// it; it is used whenever configuration cannot go ahead.
		Intent intent2 = new Intent(context, RootActivity.class);
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		WidgetSettings wset = WidgetStore.getWidgetSettings(appWidgetId, context);
		
		// An id of -1 or missing settings means there is no widget to configure, so the app is
		// opened instead.
		if (appWidgetId == -1 || wset==null){
			context.startActivity(intent2);
			return;
		}
		
		WeatherData ld = SavedCities.loadCity(wset.getCityId(), context);
		ArrayList<CityEntry> cities = SavedCities.loadCityList(context);
		
		// When the widget's city is no longer stored, configuration is offered only if other saved
		// cities exist to choose from; with a missing or empty list the app opens.
		if (ld==null){	
			
			if (cities!=null && cities.size()>0)
				super.onConfigure(context, appWidgetId);
			else
				context.startActivity(intent2);
			
			return;
		}
			
		// init runs before getUpdateUrl. If the returned value equals any of the three special
		// values (ignoring case), the widget is in a message state and the app opens rather than
		// the configuration screen.
		InfoLib.init(context);
		String updUrl = InfoLib.getUpdateUrl(ld.getCityId(), ld.getLastUpdateKey(), context, SettingsStore.isAlerts(context), true);
		if (updUrl!=null){
			if (updUrl.equalsIgnoreCase(InfoLib.upd()) || updUrl.equalsIgnoreCase(InfoLib.sub()) || updUrl.equalsIgnoreCase(InfoLib.cor())){
				context.startActivity(intent2);
				return;
			}
		}
		
		// A blocked app also opens the main activity; only when every check passes does the base
		// configuration flow run.
		if (WeatherApp.isBlocked(context)){
			context.startActivity(intent2);
			return;
		}
			
		super.onConfigure(context, appWidgetId);
			
	}
	
	/**
	 * Redraws every placed instance of this widget. For each id, the update URL from InfoLib is
	 * compared with the three special values to set the update, sub and cor flags, which
	 * updateWidgetContent turns into message cards. The refresh argument is passed through as
	 * isLocationUpdate.
	 */
	@Override
	public void onRefresh(Context context, boolean refresh){
		
		try{
			
			AppWidgetManager man = AppWidgetManager.getInstance(context);
			ComponentName name = new ComponentName(context.getPackageName(), widgetClass.getName());
			
			// Ids listed for this ComponentName are still checked against WidgetStore, and only
			// those recorded for this class are drawn.
			for (int appWidgetId : man.getAppWidgetIds(name))
				if (WidgetStore.isWidgetOfClass(context, appWidgetId, widgetClass)){
					
					// The flags start false, so a failure while loading settings, the city or the
					// URL below still leads to a normal weather update rather than a message card.
					boolean update = false, sub = false, cor = false;
					
					try{
						
						WidgetSettings appWidgetSettings = WidgetStore.getWidgetSettings(appWidgetId, context);
						WeatherData ld = SavedCities.loadCity(appWidgetSettings.getCityId(), context);
						InfoLib.init(context);
						String updUrl = InfoLib.getUpdateUrl(ld.getCityId(), ld.getLastUpdateKey(), context, SettingsStore.isAlerts(context), true);
						if (updUrl!=null){
							// Each comparison has its own try, so an exception in a later
							// comparison keeps the flags already set.
							try{
								update = updUrl.equalsIgnoreCase(InfoLib.upd());
								try{
									sub = updUrl.equalsIgnoreCase(InfoLib.sub());
									try{
										cor = updUrl.equalsIgnoreCase(InfoLib.cor());
									} catch (Exception ex){}
								} catch (Exception ex){}
							} catch (Exception ex){}
						}
						
					} catch (Exception ex){}
					
					// Runs for every matching id, flagged or not. The outer try wraps the whole
					// loop, so an exception escaping here ends it for the remaining ids.
					updateWidgetContent(context, appWidgetId, update, sub, cor, refresh);
					
				}
			
		} catch (OutOfMemoryError e){} catch (Exception e){}
		
	}

	/**
	 * Binds the three tap regions image_lu, image_ru and image_d, either all to one null-city
	 * broadcast or each to its own action.
	 */
	public static class ClickHandler {
		
		/**
		 * Resets all three regions to no click and no background, optionally points all of them at
		 * the null-city broadcast, and then pushes the views itself through updateAppWidget. A
		 * null remoteViews is replaced by a fresh one built from the layout.
		 */
		static void bindClicks(Context context, int appWidgetId, boolean bindNullCityBroadcastReceiver, RemoteViews remoteViews) {
			
			try{
			
				int image_lu_Id = ResourceIds.getIdResId(context, "image_lu"); 
				int image_ru_Id = ResourceIds.getIdResId(context, "image_ru");
				int image_d_Id = ResourceIds.getIdResId(context, "image_d"); 
				int layout = ResourceIds.getLayoutResId(context, "app_widget_4");
				
				AppWidgetManager api = AppWidgetManager.getInstance(context);
				if (api==null) return;
			
				if (remoteViews==null)
					remoteViews = new RemoteViews(context.getPackageName(), layout);
				
				// Clearing first means that with bindNullCityBroadcastReceiver false the regions
				// are left inert and borderless instead of keeping config intents from an earlier
				// update.
				remoteViews.setOnClickPendingIntent(image_lu_Id, null);
				remoteViews.setOnClickPendingIntent(image_ru_Id, null);
				remoteViews.setOnClickPendingIntent(image_d_Id, null);
				
				remoteViews.setInt(image_lu_Id, "setBackgroundResource", 0);
				remoteViews.setInt(image_ru_Id, "setBackgroundResource", 0);
				remoteViews.setInt(image_d_Id, "setBackgroundResource", 0);
				
				if (bindNullCityBroadcastReceiver){
					Intent intent = new Intent(context, widgetClass);           
					// The widget id is appended to the action so each widget's intent differs.
					// With the same request code 0 and FLAG_UPDATE_CURRENT, identical actions
					// would resolve to one shared PendingIntent.
					intent.setAction("com.deluxeware.weathernow.actionnullcity_"+appWidgetId);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					remoteViews.setOnClickPendingIntent(image_lu_Id, pendingIntent);
					remoteViews.setOnClickPendingIntent(image_ru_Id, pendingIntent);
					remoteViews.setOnClickPendingIntent(image_d_Id, pendingIntent);
				}
				
				api.updateAppWidget(appWidgetId, remoteViews);
			
			} catch (OutOfMemoryError e){} catch (Exception e){}
			
			return;
		}

		/**
		 * Gives each region its own action (config, right-up and down, each suffixed with the
		 * widget id) and a border background. Unlike bindClicks it only changes remoteViews, so
		 * the caller must call updateAppWidget.
		 */
		public static void bindConfigClicks(Context context, int appWidgetId, RemoteViews remoteViews) {
			
			try{
			
				int image_lu_Id = ResourceIds.getIdResId(context, "image_lu"); 
				int image_ru_Id = ResourceIds.getIdResId(context, "image_ru");
				int image_d_Id = ResourceIds.getIdResId(context, "image_d"); 
				
				Intent config1 = new Intent(context, widgetClass);           
				config1.setAction("com.deluxeware.weathernow.actionconfig_"+appWidgetId);
				PendingIntent conf1 = PendingIntent.getBroadcast(context, 0, config1, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setInt(image_lu_Id, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_left"));
				remoteViews.setOnClickPendingIntent(image_lu_Id, conf1);
				
				Intent config2 = new Intent(context, widgetClass);           
				config2.setAction("com.deluxeware.weathernow.actionrightup_"+appWidgetId);
				PendingIntent conf2 = PendingIntent.getBroadcast(context, 0, config2, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setInt(image_ru_Id, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_right"));
				remoteViews.setOnClickPendingIntent(image_ru_Id, conf2);
				
				Intent config3 = new Intent(context, widgetClass);           
				config3.setAction("com.deluxeware.weathernow.actiondown_"+appWidgetId);
				PendingIntent conf3 = PendingIntent.getBroadcast(context, 0, config3, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setInt(image_d_Id, "setBackgroundResource", ResourceIds.getDrawableResId(context, "widget_item_border_right"));
				remoteViews.setOnClickPendingIntent(image_d_Id, conf3);
			
			} catch (OutOfMemoryError e){} catch (Exception e){}
			
			return;
		}
		
	}
	
	public static class Updater {
		
		/**
		 * Shows b in the root image view and wires every tap to the null-city action; bindClicks
		 * performs the actual updateAppWidget. b is recycled afterwards, so callers must not reuse
		 * it. A null b, such as a failed createStatusBitmap, returns before touching the widget.
		 */
		public static void pushBitmap(Bitmap b, Context context, int appWidgetId, int wjId){

			if (b==null) return;
			
			try{
				
				int resId =  ResourceIds.getIdResId(context, "root");  
				
				AppWidgetManager api = AppWidgetManager.getInstance(context);
				if (api==null) return;
				
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), wjId);
				remoteViews.setImageViewBitmap(resId, null);
				remoteViews.setImageViewBitmap(resId, b);
				
				ClickHandler.bindClicks(context, appWidgetId, true, remoteViews);
				// Recycling comes after bindClicks has handed the views to the manager.
				b.recycle();
			
			} catch (OutOfMemoryError e){} catch (Exception e){}
			
			return;
		}

		/**
		 * Used by the right-up tap. A non-null update state draws the update card and a missing
		 * city draws the plain error card. Otherwise the city goes to the base provider's
		 * pushLocationUpdate instead of being drawn here.
		 */
		public static void updateFromData(Context context, int appWidgetId) {
			
			try{
			
				int layout = ResourceIds.getLayoutResId(context, "app_widget_4");
				
				WidgetSettings appWidgetSettings = WidgetStore.getWidgetSettings(appWidgetId, context);
				// The settings are fetched before the -1 check; the check still stops before any
				// drawing.
				if (appWidgetId == -1 || appWidgetSettings==null) return;
				
				if (appWidgetSettings.getUpdateState()!=null){
					pushBitmap(WidgetBitmaps.createErrorBitmap(context, true), context, appWidgetId, layout);
					return;
				}
				
				WeatherData city = SavedCities.loadCity(appWidgetSettings.getCityId(), context);
				
				if (city==null){
					pushBitmap(WidgetBitmaps.createErrorBitmap(context, false), context, appWidgetId, layout);
					return;
				}
				
				WeatherWidgetProvider.pushLocationUpdate(context, city);
				
			} catch (OutOfMemoryError e){} catch (Exception e){}
			
			return;
		}

		/**
		 * Draws the full weather card for the widget's city and applies it with config clicks. It
		 * has the same early exits as updateFromData and shares the error cards from
		 * WidgetBitmaps.
		 */
		public static void updateWidget(Context context, int appWidgetId, boolean isLocationUpdate){

			try{ 
				
				int layout = ResourceIds.getLayoutResId(context, "app_widget_4");
				
				WidgetSettings appWidgetSettings = WidgetStore.getWidgetSettings(appWidgetId, context);
				
				if (appWidgetSettings.getUpdateState()!=null){
					pushBitmap(WidgetBitmaps.createErrorBitmap(context, true), context, appWidgetId, layout);
					return;
				}
				
				WeatherData location = SavedCities.loadCity(appWidgetSettings.getCityId(), context);
				
				if (location==null){
					pushBitmap(WidgetBitmaps.createErrorBitmap(context, false), context, appWidgetId, layout);
					return;
				}
				
				// getScaleFactor is given the 294 dp design width, and every coordinate in
				// Renderer is a dp value multiplied by this factor. With a factor of 2 the bitmap
				// is 588 by 292 pixels.
				float density = WeatherWidgetProvider.getScaleFactor(context, 294f);
				
				// ARGB_4444 stores 2 bytes per pixel, half of ARGB_8888, which keeps the bitmap
				// sent through RemoteViews smaller.
				Bitmap b = Bitmap.createBitmap((int)(294*density), (int)(146*density), Bitmap.Config.ARGB_4444);
	            Canvas canvas = new Canvas(b);
	            
				// msg is true here, so drawContent clears the canvas and paints the card shadow
				// with the widget's alpha before the weather passes.
				drawContent(isLocationUpdate, true, context, appWidgetId, b, canvas, density, location);
				applyBitmap(context, appWidgetId, b, true);
				// applyBitmap has already sent the views, so the local bitmap is recycled right
				// away.
				b.recycle();
			
			} catch (OutOfMemoryError e){} catch (Exception e){}
		
			return;
		}
	}
	
	/**
	 * Draws the regions of the card onto a shared canvas. The three draw methods each create their
	 * own Paint and place text by its getTextBounds box, so glyph ink rather than the font origin
	 * lands at the given point. Each swallows its own exceptions, so one region failing leaves the
	 * others drawn.
	 */
	public static class Renderer {

		/**
		 * Draws the large time in the top left, built from the three parts formatCurrentTime
		 * returns for indices 0, 1 and 2, with a colon between the first two; then the city name
		 * and the date. Positions are measured in a first pass without drawing, and everything is
		 * drawn in a second pass with the shadow on.
		 */
		@SuppressWarnings("deprecation")
		public static void drawWeatherText(Context context, int appWidgetId, Bitmap originalB, Canvas canvas, float density, WeatherData location){
			
			try{

				Typeface ROBOTO_THIN = FontLoader.getThinFont(context);
				Typeface ROBOTO_LIGHT = FontLoader.getLightFont(context);
				Typeface ROBOTO_REGULAR = FontLoader.getRegularFont(context);
				
				Rect bounds = new Rect();
				
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setTextAlign(Align.LEFT);
				p.setStyle(Style.FILL);
				p.setColor(Color.WHITE);
				
				float x1 = 0, x2 = 0, x3 = 0, h1t = 0, h2t = 0, h3t = 0, h1l = 0, h2l = 0, h3l = 0;
				float w1 = 0, w2 = 0, w3 = 0;
				
				p.clearShadowLayer();
				p.setTypeface(ROBOTO_THIN);
				p.setTextSize(54f*density);
				String h1 = WeatherFormatter2.formatCurrentTime(context, location, 0);
				p.getTextBounds(h1, 0, h1.length(), bounds);
				w1 = bounds.width();
				h1t = bounds.top;
				h1l = bounds.left;
				x1 = 0;
				
				p.setTypeface(ROBOTO_THIN);
				p.setTextSize(26f*density);
				p.getTextBounds(":", 0, ":".length(), bounds);
				w2 = bounds.width();
				h2t = bounds.top;
				h2l = bounds.left;
				// Each x is the previous x plus its width plus a gap. With density 2 and a first
				// part 60 px wide, the colon starts at 66 px and the second part at 66 plus the
				// colon width plus 11 px, all then offset by x0.
				x2 = w1 + (3)*density;
				
				p.setTypeface(ROBOTO_LIGHT);
				p.setTextSize(26f*density);
				String h3 = WeatherFormatter2.formatCurrentTime(context, location, 1);
				p.getTextBounds(h3, 0, h3.length(), bounds);
				w3 = bounds.width();
				h3t = bounds.top;
				h3l = bounds.left;
				x3 = x2 + w2 + (5.5f)*density;
				
				p.setTypeface(ROBOTO_LIGHT);
				p.setTextSize(12f*density);
				String h4 = WeatherFormatter2.formatCurrentTime(context, location, 2);
				p.getTextBounds(h4, 0, h4.length(), bounds);
				float w4 = bounds.width();
				float h4t = bounds.top;
				float h4l = bounds.left;
				float x4 = x3 + w3 + (5.5f)*density;
				
				// x0 and y0 are the text margins. Drawing at y0 minus bounds.top puts the top of
				// each part's ink at y0, so parts of different sizes line up at their tops rather
				// than on a baseline.
				float x0 = 13f*density;
				float y0 = 8.3f*density;
				
				p.setShadowLayer(2*density, 1f*density, 1f*density, shadowColor);

				p.setTypeface(ROBOTO_THIN);
				p.setTextSize(54f*density);
				canvas.drawText(h1, x1 + x0 - h1l, 0 + y0 - h1t, p);
				
				p.setTypeface(ROBOTO_THIN);
				p.setTextSize(26f*density);
				// The colon alone is pushed 3.5 dp lower than the other time parts.
				canvas.drawText(":", x2 + x0 - h2l, 3.5f*density + y0 - h2t, p);
				
				p.setTypeface(ROBOTO_LIGHT);
				p.setTextSize(26f*density);
				canvas.drawText(h3, x3 + x0 - h3l, 0 + y0 - h3t, p);
				
				p.setTypeface(ROBOTO_LIGHT);
				p.setTextSize(12f*density);
				canvas.drawText(h4, x4 + x0 - h4l, 0 + y0 - h4t, p);

				p.clearShadowLayer();
				
				float x6 = 0, w6 = 0, h6 = 0, h6t = 0, h6l = 0, pmLeft = 0;
				
				// Only the device-location city gets a marker glyph from FontLoader's font. Its
				// measured width w6 and left bearing then shift the city name right and shrink the
				// width it may use.
				if (SavedCities.isLocationCity(location)){
					
					String pm = FontLoader.flagToString(true);
					p.setTypeface(FontLoader.loadFont(context));
					p.setTextSize(10f*density);
					p.clearShadowLayer();
					w6 = p.measureText(pm);
					x6 = 0;
					p.getTextBounds(pm, 0, pm.length(), bounds);
					h6 = bounds.width();
					h6t = bounds.top;
					h6l = bounds.left;
					pmLeft = h6l;
					p.setShadowLayer(2*density, 1f*density, 1f*density, shadowColor);
					canvas.drawText(pm, x6 + x0 - h6l, 71f*density - h6t, p);

				}
				
				float y5 = 70f*density; 
				String city = location.getDisplayName(context);
				p.setTypeface(ROBOTO_LIGHT);
				p.setTextSize(10f*density);
				TextPaint tp = new TextPaint(p);
				tp.setLinearText(true);
				// The name is cut with a trailing ellipsis to fit 170 dp minus the marker width;
				// with density 2 and a 20 px marker that is 320 px.
				city = TextUtils.ellipsize(city, tp, 170*density - w6, TextUtils.TruncateAt.END).toString();
				
				p.clearShadowLayer();
				p.getTextBounds(city, 0, city.length(), bounds);
				h6 = bounds.width(); 
				h6t = bounds.top;
				h6l = bounds.left;
				
				p.setShadowLayer(2*density, 1f*density, 1f*density, shadowColor);
				// Without a marker, w6 and pmLeft are 0 and the name's ink starts at the x0
				// margin.
				canvas.drawText(city, x6 + x0 - h6l + w6 + pmLeft, y5 - h6t, p);
				
				String date = WeatherFormatter2.formatWithPattern(context, location, "EEE. d MMM");
				// A period is added only when the formatted date lacks a final one, so a date
				// already ending in a period is left as it is.
				if (!date.endsWith(".")) date += ".";
				p.setTypeface(ROBOTO_REGULAR);
				p.setTextSize(12f*density);
				
				p.clearShadowLayer();
				p.getTextBounds(date, 0, date.length(), bounds);
				h6 = bounds.width(); 
				h6t = bounds.top;
				h6l = bounds.left;
				p.setShadowLayer(2*density, 1f*density, 1f*density, shadowColor);
				canvas.drawText(date, x6 + x0-h6l, 54.5f*density - h6t, p);
			
			} catch (Exception e){} catch (OutOfMemoryError e){}
		}
		
		/**
		 * ARGB colour of every text shadow drawn here; each shadow uses a 2 dp blur offset 1 dp
		 * right and 1 dp down.
		 */
		static final int shadowColor = Color.parseColor("#88000000");
		
		/**
		 * Draws the right-hand block: degree sign, the temperature right-aligned against it, the
		 * weather icon to its left, the description line, and the update status with a small round
		 * icon. It draws only onto canvas; both exits return null.
		 */
		@SuppressWarnings("deprecation")
		public static Bitmap drawStatusIcons(Context context, int appWidgetId, Bitmap originalB, Canvas canvas, float density, WeatherData location, boolean isUpdate){

			try{

				Typeface ROBOTO_THIN = FontLoader.getThinFont(context);
				Typeface ROBOTO_LIGHT = FontLoader.getLightFont(context);
				Typeface ROBOTO_REGULAR = FontLoader.getRegularFont(context);
				
				Rect bounds = new Rect();
				
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setTextAlign(Align.LEFT);
				p.setStyle(Style.FILL);
				p.setColor(Color.WHITE);
				
				p.setTypeface(ROBOTO_LIGHT);
				p.setTextSize(20f*density);
				float deg = 282*density;
				float digH = 0;
				String digStr = "°";
				p.clearShadowLayer();
				p.getTextBounds(digStr, 0, digStr.length(), bounds);
				digH = bounds.top;

				p.setShadowLayer(2*density, 1f*density, 1f*density, shadowColor);

				// The degree sign's ink top is placed at 8 dp, the same top the temperature uses.
				canvas.drawText(digStr, deg, 8f*density-digH, p);
	
				p.setTypeface(ROBOTO_THIN);
				p.setTextSize(54f*density);
				
				p.clearShadowLayer();
				String t = ForecastFormatter.getTodayDescriptionLocalized(context, location, true);
				p.getTextBounds(t, 0, t.length(), bounds);
				float th = bounds.top;
				p.setShadowLayer(2*density, 1f*density, 1f*density, shadowColor);
				// A placeholder of two dashes is drawn 22 dp lower than a real temperature, at 30
				// dp instead of 8 dp.
				if (t.equalsIgnoreCase("--")){
					canvas.drawText(t, 283*density - p.measureText(t), 30*density - th, p);
				} else
					canvas.drawText(t, 283*density - p.measureText(t), 8*density - th, p);
					

				float w0 = p.measureText(t);
				
				// The icon box is 86 dp wide, ends 3 dp left of the temperature (280 against 283
				// dp) and spans 5 to 53 dp vertically. With density 2 and a temperature 100 px
				// wide, it covers x 288 to 460 while the temperature starts at 466.
				float leftX = 280*density - w0;
				double sz = density;
				
				String drw = ForecastFormatter.getTodayIconKey(location, context);
				String prefix = WeatherUtils.getIconPrefix(context);
				// The icon key is lower-cased and joined to the icon set prefix to form a drawable
				// name, which getIdentifier resolves in this package.
				drw = prefix + drw.toLowerCase();
				int drwId = context.getResources().getIdentifier(drw, "drawable", context.getPackageName());
				Drawable d = WeatherUtils.loadDrawable(drwId, context);
				d.setBounds((int)(leftX - 86*sz), (int)(5*sz), (int)leftX, (int)(sz*53));
				d.draw(canvas);
	
				p.setTypeface(ROBOTO_REGULAR);
				p.setTextSize(12f*density);
				t = ForecastFormatter.getCombinedDescription(location);
				
				p.clearShadowLayer();
				TextPaint tp = new TextPaint(p);
				tp.setLinearText(true);
				// The combined description is ellipsized to 206 dp, then right-aligned to 286 dp
				// using its ink width.
				t = TextUtils.ellipsize(t, tp, 206*density, TextUtils.TruncateAt.END).toString();
				p.getTextBounds(t, 0, t.length(), bounds);
				float tw = bounds.width();
				th = bounds.top;
				p.setShadowLayer(2*density, 1f*density, 1f*density, shadowColor);
				canvas.drawText(t, (286*density)-tw, 54.5f*density - th, p);
				p.clearShadowLayer();
				
				t = ForecastFormatter.getUpdateStatus(context, location);
				// During an active update the status text is replaced by the key_update_active
				// string with any three dots removed.
				if (isUpdate){
					t = context.getResources().getString(ResourceIds.getStringResId(context, "key_update_active"));
					t = t.replace("...", "");
				}
				p.setTypeface(ROBOTO_LIGHT);
				p.setTextSize(10f*density);
				p.clearShadowLayer();
				p.getTextBounds(t, 0, t.length(), bounds);
				th = bounds.top;
				p.setShadowLayer(2*density, 1f*density, 1f*density, shadowColor);
				canvas.drawText(t, (286*density)-p.measureText(t), 69.5f*density - th, p);

				w0 = p.measureText(t);
				// The round icon sits in a 12 dp square from 69 to 81 dp, its right edge 3 dp left
				// of where the status text begins (283 against 286 dp).
				leftX = 283*density - w0;
				
				String drw1 = "wround";
				int drwId1 = context.getResources().getIdentifier(drw1, "drawable", context.getPackageName());
				d = WeatherUtils.loadDrawable(drwId1, context);
				d.setBounds((int)(leftX - 12*sz), (int)(69*sz), (int)(leftX), (int)(sz*81));
				d.draw(canvas);
				
				return null;
			
			} catch (Exception e){} catch (OutOfMemoryError e){}
			
			return null;
		}
		
		/**
		 * Draws a separator and a grid of four columns and two rows of labels with values. Columns
		 * are h (76.5 dp) apart from x0, so they start at 13, 89.5, 166 and 242.5 dp; rows sit at
		 * 95 and 124 dp. Each value is loaded in its own try, so a failing value shows two dashes
		 * without affecting the others. It returns null.
		 */
		public static Bitmap drawDetails(Context context, int appWidgetId, Bitmap originalB, Canvas canvas, float density, WeatherData location){

			int w = (int)(294*density);
			float h = 76.5f*density;

			try{
				
				float rowh = 29*density;
				
				float locy = 95*density;
				
				float x0 = 13*density;
				
				Rect bounds = new Rect();
				
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setTextAlign(Align.LEFT);
				p.setStyle(Style.FILL);
				p.setARGB(25, 255, 255, 255);
				canvas.drawRect(4*density, 83*density, w-(4*density), 82*density, p);
				
				float y0 = 0;
				
				Typeface ROBOTO_LIGHT = FontLoader.getLightFont(context);
				Typeface ROBOTO_BOLD = FontLoader.getBoldFont(context);
				
				p.setColor(Color.WHITE);
				p.setTypeface(ROBOTO_LIGHT);
				p.setTextSize(10f*density);
				
				String c = context.getResources().getString(ResourceIds.getStringResId(context, "key_comfort"));
				float x1 = x0 + 0*h, y1 = locy + 0*rowh;
				drawLabel(c, x1, y1, canvas, context, p, density);
				
				c = context.getResources().getString(ResourceIds.getStringResId(context, "key_Wind"));
				c += " " +  WeatherFormatter.WindFormatter.getSpeedUnitLabelWithParens(context, true);
				float x2 = x0 + 1*h, y2 = locy + 0*rowh;
				drawLabel(c, x2, y2, canvas, context, p, density);
				
				c = context.getResources().getString(ResourceIds.getStringResId(context, "key_visibility"));
				float x3 = x0 + 2*h, y3 = locy + 0*rowh;
				drawLabel(c, x3, y3, canvas, context, p, density);

				c = context.getResources().getString(ResourceIds.getStringResId(context, "key_sunrise"));
				float x4 = x0 + 3*h, y4 = locy + 0*rowh;
				drawLabel(c, x4, y4, canvas, context, p, density);
				
				c = context.getResources().getString(ResourceIds.getStringResId(context, "key_pressure"));
				float x5 = x0 + 0*h, y5 = locy + 1*rowh;
				drawLabel(c, x5, y5, canvas, context, p, density);

				c = context.getResources().getString(ResourceIds.getStringResId(context, "key_humidity"));
				float x6 = x0 + 1*h, y6 = locy + 1*rowh;
				drawLabel(c, x6, y6, canvas, context, p, density);
				
				c = context.getResources().getString(ResourceIds.getStringResId(context, "key_dewpoint"));
				float x7 = x0 + 2*h, y7 = locy + 1*rowh;
				drawLabel(c, x7, y7, canvas, context, p, density);
				
				c = context.getResources().getString(ResourceIds.getStringResId(context, "key_sunset"));
				float x8 = x0 + 3*h, y8 = locy + 1*rowh;
				drawLabel(c, x8, y8, canvas, context, p, density);
				
				p.setTypeface(ROBOTO_BOLD);
				p.setTextSize(12f*density);

				// Sunrise and sunset use the current moment and a converter built from the city's
				// coordinates and its GMT offset string. If building the converter fails, ltc
				// stays null and both times fall back to two dashes through their catch blocks.
				Calendar cal = Calendar.getInstance();
				long mills = cal.getTimeInMillis();
				String ymd = String.valueOf(mills);
				LocalTimeConverter ltc = null;
				String zone = null;
				
				try{ 
					zone = location.getLocalTimeOffset(context);
					GeoPoint gp = new GeoPoint(location.getLatitude(),location.getLongitude());
					ltc = new LocalTimeConverter(gp, "GMT"+zone);
				} catch (Exception e){}
				
				// values that could not be loaded ("--") are drawn slightly lower
				float sz = 4*density;
				try{
					c = ForecastFormatter.getTodayComfort(context, location, true)+"°";
					y0 = 0;
				}catch (Exception e){
					c = "--";
					y0 = sz;
				}
				// x0 is reused as the current column's x and y0 as the drop for a missing value,
				// so each block below sets both before drawValue.
				x0 = x1;
				y1 = y1+y0;
				drawValue(c, x0, y1, canvas, context, p, density);

				try{
					String speed = ForecastFormatter.getTodayIconTranslated(context, location);
					// The wind cell joins getTodayIconTranslated with the HTML-unescaped,
					// upper-cased getTodayDescriptionUpper; if the first part is two dashes, the
					// whole cell becomes two dashes.
					c = speed + " " + org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(ForecastFormatter.getTodayDescriptionUpper(context, location)).toUpperCase();
					y0 = 0;
					if (speed.equalsIgnoreCase("--")){
						y0 = sz;
						c = "--";
					}
				}catch (Exception e){
					c = "--";
					y0 = sz;
				}
				x0 = x2;
				y2 = y2+y0;
				drawValue(c, x0, y2, canvas, context, p, density);
	
				try{
					c = ForecastFormatter.getTodayVisibility(context, location);
					y0 = 0;
					if (!c.equalsIgnoreCase("--"))
						c += " " + WeatherFormatter.getDistanceUnitLabel(context).toLowerCase();
					else {
						c = "--";
						y0 = sz;
					}
				}catch (Exception e){
					c = "--";
					y0 = sz;
				}
				x0 = x3;
				y3 = y3+y0;
				drawValue(c, x0, y3, canvas, context, p, density);
				
				try{
					c = ltc.getSunrise(cal);
					y0 = 0;
					// The string 99:99 from the converter is treated like a missing value and
					// shown as two dashes; real times are formatted with the city's zone.
					if (!c.equalsIgnoreCase("99:99"))
						c = WeatherFormatter.formatTime(c, false, zone, context);
					else {
						c = "--";
						y0 = sz;
					}
				}catch (Exception e){
					c = "--";
					y0 = sz;
				}
				x0 = x4;
				y4 = y4+y0;
				drawValue(c, x0, y4, canvas, context, p, density);

				try{
					String pressure = WeatherFormatter.formatPressure(location, context);
					String punit = WeatherFormatter.PressureConverter.getPressureUnitLabel(context);
					c = pressure+" "; 
					String lang = Locale.getDefault().getLanguage();
					// In a Russian locale the torr unit label is replaced by a fixed short
					// Cyrillic label; other units and locales keep the label. A single-dash
					// pressure becomes two dashes and drops 4 dp.
					c += punit.equalsIgnoreCase(context.getResources().getString(ResourceIds.getStringResId(context, "key_torr"))) && lang.equalsIgnoreCase("ru") ? "мм" : punit;
					if (pressure.equalsIgnoreCase("-")){
						y0 = sz;
						c = "--";
					} else
						y0 = 0;
				}catch (Exception e){
					c = "--";
					y0 = sz;
				}
				x0 = x5;
				y5 = y5+y0;
				drawValue(c, x0, y5, canvas, context, p, density);

				try{
					c = ForecastFormatter.getTodayHumidity(context, location);
					y0 = 0;
					// A single dash from getTodayHumidity is turned into the shared two-dash
					// placeholder; any other value gets a percent sign.
					if (!c.equalsIgnoreCase("-"))
						c += "%";
					else {
						c = "--";
						y0 = sz;
					}
				}catch (Exception e){
					c = "--";
					y0 = sz;
				}
				x0 = x6;
				y6 = y6+y0;
				drawValue(c, x0, y6, canvas, context, p, density);
				
				try{
					c = ForecastFormatter.getTodayDewPoint(context, location, true)+"°";
					y0 = 0;
				}catch (Exception e){
					c = "--";
					y0 = sz;
				}
				x0 = x7;
				y7 = y7+y0;
				drawValue(c, x0, y7, canvas, context, p, density);

				try{
					c = ltc.getSunset(cal);
					y0 = 0;
					if (!c.equalsIgnoreCase("99:99"))
						c = WeatherFormatter.formatTime(c, false, zone, context);
					else {
						c = "--";
						y0 = sz;
					}
				}catch (Exception e){
					c = "--";
					y0 = sz;
				}
				x0 = x8;
				y8 = y8+y0;
				drawValue(c, x0, y8, canvas, context, p, density);
			
			} catch (Exception e){} catch (OutOfMemoryError e){}
			
			return null;
		}
		
		/**
		 * Draws the title-cased label with its ink starting exactly at x and y as the baseline.
		 * The shadow stays set on p afterwards and is cleared by the next measuring call.
		 */
		public static void drawLabel(String label, float x, float y, Canvas canvas, Context context, Paint p, float density){
			
			Rect bounds = new Rect();

			label = WeatherUtils.toTitleCase(label);
			p.clearShadowLayer();
			p.getTextBounds(label, 0, label.length(), bounds);
			
			p.setShadowLayer(2*density, 1f*density, 1f*density, shadowColor);
			canvas.drawText(label, x-bounds.left, y, p);
			
			return;
		}
		
		/**
		 * Places the value's ink top 5.5 dp below y so it sits under its label. With density 2 and
		 * a row at 190 px, the value's top is at 201 px, or 209 px for a missing value shifted by
		 * 4 dp.
		 */
		public static void drawValue(String value, float x, float y, Canvas canvas, Context context, Paint p, float density){
			
			Rect bounds = new Rect();

			p.clearShadowLayer();
			p.getTextBounds(value, 0, value.length(), bounds);
			
			p.setShadowLayer(2*density, 1f*density, 1f*density, shadowColor);
			canvas.drawText(value, x-bounds.left, y-bounds.top+(5.5f)*density, p);
			
			return;
		}
	}
	
	/**
	 * Builds whole-card bitmaps for message states, the configuration preview and a blank card,
	 * each the same scaled 294 by 146 dp as the live widget; they return null when drawing fails
	 * with a caught error.
	 */
	public static class WidgetBitmaps{
		
		/**
		 * isUpdate true picks the update text; false keeps the generic error text.
		 */
		public static Bitmap createErrorBitmap(Context context, boolean isUpdate){
			return createMessageBitmap(context, isUpdate, false, false);
		}
		
		public static Bitmap createMessageBitmap(Context context, boolean isUpdate, boolean isSub, boolean isCor){
			return createStatusBitmap(context, isUpdate, isSub, isCor, false);
		}
		
		/**
		 * Later flags override earlier ones: hasMessage beats isCor, which beats isSub, then
		 * isUpdate, then the default error text. So createMessageBitmap(context, true, true,
		 * false) shows the key_widget_sub text. The text is wrapped by a centered StaticLayout 10
		 * dp narrower than the card and drawn centered both ways over a card shadow at full alpha.
		 */
		@SuppressWarnings("deprecation")
		public static Bitmap createStatusBitmap(Context context, boolean isUpdate, boolean isSub, boolean isCor, boolean hasMessage){

			try{ 

				float density = WeatherWidgetProvider.getScaleFactor(context, 294f);
				float w = 294*density;
				float h = density*146;
				
				Bitmap b = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_4444);
	            Canvas canvas = new Canvas(b);
				
				Typeface tf = FontLoader.getRegularFont(context);
				
				WeatherFormatter2.ShadowDrawer.drawCardShadow(context, canvas, (int)w, (int)h, (int)(9 * density), 255, 0); 
				
	            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	            textPaint.setStyle(Style.FILL);
	            textPaint.setTypeface(tf);
	            textPaint.setColor(Color.parseColor("#FFFFFF"));
	            
	            String msg_e = context.getResources().getString(ResourceIds.getStringResId(context, "widget_error_text"));
				textPaint.setTextSize((13)*density);
				if (isUpdate){
					msg_e = context.getResources().getString(ResourceIds.getStringResId(context, "widget_update_text"));
					msg_e = WeatherFormatter2.quoteAppName(msg_e, context);
					textPaint.setTextSize((13)*density);
				}
				if (isSub){
					msg_e = context.getResources().getString(ResourceIds.getStringResId(context, "key_widget_sub"));
					msg_e = WeatherFormatter2.quoteAppName(msg_e, context);
					textPaint.setTextSize((13)*density);
				}
				if (isCor){
					msg_e = context.getResources().getString(ResourceIds.getStringResId(context, "key_reload"));
					msg_e = WeatherFormatter2.quoteAppName(msg_e, context);
					textPaint.setTextSize((13)*density);
				}
				if (hasMessage){
					msg_e = WeatherApp.getBlockedMessage(context);
					textPaint.setTextSize((13)*density);
				}
				
				StaticLayout mTextLayout = new StaticLayout(msg_e, textPaint, (int) w - (int) ((10)*density), Alignment.ALIGN_CENTER, 1f, 1f, false);
				int textlh = mTextLayout.getHeight();
				int textlw = mTextLayout.getWidth();
				
				canvas.save();
				// With a 588 by 292 px card and a layout 568 px wide and 60 px tall, the text
				// starts at (10, 116).
				canvas.translate((int)(w-textlw)/2, (int)(h-textlh)/2);
				mTextLayout.draw(canvas);
				canvas.restore();
				
				return b;
			
			} catch (OutOfMemoryError e){} catch (Exception e){}
			
			return null;
		}
		
		/**
		 * Preview for the configuration screen. It takes the city at
		 * WidgetConfigActivity.widgetIndex and returns the error card when the index is out
		 * of range or no weather is stored. Other exceptions are not caught here.
		 */
		@SuppressWarnings("deprecation")
		public static Bitmap createWeatherBitmap(Context context){
			
			WeatherData location = null;

			try {
			
				int cityIndex = WidgetConfigActivity.widgetIndex;
				
				ArrayList<CityEntry> cities = SavedCities.loadCityList(context);
				if (cities!=null && cityIndex >=0 && cities.size()>cityIndex){
					CityEntry city = cities.get(cityIndex);
					String cityId = city.getCityId(); 
					String tzId = "";
					// The location city is loaded under the key location rather than its own id,
					// the same key onActionDown matches against.
					if (city.isLocation()) tzId = "location"; else tzId = cityId; 
					location = SavedCities.loadCity(tzId, context);
				}
				
				if (location==null)
					return createErrorBitmap(context, false); 
				
				float density = WeatherWidgetProvider.getScaleFactor(context, 294f);
				float w = 294*density;
				float h = density*146;
				Bitmap b = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(b);
				
				// msg false skips the clear and shadow step, the only use of the widget's
				// settings; -1 marks the preview as not tied to a placed widget.
				drawContent(false, false, context, -1, b, canvas, density, location);

				return b;
				
			} catch (OutOfMemoryError e){}
			
			return null;
		}
		
		/**
		 * An empty card: cleared to transparent, then given only the simple shadow at full alpha.
		 */
		public static Bitmap createBlankBitmap(Context context){
			
			try{
				
				float density = WeatherWidgetProvider.getScaleFactor(context, 294f);
				float w = 294*density;
				float h = density*146;
				Bitmap b = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(b);
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				
				WeatherFormatter2.ShadowDrawer.drawSimpleShadow(context, canvas, (int)w, (int)h, (int)(9 * density), 255);
				
				return b;
				
			} catch (OutOfMemoryError e){}
			
			return null;
			
		}
	}
	
	/**
	 * First pushes views with only the config tap targets and no bitmap. Then it checks in order
	 * for no settings, a blocked app, a missing city and the update, sub and cor flags, each
	 * pushing its card and returning. Only when every check passes does it draw the weather.
	 * Without a usable network, isLocationUpdate is forced to false, so the status line shows the
	 * stored status instead of the active-update text.
	 */
	public static void updateWidgetContent(Context context, int appWidgetId, boolean isUpdate, boolean isSub, boolean isCor, boolean isLocationUpdate) {
		
		int layout = ResourceIds.getLayoutResId(context, "app_widget_4");
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
		ClickHandler.bindConfigClicks(context, appWidgetId, remoteViews);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		
        try{

			WidgetSettings appWidgetSettings = WidgetStore.getWidgetSettings(appWidgetId, context);
			
			// An id of -1 returns after the initial views push, so only tap targets are set.
			if (appWidgetId==-1){
				return;
			}
				
			if (appWidgetSettings==null){
				
				// Message cards go through pushBitmap, which replaces the config targets set above
				// with the null-city action on all three regions.
				Updater.pushBitmap(WidgetBitmaps.createErrorBitmap(context, false), context, appWidgetId, layout);
				return;
					
			}
			
			if (WeatherApp.isBlocked(context)){
				
				Updater.pushBitmap(WidgetBitmaps.createStatusBitmap(context, false, false, false, true), context, appWidgetId, layout);
				return;
					
			}
			
			WeatherData mapping = SavedCities.loadCity(appWidgetSettings.getCityId(), context);
			
			if (mapping==null){
				
				Updater.pushBitmap(WidgetBitmaps.createErrorBitmap(context, false), context, appWidgetId, layout);
				return;
					
			}
			
			if (isUpdate){
				
				Updater.pushBitmap(WidgetBitmaps.createErrorBitmap(context, true), context, appWidgetId, layout);
				return;
				
			}
			
			if (isSub){
				
				Updater.pushBitmap(WidgetBitmaps.createMessageBitmap(context, true, true, false), context, appWidgetId, layout);
				return;
				
			}
			
			if (isCor){
				
				Updater.pushBitmap(WidgetBitmaps.createMessageBitmap(context, true, false, true), context, appWidgetId, layout);
				return;
				
			}
			
			boolean connection = true;
			
			if (!WeatherUtils.hasUsableNetwork(context))
				connection = false; 
			
			if (!connection){
				Updater.updateWidget(context, appWidgetId, false);
			} else
				Updater.updateWidget(context, appWidgetId, isLocationUpdate);
				
		} catch (Exception e){}
		
        return;
        
	}
	
	/**
	 * Renders one card onto canvas in a fixed order, so later passes paint over earlier ones:
	 * text, then the status block, then details. With msg true it first clears the canvas and
	 * draws the shadow using the widget's stored alpha; with msg false the canvas is drawn over as
	 * given.
	 */
	public static void drawContent(final boolean isLocationUpdate, final boolean msg, final Context c, final int appWidgetId, final Bitmap originalB, final Canvas canvas, final float density, final WeatherData wd){
		
		try{

			WidgetSettings wset = WidgetStore.getWidgetSettings(appWidgetId, c);
			
			if (msg){
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	
				WeatherFormatter2.ShadowDrawer.drawSimpleShadow(c, canvas, (int)(294*density), (int)(146*density), (int)(9 * density), wset.getAlpha());
			}
			
			Renderer.drawWeatherText(c, appWidgetId, originalB, canvas, density, wd);
			Renderer.drawStatusIcons(c, appWidgetId, originalB, canvas, density, wd, isLocationUpdate);
			Renderer.drawDetails(c, appWidgetId, originalB, canvas, density, wd);
			
		} catch (OutOfMemoryError e){} catch (Exception e){}
		
		return;
	}
	
	/**
	 * Sends b as the root image in a fresh views object, optionally with config tap targets. It
	 * does not recycle b; the caller does.
	 */
	static void applyBitmap(Context context, int appWidgetId, Bitmap b, boolean bindClicks){
		
		try{ 

			int wjId = ResourceIds.getLayoutResId(context, "app_widget_4"); 
			int resId =  ResourceIds.getIdResId(context, "root");
			
			AppWidgetManager api = AppWidgetManager.getInstance(context);
			if (api==null) return;
			
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), wjId);
			remoteViews.setImageViewBitmap(resId, null);
			remoteViews.setImageViewBitmap(resId, b);
			
			if (bindClicks) ClickHandler.bindConfigClicks(context, appWidgetId, remoteViews);
			
			api.updateAppWidget(appWidgetId, remoteViews);
		
		} catch (OutOfMemoryError e){} catch (Exception e){}
		
		return;
	}
	
	/**
	 * Opens the main activity with key_IntentHome set to the 1-based position of the widget's city
	 * in the saved list, or 0 when it is not found or the widget has no settings. A widget showing
	 * the third saved city passes 3.
	 */
	@Override
	public void onActionDown(Context context, int widgetId) {

		Intent intent = new Intent(context, RootActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		WidgetSettings wset = WidgetStore.getWidgetSettings(widgetId, context);
		
		int loc = 0, counter = 1;
		
		if (widgetId != -1 && wset!=null){
			
			String widgetCityId = wset.getCityId();
			
			ArrayList<CityEntry> cities = SavedCities.loadCityList(context);
			
			if (cities!=null)
			for (CityEntry city : cities){
				
				String cid = city.getCityId();
				
				// The device-location entry is compared as location, the key the widget settings
				// use for it.
				if (city.isLocation()) cid = "location";

				if (widgetCityId.equalsIgnoreCase(cid)){
					loc = counter;
					break;
				}
				
				counter ++;
				
			}
			
		}
		
		final Intent intent2 = intent;
		final int home = loc; 
		final Context context2 = context;
		// When an activity is reported it is finished and the intent starts after a 1000 ms delay;
		// otherwise the intent starts at once with the same extra.
		RootActivity activity = WeatherApp.activity();
		if (activity!=null){
			activity.finish();
			// reopen only after the running activity has finished
			new Handler().postDelayed(new Runnable() { public void run() { intent2.putExtra("key_IntentHome", home); context2.startActivity(intent2); } }, 1000);
			return;
		}
		
		intent.putExtra("key_IntentHome", loc);
		context.startActivity(intent);
		
	}
	
	/**
	 * Refreshes from stored data only when the id belongs to this widget class; errors and
	 * OutOfMemoryError are dropped.
	 */
	@Override
	public void onActionRightUp(Context context, int widgetId) {
		
		try{
		
			if(WidgetStore.isWidgetOfClass(context, widgetId, widgetClass))
				Updater.updateFromData(context, widgetId);
		
		} catch (OutOfMemoryError e){} catch (Exception e){}
		
	}
	
}
