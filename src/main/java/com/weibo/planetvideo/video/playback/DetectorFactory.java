package com.weibo.planetvideo.video.playback;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes the trackers and detectors of the auto-play and exposure detection, and hands an item's
 * new active state on to the item.
 */
public class DetectorFactory {

    public static VisibilityTracker create(ViewGroup view) {
        return create(view, 0, 0);
    }

    /**
     * The viewport is the screen height less both offsets.
     */
    public static VisibilityTracker create(ViewGroup view, int topOffset, int bottomOffset) {
        ListContainer host = view instanceof RecyclerView
                ? new RecyclerViewContainer((RecyclerView) view) : new ViewGroupContainer(view);
        int height = view.getResources().getDisplayMetrics().heightPixels - topOffset - bottomOffset;
        return new VisibilityTracker(host, topOffset, height);
    }

    /**
     * "auto_play" and "exposure" are known; any other type has no detector.
     */
    public static ScrollDetector create(VisibilityTracker tracker, String type) {
        switch (type) {
            case "auto_play":
                return new SingleActiveDetector(tracker);
            case "exposure":
                return new ExposureTracker(tracker);
            default:
                return null;
        }
    }

    /**
     * An activated item starts playing, a deactivated one goes back to its initial state.
     */
    public static void updateActiveState(String type, Detectable item, boolean active) {
        if ("auto_play".equals(type) && item instanceof ActivatableDetectable) {
            if (active) {
                ((ActivatableDetectable) item).activate();
            } else {
                ((ActivatableDetectable) item).deactivate();
            }
        }
    }

    /**
     * Any ViewGroup's children; detection runs on every scroll in its window.
     */
    private static class ViewGroupContainer implements ListContainer<ViewGroup> {
        private final ViewGroup group;
        private ViewTreeObserver.OnScrollChangedListener listener;

        ViewGroupContainer(ViewGroup group) {
            this.group = group;
        }

        @Override
        public void attach(VisibilityTracker tracker) {
            detach();
            listener = () -> tracker.updateVisibility(group);
            group.getViewTreeObserver().addOnScrollChangedListener(listener);
            tracker.updateVisibility(group);
        }

        @Override
        public void detach() {
            if (listener != null) {
                group.getViewTreeObserver().removeOnScrollChangedListener(listener);
                listener = null;
            }
        }

        @Override
        public int getChildCount() {
            return group.getChildCount();
        }

        @Override
        public View getChildAt(int index) {
            return group.getChildAt(index);
        }
    }
}
