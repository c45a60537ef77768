/*
 * Base for detectors that decide which list child is active, judging each child separately on
 * whether it should start or stop. Subclasses call shouldActivate and shouldDeactivate while they
 * scan the children. Both methods first ask the view for its own play-state answer, then try a
 * scroll-aware viewport test, and otherwise fall back to the visible ratio from BaseDetector.
 */
package com.weibo.planetvideo.video.playback;

import android.view.View;

public abstract class ActiveItemDetector extends BaseDetector {
    public ActiveItemDetector(VisibilityTracker tracker) {
        super(tracker);
    }

    /**
     * Deactivates only the first active child still present among the host's children.
     */
    @Override
    public void release() {
        ActivatableDetectable item = findActiveItem();
        if (item != null) {
            ActiveStateHelper.deactivate(item);
        }
    }

    /**
     * 查找激活的Item
     * @return 激活的item
     */
    protected ActivatableDetectable findActiveItem() {
        int count = tracker.host.getChildCount();
        ActivatableDetectable item;
        for (int i = 0; i < count; i++) {
            item = getItemAt(i);
            if (ActiveStateHelper.isActive(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns null for children that cannot be activated; isActive and shouldActivate both accept
     * null.
     */
    protected ActivatableDetectable getItemAt(int i) {
        View view = tracker.host.getChildAt(i);
        if (view instanceof ActivatableDetectable) {
            return (ActivatableDetectable) view;
        }
        return null;
    }

    /**
     * A null item or view never qualifies; without a viewport config the scroll-aware test
     * receives 0 for both the offset and the height.
     */
    public final boolean shouldActivate(ActivatableDetectable item) {
        if (item == null) {
            return false;
        }
        final View view = item.getDetectedView();
        if (view == null) {
            return false;
        }

        if (view instanceof PlayStateCheckable) {
            return ((PlayStateCheckable) view).isPlayable();
        }

        if (view instanceof ScrollAwareView) {
            VisibilityTracker.ViewportConfig config = tracker.config;
            int topOffset = config != null ? config.topOffset : 0;
            int height = config != null ? config.viewportHeight : 0;
            return ((ScrollAwareView) view).isPlayableAt(topOffset, height);
        } else {
            // Exactly 0.5 fails both this test and the < 0.5 test in shouldDeactivate, so a child
            // that is half visible keeps its current state.
            float ratio = getVisibleRatio(item);
            return ratio > 0.5f;
        }
    }

    /**
     * Mirror of shouldActivate, except that a null item or view counts as stoppable, so a missing
     * active item is always eligible for deactivation.
     */
    public final boolean shouldDeactivate(ActivatableDetectable item) {
        if (item == null) {
            return true;
        }
        final View view = item.getDetectedView();
        if (view == null) {
            return true;
        }

        if (view instanceof PlayStateCheckable) {
            return ((PlayStateCheckable) view).isStoppable();
        }else if (view instanceof ScrollAwareView) {
            VisibilityTracker.ViewportConfig config = tracker.config;
            int topOffset = config != null ? config.topOffset : 0;
            int height = config != null ? config.viewportHeight : 0;
            return ((ScrollAwareView) view).isStoppableAt(topOffset, height);
        } else {
            float ratio = getVisibleRatio(item);
            return ratio < 0.5f;
        }

    }
}
