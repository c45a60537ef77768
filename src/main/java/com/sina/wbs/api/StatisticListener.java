/*
 * Receives a statistic request's Bundle with its result or failure.
 */
package com.sina.wbs.api;

import android.os.Bundle;

/**
 * 统计回调接口
 */
public interface StatisticListener {
	
	void onSuccess(Bundle params, Bundle result);
	void onFailure(Bundle params, Throwable t);
}
