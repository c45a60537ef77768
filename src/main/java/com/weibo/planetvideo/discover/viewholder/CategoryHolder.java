/*
 * View holder for a row of up to four category labels. bind fills the four TextViews from
 * DiscoverCategoryData in order, wires each shown label to open the discover page for its cluster,
 * and hides the slots beyond the list's size.
 */
package com.weibo.planetvideo.discover.viewholder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.discover.fragment.ClusterListFragment;
import com.weibo.planetvideo.discover.model.DiscoverCategoryData;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.utils.channel.PageNavigator;

public class CategoryHolder extends WeiboViewHolder {
    /**
     * Fixed four slots in layout order; bind indexes them from 0 to 3.
     */
    private TextView[] categoryViews;

    public CategoryHolder(View itemView) {
        super(itemView);
        categoryViews = new TextView[]{
                itemView.findViewById(R.id.tv_small_category_first),
                itemView.findViewById(R.id.tv_small_category_second),
                itemView.findViewById(R.id.tv_small_category_third),
                itemView.findViewById(R.id.tv_small_category_fourth)
        };
    }

    /**
     * A null data object or null list hides the whole row with GONE, removing it from layout.
     */
    public void bind(final DiscoverCategoryData categoryData) {
        if (categoryData == null || categoryData.data == null) {
            itemView.setVisibility(View.GONE);
            return;
        }

        itemView.setVisibility(View.VISIBLE);

        // At most four entries are bound; extra categories are ignored.
        for (int i = 0; i < Math.min(4, categoryData.data.size()); i++) {
            // A null entry is skipped, so its slot keeps the text, listener and visibility from an
            // earlier bind.
            if (categoryData.data.get(i) == null) {
                continue;
            }

            final int position = i;
            // The listener captures the data object and index and reads the entry when tapped, not
            // when bound.
            categoryViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The statistics bundle from the base holder carries the cluster id as a
                    // string, for example 42 becomes "42".
                    Bundle statisticsInfoArgs = CategoryHolder.this.getStatisticsInfoArgs();
                    statisticsInfoArgs.putString(ClusterListFragment.KEY_CHANNEL_ID, String.valueOf(categoryData.data.get(position).cluster_id));
                    PageNavigator.openDiscoverPage(statisticsInfoArgs);
                }
            });
            categoryViews[i].setText(categoryData.data.get(i).name);
            categoryViews[i].setVisibility(View.VISIBLE);
        }

        // hide the slots that have no category
        for (int i = 3; i - categoryData.data.size() >= 0; i--) {
            // With two categories the loop hides slots 3 and 2; with none it hides all four; with
            // four or more it hides nothing. INVISIBLE keeps the slots' space in the row.
            categoryViews[i].setVisibility(View.INVISIBLE);
        }
    }
}
