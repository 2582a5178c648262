/*
 * Connects the home screen's state to the native globe. setViewport builds the native scene for a
 * surface size, draw passes the camera, the selected city and the animation values to it on each
 * frame, and reset tears the scene down. The created flag keeps draw and reset from calling into
 * the native side when no scene exists. SceneData is a single static snapshot, so values written
 * by bind or refresh are the ones the next draw reads.
 */
package app.view;

import ada.Addons.TextureDownloader;
import ada.Info.InfoLib;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import app.WeatherApp;
import app.city.SavedCities;

/**
 * The home screen's globe scene, drawn on the GL thread by the native globe renderer (InfoLib).
 * Each frame hands it the camera's view, the selected city and the animation state.
 */
public class ScreenRenderer {

    public static ScreenRenderer instance = new ScreenRenderer();
    public static SceneData data = new SceneData();
    static boolean created;

    public void setTallScreen(boolean tall) {
        data.bind(tall);
    }

    /**
     * Drops the native scene; setViewport creates it again.
     */
    public static void reset() {
        // Only a created scene is destroyed, so calling reset twice, or before any setViewport,
        // makes no native call.
        if (created)
            InfoLib.destroy();
        created = false;
    }

    public static void setViewport(int width, int height) {
        Context c = WeatherApp.activity();
        GLES20.glViewport(0, 0, width, height);
        // The asset manager is handed over before create. getTexturePath can be null while a
        // texture download is still unfinished, as the texture test checks.
        InfoLib.createAssetManager(c.getAssets());
        InfoLib.create(width, height, TextureDownloader.getTexturePath(c), false, true);
        created = true;
    }

    /**
     * Nothing is drawn before setViewport or while the map covers the globe (mode 0).
     */
    public static void draw() {
        if (!created || AnimationHelper.mode == 0)
            return;
        // Speed times state is 0 while the globe is held still (state 0), so the frame is still
        // drawn but the animation speed passed is 0.
        InfoLib.renderdata(data.pitch, data.yaw, data.scale, data.city.x, data.city.y,
                AnimationHelper.speed * AnimationHelper.state, DetailState.expanded ? 1 : 0, data.tall ? 1 : 0);
        InfoLib.render();
    }

    /**
     * What the scene shows: the camera (refresh, from the camera's update loop) and the selected
     * city with the screen shape (bind).
     */
    public static class SceneData {
        float pitch, yaw, scale;
        PointF city = new PointF();
        boolean tall;

        public void bind(boolean tall) {
            this.tall = tall;
            // The selected city point is fetched again on every bind, so a change of city shows
            // only once bind has run.
            city = SavedCities.getSelectedCityPoint(WeatherApp.activity());
            refresh();
        }

        public void refresh() {
            pitch = CameraController.RotationState.getPitch();
            yaw = CameraController.RotationState.getYaw();
            scale = CameraController.getScaleFactor();
        }
    }

    /**
     * Whether the home screen's detail panel is open over the globe.
     */
    public static class DetailState {
        static boolean expanded;

        public static void setExpanded(boolean value) {
            expanded = value;
        }
    }
}
