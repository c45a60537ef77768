package com.weibo.planetvideo.card.model;

import com.weibo.planetvideo.card.model.data.ButtonCardData;
import com.weibo.planetvideo.card.model.style.BaseCardStyle;

/**
 * 按钮卡片
 */

public class ButtonCard extends BaseCard<ButtonCardData, BaseCardStyle> {
}
