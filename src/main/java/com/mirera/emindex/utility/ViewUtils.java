/*
 * Converts dp to pixels by multiplying by the display density, so 8 dp at density 2.0 gives 16 px.
 */
package com.mirera.emindex.utility;

import android.content.Context;
import android.util.DisplayMetrics;

public class ViewUtils {

    public static float dpToPx(Context context, float dp){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return dp * displayMetrics.density;
    }
}
