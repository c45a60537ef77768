package com.sina.weibo;

import android.content.Context;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.engine.HttpCallbackHandler;
import com.sina.weibo.player.utils.ApiRequestInterceptor;
import com.sina.weibo.player.utils.AppInfoProvider;
import com.sina.weibo.player.utils.LoggerConfigProvider;
import com.sina.weibo.player.utils.NetworkInfoProvider;
import com.sina.weibo.player.utils.PlayerTypeFactory;
import com.sina.weibo.player.utils.QualityConfigProvider;
import com.sina.weibo.player.utils.VideoResolverImpl;

/**
 * The app's set-up of the player SDK: its providers, the request interceptor that routes the SDK's
 * requests to the app's request service, the HTTP observers, then PlayerManager.init.
 */
public class PlayerSetup {

    /**
     * Adds an observer of the player's HTTP and storage callbacks; call before init(Context).
     */
    public static void addObserver(HttpCallbackHandler.CallbackListener listener) {
        PlayerManager.getInstance().addObserver(listener);
    }

    public static void init(Context context) {
        PlayerManager.getInstance()
                .setContext(context.getApplicationContext())
                .setNetworkClient(new NetworkInfoProvider())
                .addInterceptor(new ApiRequestInterceptor())
                .setForegroundChecker(new AppInfoProvider())
                .setPlayerFactory(new PlayerTypeFactory())
                .setVideoResolver(new VideoResolverImpl())
                .setQualityConfigProvider(new QualityConfigProvider())
                .setLoggerConfig(new LoggerConfigProvider())
                .init();
    }
}
