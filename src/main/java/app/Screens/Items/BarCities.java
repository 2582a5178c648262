/*
 * Shows the saved cities as a carousel panel placed above, beside or to one side of the buttons
 * bar, and keeps the active-city setting in step with the carousel's selection. show attaches the
 * panel from a layout, or refreshes a panel already attached. updateLayout sizes and anchors the
 * panel, then refresh rebuilds the item list and either creates the CarouselView or hands it the
 * new items and marks it dirty. The carousel calls drawCallback for each item, which loads that
 * city's record and draws an optional location glyph, the shortened name, the country flag and an
 * alert badge. The draw code picks vertical or horizontal geometry using the same idle and legacy
 * checks that pick the layout. The static typeface, scale and itemSize are shared by all instances
 * and by the draw code, and refresh and each draw call rewrite them.
 */
package app.Screens.Items;

import ada.Addons.FontLoader;
import ada.carousel.CarouselItem;
import app.carousel.CarouselView;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenNav;
import app.Screens.BaseScreen;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.util.ScreenScale;
import app.util.WeatherUtils;
import app.view.CameraController;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.weathernowapp.premium.R;

import java.util.ArrayList;
import java.util.List;

public class BarCities extends BaseScreen {

	/**
	 * These are the standard view constructors, so get() can find the panel by id after the
	 * bar_cities or bar_citiesl layout is inflated.
	 */
	public BarCities(android.content.Context context) {
		super(context);
	}

	public BarCities(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}

