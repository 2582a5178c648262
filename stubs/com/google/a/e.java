// Stand-in for Gson (com.google.gson.Gson) under its obfuscated name com.google.a.e: hands on to the real Gson.
// JSON objects that come back as elements of a list are given as com.google.a.b.g, the map type the callers cast to.
package com.google.a;

import com.google.a.b.g;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class e {
    private final Gson gson = new Gson();

    /** toJson */
    public String a(Object src, Type typeOfSrc) {
        return gson.toJson(src, typeOfSrc);
    }

    /** fromJson */
    @SuppressWarnings("unchecked")
    public <T> T a(String json, Class<T> classOfT) {
        T result = gson.fromJson(json, classOfT);
        if (result instanceof List)
            ((List<Object>) result).replaceAll(o -> o instanceof Map ? new g<>((Map<?, ?>) o) : o);
        return result;
    }
}
