package com.weibo.planetvideo.card.model;

import com.weibo.planetvideo.card.model.data.MultiEntranceInfoData;
import com.weibo.planetvideo.card.model.style.BaseMultiItemStyle;

import java.util.List;

/**
 * 多入口按钮组模块
 */

public class MultiEntranceInfoCard extends BaseCard<List<MultiEntranceInfoData>, BaseMultiItemStyle> {
}
