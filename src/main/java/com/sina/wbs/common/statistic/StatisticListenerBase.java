/*
 * Internal StatisticListener, plus a nested callback taking an int core-setup value.
 */
package com.sina.wbs.common.statistic;

import com.sina.wbs.api.StatisticListener;

/**
 * 内部使用的统计回调接口
 */
public interface StatisticListenerBase extends StatisticListener {
	public interface CoreChangeListener {
		void onCoreChanged(int coreSetup);
	}
}
