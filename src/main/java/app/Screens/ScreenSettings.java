/*
 * Builds and runs the settings screen. It has six sections: units, notification bar, graphics,
 * info, general and forecast. Each section turns stored SettingsStore values into row texts and
 * turns picks from the pop-up menu back into stored values. Each section class can be built from a
 * LinearLayout, where it finds its rows by name, or from a header RelativeLayout, whose tap calls
 * selectSection to refill the static `layouts` rows with that section's content. A row tap opens
 * ScreenSettingsContext, handleItemClick asks the sections for a menu starting at activeIndex, and
 * the picked code comes back through applyOption to every section.
 */
package app.Screens;

import ada.Addons.AdManager;
import ada.Addons.AdManager2;
import ada.Addons.DialogHelper;
import ada.Addons.FontLoader;
import ada.Addons.MyFabric;
import ada.Addons.PermissionHelper;
import ada.Addons.TextureDownloader;
import ada.Info.InfoLib;
import ada.UI.CustomTypefaceSpan;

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
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import app.AppConstants;
import app.RootActivity;
import app.ScreenNav;
import app.WeatherApp;
import app.ResourceIds;
import app.DataUpdate.DataUpdateLauncher;
import app.DataUpdate.DataUpdateService;
import app.Screens.Items.BarButtons;
import app.Screens.Items.BarButtonsCitys;
import app.Screens.Items.BarCities;
import app.Wallpaper.MyWallpaper_Service;
import app.city.CitySearch;
import app.city.LocationSettings;
import app.city.RequestHeaders;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.notification.WeatherNotifier;
import app.util.Clock;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import com.weathernowapp.premium.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A settings screen view. The static methods below find the attached instance through get(), so
 * listeners and section code can reach it without holding a reference to it.
 */
public class ScreenSettings extends BaseScreen {

	static volatile int state;
	static volatile boolean active;
	/**
	 * Shared row views for the header-tap layout. selectSection hides all of them, then the chosen
	 * section writes its rows from index 0 upward, so what a slot shows depends on which section
	 * filled it last. The section code here only reads entries by index, so an index at or beyond
	 * the list's size throws.
	 */
	static volatile ArrayList<RelativeLayout> layouts = new ArrayList<RelativeLayout>(10);
	/**
	 * Images beside the shared rows. LabelViews.refresh hides entry 4 together with the pressure
	 * sensor row when the device has no such sensor.
	 */
	static volatile ArrayList<ImageView> icons = new ArrayList<ImageView>(10);
	Typeface typeFace = null;
	/**
	 * Holds the general section, which also keeps the row-id fields that its buildOptionMenu
	 * compares with a tapped row.
	 */
	AddSection labelAdder = null;

