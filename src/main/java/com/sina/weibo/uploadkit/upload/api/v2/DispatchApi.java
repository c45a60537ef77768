/*
 * A GET, since no body is given, that sends the type, the size and the contribute flag, and keeps
 * the whole JSON answer. During execute the parser checks that the answer holds an object for the
 * type it was built with, so a missing type fails the call as an HttpException caused by a
 * ParseException. get then maps one type's object into an Item with init, upload, check and merge
 * URLs.
 */
package com.sina.weibo.uploadkit.upload.api.v2;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.uploadkit.upload.api.ApiResult;
import com.sina.weibo.uploadkit.upload.api.WBApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Asks which hosts take a file of a type: the init, upload and check URLs.
 */
public class DispatchApi extends WBApi<DispatchApi.DispatchApiResult> {
    private final DispatchParamProvider mProvider;

    public DispatchApi(HttpClient httpClient, DispatchParamProvider provider, ResultParser parser) {
        super(httpClient, parser);
        mProvider = provider;
    }

    @Override
    protected String requestUrl() {
        return mProvider.dispatchUrl;
    }

    @Override
    protected Map<String, String> queryParams() {
        Map<String, String> params = params();
        params.put("source", mProvider.source);
        params.put("gsid", mProvider.gsid);
        params.put("session_id", mProvider.sessionId);
        params.put("type", mProvider.type);
        params.put("size", String.valueOf(mProvider.size));
        // The boolean goes out as "1" or "0", not as true or false.
        params.put("is_contribute", mProvider.isContribute ? "1" : "0");
        return params;
    }

    public static class DispatchParamProvider {
        public String dispatchUrl;
        public String sessionId;
        public String source;
        public String gsid;
        public long size;
        public String type;
        public boolean isContribute;
    }

    public static class DispatchApiResult extends ApiResult {
        public String dispatch_log_info;
        private JSONObject mItems;

        /**
         * The hosts for a type; a type the answer lacks is a ParseException.
         */
        public Item get(String type) throws ParseException {
            // An absent key and a non-object value both give null here, and both fail.
            JSONObject item = mItems == null ? null : mItems.optJSONObject(type);
            if (item == null) {
                throw new ParseException("no dispatch for " + type);
            }
            try {
                // Each call makes a new Gson and re-serialises the object, so unknown keys are
                // ignored and absent ones stay null; for example, an answer with only upload_url
                // leaves upload_urls null.
                return new Gson().fromJson(item.toString(), Item.class);
            } catch (JsonParseException e) {
                throw new ParseException(e);
            }
        }

        public static class Item {
            public String init_url;
            public String upload_url;
            public List<String> upload_urls;
            public String check_url;
            public String merge_url;
            public String bypass;
        }
    }

    public static class ResultParser implements WBApi.ResultParser<DispatchApiResult> {
        private final String mType;

        /**
         * The parse-time check covers only this type, so it helps only when the caller later
         * passes the same type to get.
         */
        public ResultParser(String type) {
            mType = type;
        }

        @Override
        public DispatchApiResult parse(String response) throws ParseException {
            if (response == null) {
                throw new ParseException("empty response");
            }
            try {
                JSONObject json = new JSONObject(response);
                // Only the parser's own type is checked here; any other key asked for through get
                // is checked there.
                if (json.optJSONObject(mType) == null) {
                    throw new ParseException("no dispatch for " + mType + ": " + response);
                }
                DispatchApiResult result = new DispatchApiResult();
                result.mItems = json;
                // The field stays null when the key is absent.
                result.dispatch_log_info = json.optString("dispatch_log_info", null);
                return result;
            } catch (JSONException e) {
                throw new ParseException(e);
            }
        }
    }
}
