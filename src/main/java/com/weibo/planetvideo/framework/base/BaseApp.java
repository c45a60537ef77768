/*
 * Abstract Application that boots the framework in a fixed order. On Android 9 and later it first
 * gives each non-main process its own WebView data directory. It then stores the static app
 * reference and registers the common service providers, then the subclass's providers, in
 * ServiceContainer. Next it attaches AppCore, which starts analytics, and sets up Bugly crash
 * reporting from the app config. doInit runs last. The same object also serves as the AppProvider
 * for code that has no activity at hand.
 */
package com.weibo.planetvideo.framework.base;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tencent.bugly.crashreport.CrashReport;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.common.module.CoreServiceModule;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.ProcessUtils;

import java.util.List;

/**
 * 应用的基类
 *
 */

public abstract class BaseApp extends Application implements AppProvider {
    private static boolean isDebug = false;
    private static BaseApp app;//application

    //是否有调试接口
    public static boolean isDebug() {
        return isDebug;
    }

    public static BaseApp getApp() {
        return app;
    }
    //应用状态
    private static AppCore appCore;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because the WebView data directory suffix must be set before any WebView is
        // created in this process.
        configWebViewCacheDirWithAndroidP(this);
        app = this;
        isDebug = false; //调试模式
        AppHelper.init(app); //应用助手初始化
        // Services are registered before attach and initBugly, because both look services up and
        // would otherwise get null.
        initService();//初始化系统配置的服务
        appCore = AppCore.getInstance();//获取应用核心
        appCore.attach(this);
        initBugly();//初始化奔溃日志收集与上传
        doInit();
    }

    protected void initService() {
        ServiceRegistry commonServices = getCommonServiceRegistry();
        if (commonServices != null) {
            List<SingletonProvider> services = commonServices.getServices();
            if (services != null && services.size() > 0) {
                for (SingletonProvider provider : services) {
                    ServiceContainer.getInstance().register(provider.getType(), provider);
                }
            }
        }
        // Subclass providers are registered after the common ones, so for a type both lists
        // contain, the subclass provider replaces the common one in the container's map.
        ServiceRegistry serviceRegistry = getSelfServiceRegistry();
        if (serviceRegistry != null) {
            List<SingletonProvider> services = serviceRegistry.getServices();
            if (services != null && services.size() > 0) {
                for (SingletonProvider provider : services) {
                    ServiceContainer.getInstance().register(provider.getType(), provider);
                }
            }
        }
        // Creates every provider whose isReady is true; SingletonProvider returns false unless it
        // is overridden, so those providers stay lazy until their first lookup.
        ServiceContainer.getInstance().startEagerServices();
    }


    protected ServiceRegistry getCommonServiceRegistry() {
        return new CoreServiceModule();

    }

    @Override
    public AppCore getAppCore() {
        return appCore;
    }

    @Override
    public Context getSourceContext() {
        // Returns the static reference set in onCreate, which is this same object once onCreate
        // has run and null before it.
        return BaseApp.getApp();
    }

    /**
     * 获取服务
     */
    @Override
    public <T> T getAppService(Class<T> serviceType) {
        return getAppCore().getService(serviceType);
    }

    /**
     * 获取应用上下文
     */
    public static AppProvider getAppContext() {
        return BaseApp.getApp();
    }


    /**
     * 抽象方法
     * 应用服务
     */
    protected abstract ServiceRegistry getSelfServiceRegistry();

    private void initBugly() {
        CrashReport.setIsDevelopmentDevice(this, isDebug);

        String currentProcessName = ProcessUtils.getProcessName(android.os.Process.myPid());//进程名
        // 设置上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);//奔溃策略
        ConfigRegistry configRegistry = AppCore.getInstance().getService(ConfigRegistry.class);
        AppConfig config = (AppConfig) configRegistry.getConfig(0);
        // The channel comes from the config at index 0. A null config or an empty wm falls back to
        // "debug" or "release" according to isDebug, which onCreate sets to false.
        String channel = config != null ? config.getWm() : "";

        if (TextUtils.isEmpty(channel)) {
            channel = isDebug ? "debug" : "release";
        }

        strategy.setAppChannel(channel);

        // 10000 ms, so reporting waits ten seconds after start.
        strategy.setAppReportDelay(10000L);
        // Only the main process uploads reports, recognised by its name equalling the package
        // name; an unknown process name also uploads.
        strategy.setUploadProcess(currentProcessName == null ||
                currentProcessName.equals(getPackageName()));

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", isDebug, strategy);//初始化奔溃日志收集

    }


    /**
     * Called last in onCreate, after services, AppCore and crash reporting are ready.
     */
    protected abstract void doInit();


    public void configWebViewCacheDirWithAndroidP(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = ProcessUtils.getDataDirSuffix(context);
            // Android 9 forbids several processes sharing one WebView data directory, so only the
            // main process keeps the default directory.
            boolean ismain = ProcessUtils.isMainProcess(context);

            // 非主进程使用单独的WebView数据目录
            if(!ismain) WebView.setDataDirectorySuffix(processName);
             }
    }
}
