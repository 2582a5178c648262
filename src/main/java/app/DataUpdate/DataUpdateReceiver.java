/*
 * Handles the app's update broadcasts, but passes each intent to ForegroundNotificationService or
 * DataUpdateService when either instance exists and only works on it itself when neither does.
 * Boot and package-change actions re-arm the service watchdog and alarms; the update-once action
 * refreshes a single city, and any other action starts a background pass over all saved cities. A
 * pass asks InfoLib for a request key per city, queues CityTask entries in the shared
 * pendingCities list, loads them through CityUpdater and redraws widgets by type through
 * WidgetUpdater and the screens on the UI thread. The volatile flags onceRunning and updateRunning
 * make a new call return early while a run of the same kind still has its flag set.
 */
package app.DataUpdate;

import ada.Addons.DialogHelper;
import ada.Addons.MyFabric;
import ada.Info.InfoLib;
import ada.log.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import app.AppConstants;
import app.RootActivity;
import app.RootActivityHelper;
import app.Screens.Items.BarButtonsCitys;
import app.Screens.Items.BarCities;
import app.Screens.Items.BarInfo;
import app.Screens.ScreenCities;
import app.Screens.ScreenHome;
import app.WeatherApp;
import app.Widget.Widgets.W1.W1;
import app.Widget.Widgets.W2.W2;
import app.Widget.Widgets.W3.W3;
import app.Widget.Widgets.W4.W4;
import app.Widget.Widgets.W5.W5;
import app.Widget.Widgets.W7.W7;
import app.Widget.Widgets.W9.W9;
import app.Widget.config.WidgetConfigActivity;
import app.Widget.store.WidgetSettings;
import app.Widget.store.WidgetStore;
import app.city.CitySearch;
import app.city.RequestHeaders;
import app.city.SavedCities;
import app.city.SavedCities.CityEntry;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherParser;
import app.notification.ReportNotifier;
import app.notification.WeatherNotifier;
import app.util.NetworkHelper;
import app.util.WeatherUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcast entry point plus the static helpers that both this receiver and the services call to
 * load city data and redraw widgets and screens.
 */
public class DataUpdateReceiver extends BroadcastReceiver {

    /**
     * Queue of cities in the current update, written by the startUpdate and updateOnceCity threads
     * and read by the UI refresh; a copy-on-write list lets one thread iterate while another adds,
     * removes or clears.
     */
    public static CopyOnWriteArrayList<CityTask> pendingCities = new CopyOnWriteArrayList<CityTask>();

    /**
     * The foreground service takes priority over the data service; the receiver handles the intent
     * only when neither instance exists, and any exception from its own handling is dropped.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        ForegroundNotificationService fns = ForegroundNotificationService.getInstance();
        if (fns != null) { fns.dispatchIntent(intent); return; }
        DataUpdateService svc = DataUpdateService.getInstance();
        if (svc != null) { svc.dispatchIntent(intent); return; }
        try {
            String action = intent.getAction();
            // Boot and package-change actions only restart the service and re-arm alarms; they
            // never start a data update.
            if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                WeatherUtils.ServiceWatchdog.ensureServiceRunning(context);
                MyAlarmReceiver.setAlarms(context);
                return;
            }
            DataUpdateReceiver.UpdateHandler.handleIntent(intent);
        } catch (Exception ex) {}
    }

    /**
     * Picks a context in fixed priority: foreground service, data service, main activity, widget
     * config activity, and null when none exists. UpdateHandler calls this anew at each step, so
     * the context used can change during a pass.
     */
    public static Context getContext() {
        if (ForegroundNotificationService.getInstance() != null)
            return ForegroundNotificationService.getInstance();
        if (DataUpdateService.getInstance() != null)
            return DataUpdateService.getInstance();
        if (WeatherApp.activity() != null)
            return WeatherApp.activity();
        if (WidgetConfigActivity.activity != null)
            return WidgetConfigActivity.activity;
        return null;
    }

    public static void log(Context context, String msg) {
    }

