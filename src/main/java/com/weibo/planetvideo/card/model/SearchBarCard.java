package com.weibo.planetvideo.card.model;

import com.weibo.planetvideo.card.model.data.SearchBarData;
import com.weibo.planetvideo.card.model.style.BaseCardStyle;

/**
 * 搜索条
 */

public class SearchBarCard extends BaseCard<SearchBarData, BaseCardStyle> {
}
