/*
 * Builds a multi-line, dash-indented report for debugging download balancing. It combines the
 * config's balance flag and cycle length, the user's UUID and numeric id, the current day count,
 * and where the day and the user id fall in the cycle. Null inputs yield a short "Invalid ..."
 * message instead.
 */
package com.sina.wbs.storage.balance.debug;

import com.sina.wbs.api.SdkUser;
import com.sina.wbs.download.config.DownloadConfig;
import com.sina.wbs.download.config.VersionInfo;

/**
 * 下载均衡相关的调试信息
 */
public class DebugInfo {
	// 两者均为正数时返回 key 对 range 取余，否则返回 -1
	private static long indexOf(long key, long range) {
		if (key > 0 && range > 0)
			return key % range;
		return -1;
	}

	public static long currentDay() {
		// Whole days since the Unix epoch in UTC; integer division drops the partial day.
		return System.currentTimeMillis() / 1000 / 60 / 60 / 24;
	}

	public static String describe(SdkUser sdkUser, VersionInfo versionInfo) {
		if (null == sdkUser) {
			return "Invalid ISDKUser";
		}
		if (null == versionInfo) {
			return "Invalid ConfigInfo";
		}
		DownloadConfig configData = versionInfo.getConfigData();
		if (null == configData) {
			return "Invalid ConfigData";
		}
		// A cycleDays of 0 or less makes both indexes -1; for example, day 19000 in a 7-day cycle
		// gives index 2.
		long cycleDays = configData.downloadBalancingCycleDays;
		boolean doBalance = configData.doDownloadBalance;
		long cycleKey = sdkUser.getUserLong();
		String uuid = sdkUser.getUuid();
		long currentDay = DebugInfo.currentDay();
		return "-" + "ConfigData:" + "\n"
				+ "--doDownloadBalance:" + doBalance + "\n"
				+ "--downloadBalancingCycleDays:" + cycleDays + "\n"
				+ "-" + "SDKUser:" + "\n"
				+ "--UUID:" + uuid + "\n"
				+ "--userLong:" + cycleKey + "\n"
				+ "-" + "DayInfo:" + "\n"
				+ "--currentDay:" + currentDay + "\n"
				+ "--currentDayIndex:" + indexOf(currentDay, cycleDays) + "\n"
				+ "--currentUUIDIndex:" + indexOf(cycleKey, cycleDays) + "\n";
	}
}
