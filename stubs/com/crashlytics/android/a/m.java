// Stand-in for Crashlytics Answers' CustomEvent (obfuscated name a.m; a(key, value) =
// putCustomAttribute): accepts the calls and keeps nothing.
package com.crashlytics.android.a;

public class m {
    public m(String eventName) {
    }

    public m a(String key, String value) {
        return this;
    }
}
