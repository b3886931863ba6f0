/*
 * Shows therapists who offer a chosen method on a map, with the method and a place picked in
 * selector fragments that the parent ContainerFragment swaps in. The map arrives asynchronously:
 * onMapReady sets mMap and builds the MapInfoWindowAdapter, and until both exist loadTherapistData
 * only refreshes the two header labels. A method choice, made directly or through a
 * TherapistFindEvent, runs setMethodData, which reads the method from the local database, fetches
 * its therapists from the web service and hands them to the adapter. Camera and adapter state are
 * written into the fragment's arguments bundle in onStop and read back in onStart and onMapReady,
 * so they outlive a rebuilt view. Picking the device's own location sets mShouldMoveToMyLocation,
 * which keeps location callbacks retrying the camera move until a usable fix arrives.
 */
package com.mirera.emindex.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractFragment;
import com.mirera.emindex.adapters.MapInfoWindowAdapter;
import com.mirera.emindex.database.models.EMMethod;
import com.mirera.emindex.dialog.InfoDialogFragment;
import com.mirera.emindex.dialog.ProgressDialogFragment;
import com.mirera.emindex.eventbus.TherapistFindEvent;
import com.mirera.emindex.models.Place;
import com.mirera.emindex.widgets.MapInfoWrapper;
import com.mirera.emindex.wsclient.emindex.models.Therapist;
import com.mirera.emindex.wsclient.emindex.models.TherapistResponse;
import com.mirera.emindex.wsclient.googleplace.ServiceBuilder;
import com.mirera.emindex.wsclient.googleplace.models.GooglePlaceDetail;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own listener for method and place selection, header clicks, info-window "more"
 * clicks, map readiness and location updates, so each of these callbacks lands on the shared
 * fields below.
 */
public class TherapistFragment extends AbstractFragment implements MethodSelectorFragment.OnMethodSelectedListener, View.OnClickListener, PlaceSelectorFragment.OnPlaceSelectedListener, MapInfoWindowAdapter.OnMoreClickListener, OnMapReadyCallback, LocationListener {
    /**
     * Request codes that tell apart the replies of the two selector fragments and of the Play
     * services error dialog; REQ_INSTALL_GOOGLE_SERVICE is also passed as the permission request
     * code in onClick.
     */
    private static final int REQ_METHOD_SELECTED = 1;
    private static final int REQ_PLACE_SELECTED = 2;
    private static final int REQ_INSTALL_GOOGLE_SERVICE = 3;

    /**
     * One of the points that make up the default camera bounds in defaultCameraPosition.
     */
    private static final double DEFAULT_LAT = 47.05017;
    private static final double DEFAULT_LON = 8.30931;

    /**
     * Keys into the fragment's own arguments bundle, which serves as persistent state for the
     * method id and the saved camera position between view rebuilds.
     */
    private static final String ARG_METHOD_ID = "ARG_METHOD_ID";
    private static final String ARG_SAVE_CAMERA_LNG = "ARG_SAVE_CAMERA_LNG";
    private static final String ARG_SAVE_CAMERA_LAT = "ARG_SAVE_CAMERA_LAT";
    private static final String ARG_SAVE_CAMERA_ZOOM = "ARG_SAVE_CAMERA_ZOOM";
    private static final String ARG_SAVE_IS_MY_LOCATION_PLACE = "ARG_SAVE_IS_MY_LOCATION_PLACE";

