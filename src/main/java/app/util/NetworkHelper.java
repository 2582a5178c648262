/*
 * Fetches a URL with a GET and returns the body as a UTF-8 string, reporting the outcome through
 * the caller's status holder instead of throwing. The connection gets both timeouts and the app's
 * headers before the response code is read, because reading the code is what sends the request.
 * All failures, including timeouts, are caught and reported as status 3.
 */
package app.util;

import android.content.Context;

import app.city.RequestHeaders;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's one HTTP helper: a GET with the app's request headers. The status holder is always set:
 * 1 = HTTP 200 and the body read, 3 = connect or read failure, 4 = another HTTP status or an empty
 * body. The body is returned only with status 1, otherwise null.
 */
public class NetworkHelper {

    public static String request(Context context, int connectMs, int readMs, RequestHeaders.RequestSource source, String url, org.apache.commons.lang3.mutable.MutableObject<Object> status) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectMs);
            connection.setReadTimeout(readMs);
            RequestHeaders.addHeaders(context, connection, source);
            // getResponseCode also throws when the connection cannot be made, and the catch below
            // turns that into status 3.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                status.setValue(Integer.valueOf(4));
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read returns -1, and decodes only once the whole body is
            // in memory, so a multi-byte character split across two chunks is still decoded whole.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            in.close();
            String body = out.toString("UTF-8");
            if (body.length() == 0) {
                status.setValue(Integer.valueOf(4));
                return null;
            }
            status.setValue(Integer.valueOf(1));
            return body;
        } catch (Exception e) {
            status.setValue(Integer.valueOf(3));
            return null;
        } finally {
            // Runs on every path, including the early returns and the catch, so the connection is
            // always released.
            if (connection != null) connection.disconnect();
        }
    }
}
