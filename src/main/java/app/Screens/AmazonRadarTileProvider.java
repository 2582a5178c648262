/*
 * Implements q's a(x, y, zoom) by downloading an image for those coordinates and returning it as a
 * 256 by 256 PNG Tile. buildUrl fills the template's {x}, {y} and {z} placeholders. applyOpacity
 * redraws the decoded image through a Paint whose alpha setOpacity sets. Any failure during
 * download or drawing yields a null tile.
 */
package app.Screens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.amazon.geo.mapsv2.model.Tile;
import com.amazon.geo.mapsv2.model.q;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class AmazonRadarTileProvider implements q
{
    private String urlTemplate;
    private Paint paint = new Paint();

    public AmazonRadarTileProvider(String urlTemplate)
    {
        this.urlTemplate = urlTemplate;
        // Tiles start fully opaque, so a percentage of 100 gives an alpha of 255.
        this.setOpacity(100);
    }

    // Converts a 0-100 percentage into a 0-255 paint alpha
    public void setOpacity(int alpha)
    {
        // Math.round returns a long, hence the cast; 100 becomes 255 and 50 becomes 128 (from
        // 127.5).
        alpha = (int)Math.round(alpha * 2.55);
        paint.setAlpha(alpha);
    }

    @Override
    public Tile a(int x, int y, int zoom)
    {
        Tile tile = null;
        // buildUrl runs before the try, so its AssertionError is not caught here and reaches the
        // caller.
        URL url = buildUrl(x, y, zoom);
        ByteArrayOutputStream stream = null;

        try
        {
            InputStream in = url.openConnection().getInputStream();
            BufferedInputStream bis = new BufferedInputStream(in, 1024);
            Bitmap b = BitmapFactory.decodeStream(bis);
            bis.close();
            in.close();

            // The Paint alpha is read at draw time, so a setOpacity call affects only tiles
            // fetched after it.
            b = applyOpacity(b);

            stream = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality argument of 100.
            b.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            tile = new Tile(256, 256, byteArray);
            stream.close();
        }
        catch (IOException e) {}
        catch (Exception e) {}
        catch (OutOfMemoryError e) {}

        finally
        {
            try
            {
                if(stream != null)
                    stream.close();
            }
            catch(IOException e ) {}
        }

        // Null is returned when the download, decoding, drawing or encoding throws or runs out of
        // memory.
        return tile;
    }

    private URL buildUrl(int x, int y, int zoom)
    {
        URL url = null;
        String replaceStr = this.urlTemplate;
        replaceStr = replaceStr.replace("{x}", Integer.toString(x));
        replaceStr = replaceStr.replace("{y}", Integer.toString(y));
        replaceStr = replaceStr.replace("{z}", Integer.toString(zoom));

        try
        {
            url = new URL(replaceStr);
        }
        catch (MalformedURLException e)
        {
            // A template that cannot form a URL becomes an Error, which no catch (Exception) block
            // in this class stops.
            throw new AssertionError(e);
        }

        return url;
    }

    private Bitmap applyOpacity(Bitmap bitmap)
    {
        try
        {
            // The target is always 256 by 256 and starts transparent; the source is drawn at the
            // origin, so any larger image is cropped.
            Bitmap results = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(results);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // The decoded source bitmap is recycled here, so only the returned copy may be used
            // afterwards.
            bitmap.recycle();
            return results;
        }
        catch (Exception e) {}
        catch (OutOfMemoryError e) {}
        return null;
    }
}
