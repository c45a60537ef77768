package com.weibo.planetvideo.card.model;

import com.weibo.planetvideo.card.model.style.SingleVideoInfoCardStyle;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;

/**
 * 单个视频的列表样式
 */

public class SingleVideoInfoCard extends BaseCard<VideoInfo, SingleVideoInfoCardStyle> {

}
