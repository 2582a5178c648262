/*
 * Keeps one static globe view for the home screen and relays the activity's lifecycle and the
 * animation settings to it. The lifecycle calls each check for a null view, so calls before init
 * or after onDestroy do nothing. state, speed and mode are plain static fields that
 * ScreenRenderer.draw reads on every frame: it multiplies speed by state and skips drawing while
 * mode is 0.
 */
package app.view;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import app.ResourceIds;
import app.RootActivity;

/**
 * Owner of the home screen's globe view: creates the GlView in gl_view_parent, starts and holds
 * its animation, and passes the activity's lifecycle on to it.
 */
public class AnimationHelper {

    public static GlView glView;
    /**
     * 1 animates the globe, 0 holds it still.
     */
    static int state;
    static float speed = 1f;
    /**
     * 1 shows the globe, 0 while the map is in front of it.
     */
    static int mode = 1;

    public static void init(RootActivity activity) {
        RelativeLayout parent = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "gl_view_parent"));
        // A second init with the same parent keeps the existing view, so the globe is never added
        // twice. A different parent, such as the layout of a new activity instance, gets a fresh
        // view.
        if (glView != null && glView.getParent() == parent)
            return;
        glView = new GlView(activity);
        glView.initRenderer();
        parent.addView(glView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public static void onResume() {
        if (glView != null)
            glView.onResume();
    }

    public static void onPause() {
        if (glView != null)
            glView.onPause();
    }

    public static void onDestroy() {
        if (glView != null)
            glView.releaseRenderer();
        // Cleared even when it was already null, so the next init always builds a new view.
        glView = null;
    }

    /**
     * Renders continuously while running; stopped, the renderer skips frames and draws on request
     * only.
     */
    public static void setRunning(boolean running) {
        if (glView == null)
            return;
        glView.renderer.setEnabled(running);
        glView.setRenderMode(running ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public static void setState(int value) {
        state = value;
    }

    public static void setAnimation(float animationSpeed, int value) {
        speed = animationSpeed;
        // Both values feed the speed passed on each frame, which is speed * state. State 0 gives 0
        // whatever the speed; speed 1.5 with state 1 passes 1.5.
        state = value;
    }

    public static void setMode(int value) {
        mode = value;
    }

    /**
     * The globe animates again, for example once an ad is gone.
     */
    public static void resume() {
        setState(1);
    }

    /**
     * The selected city changed on the home screen: the camera turns to it.
     */
    public static void startAnimation() {
        CameraController.syncCenter();
        setState(1);
    }

    public static void onHomeInit() {
        // Rebinds the scene to the currently selected city and the screen shape, which also
        // refreshes the camera values.
        ScreenRenderer.data.bind(app.ScreenState.isTallScreen);
    }

    public static void onHomeShown() {
        resume();
    }

    public static void runDelayed(Runnable r, int delayMs) {
        // Posts to the main looper, so the runnable runs on the UI thread whichever thread calls
        // this.
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }
}
