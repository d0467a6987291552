/*
 * Screen helpers for the video layout: a 16:9 height taken from the display's shorter side, and
 * whether the current configuration is landscape.
 */
package com.mitevex.train.sdsf.uitl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class PolyvScreenUtils {
    /** 16:9 height of the screen's portrait width (its short side), in px. */
    public static int generateHeight16_9(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // For example, a 1080 x 1920 display gives 1080 * 9 / 16 = 607, because integer division
        // drops the half.
        return Math.min(dm.widthPixels, dm.heightPixels) * 9 / 16;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
