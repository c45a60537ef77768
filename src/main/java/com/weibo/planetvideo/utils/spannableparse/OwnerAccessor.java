/*
 * Gives spans the StatisticsContext of the text that holds them.
 */
package com.weibo.planetvideo.utils.spannableparse;

import com.weibo.planetvideo.framework.base.StatisticsContext;

/**
 * span持有一些上下文以便做一些根据当前context的判断
 * 避免在span内直接持有Context造成泄漏
 */
public interface OwnerAccessor {

    StatisticsContext getOwner();
}
