/*
 * Shows a forecast screen with two horizontally scrolling panels, forecast48 and forecast15,
 * inside the "fragment_all_bg" layout. show and hide pick the same layout variant from
 * WeatherUtils.isDeviceIdle and isLegacyDevice; initViews sets margins and finds the panels,
 * adjustWeights shares the vertical space among the panels and three spacers, and loadForecast
 * runs once the screen is up. The panels are animated by applyPanelMargins, which offsets a panel
 * vertically and sets its alpha. animateBars and animateFade drive it through three static
 * animators shared by all instances.
 */
package app.Screens;

import ada.UI.BounceScrollViewHorizontal;
import ada.log.Logger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.ResourceIds;
import app.RootActivity;
import app.ScreenNav;
import app.Screens.Items.BarInfo;
import app.WeatherApp;
import app.carousel.CarouselView;
import app.city.SettingsStore;
import app.util.ScreenScale;
import app.util.WeatherUtils;

public class ScreenForecast extends BaseScreen
{
	public static final SelectorState lock = new SelectorState();
	/**
	 * All three animators run from 0 to 1 and are reused across calls, so a new animation cancels
	 * the one already running on the same animator.
	 */
	static ValueAnimator
			slideAnimator = ValueAnimator.ofFloat(0,1),
			fadeOutAnimator = ValueAnimator.ofFloat(0,1),
			fadeInAnimator = ValueAnimator.ofFloat(0,1);

	public RelativeLayout forecast48Layout = null;
	public RelativeLayout forecast15Layout = null;
	public RelativeLayout forecastUpLayout = null;
	public RelativeLayout forecastCenterLayout = null;
	public RelativeLayout forecastDownLayout = null;

	public BounceScrollViewHorizontal scrollView48 = null;
	public BounceScrollViewHorizontal scrollView15 = null;

	public static boolean animating = false;
	public static boolean suppressed = false;

	int scrollOffset = 0;

