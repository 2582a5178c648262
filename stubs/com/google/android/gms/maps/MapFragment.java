// Stand-in for Google Play services maps' MapFragment: its view is an empty frame, and
// getMapAsync hands over its GoogleMap once that view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final ArrayList<OnMapReadyCallback> waiting = new ArrayList<>();

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map.view != null) callback.onMapReady(map);
        else waiting.add(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return map.view = new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        for (OnMapReadyCallback callback : waiting) callback.onMapReady(map);
        waiting.clear();
    }
}
