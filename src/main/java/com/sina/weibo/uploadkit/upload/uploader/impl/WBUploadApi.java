/*
 * Uploads one segment through a subclass's uploadApi() and wraps it in a two-level retry when a
 * RetryPolicy is set. The outer loop walks the master URL and then any backup URLs. The inner loop
 * retries one URL up to the policy's count, with a delay, and runs the network check before each
 * attempt. With no policy there is a single attempt to mRequestUrl. At both levels a parse failure
 * (HttpException caused by ParseException) is rethrown at once, and cancellation, checked through
 * mCancelHelper where subclasses register requests, ends the retries.
 */
package com.sina.weibo.uploadkit.upload.uploader.impl;

import com.sina.weibo.uploadkit.upload.api.WBApi;
import com.sina.weibo.uploadkit.upload.log.UploadLog;
import com.sina.weibo.uploadkit.upload.policy.NetworkStateChecker;
import com.sina.weibo.uploadkit.upload.uploader.RealSegmentUploader;
import com.sina.weibo.uploadkit.upload.uploader.Uploader;
import com.sina.weibo.uploadkit.upload.utils.CancelHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * <b>说明:</b> 微博上传Api
 */
public abstract class WBUploadApi implements RealSegmentUploader.UploadApi {
    private String mRequestUrl; // 上传地址
    private RetryPolicy mRetryPolicy; // 失败重试策略
    /**
     * check() runs before every attempt in the per-URL loop, and cancel() also cancels this
     * checker, not only the registered requests.
     */
    private NetworkStateChecker mNetworkChecker = new NetworkStateChecker();
    protected final CancelHelper mCancelHelper = new CancelHelper();
    protected UploadLog mLog; // 日志收集

    /**
     * 构造函数
     */
    protected WBUploadApi(String requestUrl,
            RetryPolicy policy, UploadLog log) {
        mRequestUrl = requestUrl;
        mRetryPolicy = policy;
        mLog = log;
    }

    /**
     * 取消上传
     *
     * @param mayInterruptIfRunning true: 直接中断task; false: 等待task执行完毕
     * @param notifyListener        true: 通知listener进行取消;
     *                              false: 不通知listener
     * @param reason                cancel
     */
    @Override
    public void cancel(boolean mayInterruptIfRunning, boolean notifyListener, String reason) {
        // Cancels both the network checker used between attempts and whatever request the subclass
        // has registered in mCancelHelper.
        mNetworkChecker.cancel();
        mCancelHelper.cancel(mayInterruptIfRunning, notifyListener, reason);
    }

    @Override
    public boolean isCanceled() {
        return mCancelHelper.isCanceled();
    }

    @Override
    public Uploader.SegmentUploader.SegmentResult execute(Uploader.Segment segment,
            RealSegmentUploader.UploadApi.Callback callback) throws IOException, InterruptedException {
        // Without a policy the segment goes once to mRequestUrl, with no backup URLs, no retries,
        // no delay and no network check.
        if (mRetryPolicy != null) {
            return uploadApiWithRetry(segment, callback);
        } else {
            return uploadApi(mRequestUrl, segment, callback);
        }
    }

    /**
     * 重试之使用不同的上传地址.
     * 根据传入的多个上传接口，逐次调用uploadApi
     *
     * @param segment  上传文件的片段
     * @param callback 回调
     * @return 上传片段结果
     * @throws IOException IO异常
     */
    private Uploader.SegmentUploader.SegmentResult uploadApiWithRetry(Uploader.Segment segment,
            RealSegmentUploader.UploadApi.Callback callback) throws IOException, InterruptedException {
        // The master URL is always first; backups follow in the policy's order.
        List<String> urls = resolveUploadUrls(); // 上传的Url
        int size = urls.size();
        // The loop condition checks only cancellation. The index stays in range because a failure
        // at the last URL (i == size - 1) throws. Example: master plus two backups gives size 3,
        // so failures at i = 0 and 1 move on, and a failure at i = 2 is rethrown.
        for (int i = 0; !mCancelHelper.isCanceled(); i++) {
            String url = urls.get(i);
            try {
                // 使TimeoutException的处理分支对编译器可达
                if (false) {
                    throw (TimeoutException) null;
                }
                return uploadApiWithRetry(url, segment, callback);
            } catch (IOException e) {
                if (e instanceof WBApi.HttpException &&
                        (e.getCause() instanceof WBApi.ParseException)) {
                    throw e;
                }
                // Only the last URL's exception reaches the caller. Earlier URLs' exceptions are
                // dropped once the next URL is tried.
                if (i >= size - 1 || mCancelHelper.isCanceled()) {
                    throw e;
                }
            } catch (TimeoutException e) {
                throw new IOException(e);
            }
        }
        // Reached when cancellation is seen at the loop head, before any attempt or after a failed
        // URL was handed on. The caller then gets null instead of an exception.
        return null;
    }

