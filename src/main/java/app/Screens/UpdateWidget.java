/*
 * Runs a small overlay where a spinning update icon with its label takes turns with a share icon.
 * While an update is active, the icon and text are visible and the share icon is hidden; otherwise
 * the reverse. The constructor finds and sizes the views and registers itself as the weakly held
 * current instance. The static setUpdateActive, showUpdate and hideUpdate pick a widget from
 * ScreenHome or BarInfo, depending on WeatherUtils.isDeviceIdle. They hand it to UpdateAnimator,
 * whose animations chain through end callbacks. Shared state lives in the static isActive flag and
 * in view alpha values, which the code reads to tell whether a transition is already done.
 */
package app.Screens;

import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ada.Addons.FontLoader;
import ada.Addons.ShareHelper;
import app.RootActivity;
import app.Screens.Items.BarInfo;
import app.WeatherApp;
import app.ResourceIds;
import app.city.SettingsStore;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import java.lang.ref.WeakReference;

public class UpdateWidget {
    TextView updateText=null;
    ImageView updateImage=null;
    ImageView shareImage=null;
    ImageView shareTouch=null;
    RelativeLayout container=null;

    /**
     * Only the most recently constructed widget is reachable. getInstance returns null before any
     * construction, or once that widget has been collected.
     */
    private static WeakReference<UpdateWidget> instance;
    /**
     * Volatile so that a write in setUpdateActive is seen by startUpdateAnimation and by the
     * animation end callbacks.
     */
    static volatile boolean isActive=false;

    static UpdateWidget getInstance() {
        if(instance==null) {
            return null;
        }
        return instance.get();
    }

