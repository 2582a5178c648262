/*
 * Builds the settings screen's notification rows and keeps them in step with stored settings.
 * ItemViews.populateRows fills eight shared row layouts, each with a title and the value read from
 * SettingsStore, and keeps each value TextView in a field. updateLocationRow later uses those
 * fields to show or hide the dependent rows and to write the selected city's name.
 * handleMenuSelection maps context-menu item ids to a stored value and its matching text, then
 * starts a data update or refreshes cities for ids from 20000 on. Two static listeners send row
 * clicks to ScreenSettingsContext.show and highlight a row on touch-down.
 */
package app.Screens;

import ada.Addons.FontLoader;
import ada.UI.CustomTypefaceSpan;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import app.RootActivity;
import app.WeatherApp;
import app.ResourceIds;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.DataUpdate.DataUpdateLauncher;
import app.notification.WeatherNotifier;
import app.util.WeatherUtils;

import java.util.ArrayList;

public class ScreenSettings extends BaseScreen {

    /**
     * Static, so every ScreenSettings instance shares it. populateRows reads indexes 0 to 7 in a
     * fixed order: location, notify style, bar color, icon, atmosphere, extremal, morning,
     * evening. At least eight layouts must be in the list before it runs, or get throws
     * IndexOutOfBoundsException; the 10 is only an initial capacity.
     */
    volatile static ArrayList<RelativeLayout> layouts = new ArrayList<RelativeLayout>(
            10);

    volatile static int activeIndex = 0;

    ///////////// item views /////////////
    public class ItemViews {
        int codeThree;
        int codeSix;
        int codeSeven;
        int codeTen;
        int codeEleven;
        int codeTwelve;
        int codeThirteen;
        int codeTwentyOne;
        int codeTwentyThree;
        int codeTwentyFour;
        int codeTwentyFive;

        /**
         * These value views stay null until populateRows assigns them. updateLocationRow and
         * handleMenuSelection dereference them, so both may only be called after populateRows has
         * run.
         */
        TextView atmosphereValue = null;
        TextView extremalValue = null;
        TextView downText = null;
        TextView eveningTimeText = null;
        /**
         * locationLabel and hintText are set to the same TextView, the lower text of the location
         * row. locationLabel is used to reach the row layout and hintText to write the city name.
         */
        TextView locationLabel = null;
        TextView hintText = null;
        TextView notifyStyleLabel = null;
        TextView notifyStyleText = null;
        TextView colorLabel = null;
        TextView barColorText = null;
        TextView footerText = null;

