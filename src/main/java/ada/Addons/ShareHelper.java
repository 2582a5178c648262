/*
 * Captures the visible weather screen as a JPEG in the media store and offers it, with a text
 * summary of the selected city, through the system share chooser. shareScreen checks the share
 * setting and hands PermissionHelper a callback that starts a ShareTask. The task shows a progress
 * dialog, waits one second in the background, then captures. The home screen merges pixels read
 * back from the GL view with the drawing cache on the GL thread; the forecast screen uses the
 * drawing cache alone. Both draw the carousel and end in sendShare.
 */
package ada.Addons;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLException;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import app.carousel.CarouselView;
import ada.log.Logger;
import app.RootActivity;
import app.ResourceIds;
import app.ScreenNav;
import app.ScreenState;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter;
import app.city.WeatherFormatter2;
import app.view.AnimationHelper;

import java.io.ByteArrayOutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class ShareHelper {

    /**
     * Set to true each time buildShareText finishes a message for a selected city.
     */
    public static boolean textBuilt;
    /**
     * Holds the most recently started ShareTask; a new share replaces the reference without
     * cancelling the old task.
     */
    static ShareTask task;

    public static void shareScreen() {

        RootActivity activity = WeatherApp.activity();

        if (activity == null) {
            return;
        }

        // check setting
        if (!SettingsStore.isShare(activity)) {
            return;
        }

        Runnable callback = new Runnable() {
            @Override
            public void run() {
                // A fresh task per share, because an AsyncTask instance can be executed only once.
                task = new ShareTask();
                task.execute();
            }
        };

        PermissionHelper.requestWriteStorage(callback, null);

    }

    // waits, then captures the current screen and shares it
    public static class ShareTask extends AsyncTask<String, Void, Uri> {

        @Override
        protected Uri doInBackground(String... params) {
            Uri uri = waitBeforeCapture(params);
            return(uri);
        }

        @Override
        protected void onPostExecute(Uri uri) {
            deliverShare(uri);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                String title = "";
                // Fetches the wait message by resource name; if the lookup fails, the error is
                // logged and the share goes on without a dialog.
                String msg = WeatherApp.activity().getResources().getString(ResourceIds.getStringResId(WeatherApp.activity(), "key_wait_search"));
                DialogHelper.showProgressSafe(title, msg, WeatherApp.activity());
            } catch (Exception e) {
                Logger.logError("e:" + e.getMessage());
            }

        }

        // executed in background thread
        protected Uri waitBeforeCapture(String... params) {
            // Sleeps 1000 ms off the UI thread; the Uri it returns is always null, and the capture
            // itself happens later in deliverShare.
            SystemClock.sleep(1000);
            return(null);
        }


        // executed in ui thread
        protected void deliverShare(Uri uri) {
            super.onPostExecute(uri);

            // The current screen is read when the task finishes; only the home and forecast
            // screens produce a share, and any other screen leaves without one.
            if (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_HOME) {

                if (AnimationHelper.glView == null) {
                    return;
                }

                // The capture runs on the GL view's render thread, because readGlPixels needs the
                // EGL context that is current only there.
                AnimationHelper.glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {

                        // stop animations during capture

                        AnimationHelper.setState(0);
                        // A frame is drawn right before the read so the GL buffer holds current
                        // content; setState(1) undoes the state change on the UI thread once
                        // capture returns.
                        AnimationHelper.glView.drawFrame();

                        final Uri uri = captureMapView();

                        // The share is sent from the UI thread since it starts an activity; a
                        // failed capture still shares, with a null stream.
                        WeatherApp.activity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                AnimationHelper.setState(1);

                                sendShare(uri);

                            }
                        });

                    }
                });

            }

            if (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_FORECAST) {

                // Unlike the home path, this capture runs directly on the UI thread, so
                // runOnUiThread then runs sendShare at once.
                final Uri forecastUri = captureForecast();

                WeatherApp.activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendShare(forecastUri);
                    }
                });

            }

        }


    }

    private static Bitmap readGlPixels(int x, int y, int width, int height, GL10 gl) {

        int pixelsBuffer[] = null;
        int bitmapSource[] = null;
        IntBuffer ib = null;

        try {

            // Two int arrays of width times height pixels each; a 1080 by 1920 view needs
            // 2,073,600 ints, about 8 MB, per array.
            pixelsBuffer = new int[width * height];
            bitmapSource = new int[width * height];
            ib = IntBuffer.wrap(pixelsBuffer);
            ib.position(0);

        } catch (OutOfMemoryError e) {
            pixelsBuffer = null;
            bitmapSource = null;
            ib = null;
        }

        try {

            // glReadPixels reads from the context current to the calling thread, and rows start at
            // the bottom of the framebuffer.
            gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

            // swap
            int offset1;
            int offset2;

            /* remember, that OpenGL bitmap is incompatible with Android bitmap and so, some correction need. */
            for (int i = 0; i < height; i++) {
                offset1 = i * width;
                // Row i of the GL image is written to row height - i - 1, flipping it vertically;
                // for height 1920, row 0 becomes row 1919.
                offset2 = (height - i - 1) * width;
                for (int j = 0; j < width; j++) {
                    int texturePixel = pixelsBuffer[offset1 + j];
                    int blue = (texturePixel >> 16) & 0xff;
                    int red = (texturePixel << 16) & 0x00ff0000;
                    // Swaps the bytes at bits 0 to 7 and 16 to 23 and keeps the other two, so
                    // 0xFF3366CC becomes 0xFFCC6633; the mask after the signed shift removes the
                    // copied sign bits.
                    int pixel = (texturePixel & 0xff00ff00) | red | blue;
                    bitmapSource[offset2 + j] = pixel;
                }
            }

        } catch (GLException e) {
            return null;
        } catch (Exception e) {
            return null;
        }

        return Bitmap.createBitmap(bitmapSource, width, height, Bitmap.Config.ARGB_8888);
    }

    private static Uri captureForecast() {

        try {
            Uri uri = null;

            RootActivity activity = WeatherApp.activity();

            View v = WeatherApp.activity().findViewById(ResourceIds.getIdResId(activity, "container"));
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache(true);
            // copy with true yields a mutable bitmap, which the Canvas below needs to draw the
            // carousel onto.
            Bitmap bitmap = v.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);

            bitmap.setHasAlpha(true);

            // canvas over a copy of the drawing cache
            Canvas c2 = new Canvas(bitmap);

            int height = bitmap.getHeight();

            RelativeLayout r = (RelativeLayout)WeatherApp.activity().findViewById(ResourceIds.getIdResId(activity, "bar_buttons"));
            // The carousel's baseline is the bitmap height minus the two bars: with a 1920-pixel
            // bitmap and bars 160 and 200 pixels tall, it is 1560.
            height -= r.getHeight();

            r = (RelativeLayout)WeatherApp.activity().findViewById(ResourceIds.getIdResId(activity, "bar_cities"));
            height -= r.getHeight();

            CarouselView.CarouselDrawer.drawCarousel(c2, height);

            uri = saveBitmap(WeatherApp.activity().getApplicationContext(), bitmap);

            // The bitmap is recycled only after saveBitmap has written it out; a failure before
            // that skips recycling and returns null.
            bitmap.recycle();

            return(uri);

        } catch (Exception e) {
            return(null);
        }

    }

    /*
     *
     *  1. draw the GL map layer
     *  2. draw the view's drawing cache over it
     *  3. draw the carousel
     *
     */

    private static Uri captureMapView() {

        try {
            Uri uri = null;

            RootActivity activity = WeatherApp.activity();

            View v = WeatherApp.activity().findViewById(ResourceIds.getIdResId(activity, "container"));
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache(true);
            Bitmap bitmap = v.getDrawingCache();

            bitmap.setHasAlpha(true);

            Bitmap newBitmap = Bitmap.createBitmap(bitmap);

            newBitmap.setHasAlpha(true);

            EGL10 egl10 = (EGL10) EGLContext.getEGL();
            EGLContext eglContext = egl10.eglGetCurrentContext();
            // Takes the GL interface of the context current on this thread, which is why
            // captureMapView must run from the GL view's queued event.
            GL gl = eglContext.getGL();
            GL10 gl10 = (GL10) gl;

            RelativeLayout rl = (RelativeLayout) WeatherApp.activity().findViewById(ResourceIds.getIdResId(activity, "gl_view_parent"));

            // v is drawing cache - cropped version

            // find the offset between the clipped screen size
            // offset may be 0 if no space left for maps layer

            float y = (rl.getHeight() - v.getHeight());

            // y is how much taller the GL view's parent is than the container; drawing the GL
            // image at -y aligns their bottoms, so with 1800 and 1500 the top 300 GL rows fall off
            // the canvas.
            Bitmap glBitmap = readGlPixels(0, 0, rl.getWidth(), rl.getHeight(), gl10);

            Canvas canvas = new Canvas(newBitmap);

            // first draw the map layer
            canvas.drawBitmap(glBitmap, 0, 0-y, new Paint(Paint.ANTI_ALIAS_FLAG));

            // then over it, draw the drawing cache
            canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));

            // then over it, draw the carousel

            int height = newBitmap.getHeight();

            RelativeLayout r = (RelativeLayout)WeatherApp.activity().findViewById(ResourceIds.getIdResId(activity, "bar_buttons"));
            height -= r.getHeight();

            r = (RelativeLayout)WeatherApp.activity().findViewById(ResourceIds.getIdResId(activity, "bar_cities"));
            height -= r.getHeight();

            CarouselView.CarouselDrawer.drawCarousel(canvas, height);

            uri = saveBitmap(WeatherApp.activity().getApplicationContext(), newBitmap);

            newBitmap.recycle();

            return (uri);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }

        // Any exception or OutOfMemoryError during capture ends here, and the share then goes out
        // with a null image.
        return (null);
    }

    public static Uri saveBitmap(Context context, Bitmap bitmap){

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // insertImage adds the bitmap to the shared image collection under the title Title and
        // returns a content URI string, which is parsed into the Uri handed to the share intent.
        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null));

        return(uri);

    }

    public static void resetState() {
        // Hides the progress dialog shown in onPreExecute; nothing in this class calls it, so the
        // caller decides when a share has finished.
        DialogHelper.hideProgress();
    }

    private static void sendShare(Uri uri) {

        try {
            RootActivity activity = WeatherApp.activity();

            String text = buildShareText();

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // EXTRA_STREAM carries the saved image and EXTRA_TEXT the summary, so a receiving app
            // can take either; the type declares a JPEG image.
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setType("image/jpeg");

            activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getText(ResourceIds.getStringResId(activity, "app_name"))));
        } catch (Exception e) {
        }

    }

    public static String buildShareText() {

        RootActivity activity = WeatherApp.activity();

        if (activity == null) {
            return("");
        }
        Resources res = activity.getResources();

        WeatherData weatherData = SavedCities.getSelectedCity(activity);

        if (weatherData == null) {
            return("");
        }

        // The unit suffix is °F unless the temperature setting is 0, which selects °C; the numbers
        // themselves come from the formatters.
        String temp = "°F";

        int tempType = SettingsStore.getTemp(activity);
        if (tempType == 0) {
            temp = "°C";
        }

        String msg = weatherData.getDescription()+" "+WeatherFormatter.TemperatureConverter.formatTemperature(WeatherFormatter2.ForecastFormatter.getTodayDescriptionLocalized(activity, weatherData, false), activity)+temp+System.getProperty("line.separator");

        // comfort
        String temperature = WeatherFormatter.TemperatureConverter.formatTemperature(weatherData.getComfort(), activity);

        // Each optional line is added only when its formatted value is not the -- placeholder, so
        // missing comfort, wind or precipitation data drops that line.
        if (!temperature.equalsIgnoreCase("--")) {
            msg += res.getString(ResourceIds.getStringResId(activity, "key_comfort")) + " " + temperature+temp+System.getProperty("line.separator");
        }

        // wind
        String WindSpeedStr = WeatherFormatter.WindFormatter.formatWindSpeed(weatherData.getWindSpeed(), activity);

        if (!WindSpeedStr.equalsIgnoreCase("--")) {
            msg += res.getString(ResourceIds.getStringResId(activity, "key_Wind")) + " " + weatherData.getWindShort()+" " + WindSpeedStr + " " + WeatherFormatter.WindFormatter.getSpeedUnitLabelWithParens(activity, false) + System.getProperty("line.separator");
        }

        // precip
        String s2 = getPrecipChance(weatherData, activity);
        if (!s2.equalsIgnoreCase("--")) {
            msg += res.getString(ResourceIds.getStringResId(activity, "key_Precipitation")) + " " + s2 + System.getProperty("line.separator");
        }

        textBuilt = true;

        return (msg);

    }

    public static String getPrecipChance(WeatherData weatherData, Context mContext) {

        try {

            String s = WeatherFormatter2.formatCurrentTime(WeatherApp.activity(), weatherData, 3);
            int hour = 0;
            int index = 0;

            if (!s.equalsIgnoreCase("--")) {
                hour = Integer.parseInt(s);
            }

            int todayIndex = WeatherFormatter2.ForecastFormatter.findTodayIndex(weatherData, WeatherApp.activity());

            // Targets the next hour, wrapping 23 to 0; a -- time leaves hour at 0, so the target
            // becomes 1.
            hour = (hour + 1) % 24;

            // Counts forward steps, modulo 24, from the today index to the target hour; today
            // index 20 and current hour 22 give target 23 and index 3 into the hourly list.
            while (todayIndex != hour) {
                todayIndex++;
                todayIndex = todayIndex % 24;
                index++;
            }

            int hourlyDatacount = 0;

            ArrayList<HashMap<String, String>> hourlyData = weatherData.getForecast48();

            if (hourlyData != null) {
                hourlyDatacount = hourlyData.size();
            }

            if (hourlyDatacount > 0) {

                // An index past the end of the list throws, and the catch turns that into --.
                String s2 = hourlyData.get(index).get("precip_prob");

                if (s2 != null) {

                    // Null, 0, - and -- all report no chance; any other value is shown with a
                    // percent sign, as in 40%.
                    if (!s2.equalsIgnoreCase("0")) {
                        if (!s2.equalsIgnoreCase("-")) {
                            if (!s2.equalsIgnoreCase("--")) {
                                return(s2+"%");
                            }
                        }
                    }
                }

            }

            return ("--");
        } catch (Exception e) {
        }

        return ("--");

    }


}
