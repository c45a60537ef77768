package com.weibo.planetvideo.card.model;

import com.weibo.planetvideo.card.model.data.TitleWithButtonData;
import com.weibo.planetvideo.card.model.style.BaseCardStyle;

/**
 * 标题带按钮
 */

public class TitleWithButtonCard extends BaseCard<TitleWithButtonData, BaseCardStyle> {
}
