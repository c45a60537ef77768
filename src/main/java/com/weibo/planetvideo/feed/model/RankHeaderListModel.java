/*
 * Serializable ranking header: a nested data object holds the tab list with a selected index and a
 * CardListWrapper of videos.
 */
package com.weibo.planetvideo.feed.model;

import com.weibo.planetvideo.feed.model.star.CardListWrapper;

import java.io.Serializable;
import java.util.List;

public class RankHeaderListModel implements Serializable {

    public static class HeadTabs implements Serializable{
        public List<RankTabItemModel> data;
        /**
         * Index into data of the tab to select, kept as long, so it must be cast before use as a
         * list index.
         */
        public long select_label_index;
    }

    public static class RankHeaderListModelInner implements Serializable {
        public HeadTabs head_tabs_object;
        public CardListWrapper videos_object;
    }


    public RankHeaderListModelInner data;
}
