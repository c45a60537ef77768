/*
 * Application subclass that sets up the main process: crash handling, route providers and the
 * global scheme interceptor, and in debug builds a BlockCanary main-thread block monitor.
 * Secondary processes return right after the base onCreate, so none of this runs there. doInit, an
 * override of BaseApp, starts the upload kit, player, app state, logging and statistics, then
 * hands over to AppInitializer before refreshing downloads and emotions. The nested
 * BlockCanaryConfig tunes the monitor's threshold, whitelist and output path.
 */
package com.weibo.planetvideo.system;

import android.content.Context;

import com.github.moduth.blockcanary.BlockCanary;
import com.github.moduth.blockcanary.BlockCanaryContext;
import com.github.moduth.blockcanary.internal.BlockInfo;
import com.sina.wbs.WbsManager;
import com.sina.weibo.PlayerSetup;
import com.weibo.planetvideo.composer.send.upload.UploadKitManager;
import com.weibo.planetvideo.download.DownloadPlayerListener;
import com.weibo.planetvideo.framework.appstate.AppState;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.ServiceRegistry;
import com.weibo.planetvideo.framework.common.config.ConfigGlobals;
import com.weibo.planetvideo.framework.common.download.DownloadListener2;
import com.weibo.planetvideo.framework.log.WLogManager2;
import com.weibo.planetvideo.framework.route.RouteInterceptor;
import com.weibo.planetvideo.framework.route.RouteProvider;
import com.weibo.planetvideo.framework.route.RouteRegistry;
import com.weibo.planetvideo.framework.statistics.SessionStatistics;
import com.weibo.planetvideo.framework.utils.CrashHandler;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.ProcessUtils;
import com.weibo.planetvideo.framework.widget.emotion.EmotionManager;
import com.weibo.planetvideo.utils.NoOpUtils;
import com.weibo.planetvideo.utils.routing.SchemeRouteHandler;
import com.weibo.planetvideo.video.playback2.BackgroundPlayManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PlanetApplication extends BaseApp {
  @Override public void onCreate() {
    super.onCreate();
    // Returns early in every non-main process, after super.onCreate has already run there.
    if (!ProcessUtils.isMainProcess(this)) return;
    ConfigGlobals.debugEnabled = true;

    CrashHandler.getInstance(this).init();
    RouteRegistry.registerProviders(getRouteManagers());
    RouteRegistry.registerInterceptors(getGlobalRouteInterceptor());

    if (isDebug()) {
      BlockCanary.install(this, new BlockCanaryConfig()).start();
    }
    NoOpUtils.doNothing();
  }

  public ArrayList<RouteProvider> getRouteManagers() {
    ArrayList<RouteProvider> routeManagers = new ArrayList<RouteProvider>();
    // This is the channel package's RouteRegistry, a different class from the framework
    // RouteRegistry that receives this list in onCreate.
    routeManagers.add(new com.weibo.planetvideo.utils.channel.RouteRegistry());
    return routeManagers;
  }

  public ArrayList<RouteInterceptor> getGlobalRouteInterceptor() {
    ArrayList<RouteInterceptor> routeInterceptors = new ArrayList<RouteInterceptor>();
    // SchemeRouteHandler is the only interceptor registered for all routes.
    routeInterceptors.add(new SchemeRouteHandler());
    return routeInterceptors;
  }

  @Override protected ServiceRegistry getSelfServiceRegistry() {
    // Returns a new SelfServiceRegistry on every call; that registry supplies no services.
    return new SelfServiceRegistry();
  }

  /**
   * Each step runs in the order written, and AppInitializer.init comes before the
   * DownloadListener2 update and the emotion load. Keep that order when moving steps.
   */
  @Override protected void doInit() {
    UploadKitManager.init(this);
    // The download listener is added as an observer before PlayerSetup.init runs.
    PlayerSetup.addObserver(new DownloadPlayerListener());

    PlayerSetup.init(BaseApp.getApp());
    // Called only to create the singleton now; the returned instance is discarded.
    BackgroundPlayManager.getInstance();

    AppState.getInstance().init(this);
    WbsManager.getInstance().init(this);
    SessionStatistics.getInstance(getAppContext()).register();
    WLogManager2.getInstance().init();
    AppInitializer.init(this);
    getAppService(DownloadListener2.class).onUpdate();
    EmotionManager.loadRecentEmotions();
    EmotionManager.init();
    // Configured last, so any logging done by the steps above runs under whatever settings
    // LogUtils had before this call.
    LogUtils
        .getConfig()
        .setLogEnabled(isDebug())
        .setSaveToFile(false)
        .setShowHeader(false)
        .setLevel(1);
  }

  /**
   * Settings for BlockCanary, installed only in debug builds from onCreate. It flags main-thread
   * stalls of 1000 ms or more, keeps stacks outside any concern package, shows a notification and
   * writes its logs under /blockcanary/.
   */
  private class BlockCanaryConfig extends BlockCanaryContext {

    /**
     * Returns whatever provideBlockThreshold() returns, so changing it changes both.
     */
    @Override public int provideDumpInterval() {
      return provideBlockThreshold();
    }

    @Override public int provideBlockThreshold() {
      // In milliseconds.
      return 1000;
    }

    @Override public boolean filterNonConcernStack() {
      return false;
    }

    @Override public void onBlock(Context context, BlockInfo blockInfo) {
    }

    @Override public String provideNetworkType() {
      return "unknown";
    }

    @Override public boolean displayNotification() {
      return true;
    }

    @Override public List<String> concernPackages() {
      // null gives BlockCanary no concern packages.
      return null;
    }

    @Override public List<String> provideWhiteList() {
      LinkedList<String> whiteList = new LinkedList<>();
      // Blocks whose stack matches org.chromium are whitelisted, and deleteFilesInWhiteList
      // returning true removes their log files.
      whiteList.add("org.chromium");
      return whiteList;
    }

    @Override public String provideQualifier() {
      return "unknown";
    }

    @Override public String provideUid() {
      return "uid";
    }

    @Override public String providePath() {
      return "/blockcanary/";
    }

    @Override public boolean deleteFilesInWhiteList() {
      return true;
    }
  }
}