    /**
     * An empty arguments Bundle is attached here because setMethodData, saveCurrentCameraPosition
     * and OnPlaceSelected write into getArguments() without checking it for null.
     */
    public static TherapistFragment newInstance() {
        TherapistFragment fragment = new TherapistFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    private MapView mMapView;
    private GoogleMap mMap;
    private TextView mTvMethod, mTvPlace;
    private EMMethod mMethod;
    private List<Therapist> mTherapists;
    private MapInfoWindowAdapter mAdapter;
    private MapInfoWrapper mParent;
    private Place mCurrentPlace;
    private LocationManager mLocationManager;
    private AlertDialog mLocationServiceWarningAlertDialog;
    /**
     * True from the moment a my-location place is picked until moveMapToMyLocation succeeds; while
     * set, the saved camera is ignored and location callbacks retry the move.
     */
    private boolean mShouldMoveToMyLocation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialised before any CameraUpdateFactory call, since defaultCameraPosition and the
        // restore code build camera updates as soon as the map is ready.
        MapsInitializer.initialize(getActivity());
        // Drops a MapView, map and adapter left over from an earlier view, so the new view never
        // reuses a stale mMap.
        cleanResource();

        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        View view = inflater.inflate(R.layout.frag_therapist, container, false);
        // The layout's root must be a MapInfoWrapper; the cast throws otherwise, and the adapter
        // later uses this view as its parent.
        mParent = (MapInfoWrapper) view;
        mMapView = (MapView) view.findViewById(R.id.mapview);
        mTvMethod = (TextView) view.findViewById(R.id.therapist_map_tvMethod);
        mTvPlace = (TextView) view.findViewById(R.id.therapist_map_tvStandort);

        mTvMethod.setOnClickListener(this);
        mTvPlace.setOnClickListener(this);

        // MapView needs every lifecycle call forwarded; onResume, onPause, onLowMemory and
        // cleanResource pass on the rest.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        // Without Play services the header labels are hidden and an error dialog is shown; its
        // outcome returns through onActivityResult under REQ_INSTALL_GOOGLE_SERVICE.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        if (status == ConnectionResult.SUCCESS) {
            mTvMethod.setVisibility(View.VISIBLE);
            mTvPlace.setVisibility(View.VISIBLE);
        } else {
            mTvMethod.setVisibility(View.GONE);
            mTvPlace.setVisibility(View.GONE);
            GooglePlayServicesUtil.getErrorDialog(status, mActivity, REQ_INSTALL_GOOGLE_SERVICE).show();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        cleanResource();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Unregistering first keeps exactly one registration even if onStart runs again without a
        // matching onStop.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);

        // On a first start mMap is still null, so these two calls only refresh the labels and
        // onMapReady does the rest; after a stop and restart with the map ready, they rebuild the
        // markers and camera from the saved arguments.
        loadTherapistData();
        restoreCurrentCameraPosition();

        if (mAdapter != null) {
            mAdapter.restoreAdapterState(getArguments());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
        // The camera is saved while mMap still exists, because onDestroyView may follow and
        // cleanResource nulls the map.
        saveCurrentCameraPosition();

        if (mAdapter != null) {
            mAdapter.saveAdapterState(getArguments());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMapView != null) {
            mMapView.onResume();
        }

        // With false this call can only dismiss a stale warning once a provider is on; it never
        // opens a new one.
        checkLocationServiceAvailable(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mMapView != null) {
            mMapView.onPause();
        }

        // Stops the GPS and network updates started by moveMapToMyLocationDelayed, so retries end
        // once the fragment leaves the foreground.
        if (mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(this);
            } catch (SecurityException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cleanResource();
    }

    /**
     * Runs from onCreateView, onDestroyView and onDestroy; since mMapView is nulled after its
     * onDestroy, a repeat call skips the map part. Nulling mMap and mAdapter makes
     * loadTherapistData, setCurrentPlace and restoreCurrentCameraPosition treat the map as not
     * ready.
     */
    private void cleanResource() {
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
            mMap = null;
            mAdapter = null;
        }

        if (mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(this);
            } catch (SecurityException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    /**
     * The id goes into the arguments first and is then read back for both the database query and
     * the web request. If no EMMethod matches or the activity is gone, nothing further happens.
     */
    private void setMethodData(String methodId) {
        getArguments().putString(ARG_METHOD_ID, methodId);

        mMethod = new Select().from(EMMethod.class)
                .where(Condition.column("id").eq(getArguments().getString(ARG_METHOD_ID)))
                .querySingle();
        if (mMethod != null && mActivity != null) {
            // Emptying the list and reloading removes the previous method's markers before the new
            // request starts.
            mTherapists = new ArrayList<>();
            loadTherapistData();

            // The progress dialog stays up until the success or failure callback dismisses it.
            final ProgressDialogFragment progress = ProgressDialogFragment.newInstance();
            progress.show(getFragmentManager());

            mActivity.getService().searchTherapist(getArguments().getString(ARG_METHOD_ID), new Callback<TherapistResponse>() {
                @Override
                public void success(final TherapistResponse therapistResponse, Response response) {

                    // The result is applied only once a map can be ready. With a view present,
                    // getMapAsync runs it via onMapReady; without one, it runs after 1000 ms, when
                    // mMap may still be null and only the labels change. Any exception in it is
                    // printed and dropped.
                    final Runnable completionRunnable = new Runnable() {
                        @Override
                        public void run() {

                            try {
                                progress.dismiss();

                                mTherapists = therapistResponse.getTherapists();

                                loadTherapistData();

                                // A null or empty list shows the no-therapist message and leaves
                                // the camera alone.
                                if (mTherapists == null || mTherapists.size() == 0) {
                                    InfoDialogFragment.newInstance(getString(R.string.message_therapist_no_method)).show(getFragmentManager());
                                }
                                else if (mTherapists.size() <= 30 && mMap != null) {
                                    CameraUpdate cameraUpdate = defaultCameraPosition();
                                    mMap.moveCamera(cameraUpdate);
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };

                    if (mMapView != null) {
                        mMapView.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                completionRunnable.run();
                            }
                        });
                    }
                    else {
                        new Handler(Looper.getMainLooper()).postDelayed(completionRunnable, 1000);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    progress.dismiss();
                    InfoDialogFragment.newInstance(getString(R.string.download_method_failed)).show(getFragmentManager());
                }
            });
        }
    }

    // Bounds spanning Switzerland and its border regions
    private CameraUpdate defaultCameraPosition() {
        // The builder grows to the smallest box that contains all thirteen points.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        builder.include(new LatLng(DEFAULT_LAT, DEFAULT_LON));
        builder.include(new LatLng(46.109184, 5.894165));
        builder.include(new LatLng(47.433429, 6.882935));
        builder.include(new LatLng(47.581852, 7.827759));
        builder.include(new LatLng(47.759407, 9.497681));
        builder.include(new LatLng(47.068017, 9.849243));
        builder.include(new LatLng(46.745272, 10.464478));
        builder.include(new LatLng(46.177691, 10.101929));
        builder.include(new LatLng(45.742371, 9.058228));
        builder.include(new LatLng(45.918438, 7.542114));
        builder.include(new LatLng(46.124415, 6.817017));
        builder.include(new LatLng(46.063465, 6.157837));
        builder.include(new LatLng(47.090462, 6.322632));

        // This form of newLatLngBounds needs the map view to have been laid out; until then the
        // screen's size stands in for the view's. A padding of 0 fits the bounds edge to edge.
        if (mMapView.getWidth() == 0 || mMapView.getHeight() == 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            return CameraUpdateFactory.newLatLngBounds(builder.build(), metrics.widthPixels, metrics.heightPixels, 0);
        }
        return CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
    }

    /**
     * Rewrites both labels, re-applies the current place through setCurrentPlace, then clears the
     * map and loads the list into the adapter. Without therapists, map or adapter it still clears
     * whatever exists and gives the adapter an empty list, so old markers never linger.
     */
    private void loadTherapistData() {
        mTvMethod.setText(String.format("%s %s", getString(R.string.map_title_method), mMethod == null ? "" : mMethod.getTitle()));
        mTvPlace.setText(String.format("%s %s", getString(R.string.map_title_standort), mCurrentPlace == null ? "" : mCurrentPlace.getName()));

        setCurrentPlace(mCurrentPlace);

        if (mTherapists == null || mTherapists.size() == 0 || mMap == null || mAdapter == null) {
            if (mMap != null) {
                mMap.clear();
            }

            if (mAdapter != null) {
                mAdapter.load(new ArrayList<Therapist>());
            }

            return;
        }

        if (mMap != null) {
            mMap.clear();
        }

        mAdapter.load(mTherapists);
    }

    /**
     * Nothing is saved before the map is ready, so an early stop leaves any earlier saved position
     * in place.
     */
    private void saveCurrentCameraPosition() {
        if (mMap != null) {
            Bundle args = getArguments();
            args.putDouble(ARG_SAVE_CAMERA_LAT, mMap.getCameraPosition().target.latitude);
            args.putDouble(ARG_SAVE_CAMERA_LNG, mMap.getCameraPosition().target.longitude);
            args.putFloat(ARG_SAVE_CAMERA_ZOOM, mMap.getCameraPosition().zoom);
            args.putBoolean(ARG_SAVE_IS_MY_LOCATION_PLACE, mCurrentPlace != null && mCurrentPlace.isMyLocation());
        }
    }

    /**
     * Picks one camera source in priority order: the saved position (unless a my-location move is
     * pending), then the current place, then the default bounds. A saved position is applied
     * instantly with moveCamera; the other two animate.
     */
    private void restoreCurrentCameraPosition() {
        CameraUpdate cameraUpdate;

        if (mMap != null) {
            Bundle args = getArguments();

            // All three keys must be present; OnPlaceSelected removes lat and lng, so after a new
            // place this branch is skipped even though the zoom key remains.
            if (!mShouldMoveToMyLocation && args.containsKey(ARG_SAVE_CAMERA_LAT) && args.containsKey(ARG_SAVE_CAMERA_LNG) && args.containsKey(ARG_SAVE_CAMERA_ZOOM)) {
                double lat = args.getDouble(ARG_SAVE_CAMERA_LAT);
                double lng = args.getDouble(ARG_SAVE_CAMERA_LNG);

                cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), args.getFloat(ARG_SAVE_CAMERA_ZOOM));
                mMap.moveCamera(cameraUpdate);
            }
            else if (mCurrentPlace != null) {
                if (mCurrentPlace.isMyLocation()){
                    moveMapToMyLocationDelayed();
                }
                else {
                    double lat = mCurrentPlace.getLat();
                    double lng = mCurrentPlace.getLng();

                    // A chosen address is shown at zoom 16, closer than the zoom 13 used for the
                    // device's own location.
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16f);
                    mMap.animateCamera(cameraUpdate);
                }
            }
            else {
                cameraUpdate = defaultCameraPosition();
                mMap.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * Always records the place, but changes the adapter and label only when both map and adapter
     * exist; otherwise loadTherapistData applies it later. A my-location place gets no marker of
     * its own, and a null place removes the marker.
     */
    private void setCurrentPlace(Place place) {
        mCurrentPlace = place;

        if (mAdapter != null && mMap != null) {
            if (place == null) {
                mAdapter.removePlace();
            } else {
                if (!place.isMyLocation()) {
                    mAdapter.addPlace(place);
                }

                mTvPlace.setText(String.format("%s %s", getString(R.string.map_title_standort), place.getName()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After Play services has been installed, the activity is finished and started again from
        // its own intent so the map is set up afresh.
        if (requestCode == REQ_INSTALL_GOOGLE_SERVICE && resultCode == Activity.RESULT_OK) {
            mActivity.finish();

            startActivity(mActivity.getIntent());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When GPS or network is enabled, any existing warning is dismissed and forgotten, and with no
     * warning it returns at once. A new warning is built only when allowShowWarning is true and no
     * warning is held.
     */
    private void checkLocationServiceAvailable(boolean allowShowWarning) {
        try {
            if (mLocationManager != null) {
                boolean isLocationServiceEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (isLocationServiceEnabled) {
                    if (mLocationServiceWarningAlertDialog == null) {
                        return;
                    }

                    if (mLocationServiceWarningAlertDialog.isShowing()) {
                        mLocationServiceWarningAlertDialog.dismiss();
                    }

                    mLocationServiceWarningAlertDialog = null;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (mLocationServiceWarningAlertDialog != null || !allowShowWarning) {
            return;
        }

        try {
            mLocationServiceWarningAlertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.alert_enable_location_service)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            getActivity().startActivity(intent);
                        }
                    })
                    .create();

            mLocationServiceWarningAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The identity check keeps the dismissal of an older dialog from clearing the
                    // reference to a newer one.
                    if (dialog == mLocationServiceWarningAlertDialog) {
                        mLocationServiceWarningAlertDialog = null;
                    }
                }
            });

            mLocationServiceWarningAlertDialog.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();

            // Resetting the field lets a later call try to show the warning again.
            mLocationServiceWarningAlertDialog = null;
        }
    }

    /**
     * EventBus finds this handler by its onEvent name and TherapistFindEvent parameter; it runs
     * the same path as picking a method by hand.
     */
    public void onEvent(TherapistFindEvent event) {
        setMethodData(event.methodId);
    }

    @Override
    public void onMethodSelected(final String methodId, int requestCode) {
        switch (requestCode) {
            case REQ_METHOD_SELECTED:
                // The view may be gone while the selector fragment is shown; one retry after 500
                // ms follows, and the choice is dropped if the view is still missing then.
                if (mMapView != null) {
                    setMethodData(methodId);
                }
                else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mMapView != null) {
                                setMethodData(methodId);
                            }
                        }
                    }, 500);
                }
                break;
        }
    }

    private boolean checkLocationService() {
        LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onClick(View view) {

        // On Android M and later, if neither coarse nor fine location is granted, both are
        // requested and the tapped action does not run; the user has to tap again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQ_INSTALL_GOOGLE_SERVICE);
        }
        else {
            if (mMapView == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.therapist_map_tvMethod: {
                    // The parent fragment must be a ContainerFragment; the cast throws otherwise.
                    // Passing true adds the swap to the back stack.
                    ContainerFragment container = (ContainerFragment) getParentFragment();
                    container.replaceFragment(MethodSelectorFragment.newInstance(this, REQ_METHOD_SELECTED), true);
                }
                break;

                case R.id.therapist_map_tvStandort: {
                    // The current place and its label are cleared before the selector opens, so
                    // cancelling it leaves no place chosen.
                    mCurrentPlace = null;
                    mTvPlace.setText(null);

                    ContainerFragment container = (ContainerFragment) getParentFragment();
                    container.replaceFragment(PlaceSelectorFragment.newInstance(this, REQ_PLACE_SELECTED), true);
                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQ_INSTALL_GOOGLE_SERVICE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }

    @Override
    public void OnPlaceSelected(Place place, int requestCode) {
        switch (requestCode) {
            case REQ_PLACE_SELECTED:
                // For example, picking "my location" sets the flag, and removing the saved lat and
                // lng makes restoreCurrentCameraPosition follow the new place instead of the old
                // camera.
                mShouldMoveToMyLocation = place != null && place.isMyLocation();

                getArguments().remove(ARG_SAVE_CAMERA_LAT);
                getArguments().remove(ARG_SAVE_CAMERA_LNG);
                getArguments().remove(ARG_SAVE_IS_MY_LOCATION_PLACE);

                setCurrentPlace(place);
                restoreCurrentCameraPosition();
                break;
        }
    }

    @Override
    public void OnAddressSelected(final String placeId, final int requestCode) {

        switch (requestCode) {
            case REQ_PLACE_SELECTED:
                final ProgressDialogFragment progress = ProgressDialogFragment.newInstance();
                progress.show(getFragmentManager());

                ServiceBuilder builder = new ServiceBuilder(mActivity);
                builder.build().getDetail(placeId, getString(R.string.map_key), new Callback<GooglePlaceDetail>() {
                    @Override
                    public void success(GooglePlaceDetail googlePlaceDetail, Response response) {
                        progress.dismiss();

                        // A result with latitude or longitude exactly 0 is dropped with no
                        // message; latitude 47.0 with longitude 0 is ignored.
                        if (googlePlaceDetail.getLat() != 0 && googlePlaceDetail.getLng() != 0) {
                            Place place = new Place();
                            place.setName(googlePlaceDetail.getAddress());
                            place.setLat(googlePlaceDetail.getLat());
                            place.setLng(googlePlaceDetail.getLng());

                            OnPlaceSelected(place, requestCode);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        progress.dismiss();
                        Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    @Override
    public void OnMoreClick(Therapist therapist) {
        ContainerFragment container = (ContainerFragment) getParentFragment();
        container.replaceFragment(TherapistDetailFragment.newInstance(therapist), true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is read from mMapView rather than the parameter; moveMapToMyLocation later
        // compares the two to detect a stale map.
        mMap = mMapView.getMap();

        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // The view may not be laid out yet, and defaultCameraPosition then sizes the bounds by the
        // screen.
        mMap.moveCamera(defaultCameraPosition());

        try {
            // Without location permission this throws SecurityException; it is caught so the map
            // still works, only without the location layer.
            mMap.setMyLocationEnabled(true);
        }
        catch (SecurityException ex) {
            ex.printStackTrace();
        }

        mTvMethod.setVisibility(View.VISIBLE);
        mTvPlace.setVisibility(View.VISIBLE);

        // On phones, the location button is moved to the bottom and the map gets top padding equal
        // to the header's height less its bottom padding, so controls sit clear of the header: a
        // 200 px header with 40 px bottom padding gives 160 px.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            alignLocationButtonBottom();

            final View v = (View) mTvMethod.getParent();
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mMap.setPadding(0, v.getHeight() - v.getPaddingBottom(), 0, 0);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The listener removes itself after the first layout, so padding is set
                        // once; the older method name is needed below Jelly Bean.
                        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    else {
                        v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        // The adapter is created last; only then can loadTherapistData place markers, after which
        // the camera and the adapter's saved state are restored.
        mAdapter = new MapInfoWindowAdapter(mParent);
        mAdapter.setupWith(mMap);
        mAdapter.setOnMoreClickListener(this);

        loadTherapistData();
        restoreCurrentCameraPosition();
        mAdapter.restoreAdapterState(getArguments());
    }

    private void alignLocationButtonBottom() {
        // Fixed view ids are looked up inside MapView's own hierarchy; if the first lookup finds
        // nothing, the layout is left unchanged.
        if (mMapView != null && mMapView.findViewById(1) != null) {
            View locationButton = ((View)mMapView.findViewById(1).getParent()).findViewById(2);

            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position at the bottom
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // Margins are in pixels: 30 px from the right and bottom edges.
            rlp.setMargins(0, 0, 30, 30);
        }
    }

    private void moveMapToMyLocationDelayed() {
        // The 500 ms delay gives the map's location layer time to get a fix before the first
        // attempt. If the attempt fails, the warning may be shown.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!moveMapToMyLocation()) {
                    checkLocationServiceAvailable(true);

                    // Without a fix yet, location updates retry the move (onLocationChanged) until
                    // onPause removes them.
                    if (isResumed()) {
                        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                            try {
                                // Zero minimum time and distance make every fix call
                                // onLocationChanged. Each provider is tried on its own, so a
                                // failure with one still registers the other.
                                mLocationManager.requestLocationUpdates(provider, 0, 0, TherapistFragment.this);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * Returns false while the map is missing or no longer the view's current map. It prefers the
     * map's own location, then the last known GPS fix, then the network fix.
     */
    private boolean moveMapToMyLocation() {
        if (mMap == null || mMapView == null || mMap != mMapView.getMap()) {
            return false;
        }

        Location loc = mMap.getMyLocation();
        if (loc == null && getActivity() != null) {
            try {
                if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

                if (loc == null && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
            catch (SecurityException ex) {
                ex.printStackTrace();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Writing !(accuracy > 0) rejects a zero accuracy, which Location reports when it has
        // none, and also NaN.
        if (loc == null || !(loc.getAccuracy() > 0)) {
            return false;
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 13f);
        mMap.animateCamera(cameraUpdate);

        // Clearing the flag after a successful move stops later location callbacks from moving the
        // camera again.
        mShouldMoveToMyLocation = false;

        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // While a move is pending the saved camera is skipped and the place is a my-location
        // place, so this leads back to moveMapToMyLocationDelayed for another try.
        if (mShouldMoveToMyLocation) {
            restoreCurrentCameraPosition();
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        if (mShouldMoveToMyLocation) {
            restoreCurrentCameraPosition();
        }
    }

    @Override
    public void onProviderEnabled(String s) {
        // A provider just turned on lets the open warning be dismissed; false keeps a new one from
        // appearing.
        checkLocationServiceAvailable(false);
    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