        /**
         * Each row follows the same steps: clear the background, make the row visible, set the
         * upper text to the stripped title string, take the lower text as the value view, register
         * the row for the context menu, attach listeners, then show the stored value. If no
         * activity is available it returns before touching any view. It ends by calling
         * refreshOnResume, which applies the location text and the row visibility.
         */
        public void populateRows() {
            RootActivity act = WeatherApp.activity();
            if (act == null)
                return;
            Resources res = act.getResources();

            // location
            RelativeLayout layout = layouts.get(0);
            // A color of 0 is fully transparent, so no earlier highlight stays on the row.
            layout.setBackgroundColor(0);
            layout.setVisibility(View.VISIBLE);
            TextView label = (TextView) layout
                    .findViewById(ResourceIds.getIdResId("item_up"));
            label.setText(stripColons(res.getString(ResourceIds.getStringResId(act,
                    "settings_bar_location"))));
            label = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            locationLabel = label;
            act.registerForContextMenu(layout);
            setListeners(layout);
            hintText = label;

            // 0 means 24-hour clock text; any other stored value gives 12-hour text with AM or PM
            // in the morning and evening rows below.
            int timeMode = SettingsStore.getTimeFormat(act);
            boolean is24h = timeMode == 0;

            // notification
            layout = layouts.get(1);
            layout.setBackgroundColor(0);
            layout.setVisibility(View.VISIBLE);
            label = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            label.setText(stripColons(res.getString(ResourceIds.getStringResId(act,
                    "key_notify_style"))));
            label = (TextView) layout
                    .findViewById(ResourceIds.getIdResId("item_down"));
            notifyStyleLabel = label;
            act.registerForContextMenu(layout);
            setListeners(layout);
            notifyStyleText = label;
            int notifyStyle = SettingsStore.getNotifyStyle(act);
            // A stored value outside 0 to 2 matches no case, so the view keeps whatever text it
            // already had.
            switch (notifyStyle) {
                case 0:
                    // setText with an int resolves a string resource id directly, whereas the
                    // titles above go through Resources.getString first.
                    notifyStyleText.setText(ResourceIds.getStringResId("key_notify_style_0"));
                    break;
                case 1:
                    notifyStyleText.setText(ResourceIds.getStringResId("key_notify_style_1"));
                    break;
                case 2:
                    notifyStyleText.setText(ResourceIds.getStringResId("key_notify_style_2"));
                    break;
            }

            // bar's color
            layout = layouts.get(2);
            layout.setBackgroundColor(0);
            layout.setVisibility(View.VISIBLE);
            label = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            label.setText(stripColons(res.getString(ResourceIds.getStringResId(act,
                    "settings_bar_color"))));
            label = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            colorLabel = label;
            act.registerForContextMenu(layout);
            setListeners(layout);
            barColorText = label;
            int notifyColor = SettingsStore.getNotifyBgColor(act);
            switch (notifyColor) {
                case 0:
                    barColorText.setText(ResourceIds.getStringResId("settings_bar_color_original"));
                    break;
                case 1:
                    barColorText.setText(ResourceIds.getStringResId("settings_bar_color_transparent"));
                    break;
            }

            // notify's icon
            layout = layouts.get(3);
            layout.setBackgroundColor(0);
            layout.setVisibility(View.VISIBLE);
            label = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            label.setText(stripColons(res.getString(ResourceIds.getStringResId(act,
                    "key_notifyicon_style"))));
            label = (TextView) layout
                    .findViewById(ResourceIds.getIdResId("item_down"));
            act.registerForContextMenu(layout);
            setListeners(layout);
            footerText = label;
            int iconStyle = SettingsStore.getNotifyIcon(act);
            switch (iconStyle) {
                case 0:
                    footerText.setText(ResourceIds.getStringResId("key_notifyicon_style_image"));
                    break;
                case 1:
                    footerText.setText(ResourceIds.getStringResId("key_notifyicon_style_digit"));
                    break;
            }

            // notify no atmosphere
            layout = layouts.get(4);
            layout.setBackgroundColor(0);
            layout.setVisibility(View.VISIBLE);
            label = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            label.setText(stripColons(res.getString(ResourceIds.getStringResId(act,
                    "settings_notification_over_0"))));
            label = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            act.registerForContextMenu(layout);
            setListeners(layout);
            atmosphereValue = label;
            int zeroValue = SettingsStore.getNotifyZero(act);
            // 0 shows the "on" string and any other stored value shows "off". The extremal row
            // below follows the same rule with the same strings.
            if (zeroValue == 0) {
                atmosphereValue.setText(ResourceIds
                        .getStringResId("settings_atmosphere_on"));
            } else {
                atmosphereValue.setText(ResourceIds
                        .getStringResId("settings_atmosphere_off"));
            }

            // notify extremal
            layout = layouts.get(5);
            layout.setBackgroundColor(0);
            layout.setVisibility(View.VISIBLE);
            label = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            label.setText(stripColons(res.getString(ResourceIds.getStringResId(act,
                    "settings_notification_extremal"))));
            label = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            act.registerForContextMenu(layout);
            setListeners(layout);
            extremalValue = label;
            int extremalMode = SettingsStore.getNotifyExtremal(act);
            if (extremalMode == 0) {
                extremalValue.setText(ResourceIds
                        .getStringResId("settings_atmosphere_on"));
            } else {
                extremalValue.setText(ResourceIds
                        .getStringResId("settings_atmosphere_off"));
            }

            // notify_morning
            layout = layouts.get(6);
            layout.setBackgroundColor(0);
            layout.setVisibility(View.VISIBLE);
            label = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            label.setText(stripColons(res.getString(ResourceIds.getStringResId(act,
                    "settings_notification_morning_time"))));
            label = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            act.registerForContextMenu(layout);
            setListeners(layout);
            downText = label;
            // Indexes 1 to 6 map to hour index+4; for example, stored 3 gives "07:00", or "07:00
            // AM" in 12-hour mode. 0 shows the unselected string. Any other value leaves the text
            // empty, because morningText starts as "" and no case replaces it.
            int morningTime = SettingsStore.getMorningTime(act);
            String morningText = "";
            switch (morningTime) {
                case 0:
                    morningText = res.getString(ResourceIds.getStringResId("settings_bar_location_unselected"));
                    break;
                case 1:
                    morningText = (is24h ? "05:00" : "05:00 AM");
                    break;
                case 2:
                    morningText = (is24h ? "06:00" : "06:00 AM");
                    break;
                case 3:
                    morningText = (is24h ? "07:00" : "07:00 AM");
                    break;
                case 4:
                    morningText = (is24h ? "08:00" : "08:00 AM");
                    break;
                case 5:
                    morningText = (is24h ? "09:00" : "09:00 AM");
                    break;
                case 6:
                    morningText = (is24h ? "10:00" : "10:00 AM");
                    break;
            }
            downText.setText(morningText);

            // notify_evening
            layout = layouts.get(7);
            layout.setBackgroundColor(0);
            layout.setVisibility(View.VISIBLE);
            label = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            label.setText(stripColons(res.getString(ResourceIds.getStringResId(act,
                    "settings_notification_evening_time"))));
            label = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            act.registerForContextMenu(layout);
            setListeners(layout);
            eveningTimeText = label;
            // Indexes 1 to 5 map to hour index+18, so stored 2 gives "20:00" or "08:00 PM". Index
            // 6 wraps to midnight: "00:00" or "12:00 AM". As with the morning row, 0 shows the
            // unselected string and an unknown value shows an empty string.
            int eveningTime = SettingsStore.getEveningTime(act);
            String eveningText = "";
            switch (eveningTime) {
                case 0:
                    eveningText = res.getString(ResourceIds.getStringResId("settings_bar_location_unselected"));
                    break;
                case 1:
                    eveningText = (is24h ? "19:00" : "07:00 PM");
                    break;
                case 2:
                    eveningText = (is24h ? "20:00" : "08:00 PM");
                    break;
                case 3:
                    eveningText = (is24h ? "21:00" : "09:00 PM");
                    break;
                case 4:
                    eveningText = (is24h ? "22:00" : "10:00 PM");
                    break;
                case 5:
                    eveningText = (is24h ? "23:00" : "11:00 PM");
                    break;
                case 6:
                    eveningText = (is24h ? "00:00" : "12:00 AM");
                    break;
            }
            eveningTimeText.setText(eveningText);

            // Every value-view field has been assigned by this point, so the location update can
            // reach each row through its parent.
            refreshOnResume(act);
        }

