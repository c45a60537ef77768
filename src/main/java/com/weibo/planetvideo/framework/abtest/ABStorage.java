/*
 * Saves and loads a user's A/B configuration as one JSON string in ABDbManager. The key joins uid
 * and mode with an underscore, for example "42_ab_mode_online".
 */
package com.weibo.planetvideo.framework.abtest;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.weibo.planetvideo.framework.ab.db.ABDbManager;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class ABStorage {

	public static Map<String, String> load(Context context, String uid, String mode) {
		// A missing context or uid, or a null parse result, gives an empty map, so load never
		// returns null.
		if (context == null || TextUtils.isEmpty(uid))
			return new HashMap<String, String>();
		String jsonStr = ABDbManager.getInstance().get(uid + "_" + mode);
		Map<String, String> map = (Map<String, String>) JsonUtils.fromJsonType(jsonStr, new TypeToken<Map<String, String>>() {
		}.getType());
		return map == null ? new HashMap<String, String>() : map;
	}

	public static boolean store(Context context, String uid, String mode, String content) {
		// Empty content is refused with false, so it never overwrites a saved entry.
		if (context == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(content)) {
			return false;
		}
		ABDbManager.getInstance().put(uid + "_" + mode, content);
		return true;
	}
}
