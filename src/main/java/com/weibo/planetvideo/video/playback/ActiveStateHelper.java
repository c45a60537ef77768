/*
 * Records the active state of items as tags on their detected views and reports each change to
 * DetectorFactory. Auto-play state is stored as a timestamp, and isActive reads it back by
 * comparing it against activeSince.
 */
package com.weibo.planetvideo.video.playback;

import android.os.SystemClock;
import android.view.View;

import com.weibo.planetvideo.framework.R;

/**
 * 辅助更改激活状态的类
 */
public class ActiveStateHelper {

    /**
     * Threshold for isActive; at 0, any timestamp set by activate counts as active, while the 0
     * stored by deactivate does not.
     */
    private static long activeSince = 0;

    /**
     * 是否为激活状态
     * @param item 可激活检测的item
     * @return 返回是否为激活状态
     * @see #activate(Detectable)
     * @see #deactivate(Detectable)
     */
    static boolean isActive(Detectable item) {
        View view = item != null ? item.getDetectedView() : null;
        if (view != null) {
            // The tag must hold a Long or be unset, otherwise the cast throws.
            Long value = (Long) view.getTag(R.id.detectable_item_active_state);
            return value != null && value > activeSince;
        }
        return false;
    }

    /**
     * Only the auto_play and exposure ids write tags, each under its own key; other ids, and items
     * without a view, are ignored.
     */
    static void setActiveState(String detectorTypeId, Detectable item, boolean active) {
        View view = item.getDetectedView();

        if (view == null) {
            return;
        }
        switch (detectorTypeId) {
            case "auto_play":
                view.setTag(R.id.detectable_item_active_state, timestampFor(active));
                break;
            case "exposure":
                view.setTag(R.id.detectable_item_active_state_exposure, active);
                break;
            default:
                break;
        }
    }

    private static Long timestampFor(boolean active) {
        // Activation stores the nanosecond uptime clock, which is above 0 once the device has
        // booted, while deactivation stores 0.
        return active ? SystemClock.elapsedRealtimeNanos() : 0l;
    }

    /**
     * 激活。
     * @param item the item
     */
    public static void activate(Detectable item) {
        if (item == null) {
            return;
        }
        ActiveStateHelper.setActiveState("auto_play", item, true);
        DetectorFactory.updateActiveState("auto_play", item, true);
    }

    /**
     * 取消激活。
     * @param item the item
     */
    public static void deactivate(Detectable item) {
        if (item == null) {
            return;
        }
        ActiveStateHelper.setActiveState("auto_play", item, false);
        DetectorFactory.updateActiveState("auto_play", item, false);
    }

}
