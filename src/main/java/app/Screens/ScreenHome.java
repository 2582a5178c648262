/*
 * Shows and hides the home screen and drives its slide-up detail panel, whose position is one
 * bottom margin that ranges from the card height to the card height plus the banner height.
 * Touches on the activity's root button or on the screen's touch zone go to one shared listener.
 * That listener moves the panel live through moveTo and, on release, hands off to animateTo to
 * snap it open or closed. applyPosition is the single place that turns a position into layout: it
 * clamps, fades the button and the detail container, and resizes the panel.
 * ScreenState.isTallScreen records whether the panel is open; the animators write it when they
 * finish, and setupViews and resetLayout read it to restore the position.
 */
package app.Screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ada.log.Logger;
import ada.render.RenderFlags;
import ada.Addons.FontLoader;
import app.DataUpdate.DataUpdateLauncher;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenNav;
import app.ScreenState;
import app.Screens.Items.BarInfo;
import app.Screens.Items.BarInfoDownImage;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.util.ScreenScale;
import app.util.WeatherUtils;
import app.view.AnimationHelper;
import app.view.CameraController;
import app.view.ScreenRenderer;

import java.lang.ref.WeakReference;

public class ScreenHome extends BaseScreen {

    boolean active = false;
    public RelativeLayout detailedLayout = null;
    ScreenHomeImage detailedImage = null;
    public RelativeLayout detailedContainer = null;
    public ImageButton detailedImageButton = null;
    RelativeLayout homeLayout = null;

    // Drags the detail panel with the finger and snaps it open or closed on release
    @SuppressWarnings("FieldCanBeLocal")
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // These fields carry one gesture across events: downY and startMargin are captured on
        // ACTION_DOWN and read by the later MOVE and UP events of the same gesture.
        float downY;
        float delta;
        float startMargin;
        // True when the finger is above its down point; on release it forces the panel open even
        // when it is less than halfway up.
        boolean moving = false;
        float rawY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            rawY = event.getRawY();

