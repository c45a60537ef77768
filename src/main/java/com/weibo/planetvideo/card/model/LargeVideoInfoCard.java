package com.weibo.planetvideo.card.model;

import com.weibo.planetvideo.card.model.style.LargeVideoInfoCardStyle;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;

/**
 * 视频卡片
 */

public class LargeVideoInfoCard extends BaseCard<VideoInfo, LargeVideoInfoCardStyle> {

}
