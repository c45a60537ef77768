/*
 * Holds the player's process-wide settings and pluggable services in one lazily created singleton.
 * The host fills it through chained setters, and other player classes read the values back through
 * getters. init() needs a context set beforehand; it then registers client capabilities, preloads
 * the native libraries and hands a new HttpCallbackHandler to the FFmpeg HTTP layer.
 * setLoggerConfig also builds the record listener, log converter and log reporter from the given
 * LogContext and passes its validation rules to Validator. The interceptor and observer lists are
 * created only on first add. Field access is not synchronized; only singleton creation takes a
 * lock.
 */
package com.sina.weibo.player;

import android.content.Context;

import com.sina.weibo.player.cache.CacheDirs;
import com.sina.weibo.player.client.ClientCapability;
import com.sina.weibo.player.client.ClientConfigListener;
import com.sina.weibo.player.config.StrategyProvider;
import com.sina.weibo.player.core.PlayerFactory;
import com.sina.weibo.player.dns.HttpDnsResolver;
import com.sina.weibo.player.engine.HttpCallbackHandler;
import com.sina.weibo.player.engine.PlayerLibPreloader;
import com.sina.weibo.player.logger2.LogContext;
import com.sina.weibo.player.logger2.LogConverter;
import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.record.LogListener;
import com.sina.weibo.player.logger2.validator.Validator;
import com.sina.weibo.player.net.NetRequest;
import com.sina.weibo.player.net.NetworkEnv;
import com.sina.weibo.player.play.QualityConfigs;
import com.sina.weibo.player.play.VideoResolver;
import com.sina.weibo.player.utils.ForegroundChecker;
import com.sina.weibo.player.utils.SourceHelper;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallback;

public class PlayerManager {
    private static PlayerManager instance;
    private Context context;
    private boolean debug = false; // 调试开关
    /**
     * Stays null until setConfig is called; getConfig hands back exactly what was stored.
     */
    private StrategyProvider config = null;
    private PlayerFactory playerFactory;
    /**
     * Null until the first addInterceptor call, so readers of getInterceptors must handle null.
     */
    private List<NetRequest.RequestInterceptor> interceptors = null; // 网络请求拦截器
    /**
     * Null until the first addObserver call, so readers of getObservers must handle null.
     */
    private List<HttpCallbackHandler.CallbackListener> observers = null; // HTTP回调监听器
    private ForegroundChecker foregroundChecker = null;
    /**
     * When left null, CacheKeys.getOrCreateCacheDirs fills this with defaults under the app cache
     * directory on first use.
     */
    private CacheDirs cacheDirs; //缓存目录
    private List<String> extraHosts;
    private NetworkEnv networkClient = null; // 网络请求客户端接口
    private ClientConfigListener clientConfigListener;
    private VideoResolver.ResolverCallback videoResolver;
    private LogContext loggerConfig = null; // 日志配置
    private RecordTask.RecordTaskListener recordTaskListener;
    private LogConverter logConverter; // 埋点数据转换器
    private LogListener logReporter;
    private QualityConfigs.QualityConfigProvider qualityConfigProvider;
    private HttpDnsResolver.DnsProvider dnsProvider;
    private SourceHelper.SourceProcessor sourceProcessor;

    /**
     * Builds the single instance on first call. The second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    private PlayerManager() {
    }

    /**
     * Throws IllegalArgumentException before any native setup when setContext has not been called.
     * Calling it again repeats all three setup steps, since nothing here records that init already
     * ran.
     */
    public void init() {
        if (context == null) {
            throw new IllegalArgumentException("Context must be specified");
        }
        ClientCapability.register();
        PlayerLibPreloader.preloadLibraries();
        FFMPEGHttpCallback.initHttpCallback(new HttpCallbackHandler());
    }

