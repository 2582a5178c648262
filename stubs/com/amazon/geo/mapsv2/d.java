// Stand-in for the Amazon Maps API v2 CameraUpdate (obfuscated name d): a new target and/or zoom
// (NaN keeps the zoom).
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.LatLng;

public final class d {
    final LatLng target;
    final float zoom;

    d(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
