/*
 * Runs the whole first start once at the place given by system properties and waits two more
 * seconds of app time. It then draws the window's decor into a bitmap of its own size, which both
 * records the drawn texts and is written as a PNG, and prints the screen, the visible texts and
 * the distinct drawn texts.
 */
package start;

import static harness.AppRun.*;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.List;

import app.RootActivity;
import app.ScreenState;

/**
 * The app's start, for a person to watch (README): the weather stand-in up, RootActivity launched
 * under Robolectric, the intro passed as a user would (Start, the location given as -Dlat/-Dlon,
 * the offer closed, the consent agreed), then the texts on screen printed and a picture of the
 * window saved as target/start.png. Not a test: surefire runs it only when asked by name.
 *   mvn -B test -Dtest=AppStart -Dlat=55.75 -Dlon=37.62
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Without -Dlat and -Dlon the run uses 51.5 and -0.12; a value that is not a number throws
        // NumberFormatException.
        double lat = Double.parseDouble(System.getProperty("lat", "51.5"));
        double lon = Double.parseDouble(System.getProperty("lon", "-0.12"));
        RootActivity a = startToHome(lat, lon).get();
        idle(2000);

        View root = a.getWindow().getDecorView();
        // The decor must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        List<String> drawn = drawn(root, picture);
        // The target folder must already exist; FileOutputStream does not create it.
        File out = new File("target", "start.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, os);
        }

        System.out.println("=== screen: " + ScreenState.currentScreen);
        System.out.println("=== texts on screen:");
        for (String t : texts(root)) System.out.println("  " + t.replace('\n', ' '));
        System.out.println("=== texts drawn:");
        // The LinkedHashSet drops repeated texts but keeps the order they were first drawn in;
        // blank texts are skipped.
        for (String t : new LinkedHashSet<>(drawn)) if (!t.trim().isEmpty()) System.out.println("  " + t.replace('\n', ' '));
        System.out.println("=== picture: " + out.getAbsolutePath());
    }
}
