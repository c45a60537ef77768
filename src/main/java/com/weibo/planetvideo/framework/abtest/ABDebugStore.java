/*
 * Holds override values for the "ab_mode_debug" mode. put only changes the in-memory map; persist
 * writes the whole map as JSON through the inherited background save.
 */
package com.weibo.planetvideo.framework.abtest;

import android.content.Context;

import com.weibo.planetvideo.framework.utils.JsonUtils;
import com.weibo.planetvideo.framework.utils.ThreadUtils;

import java.util.HashMap;

public class ABDebugStore extends ABStore {

	public ABDebugStore(String uid, Context context) {
		super(uid, context, "ab_mode_debug");
	}

	public void put(String key, String value) {
		if (configMap == null)
			return;

		configMap.put(key, value);
	}

	public void persist() {
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String json = JsonUtils.toJson(configMap);
				saveAsync(json);
			}
		});
	}

	public void clear() {
		// Only the in-memory map is replaced; the stored JSON keeps the old overrides until
		// persist runs again.
		configMap = new HashMap<String, String>();
	}
}
