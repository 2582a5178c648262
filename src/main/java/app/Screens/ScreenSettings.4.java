/*
 * Builds and refreshes the units part of a settings screen, with rows for distance, wind,
 * temperature, pressure, pressure sensor and altitude. Each row's lower text shows a unit that
 * SettingsStore keeps as a small integer index, and a switch maps that index to a string resource.
 * One Labels constructor wires every row of a LinearLayout by its id, while the other wires only
 * the header of a RelativeLayout and makes it clickable. refresh() instead takes rows by position
 * from the static layouts list, so that list must be filled first. applyMenuItem turns a
 * context-menu command number into a stored index, updates the row text and then starts a data
 * update.
 */
package app.Screens;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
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
import app.DataUpdate.DataUpdateLauncher;

import java.util.ArrayList;

public class ScreenSettings extends BaseScreen {
	/**
	 * Static, so every ScreenSettings instance and nested class reads and writes the same
	 * selection state.
	 */
	static volatile int selectedListIndexSettings = 0;
	
    /**
     * refresh() reads layouts by fixed position 0 to 5 (temperature, distance, wind, pressure,
     * sensor, altitude) and reads images at position 4. The 10 is only an initial capacity, so
     * those entries must already have been added before refresh() runs.
     */
    static volatile ArrayList<RelativeLayout> layouts = new ArrayList<RelativeLayout>(10);
    static volatile ArrayList<ImageView> images = new ArrayList<ImageView>(10);
    
	Typeface typeFaceMetroNova = null;
	
	Labels labels = null;
	Item4 item4 = null;
    Item5 item5 = null;
    Item6 item6 = null;
    Item7 item7 = null;
    
	// Accent color
	static final int colorBlueAccent = Color.parseColor("#0955B3");
	 
	static volatile boolean isSelectListItem = false;
	
