/*
 * One page of a playlist: PlayListDetailPresenter adds data to the list, sets playlist_name as
 * title when non-empty, and requests next_cursor next.
 */
package com.weibo.planetvideo.discover.model;

import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.ArrayList;
import java.util.List;

public class PlayListDetailWrapper extends BaseType {

    public String playlist_id;
    public String playlist_name;

    public List<RecommendData> data = new ArrayList<>();

    public long next_cursor;
}
