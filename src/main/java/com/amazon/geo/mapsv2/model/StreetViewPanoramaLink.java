/*
 * Immutable link holding a bearing and a panorama id string, which round-trips through a Parcel.
 * The Parcel constructor reads the bearing and then the id, matching writeToParcel.
 * StreetViewPanoramaLocation rebuilds its arrays of links through CREATOR. equals and hashCode
 * both treat a null id as a valid value, comparing it null-safely and hashing it as 0.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import apicheck.ApiCheck;

import com.amazon.geo.mapsv2.pvt.SafeParcelable;

public class StreetViewPanoramaLink implements SafeParcelable
{
    public static final k_2 CREATOR;
    public final float bearing;
    public final String panoId;
    
    static {
        CREATOR = new k_2();
    }
    
    StreetViewPanoramaLink(final Parcel parcel) {
        ApiCheck.verify();
        this.bearing = parcel.readFloat();
        this.panoId = parcel.readString();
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
        if (!(o instanceof StreetViewPanoramaLink)) {
            return false;
        }
        final StreetViewPanoramaLink streetViewPanoramaLink = (StreetViewPanoramaLink)o;
        // The id is checked first: two null ids match, null against non-null fails, and otherwise
        // String.equals decides. After that, the bearings must be equal with ==.
        if (this.panoId == null) {
            if (streetViewPanoramaLink.panoId != null) {
                return false;
            }
        }
        else if (!this.panoId.equals(streetViewPanoramaLink.panoId)) {
            return false;
        }
        return this.bearing != streetViewPanoramaLink.bearing ? false : b;
    }
    
    @Override
    public int hashCode() {
        ApiCheck.verify();
        // Bearing bits plus 527 (17*31), times 31, plus the id's hash or 0. A bearing of 0 with a
        // null id gives 527*31 = 16337.
        final int n = (Float.floatToIntBits(this.bearing) + 527) * 31;
        int hashCode;
        if (this.panoId == null) {
            hashCode = 0;
        }
        else {
            hashCode = this.panoId.hashCode();
        }
        return n + hashCode;
    }
    
    @Override
    public String toString() {
        ApiCheck.verify();
        return this.getClass().getSimpleName() + "{panoId=" + this.panoId + ", bearing=" + this.bearing + "}";
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        ApiCheck.verify();
        parcel.writeFloat(this.bearing);
        // writeString accepts null, so a null id is read back as null.
        parcel.writeString(this.panoId);
    }
}
