// Stand-in for Crashlytics Answers (obfuscated name a.b_2; c() = getInstance, a(m) = logCustom):
// accepts the events and sends nothing.
package com.crashlytics.android.a;

public class b_2 {
    private static final b_2 instance = new b_2();

    public static b_2 c() {
        return instance;
    }

    public void a(m event) {
    }
}
