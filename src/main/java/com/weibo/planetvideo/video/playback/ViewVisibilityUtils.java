/*
 * Computes what fraction of a view's area is on screen, either its whole visible area or only the
 * part below a given screen offset. Both methods share one scratch Rect and return 0 for a null
 * view, a hidden view, or a view with zero width or height.
 */
package com.weibo.planetvideo.video.playback;

import android.graphics.Rect;
import android.view.View;

public class ViewVisibilityUtils {

    /**
     * Created on first use and overwritten by each call of either method, so a result must be read
     * before the next call.
     */
    private static Rect tmpRect;

    /**
     * 计算view的可见率，算法为 可见面积（宽*高） / 原面积（宽*高）
     *
     * @return [0, 1]
     */
    public static float getVisibleRatio(View view) {
        float visibleRatio = 0.0f;
        if (view == null) return visibleRatio;
        if (tmpRect == null) tmpRect = new Rect();
        if (view.getLocalVisibleRect(tmpRect)) {
            int width = view.getWidth();
            int height = view.getHeight();
            int visibleWidth = tmpRect.width();
            int visibleHeight = tmpRect.height();
            if (width > 0 && height > 0) {
                // For example, a 100x200 view with a 100x100 visible rect gives 10000 / 20000 =
                // 0.5.
                visibleRatio = 1.0f * visibleWidth * visibleHeight / (width * height);
            }
        }
        return visibleRatio;
    }

    /**
     * 计算view在屏幕上topOffset以下部分的可见率
     */
    public static float getVisibleRatioFromTop(View view, int topOffset) {
        float visibleRatio = 0.0f;
        if (view == null) return visibleRatio;
        if (tmpRect == null) tmpRect = new Rect();
        if (view.getGlobalVisibleRect(tmpRect)) {
            int width = view.getWidth();
            int height = view.getHeight();
            int visibleWidth = tmpRect.width();
            // Screen rows above topOffset do not count. For example, rect top 50, bottom 250 and
            // topOffset 100 give visibleTop 100 and a visible height of 150.
            int visibleTop = Math.max(tmpRect.top, topOffset);
            // This holds a height, not a bottom coordinate, and is clamped to 0 when the view lies
            // entirely above topOffset.
            int visibleBottom = Math.max(tmpRect.bottom - visibleTop, 0);
            if (width > 0 && height > 0) {
                visibleRatio = 1.0f * visibleWidth * visibleBottom / (width * height);
            }
        }

        return visibleRatio;
    }

}
