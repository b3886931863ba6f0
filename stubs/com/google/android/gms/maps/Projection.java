// Stand-in for the Google Maps Android API: a plain replacement so the app's map code runs without the map renderer; not the library's code.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Web-Mercator projection of one camera position onto the map view. The world is 256dp wide at
 * zoom 0 and doubles per zoom level; the camera target sits at the centre of the area left
 * inside the map padding.
 */
public final class Projection {
    private static final double MAX_LAT = 85.05112878;

    private final double mWorld;              // world width in pixels at this zoom
    private final double mTargetX, mTargetY;  // camera target in world units [0, 1]
    private final double mCenterX, mCenterY;  // screen pixel of the camera target

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        mWorld = worldSize(camera.zoom, density);
        mTargetX = x(camera.target.longitude);
        mTargetY = y(camera.target.latitude);
        mCenterX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        mCenterY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - mTargetX;
        // Take the copy of the world nearest the camera.
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        double dy = y(location.latitude) - mTargetY;
        return new Point((int) Math.round(mCenterX + dx * mWorld), (int) Math.round(mCenterY + dy * mWorld));
    }

    /** Inverse of toScreenLocation, for taps. */
    LatLng fromScreen(double sx, double sy) {
        double wx = mTargetX + (sx - mCenterX) / mWorld;
        double wy = Math.max(0, Math.min(1, mTargetY + (sy - mCenterY) / mWorld));
        return new LatLng(lat(wy), wx * 360.0 - 180.0);
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    static double x(double lng) {
        return (lng + 180.0) / 360.0;
    }

    static double y(double lat) {
        double phi = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / (2 * Math.PI);
    }

    static double lat(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }
}