    /**
     * One city to load in a pass. cityName holds a saved city id or the key "location"; status
     * holds the signed request key from InfoLib, or "" when built with null as updateOnceCity
     * does. The two flags decide whether startUpdate may skip the task.
     */
    public static class CityTask {
        public String cityName;
        public String status;
        public boolean widgetsUpdated = false;
        public boolean notified = false;
        public CityTask(String cityName, String status) {
            this.cityName = new String(cityName);
            if (status == null) status = "";
            this.status = new String(status);
        }
    }

    public static class CityUpdater {

        // Returns 1 on success, 2 or 3 when the request failed, 4 when the response could not be applied.
        private static int fetchStatus(Context context, String cityID, String cityIdWithSign, int maxTimeoutMs, int sessionTimeoutMs) {
            // NetworkHelper reports its outcome through statusHolder. Status 1 sends the page to
            // WeatherParser, where a null result means the data was applied and gives 1, while any
            // non-null result gives 4; status 3 gives 2, and status 4 or any other gives 3. An
            // exception, including one from unboxing an unset holder, also gives 3.
            try {
                org.apache.commons.lang3.mutable.MutableObject<Object> statusHolder = new org.apache.commons.lang3.mutable.MutableObject<Object>();
                String webpageText = NetworkHelper.request(context, maxTimeoutMs, sessionTimeoutMs, RequestHeaders.RequestSource.APP, cityIdWithSign, statusHolder);
                String webData;
                switch ((Integer) statusHolder.getValue()) {
                    case 1:
                        webData = WeatherParser.parse(cityID, webpageText, context);
                        return (webData == null) ? 1 : 4;
                    case 3:
                        return 2;
                    case 4:
                    default:
                        return 3;
                }
            } catch (Exception ex) {
                return 3;
            }
        }

        /**
         * The cache time is recorded before the first request and kept only when loading succeeds;
         * each failing path clears it again. On a 4 the method gives up at once without retrying
         * or showing a dialog.
         */
        public static boolean loadCity(Context context, String cityID, String cityIdWithSign) {
            try {
                RootActivityHelper.recordCacheTime(cityID);
                Logger.logError("load:" + cityID + "");
                int failureCount = 0;
                int statusCode;
                // With three network failures in a row the loop runs three times: failureCount
                // becomes 1 and 2, and the loop continues; it becomes 3 and the loop ends. A
                // success or an apply failure on any attempt returns before the count matters.
                do {
                    statusCode = fetchStatus(context, cityID, cityIdWithSign, AppConstants.maxTimeoutMs, AppConstants.sessionTimeoutMs);
                    if (statusCode == 1) {
                        return true;
                    }
                    if (statusCode == 4) {
                        RootActivityHelper.clearCacheTime(cityID);
                        return false;
                    }
                    // Only failed requests count toward the three attempts
                } while (((statusCode != 2) && (statusCode != 3)) || (++failureCount < 3));

                // The connection error dialog appears only after all three attempts fail, and only
                // while the activity exists and the app is not in the background.
                if ((WeatherApp.activity() != null)
                        && !WeatherUtils.isAppInBackground(context)) {
                    DialogHelper.showConnectionError();
                }
                RootActivityHelper.clearCacheTime(cityID);
                return false;
            } catch (Exception ex) {
                // An exception during loading counts as failure but never shows the connection
                // dialog.
                log(context, "CONNECTION ERROR e:" + ex.getMessage());
                RootActivityHelper.clearCacheTime(cityID);
            } catch (OutOfMemoryError oom) {
            }
            // Reached only after an exception or OutOfMemoryError; on the exception path the cache
            // time has already been cleared once.
            RootActivityHelper.clearCacheTime(cityID);
            return false;
        }

