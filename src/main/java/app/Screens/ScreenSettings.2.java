/*
 * Builds the settings screen's option list and applies the changes made from it. Static state on
 * ScreenSettings is shared by every row: a pool of row layouts, icons, one click listener that
 * forwards to ScreenSettingsContext.onItemClick, and one touch listener that highlights a row when
 * it is pressed. AddSection.populateRows walks the layout pool in a fixed order. It fills each
 * option's label and current value from SettingsStore, hides rows gated by resources, locale or
 * API level, records which row each visible option took, and finally turns those row numbers into
 * "item_layer_N" view ids. The other AddSection methods change the live wallpaper, location
 * tracking or store settings, and then refresh the value TextViews that populateRows stored.
 */
package app.Screens;

import ada.Addons.AdManager2;
import ada.Addons.DialogHelper;
import ada.Addons.MyFabric;
import ada.Addons.PermissionHelper;
import ada.Info.InfoLib;
import app.AppConstants;
import app.DataUpdate.DataUpdateLauncher;
import app.ResourceIds;
import app.city.CitySearch;
import app.city.LocationSettings;
import app.city.RequestHeaders;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.notification.WeatherNotifier;
import app.util.WeatherUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import app.RootActivity;
import app.Screens.Items.BarCities;
import app.Wallpaper.MyWallpaper_Service;
import app.WeatherApp;

import java.util.ArrayList;
import java.util.Locale;

public class ScreenSettings extends BaseScreen {

