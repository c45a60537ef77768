/*
 * Fans out statistic callbacks and tracks whether statistics should be recorded. onSuccess and
 * onFailure call the directly held listener if set, then each non-null StatisticListener found
 * through java.util.ServiceLoader, loaded on the first callback. checkPrepared caches user ids,
 * version and channel from SdkCore and seeds the SamplingState from the stored sampling
 * preference. The onFetched lifecycle callback later recomputes sampling from the runtime value
 * and passes the result to the core-change listener.
 */
package com.sina.wbs.impl;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.wbs.SdkCore;
import com.sina.wbs.api.LifecycleListener;
import com.sina.wbs.api.RuntimeInfo;
import com.sina.wbs.api.SdkUser;
import com.sina.wbs.api.StatisticListener;
import com.sina.wbs.common.statistic.StatisticListenerBase;
import com.sina.wbs.common.storage.StorageManager;
import com.sina.wbs.utils.Logger;

import java.util.ServiceLoader;

/**
 * 统计回调的分发，并按采样配置维护统计状态
 */
public class StatisticReporter implements StatisticListenerBase {
	@Override
	public void onSuccess(Bundle origin, Bundle bundleResult) {
		if (null != statisticListener)
			statisticListener.onSuccess(origin, bundleResult);
		// Loading waits until the first report; ServiceLoader caches the providers it
		// instantiates, so later reports reuse the same listener objects.
		loadServices();
		if (serviceListeners == null)
			return;
		try {
			for (StatisticListener listener : serviceListeners) {
				if (listener == null)
					continue;
				listener.onSuccess(origin, bundleResult);
			}
		} catch (Throwable t) {
			Logger.error(t);
		}
	}
	@Override
	public void onFailure(Bundle request, Throwable e) {
		if (null != statisticListener)
			statisticListener.onFailure(request, e);
		loadServices();
		if (serviceListeners == null)
			return;
		try {
			for (StatisticListener listener : serviceListeners) {
				if (listener == null)
					continue;
				listener.onFailure(request, e);
			}
		} catch (Throwable t) {
			Logger.error(t);
		}
	}
	private void loadServices() {
		if (serviceLoaded)
			return;
		// The flag is set before the attempt, so a failed or empty load is never retried and later
		// reports reach only the direct listener.
		serviceLoaded = true;
		try {
			serviceListeners = ServiceLoader.load(StatisticListener.class);
			if (serviceListeners == null)
				return;
			// Iterating here instantiates each provider so its class name can be logged; a
			// provider that fails to construct throws ServiceConfigurationError, caught below.
			for (StatisticListener listener : serviceListeners) {
				if (listener == null)
					continue;
				Logger.debug("Find service loader IStatistic:" + listener.getClass().getCanonicalName());
			}
		} catch (Throwable t) {
			Logger.error(t);
		}
	}
	public SamplingState getSamplingState() {
		return samplingState;
	}
	/**
	 * Returns "VALID" only when the core is initialized and user info exists, otherwise a reason
	 * string with nothing cached. Each cached field is filled only while still empty or
	 * LONG_ERROR, so the first successful call fixes them.
	 */
	public String checkPrepared() {
		if (!SdkCore.getInstance().isInitialized())
			return "SDKCore has not init, should not record";
		SdkUser sdkUser = SdkCore.getInstance().getSdkUserInfo();
		if (null == sdkUser)
			return "SDKUser has not initialized, should not record";
		if (TextUtils.isEmpty(uuid))
			uuid = sdkUser.getSampling();
		if (LONG_ERROR == sessionLong)
			sessionLong = sdkUser.getSessionLong();
		if (LONG_ERROR == userLong)
			userLong = sdkUser.getUserLong();
		// Only the first ready call seeds sampling from the preference stored under
		// "statisticSampling"; after that the state changes only through update calls such as the
		// one in onFetched.
		if (samplingState.getDoCallStatistic() == -1) {
			samplingState.update(sessionLong, readSamplingConfig());
		}
		if (TextUtils.isEmpty(appKey)) {
			appKey = SdkCore.getInstance().getWbsVersion();
		}
		RuntimeInfo runtimeInfo = SdkCore.getInstance().getRuntimeInfo();
		if (null != runtimeInfo && TextUtils.isEmpty(channel)) {
			channel = runtimeInfo.getRuntimeTag();
		}
		return "VALID";
	}
	private String readSamplingConfig() {
		return preferences().getString("statisticSampling", null);
	}
	private static SharedPreferences preferences() {
		return SdkCore.getInstance().getCallbacks().getService(StorageManager.class).createSharedPreferences("YTTRIUM_CONFIG");
	}
	/**
	 * Needs checkPrepared to pass so sessionLong is loaded before it feeds sampling. Here the
	 * sampling comes from RuntimeInfo rather than the stored preference. The resulting 0, 1 or 2
	 * goes to coreChangeListener when one is set.
	 */
	private LifecycleListener lifecycleListener = new CoreListenerAdapter() {
		@Override
		public void onFetched() {
			String checkResult = checkPrepared();
			if (!"VALID".equals(checkResult)) {
				Logger.error("checkPrepared failed when onFetched:" + checkResult);
				return;
			}
			String sampling = currentSampling();
			Logger.debug("onConfigured find sessionLong:" + sessionLong
					+ " currentSampling:" + sampling);
			samplingState.update(sessionLong, sampling);
			int doCallStatistic = samplingState.getDoCallStatistic();
			if (null != coreChangeListener)
				coreChangeListener.onCoreChanged(doCallStatistic);
		}
	};
	private String currentSampling() {
		RuntimeInfo runtimeInfo = SdkCore.getInstance().getRuntimeInfo();
		if (null == runtimeInfo) {
			Logger.error("Find runtime info null");
			return null;
		}
		double s = runtimeInfo.getRuntimeValue();
		// When the strategy does not override it, a NaN value becomes "0", which SamplingState
		// maps to no statistics. A null return makes it report 2, not configured. For example,
		// 0.25 becomes "0.25".
		return Double.isNaN(s) ? "0" : String.valueOf(s);
	}
	/**
	 * Sentinel for an id not read yet; a real id equal to Long.MIN_VALUE is re-read on each
	 * checkPrepared.
	 */
	private static final long LONG_ERROR = Long.MIN_VALUE;
	private StatisticListener statisticListener;
	private ServiceLoader<StatisticListener> serviceListeners;
	private boolean serviceLoaded;
	private String uuid;
	private long sessionLong = LONG_ERROR;
	private long userLong = LONG_ERROR;
	private String appKey;
	private String channel;
	private CoreChangeListener coreChangeListener;
	private SamplingState samplingState = new SamplingState();
}
