// Stand-in for the Google Maps Android API: a plain replacement so the app's map code runs without the map renderer; not the library's code.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move, resolved against the map when it is applied: either a target and zoom, or
 * bounds to fit into a given box or else the map's size at that moment.
 */
public final class CameraUpdate {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;
    private final int mWidth, mHeight;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
        mBounds = null;
        mPadding = 0;
        mWidth = mHeight = 0;
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        this(bounds, 0, 0, padding);
    }

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        mTarget = null;
        mZoom = 0;
        mBounds = bounds;
        mPadding = padding;
        mWidth = width;
        mHeight = height;
    }

    CameraPosition resolve(GoogleMap map) {
        if (mBounds == null) {
            return new CameraPosition(mTarget, clamp(mZoom));
        }
        int[] pad = mWidth > 0 ? new int[4] : map.padding();
        double width = Math.max(1, (mWidth > 0 ? mWidth : map.width()) - pad[0] - pad[2] - 2 * mPadding);
        double height = Math.max(1, (mHeight > 0 ? mHeight : map.height()) - pad[1] - pad[3] - 2 * mPadding);

        double west = Projection.x(mBounds.southwest.longitude);
        double dx = Projection.x(mBounds.northeast.longitude) - west;
        if (dx < 0) dx += 1;
        double south = Projection.y(mBounds.southwest.latitude);
        double north = Projection.y(mBounds.northeast.latitude);
        double dy = south - north;

        // Largest zoom at which the box still fits; a single point gets the maximum zoom.
        double world0 = Projection.worldSize(0, map.density());
        double scale = Math.min(dx > 0 ? width / (dx * world0) : Double.POSITIVE_INFINITY,
                dy > 0 ? height / (dy * world0) : Double.POSITIVE_INFINITY);
        float zoom = clamp((float) (Math.log(scale) / Math.log(2)));

        LatLng center = new LatLng(Projection.lat((south + north) / 2), (west + dx / 2) * 360.0 - 180.0);
        return new CameraPosition(center, zoom);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
