/*
 * Uploads one stream video segment per call, either an audio or a video piece with its time range.
 * A Factory collects session, upload and media identifiers through chained setters, and each
 * create() builds a new instance that holds a reference to it. When the base class calls
 * uploadApi, the request combines those identifiers with the segment's index, file path, track
 * type and start and end times in a v2 UploadApi request. It runs the request with progress
 * forwarded, logs the attempt and reduces the response to a pass or fail SegmentResult.
 */
package com.sina.weibo.uploadkit.upload.uploader.impl.sve.api;

import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.uploadkit.upload.api.WBApi;
import com.sina.weibo.uploadkit.upload.api.v2.UploadApi;
import com.sina.weibo.uploadkit.upload.log.UploadDetailLog;
import com.sina.weibo.uploadkit.upload.log.UploadLog;
import com.sina.weibo.uploadkit.upload.log.UploadLogUtils;
import com.sina.weibo.uploadkit.upload.uploader.RealSegmentUploader;
import com.sina.weibo.uploadkit.upload.uploader.Uploader;
import com.sina.weibo.uploadkit.upload.uploader.impl.WBUploadApi;
import com.sina.weibo.uploadkit.upload.uploader.impl.sve.StreamVideoSegment;

import java.io.IOException;

public class StreamUploadApi extends WBUploadApi {
    /**
     * Read at each request, so later Factory setter calls affect later uploads; requestUrl,
     * retryPolicy and log go to the base class once, in the constructor.
     */
    private Factory mParams;
    /**
     * Attempt counter per instance, logged and then incremented on each request, so attempts log
     * 0, 1, 2 in order.
     */
    private int retryIndex = 0;

    private StreamUploadApi(Factory params) {
        super(params.requestUrl, params.retryPolicy, params.log);
        mParams = params;
    }

    @Override
    protected Uploader.SegmentUploader.SegmentResult uploadApi(final String requestUrl, Uploader.Segment segment,
                                                              final RealSegmentUploader.UploadApi.Callback callback) throws WBApi.HttpException {
        UploadApi.UploadApiResult result = requestUploadApi(requestUrl, segment, new WBApi.WBNetworkCallback() {
            @Override
            protected void onProgressChanged(float progress) {
                // The caller's callback may be null; progress is then dropped instead of
                // forwarded.
                if (callback != null) {
                    callback.onProgressChanged(progress);
                }
            }
        });
        // Unlike the binary upload, the response is not attached to the SegmentResult; only the
        // boolean survives, and a null result counts as failure.
        boolean success = result != null && result.result;
        return new Uploader.SegmentUploader.SegmentResult(success, null);
    }

    private UploadApi.UploadApiResult requestUploadApi(final String mRequestUrl, Uploader.Segment segment, final WBApi.WBNetworkCallback callback) throws WBApi.HttpException {
        // Index and path are read through the generic Segment interface, before the cast below.
        int index = segment.getIndex();
        String filePath = segment.getFilePath();
        UploadDetailLog detailLog = UploadLogUtils.startRecordDetail("upload", mRequestUrl);
        detailLog.setRetryIndex(retryIndex++);
        UploadLogUtils.recordDetailMediaSegmentLog(detailLog, segment);
        UploadApi.ParamProvider param = new UploadApi.ParamProvider();
        param.sessionId = mParams.sessionId;
        param.gsid = mParams.gsid;
        param.source = mParams.source;
        param.mRequestUrl = mRequestUrl;
        param.mUploadId = mParams.uploadId;
        param.mMediaId = mParams.mediaId;
        param.mIndex = index;
        param.mFilePath = filePath;
        param.auth = mParams.auth;
        // The segment must be a StreamVideoSegment; any other type throws ClassCastException here,
        // outside the try block, so no exception detail is recorded for it.
        StreamVideoSegment videoSegment = (StreamVideoSegment) segment;
        // Type 1 maps to audio, and every other value, including 0, maps to video.
        param.mType = videoSegment.getType() == 1 ? "audio" : "video";
        // Start and end times travel in a nested parameter object rather than on the main
        // parameters.
        UploadApi.UploadSVEParam sveParam = new UploadApi.UploadSVEParam();
        sveParam.mStartTime = videoSegment.getStartTime();
        sveParam.mEndTime = videoSegment.getEndTime();
        param.mSVEParam = sveParam;
        UploadApi.ResultParser parser = new UploadApi.ResultParser();
        UploadApi uploadApi = new UploadApi(mParams.httpClient, param, parser);
        try {
            // Registered with the inherited cancel helper while executing; success clears the
            // helper, failure removes only this request, and both paths record the detail log.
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
     * Builder-style factory: each setter stores one value and returns this; anything never set
     * stays null.
     */
    public static class Factory implements RealSegmentUploader.UploadApi.Factory {
        private HttpClient httpClient;
        private String sessionId;
        private String gsid;
        private String requestUrl;
        private String uploadId;
        private String source;
        private String mediaId;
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
            // Passes the factory itself, so instances created from the same Factory share its
            // values.
            return new StreamUploadApi(this);
        }

    }
}
