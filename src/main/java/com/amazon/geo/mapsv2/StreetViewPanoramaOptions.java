/*
 * Carries nine nullable settings across a Parcel. The Boolean and Integer fields are boxed and
 * written with writeValue, so a null left unset comes back as null. The String, LatLng and camera
 * fields use writeString and writeParcelable. The Parcel constructor reads in exactly the order
 * writeToParcel writes (b, c, d, e, f, g, h, i, j), so adding or moving a field means changing
 * both methods. Each constructor and method calls ApiCheck.verify first.
 */
package com.amazon.geo.mapsv2;

import android.os.Parcel;

import apicheck.ApiCheck;

import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.StreetViewPanoramaCamera;
import com.amazon.geo.mapsv2.pvt.SafeParcelable;

public final class StreetViewPanoramaOptions implements SafeParcelable
{
    public static final j_2 CREATOR;
    private StreetViewPanoramaCamera g;
    private Boolean j;
    private String c;
    private Boolean b;
    private LatLng d;
    private Integer e;
    private Boolean i;
    private Boolean h;
    private Boolean f;
    
    static {
        CREATOR = new j_2();
    }
    
    public StreetViewPanoramaOptions() {
        ApiCheck.verify();
    }
    
    StreetViewPanoramaOptions(final Parcel parcel) {
        ApiCheck.verify();
        // Each value is read with its own type's class loader: Boolean, String, LatLng, Integer
        // and StreetViewPanoramaCamera.
        this.b = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
        this.c = parcel.readString();
        this.d = (LatLng)parcel.readParcelable(LatLng.class.getClassLoader());
        this.e = (Integer)parcel.readValue(Integer.class.getClassLoader());
        this.f = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
        this.g = (StreetViewPanoramaCamera)parcel.readParcelable(StreetViewPanoramaCamera.class.getClassLoader());
        this.h = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
        this.i = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
        this.j = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
    }
    
    @Override
    public int describeContents() {
        ApiCheck.verify();
        // 0 means no file descriptors are flattened into the parcel.
        return 0;
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        ApiCheck.verify();
        parcel.writeValue(this.b);
        parcel.writeString(this.c);
        // The nested parcelables receive the same flags n that the caller passed in.
        parcel.writeParcelable(this.d, n);
        parcel.writeValue(this.e);
        parcel.writeValue(this.f);
        parcel.writeParcelable(this.g, n);
        parcel.writeValue(this.h);
        parcel.writeValue(this.i);
        parcel.writeValue(this.j);
    }
}
