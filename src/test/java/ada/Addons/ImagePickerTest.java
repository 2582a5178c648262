/*
 * Drives a gallery pick through RootActivity's result handling on a real home screen. One content
 * URI is backed by PNG bytes registered with the content resolver, so it decodes; a URI with
 * nothing registered fails to read and produces the error toast. answerPick checks the outgoing
 * intent before it delivers the answer, so both tests also pin down how the picker is opened.
 */
package ada.Addons;

import static harness.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import app.RootActivity;
import harness.FreshRunner;

/**
 * The background image: the gallery's pick comes back to RootActivity and is kept as the
 * screens' background.
 */
@RunWith(FreshRunner.class)
public class ImagePickerTest {

    @Test
    public void pickedImageIsStoredAsTheBackground() {
        RootActivity a = startToHome(51.5, -0.12).get();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The kept bitmap is later compared against this 40 by 30 size, which shows the picked
        // image itself became the background.
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(40, 30)));

        answerPick(a, Activity.RESULT_OK, new Intent().setData(picked));

        Drawable bg = view(a, "container").getBackground();
        assertTrue(String.valueOf(bg), bg instanceof BitmapDrawable);
        Bitmap kept = ((BitmapDrawable) bg).getBitmap();
        assertEquals(40, kept.getWidth());
        assertEquals(30, kept.getHeight());
    }

    @Test
    public void cancelledOrUnreadablePickKeepsTheBackgroundAndSaysSo() {
        RootActivity a = startToHome(51.5, -0.12).get();
        // Kept so it can be compared by identity: neither failed answer may replace this drawable.
        Drawable before = view(a, "container").getBackground();

        answerPick(a, Activity.RESULT_CANCELED, null);
        assertEquals("You haven't picked Image", ShadowToast.getTextOfLatestToast());

        // media/8 has no registered stream, so this OK result carries an image that cannot be
        // read.
        answerPick(a, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertSame(before, view(a, "container").getBackground());
    }

    /** The picker opened as the app opens it, answered by the gallery with the given result. */
    static void answerPick(RootActivity a, int result, Intent data) {
        ImagePicker.pickImage(a);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(a).receiveResult(pick.intent, result, data);
        // Gives the activity's result handling time to decode the image and set the background
        // before the caller checks.
        idle(200);
    }

    static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The quality argument has no effect for PNG, which is lossless; only the image size
        // matters to the tests.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
