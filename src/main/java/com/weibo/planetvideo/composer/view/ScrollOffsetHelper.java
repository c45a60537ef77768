/*
 * Estimates how far a ScrollView, ListView or RecyclerView has scrolled from its top, or how far
 * remains to its bottom. List estimates treat every row as having the height of the first or last
 * visible child, so they are exact only for uniform rows. Any other view type, a null view, an
 * empty list, or a missing adapter or layout manager yields 0.
 */
package com.weibo.planetvideo.composer.view;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollOffsetHelper {

    // Returns the distance scrolled from the top when scrollUp is true, otherwise the distance left to the bottom.
    public int getScrollOffset(View scrollFrom, boolean scrollUp) {
        if (scrollFrom == null) {
            return 0;
        }
        int offset = 0;
        if (scrollFrom instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) scrollFrom;
            // For a ScrollView, the bottom remainder is the content child's bottom minus the
            // visible bottom edge; this assumes the ScrollView has a child at index 0.
            offset = scrollUp ? scrollView.getScrollY() : scrollView.getChildAt(0).getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
        } else if (scrollFrom instanceof ListView) {
            ListView listView = (ListView) scrollFrom;
            if (listView.getChildCount() > 0) {
                if (listView.getAdapter() == null) {
                    return 0;
                }

                if (scrollUp) {
                    View firstChild = listView.getChildAt(0);
                    // Example: first visible position 5, row height 100 and first child top -30
                    // give 5*100 + 30 = 530 px scrolled.
                    offset = listView.getFirstVisiblePosition() * firstChild.getHeight() - firstChild.getTop();
                } else {
                    View lastChild = listView.getChildAt(listView.getChildCount() - 1);
                    // Unseen rows after the last visible one are counted at the last child's
                    // height, plus the part of that child below the list. Example: 20 items, last
                    // visible 9, height 100, bottom 1050, list height 1000 give 10*100 + 1050 -
                    // 1000 = 1050.
                    offset = (listView.getAdapter().getCount() - listView.getLastVisiblePosition() - 1) * lastChild.getHeight() + lastChild.getBottom() - listView.getHeight();
                }
            }
        } else if (scrollFrom instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollFrom;
            if (recyclerView.getChildCount() > 0) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return 0;
                }
                if (recyclerView.getAdapter() == null) {
                    return 0;
                }

                if (scrollUp) {
                    View firstChild = recyclerView.getChildAt(0);
                    // Decorated sizes include item decoration insets, so decoration spacing counts
                    // toward each estimated row and toward the first child's offset.
                    offset = recyclerView.getChildLayoutPosition(firstChild) * layoutManager.getDecoratedMeasuredHeight(firstChild) - layoutManager.getDecoratedTop(firstChild);
                } else {
                    View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    offset = (recyclerView.getAdapter().getItemCount() - recyclerView.getChildLayoutPosition(lastChild) - 1) * layoutManager.getDecoratedMeasuredHeight(lastChild) + layoutManager.getDecoratedBottom(lastChild) - recyclerView.getHeight();
                }
            }
        }

        return offset;
    }
}
