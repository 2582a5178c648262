/*
 * Provides a RelativeLayout subclass whose static helpers fade overlay views in and out over the
 * root activity. addWithFadeIn inflates a layout resource and adds it at zero alpha to the view
 * whose id name is "container". It then marks the carousel dirty, calls onShown on the new view,
 * and animates alpha from 0 to 1 over 400 ms before running the callback. removeWithFadeOut clears
 * the view's click and touch listeners and animates alpha from 1 to 0, then detaches the view from
 * its parent and runs the callback. onShown and onHidden are empty hooks for subclasses, and only
 * onShown is called here.
 */
package app.Screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import app.RootActivity;
import app.WeatherApp;
import app.ResourceIds;

import app.carousel.CarouselView;
import ada.log.Logger;

@SuppressWarnings("all")
public class FadingOverlay extends RelativeLayout {
	/**
	 *
	 * Constructor
	 *
	 */
	public FadingOverlay(Context bctx) {
		super(bctx);
	}

	/**
	 *
	 * Constructor
	 *
	 */
	public FadingOverlay(Context bctx, AttributeSet attrs) {
		super(bctx, attrs);
	}

	/**
	 *
	 * Constructor
	 *
	 */
	public FadingOverlay(Context bctx, AttributeSet attrs, int res) {
		super(bctx, attrs, res);
	}

	/**
	 *
	 * Add with fade in
	 *
	 */
	public static void addWithFadeIn(final int res, final Runnable complete) {
		try {
			final RootActivity activity = (RootActivity) WeatherApp.activity();
			final RelativeLayout containerLayout = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "container"));
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing the container as parent with attachToRoot false gives the view the
			// container's layout params without adding it; addView below does the adding. The
			// layout's root must be a RelativeLayout, and the onShown cast also needs it to be a
			// FadingOverlay.
			final RelativeLayout fadeView = (RelativeLayout) inflater.inflate(res, containerLayout, false);

			final ValueAnimator animation = ValueAnimator.ofFloat(0.0f, 1.0f);
			// Alpha is zeroed before addView so the view never draws a fully opaque frame before
			// the first animation update.
			fadeView.setAlpha(0.0f);
			containerLayout.addView(fadeView);
			CarouselView.setDirty(true);

			// notify the new view before it fades in
			((FadingOverlay) fadeView).onShown();

			animation.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animator) {
					try {
						if (complete != null) {
							complete.run();
						}
					} catch (Exception | OutOfMemoryError ex) {
					}
				}
			});
			animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					try {
						float value = (float) animation.getAnimatedValue();
						fadeView.setAlpha(value);
						fadeView.requestLayout();
					} catch (Exception | OutOfMemoryError ex) {
					}
				}
			});
			animation.setDuration(400);
			animation.setStartDelay(0);
			animation.start();
		} catch (Exception ex) {
			// Only an Exception is logged; an OutOfMemoryError is dropped without a trace.
			Logger.logError("e:" + ex.getMessage());
		} catch (OutOfMemoryError er) {
		}
	}

	/**
	 *
	 * Remove a view with fade out
	 *
	 */
	public static void removeWithFadeOut(final Runnable complete, final FadingOverlay view) {
		try {
			// Input is detached first so the overlay stops reacting to taps while it fades. If
			// view is null, this line throws, the outer catch ends the call, and no animation
			// starts.
			view.setOnClickListener(null);
			view.setOnTouchListener(null);
			ValueAnimator animation = ValueAnimator.ofFloat(1.0f, 0.0f);
			animation.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animator) {
					try {
						if (view != null) {
							CarouselView.setDirty(true);
							ViewManager vm = (ViewManager) view.getParent();
							// If the view has no parent when the fade ends, nothing is removed and
							// complete is not run.
							if (vm != null) {
								vm.removeView(view);
								if (complete != null) {
									complete.run();
								}
							}
						}
					} catch (Exception | OutOfMemoryError ex) {
					}
				}
			});
			animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					try {
						float value = (float) animation.getAnimatedValue();
						view.setAlpha(value);
						view.requestLayout();
					} catch (Exception | OutOfMemoryError ex) {
					}
				}
			});
			animation.setDuration(400);
			animation.setStartDelay(0);
			animation.start();
		} catch (Exception | OutOfMemoryError ex) {
		}
	}

	public void onShown() {
	}

	public void onHidden() {
	}
}
