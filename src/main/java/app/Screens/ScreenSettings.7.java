/*
 * Builds parts of a settings screen. The inner ItemViews class fills an option list in a
 * ScreenSettingsContext for whichever settings row was tapped, and returns the list position of
 * the choice currently stored. The inner DistanceHolder wires up the graphics rows inside one
 * LinearLayout and shows each stored value. Both read current values from SettingsStore and look
 * up views and strings by resource name through ResourceIds. A static touch listener and
 * highlightView mark a row as pressed, and hideValueViews passes false to highlightView for
 * DistanceHolder's value views. ScrollHolder keeps one static reference to the screen's scroll
 * view, which stays null until bindScroll sets it.
 */
package app.Screens;
import ada.Addons.FontLoader;
import ada.UI.CustomTypefaceSpan;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import app.RootActivity;
import app.WeatherApp;
import app.ResourceIds;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.util.ScreenScale;

import com.weathernowapp.premium.R;

import java.util.ArrayList;

public class ScreenSettings extends BaseScreen {
    public static float scaleFactor;
    /**
     * Parsed once, when the class loads. A "#RRGGBB" string has no alpha part, so Color.parseColor
     * returns this color fully opaque.
     */
    final static int accentColor = Color.parseColor("#0955B3");

    /**
     * One listener object is shared by every view it is attached to. On ACTION_DOWN it highlights
     * the touched view. It returns false for every event, so the touch is never consumed and the
     * view's own click, long-press and context-menu handling still run after it.
     */
    static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                highlightView(view, true);
            }

            return false;
        }
    };
    /**
     * Static, so every ScreenSettings instance shares one value. volatile only makes a write from
     * one thread visible to reads on another.
     */
    static volatile int activeIndex;
    Typeface typeface = null;
    GeneralSection generalSection = null;
    DistanceHolder distanceHolder = null;
    ExtraSection extraSection = null;
    BlockSection blockSection = null;
    ContentSection contentSection = null;
    static volatile boolean altitudeSelection;

    /**
     * Both lists are static and so are shared by all ScreenSettings instances. The initial
     * capacity of 10 is not a limit. volatile applies to the field references only, not to
     * elements added to or removed from the lists.
     */
    static volatile ArrayList<RelativeLayout> layouts = new ArrayList<>(10);
    static volatile ArrayList<ImageView> icons = new ArrayList<>(10);

    /**
     * Holds the value TextViews of the notification rows, so fillOptions can highlight the one
     * whose list is being opened. The fields start as null, and fillOptions passes whichever one
     * matches the row to highlightView as it stands.
     */
    public class ItemViews {
        TextView atmosphereValue = null, extremalValue = null, downText = null, eveningTimeText = null;
        TextView locationLabel = null, hintText = null, notifyStyleText = null;
        TextView barColorText = null, footerText = null;

        final int codeTwo = 2;
        final int codeSix = 6;
        final int codeSeven = 7;
        final int codeThirteen = 13;
        final int codeTwentyOne = 21;
        final int codeTwentyTwo = 22;
        final int codeTwentyThree = 23;
        final int codeTwentyFour = 24;
        final int codeTwentyFive = 25;

        /**
         * Adds the options for the row with the given view id to v, marks the stored choice with
         * applySelection, and returns that choice's list position. Each branch accepts either the
         * compiled R.id constant or the id found by name at run time. It returns -1 when no branch
         * matches, when one of the first three rows is opened while isAlwaysEnabled is false, or
         * when the city list is null or empty. hideItems runs before any item is added.
         */
        public int fillOptions(ScreenSettingsContext v, RootActivity activity, int id) {
            Resources res = activity.getResources();
            // Time format code 0 selects 24-hour labels such as "19:00"; any other code gives
            // 12-hour labels such as "07:00 PM". Only the morning and evening branches read this
            // flag.
            boolean is24 = SettingsStore.getTimeFormat(activity) == 0;
            hideItems(activity);
            int fromIndex;

            // Stays -1 when the id matches none of the branches below, so an unknown row id
            // returns -1.
            fromIndex = -1;

            if (id == R.id.item_layer_0 || id == ResourceIds.getIdResId("item_layer_city")) {//hint
                // The row is highlighted before the enabled check, so it stays highlighted even
                // when -1 is returned just after.
                highlightView(hintText, true);
                if (!SettingsStore.isAlwaysEnabled(activity))
                    return -1;

                // Position 0 gets id 20000, and the k-th city that loads gets 20000 + k. With
                // three cities that load, the ids are 20000 to 20003.
                int startIndex = 20000;
                v.addItem(0, startIndex, 0, res.getString(ResourceIds.getStringResId("settings_bar_location_unselected")));

                // When this list is null or empty, the method returns -1 even though the
                // unselected item at position 0 has already been added to v.
                ArrayList<SavedCities.CityEntry> cityList = SavedCities.loadCityList(activity);

                if (cityList != null && cityList.size() != 0) //city selection
                {
                    int posit = 0;

                    Typeface tf = FontLoader.loadFont(activity);

                    String cityId = SettingsStore.getNotificationId(activity);

                    // An entry whose data fails to load gets no item, and posit grows only for
                    // entries that do load, so positions stay packed. Example: entries A, B and C,
                    // with B failing to load, give A at position 1 with id 20001 and C at position
                    // 2 with id 20002.
                    for (SavedCities.CityEntry ce : cityList) {
                        String id2 = ce.getCityId();

                        // The current-location entry is stored under the key "location", not under
                        // its own city id. Its data is loaded by that key, and the second loop
                        // compares that key with the stored notification id.
                        if (ce.isLocation())
                            id2 = "location";

                        WeatherData wd = SavedCities.loadCity(id2, activity);

                        if (wd != null) {
                            String title = wd.getCityName();
                            int itemId = startIndex + posit + 1;

                            v.addItem(0, itemId, 0, title);

                            posit++;

                            // posit has just been incremented, so it now points at the item added
                            // above, one past the unselected entry at position 0.
                            ListItem lsi = v.getItem(posit);
                            boolean locationCity = SavedCities.isLocationCity(wd);

                            // For the location city, the flag text goes in front of the name. Only
                            // the first character gets the CustomTypefaceSpan with the loaded
                            // font, so the name after it keeps the list's normal font.
                            if (locationCity) {
                                String text = FontLoader.flagToString(true) + title;
                                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                                ssb.setSpan(new CustomTypefaceSpan("", tf), 0, 1,
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                lsi.setText(ssb);
                            } //flag
                            else
                                lsi.setText(title);
                        }
                    }

                    // With a stored notification id, a second pass recolors each loaded entry:
                    // #009cff for the stored one and #ffffff for the rest. fromIndex takes the
                    // stored entry's position. If no entry matches, fromIndex stays -1, and the
                    // unselected item at position 0 is not colored.
                    if (cityId != null) {
                        //set selected index
                        int ci = 0;

                        for (SavedCities.CityEntry ce : cityList) {
                            String id2 = ce.getCityId();

                            if (ce.isLocation())
                                id2 = "location";

                            // Entries whose data did not load got no item in the first loop, so
                            // they are skipped here too.
                            if (SavedCities.loadCity(id2, activity) == null)
                                continue;

                            // The item position is ci + 1 because position 0 holds the unselected
                            // entry. This pairs each loaded city entry with the item of the same
                            // rank, in the same order as the first loop.
                            ListItem lsi = v.getItem(ci + 1);
                            // toString drops the spans set in the first loop, and Html.fromHtml
                            // builds new text, so the location entry's font span must be set again
                            // below.
                            String title = lsi.getText().toString();
                            SpannableStringBuilder ssb;

                            // Case-insensitive comparison with the stored id. For the location
                            // entry the compared key is "location", not its city id.
                            if (id2.equalsIgnoreCase(cityId)) {
                                ssb = new SpannableStringBuilder(Html.fromHtml("<font color='#009cff'>" +
                                        title + "</font>"));
                                fromIndex = ci + 1;
                            } else
                                ssb = new SpannableStringBuilder(Html.fromHtml("<font color='#ffffff'>" +
                                        title + "</font>"));

                            if (ce.isLocation())
                                ssb.setSpan(new CustomTypefaceSpan("", tf), 0, 1,
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            else
                                ssb.setSpan(new CustomTypefaceSpan("", tf), 0, 0,
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                            lsi.setText(ssb);
                            ci++;
                        }
                    } else {
                        // With no stored notification id, the unselected entry at position 0 is
                        // marked and returned.
                        fromIndex = 0;
                        ListItem lsi = v.getItem(0);
                        applySelection(lsi, lsi.getText().toString());
                    }
                } else
                    return -1;
            } else if (id == R.id.item_layer_1 || id == ResourceIds.getIdResId("item_layer_style")) //notify style
            {
                highlightView(notifyStyleText, true);
                if (!SettingsStore.isAlwaysEnabled(activity))
                    return -1;

                String titles;

                // These items pass string resource ids rather than text. Each row uses its own
                // item id range: 9001 here, then 9101, 9301, 9701, 9411, 9521 and 9631 in the
                // branches below.
                v.addItem(0, 9001, 0, ResourceIds.getStringResId("key_notify_style_0"));
                v.addItem(0, 9002, 0, ResourceIds.getStringResId("key_notify_style_1"));
                v.addItem(0, 9003, 0, ResourceIds.getStringResId("key_notify_style_2"));

                // The stored style index is used directly as the list position, so styles 0 to 2
                // map to positions 0 to 2. getItem(i) runs before the checks below. applySelection
                // runs only for 0, 1 or 2, while fromIndex takes i in every case.
                int i = SettingsStore.getNotifyStyle(activity);

                ListItem lsi = v.getItem(i);

                if (i == 0) {
                    // Each check reads the same string resource that was added at that position,
                    // so the label given to applySelection matches the item's own text.
                    titles = res.getString(ResourceIds.getStringResId("key_notify_style_0"));
                    applySelection(lsi, titles);
                }

                if (i == 1) {
                    titles = res.getString(ResourceIds.getStringResId("key_notify_style_1"));
                    applySelection(lsi, titles);
                }

                if (i == 2) {
                    titles = res.getString(ResourceIds.getStringResId("key_notify_style_2"));
                    applySelection(lsi, titles);
                }

                fromIndex = i;
            } else if (id == R.id.item_layer_2 || id == ResourceIds.getIdResId("item_layer_color")) //bar color
            {
                highlightView(barColorText, true);
                if (!SettingsStore.isAlwaysEnabled(activity))
                    return -1;

                String titles;

                // Position 0 is the original bar color and position 1 is transparent, in the same
                // order as the two checks on the stored index below.
                v.addItem(0, 9101, 0, ResourceIds.getStringResId("settings_bar_color_original"));
                v.addItem(0, 9102, 0, ResourceIds.getStringResId("settings_bar_color_transparent"));

                int i = SettingsStore.getNotifyBgColor(activity);

                ListItem lsi = v.getItem(i);

                if (i == 0) {
                    titles = res.getString(ResourceIds.getStringResId("settings_bar_color_original"));

                    applySelection(lsi, titles);
                }

                if (i == 1) {
                    titles = res.getString(ResourceIds.getStringResId("settings_bar_color_transparent"));

                    applySelection(lsi, titles);
                }

                fromIndex = i;
            } else if (id == R.id.item_layer_3 || id == ResourceIds.getIdResId("item_layer_icon")) //notify icon
            {
                // From this branch on, no row checks isAlwaysEnabled, so these lists are built
                // whatever that setting holds.
                highlightView(footerText, true);

                String titles;

                // Stored icon code 0 selects the image item at position 0, and 1 selects the digit
                // item at position 1.
                v.addItem(0, 9301, 0, ResourceIds.getStringResId("key_notifyicon_style_image"));
                v.addItem(0, 9302, 0, ResourceIds.getStringResId("key_notifyicon_style_digit"));

                int i = SettingsStore.getNotifyIcon(activity);

                ListItem lsi = v.getItem(i);

                if (i == 0) {
                    titles = res.getString(ResourceIds.getStringResId("key_notifyicon_style_image"));

                    applySelection(lsi, titles);
                }

                if (i == 1) {
                    titles = res.getString(ResourceIds.getStringResId("key_notifyicon_style_digit"));

                    applySelection(lsi, titles);
                }

                fromIndex = i;
            } else if (id == R.id.item_layer_4 || id == ResourceIds.getIdResId("item_layer_notification_zero")) //notification atmosphere
            {
                highlightView(atmosphereValue, true);

                String titles;

                // Stored 0 selects the "on" label and 1 selects "off". The atmosphere row in
                // DistanceHolder shows these same labels for the same codes.
                v.addItem(0, 9701, 0, ResourceIds.getStringResId("settings_atmosphere_on"));
                v.addItem(0, 9702, 0, ResourceIds.getStringResId("settings_atmosphere_off"));

                int i = SettingsStore.getNotifyZero(activity);

                ListItem lsi = v.getItem(i);

                if (i == 0) {
                    titles = res.getString(ResourceIds.getStringResId("settings_atmosphere_on"));

                    applySelection(lsi, titles);
                }

                if (i == 1) {
                    titles = res.getString(ResourceIds.getStringResId("settings_atmosphere_off"));

                    applySelection(lsi, titles);
                }

                fromIndex = i;
            } else if (id == R.id.item_layer_5 || id == ResourceIds.getIdResId("item_layer_notification_extreme")) //notification extremal
            {
                highlightView(extremalValue, true);

                String titles;

                // Reuses the atmosphere on and off strings under its own id pair, 9411 and 9412.
                // Stored 0 selects "on" and 1 selects "off".
                v.addItem(0, 9411, 0, ResourceIds.getStringResId("settings_atmosphere_on"));
                v.addItem(0, 9412, 0, ResourceIds.getStringResId("settings_atmosphere_off"));

                int i = SettingsStore.getNotifyExtremal(activity);

                ListItem lsi = v.getItem(i);

                if (i == 0) {
                    titles = res.getString(ResourceIds.getStringResId("settings_atmosphere_on"));

                    applySelection(lsi, titles);
                }

                if (i == 1) {
                    titles = res.getString(ResourceIds.getStringResId("settings_atmosphere_off"));

                    applySelection(lsi, titles);
                }

                fromIndex = i;
            } else if (id == R.id.item_layer_6 || id == ResourceIds.getIdResId("item_layer_notification_morning_time")) {
                highlightView(downText, true);

                // Position 0 reuses the unselected string as the off choice, so stored value k
                // maps to position k: 1 is 05:00 and 6 is 10:00. Example: stored 3 in 12-hour
                // format marks "07:00 AM" at position 3.
                v.addItem(0, 9521, 0, activity.getResources().
                        getString(ResourceIds.getStringResId("settings_bar_location_unselected")));

                v.addItem(0, 9522, 0, is24 ? "05:00" : "05:00 AM");
                v.addItem(0, 9523, 0, is24 ? "06:00" : "06:00 AM");
                v.addItem(0, 9524, 0, is24 ? "07:00" : "07:00 AM");
                v.addItem(0, 9525, 0, is24 ? "08:00" : "08:00 AM");
                v.addItem(0, 9526, 0, is24 ? "09:00" : "09:00 AM");
                v.addItem(0, 9527, 0, is24 ? "10:00" : "10:00 AM");

                int i = SettingsStore.getMorningTime(activity);

                ListItem item = v.getItem(i);

                if (i == 0) {
                    String timeOff = activity.getResources().
                            getString(ResourceIds.getStringResId("settings_bar_location_unselected"));
                    applySelection(item, timeOff);
                }

                if (i == 1)
                    applySelection(item, is24 ? "05:00" : "05:00 AM");

                if (i == 2)
                    applySelection(item, is24 ? "06:00" : "06:00 AM");

                if (i == 3)
                    applySelection(item, is24 ? "07:00" : "07:00 AM");

                if (i == 4)
                    applySelection(item, is24 ? "08:00" : "08:00 AM");

                if (i == 5)
                    applySelection(item, is24 ? "09:00" : "09:00 AM");

                if (i == 6)
                    applySelection(item, is24 ? "10:00" : "10:00 AM");

                // fromIndex takes i even when i is 0, so the off choice is reported as position 0,
                // not as -1.
                fromIndex = i;
            } else if (id == R.id.item_layer_7 || id == ResourceIds.getIdResId("item_layer_notification_evening_time")) {
                highlightView(eveningTimeText, true);

                v.addItem(0, 9631, 0, activity.getResources().
                        getString(ResourceIds.getStringResId("settings_bar_location_unselected")));

                // Evening hours run from 19:00 to 00:00, and in 12-hour format the last label is
                // "12:00 AM". Example: stored 6 marks "00:00", or "12:00 AM" in 12-hour format, at
                // position 6.
                v.addItem(0, 9632, 0, is24 ? "19:00" : "07:00 PM");
                v.addItem(0, 9633, 0, is24 ? "20:00" : "08:00 PM");
                v.addItem(0, 9634, 0, is24 ? "21:00" : "09:00 PM");
                v.addItem(0, 9635, 0, is24 ? "22:00" : "10:00 PM");
                v.addItem(0, 9636, 0, is24 ? "23:00" : "11:00 PM");
                v.addItem(0, 9637, 0, is24 ? "00:00" : "12:00 AM");

                int i = SettingsStore.getEveningTime(activity);

                ListItem lsi = v.getItem(i);

                if (i == 0) {
                    String timeOff = activity.getResources().
                            getString(ResourceIds.getStringResId("settings_bar_location_unselected"));
                    applySelection(lsi, timeOff);
                }

                if (i == 1)
                    applySelection(lsi, is24 ? "19:00" : "07:00 PM");

                if (i == 2)
                    applySelection(lsi, is24 ? "20:00" : "08:00 PM");

                if (i == 3)
                    applySelection(lsi, is24 ? "21:00" : "09:00 PM");

                if (i == 4)
                    applySelection(lsi, is24 ? "22:00" : "10:00 PM");

                if (i == 5)
                    applySelection(lsi, is24 ? "23:00" : "11:00 PM");

                if (i == 6)
                    applySelection(lsi, is24 ? "00:00" : "12:00 AM");

                fromIndex = i;
            }

            // Either -1 or the list position of the marked item, which the caller can use as the
            // list's starting selection.
            return fromIndex;
        }
    }

    /**
     * Every member is static, so the process shares one scroll view reference. A bindScroll call
     * from a second screen replaces the reference saved from the first.
     */
    public static class ScrollHolder {
        static volatile ArrayList<Object> scrollItems = new ArrayList<>();
        static volatile ScrollView scrollView;
        static volatile int scrollCount;

        /**
         * Looks up the view named "settingScroll" inside the given screen and casts it to
         * ScrollView. scrollView stays null until this runs.
         */
        public static void bindScroll(ScreenSettings screenSettings) {
            scrollView = (ScrollView) screenSettings.findViewById
                    (ResourceIds.getIdResId("settingScroll"));
        }

        /**
         * Returns a fixed 0.50f whatever the screen or device.
         */
        public static float getScale() {
            return 0.50f;
        }

        /**
         * Returns false on every call.
         */
        public static boolean isScrollLocked() {
            return false;
        }
    }

    /**
     * Sets up the graphics rows inside one LinearLayout: background, textures, quality,
     * atmosphere, globe fix, icons, animation and alpha. It keeps each row's value TextView so
     * hideValueViews can reach them later.
     */
    public class DistanceHolder {
        /**
         * Most ids below are built from this base, one block of ten per setting. For example, the
         * alpha choices are 230 to 233 and the texture choices are 260 to 262. backgroundBaseId is
         * written directly as 201 rather than derived from the base.
         */
        final int headerBaseId = 200;
        final int backgroundBaseId = 201;
        final int qualityHighId = headerBaseId + 2;
        final int atmosphereOnId = headerBaseId + 10;
        final int atmosphereBaseId = headerBaseId + 11;
        final int globeBaseId = headerBaseId + 20;
        final int iconsBaseId = headerBaseId + 21;
        final int animBaseId = headerBaseId + 22;
        final int alpha25Id = headerBaseId + 30;
        final int alpha50Id = headerBaseId + 31;
        final int alpha75Id = headerBaseId + 32;
        final int alpha100Id = headerBaseId + 33;
        final int animOnId = headerBaseId + 40;
        final int animOffId = headerBaseId + 41;
        final int globeOffId = headerBaseId + 50;
        final int globeOnId = headerBaseId + 51;
        final int texturesOffId = headerBaseId + 60;
        final int texturesWifiId = headerBaseId + 61;
        final int texturesRequestId = headerBaseId + 62;
        TextView qualityValue = null, atmosphereValue = null, iconsValue = null, alphaValue = null, animValue = null
                , globeValue = null, textureValue = null, backgroundValue = null;
        RelativeLayout headerLayout = null;

        /**
         * Each row follows the same steps. It finds the row layout by name and scales it, then
         * sets the title in item_up and styles item_down as the value view. Next it registers the
         * row with the activity for a context menu and attaches listeners. Last it shows the
         * stored value.
         */
        public DistanceHolder(RootActivity activity, LinearLayout ll) {
            Resources res = activity.getResources();
            // This local scaleFactor hides the static ScreenSettings.scaleFactor, which stays
            // unchanged here. The density comes from WeatherApp.activity(), not from the activity
            // argument.
            float scaleFactor = ScreenScale.getScaledDensity(WeatherApp.activity());

            // 0x00000000 has alpha 0, so the container draws no background of its own and whatever
            // lies behind it shows through.
            ll.setBackgroundColor(0x00000000);

            RelativeLayout headerRow = (RelativeLayout) ll.findViewById(ResourceIds.getIdResId("header_layout"));
            applyLayoutScale(headerRow, scaleFactor);

            TextView tv = (TextView) headerRow.findViewById(ResourceIds.getIdResId("item_text"));
            // typeface is the outer screen's field, read here as it stands when the constructor
            // runs; its declared start value is null.
            applyTextStyle(tv, typeface, scaleFactor);
            // The header title goes through stripColons and is then upper-cased; the row titles
            // below are not upper-cased.
            tv.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_header_gr_text"))).toUpperCase());

            //Background
            RelativeLayout rl = (RelativeLayout) ll.findViewById(ResourceIds.getIdResId("item_layer_background"));
            applyLayoutScale(rl, scaleFactor);

            TextView tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            applyTextStyle(tvn, typeface, scaleFactor);
            tvn.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_background"))));

            backgroundValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            applyTextStyle(backgroundValue, typeface, scaleFactor);

            // The background row is registered and given listeners like the others, but its value
            // is then emptied and the row set to GONE. A GONE view takes no layout space and gets
            // no touches until it is made visible again.
            activity.registerForContextMenu(rl);

            setListeners(rl);

            backgroundValue.setText("");
            rl.setVisibility(View.GONE);

            //Textures
            rl = (RelativeLayout) ll.findViewById(ResourceIds.getIdResId("item_layer_texture"));
            applyLayoutScale(rl, scaleFactor);

            tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            applyTextStyle(tvn, typeface, scaleFactor);
            tvn.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "textures_header"))));

            textureValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            applyTextStyle(textureValue, typeface, scaleFactor);

            activity.registerForContextMenu(rl);

            setListeners(rl);

            // TextView.setText(int) loads the string resource with that id. A code outside 0 to 2
            // matches no case and leaves the value text as the layout defined it.
            int code = SettingsStore.getLoadingTexture(activity);

            switch (code) {
                case 0:
                    textureValue.setText(ResourceIds.getStringResId("textures_off"));
                    break;
                case 1:
                    textureValue.setText(ResourceIds.getStringResId("textures_wifi"));
                    break;
                case 2:
                    textureValue.setText(ResourceIds.getStringResId("textures_request"));
                    break;
            }

            //Quality
            rl = (RelativeLayout) ll.findViewById(ResourceIds.getIdResId("item_layer_quality"));
            applyLayoutScale(rl, scaleFactor);

            tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            applyTextStyle(tvn, typeface, scaleFactor);
            tvn.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_header_gr_quality"))));

            qualityValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            applyTextStyle(qualityValue, typeface, scaleFactor);

            activity.registerForContextMenu(rl);

            setListeners(rl);

            // code is reused for each row's stored value; every switch reads it right after it is
            // assigned.
            code = SettingsStore.getQuality(activity);

            switch (code) {
                case 0:
                    qualityValue.setText(ResourceIds.getStringResId("settings_quality_low"));
                    break;
                case 1:
                    qualityValue.setText(ResourceIds.getStringResId("settings_quality_med"));
                    break;
                case 2:
                    qualityValue.setText(ResourceIds.getStringResId("settings_quality_hi"));
                    break;
            }

            //Atmosphere
            rl = (RelativeLayout) ll.findViewById(ResourceIds.getIdResId("item_layer_atmosphere"));
            applyLayoutScale(rl, scaleFactor);

            tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            applyTextStyle(tvn, typeface, scaleFactor);
            tvn.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_header_gr_Atmosphere"))));

            atmosphereValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            applyTextStyle(atmosphereValue, typeface, scaleFactor);

            activity.registerForContextMenu(rl);

            setListeners(rl);

            // Code 0 shows "on" and 1 shows "off"; any other code leaves the layout text.
            code = SettingsStore.getAtmosphere(activity);
            switch (code) {
                case 0:
                    atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    break;
                case 1:
                    atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    break;
            }

            //GlobeFix
            rl = (RelativeLayout) ll.findViewById(ResourceIds.getIdResId("item_layer_globefix"));
            applyLayoutScale(rl, scaleFactor);

            tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            applyTextStyle(tvn, typeface, scaleFactor);
            tvn.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "key_globe_rotate"))));

            globeValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            applyTextStyle(globeValue, typeface, scaleFactor);

            activity.registerForContextMenu(rl);

            setListeners(rl);

            // Globe fix uses the opposite mapping from atmosphere: code 0 shows "off" and 1 shows
            // "on", with the same two strings.
            code = SettingsStore.getGlobeFix(activity);
            switch (code) {
                case 0:
                    globeValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    break;
                case 1:
                    globeValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    break;
            }

            //Icons
            rl = (RelativeLayout) ll.findViewById(ResourceIds.getIdResId("item_layer_icons"));
            applyLayoutScale(rl, scaleFactor);

            tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            applyTextStyle(tvn, typeface, scaleFactor);
            tvn.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_icons"))));

            iconsValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            applyTextStyle(iconsValue, typeface, scaleFactor);

            activity.registerForContextMenu(rl);

            setListeners(rl);

            // Icon codes map to pack ids out of numeric order: 0 passes iconsBaseId (221), 1
            // passes animBaseId (222) and 2 passes headerBaseId (200) to getIconsPackName.
            code = SettingsStore.getIcons(activity);

            switch (code) {
                case 0:
                    iconsValue.setText(getIconsPackName(iconsBaseId));
                    break;
                case 1:
                    iconsValue.setText(getIconsPackName(animBaseId));
                    break;
                case 2:
                    iconsValue.setText(getIconsPackName(headerBaseId));
                    break;
            }

            //Animation
            rl = (RelativeLayout) ll.findViewById(ResourceIds.getIdResId("item_layer_animation"));
            applyLayoutScale(rl, scaleFactor);

            tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            applyTextStyle(tvn, typeface, scaleFactor);
            tvn.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "anim_header"))));

            animValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            applyTextStyle(animValue, typeface, scaleFactor);

            activity.registerForContextMenu(rl);

            setListeners(rl);

            // Code 0 shows "on" and 1 shows "off", the same order as atmosphere but with the
            // animation strings.
            code = SettingsStore.getAnimation(activity);
            switch (code) {
                case 0:
                    animValue.setText(ResourceIds.getStringResId("anim_on"));
                    break;
                case 1:
                    animValue.setText(ResourceIds.getStringResId("anim_off"));
                    break;
            }

            //Alpha
            rl = (RelativeLayout) ll.findViewById(ResourceIds.getIdResId("item_layer_alpha"));
            applyLayoutScale(rl, scaleFactor);

            tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            applyTextStyle(tvn, typeface, scaleFactor);
            tvn.setText(stripColons((res.getString(ResourceIds.getStringResId(activity, "settings_header_5_item_1")))));

            alphaValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            applyTextStyle(alphaValue, typeface, scaleFactor);

            activity.registerForContextMenu(rl);

            setListeners(rl);

            // The alpha value text comes from updateAlphaText rather than an inline switch like
            // the other rows.
            updateAlphaText(activity);
        }

        /**
         * Passes false to highlightView for each of the eight value views, including
         * backgroundValue of the hidden background row.
         */
        public void hideValueViews(Context context) {
            highlightView(qualityValue, false);
            highlightView(atmosphereValue, false);
            highlightView(iconsValue, false);
            highlightView(alphaValue, false);
            highlightView(animValue, false);
            highlightView(globeValue, false);
            highlightView(textureValue, false);
            highlightView(backgroundValue, false);
        }
    }
}
