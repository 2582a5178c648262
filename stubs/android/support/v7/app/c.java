// Stand-in for the support library's v7 NotificationCompat under its obfuscated name android.support.v7.app.c:
// its Builder a_2 is the v4 builder (android.support.v4.app.v.c).
package android.support.v7.app;

import android.content.Context;
import android.support.v4.app.v;

public class c {

    /** NotificationCompat.Builder (v7) */
    public static class a_2 extends v.c {

        public a_2(Context context) {
            super(context);
        }
    }
}
