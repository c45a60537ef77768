package com.weibo.planetvideo.card.model;

import com.weibo.planetvideo.card.model.data.VideoListData;
import com.weibo.planetvideo.card.model.style.BaseMultiItemStyle;

/**
 * 带背景的横向视频列表卡片
 */

public class BgHorizontalVideoListCard extends BaseCard<VideoListData, BaseMultiItemStyle> {

}
