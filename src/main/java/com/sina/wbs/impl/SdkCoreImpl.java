/*
 * Concrete core behind SdkCore: it holds the current CoreInfo, the service registry, lifecycle
 * dispatch and the active core type. init must run first to set the application, the context
 * provider and the storage service. setConfig then stores a config, adjusts the core type through
 * checkConfigUpdate and re-initializes any loaded yttrium provider. resolveCoreType derives the
 * engine state, and getDataCache packages that state with config and user details into an SdkInfo
 * snapshot.
 */
package com.sina.wbs.impl;

import android.app.Application;
import android.text.TextUtils;

import com.sina.wbs.ContextProvider;
import com.sina.wbs.CoreInfo;
import com.sina.wbs.SdkCore;
import com.sina.wbs.SdkInfo;
import com.sina.wbs.api.ClassResolver;
import com.sina.wbs.api.ExtendedServiceRegistry;
import com.sina.wbs.api.LifecycleListener;
import com.sina.wbs.api.RuntimeInfo;
import com.sina.wbs.api.SdkUser;
import com.sina.wbs.api.StatisticListener;
import com.sina.wbs.api.WebViewProviders;
import com.sina.wbs.common.statistic.ListenerProvider;
import com.sina.wbs.common.storage.StorageManager;
import com.sina.wbs.storage.ConfigProvider;
import com.sina.wbs.storage.balance.debug.DebugInfo;
import com.sina.wbs.download.config.DownloadPaths;
import com.sina.wbs.download.config.VersionInfo;
import com.sina.wbs.utils.Logger;
import com.sina.wbs.webkit.CookieManager;
import com.sina.wbs.webkit.WebkitFactory;
import com.sina.wbs.webkit.ifs.IWebViewFactoryProvider;
import com.sina.wbs.webkit.staticfunction.YttriumStatic;
import com.sina.wbs.yttrium.SdkStateDispatcher;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkCoreImpl implements com.sina.wbs.api.ISdkCore {

    /**
     * Current core type reported by getCoreVersion; only setCoreType changes it, and listeners
     * hear about it only when the value actually differs.
     */
    private AtomicInteger coreType = new AtomicInteger(0);
    private WebViewProviders webViewProviders = new ProviderLoaderImpl();
    private SdkUser sdkUser;
    private ClassResolver classResolver;
    private CoreInfo config = new CoreInfo.Builder().build();

    /**
     * Record the config coreType.
     */
    private int configCoreType = -1;

    private SdkStateDispatcher stateDispatcher = new SdkStateDispatcher();
    private StatisticReporter statisticReporter = new StatisticReporter();
    private SamplingInfoImpl samplingInfo = new SamplingInfoImpl();
    private LifecycleHandler lifecycleHandler = new LifecycleHandler();
    private ExtendedServiceRegistry registry;
    private ConfigProvider configProvider;
    private DownloadPaths downloadPaths;
    private boolean initialized;
    private Application application;
    private ContextProvider contextProvider;

    /**
     * Hands in the application the SDK runs in. No downloaded engine is known until a class
     * resolver, download paths and config provider are handed in, so the platform engine serves.
     */
    public synchronized void init(final Application app) {
        application = app;
        // Returns the Application captured at init, so getContextProvider stays null until init
        // has run.
        contextProvider = new ContextProvider() {
            @Override
            public android.content.Context getContext() {
                return app;
            }
        };
        ((ServiceRegistryImpl) getCallbacks()).register(StorageManager.class, new StorageManagerImpl(app));
        initialized = true;
        CookieManager.checkInitStateListener();
        YttriumStatic.getInstance().initStateListener();
        updateYttriumConfig();
    }

    @Override
    public ExtendedServiceRegistry getCallbacks() {
        // Created lazily and only ever as ServiceRegistryImpl, which is what lets init cast the
        // result to call register.
        if (registry == null) {
            registry = new ServiceRegistryImpl();
        }
        return registry;
    }

    @Override
    public RuntimeInfo getRuntimeInfo() {
        return samplingInfo;
    }

    @Override
    public synchronized int getCoreVersion() {
        return coreType.get();
    }

    /**
     * Set core type
     * @param newCoreType new core type
     */
    private synchronized void setCoreType(int newCoreType) {
        // Compares before setting, so notifyCoreChanged fires once per real change: setting 2
        // twice notifies only the first time. Listeners are notified while this instance's lock is
        // held.
        boolean changed = coreType.get() != newCoreType;
        coreType.set(newCoreType);
        if (changed) {
            stateDispatcher.notifyCoreChanged(newCoreType);
        }
    }

    @Override
    public ClassResolver getClassResolver() {
        return classResolver;
    }

    @Override
    public WebViewProviders getProviders() {
        return webViewProviders;
    }

    @Override
    public SdkUser getSdkUserInfo() {
        return sdkUser;
    }

    @Override
    public synchronized CoreInfo getConfig() {
        return config;
    }

    @Override
    public synchronized void setConfig(CoreInfo value) {
        if (value != null) {
            // checkConfigUpdate runs after config is assigned, so resolveCoreType reads the new
            // config, and before configCoreType is overwritten below, because it compares the new
            // loadCoreType with the previous one.
            config = value;
            checkConfigUpdate(value.loadCoreType);
        } else {
            // A null config resets to defaults and skips checkConfigUpdate, so the core type is
            // left as it was.
            config = new CoreInfo.Builder().build();
        }
        configCoreType = config.loadCoreType;
        updateYttriumConfig();
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        stateDispatcher.addListener(listener);
    }

    @Override
    public StatisticListener getStatisticHost() {
        final ListenerProvider provider =
                getCallbacks().getService(ListenerProvider.class);
        return provider != null ? provider.getListener() : null;
    }

    @Override
    public ContextProvider getContextProvider() {
        return contextProvider;
    }

    @Override
    public SdkInfo getDataCache() {
        final SdkInfo.Builder builder = new SdkInfo.Builder();
        // Recomputed on every call, so each snapshot reflects the state at that moment.
        builder.yttriumState(resolveCoreType());
        final DownloadPaths paths = downloadPaths;
        if (paths != null) {
            File apkDir = paths.getApkDir();
            // The apk path is recorded only for a directory that exists, and this is what
            // SdkInfo.hasYttriumApk later tests.
            if (apkDir != null && apkDir.exists()) {
                builder.yttriumApkPath(apkDir.getPath());
            }
            builder.dexDir(paths.getApkFile()).dexFiles(paths.getApkFiles())
                    .soDir(paths.getTempFile()).soFiles(paths.getOldFiles());
        }

        SdkUser sdkUser = getSdkUserInfo();
        if (sdkUser != null) {
            builder.userInfo(sdkUser.getUserName());
        }
        ConfigProvider provider = configProvider;
        if (provider != null) {
            // The backup VersionInfo feeds both the remote config text and the download-balancing
            // description; the current VersionInfo becomes the local config text.
            VersionInfo info = provider.getConfigInfoBackup();
            if (info != null) {
                builder.remoteConfigInfo(info.toString());
                builder.downloadBalancingInfo(DebugInfo.describe(sdkUser, info));
            }
            info = provider.getConfigInfo();
            if (info != null) {
                builder.localConfigInfo(info.toString());
            }
            String configKey = provider.getConfigKey();
            if (!TextUtils.isEmpty(configKey)) {
                builder.apkSourceInfo(configKey);
            }
        }
        SamplingState state = statisticReporter.getSamplingState();
        if (state != null) {
            builder.statisticSamplingInfo(state.toString());
        }
        return builder.build();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Get core type
     * @return core type
     */
    public int resolveCoreType() {
        CoreInfo info = getConfig();
        // loadCoreType 1 forces 0 regardless of what has been downloaded, and a null config is
        // treated the same way.
        if (info == null || info.loadCoreType == 1) {
            return 0;
        }
        if (downloadPaths == null || downloadPaths.getApkDir() == null ||
                TextUtils.isEmpty(downloadPaths.getApkDir().getPath())) {
            return 0;
        }
        // The checks run in priority order: a loaded yttrium factory provider gives 2, then
        // dispatcher level 4 gives 1. Example: with loadCoreType 0, an apk dir set, no provider
        // yet and level 4, the result is 1; with a provider present it is 2 whatever the level.
        if (WebkitFactory.getInstance().getYttriumWebViewFactoryProvider() != null) {
            return 2;
        }
        if (stateDispatcher.getStateLevel() == 4) {
            return 1;
        }
        return 0;
    }

    /**
     * Adjusts the current core type when a config with a new loadCoreType is set.
     */
    private void checkConfigUpdate(int newConfig) {
        if (webViewProviders == null) {
            return;
        }
        // Example: setting loadCoreType 1 while the type is 2 sets 0 and notifies listeners with
        // 0.
        if (newConfig == 1) {
            setCoreType(0);
        } else {
            // A hot switch to the downloaded engine happens only when the previous config forced
            // the platform engine (1), the new one is 0 and the current type is still 0. Example:
            // previous 1, new 0 and resolveCoreType 2 set the type to 1. Any other combination
            // only logs.
            if (configCoreType == 1 && newConfig == 0 && coreType.get() == 0) {
                if (resolveCoreType() >= 1) {
                    setCoreType(1);
                } else {
                    Logger.error("Unable to hot update from sys to yttrium using config set");
                }
            } else {
                Logger.debug("checkSetConfigUpdateCoreType do regular process.");
            }
        }
    }

    /**
     * Re-initializes the loaded yttrium provider with the current SDK info.
     */
    private void updateYttriumConfig() {
        if (application == null || resolveCoreType() != 2) {
            Logger.debug("Not initialized, no need to update yttrium Config");
        }
        // Only a yttrium provider already held by WebkitFactory is re-initialized; with none there
        // is nothing to update.
        IWebViewFactoryProvider provider =
                WebkitFactory.getInstance().getYttriumWebViewFactoryProvider();
        if (provider == null) {
            Logger.debug("provider null");
            return;
        }
        final SdkCore core = SdkCore.getInstance();
        // Goes through the SdkCore facade, so the snapshot comes from whichever core is bound
        // there.
        final SdkInfo info = core.getDataCache();
        if (info != null && info.hasYttriumApk()) {
            provider.initialize(application, info);
            return;
        }
        Logger.debug("invalid SDKInfo");
    }
}
