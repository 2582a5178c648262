// Stand-in for the support library's NotificationCompat under its obfuscated name android.support.v4.app.v:
// c = Builder and b_2 = BigTextStyle, both building through the framework's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

public class v {

    /** NotificationCompat.Builder */
    public static class c {
        static final String DEFAULT_CHANNEL = "default";
        final Context context;
        final Notification.Builder builder;
        String channelId;

        public c(Context context) {
            this.context = context;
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

        /** setChannelId; an empty id means the default channel */
        public c b(String channelId) {
            this.channelId = channelId;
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

        /** build; on API 26+ a notification without a channel goes to the default channel, created here */
        public Notification a() {
            if (Build.VERSION.SDK_INT >= 26) {
                if (channelId == null || channelId.isEmpty()) {
                    channelId = DEFAULT_CHANNEL;
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm.getNotificationChannel(channelId) == null)
                        nm.createNotificationChannel(new NotificationChannel(channelId, "Default", NotificationManager.IMPORTANCE_DEFAULT));
                }
                builder.setChannelId(channelId);
            }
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
