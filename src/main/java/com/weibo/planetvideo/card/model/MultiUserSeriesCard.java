package com.weibo.planetvideo.card.model;

import com.weibo.planetvideo.card.model.style.BaseMultiItemStyle;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;

import java.util.List;

/**
 * 多个用户系列卡片
 */

public class MultiUserSeriesCard extends BaseCard<List<UserInfo>, BaseMultiItemStyle> {
}
