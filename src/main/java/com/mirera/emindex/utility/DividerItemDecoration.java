package com.mirera.emindex.utility;

import android.content.Context;

/**
 * Row divider for the app's RecyclerViews; the support library's decoration does the drawing.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    /**
     * @param orientation LinearLayoutManager.VERTICAL (1) or HORIZONTAL (0)
     */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
