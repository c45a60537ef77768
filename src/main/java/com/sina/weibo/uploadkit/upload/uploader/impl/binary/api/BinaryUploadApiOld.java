/*
 * Uploads one chunk of a binary file per call as one step of a segmented upload. A Factory
 * collects session, auth and file-level values through chained setters, and each create() builds a
 * new instance that holds a reference to that Factory. When the base class calls uploadApi, the
 * request copies the file-level values from the Factory and the chunk position from the
 * BinarySegment into a v1 UploadApi request. It then runs the request with progress forwarded to
 * the caller, logs the attempt and turns the response into a SegmentResult.
 */
package com.sina.weibo.uploadkit.upload.uploader.impl.binary.api;

import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.uploadkit.Uploadkit;
import com.sina.weibo.uploadkit.upload.uploader.impl.WBUploadApi;
import com.sina.weibo.uploadkit.upload.api.WBApi;
import com.sina.weibo.uploadkit.upload.api.v1.UploadApi;
import com.sina.weibo.uploadkit.upload.log.UploadDetailLog;
import com.sina.weibo.uploadkit.upload.log.UploadLog;
import com.sina.weibo.uploadkit.upload.log.UploadLogUtils;
import com.sina.weibo.uploadkit.upload.uploader.RealSegmentUploader;
import com.sina.weibo.uploadkit.upload.uploader.Uploader;
import com.sina.weibo.uploadkit.upload.uploader.impl.binary.BinarySegment;
import com.sina.weibo.uploadkit.upload.utils.NetUtils;

import java.io.IOException;

public class BinaryUploadApiOld extends WBUploadApi {
    /**
     * Read on every request rather than copied, so setter calls on the Factory after create()
     * still change later requests; only requestUrl, retryPolicy and log are fixed at construction
     * through the base class.
     */
    private Factory mParams;
    /**
     * Attempt counter per instance, stamped onto each detail log and then incremented, so the
     * first request logs 0, the next 1, and so on.
     */
    private int retryIndex = 0;

    private BinaryUploadApiOld(Factory params) {
        super(params.requestUrl, params.retryPolicy, params.log);
        mParams = params;
    }

    @Override
    protected Uploader.SegmentUploader.SegmentResult uploadApi(final String requestUrl, Uploader.Segment segment,
                                                              final RealSegmentUploader.UploadApi.Callback callback) throws WBApi.HttpException {
        // Adapts the caller's callback to the network callback type; the caller's callback may be
        // null, and then progress is simply dropped.
        UploadApi.UploadApiResult result = requestUploadApi(requestUrl, segment, new WBApi.WBNetworkCallback() {
            @Override
            protected void onProgressChanged(float progress) {
                if (callback != null) {
                    callback.onProgressChanged(progress);
                }
            }
        });
        // A null result and a result that reports failure both give an unsuccessful segment; the
        // raw result is attached to the SegmentResult either way.
        boolean success = result != null && result.isSuccess();
        return new Uploader.SegmentUploader.SegmentResult(success, result);
    }

    private UploadApi.UploadApiResult requestUploadApi(final String requestUrl, Uploader.Segment segment, final WBApi.WBNetworkCallback callback) throws WBApi.HttpException {
        UploadDetailLog detailLog = UploadLogUtils.startRecordDetail("upload", requestUrl);
        detailLog.setRetryIndex(retryIndex++);
        UploadLogUtils.recordDetailMediaSegmentLog(detailLog, segment);
        // The segment must be a BinarySegment; any other type throws ClassCastException here,
        // after the detail log has been started.
        BinarySegment realSegment = (BinarySegment) segment;
        UploadApi.ParamProvider param = new UploadApi.ParamProvider();
        param.sessionId = mParams.sessionId;
        param.requestUrl = requestUrl;
        param.source = mParams.source;
        param.gsid = mParams.gsid;
        param.type = mParams.fileType;
        param.filetoken = mParams.fileToken;
        param.filecheck = mParams.fileMd5;
        param.urlTag = mParams.urlTag;
        param.file_source = mParams.fileSource;
        param.auth = mParams.auth;
        // The values above are per file and the same for every chunk; from here on they are per
        // chunk, taken from the segment's position, start offset, size and path.
        param.chunkindex = realSegment.getIndex();
        param.chunkcount = realSegment.getCount();
        param.startloc = realSegment.getStartLoc();
        param.chunksize = realSegment.getSize();
        param.filePath = realSegment.getFilePath();
        param.is_encrypt = mParams.encrypt;
        // The device's network class is sampled at request time, so each attempt reports the
        // connection current at that moment.
        param.status = NetUtils.getNetworkClass(Uploadkit.context());
        UploadApi.ResultParser parser = new UploadApi.ResultParser();
        UploadApi uploadApi = new UploadApi(mParams.httpClient, param, parser);
        try {
            // Registered with the inherited cancel helper before executing; success clears the
            // helper, failure removes only this request, and both paths log the outcome before
            // returning or rethrowing.
            mCancelHelper.add(uploadApi);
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

    /**
     * Builder-style factory: each setter stores one value and returns this for chaining; anything
     * never set stays null, and encrypt stays 0.
     */
    public static class Factory implements RealSegmentUploader.UploadApi.Factory {
        private HttpClient httpClient;
        private String sessionId;
        private String requestUrl;
        private String source;
        private String gsid;
        private String fileType;
        private String fileToken;
        private String fileMd5;
        private String urlTag;
        private String fileSource;
        private int encrypt;
        private String auth;
        private WBUploadApi.RetryPolicy retryPolicy;
        private UploadLog log;

        public Factory(HttpClient httpClient) {
            this.httpClient = httpClient;
        }

        public Factory sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Factory requestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        public Factory source(String source) {
            this.source = source;
            return this;
        }

        public Factory gsid(String gsid) {
            this.gsid = gsid;
            return this;
        }

        public Factory fileType(String fileType) {
            this.fileType = fileType;
            return this;
        }

        public Factory fileToken(String fileToken) {
            this.fileToken = fileToken;
            return this;
        }

        public Factory fileMd5(String fileMd5) {
            this.fileMd5 = fileMd5;
            return this;
        }

        public Factory urlTag(String urlTag) {
            this.urlTag = urlTag;
            return this;
        }

        public Factory fileSource(String fileSource) {
            this.fileSource = fileSource;
            return this;
        }

        public Factory encrypt(int encrypt) {
            this.encrypt = encrypt;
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
            // Passes the factory itself, not a copy, so every instance created from it shares its
            // current values.
            return new BinaryUploadApiOld(this);
        }

    }
}
