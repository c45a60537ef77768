package com.weibo.planetvideo.framework.dot.utils;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.dot.interfaces.DotState;
import com.weibo.planetvideo.framework.dot.interfaces.HasDotId;
import com.weibo.planetvideo.framework.dot.models.UnreadDot;

/**
 * Copies an item's node from the unread dots into its dot state.
 */
public class DotBadgeUtils {

    /**
     * Returns whether the state changed. A node that is absent clears the dot.
     */
    public static boolean applyDotState(UnreadDot unreadDot, HasDotId item, DotState state) {
        UnreadDot.DotNode node = unreadDot != null ? unreadDot.find(item.getDotId()) : null;
        int valid = node != null ? node.valid : 0;
        int type = node != null ? node.type : 0;
        String value = node != null ? node.value : "0";
        boolean changed = state.getValid() != valid || state.getDotType() != type
                || !TextUtils.equals(state.getDotValue(), value);
        state.setValid(valid);
        state.setDotType(type);
        state.setDotValue(value);
        return changed;
    }
}
