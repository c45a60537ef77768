/*
 * Per-user A/B configuration contract: reads, debug overrides, saving, a version-driven refresh
 * and a snapshot of values.
 */
package com.weibo.planetvideo.framework.abtest;

import java.util.Map;

public interface ABEngine {
	boolean isEnabled(String key);

	String get(String key);

	void put(String key, String Value);

	void save();

	void updateVersion(long version);

	Map<String, String> getAll();

	/**
	 * 清空debug配置
	 */
	void clearOverrides();
}
