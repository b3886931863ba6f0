// Stand-in for the Google Maps Android API: a plain replacement so the app's map code runs without the map renderer; not the library's code.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map, created by GoogleMap.addMarker. Equality is identity.
 */
public final class Marker {
    private final LatLng mPosition;
    private final List<Marker> mOwner;

    /** owner is the map's marker list; remove() takes this marker out of it. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        if (options.position == null) {
            throw new IllegalArgumentException("MarkerOptions has no position");
        }
        mPosition = options.position;
        mOwner = owner;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
