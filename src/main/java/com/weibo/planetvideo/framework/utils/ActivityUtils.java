package com.weibo.planetvideo.framework.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * Set-up for activities that only pass a result on and show nothing of their own.
 */
public class ActivityUtils {

    /**
     * Makes the window see-through and drops the transition, so the activity doesn't flash.
     */
    public static void setup(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.overridePendingTransition(0, 0);
    }
}
