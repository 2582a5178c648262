// Stand-in for the Amazon Maps API v2 TileOverlay (obfuscated name o): keeps its provider,
// visibility and the tiles asked so far. a() clearTileCache, b() isVisible, b(boolean) setVisible,
// a(boolean) setFadeIn (only draws, does nothing).
package com.amazon.geo.mapsv2.model;

import java.util.HashMap;

public final class o {
    private final q provider;
    private final HashMap<String, Tile> cache = new HashMap<>();
    private boolean visible = true;

    public o(TileOverlayOptions options) {
        provider = options.provider;
    }

    public void a() { cache.clear(); }
    public boolean b() { return visible; }
    public void b(boolean visible) { this.visible = visible; }
    public void a(boolean fadeIn) {}

    /** Stand-in's own (the map would ask this to draw): the tile at x, y, zoom, asked of the provider unless kept since the last a(). */
    public Tile getTile(int x, int y, int zoom) {
        // Keys look like "3/5/10" for x 3, y 5, zoom 10. computeIfAbsent keeps no null, so a null
        // tile is asked of the provider again.
        return cache.computeIfAbsent(x + "/" + y + "/" + zoom, key -> provider.a(x, y, zoom));
    }
}