    /**
     * Index of the section whose header was tapped last: 0 units, 1 bar, 2 graphics, 3 info, 4
     * general, 5 forecast. handleItemClick offers a tapped row to this section first, and
     * refreshBar only acts when it is 1.
     */
    static volatile int activeIndex;
    public static float scaleFactor;
    /**
     * Colour of a highlighted value text. highlightView uses it for the on state and plain white
     * for the off state.
     */
    static final int accentColor = Color.parseColor("#0955B3");
    /**
     * Shared by every row that setListeners wires up. A tap hands the tapped row to
     * ScreenSettingsContext.show, which opens the option pop-up for it.
     */
    static View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ScreenSettingsContext.show(v);
		}
	};
    /**
     * Highlights the row's value text as soon as the finger goes down. Returning false leaves the
     * event unconsumed, so the click listener still receives the tap and opens the pop-up.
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
     * Holds the units section, whose header shows the settings_units text. Its value texts are
     * cleared by refreshSections and its options are applied through applyOption.
     */
    LabelViews generalPanel = null;
    /**
     * Holds the notification bar section, whose header shows the settings_bar text.
     * setLocationEnabled reaches it through this field to refresh the city row.
     */
    ItemViews barSection = null;
    /**
     * Holds the graphics section. AddSection.setOptionRowVisible reaches the graphics alpha row
     * through this field, so it must be set before that call.
     */
    DistanceHolder detailViews = null;
    /**
     * Holds the info section, whose rows only open links. handleItemClick has no case for it, so
     * it never builds a pop-up menu.
     */
    InfoPanel chartViews = null;
    /**
     * Holds the forecast section, whose header shows the settings_forecast_h text.
     */
    ContextHandler contextHandler = null;

	/**
	 * Static holder for the screen's scroll view. bindScroll looks the view up by the
	 * settingScroll id on the given screen.
	 */
	public static class ScrollHolder {
		static volatile ScrollView mScrollView = null;
		static volatile int rowCount = 0;
		static volatile ArrayList<Object> al1 = new ArrayList<Object>();

		public static void bindScroll(ScreenSettings screen) {
			mScrollView = (ScrollView) screen.findViewById(ResourceIds.getIdResId("settingScroll"));
		}

		/**
		 * Returns a fixed false, so nothing in this holder reports scrolling as locked.
		 */
		public static boolean isScrollLocked() {
			return false;
		}

		/**
		 * Returns a fixed 0.5, whatever the screen size.
		 */
		public static float getScale() {
			return 0.5f;
		}
	}


	/**
	 * General section. Built from the LinearLayout, it wires the named rows in place. Built from
	 * the header RelativeLayout, it only sets up the title; its populateRows later writes the same
	 * options into the shared rows and skips the ones that do not apply. buildOptionMenu turns a
	 * tapped row into a menu of option codes, and applyOption stores the code that was picked.
	 */
	public class AddSection {

		/**
		 * Set only by the header-only constructor, which gives it the click listener that selects
		 * this section.
		 */
		RelativeLayout headerLayout = null;
		int widthPercent = 100;
		int heightPercent = 100;
		int textPercent = 100;
		int iconPercent = 100;
		TextView extraValue = null;
		/**
		 * Value texts of the rows. Each constructor or populateRows points them at a row's
		 * item_down view, and applyOption writes the new choice into them. fserviceValue is the
		 * service row, labelC the map provider, labelB the weather provider, labelA temperature
		 * data, labelb5 crimea, textView5d sound, textView6 share, textView6b alerts, textView5e
		 * live wallpaper, textView5f tracking, textView5 mobile data, textView5b rate,
		 * atmosphereValue time correction and textView2 current time.
		 */
		TextView fserviceValue = null;
		TextView atmosphereValue = null;
		TextView textView2 = null;
		TextView labelb5 = null;
		TextView textView5d = null;
		TextView textView5e = null;
		TextView textView5f = null;
		TextView textView6 = null;
		TextView textView6b = null;
		TextView textView5 = null;
		TextView textView5b = null;
		TextView labelA = null;
		TextView labelB = null;
		TextView labelC = null;
		/**
		 * applyOption and buildOptionMenu match literal numbers rather than these names. To see
		 * which row a code drives, read those two methods; for example, 570 to 575 are the six
		 * rate choices there.
		 */
		final int ENTRY_PRIMARY = 500;
		final int ENTRY_SECONDARY = 501;
		final int ENTRY_FSERIVICE = 510;
		final int ENTRY_FSERIVICEB = 511;
		final int ENTRY_WIDGETS_PROVIDER = 520;
		final int ENTRY_WIDGETS_PROVIDERB = 521;
		final int ENTRY_CITY_PROVIDER = 530;
		final int ENTRY_CITY_PROVIDERB = 531;
		final int ENTRY_WEATHER_PROVIDER = 540;
		final int ENTRY_WEATHER_PROVIDERB = 541;
		final int ENTRY_TEMPERATURE_PROVIDER = 550;
		final int ENTRY_TEMPERATURE_PROVIDERB = 551;
		final int ENTRY_CRIMEA_SHOBLIEM = 560;
		final int ENTRY_CRIMEA_SHOBLIEMB = 561;
		final int ENTRY_SOUND = 570;
		final int ENTRY_SOUNDB = 571;
		final int ENTRY_WALLPAPER = 572;
		final int ENTRY_WALLPAPERIMG = 573;
		final int ENTRY_WALLPAPERB = 574;
		final int ENTRY_WALLPAPERIMGB = 575;
		final int ENTRY_TIME_PROVIDER = 580;
		final int ENTRY_TIME_PROVIDERB = 581;
		final int ENTRY_SHARE = 800;
		final int ENTRY_SHAREB = 801;
		final int ENTRY_MOBILE = 810;
		final int ENTRY_MOBILEB = 811;
		final int ENTRY_RATE = 820;
		final int ENTRY_RATEB = 821;
		final int ENTRY_CURRENT_TIME = 830;
		final int ENTRY_CURRENT_TIMEB = 831;
		final int ENTRY_DOWNLOAD_EU = 840;
		final int ENTRY_DOWNLOAD_EUB = 841;
		final int ENTRY_TRACKING = 850;
		final int ENTRY_TRACKINGB = 851;
		/**
		 * Time at which the current run of header taps started, in Clock.now units. It is 0 before
		 * the first tap.
		 */
		long lastTapTime = 0;
		/**
		 * Taps counted since lastTapTime. The sixth tap inside the window reveals the hidden
		 * service row.
		 */
		long tapCount = 0;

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

        int firstMenuItemId;
        int secondMenuItemId;
        int iconResId;
        int hintResId;
        int thirdMenuItemId;
        int colorResId;
        int fourthMenuItemId;


		/**
		 * Turns every value text of this section back to white. It runs before a new row is
		 * highlighted or an option is applied. Fields that were never assigned are null, and
		 * highlightView skips them.
		 */
		public void resetAll(Context context) {
			ScreenSettings.highlightView(atmosphereValue, false);
			ScreenSettings.highlightView(textView2, false);
			ScreenSettings.highlightView(labelb5, false);
			ScreenSettings.highlightView(textView5d, false);
			ScreenSettings.highlightView(textView5e, false);
			ScreenSettings.highlightView(textView5f, false);
			ScreenSettings.highlightView(textView6, false);
			ScreenSettings.highlightView(textView6b, false);
			ScreenSettings.highlightView(textView5, false);
			ScreenSettings.highlightView(textView5b, false);
			ScreenSettings.highlightView(labelA, false);
			ScreenSettings.highlightView(labelB, false);
			ScreenSettings.highlightView(fserviceValue, false);
			ScreenSettings.highlightView(labelC, false);
			ScreenSettings.highlightView(extraValue, false);
		}

		/**
		 * Shows on or off in the sound row from SettingsStore.isSound. textView5d must already
		 * point at the sound row's value text, so this runs after that row is wired.
		 */
		public void updateSoundValue(Context context) {

			boolean sound = SettingsStore.isSound(context);
			if (sound) {
				textView5d.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
			} else {
				textView5d.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
			}
		}

		/**
		 * Wires the general section's named rows in place. Every block follows the same steps:
		 * find the row by its layout id, scale it, set and scale a title taken from a string
		 * resource with colons removed, register it for the context menu, attach the shared touch
		 * and click listeners, keep its value text in a field and show the stored value. Some rows
		 * then hide themselves depending on the platform level, the locale or the presence of
		 * string resources.
		 */
		public AddSection(final RootActivity root, final LinearLayout rv) {
			Resources res = root.getResources();
			float fontScale = ScreenScale.getScaledDensity(WeatherApp.activity());


			RelativeLayout layoutHeader = null;

			layoutHeader = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("header_layout"));
			rv.setBackgroundColor(Color.TRANSPARENT);
			ScreenScale.scaleRelativeLayout(layoutHeader, fontScale);
			TextView textViewHeader = null;
			textViewHeader = (TextView) layoutHeader.findViewById(ResourceIds.getIdResId("item_text"));
			ScreenScale.applyFontAndScale(textViewHeader, typeFace, fontScale);
			String string1 = res.getString(ResourceIds.getStringResId(root, "settings_header_lwp"));
			string1 = stripColons(string1);
			textViewHeader.setText(string1.toUpperCase());

			// Several quick taps on the header reveal the hidden service row
			layoutHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Clock.now gives the time of this tap. When more than 5 of its units have
						// passed since lastTapTime, the run starts over with this tap as its
						// first.
						long t = Clock.now();
						long dt = t - lastTapTime;
						if (dt > 5) {
							lastTapTime = t;
							tapCount = 0;
						}
						// tapCount passes 5 on the sixth tap of a run, for example six taps that
						// all fall within 5 units of the first one. The counter is then reset, so
						// another full run is needed to trigger again.
						tapCount++;
						if (tapCount > 5) {
							lastTapTime = t;
							tapCount = 0;
							ScreenSettings s = ScreenSettings.get();
							if (s != null) {
								// The service row is reached two levels up from its value text and
								// made visible, even when the setup below hid it because of the
								// platform level or the visibility flag.
								if (s != null && s.labelAdder != null && s.labelAdder.fserviceValue != null) {
									((View) ((View) s.labelAdder.fserviceValue.getParent()).getParent()).setVisibility(View.VISIBLE);
								}
							}
						}
					} catch (Exception e1) {
					}

				}
			});


			RelativeLayout layer1 = null;
			RelativeLayout layer1Header = null;
			TextView textView1 = null;
			TextView textView1b = null;
			String string = null;
			SettingsStore.isForegroundServiceVisible(root);

			// Foreground service row. It shows on or off according to
			// SettingsStore.isForegroundService.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_service"));
			ScreenScale.scaleRelativeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "fservice"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			fserviceValue = textView1b;
			boolean fservice = (SettingsStore.isForegroundService(root));

			if (fservice) {
				textView1b.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
			} else {
				textView1b.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
			}
			// The row is hidden below Android N (API 24) and whenever isForegroundServiceVisible
			// is false. Only the header tap run above can show it again.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				layer1.setVisibility(View.GONE);
			}
			if (!SettingsStore.isForegroundServiceVisible(root)) layer1.setVisibility(View.GONE);

			// Map provider row. Codes 0 and 1 pick its label, and the same switch shows the
			// graphics section's alpha row only for code 1, through setOptionRowVisible. Any other
			// code leaves the label as the layout set it and leaves the alpha row alone.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_map_provider"));
			ScreenScale.scaleRelativeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_map_provider"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			labelC = textView1b;
			int provider = SettingsStore.getMapProvider(root);

			switch (provider) {
				case 0: {
					labelC.setText(ResourceIds.getStringResId("settings_map_provider_windy"));
					setOptionRowVisible(false);
				}
				break;
				case 1: {
					labelC.setText(ResourceIds.getStringResId("settings_map_provider_old"));
					setOptionRowVisible(true);
				}
				break;
			}
			// When WeatherUtils.isDeviceIdle is true the map provider row is hidden, although its
			// value and the alpha row choice were still applied above.
			if (WeatherUtils.isDeviceIdle()) layer1.setVisibility(View.GONE);

			// Weather provider row, titled from wp_title. How it reacts to a tap depends on string
			// resources: with selector_alert present it opens the update dialog instead of a menu;
			// otherwise, when the version flag is available and InfoLib.isVersion is false, it
			// opens the buy dialog; only in the remaining case does it get the context menu and
			// the shared listeners.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_provider"));
			ScreenScale.scaleRelativeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "wp_title"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView1b, typeFace, fontScale);
			// A resource id of 0 is treated as the resource being absent, here and in the other
			// presence checks in this file.
			if (ResourceIds.getStringResId(root, "selector_alert") != 0) {
				layer1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click normally arrives on the main thread. If it does not, the
						// dialog call is posted to the main looper, because Android dialogs must
						// be shown from the UI thread.
						if (Looper.getMainLooper().equals(Looper.myLooper())) {
							showWallpaperDialog();
						} else {
							Handler mainHandler = new Handler(Looper.getMainLooper());

							Runnable run = new Runnable() {
								@Override
								public void run() {
									showWallpaperDialog();
								}
							};
							mainHandler.post(run);
						}
					}
				});
			} else {
				boolean f = false;
				// The flag becomes true only when the version flag resource exists and the InfoLib
				// check fails. In that case the row leads to the purchase dialog and never gets
				// the context menu.
				if (WeatherUtils.isFlagAvailable("version", root) && !InfoLib.isVersion(root)) f = true;

				if (!f) {
					root.registerForContextMenu(layer1);
					setListeners(layer1);
				} else {
					layer1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (Looper.getMainLooper().equals(Looper.myLooper())) {
								AdManager2.showBuyDialog((Activity) WeatherApp.activity());
							} else {
								Handler mainHandler = new Handler(Looper.getMainLooper());

								Runnable run = new Runnable() {
									@Override
									public void run() {
										AdManager2.showBuyDialog((Activity) WeatherApp.activity());
									}
								};
								mainHandler.post(run);
							}
						}
					});
				}
			}
			labelB = textView1b;
			// Provider codes 0 and 1 show weather_custom or weather_bit. Any other code leaves the
			// layout's text.
			provider = SettingsStore.getWeatherProvider(root);

			switch (provider) {
				case 0: {
					labelB.setText(ResourceIds.getStringResId("weather_custom"));
				}
				break;
				case 1: {
					labelB.setText(ResourceIds.getStringResId("weather_bit"));
				}
				break;
			}
			// Without a selector string resource the row is hidden, whatever tap behaviour was set
			// above.
			if (ResourceIds.getStringResId(root, "selector") == 0) layer1.setVisibility(View.GONE);

			// Temperature data row. Codes 0 and 1 from getTempProvider choose between its two
			// labels.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_temperature_provider"));
			ScreenScale.scaleRelativeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_temperature_data"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			labelA = textView1b;
			provider = SettingsStore.getTempProvider(root);
			switch (provider) {
				case 0: {
					labelA.setText(ResourceIds.getStringResId("settings_temperature_data_station"));
				}
				break;
				case 1: {
					labelA.setText(ResourceIds.getStringResId("settings_temperature_data_48"));
				}
				break;
			}


			// Crimea row. Codes 0 and 1 from getCrimea choose between its two labels.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_crimea"));
			ScreenScale.scaleRelativeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_crimea"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			labelb5 = textView1b;
			provider = SettingsStore.getCrimea(root);

			switch (provider) {
				case 0: {
					labelb5.setText(ResourceIds.getStringResId("settings_crimea_russia"));
				}
				break;
				case 1: {
					labelb5.setText(ResourceIds.getStringResId("settings_crimea_ukraine"));
				}
				break;
			}
			// The row is shown only when WeatherUtils.isRussianLocale is true.
			if (!WeatherUtils.isRussianLocale()) layer1.setVisibility(View.GONE);


			// Sound row. Its label comes from updateSoundValue, which needs textView5d to be set
			// first.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_sound"));
			ScreenScale.scaleRelativeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_sound"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			textView5d = textView1b;
			updateSoundValue(root);

			// Share row. updateShareValue writes either setting_share_on or setting_share_off into
			// it.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_share"));
			ScreenScale.scaleRelativeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "setting_share_header"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			textView6 = textView1b;
			updateShareValue(root);


			// Alerts row. Its title is not taken from a resource. It is a fixed Russian text when
			// the default locale's language is ru and a fixed English text otherwise.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_alerts"));

			ScreenScale.scaleRelativeLayout(layer1, fontScale);

			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView1, typeFace, fontScale);

            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage();
            if(lang.equalsIgnoreCase("ru")) {
                textView1.setText("Оповещение о погоде США и Канады");
            }else {
                textView1.setText("Weather alerts for USA & Canada only");
            }

			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			textView6b = textView1b;
			updateAlertsValue(root);

			// The alerts row is hidden when a noalerts string resource exists.
			if (ResourceIds.getStringResId(root, "noalerts") != 0) layer1.setVisibility(View.GONE);


			// Live wallpaper row. refreshWallpaperStatus asks the system for the current wallpaper
			// to decide between on and off; no stored setting is read.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_wallpaper"));
			ScreenScale.scaleRelativeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_livewallpaper"));
			string = stripColons(string);
			textView1.setText(string);

			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			textView5e = textView1b;
			refreshWallpaperStatus(root);


			// The row stays visible only when the enablewallpaper string resource is non-empty.
			String url = root.getResources().getString(ResourceIds.getStringResId(root, "enablewallpaper"));
			if (url == null || url.equalsIgnoreCase("")) layer1.setVisibility(View.GONE);


			// Location tracking row. refreshAtmosphereLabel shows on only when getTracking returns
			// 1.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_tracking"));
			ScreenScale.scaleRelativeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_header_tracking"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			textView5f = textView1b;
			refreshAtmosphereLabel(root);

			// Mobile data row. Codes 0 and 1 choose the wifi or the cell label.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_mobile"));
			ScreenScale.scaleRelativeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_mobile_h"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			textView5 = textView1b;
			provider = SettingsStore.getMobile(root);

			switch (provider) {
				case 0: {
					textView5.setText(ResourceIds.getStringResId("settings_mobile_wifi"));
				}
				break;
				case 1: {
					textView5.setText(ResourceIds.getStringResId("settings_mobile_cell"));
				}
				break;
			}

			// The row is hidden when the wifi_seting_enable string is null or empty.
			String wifiOnly = root.getResources().getString(ResourceIds.getStringResId(root, "wifi_seting_enable"));
			if (wifiOnly == null || wifiOnly.equalsIgnoreCase("")) layer1.setVisibility(View.GONE);

			// Rate row. Stored codes 0 to 5 map to the labels settings_rate_1, _2, _3, _4, _6 and
			// _5 in that order, so code 4 shows settings_rate_6 and code 5 shows settings_rate_5.
			// buildOptionMenu and applyOption use the same pairing.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_rate"));
			ScreenScale.scaleRelativeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_rate_h"));
			string = stripColons(string);

			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			textView5b = textView1b;

			provider = SettingsStore.getRate(root);
			switch (provider) {
				case 0: {
					textView5b.setText(ResourceIds.getStringResId("settings_rate_1"));
				}
				break;
				case 1: {
					textView5b.setText(ResourceIds.getStringResId("settings_rate_2"));
				}
				break;
				case 2: {
					textView5b.setText(ResourceIds.getStringResId("settings_rate_3"));
				}
				break;
				case 3: {
					textView5b.setText(ResourceIds.getStringResId("settings_rate_4"));
				}
				break;
				case 4: {
					textView5b.setText(ResourceIds.getStringResId("settings_rate_6"));
				}
				break;
				case 5: {
					textView5b.setText(ResourceIds.getStringResId("settings_rate_5"));
				}
				break;
			}
			// Time correction row. updateAtmosphereValue shows on only when getTimeCorrect returns
			// 1.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_timecorrect"));
			ScreenScale.scaleRelativeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_header_time_correct"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			atmosphereValue = textView1b;
			updateAtmosphereValue(root);


			// Current time row. Code 0 shows the device time label and code 1 the gmt label.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_time_current"));
			ScreenScale.scaleRelativeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_current_time"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			textView2 = textView1b;
			provider = SettingsStore.getTimeCurrent(root);

			switch (provider) {
				case 0: {
					textView2.setText(ResourceIds.getStringResId("settings_current_time_device"));
				}
				break;
				case 1: {
					textView2.setText(ResourceIds.getStringResId("settings_current_time_gmt"));
				}
				break;
			}
			// The eu row is always hidden in this layout.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_eu"));
			layer1.setVisibility(View.GONE);

		}

		/**
		 * Header-only variant used with the shared-row layout. It sets up the upper-case title,
		 * and a tap on it selects section 4, which runs populateRows. Any exception from that tap
		 * is swallowed.
		 */
		public AddSection(RootActivity root, RelativeLayout rv) {
			Resources res = root.getResources();
			float fontScale = ScreenScale.getScaledDensity(WeatherApp.activity());

			rv.setBackgroundColor(Color.TRANSPARENT);
			headerLayout = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("header_layout"));
			ScreenScale.scaleRelativeLayout(headerLayout, fontScale);
			TextView textViewHeader = (TextView) headerLayout.findViewById(ResourceIds.getIdResId("item_text"));
			ScreenScale.applyFontAndScale(textViewHeader, typeFace, fontScale);
			String string1 = res.getString(ResourceIds.getStringResId(root, "settings_header_lwp"));
			string1 = stripColons(string1);
			textViewHeader.setText(string1.toUpperCase());

			headerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						selectSection(4, v);
					} catch (Exception e1) {
					}
				}
			});
		}

		/**
		 * Shows on only when the stored time correction value is exactly 1. Any other value shows
		 * off.
		 */
		public void updateAtmosphereValue(Context context) {
			boolean autoMode = (1 == SettingsStore.getTimeCorrect(context));
			if (autoMode) {
				atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
			} else {
				atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
			}
		}



		/**
		 * Shows on or off in the alerts row from SettingsStore.isAlerts. textView6b must already
		 * be set.
		 */
		public void updateAlertsValue(Context context) {
			boolean owm = SettingsStore.isAlerts(context);
			if (owm) {
				textView6b.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
			} else {
				textView6b.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
			}
		}

		/**
		 * Shows the share row's on or off text from SettingsStore.isShare. textView6 must already
		 * be set.
		 */
		public void updateShareValue(Context context) {
			boolean owm = SettingsStore.isShare(context);
			if (owm) {
				textView6.setText(ResourceIds.getStringResId("setting_share_on"));
			} else {
				textView6.setText(ResourceIds.getStringResId("setting_share_off"));
			}
		}

        /**
         * With flag true, opens the system live wallpaper picker with this app's wallpaper service
         * preselected. With flag false, resets the wallpaper if this app's is set. Does nothing without a root
         * activity, and all errors are swallowed.
         */
        public void setLiveWallpaper(boolean flag) {

            try {
                RootActivity activity = WeatherApp.activity();
                if (activity == null) {
                    return;
                }

                if (flag) {
                    try {
                        // The intent asks the system picker to open with this app's wallpaper
                        // service preselected. Its result comes back to the activity under request
                        // code 5555.
                        Intent intent = new Intent();
                        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);

                        String packageName = activity.getPackageName();
                        String className = MyWallpaper_Service.class.getCanonicalName();
                        ComponentName component = new ComponentName(packageName, className);
                        // This extra key is the platform's documented name for the live wallpaper
                        // component passed to the picker.
                        intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", component);

                        activity.startActivityForResult(intent, 5555);
                    } catch (Exception e) {
                        // If the picker cannot be started, the row goes back to off, since
                        // applyOption had already shown on before calling here.
                        ScreenSettings activeSettings = ScreenSettings.get();
                        if (activeSettings != null) {
                            activeSettings.labelAdder.textView5e.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                        }
                    }
                } else {
                    Context appContext = activity.getApplicationContext();
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(appContext);
                    // Resets to the system default wallpaper only when this app's live wallpaper
                    // is the current one.
                    WallpaperInfo current = wallpaperManager.getWallpaperInfo();
                    if (current != null && current.getPackageName().equalsIgnoreCase(appContext.getPackageName())) {
                        wallpaperManager.clear();
                    }
                }
            } catch (Exception ignored) { }
        }


        /**
         * Reads the current live wallpaper from WallpaperManager and compares its package with
         * this app's package, ignoring case. A match shows on and returns true. No live wallpaper,
         * another package or any exception shows off and returns false. buildOptionMenu uses the
         * result to decide which menu item is marked.
         */
        public boolean refreshWallpaperStatus(Context context) {
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();

                if (wallpaperInfo != null) {
                    String wallpaperPackage = wallpaperInfo.getPackageName();
                    String appPackage = context.getPackageName();
                    if (wallpaperPackage.equalsIgnoreCase(appPackage)) {
                        textView5e.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                        return true;
                    }

                    textView5e.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    return false;
                }

                textView5e.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                return false;
            } catch (Exception e) {
                textView5e.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
            }

            return false;
        }


        /**
         * Turns location tracking on or off. Turning it on is asynchronous: tracking is stored as
         * off at once and set to on only after permission is granted, a last location exists and a
         * nearby city is found; every other outcome writes off to both the store and the row.
         * Turning it off removes the location city and refreshes what depended on it. Any
         * exception ends the call without a trace.
         */
        public void setLocationEnabled(boolean flag) {

            try {
                RootActivity activity = WeatherApp.activity();
                if (activity == null) {
                    return;
                }

                if (flag) {
                    // With no location provider enabled, the permission dialog is shown instead
                    // and nothing is stored.
                    boolean available = LocationSettings.isAnyProviderEnabled(activity);
                    if (!available) {
                        DialogHelper.showLocationPermission();
                        return;
                    }

                    SettingsStore.setTracking(activity, false);
                    // The first Runnable does the city search. The second only writes off to the
                    // store and to the row.
                    PermissionHelper.requestLocation(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The activity is read again inside the callback. Without one
                                // nothing happens, and the row keeps whatever it showed.
                                RootActivity activity = WeatherApp.activity();
                                if (activity != null) {
                                    Location currentLocation = LocationSettings.getLastLocation(activity);
                                    if (currentLocation == null) {
                                        SettingsStore.setTracking(activity, false);
                                        AddSection.this.textView5f.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                                    } else {
                                        DialogHelper.showProgressSafe("", activity.getResources()
                                                .getString(ResourceIds.getStringResId("key_wait_search")), activity);
                                        // The third argument to findNearbyCities is true. Index 0
                                        // of the result is saved as the location city (saveCity's
                                        // flag is true), then its weather is requested under the
                                        // id location with the app's timeouts. Tracking is stored
                                        // as on only after that.
                                        ArrayList<WeatherData> nearbyCities = CitySearch.findNearbyCities(activity, currentLocation, true);
                                        if (nearbyCities != null && nearbyCities.size() > 0) {
                                            WeatherData nearestCity = nearbyCities.get(0);
                                            SavedCities.saveCity(nearestCity, true, activity);
                                            CitySearch.updateCityWeather("location", activity, RequestHeaders.RequestSource.APP, AppConstants.maxTimeoutMs, AppConstants.sessionTimeoutMs);
                                            SettingsStore.setTracking(activity, true);
                                        } else {
                                            SettingsStore.setTracking(activity, false);
                                            AddSection.this.textView5f.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                                        }
                                        DialogHelper.hideProgress();
                                    }
                                }
                            } catch (Exception | OutOfMemoryError e) {
                                // The catch also covers OutOfMemoryError, so a failed search still
                                // closes the progress dialog and leaves tracking off in the store
                                // and the row.
                                try {
                                    DialogHelper.hideProgress();
                                    SettingsStore.setTracking(WeatherApp.activity(), false);
                                    AddSection.this.textView5f.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                                } catch (Exception ignored) { }

                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Whatever went wrong on this path, the stored value and the row
                                // both end up off.
                                SettingsStore.setTracking(WeatherApp.activity(), false);
                                AddSection.this.textView5f.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                            } catch (Exception e) {

                            }
                        }
                    });
                } else {
                    // The notification id is read before the location city is removed, so the
                    // check below can tell whether the notification was showing that city. Only in
                    // that case are all data refreshed and the bar section's rows updated.
                    String notificationId = SettingsStore.getNotificationId(activity);
                    SettingsStore.setTracking(activity, flag);
                    SavedCities.removeCityById("location", activity);
                    WeatherNotifier.refreshNotification(activity);
                    BarCities.refresh();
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
         * Writes the tracking row's value: on when getTracking returns 1 and off for any other
         * value. textView5f must already point at the tracking row.
         */
        public void refreshAtmosphereLabel(Context context) {
            int trackingState = SettingsStore.getTracking(context);
            if (1 == trackingState) {
                textView5f.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
            } else {
                textView5f.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
            }
        }
        /**
         * Shows a dialog with the wp_text message that cannot be cancelled by tapping outside. Its
         * positive button opens the store listing for the package named in the selector string
         * resource and reports the step through MyFabric.send. The negative button only closes it.
         * Without an activity nothing is shown, and any exception while building the dialog is
         * swallowed.
         */
        void showWallpaperDialog() {

            int style = DialogHelper.getThemeStyle();
            RootActivity activity = WeatherApp.activity();
            if (activity == null) {
                return;
            }

            try {

                Resources res = activity.getResources();
                android.app.AlertDialog.Builder e = null;
                e = new android.app.AlertDialog.Builder(activity, style);
                e.setCancelable(false).setPositiveButton(res.getString(ResourceIds.getStringResId("wp_download")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                        try {
                            Resources res = WeatherApp.activity().getResources();
                            // The package to open is read from the selector string resource at tap
                            // time, not when the dialog is built.
                            String pack = res.getString(ResourceIds.getStringResId(WeatherApp.activity(), "selector"));
                            WeatherUtils.openStoreListing(WeatherApp.activity(), pack, true);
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

                AlertDialog alertBox = e.create();

                if (alertBox.isShowing()) {

                    alertBox.dismiss();

                }

                alertBox.show();

            } catch (Exception ex) {

            }

        }
        /**
         * Writes the general options into the shared rows for the header-tap layout. Visible rows
         * take consecutive slots from 0. A hidden row does not advance rowCount, so the next
         * option reuses its slot and makes it visible again. Each ...ItemId field gets the slot
         * number, or 100 when hidden, and at the end the slots are turned into item_layer_N view
         * ids. Example with every row shown: map 0, provider 1, tracking 2, crimea 3, sound 4,
         * alerts 5, wallpaper 6, share 7, rate 8, time correction 9, current time 10, temperature
         * 11, mobile 12, service 13.
         */
        public void populateRows() {
            RootActivity activity = WeatherApp.activity();
            if (activity == null) {
                return;
            }

            Resources resources = activity.getResources();

            int rowCount = 0;

            // Only mapProviderItemId is reset here. Every other position is assigned on each path
            // below, so a second call recomputes all of them.
            mapProviderItemId = 100;
            // When the device is idle the map row is skipped, and the weather provider row starts
            // at slot 0 instead of 1.
            if (!WeatherUtils.isDeviceIdle()) {
                RelativeLayout layout = layouts.get(0);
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
                labelC = down;

                int mapProvider = SettingsStore.getMapProvider(activity);
                switch (mapProvider) {
                    case 0:
                        labelC.setText(ResourceIds.getStringResId("settings_map_provider_windy"));
                        setOptionRowVisible(false);
                        break;
                    case 1:
                        labelC.setText(ResourceIds.getStringResId("settings_map_provider_old"));
                        setOptionRowVisible(true);
                        break;
                }
                // With the map row shown, the next option starts at slot 1.
                rowCount = 1;
            }

            // Weather provider row at the next slot. Whether it keeps that slot depends on the
            // selector resource, which is checked after its tap behaviour is set.
            RelativeLayout layout = layouts.get(rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "wp_title"))));
            TextView down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));
            // The same three-way tap choice as in the full constructor: the update dialog when
            // selector_alert exists, the buy dialog when the version check fails, and the context
            // menu otherwise.
            int isVersionRes = ResourceIds.getStringResId(activity, "selector_alert");

            if (isVersionRes == 0) {
                if (WeatherUtils.isFlagAvailable("version", activity) && !InfoLib.isVersion(activity)) {
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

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
            labelB = down;
            int weatherProvider = SettingsStore.getWeatherProvider(activity);
            switch (weatherProvider) {
                case 0:
                    labelB.setText(ResourceIds.getStringResId("weather_custom"));
                    break;
                case 1:
                    labelB.setText(ResourceIds.getStringResId("weather_bit"));
                    break;
            }
            // Without selector the slot stays free, and the tracking row overwrites the same view
            // next.
            if (ResourceIds.getStringResId(activity, "selector") == 0) {
                layout.setVisibility(View.GONE);
                providerItemId = 100;
            } else {
                layout.setVisibility(View.VISIBLE);
                providerItemId = rowCount;
                rowCount++;
            }
            // Tracking, sound, share, rate, time correction, current time and temperature always
            // take a slot. A visibility value of 0 is View.VISIBLE.
            layout = layouts.get(rowCount);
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
            textView5f = down;
            refreshAtmosphereLabel(activity);
            // Crimea row. Its slot is left GONE outside a Russian locale, and the sound row then
            // reuses it.
            layout = layouts.get(rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "settings_crimea"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));

            activity.registerForContextMenu(layout);

            ScreenSettings.setListeners(layout);
            labelb5 = down;
            switch (SettingsStore.getCrimea(activity)) {
                case 0:
                    labelb5.setText(ResourceIds.getStringResId("settings_crimea_russia"));
                    break;
                case 1:
                    labelb5.setText(ResourceIds.getStringResId("settings_crimea_ukraine"));
                    break;
            }
            if (!WeatherUtils.isRussianLocale()) {
                layout.setVisibility(View.GONE);
                crimeaItemId = 100;
            } else {
                layout.setVisibility(View.VISIBLE);
                crimeaItemId = rowCount;
                rowCount++;
            }
            // Sound row. It always counts, and updateSoundValue fills its label once textView5d
            // points at it.
            layout = layouts.get(rowCount);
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
            textView5d = down;
            updateSoundValue(activity);
            // Alerts row, with the same locale-based title as in the full constructor. When
            // noalerts exists its slot goes to the wallpaper row.
            layout = layouts.get(rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            TextView contextMenu = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"));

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
            textView6b = down;

            updateAlertsValue(activity);

            if (ResourceIds.getStringResId(activity, "noalerts") != 0) {

                layout.setVisibility(View.GONE);
                alertsItemId = 100;
            } else {
                layout.setVisibility(View.VISIBLE);
                alertsItemId = rowCount;
                rowCount++;
            }
            // Wallpaper row. It is kept only when enablewallpaper is non-empty, and
            // refreshWallpaperStatus reads the system state for its label.
            layout = layouts.get(rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "settings_livewallpaper"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));
            activity.registerForContextMenu(layout);
            ScreenSettings.setListeners(layout);
            textView5e = down;
            refreshWallpaperStatus(activity);
            String enableWallpaper = activity.getResources().getString(ResourceIds.getStringResId(activity, "enablewallpaper"));

            if ((enableWallpaper != null) && (!enableWallpaper.equalsIgnoreCase(""))) {
                layout.setVisibility(View.VISIBLE);
                wallpaperItemId = rowCount;
                rowCount++;
            } else {
                layout.setVisibility(View.GONE);
                wallpaperItemId = 100;
            }
            // Share row, always shown.
            layout = layouts.get(rowCount);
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
            textView6 = down;
            updateShareValue(activity);
            // Rate row, always shown, with the same code-to-label pairing as the full constructor.
            layout = layouts.get(rowCount);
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
            textView5b = down;
            switch (SettingsStore.getRate(activity)) {
                case 0:
                    textView5b.setText(ResourceIds.getStringResId("settings_rate_1"));
                    break;
                case 1:
                    textView5b.setText(ResourceIds.getStringResId("settings_rate_2"));
                    break;
                case 2:
                    textView5b.setText(ResourceIds.getStringResId("settings_rate_3"));
                    break;
                case 3:
                    textView5b.setText(ResourceIds.getStringResId("settings_rate_4"));
                    break;
                case 4:
                    textView5b.setText(ResourceIds.getStringResId("settings_rate_6"));
                    break;
                case 5:
                    textView5b.setText(ResourceIds.getStringResId("settings_rate_5"));
                    break;
            }
            // Time correction row, always shown.
            layout = layouts.get(rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.setVisibility(0);
            timeCorrectItemId = rowCount;
            rowCount++;
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "settings_header_time_correct"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));
            activity.registerForContextMenu(layout);
            ScreenSettings.setListeners(layout);
            atmosphereValue = down;
            updateAtmosphereValue(activity);
            layout = layouts.get(rowCount);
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
            textView2 = down;
            switch (SettingsStore.getTimeCurrent(activity)) {
                case 0:
                    textView2.setText(ResourceIds.getStringResId("settings_current_time_device"));
                    break;
                case 1:
                    textView2.setText(ResourceIds.getStringResId("settings_current_time_gmt"));
                    break;
            }
            // Temperature data row, always shown.
            layout = layouts.get(rowCount);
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
            labelA = down;
            int tempDataProvider = SettingsStore.getTempProvider(activity);
            switch (tempDataProvider) {
                case 0:
                    labelA.setText(ResourceIds.getStringResId("settings_temperature_data_station"));
                    break;
                case 1:
                    labelA.setText(ResourceIds.getStringResId("settings_temperature_data_48"));
                    break;
            }
            // Mobile data row. It takes the slot only when wifi_seting_enable is non-empty;
            // otherwise the service row reuses it.
            layout = layouts.get(rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "settings_mobile_h"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));

            activity.registerForContextMenu(layout);
            ScreenSettings.setListeners(layout);
            textView5 = down;
            switch (SettingsStore.getMobile(activity)) {
                case 0:
                    textView5.setText(ResourceIds.getStringResId("settings_mobile_wifi"));
                    break;
                case 1:
                    textView5.setText(ResourceIds.getStringResId("settings_mobile_cell"));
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

            // The service row is placed last, and rowCount is not advanced after it because
            // nothing else follows.
            SettingsStore.isForegroundServiceVisible(activity);
            layout = layouts.get(rowCount);
            layout.setBackgroundColor(Color.TRANSPARENT);
            ((TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_up"))).setText(ScreenSettings.stripColons(resources
                    .getString(ResourceIds.getStringResId(activity, "fservice"))));
            down = (TextView) layout.findViewById(ResourceIds
                    .getIdResId("item_down"));
            activity.registerForContextMenu(layout);
            ScreenSettings.setListeners(layout);
            fserviceValue = down;
            boolean foregroundEnabled = SettingsStore.isForegroundService(activity);
            if (foregroundEnabled) {
                fserviceValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
            } else {
                fserviceValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
            }

            // The row shows from Android N up and only while isForegroundServiceVisible is true.
            // Otherwise its id stays 100 and no tap can reach its menu by position.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && SettingsStore.isForegroundServiceVisible(activity)) {
                layout.setVisibility(View.VISIBLE);
                fserviceItemId = rowCount;
            } else {
                layout.setVisibility(View.GONE);
                fserviceItemId = 100;
            }

            // Turn the row positions into the view ids of the matching layers.
            if (fserviceItemId != 100) {
                // For example, soundItemId 4 becomes the id of item_layer_4, which buildOptionMenu
                // then compares with the tapped row's id.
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

        /**
         * Shows or hides the graphics section's alpha row. It works through the screen found by
         * get() and does nothing when the screen, its graphics section or the alpha value text is
         * missing. That is the case, for example, when the graphics section was built from its
         * header and refresh has not yet set alphaValue.
         */
        public void setOptionRowVisible(boolean visible) {
            ScreenSettings screen = get();
            if (screen == null || screen.detailViews == null
                    || screen.detailViews.alphaValue == null)
                return;
            int visibility = visible ? View.VISIBLE : View.GONE;
            // The option row is the grandparent of its value view.
            View row = (View) ((View) screen.detailViews.alphaValue.getParent()).getParent();
            row.setVisibility(visibility);
        }

        /**
         * Stores and shows the option code picked from a general-section menu. Codes from other
         * sections fall through the switch and only have their highlight cleared by resetAll.
         * Pairs: 810/811 current time, 820/821 weather provider, 830/831 service, 800/801 time
         * correction, 510/511 sound, 500/501 crimea, 530/531 wallpaper, 520/521 tracking, 540/541
         * share, 550/551 alerts, 560/561 mobile, 570 to 575 rate, 580/581 temperature data,
         * 840/841 map provider.
         */
        public void applyOption(int paramInt, RootActivity paramCity) {
            resetAll(paramCity);

            switch (paramInt) {
                // Changing the time source also runs DataUpdateLauncher.updateAll, as does
                // changing the time correction below.
                case 810:
                    textView2.setText(ResourceIds.getStringResId("settings_current_time_device"));
                    SettingsStore.setTimeCurrent(paramCity, 0);
                    DataUpdateLauncher.updateAll(paramCity);
                    break;
                case 811:
                    textView2.setText(ResourceIds.getStringResId("settings_current_time_gmt"));
                    SettingsStore.setTimeCurrent(paramCity, 1);
                    DataUpdateLauncher.updateAll(paramCity);
                    break;

                case 820:
                    // The city buttons are refreshed only when the provider actually changes. With
                    // provider 1 stored, picking 820 stores 0 and refreshes them. With 0 already
                    // stored, it only rewrites the label.
                    boolean bl = false;
                    if (SettingsStore.getWeatherProvider(paramCity) == 1) {
                        bl = true;
                    }
                    labelB.setText(ResourceIds.getStringResId("weather_custom"));
                    SettingsStore.setWeatherProvider(paramCity, 0);
                    if (bl) {
                        BarButtonsCitys.updateAllCities();
                    }
                    break;

                case 821:
                    boolean bl2 = false;
                    if (SettingsStore.getWeatherProvider(paramCity) == 0) {
                        bl2 = true;
                    }
                    labelB.setText(ResourceIds.getStringResId("weather_bit"));
                    SettingsStore.setWeatherProvider(paramCity, 1);
                    if (bl2) {
                        BarButtonsCitys.updateAllCities();
                    }
                    break;


                case 830:
                    // The data service is restarted with the new flag before the flag is stored.
                    fserviceValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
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
                    SettingsStore.setTimeCorrect(paramCity, false);
                    DataUpdateLauncher.updateAll(paramCity);
                    break;
                case 801:
                    atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    SettingsStore.setTimeCorrect(paramCity, true);
                    DataUpdateLauncher.updateAll(paramCity);
                    break;


                case 510:
                    textView5d.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    SettingsStore.setSound(paramCity, false);
                    break;
                case 511:
                    textView5d.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    SettingsStore.setSound(paramCity, true);
                    break;

                case 500:
                    labelb5.setText(ResourceIds.getStringResId("settings_crimea_russia"));
                    SettingsStore.setCrimea(paramCity, 0);
                    break;
                case 501:
                    labelb5.setText(ResourceIds.getStringResId("settings_crimea_ukraine"));
                    SettingsStore.setCrimea(paramCity, 1);
                    break;

                // The wallpaper label changes at once, but the real state lies with the system.
                // With 531 the picker opens and updateAtmosphereText rereads the state later. With
                // 530 the wallpaper is cleared only when it is this app's.
                case 530:
                    textView5e.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    setLiveWallpaper(false);
                    break;
                case 531:
                    textView5e.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    setLiveWallpaper(true);
                    break;

                // Tracking shows on at once. setLocationEnabled(true) writes off again if the
                // permission, the location or the city search fails.
                case 520:
                    textView5f.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    setLocationEnabled(false);
                    break;
                case 521:
                    textView5f.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    setLocationEnabled(true);
                    break;

                case 540:
                    textView6.setText(ResourceIds.getStringResId("setting_share_off"));
                    SettingsStore.setShare(paramCity, false);
                    break;
                case 541:
                    textView6.setText(ResourceIds.getStringResId("setting_share_on"));
                    SettingsStore.setShare(paramCity, true);
                    break;

                case 550:
                    textView6b.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    SettingsStore.setAlerts(paramCity, false);
                    break;
                case 551:
                    textView6b.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    SettingsStore.setAlerts(paramCity, true);
                    break;

                case 560:
                    textView5.setText(ResourceIds.getStringResId("settings_mobile_wifi"));
                    SettingsStore.setMobile(paramCity, 0);
                    break;
                case 561:
                    textView5.setText(ResourceIds.getStringResId("settings_mobile_cell"));
                    SettingsStore.setMobile(paramCity, 1);
                    break;

                case 570:
                    textView5b.setText(ResourceIds.getStringResId("settings_rate_1"));
                    SettingsStore.setRate(paramCity, 0);
                    break;
                case 571:
                    textView5b.setText(ResourceIds.getStringResId("settings_rate_2"));
                    SettingsStore.setRate(paramCity, 1);
                    break;
                case 572:
                    textView5b.setText(ResourceIds.getStringResId("settings_rate_3"));
                    SettingsStore.setRate(paramCity, 2);
                    break;
                case 573:
                    textView5b.setText(ResourceIds.getStringResId("settings_rate_4"));
                    SettingsStore.setRate(paramCity, 3);
                    break;
                case 574:
                    textView5b.setText(ResourceIds.getStringResId("settings_rate_6"));
                    SettingsStore.setRate(paramCity, 4);
                    break;
                case 575:
                    textView5b.setText(ResourceIds.getStringResId("settings_rate_5"));
                    SettingsStore.setRate(paramCity, 5);
                    break;

                case 580:
                    labelA.setText(ResourceIds.getStringResId("settings_temperature_data_station"));
                    SettingsStore.setTempProvider(paramCity, 0);
                    break;
                case 581:
                    labelA.setText(ResourceIds.getStringResId("settings_temperature_data_48"));
                    SettingsStore.setTempProvider(paramCity, 1);
                    break;

                // Choosing the map provider also shows the graphics alpha row for 841 and hides it
                // for 840.
                case 840:
                    labelC.setText(ResourceIds.getStringResId("settings_map_provider_windy"));
                    SettingsStore.setMapProvider(paramCity, 0);
                    setOptionRowVisible(false);
                    break;
                case 841:
                    labelC.setText(ResourceIds.getStringResId("settings_map_provider_old"));
                    SettingsStore.setMapProvider(paramCity, 1);
                    setOptionRowVisible(true);
                    break;
            }
        }

        /**
         * Fills the pop-up for a general-section row and returns the position of the stored
         * choice, or -1 when the row is not one of this section's. A row matches either by the id
         * populateRows computed or by its named id in the full layout. Each branch highlights the
         * row's value, adds its codes in menu order and marks the stored choice, whose code
         * doubles as its menu position. For example, rate code 4 marks the fifth item, labelled
         * settings_rate_6.
         */
        public int buildOptionMenu(ScreenSettingsContext paramCustomView,
                                   RootActivity paramCity, int paramInt) {
            int i = -1;
            Resources localResources = paramCity.getResources();
            resetAll(paramCity);

            // The service menu lists on before off, so the result is 0 when the service is on and
            // 1 when it is off.
            if ((paramInt == fserviceItemId) || (paramInt == ResourceIds.getIdResId("item_layer_service"))) {
                i = 0;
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
                highlightView(labelC, true);
                paramCustomView.addItem(0, 840, 0, ResourceIds.getStringResId("settings_map_provider_windy"));
                paramCustomView.addItem(0, 841, 0, ResourceIds.getStringResId("settings_map_provider_old"));
                // The stored provider code is used directly as the item position: 0 is the first
                // item (code 840) and 1 the second (code 841).
                i = SettingsStore.getMapProvider(paramCity);
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_map_provider_windy")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_map_provider_old")));
            } else if ((paramInt == providerItemId) || (paramInt == ResourceIds.getIdResId("item_layer_provider"))) {
                highlightView(labelB, true);
                paramCustomView.addItem(0, 820, 0, ResourceIds.getStringResId("weather_custom"));
                paramCustomView.addItem(0, 821, 0, ResourceIds.getStringResId("weather_bit"));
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
                if (1 == SettingsStore.getTimeCorrect(paramCity)) {
                    i = 1;
                }

                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_off")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_on")));
            } else if ((paramInt == currentTimeItemId) || (paramInt == ResourceIds.getIdResId("item_layer_time_current"))) {
                highlightView(textView2, true);
                paramCustomView.addItem(0, 810, 0, ResourceIds.getStringResId("settings_current_time_device"));
                paramCustomView.addItem(0, 811, 0, ResourceIds.getStringResId("settings_current_time_gmt"));
                i = SettingsStore.getTimeCurrent(paramCity);
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_current_time_device")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_current_time_gmt")));
            } else if ((paramInt == temperatureItemId) || (paramInt == ResourceIds.getIdResId("item_layer_temperature_provider"))) {
                highlightView(labelA, true);
                paramCustomView.addItem(0, 580, 0, ResourceIds.getStringResId("settings_temperature_data_station"));
                paramCustomView.addItem(0, 581, 0, ResourceIds.getStringResId("settings_temperature_data_48"));
                i = SettingsStore.getTempProvider(paramCity);
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_temperature_data_station")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_temperature_data_48")));
            } else if ((paramInt == crimeaItemId) || (paramInt == ResourceIds.getIdResId("item_layer_crimea"))) {
                highlightView(labelb5, true);
                paramCustomView.addItem(0, 500, 0, ResourceIds.getStringResId("settings_crimea_russia"));
                paramCustomView.addItem(0, 501, 0, ResourceIds.getStringResId("settings_crimea_ukraine"));
                i = SettingsStore.getCrimea(paramCity);
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_crimea_russia")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_crimea_ukraine")));
            } else if ((paramInt == soundItemId) || (paramInt == ResourceIds.getIdResId("item_layer_sound"))) {
                highlightView(textView5d, true);
                paramCustomView.addItem(0, 510, 0, ResourceIds.getStringResId("settings_atmosphere_off"));
                paramCustomView.addItem(0, 511, 0, ResourceIds.getStringResId("settings_atmosphere_on"));
                i = SettingsStore.isSound(paramCity) ? 1 : 0;
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_off")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_on")));
            } else if ((paramInt == wallpaperItemId) || (paramInt == ResourceIds.getIdResId("item_layer_wallpaper"))) {
                highlightView(textView5e, true);
                paramCustomView.addItem(0, 530, 0, ResourceIds.getStringResId("settings_atmosphere_off"));
                paramCustomView.addItem(0, 531, 0, ResourceIds.getStringResId("settings_atmosphere_on"));
                boolean bl = refreshWallpaperStatus(paramCity);
                i = bl ? 1 : 0;
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_off")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_on")));
            } else if ((paramInt == trackingItemId) || (paramInt == ResourceIds.getIdResId("item_layer_tracking"))) {
                i = 0;
                highlightView(textView5f, true);
                paramCustomView.addItem(0, 520, 0, ResourceIds.getStringResId("settings_atmosphere_off"));
                paramCustomView.addItem(0, 521, 0, ResourceIds.getStringResId("settings_atmosphere_on"));
                if (1 == SettingsStore.getTracking(paramCity)) {
                    i = 1;
                }

                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_off")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_on")));
            } else if ((paramInt == shareItemId) || (paramInt == ResourceIds.getIdResId("item_layer_share"))) {
                highlightView(textView6, true);
                paramCustomView.addItem(0, 540, 0, ResourceIds.getStringResId("setting_share_off"));
                paramCustomView.addItem(0, 541, 0, ResourceIds.getStringResId("setting_share_on"));
                i = SettingsStore.isShare(paramCity) ? 1 : 0;
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("setting_share_off")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("setting_share_on")));
            } else if ((paramInt == alertsItemId) || (paramInt == ResourceIds.getIdResId("item_layer_alerts"))) {
                highlightView(textView6b, true);
                paramCustomView.addItem(0, 550, 0, ResourceIds.getStringResId("settings_atmosphere_off"));
                paramCustomView.addItem(0, 551, 0, ResourceIds.getStringResId("settings_atmosphere_on"));
                i = SettingsStore.isAlerts(paramCity) ? 1 : 0;
                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_off")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_atmosphere_on")));
            } else if ((paramInt == mobileItemId) || (paramInt == ResourceIds.getIdResId("item_layer_mobile"))) {
                highlightView(textView5, true);
                paramCustomView.addItem(0, 560, 0, ResourceIds.getStringResId("settings_mobile_wifi"));
                paramCustomView.addItem(0, 561, 0, ResourceIds.getStringResId("settings_mobile_cell"));
                i = SettingsStore.getMobile(paramCity);

                ListItem localItem = paramCustomView.getItem(i);
                if (i == 0) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_mobile_wifi")));
                if (i == 1) ScreenSettings.applySelection(localItem,
                        localResources.getString(ResourceIds.getStringResId("settings_mobile_cell")));
            } else if ((paramInt == rateItemId) || (paramInt == ResourceIds.getIdResId("item_layer_rate"))) {
                highlightView(textView5b, true);
                paramCustomView.addItem(0, 570, 0, ResourceIds.getStringResId("settings_rate_1"));
                paramCustomView.addItem(0, 571, 0, ResourceIds.getStringResId("settings_rate_2"));
                paramCustomView.addItem(0, 572, 0, ResourceIds.getStringResId("settings_rate_3"));
                paramCustomView.addItem(0, 573, 0, ResourceIds.getStringResId("settings_rate_4"));
                paramCustomView.addItem(0, 574, 0, ResourceIds.getStringResId("settings_rate_6"));
                paramCustomView.addItem(0, 575, 0, ResourceIds.getStringResId("settings_rate_5"));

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
                // No row of this section matched, so handleItemClick can move on to the next
                // section.
                i = -1;
            }

            return i;
        }
	}

	// Units section
	public class LabelViews {
		/**
		 * Value texts of the six unit rows. refresh re-points them at the shared rows, and
		 * applyMenuItem writes each new choice into them.
		 */
		TextView TempText = null;
		TextView DistanceText = null;
		TextView WindText = null;
		TextView PressText = null;
		TextView SensorText = null;
		TextView AltText = null;
		
		/**
		 * Option codes of the unit menus. populateOptions adds them in an order where the menu
		 * position equals the stored value. Wind uses 322, 321, 320, 323, 324 for stored 0 to 4,
		 * and pressure uses 342, 340, 343, 344, 345, 346, 341, 347 for stored 0 to 7.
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
		
		
		
		/**
		 * Header row. Only the header-only constructor sets it.
		 */
		RelativeLayout layout = null;
		
		/**
		 * Wires the six unit rows found by name: distance, wind, temperature, pressure, sensor and
		 * altitude. Each row shows its stored value, and an unknown stored code leaves the
		 * layout's text. The sensor row is hidden when the device has no pressure sensor.
		 */
		public LabelViews(RootActivity activity, LinearLayout convertView) {
			Resources resources = activity.getResources(); 
			
			float scale = ScreenScale.getScaledDensity(WeatherApp.activity());
			
			// Header
			convertView.setBackgroundColor(Color.TRANSPARENT);
			
			RelativeLayout relHeader = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("header_layout"));
			ScreenScale.scaleRelativeLayout(relHeader, scale);
			
			TextView textViewTitle = ((TextView) relHeader.findViewById(ResourceIds.getIdResId("item_text")));
			ScreenScale.applyFontAndScale(textViewTitle, typeFace, scale);				
			textViewTitle.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_units"))).toUpperCase());
			
			
			// ---------------
			// 1. Distance
			// ---------------
			RelativeLayout relLayer = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("item_layer_distance"));
			ScreenScale.scaleRelativeLayout(relLayer, scale);
			
			TextView textViewUp = ((TextView) relLayer.findViewById(ResourceIds.getIdResId("item_up")));	
			ScreenScale.applyFontAndScale(textViewUp, typeFace, scale);
			
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_distance"))));		
			
			TextView textViewDown = ((TextView) relLayer.findViewById(ResourceIds.getIdResId("item_down")));
			ScreenScale.applyFontAndScale(textViewDown, typeFace, scale);
			
			// Context Menu
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			DistanceText = textViewDown;		
			// Distance codes: 0 kilometres, 1 miles.
			final int selectedDistance = SettingsStore.getDist(activity);
			switch (selectedDistance) {
				case 0:
					DistanceText.setText(ResourceIds.getStringResId("settings_distance_km"));
					break;
				case 1:
					DistanceText.setText(ResourceIds.getStringResId("settings_distance_ml"));
					break;
			}
			
			
			// ----------
			// 2. Wind
			// ----------
			relLayer = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("item_layer_wind"));
			ScreenScale.scaleRelativeLayout(relLayer, scale);			
						    	
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	
			ScreenScale.applyFontAndScale(textViewUp, typeFace, scale);
			
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_wind"))));		
	    	
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			ScreenScale.applyFontAndScale(textViewDown, typeFace, scale);
			
			// Context Menu
			activity.registerForContextMenu(relLayer);
			setListeners(relLayer);
			WindText = textViewDown;			
			// Wind codes 0 to 4: m/s, km/h, mph, knots, Beaufort.
			final int selectedWindSpeed = SettingsStore.getWindSpeed(activity);		
			switch (selectedWindSpeed) {
				case 0:
					WindText.setText(ResourceIds.getStringResId("settings_wind_ms"));
					break;
				case 1:
					WindText.setText(ResourceIds.getStringResId("settings_wind_kmh"));
					break;
				case 2:
					WindText.setText(ResourceIds.getStringResId("settings_wind_mph"));
					break;
				case 3:
					WindText.setText(ResourceIds.getStringResId("settings_wind_knots"));
					break;
				case 4:
					WindText.setText(ResourceIds.getStringResId("settings_wind_beaufort"));
					break;
			}
			
			
			// ----------------
			// 3. Temperature
			// ----------------
			relLayer = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("item_layer_temperature"));
			ScreenScale.scaleRelativeLayout(relLayer, scale);
			
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	
			ScreenScale.applyFontAndScale(textViewUp, typeFace, scale);
			
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_temperature_h"))));		
	    	
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			ScreenScale.applyFontAndScale(textViewDown, typeFace, scale);
			
			// Context Menu
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			TempText = textViewDown;
			// Temperature codes: 0 Celsius, 1 Fahrenheit.
			final int selectedTemp = SettingsStore.getTemp(activity);
			switch (selectedTemp) {
				case 0:
					TempText.setText(ResourceIds.getStringResId("settings_temperature_c"));
					break;
				case 1:
					TempText.setText(ResourceIds.getStringResId("settings_temperature_f"));
					break;
			}
			
			
			// ----------------
			// 4. Pressure
			// ----------------
			relLayer = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("item_layer_pressure"));
			ScreenScale.scaleRelativeLayout(relLayer, scale);
			
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	
			ScreenScale.applyFontAndScale(textViewUp, typeFace, scale);
			
			// Unlike the other titles, the pressure title is also passed through
			// WeatherUtils.toTitleCase.
			textViewUp.setText(WeatherUtils.toTitleCase(stripColons(resources.getString(ResourceIds.getStringResId(activity, "setting_pressure_header")))));		
	    	
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			ScreenScale.applyFontAndScale(textViewDown, typeFace, scale);
			
			// Context Menu
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			PressText = textViewDown;
			// Pressure codes 0 to 7: torr, mb, kPa, at, atm, psi, kv, hPa. applyMenuItem stores
			// the same mapping.
			final int selectedPressure = SettingsStore.getPressure(activity);
			switch (selectedPressure) {
				case 0:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_torr"));
					break;
				case 1:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_mb"));
					break;
				case 2:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_kpa"));
					break;
				case 3:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_at"));
					break;
				case 4:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_atm"));
					break;
				case 5:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_psi"));
					break;
				case 6:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_kv"));
					break;
				case 7:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_hpa"));
					break;
			}
			
			
			// ----------------
			// 5. Sensor
			// ----------------
			relLayer = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("item_layer_sensor"));
			ScreenScale.scaleRelativeLayout(relLayer, scale);
			
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	
			ScreenScale.applyFontAndScale(textViewUp, typeFace, scale);
			
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "setting_sensor_pressure"))));		
	    	
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			ScreenScale.applyFontAndScale(textViewDown, typeFace, scale);
			
			// Context Menu
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			SensorText = textViewDown;
			// Sensor codes: 0 uses the device's pressure sensor, 1 uses the meteo data.
			final int selectedSensorTemp = SettingsStore.getSensor(activity);
			switch (selectedSensorTemp) {
				case 0:
					SensorText.setText(ResourceIds.getStringResId("setting_sensor_pressure_device"));
					break;
				case 1:
					SensorText.setText(ResourceIds.getStringResId("setting_sensor_pressure_meteo"));
					break;
			}
			
			// Hide the sensor item if the device has no pressure sensor
			SensorManager mSensorManager = (SensorManager) WeatherApp.activity().getSystemService(Context.SENSOR_SERVICE);
			// getDefaultSensor returns null when the device has no sensor of that type.
			Sensor mPressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
			
			if (mPressureSensor == null) 
				relLayer.setVisibility(View.GONE);
			
			
			// ----------------
			// 6. Altitude
			// ----------------
			relLayer = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("item_layer_alt"));
			ScreenScale.scaleRelativeLayout(relLayer, scale);
			
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	
			ScreenScale.applyFontAndScale(textViewUp, typeFace, scale);
			
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "setting_pressure_altitude"))));		
	    	
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			ScreenScale.applyFontAndScale(textViewDown, typeFace, scale);
			
			// Context Menu
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			AltText = textViewDown;
			// Altitude codes: 0 use altitude, 1 do not use it.
			final int selectedAltitude = SettingsStore.getAlt(activity);		
			switch (selectedAltitude) {
				case 0:
					AltText.setText(ResourceIds.getStringResId("setting_pressure_altitude_use"));
					break;
				case 1:
					AltText.setText(ResourceIds.getStringResId("setting_pressure_altitude_not_use"));
					break;
			}
			
		}
		
		/**
		 * Header-only variant: it sets up just the section title, and tapping the title selects
		 * section 0. Any exception from selectSection is swallowed, so a failing tap does
		 * nothing.
		 */
		public LabelViews(RootActivity activity, RelativeLayout convertView) {
			Resources resources = activity.getResources(); 
			float scale = ScreenScale.getScaledDensity(WeatherApp.activity());
			
			// Header
			convertView.setBackgroundColor(Color.TRANSPARENT);
			
			layout = (RelativeLayout) convertView.findViewById(ResourceIds.getIdResId("header_layout"));
			ScreenScale.scaleRelativeLayout(layout, scale);
			
			TextView textViewTitle = ((TextView) layout.findViewById(ResourceIds.getIdResId("item_text")));
			ScreenScale.applyFontAndScale(textViewTitle, typeFace, scale);				
			textViewTitle.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_units"))).toUpperCase());
						
			layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						selectSection(0, v);
						
					} catch(Exception e) {}
				}
			});
		}
		
		/**
		 * Writes the units into shared rows 0 to 5 in the order temperature, distance, wind,
		 * pressure, sensor, altitude. This is also the order of the item_layer_0 to item_layer_5
		 * ids that populateOptions accepts. Each row is made visible, titled, wired to the context
		 * menu and given its stored value, and the value text fields are re-pointed at these rows.
		 * Without a root activity nothing is written.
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
			relLayer.setBackgroundColor(Color.TRANSPARENT);
			relLayer.setVisibility(View.VISIBLE);
			
			textViewUp = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_up")));	    	
			textViewUp.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_temperature_h"))));		
			
			textViewDown = ((TextView)relLayer.findViewById(ResourceIds.getIdResId("item_down")));	
			activity.registerForContextMenu(relLayer);						
			setListeners(relLayer);
			
			// From here on TempText points at shared row 0, so a later pick updates this row
			// rather than the named one.
			TempText = textViewDown;			
			
			// Show the selected temperature unit
			final int selectedTemp = SettingsStore.getTemp(activity);		
			switch (selectedTemp) {
				case 0:
					TempText.setText(ResourceIds.getStringResId("settings_temperature_c"));
					break;
				case 1:
					TempText.setText(ResourceIds.getStringResId("settings_temperature_f"));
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
					DistanceText.setText(ResourceIds.getStringResId("settings_distance_km"));
					break;
				case 1:
					DistanceText.setText(ResourceIds.getStringResId("settings_distance_ml"));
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
					WindText.setText(ResourceIds.getStringResId("settings_wind_ms"));
					break;
				case 1:
					WindText.setText(ResourceIds.getStringResId("settings_wind_kmh"));
					break;
				case 2:
					WindText.setText(ResourceIds.getStringResId("settings_wind_mph"));
					break;
				case 3:
					WindText.setText(ResourceIds.getStringResId("settings_wind_knots"));
					break;
				case 4:
					WindText.setText(ResourceIds.getStringResId("settings_wind_beaufort"));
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
					PressText.setText(ResourceIds.getStringResId("settings_pressure_torr"));
					break;
				case 1:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_mb"));
					break;
				case 2:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_kpa"));
					break;
				case 3:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_at"));
					break;
				case 4:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_atm"));
					break;
				case 5:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_psi"));
					break;
				case 6:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_kv"));
					break;
				case 7:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_hpa"));
					break;					
			}
			
			// 5. Sensor
			relLayer = layouts.get(4);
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
					SensorText.setText(ResourceIds.getStringResId("setting_sensor_pressure_device"));
					break;
				case 1:
					SensorText.setText(ResourceIds.getStringResId("setting_sensor_pressure_meteo"));
					break;		
			}
			
			
			// Hide the sensor item and its image if the device has no pressure sensor
			SensorManager mSensorManager = (SensorManager) WeatherApp.activity().getSystemService(Context.SENSOR_SERVICE);
			Sensor mPressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
			
			// This runs after the row was made visible above, so on a device without a pressure
			// sensor the row is hidden again on every refresh. The sensor row's image at icons
			// index 4 is hidden with it.
			if (mPressureSensor == null) {
				// Without a pressure sensor this requires icons to hold at least five entries.
				icons.get(4).setVisibility(View.GONE);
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
					AltText.setText(ResourceIds.getStringResId("setting_pressure_altitude_use"));
					break;
				case 1:
					AltText.setText(ResourceIds.getStringResId("setting_pressure_altitude_not_use"));
					break;
			}
		}

		/**
		 * Stores the picked unit and shows it, then runs DataUpdateLauncher.updateAll. Codes not
		 * listed here return before that update, so picks meant for other sections start no
		 * refresh from this class. hideLabels runs first in every case.
		 */
		public void applyMenuItem(int item, RootActivity context) {			
			hideLabels(context);
			
			switch (item) {
				case SETTING_COMMAND_DISTANCE_KM:
					DistanceText.setText(ResourceIds.getStringResId("settings_distance_km"));					
					SettingsStore.setDist(context, 0);
				break;
				case SETTING_COMMAND_DISTANCE_MILE:
					DistanceText.setText(ResourceIds.getStringResId("settings_distance_ml"));
					SettingsStore.setDist(context, 1);
				break;
				case SETTING_COMMAND_WIND_MILE_H:
					WindText.setText(ResourceIds.getStringResId("settings_wind_mph"));
					SettingsStore.setWindSpeed(context, 2);
				break;
				case SETTING_COMMAND_WIND_KM_H:
					WindText.setText(ResourceIds.getStringResId("settings_wind_kmh"));
					SettingsStore.setWindSpeed(context, 1);
				break;
				case SETTING_COMMAND_WIND_M_S:
					WindText.setText(ResourceIds.getStringResId("settings_wind_ms"));
					SettingsStore.setWindSpeed(context, 0);
				break;
				case SETTING_COMMAND_WIND_KNOTS:
					WindText.setText(ResourceIds.getStringResId("settings_wind_knots"));
					SettingsStore.setWindSpeed(context, 3);
				break;
				case SETTING_COMMAND_WIND_BEAUFORT:
					WindText.setText(ResourceIds.getStringResId("settings_wind_beaufort"));
					SettingsStore.setWindSpeed(context, 4);
				break;				
				case SETTING_COMMAND_TEMP_C:
					TempText.setText(ResourceIds.getStringResId("settings_temperature_c"));
					SettingsStore.setTemp(context, 0);						
				break;
				case SETTING_COMMAND_TEMP_F:
					TempText.setText(ResourceIds.getStringResId("settings_temperature_f"));
					SettingsStore.setTemp(context, 1);
				break;				
				case SETTING_COMMAND_PRESSURE_MB:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_mb"));
					SettingsStore.setPressure(context, 1);
				break;
				case SETTING_COMMAND_PRESSURE_KV:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_kv"));
					SettingsStore.setPressure(context, 6);
				break;
				case SETTING_COMMAND_PRESSURE_TORR:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_torr"));
					SettingsStore.setPressure(context, 0);
				break;
				case SETTING_COMMAND_PRESSURE_KPA:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_kpa"));
					SettingsStore.setPressure(context, 2);
				break;
				case SETTING_COMMAND_PRESSURE_AT:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_at"));
					SettingsStore.setPressure(context, 3);
				break;
				case SETTING_COMMAND_PRESSURE_ATM:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_atm"));
					SettingsStore.setPressure(context, 4);
				break;
				case SETTING_COMMAND_PRESSURE_PSI:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_psi"));
					SettingsStore.setPressure(context, 5);
				break;
				case SETTING_COMMAND_PRESSURE_HPA:
					PressText.setText(ResourceIds.getStringResId("settings_pressure_hpa"));
					SettingsStore.setPressure(context, 7);
				break;
				case SETTING_COMMAND_SENSOR_TEMP_DEVICE:
					SensorText.setText(ResourceIds.getStringResId("setting_sensor_pressure_device"));
					SettingsStore.setSensor(context, 0);
					// Choosing the device sensor also registers the pressure sensor through
					// WeatherUtils.
					WeatherUtils.registerPressureSensor(WeatherApp.activity());
				break;
				case SETTING_COMMAND_SENSOR_TEMP_INTERNET:
					SensorText.setText(ResourceIds.getStringResId("setting_sensor_pressure_meteo"));
					SettingsStore.setSensor(context, 1);
				break;
				case SETTING_COMMAND_ALTITUDE_USE:
					AltText.setText(ResourceIds.getStringResId("setting_pressure_altitude_use"));
					SettingsStore.setAlt(context, 0);
				break;
				case SETTING_COMMAND_ALTITUDE_NOT_USE:	
					AltText.setText(ResourceIds.getStringResId("setting_pressure_altitude_not_use"));
					SettingsStore.setAlt(context, 1);	
				break;
				default:
					// Unknown command: nothing to update
					return;
			}
			
			DataUpdateLauncher.updateAll(context);
		}

        /**
         * Turns all six unit values back to white. Null views are skipped by highlightView.
         */
        public void hideLabels(Context paramContext) {
            ScreenSettings.highlightView(SensorText, false);
            ScreenSettings.highlightView(PressText, false);
            ScreenSettings.highlightView(DistanceText, false);
            ScreenSettings.highlightView(WindText, false);
            ScreenSettings.highlightView(TempText, false);
            ScreenSettings.highlightView(AltText, false);
        }

        /**
         * Fills the pop-up for a unit row and returns the position of the stored value, or -1 when
         * the id belongs to another section. A row matches by its shared-row id item_layer_N or by
         * its named id; its value is highlighted and the current choice marked. For example, a
         * stored pressure of 5 marks position 5, the psi item with code 346.
         */
        public int populateOptions(ScreenSettingsContext context, final RootActivity activity, int currentId){
			
			Resources resources = activity.getResources();

            int selectedItem = -1;
			
			hideLabels(activity);

            if(currentId == R.id.item_layer_5 || currentId == ResourceIds.getIdResId("item_layer_alt")){
				
				highlightView(AltText, true);
				
				context.addItem(0, 360, 0, ResourceIds.getStringResId("setting_pressure_altitude_use"));
				context.addItem(0, 361, 0, ResourceIds.getStringResId("setting_pressure_altitude_not_use"));
				
				selectedItem = SettingsStore.getAlt(activity);
				
				ListItem item = context.getItem(selectedItem);
				
				if(selectedItem == 0 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("setting_pressure_altitude_use")));
				}
				
				if(selectedItem == 1 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("setting_pressure_altitude_not_use")));
				}
				
			}else if(currentId == R.id.item_layer_4 || currentId == ResourceIds.getIdResId("item_layer_sensor")){
				
				highlightView(SensorText, true);
				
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
				
				highlightView(PressText, true);
				
				// The order of these items is what makes the stored pressure code equal to its
				// position; reordering them would mark the wrong item.
				context.addItem(0, 342, 0, ResourceIds.getStringResId("settings_pressure_torr"));
				context.addItem(0, 340, 0, ResourceIds.getStringResId("settings_pressure_mb"));
				context.addItem(0, 343, 0, ResourceIds.getStringResId("settings_pressure_kpa"));
				context.addItem(0, 344, 0, ResourceIds.getStringResId("settings_pressure_at"));
				context.addItem(0, 345, 0, ResourceIds.getStringResId("settings_pressure_atm"));
				context.addItem(0, 346, 0, ResourceIds.getStringResId("settings_pressure_psi"));
				context.addItem(0, 341, 0, ResourceIds.getStringResId("settings_pressure_kv"));
				context.addItem(0, 347, 0, ResourceIds.getStringResId("settings_pressure_hpa"));
				
				selectedItem = SettingsStore.getPressure(activity);
				
				ListItem item = context.getItem(selectedItem);
				
				if(selectedItem == 7 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_pressure_hpa")));
				}
				
				if(selectedItem == 1 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_pressure_mb")));
				}
				
				if(selectedItem == 6 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_pressure_kv")));
				}
				
				if(selectedItem == 0 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_pressure_torr")));
				}
				
				if(selectedItem == 2 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_pressure_kpa")));
				}
				
				if(selectedItem == 3 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_pressure_at")));
				}
				
				if(selectedItem == 4 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_pressure_atm")));
				}
				
				if(selectedItem == 5 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_pressure_psi")));
				}
				
			}else if(currentId == R.id.item_layer_2 || currentId == ResourceIds.getIdResId("item_layer_wind")){
				
				highlightView(WindText, true);
				
				// Wind items follow stored codes 0 to 4, so knots (323) sits at position 3.
				context.addItem(0, 322, 0, ResourceIds.getStringResId("settings_wind_ms"));
				context.addItem(0, 321, 0, ResourceIds.getStringResId("settings_wind_kmh"));
				context.addItem(0, 320, 0, ResourceIds.getStringResId("settings_wind_mph"));
				
				context.addItem(0, 323, 0, ResourceIds.getStringResId("settings_wind_knots"));
				context.addItem(0, 324, 0, ResourceIds.getStringResId("settings_wind_beaufort"));
				
				selectedItem = SettingsStore.getWindSpeed(activity);
				
				ListItem item = context.getItem(selectedItem);
				
				if(selectedItem == 2 ){
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_wind_mph")));
				}
				
				if(selectedItem == 1 ){					
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_wind_kmh")));					
				}
				
				if(selectedItem == 0 ){					
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_wind_ms")));					
				}
				
				if(selectedItem == 3 ){					
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_wind_knots")));					
				}
				
				if(selectedItem == 4 ){					
					applySelection(item, resources.getString(ResourceIds.getStringResId("settings_wind_beaufort")));					
				}
				
			}else if(currentId == R.id.item_layer_1 || currentId == ResourceIds.getIdResId("item_layer_distance")){
				
				highlightView(DistanceText, true);
				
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
				
				highlightView(TempText, true);
				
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
			
			return selectedItem;
		}
	}

    /**
     * Notification bar section: the notification city, its style, background colour and icon, the
     * zero and extremal notices, and the morning and evening report times. Menu codes: 9001 to
     * 9003 style, 9101/9102 colour, 9301/9302 icon, 9411/9412 extremal, 9521 to 9527 morning, 9631
     * to 9637 evening, 9701/9702 zero, and 20000 upward for the city list.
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
	 * Value texts: atmosphereValue is the zero notice, extremalValue the extremal notice, downText
	 * the morning time, eveningTimeText the evening time, hintText and locationLabel the city,
	 * notifyStyleText and notifyStyleLabel the style, barColorText and colorLabel the colour, and
	 * footerText the icon style.
	 */
	TextView atmosphereValue = null;
	TextView extremalValue = null;
	
	TextView downText = null;
	
	TextView eveningTimeText = null;
	TextView notifyStyleText = null;
	TextView barColorText = null;
		
	RelativeLayout headerLayout = null;
	
	TextView locationLabel = null;
	TextView hintText = null;
	TextView notifyStyleLabel = null;
	TextView colorLabel = null;
	TextView footerText = null;
	
	/**
	 * Turns the value texts back to white. locationLabel, notifyStyleLabel and colorLabel point at
	 * the same views as hintText, notifyStyleText and barColorText, so those are covered too.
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
	 * Shows or hides the seven rows below the city row. When the device is idle these are shared
	 * rows 1 to 7, with the city in slot 0; otherwise each value text's parent row is toggled.
	 */
	public void updateLocationRow(boolean visible) {
        if(WeatherUtils.isDeviceIdle()) {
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
	 * Wires the bar section's named rows with their stored values. It ends with refreshOnResume,
	 * which hides the rows below the city when no notification city is stored.
	 */
	public ItemViews(RootActivity activity, LinearLayout container) {
		
		super();
		
		RelativeLayout groupLayout, layout;
		TextView textItem, upItem, downItem;
		
		Resources resources = activity.getResources();
		
		float density = ScreenScale.getScaledDensity(WeatherApp.activity());
		
		container.setBackgroundColor(Color.TRANSPARENT);
		
		groupLayout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("header_layout"));
		
		ScreenScale.scaleRelativeLayout(groupLayout, density);
		
		textItem = (TextView)groupLayout.findViewById(ResourceIds.getIdResId("item_text"));
		ScreenScale.applyFontAndScale(textItem, typeFace, density);
		textItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_bar"))).toUpperCase());
		
		layout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("item_layer_city"));
		ScreenScale.scaleRelativeLayout(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		ScreenScale.applyFontAndScale(upItem, typeFace, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_bar_location"))));
						
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		ScreenScale.applyFontAndScale(downItem, typeFace, density);
		locationLabel = downItem;
		
		activity.registerForContextMenu(layout);
		setListeners(layout);
		
		hintText = downItem;
		
		layout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("item_layer_style"));
		ScreenScale.scaleRelativeLayout(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		ScreenScale.applyFontAndScale(upItem, typeFace, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "key_notify_style"))));
				
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		ScreenScale.applyFontAndScale(downItem, typeFace, density);
		notifyStyleLabel = downItem;
		
		activity.registerForContextMenu(layout);
		
		setListeners(layout);
		
		notifyStyleText = downItem;
		
		// Notify style codes 0 to 2. Any other code leaves the layout's text.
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
		ScreenScale.scaleRelativeLayout(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		ScreenScale.applyFontAndScale(upItem, typeFace, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_bar_color"))));
				
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		ScreenScale.applyFontAndScale(downItem, typeFace, density);
		colorLabel = downItem;
		
		activity.registerForContextMenu(layout);
		
		setListeners(layout);
		
		barColorText = downItem;
		
		// Colour codes: 0 original, 1 transparent.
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
		ScreenScale.scaleRelativeLayout(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		ScreenScale.applyFontAndScale(upItem, typeFace, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "key_notifyicon_style"))));
		
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		ScreenScale.applyFontAndScale(downItem, typeFace, density);
		footerText = downItem;
		
		activity.registerForContextMenu(layout);
		
		setListeners(layout);
		
		// Icon codes: 0 image, 1 digit.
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
		ScreenScale.scaleRelativeLayout(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		ScreenScale.applyFontAndScale(upItem, typeFace, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_notification_over_0"))));
				
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		ScreenScale.applyFontAndScale(downItem, typeFace, density);
		
		activity.registerForContextMenu(layout);
		setListeners(layout);
		
		atmosphereValue = downItem;
		
		// For the zero notice a stored 0 means on, and any other value shows off. The extremal
		// notice below uses the same rule.
		if(SettingsStore.getNotifyZero(activity) == 0){
			atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
			
		}else{
		
			atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
		
		}
		
		layout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("item_layer_notification_extreme"));
		ScreenScale.scaleRelativeLayout(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		ScreenScale.applyFontAndScale(upItem, typeFace, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_notification_extremal"))));
				
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		ScreenScale.applyFontAndScale(downItem, typeFace, density);
		
		activity.registerForContextMenu(layout);
		setListeners(layout);
		
		extremalValue = downItem;
		
		if(SettingsStore.getNotifyExtremal(activity) == 0){
			extremalValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
			
		}else{
		
			extremalValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
		
		}
		
		// time format setting 0 means 24-hour clock
		boolean is24h = SettingsStore.getTimeFormat(activity) == 0 ? true : false;
		
		layout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("item_layer_notification_morning_time"));
		ScreenScale.scaleRelativeLayout(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		ScreenScale.applyFontAndScale(upItem, typeFace, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_notification_morning_time"))));
		
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		ScreenScale.applyFontAndScale(downItem, typeFace, density);
		
		activity.registerForContextMenu(layout);
		setListeners(layout);
		
		downText = downItem;
		
		String timeText = "";
		
		// Morning codes: 0 off, shown with the unselected text, and 1 to 6 the hours 05:00 to
		// 10:00; the 12-hour form appends AM. For example, code 3 shows 07:00 or 07:00 AM.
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
		ScreenScale.scaleRelativeLayout(layout, density);
		
		upItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_up"));
		ScreenScale.applyFontAndScale(upItem, typeFace, density);
		upItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_notification_evening_time"))));
				
		downItem = (TextView)layout.findViewById(ResourceIds.getIdResId("item_down"));
		ScreenScale.applyFontAndScale(downItem, typeFace, density);
		
		activity.registerForContextMenu(layout);
		setListeners(layout);
		
		eveningTimeText = downItem;
		
		timeText = "";
		
		// Evening codes: 0 off, and 1 to 6 the hours 19:00 to 00:00. In 12-hour form 19:00 becomes
		// 07:00 PM and code 6 shows 12:00 AM.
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
		
		refreshOnResume(activity);

	}
		
	/**
	 * Header-only variant. A tap on the title selects section 1, which runs populateRows, and
	 * exceptions from that tap are swallowed.
	 */
	public ItemViews(final RootActivity activity, final RelativeLayout container) {
		
		super();
		
		TextView textItem;

        headerLayout = null;

		Resources resources = activity.getResources();
		float density = ScreenScale.getScaledDensity(WeatherApp.activity());
		
		container.setBackgroundColor(Color.TRANSPARENT);
		headerLayout = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("header_layout"));
		
		ScreenScale.scaleRelativeLayout(headerLayout, density);
		
		textItem = (TextView)headerLayout.findViewById(ResourceIds.getIdResId("item_text"));
		ScreenScale.applyFontAndScale(textItem, typeFace, density);
		textItem.setText(stripColons(resources.getString(ResourceIds.getStringResId(activity, "settings_bar"))).toUpperCase());
		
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


        /**
         * Writes the bar section into shared rows 0 to 7: city, style, colour, icon, zero notice,
         * extremal notice, morning, evening. This is the order of the item_layer_0 to item_layer_7
         * ids that fillOptions accepts. All eight are made visible first, then refreshOnResume
         * hides rows 1 to 7 when no notification city is set.
         */
        public void populateRows() {
            RootActivity act = WeatherApp.activity();
            if (act == null)
                return;
            Resources res = act.getResources();

            // location
            RelativeLayout layout = layouts.get(0);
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

            // The 24-hour flag is read once here and used by both the morning and the evening
            // labels below.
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
            switch (notifyStyle) {
                case 0:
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

            refreshOnResume(act);
        }

        /**
         * Re-reads the notification city and updates the city row and the rows that depend on it.
         */
        public void refreshOnResume(Context con) {
            updateLocationRow();
        }

        /**
         * Reads the notification city id and its saved data, then sets the dependent rows'
         * visibility and the city row's text. The rows are found through the value texts' parents,
         * so the section must have been wired by the full constructor or populateRows first. A
         * null activity makes the getResources call throw.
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
            // A stored notification city shows rows 1 to 7, and none hides them. The location row
            // itself stays visible either way. When the device is idle, updateLocationRow(boolean)
            // is used instead of setting each row.
            if (id != null) {
                if (WeatherUtils.isDeviceIdle()) {
                    updateLocationRow(true);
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
                    updateLocationRow(false);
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
            // When no city data loads for the id, the unselected text is shown and nothing more is
            // done.
            if (wd == null) {
                hintText.setText(res.getString(ResourceIds.getStringResId("settings_bar_location_unselected")));
                hintText.requestLayout();
                return;
            }
            String textLoc = wd.getDisplayName(act);
            // For the location city a flag glyph from FontLoader.flagToString is put in front, and
            // its first character is drawn in the weather font through CustomTypefaceSpan. Other
            // cities show the plain name.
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
         * Applies a bar-section pick. Style, colour, zero, extremal, morning and evening codes set
         * the handled flag and end with DataUpdateLauncher.updateAll. Icon codes refresh the
         * notification instead. Any other code is tried as a city id from the list.
         */
        public void handleMenuSelection(int item, RootActivity act) {
            hideItems(act);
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
                    // Each morning pick also resets the stored long under morning_report1, and
                    // each evening pick resets evening_report1.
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
            if (handled) {
                DataUpdateLauncher.updateAll(act);
            } else {
                // Codes from other sections also reach this branch and load the city list, but
                // they fall outside the 20000 range and change nothing.
                ArrayList<SavedCities.CityEntry> cityList = SavedCities.loadCityList(act);

                if (cityList == null)
                    return;
                // ids from 20000 on: 20000 itself, then one id per entry of the city list
                if (item >= 20000 && item < 20000 + cityList.size() + 1) {
                    // With three saved cities the valid ids are 20000 to 20003. 20002 gives index
                    // 1, the second entry, and a location entry is updated under the id location.
                    // 20000 refreshes all data instead.
                    if (item == 20000) {
                        DataUpdateLauncher.refreshAll(act, true);
                    } else {
                        int index = item - 20000 - 1;
                        SavedCities.CityEntry entry = cityList.get(index);
                        String cityId = entry.getCityId();
                        if (entry.isLocation()) {
                            cityId = "location";
                        }
                        DataUpdateLauncher.updateCity(act, cityId);
                    }
                    updateLocationRow();
                }
            }
        }

        /**
         * Fills the bar-section pop-up for a tapped row and returns the position to mark, or -1
         * for rows of other sections. City, style and colour also return -1 when
         * SettingsStore.isAlwaysEnabled is false; their highlight is set before that check, so it
         * still shows.
         */
        public int fillOptions(ScreenSettingsContext v, RootActivity activity, int id) {
            Resources res = activity.getResources();
            boolean is24 = SettingsStore.getTimeFormat(activity) == 0;
            hideItems(activity);
            int fromIndex;

            fromIndex = -1;

            if (id == R.id.item_layer_0 || id == ResourceIds.getIdResId("item_layer_city")) {//hint
                highlightView(hintText, true);
                if (!SettingsStore.isAlwaysEnabled(activity))
                    return -1;

                int startIndex = 20000;
                // Item 0, with code 20000, stands for no city.
                v.addItem(0, startIndex, 0, res.getString(ResourceIds.getStringResId("settings_bar_location_unselected")));

                ArrayList<SavedCities.CityEntry> cityList = SavedCities.loadCityList(activity);

                // With no saved cities the method returns -1 after all, so the pop-up is closed
                // even though the unselected item was added.
                if (cityList != null && cityList.size() != 0) //city selection
                {
                    int posit = 0;
                    int entryIndex = 0;

                    Typeface tf = FontLoader.loadFont(activity);

                    String cityId = SettingsStore.getNotificationId(activity);

                    // Cities whose data do not load are skipped, so posit counts only the items
                    // added while entryIndex counts list entries. For example, with entries A, B,
                    // C and B missing, A gets item 1 with code 20001 and C gets item 2 with code
                    // 20003.
                    for (SavedCities.CityEntry ce : cityList) {
                        String id2 = ce.getCityId();

                        if (ce.isLocation())
                            id2 = "location";

                        WeatherData wd = SavedCities.loadCity(id2, activity);
                        int entryPos = entryIndex++;

                        if (wd != null) {
                            String title = wd.getDisplayName(activity);
                            // The item id follows the entry's place in the city list, so it maps
                            // back to that entry even when an earlier entry is skipped.
                            int itemId = startIndex + entryPos + 1;

                            v.addItem(0, itemId, 0, title);

                            posit++;

                            ListItem lsi = v.getItem(posit);
                            boolean locationCity = SavedCities.isLocationCity(wd);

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

                    // With a notification city set, every city item is recoloured and the one that
                    // matches it is marked.
                    if (cityId != null) {
                        //set selected index
                        int ci = 0;

                        while (ci < posit) {
                            // The item position is ci + 1 because position 0 holds the unselected
                            // entry. The city entry is found from the item's id, which the first
                            // loop took from the entry's place in the list.
                            ListItem lsi = v.getItem(ci + 1);
                            SavedCities.CityEntry ce = cityList.get(lsi.getPosition() - startIndex - 1);
                            String id2 = ce.getCityId();

                            if (ce.isLocation())
                                id2 = "location";
                            // The title is re-read as plain text and wrapped in a font colour tag:
                            // #009cff for the current notification city and white for the rest.
                            // That drops the earlier span, so the weather-font span is set again
                            // over the first character for the location entry.
                            String title = lsi.getText().toString();
                            SpannableStringBuilder ssb;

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
                        // Without a notification city the unselected item at position 0 is marked.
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

                // The style, colour and icon menus list their options in stored-code order, so the
                // stored code is also the item position and the return value.
                String titles;

                v.addItem(0, 9001, 0, ResourceIds.getStringResId("key_notify_style_0"));
                v.addItem(0, 9002, 0, ResourceIds.getStringResId("key_notify_style_1"));
                v.addItem(0, 9003, 0, ResourceIds.getStringResId("key_notify_style_2"));

                int i = SettingsStore.getNotifyStyle(activity);

                ListItem lsi = v.getItem(i);

                if (i == 0) {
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
                // The icon, zero, extremal and time menus are offered without the isAlwaysEnabled
                // check.
                highlightView(footerText, true);

                String titles;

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

                // The zero menu lists on (9701) before off (9702), matching a stored 0 for on.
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

                // Seven items: off, then 05:00 to 10:00, so stored code i marks item i.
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

                fromIndex = i;
            } else if (id == R.id.item_layer_7 || id == ResourceIds.getIdResId("item_layer_notification_evening_time")) {
                highlightView(eveningTimeText, true);

                v.addItem(0, 9631, 0, activity.getResources().
                        getString(ResourceIds.getStringResId("settings_bar_location_unselected")));

                // The evening items follow the same pattern, from 19:00 to 00:00 at positions 1 to
                // 6.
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

            return fromIndex;
        }
}

    // Builds the graphics setting rows and applies the options chosen from their menus.
    public class DistanceHolder {

        /**
         * Set only by the header-only constructor.
         */
        RelativeLayout headerLayout = null;

        // menu item ids of the options
        final int qualityLowId = 200;
        final int qualityMedId = 201;
        final int qualityHighId = 202;

        final int atmosphereOnId = 210;
        final int atmosphereOffId = 211;

        final int icons3Id = 220;
        final int icons1Id = 221;
        final int icons2Id = 222;

        final int alpha25Id = 230;
        final int alpha50Id = 231;
        final int alpha75Id = 232;
        final int alpha100Id = 233;

        final int animOnId = 240;
        final int animOffId = 241;

        final int  globeOffId = 250;
        final int  globeOnId = 251;

        final int  texturesOffId = 260;
        final int  texturesWifiId = 261;
        final int  texturesRequestId = 262;


        /**
         * Value texts of the graphics rows. refresh re-points them at the shared rows, and
         * applyOption writes new choices into them.
         */
        TextView qualityValue = null;
        TextView atmosphereValue = null;
        TextView iconsValue = null;
        TextView alphaValue = null;
        TextView animValue = null;
        TextView globeValue = null;
        TextView textureValue = null;

        /**
         * Belongs to the background row, which the full constructor hides and fillOptions turns
         * into an image pick.
         */
        TextView backgroundValue = null;

        /**
         * Header-only variant. A tap on the title selects section 2, which runs refresh. The value
         * texts stay null until refresh sets them.
         */
        public DistanceHolder(RootActivity activity, RelativeLayout l) {
            Resources res = activity.getResources();
            float scale = ScreenScale.getScaledDensity(WeatherApp.activity());

            l.setBackgroundColor(0);

            headerLayout = (RelativeLayout)l.findViewById(ResourceIds.getIdResId("header_layout"));
            ScreenScale.scaleRelativeLayout(headerLayout, scale);
            TextView t = (TextView)headerLayout.findViewById(ResourceIds.getIdResId("item_text"));
            ScreenScale.applyFontAndScale(t, typeFace, scale);
            t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_header_gr_text"))).toUpperCase());

            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectSection(2, v);
                    } catch (Exception e) { } } });
        }
        /**
         * Shows the stored layer alpha as a percent, for example 50 gives 50%. alphaValue must be
         * set first.
         */
        public void updateAlphaText(Context context)
        {
            int a = SettingsStore.getLayerAlpha(context);
            alphaValue.setText(a+"%");
        }
        /**
         * Writes the graphics rows into shared slots 0 to 6: textures, quality, atmosphere, globe,
         * icons, animation, alpha. This is the order of the item_layer_0 to item_layer_6 ids that
         * fillOptions accepts. Without a root activity nothing is written.
         */
        public void refresh() {

            Resources res;
            TextView t;
            RelativeLayout item;

            RootActivity activity = WeatherApp.activity();
            if (activity == null) return;

            res = activity.getResources();

            // TEXTURES

            {
                item = layouts.get(0);
                item.setBackgroundColor(0);
                item.setVisibility(View.VISIBLE);

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_up"));

                t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "textures_header"))));

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_down"));

                activity.registerForContextMenu(item);
                setListeners(item);

                textureValue = t;

                // Texture codes: 0 off, 1 over wifi, 2 on request.
                switch (SettingsStore.getLoadingTexture(activity)) {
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
            }

            // QUALITY

            {
                item = layouts.get(1);
                item.setBackgroundColor(0);
                item.setVisibility(View.VISIBLE);

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_up"));

                t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_header_gr_quality"))));

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_down"));

                activity.registerForContextMenu(item);
                setListeners(item);

                qualityValue = t;

                switch (SettingsStore.getQuality(activity)) {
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
            }

            // ATMOSPHERE

            {
                item = layouts.get(2);
                item.setBackgroundColor(0);
                item.setVisibility(View.VISIBLE);

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_up"));

                t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_header_gr_Atmosphere"))));

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_down"));

                activity.registerForContextMenu(item);
                setListeners(item);

                atmosphereValue = t;

                switch (SettingsStore.getAtmosphere(activity)) {
                    case 0:
                        atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                        break;
                    case 1:
                        atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                        break;
                }
            }

// globe
            {
                item = layouts.get(3);
                item.setBackgroundColor(0);
                item.setVisibility(View.VISIBLE);

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_up"));

                t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "key_globe_rotate"))));

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_down"));

                activity.registerForContextMenu(item);
                setListeners(item);

                globeValue = t;

                switch (SettingsStore.getGlobeFix(activity)) {
                    case 0:
                        globeValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                        break;
                    case 1:
                        globeValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                        break;
                }
            }
                        // icons
            {
                item = layouts.get(4);
                item.setBackgroundColor(0);
                item.setVisibility(View.VISIBLE);

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_up"));

                t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_icons"))));

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_down"));

                activity.registerForContextMenu(item);
                setListeners(item);

                iconsValue = t;

                switch (SettingsStore.getIcons(activity)) {
                    case 0:
                        iconsValue.setText(getIconsPackName(icons1Id));
                        break;
                    case 1:
                        iconsValue.setText(getIconsPackName(icons2Id));
                        break;
                    case 2:
                        iconsValue.setText(getIconsPackName(icons3Id));
                        break;
                }
            }

// animation
            {
                item = layouts.get(5);
                item.setBackgroundColor(0);
                item.setVisibility(View.VISIBLE);

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_up"));

                t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "anim_header"))));

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_down"));

                activity.registerForContextMenu(item);
                setListeners(item);

                animValue = t;

                switch (SettingsStore.getAnimation(activity)) {
                    case 0:
                        animValue.setText(ResourceIds.getStringResId("anim_on"));
                        break;
                    case 1:
                        animValue.setText(ResourceIds.getStringResId("anim_off"));
                        break;
                }
            }
