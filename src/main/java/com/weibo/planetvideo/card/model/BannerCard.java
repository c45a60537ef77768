package com.weibo.planetvideo.card.model;

import com.weibo.planetvideo.card.model.data.BannerItemInfo;
import com.weibo.planetvideo.card.model.style.BannerCardStyle;

import java.util.List;

/**
 * Banner卡片
 */

public class BannerCard extends BaseCard<List<BannerItemInfo>, BannerCardStyle> {

}