	public ScreenForecast(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
	{
		super(paramContext, paramAttributeSet, paramInt);
	}
	public static ScreenForecast get()
	{
		try {
			RootActivity r = WeatherApp.activity();
			if (r==null)
			{
				return null;
			}
			RelativeLayout container =
					(RelativeLayout)r.findViewById(ResourceIds.getIdResId("fragment_all_bg"));
			if (container == null) {
				return null;
			}
			ScreenForecast forecast = (ScreenForecast) container.findViewById(ResourceIds.getIdResId("screen_forecast"));
			if (forecast != null) {
				return forecast;
			}
		}catch(Exception ex) {

		}catch(OutOfMemoryError e) {

		}
		return null;
	}

	/**
	 * Layout choice: not idle gives "screen_forecast", idle and legacy gives "screen_forecasttl",
	 * idle otherwise gives "screen_forecasttp".
	 */
	public static void show(ScreenNav.ScreenRequest request, boolean updateWidget)
	{
		ScreenForecast forecast = get();
		if (forecast != null)
		{
			return;   // already shown
		}
		String forecastLayout = "screen_forecast";
		if (WeatherUtils.isDeviceIdle())
		{
			if (WeatherUtils.isLegacyDevice()) {
				forecastLayout = "screen_forecasttl";
			}
			else
			{
				forecastLayout = "screen_forecasttp";
			}
		}
		// Runs once showScreen has put the layout in place, so the forecast is built into views
		// that exist, and the update widget is then hidden.
		showScreen(request, ResourceIds.getLayoutResId(forecastLayout), ResourceIds.getIdResId("fragment_all_bg"), new Runnable()
		{
			public void run()
			{
				ScreenForecast.loadForecast();
				UpdateWidget.hideUpdate();
			}

		}, updateWidget);
	}
	public static void hide(ScreenNav.ScreenRequest request, boolean updateWidget)
	{
		ScreenForecast forecast = ScreenForecast.get();
		if (forecast == null) {
			return;  // Already hidden
		}
        RootActivity me = WeatherApp.activity();
        int defaultValue = SettingsStore.getDefaultValue(me);
        // With a default setting of 0, ScreenReset and ForecastReset are reset before the screen
        // goes away.
        if (defaultValue == 0)
        {
            ScreenReset.reset();
			ForecastReset.reset();
        }
		// Same variant choice as show, so hideScreen receives the layout that was shown.
		String forecastLayout = "screen_forecast";
		if (WeatherUtils.isDeviceIdle())
		{
			if (WeatherUtils.isLegacyDevice()) {
				forecastLayout = "screen_forecasttl";
			}
			else {
				forecastLayout = "screen_forecasttp";
			}
		}
		hideScreen(request, ResourceIds.getLayoutResId(forecastLayout),null,forecast, updateWidget);
		animating = false;
	}

	public ScreenForecast(Context paramContext)
	{
		super(paramContext);
	}

	public ScreenForecast(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
	}

	/**
	 * Sets the five LinearLayout weights so the panels keep a height limited by the parent's
	 * width, with the spare space split evenly among the up, center and down spacers. In every
	 * branch the weights add up to 1118 (not idle) or 1310 (idle). Uses measured sizes, so it has
	 * an effect only after layout; failures are ignored.
	 */
	public static
	void adjustWeights() {
		try {
			ScreenForecast f = get();
			if (f != null) {
				LinearLayout parentLayout = (LinearLayout) f.forecastUpLayout.getParent();
				float height = parentLayout.getMeasuredHeight();
				float width = parentLayout.getMeasuredWidth();
				LinearLayout.LayoutParams paramsUp = (LinearLayout.LayoutParams) f.forecastUpLayout.getLayoutParams();
				LinearLayout.LayoutParams params48 = (LinearLayout.LayoutParams) f.forecast48Layout.getLayoutParams();
				LinearLayout.LayoutParams paramsCenter = (LinearLayout.LayoutParams) f.forecastCenterLayout.getLayoutParams();
				LinearLayout.LayoutParams params15 = (LinearLayout.LayoutParams) f.forecast15Layout.getLayoutParams();
				LinearLayout.LayoutParams paramsDown = (LinearLayout.LayoutParams) f.forecastDownLayout.getLayoutParams();
				// Example, not idle: width 1000, height 1500 gives maxHeight 1190 and factor
				// 0.7933, so weight48 is about 408.6, weight15 about 478.4 and each spacer (1118 -
				// 887) / 3, about 77. Height at or below maxHeight keeps 515 and 603 with zero
				// spacers.
				float maxHeight = width * 1.19f;
				float weight48 = 515.0f;
				float weight15 = 603.0f;
				float weightUp = 0.0f;
				float weightCenter = 0.0f;
				float weightDown = 0.0f;
				if (height > maxHeight) {
					float factor = maxHeight / height;
					weight48 = 515 * factor;
					weight15 = 603 * factor;
					weightUp = (1118 - weight48 - weight15) / 3;
					weightDown = weightCenter = weightUp;
				}
				// Idle devices replace the phone result with 610 and 700 out of 1310, capped at
				// 0.694 times the width on legacy devices and 0.852 times the width otherwise,
				// using the same spacer split.
				if (WeatherUtils.isDeviceIdle()) {
					if (WeatherUtils.isLegacyDevice()) {
						float maxHeightTablet = width * 0.694f;
						if (height > maxHeightTablet) {
							float factor = maxHeightTablet / height;
							weight48 = 610 * factor;
							weight15 = 700 * factor;
							weightUp = (1310 - weight48 - weight15) / 3;
							weightDown = weightCenter = weightUp;
						} else {
							weight48 = 610;
							weight15 = 700;
							weightUp = 0;
							weightDown = weightCenter = weightUp;
						}
					} else {
						float maxHeightTabletPlus = width * 0.852f;
						if (height > maxHeightTabletPlus) {
							float factor = maxHeightTabletPlus / height;
							weight48 = 610 * factor;
							weight15 = 700 * factor;
							weightUp = (1310 - weight48 - weight15) / 3;
							weightDown = weightCenter = weightUp;
						} else {
							weight48 = 610;
							weight15 = 700;
							weightUp = 0;
							weightDown = weightCenter = weightUp;
						}
					}
				}
				paramsUp.weight = weightUp;
				params48.weight = weight48;
				paramsCenter.weight = weightCenter;
				params15.weight = weight15;
				paramsDown.weight = weightDown;
			}
		}catch(Exception ex) {

		}
	}

	@Override
	public void initViews() {
		try {
			CarouselView.setRunning(false);
			CarouselView.setDirty(false);
			CarouselView.setDirty(false);
			CarouselView.setRunning(false);
			RelativeLayout forecastAll = ((RelativeLayout)findViewById(ResourceIds.getIdResId("forecastAll")));
			RelativeLayout.LayoutParams forecastAllParams = (RelativeLayout.LayoutParams)forecastAll.getLayoutParams();
			// Not idle: 90dp on top and the icon height below. Idle and legacy: 60dp on top, none
			// below, and icon height plus button size on the right for tablets or on the left
			// otherwise. Idle otherwise: 60dp on top and icon height plus 1.9dp below.
			if (!WeatherUtils.isDeviceIdle())
			{
				int iconHeight = ScreenScale.getIconHeight();
				forecastAllParams.bottomMargin = iconHeight;
				forecastAllParams.topMargin = ScreenScale.dpToPx(90);
			}
			else {
				if (WeatherUtils.isLegacyDevice()) {
					forecastAllParams.topMargin = ScreenScale.dpToPx(60);
					forecastAllParams.bottomMargin = 0;
					int marginH = ScreenScale.getIconHeight()
							+ ScreenScale.getButtonSize();
					if (WeatherUtils.isTablet()) {
						forecastAllParams.rightMargin = marginH;
					} else {
						forecastAllParams.leftMargin = marginH;
					}
				} else {
					forecastAllParams.topMargin = ScreenScale.dpToPx(60);
					forecastAllParams.bottomMargin = ScreenScale.getIconHeight();
					forecastAllParams.bottomMargin += ScreenScale.dpToPx(1.9f);
				}
			}
			forecastAll.setLayoutParams(forecastAllParams);

			RelativeLayout rLD = findViewById(ResourceIds.getIdResId("rld"));
			RelativeLayout.LayoutParams rLDParams = (RelativeLayout.LayoutParams) rLD.getLayoutParams();
			// The "rld" row is collapsed to zero height only on idle legacy devices and is one
			// button size tall everywhere else.
			if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice()) {
				rLDParams.height = 0;
			} else {
				rLDParams.height = ScreenScale.getButtonSize();
			}
			rLD.setLayoutParams(rLDParams);

			forecastUpLayout = forecastAll.findViewById(ResourceIds.getIdResId("forecast_up"));
			forecastCenterLayout = forecastAll.findViewById(ResourceIds.getIdResId("forecast_center"));
			forecastDownLayout = forecastAll.findViewById(ResourceIds.getIdResId("forecast_down"));

			forecast15Layout = (RelativeLayout) forecastAll.findViewById(ResourceIds.getIdResId("forecast15"));
			forecast48Layout = (RelativeLayout) forecastAll.findViewById(ResourceIds.getIdResId("forecast48"));

			scrollView48 = (BounceScrollViewHorizontal) forecast48Layout.findViewById(ResourceIds.getIdResId("scrollView48"));
			scrollView15 = (BounceScrollViewHorizontal) forecast15Layout.findViewById(ResourceIds.getIdResId("scrollView15"));
			HorizontalScrollView sv = (HorizontalScrollView) forecast15Layout.findViewById(ResourceIds.getIdResId("scrollView15"));
			sv.setVerticalScrollBarEnabled(false);
			sv.setHorizontalScrollBarEnabled(false);

			sv = (HorizontalScrollView) forecast48Layout.findViewById(ResourceIds.getIdResId("scrollView48"));
			sv.setVerticalScrollBarEnabled(false);
			sv.setHorizontalScrollBarEnabled(false);

			scrollOffset = 0;
		} catch (Exception ex) {

		}catch(OutOfMemoryError e) {

		}
	}

