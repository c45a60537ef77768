package com.weibo.planetvideo.card.model;

import com.weibo.planetvideo.card.model.data.VideoListData;
import com.weibo.planetvideo.card.model.style.BaseMultiItemStyle;

/**
 * 两列视频卡片
 */

public class DoubleVideoInfoCard extends BaseCard<VideoListData, BaseMultiItemStyle> {
}
