// Stand-in for the Amazon Maps API v2 MapFragment (obfuscated name f; a() = newInstance,
// a(i) = getMapAsync): its view is an empty frame, and the map is handed over once that view exists.
package com.amazon.geo.mapsv2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class f extends Fragment {
    private final a_2 map = new a_2();
    private final ArrayList<i> waiting = new ArrayList<>();

    public static f a() {
        return new f();
    }

    public void a(i callback) {
        if (map.view != null) callback.a(map);
        else waiting.add(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return map.view = new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        for (i callback : waiting) callback.a(map);
        waiting.clear();
    }
}
