/*
 * Process-wide facade that forwards each ISdkCore call to a core bound through setCore, which
 * WbsManager does in its constructor with an SdkCoreImpl. Until a core is bound, most queries
 * return null, 0 or false, and setConfig and addLifecycleListener are dropped. In that state
 * getProviders and getConfig hand out locally cached fallbacks, while getCallbacks and
 * getContextProvider fail through checkCore. The two version getters read application meta-data
 * independently of the bound core and share one cached Bundle.
 */
package com.sina.wbs;

import android.app.Application;
import android.os.Bundle;

import com.sina.wbs.api.ClassResolver;
import com.sina.wbs.api.ExtendedServiceRegistry;
import com.sina.wbs.api.LifecycleListener;
import com.sina.wbs.api.RuntimeInfo;
import com.sina.wbs.api.SdkUser;
import com.sina.wbs.api.StatisticListener;
import com.sina.wbs.api.WebViewProviders;
import com.sina.wbs.impl.ProviderLoaderImpl;
import com.sina.wbs.utils.AppContextHolder;
import com.sina.wbs.utils.MetaDataUtils;
import com.sina.wbs.utils.Preconditions;

public class SdkCore implements com.sina.wbs.api.ISdkCore {
    private static SdkCore instance;

    private SdkCore() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    /**
     * Bind sdk core.
     *
     * @param core the core
     */
    public void setCore(com.sina.wbs.api.ISdkCore core) {
        Preconditions.checkNotNull(core, "Core mustn't be null ");
        // A later call replaces the bound core, and every forwarding method then switches to the
        // new one.
        this.core = core;
    }

    private com.sina.wbs.api.ISdkCore core;

    @Override
    public ExtendedServiceRegistry getCallbacks() {
        checkCore();
        return core.getCallbacks();
    }

    @Override
    public RuntimeInfo getRuntimeInfo() {
        return core == null ? null : core.getRuntimeInfo();
    }

    @Override
    public int getCoreVersion() {
        return core == null ? 0 : core.getCoreVersion();
    }

    @Override
    public ClassResolver getClassResolver() {
        return core == null ? null : core.getClassResolver();
    }

    private WebViewProviders providers;

    @Override
    public WebViewProviders getProviders() {
        // With no core bound, one ProviderLoaderImpl is created and cached here; it asks
        // getClassResolver, which returns null in that state, so its yttrium getters return null
        // until a core is bound.
        return core == null ? (providers == null ? (providers = new ProviderLoaderImpl()) : providers)
                : core.getProviders();
    }

    @Override
    public SdkUser getSdkUserInfo() {
        return core == null ? null : core.getSdkUserInfo();
    }

    private CoreInfo config;

    @Override
    public CoreInfo getConfig() {
        // With no core bound, a default-built CoreInfo is cached and returned; it is not handed to
        // a core bound later, which keeps its own config.
        return core == null ? (config == null ? config = new CoreInfo.Builder().build() : config) : core.getConfig();
    }

    @Override
    public void setConfig(CoreInfo config) {
        // Dropped rather than stored while unbound, so a config set before binding is lost and the
        // cached fallback in getConfig stays unchanged.
        if (core == null) {
            return;
        }
        core.setConfig(config);
    }

    @Override
    public StatisticListener getStatisticHost() {
        return core == null ? null : core.getStatisticHost();
    }

    @Override
    public ContextProvider getContextProvider() {
        checkCore();
        return core.getContextProvider();
    }

    @Override
    public SdkInfo getDataCache() {
        return core == null ? null : core.getDataCache();
    }

    @Override
    public boolean isInitialized() {
        return core == null ? false : core.isInitialized();
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        if (core == null) {
            return;
        }
        core.addLifecycleListener(listener);
    }

    private Bundle appBundle;

    /**
     * Get the wbs sdk version from the application meta-data.
     * @return version of wbs sdk
     */
    public String getWbsVersion() {
        // The application WbsManager.init handed to the SDK.
        Application application = AppContextHolder.getApplication();
        if (application == null) {
            return null;
        }
        // Meta-data is loaded once and reused; an empty Bundle counts as not loaded, so the lookup
        // is retried on the next call.
        if (appBundle == null || appBundle.size() == 0) {
            appBundle = MetaDataUtils.getMetaData(application);
        }
        if (appBundle == null) {
            return null;
        }
        // Bundle.getString returns null when the key is absent.
        return appBundle.getString("WBS_SDK_VERSION");
    }

    /**
     * Get the api version from the application meta-data.
     * @return version of api
     */
    public String getApiVersion() {
        // The application WbsManager.init handed to the SDK.
        Application application = AppContextHolder.getApplication();
        if (application == null) {
            return null;
        }
        // Shares appBundle with getWbsVersion, so whichever of the two runs first loads the
        // meta-data for both.
        if (appBundle == null || appBundle.size() == 0) {
            appBundle = MetaDataUtils.getMetaData(application);
        }
        if (appBundle == null) {
            return null;
        }
        return appBundle.getString("WBS_API_VERSION");
    }

    /**
     * Guards the two methods that have no fallback value; the other forwarding methods return null
     * or defaults instead.
     */
    private void checkCore() {
        Preconditions.checkNotNull(core, "SDKCore should be binded first");
    }
}
