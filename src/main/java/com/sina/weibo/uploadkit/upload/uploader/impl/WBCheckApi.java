/*
 * Runs a subclass's check request inside a retry loop and passes cancellation through one
 * CancelHelper. execute() calls checkApiWithRetry(), which keeps calling checkApi() until it
 * returns or a failure is final. A failure is final when it is an HttpException caused by a
 * ParseException, when five retries are used up, or when the check has been cancelled. Subclasses
 * register their running request in cancelHelper, so cancel() reaches a request that is in
 * progress.
 */
package com.sina.weibo.uploadkit.upload.uploader.impl;

import com.sina.weibo.uploadkit.upload.api.WBApi;
import com.sina.weibo.uploadkit.upload.uploader.RealUploadChecker;
import com.sina.weibo.uploadkit.upload.uploader.Uploader;
import com.sina.weibo.uploadkit.upload.utils.CancelHelper;

import java.io.IOException;

/**
 * <b>说明:</b> 微博检测Api
 */
public abstract class WBCheckApi implements RealUploadChecker.CheckApi {

    /**
     * Shared with subclasses: they add their running request here, and both cancel() and
     * isCanceled() act on this helper.
     */
    protected final CancelHelper cancelHelper = new CancelHelper();

    @Override
    public Uploader.UploadResultChecker.CheckResult execute() throws IOException {
        return checkApiWithRetry();
    }

    /**
     * 取消检测
     *
     * @param mayInterruptIfRunning true: 直接中断task;
     *                              false: 等待task执行完毕
     * @param notifyListener        true: 通知listener进行取消;
     *                              false: 不通知listener
     * @param reason                cancel
     */
    @Override
    public void cancel(boolean mayInterruptIfRunning, boolean notifyListener, String reason) {
        cancelHelper.cancel(mayInterruptIfRunning, notifyListener, reason);
    }

    @Override
    public boolean isCanceled() {
        return cancelHelper.isCanceled();
    }

    /**
     * 带进行重试
     *
     * @return 检测结果
     * @throws IOException IO错误
     */
    private Uploader.UploadResultChecker.CheckResult checkApiWithRetry() throws IOException {
        // Counts failed attempts, so there are at most six calls: the first, then five retries. A
        // failure seen while retryCount is 5 is rethrown. There is no delay between attempts.
        int retryCount = 0;
        while (true) {
            try {
                return checkApi();
            } catch (IOException e) {
                // A response that failed to parse is not retried and propagates at once, even on
                // the first attempt.
                if (e instanceof WBApi.HttpException &&
                        (e.getCause() instanceof WBApi.ParseException)) {
                    throw e;
                }

                // 如果达到最大重试次数或者已经被取消 则直接throw
                if (retryCount >= 5 || isCanceled()) {
                    throw e;
                }
                retryCount++;
            }
        }
    }

    /**
     * 检测Api
     *
     * @return 检测结果
     * @throws IOException 网络或IO错误
     */
    protected abstract Uploader.UploadResultChecker.CheckResult checkApi() throws IOException;
}
