/*
 * Drives a custom info window laid over a Google map of therapists. load() groups therapists by a
 * formatted coordinate key and places one marker per key, and the window shows one therapist of
 * the tapped marker's group at a time, with arrows to step through the rest. A marker tap only
 * records the marker as pending and hides the window. The camera change that follows, caused by
 * the map's default marker handling, promotes it to current and shows the window. Camera changes
 * and touch moves reported by the parent view re-pin the window above the current marker's screen
 * point. The same "%f|%f" key links markers, therapist lists and saved state.
 */
package com.mirera.emindex.adapters;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirera.emindex.EMIndexApplication;
import com.mirera.emindex.R;
import com.mirera.emindex.models.Place;
import com.mirera.emindex.utility.ViewUtils;
import com.mirera.emindex.widgets.MapInfoWrapper;
import com.mirera.emindex.wsclient.emindex.models.Therapist;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapInfoWindowAdapter implements GoogleMap.OnMarkerClickListener, View.OnClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener {
    private static final String ARG_SAVE_OVERLAY_STATE_X = "ARG_SAVE_OVERLAY_STATE_X";
    private static final String ARG_SAVE_OVERLAY_STATE_Y = "ARG_SAVE_OVERLAY_STATE_Y";
    private static final String ARG_SAVE_OVERLAY_STATE_VISIBLE = "ARG_SAVE_OVERLAY_STATE_VISIBLE";
    private static final String ARG_SAVE_MARKER = "ARG_SAVE_MARKER";
    private static final String ARG_SAVE_MARKER_POSITION = "ARG_SAVE_MARKER_POSITION";

    /**
     * Therapists grouped by the key String.format("%f|%f", lat, lng), so entries whose coordinates
     * format alike share one list; for example 47.3769 and 8.5417 give "47.376900|8.541700" in a
     * locale that uses a dot.
     */
    private Map<String, List<Therapist>> mMapTherapist;
    /**
     * One marker per coordinate key, using the same keys as mMapTherapist; restoreAdapterState
     * looks markers up here by the saved key.
     */
    private Map<String, Marker> mMapMarker;
    /**
     * Index of the displayed entry within the current marker's therapist list; it is reset to 0
     * whenever the window is shown or hidden or the data reloads.
     */
    private int mCurrentInfo;
    private GoogleMap mMap;
    private MapInfoWrapper mParentView;
    private View mInfoView;
    private ImageView mBtnNavLeft, mBtnNavRight;
    private TextView mTvName, mTvAddress, mTvDescription, mTvMore;
    private OnMoreClickListener mMoreListener;
    /**
     * Marker whose window is shown; null while nothing is selected, and also while a tapped marker
     * waits in mNextMarker for the next camera change.
     */
    private Marker mCurrentMarker;
    /**
     * Marker tapped but not yet shown; onCameraChange promotes it through showInfo.
     */
    private Marker mNextMarker;
    private Marker mPlaceMarker;

    /**
     * Throws if the parent lacks infoWindow_layoutContainer; the window starts invisible, and
     * every one of its controls routes clicks to onClick.
     */
    public MapInfoWindowAdapter(MapInfoWrapper parent) {
        mMapTherapist = new HashMap<>();
        mMapMarker = new HashMap<>();
        mParentView = parent;

        Context context = mParentView.getContext();
        mInfoView = mParentView.findViewById(R.id.infoWindow_layoutContainer);
        if (mInfoView == null) {
            throw new NullPointerException("MapInfoWrapper does not contain InfoView");
        }
        // Caps the window at 256 dp wide and 120 dp tall but shrinks it on narrow screens: with a
        // screen width of 700 px the width is the smaller of 500 and the converted 256 dp, and the
        // height is the smaller of 233 and the converted 120 dp.
        mInfoView.getLayoutParams().width = Math.min((int) (((EMIndexApplication) context.getApplicationContext()).getConfig().getScreenWidth() / 1.4), (int) ViewUtils.dpToPx(context, 256));
        mInfoView.getLayoutParams().height = Math.min(((EMIndexApplication) context.getApplicationContext()).getConfig().getScreenWidth() / 3, (int) ViewUtils.dpToPx(context, 120));

        mInfoView.setVisibility(View.INVISIBLE);
        mBtnNavLeft = (ImageView) mInfoView.findViewById(R.id.infoWindow_btnNavLeft);
        mBtnNavRight = (ImageView) mInfoView.findViewById(R.id.infoWindow_btnNavRight);
        mTvName = (TextView) mInfoView.findViewById(R.id.infoWindow_tvName);
        mTvAddress = (TextView) mInfoView.findViewById(R.id.infoWindow_tvAddress);
        mTvDescription = (TextView) mInfoView.findViewById(R.id.infoWindow_tvDescription);
        mTvMore = (TextView) mInfoView.findViewById(R.id.infoWindow_tvMore);

        mBtnNavLeft.setOnClickListener(this);
        mBtnNavRight.setOnClickListener(this);
        mTvMore.setOnClickListener(this);
        mInfoView.setOnClickListener(this);
        mParentView.setInterceptTouchListener(new MapInfoWrapper.InterceptTouchListener() {
            @Override
            public void touchDown(MotionEvent ev) {
            }

            @Override
            public void touchUp(MotionEvent ev) {
            }

            @Override
            public void move(MotionEvent ev) {
                // While the parent reports touch moves, keeps the window centred over the marker
                // with its bottom 50 px above it; a marker at (400, 600) with a 300 by 150 window
                // gives x 250 and y 400.
                if (mCurrentMarker != null) {
                    Point p = mMap.getProjection().toScreenLocation(mCurrentMarker.getPosition());
                    mInfoView.animate().x(p.x - mInfoView.getWidth() / 2).y(p.y - mInfoView.getHeight() - 50).setDuration(0).start();
                }
            }
        });
    }

    /**
     * Must run before load(), which adds its markers through mMap; it registers this adapter for
     * marker taps, camera changes and map taps.
     */
    public void setupWith(GoogleMap map) {
        mMap = map;
        mMap.setOnMarkerClickListener(this);
        mMap.setOnCameraChangeListener(this);
        mMap.setOnMapClickListener(this);
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        mMoreListener = listener;
    }


    /**
     * Resets the selection and rebuilds both maps; therapists with matching keys share a single
     * marker and are appended to one list in input order, which is the order the arrows page
     * through.
     */
    public void load(List<Therapist> items) {
        mMapMarker.clear();
        mMapTherapist.clear();
        mInfoView.setVisibility(View.INVISIBLE);
        mCurrentMarker = null;
        mNextMarker = null;
        mCurrentInfo = 0;

        for (Therapist therapist : items) {
            String key = String.format("%f|%f", therapist.getGeoLat(), therapist.getGeoLong());
            if (!mMapMarker.containsKey(key)) {
                mMapMarker.put(key,
                        mMap.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                                .position(new LatLng(therapist.getGeoLat(), therapist.getGeoLong()))));
            }

            List<Therapist> therapists;
            if (!mMapTherapist.containsKey(key)) {
                therapists = new ArrayList<>();
                mMapTherapist.put(key, therapists);
            } else {
                therapists = mMapTherapist.get(key);
            }

            therapists.add(therapist);
        }
    }

    /**
     * Removes any earlier place marker and animates the camera to the place at zoom 16; a null
     * place changes nothing. The camera move also fires onCameraChange.
     */
    public void addPlace(Place place) {
        if (place != null) {
            removePlace();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLat(), place.getLng()), 16);
            mMap.animateCamera(cameraUpdate);
        }
    }

    public void removePlace() {
        if (mPlaceMarker != null) {
            mPlaceMarker.remove();
            mPlaceMarker = null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker not created by load clears the selection; a new marker of ours becomes pending
        // and the window hides until the camera change; tapping the current marker again changes
        // nothing.
        if (!mMapMarker.containsValue(marker)) {
            mCurrentMarker = null;
            mCurrentInfo = 0;
            mNextMarker = null;
            hideInfo();
        } else if (mCurrentMarker == null || !mCurrentMarker.equals(marker)) {
            mCurrentMarker = null;
            mNextMarker = marker;
            mCurrentInfo = 0;
            hideInfo();
        }
        // Returning false keeps the map's default handling, which moves the camera to the marker
        // and so triggers onCameraChange to show the window.
        return false;
    }

    /**
     * Fills the window with the therapist at position for the current marker, rebuilding its key
     * from the marker position; a position at or past the end of the list leaves the text and the
     * index unchanged.
     */
    private void loadMarkerData(int position) {
        if (mCurrentMarker != null) {
            String key = String.format("%f|%f", mCurrentMarker.getPosition().latitude, mCurrentMarker.getPosition().longitude);
            if (mMapTherapist.containsKey(key)) {
                List<Therapist> therapists = mMapTherapist.get(key);
                if (therapists.size() > position) {
                    mCurrentInfo = position;
                    Therapist therapist = therapists.get(position);
                    mTvName.setText(String.format("%s %s", therapist.getFirstName(), therapist.getName()));
                    mTvAddress.setText(therapist.getStreet());
                    mTvDescription.setText(String.format("%s %s", therapist.getZipCode(), therapist.getPlace()));
                    // Hides the left arrow on the first entry and the right arrow on the last;
                    // with three therapists, position 2 shows only the left arrow, and a single
                    // therapist shows neither.
                    mBtnNavLeft.setVisibility(mCurrentInfo == 0 ? View.INVISIBLE : View.VISIBLE);
                    mBtnNavRight.setVisibility(mCurrentInfo == therapists.size() - 1 ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Promotes a pending marker when none is current, then shows the window 100 px above the
     * marker and loads its first therapist; with neither marker set it does nothing.
     */
    private void showInfo() {
        if (mCurrentMarker == null) {
            if (mNextMarker == null) return;
            mCurrentMarker = mNextMarker;
            mCurrentInfo = 0;
        }
        mCurrentInfo = 0;
        Point p = mMap.getProjection().toScreenLocation(mCurrentMarker.getPosition());
        mInfoView.setVisibility(View.VISIBLE);
        mInfoView.animate().x(p.x - mInfoView.getWidth() / 2).y(p.y - mInfoView.getHeight() - 100).setDuration(0).start();
        loadMarkerData(mCurrentInfo);
    }

    /**
     * Leaves both marker fields as they are; callers clear them when the selection should end.
     */
    private void hideInfo() {
        mCurrentInfo = 0;
        mInfoView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The "more" label and a tap anywhere on the window both open the detail of the therapist
        // on display.
        switch (v.getId()) {
            case R.id.infoWindow_tvMore:
            case R.id.infoWindow_layoutContainer: {
                openTherapistDetail();
            }
            break;
            // The arrows step one entry at a time; loadMarkerData ignores a step past the end of
            // the list.
            case R.id.infoWindow_btnNavLeft: {
                loadMarkerData(mCurrentInfo - 1);
            }
            break;
            case R.id.infoWindow_btnNavRight: {
                loadMarkerData(mCurrentInfo + 1);
            }
            break;
        }
    }

    /**
     * Hands the displayed therapist to the listener; it does nothing without a current marker or a
     * listener.
     */
    private void openTherapistDetail() {
        if (mCurrentMarker != null && mMoreListener != null) {
            String key = String.format("%f|%f", mCurrentMarker.getPosition().latitude, mCurrentMarker.getPosition().longitude);
            if (mMapTherapist.containsKey(key)) {
                List<Therapist> therapists = mMapTherapist.get(key);
                if (therapists.size() > mCurrentInfo) {
                    Therapist therapist = therapists.get(mCurrentInfo);
                    mMoreListener.OnMoreClick(therapist);
                }
            }
        }
    }

    /**
     * Reapplies the window position and visibility saved by saveAdapterState, then reselects the
     * marker by its key. This only works after load() has rebuilt mMapMarker with the same
     * coordinates; without a match the window stays hidden.
     */
    public void restoreAdapterState(Bundle savedInstanceState) {
        if (savedInstanceState != null && mInfoView != null) {
            if (savedInstanceState.containsKey(ARG_SAVE_OVERLAY_STATE_X) && savedInstanceState.containsKey(ARG_SAVE_OVERLAY_STATE_Y)) {
                // The saved value is the raw View visibility constant and is applied unchanged.
                mInfoView.setVisibility(savedInstanceState.getInt(ARG_SAVE_OVERLAY_STATE_VISIBLE));
                mInfoView.animate()
                        .x(savedInstanceState.getFloat(ARG_SAVE_OVERLAY_STATE_X))
                        .y(savedInstanceState.getFloat(ARG_SAVE_OVERLAY_STATE_Y))
                        .setDuration(0).start();
            }
            if (savedInstanceState.containsKey(ARG_SAVE_MARKER)) {
                String key = savedInstanceState.getString(ARG_SAVE_MARKER);
                if (mMapMarker != null && mMapMarker.containsKey(key)) {
                    mCurrentMarker = mMapMarker.get(key);
                }
            }
            if (mCurrentMarker == null) {
                mInfoView.setVisibility(View.INVISIBLE);
            }
            if (savedInstanceState.containsKey(ARG_SAVE_MARKER_POSITION)) {
                // The saved therapist index is applied through loadMarkerData, which ignores an
                // index beyond the reloaded list; the first therapist is shown then.
                mCurrentInfo = 0;
                loadMarkerData(savedInstanceState.getInt(ARG_SAVE_MARKER_POSITION));
                loadMarkerData(mCurrentInfo);
            }
        }
    }

    /**
     * Saves the window's position, visibility and therapist index, and adds the marker key only
     * while a marker is selected.
     */
    public void saveAdapterState(Bundle outState) {
        if (outState != null) {
            // Save the information window top left corner position
            outState.putFloat(ARG_SAVE_OVERLAY_STATE_X, mInfoView.getX());
            outState.putFloat(ARG_SAVE_OVERLAY_STATE_Y, mInfoView.getY());
            outState.putInt(ARG_SAVE_OVERLAY_STATE_VISIBLE, mInfoView.getVisibility());

            // Save the index of the therapist shown for the current marker
            outState.putInt(ARG_SAVE_MARKER_POSITION, mCurrentInfo);

            // Save the current marker key to open up the correct information window again
            if (mCurrentMarker != null) {
                String key = String.format("%f|%f", mCurrentMarker.getPosition().latitude, mCurrentMarker.getPosition().longitude);
                outState.putString(ARG_SAVE_MARKER, key);
            }
        }
    }

    public View getInfoView() {
        return mInfoView;
    }

    /**
     * Runs on each camera change: a pending marker becomes current via showInfo, and then the
     * window is re-pinned 50 px above the marker so it stays over it after the camera moves. With
     * no current and no pending marker it returns early.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (mCurrentMarker == null) {
            if (mNextMarker == null) return;
            showInfo();
        }
        Point p = mMap.getProjection().toScreenLocation(mCurrentMarker.getPosition());
        mInfoView.animate().x(p.x - mInfoView.getWidth() / 2).y(p.y - mInfoView.getHeight() - 50).setDuration(0).start();

        Log.w("camChange", p.x + "-" + p.y);
    }

    /**
     * Receives the therapist whose detail was requested from the window.
     */
    public interface OnMoreClickListener {
        void OnMoreClick(Therapist therapist);
    }

    /**
     * A tap on the bare map ends any selection and hides the window.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (mCurrentMarker != null) {
            mCurrentMarker = null;
            mNextMarker = null;
            hideInfo();
        }
    }
}
