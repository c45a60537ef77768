package com.weibo.planetvideo.card.model;

import com.weibo.planetvideo.card.model.data.SeparatorLineData;
import com.weibo.planetvideo.card.model.style.BaseCardStyle;

/**
 * 分割线
 */

public class SeparatorLineCard extends BaseCard<SeparatorLineData, BaseCardStyle> {
}
