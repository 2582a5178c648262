/*
 * Keeps a Robolectric canvas able to draw while recording each piece of text drawn on it. Every
 * drawText overload passes the call on to ShadowLegacyCanvas first. It then cuts its own range
 * arguments down to the exact characters and hands them to note, which appends them to the canvas
 * description.
 */
package app.Widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Test tool: a canvas that also writes every text it draws into the description of the bitmap it
 * draws on ("text:" lines), so a test can read the figures on a widget's bitmap from its RemoteViews.
 */
@Implements(Canvas.class)
public class DrawnText extends ShadowLegacyCanvas {

    /**
     * Each entry starts on a new line with the five-character "text:" prefix, and that is what
     * drawn in WidgetsTest splits on and strips.
     */
    void note(CharSequence text) {
        appendDescription("\ntext:" + text);
    }

    @Implementation
    protected void drawText(String text, float x, float y, Paint paint) {
        super.drawText(text, x, y, paint);
        note(text);
    }

    @Implementation
    protected void drawText(String text, int start, int end, float x, float y, Paint paint) {
        super.drawText(text, start, end, x, y, paint);
        note(text.substring(start, end));
    }

    @Implementation
    protected void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
        super.drawText(text, start, end, x, y, paint);
        note(text.subSequence(start, end));
    }

    @Implementation
    protected void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
        super.drawText(text, index, count, x, y, paint);
        // This overload takes a count, not an end index: index 1, count 3 of "Paris" notes "ari".
        note(new String(text, index, count));
    }

    @Implementation
    protected void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
        // The run methods do not call super; they only note the text.
        note(text.subSequence(start, end));
    }

    @Implementation
    protected void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
        note(new String(text, index, count));
    }
}
