/*
 * Static shortcuts over the ABService registered in AppCore, which is looked up once when this
 * class loads.
 */
package com.weibo.planetvideo.framework.abtest;

import com.weibo.planetvideo.framework.base.AppCore;

public class ABFacade {

	private static ABService service = AppCore.getInstance().getService(ABService.class);

	public static boolean isEnabled(String key) {
		return service.isEnabled(key);
	}

	public static String getValue(String key) {
		return service.get(key);
	}

	public static void setEnabled(String key, boolean value) {
		// Stores "TRUE" or "FALSE", which isEnabled matches, then saves the overrides right away.
		service.put(key, ("" + value).toUpperCase());
		service.save();
	}
}
