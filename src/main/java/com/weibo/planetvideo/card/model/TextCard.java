package com.weibo.planetvideo.card.model;

import com.weibo.planetvideo.card.model.data.TextCardData;
import com.weibo.planetvideo.card.model.style.BaseCardStyle;

/**
 * 文字卡片
 */

public class TextCard extends BaseCard<TextCardData, BaseCardStyle> {
}
