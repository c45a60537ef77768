/*
 * Sends the closing check of a stream video upload, telling the server how many segments were sent
 * and returning its verdict. A Factory collects session and media identifiers through chained
 * setters, and create() builds an instance holding that Factory plus the segment count. execute()
 * runs a single request with the action "finish" and records a detail log entry for the attempt.
 * It then converts the response into a CheckResult carrying the server's result flag, received
 * data and an UploadResult.
 */
package com.sina.weibo.uploadkit.upload.uploader.impl.sve.api;

import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.uploadkit.upload.UploadResult;
import com.sina.weibo.uploadkit.upload.api.WBApi;
import com.sina.weibo.uploadkit.upload.api.v2.CheckApi;
import com.sina.weibo.uploadkit.upload.log.UploadDetailLog;
import com.sina.weibo.uploadkit.upload.log.UploadLog;
import com.sina.weibo.uploadkit.upload.log.UploadLogUtils;
import com.sina.weibo.uploadkit.upload.uploader.RealUploadChecker;
import com.sina.weibo.uploadkit.upload.uploader.Uploader;
import com.sina.weibo.uploadkit.upload.uploader.impl.WBCheckApi;

import java.io.IOException;
import java.util.List;

public class StreamCheckApi extends WBCheckApi {
    public static class Factory implements RealUploadChecker.CheckApi.Factory {
        private HttpClient httpClient;
        private String sessionId;
        private String source;
        private String gsid;
        private String requestUrl;
        private String uploadId;
        private String mediaId;
        private long duration;
        private String byPass;
        private String uploadProtocol;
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

        public Factory uploadProtocol(String uploadProtocol) {
            this.uploadProtocol = uploadProtocol;
            return this;
        }

        public Factory duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Factory byPass(String byPass) {
            this.byPass = byPass;
            return this;
        }

        public Factory log(UploadLog log) {
            this.log = log;
            return this;
        }

        /**
         * The list of segment results is not passed on; only the count reaches the request.
         */
        @Override
        public RealUploadChecker.CheckApi create(int segmentCount, List<Uploader.SegmentUploader.SegmentResult> results) {
            return new StreamCheckApi(this, segmentCount);
        }
    }

    private final Factory mParams;
    private final int segmentCount;
    /**
     * Attempt counter per instance; each call to checkApi logs the current value and then
     * increments it, so repeated calls log 0, 1, 2.
     */
    private int retryIndex = 0;

    private StreamCheckApi(Factory params, int segmentCount) {
        mParams = params;
        this.segmentCount = segmentCount;
    }

    @Override
    public Uploader.UploadResultChecker.CheckResult execute() throws WBApi.HttpException {
        // Delegates straight to checkApi, so each execute is exactly one request.
        return checkApi();
    }

    @Override
    protected Uploader.UploadResultChecker.CheckResult checkApi() throws WBApi.HttpException {
        UploadDetailLog detailLog = UploadLogUtils.startRecordDetail("check_finish", mParams.requestUrl);
        detailLog.setRetryIndex(retryIndex++);
        CheckApi.ParamProvider param = new CheckApi.ParamProvider();
        param.sessionId = mParams.sessionId;
        param.source = mParams.source;
        param.gsid = mParams.gsid;
        param.requestUrl = mParams.requestUrl;
        param.uploadId = mParams.uploadId;
        // The action is fixed, so this class only issues the finish form of the check request,
        // with count taken from the segment count given to create().
        param.action = "finish";
        param.count = segmentCount;
        param.mediaId = mParams.mediaId;
        param.uploadProtocol = mParams.uploadProtocol;
        CheckApi.ResultParser parser = new CheckApi.ResultParser();
        CheckApi checkApi = new CheckApi(mParams.httpClient, param, parser);
        try {
            // Registered with the inherited cancel helper for the duration of the call; success
            // clears the helper, and failure removes only this request before logging and
            // rethrowing.
            cancelHelper.add(checkApi);
            CheckApi.CheckApiResult result = checkApi.execute();
            cancelHelper.clear();
            UploadLogUtils.recordDetailSuccess(mParams.log, detailLog, result);
            // Returning here means the request completed, not that the upload passed: the pass
            // flag and received data come from the response, and byPass from the Factory is
            // attached to the final UploadResult.
            return new Uploader.UploadResultChecker.CheckResult(result.result, result.received, new UploadResult(result, mParams.byPass));
        } catch (IOException e) {
            cancelHelper.remove(checkApi);
            UploadLogUtils.recordDetailException(mParams.log, detailLog, e);
            throw e;
        }
    }

}
