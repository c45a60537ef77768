/*
 * Posts a mini-program version subscription as a background task and reports the outcome to a
 * RequestCallback. doInBackground calls postVersionSub, which copies the given Bundle, adds a
 * token, posts it and returns the response body as a string. Any failure is stored in error and
 * null is returned instead. onPostExecute passes the result to deliverResult, which calls onError
 * when an error was stored and onSuccess otherwise.
 */
package com.sina.weibo.core;

import android.os.Bundle;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.weibo.core.net.NetworkManagerImpl;
import com.sina.weibo.core.net.RequestCallback;
import com.sina.weibo.core.net.RequestParamImpl;
import com.sina.weibo.core.task.ExtendedAsyncTask;
import com.sina.weibo.core.utils.LogUtil;
import com.sina.weibo.wlog.WLog;

public class VersionSubscribeTask extends ExtendedAsyncTask {
    public static ChangeQuickRedirect changeQuickRedirect;
    private RequestCallback<String> callback;
    private Throwable error;
    private Bundle params;

    @Override
    public Object doInBackground(Object[] args) {
        return postVersionSub((Void[]) args);
    }

    @Override
    public void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    public VersionSubscribeTask(Bundle _params, RequestCallback<String> _callback) {
        params = _params;
        callback = _callback;
    }

    public String postVersionSub(Void... params) {
        if (PatchProxy.isSupport(new Object[]{params}, this, changeQuickRedirect, false, 25, new Class[]{Void[].class}, String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[]{params}, this, changeQuickRedirect, false, 25, new Class[]{Void[].class}, String.class);
        }
        String result = null;
        try {
            // Copying keeps the caller's Bundle free of the added token.
            Bundle param = new Bundle(this.params);
            param.putString("token", WLog.getInstance().getToken(true));
            // The host comes from a system property, with a built-in default, and the
            // version-subscription path is appended to it.
            RequestParamImpl requestParam = new RequestParamImpl.Builder().setUrl(System.getProperty("weibo.core.log_host", "https://203.0.113.10:10806") + "/2/logservice/proxy/miniprogram/versionsub").addBodyParam(param).build();
            result = new NetworkManagerImpl().post(requestParam).string();
        } catch (Throwable e) {
            LogUtil.e("WBox", e.toString());
            error = e;
        }
        return result;
    }

    public void deliverResult(String response) {
        if (PatchProxy.isSupport(new Object[]{response}, this, changeQuickRedirect, false, 26, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{response}, this, changeQuickRedirect, false, 26, new Class[]{String.class}, Void.TYPE);
            return;
        }
        super.onPostExecute(response);
        // A stored error takes precedence, so onSuccess is called only when postVersionSub
        // finished without throwing.
        if (error != null) {
            if (callback != null) {
                callback.onError(error);
            }
        } else if (callback != null) {
            callback.onSuccess(response);
        }
    }
}
