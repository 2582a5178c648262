/*
 * Records the wallpaper renderer's native calls as strings in the static calls list, which tests
 * clear and then read in order. Each recorded method appends one entry. renderdatawp keeps lat,
 * lon, sr, ss, r and naive, and drops d, wch and temp.
 */
package app.Wallpaper;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import ada.Info.InfoLib;
import jnilib.ShadowInfoLib;

/**
 * Test tool: the jnilib stand-in (ShadowInfoLib) that also writes down the wallpaper renderer's
 * calls into the library (the size it creates, the atmosphere and quality it sets, the place it
 * renders), since the stand-in draws nothing.
 */
@Implements(InfoLib.class)
public class RenderLog extends ShadowInfoLib {

    /**
     * Static and shared across tests, so it keeps its entries until a test clears it.
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Left empty, so loading InfoLib runs no static setup of its own.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String checkUpdateIn(String key, String sel, Context ctx, boolean profile) {
        // Hands the call to ShadowInfoLib unchanged, keeping that behaviour under this subclass.
        return ShadowInfoLib.checkUpdateIn(key, sel, ctx, profile);
    }

    @Implementation
    protected static void createwp(int width, int height, String path, boolean widget, boolean app) {
        calls.add("createwp " + width + "x" + height);
    }

    @Implementation
    protected static void setAtmospherewp(boolean value) {
        calls.add("atmosphere " + value);
    }

    @Implementation
    protected static void setQualitywp(int quality) {
        calls.add("quality " + quality);
    }

    @Implementation
    protected static void renderdatawp(float lat, float lon, float sr, float ss, float r, float d, float wch, float temp, boolean naive) {
        calls.add("renderdatawp " + lat + " " + lon + " " + sr + " " + ss + " " + r + " " + naive);
    }

    @Implementation
    protected static void renderwp() {
        calls.add("renderwp");
    }
}
