// Stand-in for the EasyDialog library: a small working replacement with the members the activities call; not the library's code.
package com.michael.easydialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A popup panel below an anchor view, over a full-screen window filled with the outside colour.
 * Every gravity places the panel below the anchor.
 */
public class EasyDialog {
    private final Activity mActivity;
    private int mLayoutResourceId;
    private int mBackgroundColor = Color.WHITE;
    private int mOutsideColor = Color.TRANSPARENT;
    private int mAnchorBottom;  // screen y just below the anchor
    private int mGravity = 1;
    private boolean mTouchOutsideDismiss = true;
    private int mMarginLeft, mMarginRight;

    public EasyDialog(Activity activity) {
        mActivity = activity;
    }

    public EasyDialog setLayoutResourceId(int layoutResourceId) {
        mLayoutResourceId = layoutResourceId;
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    /** Takes the anchor's place on screen now; an anchor without a window location counts as 0,0. */
    public EasyDialog setLocationByAttachedView(View anchor) {
        int[] location = new int[2];
        if (anchor != null) {
            anchor.getLocationOnScreen(location);
            mAnchorBottom = location[1] + anchor.getHeight();
        }
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
        mTouchOutsideDismiss = dismiss;
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        mMarginLeft = left;
        mMarginRight = right;
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        mOutsideColor = color;
        return this;
    }

    public void show() {
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);

        final FrameLayout root = new FrameLayout(mActivity);
        root.setBackgroundColor(mOutsideColor);

        final FrameLayout panel = new FrameLayout(mActivity);
        panel.setBackgroundColor(mBackgroundColor);
        // Clickable, so touches on the panel never reach the outside handler.
        panel.setClickable(true);
        if (mLayoutResourceId != 0) {
            LayoutInflater.from(mActivity).inflate(mLayoutResourceId, panel, true);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = mMarginLeft;
        params.rightMargin = mMarginRight;
        root.addView(panel, params);

        // The anchor is in screen coordinates; the window may not start at the top of the screen.
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                int[] rootLocation = new int[2];
                v.getLocationOnScreen(rootLocation);
                panel.setTranslationY(Math.max(0, mAnchorBottom - rootLocation[1]));
            }
        });
        panel.setTranslationY(mAnchorBottom);

        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTouchOutsideDismiss && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dialog.dismiss();
                }
                return true;
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.show();
    }
}
