/*
 * Registers the core app services as a ServiceRegistry: getServices returns a list of
 * SingletonProvider entries, each keyed by a service interface class and overriding create() to
 * build the implementation. Nothing is constructed while the list is built; each implementation is
 * made only when its provider's create() runs, and at that point it reads the application from
 * BaseApp, so BaseApp must be set up by then. Some implementations receive BaseApp.getAppContext()
 * and others BaseApp.getApp().
 */
package com.weibo.planetvideo.framework.common.module;

import com.weibo.planetvideo.framework.abtest.ABService;
import com.weibo.planetvideo.framework.abtest.ABServiceImpl;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.AccountManagerImpl;
import com.weibo.planetvideo.framework.analytics.manager.AnalyticsManager;
import com.weibo.planetvideo.framework.analytics.manager.CompositeAnalyticsManager;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.ServiceRegistry;
import com.weibo.planetvideo.framework.base.SingletonProvider;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.ConfigRegistryImpl;
import com.weibo.planetvideo.framework.common.crypto.SecureStringProvider;
import com.weibo.planetvideo.framework.common.crypto.UtilitySoSecureStrings;
import com.weibo.planetvideo.framework.common.datebase.DatabaseFactory;
import com.weibo.planetvideo.framework.common.datebase.room.RoomDatabaseFactory;
import com.weibo.planetvideo.framework.common.download.DownloadListener2;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.RequestService;
import com.weibo.planetvideo.framework.common.storage.StorageManager;
import com.weibo.planetvideo.framework.common.storage.a.DiskStorageManager;

import java.util.ArrayList;

/**
 * <h1>CoreServiceModule</h1>
 * service set
 */

public class CoreServiceModule implements ServiceRegistry {
    @Override
    public ArrayList<SingletonProvider> getServices() {
        // A new list holding nine providers is built on every call.
        ArrayList<SingletonProvider> services = new ArrayList<>();
        // Config lookup; UmengUtils reads config 0 through this service and casts it to AppConfig.
        services.add(new SingletonProvider(ConfigRegistry.class) {
            @Override
            public Object create() {
                return new ConfigRegistryImpl(BaseApp.getAppContext());
            }
        });
        services.add(new SingletonProvider(IRequestService.class) {
            @Override
            public Object create() {
                return new RequestService(BaseApp.getAppContext());
            }
        });
        // DownloadManagerImpl.loadInfos obtains its download database through this factory.
        services.add(new SingletonProvider(DatabaseFactory.class) {
            @Override
            public Object create() {
                return new RoomDatabaseFactory(BaseApp.getApp());
            }
        });
        services.add(new SingletonProvider(StorageManager.class) {
            @Override
            public Object create() {
                return new DiskStorageManager(BaseApp.getApp());
            }
        });
        // DownloadManagerImpl is package-private, so it is created here in the same package and
        // exposed only as DownloadListener2.
        services.add(new SingletonProvider(DownloadListener2.class) {
            @Override
            public Object create() {
                return new DownloadManagerImpl();
            }
        });
        services.add(new SingletonProvider(SecureStringProvider.class) {
            @Override
            public Object create() {
                return new UtilitySoSecureStrings(BaseApp.getAppContext());
            }
        });
        services.add(new SingletonProvider(AccountManager.class) {
            @Override
            public Object create() {
                return new AccountManagerImpl(BaseApp.getAppContext());
            }
        });
        services.add(new SingletonProvider(ABService.class) {
            @Override
            public Object create() {
                return new ABServiceImpl(BaseApp.getAppContext());
            }
        });
        // Analytics is served by CompositeAnalyticsManager, built with the application object
        // rather than the application context.
        services.add(new SingletonProvider(AnalyticsManager.class) {
            @Override
            public Object create() {
                return new CompositeAnalyticsManager(BaseApp.getApp());
            }
        });
        return services;
    }
}
