/*
 * Renders frames by handing drawing to ScreenRenderer from GLSurfaceView's callbacks.
 * onSurfaceCreated sets the clear color and starts the wallpaper helper; onSurfaceChanged stores
 * the size and aspect ratio and binds the renderer data, then resize resets and sizes
 * ScreenRenderer before turning drawing and enabled on. onDrawFrame skips every frame until that
 * has happened. The ready, drawing and size fields are public static state.
 */
package app.view;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import app.ScreenState;
import app.util.Clock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer {

	public static boolean ready = false;
	public static boolean drawing = false;
	public static int viewWidth = 800;
	public static int viewHeight = 1024;

	public static float aspectRatio = 1f;

	private boolean enabled = false;

	/**
	 * Called by GlView.releaseRenderer; marks ready and resets ScreenRenderer.
	 */
	public void onSurfaceReset() {

		ready = true;
		ScreenRenderer.reset();

	}

	public void setEnabled(boolean flag) {
		enabled = flag;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		GLES20.glDisable(GL10.GL_DITHER);
		
		
		 GLES20.glClearColor(0f, 0f, 0f,0f);

		frameCount = 0;
		lastFpsTime = System.currentTimeMillis();

		WallpaperHelper.init();
	}

	long lastFrameTime = 0;
	long startTime = 0;
	long frameTimeNs = 0;

	static int frameCount = 0;
	static long lastFpsTime;

	public void resize(int width, int height) {

		// Both flags stay off while ScreenRenderer is reset and given the viewport.
		ready = false;
		drawing = false;

	
		ScreenRenderer.reset();
		ScreenRenderer.setViewport(viewWidth, viewHeight);

		drawing = true;
		enabled = true;
		lastFrameTime = System.currentTimeMillis();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {

		Clock.start("GL create start");

		viewWidth = width;
		viewHeight = height;
		// A 1080 x 1920 surface gives 0.5625.
		aspectRatio = ((float) viewWidth) / (float) viewHeight;

		ScreenRenderer.data.bind(ScreenState.isTallScreen);
		resize(viewWidth, viewHeight);

		Clock.end("GL create end");

	}

	@Override
	public void onDrawFrame(GL10 gl) {

		if (!drawing) {
			return;
		}
		if (!enabled) {
			return;
		}

		try {
			frameCount++;

			
			// The counter restarts every 60 frames.
			if (frameCount >= 60) {
				long now = System.currentTimeMillis();
				int frames = frameCount;
				long previousFpsTime = lastFpsTime;
				lastFpsTime = now;
				frameCount = 0;
			}

			try {
				

				ScreenRenderer.draw();
				
			} catch (Exception e) {
				// A drawing failure is logged and the frame ends.
				Log.e("e:", e.getMessage());
			}

		} catch (Exception e) {

		} catch (OutOfMemoryError e) {

		}

	}

}
