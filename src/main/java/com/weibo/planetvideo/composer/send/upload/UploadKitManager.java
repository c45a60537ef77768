package com.weibo.planetvideo.composer.send.upload;

import android.content.Context;

import com.sina.weibo.net.httpclient.Call;
import com.sina.weibo.net.httpclient.EventListener;
import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.net.httpclient.HttpUrl;
import com.sina.weibo.net.httpclient.Interceptor;
import com.sina.weibo.net.httpclient.Response;
import com.sina.weibo.uploadkit.Uploadkit;
import com.sina.weibo.uploadkit.process.WBVideoMetaExtractor;
import com.sina.weibo.uploadkit.process.WBVideoProcessor;
import com.sina.weibo.uploadkit.upload.Api;
import com.sina.weibo.uploadkit.upload.ApiCapability;
import com.sina.weibo.uploadkit.upload.UploadClient;
import com.sina.weibo.uploadkit.upload.UploadParam;
import com.sina.weibo.uploadkit.upload.UploadSession;
import com.sina.weibo.uploadkit.upload.ab.AB;
import com.sina.weibo.uploadkit.upload.configurator.ConfigFetcher;
import com.sina.weibo.uploadkit.upload.configurator.WBUpConfigFetcher;
import com.sina.weibo.uploadkit.upload.configurator.WBUpConfigFetcherOld;
import com.sina.weibo.uploadkit.upload.processor.BinaryProcessor;
import com.sina.weibo.uploadkit.upload.processor.MetaExtractor;
import com.sina.weibo.uploadkit.upload.processor.Processor;
import com.sina.weibo.uploadkit.upload.utils.L;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.common.crypto.SecureStringProvider;

import java.io.IOException;

public class UploadKitManager {
    private static volatile boolean isUploadkitInited = false;

    public static void init(Context context) {
        // Only the first call initialises the kit. Later calls, with any context, are ignored.
        if (isUploadkitInited)
            return;

        isUploadkitInited = true;
        Uploadkit.init(new Uploadkit.Builder()
                .context(context)
                .log(false)
                .ab(createAbConfig()));
    }

    /**
     * init must run first, or this throws IllegalStateException.
     */
    public static UploadSession newSession(UploadParam param) {
        if (!isUploadkitInited)
            throw new IllegalStateException("Not init!");

        UploadClient client = buildClient(param);
        return client.newSession(param);
    }

    private static UploadClient buildClient(UploadParam param) {
        // The API version is picked from the file type. It decides the config fetcher, processor
        // and meta extractor below.
        Api api = ApiCapability.recommend(param.fileType());
        UploadClient.Builder builder = new UploadClient.Builder()
                .httpClient(buildHttpClient())
                .configFetcherFactory(configFetcherFactory(api))
                .processorFactory(processorFactory(api, param))
                .extractorFactory(metaExtractorFactory(api, param));
        return builder.build();
    }

    private static AB createAbConfig() {
        return new DefaultAbConfig();
    }

    private static MetaExtractor.Factory metaExtractorFactory(Api api, UploadParam param) {
        // Meta extraction is done only for V2 video. Every other case gets null.
        if (api == Api.V2 && "video".equals(param.mediaType())) {
            return new WBVideoMetaExtractor.Factory();
        } else {
            return null;
        }
    }

    private static Processor.Factory processorFactory(Api api, UploadParam param) {
        if (api == Api.V2 && "video".equals(param.mediaType())) {
            return new WBVideoProcessor.Factory();
        } else {
            // Every case other than V2 video uses the binary processor.
            return new BinaryProcessor.Factory();
        }
    }

    private static ConfigFetcher.Factory configFetcherFactory(Api api) {
        switch (api) {
            case V1:
                return new WBUpConfigFetcherOld.Factory();
            case V2:
                return new WBUpConfigFetcher.Factory();
        }
        // Reached only by an API value other than V1 and V2.
        throw new IllegalArgumentException();
    }

    private static HttpClient buildHttpClient() {
        return new HttpClient.Builder()
                .addNetworkInterceptor(new RequestParamInterceptor())
                .eventListener(new CallLogListener())
                .build();
    }

    /**
     * Answers false for every key.
     */
    private static class DefaultAbConfig implements AB {
        @Override
        public Object value(String key) {
            return false;
        }
    }

    /**
     * Only requests to the one matching host get gsid, s, from and c added, and setQueryParam
     * replaces any existing value. Every request gets the User-Agent and identity headers.
     */
    private static class RequestParamInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            HttpUrl oldUrl = chain.request().url();
            HttpUrl.Builder builder = oldUrl.newBuilder();
            AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
            SecureStringProvider secureStringProvider = AppCore.getInstance().getService(SecureStringProvider.class);
            AppConfig appConfig = (AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0);
            // s is computed from the active user's uid even when the host does not match.
            String s = secureStringProvider.calculate(AccountUtils.getActiveUser().getUid());
            if (oldUrl.host().equals("api.app.example")) {
                HttpUrl newUrl = builder
                        .setQueryParam("gsid", AccountUtils.getActiveUser().getDecryptGsid())
                        .setQueryParam("s", s)
                        .setQueryParam("from", appConfig.getFrom())
                        .setQueryParam("c", appConfig.getSecret()).build();
                com.sina.weibo.utils.AppLog.b("uploadlog.url", newUrl.toString());
                oldUrl = newUrl;
            }
            return chain.proceed(chain.request().newBuilder()
                    .url(oldUrl)
                    .header("User-Agent", appConfig.getUa())
                    .header("identity", "global")
                    .build());
        }
    }

    /**
     * Logs the start, end and failure of each call. The failure exception itself is not logged.
     */
    private static class CallLogListener extends EventListener {
        @Override
        public void callStart(Call call) {
            L.i(this, "callStart", call);
        }

        @Override
        public void callEnd(Call call) {
            L.i(this, "callEnd", call);
        }

        @Override
        public void callFailed(Call call, IOException e) {
            L.i(this, "callFailed", call);
        }
    }
}