        /**
         * Does nothing without an activity. On the main thread it applies the tasks at once; from
         * a worker thread it posts them to the UI thread. Callers pass a copy of pendingCities, so
         * the posted work does not see later changes to the queue.
         */
        static void refreshCities(final ArrayList<CityTask> tasks, final boolean showUpdating) {
            RootActivity root = WeatherApp.activity();
            if (root == null)
                return;
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                applyCities(tasks, showUpdating);
                return;
            }
            root.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyCities(tasks, showUpdating);
                }
            });
        }

        /**
         * Sets the home screen's progress text, restarts the cities screen animation and re-runs
         * the cities screen search for each task's city; UI errors are logged and never reach the
         * update thread.
         */
        static void applyCities(ArrayList<CityTask> tasks, boolean showUpdating) {
            try {
                ScreenHome.setUpdateTextProgress(showUpdating);
                ScreenCities.updateAnimation();
                for (CityTask task : tasks) {
                    ScreenCities.search(task.cityName);
                }
            } catch (Exception ex) {
                Logger.logError("setUpdateRootIN e:" + ex.getMessage());
            } catch (OutOfMemoryError oom) {
            }
        }

        /**
         * Same thread handling as refreshCities, but for one city id and with the choice to leave
         * the progress text and animation alone.
         */
        static void refreshCity(final String cityID, final boolean showUpdating, final boolean updateScreen) {
            RootActivity root = WeatherApp.activity();
            if (root == null)
                return;
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                applyCity(cityID, showUpdating, updateScreen);
                return;
            }
            root.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyCity(cityID, showUpdating, updateScreen);
                }
            });
        }

        /**
         * With updateScreen false only the city search and the info bar are refreshed, which is
         * how startUpdate refreshes the selected city mid-pass without changing the progress
         * state.
         */
        static void applyCity(String cityID, boolean showUpdating, boolean updateScreen) {
            try {
                if (updateScreen) {
                    ScreenHome.setUpdateTextProgress(showUpdating);
                    ScreenCities.updateAnimation();
                }
                ScreenCities.search(cityID);
                BarInfo.setInfo(false);
            } catch (Exception ex) {
                Logger.logError("setUpdateRootIN e:" + ex.getMessage());
            } catch (OutOfMemoryError oom) {
            }
        }
    }

    public static class WidgetUpdater {

        /**
         * Snapshot of one stored widget: its id, its type code for updateWidgetType and the city
         * name it shows.
         */
        public static class WidgetEntry {
            int widgetId;
            int type;
            String cityName;
        }

        /**
         * Builds entries for every stored widget id. An id that fails to parse is looked up as -1,
         * widgets without settings are skipped, and any exception ends the loop, returning the
         * entries collected so far.
         */
        public static ArrayList<WidgetEntry> getWidgets(Context context) {
            ArrayList<WidgetEntry> result = new ArrayList<WidgetEntry>();
            try {
                for (String widgetIdStr : WidgetStore.getWidgetIds(context)) {
                    int widgetId = -1;
                    try { widgetId = Integer.parseInt(widgetIdStr); } catch (Exception ex) {}
                    WidgetSettings settings = WidgetStore.getWidgetSettings(widgetId, context);
                    if (settings == null)
                        continue;
                    int type = settings.getType();
                    String cityName = settings.getCityName();
                    WidgetEntry entry = new WidgetEntry();
                    entry.widgetId = widgetId;
                    entry.type = type;
                    entry.cityName = new String(cityName);
                    result.add(entry);
                }
            } catch (Exception ex) {
            } catch (OutOfMemoryError oom) {
            }
            return result;
        }

        /**
         * Like getWidgets, but keeps only widgets whose city name equals cityName ignoring case;
         * updateOnceCity passes either a city id or "location" here.
         */
        public static ArrayList<WidgetEntry> getWidgetsNamed(Context context, String cityName) {
            ArrayList<WidgetEntry> result = new ArrayList<WidgetEntry>();
            try {
                for (String widgetIdStr : WidgetStore.getWidgetIds(context)) {
                    int widgetId = -1;
                    try { widgetId = Integer.parseInt(widgetIdStr); } catch (Exception ex) {}
                    WidgetSettings settings = WidgetStore.getWidgetSettings(widgetId, context);
                    if (settings == null)
                        continue;
                    int type = settings.getType();
                    String widgetCityName = settings.getCityName();
                    if (!widgetCityName.equalsIgnoreCase(cityName))
                        continue;
                    WidgetEntry entry = new WidgetEntry();
                    entry.widgetId = widgetId;
                    entry.type = type;
                    entry.cityName = new String(widgetCityName);
                    result.add(entry);
                }
            } catch (Exception ex) {
            } catch (OutOfMemoryError oom) {
            }
            return result;
        }

        /**
         * Redraws only the entries whose city matches, ignoring case, and returns true if at least
         * one matched; startUpdate stores that result in CityTask.widgetsUpdated.
         */
        public static boolean updateNamed(ArrayList<WidgetEntry> entries, Context context, String cityName, boolean showUpdating) {
            boolean updated = false;
            for (WidgetEntry entry : entries) {
                if (!cityName.equalsIgnoreCase(entry.cityName))
                    continue;
                updateWidget(context, entry.type, entry.widgetId, showUpdating);
                updated = true;
            }
            return updated;
        }

        /**
         * Redraws every given entry with all three logo flags off; show is passed through to each
         * widget's draw call.
         */
        public static void updateAll(final ArrayList<WidgetEntry> widgetEntries, final Context context, final boolean show) {
            updateAllTypes(widgetEntries, context, false, false, false, show);
        }

        /**
         * A null list is ignored; each entry is redrawn with the same flags.
         */
        public static void updateAllTypes(final ArrayList<WidgetEntry> widgetEntries, final Context context,
                                          boolean updateLogo, boolean subLogo, boolean nowLogo, boolean show) {
            if (widgetEntries == null)
                return;
            for (WidgetEntry entry : widgetEntries) {
                updateWidgetType(context, entry.type, entry.widgetId, updateLogo, subLogo, nowLogo, show);
            }
        }

        private static void updateWidget(Context context, int type, int widgetId, boolean show) {
            updateWidgetType(context, type, widgetId, false, false, false, show);
        }

        /**
         * When the "version" flag is available and InfoLib.isVersion returns false, updateLogo is
         * forced true whatever the caller passed.
         */
        private static void updateWidgetType(Context context, int type, int widgetId,
                                             boolean updateLogo, boolean subLogo, boolean nowLogo, boolean show) {
            if (WeatherUtils.isFlagAvailable("version", context) && !InfoLib.isVersion(context))
                updateLogo = true;
            // Types 2 to 10 map to W1 to W9, with no W6 or W8 (types 7 and 9); any other type draws nothing.
            switch (type) {
                case 2:
                    W1.buildViews(context, widgetId, updateLogo, subLogo, nowLogo, show);
                    break;
                case 3:
                    W2.drawWidget(context, widgetId, updateLogo, subLogo, nowLogo, show);
                    break;
                case 4:
                    W3.renderWidget(context, widgetId, updateLogo, subLogo, nowLogo, show);
                    break;
                case 5:
                    W4.updateWidgetContent(context, widgetId, updateLogo, subLogo, nowLogo, show);
                    break;
                case 6:
                    W5.renderViews(context, widgetId, updateLogo, subLogo, nowLogo, show);
                    break;
                case 8:
                    W7.updateWidget(context, widgetId, updateLogo, subLogo, nowLogo, show);
                    break;
                case 10:
                    W9.updateViews(context, widgetId, updateLogo, subLogo, nowLogo, show);
                    break;
            }
        }
    }

    public static class UpdateHandler {

        /**
         * Routes one intent. When the display is off, reports are checked first, and the update
         * stops there unless a city can be loaded for the stored notification id.
         */
        public static void handleIntent(Intent intent) {
            String action = intent.getAction();

            boolean isBoot = action.equals(Intent.ACTION_BOOT_COMPLETED);
            boolean isPkgChanged = action.equals(Intent.ACTION_PACKAGE_CHANGED);
            if (isBoot || isPkgChanged) {
                WeatherUtils.ServiceWatchdog.ensureServiceRunning(getContext());
                MyAlarmReceiver.setAlarms(getContext());
                return;
            }
            WeatherApp.activity();
            boolean displayOff = WeatherUtils.isDisplayOff(getContext(), true);
            if (displayOff) {
                ReportNotifier.checkReports(getContext());
                if (SavedCities.loadCity(SettingsStore.getNotificationId(getContext()), getContext()) == null)
                    return;
            }

            // The update-once action refreshes only the city named in the intent extras and skips
            // the full pass and the notification refresh below.
            if (action.equalsIgnoreCase("dataupdateserviceWNA02action_update_once")) {
                updateOnceCity(intent);
                return;
            }

            // startUpdate returns at once while a pass is running, but the notification is still
            // refreshed here.
            startUpdate();
            WeatherNotifier.refreshNotification(getContext());
        }

        /**
         * Set while an update-once thread runs; a second update-once request in that time is
         * dropped, not queued.
         */
        static volatile Boolean onceRunning = false;
        /**
         * Needs the "cityID" extra and returns without doing anything if it is missing. A missing
         * network is only logged and does not stop the update. The "loc" extra marks the location
         * city, whose widgets are stored under "location".
         */
        public static void updateOnceCity(final Intent intent) {
            final Context context = getContext();
            if (!WeatherUtils.isNetworkConnected(context)) {
                log(context, "UpdateOnceCity not inet");
            }
            final boolean hasLocationForUpdate = intent.hasExtra("loc");
            if (!intent.hasExtra("cityID"))
                return;
            if (onceRunning)
                return;
            onceRunning = true;
            final String cityID = intent.getStringExtra("cityID");
            // "0" is passed to InfoLib.getUpdateUrl as the city's last-update key, the same value
            // handleLocation stores when it saves a new location city.
            final String cityName = "0";
            // The task is queued and the screens show progress on the calling thread before the
            // worker starts.
            final CityTask onceTask = new CityTask(cityID, null);
            pendingCities.add(onceTask);
            CityUpdater.refreshCity(cityID, true, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Context context = getContext();
                    String key = hasLocationForUpdate ? "location" : cityID;
                    ArrayList<WidgetUpdater.WidgetEntry> widgetEntries = WidgetUpdater.getWidgetsNamed(context, key);
                    // When MyFabric.checkForUpdate returns true, the whole queue is cleared, every
                    // widget is redrawn with updateLogo set, and no city is loaded.
                    if (MyFabric.checkForUpdate(context)) {
                        pendingCities.clear();
                        CityUpdater.refreshCity(cityID, false, true);
                        WidgetUpdater.updateAllTypes(WidgetUpdater.getWidgets(context), context, true, false, false, false);
                        onceRunning = false;
                        log(context, "DataUpdate Service Once city MyFabric exit");
                        return;
                    }

                    // Matching widgets show progress while the key is fetched and the city loads.
                    WidgetUpdater.updateAll(widgetEntries, context, true);
                    try {
                        InfoLib.init(context);
                        String newCityKey = InfoLib.getUpdateUrl(cityID, cityName, context, SettingsStore.isAlerts(context), false);
                        // With no key the matching widgets are redrawn without progress and only
                        // this task is dropped from the queue.
                        if (newCityKey == null) {
                            WidgetUpdater.updateAllTypes(widgetEntries, context, false, false, false, false);
                            CityUpdater.refreshCity(cityID, false, true);
                            pendingCities.remove(onceTask);
                            onceRunning = false;
                            return;
                        }
                        // The key can equal one of three InfoLib values. In that case every
                        // widget, not only the matching ones, is redrawn with the flag for the
                        // matching value set, the whole queue is cleared, and no data is loaded.
                        boolean isUpdate = newCityKey.equalsIgnoreCase(InfoLib.upd());
                        boolean isSubscription = newCityKey.equalsIgnoreCase(InfoLib.sub());
                        boolean isCrede = newCityKey.equalsIgnoreCase(InfoLib.cor());
                        if ((newCityKey == null) || isUpdate || isSubscription || isCrede) {
                            widgetEntries = WidgetUpdater.getWidgets(context);
                            WidgetUpdater.updateAllTypes(widgetEntries, context, isUpdate, isSubscription, isCrede, false);
                            CityUpdater.refreshCity(cityID, false, true);
                            pendingCities.clear();
                            onceRunning = false;
                            return;
                        }
                        // Any other key is the signed request. The location city loads under
                        // "location" so its saved data and widgets stay keyed that way; the load
                        // result is not checked here.
                        if (hasLocationForUpdate)
                            CityUpdater.loadCity(context, "location", newCityKey);
                        else
                            CityUpdater.loadCity(context, cityID, newCityKey);
                        pendingCities.remove(onceTask);
                        CityUpdater.refreshCity(cityID, false, true);
                        WidgetUpdater.updateAll(widgetEntries, context, false);
                    } catch (Exception ex) {
                    } catch (OutOfMemoryError oom) {
                    }
                    // The flag is released after the load and before the location step, so a new
                    // update-once request can start while handleLocation runs. It is also released
                    // when an exception cut the block above short.
                    onceRunning = false;
                    try {
                        // For the location city, a detected city change sends a new update
                        // broadcast, so the redraw here is skipped; without a change, or for any
                        // other city, screens, widgets and notification are refreshed.
                        if (hasLocationForUpdate) {
                            if (!handleLocation(DataUpdateService.findLocation())) {
                                CityUpdater.refreshCity(cityID, false, true);
                                WidgetUpdater.updateAll(widgetEntries, context, false);
                                WeatherNotifier.refreshNotification(context);
                            }
                        } else {
                            CityUpdater.refreshCity(cityID, false, true);
                            WidgetUpdater.updateAll(widgetEntries, context, false);
                            WeatherNotifier.refreshNotification(context);
                        }
                    } catch (Exception ex) {
                        log(context, "UpdateOnceCity UpdateOnceCity 2 e:" + ex.getMessage());
                    }
                }
            }).start();
        }

        /**
         * Returns true only when it saves a different city as the location city and broadcasts an
         * update for it. A missing context or location, tracking set to 0, too little movement, no
         * nearby city, no saved location city, or an exception all give false.
         */
        public static boolean handleLocation(Location location) {
            Context context = getContext();
            if (context == null)
                return false;

            if (location == null)
                return false;

            try {
                if (SettingsStore.getTracking(context) == 0)
                    return false;

                // The false argument asks only whether the position moved enough; the later calls
                // pass true once this position has been accepted.
                boolean locationChanged = WeatherData.hasMovedSignificantly(location, context, false);
                if (!locationChanged)
                    return false;

                ArrayList<WeatherData> locations = CitySearch.findNearbyCities(context, location, true);
                if ((locations == null) || (locations.size() <= 0))
                    return false;

                // The first entry returned by CitySearch.findNearbyCities becomes the candidate
                // location city.
                WeatherData loc = locations.get(0);
                String currentID = loc.getCityId();
                WeatherData selectedCity = SavedCities.loadCity("location", context);
                if (selectedCity == null)
                    return false;

                String selectedID = selectedCity.getCityId();
                boolean sameCity = selectedID.equalsIgnoreCase(currentID);
                // When the candidate matches the saved location city, the position is still passed
                // with true, but nothing is saved and no update is sent.
                if (sameCity) {
                    WeatherData.hasMovedSignificantly(location, context, true);
                    return false;
                }

                // The new city is saved with the last-update key "0", which forces its fetch, as
                // updateOnceCity passes "0" for the same key.
                loc.setLastUpdateKey("0");
                SavedCities.saveCity(loc, true, context);
                WeatherData.hasMovedSignificantly(location, context, true);
                log(context, "onLocationChanged city change");
                Logger.logError("GEO: onLocationChanged city change");
                try {
                    // The city bar is reset on the UI thread when an activity exists; a failure
                    // here is ignored and does not stop the broadcast.
                    if (WeatherApp.activity() != null) {
                        WeatherApp.activity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BarCities.reset();
                            }
                        });
                    }
                } catch (Exception ex) {
                }
                // The update broadcast for the new city id leads back to handleIntent, so the new
                // location city is loaded by a later run.
                DataUpdateService.sendUpdateBroadcast(context, loc.getCityId(), true);
                return true;
            } catch (Exception ex) {
            } catch (OutOfMemoryError oom) {
            }
            return false;
        }

        /**
         * Set while a full pass runs; startUpdate returns at once while it is true.
         */
        static volatile Boolean updateRunning = false;
        /**
         * Runs one full pass on a new thread. Every early return inside clears updateRunning and
         * turns off the update button itself, because the lines after the try block run only when
         * the try block ends without returning.
         */
        public static void startUpdate() {
            if (updateRunning)
                return;
            updateRunning = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean version;
                        boolean update;
                        boolean sub;
                        boolean location = false;
                        WeatherNotifier.refreshNotification(getContext());
                        InfoLib.init(getContext());
                        ArrayList<WidgetUpdater.WidgetEntry> widgets = WidgetUpdater.getWidgets(getContext());
                        // When MyFabric.checkForUpdate returns true, no city is loaded: screens
                        // refresh from a copy of whatever is still queued and every widget is
                        // redrawn with updateLogo set.
                        if (MyFabric.checkForUpdate(getContext())) {
                            WeatherNotifier.refreshNotification(getContext());
                            CityUpdater.refreshCities(new ArrayList<CityTask>(pendingCities), false);
                            WidgetUpdater.updateAllTypes(widgets, getContext(), true, false,  false, false);
                            updateRunning = false;
                            ReportNotifier.checkReports(getContext());
                            BarButtonsCitys.setActiveUpdateButton(false);
                            return;
                        }

                        // Tasks left from an earlier pass are dropped before the saved city list
                        // is read.
                        pendingCities.clear();
                        ArrayList<CityEntry> cityList = SavedCities.loadCityList(getContext());
                        // With no saved cities, widgets are redrawn without progress or logo flags
                        // and the pass ends.
                        if ((cityList == null) || (cityList.size() <= 0)) {
                            WeatherNotifier.refreshNotification(getContext());
                            CityUpdater.refreshCities(new ArrayList<CityTask>(pendingCities), false);
                            WidgetUpdater.updateAllTypes(widgets, getContext(), false, false, false, false);
                            updateRunning = false;
                            ReportNotifier.checkReports(getContext());
                            BarButtonsCitys.setActiveUpdateButton(false);
                            return;
                        }

                        for (CityEntry cityEntry : cityList) {
                            String cityID = cityEntry.getCityId();
                            // The location entry is handled under the key "location", and the flag
                            // makes the pass run handleLocation at the end.
                            if (cityEntry.isLocation()) {
                                cityID = "location";
                                location = true;
                            }
                            WeatherData selectedCity = SavedCities.loadCityData(cityID, getContext(), true);
                            if (selectedCity == null)
                                continue;
                            // The city's stored last-update key goes to InfoLib.getUpdateUrl as
                            // its name argument.
                            String cityName = selectedCity.getLastUpdateKey();
                            String cityIDWithSign = InfoLib.getUpdateUrl(selectedCity.getCityId(), cityName, getContext(),
                                    SettingsStore.isAlerts(getContext()), false);
                            // Without a key the city is not queued; its widgets are redrawn
                            // without progress and the loop moves on.
                            if (cityIDWithSign == null) {
                                WidgetUpdater.updateNamed(widgets, getContext(), cityID, false);
                                continue;
                            }
                            update = cityIDWithSign.equalsIgnoreCase(InfoLib.upd());
                            sub = cityIDWithSign.equalsIgnoreCase(InfoLib.sub());
                            version = cityIDWithSign.equalsIgnoreCase(InfoLib.cor());
                            // A normal key with a usable network queues the city, turns on
                            // progress for its widgets and records whether the notification shows
                            // it.
                            if (!update && !version && !sub && WeatherUtils.hasUsableNetwork(getContext())) {
                                CityTask task = new CityTask(cityID, cityIDWithSign);
                                task.widgetsUpdated = WidgetUpdater.updateNamed(widgets, getContext(), cityID, true);
                                task.notified = WeatherNotifier.isSameCity(getContext(), cityID);
                                pendingCities.add(task);
                                continue;
                            }

                            // Reached for any of the three special keys, or for a normal key
                            // without a usable network, where all three flags are false. Every
                            // widget is redrawn with those flags, the queue is cleared and the
                            // pass ends before later cities are checked.
                            widgets = WidgetUpdater.getWidgets(getContext());
                            WidgetUpdater.updateAllTypes(widgets, getContext(), update, sub, version, false);
                            WeatherNotifier.refreshNotification(getContext());
                            ArrayList<CityTask> doneCities = new ArrayList<CityTask>(pendingCities);
                            pendingCities.clear();
                            CityUpdater.refreshCities(doneCities, false);
                            updateRunning = false;
                            ReportNotifier.checkReports(getContext());
                            BarButtonsCitys.setActiveUpdateButton(false);
                            return;
                        }
                        // Nothing was queued, so no city loads; with a location city, reports are
                        // checked only when handleLocation did not send a new update.
                        if (pendingCities.size() == 0) {
                            if (location) {
                                if (!handleLocation(DataUpdateService.findLocation())) {
                                    ReportNotifier.checkReports(getContext());
                                }
                            } else {
                                ReportNotifier.checkReports(getContext());
                            }
                            updateRunning = false;
                            BarButtonsCitys.setActiveUpdateButton(false);
                            return;
                        }

                        // The background state is read once and reused for every task below.
                        boolean appInBackground = WeatherUtils.isAppInBackground(getContext());
                        CityUpdater.refreshCities(new ArrayList<CityTask>(pendingCities), true);
                        // The loop walks a snapshot, so removing tasks from pendingCities inside
                        // it does not disturb the iteration.
                        ArrayList<CityTask> pendingNow = new ArrayList<CityTask>(pendingCities);
                        boolean activeButtons = false;
                        for (CityTask task : pendingNow) {
                            // A task is skipped when no widget showed progress for it, the
                            // notification is not on it, and either no activity exists or the app
                            // is in the background. With the app in front, such a task is still
                            // loaded.
                            boolean skipRoot = (WeatherApp.activity() == null) && !task.widgetsUpdated && !task.notified;
                            if ((WeatherApp.activity() != null) && !task.widgetsUpdated && !task.notified && appInBackground)
                                skipRoot = true;
                            if (skipRoot)
                                continue;
                            // The update button turns on only when the first task actually loads,
                            // so a pass that skips every task never shows it.
                            if (!activeButtons) {
                                BarButtonsCitys.setActiveUpdateButton(true);
                                activeButtons = true;
                            }
                            // The task leaves the queue whether or not it loaded. A failure ends
                            // the pass at once and leaves later tasks in pendingCities until the
                            // next pass clears them.
                            boolean rootOK = CityUpdater.loadCity(getContext(), task.cityName, task.status);
                            pendingCities.remove(task);
                            if (!rootOK) {
                                CityUpdater.refreshCities(pendingNow, false);
                                WidgetUpdater.updateAll(widgets, getContext(), false);
                                ReportNotifier.checkReports(getContext());
                                updateRunning = false;
                                BarButtonsCitys.setActiveUpdateButton(false);
                                return;
                            }
                            // The loaded city is compared with the selected city, using "location"
                            // when the selected one is the location city; only a match refreshes
                            // the screen, with the progress state left as it is.
                            WeatherData selectedCity = SavedCities.getSelectedCity(getContext());
                            String cityID = selectedCity.getCityId();
                            if (SavedCities.isLocationCity(selectedCity))
                                cityID = "location";
                            if (task.cityName.equalsIgnoreCase(cityID)) {
                                CityUpdater.refreshCity(task.cityName, false, false);
                                Logger.logError("Action Update city:" + task.cityName);
                            } else {
                                Logger.logError("Update city:" + task.cityName);
                            }
                            // Widgets of the loaded city are redrawn without progress as soon as
                            // that city finishes.
                            WidgetUpdater.updateNamed(widgets, getContext(), task.cityName, false);
                        }
                        // After the loop, the button turns off, screens and all widgets are
                        // redrawn without progress, and the notification is refreshed before the
                        // location check.
                        BarButtonsCitys.setActiveUpdateButton(false);
                        CityUpdater.refreshCities(pendingNow, false);
                        WidgetUpdater.updateAll(widgets, getContext(), false);
                        WeatherNotifier.refreshNotification(getContext());
                        if (location) {
                            if (!handleLocation(DataUpdateService.findLocation())) {
                                ReportNotifier.checkReports(getContext());
                            }
                        } else {
                            ReportNotifier.checkReports(getContext());
                        }
                    } catch (Exception ex) {
                    } catch (OutOfMemoryError oom) {
                    }
                    // Runs after the pass completes normally or after an exception, so the button
                    // turns off and the flag is released in both cases.
                    BarButtonsCitys.setActiveUpdateButton(false);
                    updateRunning = false;
                }
            }).start();
        }
    }
}
