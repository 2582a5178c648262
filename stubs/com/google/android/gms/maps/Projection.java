// Stand-in for Google Play services maps' Projection: Web Mercator with 256 px tiles, the
// camera target at the padded centre of the map's view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double worldSize, targetX, targetY;
    private final float centerX, centerY;

    /**
     * Tilt and bearing play no part here; the library's projection includes them.
     */
    Projection(CameraPosition camera, float centerX, float centerY) {
        worldSize = 256 * Math.pow(2, camera.zoom);
        targetX = x(camera.target.longitude);
        targetY = y(camera.target.latitude);
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round((x(point.longitude) - targetX) * worldSize + centerX),
                (int) Math.round((y(point.latitude) - targetY) * worldSize + centerY));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (point.x - centerX) / worldSize + targetX;
        double y = (point.y - centerY) / worldSize + targetY;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
