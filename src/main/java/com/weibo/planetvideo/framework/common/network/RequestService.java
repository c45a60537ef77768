/*
 * Implements IRequestService on one OkHttpClient built in init, which also reads the app config
 * and passes its user agent to RequestEngine. Synchronous calls go through request(IRequestParam):
 * RequestUtils.beforeRequest may stop the call with an exception, otherwise RequestEngine executes
 * it. get and post set the method, wrap the result in BaseResponse and pass it to
 * ExceptionHandler.checkAIPException along with two url checks. Their typed variants then parse
 * the body with BaseResponseHandler.
 */
package com.weibo.planetvideo.framework.common.network;

import android.net.Uri;

import com.google.gson.Gson;
import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.AsyncUtils;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.common.network.base.BaseResponseHandler;
import com.weibo.planetvideo.framework.common.network.config.RequestUtils;
import com.weibo.planetvideo.framework.common.network.exception.ExceptionHandler;
import com.weibo.planetvideo.framework.common.network.impl.OkResponse;
import com.weibo.planetvideo.framework.common.network.impl.RequestCancelable;
import com.weibo.planetvideo.framework.common.network.target.Target;
import com.weibo.planetvideo.framework.exception.ParseException;

import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.OkHttpClient;

import org.json.JSONException;

public class RequestService implements IRequestService {
    /**
     * Null until init runs, and every request path uses it, so init must come first.
     */
    private OkHttpClient mClient;

    private AppProvider mAppContext;
    private AppConfig appConfig;

    public RequestService(AppProvider mAppContext) {
        this.mAppContext = mAppContext;
    }

    /**
     * Returns true when the url's host is none of the Weibo API hosts.
     */
    public static boolean isOwnURL(String url) {
        String host = Uri.parse(url).getHost();
        return !"api.weibo.cn".equals(host) && !"api.weibo.com".equals(host);
    }

    /**
     * Returns false only when the url has an enable_login query parameter that reads as true; a
     * missing parameter, or a value of false or 0, gives true.
     */
    public static boolean isEnableLogin(String url) {
        Uri uri = Uri.parse(url);
        boolean loginStringMark = Boolean.valueOf(uri.getBooleanQueryParameter(
                "enable_login", false));
        return !loginStringMark;
    }

    @Override
    public void init() {
        //infrastructure 获取app config
        appConfig = (AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0);
        // Has to run before any request is built, since RequestEngine reads the stored user agent
        // each time a request builder is created.
        RequestEngine.init(appConfig.getUa());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new RetryIntercepter(2));
        builder.connectTimeout(60, TimeUnit.SECONDS);
        // callTimeout bounds the whole call, so it can end a call whose connect, write and read
        // phases each stay under their 60-second limits.
        builder.callTimeout(120, TimeUnit.SECONDS);
        // OkHttp sends a ping every 5 seconds on HTTP/2 and web socket connections.
        builder.pingInterval(5, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        this.mClient = builder.build();
    }

    @Override
    public <T> T request(IRequestParam requestParam, Class<T> clazz) {
        // Runs synchronously; unlike get and post, this path keeps whatever method is already set
        // on requestParam.
        Response okResponse = request(requestParam);
        IResponse response = new BaseResponse(okResponse);
        // The checks run before the body is read, and the url is rebuilt with getUrlString
        // separately for each of the two checks.
        ExceptionHandler.checkAIPException(requestParam.getWeiboContext(), response, isOwnURL(RequestEngine.getUrlString(requestParam)), isEnableLogin(RequestEngine.getUrlString(requestParam)));
        String json = null;
        T result = null;
        try {
            json = response.getString();
            // Gson maps the body straight to clazz without BaseResponseHandler; an empty body
            // makes Gson return null.
            result = new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            throw e;
        }
        return result;
    }

    @Override
    public Response request(IRequestParam params) {
        try {
            // beforeRequest can stop the call by returning an OkResponse that carries an
            // exception, which is then thrown instead of sending the request.
            OkResponse okResponse = RequestUtils.instance().beforeRequest(params);
            if (okResponse.getE() != null) {
                throw okResponse.getE();
            }
            return RequestEngine.request(params, mClient);
        } catch (Throwable throwable) {
            // Callers see the original exception type rather than a wrapper, even though this
            // method declares no checked exceptions.
            throw rethrow(throwable);
        }
    }

    @Override
    public <T> RequestCancelable request(IRequestParam requestParam, Target<T> target) {
        // The task is queued on AsyncTaskRunner's HIGH_IO pool and returned at once, so the caller
        // holds it as the handle for cancelling.
        RequestTask<T> task = new RequestTask(requestParam, mClient, target);
        AsyncTaskRunner.getInstance().execute(task, AsyncUtils.Business.HIGH_IO);
        return task;
    }

    @Override
    public IResponse get(IRequestParam params) {
        // This changes params itself, so a param object reused later keeps GET.
        params.setMethod(IRequestParam.RequestType.GET);
        IResponse response = new BaseResponse(request(params));
        ExceptionHandler.checkAIPException(params.getWeiboContext(), response, isOwnURL(RequestEngine.getUrlString(params)), isEnableLogin(RequestEngine.getUrlString(params)));
        return response;
    }

    @Override
    public <T> T get(IRequestParam params, Class<T> clazz) throws ParseException, JSONException {
        // Parsing starts only after get has built the response and run its exception check.
        IResponse response = get(params);
        BaseResponseHandler<T> handler = new BaseResponseHandler<>();
        return handler.parse(response, clazz);
    }

    @Override
    public IResponse post(IRequestParam params) {
        // This changes params itself, so a param object reused later keeps POST.
        params.setMethod(IRequestParam.RequestType.POST);
        IResponse response = new BaseResponse(request(params));
        ExceptionHandler.checkAIPException(params.getWeiboContext(), response, isOwnURL(RequestEngine.getUrlString(params)), isEnableLogin(RequestEngine.getUrlString(params)));
        return response;
    }

    @Override
    public <T> T post(IRequestParam params, Class<T> clazz) throws ParseException, JSONException {
        // Parsing starts only after post has built the response and run its exception check.
        IResponse response = post(params);
        BaseResponseHandler<T> handler = new BaseResponseHandler<>();
        return handler.parse(response, clazz);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler asks for no throws
        // clause while the original throwable is thrown unchanged; the return type only lets
        // callers write throw rethrow(...).
        throw (T) throwable;
    }
}
