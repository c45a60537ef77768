/*
 * Decides whether an older-protocol binary upload finished, using WBCheckApi for retries and
 * cancellation. If the uploader produced segment results, the answer comes from the last one with
 * no network call. A successful result carrying a v1 UploadApiResult becomes a successful
 * CheckResult. Anything else throws an IOException, which WBCheckApi may retry. With no results, a
 * merge request is built from the Factory's token, md5, type and encrypt settings, registered for
 * cancellation, run, logged twice, and wrapped into a CheckResult. Factory is a builder that is
 * passed by reference to each instance.
 */
package com.sina.weibo.uploadkit.upload.uploader.impl.binary.api;

import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.uploadkit.upload.UploadResult;
import com.sina.weibo.uploadkit.upload.api.v1.MergeApi;
import com.sina.weibo.uploadkit.upload.api.v1.UploadApi;
import com.sina.weibo.uploadkit.upload.log.UploadDetailLog;
import com.sina.weibo.uploadkit.upload.log.UploadLog;
import com.sina.weibo.uploadkit.upload.log.UploadLogUtils;
import com.sina.weibo.uploadkit.upload.uploader.RealUploadChecker;
import com.sina.weibo.uploadkit.upload.uploader.Uploader;
import com.sina.weibo.uploadkit.upload.uploader.impl.WBCheckApi;

import java.io.IOException;
import java.util.List;

/**
 * Merge校验
 */
public class BinaryCheckApiOld extends WBCheckApi {
    private Factory mParams;

    private List<Uploader.SegmentUploader.SegmentResult> mSegmentResults;

    /**
     * 私有构造函数
     */
    private BinaryCheckApiOld(List<Uploader.SegmentUploader.SegmentResult> results, Factory params) {
        mSegmentResults = results;
        mParams = params;
    }

    /**
     * 检测api
     *
     * @return 检测结果
     */
    @Override
    protected Uploader.UploadResultChecker.CheckResult checkApi() throws IOException {
        // Only the last element is used. With three results it reads index 2, and earlier results
        // are not inspected.
        if (mSegmentResults != null && !mSegmentResults.isEmpty()) {
            Uploader.SegmentUploader.SegmentResult result = mSegmentResults.get(mSegmentResults.size() - 1);
            // The stored result must be a v1 UploadApiResult. Any other type raises
            // ClassCastException, which the retry loop does not catch because it handles only
            // IOException.
            UploadApi.UploadApiResult apiResult = (UploadApi.UploadApiResult) result.getResult();
            if (result.isSuccess() && apiResult != null) {
                UploadResult uploadResult = new UploadResult(apiResult, mParams.byPass);
                // received is null on this path, as it is for merge below.
                return new Uploader.UploadResultChecker.CheckResult(true, null, uploadResult);
            } else {
                // Being an IOException, this goes back to WBCheckApi's retry loop, which calls
                // checkApi() again over the same list.
                throw new IOException("binary old check failed!");
            }
        }
        // Reached only when results are null or empty, so this is the only network path of this
        // class.
        UploadDetailLog log = UploadLogUtils.startRecordDetail("merge",
                mParams.requestUrl);

        MergeApi.ParamProvider provider = new MergeApi.ParamProvider();
        provider.gsid = mParams.gsid;
        provider.sessionId = mParams.sessionId;
        provider.source = mParams.source;
        provider.requestUrl = mParams.requestUrl;
        provider.fileToken = mParams.fileToken;
        provider.md5 = mParams.md5;
        provider.type = mParams.fileType;
        provider.encrypt = mParams.encrypt;

        MergeApi.ResultParser parser = new MergeApi.ResultParser();
        MergeApi mergeApi = new MergeApi(mParams.httpClient, provider, parser);
        try {
            cancelHelper.add(mergeApi);
            MergeApi.MergeApiResult mergeApiResult = mergeApi.execute();
            cancelHelper.clear();
            UploadLogUtils.recordDetailSuccess(mParams.log, log, mergeApiResult);
            // Besides the generic detail record, the merge result gets its own log entry.
            UploadLogUtils.recordMergeApiV1Result(mParams.log, mergeApiResult);
            UploadResult uploadResult = new UploadResult(mergeApiResult, mParams.byPass);
            // Success depends only on the merge reply's result flag.
            return new Uploader.UploadResultChecker.CheckResult(mergeApiResult.result, null, uploadResult);
        } catch (IOException e) {
            cancelHelper.remove(mergeApi);
            UploadLogUtils.recordDetailException(mParams.log, log, e);
            throw e;
        }
    }

    public static class Factory implements RealUploadChecker.CheckApi.Factory {

        private UploadLog log;
        private HttpClient httpClient;
        private String sessionId;
        private String gsid;
        private String source;
        private String requestUrl;
        private String md5;
        private String fileType;
        private String fileToken;
        private String byPass;
        /**
         * An int, so it is sent as 0 when encrypt() was never called.
         */
        private int    encrypt;

        public Factory(HttpClient httpClient) {
            this.httpClient = httpClient;
        }

        public Factory sessionId(String sessionId) {
            this.sessionId = sessionId;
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

        public Factory requestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        public Factory md5(String md5) {
            this.md5 = md5;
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

        public Factory byPass(String byPass) {
            this.byPass = byPass;
            return this;
        }

        public Factory encrypt(int encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Factory log(UploadLog log) {
            this.log = log;
            return this;
        }

        @Override
        public RealUploadChecker.CheckApi create(int count, List<Uploader.SegmentUploader.SegmentResult> results) {
            // Keeps the results list and ignores count, the reverse of BinaryCheckApi.Factory.
            return new BinaryCheckApiOld(results, this);
        }
    }
}
