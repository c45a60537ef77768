/*
 * Keeps one shared Tencent SDK client, created from the application context, and passes QZone and
 * QQ share requests to it together with one shared listener that only logs completion,
 * cancellation or error.
 */
package com.weibo.planetvideo.utils.share.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.planetvideo.framework.utils.LogUtils;

public class QQSDKHelper {

	private Tencent tauthApi;

	private static QQSDKHelper instance;

	public IUiListener listener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			LogUtils.log("QQSDKHelper", "qq share complete");
		}

		@Override
		public void onCancel() {
			LogUtils.log("QQSDKHelper", "qq share cancel,");
		}

		@Override
		public void onError(UiError e) {
			LogUtils.log("QQSDKHelper", "qq share error," + e.b);
		}
	};

	private QQSDKHelper(Context context) {
		// The application context is used so the shared instance does not keep the caller's
		// activity alive.
		tauthApi = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; the context passed on
	 * later calls is ignored.
	 */
	public static synchronized QQSDKHelper getInstance(Context context) {
		if (instance == null) {
			instance = new QQSDKHelper(context);
		}
		return instance;
	}

	public void shareToQZone(Activity activity, Bundle params) {
		tauthApi.b(activity, params, listener);
	}

	public void shareToQQ(Activity activity, Bundle params) {
		tauthApi.a(activity, params, listener);
	}

	public enum QQShareType {

		IMG, IMG_TEXT
	}

}
