/*
 * Converts dp to whole pixels with the display density.
 */
package com.sellatia.video.widget;

import android.content.Context;

/**
 * Screen unit conversion for the player's views.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: 10 dp at density 2.75 gives 27.5 + 0.5, which is 28
        // px.
        return (int) (dpValue * density + 0.5f);
    }
}