    static volatile int activeIndex;
    static volatile boolean locked;
    public static float scaleFactor;
    public static float headerHeight = 66.0F;
    /**
     * Parsed once when the class loads and shared by every screen instance as a plain ARGB int.
     */
    static final int accentColor = Color.parseColor("#0955B3");
    /**
     * One listener instance is shared by every row that goes through setListeners. It hands over
     * the tapped view unchanged, so a single handler can tell the rows apart by the view itself.
     */
    static View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScreenSettingsContext.onItemClick(view);
        }
    };
    /**
     * Highlights only on ACTION_DOWN and returns false so the touch is not consumed. The platform
     * then still delivers the click to the shared click listener when the finger lifts.
     */
    static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ScreenSettings.highlightView(view, true);
            }
            return false;
        }
    };

    /**
     * Row containers indexed by the running rowCount in populateRows. The 10 is only the starting
     * capacity. populateRows can call get with indexes up to 13 when every optional row is shown,
     * so the list must already hold at least 14 layouts, or get throws IndexOutOfBoundsException.
     */
    static volatile ArrayList<RelativeLayout> layouts = new ArrayList<RelativeLayout>(
            10);
    static volatile ArrayList<ImageView> icons = new ArrayList<ImageView>(10);

    Typeface typeface = null;
    LabelViews generalPanel = null;
    ItemViews barSection = null;
    DistanceHolder detailViews = null;
    InfoPanel chartViews = null;
    AddSection rowBinder = null;
    ContextHandler contextHandler = null;

    /**
     * Static holder for the settings scroll view, so any code can reach it without a screen
     * reference.
     */
    public static class ScrollHolder {

        static volatile ScrollView scrollView;
        static volatile int scrollCount;
        static volatile ArrayList<Object> scrollItems = new ArrayList<Object>();

        /**
         * Looks up the scroll container by its id name "settingScroll" in the given screen. It
         * must run after that screen's layout exists, or the stored view is whatever findViewById
         * returns for a missing id.
         */
        public static void bindScroll(ScreenSettings screen) {

            scrollView = (ScrollView) screen.findViewById(ResourceIds
                    .getIdResId("settingScroll"));
        }

        /**
         * Returns a constant false, whatever the scroll state.
         */
        public static boolean isScrollLocked() {

            return false;
        }

        /**
         * Returns the constant 0.5 regardless of device or screen.
         */
        public static float getScale() {

            return 0.5F;
        }
    }

    /**
     * Fills the option rows and reacts to changes made on them. The *ItemId fields start as row
     * positions and end as view ids once populateRows has finished.
     */
    public class AddSection {

        // Row positions of the visible options; 100 marks a hidden row.
        int fserviceItemId = 100;
        int mobileItemId = 100;
        int temperatureItemId = 100;
        int currentTimeItemId = 100;
        int timeCorrectItemId = 100;
        int rateItemId = 100;
        int shareItemId = 100;
        int wallpaperItemId = 100;
        int alertsItemId = 100;
        int soundItemId = 100;
        int crimeaItemId = 100;
        int trackingItemId = 100;
        int providerItemId = 100;
        int mapProviderItemId = 100;

        TextView extraLabel = null;
        TextView fserviceValue = null;
        TextView timeCorrectValue = null;
        TextView currentTimeValue = null;
        TextView crimeaValue = null;
        TextView soundValue = null;
        TextView atmosphereText = null;
        TextView trackingValue = null;
        TextView shareValue = null;
        TextView alertsValue = null;
        TextView mobileValue = null;
        TextView rateValue = null;
        TextView temperatureDataValue = null;
        TextView providerValue = null;
        TextView mapProviderValue = null;
        int firstMenuItemId;
        int secondMenuItemId;
        int iconResId;
        int hintResId;
        int thirdMenuItemId;
        int colorResId;
        int fourthMenuItemId;


        /**
         * With true, opens the system live-wallpaper picker with this app's wallpaper service
         * preselected; with false, clears the current wallpaper. The outer catch swallows every
         * failure, so the caller never sees an exception from either path.
         */
        public void setLiveWallpaper(boolean flag) {

            try {
                RootActivity activity = WeatherApp.activity();
                if (activity == null) {
                    return;
                }

                if (flag) {
                    try {
                        Intent intent = new Intent();
                        // ACTION_CHANGE_LIVE_WALLPAPER opens the preview for the single component
                        // passed in the extra below, instead of the general wallpaper chooser.
                        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);

                        String packageName = activity.getPackageName();
                        // The component is this app's package plus the canonical class name of
                        // MyWallpaper_Service, so the picker previews this app's own service.
                        String className = MyWallpaper_Service.class.getCanonicalName();
                        ComponentName component = new ComponentName(packageName, className);
                        intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", component);

                        // Request code 5555 is what the activity's result callback receives when
                        // the picker closes. The wallpaper is only applied if the user confirms
                        // there.
                        activity.startActivityForResult(intent, 5555);
                    } catch (Exception e) {
                        // Reached when starting the picker throws, for example when no activity
                        // handles the intent. The label is reset through the current
                        // ScreenSettings instance; if none is active, nothing changes.
                        ScreenSettings activeSettings = ScreenSettings.get();
                        if (activeSettings != null) {
                            activeSettings.rowBinder.atmosphereText.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                        }
                    }
                } else {
                    // Clearing does not touch atmosphereText. The label only changes when
                    // refreshWallpaperStatus runs again.
                    Context appContext = activity.getApplicationContext();
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(appContext);
                    wallpaperManager.clear();
                }
            } catch (Exception ignored) { }
        }


        /**
         * Reports whether this app's package owns the active live wallpaper and writes on or off
         * to atmosphereText to match. It needs atmosphereText to be assigned first; populateRows
         * does this just before calling it.
         */
        public boolean refreshWallpaperStatus(Context context) {
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                // WallpaperInfo is null when the current wallpaper is a static image rather than a
                // live one, so that case falls through to off.
                WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();

                if (wallpaperInfo != null) {
                    String wallpaperPackage = wallpaperInfo.getPackageName();
                    String appPackage = context.getPackageName();
                    // Matching is by package only and ignores case. Any live wallpaper shipped by
                    // this package counts as on, not just MyWallpaper_Service.
                    if (wallpaperPackage.equalsIgnoreCase(appPackage)) {
                        atmosphereText.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                        return true;
                    }

                    atmosphereText.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    return false;
                }

                atmosphereText.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                return false;
            } catch (Exception e) {
                atmosphereText.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
            }

            return false;
        }


        /**
         * Turns location tracking on or off. On success the enable path saves the nearest city
         * found; the disable path removes the "location" city. Every exception ends in the empty
         * outer catch.
         */
        public void setLocationEnabled(boolean flag) {

            try {
                RootActivity activity = WeatherApp.activity();
                if (activity == null) {
                    return;
                }

                if (flag) {
                    // If no location provider is enabled at all, the user is shown the location
                    // dialog and nothing else changes.
                    boolean available = LocationSettings.isAnyProviderEnabled(activity);
                    if (!available) {
                        DialogHelper.showLocationPermission();
                        return;
                    }

                    // Tracking is stored as off before the permission prompt. It only becomes on
                    // after a city has been found and saved, so a denied, failed or interrupted
                    // attempt leaves the stored state off.
                    SettingsStore.setTracking(activity, false);
                    // The first Runnable is the granted callback and the second is the denied one.
                    // Both read WeatherApp.activity() again rather than capturing it, because they
                    // may run after the screen has changed.
                    PermissionHelper.requestLocation(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                RootActivity activity = WeatherApp.activity();
                                if (activity != null) {
                                    // The last known fix can be null, for example when no provider
                                    // has reported a location yet. That is treated the same as a
                                    // failure, and the label is set to off.
                                    Location currentLocation = LocationSettings.getLastLocation(activity);
                                    if (currentLocation == null) {
                                        SettingsStore.setTracking(activity, false);
                                        AddSection.this.trackingValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                                    } else {
                                        // The progress dialog stays up across the search and the
                                        // weather update below. Every path that shows it hides it
                                        // again, including the catch.
                                        DialogHelper.showProgressSafe("", activity.getResources()
                                                .getString(ResourceIds.getStringResId("key_wait_search")), activity);
                                        // Looks for cities near the fix. The first element is
                                        // taken as the nearest one, so this relies on the list
                                        // coming back ordered.
                                        ArrayList<WeatherData> nearbyCities = CitySearch.findNearbyCities(activity, currentLocation, true);
                                        if (nearbyCities != null && nearbyCities.size() > 0) {
                                            WeatherData nearestCity = nearbyCities.get(0);
                                            // Saves the city with true, and then the update call
                                            // asks for weather for the "location" entry, which is
                                            // the same id the disable path removes.
                                            SavedCities.saveCity(nearestCity, true, activity);
                                            // Uses the app's request source and the maxTimeoutMs
                                            // and sessionTimeoutMs limits from AppConstants.
                                            CitySearch.updateCityWeather("location", activity, RequestHeaders.RequestSource.APP, AppConstants.maxTimeoutMs, AppConstants.sessionTimeoutMs);
                                            // Tracking is stored as on only here, after a city was
                                            // saved and its weather update was requested. This
                                            // branch does not change trackingValue.
                                            SettingsStore.setTracking(activity, true);
                                        } else {
                                            SettingsStore.setTracking(activity, false);
                                            AddSection.this.trackingValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                                        }
                                        DialogHelper.hideProgress();
                                    }
                                }
                            } catch (Exception | OutOfMemoryError e) {
                                // The catch covers OutOfMemoryError as well as Exception, so a
                                // large search result that exhausts memory still hides the
                                // progress dialog and resets tracking to off.
                                try {
                                    DialogHelper.hideProgress();
                                    SettingsStore.setTracking(WeatherApp.activity(), false);
                                    AddSection.this.trackingValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                                } catch (Exception ignored) { }

                            }
                        }
                    }, new Runnable() {
                        // Runs when the location permission is refused, and undoes nothing but the
                        // label and the stored flag, because nothing else was changed yet.
                        @Override
                        public void run() {
                            try {
                                SettingsStore.setTracking(WeatherApp.activity(), false);
                                AddSection.this.trackingValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                            } catch (Exception e) {

                            }
                        }
                    });
                } else {
                    // The notification's city id is read before the "location" city is removed.
                    // The check below needs the value as it was when the notification still
                    // pointed at that city.
                    String notificationId = SettingsStore.getNotificationId(activity);
                    SettingsStore.setTracking(activity, flag);
                    // Removes the tracked city, then refreshes the ongoing notification and the
                    // city bar so neither keeps showing it.
                    SavedCities.removeCityById("location", activity);
                    WeatherNotifier.refreshNotification(activity);
                    BarCities.refresh();
                    // Only when the notification followed the removed city does it refresh all
                    // data and the settings bar, so the notification can move to another city.
                    if (notificationId.equalsIgnoreCase("location")) {
                        DataUpdateLauncher.refreshAll(activity, true);
                        ScreenSettings.refreshBar();
                        ScreenSettings screenSettings = ScreenSettings.get();
                        if (screenSettings != null && screenSettings.barSection != null) {
                            screenSettings.barSection.refreshOnResume(activity);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }


        /**
         * Only a stored value of exactly 1 shows on. Any other number, including 0 or an
         * unexpected value, shows off.
         */
        public void refreshAtmosphereLabel(Context context) {
            int trackingState = SettingsStore.getTracking(context);
            if (1 == trackingState) {
                trackingValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
            } else {
                trackingValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
            }
        }
        /**
         * Shows a two-button dialog offering to open a store listing. Dialogs need the main
         * thread; the click handlers in populateRows make sure it is called there.
         */
        void showWallpaperDialog() {

            // The theme style comes from DialogHelper so this dialog matches the app's other
            // dialogs.
            int style = DialogHelper.getThemeStyle();
            RootActivity activity = WeatherApp.activity();
            if (activity == null) {
                return;
            }

            try {

                Resources res = activity.getResources();
                android.app.AlertDialog.Builder e = null;
                e = new android.app.AlertDialog.Builder(activity, style);
                // setCancelable(false) means back presses and outside taps do not close the
                // dialog. Only the two buttons dismiss it.
                e.setCancelable(false).setPositiveButton(res.getString(ResourceIds.getStringResId("wp_download")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                        try {
                            Resources res = WeatherApp.activity().getResources();
                            // The package to open is read from the "selector" string resource,
                            // using the activity overload of getStringResId.
                            String pack = res.getString(ResourceIds.getStringResId(WeatherApp.activity(), "selector"));
                            WeatherUtils.openStoreListing(WeatherApp.activity(), pack, true);
                            // Logs an analytics event through MyFabric once the store listing has
                            // been opened.
                            MyFabric.send("Select screen", "Goto update provider", "");
                        } catch (Exception e) {

                        }
                    }
                }).setNegativeButton(res.getString(ResourceIds.getStringResId("wp_cancel")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });

                e.setTitle(null);

                e.setMessage(res.getString(ResourceIds.getStringResId("wp_text")));

                // Any failure while building or showing the dialog is swallowed, and no dialog
                // appears.
                AlertDialog alertBox = e.create();

                if (alertBox.isShowing()) {

                    alertBox.dismiss();

                }

                alertBox.show();

            } catch (Exception ex) {

            }

        }
        /**
         * Fills the layouts in a fixed order: map provider, weather provider, tracking, the option
         * shown only in a Russian locale, sound, alerts, live wallpaper, share, rate, time
         * correction, current time, temperature data, mobile data and foreground service. rowCount
         * moves on only for visible rows. A hidden option therefore leaves its layout GONE at the
         * current index, and the next option takes that same layout and relabels it. Example: if
         * the "selector" resource is missing, the provider row at index 1 is hidden and tracking
         * also lands on index 1.
         */
        public void populateRows() {
            RootActivity activity = WeatherApp.activity();
            if (activity == null) {
                return;
            }

            Resources resources = activity.getResources();

            int rowCount = 0;

            // Reset first so an idle device, which skips this block, leaves the map provider
            // marked as hidden.
            mapProviderItemId = 100;
            if (!WeatherUtils.isDeviceIdle()) {
                // The map provider row is always the first layout when shown. rowCount is then set
                // straight to 1 instead of being incremented.
                RelativeLayout layout = layouts.get((int) 0);
                layout.setBackgroundColor(Color.TRANSPARENT);
                layout.setVisibility(View.VISIBLE);
                mapProviderItemId = 0;
                ((TextView) layout.findViewById(ResourceIds
                        .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                        .getString(ResourceIds.getStringResId(activity, "settings_map_provider"))));
                TextView down = (TextView) layout.findViewById(ResourceIds
                        .getIdResId("item_down"));
                activity.registerForContextMenu(layout);
                ScreenSettings.setListeners(layout);
                mapProviderValue = down;

                // Provider 0 and 1 also decide, through setOptionRowVisible, whether the option
                // row that belongs to them is visible. Any other stored value leaves both the
                // label and the row as they were.
                int mapProvider = SettingsStore.getMapProvider(activity);
                switch (mapProvider) {
                    case 0:
                        mapProviderValue.setText(ResourceIds.getStringResId("settings_map_provider_windy"));
                        setOptionRowVisible(false);
                        break;
                    case 1:
                        mapProviderValue.setText(ResourceIds.getStringResId("settings_map_provider_old"));
                        setOptionRowVisible(true);
                        break;
                }
                rowCount = 1;
            }

            // The next option uses layout 0 on an idle device and layout 1 otherwise.
            RelativeLayout layout = layouts.get((int) rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "wp_title"))));
            TextView down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));
            // A resource id of 0 means the "selector_alert" string is absent. That choice decides
            // what tapping this row does.
            int isVersionRes = ResourceIds.getStringResId(activity, "selector_alert");

            if (isVersionRes == 0) {
                // When the "version" flag is available and InfoLib.isVersion is false, the tap
                // opens the purchase dialog instead of the shared handlers. In that case the row
                // is not registered for a context menu.
                if (WeatherUtils.isFlagAvailable("version", activity) && !InfoLib.isVersion(activity)) {
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // Comparing the main looper with the current thread's looper tells
                            // whether the call is already on the UI thread. If not, the dialog is
                            // posted to the main looper, since dialogs must be shown from the UI
                            // thread.
                            if (Looper.getMainLooper().equals(Looper.myLooper())) {
                                AdManager2.showBuyDialog((Activity) WeatherApp.activity());
                            } else {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdManager2.showBuyDialog((Activity) WeatherApp.activity());
                                    }
                                });
                            }

                        }
                    });
                } else {
                    activity.registerForContextMenu(layout);
                    ScreenSettings.setListeners(layout);
                }
            } else {
                // When "selector_alert" exists, the tap opens the store dialog from
                // showWallpaperDialog, using the same main-thread hand-off as above.
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (Looper.getMainLooper().equals(Looper.myLooper())) {
                            showWallpaperDialog();
                        } else {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showWallpaperDialog();
                                }
                            });
                        }

                    }
                });
            }
            // The value line of this row shows the weather provider. Stored values other than 0
            // and 1 leave the text unchanged.
            providerValue = down;
            int weatherProvider = SettingsStore.getWeatherProvider(activity);
            switch (weatherProvider) {
                case 0:
                    providerValue.setText(ResourceIds.getStringResId("weather_custom"));
                    break;
                case 1:
                    providerValue.setText(ResourceIds.getStringResId("weather_bit"));
                    break;
            }
            // The row only counts as visible when the "selector" string resource exists. Otherwise
            // providerItemId stays at the hidden marker and the layout is left for the tracking
            // row.
            if (ResourceIds.getStringResId(activity, "selector") == 0) {
                layout.setVisibility(View.GONE);
                providerItemId = 100;
            } else {
                layout.setVisibility(View.VISIBLE);
                providerItemId = rowCount;
                rowCount++;
            }
            // Tracking is always shown. setVisibility(0) is View.VISIBLE, which also restores a
            // layout hidden by the skipped provider row.
            layout = layouts.get((int) rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.setVisibility(0);
            trackingItemId = rowCount;
            rowCount++;
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "settings_header_tracking"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));

            activity.registerForContextMenu(layout);
            ScreenSettings.setListeners(layout);
            trackingValue = down;
            // Sets the value text from the stored tracking flag, as soon as trackingValue has been
            // assigned.
            refreshAtmosphereLabel(activity);
            layout = layouts.get((int) rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "settings_crimea"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));

            activity.registerForContextMenu(layout);

            ScreenSettings.setListeners(layout);
            crimeaValue = down;
            // Values 0 and 1 pick one of the two labels. Any other value leaves the text
            // unchanged.
            switch (SettingsStore.getCrimeaOption(activity)) {
                case 0:
                    crimeaValue.setText(ResourceIds.getStringResId("settings_crimea_russia"));
                    break;
                case 1:
                    crimeaValue.setText(ResourceIds.getStringResId("settings_crimea_ukraine"));
                    break;
            }
            // Shown only when WeatherUtils reports a Russian locale. In any other locale the
            // layout is left for the sound row.
            if (!WeatherUtils.isRussianLocale()) {
                layout.setVisibility(View.GONE);
                crimeaItemId = 100;
            } else {
                layout.setVisibility(View.VISIBLE);
                crimeaItemId = rowCount;
                rowCount++;
            }
            // The sound row is always visible, and its value text is filled by updateSoundValue.
            layout = layouts.get((int) rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.setVisibility(0);
            soundItemId = rowCount;
            rowCount++;
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "settings_sound"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));

            activity.registerForContextMenu(layout);

            ScreenSettings.setListeners(layout);
            soundValue = down;
            updateSoundValue(activity);
            layout = layouts.get((int) rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            TextView contextMenu = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"));

            // The alerts label is a fixed literal chosen by the default locale's language code
            // ("ru" or anything else), not a string resource.
            String language = Locale.getDefault().getLanguage();
            boolean isRussian = language.equalsIgnoreCase("ru");
            if (isRussian) {

                contextMenu.setText("Оповещение о погоде США и Канады");
            } else {

                contextMenu.setText("Weather alerts for USA & Canada only");

            }
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));
            activity.registerForContextMenu(layout);

            ScreenSettings.setListeners(layout);
            alertsValue = down;

            updateAlertsValue(activity);

            // The alerts row is hidden whenever a "noalerts" string resource exists. Its value is
            // still filled in before that check.
            if (ResourceIds.getStringResId(activity, "noalerts") != 0) {

                layout.setVisibility(View.GONE);
                alertsItemId = 100;
            } else {
                layout.setVisibility(View.VISIBLE);
                alertsItemId = rowCount;
                rowCount++;
            }
            layout = layouts.get((int) rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "settings_livewallpaper"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));
            activity.registerForContextMenu(layout);
            ScreenSettings.setListeners(layout);
            // atmosphereText must be assigned before refreshWallpaperStatus, because that method
            // writes straight to it.
            atmosphereText = down;
            refreshWallpaperStatus(activity);
            // The live wallpaper row is shown only when the "enablewallpaper" string resource is
            // not blank.
            String enableWallpaper = activity.getResources().getString(ResourceIds.getStringResId(activity, "enablewallpaper"));

            if ((enableWallpaper != null) && (!enableWallpaper.equalsIgnoreCase(""))) {
                layout.setVisibility(View.VISIBLE);
                wallpaperItemId = rowCount;
                rowCount++;
            } else {
                layout.setVisibility(View.GONE);
                wallpaperItemId = 100;
            }
            // The share and rate rows are always visible and each takes the next index in turn.
            layout = layouts.get((int) rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.setVisibility(0);
            shareItemId = rowCount;
            rowCount++;
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "setting_share_header"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));
            activity.registerForContextMenu(layout);

            ScreenSettings.setListeners(layout);
            shareValue = down;
            updateShareValue(activity);
            layout = layouts.get((int) rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.setVisibility(0);
            rateItemId = rowCount;
            rowCount++;
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "settings_rate_h"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));
            activity.registerForContextMenu(layout);
            ScreenSettings.setListeners(layout);
            rateValue = down;
            // Stored rate values 0 to 5 pick the labels settings_rate_1, 2, 3, 4, 6 and 5 in that
            // order. Any other value leaves the text unchanged.
            switch (SettingsStore.getRate(activity)) {
                case 0:
                    rateValue.setText(ResourceIds.getStringResId("settings_rate_1"));
                    break;
                case 1:
                    rateValue.setText(ResourceIds.getStringResId("settings_rate_2"));
                    break;
                case 2:
                    rateValue.setText(ResourceIds.getStringResId("settings_rate_3"));
                    break;
                case 3:
                    rateValue.setText(ResourceIds.getStringResId("settings_rate_4"));
                    break;
                case 4:
                    rateValue.setText(ResourceIds.getStringResId("settings_rate_6"));
                    break;
                case 5:
                    rateValue.setText(ResourceIds.getStringResId("settings_rate_5"));
                    break;
            }
            layout = layouts.get((int) rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.setVisibility(0);
            // Time correction is always shown, and updateTimeCorrectValue fills its value text.
            timeCorrectItemId = rowCount;
            rowCount++;
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "settings_header_time_correct"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));
            activity.registerForContextMenu(layout);
            ScreenSettings.setListeners(layout);
            timeCorrectValue = down;
            updateTimeCorrectValue(activity);
            layout = layouts.get((int) rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.setVisibility(0);
            currentTimeItemId = rowCount;
            rowCount++;
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "settings_current_time"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));
            activity.registerForContextMenu(layout);

            ScreenSettings.setListeners(layout);
            currentTimeValue = down;
            // 0 shows device time and 1 shows GMT. Other values leave the text unchanged.
            switch (SettingsStore.getTimeCurrent(activity)) {
                case 0:
                    currentTimeValue.setText(ResourceIds.getStringResId("settings_current_time_device"));
                    break;
                case 1:
                    currentTimeValue.setText(ResourceIds.getStringResId("settings_current_time_gmt"));
                    break;
            }
            layout = layouts.get((int) rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.setVisibility(0);
            temperatureItemId = rowCount;
            rowCount++;
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "settings_temperature_data"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));
            activity.registerForContextMenu(layout);

            ScreenSettings.setListeners(layout);
            temperatureDataValue = down;
            // 0 shows the station label and 1 shows the settings_temperature_data_48 label; other
            // values are ignored.
            int tempDataProvider = SettingsStore.getTempProvider(activity);
            switch (tempDataProvider) {
                case 0:
                    temperatureDataValue.setText(ResourceIds.getStringResId("settings_temperature_data_station"));
                    break;
                case 1:
                    temperatureDataValue.setText(ResourceIds.getStringResId("settings_temperature_data_48"));
                    break;
            }
            layout = layouts.get((int) rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "settings_mobile_h"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));

            activity.registerForContextMenu(layout);
            ScreenSettings.setListeners(layout);
            mobileValue = down;
            // 0 shows Wi-Fi only and 1 shows cellular. The row is shown only when the
            // "wifi_seting_enable" resource string is not blank.
            switch (SettingsStore.getMobile(activity)) {
                case 0:
                    mobileValue.setText(ResourceIds.getStringResId("settings_mobile_wifi"));
                    break;
                case 1:
                    mobileValue.setText(ResourceIds.getStringResId("settings_mobile_cell"));
                    break;
            }
            String enableWifi = activity.getResources().getString(ResourceIds.getStringResId(activity, "wifi_seting_enable"));

            if ((enableWifi != null) && (!enableWifi.equalsIgnoreCase(""))) {

                layout.setVisibility(View.VISIBLE);
                mobileItemId = rowCount;
                rowCount++;
            } else {

                layout.setVisibility(View.GONE);
                mobileItemId = 100;
            }

            SettingsStore.isForegroundServiceVisible(activity);
            layout = layouts.get((int) rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "fservice"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));
            activity.registerForContextMenu(layout);
            ScreenSettings.setListeners(layout);
            fserviceValue = down;
            // The value text comes from the stored foreground-service flag. Visibility is decided
            // separately below.
            boolean foregroundEnabled = SettingsStore.isForegroundService(activity);
            if (foregroundEnabled) {
                fserviceValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
            } else {
                fserviceValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
            }

            // Needs Android N (API 24) or later and the stored visibility flag. As the last row,
            // it does not increment rowCount.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && SettingsStore.isForegroundServiceVisible(activity)) {
                layout.setVisibility(View.VISIBLE);
                fserviceItemId = rowCount;
            } else {
                layout.setVisibility(View.GONE);
                fserviceItemId = 100;
            }

            // Turn the row positions into the view ids of the matching layers.
            if (fserviceItemId != 100) {
                // Example: if the foreground-service row sat at index 12, the field becomes the
                // view id named "item_layer_12". Fields still at 100 keep that marker, so hidden
                // options never resolve to a view id.
                fserviceItemId = ResourceIds.getIdResId("item_layer_" + fserviceItemId);
            }
            if (mobileItemId != 100) {
                mobileItemId = ResourceIds.getIdResId("item_layer_" + mobileItemId);
            }
            if (temperatureItemId != 100) {
                temperatureItemId = ResourceIds.getIdResId("item_layer_" + temperatureItemId);
            }
            if (currentTimeItemId != 100) {
                currentTimeItemId = ResourceIds.getIdResId("item_layer_" + currentTimeItemId);
            }
            if (timeCorrectItemId != 100) {
                timeCorrectItemId = ResourceIds.getIdResId("item_layer_" + timeCorrectItemId);
            }
            if (rateItemId != 100) {
                rateItemId = ResourceIds.getIdResId("item_layer_" + rateItemId);
            }
            if (shareItemId != 100) {
                shareItemId = ResourceIds.getIdResId("item_layer_" + shareItemId);
            }
            if (wallpaperItemId != 100) {
                wallpaperItemId = ResourceIds.getIdResId("item_layer_" + wallpaperItemId);
            }
            if (alertsItemId != 100) {
                alertsItemId = ResourceIds.getIdResId("item_layer_" + alertsItemId);
            }
            if (soundItemId != 100) {
                soundItemId = ResourceIds.getIdResId("item_layer_" + soundItemId);
            }
            if (crimeaItemId != 100) {
                crimeaItemId = ResourceIds.getIdResId("item_layer_" + crimeaItemId);
            }
            if (trackingItemId != 100) {
                trackingItemId = ResourceIds.getIdResId("item_layer_" + trackingItemId);
            }
            if (providerItemId != 100) {
                providerItemId = ResourceIds.getIdResId("item_layer_" + providerItemId);
            }
            if (mapProviderItemId != 100) {
                mapProviderItemId = ResourceIds.getIdResId("item_layer_" + mapProviderItemId);
            }
        }
    }
}
