/*
 * Converts screen sizes between dp, px and sp using the display metrics.
 */
package com.dorvatia.salespeed0.utils;

import android.content.Context;

public class DimenUtils {

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds: 3dp at density 1.5 gives 5px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2sp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
