/*
 * Immutable camera state of bearing, tilt and zoom that can be sent through a Parcel. The only
 * constructor reads the three floats from a Parcel, in the same order writeToParcel writes them.
 * equals compares the floats directly, and hashCode mixes their bit patterns. Every member calls
 * ApiCheck.verify first.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import apicheck.ApiCheck;

import com.amazon.geo.mapsv2.pvt.SafeParcelable;

public class StreetViewPanoramaCamera implements SafeParcelable
{
    public static final j_2 CREATOR;
    public final float bearing;
    public final float tilt;
    public final float zoom;
    
    static {
        CREATOR = new j_2();
    }
    
    StreetViewPanoramaCamera(final Parcel parcel) {
        ApiCheck.verify();
        this.bearing = parcel.readFloat();
        this.tilt = parcel.readFloat();
        this.zoom = parcel.readFloat();
    }
    
    @Override
    public int describeContents() {
        ApiCheck.verify();
        return 0;
    }
    
    @Override
    public boolean equals(final Object o) {
        ApiCheck.verify();
        final boolean b = true;
        if (this == o) {
            return true;
        }
        if (!(o instanceof StreetViewPanoramaCamera)) {
            return false;
        }
        final StreetViewPanoramaCamera streetViewPanoramaCamera = (StreetViewPanoramaCamera)o;
        // The result is true only when all three floats compare equal with ==. Any mismatch gives
        // false.
        return this.bearing != streetViewPanoramaCamera.bearing || this.tilt != streetViewPanoramaCamera.tilt || this.zoom != streetViewPanoramaCamera.zoom ? false : b;
    }
    
    @Override
    public int hashCode() {
        ApiCheck.verify();
        // The seed 527 is 17*31. With all three fields at 0, the bit patterns are 0 and the result
        // is 527*31*31 = 506447.
        return ((Float.floatToIntBits(this.bearing) + 527) * 31 + Float.floatToIntBits(this.tilt)) * 31 + Float.floatToIntBits(this.zoom);
    }
    
    @Override
    public String toString() {
        ApiCheck.verify();
        // Prints zoom first and bearing last, the reverse of the field and parcel order.
        return this.getClass().getSimpleName() + "{zoom=" + this.zoom + ", tilt=" + this.tilt + ", bearing=" + this.bearing + "}";
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        ApiCheck.verify();
        // The order bearing, tilt, zoom must match the Parcel constructor.
        parcel.writeFloat(this.bearing);
        parcel.writeFloat(this.tilt);
        parcel.writeFloat(this.zoom);
    }
}