    /**
     * Setters return this so calls can be chained, e.g.
     * getInstance().setContext(ctx).setDebug(true).init(). Other classes such as CacheKeys call
     * getContext().getCacheDir(), so they need this set first.
     */
    public PlayerManager setContext(Context context) {
        this.context = context;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public PlayerManager setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean getDebug() {
        return this.debug;
    }

    public StrategyProvider getConfig() {
        return this.config;
    }

    public PlayerManager setConfig(StrategyProvider config) {
        this.config = config;
        return this;
    }

    public PlayerFactory getPlayerFactory() {
        return this.playerFactory;
    }

    public PlayerManager setPlayerFactory(PlayerFactory factory) {
        this.playerFactory = factory;
        return this;
    }

    public ForegroundChecker getForegroundChecker() {
        return this.foregroundChecker;
    }

    /**
     * Returns the live list, not a copy, or null if no interceptor was ever added.
     */
    public List <NetRequest.RequestInterceptor> getInterceptors() {
        return this.interceptors;
    }

    /**
     * Creates the list on first use; null entries and duplicates are added as given.
     */
    public PlayerManager addInterceptor(NetRequest.RequestInterceptor interceptor) {
        if (this.interceptors == null) {
            this.interceptors = new ArrayList <>();
        }
        this.interceptors.add(interceptor);
        return this;
    }

    public List <HttpCallbackHandler.CallbackListener> getObservers() {
        return this.observers;
    }

    /**
     * Creates the list on first use; null entries and duplicates are added as given.
     */
    public PlayerManager addObserver(HttpCallbackHandler.CallbackListener observer) {
        if (this.observers == null) {
            this.observers = new ArrayList <>();
        }
        this.observers.add(observer);
        return this;
    }

    public LogContext getLoggerConfig() {
        return this.loggerConfig;
    }

    public RecordTask.RecordTaskListener getRecordTaskListener() {
        return this.recordTaskListener;
    }

    public LogConverter getLogConverter() {
        return this.logConverter;
    }

    public LogListener getLogReporter() {
        return this.logReporter;
    }

    /**
     * A non-null config replaces the record listener, converter and reporter with new objects from
     * it, and passes its rules to Validator.addRules on every call. Passing null clears
     * loggerConfig only; the three derived objects keep the values from the previous config.
     */
    public PlayerManager setLoggerConfig(LogContext config) {
        this.loggerConfig = config;
        if(this.loggerConfig != null) {
            this.recordTaskListener = config.createRecordTaskListener();
            this.logConverter = config.createLogConverter();
            this.logReporter = config.createLogListener();
            Validator.addRules(config.getValidationRules());
        }
        return this;
    }

    public PlayerManager setForegroundChecker(ForegroundChecker foregroundChecker) {
        this.foregroundChecker = foregroundChecker;
        return this;
    }

    public CacheDirs getCacheDirs() {
        return this.cacheDirs;
    }

    public PlayerManager setCacheDirs(CacheDirs dirs) {
        this.cacheDirs = dirs;
        return this;
    }

    public List <String> getExtraHosts() {
        return this.extraHosts;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to it show through
     * getExtraHosts.
     */
    public PlayerManager setExtraHosts(List <String> hosts) {
        this.extraHosts = hosts;
        return this;
    }

    public NetworkEnv getNetworkClient() {
        return this.networkClient;
    }

    public PlayerManager setNetworkClient(NetworkEnv networkClient) {
        this.networkClient = networkClient;
        return this;
    }

    public ClientConfigListener getClientConfigListener() {
        return this.clientConfigListener;
    }

    public VideoResolver.ResolverCallback getVideoResolver() {
        return this.videoResolver;
    }

    public PlayerManager setVideoResolver(VideoResolver.ResolverCallback resolver) {
        this.videoResolver = resolver;
        return this;
    }

    public SourceHelper.SourceProcessor getSourceProcessor() {
        return this.sourceProcessor;
    }

    public HttpDnsResolver.DnsProvider getDnsProvider() {
        return this.dnsProvider;
    }

    public QualityConfigs.QualityConfigProvider getQualityConfigProvider() {
        return this.qualityConfigProvider;
    }

    public PlayerManager setQualityConfigProvider(QualityConfigs.QualityConfigProvider qualityConfigProvider) {
        this.qualityConfigProvider = qualityConfigProvider;
        return this;
    }
}
