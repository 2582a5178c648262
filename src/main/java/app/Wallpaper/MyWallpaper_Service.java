/*
 * Runs an OpenGL ES live wallpaper by driving a GLSurfaceView from inside a wallpaper engine.
 * onCreateEngine returns a RendererEngine. Its onCreate first lets GlEngine build a GlView, then
 * calls configureGl. configureGl checks the device's GL ES version and, only when it is 2.0 or
 * higher, passes the client version and a WallpaperRenderer through the GlHost interface. GlView
 * hands GLSurfaceView the engine's surface holder, visibility changes pause and resume the GL
 * thread once a renderer is set, and onDestroy detaches the view.
 */
package app.Wallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Sets up OpenGL with wallpaper-specific constraints.
 */
public class MyWallpaper_Service extends WallpaperService
{
    GLSurfaceView.Renderer createRenderer()
    {
        return new WallpaperRenderer(MyWallpaper_Service.this);
    }

    @Override
    public Engine onCreateEngine()
    {
        return new RendererEngine();
    }

    // The renderer is only attached when the device supports OpenGL ES 2.0.
    void configureGl(GlHost host)
    {
        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in its upper 16 bits and the minor version in its
        // lower bits, so 0x20000 is version 2.0.
        boolean supportsEs2 =
                activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
        if (supportsEs2) {
            // GLSurfaceView only accepts the client version before setRenderer starts its GL
            // thread, so this call must come first.
            host.setEGLContextClientVersion(2);
            host.setRenderer(createRenderer());
            return;
        }
    }

    class RendererEngine extends GlEngine
    {
        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            // super.onCreate must run first so that GlEngine has created glView before configureGl
            // sends it the version and the renderer.
            super.onCreate(surfaceHolder);
            configureGl(this);
        }
    }

    public class GlEngine extends Engine implements GlHost
    {
        private GlView glView;
        /**
         * Only setRenderer sets this. Until then, visibility changes never call onPause or
         * onResume on a view that has no GL thread.
         */
        private boolean rendererSet;

        public GlEngine()
        {
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);
            glView = new GlView(MyWallpaper_Service.this);
        }

        // Rendering is paused while the wallpaper is hidden, once a renderer is set.
        @Override
        public void onVisibilityChanged(boolean visible)
        {
            super.onVisibilityChanged(visible);
            if (rendererSet) {
                if (visible) {
                    glView.onResume();
                } else {
                    glView.onPause();
                }
            }
        }

        // Detaching the view shuts down its rendering thread.
        @Override
        public void onDestroy()
        {
            super.onDestroy();
            glView.detach();
        }

        @Override
        public void setRenderer(GLSurfaceView.Renderer renderer)
        {
            glView.setRenderer(renderer);
            rendererSet = true;
        }

        @Override
        public void setEGLContextClientVersion(int version)
        {
            glView.setEGLContextClientVersion(version);
        }

        class GlView extends GLSurfaceView
        {
            GlView(Context context)
            {
                super(context);
            }

            // Render into the wallpaper engine's surface instead of the view's own.
            @Override
            public SurfaceHolder getHolder()
            {
                return GlEngine.this.getSurfaceHolder();
            }

            // Exposes onDetachedFromWindow() to the engine.
            public void detach()
            {
                super.onDetachedFromWindow();
            }
        }
    }

    // Receives the GL setup from configureGl().
    interface GlHost
    {
        void setRenderer(GLSurfaceView.Renderer renderer);

        void setEGLContextClientVersion(int version);
    }
}