    /**
     * One static listener serves whichever widget was built last, because it looks up the current
     * instance on every click instead of capturing one.
     */
    static View.OnClickListener shareClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                UpdateWidget widget=getInstance();
                if(widget==null) {
                    return;
                }
                // sharing only while the share icon is fully shown
                if(widget.shareImage.getAlpha()==1.0f) {
                    ShareHelper.shareScreen();
                }
            }
            catch(Exception e){}
        }
    };

    /**
     * The container's parent must be a RelativeLayout, and so must the icon's and text's parent,
     * because all their layout params are cast to RelativeLayout.LayoutParams. With isSharing
     * true, the widget starts in the share state with the update views transparent. With false,
     * startUpdateAnimation chooses the state from isActive.
     */
    public UpdateWidget(RelativeLayout cont,float scale,boolean isSharing) {
        instance = new WeakReference<>(this);
        container=cont;
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) container.getLayoutParams();
        if(isSharing) {
            p.topMargin = p.leftMargin = (int) (scale * 0);
        }
        else {
            p.topMargin = p.leftMargin = (int) (scale * 0);
        }
        container.setLayoutParams(p);

        RelativeLayout icon = (RelativeLayout)container.findViewById(ResourceIds.getIdResId("home_image"));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        if(!WeatherUtils.isDeviceIdle()) {
            // Sizes are design units times scale; e.g. with scale 2 on a non-idle device the icon
            // becomes 160 px square, 152 px from the top and 15 px from the left.
            lp.width = lp.height = (int) (scale * 80.0f);
            lp.topMargin = (int) (scale * 76.0f);
            lp.leftMargin = (int) (scale * 7.5);
        }
        else {
            if(WeatherUtils.isLegacyDevice()) {
                lp.width = lp.height = (int) (scale * 30.0f);
                lp.topMargin = (int) (scale * 30.0f);
                lp.leftMargin = (int) (scale * 8.0);
            }
            else {
                lp.width = lp.height = (int) (scale * 30.0f);
                lp.topMargin = (int) (scale * 30.0f);
                lp.leftMargin = (int) (scale * 8.0);
            }
        }
        icon.setLayoutParams(lp);

        updateText = (TextView)container.findViewById(ResourceIds.getIdResId("home_update_text"));
        RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams) updateText.getLayoutParams();
        if(!WeatherUtils.isDeviceIdle()) {
            tp.topMargin = (int) (scale * 92);
            tp.leftMargin = (int) (scale * 96);
            updateText.setLayoutParams(tp);
            updateText.setTypeface(FontLoader.getRegularFont(WeatherApp.activity()));
            // Text size is given in raw pixels, so the same scale drives it as the margins; e.g.
            // 30 × 1.5 gives 45 px.
            updateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.0f * scale);
        }
        else {
            if (WeatherUtils.isLegacyDevice()) {
                tp.topMargin = (int) (scale * 29);
                tp.leftMargin = (int) (scale * 46);
                updateText.setLayoutParams(tp);
                updateText.setTypeface(FontLoader.getRegularFont(WeatherApp.activity()));
                updateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0f * scale);
            }
            else {
                tp.topMargin = (int) (scale * 29);
                tp.leftMargin = (int) (scale * 46);
                updateText.setLayoutParams(tp);
                updateText.setTypeface(FontLoader.getLightFont(WeatherApp.activity()));
                updateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0f * scale);
            }
        }
        // The label is the update string, lowercased, with every period removed.
        String text=(WeatherApp.activity().getResources().getString(ResourceIds.getStringResId("key_update_active"))).toLowerCase().replace(".","");
        updateText.setText(text);
        // Drops any animation left on the view, so the new widget starts from a still state.
        updateText.clearAnimation();

        updateImage = (ImageView)container.findViewById(ResourceIds.getIdResId("home_update_image"));
        updateImage.clearAnimation();

        shareImage = (ImageView)container.findViewById(ResourceIds.getIdResId("home_share_image"));
        shareImage.clearAnimation();

        shareTouch = (ImageView)container.findViewById(ResourceIds.getIdResId("home_share_touch"));
        shareTouch.setOnClickListener(shareClickListener);

        if(!isSharing) {
            startUpdateAnimation();
        }
        else {
            updateText.setAlpha(0);
            updateImage.setAlpha(0);
            setShareImage(shareImage, 1);
        }
    }

    /**
     * Uses the base scale, not the constructor's scale. For example, paddingLeft 10 with scale 2
     * gives leftMargin (int)(10 + 40) = 50 and topMargin 96.
     */
    public void updateLayout(float paddingLeft) {
        try {
            float scale=ScreenScale.getBaseScale();
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) container.getLayoutParams();
            if(!WeatherUtils.isDeviceIdle()) {
                p.leftMargin=(int)(paddingLeft+scale*20);
                p.topMargin=(int)(scale*48.0f);
            }
            else {
                if(WeatherUtils.isLegacyDevice()) {
                    p.leftMargin = (int) (paddingLeft + scale * 20.0f);
                    p.topMargin = (int) (scale * 48.0f);
                }
                else {
                    p.leftMargin = (int) (paddingLeft + scale * 20.0f);
                    p.topMargin = (int) (scale * 48.0f);
                }
            }
            container.setLayoutParams(p);
        }
        catch(Exception e){}
    }

    /**
     * Chooses the filled or empty share drawable from the stored share setting, then applies the
     * alpha. Alpha 1 is what the click listener and updateState treat as the share state. Does
     * nothing when no activity is available.
     */
    static void setShareImage(ImageView shareImage, float value) {
        try {
            RootActivity activity = WeatherApp.activity();
            if (activity == null) {
                return;
            }
            boolean share = SettingsStore.isShare(activity);
            if (share) {
                shareImage.setImageResource(ResourceIds.getDrawableResId("home_update_share"));
            } else {
                shareImage.setImageResource(ResourceIds.getDrawableResId("home_update_share_empty"));
            }
            shareImage.setAlpha(value);
        } catch(Exception e){}
    }

    /**
     * Acts on non-idle devices only. Resets the home widget to the state isActive implies, then
     * fades out the BarInfo share panel. Each step has its own try, so a failure in the first does
     * not skip the second.
     */
    public static void showUpdate() {
        if(WeatherUtils.isDeviceIdle()) {
            return;
        }
        try {
            UpdateWidget barInfoController=ScreenHome.getBarInfoController();
            if(barInfoController!=null) {
                barInfoController.setSharing(true);
                barInfoController.startUpdateAnimation();
            }
        }
        catch(Exception e){}
        try {
            UpdateWidget sharePanel = BarInfo.getSharePanel();
            if(sharePanel!=null) {
                UpdateAnimator.hideShare(sharePanel);
            }
        }
        catch(Exception e){}
    }

    /**
     * Mirrors showUpdate, except the BarInfo panel's share icon is animated back in instead of
     * out.
     */
    public static void hideUpdate() {
        if(WeatherUtils.isDeviceIdle()) {
            return;
        }
        try {
            UpdateWidget barInfoController=ScreenHome.getBarInfoController();
            if(barInfoController!=null) {
                barInfoController.setSharing(false);
                barInfoController.startUpdateAnimation();
            }
        }
        catch(Exception e){}
        try {
            UpdateWidget sharePanel = BarInfo.getSharePanel();
            if(sharePanel!=null) {
                UpdateAnimator.showShare(sharePanel);
            }
        }
        catch(Exception e){}
    }

    void setSharing(boolean value) {
    }

    public static void refresh(boolean forecastScreen) {
    }

    /**
     * Jumps straight to the state isActive implies, with no transition. Either the update icon and
     * text become opaque, the rotation starts and the share icon is hidden, or the reverse.
     */
    void startUpdateAnimation() {
        if(isActive) {
            updateText.setAlpha(1);
            updateImage.setAlpha(1);
            Animation rotation = android.view.animation.AnimationUtils.loadAnimation(WeatherApp.activity(), ResourceIds.getAnimResId("rotate_around_center_point"));
            updateImage.startAnimation(rotation);
            setShareImage(shareImage, 0);
        }
        else {
            updateText.setAlpha(0);
            updateImage.setAlpha(0);
            setShareImage(shareImage, 1);
        }
    }

    /**
     * Stores the flag before animating, because animateShare's end callback reads isActive to
     * choose its next step. A null widget throws inside updateState and is swallowed there.
     */
    public static void setUpdateActive(boolean value) {
        isActive = value;
        if(!WeatherUtils.isDeviceIdle()) {
            UpdateAnimator.updateState(ScreenHome.getBarInfoController(),value);
        }
        else {
            UpdateAnimator.updateState(BarInfo.getSharePanel(),value);
        }
    }

    /**
     * View animations only draw motion and leave a view's alpha unchanged. So each transition sets
     * its final alpha itself, and the next step starts from an end callback.
     */
    public static class UpdateAnimator {
        /**
         * Judges the current state by alpha. Activating is skipped once the update icon is at 1,
         * and deactivating once the share icon is at 1. Activating fades the share icon out first.
         * Deactivating fades the update icon and text out, and the icon's end callback brings the
         * share icon back.
         */
        public static void updateState(final UpdateWidget widget, boolean state) {
            try {
                if (state) {
                    if(widget.updateImage.getAlpha()==1) {
                        return;
                    }
                    animateShare(widget,true);
                }
                else {
                    if(widget.shareImage.getAlpha()==1) {
                        return;
                    }
                    hideUpdateIcon(widget);
                    hideUpdateText(widget);
                }
            }
            catch(Exception e){
            }
        }

        /**
         * Makes the share icon opaque before animating it in. It also makes the container visible
         * again, undoing the INVISIBLE that animateShare sets when hiding.
         */
        static void showShare(UpdateWidget widget) {
            final Animation shareAnimation = android.view.animation.AnimationUtils.loadAnimation(WeatherApp.activity(), ResourceIds.getAnimResId("animation_share_in"));
            try {
                setShareImage(widget.shareImage, 1);
                widget.shareImage.startAnimation(shareAnimation);
                widget.container.setVisibility(View.VISIBLE);
            }
            catch(Exception e){}
        }

        static void hideShare(UpdateWidget widget) {
            animateShare(widget,false);
        }

        /**
         * When the out animation ends, the share icon goes to alpha 0 and the next step is chosen.
         * With showUpdate and isActive, the update views come in. With showUpdate but isActive
         * already false, the share icon returns, so a deactivation during the fade still ends in
         * the share state. Without showUpdate, the whole container is hidden.
         */
        static void animateShare(final UpdateWidget widget,final boolean showUpdate) {
            final Animation shareAnimation = android.view.animation.AnimationUtils.loadAnimation(WeatherApp.activity(), ResourceIds.getAnimResId("animation_share_out"));
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        setShareImage(widget.shareImage, 0);
                        if(showUpdate && isActive){
                            showUpdateIcon(widget);
                            showUpdateText(widget);
                        }
                        else if(showUpdate){
                            showShare(widget);
                        }
                        else {
                            widget.container.setVisibility(View.INVISIBLE);
                        }
                    }
                    catch(Exception e){}
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            };
            shareAnimation.setAnimationListener(listener);
            try {
                widget.shareImage.startAnimation(shareAnimation);
            }
            catch(Exception e){}
        }

        /**
         * Alpha is set to 0 before starting and to 1 in onAnimationStart, so the icon only appears
         * once the animation is running. When the animation ends, the continuous rotation starts.
         */
        static void showUpdateIcon(final UpdateWidget widget) {
            final Animation updateAnimation= android.view.animation.AnimationUtils.loadAnimation(WeatherApp.activity(),ResourceIds.getAnimResId("animation_update_in"));
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    try {
                        widget.updateImage.setAlpha(1);
                    }
                    catch(Exception e){}
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        Animation rotation = android.view.animation.AnimationUtils.loadAnimation(WeatherApp.activity(), ResourceIds.getAnimResId("rotate_around_center_point"));
                        widget.updateImage.startAnimation(rotation);
                    }
                    catch(Exception e){}
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            };
            updateAnimation.setAnimationListener(listener);
            try {
                widget.updateImage.setAlpha(0);
                widget.updateImage.startAnimation(updateAnimation);
            }
            catch(Exception e){}
        }

        /**
         * Same alpha pattern as showUpdateIcon, but with nothing to do at the end.
         */
        static void showUpdateText(final UpdateWidget widget) {
            final Animation updateTextAnimation= android.view.animation.AnimationUtils.loadAnimation(WeatherApp.activity(),ResourceIds.getAnimResId("animation_update_text_in"));
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    try {
                        widget.updateText.setAlpha(1);
                    }
                    catch(Exception e){}
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            updateTextAnimation.setAnimationListener(listener);
            try {
                widget.updateText.setAlpha(0);
                widget.updateText.startAnimation(updateTextAnimation);
            }
            catch(Exception e){}
        }

        /**
         * Clears the icon alpha only when the out animation ends, then calls showShare. This
         * callback completes the switch to the share state, which is why hideUpdateText needs no
         * follow-up.
         */
        static void hideUpdateIcon(final UpdateWidget widget) {
            final Animation updateAnimation= android.view.animation.AnimationUtils.loadAnimation(WeatherApp.activity(),ResourceIds.getAnimResId("animation_update_out"));
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        widget.updateImage.setAlpha(0);
                        showShare(widget);
                    }
                    catch(Exception e){}
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            updateAnimation.setAnimationListener(listener);
            try {
                widget.updateImage.startAnimation(updateAnimation);
            }
            catch(Exception e){}
        }

        /**
         * Runs alongside hideUpdateIcon and only clears the text alpha once its animation
         * finishes.
         */
        static void hideUpdateText(final UpdateWidget widget) {
            final Animation updateTextAnimation= android.view.animation.AnimationUtils.loadAnimation(WeatherApp.activity(),ResourceIds.getAnimResId("animation_update_text_out"));
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        widget.updateText.setAlpha(0);
                    }
                    catch(Exception e){}
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            updateTextAnimation.setAnimationListener(listener);
            try {
                widget.updateText.startAnimation(updateTextAnimation);
            }
            catch(Exception e){}
        }
    }
}
