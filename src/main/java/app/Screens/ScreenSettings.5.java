/*
 * Builds and drives the settings screen. Inner holders look up each row layout in an inflated
 * container, scale it by density, and fill its title and current value from SettingsStore. They
 * also register each row for the activity's context menu and attach the shared click and touch
 * listeners. A click hands the row to ScreenSettingsContext, and LabelViews.populateOptions fills
 * that menu for a unit row, highlights its value label and marks the stored choice. Row layouts
 * and icons sit in static lists shared by every instance, and ScrollHolder keeps a static
 * reference to the screen's ScrollView.
 */
package app.Screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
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
import app.city.SettingsStore;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import com.weathernowapp.premium.R;

import java.util.ArrayList;

public class ScreenSettings extends BaseScreen {
	
	/**
	 * Passed to every applyTextStyle call when a holder is built, so a typeface assigned after
	 * that does not reach the rows already styled.
	 */
	Typeface typeface = null;
	LabelViews generalPanel = null;
    DistanceHolder detailViews = null;
	InfoPanel chartViews = null;
	AddSection rowBinder = null;
	ContextHandler contextHandler = null;

    /**
     * Static and volatile, so one value is shared by every instance and each thread sees the
     * latest write.
     */
    static volatile boolean altitudeSelection = false;

