/*
 * Uploads one slice of a binary file through the v2 upload request. WBUploadApi.execute() picks
 * the URL and handles retries. Each attempt calls uploadApi() with that URL, which forwards
 * progress to the caller's callback and delegates to requestUploadApi(). requestUploadApi() fills
 * the parameters from the Factory's settings and the segment's index, path, start, size and count,
 * registers the request for cancellation, runs it and logs a detail record. The reply is reduced
 * to a success flag.
 */
package com.sina.weibo.uploadkit.upload.uploader.impl.binary.api;

import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.uploadkit.upload.api.WBApi;
import com.sina.weibo.uploadkit.upload.api.v2.UploadApi;
import com.sina.weibo.uploadkit.upload.log.UploadDetailLog;
import com.sina.weibo.uploadkit.upload.log.UploadLog;
import com.sina.weibo.uploadkit.upload.log.UploadLogUtils;
import com.sina.weibo.uploadkit.upload.uploader.RealSegmentUploader;
import com.sina.weibo.uploadkit.upload.uploader.Uploader;
import com.sina.weibo.uploadkit.upload.uploader.impl.WBUploadApi;
import com.sina.weibo.uploadkit.upload.uploader.impl.binary.BinarySegment;

import java.io.IOException;

/**
 * Binary的上传api
 */
public class BinaryUploadApi extends WBUploadApi {
    /**
     * Shared across all URLs and retries of this instance, since every attempt goes through
     * requestUploadApi(). Example: three failures on the master then a backup attempt give indexes
     * 0, 1, 2, 3.
     */
    private int retryIndex = 0;
    private BinaryUploadApi.Factory mParams;

    /**
     * 构造函数
     */
    private BinaryUploadApi(Factory factory) {
        // requestUrl becomes the master URL. A null retryPolicy means one attempt with no backups.
        super(factory.requestUrl, factory.retryPolicy, factory.log);
        mParams = factory;
    }

    @Override
    protected Uploader.SegmentUploader.SegmentResult uploadApi(String requestUrl, Uploader.Segment segment,
            final RealSegmentUploader.UploadApi.Callback callback) throws WBApi.HttpException {
        // The anonymous callback only forwards progress, and a null callback is allowed.
        UploadApi.UploadApiResult result = requestUploadApi(requestUrl, segment,
                new WBApi.WBNetworkCallback() {
                    @Override
                    protected void onProgressChanged(float progress) {
                        if (callback != null) {
                            callback.onProgressChanged(progress);
                        }
                    }
                });
        // A null reply counts as failure. The reply object itself is not kept in the
        // SegmentResult.
        return new Uploader.SegmentUploader.SegmentResult(result == null ? false : result.result, null);
    }

    /**
     * 请求Binary upload接口，网络IO操作
     */
    private UploadApi.UploadApiResult requestUploadApi(String requestUrl, Uploader.Segment segment,
            WBApi.WBNetworkCallback callback) throws WBApi.HttpException {
        int index = segment.getIndex();
        String filePath = segment.getFilePath();

        UploadDetailLog detailLog = UploadLogUtils.startRecordDetail("upload",
                requestUrl);
        // Post-increment: this attempt logs the current value.
        detailLog.setRetryIndex(retryIndex++);
        UploadLogUtils.recordDetailMediaSegmentLog(detailLog, segment);

        UploadApi.ParamProvider provider = new UploadApi.ParamProvider();
        provider.gsid = mParams.gsid;
        provider.sessionId = mParams.sessionId;
        provider.source = mParams.source;
        // Uses the URL chosen for this attempt, not mParams.requestUrl, so backup URLs take effect
        // here.
        provider.mRequestUrl = requestUrl;
        provider.mUploadId = mParams.uploadId;
        provider.mMediaId = mParams.mediaId;
        provider.mType = mParams.type;
        provider.mIndex = index;
        provider.mFilePath = filePath;
        provider.auth = mParams.auth;
        // The segment must be a BinarySegment. Other types raise ClassCastException, which is not
        // an IOException and so escapes the retry loops.
        BinarySegment s = (BinarySegment) segment;
        UploadApi.UploadBinaryParam bp = new UploadApi.UploadBinaryParam();
        bp.mStartLoc = s.getStartLoc();
        bp.mSize = s.getSize();
        bp.mCount = s.getCount();
        provider.mBinaryParam = bp;

        UploadApi.ResultParser parser = new UploadApi.ResultParser();
        UploadApi uploadApi = new UploadApi(mParams.httpClient, provider, parser);
        try {
            // Registered so cancel() can reach it while running. It is cleared on success and
            // removed on failure before rethrowing.
            mCancelHelper.add(uploadApi);
            // 网络IO操作
            UploadApi.UploadApiResult result = uploadApi.execute(callback);
            mCancelHelper.clear();
            UploadLogUtils.recordDetailSuccess(mLog, detailLog, result);
            return result;
        } catch (IOException e) {
            mCancelHelper.remove(uploadApi);
            UploadLogUtils.recordDetailException(mLog, detailLog, e);
            throw e;
        }
    }

    public static class Factory implements RealSegmentUploader.UploadApi.Factory {

        private UploadLog log;
        private HttpClient httpClient;
        private String sessionId;
        private String gsid;
        private String source;
        private String requestUrl;
        private String uploadId;
        private String mediaId;
        private String type;
        private String auth;
        /**
         * Left null unless set, in which case execute() makes a single attempt.
         */
        private WBUploadApi.RetryPolicy retryPolicy; // 失败重试

        public Factory(HttpClient httpClient) {
            this.httpClient = httpClient;
        }

        public Factory sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Factory gsid(String gsid) {
            this.gsid = gsid;
            return this;
        }

        public Factory source(String source) {
            this.source = source;
            return this;
        }

        public Factory requestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        public Factory uploadId(String uploadId) {
            this.uploadId = uploadId;
            return this;
        }

        public Factory mediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Factory type(String type) {
            this.type = type;
            return this;
        }

        public Factory auth(String auth) {
            this.auth = auth;
            return this;
        }

        public Factory retryPolicy(WBUploadApi.RetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public Factory log(UploadLog log) {
            this.log = log;
            return this;
        }

        @Override
        public RealSegmentUploader.UploadApi create() {
            // Each uploader keeps a reference to this factory, so its fields are read at request
            // time.
            return new BinaryUploadApi(this);
        }
    }
}
