package com.weibo.planetvideo.card.model;

import com.weibo.planetvideo.card.model.data.FriendsLikeInfoData;
import com.weibo.planetvideo.card.model.style.LargeVideoInfoCardStyle;

/**
 * 视频卡片（好友也喜欢）
 */

public class FriendsLikeInfoCard extends BaseCard<FriendsLikeInfoData, LargeVideoInfoCardStyle> {

}
