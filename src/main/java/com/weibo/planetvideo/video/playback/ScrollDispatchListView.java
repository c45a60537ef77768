/*
 * ListView that accepts several scroll listeners instead of one. setOnScrollListener is redirected
 * to addScrollListener. The first call installs a single internal dispatcher on the ListView, and
 * every call appends the listener to the dispatcher's list. The dispatcher forwards every callback
 * to each listener in the order they were added.
 */
package com.weibo.planetvideo.video.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ScrollDispatchListView extends ListView {

    private ScrollListenerDispatcher dispatcher;

    public ScrollDispatchListView(Context context) {
        this(context, null);
    }

    public ScrollDispatchListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ScrollDispatchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calling this no longer replaces the earlier listener; it adds another one, and nothing here
     * removes listeners.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        addScrollListener(listener);
    }

    /**
     * Null is ignored, and adding the same listener twice makes it receive each callback twice.
     */
    public void addScrollListener(OnScrollListener listener) {
        if (listener == null) {
            return;
        }
        if (dispatcher == null) {
            dispatcher = new ScrollListenerDispatcher();
            super.setOnScrollListener(dispatcher);
        }
        dispatcher.listeners.add(listener);
    }

    /**
     * Installed through super.setOnScrollListener so that the override above does not add the
     * dispatcher to its own list.
     */
    private static class ScrollListenerDispatcher implements OnScrollListener {
        private List<OnScrollListener> listeners = new ArrayList<>(2);

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            for (OnScrollListener listener : listeners) {
                if (listener != null) {
                    listener.onScrollStateChanged(view, scrollState);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            List<OnScrollListener> tmp = listeners;
            if (tmp != null) {
                for (OnScrollListener listener : tmp) {
                    if (listener != null) {
                        listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }
        }
    }
}
