/*
 * Caches Drawables by name in three static maps, one for asset files and two for drawable
 * resources looked up by name. Each loader returns a cached entry when its map already holds the
 * name. Otherwise it loads the drawable and stores it only when loading did not throw, so a
 * failure returns null and is retried on the next call. clearCaches empties all three maps and
 * then asks WeatherUtils to force garbage collection.
 */
package ada.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import app.util.WeatherUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DrawableCache {
    static volatile HashMap<String, Drawable> assetCache = new HashMap<>();
    static volatile HashMap<String, Drawable> resourceCache = new HashMap<>();
    static volatile HashMap<String, Drawable> systemResourceCache = new HashMap<>();

    public static void clearCaches() {
        assetCache.clear();
        resourceCache.clear();
        systemResourceCache.clear();
        WeatherUtils.forceGarbageCollect();
    }

    public static Drawable loadAssetDrawable(Context ctx, String name) {
        // containsKey rather than a null check on get means a null stored for a name is returned
        // from the cache without another load attempt.
        if (assetCache.containsKey(name))
            return assetCache.get(name);
        Drawable d;
        try {
            InputStream stream = ctx.getAssets().open(name);
            try {
                // Drawable.createFromStream returns null when the data cannot be decoded, and that
                // null is then cached by the put below.
                d = Drawable.createFromStream(stream, null);
            } finally {
                // The finally block closes the stream even when decoding throws; an IOException
                // from opening or closing returns null uncached.
                stream.close();
            }
        } catch (IOException e) {
            return null;
        }
        assetCache.put(name, d);
        return d;
    }

    public static Drawable loadResourceDrawable(Context ctx, String name) {
        if (resourceCache.containsKey(name))
            return resourceCache.get(name);
        Drawable d;
        try {
            // getIdentifier yields 0 for an unknown name, and getDrawable(0) then throws
            // Resources.NotFoundException, which the catch below turns into null.
            int resID = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
            // On Lollipop and later, the theme-aware overload is used with the application
            // context's theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                d = ctx.getResources().getDrawable(resID, ctx.getApplicationContext().getTheme());
            else
                d = ctx.getResources().getDrawable(resID);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
        resourceCache.put(name, d);
        return d;
    }

    public static Drawable loadSystemResourceDrawable(Context ctx, String name) {
        if (systemResourceCache.containsKey(name))
            return systemResourceCache.get(name);
        Drawable d;
        try {
            // Uses the same lookup against the app's own package as loadResourceDrawable; the two
            // differ only in which map they fill.
            int resID = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                d = ctx.getResources().getDrawable(resID, ctx.getApplicationContext().getTheme());
            else
                d = ctx.getResources().getDrawable(resID);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
        systemResourceCache.put(name, d);
        return d;
    }
}
