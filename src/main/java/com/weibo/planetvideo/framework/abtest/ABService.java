/*
 * The same operations as ABEngine, exposed as an app service that the implementation routes to a
 * per-user engine.
 */
package com.weibo.planetvideo.framework.abtest;

import java.util.Map;

public interface ABService {
	boolean isEnabled(String key);
	String get(String key);

	void put(String key, String value);

	void save();

	void updateVersion(long version);

	Map<String, String> getAll();

	/**
	 * 清空debug配置
	 */
	void clearOverrides();
}
