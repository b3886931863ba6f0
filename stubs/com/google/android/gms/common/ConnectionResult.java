// Stand-in for Google Play services: a plain replacement so the app runs without the device service; not the library's code.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
