/*
 * Builds and updates the forecast section of the settings screen, where each setting row shows a
 * label and its current value. ContextHandler fills the rows from SettingsStore, registers them
 * for context menus, builds a menu of choices for a tapped row, and then saves the choice and
 * updates that row's text. Each row maps a stored integer index to a string resource, and the same
 * mapping is repeated in the constructor, refreshValues, buildContextMenu and onOptionSelected.
 * ScrollHolder keeps static scroll state and binds the screen's ScrollView.
 */
package app.Screens;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import app.RootActivity;
import app.WeatherApp;
import app.ResourceIds;
import app.city.SettingsStore;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import com.weathernowapp.premium.R;

import java.util.ArrayList;

public class ScreenSettings extends BaseScreen {
    /**
     * Read by ContextHandler when it styles labels and values, so it must be set before a handler
     * is constructed if a custom font is wanted; otherwise null is passed to applyTextStyle.
     */
    Typeface typeface = null;
    InfoPanel chartViews = null;

    /**
     * Shared row views that refreshValues reads by position: 0 period, 1 comfort trend, 2
     * yesterday conditions, 3 weekends. It must hold at least four entries before refreshValues
     * runs. volatile covers only the list reference, not the list's contents.
     */
    static volatile ArrayList<RelativeLayout> layouts = new ArrayList<>(10);
    static volatile int activeIndex = 0;
    static volatile boolean altitudeSelection;

    /**
     * Non-static inner class, so each handler reads the outer screen's typeface. The option IDs
     * below are the menu item IDs given to addItem, and onOptionSelected matches them with literal
     * case labels. Changing a constant here therefore also requires changing the matching case.
     * Within a group, the ID minus the group's first ID equals the stored setting index, for
     * example 742 - 740 = 2 for the third weekends choice.
     */
    public class ContextHandler {
        /**
         * Value text views that show each setting's current choice. They are highlighted while its
         * menu is open and rewritten when an option is picked.
         */
        TextView periodValue;
        TextView comfortValue;
        TextView conditionsValue;
        TextView infoStyleValue;
        TextView weekendsValue;
        /**
         * Only the RelativeLayout constructor assigns this. In the LinearLayout constructor a
         * local variable of the same name is used, so the field stays null there.
         */
        RelativeLayout headerLayout;

        // Menu item IDs for period
        final int periodOption1 = 700;
        final int periodOption2 = 701;
        final int periodOption4 = 702;
        final int periodOption6 = 703;

        // Menu item IDs for comfort trend
        final int comfortOn = 710;
        final int comfortOff = 711;

        // Menu item IDs for yesterday conditions
        final int conditionsOn = 720;
        final int conditionsOff = 721;

        // Menu item IDs for forecast style
        final int infoStyleNew = 730;
        final int infoStyleOld = 731;

        // Menu item IDs for weekends
        final int weekendsOption0 = 740;
        final int weekendsOption1 = 741;
        final int weekendsOption2 = 742;

