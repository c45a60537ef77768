/*
 * A GET, since no body is given, that asks for hosts by type and keeps the whole answer as a
 * JSONObject. Entries are read lazily: get parses the object under one key into DispatchApi's
 * Item, so a missing key fails only when that key is asked for, not during execute. The parser
 * doesn't use parseJson; any JSON object is accepted.
 */
package com.sina.weibo.uploadkit.upload.api.v1;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.uploadkit.upload.api.ApiResult;
import com.sina.weibo.uploadkit.upload.api.WBApi;
import com.sina.weibo.uploadkit.upload.api.v2.DispatchApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Asks the hosts (init, upload, check, merge) for each kind of file, keyed by discovery type.
 */
public class MultiDiscoveryApi extends WBApi<MultiDiscoveryApi.MultiDiscoveryApiResult> {
    private final ParamProvider mProvider;

    public MultiDiscoveryApi(HttpClient httpClient, ParamProvider provider, ResultParser parser) {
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
        params.put("type", mProvider.type);
        return params;
    }

    public static class ParamProvider {
        public String requestUrl;
        public String sessionId;
        public String source;
        public String gsid;
        public String type;
    }

    public static class MultiDiscoveryApiResult extends ApiResult {
        public String discovery_log_info;
        /**
         * Holds the whole answer, including discovery_log_info, so get can look up any key.
         */
        private JSONObject mItems;

        public DispatchApi.DispatchApiResult.Item get(String type) throws ParseException {
            // optJSONObject yields null both for an absent key and for a value that isn't an
            // object, such as a string; both fail here.
            JSONObject item = mItems == null ? null : mItems.optJSONObject(type);
            if (item == null) {
                throw new ParseException("no discovery for " + type);
            }
            try {
                // Each call makes a new Gson and re-serialises the item to text before mapping it
                // by field name, so unknown keys are ignored and absent ones stay null.
                return new Gson().fromJson(item.toString(), DispatchApi.DispatchApiResult.Item.class);
            } catch (JsonParseException e) {
                throw new ParseException(e);
            }
        }
    }

    public static class ResultParser implements WBApi.ResultParser<MultiDiscoveryApiResult> {
        @Override
        public MultiDiscoveryApiResult parse(String response) throws ParseException {
            if (response == null) {
                throw new ParseException("empty response");
            }
            try {
                JSONObject json = new JSONObject(response);
                MultiDiscoveryApiResult result = new MultiDiscoveryApiResult();
                result.mItems = json;
                // With a null default, the field stays null when the key is absent.
                result.discovery_log_info = json.optString("discovery_log_info", null);
                return result;
            } catch (JSONException e) {
                throw new ParseException(e);
            }
        }
    }
}