    /**
     * Parsed once, when the class loads, from a fixed hex string.
     */
    static final int accentColor = Color.parseColor("#0955B3");
    /**
     * Static, so one listener instance serves every screen. A click passes the tapped view
     * straight to ScreenSettingsContext.show.
     */
    static View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ScreenSettingsContext.show(v);
		}
	};
	/**
	 * Highlights the view on ACTION_DOWN and leaves every other action alone. Returning false
	 * leaves the event unconsumed, so the click listener still receives the tap.
	 */
	static View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
        public boolean onTouch(View v, MotionEvent event){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    highlightView(v, true);
                    break;
            }
            return false;
		}
	};
	/**
	 * Static row list shared by all instances. The idle branch of updateLocationRow reads indices
	 * 1 to 7, so the list must already hold at least eight entries by then. The capacity of 10 is
	 * only a sizing hint.
	 */
	static volatile ArrayList<RelativeLayout> layouts = new ArrayList<>(10);

    static volatile int activeIndex = 0;
	static volatile ArrayList<ImageView> icons = new ArrayList<ImageView>(10);

    /**
     * Non-static inner holder for the notification-bar rows, so it needs an enclosing
     * ScreenSettings and reads that instance's typeface. The value labels it keeps are later
     * highlighted, cleared or hidden as a group.
     */
    public class ItemViews{
        final int startCode = 20000;
        final int codeOne = 9001;
        final int codeTwo = 9002;
        final int codeThree = 9003;
        final int codeFour = 9101;
        final int codeFive = 9102;
        final int codeSix = 9201;
        final int codeSeven = 9202;
        final int codeEight = 9301;
        final int codeNine = 9302;
        final int codeTen = 9701;
        final int codeEleven = 9702;
        final int codeTwelve = 9411;
        final int codeThirteen = 9412;
        final int codeFourteen = 9521;
        final int codeFifteen = 9522;
        final int codeSixteen = 9523;
        final int codeSeventeen = 9524;
        final int codeEighteen = 9525;
        final int codeNineteen = 9526;
        final int codeTwenty = 9527;

        final int codeTwentyOne = 9631;
        final int codeTwentyTwo = 9632;
        final int codeTwentyThree = 9633;
        final int codeTwentyFour = 9634;
        final int codeTwentyFive = 9635;
        final int codeTwentySix = 9636;
        final int codeTwentySeven = 9637;
	
	/**
	 * Value labels of the over-zero and extremal rows. Each shows the on string when its stored
	 * setting is 0.
	 */
	TextView atmosphereValue = null;
	TextView extremalValue = null;
	
	/**
	 * Value label of the morning-time row.
	 */
	TextView downText = null;
	
	/**
	 * Value labels of the evening-time, notify-style and bar-color rows.
	 */
	TextView eveningTimeText = null;
	TextView notifyStyleText = null;
	TextView barColorText = null;
		
	/**
	 * Set only by the RelativeLayout constructor; the LinearLayout constructor keeps its header in
	 * a local variable instead.
	 */
	RelativeLayout headerLayout = null;
	
	/**
	 * locationLabel and hintText both end up pointing at the city row's value label.
	 */
	TextView locationLabel = null;
	TextView hintText = null;
	TextView notifyStyleLabel = null;
	TextView colorLabel = null;
	TextView footerText = null;
	
	/**
	 * Clears the highlight on eight labels, one for each row value label the LinearLayout
	 * constructor binds; hintText is the city row. The context argument is not read.
	 */
	public void hideItems(Context context){

        highlightView(atmosphereValue, false);
        highlightView(extremalValue, false);
        highlightView(downText, false);
        highlightView(eveningTimeText, false);

        highlightView(hintText, false);
        highlightView(notifyStyleText, false);
        highlightView(barColorText, false);
        highlightView(footerText, false);
	}

	/**
	 * When the device is idle, shows or hides shared rows 1 through 7 and clears their
	 * backgrounds. Otherwise it toggles only the parent views of the four notification value
	 * labels. That second branch relies on labels that only the LinearLayout constructor sets.
	 */
	public void updateLocationRow(boolean visible) {
        if(WeatherUtils.isDeviceIdle()) {
            // Starts at 1, so the row at index 0 keeps its visibility; seven rows are changed.
            for (int i = 1; i < 8; i++) {
                RelativeLayout layout = layouts.get(i);
                layout.setBackgroundColor(Color.TRANSPARENT);

                layout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }else{

            ((View)atmosphereValue.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
            ((View)extremalValue.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
            ((View)downText.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
            ((View)eveningTimeText.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
	}
	
	/**
	 * Binds the full list in a fixed order: header, city, notify style, bar color, notify icon,
	 * over-zero, extremal, morning and evening. Every row repeats the same steps: find it, scale
	 * it, style the title and fill it with colons stripped, style the value label, register it and
	 * attach listeners. Most rows then also set the value from SettingsStore.
	 */
	public ItemViews(RootActivity activity, LinearLayout container) {
		
		super();
		
		RelativeLayout groupLayout, layout;
		TextView textItem, upItem, downItem;
		
		Resources resources = activity.getResources();
		
		// Density comes from the app-wide activity, not from the activity passed in.
		float density = ScreenScale.getScaledDensity(WeatherApp.activity());
		
		container.setBackgroundColor(Color.TRANSPARENT);
		
		groupLayout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("header_layout"));
		
		applyLayoutScale(groupLayout, density);
		
		textItem = (TextView)groupLayout.findViewById(ResourceIds.getIdResId("item_text"));
		applyTextStyle(textItem, typeface, density);
		// Header title is the settings_bar string with colons removed, upper-cased.
		textItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_bar"))).toUpperCase());
		
		layout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("item_layer_city"));
		applyLayoutScale(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		applyTextStyle(upItem, typeface, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_bar_location"))));
						
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		applyTextStyle(downItem, typeface, density);
		// The city row's value label gets no text in this constructor.
		locationLabel = downItem;
		
		// Registering the row with the activity is what allows a context menu to be built for it.
		activity.registerForContextMenu(layout);
		setListeners(layout);
		
		hintText = downItem;
		
		layout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("item_layer_style"));
		applyLayoutScale(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		applyTextStyle(upItem, typeface, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "key_notify_style"))));
				
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		applyTextStyle(downItem, typeface, density);
		notifyStyleLabel = downItem;
		
		activity.registerForContextMenu(layout);
		
		setListeners(layout);
		
		notifyStyleText = downItem;
		
		// Stored styles 0 to 2 set the matching string resource. Any other value leaves whatever
		// text the layout already holds.
		switch(SettingsStore.getNotifyStyle(activity)){
		
			case(0):{
				notifyStyleText.setText(ResourceIds.getStringResId("key_notify_style_0"));
				break;
			}
			
			case(1):{
				notifyStyleText.setText(ResourceIds.getStringResId("key_notify_style_1"));
				break;
			}
			
			case(2):{
				notifyStyleText.setText(ResourceIds.getStringResId("key_notify_style_2"));
				break;
			}
			
			default:{break;}
		
		}
		
		layout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("item_layer_color"));
		applyLayoutScale(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		applyTextStyle(upItem, typeface, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_bar_color"))));
				
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		applyTextStyle(downItem, typeface, density);
		colorLabel = downItem;
		
		activity.registerForContextMenu(layout);
		
		setListeners(layout);
		
		barColorText = downItem;
		
		// Only 0 and 1 map to a color string; other stored values leave the label unchanged.
		switch(SettingsStore.getNotifyBgColor(activity)){	
		
			case(0):{
				barColorText.setText(ResourceIds.getStringResId("settings_bar_color_original"));
				break;
			}
			
			case(1):{
				barColorText.setText(ResourceIds.getStringResId("settings_bar_color_transparent"));
				break;
			}
			
			default:{break;}
		}
		
		layout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("item_layer_icon"));
		applyLayoutScale(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		applyTextStyle(upItem, typeface, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "key_notifyicon_style"))));
		
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		applyTextStyle(downItem, typeface, density);
		footerText = downItem;
		
		activity.registerForContextMenu(layout);
		
		setListeners(layout);
		
		// Only 0 (image) and 1 (digit) set text; other values keep the layout text.
		switch(SettingsStore.getNotifyIcon(activity)){
		
			case(0):{
				footerText.setText(ResourceIds.getStringResId("key_notifyicon_style_image"));
				break;
			}
			
			case(1):{
				footerText.setText(ResourceIds.getStringResId("key_notifyicon_style_digit"));
				break;
			}
			
			default:{break;}
		
		}		
		
		layout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("item_layer_notification_zero"));
		applyLayoutScale(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		applyTextStyle(upItem, typeface, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_notification_over_0"))));
				
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		applyTextStyle(downItem, typeface, density);
		
		activity.registerForContextMenu(layout);
		setListeners(layout);
		
		atmosphereValue = downItem;
		
		// A stored 0 shows the on string and any other value shows the off string, so unknown
		// values read as off.
		if(SettingsStore.getNotifyZero(activity) == 0){
			atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
			
		}else{
		
			atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
		
		}
		
		layout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("item_layer_notification_extreme"));
		applyLayoutScale(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		applyTextStyle(upItem, typeface, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_notification_extremal"))));
				
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		applyTextStyle(downItem, typeface, density);
		
		activity.registerForContextMenu(layout);
		setListeners(layout);
		
		extremalValue = downItem;
		
		// Same rule as the over-zero row: 0 means on, anything else off.
		if(SettingsStore.getNotifyExtremal(activity) == 0){
			extremalValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
			
		}else{
		
			extremalValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
		
		}
		
		// time format setting 0 means 24-hour clock
		boolean is24h = SettingsStore.getTimeFormat(activity) == 0 ? true : false;
		
		// The morning row reuses the is24h flag computed just above.
		layout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("item_layer_notification_morning_time"));
		applyLayoutScale(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		applyTextStyle(upItem, typeface, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_notification_morning_time"))));
		
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		applyTextStyle(downItem, typeface, density);
		
		activity.registerForContextMenu(layout);
		setListeners(layout);
		
		downText = downItem;
		
		// Starts empty, so a stored value outside 0 to 6 leaves the label blank.
		String timeText = "";
		
		// 0 shows the unselected string, and 1 to 6 map to whole hours 05:00 through 10:00, with
		// AM appended in 12-hour mode. Example: stored 3 with a time format of 1 gives 07:00 AM.
		switch(SettingsStore.getMorningTime(activity)){
		
			case(0):{
				timeText = resources.getString(ResourceIds.getStringResId("settings_bar_location_unselected"));
				break;
			}
			case(1):{
				timeText = is24h ? "05:00" : "05:00 AM";
				break;
			}
			
			case(2):{
				timeText = is24h ? "06:00" : "06:00 AM";
				break;
			}
			
			case(3):{
				timeText = is24h ? "07:00" : "07:00 AM";
				break;
			}
			
			case(4):{
				timeText = is24h ? "08:00" : "08:00 AM";
				break;
			}
			
			case(5):{
				timeText = is24h ? "09:00" : "09:00 AM";
				break;
			}
			
			case(6):{
				timeText = is24h ? "10:00" : "10:00 AM";
				break;
			}
		
			default:{break;}
		}
		
		downText.setText(timeText);
		
		layout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("item_layer_notification_evening_time"));
		applyLayoutScale(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		applyTextStyle(upItem, typeface, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_notification_evening_time"))));
				
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		applyTextStyle(downItem, typeface, density);
		
		activity.registerForContextMenu(layout);
		setListeners(layout);
		
		eveningTimeText = downItem;
		
		// Reset here so the morning string cannot carry over into the evening label on an
		// out-of-range value.
		timeText = "";
		
		// Values 1 to 6 map to 19:00 through 00:00. In 12-hour mode they become PM times, and
		// midnight is written 12:00 AM. Example: stored 2 with is24h false gives 08:00 PM.
		switch(SettingsStore.getEveningTime(activity)){
		
			case(0):{
				timeText = resources.getString(ResourceIds.getStringResId("settings_bar_location_unselected"));
				break;
			}
			case(1):{
				timeText = is24h ? "19:00" : "07:00 PM";
				break;
			}
			
			case(2):{
				timeText = is24h ? "20:00" : "08:00 PM";
				break;
			}
			
			case(3):{
				timeText = is24h ? "21:00" : "09:00 PM";
				break;
			}
			
			case(4):{
				timeText = is24h ? "22:00" : "10:00 PM";
				break;
			}
			
			case(5):{
				timeText = is24h ? "23:00" : "11:00 PM";
				break;
			}
			
			case(6):{
				timeText = is24h ? "00:00" : "12:00 AM";
				break;
			}
		
			default:{break;}
		}
		
		eveningTimeText.setText(timeText);
		
		// Runs after every row label is bound, so it can rely on any field assigned above.
		refreshOnResume(activity);

	}
		
	/**
	 * Lighter variant for a RelativeLayout container. It binds only the header and makes a header
	 * tap select section 1. Every row label stays null, so methods that read those labels expect a
	 * holder built by the LinearLayout constructor.
	 */
	public ItemViews(final RootActivity activity, final RelativeLayout container) {
		
		super();
		
		TextView textItem;

        headerLayout = null;

		Resources resources = activity.getResources();
		float density = ScreenScale.getScaledDensity(WeatherApp.activity());
		
		container.setBackgroundColor(Color.TRANSPARENT);
		// Stored in a field, unlike the other constructor, so the header layout stays reachable
		// after construction.
		headerLayout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("header_layout"));
		
		applyLayoutScale(headerLayout, density);
		
		textItem = (TextView)headerLayout.findViewById(ResourceIds.getIdResId("item_text"));
		applyTextStyle(textItem, typeface, density);
		textItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_bar"))).toUpperCase());
		
		// Passes section 1 and the tapped view to selectSection. Any exception it throws is caught
		// and dropped inside the listener.
		headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    selectSection(1, v);
                } catch (final Exception e) {
                }
            }
        });
		
	}

}

	/**
	 * Holds the value labels of the unit rows (altitude, sensor, pressure, wind, distance and
	 * temperature). It fills the options menu for whichever of those rows was tapped.
	 */
	public class LabelViews{
		
		TextView altitudeText = null;
		TextView pressureText = null;
		
		TextView detailLabel = null;
		
		TextView hintLabel = null;
		TextView subtitleLabel = null;
		TextView footerLabel = null;
		
		int firstMenuId;
		int lastMenuId;

        /**
         * First clears every label highlight. It then matches currentId against each row,
         * accepting either the fixed R.id layer id or the id looked up by name. The matched branch
         * highlights one label, adds options with fixed item ids, reads the stored choice and
         * marks the item at that position.
         */
        public int populateOptions(ScreenSettingsContext context, final RootActivity activity, int currentId){
			
			Resources resources = activity.getResources();

            int selectedItem = -1;
			
			hideLabels(activity);

            // Altitude options use item ids 360 and 361. A stored 0 marks the first item, and 1
            // marks the second.
            if(currentId == R.id.item_layer_5 || currentId == ResourceIds.getIdResId("item_layer_alt")){
				
				highlightView(altitudeText, true);
				
				context.addItem(0, 360, 0, ResourceIds.getStringResId("setting_pressure_altitude_use"));
				context.addItem(0, 361, 0, ResourceIds.getStringResId("setting_pressure_altitude_not_use"));
				
				selectedItem = SettingsStore.getAlt(activity);
				
				// The stored value is used as a position among the items just added, so the stored
				// numbering must follow the add order.
				ListItem item = context.getItem(selectedItem);
				
				if(selectedItem == 0 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("setting_pressure_altitude_use")));
				}
				
				if(selectedItem == 1 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("setting_pressure_altitude_not_use")));
				}
				
			}else if(currentId == R.id.item_layer_4 || currentId == ResourceIds.getIdResId("item_layer_sensor")){
				
				// The sensor row highlights footerLabel; its options use ids 350 for the device
				// and 351 for the meteo source.
				highlightView(footerLabel, true);
				
				context.addItem(0, 350, 0, ResourceIds.getStringResId("setting_sensor_pressure_device"));
				context.addItem(0, 351, 0, ResourceIds.getStringResId("setting_sensor_pressure_meteo"));
				
				selectedItem = SettingsStore.getSensor(activity);
				
				ListItem item = context.getItem(selectedItem);
				
				if(selectedItem == 0 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("setting_sensor_pressure_device")));
				}
				
				if(selectedItem == 1 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("setting_sensor_pressure_meteo")));
				}
				
			}else if(currentId == R.id.item_layer_3 || currentId == ResourceIds.getIdResId("item_layer_pressure")){
				
				highlightView(pressureText, true);
				
				// Item ids do not follow the add order: positions 0 to 7 hold ids 342, 340, 343,
				// 344, 345, 346, 341 and 347. The stored pressure index is a position, so stored 6
				// marks the item with id 341 and the kv string.
				context.addItem(0, 342, 0, lookupStringId("settings_pressure_torr"));
				context.addItem(0, 340, 0, lookupStringId("settings_pressure_mb"));
				context.addItem(0, 343, 0, lookupStringId("settings_pressure_kpa"));
				context.addItem(0, 344, 0, lookupStringId("settings_pressure_at"));
				context.addItem(0, 345, 0, lookupStringId("settings_pressure_atm"));
				context.addItem(0, 346, 0, lookupStringId("settings_pressure_psi"));
				context.addItem(0, 341, 0, lookupStringId("settings_pressure_kv"));
				context.addItem(0, 347, 0, lookupStringId("settings_pressure_hpa"));
				
				selectedItem = SettingsStore.getPressure(activity);
				
				ListItem item = context.getItem(selectedItem);
				
				// Each index is checked on its own, so a stored value outside 0 to 7 marks
				// nothing.
				if(selectedItem == 7 ){
					applySelection(item, resources.getString(lookupStringId("settings_pressure_hpa")));
				}
				
				if(selectedItem == 1 ){
					applySelection(item, resources.getString(lookupStringId("settings_pressure_mb")));
				}
				
				if(selectedItem == 6 ){
					applySelection(item, resources.getString(lookupStringId("settings_pressure_kv")));
				}
				
				if(selectedItem == 0 ){
					applySelection(item, resources.getString(lookupStringId("settings_pressure_torr")));
				}
				
				if(selectedItem == 2 ){
					applySelection(item, resources.getString(lookupStringId("settings_pressure_kpa")));
				}
				
				if(selectedItem == 3 ){
					applySelection(item, resources.getString(lookupStringId("settings_pressure_at")));
				}
				
				if(selectedItem == 4 ){
					applySelection(item, resources.getString(lookupStringId("settings_pressure_atm")));
				}
				
				if(selectedItem == 5 ){
					applySelection(item, resources.getString(lookupStringId("settings_pressure_psi")));
				}
				
			}else if(currentId == R.id.item_layer_2 || currentId == ResourceIds.getIdResId("item_layer_wind")){
				
				// The wind row highlights hintLabel.
				highlightView(hintLabel, true);
				
				// Positions 0 to 4 hold ids 322, 321, 320, 323 and 324. Stored 2 therefore marks
				// the third item, id 320, with the mph string.
				context.addItem(0, 322, 0, lookupStringId("settings_wind_ms"));
				context.addItem(0, 321, 0, lookupStringId("settings_wind_kmh"));
				context.addItem(0, 320, 0, lookupStringId("settings_wind_mph"));
				
				context.addItem(0, 323, 0, lookupStringId("settings_wind_knots"));
				context.addItem(0, 324, 0, lookupStringId("settings_wind_beaufort"));
				
				selectedItem = SettingsStore.getWindSpeed(activity);
				
				ListItem item = context.getItem(selectedItem);
				
				if(selectedItem == 2 ){
					applySelection(item, resources.getString(lookupStringId("settings_wind_mph")));
				}
				
				if(selectedItem == 1 ){					
					applySelection(item, resources.getString(lookupStringId("settings_wind_kmh")));					
				}
				
				if(selectedItem == 0 ){					
					applySelection(item, resources.getString(lookupStringId("settings_wind_ms")));					
				}
				
				if(selectedItem == 3 ){					
					applySelection(item, resources.getString(lookupStringId("settings_wind_knots")));					
				}
				
				if(selectedItem == 4 ){					
					applySelection(item, resources.getString(lookupStringId("settings_wind_beaufort")));					
				}
				
			}else if(currentId == R.id.item_layer_1 || currentId == ResourceIds.getIdResId("item_layer_distance")){
				
				// The distance row highlights detailLabel. Kilometers are position 0 (id 310) and
				// miles position 1 (id 311).
				highlightView(detailLabel, true);
				
				context.addItem(0, 310, 0, ResourceIds.getStringResId("settings_distance_km"));
				context.addItem(0, 311, 0, ResourceIds.getStringResId("settings_distance_ml"));
				
				selectedItem = SettingsStore.getDist(activity);
				
				ListItem item = context.getItem(selectedItem);
				
				if(selectedItem == 1 ){					
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_distance_ml")));					
				}
				
				if(selectedItem == 0 ){					
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_distance_km")));					
				}
				
			}else if(currentId == R.id.item_layer_0 || currentId == ResourceIds.getIdResId("item_layer_temperature")){
				
				// The temperature row highlights subtitleLabel. Celsius is position 0 (id 330) and
				// Fahrenheit position 1 (id 331).
				highlightView(subtitleLabel, true);
				
				context.addItem(0, 330, 0, ResourceIds.getStringResId("settings_temperature_c"));
				context.addItem(0, 331, 0, ResourceIds.getStringResId("settings_temperature_f"));
				
				selectedItem = SettingsStore.getTemp(activity);
				
				ListItem item = context.getItem(selectedItem);
				
				if(selectedItem == 0 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_temperature_c")));
				}
				
				if(selectedItem == 1 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_temperature_f")));
				}
				
			}
			
			// Returns -1 only when currentId matched no row. Otherwise it returns the raw stored
			// value, even when no branch marked an item.
			return selectedItem;
		}
	}
		
	/**
	 * Static holder for the settings ScrollView, shared by every screen instance.
	 */
	public static class ScrollHolder {
		
        static volatile ScrollView scrollView = null;
		static volatile int scrollCount = 0;
		static volatile ArrayList<Object> scrollItems = new ArrayList<>();

		/**
		 * Needs the screen's views to exist already. It looks up the view by the settingScroll id
		 * name and replaces any earlier reference.
		 */
		public static void bindScroll(ScreenSettings screen){
			
			scrollView = (ScrollView)screen.findViewById(ResourceIds.getIdResId("settingScroll"));
		}

		/**
		 * Always returns false, so scrolling is never reported as locked.
		 */
		public static boolean isScrollLocked(){			
			return false;
		}

		/**
		 * Returns a constant 0.5, whatever the screen or density.
		 */
		public static float getScale(){
			return 0.5F;
		}
	
	}

}
