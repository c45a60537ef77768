/*
 * Sends the file's name, length, check value, type, status and media properties as a POST with an
 * empty form body. The answer is parsed into the file token, hosts and chunk settings. An answer
 * without fileToken fails in the parser, so a result returned by execute always carries one.
 */
package com.sina.weibo.uploadkit.upload.api.v1;

import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.net.httpclient.RequestBody;
import com.sina.weibo.uploadkit.upload.api.ApiResult;
import com.sina.weibo.uploadkit.upload.api.WBApi;

import java.util.Map;

/**
 * Opens a chunked upload ("act=init"): gets the file token, chunk length and thread count.
 */
public class InitApi extends WBApi<InitApi.InitApiResult> {
    private final ParamProvider mProvider;

    public InitApi(HttpClient httpClient, ParamProvider provider, ResultParser parser) {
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
        params.put("act", "init");
        params.put("name", mProvider.name);
        // length, fileSource and encrypt are sent as decimal text, e.g. an encrypt of 1 becomes
        // "1"; any string field left null is dropped from the URL.
        params.put("length", String.valueOf(mProvider.length));
        params.put("check", mProvider.check);
        params.put("type", mProvider.type);
        params.put("status", mProvider.status);
        params.put("mediaprops", mProvider.mediaProps);
        params.put("file_source", String.valueOf(mProvider.fileSource));
        params.put("is_encrypt", String.valueOf(mProvider.encrypt));
        return params;
    }

    @Override
    protected RequestBody requestBody() {
        // The empty body is what makes this call a POST.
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
        public String status;
        public String mediaProps;
        public int fileSource;
        public int encrypt;
    }

    public static class InitApiResult extends ApiResult {
        public String fileToken;
        public String urlTag;
        /**
         * Gson maps fields by exact name, so these snake-case fields match snake-case keys, while
         * fileToken and urlTag are read only under those camel-case keys.
         */
        public String media_id;
        public String idc;
        public String upload_url;
        public String check_url;
        /**
         * Chunk length in KB.
         */
        public int length;
        public int threads;
    }

    public static class ResultParser implements WBApi.ResultParser<InitApiResult> {
        @Override
        public InitApiResult parse(String response) throws ParseException {
            // parseJson has already rejected error answers; this adds the one field the result
            // must have.
            InitApiResult result = parseJson(response, InitApiResult.class);
            if (result.fileToken == null) {
                throw new ParseException("init without fileToken: " + response);
            }
            return result;
        }
    }
}
