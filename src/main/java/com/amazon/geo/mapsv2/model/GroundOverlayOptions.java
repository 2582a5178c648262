/*
 * Holds eleven overlay settings, among them a LatLngBounds, a LatLng, an OverlayImage and a
 * boolean, and hands parcel writing to d_2.c. The no-argument constructor fills in defaults. The
 * package-private constructor takes every field in letter order, b through l. Each getter returns
 * one field, but the getter's letter does not match the field's letter, so check the mapping
 * before changing either.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

import com.amazon.geo.mapsv2.pvt.SafeParcelable;

import overlay.OverlayImage;

public final class GroundOverlayOptions implements SafeParcelable
{
    public static final d_2 CREATOR;
    private float b;
    private LatLngBounds e;
    private float j;
    private OverlayImage l;
    private LatLng g;
    private float c;
    private float h;
    private boolean k;
    private float i;
    private float f;
    private float d;
    
    static {
        CREATOR = new d_2();
    }
    
    /**
     * Defaults: every float is 0 except f at -1 and i at 10, the three object fields are null, and
     * k is true.
     */
    public GroundOverlayOptions() {
        this.b = 0.0f;
        this.c = 0.0f;
        this.d = 0.0f;
        this.e = null;
        this.f = -1.0f;
        this.g = null;
        this.h = 0.0f;
        this.i = 10.0f;
        this.j = 0.0f;
        this.k = true;
        this.l = null;
    }
    
    GroundOverlayOptions(final float b, final float c, final float d, final LatLngBounds e, final float f, final LatLng g, final float h, final float i, final float j, final boolean k, final OverlayImage l) {
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
        this.l = l;
    }
    
    /**
     * c() returns b, d() returns c and i() returns d. Then j, k, l, m, n, r, s and t return e, f,
     * l, g, h, i, j and k in that order.
     */
    public float c() {
        return this.b;
    }
    
    public float d() {
        return this.c;
    }
    
    @Override
    public int describeContents() {
        // 0 means no file descriptors are flattened into the parcel.
        return 0;
    }
    
    public float i() {
        return this.d;
    }
    
    public LatLngBounds j() {
        return this.e;
    }
    
    public float k() {
        return this.f;
    }
    
    public OverlayImage l() {
        return this.l;
    }
    
    public LatLng m() {
        return this.g;
    }
    
    public float n() {
        return this.h;
    }
    
    public float r() {
        return this.i;
    }
    
    public float s() {
        return this.j;
    }
    
    public boolean t() {
        return this.k;
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        // Writing is done by d_2.c, which receives this object, the parcel and the flags.
        d_2.c(this, parcel, n);
    }
}
