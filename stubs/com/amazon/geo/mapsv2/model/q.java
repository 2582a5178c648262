// Stand-in for the Amazon Maps API v2 TileProvider (obfuscated name q; a(x, y, zoom) = getTile).
package com.amazon.geo.mapsv2.model;

public interface q {
    Tile a(int x, int y, int zoom);
}
