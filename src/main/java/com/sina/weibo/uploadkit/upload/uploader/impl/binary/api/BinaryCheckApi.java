/*
 * Sends the "finish" check for a segmented upload and turns the server's answer into a
 * CheckResult. Retrying and cancellation come from WBCheckApi. Each attempt calls checkApi(),
 * which fills a CheckApi.ParamProvider from the Factory's settings plus the segment count, runs
 * the request while it is registered with the cancel helper, and logs a detail record for success
 * or failure. Factory is a builder whose create() hands itself to each instance by reference. Its
 * fields are read at request time, not copied.
 */
package com.sina.weibo.uploadkit.upload.uploader.impl.binary.api;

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

/**
 * 检测接口
 */
public class BinaryCheckApi extends WBCheckApi {

    /**
     * Attempt number for this instance, written into each detail log: 0 for the first call, 1 for
     * the first retry, and so on.
     */
    private int retryIndex = 0;
    private Factory   mParams;
    private int       mSegmentCount;

    /**
     * 构造函数
     *
     * @param params 构造参数
     */
    private BinaryCheckApi(Factory params, int segmentCount) {
        mParams = params;
        mSegmentCount = segmentCount;
    }

    /**
     * 检测接口
     *
     * @return 检测结果
     * @throws WBApi.HttpException 网络错误
     */
    @Override
    protected Uploader.UploadResultChecker.CheckResult checkApi() throws WBApi.HttpException {
        UploadDetailLog log = UploadLogUtils.startRecordDetail("check_finish",
                mParams.requestUrl);
        // Post-increment: this attempt logs the current value and the next attempt gets one more.
        log.setRetryIndex(retryIndex++);

        CheckApi.ParamProvider provider = new CheckApi.ParamProvider();
        provider.gsid = mParams.gsid;
        provider.sessionId = mParams.sessionId;
        provider.source = mParams.source;
        provider.requestUrl = mParams.requestUrl;
        provider.uploadId = mParams.uploadId;
        provider.action = "finish";
        // Comes from the count passed to create(), not from the size of any result list.
        provider.count = mSegmentCount;
        provider.mediaId = mParams.mediaId;
        provider.uploadProtocol = mParams.uploadProtocol;
        provider.size = mParams.fileLength;

        CheckApi.ResultParser parser = new CheckApi.ResultParser();
        CheckApi checkApi = new CheckApi(mParams.client, provider, parser);
        try {
            // Registered while running so cancel() can reach it. After success the helper is
            // cleared. On IOException only this request is removed, then the exception goes back
            // to the retry loop.
            cancelHelper.add(checkApi);
            CheckApi.CheckApiResult result = checkApi.execute();
            cancelHelper.clear();
            UploadLogUtils.recordDetailSuccess(mParams.log, log, result);
            UploadResult uploadResult = new UploadResult(result, mParams.byPass);
            // Both the success flag and the received value come from the server's reply. byPass
            // only travels along inside UploadResult.
            return new Uploader.UploadResultChecker.CheckResult(result.result, result.received, uploadResult);
        } catch (IOException e) {
            cancelHelper.remove(checkApi);
            UploadLogUtils.recordDetailException(mParams.log, log, e);
            throw e;
        }
    }

    public static class Factory implements RealUploadChecker.CheckApi.Factory {

        private UploadLog log;
        private HttpClient client;
        private String sessionId;
        private String gsid;
        private String source;
        private String requestUrl;
        private String uploadId;
        private String mediaId;
        private String uploadProtocol;
        private long   fileLength;
        private String byPass;

        public Factory(HttpClient client) {
            this.client = client;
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

        public Factory fileLength(long fileLength) {
            this.fileLength = fileLength;
            return this;
        }

        public Factory log(UploadLog log) {
            this.log = log;
            return this;
        }

        public Factory byPass(String byPass) {
            this.byPass = byPass;
            return this;
        }

        @Override
        public RealUploadChecker.CheckApi create(int count, List<Uploader.SegmentUploader.SegmentResult> results) {
            // The results list is ignored, and this factory is shared by reference with the new
            // instance.
            return new BinaryCheckApi(this, count);
        }
    }
}
