// Stand-in for the Amazon Maps API v2 OnMapReadyCallback (obfuscated name i; a(map) = onMapReady).
package com.amazon.geo.mapsv2;

public interface i {
    void a(a_2 map);
}
