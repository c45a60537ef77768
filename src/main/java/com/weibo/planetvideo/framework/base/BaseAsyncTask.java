/*
 * Task base that forwards its lifecycle to a Callback while holding the context only weakly; once
 * the context is collected, every callback is skipped. The protected error field, set by
 * subclasses, makes completion report onError instead of onSuccess. Cancellation reports onFinish.
 * isExecuting exposes a flag that is set at start and cleared on completion or cancellation.
 */
package com.weibo.planetvideo.framework.base;

import android.content.Context;

import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.framework.common.callback.Callback;

import java.lang.ref.WeakReference;

/**
 * 异步请求处理的AsyncTask基类
 */

public abstract class BaseAsyncTask<Params, Progress, CallBackData> extends
        ExtendedAsyncTask<Params, Progress, CallBackData> {
    protected WeakReference<Context> contextRef;  // 上下文
    protected Callback<CallBackData> callback;  // 回调
    protected boolean executing = false;//执行标志
    protected Throwable error;//错误

    public BaseAsyncTask(Context context, Callback<CallBackData> callback) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Context context = contextRef.get();
        if (context == null) {
            // Returning here leaves executing false, so a task whose context is gone never reports
            // itself as running.
            return;
        }

        executing = true;

        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected void onPostExecute(CallBackData result) {
        super.onPostExecute(result);
        // Cleared before the context check, so the flag resets even when no callback runs.
        executing = false;
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (error != null) {//异常
            if (callback != null) {
                callback.onError(error);
            }
        } else if (callback != null) {//有回调函数
            callback.onSuccess(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        executing = false;
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (callback != null) {
            // Only a cancelled task gets onFinish; normal completion calls onSuccess or onError
            // alone.
            callback.onFinish();
        }
    }

    public boolean isExecuting() {
        return executing;
    }
}
