package com.weibo.planetvideo.card.model;

import com.weibo.planetvideo.card.model.style.CommonUserCardStyle;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;

/**
 * 公用的用户卡片model
 */

public class CommonUserCard extends BaseCard<UserInfo, CommonUserCardStyle> {
}
