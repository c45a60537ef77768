/*
 * Lets a ListView carry several scroll listeners at once. setOnScrollListener is redirected to
 * addScrollListener. On first use, that method installs a single private dispatcher as the real
 * listener, then appends each new listener to the dispatcher's list. The dispatcher replays every
 * scroll callback to each non-null listener in the order they were added.
 */
package com.weibo.planet.video.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ScrollDispatchListView extends ListView {

    private ScrollDispatcher dispatcher;

    public ScrollDispatchListView(Context context) {
        this(context, null);
    }

    public ScrollDispatchListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ScrollDispatchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Each call adds one more listener instead of replacing earlier ones, and passing null
        // removes nothing.
        addScrollListener(l);
    }

    public void addScrollListener(OnScrollListener l) {
        if (l == null) {
            return;
        }

        // The dispatcher is created lazily, so the superclass only ever holds one listener however
        // many are added.
        if (dispatcher == null) {
            dispatcher = new ScrollDispatcher();
            super.setOnScrollListener(dispatcher);
        }

        // Duplicates are not checked, so a listener added twice receives each event twice.
        dispatcher.listeners.add(l);
    }

    /**
     * Forwards scroll events to every registered listener.
     */
    private static class ScrollDispatcher implements OnScrollListener {

        /**
         * The initial capacity is 2. The list grows as listeners are added and is never cleared in
         * this class.
         */
        List<OnScrollListener>  listeners = new ArrayList<OnScrollListener>(2);

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            for (OnScrollListener l : listeners) {
                if (l != null) {
                    l.onScrollStateChanged(view, scrollState);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (listeners != null) {
                for (OnScrollListener l : listeners) {
                    if (l != null) {
                        l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }
        }
    }
}
