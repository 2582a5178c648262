// Stand-in for the Amazon Maps API v2 TileOverlayOptions (a(q) = tileProvider).
package com.amazon.geo.mapsv2.model;

public final class TileOverlayOptions {
    q provider;

    public TileOverlayOptions a(q provider) {
        this.provider = provider;
        return this;
    }
}
