/*
 * Runs the top information bar that sits in the activity's "container" layout and ties its
 * fade-and-slide transition to the panel below it, the forecast panels and the home screen. Every
 * static helper finds the attached bar again through get(), so each does nothing while no bar is
 * attached. setInfo(true) drives two shared static animators. The hide phase fades everything out,
 * content is refreshed while hidden, and the show phase fades it back in and then loads the
 * forecast. setInfo(false) refreshes at once. initViews wires the image and share panel and
 * applies margins, while showInfo and updateInfo hand the bar's layout to the base screen's
 * showScreen or hideScreen.
 */
package app.Screens.Items;

import ada.Addons.SoundPlayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.RootActivity;
import app.ResourceIds;
import app.ScreenNav;
import app.ScreenState;
import app.Screens.BaseScreen;
import app.Screens.ForecastRenderer;
import app.Screens.ForecastReset;
import app.Screens.ScreenForecast;
import app.Screens.ScreenHome;
import app.Screens.ScreenReset;
import app.Screens.UpdateWidget;
import app.WeatherApp;
import app.city.SettingsStore;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import ada.render.RenderFlags;

import java.lang.ref.WeakReference;

public class BarInfo extends BaseScreen {

    public BarInfo(Context context) {
        super(context);
    }

    // standard constructor for layout XML inflation
    public BarInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set in initViews from the "image" view; requestImageLayout and relayoutInfo call
     * requestLayout on it, so they expect initViews to have run.
     */
    public BarInfoImage infoImage = null;
    /**
     * Only assigned in the idle-device layout, where it comes from the "bar_info_down_all" group;
     * it stays null otherwise.
     */
    public BarInfoDownImage downImage = null;

    /**
     * Built in initViews around a "share_root" view. When the device is not idle that view is
     * looked up in the parent and the boolean argument is true. When it is idle the view is looked
     * up inside "bar_info_down_all" and the argument is false.
     */
    UpdateWidget sharePanel = null;
    /**
     * Both animators are static, so every instance and every setInfo call reuses the same two
     * objects, and setInfo clears and re-adds their listeners on each run. Hide runs from 1 to 0
     * and show from 0 to 1.
     */
    static volatile ValueAnimator hideAnimator = ValueAnimator.ofFloat(1f, 0f);
    static volatile ValueAnimator showAnimator = ValueAnimator.ofFloat(0f, 1f);

    /**
     * Held weakly, so getSharePanel returns null before initViews has run and after the panel has
     * been collected.
     */
    private static WeakReference<UpdateWidget> sharePanelRef = null;

    public static UpdateWidget getSharePanel() {

        if (sharePanelRef == null) return null;

        return sharePanelRef.get();
    }

    /**
     * Starts the animator inherited from BaseScreen on the attached bar; does nothing if no bar is
     * attached or it has no animator.
     */
    public static void startAnimator() {

        BaseScreen s = get();

        if (s == null)
            return;

        if (s.animator != null) {
            s.animator.start();
        }
    }

