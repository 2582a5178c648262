// Stand-in for Google Play services maps' UiSettings: keeps the switches it is given.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean allGestures = true, mapToolbar = true, compass = true, indoorLevelPicker = true,
            myLocationButton = true, rotateGestures = true;

    /**
     * Leaves rotateGestures as it is; the library's setAllGesturesEnabled switches every gesture,
     * rotate included.
     */
    public void setAllGesturesEnabled(boolean enabled) { allGestures = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setIndoorLevelPickerEnabled(boolean enabled) { indoorLevelPicker = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
}
