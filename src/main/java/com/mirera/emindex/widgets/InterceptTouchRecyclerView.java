/*
 * A RecyclerView that lets one outside listener watch each touch event it is asked to intercept,
 * without changing whether the list intercepts it. The listener is called first, and then the
 * RecyclerView's own interception logic decides the return value.
 */
package com.mirera.emindex.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptTouchRecyclerView extends RecyclerView {

    private OnInterceptTouchEventListener mInterceptTouchEvent;

    public InterceptTouchRecyclerView(Context context) {
        super(context);
    }

    public InterceptTouchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The listener returns void, so it can observe gestures but cannot take them over; with a
        // null listener the notification is skipped.
        if (mInterceptTouchEvent != null) {
            mInterceptTouchEvent.onInterceptTouchEvent(e);
        }
        return super.onInterceptTouchEvent(e);
    }

    public void setOnInterceptTouchEvent(OnInterceptTouchEventListener listener) {
        mInterceptTouchEvent = listener;
    }

    //////////////////////////////////////////////////////////////////////////
    // Listeners
    //////////////////////////////////////////////////////////////////////////

    public interface OnInterceptTouchEventListener {
        void onInterceptTouchEvent(MotionEvent e);
    }
}
