// Stand-in for the Amazon Maps API v2 Marker (obfuscated name j): keeps position, title and
// visibility; alpha and the info window only draw, so they do nothing. a() getPosition,
// b() getTitle, c() hideInfoWindow, d() showInfoWindow, a(boolean) setVisible,
// a(LatLng) setPosition, a(float) setAlpha, a(String) setTitle.
package com.amazon.geo.mapsv2.model;

public final class j {
    private LatLng position;
    private String title;
    private boolean visible;

    public j(MarkerOptions options) {
        position = options.position;
        title = options.title;
        visible = options.visible;
    }

    public LatLng a() { return position; }
    public String b() { return title; }
    public void c() {}
    public void d() {}
    public void a(boolean visible) { this.visible = visible; }
    public void a(LatLng position) { this.position = position; }
    public void a(float alpha) {}
    public void a(String title) { this.title = title; }
}