	/**
	 * Puts both panels back at rest (no margins, full alpha), where a slide or fade may have left
	 * them. Does nothing while the screen is not shown.
	 */
	public static void resetLayout()
	{
		applyPanelMargins(1f, 0f, 0f, true);
		applyPanelMargins(1f, 0f, 0f, false);
	}

	/**
	 * The ForecastRenderer instance is not kept; creating it is the whole call.
	 */
	public static void loadForecast()
	{
		new ForecastRenderer(WeatherApp.activity());
	}

	static public void playSlideIn() {
		ScreenForecast forecast = ScreenForecast.get();
		if (forecast == null) {
			return;
		}
		// animator belongs to BaseScreen; when it is null nothing plays.
		if (forecast.animator != null) {
			forecast.animator.start();
		}
	}

	/**
	 * Slides the chosen panels into place: each frame passes the animated value as alpha and (1 -
	 * value) / 8 as the offset level, with the bar height from BarInfo or 200 when none is
	 * available.
	 */
	static void animateBars(final boolean do15, final boolean do48) {
		if (slideAnimator.isRunning()) {
			slideAnimator.cancel();
		}
		float h = 200.f;
		BarInfo barInfo = BarInfo.get();
		if (barInfo != null) {
			h = barInfo.getHeight();
		}
		final float height = h;
		// Listeners are removed before being added, so repeated calls leave one end listener and
		// one update listener on the shared animator.
		slideAnimator.removeAllListeners();
		slideAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				WeatherUtils.forceGarbageCollect();
			}
		});
		slideAnimator.removeAllUpdateListeners();
		slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				try {
					Float currentValue = (Float) animation.getAnimatedValue();
					// The level goes from 0.125 at the start to 0 at the end, so the panel starts
					// one eighth of the bar height away and settles at zero offset with full
					// alpha.
					float value = (1.f - currentValue) / 8.f;
					if (do15) {
						applyPanelMargins(currentValue.floatValue(), value, height, false);
					}
					if (do48) {
						applyPanelMargins(currentValue.floatValue(), value, height, true);
					}
				} catch (Exception ex) {

				} catch (OutOfMemoryError e){

				}
			}
		});

		slideAnimator.setDuration(SettingsStore.scaleByAnimation(150));
		slideAnimator.setStartDelay(20);
		slideAnimator.start();
	}

	/**
	 * Uses the same frame math as animateBars on the fade-in or fade-out animator, with duration
	 * scaled by SettingsStore.scaleByAnimation.
	 */
	static void animateFade(RelativeLayout panel, final boolean fadeIn) {
		ValueAnimator v;
		if (fadeIn) {
			v = fadeInAnimator;
		} else {
			v = fadeOutAnimator;
		}

		v.cancel();
		float h = 200.f;
		BarInfo barInfo = BarInfo.get();
		if (barInfo != null) {
			h = barInfo.getHeight();
		}
		final float height = h;
		v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				try {
					Float currentValue = (Float) animation.getAnimatedValue();
					float value = (1.f - currentValue) / 8.f;
					// The fadeIn flag doubles as is24, so the fade-in animator moves the
					// forecast48 panel and the fade-out animator moves the forecast15 panel.
					applyPanelMargins(currentValue.floatValue(), value, height, fadeIn);
				} catch (Exception ex) {

				} catch (OutOfMemoryError e){

				}
			}
		});

		v.setDuration(SettingsStore.scaleByAnimation(150));
		v.start();
	}

	/**
	 * Offsets one panel's parent layout by level times height pixels and sets its alpha to
	 * valueIn; is24 selects forecast48, otherwise forecast15. Does nothing while the screen is not
	 * shown, and exceptions are logged.
	 */
	public static void applyPanelMargins(float valueIn, float level, float height, boolean is24) {
		try {
			ScreenForecast forecast = ScreenForecast.get();
			if (forecast == null) {
				return;
			}
			// Example: level 0.125 and height 200 give a margin of 25 pixels; level 0 gives 0, the
			// rest position that resetLayout restores.
			int margin = (int)(level * height);
			if (forecast.scrollView48 != null && is24) {
				RelativeLayout parentLayout = (RelativeLayout) forecast.scrollView48.getParent();
				LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) parentLayout.getLayoutParams();
				// Negative top with equal positive bottom moves the forecast48 panel up by the
				// margin; the forecast15 panel below gets the opposite signs and moves down, so
				// the two start apart and meet at rest.
				parentParams.setMargins(0, -margin, 0, margin);
				parentLayout.setAlpha(valueIn);
				parentLayout.setLayoutParams(parentParams);
				parentLayout.requestLayout();
			}
			if (forecast.scrollView15 != null && !is24) {
				RelativeLayout parentLayout = (RelativeLayout) forecast.scrollView15.getParent();
				LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) parentLayout.getLayoutParams();
				parentParams.setMargins(0, margin, 0, -margin);
				parentLayout.setAlpha(valueIn);
				parentLayout.setLayoutParams(parentParams);
				parentLayout.requestLayout();
			}
		} catch (Exception ex) {
			Logger.logError("e:" + ex.getMessage());
		}
	}
}
