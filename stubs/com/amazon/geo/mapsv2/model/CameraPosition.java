// Stand-in for the Amazon Maps API v2 CameraPosition (target; field d zoom).
package com.amazon.geo.mapsv2.model;

public final class CameraPosition {
    public final LatLng target;
    public final float d;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        d = zoom;
    }
}
