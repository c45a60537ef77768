/*
 * One page of category results: CategoryListPresenter adds each card's data, requests page + 1
 * next, and may use category_name as the title.
 */
package com.weibo.planetvideo.discover.model;

import com.weibo.planetvideo.framework.model.CardItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryList {

    public List<CardItem> data = new ArrayList<>();
    public int page;
    public String category_name;
}
