/*
 * A POST with an empty form body and act=merge, naming the file token, its md5 and its type. The
 * answer reuses the chunk-send result fields and adds a boolean result. The parser folds the succ
 * flag into that boolean, so result is true when either the answer's result or its succ says
 * success.
 */
package com.sina.weibo.uploadkit.upload.api.v1;

import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.net.httpclient.RequestBody;
import com.sina.weibo.uploadkit.upload.api.WBApi;

import java.util.Map;

/**
 * Has the server join the chunks of a file token into the stored file.
 */
public class MergeApi extends WBApi<MergeApi.MergeApiResult> {
    private final ParamProvider mProvider;

    public MergeApi(HttpClient httpClient, ParamProvider provider, ResultParser parser) {
        super(httpClient, parser);
        mProvider = provider;
    }

    @Override
    protected String requestUrl() {
        return mProvider.requestUrl;
    }

    @Override
    protected Map<String, String> queryParams() {
        Map<String, String> params = params();
        params.put("source", mProvider.source);
        params.put("gsid", mProvider.gsid);
        params.put("session_id", mProvider.sessionId);
        params.put("act", "merge");
        params.put("filetoken", mProvider.fileToken);
        // The md5 goes out under the key check, the same key InitApi uses for its check value.
        params.put("check", mProvider.md5);
        params.put("type", mProvider.type);
        params.put("is_encrypt", String.valueOf(mProvider.encrypt));
        return params;
    }

    @Override
    protected RequestBody requestBody() {
        return RequestBody.create("application/x-www-form-urlencoded", new byte[0]);
    }

    public static class ParamProvider {
        public String requestUrl;
        public String sessionId;
        public String source;
        public String gsid;
        public String fileToken;
        public String md5;
        public String type;
        public int encrypt;
    }

    public static class MergeApiResult extends UploadApi.UploadApiResult {
        public boolean result;

        public String getFid() {
            // Prefers fid and falls back to media_id; the result is null when neither key is in
            // the answer.
            return fid != null ? fid : media_id;
        }
    }

    public static class ResultParser implements WBApi.ResultParser<MergeApiResult> {
        @Override
        public MergeApiResult parse(String response) throws ParseException {
            MergeApiResult result = parseJson(response, MergeApiResult.class);
            // For example, result false with succ "1" becomes true, and result true stays true
            // whatever succ holds.
            result.result = result.result || result.isSuccess();
            return result;
        }
    }
}
