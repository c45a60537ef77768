/*
 * Process-wide request setup shared by the network layer: it resolves the base host, keeps common
 * headers, and applies registered BaseSelfNetConfig subclasses and interceptors to each request.
 * beforeRequest is the gate run ahead of sending: it checks connectivity, then runs final
 * interceptors, global ones when the request asks for them, and the request's own. Self configs
 * are registered as classes, instantiated on first fill and then cached by class name.
 */
package com.weibo.planetvideo.framework.common.network.config;

import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.exception.InterceptExpection;
import com.weibo.planetvideo.framework.common.network.exception.RequestException;
import com.weibo.planetvideo.framework.common.network.impl.IRequestIntercept;
import com.weibo.planetvideo.framework.common.network.impl.OkResponse;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.framework.utils.UriBundleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * okhttp request工具
 *
 */
public class RequestUtils {

    private static RequestUtils config = null;

    private RequestUtils() {
    }

    /**
     * Creates the instance on the first call and hands back that same object afterwards.
     */
    public static RequestUtils instance() {
        if (config == null) {
            config = new RequestUtils();
        }
        return config;
    }

    private Bundle header = new Bundle();

    private static String host = "";

    public String getRequestPath() {
        if (TextUtils.isEmpty(host)) {
            // The host is read from the config at index 0 of the ConfigRegistry service, which
            // must be an AppConfig; it is fetched only while the cache is null or empty.
            host = ((AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0)).getHost();
        }
        // A trailing slash is always added, so a host value h becomes "h/".
        return host + "/";
    }

    public static void clearHost() {
        // Setting null makes the next getRequestPath fetch the host again, since TextUtils.isEmpty
        // treats null as empty.
        host = null;
    }

    private Map<String, Class> selfNetClassConfig = new HashMap<>();

    private Map<String, BaseSelfNetConfig> selfNetConfig = new HashMap<>();

    private ArrayList<IRequestIntercept> finalIntercepts = new ArrayList<>();

    /**
     * 添加设置自定义配置
     *
     * @param config
     */
    public void addSelfConfig(Class<? extends BaseSelfNetConfig> config) {
        // A class registered twice is kept once, keyed by its name; dropping any cached instance
        // makes the next fill build a fresh one.
        if (!selfNetClassConfig.containsKey(config.getName())) {
            selfNetClassConfig.put(config.getName(), config);
        }
        selfNetConfig.remove(config.getName());
    }

    private ArrayList<IRequestIntercept> globalIntercept = new ArrayList<>();

    public void addGlobalRequestIntecept(IRequestIntercept intercept) {
        globalIntercept.add(intercept);
    }

    public void addFinalRequestIntercept(IRequestIntercept intercept) {
        finalIntercepts.add(intercept);
    }

    /**
     * 添加全局信息到header
     *
     * @param key
     * @param value
     */
    public void addHeader(String key, String value) {
        header.putString(key, value);
    }

    /**
     * 如果是已经登录状态。
     *
     * @return
     */
    public boolean hasToken() {
        // Only the presence of an Authorization header is checked, not its value.
        return header != null && header.containsKey("Authorization");
    }

    /**
     * 填充自定义参数
     *
     * @param get
     * @param post
     */
    public void fillSelfNetConfig(Bundle post, Bundle get) {
        for (Map.Entry<String, Class> entry : selfNetClassConfig.entrySet()) {
            Class classConfig = entry.getValue();
            String key = classConfig.getName();
            // Reuse the cached instance, otherwise create one by its no-argument constructor; a
            // failed creation is logged, skipped for this request and retried on the next fill
            // because nothing is cached.
            if (selfNetConfig.containsKey(key)) {
                BaseSelfNetConfig config = selfNetConfig.get(key);
                config.fillPostBundle(post);
                config.fillGetBundle(get);
            } else {
                try {
                    BaseSelfNetConfig config = (BaseSelfNetConfig) classConfig.newInstance();
                    selfNetConfig.put(key, config);
                    config.fillPostBundle(post);
                    config.fillGetBundle(get);
                } catch (Exception e) {
                    LogUtils.e("RequestUtils", "self net config failed: " + key, e);
                }
            }
        }
    }

    public String getFillPath(String path) {
        return getRequestPath() + path;
    }

    /**
     * Returns the live bundle, so changes made by a caller carry over to all later requests.
     */
    public Bundle getCommonHeader() {
        return header;
    }

    /**
     * Self configs may add to post in place, while the values they put in the GET bundle are
     * appended to url by UriBundleUtils.
     */
    public String fillConfig(String url, Bundle post) {
        Bundle get = new Bundle();
        fillSelfNetConfig(post, get);

        return UriBundleUtils.appendBundleToUrl(url, get);
    }

    public void doGlobalIntercept(IRequestParam params) throws InterceptExpection {
        List<IRequestIntercept> intercepts = globalIntercept;
        if (null == intercepts || intercepts.isEmpty()) {
            return;
        }
        for (IRequestIntercept intercept : intercepts) {
            // An interceptor acts only when intercept returns true, calling init and then
            // doAction; an InterceptExpection from any of them stops the loop and reaches the
            // caller.
            if (intercept.intercept(params)) {
                intercept.init(params);
                intercept.doAction(params);
            }
        }
    }

    public void doFinalIntercept(IRequestParam params) throws InterceptExpection {
        List<IRequestIntercept> intercepts = finalIntercepts;
        if (null == intercepts || intercepts.isEmpty()) {
            return;
        }
        for (IRequestIntercept intercept : intercepts) {
            if (intercept.intercept(params)) {
                intercept.init(params);
                intercept.doAction(params);
            }
        }
    }

    /**
     * 请求之前的前置操作
     *
     * @param params
     */
    public OkResponse beforeRequest(IRequestParam params) {
        // The same fresh OkResponse is returned whether the request passes or not; only the
        // exception set through setE marks it as blocked.
        OkResponse blockOkResponse = new OkResponse();

        //网络检查
        if (!NetUtils.isAnyConnected(BaseApp.getApp())) {
            // No connection yields code -10000 with the localized no-signal text, before any
            // interceptor runs.
            blockOkResponse.setE(
                    new RequestException(-10000, BaseApp.getApp().getString(R.string.NoSignalException)));
            return blockOkResponse;
        }

        //final request intercept
        try {
            // Final interceptors run on every request, whatever needIntercept returns.
            doFinalIntercept(params);
        } catch (InterceptExpection e) {
            blockOkResponse.setE(e);
            return blockOkResponse;
        }

        //global intercept
        if (params.needIntercept()) {
            try {
                doGlobalIntercept(params);
            } catch (InterceptExpection e) {
                blockOkResponse.setE(e);
                return blockOkResponse;
            }
        }
        //request self intercept
        List<IRequestIntercept> intercepts = params.getRequestIntercept();
        if (null != intercepts && intercepts.size() > 0) {
            for (IRequestIntercept intecept : intercepts) {
                if (intecept.intercept(params)) {
                    intecept.init(params);
                    // Only doAction is guarded here, and any Exception it throws, not just
                    // InterceptExpection, blocks the request.
                    try {
                        intecept.doAction(params);
                    } catch (Exception e) {
                        blockOkResponse.setE(e);
                        return blockOkResponse;
                    }
                }
            }
        }
        return blockOkResponse;
    }

}
