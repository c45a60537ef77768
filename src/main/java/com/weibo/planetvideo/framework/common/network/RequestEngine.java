/*
 * Builds and runs one synchronous OkHttp call from an IRequestParam. The url is resolved, then
 * filled with query and configured parameters. Headers come in three layers: defaults set by the
 * builder, then the request's own header bundle, then the common headers from RequestUtils. POST,
 * DELETE and PATCH get a body, while any other method stays a bodyless GET. The user agent is
 * static state shared by every call and is set through init.
 */
package com.weibo.planetvideo.framework.common.network;

import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.network.base.OKHttpRequestBodyHelper;
import com.weibo.planetvideo.framework.common.network.config.RequestUtils;
import com.weibo.planetvideo.framework.utils.UriBundleUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RequestEngine {
    /**
     * Stays empty until init receives a non-empty value; every request's User-Agent header reads
     * it.
     */
    private static String userAgent = "";

    public static Response request(IRequestParam request, OkHttpClient okHttpClient)
            throws IOException {
        String url = getUrlString(request);
        Request.Builder builder = new DefaultRequestBuilder().url(url);
        addHeader(builder, request.getHeader());
        addCommonHeader(builder);
        // Request.Builder defaults to GET, so GET needs no branch; the three other methods all
        // take a body from the same helper.
        if (request.getMethod() == IRequestParam.RequestType.POST) {
            builder.post(OKHttpRequestBodyHelper.buildRequestBody(request));
        } else if (request.getMethod() == IRequestParam.RequestType.DELETE) {
            builder.delete(OKHttpRequestBodyHelper.buildRequestBody(request));
        } else if (request.getMethod() == IRequestParam.RequestType.PATCH) {
            builder.patch(OKHttpRequestBodyHelper.buildRequestBody(request));
        }

        // execute blocks the calling thread until a response arrives or one of the client's
        // timeouts ends the call.
        return okHttpClient.newCall(builder.build()).execute();
    }

    public static String getUrlString(IRequestParam request) {
        String path = request.getUrl();
        if (request.useDefaultHost() && !request.getUrl().startsWith("http")) {
            path = RequestUtils.instance().getFillPath(path);
        }
        // The query bundle is appended first, and fillConfig then receives that url together with
        // the post bundle.
        String uri = UriBundleUtils.appendBundleToUrl(path, request.getGetBundle());
        return RequestUtils.instance().fillConfig(uri, request.getPostBundle());
    }

    private static void addHeader(Request.Builder builder, Bundle data) {
        if (data == null) {
            return;
        }
        Set<String> keys = data.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            // addHeader appends, so a name the builder already set gets a second value rather than
            // being replaced; a null value is sent as the text null.
            builder.addHeader(key, String.valueOf(data.get(key)));
        }
    }

    private static void addCommonHeader(Request.Builder builder) {
        addHeader(builder, RequestUtils.instance().getCommonHeader());
    }


    public static void init(String userAgent) {
        if (!TextUtils.isEmpty(userAgent)) {
            RequestEngine.userAgent = userAgent;
        }
    }

    private static class DefaultRequestBuilder extends Request.Builder {
        public DefaultRequestBuilder() {
            // These are set in the constructor, so they come before the request's own headers and
            // the common headers.
            addHeader("User-Agent", userAgent);
            if (BaseApp.isDebug()) {
                addHeader("x-proto", "SSL");
            }
            // A new random id is made for every request built.
            addHeader("X-Sessionid", UUID.randomUUID().toString());
            User user = AppCore.getInstance().getService(AccountManager.class).getActiveUser();
            // gsid is sent only when there is an active user whose decrypted gsid is non-empty.
            if (null != user && !TextUtils.isEmpty(user.getDecryptGsid())) {
                addHeader("gsid", user.getDecryptGsid());
            }
            addHeader("identity", "global");
        }
    }
}
