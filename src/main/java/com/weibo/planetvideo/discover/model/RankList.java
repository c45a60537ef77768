/*
 * One page of ranking cards together with a page number, an int rank cursor and a long next
 * cursor.
 */
package com.weibo.planetvideo.discover.model;

import com.weibo.planetvideo.framework.base.BaseType;
import com.weibo.planetvideo.framework.model.CardItem;

import java.util.ArrayList;
import java.util.List;

public class RankList extends BaseType {

    public List<CardItem> data = new ArrayList<>();

    public int page;
    public int rank_cursor;
    public long next_cursor;
}