            ScreenHome sh = ScreenHome.get();
            final RelativeLayout.LayoutParams layoutParams;

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN: {
                    downY = rawY;

                    if (sh != null && sh.detailedImageButton != null) {

                        layoutParams = (RelativeLayout.LayoutParams) sh.detailedImageButton.getLayoutParams();
                        // applyPosition stores the margin 8dp lower on idle legacy devices, so
                        // adding 8dp back recovers the panel position it was given; on other
                        // devices the margin equals the position.
                        if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice())
                            startMargin = (float) layoutParams.bottomMargin + ScreenScale.dpToPx(8);
                        else
                            startMargin = (float) layoutParams.bottomMargin;
                    }
                }
                break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                {
                    // delta is positive when the finger moved up; dragging 40px up from a start of
                    // 200 gives a target of 240.
                    delta = downY - rawY;
                    try {
                        RelativeLayout v_layout = sh.findViewById(ResourceIds.getIdResId("dhl_touch_zone"));
                        // A tap of under 3px of travel on the touch zone while the panel is open
                        // closes it, using the longer close animation that starts from the fully
                        // open position.
                        if (ScreenState.isTallScreen) {
                            if (v_layout.equals(v))
                                if (Math.abs(delta) < 3) {
                                    float to = WeatherApp.activity().getResources().getDimension(ResourceIds.getDimenResId("dim_home_bottomMarginDownB"));
                                    ScreenHome.animateTo(to, true, false);
                                    return true;
                                }
                        }
                    }
                    catch (Exception ignored) {}

                    try {
                        float to = startMargin + delta;
                        Logger.logMessage("screen home up:" + to+", up:"+moving);
                        // Snaps to the nearer end, or to the open end if the finger finished above
                        // where it went down.
                        ScreenHome.animateTo(to, false, moving);
                    }
                    catch (Exception ignored) {}
                }
                break;

                case MotionEvent.ACTION_MOVE:
                {
                    if (rawY < downY) {
                        moving = true;
                    }
                    else {
                        moving = false;
                    }
                    delta = downY - rawY;
                    try {
                        float to = startMargin + delta;
                        Logger.logMessage("screen home move:" + to+", up:"+moving);
                        // Follows the finger without animation; applyPosition clamps any target
                        // outside the panel range.
                        ScreenHome.moveTo(to);
                    }
                    catch (Exception ignored) {}
                }
                break;
            }

            // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
            // this listener.
            return true;
        }
    };

    public ImageView detailedRootButton = null;
    UpdateWidget shareController = null;
    public RelativeLayout barInfoDownLayout = null;
    BarInfoDownImage barInfoDownImage = null;
    /**
     * Held weakly so this static reference does not keep the widget alive; getBarInfoController
     * returns null before a non-idle setupViews has run or once the widget is collected.
     */
    private static WeakReference<UpdateWidget> barInfoRef = null;
    /**
     * Starts the animator field of the showing screen, if the screen exists and the animator is
     * set.
     */
    public static void startAnimator(){

        ScreenHome sh = get();
        if (sh == null)
            return;

        if (sh.animator != null)
            sh.animator.start();
    }
    /**
     * Looks the screen up by id under the activity's fragment_all_bg container on every call.
     * Returns null when there is no activity, no container or no screen, or when the lookup throws
     * or runs out of memory.
     */
    public static ScreenHome get() {
        try {
            RootActivity ra = WeatherApp.activity();
            if (ra == null) return null;
            RelativeLayout vp;
            vp = ra.findViewById(ResourceIds.getIdResId("fragment_all_bg"));
            if (vp == null) return null;
            return vp.findViewById(ResourceIds.getIdResId("screen_home"));
        }
        catch (Exception | OutOfMemoryError ignored) {}
        return null;
    }

    public ScreenHome(Context context) {
        super(context);
    }

    public ScreenHome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenHome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void show(ScreenNav.ScreenRequest sr, boolean animate)
    {
        ScreenHome e = get();
        // The screen is already showing, so nothing is added a second time.
        if(e != null)
            return;

        String id = "screen_home";
        // Idle devices use a separate layout for legacy and non-legacy devices; hide chooses the
        // layout the same way, so it removes the one that was shown.
        if (WeatherUtils.isDeviceIdle()) id = WeatherUtils.isLegacyDevice() ? "screen_hometl" : "screen_hometp";
        int viewId = ResourceIds.getLayoutResId(id);
        int containerId = ResourceIds.getIdResId("fragment_all_bg");
        showScreen(sr, viewId, containerId, new Runnable() {
            @Override
            public void run() {
                // The root button sits in the activity, not in this screen, so its visibility is
                // matched to the remembered panel state here: it is hidden while the panel is
                // open.
                ScreenHome h = ScreenHome.get();
                if (h == null)
                    return;
                CameraController.attachTo(h);
                try {
                    ImageButton ib = WeatherApp.activity().findViewById(ResourceIds.getIdResId("button_detailed_root"));
                    if (ScreenState.isTallScreen)
                        ib.setVisibility(View.GONE);
                    else
                        ib.setVisibility(View.VISIBLE);

                } catch (Exception ignored) {

                }
                AnimationHelper.onHomeShown();
            }
        }, animate);
    }

    public static void hide(ScreenNav.ScreenRequest sr, boolean animate) {
        ScreenHome e = ScreenHome.get();
        if(e == null)
            return;

        try {
            // The root button belongs to the activity and would otherwise stay on screen after
            // this screen is removed.
            ImageButton ib = WeatherApp.activity().findViewById(ResourceIds.getIdResId("button_detailed_root"));
            ib.setVisibility(View.GONE);
        } catch (Exception ignored) {

        }

        String id = "screen_home";
        if (WeatherUtils.isDeviceIdle()) id = WeatherUtils.isLegacyDevice() ? "screen_hometl" : "screen_hometp";
        int viewId = ResourceIds.getLayoutResId(id);
        hideScreen(sr, viewId,null, e, animate);
    }

    /**
     * Live positioning for drags and animation frames; it always fades the button.
     */
    static float moveTo(float to) {
        return applyPosition(to, true);
    }

    /**
     * Turns a panel position into layout and returns the detail container's alpha, or 1f if the
     * screen or its views are missing or any step throws. Positions below the card height or above
     * card plus banner are clamped, and going past either end sets the renderer's expanded flag.
     * Example: card 200 and banner 300 give a range of 200..500. A target of 350 gives button
     * alpha 0.5, container alpha 0.5 cubed = 0.125, panel height 150 and image bottom margin
     * -(500-150) = -350.
     */
    public static float applyPosition(float to, boolean alpha){

        try {

            ScreenHome sh = ScreenHome.get();
            if (sh == null || sh.detailedImageButton == null || sh.detailedLayout == null)
                return 1f;

            float from = ScreenScale.getCardHeight();
            float max = from + ScreenScale.getBannerHeight();

            ImageView ib = sh.detailedImageButton;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ib.getLayoutParams();
            RelativeLayout.LayoutParams layoutParamsDetailed;

            if (to < from) {
                ScreenRenderer.DetailState.setExpanded(false);
                to = from;
            }
            if (to > max)
            {
                ScreenRenderer.DetailState.setExpanded(true);
                to = max;
            }

            float af = 1f;
            if (alpha) {
                // Button alpha falls from 1 at the closed end to 0 at the open end.
                af = 1f - ((to - from) / (max - from));
                ib.setAlpha(af);
                if (af < 0.1) {
                    ib.setVisibility(View.INVISIBLE);
                } else {
                    ib.setVisibility(View.VISIBLE);
                }
            }
            // The container fades in as the button fades out, and cubing keeps it faint until the
            // panel is mostly open. When alpha is false, af starts at 1, so the container ends up
            // fully transparent.
            af = 1f - af;
            af = af * af * af;

            View v = (View) sh.detailedContainer.getParent();
            v.setAlpha(af);
            v.requestLayout();

            // Idle legacy layouts place the button 8dp lower; the touch listener adds the 8dp back
            // when it reads this margin.
            if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice())
                layoutParams.bottomMargin = (int) to - ScreenScale.dpToPx(8);
            else
                layoutParams.bottomMargin = (int) to;
            ib.setLayoutParams(layoutParams);
            ib.requestLayout();

            ImageView ivr = WeatherApp.activity().findViewById(ResourceIds.getIdResId("button_detailed_root"));
            RelativeLayout.LayoutParams layoutParamsRootButton = (RelativeLayout.LayoutParams) ivr.getLayoutParams();
            // The root button lives in the activity, not in this screen, so it is positioned
            // separately and offset by the activity's bottomInset.
            layoutParamsRootButton.bottomMargin = (int) to + WeatherApp.activity().bottomInset;
            ivr.setLayoutParams(layoutParamsRootButton);
            ivr.requestLayout();

            final RelativeLayout rl = sh.detailedLayout;
            layoutParamsDetailed = (RelativeLayout.LayoutParams) rl.getLayoutParams();
            // The panel's height is the distance opened past the card, which is zero when the
            // panel is closed.
            layoutParamsDetailed.height = (int) (to - from);
            if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice())
                layoutParamsDetailed.bottomMargin = 0;
            else
                layoutParamsDetailed.bottomMargin =
                        ScreenScale.getIconHeight() + ScreenScale.getButtonSize();
            rl.setLayoutParams(layoutParamsDetailed);
            rl.requestLayout();

            RelativeLayout.LayoutParams layoutParamsHomeImage =
                    (RelativeLayout.LayoutParams) sh.detailedImage.getLayoutParams();
            // The negative margin pushes the image down by max minus the opened height, so the
            // image rises as the panel opens.
            layoutParamsHomeImage.bottomMargin = -(int)(max - (to - from));
            sh.detailedImage.setLayoutParams(layoutParamsHomeImage);

            return af;

        }
        catch (Exception ignored) {}

        return 1f;
    }

    /**
     * Whether the update widget shows its in-progress text; setInfo clears it when data updates
     * are disabled.
     */
    public static boolean updateTextProgress = false;

    // Animates the panel fully open or closed, whichever is nearer or matches the drag direction
    static void animateTo(float to, boolean exactlyDown, boolean up) {

        // exactlyDown makes the close animation start from the fully open position and doubles its
        // base length to 200ms; up forces the panel open. Both animators are built, but only one
        // is started. Example with a range of 200..500: a release at 400 is 100 from the top,
        // which is under half of 300, so the panel opens. A release at 300 closes it unless up is
        // true.
        try {

            ScreenHome sh = ScreenHome.get();
            if (sh == null || sh.detailedImageButton == null || sh.detailedLayout == null)
                return;

            float from = ScreenScale.getCardHeight();
            float max = from + ScreenScale.getBannerHeight();
            if (to < from)
            {
                to = from;
            }
            if (to > max)
            {
                to = max;
            }

            int duration = 100;
            ValueAnimator animatorUp = ValueAnimator.ofInt((int) to, (int) max);
            // When the open animation finishes, it records the open state, hides the activity's
            // root button and marks the detail expanded; the close animation undoes all three.
            animatorUp.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ScreenState.isTallScreen = true;
                    sh.detailedRootButton.setVisibility(View.GONE);
                    ScreenRenderer.DetailState.setExpanded(true);
                }
            });

            animatorUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Every frame goes through moveTo, so clamping and fades behave the same as
                    // during a drag.
                    ScreenHome.moveTo((int) animation.getAnimatedValue());
                }
            });

            ValueAnimator animatorDown = ValueAnimator.ofInt((int) to, (int) from);
            if (exactlyDown) {
                animatorDown = ValueAnimator.ofInt((int) max, (int) from);
                duration = 200;
            }
            animatorDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ScreenState.isTallScreen = false;
                    sh.detailedRootButton.setVisibility(View.VISIBLE);
                    ScreenRenderer.DetailState.setExpanded(false);
                }
            });
            animatorDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ScreenHome.moveTo((int) animation.getAnimatedValue());
                }
            });

            if (max - to < (max - from) / 2f || up)
            {
                animatorUp.setDuration(SettingsStore.scaleByAnimation(duration));
                animatorUp.start();
            }
            else
            {
                animatorDown.setDuration(SettingsStore.scaleByAnimation(duration));
                animatorDown.start();
            }

        }
        catch (Exception ignored) {}
    }

    static public UpdateWidget getBarInfoController(){
        if (barInfoRef == null)
            return null;
        return barInfoRef.get();
    }

    /**
     * Sizes and places the detail button, root button, panel and container for the current device
     * state. A null argument falls back to get(), and nothing happens if there is still no screen.
     * On idle devices the root button is aligned to the start on legacy devices and centred
     * otherwise. removeRule and ALIGN_PARENT_START need API 17, so older versions keep the rules
     * from the layout.
     */
    static public void layoutViews(ScreenHome sh) {

        if (sh == null)
            sh = get();

        if (sh == null)
            return;

        if (!WeatherUtils.isDeviceIdle())
            sh.detailedImageButton.setPadding(ScreenScale.dpToPx(10), ScreenScale.dpToPx(19), ScreenScale.dpToPx(10), 0);
        else
            sh.detailedImageButton.setPadding(ScreenScale.dpToPx(6), ScreenScale.dpToPx(14), ScreenScale.dpToPx(6), 0);

        RelativeLayout.LayoutParams layoutParamsRoot = (RelativeLayout.LayoutParams) sh.detailedRootButton.getLayoutParams();
        if (WeatherUtils.isDeviceIdle()) {
            if (WeatherUtils.isLegacyDevice()) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParamsRoot.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParamsRoot.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
                    layoutParamsRoot.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                }
            }
            else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParamsRoot.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    layoutParamsRoot.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParamsRoot.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                }
            }
        }
        sh.detailedRootButton.setLayoutParams(layoutParamsRoot);

        RelativeLayout.LayoutParams layoutParamsButton = (RelativeLayout.LayoutParams) sh.detailedImageButton.getLayoutParams();
        layoutParamsRoot = (RelativeLayout.LayoutParams) sh.detailedRootButton.getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsContainer =
                (RelativeLayout.LayoutParams) sh.detailedContainer.getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsLayout =
                (RelativeLayout.LayoutParams) sh.detailedLayout.getLayoutParams();
        // Non-idle devices get a 54 by 80dp button resting on the card height; the root button
        // keeps its layout size.
        if (!WeatherUtils.isDeviceIdle()) {
            layoutParamsButton.width = ScreenScale.dpToPx(54);
            layoutParamsButton.height = ScreenScale.dpToPx(54 + 26);

            layoutParamsButton.bottomMargin = ScreenScale.getCardHeight();
            sh.detailedImageButton.setLayoutParams(layoutParamsButton);
        }
        else {
            if (WeatherUtils.isLegacyDevice()) {
                layoutParamsRoot.width = layoutParamsButton.width = ScreenScale.dpToPx(27);
                layoutParamsRoot.height = layoutParamsButton.height = ScreenScale.dpToPx(27 + 13);

                // On legacy idle layouts both buttons are offset from the horizontal centre by
                // half of icon plus button size, and the panel is shifted by twice that. Example:
                // a 1000px screen, a 40px button and 100px of icon plus button give cm 480 and m
                // 50. A phone puts the buttons at left 530 with a panel left margin of 100; a
                // tablet puts them at 430 with a right margin of 100.
                int m = (ScreenScale.getIconHeight() + ScreenScale.getButtonSize()) / 2;

                int cm = (ScreenScale.getScreenSize() - layoutParamsRoot.width) / 2;
                if (!WeatherUtils.isTablet()) {
                    int m2 = cm + m;
                    layoutParamsButton.leftMargin =
                            layoutParamsRoot.leftMargin = m2;
                    layoutParamsLayout.leftMargin = m * 2;
                }
                else {
                    int m2 = cm - m;
                    layoutParamsButton.leftMargin =
                            layoutParamsRoot.leftMargin = m2;
                    layoutParamsLayout.rightMargin = m * 2;
                }

                layoutParamsButton.bottomMargin = ScreenScale.getCardHeight();
                sh.detailedLayout.setLayoutParams(layoutParamsLayout);
            }
            else {
                layoutParamsRoot.width = layoutParamsButton.width = ScreenScale.dpToPx(27);
                layoutParamsRoot.height = layoutParamsButton.height = ScreenScale.dpToPx(27 + 13);

                layoutParamsButton.bottomMargin = ScreenScale.getCardHeight();
            }

            sh.detailedImageButton.setLayoutParams(layoutParamsButton);
            sh.detailedRootButton.setLayoutParams(layoutParamsRoot);
        }

        // The container always takes the banner height, which is the full open range.
        layoutParamsContainer.height = ScreenScale.getBannerHeight();
        sh.detailedContainer.setLayoutParams(layoutParamsContainer);
    }

    /**
     * Lays the detail panel out again, open or closed as remembered, the same way setupViews does.
     */
    public static void resetLayout() {
        try {
            ScreenHome sh = get();
            if (sh == null)
                return;
            layoutViews(sh);
            float from = ScreenScale.getCardHeight();
            moveTo(ScreenState.isTallScreen ? from + ScreenScale.getBannerHeight() : from);
        }
        catch (Exception ignored) {}
    }

    @Override
    public void setupViews() {
        // Finds and wires the screen's views, then places the panel at the remembered position;
        // exceptions are logged and out-of-memory errors are dropped.
        try {
            AnimationHelper.onHomeInit();
            RenderFlags.resetAll();
            float s = ScreenScale.getBaseScale();

            // Only non-idle layouts contain the bottom info bar and its update widget, so
            // barInfoDownImage stays null on idle devices.
            if (!WeatherUtils.isDeviceIdle()) {

                barInfoDownLayout = findViewById(ResourceIds.getIdResId("bar_info_down_all"));
                shareController = new UpdateWidget(barInfoDownLayout.findViewById(ResourceIds.getIdResId("share_root")), s, false);
                barInfoRef = new WeakReference<>(shareController);
                barInfoDownImage = barInfoDownLayout.findViewById(ResourceIds.getIdResId("image"));

                UpdateWidget.showUpdate();
            }

            FontLoader.getRegularFont(WeatherApp.activity());
            FontLoader.getLightFont(WeatherApp.activity());
            // The root button lives in the activity, so it is looked up there and brought to the
            // front to stay above this screen's views.
            detailedRootButton = WeatherApp.activity().findViewById(ResourceIds.getIdResId("button_detailed_root"));
            detailedImageButton = findViewById(ResourceIds.getIdResId("button_detailed_image"));

            detailedRootButton.bringToFront();
            // The root button and the touch zone share one listener instance, and therefore share
            // its gesture state.
            detailedRootButton.setOnTouchListener(touchListener);
            detailedLayout = findViewById(ResourceIds.getIdResId("rdHomeDetailed"));
            detailedImage = detailedLayout.findViewById(ResourceIds.getIdResId("image"));
            detailedContainer = detailedLayout.findViewById(ResourceIds.getIdResId("container"));

            // The views must be found before layoutViews and moveTo run, because both dereference
            // them.
            ScreenHome.layoutViews(this);

            final RelativeLayout touch = findViewById(ResourceIds.getIdResId("dhl_touch_zone"));
            touch.setOnTouchListener(touchListener);

            int resid = ResourceIds.getIdResId("screen_home");
            if (WeatherUtils.isDeviceIdle()) {
                if (WeatherUtils.isLegacyDevice())
                    resid = ResourceIds.getIdResId("screen_hometl");
                else
                    resid = ResourceIds.getIdResId("screen_hometp");
            }
            homeLayout = findViewById(resid);

            float from = ScreenScale.getCardHeight();
            float max = from + ScreenScale.getBannerHeight();
            // The detail button is hidden while the panel is open.
            if (ScreenState.isTallScreen) {
                moveTo(max);
                detailedImageButton.setVisibility(View.GONE);
            }
            else {
                moveTo(from);
                detailedImageButton.setVisibility(View.VISIBLE);
            }

            refreshInfo();
            refreshProgress();
        }
        catch (Exception e) {
            Logger.logError("eshi:"+e.getMessage());
        }
        catch (OutOfMemoryError ignored) {}
    }

    public static void setUpdateTextProgress(boolean b){
        updateTextProgress = b;
        refreshProgress();
    }
    /**
     * Synchronized on the class, so refreshes from different threads run one at a time.
     */
    public static synchronized void refreshProgress()
    {
        ScreenHome sh = get();
        if(sh == null)
            return;

        UpdateWidget.refresh(updateTextProgress);
    }

    public static void refreshInfo(){
        setInfo(true);
    }

    public static void setInfo(boolean checkBounds) {

        ScreenHome e = get();
        if (e == null) return;

        if (WeatherApp.activity() == null) return;
                // With data updates disabled, a pending progress text is turned off before the
                // rest of the refresh runs.
                if(checkBounds && !DataUpdateLauncher.isEnabled(WeatherApp.activity()) && updateTextProgress) {
                    updateTextProgress = false;
                    UpdateWidget.refresh(updateTextProgress);
                }

                ScreenHomeImage.refresh(e.detailedImage);
                if(checkBounds){
                    try {
                        // barInfoDownImage is null on idle layouts; the catch skips the relayout
                        // there.
                        e.barInfoDownImage.requestLayout();
                    } catch (NullPointerException ignored) {}

                    updateBarInfo();
                }
    }

    public static void updateBarInfo() {

        try {
            // Runs before the screen lookups, so the bar info is laid out again even when the home
            // screen is absent.
            BarInfo.relayoutInfo();
            ScreenHome sh = ScreenHome.get();
            if (sh == null) return;
            RootActivity ra = WeatherApp.activity();
            if (ra == null) return;
            if (SavedCities.getSelectedCity(ra) == null) return;
        } catch (Exception ignored) {} catch (OutOfMemoryError ignored) {}
    }
}
