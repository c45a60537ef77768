/*
 * Sets out the two-way link between a series playlist view and its presenter. The view takes
 * visibility, header info, pages of items and highlight updates. The presenter answers paging and
 * sort-order queries and fetches neighbouring pages.
 */
package com.weibo.planetvideo.video.view.series;

import com.weibo.planetvideo.video.model.SeriesVideoInfo;
import com.weibo.planetvideo.video.model.SeriesVideoItemInfo;

import java.util.List;

public interface SeriesContract {

    interface View2 {

        void setVisible(boolean visible);

        void setSeriesVideoView(SeriesVideoInfo seriesVideoInfo, String mid, String playlistId);

        /**
         * next tells the view whether the page came from after or before the items it already
         * holds.
         */
        void setItems(List<SeriesVideoItemInfo> items, boolean next);

        void updateItem(SeriesVideoItemInfo item, boolean isMainPlayer);

        void setPresenter(SeriesContract.Presenter presenter);

    }

    interface Presenter {

        boolean hasNext();

        boolean hasPrevious();

        void loadAdjacent(boolean next);

        boolean isAscending();

    }

}
