/*
 * Forms a base widget provider that keeps the update service alive on each broadcast and turns
 * widget button broadcasts into overridable hook calls. onReceive starts DataUpdateService if it
 * is not running and otherwise starts the notification service, then stops if the screen is off.
 * An unlock or options change restarts updates and calls onRefresh. An action with the app's
 * action prefix carries a widget id after an underscore and picks one of the empty hooks or
 * onConfigure, which opens the widget's configuration activity with its city index and alpha.
 * Static helpers resolve those values, a screen-based scale factor and the routing of location
 * update broadcasts.
 */
package app.Widget.Widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.DataUpdate.DataUpdateService;
import app.DataUpdate.ForegroundNotificationService;
import app.Widget.store.WidgetSettings;
import app.Widget.store.WidgetStore;
import app.city.SavedCities;
import app.city.WeatherData;
import app.util.WeatherUtils;

public class WeatherWidgetProvider extends AppWidgetProvider {

    /**
     * Returns the position of the widget's city in the saved city list, where a location entry
     * matches the id "location"; for a list of A, location and B and a stored "location" it
     * returns 1.
     */
    public static int getWidgetIndex(int appWidgetId, Context context) {
        WidgetSettings settings = WidgetStore.getWidgetSettings(appWidgetId, context);
        // The settings are read even for id -1, but an id of -1, missing settings or no match all
        // give 0.
        if (appWidgetId == -1 || settings == null)
            return 0;

        String cityId = settings.getCityId();

        int i = 0;
        for (SavedCities.CityEntry cityEntry : SavedCities.loadCityList(context)) {
            String code=cityEntry.getCityId();
            if(cityEntry.isLocation())
                code="location";
            
            if (code.equalsIgnoreCase(cityId)) {
                return i;
            }
            i++;
        }
        return 0;
    }