        /**
         * Sets up a full list of setting rows in this order: header, weekends, period, comfort
         * trend, yesterday conditions, forecast style. Every row follows the same steps: scale the
         * row, style and fill its label and value views, register it for a context menu, attach
         * listeners, then show the stored choice. A stored index outside a row's switch cases
         * leaves the value view's text unchanged.
         */
        public ContextHandler(RootActivity activity, LinearLayout layoutRoot) {
            periodValue = null;
            comfortValue = null;
            conditionsValue = null;
            infoStyleValue = null;
            weekendsValue = null;
            headerLayout = null;

            Resources resources = activity.getResources();

            // The density is taken from the app's current activity, not the activity parameter,
            // and is applied to every row and text view below.
            float scale = ScreenScale.getScaledDensity(WeatherApp.activity());

            layoutRoot.setBackgroundColor(Color.TRANSPARENT);

            // Setup header
            RelativeLayout headerLayout = (RelativeLayout) layoutRoot.findViewById(ResourceIds.getIdResId("header_layout"));
            // The header found above is held in a local variable, so the headerLayout field is not
            // set by this constructor.
            applyLayoutScale(headerLayout, scale);
            TextView headerText = (TextView) headerLayout.findViewById(ResourceIds.getIdResId("item_text"));
            applyTextStyle(headerText, typeface, scale);
            String forecastTitle = resources.getString(ResourceIds.getStringResId(activity, "settings_forecast_h"));
            // The header title has colons removed and is upper-cased with the default locale,
            // unlike the row labels, which keep their case.
            forecastTitle = stripColons(forecastTitle).toUpperCase();
            headerText.setText(forecastTitle);

            // Setup weekends setting
            RelativeLayout layoutWeekends = (RelativeLayout) layoutRoot.findViewById(ResourceIds.getIdResId("item_layer_weekends"));
            applyLayoutScale(layoutWeekends, scale);
            TextView weekendsLabel = (TextView) layoutWeekends.findViewById(ResourceIds.getIdResId("item_up"));
            applyTextStyle(weekendsLabel, typeface, scale);
            String weekendsTitle = resources.getString(ResourceIds.getStringResId(activity, "key_weekends"));
            weekendsTitle = stripColons(weekendsTitle);
            weekendsLabel.setText(weekendsTitle);

            weekendsValue = (TextView) layoutWeekends.findViewById(ResourceIds.getIdResId("item_down"));
            applyTextStyle(weekendsValue, typeface, scale);

            // Registering the row lets a long press open the context menu that buildContextMenu
            // fills for this row's view ID.
            activity.registerForContextMenu(layoutWeekends);
            setListeners(layoutWeekends);

            // Weekends has three stored values, 0 to 2, each shown with its own key_weekends_N
            // string.
            int weekendsSetting = SettingsStore.getWeekends(activity);
            switch (weekendsSetting) {
                case 0:
                    weekendsValue.setText(ResourceIds.getStringResId("key_weekends_0"));
                    break;
                case 1:
                    weekendsValue.setText(ResourceIds.getStringResId("key_weekends_1"));
                    break;
                case 2:
                    weekendsValue.setText(ResourceIds.getStringResId("key_weekends_2"));
                    break;
            }

            // Setup period setting
            RelativeLayout layoutPeriod = (RelativeLayout) layoutRoot.findViewById(ResourceIds.getIdResId("item_layer_period"));
            applyLayoutScale(layoutPeriod, scale);
            TextView periodLabel = (TextView) layoutPeriod.findViewById(ResourceIds.getIdResId("item_up"));
            applyTextStyle(periodLabel, typeface, scale);
            String periodTitle = resources.getString(ResourceIds.getStringResId(activity, "settings_period"));
            periodTitle = stripColons(periodTitle);
            periodLabel.setText(periodTitle);

            periodValue = (TextView) layoutPeriod.findViewById(ResourceIds.getIdResId("item_down"));
            applyTextStyle(periodValue, typeface, scale);

            activity.registerForContextMenu(layoutPeriod);
            setListeners(layoutPeriod);

            // Period indexes 0 to 3 map to settings_period_1, _2, _4 and _6, so the index is a
            // position and not the number in the resource name. For example, stored 2 shows
            // settings_period_4.
            int periodSetting = SettingsStore.getPeriod(activity);
            switch (periodSetting) {
                case 0:
                    periodValue.setText(ResourceIds.getStringResId("settings_period_1"));
                    break;
                case 1:
                    periodValue.setText(ResourceIds.getStringResId("settings_period_2"));
                    break;
                case 2:
                    periodValue.setText(ResourceIds.getStringResId("settings_period_4"));
                    break;
                case 3:
                    periodValue.setText(ResourceIds.getStringResId("settings_period_6"));
                    break;
            }

            // Setup comfort trend setting
            RelativeLayout layoutComfort = (RelativeLayout) layoutRoot.findViewById(ResourceIds.getIdResId("item_layer_comfort"));
            applyLayoutScale(layoutComfort, scale);
            TextView comfortLabel = (TextView) layoutComfort.findViewById(ResourceIds.getIdResId("item_up"));
            applyTextStyle(comfortLabel, typeface, scale);
            String comfortTitle = resources.getString(ResourceIds.getStringResId(activity, "settings_comfort_trend"));
            comfortTitle = stripColons(comfortTitle);
            comfortLabel.setText(comfortTitle);

            comfortValue = (TextView) layoutComfort.findViewById(ResourceIds.getIdResId("item_down"));
            applyTextStyle(comfortValue, typeface, scale);

            activity.registerForContextMenu(layoutComfort);
            setListeners(layoutComfort);

            // Comfort trend stores 0 for on and 1 for off. Yesterday conditions below uses the
            // same 0 and 1 convention.
            int comfortSetting = SettingsStore.getComfortTrend(activity);
            switch (comfortSetting) {
                case 0:
                    comfortValue.setText(ResourceIds.getStringResId("settings_comfort_trend_on"));
                    break;
                case 1:
                    comfortValue.setText(ResourceIds.getStringResId("settings_comfort_trend_off"));
                    break;
            }

            // Setup yesterday conditions setting
            RelativeLayout layoutConditions = (RelativeLayout) layoutRoot.findViewById(ResourceIds.getIdResId("item_layer_yesterday"));
            applyLayoutScale(layoutConditions, scale);
            TextView conditionsLabel = (TextView) layoutConditions.findViewById(ResourceIds.getIdResId("item_up"));
            applyTextStyle(conditionsLabel, typeface, scale);
            String conditionsTitle = resources.getString(ResourceIds.getStringResId(activity, "key_conditions"));
            conditionsTitle = stripColons(conditionsTitle);
            conditionsLabel.setText(conditionsTitle);

            conditionsValue = (TextView) layoutConditions.findViewById(ResourceIds.getIdResId("item_down"));
            applyTextStyle(conditionsValue, typeface, scale);

            activity.registerForContextMenu(layoutConditions);
            setListeners(layoutConditions);

            int conditionsSetting = SettingsStore.getConditions(activity);
            switch (conditionsSetting) {
                case 0:
                    conditionsValue.setText(ResourceIds.getStringResId("key_conditions_on"));
                    break;
                case 1:
                    conditionsValue.setText(ResourceIds.getStringResId("key_conditions_off"));
                    break;
            }

            // Setup forecast style setting (hidden by default)
            RelativeLayout layoutInfoStyle = (RelativeLayout) layoutRoot.findViewById(ResourceIds.getIdResId("item_layer_info_style"));
            applyLayoutScale(layoutInfoStyle, scale);
            TextView infoStyleLabel = (TextView) layoutInfoStyle.findViewById(ResourceIds.getIdResId("item_up"));
            applyTextStyle(infoStyleLabel, typeface, scale);
            String infoStyleTitle = resources.getString(ResourceIds.getStringResId(activity, "fc_style_title"));
            infoStyleTitle = stripColons(infoStyleTitle);
            infoStyleLabel.setText(infoStyleTitle);

            infoStyleValue = (TextView) layoutInfoStyle.findViewById(ResourceIds.getIdResId("item_down"));
            applyTextStyle(infoStyleValue, typeface, scale);

            activity.registerForContextMenu(layoutInfoStyle);
            setListeners(layoutInfoStyle);

            // The forecast style value is filled even though the row is hidden next. If the row is
            // made visible later, it already shows the stored choice.
            int infoStyleSetting = SettingsStore.getForecastStyle(activity);
            switch (infoStyleSetting) {
                case 0:
                    infoStyleValue.setText(ResourceIds.getStringResId("fc_style_new"));
                    break;
                case 1:
                    infoStyleValue.setText(ResourceIds.getStringResId("fc_style_old"));
                    break;
            }

            // GONE removes the row from the layout entirely, so it takes no space. It stays
            // registered for a context menu.
            layoutInfoStyle.setVisibility(View.GONE);
        }

