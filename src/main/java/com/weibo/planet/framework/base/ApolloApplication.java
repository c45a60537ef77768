/*
 * Abstract app-level Application that first lets BaseApplication's startup register and initialize
 * services. It then runs the subclass's doInit, initializes the download service and
 * EmotionManager, and adds an activity lifecycle listener. It supplies CommonServiceRegistry as
 * the common service source and makes initService final, so subclasses can add services only
 * through getSelfServiceRegistry. getCurrentTime builds a GMT+8 calendar shifted by a stored
 * server time difference.
 */
package com.weibo.planet.framework.base;

import android.app.Activity;

import com.weibo.planet.framework.common.download.IDownloadService;
import com.weibo.planet.framework.common.registry.CommonServiceRegistry;
import com.weibo.planet.framework.lifecycle.ActivityLifecycleListener;
import com.weibo.planet.framework.lifecycle.ActivityLifecycleManager;
import com.weibo.planet.framework.widget.emotion.EmotionManager;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * description : app级别application
 */
public abstract class ApolloApplication extends BaseApplication {

    /**
     * Milliseconds that getCurrentTime adds to the device clock; at its default of 0 the calendar
     * shows plain device time.
     */
    private static long serverTimeDiff;

    /**
     * The time zone only changes how the fields read, while adding serverTimeDiff moves the
     * instant itself, so a value of 5000 reads 5 seconds ahead of the device.
     */
    public static Calendar getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(calendar.getTimeInMillis() + serverTimeDiff);
        return calendar;
    }

    public abstract Class<? extends BaseLayoutActivity> getFragmentLayoutContainerActivity();
    protected abstract void doInit();

    @Override
    public void onCreate() {
        super.onCreate();
        doInit();
        doCommentConfig();
    }

    /**
     * Final so that service registration stays as BaseApplication defines it; it runs during
     * super.onCreate, before doInit and doCommentConfig, which is why getAppService can find
     * IDownloadService there.
     */
    @Override
    protected final void initService() {
        super.initService();
    }

    @Override
    protected ServiceRegistry getCommonServiceRegistry() {
        return new CommonServiceRegistry();
    }

    /**
     * 应用内部comment配置
     */
    private void doCommentConfig() {
        //下载库初始化
        getAppService(IDownloadService.class).init();
        // 表情包初始化
        EmotionManager.init();
        ActivityLifecycleManager.getInstance().addListener(new ActivityLifecycleListener() {
            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }
        });
    }
}
