/*
 * Declares the JNI bridge to the native library "jnilib", which is loaded when the class
 * initializes. Almost every member is a native entry point: startup and billing initialization,
 * renderer setup and feature toggles, per-frame render and data calls, and string-returning calls.
 * The toggles and render calls come as a plain set and a parallel set suffixed "wp". getUpdateUrl
 * is the only method implemented in Java. It combines checkUpdateIn, isVersion and sub with
 * resource lookups and the stored weather provider to pick the URL string it returns.
 */
package ada.Info;

import ada.log.Logger;

import android.content.Context;
import android.content.res.AssetManager;

import app.ResourceIds;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.util.WeatherUtils;

public class InfoLib {

    /**
     * Initialization
     *
     * @param context app Application context
     * @param widget  flag, is this widget sub app initialization?
     */
    public static native void start(Context context, boolean widget);

    static {
        // Loading here ties the library to class initialization, so it is in place before any
        // native method of this class runs; if it cannot be found, initializing the class fails
        // with UnsatisfiedLinkError.
        System.loadLibrary("jnilib");
    }

    /**
     * The "wp" setters are separate native entry points, and the non-suffixed setters further down
     * take the same boolean arguments.
     */
    public static native void setSpecularwp(boolean value);

    public static native void setCloudsNightwp(boolean value);

    public static native void setBumpwp(boolean value);

    public static native void setAtmospherewp(boolean value);

    public static native void setSunwp(boolean value);

    public static native void setCloudswp(boolean value);

    public static native String sub();

    public static native String upd();

    public static native String name10();

    public static native String name9();

    public static native String name8();

    public static native String name7();

    public static native String name6();

    public static native String name5();

    public static native String name4();

    public static native String checkUpdateIn(String key, String sel, Context ctx, boolean profile);

    public static native boolean isVersion(Context ctx);

    public static native String cor();

    public static native String decodeUpdate15(WeatherData w, String in);

    public static native void initOnBillingInitializedWidget(Context ctx);

    public static native void initOnBillingInitialized(Context ctx);

    public static native void startWidget(Context ctx);

    public static native void startService(Context ctx);

    /**
     * The checks run in a fixed order, and the first match returns. With ctx_check set, a failed
     * isVersion and an available "version" flag, the result is sub(). A nonzero "selector_alert"
     * string id returns the raw native result. A nonzero "selector" id tags http results with the
     * provider. Example: provider 1 and a result starting with "http" gains "&source=wbit".
     */
    public static String getUpdateUrl(String swipe, String sel, Context ctx, boolean profile, boolean ctx_check) {
        // checkUpdateIn is called before any branch, so its native work happens even when the
        // result is later replaced by sub().
        String tmp_str = InfoLib.checkUpdateIn(swipe, sel, ctx, profile);
        if (ctx_check && !InfoLib.isVersion(ctx) && WeatherUtils.isFlagAvailable("version", ctx)) {
            return InfoLib.sub();
        }
        if (ResourceIds.getStringResId(ctx, "selector_alert") != 0) {
            return tmp_str;
        }
        if (ResourceIds.getStringResId(ctx, "selector") != 0) {
            // The null test guards startsWith, so a null result skips tagging and is returned as
            // null.
            if (tmp_str != null && tmp_str.startsWith("http")) {
                // Only providers 0 and 1 add a source parameter; any other value leaves the string
                // unchanged.
                int prov = SettingsStore.getWeatherProvider(ctx);
                if (prov == 0) {
                    tmp_str += "&source=custom";
                }
                if (prov == 1) {
                    tmp_str += "&source=wbit";
                }
                // Logs the tagged URL at error level, and only on the http path.
                Logger.logError("url:" + tmp_str);
            }
        }
        return tmp_str;
    }

    public static native void init(Context app_context);

    public static native void setQuality(int quality);

    public static native void setSkybox(boolean skybox);

    public static native void setAtmosphere(boolean atmosphere);

    public static native void setBump(boolean bump);

    public static native void setClouds(boolean clouds);

    public static native void setCloudsNight(boolean clouds);

    public static native void setSpecular(boolean specular);

    public static native void setSun(boolean sun);

    public static native void createAssetManager(AssetManager assets);

    /**
     * createwp further down takes the same parameters as this method.
     */
    public static native void create(int width, int height, String path, boolean widget, boolean app);

    public static native void render();

    public static native void renderdata(float lat, float lon, float sr, float ss, float r, float d, float wch, float temp);

    public static native void sun(int h, int m, int year, int month, int day, int timezone, int realtime);

    public static native void renderdatawp(float lat, float lon, float sr, float ss, float r, float d, float wch, float temp, boolean naive);

    public static native void setQualitywp(int quality);

    public static native void setSkyboxwp(boolean skybox);

    public static native void renderwp();

    public static native void createwp(int width, int height, String path, boolean widget, boolean app);

    public static native void destroy();

}
