/*
 * Fetches a promotional banner URL from a remote endpoint and shows its image in an ImageView,
 * caching one image in preferences. showBanner starts a BannerLoader, whose background step calls
 * getBanner, derives a cache name from the URL and downloads only on a cache miss, saving the
 * result. When the server reports no promo, the cache is cleared and the view gets a null bitmap
 * on the UI thread.
 */
package ada.Addons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppConstants;
import app.city.RequestHeaders;
import app.util.NetworkHelper;

public class PromoBanner {

    // downloads image
    public static void showBanner(Context context, ImageView imageView) {
        BannerLoader loader = new BannerLoader(imageView, context);
        // The empty string is passed through to loadBanner, which ignores its params.
        loader.execute("");
    }

    /**
     * Fetches the banner URL from the server.
     *
     * @return the banner URL, or null if no promo
     */
    public static String getBanner(Context context) {

        try {

            String result = null;

            // NetworkHelper.request reports its outcome code through this holder; the response
            // body is its return value.
            org.apache.commons.lang3.mutable.MutableObject<Object> status = new org.apache.commons.lang3.mutable.MutableObject<Object>();
            result = NetworkHelper.request(context, AppConstants.initialDelayMs, AppConstants.retryDelayMs, RequestHeaders.RequestSource.WIDGET, "http://api.example/remote/promo.php", status);
            // Casting to Integer and unboxing throws if no code was set; the outer catch turns
            // that into null.
            int code = (Integer) status.getValue();

            // Only code 1 leads to parsing; 3, 4 and every other code end with null.
            switch(code) {
                case 3: {
                    return(null);
                }
                case 4: {
                    return(null);
                }
                case 1: {

                    if (result == null) {
                        return(null);
                    }

                    // Prefix checks reject any body not starting with the promo field, and any
                    // promo value beginning with N, before the JSON parser runs; they match only
                    // when promo is the first field written exactly in this form.
                    if (!result.startsWith("{\"promo\":")) {
                        return(null);
                    }

                    if (result.startsWith("{\"promo\":\"N")) {
                        return(null);
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        result = jsonObject.getString(("banner"));
                        // Turns any remaining escaped slashes into plain ones so the string can be
                        // opened as a URL.
                        result = result.replace("\\/", "/");
                    } catch (JSONException e) {
                        return(null);
                    }

                    // result here is the banner URL

                    return(result);

                }
            }

            return(null);

        } catch (Exception e) {
            return(null);
        }
    }

    private static class BannerLoader extends AsyncTask<String, Bitmap, Bitmap> {

        ImageView imageView;
        Context context;

        public BannerLoader(ImageView imageView, Context mContext) {
            super();

            this.imageView = imageView;
            this.context = mContext;
        }

        protected Bitmap loadBanner(String... params) {

            try {

                String banner = getBanner(context);

                if (banner == null) {

                    // no banner is defined in server - cancel it and clear from cache

                    PromoCache.clearPromo(context);
                    return(null);
                }

                // new banner

                String[] s = banner.split("\\/");
                // The cache name is the last path segment up to its first dot: a banner ending in
                // /img/summer.v2.png gives summer, so two URLs with the same file stem share one
                // cache entry.
                String name = s[s.length-1];
                s = name.split("\\.");
                name = s[0];

                Bitmap image = null;

                /*
                 * Look for promo in cache. If no promo, then proceed to download
                 */

                image = PromoCache.loadPromo(context, name);

                if (image == null) {

                    URL url = new URL(banner);

                    InputStream in = url.openStream();
                    // decodeStream yields null for data it cannot decode; savePromo then fails
                    // inside encodeBitmap, its catch swallows that, nothing is cached, and the
                    // view is given null.
                    image = BitmapFactory.decodeStream(in);

                    PromoCache.savePromo(context, name, image);

                }

                return image;

            } catch (final Exception ex) {
            }

            return null;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap image = loadBanner(params);

            return image;
        }

        protected void showBitmap(final Bitmap image) {
            try {

                // A null image clears the view, which is what happens when there is no promo or
                // the download failed.
                this.imageView.setImageBitmap(image);

            } catch (OutOfMemoryError e) {
            } catch (final Exception ex) {
            }
        }

        @Override
        protected void onPostExecute(final Bitmap image) {
            showBitmap(image);
        }

    }

    /**
     * Holds at most one promo, a name and its Base64 image under two fixed keys in one preferences
     * file; each save overwrites both.
     */
    public static class PromoCache {
        public static void clearPromo(Context context) {
            try {
                PrefsHelper.remove(context, "com.deluxeware.weathernow.datasettingsv5", "promo_key_name");
                PrefsHelper.remove(context, "com.deluxeware.weathernow.datasettingsv5", "promo_key_data");
            } catch (Exception e) {

            }
        }

        public static void savePromo(Context context, String currentPromoName, Bitmap promoBitmap) {
            try {
                String promoData = encodeBitmap(promoBitmap);
                PrefsHelper.putString(context, "com.deluxeware.weathernow.datasettingsv5", "promo_key_name", currentPromoName);
                PrefsHelper.putString(context, "com.deluxeware.weathernow.datasettingsv5", "promo_key_data", promoData);
            } catch (Exception e) {
            }
        }

        public static Bitmap loadPromo(Context context, String currentPromoName) {
            try {

                // check if the cached promo matches the requested one
                String promoName = PrefsHelper.getString2(context, "com.deluxeware.weathernow.datasettingsv5", "promo_key_name");
                if (promoName == null || promoName.equalsIgnoreCase(PrefsHelper.NULL_STRING)) {
                    return(null);
                }
                // A cached image is used only when its stored name matches the requested one,
                // ignoring case; a different banner name counts as a miss.
                if (!promoName.equalsIgnoreCase(currentPromoName)) {
                    return(null);
                }

                Bitmap bitmap = null;
                String promoData = PrefsHelper.getString2(context, "com.deluxeware.weathernow.datasettingsv5", "promo_key_data");
                if (promoData == null) {
                    return(null);
                }
                bitmap = decodeBitmap(promoData);
                if (bitmap != null) {
                    return(bitmap);
                }

                return(null);

            } catch (Exception e) {
                return (null);
            }
        }

        public static String encodeBitmap(Bitmap bitmap) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 100 drops any alpha channel, so a transparent banner comes back with
            // opaque pixels after a cache hit.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }

        public static Bitmap decodeBitmap(String encodedBytes) {
            // Base64.DEFAULT on both sides keeps encode and decode symmetric; decodeByteArray
            // gives null for bytes that are not an image, which loadPromo reports as a miss.
            byte[] data = Base64.decode(encodedBytes, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }

    }

}