	public BarCities(android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// -- Panel views
	RelativeLayout bgLayout = null;
	/**
	 * Built once by refresh and reused afterwards; the draw methods read its context.
	 */
	CarouselView citiesView = null;

	// -- Cities
	List<CarouselItem> cities = new ArrayList<CarouselItem>();

	/**
	 * Clears and refills cities in place, giving each item its position in the saved list. An
	 * empty saved list leaves the carousel with no items.
	 */
	void reloadCities() {
		this.cities.clear();
		List<SavedCities.CityEntry> entries = SavedCities.loadCityList(WeatherApp.activity());
		for (int i = 0; i < entries.size(); i++) {
			SavedCities.CityEntry entry = entries.get(i);
			String cityName = entry.getCityId();
			// Location entries keep their real city id, and their record is looked up under
			// "location", the key it is stored under.
			if (entry.isLocation()) {
				cityName = "location";
			}
			CarouselItem item = new CarouselItem(i, "ru", entry.getCityId(), cityName, false);
			this.cities.add(item);
		}
	}

	/**
	 * Loaded on the first draw and kept for the process. ellipsizeName measures with it, and each
	 * draw method loads it before calling ellipsizeName.
	 */
	static Typeface typeface = null;
	/**
	 * refresh sets this to widthPixels / 1080, and every draw call overwrites it with surface size
	 * / 200. The draw code only uses the value it has just written.
	 */
	static double scale = 1.0;

	// -- Draw callback
	CarouselView.CarouselListener drawCallback = new CarouselView.CarouselListener() {
		Paint fillPaint = new Paint();
		Rect bounds = new Rect(0, 0, 1, 1);

		@Override
		public void onDrawItem(Canvas canvas, CarouselItem item, float alpha_k) {
			try {
				// While a view with this id is present in the activity, no item is drawn at all.
				// If the lookup throws, drawing goes ahead.
				RelativeLayout runRoot = (RelativeLayout) WeatherApp.activity().findViewById(ResourceIds.getIdResId(WeatherApp.activity(), "run_root"));
				if (runRoot != null) {
					return;
				}
			} catch (Exception ignored) {}

			// Not idle uses the horizontal layout with the extra fade factor. Idle and legacy uses
			// the vertical one. Any other idle device uses the horizontal layout without the fade.
			// updateLayout and show branch on the same two checks.
			if (!WeatherUtils.isDeviceIdle()) {
				drawItemNarrowAlpha(canvas, item, alpha_k);
				return;
			}

			if (WeatherUtils.isLegacyDevice()) {
				drawItemWide(canvas, item);
			} else {
				drawItemNarrow(canvas, item);
			}
		}

		// Draws one item of a vertical carousel. item.pos is the item's vertical anchor, and
		// everything is centered on the surface's horizontal middle. Sizes are in units of surface
		// width / 200 times item.scale. For example, a width of 400 with item.scale 1 gives 2 px
		// per unit and a 63 px text size.
		public void drawItemWide(Canvas canvas, CarouselItem item) {
			Context context = citiesView.context;
			WeatherData cityData = SavedCities.loadCity(item.cityId, context);
			if (cityData == null) {
				return;
			}

			double size = item.scale;
			// Only the upper bound is clamped; item.alpha of 1.2 would give 306, which is cut to
			// 255.
			int alpha = (int) (item.alpha * 255.0);
			if (alpha > 255) alpha = 255;

			CarouselView carousel = citiesView;
			double surfaceSize = CarouselView.getSurfaceWidth();
			scale = surfaceSize / 200.0;

			double scaledSize = size * scale;

			TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setLinearText(true);
			paint.setTextSize((float) (31.5 * scaledSize));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(alpha, 255, 255, 255));

			Rect textBounds = new Rect();
			boolean isLocation = SavedCities.isLocationCity(cityData);
			String name = cityData.getDisplayName(context);
			String nameEn = cityData.getState();
			String flagCode = cityData.getCountry();

			// The flag code defaults to the record's country. Under a Russian locale, a code
			// looked up from the name and state replaces it when the lookup finds one. The code is
			// lowercased because it forms part of the asset file name.
			String locale = flagCode;
			if (WeatherUtils.isRussianLocale()) {
				String mapped = WeatherUtils.getCountryCode(name, nameEn, context);
				if (mapped != null) locale = mapped;
			}
			if (locale != null) locale = locale.toLowerCase();

			double locationOffset = 0.0;
			double locationLeft = 0.0;
			Typeface locationFont = null;

			if (isLocation) {
				locationFont = FontLoader.loadFont(context);
				paint.setTypeface(locationFont);
				String flagStr = FontLoader.flagToString(true);
				paint.getTextBounds(flagStr, 0, flagStr.length(), textBounds);
				// The glyph's ink width plus a 12-unit gap. Later the pen advances by this minus 4
				// units, so the visible gap is 8 units. The pair therefore spans 4 units less than
				// the width used to center it.
				locationOffset = 12.0 * scaledSize + textBounds.width();
				locationLeft = textBounds.left;
			}

			if (typeface == null) {
				typeface = FontLoader.getRegularFont(context);
			}
			paint.setTypeface(typeface);

			// The name is shortened before it is measured, so the centering below uses the width
			// of the text that is actually drawn.
			String displayName = ellipsizeName(name, isLocation, locationFont);
			paint.getTextBounds(displayName, 0, displayName.length(), textBounds);
			int width = textBounds.width();
			double left = textBounds.left;

			int centerX = (int) surfaceSize / 2;
			int yPos = (int) (item.pos + 78.0 * scaledSize);
			// Centers the glyph and name as one block. For example, centerX 200, a 120 px name and
			// a 40 px offset give startX 120.
			double startX = centerX - (width + locationOffset) / 2.0;

			if (isLocation) {
				paint.setTypeface(locationFont);
				canvas.drawText(FontLoader.flagToString(true), (float) (startX - locationLeft), yPos, paint);
				startX += locationOffset - 4.0 * scaledSize;
			}

			paint.setTypeface(typeface);
			// Subtracting the bounds' left edge makes the name's ink start exactly at startX
			// instead of at the glyph's origin.
			canvas.drawText(displayName, (float) (startX - left), yPos, paint);

			// The text is already drawn at this point. A missing flag asset or any exception while
			// loading it skips only the flag and the badge.
			try {
				Drawable flag = CarouselView.loadDrawable(context, "flags/b/z_flag_" + locale + ".png");
				if (flag != null) {
					double flagSize = 124.0 * scaledSize;
					double half = flagSize / 2.0;
					double flagY = item.pos - 83.0 * scaledSize;
					flag.setAlpha(alpha);
					// The flag is a square of 124 units centered on centerX, with its top 83 units
					// above pos. With 2 px per unit, it runs from pos-166 to pos+82, above the
					// text baseline at pos+156.
					flag.setBounds((int) (centerX - half), (int) flagY, (int) (centerX + half), (int) (flagY + flagSize));
					flag.draw(canvas);

					if (cityData.hasAlerts()) {
						Drawable alertFlag = CarouselView.loadDrawable(context, "flags/b/z_flag_alert.png");
						if (alertFlag != null) {
							double alertSize = 50.0 * scaledSize;
							// The badge's left edge is 32 units right of center and its top is 94
							// units above pos. It overlaps the flag's top-right corner, which lies
							// at 62 units right and 83 units up.
							double alertX = (centerX + alertSize) - 18.0 * scaledSize;
							double alertY = item.pos - 94.0 * scaledSize;
							alertFlag.setAlpha(alpha);
							alertFlag.setBounds((int) alertX, (int) alertY, (int) (alertX + alertSize), (int) (alertY + alertSize));
							alertFlag.draw(canvas);
						}
					}
				}
			} catch (Exception ignored) {}
		}

		// Draws one item of a horizontal carousel. Units come from surface height / 200,
		// everything is centered on the item's own horizontal midpoint, and the vertical center is
		// fixed at half the surface height.
		public void drawItemNarrow(Canvas canvas, CarouselItem item) {
			Context context = citiesView.context;
			WeatherData cityData = SavedCities.loadCity(item.cityId, context);
			if (cityData == null) {
				return;
			}

			double size = item.scale;
			int alpha = (int) (item.alpha * 255.0);
			if (alpha > 255) alpha = 255;

			CarouselView carousel = citiesView;
			double surfaceSize = CarouselView.getSurfaceHeight();
			scale = surfaceSize / 200.0;

			int centerY = (int) surfaceSize / 2;
			int startX = item.pos;
			// pos cancels out, leaving the midpoint of start..end. For example, start 100 and end
			// 300 give midX 200 for any pos. Integer division rounds an odd span toward end.
			int midX = item.end - (startX - item.start + (item.end - startX)) / 2;

			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(0xFFFF00FF);
			bounds.set(item.start, 0, midX, centerY * 2);
			fillPaint.setColor(0xFFFF0000);
			bounds.set(midX, 0, item.end, centerY * 2);

			double scaledSize = size * scale;

			TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setLinearText(true);
			paint.setTextSize((float) (31.5 * scaledSize));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(alpha, 255, 255, 255));

			// The text baseline sits 78 units below the vertical center, the same offset the
			// vertical layout applies to pos.
			int yPos = (int) (centerY + 78.0 * scaledSize);
			Rect textBounds = new Rect();

			boolean isLocation = SavedCities.isLocationCity(cityData);
			String name = cityData.getDisplayName(context);
			String nameEn = cityData.getState();
			String flagCode = cityData.getCountry();

			String locale = flagCode;
			if (WeatherUtils.isRussianLocale()) {
				WeatherUtils.getCountryName(nameEn, name, context);
				String code = WeatherUtils.getCountryCode(name, nameEn, context);
				if (code != null) locale = code;
			}
			if (locale != null) locale = locale.toLowerCase();

			double locationOffset = 0.0;
			double locationLeft = 0.0;
			Typeface locationFont = null;

			if (isLocation) {
				locationFont = FontLoader.loadFont(context);
				paint.setTypeface(locationFont);
				String flagStr = FontLoader.flagToString(true);
				paint.getTextBounds(flagStr, 0, flagStr.length(), textBounds);
				locationOffset = 12.0 * scaledSize + textBounds.width();
				locationLeft = textBounds.left;
			}

			if (typeface == null) {
				typeface = FontLoader.getRegularFont(context);
			}
			paint.setTypeface(typeface);

			String displayName = ellipsizeName(name, isLocation, locationFont);
			paint.getTextBounds(displayName, 0, displayName.length(), textBounds);
			int width = textBounds.width();
			double left = textBounds.left;

			// Centers glyph plus name on midX, with the same 4-unit difference between centered
			// and drawn width as the vertical layout.
			double xPos = midX - (width + locationOffset) / 2.0;

			if (isLocation) {
				paint.setTypeface(locationFont);
				canvas.drawText(FontLoader.flagToString(true), (float) (xPos - locationLeft), yPos, paint);
				xPos += locationOffset - 4.0 * scaledSize;
			}

			paint.setTypeface(typeface);
			canvas.drawText(displayName, (float) (xPos - left), yPos, paint);

			try {
				Drawable flag = CarouselView.loadDrawable(context, "flags/b/z_flag_" + locale + ".png");
				if (flag != null) {
					double flagSize = 124.0 * scaledSize;
					double halfFlag = flagSize / 2.0;
					// The flag's top is 83 units above the fixed center, so its placement within
					// the item depends only on midX.
					double flagY = centerY - 83.0 * scaledSize;
					flag.setAlpha(alpha);
					flag.setBounds((int) (midX - halfFlag), (int) flagY, (int) (midX + halfFlag), (int) (flagY + flagSize));
					flag.draw(canvas);

					if (cityData.hasAlerts()) {
						Drawable alertFlag = CarouselView.loadDrawable(context, "flags/b/z_flag_alert.png");
						if (alertFlag != null) {
							double alertSize = 50.0 * scaledSize;
							double alertX = (midX + alertSize) - 18.0 * scaledSize;
							double alertY = centerY - 94.0 * scaledSize;
							alertFlag.setAlpha(alpha);
							alertFlag.setBounds((int) alertX, (int) alertY, (int) (alertX + alertSize), (int) (alertY + alertSize));
							alertFlag.draw(canvas);
						}
					}
				}
			} catch (Exception ignored) {}
		}

