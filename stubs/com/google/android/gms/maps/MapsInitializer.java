// Stand-in for the Google Maps Android API: a plain replacement so the app's map code runs without the map renderer; not the library's code.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Nothing to set up in the stand-in. */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
