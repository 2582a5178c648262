// Stand-in for the Amazon Maps API v2 AmazonMap (obfuscated name a_2), twin of the GoogleMap
// stand-in: draws nothing; keeps its camera, markers, map type, UI settings and tile overlays.
// A camera move takes effect at once and then tells the change listener and the callback.
// Members by role: a() clear, a(MarkerOptions) addMarker, a(TileOverlayOptions) addTileOverlay,
// b() getMyLocation, a(d) / a(d, int, a_3) animateCamera, a(boolean) setMyLocationEnabled,
// a(int) setMapType, c() getUiSettings, a(c) setOnCameraChangeListener.
package com.amazon.geo.mapsv2;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.amazon.geo.mapsv2.model.TileOverlayOptions;
import com.amazon.geo.mapsv2.model.j;
import com.amazon.geo.mapsv2.model.o;

import java.util.ArrayList;

public class a_2 {
    /** CancelableCallback: a() onFinish, b() onCancel. */
    public interface a_3 {
        void a();
        void b();
    }

    /** OnCameraChangeListener. */
    public interface c {
        void a(CameraPosition position);
    }

    View view; // the fragment's view
    private final ArrayList<j> markers = new ArrayList<>();
    private final ArrayList<o> overlays = new ArrayList<>();
    private final k uiSettings = new k();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private int mapType = 1;
    private boolean myLocationEnabled;
    private c changeListener;

    public void a() {
        markers.clear();
        overlays.clear();
    }

    public j a(MarkerOptions options) {
        j marker = new j(options);
        markers.add(marker);
        return marker;
    }

    public o a(TileOverlayOptions options) {
        o overlay = new o(options);
        overlays.add(overlay);
        return overlay;
    }

    /** The freshest last known location of the enabled providers, while the my-location layer is on. */
    public Location b() {
        if (!myLocationEnabled || view == null) return null;
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return best;
    }

    public void a(d update) {
        a(update, 0, null);
    }

    /**
     * durationMs is ignored and b() (onCancel) is never called, unlike a real animated move, which
     * can be interrupted.
     */
    public void a(d update, int durationMs, a_3 callback) {
        camera = new CameraPosition(update.target != null ? update.target : camera.target,
                Float.isNaN(update.zoom) ? camera.d : update.zoom);
        if (changeListener != null) changeListener.a(camera);
        if (callback != null) callback.a();
    }

    public void a(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void a(int type) {
        mapType = type;
    }

    public k c() {
        return uiSettings;
    }

    public void a(c listener) {
        changeListener = listener;
    }
}
