package app.Screens;

import ada.Addons.AdManager2;
import ada.Info.InfoLib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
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
import app.util.Clock;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ScreenSettings extends BaseScreen {

	/**
	 * volatile covers only these references. The lists themselves are unsynchronized, so fill and
	 * read them on one thread.
	 */
	static volatile int state;
	static volatile boolean active;
	static volatile ArrayList<RelativeLayout> rowLayouts = new ArrayList<RelativeLayout>(10);
	static volatile ArrayList<ImageView> rowIcons = new ArrayList<ImageView>(10);
	Typeface typeFace = null;
	AddSection labelAdder = null;

	/**
	 * This holds the settings scroll view statically. bindScroll must run after the screen's
	 * layout exists, or findViewById returns nothing.
	 */
	public static class ScrollHolder {
		static volatile ScrollView mScrollView = null;
		static volatile int rowCount = 0;
		static volatile ArrayList<Object> al1 = new ArrayList<Object>();

		public static void bindScroll(ScreenSettings screen) {
			mScrollView = (ScrollView) screen.findViewById(ResourceIds.getIdResId("settingScroll"));
		}

		/**
		 * Scrolling is never reported as locked.
		 */
		public static boolean isScrollLocked() {
			return false;
		}

		/**
		 * The scale is fixed at 0.5 whatever the device.
		 */
		public static float getScale() {
			return 0.5f;
		}
	}


	public class AddSection {

		RelativeLayout headerLayout = null;
		int widthPercent = 100;
		int heightPercent = 100;
		int textPercent = 100;
		int iconPercent = 100;
		TextView extraValue = null;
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
		 * Each row has a base id and a "B" id one higher, and the wallpaper row uses 572 to 575.
		 * All of these share one number space, so new ids must not collide.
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
		 * These hold the state for the hidden multi-tap gesture on the header and persist for the
		 * life of the section.
		 */
		long lastTapTime = 0;
		long tapCount = 0;


		/**
		 * This clears the highlight on every value label, and the context is not used. A new row's
		 * value field has to be added here, or it keeps its highlight.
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
		 * This expects textView5d to be set, which only the full constructor does.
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
		 * This builds the full settings section. Each row follows the same steps: scale the row,
		 * set its title without colons, register the context menu, attach listeners, then keep the
		 * value text in a field. That field must be assigned before its update method runs,
		 * because the update methods write through the field.
		 */
		public AddSection(final RootActivity root, final LinearLayout rv) {
			Resources res = root.getResources();
			// The scale comes from WeatherApp.activity() rather than root, so it follows whichever
			// activity the app currently holds.
			float fontScale = ScreenScale.getScaledDensity(WeatherApp.activity());


			RelativeLayout layoutHeader = null;

			layoutHeader = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("header_layout"));
			rv.setBackgroundColor(Color.TRANSPARENT);
			resizeLayout(layoutHeader, fontScale);
			TextView textViewHeader = null;
			textViewHeader = (TextView) layoutHeader.findViewById(ResourceIds.getIdResId("item_text"));
			resizeText(textViewHeader, typeFace, fontScale);
			String string1 = res.getString(ResourceIds.getStringResId(root, "settings_header_lwp"));
			string1 = stripColons(string1);
			// Colons are stripped before the header is upper-cased.
			textViewHeader.setText(string1.toUpperCase());

			// Several quick taps on the header reveal the hidden service row
			layoutHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every exception is swallowed, so a failed cast or a missing parent leaves
					// the screen unchanged without notice.
					try {
						long t = Clock.now();
						long dt = t - lastTapTime;
						// The window runs from the first tap of a burst, not the latest, because
						// lastTapTime only moves on a reset. Any gap above 5 Clock.now() units
						// starts a new count, and this tap counts as the first.
						if (dt > 5) {
							lastTapTime = t;
							tapCount = 0;
						}
						tapCount++;
						// The sixth tap inside one window reveals the row, and the counter resets
						// so the next burst needs six more.
						if (tapCount > 5) {
							lastTapTime = t;
							tapCount = 0;
							ScreenSettings s = ScreenSettings.get();
							if (s != null) {
								// This reads the labelAdder of the instance from
								// ScreenSettings.get(), not this section, so nothing happens until
								// that field is set. The row shown is the view two levels above
								// the value text, so changing the row's nesting changes what gets
								// revealed. It overrides both hiding rules applied to the service
								// row below.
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

			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_service"));
			resizeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			resizeText(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "fservice"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			resizeText(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			fserviceValue = textView1b;
			boolean fservice = (SettingsStore.isForegroundService(root));

			if (fservice) {
				textView1b.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
			} else {
				textView1b.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
			}
			// The service row is hidden below Android N and whenever the stored visibility flag is
			// off. The value text is still filled in first, so the tap reveal shows a correct
			// label.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				layer1.setVisibility(View.GONE);
			}
			if (!SettingsStore.isForegroundServiceVisible(root)) layer1.setVisibility(View.GONE);

			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_map_provider"));
			resizeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			resizeText(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_map_provider"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			resizeText(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			labelC = textView1b;
			int provider = SettingsStore.getMapProvider(root);

			// There is no default case, so any other provider value leaves the layout's default
			// text and does not change the option row's visibility.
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
			if (WeatherUtils.isDeviceIdle()) layer1.setVisibility(View.GONE);

			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_provider"));
			resizeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			resizeText(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "wp_title"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			resizeText(textView1b, typeFace, fontScale);
			// When selector_alert exists, a tap opens the wallpaper dialog instead of the context
			// menu. A call from a non-main thread is posted to the main looper, because dialogs
			// and views must be touched on the UI thread.
			if (ResourceIds.getStringResId(root, "selector_alert") != 0) {
				layer1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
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
				// When the version flag is available and InfoLib.isVersion is false, a tap opens
				// the buy dialog instead of the context menu.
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
			// The weather-provider text goes into the row titled by wp_title.
			labelB = textView1b;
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
			// The row is hidden when the selector string is absent, which is a different resource
			// from selector_alert checked above.
			if (ResourceIds.getStringResId(root, "selector") == 0) layer1.setVisibility(View.GONE);

			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_temperature_provider"));
			resizeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			resizeText(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_temperature_data"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			resizeText(textView1b, typeFace, fontScale);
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


			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_crimea"));
			resizeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			resizeText(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_crimea"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			resizeText(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			labelb5 = textView1b;
			provider = SettingsStore.getCrimeaProvider(root);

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
			// The Crimea row is shown only under a Russian locale.
			if (!WeatherUtils.isRussianLocale()) layer1.setVisibility(View.GONE);


			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_sound"));
			resizeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			resizeText(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_sound"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			resizeText(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			textView5d = textView1b;
			updateSoundValue(root);

			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_share"));
			resizeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			resizeText(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "setting_share_header"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			resizeText(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			textView6 = textView1b;
			updateShareValue(root);


			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_alerts"));

			resizeLayout(layer1, fontScale);

			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			resizeText(textView1, typeFace, fontScale);

            // This title comes from the default locale's language, not a string resource. Every
            // language other than "ru" gets the English text.
            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage();
            if(lang.equalsIgnoreCase("ru")) {
                textView1.setText("Оповещение о погоде США и Канады");
            }else {
                textView1.setText("Weather alerts for USA & Canada only");
            }

			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			resizeText(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			textView6b = textView1b;
			updateAlertsValue(root);

			// The polarity is reversed here: the alerts row is hidden when the noalerts resource
			// exists.
			if (ResourceIds.getStringResId(root, "noalerts") != 0) layer1.setVisibility(View.GONE);


			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_wallpaper"));
			resizeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			resizeText(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_livewallpaper"));
			string = stripColons(string);
			textView1.setText(string);

			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			resizeText(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			textView5e = textView1b;
			refreshWallpaperStatus(root);


			// An empty enablewallpaper value hides the row. The resource must exist in every
			// build, since Resources.getString throws for an id that does not resolve.
			String url = root.getResources().getString(ResourceIds.getStringResId(root, "enablewallpaper"));
			if (url == null || url.equalsIgnoreCase("")) layer1.setVisibility(View.GONE);


			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_tracking"));
			resizeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			resizeText(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_header_tracking"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			resizeText(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			textView5f = textView1b;
			refreshAtmosphereLabel(root);

			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_mobile"));
			resizeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			resizeText(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_mobile_h"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			resizeText(textView1b, typeFace, fontScale);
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

			// An empty wifi_seting_enable value hides the mobile-data row. As above, the resource
			// itself must exist.
			String wifiOnly = root.getResources().getString(ResourceIds.getStringResId(root, "wifi_seting_enable"));
			if (wifiOnly == null || wifiOnly.equalsIgnoreCase("")) layer1.setVisibility(View.GONE);

			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_rate"));
			resizeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			resizeText(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_rate_h"));
			string = stripColons(string);

			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			resizeText(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			textView5b = textView1b;

			// Stored values 4 and 5 show settings_rate_6 and settings_rate_5, so the index does
			// not follow the resource suffix. Whatever writes this setting must use the same
			// mapping.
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
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_timecorrect"));
			resizeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			resizeText(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_header_time_correct"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			resizeText(textView1b, typeFace, fontScale);
			root.registerForContextMenu(layer1);
			setListeners(layer1);
			atmosphereValue = textView1b;
			updateAtmosphereValue(root);


			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_time_current"));
			resizeLayout(layer1, fontScale);
			layer1Header = (RelativeLayout) layer1;
			textView1 = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_up"));
			resizeText(textView1, typeFace, fontScale);
			string = res.getString(ResourceIds.getStringResId(root, "settings_current_time"));
			string = stripColons(string);
			textView1.setText(string);
			textView1b = (TextView) layer1Header.findViewById(ResourceIds.getIdResId("item_down"));
			resizeText(textView1b, typeFace, fontScale);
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
			// The EU row is always hidden, and it is fetched only to hide it. The layout must
			// still contain it or this line throws.
			layer1 = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("item_layer_eu"));
			layer1.setVisibility(View.GONE);

		}

		/**
		 * This builds the collapsed, header-only section. Every value field stays null here, so
		 * the update and reset methods must not be called on a section built this way.
		 */
		public AddSection(RootActivity root, RelativeLayout rv) {
			Resources res = root.getResources();
			float fontScale = ScreenScale.getScaledDensity(WeatherApp.activity());

			rv.setBackgroundColor(Color.TRANSPARENT);
			headerLayout = (RelativeLayout) rv.findViewById(ResourceIds.getIdResId("header_layout"));
			resizeLayout(headerLayout, fontScale);
			TextView textViewHeader = (TextView) headerLayout.findViewById(ResourceIds.getIdResId("item_text"));
			resizeText(textViewHeader, typeFace, fontScale);
			String string1 = res.getString(ResourceIds.getStringResId(root, "settings_header_lwp"));
			string1 = stripColons(string1);
			textViewHeader.setText(string1.toUpperCase());

			headerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Exceptions from the section switch are swallowed, so a failed switch
						// leaves the current section in place.
						selectSection(4, v);
					} catch (Exception e1) {
					}
				}
			});
		}

		/**
		 * This expects atmosphereValue to be set, so it only works on a section from the full
		 * constructor.
		 */
		public void updateAtmosphereValue(Context context) {
			// The label shows "on" only when the stored value is exactly 1. Any other value shows
			// "off".
			boolean autoMode = (1 == SettingsStore.getTimeCorrect(context));
			if (autoMode) {
				atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
			} else {
				atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
			}
		}



		/**
		 * This expects textView6b to be set, so it only works on a section from the full
		 * constructor.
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
		 * This expects textView6 to be set, so it only works on a section from the full
		 * constructor.
		 */
		public void updateShareValue(Context context) {
			boolean owm = SettingsStore.isShare(context);
			if (owm) {
				textView6.setText(ResourceIds.getStringResId("setting_share_on"));
			} else {
				textView6.setText(ResourceIds.getStringResId("setting_share_off"));
			}
		}
	}

}