        /**
         * Lighter setup that styles only the header and makes it clickable. The five value fields
         * stay null until refreshValues assigns four of them; infoStyleValue is never assigned
         * here.
         */
        public ContextHandler(RootActivity activity, RelativeLayout layoutRoot) {
            periodValue = null;
            comfortValue = null;
            conditionsValue = null;
            infoStyleValue = null;
            weekendsValue = null;
            headerLayout = null;

            Resources resources = activity.getResources();

            float scale = ScreenScale.getScaledDensity(WeatherApp.activity());

            layoutRoot.setBackgroundColor(Color.TRANSPARENT);

            // Unlike the LinearLayout constructor, this one stores the header in the headerLayout
            // field.
            headerLayout = (RelativeLayout) layoutRoot.findViewById(ResourceIds.getIdResId("header_layout"));
            applyLayoutScale(headerLayout, scale);
            TextView headerText = (TextView) headerLayout.findViewById(ResourceIds.getIdResId("item_text"));
            applyTextStyle(headerText, typeface, scale);

            String headerTitle = resources.getString(ResourceIds.getStringResId(activity, "settings_forecast_h"));
            headerTitle = stripColons(headerTitle);
            headerTitle = headerTitle.toUpperCase();
            headerText.setText(headerTitle);

            // A header click calls ScreenSettings.selectSection with section 5 and the clicked
            // view. Any exception it throws is caught and dropped, so a failure leaves the screen
            // as it was.
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ScreenSettings.selectSection(5, v);
                    } catch (Exception ex) {
                    }
                }
            });
        }

        /**
         * Refills the four rows held in the static layouts list from the stored settings. It also
         * reassigns the value fields to those rows' item_down views, so later highlights and
         * onOptionSelected act on these rows. No typeface or scale is applied here, and the
         * forecast style row is not touched.
         */
        public void refreshValues() {
            RootActivity activity = WeatherApp.activity();
            // Returns early, doing nothing, when there is no current activity, because resources
            // and SettingsStore both need one.
            if (activity == null) {
                return;
            }

            Resources resources = activity.getResources();

            // Layout 0: Period
            RelativeLayout layoutPeriod = layouts.get(0);
            // Each row is reset to a transparent background and forced visible before its text is
            // filled. A row hidden earlier shows again after a refresh.
            layoutPeriod.setBackgroundColor(Color.TRANSPARENT);
            layoutPeriod.setVisibility(View.VISIBLE);

            TextView periodLabel = (TextView) layoutPeriod.findViewById(ResourceIds.getIdResId("item_up"));
            String periodTitle = resources.getString(ResourceIds.getStringResId(activity, "settings_period"));
            periodTitle = stripColons(periodTitle);
            periodLabel.setText(periodTitle);

            periodValue = (TextView) layoutPeriod.findViewById(ResourceIds.getIdResId("item_down"));
            // Registering again for each refresh keeps the row bound to a context menu even if
            // layouts now holds different views than before.
            activity.registerForContextMenu(layoutPeriod);
            setListeners(layoutPeriod);

            int periodSetting = SettingsStore.getPeriod(activity);
            switch (periodSetting) {
                case 0:
                    periodValue.setText(ResourceIds.getStringResId("settings_period_1"));
                    break;
                case 1:
                    periodValue.setText(ResourceIds.getStringResId("settings_period_2"));
                    break;
                case 2:
                    periodValue.setText(ResourceIds.getStringResId("settings_period_4"));
                    break;
                case 3:
                    periodValue.setText(ResourceIds.getStringResId("settings_period_6"));
                    break;
            }

            // Layout 1: Comfort trend
            RelativeLayout layoutComfort = layouts.get(1);
            layoutComfort.setBackgroundColor(Color.TRANSPARENT);
            layoutComfort.setVisibility(View.VISIBLE);

            TextView comfortLabel = (TextView) layoutComfort.findViewById(ResourceIds.getIdResId("item_up"));
            String comfortTitle = resources.getString(ResourceIds.getStringResId(activity, "settings_comfort_trend"));
            comfortTitle = stripColons(comfortTitle);
            comfortLabel.setText(comfortTitle);

            comfortValue = (TextView) layoutComfort.findViewById(ResourceIds.getIdResId("item_down"));
            activity.registerForContextMenu(layoutComfort);
            setListeners(layoutComfort);

            int comfortSetting = SettingsStore.getComfortTrend(activity);
            switch (comfortSetting) {
                case 0:
                    comfortValue.setText(ResourceIds.getStringResId("settings_comfort_trend_on"));
                    break;
                case 1:
                    comfortValue.setText(ResourceIds.getStringResId("settings_comfort_trend_off"));
                    break;
            }

            // Layout 2: Yesterday conditions
            RelativeLayout layoutConditions = layouts.get(2);
            layoutConditions.setBackgroundColor(Color.TRANSPARENT);
            layoutConditions.setVisibility(View.VISIBLE);

            TextView conditionsLabel = (TextView) layoutConditions.findViewById(ResourceIds.getIdResId("item_up"));
            String conditionsTitle = resources.getString(ResourceIds.getStringResId(activity, "key_conditions"));
            conditionsTitle = stripColons(conditionsTitle);
            conditionsLabel.setText(conditionsTitle);

            conditionsValue = (TextView) layoutConditions.findViewById(ResourceIds.getIdResId("item_down"));
            activity.registerForContextMenu(layoutConditions);
            setListeners(layoutConditions);

            int conditionsSetting = SettingsStore.getConditions(activity);
            switch (conditionsSetting) {
                case 0:
                    conditionsValue.setText(ResourceIds.getStringResId("key_conditions_on"));
                    break;
                case 1:
                    conditionsValue.setText(ResourceIds.getStringResId("key_conditions_off"));
                    break;
            }

            // Layout 3: Weekends
            RelativeLayout layoutWeekends = layouts.get(3);
            layoutWeekends.setBackgroundColor(Color.TRANSPARENT);
            layoutWeekends.setVisibility(View.VISIBLE);

            TextView weekendsLabel = (TextView) layoutWeekends.findViewById(ResourceIds.getIdResId("item_up"));
            String weekendsTitle = resources.getString(ResourceIds.getStringResId(activity, "key_weekends"));
            weekendsTitle = stripColons(weekendsTitle);
            weekendsLabel.setText(weekendsTitle);

            weekendsValue = (TextView) layoutWeekends.findViewById(ResourceIds.getIdResId("item_down"));
            activity.registerForContextMenu(layoutWeekends);
            setListeners(layoutWeekends);

            int weekendsSetting = SettingsStore.getWeekends(activity);
            switch (weekendsSetting) {
                case 0:
                    weekendsValue.setText(ResourceIds.getStringResId("key_weekends_0"));
                    break;
                case 1:
                    weekendsValue.setText(ResourceIds.getStringResId("key_weekends_1"));
                    break;
                case 2:
                    weekendsValue.setText(ResourceIds.getStringResId("key_weekends_2"));
                    break;
            }
        }

        /**
         * Calls highlightView with false on all five value views, so only the view chosen
         * afterwards stands out. The context argument is not read.
         */
        public void hideValueViews(Context context) {
            highlightView(periodValue, false);
            highlightView(comfortValue, false);
            highlightView(conditionsValue, false);
            highlightView(infoStyleValue, false);
            highlightView(weekendsValue, false);
        }

        /**
         * Fills the given menu for the row whose view ID was long-pressed and returns that
         * setting's stored index, or -1 when the ID matches no branch. The rows are tested in
         * order: weekends, forecast style, period, comfort, conditions. Each branch except
         * forecast style accepts either a fixed R.id.item_layer_N or the ID looked up by name. The
         * matching row's value is highlighted, then its choices are added in index order.
         */
        public int buildContextMenu(ScreenSettingsContext contextMenu, RootActivity activity, int viewId) {
            int selectedValue = -1;
            Resources resources = activity.getResources();

            hideValueViews(activity);

            // item_layer_3 is paired with weekends, matching position 3 in layouts. Likewise
            // item_layer_0, 1 and 2 are paired with period, comfort and conditions.
            if (viewId == R.id.item_layer_3 || viewId == ResourceIds.getIdResId("item_layer_weekends")) {
                // Weekends setting
                highlightView(weekendsValue, true);

                contextMenu.addItem(0, weekendsOption0, 0, ResourceIds.getStringResId("key_weekends_0"));
                contextMenu.addItem(0, weekendsOption1, 0, ResourceIds.getStringResId("key_weekends_1"));
                contextMenu.addItem(0, weekendsOption2, 0, ResourceIds.getStringResId("key_weekends_2"));

                selectedValue = SettingsStore.getWeekends(activity);
                // Menu position equals the stored index because the items were added in index
                // order. For example, stored weekends 1 selects the second item (ID 741), and
                // applySelection then receives the key_weekends_1 text.
                ListItem selectedItem = contextMenu.getItem(selectedValue);

                if (selectedValue == 0) {
                    ScreenSettings.applySelection(selectedItem, resources.getString(ResourceIds.getStringResId("key_weekends_0")));
                }
                if (selectedValue == 1) {
                    ScreenSettings.applySelection(selectedItem, resources.getString(ResourceIds.getStringResId("key_weekends_1")));
                }
                if (selectedValue == 2) {
                    ScreenSettings.applySelection(selectedItem, resources.getString(ResourceIds.getStringResId("key_weekends_2")));
                }
            } else if (viewId == ResourceIds.getIdResId("item_layer_info_style")) {
                // Forecast style setting
                highlightView(infoStyleValue, true);

                contextMenu.addItem(0, infoStyleNew, 0, ResourceIds.getStringResId("fc_style_new"));
                contextMenu.addItem(0, infoStyleOld, 0, ResourceIds.getStringResId("fc_style_old"));

                selectedValue = SettingsStore.getForecastStyle(activity);
                ListItem selectedItem = contextMenu.getItem(selectedValue);

                if (selectedValue == 0) {
                    ScreenSettings.applySelection(selectedItem, resources.getString(ResourceIds.getStringResId("fc_style_new")));
                }
                if (selectedValue == 1) {
                    ScreenSettings.applySelection(selectedItem, resources.getString(ResourceIds.getStringResId("fc_style_old")));
                }
            } else if (viewId == R.id.item_layer_0 || viewId == ResourceIds.getIdResId("item_layer_period")) {
                // Period setting
                highlightView(periodValue, true);

                contextMenu.addItem(0, periodOption1, 0, ResourceIds.getStringResId("settings_period_1"));
                contextMenu.addItem(0, periodOption2, 0, ResourceIds.getStringResId("settings_period_2"));
                // Only the first two period choices are always offered. The settings_period_4 and
                // settings_period_6 choices are added only when WeatherUtils.isDeviceIdle()
                // returns false.
                if (!WeatherUtils.isDeviceIdle()) {
                    contextMenu.addItem(0, periodOption4, 0, ResourceIds.getStringResId("settings_period_4"));
                    contextMenu.addItem(0, periodOption6, 0, ResourceIds.getStringResId("settings_period_6"));
                }

                selectedValue = SettingsStore.getPeriod(activity);
                // getItem is called with the stored index before any check of its value.
                // applySelection then runs only in the branch whose value matches.
                ListItem selectedItem = contextMenu.getItem(selectedValue);

                if (selectedValue == 0) {
                    ScreenSettings.applySelection(selectedItem, resources.getString(ResourceIds.getStringResId("settings_period_1")));
                }
                if (selectedValue == 1) {
                    ScreenSettings.applySelection(selectedItem, resources.getString(ResourceIds.getStringResId("settings_period_2")));
                }
                if (selectedValue == 2) {
                    ScreenSettings.applySelection(selectedItem, resources.getString(ResourceIds.getStringResId("settings_period_4")));
                }
                if (selectedValue == 3) {
                    ScreenSettings.applySelection(selectedItem, resources.getString(ResourceIds.getStringResId("settings_period_6")));
                }
            } else if (viewId == R.id.item_layer_1 || viewId == ResourceIds.getIdResId("item_layer_comfort")) {
                // Comfort trend setting
                highlightView(comfortValue, true);

                contextMenu.addItem(0, comfortOn, 0, ResourceIds.getStringResId("settings_comfort_trend_on"));
                contextMenu.addItem(0, comfortOff, 0, ResourceIds.getStringResId("settings_comfort_trend_off"));

                selectedValue = SettingsStore.getComfortTrend(activity);
                ListItem selectedItem = contextMenu.getItem(selectedValue);

                if (selectedValue == 0) {
                    ScreenSettings.applySelection(selectedItem, resources.getString(ResourceIds.getStringResId("settings_comfort_trend_on")));
                }
                if (selectedValue == 1) {
                    ScreenSettings.applySelection(selectedItem, resources.getString(ResourceIds.getStringResId("settings_comfort_trend_off")));
                }
            } else if (viewId == R.id.item_layer_2 || viewId == ResourceIds.getIdResId("item_layer_yesterday")) {
                // Yesterday conditions setting
                highlightView(conditionsValue, true);

                contextMenu.addItem(0, conditionsOn, 0, ResourceIds.getStringResId("key_conditions_on"));
                contextMenu.addItem(0, conditionsOff, 0, ResourceIds.getStringResId("key_conditions_off"));

                selectedValue = SettingsStore.getConditions(activity);
                ListItem selectedItem = contextMenu.getItem(selectedValue);

                if (selectedValue == 0) {
                    ScreenSettings.applySelection(selectedItem, resources.getString(ResourceIds.getStringResId("key_conditions_on")));
                }
                if (selectedValue == 1) {
                    ScreenSettings.applySelection(selectedItem, resources.getString(ResourceIds.getStringResId("key_conditions_off")));
                }
            }

            // The caller receives the raw stored index, not a menu item ID. For example, a period
            // stored as 3 returns 3, while the chosen menu item carries ID 703.
            return selectedValue;
        }

        /**
         * Applies a picked menu item: it clears all highlights, writes the new value text to the
         * matching row, and saves its index to SettingsStore. An ID outside 700–703, 710–711,
         * 720–721, 730–731 and 740–742 only clears the highlights.
         */
        public void onOptionSelected(int selectedId, RootActivity activity) {
            hideValueViews(activity);

            // Literal case labels repeat the option constants above. A trace: 702 sets the period
            // text to settings_period_4 and stores 2, since 702 - 700 = 2.
            switch (selectedId) {
                case 700:
                    periodValue.setText(ResourceIds.getStringResId("settings_period_1"));
                    SettingsStore.setPeriod(activity, 0);
                    break;
                case 701:
                    periodValue.setText(ResourceIds.getStringResId("settings_period_2"));
                    SettingsStore.setPeriod(activity, 1);
                    break;
                case 702:
                    periodValue.setText(ResourceIds.getStringResId("settings_period_4"));
                    SettingsStore.setPeriod(activity, 2);
                    break;
                case 703:
                    periodValue.setText(ResourceIds.getStringResId("settings_period_6"));
                    SettingsStore.setPeriod(activity, 3);
                    break;
                case 710:
                    comfortValue.setText(ResourceIds.getStringResId("settings_comfort_trend_on"));
                    SettingsStore.setComfortTrend(activity, 0);
                    break;
                case 711:
                    comfortValue.setText(ResourceIds.getStringResId("settings_comfort_trend_off"));
                    SettingsStore.setComfortTrend(activity, 1);
                    break;
                case 720:
                    conditionsValue.setText(ResourceIds.getStringResId("key_conditions_on"));
                    SettingsStore.setConditions(activity, 0);
                    break;
                case 721:
                    conditionsValue.setText(ResourceIds.getStringResId("key_conditions_off"));
                    SettingsStore.setConditions(activity, 1);
                    break;
                // These cases write to infoStyleValue, which only the LinearLayout constructor
                // assigns.
                case 730:
                    infoStyleValue.setText(ResourceIds.getStringResId("fc_style_new"));
                    SettingsStore.setForecastStyle(activity, 0);
                    break;
                case 731:
                    infoStyleValue.setText(ResourceIds.getStringResId("fc_style_old"));
                    SettingsStore.setForecastStyle(activity, 1);
                    break;
                case 740:
                    weekendsValue.setText(ResourceIds.getStringResId("key_weekends_0"));
                    SettingsStore.setWeekends(activity, 0);
                    break;
                case 741:
                    weekendsValue.setText(ResourceIds.getStringResId("key_weekends_1"));
                    SettingsStore.setWeekends(activity, 1);
                    break;
                case 742:
                    weekendsValue.setText(ResourceIds.getStringResId("key_weekends_2"));
                    SettingsStore.setWeekends(activity, 2);
                    break;
            }
        }
    }

    /**
     * Static holder for scroll state shared by all settings screens. Its fields belong to the
     * class, so a second screen sharing it overwrites the first screen's values.
     */
    static public class ScrollHolder {
        /**
         * volatile applies only to the field reference. Reads and writes of the list's contents
         * are not made atomic by it.
         */
        static volatile ArrayList<Object> scrollItems = new ArrayList<Object>();
        static volatile int scrollCount;
        static volatile ScrollView scrollView;

        /**
         * Looks up the settingScroll view in the given screen and stores it in the static
         * scrollView field. It must run before any code reads scrollView, which is null until
         * then.
         */
        public static void bindScroll(ScreenSettings screen) {
            scrollView = (ScrollView) screen.findViewById(ResourceIds.getIdResId("settingScroll"));
        }

        /**
         * Always returns false, so callers never see the scroll as locked.
         */
        public static boolean isScrollLocked() {
            return false;
        }

        /**
         * Always returns the fixed factor 0.5, regardless of screen density.
         */
        public static float getScale() {
            return 0.5f;
        }
    }
}