		// Uses the same geometry as drawItemNarrow. The only difference is that the item alpha is
		// multiplied by alphaScale before clamping.
		public void drawItemNarrowAlpha(Canvas canvas, CarouselItem item, float alphaScale) {
			Context context = citiesView.context;
			WeatherData cityData = SavedCities.loadCity(item.cityId, context);
			if (cityData == null) {
				return;
			}

			double size = item.scale;
			double baseAlpha = item.alpha * 255.0;
			// For example, item.alpha 0.8 and alphaScale 0.5 give 255 * 0.8 * 0.5 = 102.
			int alpha = (int) (baseAlpha * alphaScale);
			if (alpha > 255) alpha = 255;

			CarouselView carousel = citiesView;
			double surfaceSize = CarouselView.getSurfaceHeight();
			scale = surfaceSize / 200.0;

			int centerY = (int) surfaceSize / 2;
			int startX = item.pos;
			int midX = item.end - ((startX - item.start) + (item.end - startX)) / 2;

			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(0xFFFF00FF);
			bounds.set(item.start, 0, midX, centerY * 2);
			fillPaint.setColor(0xFFFF0000);
			bounds.set(midX, 0, item.end, centerY * 2);

			double scaledSize = size * scale;

			TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setLinearText(true);
			paint.setTextSize((float) (31.5 * scaledSize));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(alpha, 255, 255, 255));

