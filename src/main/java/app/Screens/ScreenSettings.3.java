/*
 * Runs a settings screen whose option rows open small choice menus and save the user's pick.
 * AddSection.buildOptionMenu takes the id of the tapped row and fills a ScreenSettingsContext menu
 * with two or six entries, each tagged with an action code such as 830 or 831. It marks the entry
 * that matches the stored setting and returns that entry's index. When an entry is chosen,
 * AddSection.applyOption receives its code, rewrites the row's value text, saves the value through
 * SettingsStore and, for some settings, starts a data refresh. Both methods call resetAll first,
 * and the static row lists, listeners and scroll holder are shared by every instance.
 */
package app.Screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.DataUpdate.DataUpdateLauncher;
import app.DataUpdate.DataUpdateService;
import app.RootActivity;
import app.ResourceIds;
import app.Screens.Items.BarButtonsCitys;
import app.city.SettingsStore;

import java.util.ArrayList;

/**
 * A screen built on BaseScreen. Its static fields belong to the class rather than to one screen
 * object, so a second instance sees the same rows, icons and listeners.
 */
public class ScreenSettings extends BaseScreen {
    static volatile int state;
    static volatile boolean busy;
    public static float scale;
    public static float rowHeight = 66.0F;
    /**
     * The colour string is parsed once, when the class loads, and the same int is reused after
     * that.
     */
    static final int accentColor = Color.parseColor("#0955B3");
    /**
     * One shared listener serves every row. It passes the clicked view to the static
     * ScreenSettingsContext.onItemClick, so a row's identity must come from the view itself, for
     * example its id.
     */
    static View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScreenSettingsContext.onItemClick(view);
        }
    };
    // Highlights a row as soon as it is pressed; the touch itself is not consumed.
    static View.OnTouchListener itemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only ACTION_DOWN is handled here. Nothing in this listener removes the highlight on
            // ACTION_UP or ACTION_CANCEL.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ScreenSettings.highlightView(view, true);
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs and itemClickListener can still receive the click.
            return false;
        }
    };
    /**
     * The initial capacity of 10 is only a sizing hint, not a limit. volatile makes writes to the
     * list reference visible across threads, but not changes made inside the list.
     */
    static volatile ArrayList<RelativeLayout> rows = new ArrayList<RelativeLayout>(10);
    static volatile ArrayList<ImageView> icons = new ArrayList<ImageView>(10);
    /**
     * The per-screen fields below start as null and stay null until other code assigns them.
     * AddSection.setOptionRowVisible checks detailViews before using it.
     */
    Typeface typeface = null;

    LabelViews generalPanel = null;

    ItemViews barSection = null;

    DistanceHolder detailViews = null;

    InfoPanel chartViews = null;

    AddSection rowBinder = null;

    ContextHandler contextHandler = null;

    /**
     * Static holder for the settings scroll view, shared across screens. The last call to bind
     * decides which screen's ScrollView it refers to.
     */
    public static class ScrollHolder {
        static volatile ScrollView scrollView;
        static volatile int position;
        static volatile ArrayList<Object> items = new ArrayList<Object>();

        public static void bind(ScreenSettings settings) {
            // The view is found through the resource id registered under the name "settingScroll".
            // If the layout has no such view, findViewById returns null and scrollView becomes
            // null. If the view is not a ScrollView, the cast throws ClassCastException.
            scrollView = (ScrollView) settings.findViewById(ResourceIds.getIdResId("settingScroll"));
        }

        public static boolean isEnabled() {
            // Always returns false; no state is consulted.
            return false;
        }

        public static float getRatio() {
            // Always returns the fixed value 0.5, whatever the screen or scroll position.
            return 0.5F;
        }
    }

    /**
     * An inner class, so each instance is tied to the ScreenSettings that created it. It links row
     * ids, menu action codes, value labels and SettingsStore keys.
     */
    public class AddSection {

        /**
         * Every row id field starts at 100. buildOptionMenu tests these fields in a fixed order,
         * so if two of them hold the same value, the earlier branch takes the row.
         */
        int cellWidth = 100;

        int cellHeight = 100;
        int temperatureProviderItemId = 100;
        int cellPadding = 100;
        int timeCorrectItemId = 100;
        int rateItemId = 100;
        int shareItemId = 100;
        int wallpaperItemId = 100;
        int alertsItemId = 100;
        int soundItemId = 100;
        int crimeaItemId = 100;
        int trackingItemId = 100;
        int cellMargin = 100;
        int mapProviderItemId = 100;
        TextView extraLabel = null;
        TextView fserviceValue = null;
        TextView atmosphereValue = null;
        TextView currentTimeValue = null;
        TextView crimeaValue = null;
        TextView soundValue = null;
        TextView atmosphereText = null;
        TextView trackingValue = null;
        TextView shareValue = null;
        TextView alertsValue = null;
        TextView mobileValue = null;
        TextView rateValue = null;

        /**
         * Shows or hides the row that holds detailViews.alphaValue. applyOption calls it when the
         * map provider changes.
         */
        public void setOptionRowVisible(boolean visible) {
            // get() may yield null here; in that case, and when detailViews or alphaValue is still
            // unset, the method returns without changing anything.
            ScreenSettings screen = get();
            if (screen == null || screen.detailViews == null
                    || screen.detailViews.alphaValue == null)
                return;
            // GONE removes the row from layout so it takes up no space, unlike INVISIBLE, which
            // would leave a blank gap.
            int visibility = visible ? View.VISIBLE : View.GONE;
            // The option row is the grandparent of its value view.
            View row = (View) ((View) screen.detailViews.alphaValue.getParent()).getParent();
            row.setVisibility(visibility);
        }

        TextView temperatureDataValue = null;
        TextView weatherProviderValue = null;
        TextView mapProviderValue = null;

        int firstOptionId;
        int secondOptionId;
        int thirdOptionId;
        int fourthOptionId;
        int fifthOptionId;
        int sixthOptionId;

        /**
         * paramInt is one of the action codes that buildOptionMenu passed to addItem. Each setting
         * uses a block of codes, where the last digit is the stored value or an off/on pair. Any
         * code not listed only triggers resetAll. The value TextView of the matching setting must
         * already be bound, or the setText call throws NullPointerException.
         */
        public void applyOption(int paramInt, RootActivity paramCity) {
            // resetAll runs before the switch, even for codes that match no case.
            resetAll(paramCity);

            switch (paramInt) {
                case 810:
                    currentTimeValue.setText(ResourceIds.getStringResId("settings_current_time_device"));
                    SettingsStore.setTimeCurrent(paramCity, 0);
                    // Both time choices start DataUpdateLauncher.updateAll right after saving, so
                    // data is reloaded with the new time source. Choices such as sound or share
                    // only save their value.
                    DataUpdateLauncher.updateAll(paramCity);
                    break;
                case 811:
                    currentTimeValue.setText(ResourceIds.getStringResId("settings_current_time_gmt"));
                    SettingsStore.setTimeCurrent(paramCity, 1);
                    DataUpdateLauncher.updateAll(paramCity);
                    break;

                case 820:
                    boolean bl = false;
                    // The old provider is read before the new one is saved, so the refresh below
                    // runs only when the provider really changes. For example, choosing 820 while
                    // the provider is 1 saves 0 and calls updateAllCities; choosing 820 while it
                    // is already 0 skips the refresh.
                    if (SettingsStore.getWeatherProvider(paramCity) == 1) {
                        bl = true;
                    }
                    weatherProviderValue.setText(ResourceIds.getStringResId("weather_custom"));
                    SettingsStore.setWeatherProvider(paramCity, 0);
                    if (bl) {
                        BarButtonsCitys.updateAllCities();
                    }
                    break;

                case 821:
                    boolean bl2 = false;
                    // This mirrors case 820. Moving from provider 0 to 1 refreshes all cities, and
                    // picking 1 again does not.
                    if (SettingsStore.getWeatherProvider(paramCity) == 0) {
                        bl2 = true;
                    }
                    weatherProviderValue.setText(ResourceIds.getStringResId("weather_bit"));
                    SettingsStore.setWeatherProvider(paramCity, 1);
                    if (bl2) {
                        BarButtonsCitys.updateAllCities();
                    }
                    break;


                case 830:
                    fserviceValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    // The new on/off state is passed to DataUpdateService.restart directly, and
                    // only afterwards is the flag written to SettingsStore.
                    DataUpdateService.restart(paramCity, true);
                    SettingsStore.setForegroundService(paramCity, true);
                    break;
                case 831:
                    fserviceValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    DataUpdateService.restart(paramCity, false);
                    SettingsStore.setForegroundService(paramCity, false);
                    break;

                case 800:
                    atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    // Time correction is saved as a boolean here, but buildOptionMenu reads it
                    // back through getTimeCorrect and compares it with 1.
                    SettingsStore.setTimeCorrect(paramCity, false);
                    DataUpdateLauncher.updateAll(paramCity);
                    break;
                case 801:
                    atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    SettingsStore.setTimeCorrect(paramCity, true);
                    DataUpdateLauncher.updateAll(paramCity);
                    break;


                case 510:
                    soundValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    SettingsStore.setSound(paramCity, false);
                    break;
                case 511:
                    soundValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    SettingsStore.setSound(paramCity, true);
                    break;

                case 500:
                    crimeaValue.setText(ResourceIds.getStringResId("settings_crimea_russia"));
                    SettingsStore.setCrimea(paramCity, 0);
                    break;
                case 501:
                    crimeaValue.setText(ResourceIds.getStringResId("settings_crimea_ukraine"));
                    SettingsStore.setCrimea(paramCity, 1);
                    break;

                case 530:
                    atmosphereText.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    // Wallpaper is not saved through SettingsStore in this method;
                    // setLiveWallpaper handles the change. buildOptionMenu later reads the state
                    // back through refreshWallpaperStatus.
                    setLiveWallpaper(false);
                    break;
                case 531:
                    atmosphereText.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    setLiveWallpaper(true);
                    break;

                case 520:
                    trackingValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    // Tracking is delegated to setLocationEnabled. buildOptionMenu reads it back
                    // through SettingsStore.getTracking and treats only 1 as on.
                    setLocationEnabled(false);
                    break;
                case 521:
                    trackingValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    setLocationEnabled(true);
                    break;

                case 540:
                    shareValue.setText(ResourceIds.getStringResId("setting_share_off"));
                    SettingsStore.setShare(paramCity, false);
                    break;
                case 541:
                    shareValue.setText(ResourceIds.getStringResId("setting_share_on"));
                    SettingsStore.setShare(paramCity, true);
                    break;

                case 550:
                    alertsValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    SettingsStore.setAlerts(paramCity, false);
                    break;
                case 551:
                    alertsValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    SettingsStore.setAlerts(paramCity, true);
                    break;

                case 560:
                    mobileValue.setText(ResourceIds.getStringResId("settings_mobile_wifi"));
                    SettingsStore.setMobile(paramCity, 0);
                    break;
                case 561:
                    mobileValue.setText(ResourceIds.getStringResId("settings_mobile_cell"));
                    SettingsStore.setMobile(paramCity, 1);
                    break;

                case 570:
                    // The rate value saved is the code minus 570, which is the same index
                    // buildOptionMenu uses for this menu. Code 573 saves 3, and the next time the
                    // menu opens, item 3 is marked.
                    rateValue.setText(ResourceIds.getStringResId("settings_rate_1"));
                    SettingsStore.setRate(paramCity, 0);
                    break;
                case 571:
                    rateValue.setText(ResourceIds.getStringResId("settings_rate_2"));
                    SettingsStore.setRate(paramCity, 1);
                    break;
                case 572:
                    rateValue.setText(ResourceIds.getStringResId("settings_rate_3"));
                    SettingsStore.setRate(paramCity, 2);
                    break;
                case 573:
                    rateValue.setText(ResourceIds.getStringResId("settings_rate_4"));
                    SettingsStore.setRate(paramCity, 3);
                    break;
                case 574:
                    // Code 574 saves rate 4 with the label "settings_rate_6", and code 575 saves 5
                    // with "settings_rate_5". buildOptionMenu uses the same pairing, so labels and
                    // saved values stay in step.
                    rateValue.setText(ResourceIds.getStringResId("settings_rate_6"));
                    SettingsStore.setRate(paramCity, 4);
                    break;
                case 575:
                    rateValue.setText(ResourceIds.getStringResId("settings_rate_5"));
                    SettingsStore.setRate(paramCity, 5);
                    break;

                case 580:
                    temperatureDataValue.setText(ResourceIds.getStringResId("settings_temperature_data_station"));
                    SettingsStore.setTempProvider(paramCity, 0);
                    break;
                case 581:
                    temperatureDataValue.setText(ResourceIds.getStringResId("settings_temperature_data_48"));
                    SettingsStore.setTempProvider(paramCity, 1);
                    break;

                case 840:
                    mapProviderValue.setText(ResourceIds.getStringResId("settings_map_provider_windy"));
                    SettingsStore.setMapProvider(paramCity, 0);
                    // Map provider 0 hides the row linked to detailViews.alphaValue, and provider
                    // 1 shows it again.
                    setOptionRowVisible(false);
                    break;
                case 841:
                    mapProviderValue.setText(ResourceIds.getStringResId("settings_map_provider_old"));
                    SettingsStore.setMapProvider(paramCity, 1);
                    setOptionRowVisible(true);
                    break;
            }
        }

        /**
         * Returns the index of the menu entry matching the stored setting, or -1 if paramInt
         * matches no known row. Each branch accepts either an id field of this class or the id
         * resolved by resource name. The first and third arguments of every addItem call are 0,
         * and the second is the action code that applyOption later receives.
         */
        public int buildOptionMenu(ScreenSettingsContext paramCustomView,
                                   RootActivity paramCity, int paramInt) {
            int i = -1;
            // Resources turns string resource ids into the label text that applySelection needs.
            Resources localResources = paramCity.getResources();
            resetAll(paramCity);

            // For the service row, index 0 is "on" because the "on" entry is added first. In most
            // other on/off menus here, "off" comes first, so index 0 means off.
            if ((paramInt == cellWidth) || (paramInt == ResourceIds.getIdResId("item_layer_service"))) {
                i = 0;
                // The row's value label is highlighted while its menu is open.
                highlightView(fserviceValue, true);
                paramCustomView.addItem(0, 830, 0, ResourceIds.getStringResId("settings_atmosphere_on"));
                paramCustomView.addItem(0, 831, 0, ResourceIds.getStringResId("settings_atmosphere_off"));
                if (SettingsStore.isForegroundService(paramCity)) {
                    ScreenSettings.applySelection(paramCustomView.getItem(0),
                            localResources.getString(ResourceIds.getStringResId("settings_atmosphere_on")));
                } else {
                    ScreenSettings.applySelection(paramCustomView.getItem(1),
                            localResources.getString(ResourceIds.getStringResId("settings_atmosphere_off")));
                    i = 1;
                }
            } else if ((paramInt == mapProviderItemId) || (paramInt == ResourceIds.getIdResId("item_map_provider"))) {
                highlightView(mapProviderValue, true);
                paramCustomView.addItem(0, 840, 0, ResourceIds.getStringResId("settings_map_provider_windy"));
                paramCustomView.addItem(0, 841, 0, ResourceIds.getStringResId("settings_map_provider_old"));
                // The stored provider is used directly as the list index. Only 0 and 1 get a
                // selection applied, but any other value is still passed to getItem and returned.
                i = SettingsStore.getMapProvider(paramCity);
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_map_provider_windy")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_map_provider_old")));
            } else if ((paramInt == cellMargin) || (paramInt == ResourceIds.getIdResId("item_layer_provider"))) {
                highlightView(weatherProviderValue, true);
                paramCustomView.addItem(0, 820, 0, ResourceIds.getStringResId("weather_custom"));
                paramCustomView.addItem(0, 821, 0, ResourceIds.getStringResId("weather_bit"));
                // As with the map provider, the stored weather provider is used as the index.
                // Entry 0 is code 820 and entry 1 is code 821.
                i = SettingsStore.getWeatherProvider(paramCity);
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("weather_custom")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("weather_bit")));
            } else if ((paramInt == timeCorrectItemId) || (paramInt == ResourceIds.getIdResId("item_layer_timecorrect"))) {
                i = 0;
                highlightView(atmosphereValue, true);
                paramCustomView.addItem(0, 800, 0, ResourceIds.getStringResId("settings_atmosphere_off"));
                paramCustomView.addItem(0, 801, 0, ResourceIds.getStringResId("settings_atmosphere_on"));
                // Any stored value other than 1, including values outside 0 and 1, selects index
                // 0, the "off" entry.
                if (1 == SettingsStore.getTimeCorrect(paramCity)) {
                    i = 1;
                }

                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_off")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_on")));
            } else if ((paramInt == cellPadding) || (paramInt == ResourceIds.getIdResId("item_layer_time_current"))) {
                highlightView(currentTimeValue, true);
                paramCustomView.addItem(0, 810, 0, ResourceIds.getStringResId("settings_current_time_device"));
                paramCustomView.addItem(0, 811, 0, ResourceIds.getStringResId("settings_current_time_gmt"));
                // The stored time mode is used directly as the index: 0 is the device time entry
                // (810), and 1 is the GMT entry (811).
                i = SettingsStore.getTimeCurrent(paramCity);
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_current_time_device")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_current_time_gmt")));
            } else if ((paramInt == temperatureProviderItemId) || (paramInt == ResourceIds.getIdResId("item_layer_temperature_provider"))) {
                highlightView(temperatureDataValue, true);
                paramCustomView.addItem(0, 580, 0, ResourceIds.getStringResId("settings_temperature_data_station"));
                paramCustomView.addItem(0, 581, 0, ResourceIds.getStringResId("settings_temperature_data_48"));
                // The stored provider indexes the list: 0 is the station entry (580), and 1 is the
                // other entry (581).
                i = SettingsStore.getTempProvider(paramCity);
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_temperature_data_station")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_temperature_data_48")));
            } else if ((paramInt == crimeaItemId) || (paramInt == ResourceIds.getIdResId("item_layer_crimea"))) {
                highlightView(crimeaValue, true);
                paramCustomView.addItem(0, 500, 0, ResourceIds.getStringResId("settings_crimea_russia"));
                paramCustomView.addItem(0, 501, 0, ResourceIds.getStringResId("settings_crimea_ukraine"));
                // The stored value indexes the two entries, code 500 at index 0 and code 501 at
                // index 1.
                i = SettingsStore.getCrimea(paramCity);
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_crimea_russia")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_crimea_ukraine")));
            } else if ((paramInt == soundItemId) || (paramInt == ResourceIds.getIdResId("item_layer_sound"))) {
                highlightView(soundValue, true);
                paramCustomView.addItem(0, 510, 0, ResourceIds.getStringResId("settings_atmosphere_off"));
                paramCustomView.addItem(0, 511, 0, ResourceIds.getStringResId("settings_atmosphere_on"));
                // The boolean becomes an index that follows the add order, off then on. So true
                // selects entry 1, code 511.
                i = SettingsStore.isSound(paramCity) ? 1 : 0;
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_off")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_on")));
            } else if ((paramInt == wallpaperItemId) || (paramInt == ResourceIds.getIdResId("item_layer_wallpaper"))) {
                highlightView(atmosphereText, true);
                paramCustomView.addItem(0, 530, 0, ResourceIds.getStringResId("settings_atmosphere_off"));
                paramCustomView.addItem(0, 531, 0, ResourceIds.getStringResId("settings_atmosphere_on"));
                // This state comes from refreshWallpaperStatus, not from SettingsStore, because
                // applyOption hands wallpaper changes to setLiveWallpaper instead of saving them.
                boolean bl = refreshWallpaperStatus(paramCity);
                i = bl ? 1 : 0;
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_off")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_on")));
            } else if ((paramInt == trackingItemId) || (paramInt == ResourceIds.getIdResId("item_layer_tracking"))) {
                i = 0;
                highlightView(trackingValue, true);
                paramCustomView.addItem(0, 520, 0, ResourceIds.getStringResId("settings_atmosphere_off"));
                paramCustomView.addItem(0, 521, 0, ResourceIds.getStringResId("settings_atmosphere_on"));
                // As with time correction, only a stored 1 counts as on; any other value leaves
                // index 0.
                if (1 == SettingsStore.getTracking(paramCity)) {
                    i = 1;
                }

                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_off")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_on")));
            } else if ((paramInt == shareItemId) || (paramInt == ResourceIds.getIdResId("item_layer_share"))) {
                highlightView(shareValue, true);
                paramCustomView.addItem(0, 540, 0, ResourceIds.getStringResId("setting_share_off"));
                paramCustomView.addItem(0, 541, 0, ResourceIds.getStringResId("setting_share_on"));
                // Share uses the same off-then-on order, so true gives index 1, code 541.
                i = SettingsStore.isShare(paramCity) ? 1 : 0;
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("setting_share_off")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("setting_share_on")));
            } else if ((paramInt == alertsItemId) || (paramInt == ResourceIds.getIdResId("item_layer_alerts"))) {
                highlightView(alertsValue, true);
                paramCustomView.addItem(0, 550, 0, ResourceIds.getStringResId("settings_atmosphere_off"));
                paramCustomView.addItem(0, 551, 0, ResourceIds.getStringResId("settings_atmosphere_on"));
                // Alerts follow the same order: false gives index 0 (code 550) and true gives
                // index 1 (code 551).
                i = SettingsStore.isAlerts(paramCity) ? 1 : 0;
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_off")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_on")));
            } else if ((paramInt == cellHeight) || (paramInt == ResourceIds.getIdResId("item_layer_mobile"))) {
                highlightView(mobileValue, true);
                paramCustomView.addItem(0, 560, 0, ResourceIds.getStringResId("settings_mobile_wifi"));
                paramCustomView.addItem(0, 561, 0, ResourceIds.getStringResId("settings_mobile_cell"));
                // The stored mobile mode is used directly as the index: 0 is the Wi-Fi entry
                // (560), and 1 is the cellular entry (561).
                i = SettingsStore.getMobile(paramCity);

                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_mobile_wifi")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_mobile_cell")));
            } else if ((paramInt == rateItemId) || (paramInt == ResourceIds.getIdResId("item_layer_rate"))) {
                highlightView(rateValue, true);
                // Six entries are added in code order 570 to 575, so list index n matches code 570
                // + n and rate value n.
                paramCustomView.addItem(0, 570, 0, ResourceIds.getStringResId("settings_rate_1"));
                paramCustomView.addItem(0, 571, 0, ResourceIds.getStringResId("settings_rate_2"));
                paramCustomView.addItem(0, 572, 0, ResourceIds.getStringResId("settings_rate_3"));
                paramCustomView.addItem(0, 573, 0, ResourceIds.getStringResId("settings_rate_4"));
                paramCustomView.addItem(0, 574, 0, ResourceIds.getStringResId("settings_rate_6"));
                paramCustomView.addItem(0, 575, 0, ResourceIds.getStringResId("settings_rate_5"));

                // Only stored values 0 to 5 get a selection applied. The value is returned as the
                // index whatever it is.
                i = SettingsStore.getRate(paramCity);
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_rate_1")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_rate_2")));
                if (i == 2) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_rate_3")));
                if (i == 3) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_rate_4")));
                if (i == 4) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_rate_6")));
                if (i == 5) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_rate_5")));
            } else {
                // No entries are added for an unknown id, but resetAll has already run.
                i = -1;
            }

            return i;
        }

    }

    /**
     * Holds a screen's label views and a set of menu id fields. Only hideLabels uses the labels in
     * this class.
     */
    public class LabelViews {
        TextView altitudeText = null;
        TextView pressureText = null;
        TextView detailLabel = null;
        TextView hintLabel = null;
        TextView subtitleLabel = null;
        TextView footerLabel = null;
        RelativeLayout headerLayout;

        /**
         * Clears the highlight on six labels by calling highlightView with false. The Context
         * argument is not used.
         */
        public void hideLabels(Context paramContext) {
            ScreenSettings.highlightView(footerLabel, false);
            ScreenSettings.highlightView(pressureText, false);
            ScreenSettings.highlightView(detailLabel, false);
            ScreenSettings.highlightView(hintLabel, false);
            ScreenSettings.highlightView(subtitleLabel, false);
            ScreenSettings.highlightView(altitudeText, false);
        }

        int firstMenuId;
        int menuDistanceMl;
        int menuWindMph;
        int dividerResId;
        int menuWindMs;
        int menuWindKnots;
        int menuWindBeaufort;
        int lastMenuId;
        int menuTempF;
        int menuPressureMb;
        int menuPressureKv;
        int menuPressureTorr;
        int menuPressureKpa;
        int menuPressureAt;
        int menuPressureAtm;
        int menuPressurePsi;
        int menuPressureHpa;
        int menuSensorDevice;
        int menuSensorMeteo;
        int menuAltitudeUse;
        int menuAltitudeNotUse;
    }

}
