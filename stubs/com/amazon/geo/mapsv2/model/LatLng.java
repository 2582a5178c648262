// Stand-in for the Amazon Maps API v2 LatLng (fields a latitude, b longitude).
package com.amazon.geo.mapsv2.model;

public final class LatLng {
    public final double a;
    public final double b;

    public LatLng(double latitude, double longitude) {
        a = latitude;
        b = longitude;
    }
}
