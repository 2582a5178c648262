/*
 * Tracks which hourly (48) or daily (15) forecast item is selected and draws a selector highlight
 * over it. Items are named by resource entry names such as imageView48_3, where the prefix picks
 * the layout and the suffix gives the index. selectorTouchListener stores the touched name in
 * activeId on ACTION_DOWN and calls selectItem on ACTION_UP. selectItemAndLoad then moves the
 * highlight and raises render flags, and on a background thread it either promotes activeId to
 * pendingId and posts ForecastReset.show or ScreenReset.show to the UI thread, or clears both ids.
 * pendingId and activeId are static state shared by every helper.
 */
package app.Screens;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.RootActivity;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.WeatherData;

import ada.render.RenderFlags;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("all")
public class SelectorState {
	/**
	 *
	 * Set or remove the touch listeners of the forecast items
	 *
	 */
	public static void setSelectorListeners(final View.OnTouchListener listener, boolean fortyeight) {
		// A null listener detaches the touch, click and long-click listeners from each item image.
		// A non-null one is attached as the touch listener only, with sound effects off, and makes
		// the image visible. Every item's selector is hidden first in both cases.
		ScreenForecast ms = ScreenForecast.get();
		if (ms == null) {
			return;
		}
		try {
			RootActivity activity = (RootActivity) WeatherApp.activity();
			if (activity == null) {
				return;
			}
			Resources res = activity.getResources();
			String pkg = activity.getPackageName();
			// fortyeight chooses the hourly layout with HourlyRenderer.maxCount() items; otherwise
			// the daily layout with DailyRenderer.maxDays() items is used.
			if (fortyeight) {
				// 48 hour items
				for (int i = 0; i < ForecastRenderer.HourlyRenderer.maxCount(); i++) {
					RelativeLayout view = null;
					ImageView plainView = null;
					try {
						view = (RelativeLayout) ms.forecast48Layout.findViewById(res.getIdentifier("imageView48_" + i, "id", pkg));
						plainView = (ImageView) view.findViewById(activity.getResources().getIdentifier("image", "id", activity.getPackageName()));
						LinearLayout selector = (LinearLayout) view.findViewById(activity.getResources().getIdentifier("selector", "id", activity.getPackageName()));
						selector.setVisibility(View.INVISIBLE);
					} catch (Exception ex) {
						plainView = null;
					}
					if (plainView != null) {
						if (listener == null) {
							plainView.setOnTouchListener(null);
							plainView.setOnClickListener(null);
							plainView.setOnLongClickListener(null);
						}
						else {
							plainView.setSoundEffectsEnabled(false);
							plainView.setOnTouchListener(listener);
						}
						if (listener != null) {
							plainView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			else {
				// 15 day items
				for (int i = 0; i < ForecastRenderer.DailyRenderer.maxDays(); i++) {
					RelativeLayout view = null;
					ImageView plainView = null;
					try {
						view = (RelativeLayout) ms.forecast15Layout.findViewById(res.getIdentifier("imageView15_" + i, "id", pkg));
						plainView = (ImageView) view.findViewById(activity.getResources().getIdentifier("image", "id", activity.getPackageName()));
						LinearLayout selector = (LinearLayout) view.findViewById(activity.getResources().getIdentifier("selector", "id", activity.getPackageName()));
						selector.setVisibility(View.INVISIBLE);
					} catch (Exception ex) {
						plainView = null;
					}
					if (plainView != null) {
						if (listener == null) {
							plainView.setOnTouchListener(null);
							plainView.setOnClickListener(null);
							plainView.setOnLongClickListener(null);
						}
						else {
							plainView.setSoundEffectsEnabled(false);
							plainView.setOnTouchListener(listener);
						}
						if (listener != null) {
							plainView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		} catch (Exception | OutOfMemoryError ex) {
		}
	}

	// the empty long click action
	public static View.OnLongClickListener emptyLongClickListener = new View.OnLongClickListener() {
		// Returning true consumes the long press so no further long-click handling happens.
		public boolean onLongClick(View view) {
			return true;
		}
	};
	// empty click action
	public static View.OnClickListener noopClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	public static View.OnTouchListener selectorTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			RootActivity activity = (RootActivity) WeatherApp.activity();
			if (activity == null) {
				return false;
			}
			int action = e.getAction();
			View parent = (View) v.getParent();
			// The item name comes from the touched image's parent container, not from the image
			// itself.
			int resourceId = parent.getId();
			String selectorName = activity.getResources().getResourceEntryName(resourceId);
			if (action == MotionEvent.ACTION_DOWN) {
				setPendingId(selectorName);
				return false;
			}
			// A cancelled gesture restores the highlight to the shown item through
			// releaseSelection. Other actions, such as ACTION_MOVE, fall through and return false.
			if (action == MotionEvent.ACTION_CANCEL) {
				releaseSelection();
				return true;
			}
			if (action == MotionEvent.ACTION_UP) {
				selectItem(selectorName, activity);
				return true;
			}
			return false;
		}
	};
	// shown view id
	static volatile String pendingId = "";
	// touched view id
	static volatile String activeId = "";
	/**
	 *
	 * Set touched view id
	 *
	 */
	public static void setPendingId(String id) {
		// While any render effect or clouds flag is set, new touches are ignored, so a selection
		// that is loading cannot be replaced.
		if (RenderFlags.hasAnyEffect() || RenderFlags.hasCloudsOrCloudsNight()) {
			return;
		}
		activeId = id;
	}

	/**
	 *
	 * Select item
	 *
	 */
	public static void selectItem(final String id, final RootActivity activity) {
		selectItemAndLoad(id, activity, true);
	}

	/**
	 *
	 * Select item and show data
	 *
	 */
	public static void selectItemAndLoad(final String id, final RootActivity activity, final boolean load) {
		final WeatherData weatherData = SavedCities.getSelectedCity(activity);
		if (RenderFlags.hasAnyEffect() || RenderFlags.hasCloudsOrCloudsNight()) {
			return;
		}
		// swap selector views
		swapSelector(true);
		// Both clouds flags are raised before the thread starts, which blocks setPendingId and
		// further selections until they are cleared. The hourly success path clears only clouds,
		// the daily path clears only cloudsNight, and the failure paths clear both.
		RenderFlags.setClouds(true);
		RenderFlags.setCloudsNight(true);
		// background thread
		new Thread(new Runnable() {
			public void run() {
				// The item kind and index are taken from activeId, not from the id argument.
				boolean isHourly = (activeId.startsWith("imageView48_"));
				final ArrayList<HashMap<String, String>> historyItems = weatherData != null ? weatherData.getForecast48() : null;
				final ArrayList<HashMap<String, String>> forecastItems = weatherData != null ? weatherData.getForecast15() : null;
				String[] parts = activeId.split("_");
				// An id without an underscore, such as the empty string after a reset, splits into
				// a single part and takes this release path.
				if (parts.length < 2) {
					// release render flags
					RenderFlags.setClouds(false);
					RenderFlags.setCloudsNight(false);
					// hide selectors
					setSelectorVisible(activeId, false);
					setSelectorVisible(pendingId, false);
					activeId = "";
					pendingId = "";
					ScreenReset.clear();
					ForecastReset.clear();
					return;
				}
				// load screen and switch it
				final int index = Integer.parseInt(parts[1]);
				if (isHourly == true) {
					if (historyItems != null) {
						if (historyItems.size() != 0) {
							if (index >= 0 && index < 48 && weatherData != null) {
								// the touched view becomes the shown view
								setSelectorVisible(pendingId, false);
								pendingId = activeId;
								ScreenReset.clear();
								RenderFlags.setWidgetMode(true);
								RenderFlags.setClouds(false);
								SystemClock.sleep(100);
								WeatherApp.activity().runOnUiThread(new Runnable() {
									public void run() {
										// load screen
										ForecastReset.show(index, load);
									}
								});
								return;
							}
						}
					}
				}
				if (isHourly == false) {
					if (forecastItems != null) {
						if (forecastItems.size() != 0) {
							if (index >= 0 && index < forecastItems.size() && weatherData != null) {
								// the touched view becomes the shown view
								setSelectorVisible(pendingId, false);
								pendingId = activeId;
								ForecastReset.clear();
								RenderFlags.setWallpaperMode(true);
								RenderFlags.setCloudsNight(false);
								SystemClock.sleep(100);
								WeatherApp.activity().runOnUiThread(new Runnable() {
									public void run() {
										// load screen
										ScreenReset.show(index, load);
									}
								});
								return;
							}
						}
					}
				}
				// release render flags
				RenderFlags.setClouds(false);
				RenderFlags.setCloudsNight(false);
				// hide selectors
				setSelectorVisible(activeId, false);
				setSelectorVisible(pendingId, false);
				activeId = "";
				pendingId = "";
				ScreenReset.clear();
				ForecastReset.clear();
			}
		}).start();
	}

	/**
	 *
	 * Release selector
	 *
	 */
	public static void releaseSelection() {
		// If the touched item is already the shown one, nothing changes. equalsIgnoreCase treats
		// two empty ids as equal, so a cancel with nothing touched does nothing.
		if (activeId.equalsIgnoreCase(pendingId)) {
			return;
		}
		swapSelector(false);
		activeId = "";
	}

	/**
	 *
	 * Update shown selector
	 *
	 */
	public static void updateSelectedIndex(int position) {
		// Moves the highlight to position within the shown item's kind, and does nothing when
		// nothing is shown or position is already shown. For example, pendingId imageView15_2 with
		// position 5 hides item 2's selector and shows imageView15_5's.
		if (pendingId.equalsIgnoreCase("")) {
			return;
		}
		int id = Integer.parseInt(pendingId.split("_")[1]);
		if (id == position) {
			return;
		}
		if (pendingId.startsWith("imageView48_")) {
			// hide previous selectors
			setActiveSelectorVisible(false);
			// update id
			pendingId = "imageView48_" + position;
			// show selector on current view
			setActiveSelectorVisible(true);
			return;
		}
		if (pendingId.startsWith("imageView15_")) {
			// hide previous selectors
			setActiveSelectorVisible(false);
			// update id
			pendingId = "imageView15_" + position;
			// show selector on current view
			setActiveSelectorVisible(true);
			return;
		}
	}
	/**
	 *
	 * Reset selection
	 *
	 */
	public static void resetSelection() {
		activeId = "";
		pendingId = "";
	}

	/**
	 *
	 * Show selector
	 *
	 */
	static void setActiveSelectorVisible(boolean show) {
		setSelectorVisible(pendingId, show);
	}

	/**
	 *
	 * Swap selectors
	 *
	 */
	static void swapSelector(boolean activeContent) {
		// true moves the highlight from the shown item to the touched one; false moves it back.
		if (activeContent == true) {
			// hide previous selectors
			setActiveSelectorVisible(false);
			// show selector on touched view
			setSelectorVisible(activeId, true);
			return;
		}
		// hide touched view selector
		setSelectorVisible(activeId, false);
		// show selector on current view
		setActiveSelectorVisible(true);
	}

	/**
	 *
	 * Show selector
	 *
	 */
	static void setSelectorVisible(String id, boolean show) {
		try {
			RootActivity activity = (RootActivity) WeatherApp.activity();
			if (activity == null) {
				return;
			}
			Resources res = activity.getResources();
			String pkg = activity.getPackageName();
			ScreenForecast ms = ScreenForecast.get();
			if (ms == null) {
				return;
			}
			RelativeLayout view = null;
			// An id with neither prefix, including the empty string, leaves view null and returns
			// without change.
			if (id.startsWith("imageView48_")) {
				view = (RelativeLayout) ms.forecast48Layout.findViewById(res.getIdentifier(id, "id", pkg));
			}
			if (id.startsWith("imageView15_")) {
				view = (RelativeLayout) ms.forecast15Layout.findViewById(res.getIdentifier(id, "id", pkg));
			}
			if (view == null) {
				return;
			}
			// A missing selector makes setVisibility throw NullPointerException, which the catch
			// swallows.
			LinearLayout selector = (LinearLayout) view.findViewById(activity.getResources().getIdentifier("selector", "id", activity.getPackageName()));
			if (show == true) {
				selector.setVisibility(View.VISIBLE);
			}
			else {
				selector.setVisibility(View.INVISIBLE);
			}
		} catch (Exception ex) {
		}
	}
}