    /**
     * Idle devices get a top margin equal to the status bar height. Legacy idle devices also
     * reserve delta pixels for the icon plus button, on the left for phones and on the right for
     * tablets; for example, icon 48 and button 96 give a 144 pixel left margin on a phone. Other
     * devices get zero margins, and both branches then lay the bar out again without animation.
     */
    public static void updateMargins() {
        BarInfo si = get();
        if (si == null) return;
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) si.getLayoutParams();
        if (WeatherUtils.isDeviceIdle() == true) {

            int statush = WeatherUtils.getStatusBarHeight();
            if (WeatherUtils.isLegacyDevice() == true) {
                int delta = ScreenScale.getIconHeight() + ScreenScale.getButtonSize();
                if (WeatherUtils.isTablet() == false) {
                    rlp.setMargins(delta, statush, 0, 0);
                } else {
                    rlp.setMargins(0, statush, delta, 0);
                }
            } else {
                rlp.setMargins(0, statush, 0, 0);
            }
            // These metric refreshes run ahead of setInfo(false), so the relayout it requests uses
            // the new sizes.
            BarInfoImage.loadDimensions();
            BarInfoDownImage.updateMetrics();
            setInfo(false);
        } else {
            rlp.setMargins(0, 0, 0, 0);
            setInfo(false);
        }
    }

    @Override
    public void initViews() {

        if (WeatherUtils.isDeviceIdle() == true) {
            int statush = WeatherUtils.getStatusBarHeight();
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) getLayoutParams();
            rlp.topMargin = statush;
        }

        try {

            this.infoImage = (BarInfoImage) this.findViewById(ResourceIds.getIdResId("image"));

            float scale = ScreenScale.getBaseScale();
            RelativeLayout parent = (RelativeLayout) this.getParent();
            if (WeatherUtils.isDeviceIdle() == false) {
                // In the non-idle layout the share panel is looked up in the parent, so the parent
                // must be a RelativeLayout containing "share_root".
                this.sharePanel = new UpdateWidget((RelativeLayout) parent.findViewById(ResourceIds.getIdResId("share_root")),scale, true);
                this.sharePanelRef = new WeakReference<>(this.sharePanel);
            } else {
                RelativeLayout ps = (RelativeLayout) this.findViewById(ResourceIds.getIdResId("bar_info_down_all"));
                this.sharePanel = new UpdateWidget((RelativeLayout) ps.findViewById(ResourceIds.getIdResId("share_root")),scale, false);
                this.sharePanelRef = new WeakReference<>(this.sharePanel);
                this.downImage = (BarInfoDownImage) ps.findViewById(ResourceIds.getIdResId("image2"));
            }

            // updateMargins reaches the bar through get() rather than this, so it acts only once
            // this view can be found as "bar_info" in the container.
            updateMargins();

            // Turned off after setup; setInfo turns it on for the length of a transition and off
            // again at its end.
            RenderFlags.setSkybox(false);
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Looks the bar up along the activity, then "container", then "bar_info". It returns null when
     * any step is missing or throws, and the cast requires that id to hold a BarInfo.
     */
    public static BarInfo get() {

        try {

            RootActivity ac = WeatherApp.activity();

            if (ac == null)
                return null;

            RelativeLayout container = (RelativeLayout) ac.findViewById(ResourceIds.getIdResId("container"));

            if (container == null)
                return null;

            WeatherUtils.isDeviceIdle();

            BarInfo f = (BarInfo) container.findViewById(ResourceIds.getIdResId("bar_info"));

            return f;
        } catch (Exception | OutOfMemoryError e) {
        }

        return null;
    }

    public static void requestImageLayout() {
        BarInfo s = get();

        if (s == null) return;

        s.infoImage.requestLayout();
    }

    /**
     * With alert true this runs the animated hide, refresh and show sequence; with alert false it
     * refreshes at once. A call made while either animator is running is ignored, so a second
     * click during a transition has no effect.
     */
    public static void setInfo(boolean alert) {

        //second click immune

        if(hideAnimator.isRunning() == true )
            return;

        if(showAnimator.isRunning() == true )
            return;


        boolean noAnim = false;

        // With animations off the animated path is skipped, so the forecast is loaded directly
        // below instead of at the end of the show phase.
        if (SettingsStore.isAnimationEnabled() == false) {
            alert = false;
            noAnim = true;
        }

        RenderFlags.setSkybox(true);

        // The animators are static and reused, so listeners left from an earlier run would
        // otherwise fire again alongside the new ones.
        hideAnimator.removeAllListeners();
        hideAnimator.removeAllUpdateListeners();
        showAnimator.removeAllListeners();
        showAnimator.removeAllUpdateListeners();

        if (hideAnimator.isRunning())
            hideAnimator.cancel();
        if (showAnimator.isRunning())
            showAnimator.cancel();

        if (alert == false) {

            requestImageLayout();

            ScreenHome.refreshInfo() ;

            // Only the animations-off case loads the forecast here; with animations on and alert
            // false, it is left as it is.
            if (noAnim == true)
                ScreenForecast.loadForecast();

            RenderFlags.setSkybox(false);

            return;
        }

        SoundPlayer.playClickSound();

        hideAnimator.removeAllListeners();
        hideAnimator.removeAllUpdateListeners();

        showAnimator.removeAllListeners();
        showAnimator.removeAllUpdateListeners();

        // When hiding ends everything is fully transparent. The show listeners are installed, the
        // views are reset to the hidden position, content is refreshed while invisible, and then
        // the show phase starts.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {

                    hideAnimator.removeAllListeners();
                    hideAnimator.removeAllUpdateListeners();

                    showAnimator.removeAllListeners();
                    showAnimator.removeAllUpdateListeners();

                    showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            try {

                                Float alpha = (Float) animation.getAnimatedValue();
                                // Maps alpha to an upward shift factor: alpha 1 gives 0, alpha 0.5
                                // gives 0.0625 and alpha 0 gives 0.125, so content moves by at
                                // most one eighth of the bar height.
                                float scale = (1f - alpha) / 8f;

                                applyTransition( alpha ,scale);

                            } catch (Exception | OutOfMemoryError e) {
                            }
                        }
                    });

                    showAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {



                            // The show phase ends fully visible; only then is the forecast loaded
                            // and the skybox flag cleared.
                            ScreenForecast.loadForecast();

                            RenderFlags.setSkybox(false);

                            super.onAnimationEnd(animation);
                        }
                    });


                    // start the show phase from the fully hidden state
                    applyTransition( 0f, 0.125f);

                    super.onAnimationEnd(animation);


                    // Refreshing here, while alpha is 0, means the new content appears as the show
                    // phase fades in.
                    BarInfo.requestImageLayout();

                    ScreenHome.refreshInfo();

                    ForecastRenderer.showForecast();

                    // Base duration of 150 ms, adjusted by the animation setting; the hide phase
                    // below uses the same value.
                    showAnimator.setDuration(SettingsStore.scaleByAnimation(150L));
                    showAnimator.start();
                } catch (Exception | OutOfMemoryError e) {
                }
            }

        });
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {

                    Float alpha = (Float) animation.getAnimatedValue();
                    float scale = (1f - alpha) / 8f;

                    applyTransition( alpha,scale);

                } catch (Exception | OutOfMemoryError e) {
                }
            }
        });

        hideAnimator.setDuration(SettingsStore.scaleByAnimation(150L));
        hideAnimator.start();
    }



    /**
     * Positions and fades every header-related view for one animation step, and alpha below 0.1
     * snaps to 0. The bar's top margin is minus scale times its height, plus the status bar height
     * on idle devices. For example, height 200, scale 0.125 and status bar 60 give -25 + 60 = 35.
     */
    public static void  applyTransition(float alpha1, float  scale) {

        float alpha = alpha1;

        if (alpha < 0.1F) {
            alpha = 0F;
        }



        int statusbarh = WeatherUtils.getStatusBarHeight();
        if (WeatherUtils.isDeviceIdle() == false) {
            statusbarh = 0;
        }


        BarInfo si = BarInfo.get();
        // Fallback height handed to the forecast panels when no bar is attached.
        float imageh = 200F;
        if (si != null) {

            imageh = si.getHeight();

            //move up
            RelativeLayout.LayoutParams rlp =
                    (RelativeLayout.LayoutParams) si.getLayoutParams();

            rlp.topMargin = - (int) (scale * imageh) + statusbarh;

            si.setAlpha(alpha);
            si.requestLayout();
        }


        ScreenForecast.applyPanelMargins(alpha,scale,imageh,true);
        ScreenForecast.applyPanelMargins(alpha,scale,imageh,false);

            ScreenHome s = ScreenHome.get();

            if (s != null) {


                if (s.barInfoDownLayout != null) {
                    int topm = BarInfoDownImage.getTopOffset();

                    RelativeLayout.LayoutParams rlp =
                            (RelativeLayout.LayoutParams) s.barInfoDownLayout.getLayoutParams();

                    // The lower panel moves up by the same amount as the bar, starting from its
                    // base offset getTopOffset.
                    rlp.topMargin = topm - (int) (imageh * scale);

                    s.barInfoDownLayout.setAlpha(alpha);
                    s.barInfoDownLayout.requestLayout();
                }


                if (s.detailedContainer != null) {

                    // On tall screens the detail position starts at card plus banner height when
                    // scale is 0 and drops by banner times scale. For example, card 300 and banner
                    // 80 give 380 at rest and 370 at scale 0.125.
                    int to = ScreenScale.getCardHeight();
                    int fr = to + ScreenScale.getBannerHeight();

                    if(ScreenState.isTallScreen)
                        ScreenHome.applyPosition(fr - ((fr - to) * scale),false);

                    View np = (View) s.detailedContainer.getParent();

                    np.setAlpha(alpha);
                    np.requestLayout();
                }



        }



        ScreenReset.applyAlpha(alpha);
        ForecastReset.applyAlpha(alpha);
    }


    /**
     * Lays the attached bar's margins out again, as initViews does.
     */
    public static void resetLayout() {
        updateMargins();
    }

    /**
     * Same effect as requestImageLayout, but synchronized on the BarInfo class.
     */
    public synchronized static void relayoutInfo() {


        BarInfo i = BarInfo.get();
        if (i == null) return;

        i.infoImage.requestLayout();
    }

    /**
     * An attached bar is just refreshed without animation. Otherwise the layout is "bar_infotp" on
     * idle devices and "bar_info" elsewhere. It is passed to showScreen for "container" with a
     * callback that refreshes the bar if it can then be found.
     */
    public static void showInfo(ScreenNav.ScreenRequest sr,boolean r) {


        BarInfo i = BarInfo.get();

        if (i != null) {
            setInfo(false);
            return;
        }


        int layoutId = ResourceIds.getLayoutResId(WeatherUtils.isDeviceIdle() ? "bar_infotp" : "bar_info");


        Runnable r2 = new Runnable() {
            public void run() {
                BarInfo i = BarInfo.get();

                if (i != null) {
                    setInfo(false);
                    return;
                }


            }
        };

        showScreen(sr, layoutId, ResourceIds.getIdResId("container"), r2, r);
    }

    /**
     * Does nothing when no bar is attached; otherwise passes the attached bar and the same layout
     * choice to hideScreen.
     */
    public static void updateInfo(ScreenNav.ScreenRequest sr,boolean r) {

        BarInfo si = BarInfo.get();

        if (si == null)
            return;


        int layoutId = ResourceIds.getLayoutResId(WeatherUtils.isDeviceIdle() ? "bar_infotp" : "bar_info");


        hideScreen(sr, layoutId, null, si, r);


    }

}
