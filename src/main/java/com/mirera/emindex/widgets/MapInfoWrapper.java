/*
 * A FrameLayout that tells a single listener when touch gestures heading to its children start,
 * move and end, while FrameLayout's default behaviour still decides interception. It only sees
 * events that Android routes through onInterceptTouchEvent, so once no child handles a gesture,
 * that gesture's later moves are not reported.
 */
package com.mirera.emindex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapInfoWrapper extends FrameLayout {

    private InterceptTouchListener mListener;

    //////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////
    public MapInfoWrapper(Context context) {
        super(context);
    }

    public MapInfoWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////
    public void setInterceptTouchListener(InterceptTouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mListener != null) {
                    mListener.move(ev);
                }
                break;
            // Cancel is reported as touchUp, so the listener sees the gesture end whether it
            // finished normally or was taken away by a parent.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    mListener.touchUp(ev);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.touchDown(ev);
                }
                break;
        }

        // Other actions, such as a second pointer going down, reach no listener method.
        return super.onInterceptTouchEvent(ev);
    }

    public interface InterceptTouchListener {
        void touchUp(MotionEvent ev);

        void touchDown(MotionEvent ev);

        void move(MotionEvent ev);
    }
}
