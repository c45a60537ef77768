/*
 * A GET, since no body is given, that sends the action, upload id, media id, protocol, segment
 * count and size, and parses the answer through parseJson. One class serves each action the caller
 * picks through action. The answer carries a result flag, the received segment indexes, the ids
 * and an auth value.
 */
package com.sina.weibo.uploadkit.upload.api.v2;

import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.uploadkit.upload.api.ApiResult;
import com.sina.weibo.uploadkit.upload.api.WBApi;

import java.util.List;
import java.util.Map;

/**
 * Asks which segments the server holds ("restore") or has it join them ("finish").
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
        // action is sent as given; a null action drops the key from the URL.
        params.put("action", mProvider.action);
        params.put("upload_id", mProvider.uploadId);
        params.put("media_id", mProvider.mediaId);
        params.put("upload_protocol", mProvider.uploadProtocol);
        // count and size are always sent, as "0" when left unset.
        params.put("count", String.valueOf(mProvider.count));
        params.put("size", String.valueOf(mProvider.size));
        return params;
    }

    public static class ParamProvider {
        public String sessionId;
        public String source;
        public String gsid;
        public String requestUrl;
        public String uploadId;
        public String mediaId;
        public String action;
        public int count;
        public String uploadProtocol;
        public long size;
    }

    public static class CheckApiResult extends ApiResult {
        public boolean result;
        public List<Integer> received;
        public String upload_id;
        public String media_id;
        /**
         * Absent keys leave these fields null, or false for result, since Gson sets only what the
         * answer holds.
         */
        public String auth;
    }

    public static class ResultParser implements WBApi.ResultParser<CheckApiResult> {
        @Override
        public CheckApiResult parse(String response) throws ParseException {
            return parseJson(response, CheckApiResult.class);
        }
    }
}
