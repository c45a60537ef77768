package com.weibo.planetvideo.card.model;

import com.weibo.planetvideo.card.model.data.FeedTitle;
import com.weibo.planetvideo.card.model.style.BaseCardStyle;

/**
 * feed 卡片标题
 */

public class FeedTitleCard extends BaseCard<FeedTitle, BaseCardStyle> {
}