        /**
         * Only re-applies the location row and the visibility of the other rows; the given context
         * is not passed on.
         */
        public void refreshOnResume(Context con) {
            updateLocationRow();
        }

        /**
         * Reads the stored notification city id and loads its WeatherData. It finds each row as
         * the parent of its value TextView, which requires every value view to be a direct child
         * of its RelativeLayout row. It shows or hides the seven rows that depend on a city, then
         * writes the city name or the unselected text.
         */
        public void updateLocationRow() {
            RootActivity act = WeatherApp.activity();
            Resources res = act.getResources();
            String id = SettingsStore.getNotificationId(act);
            WeatherData wd = SavedCities.loadCity(id, act);
            RelativeLayout locLayout = (RelativeLayout) locationLabel.getParent();
            RelativeLayout notifyLayout = (RelativeLayout) notifyStyleLabel
                    .getParent();
            RelativeLayout barLayout = (RelativeLayout) colorLabel.getParent();
            RelativeLayout iconLayout = (RelativeLayout) footerText.getParent();
            RelativeLayout atmosphereLayout = (RelativeLayout) atmosphereValue
                    .getParent();
            RelativeLayout extremalLayout = (RelativeLayout) extremalValue
                    .getParent();
            RelativeLayout morningLayout = (RelativeLayout) downText.getParent();
            RelativeLayout eveningLayout = (RelativeLayout) eveningTimeText
                    .getParent();
            // Only the presence of an id decides visibility, even if the city then fails to load
            // and wd is null below. GONE, unlike INVISIBLE, also frees the rows' space. When
            // WeatherUtils.isDeviceIdle() returns true, visibility goes through setRowsVisible
            // instead of the per-row calls.
            if (id != null) {
                if (WeatherUtils.isDeviceIdle()) {
                    ScreenSettings.this.setRowsVisible(true);
                } else {
                    notifyLayout.setVisibility(View.VISIBLE);
                    barLayout.setVisibility(View.VISIBLE);
                    iconLayout.setVisibility(View.VISIBLE);
                    atmosphereLayout.setVisibility(View.VISIBLE);
                    extremalLayout.setVisibility(View.VISIBLE);
                    morningLayout.setVisibility(View.VISIBLE);
                    eveningLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (WeatherUtils.isDeviceIdle()) {
                    ScreenSettings.this.setRowsVisible(false);
                } else {
                    notifyLayout.setVisibility(View.GONE);
                    barLayout.setVisibility(View.GONE);
                    iconLayout.setVisibility(View.GONE);
                    atmosphereLayout.setVisibility(View.GONE);
                    extremalLayout.setVisibility(View.GONE);
                    morningLayout.setVisibility(View.GONE);
                    eveningLayout.setVisibility(View.GONE);
                }
            }
            // With no city data it shows the unselected string and returns before any name lookup.
            if (wd == null) {
                hintText.setText(res.getString(ResourceIds.getStringResId("settings_bar_location_unselected")));
                hintText.requestLayout();
                return;
            }
            String textLoc = wd.getDisplayName();
            // The location-based city gets a flag glyph from FontLoader in front of its name. The
            // span covers only character 0, so just that glyph uses the loaded font and the name
            // keeps the view's own typeface.
            if (SavedCities.isLocationCity(wd)) {
                String textLocWithIcon = FontLoader.flagToString(true) + textLoc;
                Spannable textLocWithIconSpan = new SpannableStringBuilder(
                        textLocWithIcon);
                Typeface weatherFont = FontLoader.loadFont(act);
                textLocWithIconSpan.setSpan(
                        new CustomTypefaceSpan("", weatherFont), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                hintText.setText(textLocWithIconSpan);
            } else {
                hintText.setText(textLoc);
                hintText.requestLayout();
            }
        }

        /**
         * Item ids encode the row in their leading digits and the choice in the last: 90xx notify
         * style, 91xx bar color, 93xx icon, 94xx extremal, 95xx morning, 96xx evening, 97xx the
         * zero or atmosphere row. Each case writes the same text populateRows would show for the
         * value it stores. For example, 9524 stores morning 3, which populateRows also shows as
         * "07:00". hideItems runs first, whatever the id.
         */
        public void handleMenuSelection(int item, RootActivity act) {
            ScreenSettings.this.hideItems(act);
            boolean handled = false;

            int timeMode = SettingsStore.getTimeFormat(act);
            boolean is24h = timeMode == 0;

            switch (item) {
                case 9001:
                    notifyStyleText.setText(ResourceIds.getStringResId("key_notify_style_0"));
                    SettingsStore.setNotifyStyle(act, 0);
                    handled = true;
                    break;
                case 9002:
                    notifyStyleText.setText(ResourceIds.getStringResId("key_notify_style_1"));
                    SettingsStore.setNotifyStyle(act, 1);
                    handled = true;
                    break;
                case 9003:
                    notifyStyleText.setText(ResourceIds.getStringResId("key_notify_style_2"));
                    SettingsStore.setNotifyStyle(act, 2);
                    handled = true;
                    break;
                case 9101:
                    barColorText.setText(ResourceIds.getStringResId("settings_bar_color_original"));
                    SettingsStore.setNotifyBgColor(act, 0);
                    handled = true;
                    break;
                case 9102:
                    barColorText.setText(ResourceIds.getStringResId("settings_bar_color_transparent"));
                    SettingsStore.setNotifyBgColor(act, 1);
                    handled = true;
                    break;
                // icon style refreshes the notification itself and leaves handled unset
                case 9301:
                    footerText.setText(ResourceIds.getStringResId("key_notifyicon_style_image"));
                    SettingsStore.setNotifyIcon(act, 0);
                    WeatherNotifier.refreshNotification(act);
                    break;
                case 9302:
                    footerText.setText(ResourceIds.getStringResId("key_notifyicon_style_digit"));
                    SettingsStore.setNotifyIcon(act, 1);
                    WeatherNotifier.refreshNotification(act);
                    break;
                case 9411:
                    extremalValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    SettingsStore.setNotifyExtremal(act, 0);
                    handled = true;
                    break;
                case 9412:
                    extremalValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    SettingsStore.setNotifyExtremal(act, 1);
                    handled = true;
                    break;
                case 9521:
                    downText.setText(act.getResources().getString(ResourceIds.getStringResId("settings_bar_location_unselected")));
                    SettingsStore.setMorningTime(act, 0);
                    // Every morning choice, including turning it off, also resets the long setting
                    // "morning_report1"; the evening cases do the same for "evening_report1".
                    SettingsStore.resetLongSetting(act, "morning_report1");
                    handled = true;
                    break;
                case 9522:
                    downText.setText(is24h ? "05:00" : "05:00 AM");
                    SettingsStore.setMorningTime(act, 1);
                    SettingsStore.resetLongSetting(act, "morning_report1");
                    handled = true;
                    break;
                case 9523:
                    downText.setText(is24h ? "06:00" : "06:00 AM");
                    SettingsStore.setMorningTime(act, 2);
                    SettingsStore.resetLongSetting(act, "morning_report1");
                    handled = true;
                    break;
                case 9524:
                    downText.setText(is24h ? "07:00" : "07:00 AM");
                    SettingsStore.setMorningTime(act, 3);
                    SettingsStore.resetLongSetting(act, "morning_report1");
                    handled = true;
                    break;
                case 9525:
                    downText.setText(is24h ? "08:00" : "08:00 AM");
                    SettingsStore.setMorningTime(act, 4);
                    SettingsStore.resetLongSetting(act, "morning_report1");
                    handled = true;
                    break;
                case 9526:
                    downText.setText(is24h ? "09:00" : "09:00 AM");
                    SettingsStore.setMorningTime(act, 5);
                    SettingsStore.resetLongSetting(act, "morning_report1");
                    handled = true;
                    break;
                case 9527:
                    downText.setText(is24h ? "10:00" : "10:00 AM");
                    SettingsStore.setMorningTime(act, 6);
                    SettingsStore.resetLongSetting(act, "morning_report1");
                    handled = true;
                    break;
                case 9631:
                    eveningTimeText.setText(act.getResources().getString(ResourceIds.getStringResId("settings_bar_location_unselected")));
                    SettingsStore.setEveningTime(act, 0);
                    SettingsStore.resetLongSetting(act, "evening_report1");
                    handled = true;
                    break;
                case 9632:
                    eveningTimeText.setText(is24h ? "19:00" : "07:00 PM");
                    SettingsStore.setEveningTime(act, 1);
                    SettingsStore.resetLongSetting(act, "evening_report1");
                    handled = true;
                    break;
                case 9633:
                    eveningTimeText.setText(is24h ? "20:00" : "08:00 PM");
                    SettingsStore.setEveningTime(act, 2);
                    SettingsStore.resetLongSetting(act, "evening_report1");
                    handled = true;
                    break;
                case 9634:
                    eveningTimeText.setText(is24h ? "21:00" : "09:00 PM");
                    SettingsStore.setEveningTime(act, 3);
                    SettingsStore.resetLongSetting(act, "evening_report1");
                    handled = true;
                    break;
                case 9635:
                    eveningTimeText.setText(is24h ? "22:00" : "10:00 PM");
                    SettingsStore.setEveningTime(act, 4);
                    SettingsStore.resetLongSetting(act, "evening_report1");
                    handled = true;
                    break;
                case 9636:
                    eveningTimeText.setText(is24h ? "23:00" : "11:00 PM");
                    SettingsStore.setEveningTime(act, 5);
                    SettingsStore.resetLongSetting(act, "evening_report1");
                    handled = true;
                    break;
                case 9637:
                    eveningTimeText.setText(is24h ? "00:00" : "12:00 AM");
                    SettingsStore.setEveningTime(act, 6);
                    SettingsStore.resetLongSetting(act, "evening_report1");
                    handled = true;
                    break;
                case 9701:
                    atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    SettingsStore.setNotifyZero(act, 0);
                    handled = true;
                    break;
                case 9702:
                    atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    SettingsStore.setNotifyZero(act, 1);
                    handled = true;
                    break;
            }
            // Handled choices trigger DataUpdateLauncher.updateAll. The icon cases and unknown ids
            // fall into the city branch, but 93xx ids lie below 20000 and do nothing further
            // there.
            if (handled) {
                DataUpdateLauncher.updateAll(act);
            } else {
                // A null list leaves no city to resolve, so the method stops without any update.
                ArrayList<SavedCities.CityEntry> cityList = SavedCities.loadCityList(act);

                if (cityList == null)
                    return;
                // ids from 20000 on: 20000 itself, then one id per entry of the city list
                if (item >= 20000 && item < 20000 + cityList.size() + 1) {
                    // 20000 refreshes all data with the true flag and refers to no single city.
                    if (item == 20000) {
                        DataUpdateLauncher.refreshAll(act, true);
                    } else {
                        // Ids after 20000 are one-based over the list. With three cities, 20001 to
                        // 20003 map to indexes 0 to 2, and the range check above keeps the index
                        // inside the list.
                        int index = item - 20000 - 1;
                        SavedCities.CityEntry entry = cityList.get(index);
                        String cityId = entry.getCityId();
                        // For the location entry, the literal "location" replaces its stored city
                        // id in the update request.
                        if (entry.isLocation()) {
                            cityId = "location";
                        }
                        DataUpdateLauncher.updateCity(act, cityId);
                    }
                    // Re-applies the location row so the shown name and the row visibility follow
                    // the refresh.
                    updateLocationRow();
                }
            }
        }
    }

    /**
     * A static holder that every screen shares. bindScroll must run after the screen's layout
     * contains the "settingScroll" view, because it looks the view up by id, casts it to
     * ScrollView and keeps it in the static field.
     */
    public static class ScrollHolder {

        volatile static ScrollView scrollView;
        volatile static int scrollCount;

        volatile static ArrayList<Object> scrollItems = new ArrayList<>();

        /**
         * Always returns false, so the scroll is never reported as locked.
         */
        public static boolean isScrollLocked() {
            return false;
        }

        public static void bindScroll(ScreenSettings act) {
            scrollView = (ScrollView) act.findViewById(ResourceIds.getIdResId("settingScroll"));
        }

        /**
         * Returns a fixed 0.5 for every caller.
         */
        public static float getScale() {
            return 0.5f;
        }
    }

    ScreenSettings.LabelViews generalPanel = null;
    ScreenSettings.DistanceHolder detailViews = null;

    static volatile boolean altitudeSelection = false;

    /**
     * Parsed once, when the class loads, into an ARGB int with full alpha, because the string
     * gives only RGB.
     */
    static final int accentColor = Color.parseColor("#0955B3");

    /**
     * A single static instance serves every row that receives it. A click passes the clicked row
     * view to ScreenSettingsContext.show.
     */
    static View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            ScreenSettingsContext.show(v);
        }
    };

    /**
     * Both branches return false, so the touch is not consumed; the view still handles it and its
     * click listener can fire. Only ACTION_DOWN calls highlightView with true, and no other action
     * in this listener reverses it.
     */
    static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ScreenSettings.highlightView(v, true);
                return false;
            }
            return false;
        }
    };

}
