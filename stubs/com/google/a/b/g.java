// Stand-in for Gson's map type com.google.gson.internal.LinkedTreeMap under its obfuscated name com.google.a.b.g
// (the real class is final, so com.google.a.e copies the maps Gson gives into this insertion-ordered map).
package com.google.a.b;

import java.util.LinkedHashMap;
import java.util.Map;

public class g<K, V> extends LinkedHashMap<K, V> {

    public g(Map<? extends K, ? extends V> map) {
        super(map);
    }
}
