/*
 * Stamps outgoing HTTP connections with headers that describe the device, the app build, the
 * calling component and the install store. Callers pass a RequestSource to choose the app_type
 * value.
 */
package app.city;

import ada.Addons.InstallerDetector;

import android.content.Context;
import android.os.Build;

import java.net.HttpURLConnection;

public class RequestHeaders {

    /**
     * Package-wide switch; when it is false, addHeaders leaves the connection untouched.
     */
    static boolean enabled = true;

    /**
     * Identifies which component issued a request; addHeaders maps it to the app_type header.
     */
    public static enum RequestSource{
        APP,
        NOTIFY,
        WIDGET,
        APP_LOC,
        NOTIFY_LOC,
        WIDGET_LOC
    }

    /**
     * Must run before the connection connects, because HttpURLConnection rejects
     * setRequestProperty once connected. A source without a case below sends no app_type header,
     * and an installer type outside 0 to 3 sends no store_name.
     */
    public static void addHeaders(Context context, HttpURLConnection httpUrlConnection, RequestSource source){
        if(!enabled) return;
        httpUrlConnection.setRequestProperty("system_name", "Android");
        httpUrlConnection.setRequestProperty("system_version", Build.VERSION.RELEASE);
        httpUrlConnection.setRequestProperty("device_brand", Build.BRAND);
        httpUrlConnection.setRequestProperty("device_model", Build.MODEL);
        httpUrlConnection.setRequestProperty("app_version", "0.3.7");
        httpUrlConnection.setRequestProperty("device_serial", Build.SERIAL);
        httpUrlConnection.setRequestProperty("app_id", "YOUR_APP_ID");
        switch (source){
            case APP:
                httpUrlConnection.setRequestProperty("app_type", "app");
                break;
            case NOTIFY:
                httpUrlConnection.setRequestProperty("app_type", "notif");
                break;
            case WIDGET:
                httpUrlConnection.setRequestProperty("app_type", "widget");
                break;
            case NOTIFY_LOC:
                httpUrlConnection.setRequestProperty("app_type", "notifloc");
                break;
            case WIDGET_LOC:
                httpUrlConnection.setRequestProperty("app_type", "widgetloc");
                break;
        }
        switch (InstallerDetector.getInstallerType(context)){
            case 1:
                httpUrlConnection.setRequestProperty("store_name", "google");
                break;
            case 2:
                httpUrlConnection.setRequestProperty("store_name", "amazon");
                break;
            case 3:
                httpUrlConnection.setRequestProperty("store_name", "samsung");
                break;
            case 0:
                httpUrlConnection.setRequestProperty("store_name", "none");
                break;
        }
        httpUrlConnection.setRequestProperty("system_build", "334");
    }
}
