/*
 * A GLSurfaceView using OpenGL ES 2.0 with a GlRenderer, plus static display-height lookups.
 * initRenderer must run before drawFrame or releaseRenderer, which both use the renderer field;
 * releaseRenderer resets the renderer's shared state and drops it.
 */
package app.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.WeatherApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GlView extends GLSurfaceView {

	public GlRenderer renderer = null;

	public void drawFrame() {
		try {
			// Calls onDrawFrame directly with a null GL object, which GlRenderer does not use; any
			// exception, including a missing renderer, is swallowed.
			renderer.onDrawFrame(null);
		} catch (Exception e) {

		}

	}

	public GlView(Context context) {
		super(context);
	}

	/**
	 * Height as reported by getMetrics on the default display.
	 */
	@SuppressWarnings("deprecation")
	public static int getH2() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager w = (WindowManager) WeatherApp.activity().getSystemService(Context.WINDOW_SERVICE);

		w.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;

	}

	/**
	 * Full display height: getRealMetrics from API 16, otherwise getRawHeight looked up by
	 * reflection; 0 if the lookup fails.
	 */
	public static int getH() {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) WeatherApp.activity().getSystemService(Context.WINDOW_SERVICE);
		Display mdisp = wm.getDefaultDisplay();
		int realHeight = 0;

		try {

			if (Build.VERSION.SDK_INT >= 16) {
				mdisp.getRealMetrics(metrics);
				realHeight = metrics.heightPixels;
			} else {

				Method mGetRawH = Display.class.getMethod("getRawHeight");

				try {
					realHeight = (Integer) mGetRawH.invoke(mdisp);

				} catch (IllegalArgumentException e) {
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
				}

			}

		} catch (Exception e) {
		}

		return realHeight;

	}

	public void initRenderer() {
		// The client version must be set before setRenderer, which starts the GL thread.
		setEGLContextClientVersion(2);
		renderer = new GlRenderer();
		setRenderer(renderer);

	}

	public void releaseRenderer() {
		renderer.onSurfaceReset();
		renderer = null;
	}

}
