/*
 * Single accessor that supplies a StatisticListener instance.
 */
package com.sina.wbs.common.statistic;

import com.sina.wbs.api.StatisticListener;

/**
 * 提供统计回调实例
 */
public interface ListenerProvider {
	StatisticListener getListener();
}
