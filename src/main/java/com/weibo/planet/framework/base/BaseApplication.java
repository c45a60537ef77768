/*
 * Base Application whose onCreate stores itself in a static field, builds the static ApolloCore,
 * initializes ClickUtils, registers services and finally records whether the build is debuggable.
 * Subclasses supply two service registries, common and app-specific. initService registers each
 * provider with ServiceManager under its service class and then calls initServices once for all of
 * them. The static getters read the fields set here, so they return null before onCreate has run.
 */
package com.weibo.planet.framework.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.Fragment;

import com.weibo.planet.framework.utils.ClickUtils;

import java.util.List;

/**
 * 应用的baseApplication
 */
abstract public class BaseApplication extends MultiDexApplication implements IApolloApplication {

    private static boolean isDebug;
    private static Application context;
    private static ApolloCore apolloCore;

    public static float screenBrightness;

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * @return 整个ApolloApplication生命周期中非主题Context
     */
    public static Application getContext() {
        return context;
    }

    /**
     * static 方法不能引用抽象方法
     *
     * @return ApolloCore
     */
    public static ApolloCore getSysCore() {
        return apolloCore;
    }

    public static void watchActivity(Context context) {
        ((BaseApplication) context.getApplicationContext()).watchInner(context, context);
    }

    public static void watchFragment(Fragment fragment) {
        ((BaseApplication) fragment.getContext().getApplicationContext()).watchInner(context, fragment);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because ApolloCore and ClickUtils.init on the next lines receive it.
        context = this;
        apolloCore = new ApolloCore(this, context);

        ClickUtils.init(context);
        initService();
        try {
            // Runs after initService, so isDebug() is still false while services initialize; if
            // reading the flags throws, it stays false.
            isDebug = (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
    }

    /**
     * Common providers are registered before app-specific ones, so for a class in both the
     * app-specific provider comes last. A null registry or an empty list is skipped, and
     * initServices runs even when nothing was registered.
     */
    protected void initService() {
        ServiceRegistry commonServiceRegistry = getCommonServiceRegistry();
        if (commonServiceRegistry != null) {
            List<ServiceProvider> providers = commonServiceRegistry.getProviders();
            if (providers != null && providers.size() > 0) {
                for (ServiceProvider provider : providers) {
                    ServiceManager.getInstance().register(provider.getServiceClass(), provider);
                }
            }
        }
        ServiceRegistry selfServiceRegistry = getSelfServiceRegistry();
        if (selfServiceRegistry != null) {
            List<ServiceProvider> providers = selfServiceRegistry.getProviders();
            if (providers != null && providers.size() > 0) {
                for (ServiceProvider provider : providers) {
                    ServiceManager.getInstance().register(provider.getServiceClass(), provider);
                }
            }
        }
        ServiceManager.getInstance().initServices();

    }

    protected abstract ServiceRegistry getCommonServiceRegistry();

    protected abstract ServiceRegistry getSelfServiceRegistry();

    /**
     * Returns a new ApolloCore on every call, whereas getSysCore returns the single one built in
     * onCreate.
     */
    @Override
    public ApolloCore getApolloCore() {
        return new ApolloCore(this, this);
    }

    @Override
    public Context getSourceContext() {
        return getContext();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAppService(Class<T> cls) {
        // Rejects with a RuntimeException any class that ApolloService is assignable to, such as
        // ApolloService.class itself or Object.class.
        if (cls.isAssignableFrom(ApolloService.class)) {
            throw new RuntimeException("无法获取该服务，需要设置 implement ApolloService Class");
        }
        return (T) ServiceManager.getInstance().getService(cls);
    }

    /**
     * Empty here; watchActivity and watchFragment both end in this call, so a subclass override
     * decides what watching does.
     */
    protected void watchInner(Context context, Object watch) {
    }
}
