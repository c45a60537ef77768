/*
 * Gives async tasks bound to a StatisticsActivity one shared, non-cancelable progress dialog:
 * subclasses call showDialog to display it and dismissDialog to close it, and a cancelled task
 * closes it through onCancelled. runTask hands the task to the shared AsyncTaskRunner.
 */
package com.weibo.planetvideo.framework.common.async;

import android.app.Dialog;

import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.utils.DialogUtils;

/**
 * <h1>BaseDialogTask</h1>
 * 依赖业务的异步任务基类
 */

public abstract class BaseDialogTask<Params, Progress, Result> extends ExtendedAsyncTask<Params, Progress, Result> {
    protected StatisticsActivity activity;
    private Dialog mDialog;
    public BaseDialogTask(StatisticsActivity activity) {
        this.activity = activity;
    }

    protected void showDialog(int resId) {
        // The dialog is built only on the first call and reused afterwards, so a different resId
        // passed later does not change its message.
        if (mDialog == null) {
            mDialog = DialogUtils.createProgressDialog(resId, activity);
            mDialog.setCancelable(false);
        }
        mDialog.show();
    }

    protected void dismissDialog() {
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        if (null != mDialog && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
    }

    public void runTask() {
        AsyncTaskRunner.getInstance().execute(this);
    }

    /**
     * Unlike dismissDialog, this checks for a null or finishing activity but not a destroyed one.
     */
    protected boolean isActivityAlive() {
        return null != activity && !activity.isFinishing();
    }
}
