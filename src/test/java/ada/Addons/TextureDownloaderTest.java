/*
 * Drives the app through its settings screen to pick a globe texture mode, answers the
 * confirmation dialog and the storage request, then checks what the DownloadManager shadow
 * recorded. chooseTextures opens the texture row's pop-up and releases a touch on the matching
 * option, press clicks a button of the latest alert dialog, and grantStorage checks and grants the
 * write-storage request. Each test finds its request through TextureDownloader.lastDownloadId, so
 * the choice and the grant must come before those checks. In July the tests stop early, since no
 * request or dialog is expected then.
 */
package ada.Addons;

import static harness.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.RootActivity;
import harness.FreshRunner;

/**
 * The globe texture download: chosen in the settings, it asks for storage and then queues
 * this month's texture from the app's own address; once done, the globe is given its file.
 */
@RunWith(FreshRunner.class)
public class TextureDownloaderTest {

    /**
     * Month number without a leading zero, for example "3" for March, computed once per class
     * load; the expected URLs embed it, and July is singled out by comparing it to "7".
     */
    static final String MONTH = new SimpleDateFormat("M").format(new Date());

    @Test
    public void wifiChoiceQueuesThisMonthsTextureAndHandsItToTheGlobe() throws Exception {
        RootActivity a = startToHome(51.5, -0.12).get();

        chooseTextures(a, "Over Wi-Fi");
        grantStorage(a);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        // In July no request is queued, so only the zero count is asserted and the checks below
        // are skipped.
        if (MONTH.equals("7")) {
            assertEquals("no texture is fetched in July", 0, downloads.getRequestCount());
            return;
        }
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request r = downloads.getRequest(TextureDownloader.lastDownloadId);
        assertEquals("https://textures.example/world_" + MONTH + "_4K_HSB.pkm", shadowOf(r).getUri().toString());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(r).getAllowedNetworkTypes());
        // A queued request alone is not enough: until the completion broadcast arrives,
        // getTexturePath yields null.
        assertNull("not handed out while loading", TextureDownloader.getTexturePath(a));

        // The shadow fetches nothing, so the test creates an empty file at the request's
        // destination to serve as the finished download.
        File texture = new File(shadowOf(r).getDestination().getPath());
        texture.getParentFile().mkdirs();
        assertTrue(texture.createNewFile());
        // The broadcast carries the same id as the request; the idle lets the receiver run before
        // the path is read.
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, TextureDownloader.lastDownloadId));
        idle(200);
        assertEquals(texture.getPath(), TextureDownloader.getTexturePath(a));
    }

    @Test
    public void onRequestAsksFirstAndOnlyNowFetches() {
        RootActivity a = startToHome(51.5, -0.12).get();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));

        chooseTextures(a, "On request");
        if (MONTH.equals("7")) {
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            return;
        }
        // The neutral answer queues nothing, and the row is chosen again below to get a fresh
        // dialog.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("later fetches nothing", 0, downloads.getRequestCount());

        chooseTextures(a, "On request");
        // The positive answer sets no network limit, so the request allows both Wi-Fi and mobile.
        press(DialogInterface.BUTTON_POSITIVE);
        grantStorage(a);
        assertEquals(1, downloads.getRequestCount());
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE,
                shadowOf(downloads.getRequest(TextureDownloader.lastDownloadId)).getAllowedNetworkTypes());
    }

    @Test
    public void onRequestTheWifiButtonFetchesOverWifiOnly() {
        RootActivity a = startToHome(51.5, -0.12).get();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));

        chooseTextures(a, "On request");
        if (MONTH.equals("7")) return;
        // The negative answer restricts the request to NETWORK_WIFI alone.
        press(DialogInterface.BUTTON_NEGATIVE);
        grantStorage(a);
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(downloads.getRequest(TextureDownloader.lastDownloadId)).getAllowedNetworkTypes());
    }

    @Test
    @Config(shadows = TextureDownloaderTest.GpuMaxTextureSize.class)
    public void theWorkerFetchesTheTextureSizeTheGlobeAsksFor() {
        RootActivity a = startToHome(51.5, -0.12).get();
        // Calling getTexturePath while the shadow answers 2048 plays the globe's query on its GL
        // thread; resetting to 0 means the later request can only learn 2048 from that earlier
        // call.
        GpuMaxTextureSize.onGlThread = 2048;
        assertNull("the globe asks on its GL thread", TextureDownloader.getTexturePath(a));
        GpuMaxTextureSize.onGlThread = 0;

        chooseTextures(a, "Over Wi-Fi");
        grantStorage(a);
        if (MONTH.equals("7")) return;
        ShadowDownloadManager downloads = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        // With the 2048 limit the file name carries 2K, where the unlimited test expects 4K.
        assertEquals("https://textures.example/world_" + MONTH + "_2K_HSB.pkm",
                shadowOf(downloads.getRequest(TextureDownloader.lastDownloadId)).getUri().toString());
    }

    /** A GPU with a 2048 limit: GL answers it while the test acts as the globe's GL thread, and gives nothing elsewhere. */
    @Implements(GLES20.class)
    public static class GpuMaxTextureSize {
        static int onGlThread;

        @Implementation
        protected static void glGetIntegerv(int name, int[] params, int offset) {
            // Only the max-texture-size query is answered; any other name leaves params untouched.
            if (name == GLES20.GL_MAX_TEXTURE_SIZE) params[offset] = onGlThread;
        }
    }

    /** The app's storage request, granted by the user. */
    static void grantStorage(RootActivity a) {
        // July asks for no permission, so there is nothing to check or grant.
        if (MONTH.equals("7")) return;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // The grant must come before the request is answered, so the activity's result callback
        // sees it as granted.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermissionRequest(a);
    }

    static void press(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d != null && d.isShowing());
        // The message check makes sure the latest dialog is the texture prompt and not some other
        // alert.
        assertEquals("Download the detailed globe textures for this month?", shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        idle(500);
    }

    /** The settings tab's texture row, its pop-up, and a release on the option's line. */
    static void chooseTextures(RootActivity a, String option) {
        tap(view(a, "tabBarItem_Settings"));
        idle(1000);
        tap(view(a, "item_layer_texture"));
        ViewGroup list = (ViewGroup) view(a, "context_scrollview_root");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).stream().anyMatch(s -> s.endsWith(option))) {
                // The touch height is the row's vertical centre within the list, for example top
                // 200 and height 100 give 250; x stays at 10.
                float y = row.getTop() + row.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                View touch = view(a, "touch");
                // Down and up go to the "touch" view 50 ms apart at the same point, so the option
                // registers as a release on its line.
                touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
                touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
                idle(1000);
                return;
            }
        }
        // Reached only when no row has a text ending with the option.
        fail(option + " is not offered");
    }
}
