/*
 * Must run again on every new surface, because a new GL context starts with depth testing and
 * blending switched off.
 */
package app.view;

import android.opengl.GLES20;

/**
 * GL-thread setup shared by the globe (GlRenderer) and the live wallpaper (WallpaperRenderer),
 * run once a new surface is created: depth testing and alpha blending for the native renderer.
 */
public class WallpaperHelper {

    public static void init() {
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        // The incoming fragment is weighted by its alpha and what is already drawn by one minus
        // that alpha.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
