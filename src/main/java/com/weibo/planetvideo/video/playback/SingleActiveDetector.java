/*
 * Detector that, on each pass, moves activation to the one qualifying child with the greatest
 * visible ratio.
 */
package com.weibo.planetvideo.video.playback;

import android.view.ViewGroup;

/**
 * 只有一个激活项的检测器
 */
class SingleActiveDetector extends ActiveItemDetector {

    public SingleActiveDetector(VisibilityTracker tracker) {
        super(tracker);
    }

    @Override
    public void detect(ViewGroup view) {
        if (!isHostEnabled() || this.tracker == null) {
            return;
        }
        ListContainer host = tracker.host;
        if (host == null || host.getChildCount() == 0) {
            return;
        }
        final int count = host.getChildCount();

        ActivatableDetectable item, maxItem = null, activeItem = null;
        float maxRatio = 0, ratio;
        boolean activeNull = true;
        for (int i = 0; i < count; i++) {
            item = getItemAt(i);
            // Only the first active child in host order is taken as the current one.
            if (activeNull && ActiveStateHelper.isActive(item)) {
                activeItem = item;
                activeNull = false;
            }
            if (shouldActivate(item)) {
                ratio = getVisibleRatio(item);
                // The comparison is strictly greater and starts from 0, so a tie keeps the earlier
                // child and a child with ratio 0 never wins. Example: with ratios 0.6 and 0.9 both
                // qualifying, the 0.9 child is chosen.
                if (ratio > maxRatio) {
                    maxItem = item;
                    maxRatio = ratio;
                }
            }
        }
        if (maxItem != null) {
            if (maxItem != activeItem) {
                ActiveStateHelper.deactivate(activeItem);
                ActiveStateHelper.activate(maxItem);
            }
        } else {
            // No child qualifies, so the current child is stopped only if shouldDeactivate agrees;
            // a null current item goes to deactivate, which ignores null.
            if (shouldDeactivate(activeItem)) {
                ActiveStateHelper.deactivate(activeItem);
            }
        }

    }

}
