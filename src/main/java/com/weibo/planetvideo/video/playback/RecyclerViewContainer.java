/*
 * Connects a RecyclerView to a VisibilityTracker: scrolling triggers the tracker's
 * updateVisibility, and child lookups go through the LinearLayoutManager.
 */
package com.weibo.planetvideo.video.playback;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView适配
 */
public class RecyclerViewContainer implements ListContainer<RecyclerView> {

    private RecyclerView recyclerView;
    private VisibilityTracker detector;
    private RecyclerView.OnScrollListener scrollListener;

    public RecyclerViewContainer(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Reuses one listener across attaches and removes it before adding it, so repeated attaches
     * never register it twice. The listener reads the detector field at scroll time, so the
     * tracker attached last receives the updates. The final call runs a visibility pass at once
     * instead of waiting for the first scroll.
     */
    @Override
    public void attach(VisibilityTracker detector) {
        this.detector = detector;
        if (this.scrollListener == null) {
            this.scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    RecyclerViewContainer.this.detector.updateVisibility(view);
                }
            };
        }
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        detector.updateVisibility(recyclerView);
    }

    @Override
    public void detach() {
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public int getChildCount() {
        return recyclerView.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        LinearLayoutManager lm = getLinearLayoutManager(recyclerView);
        return lm.getChildAt(index);
    }

    /**
     * Throws UnsupportedOperationException for any other layout manager or none at all, so
     * getChildAt requires a LinearLayoutManager while getChildCount does not.
     */
    private LinearLayoutManager getLinearLayoutManager(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            throw new UnsupportedOperationException("Support LinearLayoutManager only, but current is "+(lm != null ? lm.getClass().getSimpleName() : null));
        }
        return (LinearLayoutManager) lm;
    }
}
