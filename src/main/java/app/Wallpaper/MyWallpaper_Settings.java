/*
 * Settings screen for the live wallpaper. onCreate inflates the layout, keeps the activity in a
 * weak static reference and builds a SettingsPanel, which labels each row and shows the values
 * read from SettingsStore2. A tap or long press on a row opens its context menu.
 * populateContextMenu fills that menu with items whose ids encode the setting and the value,
 * onContextItemSelected passes the chosen id to handleMenuSelection, which stores the value and
 * updates the row's text, and onContextMenuClosed removes the row highlight. The zoom row instead
 * uses a seek bar that maps progress 0–100 to a stored value of 50–300.
 */
package app.Wallpaper;

import ada.Addons.FontLoader;
import ada.UI.CustomTypefaceSpan;
import ada.log.Logger;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.Screens.ScreenSettings;
import app.ResourceIds;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.SettingsStore2;
import app.city.WeatherData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class MyWallpaper_Settings extends PreferenceActivity {

    /**
     * Assigned in onCreate once the layout is found; every context menu callback below goes
     * through it.
     */
    SettingsPanel panel = null;

    /**
     * A weak reference, so the static field does not keep a finished activity in memory.
     */
    private static WeakReference<MyWallpaper_Settings> instance = null;

    public static void setInstance(MyWallpaper_Settings instance) {
        MyWallpaper_Settings.instance = new WeakReference<MyWallpaper_Settings>(instance);
    }

    /**
     * Returns null before the first setInstance call and after the referenced activity has been
     * garbage collected.
     */
    public static MyWallpaper_Settings getInstance() {
        if (instance == null) {
            return null;
        }
        return instance.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception thrown while the screen is being built ends the activity through finish().
        try {
            setContentView(ResourceIds.getLayoutResId(this, "app_wallpaper"));
            // This must run before SettingsPanel is created, because the panel constructor calls
            // updateCityText, which reads the activity back through getInstance.
            setInstance(this);

            LinearLayout linear_layout = (LinearLayout) findViewById(ResourceIds.getIdResId(this, "all"));

            panel = new SettingsPanel(this, linear_layout);

            WeatherApp.showLockView(this, ResourceIds.getIdResId(this, "layoutUp"),null, true);
        } catch (Exception ex) {
            finish();
        }

    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        MyWallpaper_Settings instance = MyWallpaper_Settings.getInstance();
        // When no activity is referenced, the default handling runs and the selection is not
        // applied.
        if (instance == null) {
            return super.onContextItemSelected(item);
        }
        // The item id alone identifies both the setting and the chosen value (see the id constants
        // in SettingsPanel), so it is passed on as it is.
        int menuItemIndex = item.getItemId();

        panel.handleMenuSelection(menuItemIndex, instance);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MyWallpaper_Settings instance = MyWallpaper_Settings.getInstance();
        if (instance == null) {
            return;
        }

        int layout_id = v.getId();
        // Adds the items for the row that was pressed and returns the menu position of the current
        // value, or -1 when none should be checked.
        int selected = panel.populateContextMenu(menu, instance, layout_id);
        // Group 0 becomes checkable with exclusive checking, so the items behave as radio choices.
        menu.setGroupCheckable(0, true, true);
        int count = menu.size();

        // First clear every item's check, then mark only the returned position, so a stale mark
        // never remains.
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            ScreenSettings.setMenuChecked(item, false);
        }

        // selected is a position in the menu, not an item id: for example, stored quality 2 gives
        // position 2, the third item.
        if (selected != -1) {
            MenuItem item = menu.getItem(selected);
            ScreenSettings.setMenuChecked(item, true);
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        MyWallpaper_Settings instance = MyWallpaper_Settings.getInstance();
        if (instance == null) {
            return;
        }
        // Removes the highlight that populateContextMenu put on the row's value text.
        panel.clearHighlights(instance);
    }

    /**
     * One listener shared by every row. It refreshes the ScreenSettings sections when
     * ScreenSettings.get returns an instance, then opens the context menu that the SettingsPanel
     * constructor registered for the row.
     */
    static View.OnClickListener contextMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ScreenSettings instance = ScreenSettings.get();
            if (instance != null) {
                instance.refreshSections();
            }
            v.showContextMenu();
        }
    };

    static void bindClickListeners(RelativeLayout layout) {
        // A long press opens the same menu as a tap. It returns true to mark the event consumed,
        // so the view's own long-press handling does not run as well.
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                contextMenuClickListener.onClick(v);
                return true;
            }
        });
        layout.setOnClickListener(contextMenuClickListener);
    }

    /**
     * Linear map from a stored zoom of 50–300 to seek bar progress 0–100. For example, 175 gives
     * (125 / 250) * 100 = 50. The cast truncates toward zero, so 51 gives 0.4, which becomes 0.
     */
    public static int valueToPercent(int percent) {
        //50 - 300
        return (int) (((float) percent - 50.0f) / 250.0f * 100.0f);
    }

    /**
     * Inverse of valueToPercent. For example, progress 40 gives 0.4 * 250 + 50 = 150, and progress
     * 100 gives 300.
     */
    public static int percentToValue(int value) {
        return (int) (((float) value / 100.0f) * 250.0f + 50.0f);
    }

    /**
     * Holds the value view and layout of each row and turns menu item ids into stored settings.
     * The activity's onCreate builds one instance from the inflated layout.
     */
    public class SettingsPanel {
        /**
         * The lower text line of each row, which shows the current value; it is highlighted while
         * that row's menu is open.
         */
        TextView atmosphereValue = null;
        TextView qualityValue = null;
        TextView speedHorizontalValue = null;
        TextView speedVerticalValue = null;

        TextView animationValue = null;
        TextView cityValue = null;
        TextView zoomValue = null;
        SeekBar zoomSeekBar = null;

        // контейнеры int этих пунктов меняем визуально при снятии параметра Анимация
        RelativeLayout speedHeaderLayout = null;
        RelativeLayout speedHorizontalLayout = null;
        RelativeLayout speedVerticalLayout = null;

        RelativeLayout cityLayout = null;

        /**
         * Menu item ids. The block of ten picks the setting: 31x atmosphere, 32x quality, 33x
         * horizontal speed, 34x vertical speed, 35x animation. For quality and both speeds, the
         * last digit equals the stored value. For atmosphere and animation, the id ending in 0
         * stores 1 (on) and the id ending in 1 stores 0 (off).
         */
        final int ATMOSPHERE_ON_ID = 310;
        final int ATMOSPHERE_OFF_ID = 311;

        final int QUALITY_LOW_ID = 320;
        final int QUALITY_MED_ID = 321;
        final int QUALITY_HI_ID = 322;

        final int ANIMATION_ON_ID = 350;
        final int ANIMATION_OFF_ID = 351;

        final int HORIZ_SPEED_0_ID = 330;
        final int HORIZ_SPEED_1_ID = 331;
        final int HORIZ_SPEED_2_ID = 332;
        final int HORIZ_SPEED_3_ID = 333;
        final int HORIZ_SPEED_4_ID = 334;

        final int VERT_SPEED_0_ID = 340;
        final int VERT_SPEED_1_ID = 341;
        final int VERT_SPEED_2_ID = 342;
        final int VERT_SPEED_3_ID = 343;
        final int VERT_SPEED_4_ID = 344;

        /**
         * Id of the "no city" item. Saved city n, counted from 1 in the saved list, gets
         * LOCATION_BASE_ID + n. These ids all lie above the setting ids, which
         * handleMenuSelection's test for 1000 and above relies on.
         */
        final int LOCATION_BASE_ID = 1000;

        /**
         * Runs before a menu is built or handled and when it closes, so only the row currently
         * being edited stays highlighted.
         */
        public void clearHighlights(Context context) {
            ScreenSettings.highlightView(atmosphereValue, false);
            ScreenSettings.highlightView(qualityValue, false);
            ScreenSettings.highlightView(speedHorizontalValue, false);
            ScreenSettings.highlightView(speedVerticalValue, false);
            ScreenSettings.highlightView(animationValue, false);
            ScreenSettings.highlightView(cityValue, false);
        }

        /**
         * For each row this finds the layout by id, sets the label, registers the context menu,
         * binds the shared click listeners and shows the stored value. Order matters in two
         * places: updateCityText needs cityValue and the activity instance already set, and
         * updateSpeedVisibility needs all three speed layouts assigned.
         */
        public SettingsPanel(MyWallpaper_Settings settings, LinearLayout all) {
            Resources res = settings.getResources();
            all.setBackgroundColor(Color.TRANSPARENT);

            // пункт "Настройки
            RelativeLayout header_layout = (RelativeLayout) all.findViewById(ResourceIds.getIdResId(settings, "header_layout"));
            TextView header_text = (TextView) header_layout.findViewById(ResourceIds.getIdResId(settings, "item_text"));
            header_text.setText(ScreenSettings.stripColons(res.getString(ResourceIds.getStringResId(settings, "key_Settings"))).toUpperCase());

            RelativeLayout atmosphere_layout = (RelativeLayout) all.findViewById(ResourceIds.getIdResId(settings, "settings_atmosphere"));
            TextView upText_atmosphere = (TextView) atmosphere_layout.findViewById(ResourceIds.getIdResId(settings, "item_up"));
            upText_atmosphere.setText(ScreenSettings.stripColons(res.getString(ResourceIds.getStringResId(settings, "settings_atmosphere"))));
            TextView downText_atmosphere = (TextView) atmosphere_layout.findViewById(ResourceIds.getIdResId(settings, "item_down"));

            settings.registerForContextMenu(atmosphere_layout);
            bindClickListeners(atmosphere_layout);

            atmosphereValue = downText_atmosphere;
            // A stored value other than 0 or 1 matches no case, so the row keeps the text the
            // layout already had.
            switch (SettingsStore2.getAtmosphere(settings)) {
                case 0:
                    // setText with an int argument treats it as a string resource id.
                    this.atmosphereValue.setText(ResourceIds.getStringResId(settings, "settings_atmosphere_off"));
                    break;
                case 1:
                    this.atmosphereValue.setText(ResourceIds.getStringResId(settings, "settings_atmosphere_on"));
                    break;


            }

            RelativeLayout quality_layout = (RelativeLayout) all.findViewById(ResourceIds.getIdResId(settings, "settings_quality"));
            TextView upText_quality = (TextView) quality_layout.findViewById(ResourceIds.getIdResId(settings, "item_up"));
            upText_quality.setText(ScreenSettings.stripColons(res.getString(ResourceIds.getStringResId(settings, "settings_quality"))));
            TextView downText_quality = (TextView) quality_layout.findViewById(ResourceIds.getIdResId(settings, "item_down"));

            settings.registerForContextMenu(quality_layout);
            bindClickListeners(quality_layout);

            qualityValue = downText_quality;
            // Stored quality 0, 1 and 2 map to low, medium and high; other values leave the layout
            // text.
            switch (SettingsStore2.getQuality(settings)) {
                case 0:
                    this.qualityValue.setText(ResourceIds.getStringResId(settings, "settings_quality_low"));
                    break;
                case 1:
                    this.qualityValue.setText(ResourceIds.getStringResId(settings, "settings_quality_med"));
                    break;
                case 2:
                    this.qualityValue.setText(ResourceIds.getStringResId(settings, "settings_quality_hi"));
                    break;
            }

            RelativeLayout spheader_layout = (RelativeLayout) all.findViewById(ResourceIds.getIdResId(settings, "wallpaper_speed"));
            TextView spupText_anim = (TextView) spheader_layout.findViewById(ResourceIds.getIdResId(settings, "item_text"));
            spupText_anim.setText(ScreenSettings.stripColons(res.getString(ResourceIds.getStringResId(settings, "wallpaper_speed"))).toUpperCase());
            // Kept so that updateSpeedVisibility can hide the section header together with both
            // speed rows.
            speedHeaderLayout=spheader_layout;


            RelativeLayout spedd1_layout = (RelativeLayout) all.findViewById(ResourceIds.getIdResId(settings, "wallpaper_speed_horizontal"));
            TextView spupText1_speed = (TextView) spedd1_layout.findViewById(ResourceIds.getIdResId(settings, "item_up"));
            spupText1_speed.setText(ScreenSettings.stripColons(res.getString(ResourceIds.getStringResId(settings, "wallpaper_speed_horizontal"))));
            TextView spdownText1_quality = (TextView) spedd1_layout.findViewById(ResourceIds.getIdResId(settings, "item_down"));

            settings.registerForContextMenu(spedd1_layout);
            bindClickListeners(spedd1_layout);

            speedHorizontalValue = spdownText1_quality;
            speedHorizontalLayout=spedd1_layout;
            // Stored horizontal speeds 0–4 are shown as the same digit.
            switch (SettingsStore2.getSpeedHorizontal(settings)) {
                case 0:
                    this.speedHorizontalValue.setText("0");
                    break;
                case 1:
                    this.speedHorizontalValue.setText("1");
                    break;
                case 2:
                    this.speedHorizontalValue.setText("2");
                    break;
                case 3:
                    this.speedHorizontalValue.setText("3");
                    break;
                case 4:
                    this.speedHorizontalValue.setText("4");
                    break;
            }

            RelativeLayout spedd2_layout = (RelativeLayout) all.findViewById(ResourceIds.getIdResId(settings, "wallpaper_speed_vertical"));
            TextView spupText2_anim = (TextView) spedd2_layout.findViewById(ResourceIds.getIdResId(settings, "item_up"));
            spupText2_anim.setText(ScreenSettings.stripColons(res.getString(ResourceIds.getStringResId(settings, "wallpaper_speed_vertical"))));
            TextView spdownText2_quality = (TextView) spedd2_layout.findViewById(ResourceIds.getIdResId(settings, "item_down"));

            settings.registerForContextMenu(spedd2_layout);
            bindClickListeners(spedd2_layout);

            speedVerticalValue = spdownText2_quality;
            speedVerticalLayout=spedd2_layout;
            // Stored vertical speeds 0–4 are shown as the same digit; other values leave the
            // layout text.
            switch (SettingsStore2.getSpeedVertical(settings)) {
                case 0:
                    this.speedVerticalValue.setText("0");
                    break;
                case 1:
                    this.speedVerticalValue.setText("1");
                    break;
                case 2:
                    this.speedVerticalValue.setText("2");
                    break;
                case 3:
                    this.speedVerticalValue.setText("3");
                    break;
                case 4:
                    this.speedVerticalValue.setText("4");
                    break;
            }


            RelativeLayout city_layout = (RelativeLayout) all.findViewById(ResourceIds.getIdResId(settings, "item_layer_city"));
            TextView upText_city = (TextView) city_layout.findViewById(ResourceIds.getIdResId(settings, "item_up"));
            upText_city.setText(ScreenSettings.stripColons(res.getString(ResourceIds.getStringResId(settings, "settings_bar_location"))));
            TextView downText_city = (TextView) city_layout.findViewById(ResourceIds.getIdResId(settings, "item_down"));

            settings.registerForContextMenu(city_layout);
            bindClickListeners(city_layout);

            this.cityValue = downText_city;
            cityLayout=city_layout;
            // Needs cityValue, assigned just above, and reads the city through getInstance.
            updateCityText();

            RelativeLayout animation_layout = (RelativeLayout) all.findViewById(ResourceIds.getIdResId(settings, "wp_animation"));
            TextView upText_anim = (TextView) animation_layout.findViewById(ResourceIds.getIdResId(settings, "item_up"));
            upText_anim.setText(ScreenSettings.stripColons(res.getString(ResourceIds.getStringResId(settings, "wp_animation"))));
            TextView downText_anim = (TextView) animation_layout.findViewById(ResourceIds.getIdResId(settings, "item_down"));

            settings.registerForContextMenu(animation_layout);
            bindClickListeners(animation_layout);

            this.animationValue = downText_anim;
            // The animation row reuses the atmosphere on/off strings for its value text.
            switch (SettingsStore2.getAnimation(settings)) {
                case 0:
                    this.animationValue.setText(ResourceIds.getStringResId(settings, "settings_atmosphere_off"));
                    break;
                case 1:
                    this.animationValue.setText(ResourceIds.getStringResId(settings, "settings_atmosphere_on"));
                    break;
            }

            // Runs after every speed layout is assigned, and hides the whole speed section when
            // animation is not stored as 1.
            updateSpeedVisibility(settings);

            /////////////////// zoom
            RelativeLayout zoom_layout = (RelativeLayout) all.findViewById(ResourceIds.getIdResId(settings, "wp_zoom"));
            TextView zoomUpText = (TextView) zoom_layout.findViewById(ResourceIds.getIdResId(settings, "item_up"));
            // The label comes from the device language instead of a string resource: Russian for
            // "ru", English for any other language.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                zoomUpText.setText("Увеличение");
            } else {
                zoomUpText.setText("Zoom");
            }

            TextView downText = (TextView) zoom_layout.findViewById(ResourceIds.getIdResId(settings, "item_down"));
            zoomValue = downText;
            zoomSeekBar = (SeekBar) zoom_layout.findViewById(ResourceIds.getIdResId(settings, "seekBar"));
            int zoom = SettingsStore2.getZoom(settings);
            zoomValue.setText(zoom + "%");

            zoomSeekBar.setMax(100);
            // The stored zoom is converted to progress; for example, a stored 100 shows progress
            // (50 / 250) * 100 = 20.
            zoomSeekBar.setProgress(valueToPercent(zoom));
            // The listener is attached after setProgress, so the initial progress does not write a
            // zoom back. After that, each change, whether from the user or not, stores
            // percentToValue(progress); for example, progress 40 stores 150 and shows "150%".
            zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    SettingsStore2.setZoom(settings, percentToValue(progress));
                    zoomValue.setText((percentToValue(progress)) + "%");
                    Logger.logError("zoom:" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        /**
         * Shows the "unselected" text when loadCity returns null for the saved id, and otherwise
         * the city's display name. A location-based city gets the flag string in front of its
         * name. It reads the activity through getInstance instead of a parameter, so setInstance
         * must already have run.
         */
        public void updateCityText() {
            MyWallpaper_Settings settings = MyWallpaper_Settings.getInstance();
            Resources res = settings.getResources();
            String selectedCityId = SettingsStore2.getCityId(settings);
            WeatherData selectedCity = SavedCities.loadCity(selectedCityId, settings);
            if (selectedCity == null) {
                // если не выбран ни один город
                this.cityValue.setText(res.getString(ResourceIds.getStringResId(settings, "settings_bar_location_unselected")));
                cityValue.requestLayout();

            } else {
                String title = selectedCity.getDisplayName(settings);
                if (SavedCities.isLocationCity(selectedCity)) {
                    title = FontLoader.flagToString(true) + title;
                    Spannable wordtoSpan = new SpannableStringBuilder(title);
                    // The span covers only the first character, where the flag string begins, and
                    // sets it in the font that FontLoader loads.
                    wordtoSpan.setSpan(new CustomTypefaceSpan("", FontLoader.loadFont(settings)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    cityValue.setText(wordtoSpan);
                } else {
                    this.cityValue.setText(title);
                    cityValue.requestLayout();
                }

            }
        }

        /**
         * Uses GONE rather than INVISIBLE, so the hidden rows take up no space in the layout.
         */
        public void updateSpeedVisibility(final Context ctx) {
            // если чекбокс анимация - значит и пункты отображаем
            if (SettingsStore2.getAnimation(ctx) == 1) {
                speedHeaderLayout.setVisibility(View.VISIBLE);
                speedHorizontalLayout.setVisibility(View.VISIBLE);
                speedVerticalLayout.setVisibility(View.VISIBLE);
            } else {
                speedHeaderLayout.setVisibility(View.GONE);
                speedHorizontalLayout.setVisibility(View.GONE);
                speedVerticalLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Ids from 1000 up are city choices: 1000 clears the city, and 1000 + n picks saved city
         * n. Other ids are setting values; each case updates the row text and stores the value. An
         * id that matches no case only clears the highlights.
         */
        public void handleMenuSelection(int menuItemIndex, MyWallpaper_Settings instance) {
            clearHighlights(instance);
            if (menuItemIndex >= 1000) {
                // это нажатие на список мест
                ArrayList<SavedCities.CityEntry> cities = SavedCities.loadCityList(instance);
                if (cities == null) {
                    return;
                }
                // Accepts ids 1000 to 1000 + size. For example, with 3 saved cities, ids 1000–1003
                // pass, while 1004 returns without any change.
                if (menuItemIndex < LOCATION_BASE_ID || menuItemIndex >= LOCATION_BASE_ID + cities.size() + 1) {
                    return;
                }

                if (menuItemIndex == 1000) {
                    SettingsStore2.setCityId(instance, null);
                } else {
                    // Subtracting LOCATION_BASE_ID + 1 gives the list index: id 1002 selects
                    // cities.get(1), the second saved city.
                    SavedCities.CityEntry city = cities.get(menuItemIndex - LOCATION_BASE_ID - 1);
                    String id = city.getCityId();
                    // A location-based entry is stored as the fixed id "location", the same id
                    // that loadCity is given for it elsewhere.
                    SettingsStore2.setCityId(instance, city.isLocation() ? "location" : id);
                }
                // Only the city row shows this setting, so it is the only row refreshed.
                updateCityText();
                return;
            }
            switch (menuItemIndex) {
                case ATMOSPHERE_ON_ID:
                    atmosphereValue.setText(ResourceIds.getStringResId(instance, "settings_atmosphere_on"));
                    SettingsStore2.setAtmosphere(instance, 1);


                    break;
                case ATMOSPHERE_OFF_ID:
                    atmosphereValue.setText(ResourceIds.getStringResId(instance, "settings_atmosphere_off"));
                    SettingsStore2.setAtmosphere(instance, 0);
                    break;
                case QUALITY_LOW_ID:
                    qualityValue.setText(ResourceIds.getStringResId(instance, "settings_quality_low"));
                    SettingsStore2.setQuality(instance, 0);
                    break;
                case QUALITY_MED_ID:
                    qualityValue.setText(ResourceIds.getStringResId(instance, "settings_quality_med"));
                    SettingsStore2.setQuality(instance, 1);
                    break;
                case QUALITY_HI_ID:
                    qualityValue.setText(ResourceIds.getStringResId(instance, "settings_quality_hi"));
                    SettingsStore2.setQuality(instance, 2);
                    break;


                case ANIMATION_OFF_ID:
                    animationValue.setText(ResourceIds.getStringResId(instance, "settings_atmosphere_off"));
                    SettingsStore2.setAnimation(instance, 0);
                    // Turning animation off hides the speed rows at once; turning it on below
                    // shows them again.
                    updateSpeedVisibility(instance);
                    break;
                case ANIMATION_ON_ID:
                    animationValue.setText(ResourceIds.getStringResId(instance, "settings_atmosphere_on"));
                    SettingsStore2.setAnimation(instance, 1);
                    updateSpeedVisibility(instance);
                    break;
                case HORIZ_SPEED_0_ID:
                    speedHorizontalValue.setText("0");
                    SettingsStore2.setSpeedHorizontal(instance, 0);
                    break;
                case HORIZ_SPEED_1_ID:
                    speedHorizontalValue.setText("1");
                    SettingsStore2.setSpeedHorizontal(instance, 1);
                    break;
                case HORIZ_SPEED_2_ID:
                    speedHorizontalValue.setText("2");
                    SettingsStore2.setSpeedHorizontal(instance, 2);
                    break;
                case HORIZ_SPEED_3_ID:
                    speedHorizontalValue.setText("3");
                    SettingsStore2.setSpeedHorizontal(instance, 3);
                    break;
                case HORIZ_SPEED_4_ID:
                    speedHorizontalValue.setText("4");

                    SettingsStore2.setSpeedHorizontal(instance, 4);
                    break;

                case VERT_SPEED_0_ID:
                    speedVerticalValue.setText("0");
                    SettingsStore2.setSpeedVertical(instance, 0);
                    break;
                case VERT_SPEED_1_ID:
                    speedVerticalValue.setText("1");
                    SettingsStore2.setSpeedVertical(instance, 1);
                    break;
                case VERT_SPEED_2_ID:
                    speedVerticalValue.setText("2");
                    SettingsStore2.setSpeedVertical(instance, 2);
                    break;
                case VERT_SPEED_3_ID:
                    speedVerticalValue.setText("3");
                    SettingsStore2.setSpeedVertical(instance, 3);
                    break;
                case VERT_SPEED_4_ID:
                    speedVerticalValue.setText("4");

                    SettingsStore2.setSpeedVertical(instance, 4);
                    break;

            }

        }

        /**
         * Adds the options for the row whose layout id was pressed, highlights that row's value,
         * and returns the menu position (not the item id) of the current value, or -1. A layout id
         * that matches no branch adds nothing and returns -1.
         */
        public int populateContextMenu(ContextMenu menu, MyWallpaper_Settings instance, int layout_id) {
            int selected = -1;
            Resources res = instance.getResources();
            clearHighlights(instance);
            if (layout_id == ResourceIds.getIdResId(instance, "item_layer_city")) {

                ScreenSettings.highlightView(cityValue, true);

                // Position 0 is always "no city". It is added even when no cities are saved; in
                // that case -1 is returned, so nothing is checked.
                menu.add(0, LOCATION_BASE_ID, 0, res.getString(ResourceIds.getStringResId(instance, "settings_bar_location_unselected")));

                ArrayList<SavedCities.CityEntry> cities = SavedCities.loadCityList(instance);
                if (cities == null || cities.size() == 0) {
                    return -1;
                }

                Typeface roboto = FontLoader.loadFont(instance);
                String selectedCityId = SettingsStore2.getCityId(instance);
                int count = 0;
                int cityIndex = 0;
                // cityIndex counts every saved entry, while count counts only the entries that
                // received a menu item.
                for (SavedCities.CityEntry city : cities) {
                    cityIndex++;
                    String locationId = city.getCityId();
                    if (city.isLocation()) {
                        locationId = "location";
                    }
                    // Location-based entries are loaded under the id "location". An entry whose
                    // data is missing gets no menu item.
                    WeatherData data = SavedCities.loadCity(locationId, instance);
                    if (data == null) {
                        continue;
                    }
                    String cityName = data.getDisplayName(instance);
                    // Ids follow the city's place in the full saved list, so skipped cities leave gaps.
                    // Position count holds the item just added, since position 0 is "no city".
                    menu.add(0, LOCATION_BASE_ID + cityIndex, 0, cityName);
                    count++;
                    MenuItem item = menu.getItem(count);

                    if (SavedCities.isLocationCity(data)) {
                        String title = FontLoader.flagToString(true) + cityName;
                        Spannable wordtoSpan = new SpannableStringBuilder(title);
                        wordtoSpan.setSpan(new CustomTypefaceSpan("", roboto), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        item.setTitle(wordtoSpan);
                    } else
                        item.setTitle(cityName);
                }
                // When a city id is stored, every city item is coloured again: the stored one blue
                // and the rest white. When none is stored, position 0 is the current choice.
                if (selectedCityId != null) {
                    int item_index = -1;
                    cityIndex = 0;
                    for (SavedCities.CityEntry city : cities) {
                        String locationId = city.getCityId();
                        if (city.isLocation()) {
                            locationId = "location";
                        }

                        cityIndex++;
                        // Each city is looked up by its id. A city that got no item is skipped,
                        // and item_index + 1 stays the position of the item found.
                        MenuItem item = menu.findItem(LOCATION_BASE_ID + cityIndex);
                        if (item == null) {
                            continue;
                        }
                        item_index++;

                        // toString drops any span set on the title in the first loop; for location
                        // entries the flag span is added again below.
                        String title = item.getTitle().toString();
                        // Below Lollipop, each city item also gets its own click listener. That
                        // listener passes the id straight to handleMenuSelection and returns true
                        // to consume the click.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    MyWallpaper_Settings instance = MyWallpaper_Settings.getInstance();
                                    if (instance != null) {
                                        panel.handleMenuSelection(menuItem.getItemId(), instance);
                                    }
                                    return true;
                                }
                            });
                        }
                        Spannable wordtoSpan;
                        if (locationId.equalsIgnoreCase(selectedCityId)) {
                            wordtoSpan = new SpannableStringBuilder(Html.fromHtml("<font color='#009cff'>" + title + "</font>"));
                            // For example, if the first saved city had no data and the second is
                            // the stored one, item_index is 0 and selected is 1.
                            selected = item_index + 1;
                        } else
                            wordtoSpan = new SpannableStringBuilder(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));
                        if (city.isLocation())
                            wordtoSpan.setSpan(new CustomTypefaceSpan("", roboto), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        else
                            wordtoSpan.setSpan(new CustomTypefaceSpan("", roboto), 0, 0, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        item.setTitle(wordtoSpan);
                    }
                } else {
                    // No city is stored, so the "no city" item at position 0 is marked as the
                    // current choice.
                    MenuItem item = menu.getItem(0);
                    ScreenSettings.setMenuTitle(item, item.getTitle().toString());
                    selected = 0;
                }
            } else if (layout_id == ResourceIds.getIdResId(instance, "wp_animation")) {
                ScreenSettings.highlightView(animationValue, true);

                menu.add(0, ANIMATION_ON_ID, 0, ResourceIds.getStringResId(instance, "settings_atmosphere_on"));
                menu.add(0, ANIMATION_OFF_ID, 0, ResourceIds.getStringResId(instance, "settings_atmosphere_off"));

                // Items are added ON then OFF, so stored 1 maps to position 0 and stored 0 maps to
                // position 1. Any other stored value is returned unchanged as the position.
                int from = SettingsStore2.getAnimation(instance);
                selected = from;
                switch (from) {
                    case 0:
                        selected = 1;
                        ScreenSettings.setMenuTitle(menu.getItem(1), res.getString(ResourceIds.getStringResId(instance, "settings_atmosphere_off")));
                        break;
                    case 1:
                        selected = 0;
                        ScreenSettings.setMenuTitle(menu.getItem(0), res.getString(ResourceIds.getStringResId(instance, "settings_atmosphere_on")));
                        break;
                }
            } else if (layout_id == ResourceIds.getIdResId(instance, "settings_atmosphere")) {
                ScreenSettings.highlightView(atmosphereValue, true);

                menu.add(0, ATMOSPHERE_ON_ID, 0, ResourceIds.getStringResId(instance, "settings_atmosphere_on"));
                menu.add(0, ATMOSPHERE_OFF_ID, 0, ResourceIds.getStringResId(instance, "settings_atmosphere_off"));

                // Same ON/OFF layout as the animation menu: stored 1 maps to position 0 and stored
                // 0 to position 1.
                int from = SettingsStore2.getAtmosphere(instance);
                selected = from;
                switch (from) {
                    case 0:
                        selected = 1;
                        ScreenSettings.setMenuTitle(menu.getItem(1), res.getString(ResourceIds.getStringResId(instance, "settings_atmosphere_off")));
                        break;
                    case 1:
                        selected = 0;
                        ScreenSettings.setMenuTitle(menu.getItem(0), res.getString(ResourceIds.getStringResId(instance, "settings_atmosphere_on")));
                        break;
                }
            } else if (layout_id == ResourceIds.getIdResId(instance, "settings_quality")) {
                ScreenSettings.highlightView(qualityValue, true);

                menu.add(0, QUALITY_LOW_ID, 0, ResourceIds.getStringResId(instance, "settings_quality_low"));
                menu.add(0, QUALITY_MED_ID, 0, ResourceIds.getStringResId(instance, "settings_quality_med"));
                menu.add(0, QUALITY_HI_ID, 0, ResourceIds.getStringResId(instance, "settings_quality_hi"));

                // Items are added low, medium, high at positions 0–2, so subtracting 320 from the
                // id gives the position, which equals the stored quality. For example,
                // QUALITY_HI_ID 322 gives position 2.
                int from = SettingsStore2.getQuality(instance);
                selected = from;

                switch (from) {
                    case 0:
                        selected = QUALITY_LOW_ID - 320;
                        ScreenSettings.setMenuTitle(menu.getItem(selected), res.getString(ResourceIds.getStringResId(instance, "settings_quality_low")));
                        break;
                    case 1:
                        selected = QUALITY_MED_ID - 320;
                        ScreenSettings.setMenuTitle(menu.getItem(selected), res.getString(ResourceIds.getStringResId(instance, "settings_quality_med")));
                        break;
                    case 2:
                        selected = QUALITY_HI_ID - 320;
                        ScreenSettings.setMenuTitle(menu.getItem(selected), res.getString(ResourceIds.getStringResId(instance, "settings_quality_hi")));
                        break;
                }
            } else if (layout_id == ResourceIds.getIdResId(instance, "wallpaper_speed_horizontal")) {

                ScreenSettings.highlightView(speedHorizontalValue, true);

                menu.add(0, HORIZ_SPEED_0_ID, 0, "0");
                menu.add(0, HORIZ_SPEED_1_ID, 0, "1");
                menu.add(0, HORIZ_SPEED_2_ID, 0, "2");
                menu.add(0, HORIZ_SPEED_3_ID, 0, "3");
                menu.add(0, HORIZ_SPEED_4_ID, 0, "4");

                // The five items are added in value order, so the stored speed is used directly as
                // the position: speed 3 is position 3, the item with id 333.
                int from = SettingsStore2.getSpeedHorizontal(instance);

                selected = from;
                MenuItem item = menu.getItem(selected);
                switch (from) {
                    case 0: {
                        ScreenSettings.setMenuTitle(item, "0");
                    }
                    break;
                    case 1: {
                        ScreenSettings.setMenuTitle(item, "1");

                    }
                    break;
                    case 2: {
                        ScreenSettings.setMenuTitle(item, "2");
                    }
                    break;
                    case 3: {
                        ScreenSettings.setMenuTitle(item, "3");
                    }
                    break;
                    case 4: {
                        ScreenSettings.setMenuTitle(item, "4");
                    }
                    break;
                }

            } else if (layout_id == ResourceIds.getIdResId(instance, "wallpaper_speed_vertical")) {

                ScreenSettings.highlightView(speedVerticalValue, true);

                menu.add(0, VERT_SPEED_0_ID, 0, "0");
                menu.add(0, VERT_SPEED_1_ID, 0, "1");
                menu.add(0, VERT_SPEED_2_ID, 0, "2");
                menu.add(0, VERT_SPEED_3_ID, 0, "3");
                menu.add(0, VERT_SPEED_4_ID, 0, "4");

                // Same mapping as the horizontal row: the stored value, the menu position and the
                // last digit of the item id are all equal.
                int from = SettingsStore2.getSpeedVertical(instance);

                selected = from;
                MenuItem item = menu.getItem(selected);
                switch (from) {
                    case 0: {
                        ScreenSettings.setMenuTitle(item, "0");
                    }
                    break;
                    case 1: {
                        ScreenSettings.setMenuTitle(item, "1");

                    }
                    break;
                    case 2: {
                        ScreenSettings.setMenuTitle(item, "2");
                    }
                    break;
                    case 3: {
                        ScreenSettings.setMenuTitle(item, "3");
                    }
                    break;
                    case 4: {
                        ScreenSettings.setMenuTitle(item, "4");
                    }
                    break;
                }

            }
            // onCreateContextMenu checks the item at this position after it has unchecked all the
            // others.
            return selected;
        }
    }
}
