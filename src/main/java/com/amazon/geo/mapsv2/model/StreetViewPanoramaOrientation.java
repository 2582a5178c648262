/*
 * Immutable pair of bearing and tilt floats that round-trips through a Parcel. The Parcel
 * constructor reads the bearing and then the tilt, matching writeToParcel. equals, hashCode and
 * toString use the same two fields. Every member calls ApiCheck.verify first.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import apicheck.ApiCheck;

import com.amazon.geo.mapsv2.pvt.SafeParcelable;

public class StreetViewPanoramaOrientation implements SafeParcelable
{
    public static final m_2 CREATOR;
    public final float bearing;
    public final float tilt;
    
    static {
        CREATOR = new m_2();
    }
    
    StreetViewPanoramaOrientation(final Parcel parcel) {
        ApiCheck.verify();
        this.bearing = parcel.readFloat();
        this.tilt = parcel.readFloat();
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
        if (!(o instanceof StreetViewPanoramaOrientation)) {
            return false;
        }
        final StreetViewPanoramaOrientation streetViewPanoramaOrientation = (StreetViewPanoramaOrientation)o;
        boolean b2;
        // b is always true, so this branch always runs. The result is true exactly when bearing
        // and tilt both compare equal with ==.
        if ((b2 = b) == true) {
            if (this.bearing == streetViewPanoramaOrientation.bearing && this.tilt == streetViewPanoramaOrientation.tilt) {
                b2 = b;
            }
            else {
                b2 = false;
            }
        }
        return b2;
    }
    
    @Override
    public int hashCode() {
        ApiCheck.verify();
        // Bearing bits plus 527, times 31, plus tilt bits. With both at 0 the result is 16337.
        return (Float.floatToIntBits(this.bearing) + 527) * 31 + Float.floatToIntBits(this.tilt);
    }
    
    @Override
    public String toString() {
        ApiCheck.verify();
        // Tilt is printed before bearing, unlike the parcel order.
        return this.getClass().getSimpleName() + "{tilt=" + this.tilt + ", bearing=" + this.bearing + "}";
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        ApiCheck.verify();
        // The write order, bearing then tilt, must match the Parcel constructor.
        parcel.writeFloat(this.bearing);
        parcel.writeFloat(this.tilt);
    }
}
