// Stand-in for the Google Maps Android API: a plain replacement so the app's map code runs without the map renderer; not the library's code.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * An empty view that holds one GoogleMap and turns taps into map and marker clicks. The map is
 * handed out asynchronously on the main thread, as the real view does once it is ready.
 */
public class MapView extends FrameLayout {
    private final GoogleMap mMap = new GoogleMap(this);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDestroyed;
    private float mDownX, mDownY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mDestroyed) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    // The real view lays out the map's own views (surface, controls) once the map
                    // is ready, so one layout pass follows the callback.
                    requestLayout();
                    callback.onMapReady(mMap);
                }
            }
        });
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops callbacks not yet delivered; the view gives out no map afterwards. */
    public void onDestroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onLowMemory() {
    }

    // A tap is an up within touch slop of its down; drags are ignored (no panning).
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!mDestroyed && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) <= slop) {
                    mMap.onTap(ev.getX(), ev.getY());
                }
                break;
        }
        return true;
    }
}
