/*
 * Decides whether statistics are recorded and keeps the decision with the numbers used to reach
 * it. update stores the result of computeSampling, which first reads the core's CoreInfo strategy.
 * getDoCallStatistic returns -1 until update has run, and toString dumps all fields for debugging.
 */
package com.sina.wbs.impl;

import android.text.TextUtils;

import com.sina.wbs.CoreInfo;
import com.sina.wbs.SdkCore;

public class SamplingState {
	public int getDoCallStatistic() {
		// -1，尚未计算
		// 0，不统计
		// 1，需统计
		// 2，未配置采样率
		return doCallStatistic;
	}
	public void update(long usingLong, String sampling) {
		this.doCallStatistic = computeSampling(usingLong, sampling);
	}
	private int doCallStatistic = -1;
	private long maxNum;
	private long checkValue;
	private long checkMax;
	private long usingLong;
	private String sampling;
	private int computeSampling(long usingLong, String sampling) {
		this.usingLong = usingLong;
		this.sampling = sampling;
		CoreInfo initializer = SdkCore.getInstance().getConfig();
		if (null == initializer)
			return 0;
		// 策略 1 不统计，策略 2 全部统计，其余按采样率计算
		if (initializer.statisticStrategy == 1)
			return 0;
		if (initializer.statisticStrategy == 2)
			return 1;
		// These early returns leave maxNum, checkValue and checkMax from any earlier run, so
		// toString may show stale numbers. Otherwise sampling must parse as a double, or
		// Double.valueOf throws.
		if (TextUtils.isEmpty(sampling) || "NaN".equals(sampling))
			return 2;
		double samplingNum = Double.valueOf(sampling);
		if (samplingNum == 0)
			return 0;
		maxNum = 10000;
		// Compares the id's last four digits with sampling times 10000. For example, usingLong
		// 123456 with "0.5" gives checkValue 3456 and checkMax 5000, so 1. A negative usingLong
		// leaves a negative remainder and gives 0.
		checkValue = usingLong % maxNum;
		checkMax = (long)(maxNum * samplingNum);
		if (checkValue >= 0 && checkValue < checkMax)
			return 1;
		return 0;
	}
	@Override
	public String toString() {
		return "-doCallStatistic:" + doCallStatistic + "\n"
				+ "-maxNum:" + maxNum + "\n"
				+ "-checkValue:" + checkValue + "\n"
				+ "-checkMax:" + checkMax + "\n"
				+ "-usingLong:" + usingLong + "\n"
				+ "-sampling:" + sampling + "\n";
	}
}
