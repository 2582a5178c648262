/*
 * Runs the cities screen's bottom button bar, with a main group (geo, add, update) and an edit
 * group (rename, down, up, delete), and turns taps into city-list actions. initViews must run
 * first: it looks up the buttons, tags them 1 to 7 and defers styling until the bar has a measured
 * height. A tap goes through buttonClickListener, which picks a bounce or one-millisecond
 * animation; when that ends, handleButtonAction dispatches on the shared selectedButton. The
 * static isAnimating flag is one gate shared by all animation getters, so only one tap or group
 * change runs at a time. hideMainBundle and showMainBundle chain hide and show animations to swap
 * the edit group back for the main group.
 */
package app.Screens.Items;

import ada.Addons.DialogHelper;
import ada.Addons.FontLoader;
import ada.Addons.SoundPlayer;
import ada.log.Logger;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.DataUpdate.DataUpdateService;
import app.RootActivity;
import app.ResourceIds;
import app.ScreenNav;
import app.ScreenState;
import app.Screens.BaseScreen;
import app.Screens.ScreenCities;
import app.Screens.UpdateWidget;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import java.util.ArrayList;

public class BarButtonsCitys extends BaseScreen
{
	/**
	 * Animation sets are cached statically, built on first request and reused; their listeners are
	 * what move isAnimating and trigger actions.
	 */
	public static volatile AnimationSet hideAnimation = null;
	public static volatile AnimationSet showAnimation = null;
	public static volatile AnimationSet bounceAnimation = null;
	public static volatile AnimationSet noOpAnimation = null;
	/**
	 * Gate flag: getHideAnimation, getBounceAnimation and getNoOpAnimation return null while it is
	 * true and set it to true otherwise; listener ends, handleButtonAction and cancelBounce clear
	 * it.
	 */
	public static volatile boolean isAnimating = false;
	/**
	 * Tag (1 to 7) of the last tapped button, read by the animation listeners when the animation
	 * finishes.
	 */
	public static int selectedButton;

	/**
	 * Time of the last city-limit dialog, shared by openAddCity and openCurrentLocation so a burst
	 * of taps on either shows one dialog.
	 */
	static volatile long lastActionTime = 0;
	/**
	 * While true, taps on the update button (tag 3) are ignored by buttonClickListener.
	 */
	static volatile boolean updateActive = false;

	LinearLayout barBundle = null;
	LinearLayout editBundle = null;
	RelativeLayout geoButton = null;
	RelativeLayout addButton = null;
	RelativeLayout updateButton = null;
	RelativeLayout renameButton = null;
	RelativeLayout downButton = null;
	RelativeLayout upButton = null;
	RelativeLayout deleteButton = null;

	public static void resetState()
	{
	}

	/**
	 * Clears the gate even if no bounce is running, so a stale flag from an earlier screen cannot
	 * block every tap.
	 */
	public static synchronized void cancelBounce()
	{
		isAnimating = false;
		if (bounceAnimation != null) bounceAnimation.cancel();
	}

	public BarButtonsCitys(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public BarButtonsCitys(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BarButtonsCitys(Context context)
	{
		super(context);
	}

	/**
	 * Finds the live bar through the current activity's container; returns null when the activity,
	 * container or bar is missing, or when the lookup throws, including a failed cast or
	 * OutOfMemoryError.
	 */
	public static BarButtonsCitys get()
	{
		try
		{
			RootActivity _act = WeatherApp.activity();
			if (_act == null) return null;

			RelativeLayout _layout = (RelativeLayout)_act.findViewById(ResourceIds.getIdResId(_act, "container"));
			if (_layout == null) return null;

			BarButtonsCitys _result = (BarButtonsCitys)_layout.findViewById(ResourceIds.getIdResId(_act, "bar_buttons_citys"));
			if (_result != null) return _result;
		}
		catch (Exception e)
		{
		}
		catch (OutOfMemoryError e)
		{
		}

		return null;
	}

	/**
	 * Assumes initViews has filled the button fields. The listener is replaced on the cached show
	 * set each call, and the gate is set at animation start and cleared at its end.
	 */
	public static void showMainBundle()
	{
		BarButtonsCitys _bb = BarButtonsCitys.get();
		if (_bb == null) return;

		_bb.editBundle.setVisibility(View.GONE);
		_bb.barBundle.setVisibility(View.VISIBLE);

		AnimationSet _show = getShowAnimation();
		_show.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation p1)
			{
				isAnimating = true;
			}


			@Override
			public void onAnimationEnd(Animation p1)
			{
				isAnimating = false;
			}

			@Override
			public void onAnimationRepeat(Animation p1)
			{

			}
		});

