/*
 * Receives the Robust patch library's callbacks. Fetch, log and exception events go only to the
 * debug or error log. Each apply result is also written to WLog as patchApplySuccess or
 * patchApplyFail, together with the patch name.
 */
package com.sina.weibo.core.patch;

import android.content.Context;

import com.meituan.robust.Patch;
import com.meituan.robust.RobustCallBack;
import com.sina.weibo.core.log.WLogHelper;
import com.sina.weibo.core.utils.LogUtil;

import java.util.List;

/**
 * Logs each step of a patch run and records in WLog whether each patch was applied.
 */
public class RobustCallBackImp implements RobustCallBack {
    private static final String TAG = "robust";
    private final Context context;

    public RobustCallBackImp(Context context) {
        // Keeps the application context so that a shorter-lived context passed in is not held.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onPatchListFetched(boolean result, boolean isNet, List<Patch> patches) {
        // A null list is logged as size 0.
        LogUtil.d(TAG, "onPatchListFetched result:" + result + " size:" + (patches == null ? 0 : patches.size()));
    }

    @Override
    public void onPatchFetched(boolean result, boolean isNet, Patch patch) {
        // The patch here must be non-null, because getName is called on it.
        LogUtil.d(TAG, "onPatchFetched result:" + result + " patch:" + patch.getName());
    }

    @Override
    public void onPatchApplied(boolean result, Patch patch) {
        LogUtil.d(TAG, "onPatchApplied result:" + result + " patch:" + patch.getName());
        WLogHelper.recordPatchLog(context, result ? "patchApplySuccess" : "patchApplyFail", "patch:" + patch.getName());
    }

    @Override
    public void logNotify(String log, String where) {
        LogUtil.d(TAG, where + ": " + log);
    }

    @Override
    public void exceptionNotify(Throwable throwable, String where) {
        LogUtil.e(TAG, where + ": " + throwable);
    }
}