    /**
     * 单个地址的失败重试
     *
     * @param requestUrl 请求的url
     * @param segment    上传文件的片段
     * @param callback   回调
     * @return 上传片段结果
     * @throws WBApi.HttpException IO异常
     */
    private Uploader.SegmentUploader.SegmentResult uploadApiWithRetry(String requestUrl, Uploader.Segment segment,
            RealSegmentUploader.UploadApi.Callback callback) throws WBApi.HttpException, InterruptedException {
        // 至少重试两次
        int retryCount = Math.max(mRetryPolicy.retryCount, 2);
        // A negative delay is clamped to 0, because Thread.sleep rejects negative values.
        long retryDelay = Math.max(0, mRetryPolicy.retryDelay);

        // Counts retries for this URL only. With policy retryCount 3 a URL gets up to 4 attempts.
        // With 0 or 1 it is raised to 2, giving 3 attempts. So three URLs at the minimum allow up
        // to 9 attempts in all.
        int count = 0;
        while (true) {
            // Runs before the first attempt too, not only before retries.
            mNetworkChecker.check();
            try {
                return uploadApi(requestUrl, segment, callback);
            } catch (IOException e) {
                if (e instanceof WBApi.HttpException &&
                        (e.getCause() instanceof WBApi.ParseException)) {
                    throw e;
                }
                // 如果达到最大重试次数或者已经被取消 则直接throw
                if (count >= retryCount || mCancelHelper.isCanceled()) {
                    throw e;
                }
                count++;
                // The sleep comes after the cancel check. An interrupt during it ends the upload
                // with InterruptedException instead of an IOException.
                Thread.sleep(retryDelay); // 重试延时
            }
        }
    }

    /**
     * 解析出文件待上传的地址
     */
    private List<String> resolveUploadUrls() {
        String masterUrl = mRequestUrl;
        // mRetryPolicy is non-null here because this path is reached only from execute() when a
        // policy is set.
        List<String> backupUrls = mRetryPolicy.backupUrls;

        List<String> urls = new ArrayList<>(); // 上传的Url
        urls.add(masterUrl); // 文件的URL地址

        if (backupUrls != null && backupUrls.size() > 0) {
            urls.addAll(backupUrls);
        }
        return urls;
    }

    /**
     * 上传Api
     *
     * @param url      上传地址
     * @param segment  上传文件的片段
     * @param callback 回调
     * @return 上传片段结果
     * @throws WBApi.HttpException Exception
     */
    protected abstract Uploader.SegmentUploader.SegmentResult uploadApi(String url, Uploader.Segment segment,
            RealSegmentUploader.UploadApi.Callback callback) throws WBApi.HttpException;

    /**
     * 重试策略
     */
    public static class RetryPolicy {

        private List<String> backupUrls; // 备用地址, 可以为null
        /**
         * Stored as given. The minimum of 2 is applied only when the per-URL retry loop reads it.
         */
        private int retryCount; // 重试次数, 最小为2
        private long retryDelay; // 重试延时

        public RetryPolicy(List<String> backupUrls, int retryCount,
                long retryDelay) {
            this.backupUrls = backupUrls;
            this.retryCount = retryCount;
            this.retryDelay = retryDelay;
        }
    }
}