		// One shared show set runs on all three main buttons together.
		_bb.geoButton.startAnimation(_show);
		_bb.addButton.startAnimation(_show);
		_bb.updateButton.startAnimation(_show);
	}

	/**
	 * Proceeds only while the main group is not visible, i.e. while the edit group is on screen;
	 * otherwise nothing changes.
	 */
	public static void hideMainBundle()
	{
		BarButtonsCitys _bb = BarButtonsCitys.get();

		View _view = _bb.barBundle;
		if (_view.getVisibility() == View.VISIBLE) return;

		if (isAnimating) return;
		// Null here means another animation holds the gate; a non-null result has already set
		// isAnimating to true.
		AnimationSet _set = getHideAnimation();
		if (_set == null) return;

		_set.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation p1)
			{
				isAnimating = true;
			}

			@Override
			public void onAnimationEnd(Animation p1)
			{
				Logger.logError("onAnimationEnd");

				// The show step runs from the end of the hide step, so the edit group disappears
				// before the main group grows in.
				p1.cancel();
				showMainBundle();
			}

			@Override
			public void onAnimationRepeat(Animation p1)
			{

			}
		});

		// hide the visible edit buttons first; the main bundle is shown when that ends
		boolean _start = false;
		_view = _bb.renameButton;
		if (_view.getVisibility() == View.VISIBLE)
		{
			_bb.renameButton.startAnimation(_set);
			_bb.deleteButton.startAnimation(_set);
			_start = true;
		}

		_view = _bb.downButton;
		if (_view.getVisibility() == View.VISIBLE)
		{
			_bb.downButton.startAnimation(_set);
			_start = true;
		}

		_view = _bb.upButton;
		if (_view.getVisibility() == View.VISIBLE)
		{
			_bb.upButton.startAnimation(_set);
			_start = true;
		}

		// With no edit button visible, the main group is shown at once and the gate taken by
		// getHideAnimation is released when the show animation ends.
		if (!_start) showMainBundle();
	}

	/**
	 * Fades to transparent while shrinking to 10% about the centre; alpha and scale share one
	 * duration because the set is built with shareInterpolator true.
	 */
	public static synchronized AnimationSet getHideAnimation()
	{
		if (isAnimating) return null;
		isAnimating = true;

		if (hideAnimation != null) return hideAnimation;

		AlphaAnimation _alpha = new AlphaAnimation(1.0f, 0.0f);
		ScaleAnimation _scale = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		hideAnimation = new AnimationSet(true);
		hideAnimation.addAnimation(_alpha);
		hideAnimation.addAnimation(_scale);
		hideAnimation.setDuration(SettingsStore.scaleByAnimation(100));

		return hideAnimation;
	}

	/**
	 * Mirror of the hide set (10% to full size, transparent to opaque); it does not touch the
	 * gate, since showMainBundle's listener does that.
	 */
	public static synchronized AnimationSet getShowAnimation()
	{
		if (showAnimation != null) return showAnimation;

		AlphaAnimation _alpha = new AlphaAnimation(0.0f, 1.0f);
		ScaleAnimation _scale = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		showAnimation = new AnimationSet(true);
		showAnimation.addAnimation(_alpha);
		showAnimation.addAnimation(_scale);
		showAnimation.setDuration(SettingsStore.scaleByAnimation(100));

		return showAnimation;
	}

	/**
	 * Shrink, overshoot and settle run in sequence within one set; child scales compose, so 0.8 ×
	 * 1.3125 = 1.05, and 1.05 × 0.95238 ≈ 1.0 leaves the button at its own size. Start offsets 150
	 * and 200 are raw milliseconds, while durations go through SettingsStore.scaleByAnimation.
	 */
	public static synchronized AnimationSet getBounceAnimation()
	{
		if (isAnimating) return null;
		isAnimating = true;

		if (bounceAnimation != null) return bounceAnimation;

		final ScaleAnimation shrink = new ScaleAnimation(
			1.0f, 0.8f,
			1.0f, 0.8f,
			ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
			ScaleAnimation.RELATIVE_TO_SELF, 0.5f
		);
		shrink.setDuration(SettingsStore.scaleByAnimation(150));

		final ScaleAnimation bounce = new ScaleAnimation(
			1.0f, 1.05f * 1.25f,
			1.0f, 1.05f * 1.25f,
			ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
			ScaleAnimation.RELATIVE_TO_SELF, 0.5f
		);
		bounce.setStartOffset(150);
		bounce.setDuration(SettingsStore.scaleByAnimation(50));

		final ScaleAnimation settle = new ScaleAnimation(
			1.0f, 0.95238096f,
			1.0f, 0.95238096f,
			ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
			ScaleAnimation.RELATIVE_TO_SELF, 0.5f
		);
		settle.setStartOffset(200);
		settle.setDuration(SettingsStore.scaleByAnimation(50));

		bounceAnimation = new AnimationSet(false);
		bounceAnimation.addAnimation(shrink);
		bounceAnimation.addAnimation(bounce);
		bounceAnimation.addAnimation(settle);
		// The overshoot step's end is where down (5) and up (6) move the city, before the whole
		// set finishes.
		bounce.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation p1)
			{
				switch (selectedButton)
				{
					case 5:
						moveCityDown();
						break;

					case 6:
						moveCityUp();
						break;
				}
			}

			public void onAnimationRepeat(Animation p1)
			{

			}

			public void onAnimationStart(Animation p1)
			{

			}


		});

		// When the full set ends, the tapped action runs and the gate is released because
		// handleButtonAction returns true.
		bounceAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation p1)
			{
				isAnimating = true;
			}

			public void onAnimationEnd(Animation p1)
			{
				if (handleButtonAction(selectedButton)) isAnimating = false;
			}

			public void onAnimationRepeat(Animation p1)
			{

			}
		});

		return bounceAnimation;
	}

	/**
	 * Used when animations are turned off: an identity scale lasting 1 ms, so a tap still goes
	 * through the same listener path and gate as the bounce.
	 */
	public static synchronized AnimationSet getNoOpAnimation()
	{
		if (isAnimating) return null;
		isAnimating = true;

		if (noOpAnimation != null) return noOpAnimation;

		final ScaleAnimation noOp = new ScaleAnimation(
			1.0f, 1.0f,
			1.0f, 1.0f,
			ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
			ScaleAnimation.RELATIVE_TO_SELF, 0.5f
		);
		noOp.setDuration(1);

		noOpAnimation = new AnimationSet(false);
		noOpAnimation.addAnimation(noOp);
		noOpAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation p1)
			{

			}

			public void onAnimationEnd(Animation p1)
			{
				// Re-takes the gate while the action runs, then handleButtonAction's true result
				// releases it.
				isAnimating = true;
				if (handleButtonAction(selectedButton)) isAnimating = false;
			}

			public void onAnimationRepeat(Animation p1)
			{

			}
		});

		return noOpAnimation;
	}

	/**
	 * Returns true for every id, including 5, 6 and unknown ones, so the caller releases
	 * isAnimating.
	 */
	public static boolean handleButtonAction(int buttonId)
	{
		switch (buttonId)
		{
			case 1:
				openCurrentLocation();
				break;

			case 2:
				openAddCity();
				break;

			case 3:
				updateAllCities();
				break;

			case 4:
				renameCity();
				break;

			case 5:
				break;

			case 6:
				break;

			// The gate is released before deleteCity rather than after, so anything deleteCity
			// starts can obtain a new animation.
			case 7:
				isAnimating = false;
				deleteCity();
				break;
		}
		return true;
	}

	/**
	 * Works only while the cities screen is current. At 100 or more saved cities it shows the
	 * limit dialog instead of opening search, at most once per 500 ms: taps at 1000 and 1300 ms
	 * show one dialog, and a tap at 1600 ms shows another, since 600 > 500.
	 */
	public static void openAddCity()
	{
		if (ScreenState.currentScreen != ScreenNav.ScreenType.SCREEN_CITIES) return;

		ArrayList<SavedCities.CityEntry> _list = SavedCities.loadCityList(WeatherApp.activity());
		if (_list.size() >= 100)
		{
			long _now = System.currentTimeMillis();
			if (_now - lastActionTime > 500)
			{
				lastActionTime = _now;
				DialogHelper.showCityLimit();
			}
			return;
		}

		ScreenCities.animateToSearch(false, false);
	}

	/**
	 * Same checks as openAddCity; the only difference is the true first argument to
	 * ScreenCities.animateToSearch.
	 */
	public static void openCurrentLocation()
	{
		if (ScreenState.currentScreen != ScreenNav.ScreenType.SCREEN_CITIES) return;

		ArrayList<SavedCities.CityEntry> _list = SavedCities.loadCityList(WeatherApp.activity());
		if (_list.size() >= 100)
		{
			long _now = System.currentTimeMillis();
			if (_now - lastActionTime > 500)
			{
				lastActionTime = _now;
				DialogHelper.showCityLimit();
			}
			return;
		}

		ScreenCities.animateToSearch(true, false);
	}

	/**
	 * The static flag is set before the bar is looked up, so update taps are blocked even when no
	 * bar exists. The button is dimmed to half alpha while an update is active and restored to
	 * full alpha otherwise.
	 */
	public static void setActiveUpdateButton(boolean active)
	{
		UpdateWidget.setUpdateActive(active);
		BarButtonsCitys.updateActive = active;

		BarButtonsCitys _view = BarButtonsCitys.get();
		if (_view == null) return;

		try
		{
			if (!BarButtonsCitys.updateActive)
				_view.updateButton.setAlpha(1.0f);
			else
				_view.updateButton.setAlpha(0.5f);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Sets each saved city's last-update key to "0" before one broadcast asks the service to
	 * update. An entry flagged as location is stored under the id "location" rather than its city
	 * id. Cities without stored data are skipped, and any exception ends the loop silently.
	 */
	public static void updateAllCities()
	{
		try
		{
			RootActivity act = WeatherApp.activity();
			ArrayList<SavedCities.CityEntry> _list = SavedCities.loadCityList(act);
			if (_list == null || _list.size() <= 0) return;

			for (SavedCities.CityEntry entry : _list)
			{
				String id = entry.getCityId();
				if (entry.isLocation()) id = "location";
				WeatherData data = SavedCities.loadCityData(id, act, true);
				if (data == null) continue;
				data.setLastUpdateKey("0");
			}

			DataUpdateService.sendUpdateBroadcast(act, null, true);
		}
		catch (final Exception e)
		{
		}
	}

	public static void renameCity()
	{

	}

	public static void moveCityUp()
	{

	}

	public static void moveCityDown()
	{

	}

	public static void deleteCity()
	{

	}

	/**
	 * Shared by all seven buttons and tells them apart by the integer tag set in initViews.
	 */
	static OnClickListener buttonClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View p1)
		{
			// The animation runs on the button's inner bbcRoot layout, not on the clicked view
			// itself.
			RelativeLayout _rl = (RelativeLayout)p1.findViewById(ResourceIds.getIdResId("bbcRoot"));
			int action = (Integer)p1.getTag();

			if ((action == 3) && updateActive) return;

			AnimationSet _animation;
			if (!SettingsStore.isAnimationEnabled()) _animation = getNoOpAnimation();
			else _animation = getBounceAnimation();

			// A null animation means the gate is held, so the tap is dropped without sound and
			// selectedButton stays unchanged.
			if (_animation != null)
			{
				SoundPlayer.playClickSound();
				selectedButton = (Integer)p1.getTag();
				_rl.startAnimation(_animation);
			}
		}
	};


	/**
	 * Sizes are in a 140 × 128 design grid multiplied by scale. Example: a bar 256 px tall gives
	 * scale 2.0, a 280 × 256 root, 64 px side padding, a 28 px icon top margin and 40 px text.
	 * Idle and legacy devices together use margin 4, padding 33 and text size 19 instead.
	 */
	public static void styleButton(RelativeLayout layout, int resImageId, int resTextId, double scale)
	{
		ScreenScale.computeScaleFactor();
		RootActivity _act = WeatherApp.activity();

		RelativeLayout _base = (RelativeLayout)layout.findViewById(ResourceIds.getIdResId("bbcRoot"));
		RelativeLayout.LayoutParams _params = (RelativeLayout.LayoutParams)_base.getLayoutParams();
		_params.width = (int)(140 * scale);
		_params.height = (int)(128 * scale);

		ImageView _iv = (ImageView)layout.findViewById(ResourceIds.getIdResId("bbcImage"));
		_iv.setImageResource(resImageId);

		_params = (RelativeLayout.LayoutParams)_iv.getLayoutParams();
		int _padding = (int)(32 * scale);
		if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice())
		{
			_params.topMargin = (int)(4 * scale);
			_padding = (int)(33 * scale);
		}
		else _params.topMargin = (int)(14 * scale);
		_iv.setPadding(_padding, 0, _padding, 0);

		Typeface _tf = FontLoader.getRegularFont(_act);
		TextView _tv = (TextView)layout.findViewById(ResourceIds.getIdResId("bbcText"));
		_tv.setTypeface(_tf);
		// The text is read back after it is set so the resource string can be recased: upper case
		// on idle devices, title case otherwise.
		_tv.setText(resTextId);

		String _text = _tv.getText().toString();
		if (WeatherUtils.isDeviceIdle())
		{
			_iv.setAlpha(0.5f);
			_tv.setAlpha(0.5f);

			_text = _text.toUpperCase();
		}
		else
		{
			_text = WeatherUtils.toTitleCase(_text);
		}

		_tv.setText(_text);
		_params = (RelativeLayout.LayoutParams)_tv.getLayoutParams();
		_params.topMargin = (int)(2 * scale);

		if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice())
		{
			_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(19 * scale));
		}
		else _tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * scale));
	}

	/**
	 * Must run before any bundle or click method, since those use the button fields assigned here.
	 */
	@Override
	public void initViews()
	{
		RootActivity _act = WeatherApp.activity();
		if (_act == null) return;

		// Resets the gate so a flag left by a previous screen cannot block taps.
		BarButtonsCitys.cancelBounce();

		ScreenScale.computeScaleFactor();
		RelativeLayout.LayoutParams _params = (RelativeLayout.LayoutParams)getLayoutParams();
		_params.height = ScreenScale.getButtonSize();

		if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice()) _params.bottomMargin = 0;
		else _params.bottomMargin = ScreenScale.getIconHeight();

		setLayoutParams(_params);

		// Styling waits for layout because scale comes from the measured bar height (height /
		// 128); the listener removes itself so buttons are styled only once.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			public void onGlobalLayout()
			{
				BarButtonsCitys _view = BarButtonsCitys.get();
				if (_view == null) return;

				_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				double scale = _view.getHeight() / 128.0d;
				styleButton(geoButton, ResourceIds.getDrawableResId("bbc_geo_off"), ResourceIds.getStringResId("bbc_geo"), scale);
				styleButton(addButton, ResourceIds.getDrawableResId("bbc_add_off"), ResourceIds.getStringResId("bbc_add"), scale);
				styleButton(updateButton, ResourceIds.getDrawableResId("bbc_update_off"), ResourceIds.getStringResId("bbc_update"), scale);
				styleButton(renameButton, ResourceIds.getDrawableResId("bbc_rename_off"), ResourceIds.getStringResId("bbc_rename"), scale);
				styleButton(downButton, ResourceIds.getDrawableResId("bbc_down_off"), ResourceIds.getStringResId("bbc_down"), scale);
				styleButton(upButton, ResourceIds.getDrawableResId("bbc_up_off"), ResourceIds.getStringResId("bbc_up"), scale);
				styleButton(deleteButton, ResourceIds.getDrawableResId("bbc_delete_off"), ResourceIds.getStringResId("bbc_delete"), scale);
			}
		});

		// Lookups run right away, so the fields are set before the layout callback uses them.
		barBundle = (LinearLayout)findViewById(ResourceIds.getIdResId(_act, "bar_citys_bundle"));
		geoButton = (RelativeLayout)barBundle.findViewById(ResourceIds.getIdResId(_act, "bar_citys_geo"));
		addButton = (RelativeLayout)barBundle.findViewById(ResourceIds.getIdResId(_act, "bar_citys_add"));
		updateButton = (RelativeLayout)barBundle.findViewById(ResourceIds.getIdResId(_act, "bar_citys_update"));

		editBundle = (LinearLayout)findViewById(ResourceIds.getIdResId(_act, "bar_citys_bundle_edit"));
		renameButton = (RelativeLayout)editBundle.findViewById(ResourceIds.getIdResId(_act, "bar_citys_rename"));
		downButton = (RelativeLayout)editBundle.findViewById(ResourceIds.getIdResId(_act, "bar_citys_down"));
		upButton = (RelativeLayout)editBundle.findViewById(ResourceIds.getIdResId(_act, "bar_citys_up"));
		deleteButton = (RelativeLayout)editBundle.findViewById(ResourceIds.getIdResId(_act, "bar_citys_delete"));

		// The bar starts with only the main group visible; hideMainBundle is what swaps back from
		// the edit group.
		editBundle.setVisibility(View.GONE);

		geoButton.setOnClickListener(buttonClickListener);
		addButton.setOnClickListener(buttonClickListener);
		updateButton.setOnClickListener(buttonClickListener);
		renameButton.setOnClickListener(buttonClickListener);
		downButton.setOnClickListener(buttonClickListener);
		upButton.setOnClickListener(buttonClickListener);
		deleteButton.setOnClickListener(buttonClickListener);

		// System click sounds are turned off because the listener plays its own through
		// SoundPlayer, and only when a tap is accepted.
		geoButton.setSoundEffectsEnabled(false);
		addButton.setSoundEffectsEnabled(false);
		updateButton.setSoundEffectsEnabled(false);
		renameButton.setSoundEffectsEnabled(false);
		downButton.setSoundEffectsEnabled(false);
		upButton.setSoundEffectsEnabled(false);
		deleteButton.setSoundEffectsEnabled(false);

		// These tags are the action ids read by buttonClickListener and handleButtonAction; 5 and
		// 6 are also checked in the bounce listener.
		geoButton.setTag(1);
		addButton.setTag(2);
		updateButton.setTag(3);
		renameButton.setTag(4);
		downButton.setTag(5);
		upButton.setTag(6);
		deleteButton.setTag(7);
	}
}
