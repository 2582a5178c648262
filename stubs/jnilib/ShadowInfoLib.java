package jnilib;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import ada.Info.InfoLib;
import app.RunActivity;
import app.util.Clock;

/**
 * Stand-in for jnilib, the app's native library behind {@link InfoLib}, which is missing and is not
 * rebuilt: a Robolectric shadow (registered in robolectric.properties). The library load and the
 * renderer calls do nothing; every native method without a method here answers its type's default,
 * so isVersion is false (every purchase check stays in force) and the hidden strings (name4-name10,
 * upd, cor) are not recreated: they answer null. sub, the subscription marker that getUpdateUrl gives
 * an unpaid user, answers a text of the stand-in's own, so that the widgets show their
 * subscription message.
 *
 * checkUpdateIn gives the address of a city's weather on the weather stand-in, or null when no fetch
 * is due, judged through the Java methods the library calls back: no usable network
 * (RunActivity.isFlagSet), a forced update pending (RunActivity.readCount above this build, 334), or
 * a last-update key (seconds) younger than the update interval (RunActivity.getStartTime, seconds).
 * A key of "0" forces a fetch.
 */
@Implements(InfoLib.class)
public class ShadowInfoLib {

    private static final int BUILD = 334;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String sub() {
        return "jnilib stand-in: subscription needed";
    }

    @Implementation
    protected static String checkUpdateIn(String key, String sel, Context ctx, boolean profile) {
        if (key == null || ctx == null || !RunActivity.isFlagSet(ctx)) return null;
        if (RunActivity.readCount(ctx) > BUILD) return InfoLib.upd();
        if (sel != null && !"0".equals(sel)) {
            try {
                if (Clock.now() - Long.parseLong(sel) < RunActivity.getStartTime(ctx)) return null;
            } catch (NumberFormatException ignored) {
                // an unreadable key counts as old
            }
        }
        return "http://www.forecast-service.example/api/21.0/local_weather.php?city_id="
                + URLEncoder.encode(key, StandardCharsets.UTF_8) + "&lang=" + Locale.getDefault().getLanguage()
                + "&alerts=" + (profile ? 1 : 0) + "&last_update=" + sel;
    }
}
