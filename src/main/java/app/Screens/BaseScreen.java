/*
 * Inflates each screen into a container of the root activity, then runs its three hooks in a fixed
 * order: setupViews, initViews, updateLayout. Sliding and fading both use one ValueAnimator that
 * runs from 0 to 1. Its update listener moves or fades the view, and its end listener removes the
 * view on hide and then runs the caller's callback. Without animation the animator is ended at
 * once, so the same listeners still fire. Subclasses override the hooks and call the static show
 * and hide helpers.
 */
package app.Screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import app.RootActivity;
import app.ScreenNav;
import app.WeatherApp;
import app.city.SettingsStore;

/**
 * Base of the screens and bars: a layout inflated into one of the activity's containers, its hooks
 * run once it is attached, sliding in from the request's side and out towards it.
 */
public class BaseScreen extends RelativeLayout {

    /**
     * The screen's slide-in, kept so the screen can play it again.
     */
    public ValueAnimator animator;

    public BaseScreen(Context context) {
        super(context);
    }

    public BaseScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupViews() {
    }

    public void initViews() {
    }

    public void updateLayout() {
    }

    /**
     * Inflates layoutId into the container, runs the hooks, slides the screen in (FROM_LEFT_TO_RIGHT
     * comes from the left edge) and then runs onShown.
     */
    public static void showScreen(ScreenNav.ScreenRequest sr, int layoutId, int containerId, Runnable onShown, boolean animate) {
        // attach has already added the view and run its hooks, so the screen is set up and can be
        // found before the slide starts.
        View v = attach(layoutId, containerId);
        float width = v.getResources().getDisplayMetrics().widthPixels;
        // On a 1080-pixel-wide display, FROM_LEFT_TO_RIGHT slides from -1080 to 0 and
        // FROM_RIGHT_TO_LEFT slides from 1080 to 0.
        ValueAnimator a = slide(v, sr == ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT ? -width : width, 0f, animate, false, onShown);
        if (v instanceof BaseScreen)
            ((BaseScreen) v).animator = a;
    }

    /**
     * Slides the screen out towards the request's side (FROM_LEFT_TO_RIGHT leaves by the right
     * edge), removes it and then runs onHidden.
     */
    public static void hideScreen(ScreenNav.ScreenRequest sr, int layoutId, Runnable onHidden, BaseScreen screen, boolean animate) {
        float width = screen.getResources().getDisplayMetrics().widthPixels;
        // With a width of 1080, FROM_LEFT_TO_RIGHT moves from 0 to 1080 and FROM_RIGHT_TO_LEFT
        // moves from 0 to -1080.
        slide(screen, 0f, sr == ScreenNav.ScreenRequest.FROM_LEFT_TO_RIGHT ? width : -width, animate, true, onHidden);
    }

    /**
     * Without animation: inflates layoutId into the container, or, given an existing screen, only
     * runs its hooks again. Then runs onShown.
     */
    public static void showScreen(int layoutId, int containerId, Runnable onShown, BaseScreen existing) {
        if (existing != null)
            runHooks(existing);
        else
            attach(layoutId, containerId);
        if (onShown != null)
            onShown.run();
    }

    /**
     * Fades the screen out, removes it and then runs onHidden.
     */
    public static void hideScreen(Runnable onHidden, BaseScreen screen, boolean animate) {
        slide(screen, 0f, 0f, animate, true, onHidden);
    }

    static View attach(int layoutId, int containerId) {
        RootActivity activity = WeatherApp.activity();
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        // Inflating against the container gives the view that container's layout params without
        // attaching it; addView then attaches it, so the hooks run only once the view is in the
        // hierarchy.
        View v = LayoutInflater.from(activity).inflate(layoutId, container, false);
        container.addView(v);
        if (v instanceof BaseScreen)
            runHooks((BaseScreen) v);
        return v;
    }

    static void runHooks(BaseScreen screen) {
        screen.setupViews();
        screen.initViews();
        screen.updateLayout();
    }

    /**
     * Moves v horizontally from one offset to the other (equal offsets fade it out instead); when
     * remove is set, v leaves its parent at the end. Without animation the end state is applied at
     * once.
     */
    static ValueAnimator slide(final View v, final float from, final float to, boolean animate, final boolean remove, final Runnable onEnd) {
        // Both hideScreen overloads end here; the fading one passes equal zero offsets, which
        // selects the alpha path.
        final boolean fade = from == to;
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(SettingsStore.scaleByAnimation(300));
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction runs from 0 to 1: a slide from -1080 to 0 sits at -810 at fraction
                // 0.25, and a fade sits at alpha 0.75.
                float f = animation.getAnimatedFraction();
                if (fade)
                    v.setAlpha(1f - f);
                else
                    v.setTranslationX(from + (to - from) * f);
            }
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (remove && v.getParent() != null)
                    ((ViewManager) v.getParent()).removeView(v);
                if (onEnd != null)
                    onEnd.run();
            }
        });
        if (animate) {
            // The view is placed at its start offset before the animator starts, so it does not
            // show at its current spot until the first frame.
            if (!fade)
                v.setTranslationX(from);
            a.start();
        } else {
            // Calling end() on an animator that never started jumps to the final fraction and
            // calls the end listener, so removal and the callback still happen, right away.
            a.end();
        }
        return a;
    }
}