			int yPos = (int) (centerY + 78.0 * scaledSize);
			Rect textBounds = new Rect();

			boolean isLocation = SavedCities.isLocationCity(cityData);
			String name = cityData.getDisplayName(context);
			String nameEn = cityData.getState();
			String flagCode = cityData.getCountry();

			String locale = flagCode;
			if (WeatherUtils.isRussianLocale()) {
				WeatherUtils.getCountryName(nameEn, name, context);
				String code = WeatherUtils.getCountryCode(name, nameEn, context);
				if (code != null) locale = code;
			}
			if (locale != null) locale = locale.toLowerCase();

			double locationOffset = 0.0;
			double locationLeft = 0.0;
			Typeface locationFont = null;

			if (isLocation) {
				locationFont = FontLoader.loadFont(context);
				paint.setTypeface(locationFont);
				String flagStr = FontLoader.flagToString(true);
				paint.getTextBounds(flagStr, 0, flagStr.length(), textBounds);
				locationOffset = 12.0 * scaledSize + textBounds.width();
				locationLeft = textBounds.left;
			}

			if (typeface == null) {
				typeface = FontLoader.getRegularFont(context);
			}
			paint.setTypeface(typeface);

			String displayName = ellipsizeName(name, isLocation, locationFont);
			paint.getTextBounds(displayName, 0, displayName.length(), textBounds);
			int width = textBounds.width();
			double left = textBounds.left;

			double xPos = midX - (width + locationOffset) / 2.0;

			if (isLocation) {
				paint.setTypeface(locationFont);
				canvas.drawText(FontLoader.flagToString(true), (float) (xPos - locationLeft), yPos, paint);
				xPos += locationOffset - 4.0 * scaledSize;
			}

			paint.setTypeface(typeface);
			canvas.drawText(displayName, (float) (xPos - left), yPos, paint);

