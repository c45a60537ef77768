/*
 * One page of playlist cards, plus the next_cursor value returned with it.
 */
package com.weibo.planetvideo.video.model;

import com.weibo.planetvideo.framework.base.BaseType;
import com.weibo.planetvideo.framework.model.CardItem;

import java.util.List;

public class PlaylistModel extends BaseType {
    public List<CardItem> data;
    public long next_cursor;
}
