/*
 * Gathers the SDK core's accessors: configuration, service registry, class resolver, runtime info,
 * core version, context provider, WebView providers, cached SDK data, user info and statistics
 * host. It also lets callers register lifecycle listeners, check initialization and set the
 * CoreInfo.
 */
package com.sina.wbs.api;

import com.sina.wbs.ContextProvider;
import com.sina.wbs.CoreInfo;
import com.sina.wbs.SdkInfo;

public interface ISdkCore {
	CoreInfo getConfig();

	ExtendedServiceRegistry getCallbacks();

	ClassResolver getClassResolver();

	RuntimeInfo getRuntimeInfo();

	// 内核版本
	int getCoreVersion();

	ContextProvider getContextProvider();

	WebViewProviders getProviders();
	SdkInfo getDataCache();

	SdkUser getSdkUserInfo();

	StatisticListener getStatisticHost();

	void addLifecycleListener(LifecycleListener listener);

	/**
	 * 返回wbs内核是否初始化
	 */
	boolean isInitialized();

	void setConfig(CoreInfo initializer);
}