// When the map provider is 0, refresh stops after the animation row, so slot 6 stays hidden from
// selectSection and alphaValue is not re-pointed.
if(SettingsStore.getMapProvider(activity)==0)return;
            // alpha
            {
                item = layouts.get(6);
                item.setBackgroundColor(0);
                item.setVisibility(View.VISIBLE);

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_up"));

                t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_header_5_item_1"))));

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_down"));

                activity.registerForContextMenu(item);
                setListeners(item);

                alphaValue = t;

                updateAlphaText(activity);
            }

        }

        /**
         * Stores and shows a graphics option. Codes outside these cases only clear the highlight.
         * Icon changes also run DataUpdateLauncher.updateAll. Texture modes 1 and 2 set
         * TextureDownloader's counter to its limit and start a texture check.
         */
        public void applyOption(int id, RootActivity activity) {

            hideValueViews(activity);

            switch (id) {
                case qualityLowId:
                    qualityValue.setText(ResourceIds.getStringResId("settings_quality_low"));
                    SettingsStore.setQuality(activity, 0);
                    break;

                case qualityMedId:
                    qualityValue.setText(ResourceIds.getStringResId("settings_quality_med"));
                    SettingsStore.setQuality(activity, 1);
                    break;
                case qualityHighId:
                    qualityValue.setText(ResourceIds.getStringResId("settings_quality_hi"));
                    SettingsStore.setQuality(activity, 2);
                    break;
                case atmosphereOnId:
                    atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    SettingsStore.setAtmosphere(activity, 0);
                    break;
                case atmosphereOffId:
                    atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    SettingsStore.setAtmosphere(activity, 1);
                    break;
                // Pack ids map to stored codes as follows: icons3Id stores 2, icons1Id stores 0
                // and icons2Id stores 1.
                case icons3Id:
                    iconsValue.setText(getIconsPackName(icons3Id));
                    SettingsStore.setIcons(activity, 2);
                    DataUpdateLauncher.updateAll(activity);
                    break;
                case icons1Id:
                    iconsValue.setText(getIconsPackName(icons1Id));
                    SettingsStore.setIcons(activity, 0);
                    DataUpdateLauncher.updateAll(activity);

                    break;
                case icons2Id:
                    iconsValue.setText(getIconsPackName(icons2Id));
                    SettingsStore.setIcons(activity, 1);
                    DataUpdateLauncher.updateAll(activity);
                    break;
                case alpha25Id:
                    alphaValue.setText("25%");
                    SettingsStore.setLayerAlpha(activity, 25);
                    break;
                case alpha50Id:
                    alphaValue.setText("50%");
                    SettingsStore.setLayerAlpha(activity, 50);
                    break;
                case alpha75Id:
                    alphaValue.setText("75%");
                    SettingsStore.setLayerAlpha(activity, 75);
                    break;
                case alpha100Id:
                    alphaValue.setText("100%");
                    SettingsStore.setLayerAlpha(activity, 100);
                    break;

                // Both animation choices set the cached show, hide and bounce animations of the
                // bar classes to null. A stored 1 means off and 0 means on.
                case animOffId:

                    BarButtonsCitys.showAnimation = null;
                    BarButtonsCitys.hideAnimation = null;
                    BarButtonsCitys.bounceAnimation = null;
                    BarButtons.showAnimation = null;

                    animValue.setText(ResourceIds.getStringResId("anim_off"));
                    SettingsStore.setAnimation(activity, 1);
                    break;

                case animOnId:

                    BarButtonsCitys.showAnimation = null;
                    BarButtonsCitys.hideAnimation = null;
                    BarButtonsCitys.bounceAnimation = null;
                    BarButtons.showAnimation = null;

                    animValue.setText(ResourceIds.getStringResId("anim_on"));
                    SettingsStore.setAnimation(activity, 0);
                    break;

                // Globe code 250 stores 0 and 251 stores 1, and the label uses the anim_off or
                // anim_on text.
                case globeOffId:
                    globeValue.setText(ResourceIds.getStringResId("anim_off"));
                    SettingsStore.setGlobeFix(activity, 0);
                    break;

                case globeOnId:
                    globeValue.setText(ResourceIds.getStringResId("anim_on"));
                    SettingsStore.setGlobeFix(activity, 1);
                    break;

                case texturesOffId:
                    textureValue.setText(ResourceIds.getStringResId("textures_off"));
                    SettingsStore.setLoadingTexture(activity, 0);

                    break;
                // Both download modes run the counter reset and the texture check right after
                // storing the mode.
                case texturesWifiId:
                    textureValue.setText(ResourceIds.getStringResId("textures_wifi"));
                    SettingsStore.setLoadingTexture(activity, 1);
                    TextureDownloader.setLoadingCounterToLimit(WeatherApp.activity());
                    TextureDownloader.checkTextures(WeatherApp.activity());
                    break;
                case texturesRequestId:
                    textureValue.setText(ResourceIds.getStringResId("textures_request"));
                    SettingsStore.setLoadingTexture(activity, 2);
                    TextureDownloader.setLoadingCounterToLimit(WeatherApp.activity());
                    TextureDownloader.checkTextures(WeatherApp.activity());
                    break;
            }
        }

        /**
         * Builds a pack title from the icons_pack string plus the pack number; for example,
         * icons2Id gives that text followed by " 2". An unknown id or any exception gives an empty
         * result.
         */
        String getIconsPackName(int id) {

            String s = "";
                try {
                    Resources res = WeatherApp.activity().getResources();

                    switch (id) {
                        case icons3Id:
                            s += res.getString(ResourceIds.getStringResId("icons_pack")) + " 3";
                            break;
                        case icons1Id:
                            s += res.getString(ResourceIds.getStringResId("icons_pack")) + " 1";
                            break;
                        case icons2Id:
                            s += res.getString(ResourceIds.getStringResId("icons_pack")) + " 2";
                            break;
                    }
                } catch (Exception e) {}
                return s;
            }

        /**
         * Fills the graphics pop-up and returns the position to mark, or -1 for rows of other
         * sections. The background row is handled separately: it starts the image picker and
         * returns 0 without adding items.
         */
        public int fillOptions(ScreenSettingsContext screenContext, RootActivity activity, int id) {

            int index = -1;

            Resources res = activity.getResources();

            hideValueViews(activity);

            // The return value of 0 makes handleItemClick stop looking and treat the tap as
            // handled, although no menu items were added.
            if(id == ResourceIds.getIdResId("item_layer_background")) {
                highlightView(backgroundValue, false);
				ada.Addons.ImagePicker.pickImage(WeatherApp.activity());
                return 0;
            }

                if (id == R.id.item_layer_0 || id == ResourceIds.getIdResId("item_layer_texture")) {

                    highlightView(textureValue, true);

                    screenContext.addItem(0, texturesOffId, 0, ResourceIds.getStringResId("textures_off"));
                    screenContext.addItem(0, texturesWifiId, 0, ResourceIds.getStringResId("textures_wifi"));
                    screenContext.addItem(0, texturesRequestId, 0, ResourceIds.getStringResId("textures_request"));

                    index = SettingsStore.getLoadingTexture(activity);

                    ListItem item = screenContext.getItem(index);

                    if (index == 0)
                        applySelection(item, res.getString(ResourceIds.getStringResId("textures_off")));
                    if (index == 1)
                        applySelection(item, res.getString(ResourceIds.getStringResId("textures_wifi")));
                    if (index == 2)
                        applySelection(item, res.getString(ResourceIds.getStringResId("textures_request")));

                }

                else if (id == R.id.item_layer_3 || id == ResourceIds.getIdResId("item_layer_globefix")) {
                highlightView(globeValue, true);

                screenContext.addItem(0, globeOffId, 0, ResourceIds.getStringResId("anim_off"));
                screenContext.addItem(0, globeOnId, 0, ResourceIds.getStringResId("anim_on"));

                index = SettingsStore.getGlobeFix(activity);

                ListItem item = screenContext.getItem(index);

                if (index == 0)
                    applySelection(item, res.getString(ResourceIds.getStringResId("anim_off")));
                if (index == 1)
                    applySelection(item, res.getString(ResourceIds.getStringResId("anim_on")));

            }

            else if (id == R.id.item_layer_5 || id == ResourceIds.getIdResId("item_layer_animation")) {
                    highlightView(animValue, true);

                    screenContext.addItem(0, animOnId, 0, ResourceIds.getStringResId("anim_on"));
                    screenContext.addItem(0, animOffId, 0, ResourceIds.getStringResId("anim_off"));

                    index = SettingsStore.getAnimation(activity);

                    ListItem item = screenContext.getItem(index);

                    if (index == 0)
                        applySelection(item, res.getString(ResourceIds.getStringResId("anim_on")));
                    if (index == 1)
                        applySelection(item, res.getString(ResourceIds.getStringResId("anim_off")));


                }

            else if (id == R.id.item_layer_1 || id == ResourceIds.getIdResId("item_layer_quality")) {
                    highlightView(qualityValue, true);

                    screenContext.addItem(0, qualityLowId, 0, ResourceIds.getStringResId("settings_quality_low"));
                    screenContext.addItem(0, qualityMedId, 0, ResourceIds.getStringResId("settings_quality_med"));
                    screenContext.addItem(0, qualityHighId, 0, ResourceIds.getStringResId("settings_quality_hi"));

                    index = SettingsStore.getQuality(activity);

                    ListItem item = screenContext.getItem(index);

                    if (index == 0)
                        applySelection(item, res.getString(ResourceIds.getStringResId("settings_quality_low")));
                    if (index == 1)
                        applySelection(item, res.getString(ResourceIds.getStringResId("settings_quality_med")));
                    if (index == 2)
                        applySelection(item, res.getString(ResourceIds.getStringResId("settings_quality_hi")));

                }

            else if (id == R.id.item_layer_2 || id == ResourceIds.getIdResId("item_layer_atmosphere")) {
                    highlightView(atmosphereValue, true);

                    screenContext.addItem(0, atmosphereOnId, 0, ResourceIds.getStringResId("settings_atmosphere_on"));
                    screenContext.addItem(0, atmosphereOffId, 0, ResourceIds.getStringResId("settings_atmosphere_off"));

                    index = SettingsStore.getAtmosphere(activity);

                    ListItem item = screenContext.getItem(index);

                    if (index == 0)
                        applySelection(item, res.getString(ResourceIds.getStringResId("settings_atmosphere_on")));
                    if (index == 1)
                        applySelection(item, res.getString(ResourceIds.getStringResId("settings_atmosphere_off")));

                }

            else if (id == R.id.item_layer_4 || id == ResourceIds.getIdResId("item_layer_icons")) {

                    highlightView(iconsValue, true);

                    // Each icon pack item carries its preview drawable. The menu order pack 1, 2,
                    // 3 follows stored codes 0, 1, 2.
                    int[] image3 = {ResourceIds.getDrawableResId("pack3")};
                    int[] image1 = {ResourceIds.getDrawableResId("pack1")};
                    int[] image2 = {ResourceIds.getDrawableResId("pack2")};

                    screenContext.addItem(0, icons1Id, 0, getIconsPackName(icons1Id), image1);
                    screenContext.addItem(0, icons2Id, 0, getIconsPackName(icons2Id), image2);
                    screenContext.addItem(0, icons3Id, 0, getIconsPackName(icons3Id), image3);

                    index = SettingsStore.getIcons(activity);
                    ListItem item = screenContext.getItem(index);

                    if (index == 0)
                        applySelection(item, getIconsPackName(icons1Id));

                    if (index == 1)
                        applySelection(item, getIconsPackName(icons2Id));

                    if (index == 2)
                        applySelection(item, getIconsPackName(icons3Id));
                }

                else if(id == R.id.item_layer_6 || id == ResourceIds.getIdResId("item_layer_alpha")) {

                    highlightView(alphaValue, true);

                    screenContext.addItem(0, alpha25Id, 0, "25%");
                    screenContext.addItem(0, alpha50Id, 0, "50%");
                    screenContext.addItem(0, alpha75Id, 0, "75%");
                    screenContext.addItem(0, alpha100Id, 0, "100%");

                    int p = SettingsStore.getLayerAlpha(activity);

                    // unknown values fall back to the 75% entry
                    index = 2;
                    if(p == 25)index = 0;
                    else if(p == 50)index = 1;
                    else if(p == 75)index = 2;
                    else if(p == 100)index = 3;

                    ListItem item = screenContext.getItem(index);

                    if (index == 0)
                        applySelection(item, "25%");
                    if (index == 1)
                        applySelection(item, "50%");
                    if (index == 2)
                        applySelection(item, "75%");
                    if (index == 3)
                        applySelection(item, "100%");

                }
            return index;
            }

        /**
         * Wires the graphics rows found by name. The background row is set up and then hidden with
         * an empty value. The other rows show their stored values, and the alpha row is always
         * wired here, unlike in refresh.
         */
        public DistanceHolder(RootActivity activity, LinearLayout ll) {
            Resources res = activity.getResources();
            float scaleFactor = ScreenScale.getScaledDensity(WeatherApp.activity());

            ll.setBackgroundColor(0x00000000);

            RelativeLayout headerRow = (RelativeLayout) ll.findViewById(ResourceIds.getIdResId("header_layout"));
            ScreenScale.scaleRelativeLayout(headerRow, scaleFactor);

            TextView tv = (TextView) headerRow.findViewById(ResourceIds.getIdResId("item_text"));
            ScreenScale.applyFontAndScale(tv, typeFace, scaleFactor);
            tv.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_header_gr_text"))).toUpperCase());

            //Background
            RelativeLayout rl = (RelativeLayout) ll.findViewById(ResourceIds.getIdResId("item_layer_background"));
            ScreenScale.scaleRelativeLayout(rl, scaleFactor);

            TextView tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            ScreenScale.applyFontAndScale(tvn, typeFace, scaleFactor);
            tvn.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_background"))));

            backgroundValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            ScreenScale.applyFontAndScale(backgroundValue, typeFace, scaleFactor);

            activity.registerForContextMenu(rl);

            setListeners(rl);

            // The background row is hidden right after being wired, so only a shared-row path or
            // other code can show it.
            backgroundValue.setText("");
            rl.setVisibility(View.GONE);

            //Textures
            rl = (RelativeLayout) ll.findViewById(ResourceIds.getIdResId("item_layer_texture"));
            ScreenScale.scaleRelativeLayout(rl, scaleFactor);

            tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            ScreenScale.applyFontAndScale(tvn, typeFace, scaleFactor);
            tvn.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "textures_header"))));

            textureValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            ScreenScale.applyFontAndScale(textureValue, typeFace, scaleFactor);

            activity.registerForContextMenu(rl);

            setListeners(rl);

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
            ScreenScale.scaleRelativeLayout(rl, scaleFactor);

            tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            ScreenScale.applyFontAndScale(tvn, typeFace, scaleFactor);
            tvn.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_header_gr_quality"))));

            qualityValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            ScreenScale.applyFontAndScale(qualityValue, typeFace, scaleFactor);

            activity.registerForContextMenu(rl);

            setListeners(rl);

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
            ScreenScale.scaleRelativeLayout(rl, scaleFactor);

            tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            ScreenScale.applyFontAndScale(tvn, typeFace, scaleFactor);
            tvn.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_header_gr_Atmosphere"))));

            atmosphereValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            ScreenScale.applyFontAndScale(atmosphereValue, typeFace, scaleFactor);

            activity.registerForContextMenu(rl);

            setListeners(rl);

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
            ScreenScale.scaleRelativeLayout(rl, scaleFactor);

            tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            ScreenScale.applyFontAndScale(tvn, typeFace, scaleFactor);
            tvn.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "key_globe_rotate"))));

            globeValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            ScreenScale.applyFontAndScale(globeValue, typeFace, scaleFactor);

            activity.registerForContextMenu(rl);

            setListeners(rl);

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
            ScreenScale.scaleRelativeLayout(rl, scaleFactor);

            tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            ScreenScale.applyFontAndScale(tvn, typeFace, scaleFactor);
            tvn.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_icons"))));

            iconsValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            ScreenScale.applyFontAndScale(iconsValue, typeFace, scaleFactor);

            activity.registerForContextMenu(rl);

            setListeners(rl);

            code = SettingsStore.getIcons(activity);

            // Icon codes map to pack ids as follows: 0 gives icons1Id (221), 1 gives icons2Id
            // (222), and 2 gives icons3Id (220).
            switch (code) {
                case 0:
                    iconsValue.setText(getIconsPackName(icons1Id));
                    break;
                case 1:
                    iconsValue.setText(getIconsPackName(icons2Id));
                    break;
                case 2:
                    iconsValue.setText(getIconsPackName(icons3Id));
                    break;
            }

            //Animation
            rl = (RelativeLayout) ll.findViewById(ResourceIds.getIdResId("item_layer_animation"));
            ScreenScale.scaleRelativeLayout(rl, scaleFactor);

            tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            ScreenScale.applyFontAndScale(tvn, typeFace, scaleFactor);
            tvn.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "anim_header"))));

            animValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            ScreenScale.applyFontAndScale(animValue, typeFace, scaleFactor);

            activity.registerForContextMenu(rl);

            setListeners(rl);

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
            ScreenScale.scaleRelativeLayout(rl, scaleFactor);

            tvn = (TextView) rl.findViewById(ResourceIds.getIdResId("item_up"));
            ScreenScale.applyFontAndScale(tvn, typeFace, scaleFactor);
            tvn.setText(stripColons((res.getString(ResourceIds.getStringResId(activity, "settings_header_5_item_1")))));

            alphaValue = (TextView) rl.findViewById(ResourceIds.getIdResId("item_down"));
            ScreenScale.applyFontAndScale(alphaValue, typeFace, scaleFactor);

            activity.registerForContextMenu(rl);

            setListeners(rl);

            updateAlphaText(activity);
        }

        /**
         * Turns all graphics value texts back to white. Null ones, such as those a header-only
         * build leaves unset, are skipped.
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

	/**
	 * Info section: version, privacy, terms, site, maps and support rows. Link rows open their
	 * target through AdManager2.openSearchPage with a string resource, and the site and support
	 * rows put a scheme prefix in front of their value. It adds nothing to the option pop-up.
	 */
	public class InfoPanel
	{
        RelativeLayout header;
		/**
		 * Wires the info rows found by name. A row whose string resource is empty is hidden.
		 */
		public InfoPanel (final RootActivity activity, LinearLayout rootLayout)
		{
		    this.header = null;
			Resources res = activity.getResources();
			float scale = ScreenScale.getScaledDensity(WeatherApp.activity ());
			RelativeLayout layout;
			TextView textView;
			// Header

			rootLayout.setBackgroundColor (0);
			layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("header_layout"));
			ScreenScale.scaleRelativeLayout(layout, scale);

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_text"));
			ScreenScale.applyFontAndScale(textView, typeFace, scale);
			String info = res.getString(ResourceIds.getStringResId(activity, "settings_info"));
			textView.setText (stripColons(info)
						.toUpperCase());

            // Invisible placeholder row
            layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("item_layer_empty"));
            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            textView.setText ("");
            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            textView.setText ("");
            if (!WeatherApp.isAdsEnabled(WeatherApp.activity ()) || !AdManager.hasBanner())
            {
                layout.setVisibility (View.GONE);
            }

            // The row ends up visible but transparent (alpha 0) with a layout height of 0, so it
            // takes no room on screen.
            layout.setVisibility (View.VISIBLE);
            layout.setBackgroundColor (0xFFFF0000);
            layout.setAlpha(0.f);
            int height = 0;
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layout.getLayoutParams ();
            param.height = height;

            // Version
			layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("item_layer_version"));
			ScreenScale.scaleRelativeLayout(layout, scale);

            // The version row gets a click listener that does nothing, so a tap on it is taken
            // without opening anything.
            layout.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }});

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView, typeFace, scale);
			String version = res.getString(ResourceIds.getStringResId(activity, "settings_info_version"));
            textView.setText (stripColons(version));

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView, typeFace, scale);
            // The version value is fixed text and is not read from the package.
            textView.setText ("0.3.7.334");

            // Privacy
			layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("item_layer_privacy"));
			ScreenScale.scaleRelativeLayout(layout, scale);

			layout.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					try
					{
						final RootActivity actovity = WeatherApp.activity ();
						final Resources res = actovity.getResources ();
						// The privacy link is read from the settings_info_privacy resource at tap
						// time. Any failure while opening it is swallowed.
						final String link = res.getString(ResourceIds.getStringResId(actovity, "settings_info_privacy"));
						AdManager2.openSearchPage (actovity, link);
					}
					catch (Exception e){}
                }});

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView, typeFace, scale);
            String string = res.getString(ResourceIds.getStringResId(activity, "info_privacy"));
            textView.setText (stripColons(string));

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView, typeFace, scale);
            string = res.getString(ResourceIds.getStringResId(activity, "open"));
            textView.setText (stripColons(string));

            // Terms
			layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("item_layer_term"));
			ScreenScale.scaleRelativeLayout(layout, scale);

			layout.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					try
					{
						final RootActivity actovity = WeatherApp.activity ();
						final Resources res = actovity.getResources ();
						final String link = res.getString(ResourceIds.getStringResId(actovity, "settings_info_term"));
						AdManager2.openSearchPage (actovity, link);
					}
					catch (Exception e){}
				}});

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView, typeFace, scale);
            string = res.getString(ResourceIds.getStringResId(activity, "info_term"));
			textView.setText (stripColons(string));

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView, typeFace, scale);
			// The terms row is hidden when settings_info_term is empty. When present, the row
			// shows the open text instead of the link.
			final String link = WeatherApp.activity ().getResources ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_term"));
			if (link != null && !link.equalsIgnoreCase (""))
			{
                string = res.getString(ResourceIds.getStringResId(activity, "open"));
                textView.setText (stripColons(string));
            }
			else
			{
                layout.setVisibility(View.GONE);
            }

			// Site
			layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("item_layer_site"));
			ScreenScale.scaleRelativeLayout(layout, scale);

			layout.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
                    try
                    {
                        final Resources res = WeatherApp.activity ().getResources ();
                        // The site value is read again at tap time and opened with the scheme
                        // prefix.
                        final String link = res.getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_site_value"));
                        AdManager2.openSearchPage (WeatherApp.activity (), "http://" + link);
                    }
                    catch (Exception e){}
				}
			});

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView, typeFace, scale);
            string = res.getString(ResourceIds.getStringResId(activity, "info_site"));
			textView.setText (stripColons(string));

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView, typeFace, scale);
            // The site value itself is shown as the row text, and the row is hidden when the value
            // is empty.
            final String string_site_s = WeatherApp.activity ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_site_value"));
            if (string_site_s != null && !string_site_s.equalsIgnoreCase (""))
            {
                textView.setText (string_site_s);
            }
            else
            {
                layout.setVisibility(View.GONE);
            }

            // Maps
            layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("item_layer_maps"));
            ScreenScale.scaleRelativeLayout(layout, scale);

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            ScreenScale.applyFontAndScale(textView, typeFace, scale);
            string = res.getString(ResourceIds.getStringResId(activity, "info_maps"));
            textView.setText (stripColons(string));

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            ScreenScale.applyFontAndScale(textView, typeFace, scale);
            // The maps row shows its value text. It has no click listener of its own here.
            string = WeatherApp.activity ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_maps_value"));
            if (string != null && !string.equalsIgnoreCase (""))
            {
                textView.setText (string);
            }
            else
            {
                layout.setVisibility (View.GONE);
            }

            // Support
            layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("item_layer_support"));
            ScreenScale.scaleRelativeLayout(layout, scale);

            // The support row is hidden when settings_info_support is empty, but it still gets its
            // listener and texts.
            string = WeatherApp.activity ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_support"));
            if (string == null || string.equalsIgnoreCase (""))
            {
                layout.setVisibility (View.GONE);
            }
			layout.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick (View v)
				{
					try
					{
						final Resources   res = WeatherApp.activity ().getResources ();
						final String link = res.getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_support"));
			            AdManager2.openSearchPage (WeatherApp.activity (), "http://" + link);
					}
					catch (Exception e){}
				}
			});

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
			ScreenScale.applyFontAndScale(textView, typeFace, scale);
            string = res.getString(ResourceIds.getStringResId(activity, "info_support"));
			textView.setText (stripColons(string));

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
			ScreenScale.applyFontAndScale(textView, typeFace, scale);
            string = res.getString(ResourceIds.getStringResId(activity, "open"));
			textView.setText (stripColons(string));
		}

		/**
		 * Header-only variant. It sets up the upper-case section title and keeps the header row in
		 * the header field.
		 */
		public InfoPanel (final RootActivity activity, RelativeLayout rootLayout)
		{
			Resources res = activity.getResources();
			float scale = ScreenScale.getScaledDensity(WeatherApp.activity ());
			// Header only

			rootLayout.setBackgroundColor (0);
			this.header = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("header_layout"));
			ScreenScale.scaleRelativeLayout(this.header, scale);

			TextView textView = (TextView) this.header.findViewById(ResourceIds.getIdResId("item_text"));
			ScreenScale.applyFontAndScale(textView, typeFace, scale);
			String info = res.getString(ResourceIds.getStringResId(activity, "settings_info"));
			textView.setText (stripColons(info)
						.toUpperCase());

			this.header.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					try
					{
						// Tapping the header forwards to selectSection with section index 3, and
						// any exception from it is swallowed.
						selectSection(3, v);
					}
					catch (Exception e){}
				}});
		}

		/**
		 * Writes the info rows into shared slots: version at 0, privacy at 1, then terms, site,
		 * maps and support from slot 2 on. A hidden row does not advance offset, so the next row
		 * reuses its slot. Example with terms and maps set and site empty: terms takes 2 and
		 * offset becomes 3; site is written to 3 and hidden; maps reuses 3 and offset becomes 4;
		 * support goes to 4, and the final loop hides slot 5.
		 */
		public void refresh ()
		{
			final RootActivity activity = WeatherApp.activity ();
			if (activity == null) { return; }
			final Resources res = activity.getResources ();
			RelativeLayout layout = layouts.get (0);
			layout.setBackgroundColor (0);
            layout.setVisibility (View.VISIBLE);
            // Texts are set here without ScreenScale.applyFontAndScale, so the styling applied
            // when the rows were built is kept.
            TextView textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            // The version text is the same fixed value as in the full constructor.
            final String string = res.getString(ResourceIds.getStringResId(activity, "settings_info_version"));
            textView.setText (stripColons(string));

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            textView.setText ("0.3.7.334");

            layout = layouts.get (1);
            layout.setBackgroundColor (0);
            layout.setVisibility (View.VISIBLE);

            layout.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        final RootActivity actovity = WeatherApp.activity ();
                        final Resources res = actovity.getResources ();
                        final String link = res.getString(ResourceIds.getStringResId(actovity, "settings_info_privacy"));
                        AdManager2.openSearchPage (actovity, link);
                    }
                    catch (Exception e){}
                }});

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "info_privacy"))));
            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "open"))));

            // Index of the next row; hidden rows are skipped
            int offset = 2;
            layout = layouts.get (2);
            layout.setBackgroundColor (0);
            {
                layout.setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            final RootActivity actovity = WeatherApp.activity ();
                            final Resources res = actovity.getResources ();
                            final String link = res.getString(ResourceIds.getStringResId(actovity, "settings_info_term"));
                            AdManager2.openSearchPage (actovity, link);
                        }
                        catch (Exception e){}
                    }});

                textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
                textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "info_term"))));

                textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
                // Terms are shown only when their link resource is non-empty. Only then does
                // offset move past slot 2.
                final String string_term = WeatherApp.activity ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_term"));
                if (string_term != null && !string_term.equalsIgnoreCase (""))
                {
                    textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "open"))));
                    layout.setVisibility (View.VISIBLE);
                    offset = 3;
                }
                else
                {
                    layout.setVisibility(View.GONE);
                }
            }

            // Site
            layout = layouts.get (offset);
            layout.setBackgroundColor (0);
            {
                layout.setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            final Resources res = WeatherApp.activity ().getResources ();
                            final String link = res.getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_site_value"));
                            AdManager2.openSearchPage (WeatherApp.activity (), "http://" + link);
                        }
                        catch (Exception e){}
                    }
                });

                textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
                textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "info_site"))));

                textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
                // The site row counts only when its value is non-empty. The maps row below follows
                // the same rule.
                final String string_site_s = WeatherApp.activity ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_site_value"));
                if (string_site_s != null && !string_site_s.equalsIgnoreCase (""))
                {
                    textView.setText (string_site_s);
                    layout.setVisibility (View.VISIBLE);
                    offset++;
                }
                else
                {
                    layout.setVisibility(View.GONE);
                }
            }

            // Maps
            layout = layouts.get (offset);
            layout.setBackgroundColor (0);

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "info_maps"))));

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            final String string_maps = WeatherApp.activity ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_maps_value"));
            if (string_maps != null && !string_maps.equalsIgnoreCase (""))
            {
                textView.setText (string_maps);
                layout.setVisibility (View.VISIBLE);
                offset++;
            }
            else
            {
                layout.setVisibility (View.GONE);
            }

            //Support
            layout = layouts.get (offset);
            layout.setBackgroundColor (0);

            // The support row is the last one, so it does not advance offset. Its visibility
            // follows the support resource.
            final String string_support_s = WeatherApp.activity ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_support"));
            if (string_support_s != null && !string_support_s.equalsIgnoreCase (""))
            {
                layout.setVisibility(View.VISIBLE);
            }
            else
            {
                layout.setVisibility(View.GONE);
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v)
                {
                    try
                    {
                        final Resources res = WeatherApp.activity ().getResources ();
                        final String link = res.getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_support"));
                        AdManager2.openSearchPage (WeatherApp.activity (), "http://" + link);
                    }
                    catch (Exception e){}
                }
            });

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "info_support"))));

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "open"))));

            // Slots left over after hidden rows were skipped keep no stale row
            for (int i = offset + 1; i <= 5 && i < layouts.size (); i++)
            {
                layouts.get (i).setVisibility (View.GONE);
            }
        }
	}

    /**
     * Forecast section: weekends, period, comfort trend, yesterday conditions, and a forecast
     * style row that the full layout keeps hidden. A pick only stores the value and updates the
     * label; no data refresh is started here.
     */
    public class ContextHandler {
        TextView periodValue;
        TextView comfortValue;
        TextView conditionsValue;
        TextView infoStyleValue;
        TextView weekendsValue;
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
         * Wires the forecast rows found by name and shows their stored values. Unknown codes leave
         * the layout's text.
         */
        public ContextHandler(RootActivity activity, LinearLayout layoutRoot) {
            periodValue = null;
            comfortValue = null;
            conditionsValue = null;
            infoStyleValue = null;
            weekendsValue = null;
            headerLayout = null;

            Resources resources = activity.getResources();

            float scale = ScreenScale.getScaledDensity(WeatherApp.activity());

            layoutRoot.setBackgroundColor(Color.TRANSPARENT);

            // Setup header
            RelativeLayout headerLayout = (RelativeLayout) layoutRoot.findViewById(ResourceIds.getIdResId("header_layout"));
            ScreenScale.scaleRelativeLayout(headerLayout, scale);
            TextView headerText = (TextView) headerLayout.findViewById(ResourceIds.getIdResId("item_text"));
            ScreenScale.applyFontAndScale(headerText, typeFace, scale);
            String forecastTitle = resources.getString(ResourceIds.getStringResId(activity, "settings_forecast_h"));
            forecastTitle = stripColons(forecastTitle).toUpperCase();
            headerText.setText(forecastTitle);

            // Setup weekends setting
            RelativeLayout layoutWeekends = (RelativeLayout) layoutRoot.findViewById(ResourceIds.getIdResId("item_layer_weekends"));
            ScreenScale.scaleRelativeLayout(layoutWeekends, scale);
            TextView weekendsLabel = (TextView) layoutWeekends.findViewById(ResourceIds.getIdResId("item_up"));
            ScreenScale.applyFontAndScale(weekendsLabel, typeFace, scale);
            String weekendsTitle = resources.getString(ResourceIds.getStringResId(activity, "key_weekends"));
            weekendsTitle = stripColons(weekendsTitle);
            weekendsLabel.setText(weekendsTitle);

            weekendsValue = (TextView) layoutWeekends.findViewById(ResourceIds.getIdResId("item_down"));
            ScreenScale.applyFontAndScale(weekendsValue, typeFace, scale);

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

            // Setup period setting
            RelativeLayout layoutPeriod = (RelativeLayout) layoutRoot.findViewById(ResourceIds.getIdResId("item_layer_period"));
            ScreenScale.scaleRelativeLayout(layoutPeriod, scale);
            TextView periodLabel = (TextView) layoutPeriod.findViewById(ResourceIds.getIdResId("item_up"));
            ScreenScale.applyFontAndScale(periodLabel, typeFace, scale);
            String periodTitle = resources.getString(ResourceIds.getStringResId(activity, "settings_period"));
            periodTitle = stripColons(periodTitle);
            periodLabel.setText(periodTitle);

            periodValue = (TextView) layoutPeriod.findViewById(ResourceIds.getIdResId("item_down"));
            ScreenScale.applyFontAndScale(periodValue, typeFace, scale);

            activity.registerForContextMenu(layoutPeriod);
            setListeners(layoutPeriod);

            // Period codes 0 to 3 show settings_period_1, _2, _4 and _6.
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
            ScreenScale.scaleRelativeLayout(layoutComfort, scale);
            TextView comfortLabel = (TextView) layoutComfort.findViewById(ResourceIds.getIdResId("item_up"));
            ScreenScale.applyFontAndScale(comfortLabel, typeFace, scale);
            String comfortTitle = resources.getString(ResourceIds.getStringResId(activity, "settings_comfort_trend"));
            comfortTitle = stripColons(comfortTitle);
            comfortLabel.setText(comfortTitle);

            comfortValue = (TextView) layoutComfort.findViewById(ResourceIds.getIdResId("item_down"));
            ScreenScale.applyFontAndScale(comfortValue, typeFace, scale);

            activity.registerForContextMenu(layoutComfort);
            setListeners(layoutComfort);

            int comfortSetting = SettingsStore.getComfort(activity);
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
            ScreenScale.scaleRelativeLayout(layoutConditions, scale);
            TextView conditionsLabel = (TextView) layoutConditions.findViewById(ResourceIds.getIdResId("item_up"));
            ScreenScale.applyFontAndScale(conditionsLabel, typeFace, scale);
            String conditionsTitle = resources.getString(ResourceIds.getStringResId(activity, "key_conditions"));
            conditionsTitle = stripColons(conditionsTitle);
            conditionsLabel.setText(conditionsTitle);

            conditionsValue = (TextView) layoutConditions.findViewById(ResourceIds.getIdResId("item_down"));
            ScreenScale.applyFontAndScale(conditionsValue, typeFace, scale);

            activity.registerForContextMenu(layoutConditions);
            setListeners(layoutConditions);

            // Yesterday conditions: a stored 0 shows on and 1 shows off. Comfort above uses the
            // same rule.
            int conditionsSetting = SettingsStore.getNeedYesterday(activity);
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
            ScreenScale.scaleRelativeLayout(layoutInfoStyle, scale);
            TextView infoStyleLabel = (TextView) layoutInfoStyle.findViewById(ResourceIds.getIdResId("item_up"));
            ScreenScale.applyFontAndScale(infoStyleLabel, typeFace, scale);
            String infoStyleTitle = resources.getString(ResourceIds.getStringResId(activity, "fc_style_title"));
            infoStyleTitle = stripColons(infoStyleTitle);
            infoStyleLabel.setText(infoStyleTitle);

            infoStyleValue = (TextView) layoutInfoStyle.findViewById(ResourceIds.getIdResId("item_down"));
            ScreenScale.applyFontAndScale(infoStyleValue, typeFace, scale);

            activity.registerForContextMenu(layoutInfoStyle);
            setListeners(layoutInfoStyle);

            int infoStyleSetting = SettingsStore.getInfoStyle(activity);
            switch (infoStyleSetting) {
                case 0:
                    infoStyleValue.setText(ResourceIds.getStringResId("fc_style_new"));
                    break;
                case 1:
                    infoStyleValue.setText(ResourceIds.getStringResId("fc_style_old"));
                    break;
            }

            // The forecast style row is wired and labelled but hidden in this layout.
            layoutInfoStyle.setVisibility(View.GONE);
        }

        /**
         * Header-only variant. A tap on the title selects section 5, which runs refreshValues, and
         * exceptions from that tap are swallowed.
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

            headerLayout = (RelativeLayout) layoutRoot.findViewById(ResourceIds.getIdResId("header_layout"));
            ScreenScale.scaleRelativeLayout(headerLayout, scale);
            TextView headerText = (TextView) headerLayout.findViewById(ResourceIds.getIdResId("item_text"));
            ScreenScale.applyFontAndScale(headerText, typeFace, scale);

            String headerTitle = resources.getString(ResourceIds.getStringResId(activity, "settings_forecast_h"));
            headerTitle = stripColons(headerTitle);
            headerTitle = headerTitle.toUpperCase();
            headerText.setText(headerTitle);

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
         * Writes period, comfort, yesterday conditions and weekends into shared slots 0 to 3,
         * matching the item_layer_0 to item_layer_3 ids in buildContextMenu. The forecast style
         * row has no slot here. Without a root activity nothing is written.
         */
        public void refreshValues() {
            RootActivity activity = WeatherApp.activity();
            if (activity == null) {
                return;
            }

            Resources resources = activity.getResources();

            // Layout 0: Period
            RelativeLayout layoutPeriod = layouts.get(0);
            layoutPeriod.setBackgroundColor(Color.TRANSPARENT);
            layoutPeriod.setVisibility(View.VISIBLE);

            TextView periodLabel = (TextView) layoutPeriod.findViewById(ResourceIds.getIdResId("item_up"));
            String periodTitle = resources.getString(ResourceIds.getStringResId(activity, "settings_period"));
            periodTitle = stripColons(periodTitle);
            periodLabel.setText(periodTitle);

            periodValue = (TextView) layoutPeriod.findViewById(ResourceIds.getIdResId("item_down"));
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

            int comfortSetting = SettingsStore.getComfort(activity);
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

            int conditionsSetting = SettingsStore.getNeedYesterday(activity);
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

        public void hideValueViews(Context context) {
            highlightView(periodValue, false);
            highlightView(comfortValue, false);
            highlightView(conditionsValue, false);
            highlightView(infoStyleValue, false);
            highlightView(weekendsValue, false);
        }

        /**
         * Fills the forecast pop-up and returns the stored value, which is also the item position,
         * or -1 for rows of other sections. The style row is matched only by its named id.
         */
        public int buildContextMenu(ScreenSettingsContext contextMenu, RootActivity activity, int viewId) {
            int selectedValue = -1;
            Resources resources = activity.getResources();

            hideValueViews(activity);

            if (viewId == R.id.item_layer_3 || viewId == ResourceIds.getIdResId("item_layer_weekends")) {
                // Weekends setting
                highlightView(weekendsValue, true);

                contextMenu.addItem(0, weekendsOption0, 0, ResourceIds.getStringResId("key_weekends_0"));
                contextMenu.addItem(0, weekendsOption1, 0, ResourceIds.getStringResId("key_weekends_1"));
                contextMenu.addItem(0, weekendsOption2, 0, ResourceIds.getStringResId("key_weekends_2"));

                selectedValue = SettingsStore.getWeekends(activity);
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

                selectedValue = SettingsStore.getInfoStyle(activity);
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
                // When the device is idle only the first two periods are listed.
                if (!WeatherUtils.isDeviceIdle()) {
                    contextMenu.addItem(0, periodOption4, 0, ResourceIds.getStringResId("settings_period_4"));
                    contextMenu.addItem(0, periodOption6, 0, ResourceIds.getStringResId("settings_period_6"));
                }

                // The stored period is used directly as the item position, in the same order as
                // the codes 700 to 703.
                selectedValue = SettingsStore.getPeriod(activity);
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

                selectedValue = SettingsStore.getComfort(activity);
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

                selectedValue = SettingsStore.getNeedYesterday(activity);
                ListItem selectedItem = contextMenu.getItem(selectedValue);

                if (selectedValue == 0) {
                    ScreenSettings.applySelection(selectedItem, resources.getString(ResourceIds.getStringResId("key_conditions_on")));
                }
                if (selectedValue == 1) {
                    ScreenSettings.applySelection(selectedItem, resources.getString(ResourceIds.getStringResId("key_conditions_off")));
                }
            }

            return selectedValue;
        }

        /**
         * Maps codes to stored values: 700 to 703 period 0 to 3, 710/711 comfort, 720/721
         * conditions, 730/731 style, 740 to 742 weekends 0 to 2. Other codes only clear the
         * highlight.
         */
        public void onOptionSelected(int selectedId, RootActivity activity) {
            hideValueViews(activity);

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
                    SettingsStore.setComfort(activity, 0);
                    break;
                case 711:
                    comfortValue.setText(ResourceIds.getStringResId("settings_comfort_trend_off"));
                    SettingsStore.setComfort(activity, 1);
                    break;
                case 720:
                    conditionsValue.setText(ResourceIds.getStringResId("key_conditions_on"));
                    SettingsStore.setNeedYesterday(activity, 0);
                    break;
                case 721:
                    conditionsValue.setText(ResourceIds.getStringResId("key_conditions_off"));
                    SettingsStore.setNeedYesterday(activity, 1);
                    break;
                case 730:
                    infoStyleValue.setText(ResourceIds.getStringResId("fc_style_new"));
                    SettingsStore.setInfoStyle(activity, 0);
                    break;
                case 731:
                    infoStyleValue.setText(ResourceIds.getStringResId("fc_style_old"));
                    SettingsStore.setInfoStyle(activity, 1);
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
	 * Standard view constructors. The rows are built in setupViews, not here.
	 */
	public ScreenSettings(Context context) {
		super(context);
	}

	public ScreenSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScreenSettings(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The screen attached under fragment_all_bg, or null when it is not shown.
	 */
	public static ScreenSettings get() {
		try {
			RootActivity ra = WeatherApp.activity();
			if (ra == null) return null;
			// Looks up fragment_all_bg in the root activity and then the screen_settings view
			// inside it. Any exception, including OutOfMemoryError, gives null.
			RelativeLayout vp = ra.findViewById(ResourceIds.getIdResId("fragment_all_bg"));
			if (vp == null) return null;
			return vp.findViewById(ResourceIds.getIdResId("screen_settings"));
		}
		catch (Exception | OutOfMemoryError ignored) {}
		return null;
	}

	/**
	 * Does nothing if the screen is already attached. Otherwise it hands the screen_settings
	 * layout and the fragment_all_bg container to showScreen.
	 */
	public static void show(ScreenNav.ScreenRequest sr, boolean animate) {
		if (get() != null)
			return;
		showScreen(sr, ResourceIds.getLayoutResId("screen_settings"), ResourceIds.getIdResId("fragment_all_bg"), null, animate);
	}

	/**
	 * Does nothing when no screen is attached. Otherwise it passes the found instance to
	 * hideScreen.
	 */
	public static void hide(ScreenNav.ScreenRequest sr, boolean animate) {
		ScreenSettings s = get();
		if (s == null)
			return;
		hideScreen(sr, ResourceIds.getLayoutResId("screen_settings"), null, s, animate);
	}

	/**
	 * Puts a shown screen back at its resting place before the next slide starts.
	 */
	public static void resetLayout() {
		ScreenSettings s = get();
		if (s != null)
			s.setTranslationX(0);
	}

	/**
	 * Builds the six sections in their LinearLayouts of the screen layout, each one's rows with
	 * their current values. The graphics section goes before the general one, whose map provider
	 * row shows or hides the graphics section's alpha row. The purchase banner goes last.
	 */
	@Override
	public void setupViews() {
		RootActivity activity = WeatherApp.activity();
		// The font must be loaded before the sections are built, because every section constructor
		// applies typeFace to its texts.
		typeFace = FontLoader.getRegularFont(activity);
		generalPanel = new LabelViews(activity, (LinearLayout) findViewById(ResourceIds.getIdResId("settings_units_all")));
		barSection = new ItemViews(activity, (LinearLayout) findViewById(ResourceIds.getIdResId("settings_bar_all")));
		detailViews = new DistanceHolder(activity, (LinearLayout) findViewById(ResourceIds.getIdResId("settings_graphics_all")));
		chartViews = new InfoPanel(activity, (LinearLayout) findViewById(ResourceIds.getIdResId("settings_info_all")));
		labelAdder = new AddSection(activity, (LinearLayout) findViewById(ResourceIds.getIdResId("settings_general_all")));
		contextHandler = new ContextHandler(activity, (LinearLayout) findViewById(ResourceIds.getIdResId("settings_forecast_all")));
		// The banner image view is handed to AdManager2 last, after all sections exist.
		AdManager2.setBannerImage((ImageView) findViewById(ResourceIds.getIdResId("image_new_bg")));
	}

	/**
	 * Clears the highlight of every section's values.
	 */
	public void refreshSections() {
		// The info section has no value highlight, so it is not part of this reset.
		RootActivity activity = WeatherApp.activity();
		generalPanel.hideLabels(activity);
		barSection.hideItems(activity);
		detailViews.hideValueViews(activity);
		labelAdder.resetAll(activity);
		contextHandler.hideValueViews(activity);
	}

	/**
	 * Fills the pop-up menu for the tapped row: the row's id is offered to each section, the
	 * selected one first, until one builds its menu; a shared row goes to the selected section
	 * only. A row that gets no menu closes the pop-up.
	 */
	public void handleItemClick(ScreenSettingsContext sc, View row) {
		RootActivity activity = WeatherApp.activity();
		int id = row.getId();
		int selected = -1;
		// Sections are tried from activeIndex onward, wrapping with % 6, until one returns
		// something other than -1. Example: with activeIndex 2 and a named forecast row, sections
		// 2, 3 and 4 are tried, then 5 builds the menu. Index 3 has no case, so the info section
		// is passed over.
		for (int i = 0; i < 6 && selected == -1 && (i == 0 || !layouts.contains(row)); i++) {
			switch ((activeIndex + i) % 6) {
				case 0: selected = generalPanel.populateOptions(sc, activity, id); break;
				case 1: selected = barSection.fillOptions(sc, activity, id); break;
				case 2: selected = detailViews.fillOptions(sc, activity, id); break;
				case 4: selected = labelAdder.buildOptionMenu(sc, activity, id); break;
				case 5: selected = contextHandler.buildContextMenu(sc, activity, id); break;
			}
		}
		// -1 closes the pop-up; any other value is passed on as the position of the item to mark.
		if (selected == -1)
			ScreenSettingsContext.hide();
		else
			ScreenSettingsContext.updateSelection(sc, selected);
	}

	/**
	 * The option code of the item picked in the pop-up menu goes to every section; the codes of
	 * the sections do not overlap.
	 */
	public void dispatchSelection(ListItem item) {
		// getPosition returns the code the item was added with, the second argument of addItem.
		// ItemViews.fillOptions relies on the same thing when it maps items back to cities.
		applyOption(item.getPosition());
	}

	/**
	 * A context menu item's id carries the same option code.
	 */
	public void dispatchMenuItem(MenuItem item) {
		applyOption(item.getItemId());
	}

	void applyOption(int code) {
		// Every section sees the code. Each first clears its highlight, and a section with no
		// matching case leaves its values alone. The info section is not asked.
		RootActivity activity = WeatherApp.activity();
		generalPanel.applyMenuItem(code, activity);
		barSection.handleMenuSelection(code, activity);
		detailViews.applyOption(code, activity);
		labelAdder.applyOption(code, activity);
		contextHandler.onOptionSelected(code, activity);
	}

	/**
	 * A section header tap: the section becomes the active one and fills the shared rows.
	 */
	static void selectSection(int index, View v) {
		ScreenSettings s = get();
		if (s == null)
			return;
		activeIndex = index;
		// All shared rows are hidden first, so only the rows the chosen section writes come back.
		// An index outside 0 to 5 leaves every row hidden.
		for (RelativeLayout row : layouts)
			row.setVisibility(View.GONE);
		switch (index) {
			case 0: s.generalPanel.refresh(); break;
			case 1: s.barSection.populateRows(); break;
			case 2: s.detailViews.refresh(); break;
			case 3: s.chartViews.refresh(); break;
			case 4: s.labelAdder.populateRows(); break;
			case 5: s.contextHandler.refreshValues(); break;
		}
	}

	/**
	 * The live wallpaper picker has returned: the wallpaper row shows whether ours is set.
	 */
	public static void updateAtmosphereText() {
		ScreenSettings s = get();
		if (s != null)
			s.labelAdder.refreshWallpaperStatus(WeatherApp.activity());
	}

	/**
	 * Refills the bar section's shared rows when they are the ones on show.
	 */
	static void refreshBar() {
		// The check needs an idle device as well as activeIndex 1, the state in which the bar
		// section is on show in the shared rows.
		if (WeatherUtils.isDeviceIdle() && activeIndex == 1)
			selectSection(1, null);
	}

	/**
	 * A value text turns accent blue when on and white when off; for a row, its value text does.
	 * A null view is skipped.
	 */
	public static void highlightView(View v, boolean on) {
		// A row layout is resolved to its item_down child. If it has none, the result is null and
		// is skipped.
		if (v != null && !(v instanceof TextView))
			v = v.findViewById(ResourceIds.getIdResId("item_down"));
		if (v != null)
			((TextView) v).setTextColor(on ? accentColor : Color.WHITE);
	}

	/**
	 * Removes every colon; for example, "Wind:" becomes "Wind". A null string throws.
	 */
	public static String stripColons(String s) {
		return s.replace(":", "");
	}

	static void setListeners(RelativeLayout layout) {
		// setOnClickListener replaces any earlier click listener on the row, so the shared one is
		// the only one left.
		layout.setOnTouchListener(touchListener);
		layout.setOnClickListener(clickListener);
	}

	/**
	 * Marks the pop-up item of the stored choice.
	 */
	static void applySelection(ListItem item, String title) {
		// The title is set again before the item is marked, so the marked item shows the resource
		// text it was given.
		item.setText(title);
		item.setSelected(true);
	}

	/**
	 * Shows a context menu item's title in the selected colour.
	 */
	public static void setMenuTitle(MenuItem item, String title) {
		item.setTitle(new SpannableStringBuilder(Html.fromHtml("<font color='#009cff'>" + title + "</font>")));
	}

	public static void setMenuChecked(MenuItem item, boolean checked) {
		item.setChecked(checked);
	}
}
