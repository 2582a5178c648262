// Stand-in for the Amazon Maps API v2 CameraUpdateFactory (obfuscated name e): a(LatLng, float)
// newLatLngZoom, a(float) zoomTo, a(LatLng) newLatLng.
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.LatLng;

public final class e {
    public static d a(LatLng target, float zoom) {
        return new d(target, zoom);
    }

    public static d a(float zoom) {
        return new d(null, zoom);
    }

    public static d a(LatLng target) {
        return new d(target, Float.NaN);
    }
}