			try {
				Drawable flag = CarouselView.loadDrawable(context, "flags/b/z_flag_" + locale + ".png");
				if (flag != null) {
					double flagSize = 124.0 * scaledSize;
					double halfFlag = flagSize / 2.0;
					double flagY = centerY - 83.0 * scaledSize;
					flag.setAlpha(alpha);
					flag.setBounds((int) (midX - halfFlag), (int) flagY, (int) (midX + halfFlag), (int) (flagY + flagSize));
					flag.draw(canvas);

					if (cityData.hasAlerts()) {
						Drawable alertFlag = CarouselView.loadDrawable(context, "flags/b/z_flag_alert.png");
						if (alertFlag != null) {
							double alertSize = 50.0 * scaledSize;
							double alertX = (midX + alertSize) - 18.0 * scaledSize;
							double alertY = centerY - 94.0 * scaledSize;
							alertFlag.setAlpha(alpha);
							alertFlag.setBounds((int) alertX, (int) alertY, (int) (alertX + alertSize), (int) (alertY + alertSize));
							alertFlag.draw(canvas);
						}
					}
				}
			} catch (Exception ignored) {}
		}

		@Override
		public void onIndexChanged(int index) {
			try {
				RootActivity activity = WeatherApp.activity();
				int activeCity = SettingsStore.getActiveCity(activity);
				// The stored active city is one greater than the carousel index, so index 0 is
				// saved as 1. Reselecting the current city only recenters the camera; a different
				// city is saved and the screen is updated. Any failure is ignored.
				int selectedIndex = index + 1;

				if (activeCity == selectedIndex) {
					CameraController.syncCenter();
				} else {
					SettingsStore.setActiveCity(WeatherApp.activity(), selectedIndex);
					SavedCities.updateScreen();
				}
			} catch (Exception ignored) {}
		}
	};

	/**
	 * Shortens name with an ellipsis so it fits 180 units at the reference text size of 31.5 and
	 * scale 1, minus the location glyph's width and a 12-unit gap. The draw methods scale the text
	 * size and this budget by the same factor, so the shortened name keeps the same share of the
	 * surface. It returns name unchanged if measuring throws.
	 */
	static String ellipsizeName(String name, boolean isLocation, Typeface flagFont) {
		try {
			TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setLinearText(true);
			paint.setTextSize(31.5f);
			paint.setStyle(Paint.Style.FILL);

			Rect bounds = new Rect();
			double offset = 0.0;

			if (isLocation) {
				paint.setTypeface(flagFont);
				String flagStr = FontLoader.flagToString(true);
				paint.getTextBounds(flagStr, 0, flagStr.length(), bounds);
				offset = bounds.width() + 12.0;
			}

			paint.setTypeface(typeface);
			// For example, a glyph 30 wide gives an offset of 42, leaving 138 units for the name.
			return TextUtils.ellipsize(name, paint, (float) (180.0 - offset), TextUtils.TruncateAt.END).toString();
		} catch (Exception ignored) {}
		return name;
	}

	/**
	 * Finds the attached panel inside the activity's container. It returns null when there is no
	 * activity, no container or no panel, and also when the lookup throws or runs out of memory.
	 */
	public static BarCities get() {
		try {
			RootActivity activity = WeatherApp.activity();
			if (activity == null) return null;
			RelativeLayout container = (RelativeLayout) activity.findViewById(R.id.container);
			if (container == null) return null;
			BarCities result = (BarCities) container.findViewById(R.id.bar_cities);
			if (result != null) return result;
		} catch (Exception | OutOfMemoryError ignored) {}
		return null;
	}

	/**
	 * Starts the panel's animator if both the panel and its animator exist; otherwise it does
	 * nothing.
	 */
	public static void startAnimation() {
		BaseScreen screen = get();
		if (screen == null) return;
		if (screen.animator != null) {
			screen.animator.start();
		}
	}

	public static void reset() {
	}

	/**
	 * Lays the attached bar out again against the buttons bar, as updateLayout does.
	 */
	public static void resetLayout() {
		BarCities panel = get();
		if (panel == null) return;
		panel.updateLayout();
	}

	/**
	 * Anchors the panel to the buttons bar with a thickness of one button size. When the bar is
	 * absent, only the size is set. It then picks up the background view and refreshes the
	 * carousel.
	 */
	@Override
	public void updateLayout() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
		BarButtons bar = BarButtons.get();
		int size = ScreenScale.getButtonSize();

		if (!WeatherUtils.isDeviceIdle()) {
			params.height = size;
			if (bar != null) {
				params.addRule(RelativeLayout.ABOVE, bar.getId());
			}
		} else if (WeatherUtils.isLegacyDevice()) {
			params.width = size;
			if (bar != null) {
				int barId = bar.getId();
				if (WeatherUtils.isTablet()) {
					params.addRule(RelativeLayout.LEFT_OF, barId);
				} else {
					params.addRule(RelativeLayout.RIGHT_OF, barId);
				}
			}
		} else {
			params.height = size;
			if (bar != null) {
				params.addRule(RelativeLayout.ABOVE, bar.getId());
			}
		}

		this.setLayoutParams(params);
		// The carousel background is looked up inside this panel, so this must run after the
		// layout has been inflated.
		this.bgLayout = (RelativeLayout) this.findViewById(ResourceIds.getIdResId(WeatherApp.activity(), "barCitiesBG"));

		refresh();
	}

	/**
	 * Reloads the saved cities into the carousel. The first call on a panel creates the
	 * CarouselView with the currently selected index; later calls only hand over the reloaded list
	 * and mark the carousel dirty. It does nothing if the panel is not attached, and any exception
	 * is ignored.
	 */
	public static void refresh() {
		try {
			if (WeatherUtils.isDeviceIdle()) {
				// This is the only assignment to itemSize here, so it stays at 13 once the device
				// has been seen idle. It takes effect only when the carousel is created.
				itemSize = 13.0;
			}

			BarCities panel = BarCities.get();
			if (panel == null) return;

			Resources res = WeatherApp.activity().getResources();
			scale = res.getDisplayMetrics().widthPixels / 1080.0;

			panel.reloadCities();

			// refresh is static, so the background is looked up through the activity rather than
			// through the panel.
			RelativeLayout bgLayout = (RelativeLayout) WeatherApp.activity().findViewById(ResourceIds.getIdResId("barCitiesBG"));

			if (panel != null && panel.citiesView == null) {
				int activeIndex = SavedCities.getSelectedIndex(WeatherApp.activity());
				panel.citiesView = new CarouselView(WeatherApp.activity().getApplicationContext(), bgLayout, panel.cities, 1.7, itemSize, panel.drawCallback, activeIndex);
				panel.citiesView.setItems(panel.cities);

				RelativeLayout splash = (RelativeLayout) WeatherApp.activity().findViewById(ResourceIds.getIdResId(WeatherApp.activity(), "splash_bg"));
				// When the splash view is present, a newly created carousel is not marked dirty.
				// Refreshing an existing carousel always marks it dirty.
				if (splash == null) {
					CarouselView.setDirty(true);
				}
			} else {
				panel.citiesView.setItems(panel.cities);
				CarouselView.setDirty(true);
			}
		} catch (final Exception ignored) {}
	}

	/**
	 * The item size passed to the CarouselView when refresh creates it. Later changes do not reach
	 * an existing carousel.
	 */
	static double itemSize = 17.0;

	/**
	 * If the panel is already attached, this only refreshes it. Otherwise it inflates the chosen
	 * layout into the container through showScreen.
	 */
	public static void show(ScreenNav.ScreenRequest req, boolean instant) {
		BarCities panel = get();
		if (panel != null) {
			refresh();
			return;
		}

		String layoutName = "bar_cities";
		// Idle legacy devices use the vertical-strip layout, the same case that updateLayout and
		// the draw callback treat as vertical.
		if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice()) {
			layoutName = "bar_citiesl";
		}

		int layoutId = ResourceIds.getLayoutResId(WeatherApp.activity(), layoutName);
		int containerId = ResourceIds.getIdResId(WeatherApp.activity(), "container");
		showScreen(req, layoutId, containerId, null, instant);
	}

	/**
	 * When the panel is attached, this passes it to hideScreen together with the layout chosen by
	 * the same rule as show. When no panel is attached, it does nothing.
	 */
	public static void update(ScreenNav.ScreenRequest req, boolean instant) {
		BarCities panel = get();
		if (panel == null) return;

		String layoutName = "bar_cities";
		if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice()) {
			layoutName = "bar_citiesl";
		}

		int layoutId = ResourceIds.getLayoutResId(WeatherApp.activity(), layoutName);
		hideScreen(req, layoutId, null, panel, instant);
	}
}
