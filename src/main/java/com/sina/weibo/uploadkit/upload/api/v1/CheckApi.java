/*
 * A POST with an empty form body, sent with the same act value as InitApi but also carrying the
 * earlier file token. The answer gives that token's chunk length, thread count and received chunk
 * indexes. Parsing goes through parseJson, so an error key in the answer fails the call.
 */
package com.sina.weibo.uploadkit.upload.api.v1;

import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.net.httpclient.RequestBody;
import com.sina.weibo.uploadkit.upload.api.ApiResult;
import com.sina.weibo.uploadkit.upload.api.WBApi;

import java.util.List;
import java.util.Map;

/**
 * Asks which chunks of an earlier upload (its file token) the server already holds.
 */
public class CheckApi extends WBApi<CheckApi.CheckApiResult> {
    private final ParamProvider mProvider;

    public CheckApi(HttpClient httpClient, ParamProvider provider, ResultParser parser) {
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
        // Same act value as InitApi; this call differs by also sending filetoken.
        params.put("act", "init");
        params.put("name", mProvider.name);
        params.put("length", String.valueOf(mProvider.length));
        params.put("check", mProvider.check);
        params.put("type", mProvider.type);
        params.put("filetoken", mProvider.fileToken);
        return params;
    }

    @Override
    protected RequestBody requestBody() {
        // A non-null empty body makes WBApi.execute send a POST instead of a GET.
        return RequestBody.create("application/x-www-form-urlencoded", new byte[0]);
    }

    public static class ParamProvider {
        public String requestUrl;
        public String sessionId;
        public String source;
        public String gsid;
        public String name;
        public long length;
        public String check;
        public String type;
        public String fileToken;
    }

    public static class CheckApiResult extends ApiResult {
        public String fileToken;
        public String urlTag;
        public int length;
        public int threads;
        /**
         * Indexes of the chunks the server reports as held; null when the answer has no received
         * key, since Gson leaves absent fields unset.
         */
        public List<Integer> received;
    }

    public static class ResultParser implements WBApi.ResultParser<CheckApiResult> {
        @Override
        public CheckApiResult parse(String response) throws ParseException {
            return parseJson(response, CheckApiResult.class);
        }
    }
}
