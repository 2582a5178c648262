// Stand-in for Google Play services maps' TileOverlay: keeps its provider, visibility and the
// tiles asked so far; fade-in only draws, so it does nothing.
package com.google.android.gms.maps.model;

import java.util.HashMap;

public final class TileOverlay {
    private final TileProvider provider;
    private final HashMap<String, Tile> cache = new HashMap<>();
    private boolean visible = true;

    public TileOverlay(TileOverlayOptions options) {
        provider = options.provider;
    }

    public void clearTileCache() { cache.clear(); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setFadeIn(boolean fadeIn) {}

    /** Stand-in's own (the map would ask this to draw): the tile at x, y, zoom, asked of the provider unless kept since the last clearTileCache. */
    public Tile getTile(int x, int y, int zoom) {
        return cache.computeIfAbsent(x + "/" + y + "/" + zoom, key -> provider.getTile(x, y, zoom));
    }
}
