// Stand-in for the support library's NotificationCompat under its obfuscated name android.support.v4.app.v:
// c = Builder and b_2 = BigTextStyle, both building through the framework's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

public class v {

    /** NotificationCompat.Builder */
    public static class c {
        final Notification.Builder builder;

        public c(Context context) {
            builder = new Notification.Builder(context);
        }

        /** setContentTitle */
        public c a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText */
        public c b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setCategory */
        public c a(String category) {
            builder.setCategory(category);
            return this;
        }

        /** setChannelId (read from Android 8 on) */
        public c b(String channelId) {
            if (Build.VERSION.SDK_INT >= 26) builder.setChannelId(channelId);
            return this;
        }

        /** setSmallIcon */
        public c a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setLargeIcon */
        public c a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** setDefaults */
        public c b(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        /** setPriority */
        public c c(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setSound */
        public c a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** setOngoing */
        public c a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** setWhen */
        public c a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** setContentIntent */
        public c a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setContent */
        public c a(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        /** setStyle */
        public c a(b_2 style) {
            builder.setStyle(style.style);
            return this;
        }

        /** build */
        public Notification a() {
            return builder.build();
        }
    }

    /** NotificationCompat.BigTextStyle */
    public static class b_2 {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        /** setBigContentTitle */
        public b_2 a(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        /** bigText */
        public b_2 b(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }
}
