/*
 * Immutable panorama location made of an array of links, a panorama id and a LatLng position,
 * carried through a Parcel. The Parcel constructor reads the link array, the id and the position
 * in the order writeToParcel writes them, rebuilding the array through
 * StreetViewPanoramaLink.CREATOR. equals and hashCode look only at the id and the position. So two
 * locations that differ only in their links are equal and hash alike. Every member calls
 * ApiCheck.verify first.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import apicheck.ApiCheck;

import com.amazon.geo.mapsv2.pvt.SafeParcelable;

public class StreetViewPanoramaLocation implements SafeParcelable
{
    public static final l_2 CREATOR;
    public final StreetViewPanoramaLink[] links;
    public final String panoId;
    public final LatLng position;
    
    static {
        CREATOR = new l_2();
    }
    
    StreetViewPanoramaLocation(final Parcel parcel) {
        ApiCheck.verify();
        // createTypedArray rebuilds each element with the link CREATOR and pairs with
        // writeTypedArray in writeToParcel.
        this.links = parcel.createTypedArray(StreetViewPanoramaLink.CREATOR);
        this.panoId = parcel.readString();
        this.position = (LatLng)parcel.readParcelable(LatLng.class.getClassLoader());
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
        if (!(o instanceof StreetViewPanoramaLocation)) {
            return false;
        }
        final StreetViewPanoramaLocation streetViewPanoramaLocation = (StreetViewPanoramaLocation)o;
        // Both fields are compared null-safely: null matches only null, and otherwise equals
        // decides. The links never take part.
        if (this.panoId == null) {
            if (streetViewPanoramaLocation.panoId != null) {
                return false;
            }
        }
        else if (!this.panoId.equals(streetViewPanoramaLocation.panoId)) {
            return false;
        }
        if (this.position == null) {
            if (streetViewPanoramaLocation.position != null) {
                return false;
            }
        }
        else if (!this.position.equals(streetViewPanoramaLocation.position)) {
            return false;
        }
        return b;
    }
    
    @Override
    public int hashCode() {
        ApiCheck.verify();
        int hashCode;
        if (this.panoId == null) {
            hashCode = 0;
        }
        else {
            hashCode = this.panoId.hashCode();
        }
        // The id's hash (0 for null) plus 527, times 31, plus the position's hash (0 for null).
        // With both null the result is 527*31 = 16337.
        final int n = (hashCode + 527) * 31;
        int hashCode2;
        if (this.position != null) {
            hashCode2 = this.position.hashCode();
        }
        else {
            hashCode2 = 0;
        }
        return n + hashCode2;
    }
    
    @Override
    public String toString() {
        ApiCheck.verify();
        // The links are left out of the string as well.
        return this.getClass().getSimpleName() + "{panoId=" + this.panoId + ", position=" + this.position + "}";
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        ApiCheck.verify();
        // Links go first, then the id, then the position, and the constructor depends on this
        // order.
        parcel.writeTypedArray(this.links, n);
        parcel.writeString(this.panoId);
        parcel.writeParcelable(this.position, n);
    }
}