    public static int getWidgetAlpha(int appWidgetId, Context context) {

        WidgetSettings settings = WidgetStore.getWidgetSettings(appWidgetId, context);

        // 128 is the alpha used when the widget has no stored settings.
        if (appWidgetId == -1 || settings == null)
            return 128;

        return settings.getAlpha();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Drops each deleted widget's stored settings so they are not read again for that id.
        for (int id : appWidgetIds)
            WidgetStore.removeWidget(id, context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        /** Ensures service running */
        WeatherUtils.ServiceWatchdog.ensureServiceRunning(context);

        if (WeatherUtils.isScreenOff(context)) {
            return;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        
        try {
            // Runs before the screen check, so the service is started even when the screen is off.
            if (!WeatherUtils.ServiceWatchdog.isServiceRunning(DataUpdateService.class, context)) {
                Intent serviceIntent = new Intent(context, DataUpdateService.class);
                context.startService(serviceIntent);
            } else {
                ForegroundNotificationService.startNotificationService(context);
            }

            if (WeatherUtils.isScreenOff(context)) {
                return;
            }
            String action = intent.getAction();
            // getAction can return null, which throws here and ends in the empty catch.
            if (action.equals(Intent.ACTION_USER_PRESENT) || action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
                DataUpdateService.startUpdates();
                WeatherUtils.registerPressureSensor(context);
                WeatherUtils.ServiceWatchdog.ensureServiceRunning(context);
                onRefresh(context, false);

            } else if (action.startsWith("com.deluxeware.weathernow.action")){
                // actions have the form <action>_<appWidgetId>
                int appWidgetId = -1;
                // For an action ending in _42 the split gives two parts and the id 42; with no
                // underscore or more than one the id stays -1, and a non-numeric id throws into
                // the catch.
                String[] actionParts = action.split("_");
                if (actionParts != null && actionParts.length == 2 && actionParts[1] != null) {
                    appWidgetId = Integer.parseInt(actionParts[1]);
                }

                WeatherUtils.ServiceWatchdog.ensureServiceRunning(context);

                if (actionParts[0].equalsIgnoreCase("com.deluxeware.weathernow.actionconfig"))
                    onConfigure(context, appWidgetId);
                else if (actionParts[0].equalsIgnoreCase("com.deluxeware.weathernow.actionleftup")) {
                    onActionLeftUp(context, appWidgetId);		
                }else if (actionParts[0].equalsIgnoreCase("com.deluxeware.weathernow.actionleft"))
                    onActionLeft(context, appWidgetId);
                else if (action.startsWith("com.deluxeware.weathernow.actionrightup")) {
                    onActionRightUp(context, appWidgetId);
                }else if (actionParts[0].equalsIgnoreCase("com.deluxeware.weathernow.actionright"))
                    onActionRight(context, appWidgetId);
                else if (actionParts[0].equalsIgnoreCase("com.deluxeware.weathernow.actiondown"))
                    onActionDown(context, appWidgetId);
                else if (actionParts[0].equalsIgnoreCase("com.deluxeware.weathernow.actionmedium"))
                    onActionMedium(context, appWidgetId);
                else if (actionParts[0].equalsIgnoreCase("com.deluxeware.weathernow.actionall")) {
                    onActionAll(context, appWidgetId);
                }else if (actionParts[0].equalsIgnoreCase("com.deluxeware.weathernow.actionnullcity")) {
                    onActionNullCity(context, appWidgetId);
                }
            }
        }catch(Exception ex){
            
        }
    }

    /**
     * Empty hook called after an unlock or options change.
     */
    public void onRefresh(Context context, boolean hasNoData) {

    }

    /**
     * Divides the larger display dimension by f and caps the result at 4, so 1280/480 gives about
     * 2.67 while 2560/480 gives 4.
     */
    public static float getScaleFactor(Context context, float f) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        float height = metrics.widthPixels;
        if (metrics.heightPixels > metrics.widthPixels) {
            height = metrics.heightPixels;
        }
        float scaleFactor = height / f;
        if (scaleFactor > 4f) {
            scaleFactor = 4f;
        }
        return scaleFactor;
    }
    
    /**
     * Empty hooks that subclasses can override; each receives the parsed widget id, which is -1
     * when none was given.
     */
    public void onActionAll(Context context, int appWidgetId) {
    };

    public void onActionNullCity(Context context, int appWidgetId) {
    };

    public void onActionRightUp(Context context, int appWidgetId) {
    };

    public void onActionLeftUp(Context context, int appWidgetId) {
    };
    
    public void onActionDown(Context context, int appWidgetId) {

    };

    public void onActionMedium(Context context, int appWidgetId) {

    };

    public void onActionLeft(Context context, int appWidgetId) {

    };

    public void onActionRight(Context context, int appWidgetId) {

    }

    public void onConfigure(Context context, int appWidgetId) {

        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager == null)
                return;
            // getAppWidgetInfo returns null for an unknown id, so the next line throws and the
            // catch ends the call without opening anything.
            AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
            if (widgetInfo.configure != null) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                intent.setComponent(widgetInfo.configure);
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                intent.putExtra("EXTRA_APPWIDGET_INDEX", WeatherWidgetProvider.getWidgetIndex(appWidgetId, context));
                intent.putExtra("EXTRA_APPWIDGET_TR", WeatherWidgetProvider.getWidgetAlpha(appWidgetId, context));
                context.startActivity(intent);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Sends the update broadcast through the notification service if it exists, then through
     * DataUpdateService, and only then through the given context, passing the city id and whether
     * it is the location city.
     */
    public static void pushLocationUpdate(Context context, WeatherData weatherData) {

        if (ForegroundNotificationService.getInstance() != null) {
            DataUpdateService.sendUpdateBroadcast(ForegroundNotificationService.getInstance(),
                    weatherData.getCityId(), SavedCities.isLocationCity(weatherData));
        } else {
            if (DataUpdateService.getInstance() != null)
                DataUpdateService.sendUpdateBroadcast(DataUpdateService.getInstance(),
                        weatherData.getCityId(), SavedCities.isLocationCity(weatherData));
            else
                DataUpdateService.sendUpdateBroadcast(context, weatherData.getCityId(),
                        SavedCities.isLocationCity(weatherData));
        }
    }
}
