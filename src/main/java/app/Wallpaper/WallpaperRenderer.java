/*
 * Runs a live wallpaper's OpenGL renderer that feeds globe orientation, location and the current
 * sun time into native InfoLib calls. onSurfaceCreated sets GL state and resets the FPS counters.
 * onSurfaceChanged stores the new size and calls configure, which reads settings and the selected
 * city, computes the sun position from the current GMT time, creates the native wallpaper and only
 * then raises ready. onDrawFrame does nothing until configure has finished; after that it
 * throttles the frame rate, moves or fixes the orientation, sets render flags and quality, and
 * renders. Most state is static, so every renderer instance shares it, and configure rewrites it
 * while holding the class lock.
 */
package app.Wallpaper;

import ada.Addons.TextureDownloader;
import ada.Info.InfoLib;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import ada.log.Logger;
import app.city.SavedCities;
import app.city.SettingsStore2;
import app.city.WeatherData;
import app.view.WallpaperHelper;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WallpaperRenderer implements GLSurfaceView.Renderer {

    /**
     * Set by the constructor; every settings helper reads through it, so the newest renderer's
     * context is the one all static code uses.
     */
    public static Context context;
    static boolean ready;
    /**
     * Defaults until onSurfaceChanged overwrites them; configure hands these static values, not
     * its own parameters, to createwp.
     */
    static int surfaceWidth = 800, surfaceHeight = 1024;
    static int frameCount;
    static long fpsTimestamp;
    public static boolean active;
    private static boolean hasLocation = false, useLocation = false;
    private static float sensitivity = 1;
    private static float orientationX, orientationY;
    private static float latitude, longitude;
    private static int sampleRate = 32000;
    /**
     * Per instance, unlike ready, so a fresh renderer draws nothing until its own configure has
     * run.
     */
    private boolean initialized = false;

    public WallpaperRenderer(Context context) {
        this.context = context;
    }

    static float getSensitivityX() {
        float value = SettingsStore2.readSensitivityX(context);
        // Squares the stored value and scales it by 0.1, so a stored 2 gives 0.4 and a stored 0
        // gives 0.
        return value * value * 0.1f;
    }

    static float getSensitivityY() {
        float value = SettingsStore2.readSensitivityY(context);
        return value * value * 0.1f;
    }

    static int getQualityLevel() {
        return SettingsStore2.readQualityLevel(context);
    }

    static boolean isAtmosphereEnabled() {
        return SettingsStore2.readAtmosphereEnabled(context) == 1;
    }

    // Loads the settings and creates the native wallpaper with the stored surface size
    public void configure(int surfaceWidth, int surfaceHeight) {
        // Holds the class lock because the fields rewritten below are static and shared by every
        // renderer.
        synchronized (WallpaperRenderer.class) {
            // set status
            active = false;
            ready = false;

            // get settings
            if (getSensitivityX() == 0.0f)
                WallpaperRenderer.orientationY = 0;

            if (getSensitivityY() == 0.0f)
                WallpaperRenderer.orientationX = 0;

            hasLocation = false;

            // With no saved city the coordinates stay 0 and hasLocation stays false;
            // Float.parseFloat throws on a non-numeric coordinate string.
            WeatherData city = SavedCities.loadCity(SettingsStore2.readSelectedCityId(context), context);
            WallpaperRenderer.latitude = 0;
            WallpaperRenderer.longitude = 0;

            if (city != null) {
                WallpaperRenderer.latitude = Float.parseFloat(city.getLatitude());
                WallpaperRenderer.longitude = Float.parseFloat(city.getLongitude());
                hasLocation = true;
            }

            // Inverts the stored setting, so a stored 100 gives 32000; a stored 0 divides to
            // Infinity, which the int cast turns into Integer.MAX_VALUE.
            sampleRate = (int) (3.2E6 / (float) SettingsStore2.readSampleRate(context));
            if (SettingsStore2.readUseLocation(context) == 1) {
                useLocation = true;
                WallpaperRenderer.orientationX = WallpaperRenderer.latitude;
                WallpaperRenderer.orientationY = WallpaperRenderer.longitude;
            } else {
                useLocation = false;
                WallpaperRenderer.orientationX = WallpaperRenderer.latitude;
                WallpaperRenderer.orientationY = WallpaperRenderer.longitude;
            }

            InfoLib.createAssetManager(context.getAssets());
            TimeZone timeZone = TimeZone.getDefault();
            // Switches the process default zone to GMT so the Calendar fields are GMT values, then
            // restores the saved zone before InfoLib.sun is called.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so one is added to give 1 to 12.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);

            TimeZone.setDefault(timeZone);
            InfoLib.sun(year, month, day, dayOfMonth, hour, minute, second);

            InfoLib.createwp(WallpaperRenderer.surfaceWidth, WallpaperRenderer.surfaceHeight, TextureDownloader.getTexturePath(context), false, false);

            ready = true;
            initialized = true;
            // Starts the frame limiter from this moment so the first frame's delta does not count
            // the time spent configuring.
            lastFrameTime=System.currentTimeMillis();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);

        // reset framecounter
        frameCount = 0;
        fpsTimestamp = System.currentTimeMillis();
      
        WallpaperHelper.init();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {

        surfaceWidth = width;
        surfaceHeight = height;

        configure(surfaceWidth, surfaceHeight);
    }
    long lastFrameTime=0;
    long currentFrameTime=0;
    long frameDelta=0;
    @Override
    public void onDrawFrame(GL10 unused) {
        if (!ready)
            return;
        if (!initialized)
            return;

        try {
            // Picks the frame-rate cap; with no city location it is chosen by matching both
            // sensitivities against exact values, otherwise 80.
            int hz = 80;
            if (!hasLocation) {
                hz = 30;
                if (getSensitivityX() == 0.0f && getSensitivityY() == 0.0f)
                    hz = 1;
                if (getSensitivityX() == 1.0f && getSensitivityY() == 1.0f)
                    hz = 24;
                if (getSensitivityX() == 2.0f && getSensitivityY() == 2.0f)
                    hz = 34;
                if (getSensitivityX() == 3.0f && getSensitivityY() == 3.0f)
                    hz = 60;
            }

            // limit the frame rate to hz
            currentFrameTime=System.currentTimeMillis();
            
            frameDelta=currentFrameTime-lastFrameTime;
            
            // Integer division, so 80 Hz gives a 12 ms frame and 1 Hz gives 1000 ms; the thread
            // sleeps for whatever part of that budget is left.
            long targetFrameTime=1000/hz;
            if(frameDelta<targetFrameTime){
            	Thread.sleep(targetFrameTime-frameDelta);
            }
            
            lastFrameTime=System.currentTimeMillis();
            // count fps
            frameCount++;
            if (frameCount >= 60) {
                long timeNow = System.currentTimeMillis();
                // Logs frames per second over the last 60 frames, for example 60 frames in 2000 ms
                // logs 30.
                Logger.logError("fpswp:" + ((float) frameCount / (float) (timeNow - fpsTimestamp) * 1000f));
                fpsTimestamp = timeNow;
                frameCount = 0;
            }

            // render to surfaces
            try {
                // Drag mode steps the orientation each frame by the sensitivities; otherwise it is
                // fixed from the stored coordinates.
                if (useLocation)
                    this.applyDrag(getSensitivityX(), getSensitivityY());
                else
                    this.setOrientation(latitude, longitude);

                InfoLib.setSpecularwp(true);
                if (isAtmosphereEnabled())
                    InfoLib.setAtmospherewp(true);
                else
                    InfoLib.setAtmospherewp(false);
                InfoLib.setBumpwp(true);
                InfoLib.setCloudswp(true);
                InfoLib.setCloudsNightwp(true);
                InfoLib.setSkyboxwp(true);
                InfoLib.setSunwp(true);

                // Inverts the stored level, 0 to 2, 1 to 1 and 2 to 0; any other value leaves the
                // native quality unchanged.
                switch (getQualityLevel()) {
                case 0:
                    InfoLib.setQualitywp(2);
                    break;
                case 1:
                    InfoLib.setQualitywp(1);
                    break;
                case 2:
                    InfoLib.setQualitywp(0);
                    break;
                }

                InfoLib.renderdatawp(orientationX, orientationY, sampleRate, latitude, longitude, 0, 0, 1, hasLocation);
                InfoLib.renderwp();

            } catch (Exception ex) {
                Log.e("e:", ex.getMessage());
            }
        } catch (final Exception exx) {
        } catch (final OutOfMemoryError ee) {
        }
    }

    /**
     * Longitude is mirrored around 180, so a longitude of 30 gives an orientationY of 150.
     */
    private void setOrientation(float lat, float lon) {
        WallpaperRenderer.orientationX = lat;
        this.orientationY = 180 - lon;
    }

    public void applyDrag(float x, float y) {
        if (x != 0.0d || y != 0.0d) {

            // With sensitivity at 1 the divisor is 1*15-3 = 12, so a sensitivity of 0.4 moves the
            // view about 0.033 degrees per frame.
            float dx = (float) (x / ((double) sensitivity * 15 - 3));
            float dy = (float) (y / ((double) sensitivity * 15 - 3));

            WallpaperRenderer.orientationX += dy;
            WallpaperRenderer.orientationY -= dx;

            // Each axis is wrapped once back toward -180..180, so 181 becomes -179.
            if (WallpaperRenderer.orientationX > 180)
                WallpaperRenderer.orientationX -= 360;
            if (WallpaperRenderer.orientationX < -180)
                WallpaperRenderer.orientationX += 360;
            if (WallpaperRenderer.orientationY > 180)
                WallpaperRenderer.orientationY -= 360;
            if (WallpaperRenderer.orientationY < -180)
                WallpaperRenderer.orientationY += 360;

        }
    }
}
