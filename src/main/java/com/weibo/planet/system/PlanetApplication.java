/*
 * Application startup: after the base class runs, it configures the router with the app scheme,
 * one route manager, one global interceptor and a listener that reports each route to
 * TrackingHelper. It then installs BlockCanary in debug builds and initializes the A/B test
 * service. doInit runs the framework initializer before the app one, and BlockCanaryConfig
 * supplies fixed settings for BlockCanary.
 */
package com.weibo.planet.system;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.github.moduth.blockcanary.BlockCanary;
import com.github.moduth.blockcanary.BlockCanaryContext;
import com.github.moduth.blockcanary.internal.BlockInfo;
import com.sina.weibo.security.UtilitySo;
import com.weibo.planet.framework.ab.ABTestService;
import com.weibo.planet.framework.base.ApolloApplication;
import com.weibo.planet.framework.base.ServiceRegistry;
import com.weibo.planet.framework.init.FrameworkInitializer;
import com.weibo.planet.framework.route.RouteConfig;
import com.weibo.planet.framework.route.RouteEvents;
import com.weibo.planet.framework.route.RouteInterceptor;
import com.weibo.planet.framework.route.RouteListener;
import com.weibo.planet.framework.route.RouteManager;
import com.weibo.planet.utils.interceptor.AppRouteInterceptor;
import com.weibo.planet.utils.router.AppRouteManager;
import com.weibo.planet.utils.router.TrackingHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PlanetApplication extends UtilitySo {

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化自己app的路由
        if (TextUtils.isEmpty(getAppScheme())) {
            throw new RuntimeException("必须设置默认的scheme");
        }

        RouteConfig.setScheme(getAppScheme());
        RouteConfig.setRouteManagers(getRouteManagers());
        RouteConfig.setGlobalInterceptors(getGlobalRouteInterceptor());
        // Every route taken is forwarded to TrackingHelper with its URI and target class.
        RouteEvents.setRouteListener(new RouteListener() {
            @Override
            public void onRoute(Uri uri, Class clazz) {
                TrackingHelper.trackRoute(uri, clazz);
            }
        });
        if (isDebug()) {
            BlockCanary.install(this, new BlockCanaryConfig()).b();
        }

        // The A/B test service is looked up from the system core's service registry and
        // initialized last.
        ApolloApplication.getSysCore().getAppService(ABTestService.class).init();
    }

    /**
     * Builds a new list on every call, holding only an AppRouteManager.
     */
    public ArrayList<RouteManager> getRouteManagers() {

        ArrayList<RouteManager> routeManagers = new ArrayList<>();
        routeManagers.add(new AppRouteManager());
        return routeManagers;
    }

    public ArrayList<RouteInterceptor> getGlobalRouteInterceptor() {
        ArrayList<RouteInterceptor> globalRouteInterceptors = new ArrayList<>();
        globalRouteInterceptors.add(new AppRouteInterceptor());
        return globalRouteInterceptors;
    }


    @Override
    protected ServiceRegistry getSelfServiceRegistry() {
        return new PlanetServiceRegistry();
    }

    @Override
    protected void doInit() {
        // Framework setup runs before the app-level initializer.
        FrameworkInitializer.getInstance().init(this);
        AppInitializer.init(this);
    }

    public String getAppScheme() {
        return "wbplanet";
    }

    @Override
    public void handleGlobalThrowable(Throwable e) {
    }

    /**
     * Fixed settings object: g returns whatever f returns, which is 1000, and l returns a list
     * holding only org.chromium.
     */
    private class BlockCanaryConfig extends BlockCanaryContext {

        @Override
        public int g() {
            return f();
        }

        @Override
        public List<String> l() {
            LinkedList<String> whiteList = new LinkedList<>();
            whiteList.add("org.chromium");
            return whiteList;
        }

        /**
         * Block reports handed to onBlock are ignored.
         */
        @Override
        public void onBlock(Context context, BlockInfo blockInfo) {

        }

        /**
         * c and e return unknown, d returns uid, and h returns the path /blockcanary/.
         */
        @Override
        public String c() {
            return "unknown";
        }

        @Override
        public String d() {
            return "uid";
        }

        @Override
        public String e() {
            return "unknown";
        }

        @Override
        public int f() {
            return 1000;
        }

        @Override
        public String h() {
            return "/blockcanary/";
        }

        @Override
        public boolean i() {
            return true;
        }

        /**
         * j returns null rather than a list.
         */
        @Override
        public List<String> j() {
            return null;
        }

        @Override
        public boolean k() {
            return false;
        }

        @Override
        public boolean m() {
            return true;
        }
    }
}
