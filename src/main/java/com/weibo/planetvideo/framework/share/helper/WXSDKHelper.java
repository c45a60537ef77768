/*
 * Drives WeChat login and account binding through one process-wide IWXAPI. authorize(callback)
 * stores the callback and sends an auth request. authorize(code) runs WXBindTask to send the code
 * to the server. The parsed reply then reaches the stored callback through notifyAuthResult. Only
 * one callback is held at a time, and it is cleared once it fires.
 */
package com.weibo.planetvideo.framework.share.helper;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.utils.LogUtils;

import org.json.JSONObject;

public class WXSDKHelper {

    private IWXAPI api;

    /**
     * This is the single pending callback: a second authorize(callback) call before the result
     * arrives replaces it, so the first caller never hears back.
     */
    private WXAuthCallback callback;

    private static WXSDKHelper instance;

    public interface WXAuthCallback {

        void onAuthResult(boolean success, String token);

    }

    /**
     * The constructor receives the application context, not the context the caller passed.
     */
    public static synchronized WXSDKHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WXSDKHelper(context.getApplicationContext());
        }
        return instance;
    }

    private WXSDKHelper(Context context) {
        initApi(context);
    }

    /**
     * 发起微信授权; the code comes back through WXEntryActivity to authorize(code).
     */
    public void authorize(WXAuthCallback callback) {
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.transaction = "login";
        // When sendReq returns false, the failure is reported at once with the message shown.
        if (!api.sendReq(req)) {
            notifyAuthResult(0, "weixin not installed");
        }
    }

    /**
     * 授权
     */
    public void authorize(String code) {
        // A null or empty code fails the pending callback without contacting the server.
        if(TextUtils.isEmpty(code)){
            notifyAuthResult(0, "user denied auth");
            return;
        }
        WXBindTask task = new WXBindTask();
        task.setmParams(new String[]{code});
        AsyncTaskRunner.getInstance().execute(task);
    }

    private void notifyAuthResult(int resultCode, String msg) {
        if (callback != null) {
            // Only a resultCode of exactly 1 counts as success, and msg is handed over as the
            // token argument. Clearing the field lets each stored callback fire at most once.
            callback.onAuthResult(resultCode == 1 ? true : false, msg);
            callback = null;
        }
    }

    /**
     * 注册第三方应用到微信
     */
    private void initApi(Context context) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public IWXAPI getApi() {
        return api;
    }

    private static class BindResult{
        int code;
        String message;
    }
    /**
     * 帐号绑定Task
     */
    private class WXBindTask extends ExtendedAsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because authorize(code) sets a String array holding the code at index
            // 0 as the params.
            return bindAccount((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((BindResult) result);
        }

        protected BindResult bindAccount(String... params) {
            BindResult result = new BindResult();
            String code = params[0];
            try {
                String task = "task/wxbind";
                IRequestService requestService = AppCore.getInstance().getService(IRequestService.class);
                AppProvider provider = AppCore.getInstance().getContextProvider();
                // Sends a GET to task/wxbind with the code as a query parameter. The reply's code
                // and message fill the result, and optInt yields 0 when code is missing.
                RequestParam requestParam = new RequestParam.Builder(new DefaultStatisticsContext(provider))
                        .setShortUrl(task)
                        .addGetParam("code", code)
                        .build();
                String responseStr = requestService.get(requestParam).getString();
                JSONObject responseJson = new JSONObject(responseStr);
                result.code = responseJson.optInt("code");
                result.message = responseJson.optString("message");
                LogUtils.debug("WXSDKHelper", responseStr);
            } catch (Throwable e) {
                // Any failure, such as a network error or bad JSON, becomes code 0 with the
                // exception message, so the callback still fires.
                result.code = 0;
                result.message = e.getMessage();
                LogUtils.error("WXSDKHelper", e.getMessage());
            }
            return result;
        }

        protected void deliverResult(BindResult result) {
            notifyAuthResult(result.code, result.message);
        }
    }

}
