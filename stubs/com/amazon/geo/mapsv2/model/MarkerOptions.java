// Stand-in for the Amazon Maps API v2 MarkerOptions: a(LatLng) position, a(String) title,
// a(boolean) draggable (only draws, not kept), b(boolean) visible.
package com.amazon.geo.mapsv2.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    boolean visible = true;

    public MarkerOptions a(LatLng position) { this.position = position; return this; }
    public MarkerOptions a(String title) { this.title = title; return this; }
    public MarkerOptions a(boolean draggable) { return this; }
    public MarkerOptions b(boolean visible) { this.visible = visible; return this; }
}