	// Highlights the touched view on press
	static View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		// Only ACTION_DOWN triggers the highlight, so moves and releases leave the view's
		// highlight as it is.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ScreenSettings.highlightView(v, true);
					
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs, including clicks and the long press that opens a registered context menu.
			return false;
		}
	};

	
	// Setting ScrollView
	public static class SettingScroll {
		
		/**
		 * Stays null until build() looks up the scroll view in the given screen.
		 */
		static volatile ScrollView settingsListView = null;
		static volatile ArrayList<Object> settings = new ArrayList<Object>();	
		static volatile int SettingItems = 0;
	
		public static void build(ScreenSettings setting) {
			settingsListView = (ScrollView) setting.findViewById(ResourceIds.getIdResId("settingScroll"));
		}
		
		/**
		 * Always false here, whatever the state of the screen.
		 */
		public static boolean isEnabled() {
			return false;
		}
		
		/**
		 * A fixed ratio of one half, returned on every call.
		 */
		public static float getRatio() {
			return 0.5f;
		}
		
        
	}

	
	// Units section
	public class Labels {
		TextView TempText = null;
		TextView DistanceText = null;
		TextView WindText = null;
		TextView PressText = null;
		TextView SensorText = null;
		TextView AltText = null;
		
		/**
		 * Context-menu command numbers, grouped by hundreds and tens: 31x distance, 32x wind, 33x
		 * temperature, 34x pressure, 35x sensor, 36x altitude. They do not equal the indices
		 * stored in SettingsStore, and applyMenuItem maps between the two.
		 */
		final int SETTING_COMMAND_DISTANCE_KM = 310;
		final int SETTING_COMMAND_DISTANCE_MILE = 311;
		final int SETTING_COMMAND_WIND_MILE_H = 320;
		final int SETTING_COMMAND_WIND_KM_H = 321;
		final int SETTING_COMMAND_WIND_M_S = 322;
		final int SETTING_COMMAND_WIND_KNOTS = 323;
		final int SETTING_COMMAND_WIND_BEAUFORT = 324;
		
		final int SETTING_COMMAND_TEMP_C = 330;
		final int SETTING_COMMAND_TEMP_F = 331;
		
		final int SETTING_COMMAND_PRESSURE_MB = 340;
		final int SETTING_COMMAND_PRESSURE_KV = 341;
		final int SETTING_COMMAND_PRESSURE_TORR = 342;
		final int SETTING_COMMAND_PRESSURE_KPA = 343;
		final int SETTING_COMMAND_PRESSURE_AT = 344;
		final int SETTING_COMMAND_PRESSURE_ATM = 345;
		final int SETTING_COMMAND_PRESSURE_PSI = 346;
		final int SETTING_COMMAND_PRESSURE_HPA = 347;
		
		final int SETTING_COMMAND_SENSOR_TEMP_DEVICE = 350;
		final int SETTING_COMMAND_SENSOR_TEMP_INTERNET = 351;
		
		final int SETTING_COMMAND_ALTITUDE_USE = 360;
		final int SETTING_COMMAND_ALTITUDE_NOT_USE = 361;
		
		
		
		RelativeLayout layout = null;
		
		/**
		 * Wires each unit row found by id in convertView: it scales the row, styles both texts,
		 * sets the title, registers the context menu and shows the stored unit. The lower TextView
		 * of each row is kept in a field so that applyMenuItem can change it later.
		 */
		public Labels(RootActivity activity, LinearLayout convertView) {
			Resources resources = activity.getResources(); 
			
			// One scaled-density factor is passed to every layout and text in the section, so all
			// rows scale alike.
			float scale = ScreenScale.getScaledDensity(WeatherApp.activity());
			
			// Header
			convertView.setBackgroundColor(Color.TRANSPARENT);
			
			RelativeLayout relHeader = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("header_layout"));
			applyLayoutScale(relHeader, scale);
			
			TextView textViewTitle = ((TextView) relHeader.findViewById(ResourceIds.getIdResId("item_text")));
			applyTextStyle(textViewTitle, typeFaceMetroNova, scale);				
			// The title is the units string with colons stripped and then upper-cased, unlike the
			// row titles, which keep their case.
			textViewTitle.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_units"))).toUpperCase());
			
			
			// ---------------
			// 1. Distance
			// ---------------
			RelativeLayout relLayer = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("item_layer_distance"));
			applyLayoutScale(relLayer, scale);
			
			TextView textViewUp = ((TextView) relLayer.findViewById(ResourceIds.getIdResId("item_up")));	
			applyTextStyle(textViewUp, typeFaceMetroNova, scale);
			
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_distance"))));		
			
			TextView textViewDown = ((TextView) relLayer.findViewById(ResourceIds.getIdResId("item_down")));
			applyTextStyle(textViewDown, typeFaceMetroNova, scale);
			
			// Context Menu
			activity.registerForContextMenu(relLayer);						
			// DistanceText holds this row's lower text, and applyMenuItem writes it when a
			// distance command arrives.
			setListeners(relLayer);
			DistanceText = textViewDown;		
			// Index 0 shows kilometres and 1 shows miles. Any other stored value matches no case
			// and leaves the lower text as the layout set it.
			final int selectedDistance = SettingsStore.getDist(activity);
			switch (selectedDistance) {
				case 0:
					DistanceText.setText(ResourceIds.resolveString("settings_distance_km"));
					break;
				case 1:
					DistanceText.setText(ResourceIds.resolveString("settings_distance_ml"));
					break;
			}
			
			
			// ----------
			// 2. Wind
			// ----------
			relLayer = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("item_layer_wind"));
			applyLayoutScale(relLayer, scale);			
						    	
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	
			applyTextStyle(textViewUp, typeFaceMetroNova, scale);
			
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_wind"))));		
	    	
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			applyTextStyle(textViewDown, typeFaceMetroNova, scale);
			
			// Context Menu
			activity.registerForContextMenu(relLayer);
			setListeners(relLayer);
			WindText = textViewDown;			
			// Wind indices: 0 m/s, 1 km/h, 2 mph, 3 knots, 4 Beaufort. These labels go through
			// localizedResId, while distance and temperature go through ResourceIds.resolveString.
			final int selectedWindSpeed = SettingsStore.getWindSpeed(activity);		
			switch (selectedWindSpeed) {
				case 0:
					WindText.setText(localizedResId("settings_wind_ms"));
					break;
				case 1:
					WindText.setText(localizedResId("settings_wind_kmh"));
					break;
				case 2:
					WindText.setText(localizedResId("settings_wind_mph"));
					break;
				case 3:
					WindText.setText(localizedResId("settings_wind_knots"));
					break;
				case 4:
					WindText.setText(localizedResId("settings_wind_beaufort"));
					break;
			}
			
			
			// ----------------
			// 3. Temperature
			// ----------------
			relLayer = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("item_layer_temperature"));
			applyLayoutScale(relLayer, scale);
			
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	
			applyTextStyle(textViewUp, typeFaceMetroNova, scale);
			
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_temperature_h"))));		
	    	
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			applyTextStyle(textViewDown, typeFaceMetroNova, scale);
			
			// Context Menu
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			TempText = textViewDown;
			// Temperature indices: 0 Celsius, 1 Fahrenheit.
			final int selectedTemp = SettingsStore.getTemp(activity);
			switch (selectedTemp) {
				case 0:
					TempText.setText(ResourceIds.resolveString("settings_temperature_c"));
					break;
				case 1:
					TempText.setText(ResourceIds.resolveString("settings_temperature_f"));
					break;
			}
			
			
			// ----------------
			// 4. Pressure
			// ----------------
			relLayer = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("item_layer_pressure"));
			applyLayoutScale(relLayer, scale);
			
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	
			applyTextStyle(textViewUp, typeFaceMetroNova, scale);
			
			// Only the pressure title is passed through toTitleCase after its colons are stripped.
			textViewUp.setText(WeatherUtils.toTitleCase(stripColons(resources.getString(ResourceIds.getStringResId(activity, "setting_pressure_header")))));		
	    	
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			applyTextStyle(textViewDown, typeFaceMetroNova, scale);
			
			// Context Menu
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			PressText = textViewDown;
			// Pressure indices: 0 torr, 1 mb, 2 kPa, 3 at, 4 atm, 5 psi, 6 kv, 7 hPa. The order is
			// not the order of the SETTING_COMMAND_PRESSURE numbers.
			final int selectedPressure = SettingsStore.getPressure(activity);
			switch (selectedPressure) {
				case 0:
					PressText.setText(localizedResId("settings_pressure_torr"));
					break;
				case 1:
					PressText.setText(localizedResId("settings_pressure_mb"));
					break;
				case 2:
					PressText.setText(localizedResId("settings_pressure_kpa"));
					break;
				case 3:
					PressText.setText(localizedResId("settings_pressure_at"));
					break;
				case 4:
					PressText.setText(localizedResId("settings_pressure_atm"));
					break;
				case 5:
					PressText.setText(localizedResId("settings_pressure_psi"));
					break;
				case 6:
					PressText.setText(localizedResId("settings_pressure_kv"));
					break;
				case 7:
					PressText.setText(localizedResId("settings_pressure_hpa"));
					break;
			}
			
			
			// ----------------
			// 5. Sensor
			// ----------------
			relLayer = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("item_layer_sensor"));
			applyLayoutScale(relLayer, scale);
			
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	
			applyTextStyle(textViewUp, typeFaceMetroNova, scale);
			
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "setting_sensor_pressure"))));		
	    	
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			applyTextStyle(textViewDown, typeFaceMetroNova, scale);
			
			// Context Menu
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			SensorText = textViewDown;
			// Sensor index 0 reads pressure from the device and index 1 from the internet source.
			final int selectedSensorTemp = SettingsStore.getSensor(activity);
			switch (selectedSensorTemp) {
				case 0:
					SensorText.setText(ResourceIds.resolveString("setting_sensor_pressure_device"));
					break;
				case 1:
					SensorText.setText(ResourceIds.resolveString("setting_sensor_pressure_meteo"));
					break;
			}
			
			// Hide the sensor item if the device has no pressure sensor
			SensorManager mSensorManager = (SensorManager) WeatherApp.activity().getSystemService(Context.SENSOR_SERVICE);
			// getDefaultSensor returns null when the device has no sensor of the requested type,
			// and that null is what the next check tests.
			Sensor mPressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
			
			// The row is still fully wired before it is hidden, so its text fields are set even on
			// devices without a pressure sensor.
			if (mPressureSensor == null) 
				relLayer.setVisibility(View.GONE);
			
			
			// ----------------
			// 6. Altitude
			// ----------------
			relLayer = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("item_layer_alt"));
			applyLayoutScale(relLayer, scale);
			
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	
			applyTextStyle(textViewUp, typeFaceMetroNova, scale);
			
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "setting_pressure_altitude"))));		
	    	
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			applyTextStyle(textViewDown, typeFaceMetroNova, scale);
			
			// Context Menu
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			AltText = textViewDown;
			// Altitude index 0 means altitude is used and 1 means it is not.
			final int selectedAltitude = SettingsStore.getAlt(activity);		
			switch (selectedAltitude) {
				case 0:
					AltText.setText(ResourceIds.resolveString("setting_pressure_altitude_use"));
					break;
				case 1:
					AltText.setText(ResourceIds.resolveString("setting_pressure_altitude_not_use"));
					break;
			}
			
		}
		
		/**
		 * Builds only the section header from the RelativeLayout and stores it in layout. None of
		 * the row text fields are set here, so refresh() must run before applyMenuItem can write
		 * to them.
		 */
		public Labels(RootActivity activity, RelativeLayout convertView) {
			Resources resources = activity.getResources(); 
			float scale = ScreenScale.getScaledDensity(WeatherApp.activity());
			
			// Header
			convertView.setBackgroundColor(Color.TRANSPARENT);
			
			layout = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("header_layout"));
			applyLayoutScale(layout, scale);
			
			TextView textViewTitle = ((TextView) layout.findViewById(ResourceIds.getIdResId("item_text")));
			applyTextStyle(textViewTitle, typeFaceMetroNova, scale);				
			textViewTitle.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_units"))).toUpperCase());
						
			// A tap on the header selects list item 0. Any exception from selectListItem is caught
			// and dropped, so a failed selection leaves the screen unchanged.
			layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						selectListItem(0, v);
						
					} catch(Exception e) {}
				}
			});
		}
		
		/**
		 * Rebuilds every row from the shared layouts list and re-reads each stored unit, pointing
		 * the text fields at those rows. It returns without doing anything if no activity is
		 * available.
		 */
		public void refresh() {					
			final RootActivity activity = WeatherApp.activity();
			if (activity == null) return;
		
			Resources resources = activity.getResources();
			
			RelativeLayout relLayer = null;
			TextView textViewUp = null;
			TextView textViewDown = null;
			
			// 1. Temperature
			relLayer = layouts.get(0);
			// Each row is reset to a transparent background and made visible, so a highlight or a
			// hidden state left from an earlier pass does not carry over.
			relLayer.setBackgroundColor(Color.TRANSPARENT);
			relLayer.setVisibility(View.VISIBLE);
			
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	    	
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_temperature_h"))));		
			
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			
			TempText = textViewDown;			
			
			// Show the selected temperature unit
			final int selectedTemp = SettingsStore.getTemp(activity);		
			switch (selectedTemp) {
				case 0:
					TempText.setText(ResourceIds.resolveString("settings_temperature_c"));
					break;
				case 1:
					TempText.setText(ResourceIds.resolveString("settings_temperature_f"));
					break;
			}
			
			// 2. Distance
			relLayer = layouts.get(1);
			relLayer.setBackgroundColor(Color.TRANSPARENT);
			relLayer.setVisibility(View.VISIBLE);
			
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	    	
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_distance"))));		
			
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			
			DistanceText = textViewDown;
			final int selectedDistance = SettingsStore.getDist(activity);
			switch (selectedDistance) {
				case 0:
					DistanceText.setText(ResourceIds.resolveString("settings_distance_km"));
					break;
				case 1:
					DistanceText.setText(ResourceIds.resolveString("settings_distance_ml"));
					break;
			}
			
			
			// 3. Wind
			relLayer = layouts.get(2);
			relLayer.setBackgroundColor(Color.TRANSPARENT);
			relLayer.setVisibility(View.VISIBLE);
			
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	    	
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_wind"))));		
			
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			
			WindText = textViewDown;	
			final int selectedWindSpeed = SettingsStore.getWindSpeed(activity);		
			switch (selectedWindSpeed) {
				case 0:
					WindText.setText(localizedResId("settings_wind_ms"));
					break;
				case 1:
					WindText.setText(localizedResId("settings_wind_kmh"));
					break;
				case 2:
					WindText.setText(localizedResId("settings_wind_mph"));
					break;
				case 3:
					WindText.setText(localizedResId("settings_wind_knots"));
					break;
				case 4:
					WindText.setText(localizedResId("settings_wind_beaufort"));
					break;
			}
			
			
			// 4. Pressure
			relLayer = layouts.get(3);
			relLayer.setBackgroundColor(Color.TRANSPARENT);
			relLayer.setVisibility(View.VISIBLE);
			
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	    	
			textViewUp.setText(WeatherUtils.toTitleCase(stripColons(resources.getString(ResourceIds.getStringResId(activity, "setting_pressure_header")))));		
			
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			
			PressText = textViewDown;
			final int selectedPressure = SettingsStore.getPressure(activity);
			switch (selectedPressure) {
				case 0:
					PressText.setText(localizedResId("settings_pressure_torr"));
					break;
				case 1:
					PressText.setText(localizedResId("settings_pressure_mb"));
					break;
				case 2:
					PressText.setText(localizedResId("settings_pressure_kpa"));
					break;
				case 3:
					PressText.setText(localizedResId("settings_pressure_at"));
					break;
				case 4:
					PressText.setText(localizedResId("settings_pressure_atm"));
					break;
				case 5:
					PressText.setText(localizedResId("settings_pressure_psi"));
					break;
				case 6:
					PressText.setText(localizedResId("settings_pressure_kv"));
					break;
				case 7:
					PressText.setText(localizedResId("settings_pressure_hpa"));
					break;					
			}
			
			// 5. Sensor
			relLayer = layouts.get(4);
			// Becomes visible here and may be hidden again below, so every refresh decides the
			// sensor row's visibility anew.
			relLayer.setBackgroundColor(Color.TRANSPARENT);
			relLayer.setVisibility(View.VISIBLE);
			
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	    	
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "setting_sensor_pressure"))));		
			
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			
			SensorText = textViewDown;			
			final int selectedSensor = SettingsStore.getSensor(activity);
			switch (selectedSensor) {
				case 0:
					SensorText.setText(ResourceIds.resolveString("setting_sensor_pressure_device"));
					break;
				case 1:
					SensorText.setText(ResourceIds.resolveString("setting_sensor_pressure_meteo"));
					break;		
			}
			
			
			// Hide the sensor item and its image if the device has no pressure sensor
			SensorManager mSensorManager = (SensorManager) WeatherApp.activity().getSystemService(Context.SENSOR_SERVICE);
			Sensor mPressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
			
			// When there is no pressure sensor, both the row and the image at position 4 are
			// hidden. images must hold at least five entries for this branch.
			if (mPressureSensor == null) {
				images.get(4).setVisibility(View.GONE);
				relLayer.setVisibility(View.GONE);
			}
				
			
			// 6. Altitude
			relLayer = layouts.get(5);
			relLayer.setBackgroundColor(Color.TRANSPARENT);
			relLayer.setVisibility(View.VISIBLE);
			
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	    	
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "setting_pressure_altitude"))));		
			
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			
			AltText = textViewDown;
			final int selectedAltitude = SettingsStore.getAlt(activity);		
			switch (selectedAltitude) {
				case 0:
					AltText.setText(ResourceIds.resolveString("setting_pressure_altitude_use"));
					break;
				case 1:
					AltText.setText(ResourceIds.resolveString("setting_pressure_altitude_not_use"));
					break;
			}
		}

		/**
		 * Handles a chosen context-menu command. Example: 321 shows the km/h label, stores wind
		 * index 1 and then calls DataUpdateLauncher.updateAll. The text field for that row must
		 * already be set by a constructor or by refresh().
		 */
		public void applyMenuItem(int item, RootActivity context) {			
			// Runs before the switch, so it also runs for a command number that matches no case.
			hideLabels(context);
			
			switch (item) {
				case SETTING_COMMAND_DISTANCE_KM:
					DistanceText.setText(ResourceIds.resolveString("settings_distance_km"));					
					SettingsStore.setDist(context, 0);
				break;
				case SETTING_COMMAND_DISTANCE_MILE:
					DistanceText.setText(ResourceIds.resolveString("settings_distance_ml"));
					SettingsStore.setDist(context, 1);
				break;
				case SETTING_COMMAND_WIND_MILE_H:
					WindText.setText(localizedResId("settings_wind_mph"));
					SettingsStore.setWindSpeed(context, 2);
				break;
				case SETTING_COMMAND_WIND_KM_H:
					WindText.setText(localizedResId("settings_wind_kmh"));
					SettingsStore.setWindSpeed(context, 1);
				break;
				case SETTING_COMMAND_WIND_M_S:
					WindText.setText(localizedResId("settings_wind_ms"));
					SettingsStore.setWindSpeed(context, 0);
				break;
				case SETTING_COMMAND_WIND_KNOTS:
					WindText.setText(localizedResId("settings_wind_knots"));
					SettingsStore.setWindSpeed(context, 3);
				break;
				case SETTING_COMMAND_WIND_BEAUFORT:
					WindText.setText(localizedResId("settings_wind_beaufort"));
					SettingsStore.setWindSpeed(context, 4);
				break;				
				case SETTING_COMMAND_TEMP_C:
					TempText.setText(ResourceIds.resolveString("settings_temperature_c"));
					SettingsStore.setTemp(context, 0);						
				break;
				case SETTING_COMMAND_TEMP_F:
					TempText.setText(ResourceIds.resolveString("settings_temperature_f"));
					SettingsStore.setTemp(context, 1);
				break;				
				// Command and stored index differ. For example, 340 (mb) stores 1, 342 (torr)
				// stores 0 and 341 (kv) stores 6, matching the index table used when the rows are
				// built.
				case SETTING_COMMAND_PRESSURE_MB:
					PressText.setText(localizedResId("settings_pressure_mb"));
					SettingsStore.setPressure(context, 1);
				break;
				case SETTING_COMMAND_PRESSURE_KV:
					PressText.setText(localizedResId("settings_pressure_kv"));
					SettingsStore.setPressure(context, 6);
				break;
				case SETTING_COMMAND_PRESSURE_TORR:
					PressText.setText(localizedResId("settings_pressure_torr"));
					SettingsStore.setPressure(context, 0);
				break;
				case SETTING_COMMAND_PRESSURE_KPA:
					PressText.setText(localizedResId("settings_pressure_kpa"));
					SettingsStore.setPressure(context, 2);
				break;
				case SETTING_COMMAND_PRESSURE_AT:
					PressText.setText(localizedResId("settings_pressure_at"));
					SettingsStore.setPressure(context, 3);
				break;
				case SETTING_COMMAND_PRESSURE_ATM:
					PressText.setText(localizedResId("settings_pressure_atm"));
					SettingsStore.setPressure(context, 4);
				break;
				case SETTING_COMMAND_PRESSURE_PSI:
					PressText.setText(localizedResId("settings_pressure_psi"));
					SettingsStore.setPressure(context, 5);
				break;
				case SETTING_COMMAND_PRESSURE_HPA:
					PressText.setText(localizedResId("settings_pressure_hpa"));
					SettingsStore.setPressure(context, 7);
				break;
				case SETTING_COMMAND_SENSOR_TEMP_DEVICE:
					SensorText.setText(ResourceIds.resolveString("setting_sensor_pressure_device"));
					SettingsStore.setSensor(context, 0);
					// Only choosing the device source starts the pressure sensor, and only after
					// the new choice is stored.
					WeatherUtils.startPressureSensor(WeatherApp.activity());
				break;
				case SETTING_COMMAND_SENSOR_TEMP_INTERNET:
					SensorText.setText(ResourceIds.resolveString("setting_sensor_pressure_meteo"));
					SettingsStore.setSensor(context, 1);
				break;
				case SETTING_COMMAND_ALTITUDE_USE:
					AltText.setText(ResourceIds.resolveString("setting_pressure_altitude_use"));
					SettingsStore.setAlt(context, 0);
				break;
				case SETTING_COMMAND_ALTITUDE_NOT_USE:	
					AltText.setText(ResourceIds.resolveString("setting_pressure_altitude_not_use"));
					SettingsStore.setAlt(context, 1);	
				break;
				// An unknown command returns here, so neither the store nor the data update is
				// touched.
				default:
					// Unknown command: nothing to update
					return;
			}
			
			// Reached only after a known command has written its new index, so updated data is
			// fetched with the new unit already stored.
			DataUpdateLauncher.updateAll(context);
		}
	}	
	
}
