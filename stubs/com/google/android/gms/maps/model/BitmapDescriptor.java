// Stand-in for Google Play services maps' BitmapDescriptor (an icon; nothing is drawn).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
