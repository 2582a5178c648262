// Stand-in for the Amazon Maps API v2 UiSettings (obfuscated name k): keeps the switches it is
// given. a AllGestures, b Compass, c IndoorLevelPicker, d MapToolbar, e MyLocationButton,
// f RotateGestures.
package com.amazon.geo.mapsv2;

/**
 * The switches are only stored and never read, so they change nothing, unlike real UiSettings,
 * which change the map's controls.
 */
public final class k {
    private boolean allGestures = true, compass = true, indoorLevelPicker = true, mapToolbar = true,
            myLocationButton = true, rotateGestures = true;

    public void a(boolean enabled) { allGestures = enabled; }
    public void b(boolean enabled) { compass = enabled; }
    public void c(boolean enabled) { indoorLevelPicker = enabled; }
    public void d(boolean enabled) { mapToolbar = enabled; }
    public void e(boolean enabled) { myLocationButton = enabled; }
    public void f(boolean enabled) { rotateGestures = enabled; }
}
