package com.weibo.planetvideo.framework.utils;

import android.util.TypedValue;

import com.weibo.planetvideo.framework.base.BaseApp;

public final class DimenUtils {


    /**
     * 将dp转换为与之相等的px
     */
    public static int dpToPx(float dpValue) {
        // applyDimension's result is truncated toward zero: 10 dp at density 2.75 gives 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                BaseApp.getApp().getResources().getDisplayMetrics());
    }

}
