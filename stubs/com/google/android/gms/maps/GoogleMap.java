// Stand-in for the Google Maps Android API: a plain replacement so the app's map code runs without the map renderer; not the library's code.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of one MapView: markers, camera, padding, settings and listeners. Nothing is drawn;
 * taps on the view reach markers and the map through onTap.
 */
public final class GoogleMap {
    private static final int TAP_RADIUS_DP = 24;

    private final MapView mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private final int[] mPadding = new int[4];
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    private boolean mMyLocationEnabled;
    private OnMarkerClickListener mMarkerClickListener;
    private OnCameraChangeListener mCameraChangeListener;
    private OnMapClickListener mMapClickListener;

    GoogleMap(MapView view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
    }

    /** Applies at once, then reports the new position to the camera change listener. */
    public void moveCamera(CameraUpdate update) {
        mCamera = update.resolve(this);
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /** No animation in the stand-in: the same as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, width(), height(), mPadding, density());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** Like the real map, needs a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = mView.getContext();
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = enabled;
    }

    /** No device fix in the stand-in. */
    public Location getMyLocation() {
        return null;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    /**
     * A tap at view pixel (x, y): the nearest marker within 24dp gets the marker click (later
     * markers win ties, as they lie on top); unless the listener consumes it the camera centres
     * on that marker. A tap on no marker is a map click at the tapped point.
     */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        double best = Math.pow(TAP_RADIUS_DP * density(), 2);
        Marker hit = null;
        for (Marker marker : mMarkers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            double d = Math.pow(p.x - x, 2) + Math.pow(p.y - y, 2);
            if (d <= best) {
                best = d;
                hit = marker;
            }
        }
        if (hit != null) {
            if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(hit)) {
                animateCamera(new CameraUpdate(hit.getPosition(), mCamera.zoom));
            }
        } else if (mMapClickListener != null) {
            mMapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }

    // The view's size, or the screen's while the view has not been laid out.
    int width() {
        return mView.getWidth() > 0 ? mView.getWidth() : metrics().widthPixels;
    }

    int height() {
        return mView.getHeight() > 0 ? mView.getHeight() : metrics().heightPixels;
    }

    float density() {
        return metrics().density;
    }

    int[] padding() {
        return mPadding;
    }

    private DisplayMetrics metrics() {
        return mView.getResources().getDisplayMetrics();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }
}
