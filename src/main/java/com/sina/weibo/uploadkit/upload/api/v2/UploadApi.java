/*
 * Builds one segment's request. The query always carries the session, the upload and media ids,
 * type, index and auth. A binary param adds start_loc, size and count; an SVE param adds
 * start_time and end_time; both may be present at once. The body is a slice of the file when a
 * binary param is set, and otherwise the whole file at mFilePath.
 */
package com.sina.weibo.uploadkit.upload.api.v2;

import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.net.httpclient.RequestBody;
import com.sina.weibo.uploadkit.upload.api.ApiResult;
import com.sina.weibo.uploadkit.upload.api.WBApi;

import java.io.File;
import java.util.Map;

/**
 * Sends one segment: a byte range of the file (binary) or a whole segment file (sve).
 */
public class UploadApi extends WBApi<UploadApi.UploadApiResult> {
    /**
     * Read afresh on each queryParams and requestBody call.
     */
    private final ParamProvider mProvider;

    public UploadApi(HttpClient httpClient, ParamProvider provider, ResultParser parser) {
        super(httpClient, parser);
        mProvider = provider;
    }

    @Override
    protected String requestUrl() {
        return mProvider.mRequestUrl;
    }

    @Override
    protected Map<String, String> queryParams() {
        Map<String, String> params = params();
        params.put("source", mProvider.source);
        params.put("gsid", mProvider.gsid);
        params.put("session_id", mProvider.sessionId);
        params.put("upload_id", mProvider.mUploadId);
        params.put("media_id", mProvider.mMediaId);
        params.put("type", mProvider.mType);
        // The index is sent as a decimal string, e.g. 3 becomes "3".
        params.put("index", String.valueOf(mProvider.mIndex));
        params.put("auth", mProvider.auth);
        // Example: mStartLoc 1048576, mSize 524288 and mCount 4 are sent as start_loc=1048576,
        // size=524288, count=4.
        if (mProvider.mBinaryParam != null) {
            params.put("start_loc", String.valueOf(mProvider.mBinaryParam.mStartLoc));
            params.put("size", String.valueOf(mProvider.mBinaryParam.mSize));
            params.put("count", String.valueOf(mProvider.mBinaryParam.mCount));
        }
        if (mProvider.mSVEParam != null) {
            // Doubles are formatted with String.valueOf, so 2.5 becomes "2.5" and 3 becomes "3.0".
            params.put("start_time", String.valueOf(mProvider.mSVEParam.mStartTime));
            params.put("end_time", String.valueOf(mProvider.mSVEParam.mEndTime));
        }
        return params;
    }

    @Override
    protected RequestBody requestBody() {
        // mFilePath must be non-null, because new File(null) throws NullPointerException.
        File file = new File(mProvider.mFilePath);
        // With a binary param, only mSize bytes starting at mStartLoc are sent; for the example
        // above that is bytes 1048576 through 1572863. The SVE branch has no range and sends the
        // whole file.
        if (mProvider.mBinaryParam != null) {
            return RequestBody.create("application/octet-stream", file, mProvider.mBinaryParam.mStartLoc, mProvider.mBinaryParam.mSize);
        }
        return RequestBody.create("application/octet-stream", file);
    }

    public static class ParamProvider {
        public String sessionId;
        public String gsid;
        public String source;
        public String mRequestUrl;
        public String mUploadId;
        public String mMediaId;
        public String mType;
        public int mIndex;
        public String mFilePath;
        public String auth;
        public UploadBinaryParam mBinaryParam;
        public UploadSVEParam mSVEParam;
    }

    public static class UploadBinaryParam {
        public long mStartLoc;
        public long mSize;
        public int mCount;
    }

    public static class UploadSVEParam {
        public double mStartTime;
        public double mEndTime;
    }

    /**
     * result is the server's per-segment flag; it stays false when the key is absent.
     */
    public static class UploadApiResult extends ApiResult {
        public boolean result;
    }

    public static class ResultParser implements WBApi.ResultParser<UploadApiResult> {
        @Override
        public UploadApiResult parse(String response) throws ParseException {
            // Unlike InitApi's parser, no field is checked here.
            return parseJson(response, UploadApiResult.class);
        }
    }
}
