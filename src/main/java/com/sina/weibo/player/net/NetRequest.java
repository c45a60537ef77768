/*
 * Holds one HTTP-style call: its URL parts, query params, headers, form params and an optional
 * parser, plus the raw response and error once it has run. Callers fill it through the chained
 * setters, then call execute. execute first offers the request to the interceptors registered on
 * PlayerManager; if none claims it, it takes its response from getExecutor().handle. The stored
 * error is then checked before the response, and the parser, when set, turns the text into T.
 */
package com.sina.weibo.player.net;

import android.text.TextUtils;

import com.sina.weibo.player.PlayerManager;

import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetRequest<T> {

    private String baseUrl;
    private String path;
    private Map<String, Object> params;
    private Map<String, String> headers;
    private Map<String, Object> formParams;
    private ResponseParser<T> parser;
    private int method = 1;
    private String response;
    private NetException error;

    public NetRequest<T> setMethod(int method) {
        this.method = method;
        return this;
    }

    public NetRequest<T> setUrl(String baseUrl, String path) {
        this.baseUrl = baseUrl;
        this.path = path;
        return this;
    }

    public String getUrl() {
        // No separator is inserted, so a slash must come from either baseUrl or path; a null part
        // is printed as the text "null".
        return baseUrl + path;
    }

    public String getPath() {
        return path;
    }

    public NetRequest<T> addParam(String key, Object value) {
        // Empty keys and null values are dropped without notice. The map is created on the first
        // accepted add, so getParams returns null until then, and a repeated key overwrites the
        // earlier value.
        if (!TextUtils.isEmpty(key) && value != null) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put(key, value);
        }
        return this;
    }

    public String getStringParam(String key) {
        return getParam(key, String.class);
    }

    public <T> T getParam(String key, Class<T> valueClz) {
        if (params == null || TextUtils.isEmpty(key)) {
            return null;
        }

        Object value = params.get(key);
        // Yields null when the key is missing or the stored value is not of the requested class.
        // For example, a param stored as Integer 5 and read through getStringParam gives null, not
        // "5".
        return valueClz != null && valueClz.isInstance(value) ? valueClz.cast(value) : null;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public NetRequest<T> addHeader(String name, String value) {
        // Unlike params, a header with an empty value is rejected as well as one with a null
        // value.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(name, value);
        }
        return this;
    }

    public NetRequest<T> addHeaders(Map<String, String> data) {
        if (data != null && !data.isEmpty()) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.putAll(data);
        }
        return this;
    }

    public void addFormParam(String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (formParams == null) {
                formParams = new HashMap<>();
            }
            formParams.put(key, value);
        }
    }

    public void addFormParams(Map<String, Object> data) {
        if (data != null && !data.isEmpty()) {
            if (formParams == null) {
                formParams = new HashMap<>();
            }
            formParams.putAll(data);
        }
    }

    public NetRequest<T> setParser(ResponseParser<T> parser) {
        this.parser = parser;
        return this;
    }

    public ResponseParser<T> getParser() {
        return parser;
    }

    /**
     * Interceptors that claim a request leave these two fields as the only outcome, since execute
     * then skips the handler and reads them as they stand.
     */
    public void setResponse(String response, NetException error) {
        this.response = response;
        this.error = error;
    }

    public T execute() throws NetException {
        if (!isIntercepted()) {
            response = getExecutor().handle(this);
        }
        // A stored error wins over any response, and a null response with no error gives a null
        // result without calling the parser.
        if (error != null) {
            throw error;
        }
        if (response == null) {
            return null;
        }
        if (parser != null) {
            try {
                return parser.parse(response);
            } catch (Throwable e) {
                // Any Throwable from the parser is wrapped and also kept in error, so later reads
                // of the request see the parse failure.
                error = new NetException("response parse error", e);
                throw error;
            }
        }
        // Without a parser the raw string is returned through an unchecked cast, so this path only
        // suits a T of String.
        return (T) response;
    }

    private RequestHandler getExecutor() {
        throw new UnsupportedOperationException("Cannot request for:\n" + getUrl());
    }

    private boolean isIntercepted() {
        List<RequestInterceptor> interceptors = PlayerManager.getInstance().getInterceptors();
        if (interceptors != null) {
            for (RequestInterceptor interceptor : interceptors) {
                // The interceptors are asked in list order, and the first one that returns true
                // ends the loop, so later ones never see the request.
                if (interceptor.intercept(this)) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface ResponseParser<T> {

        T parse(String response) throws JSONException;
    }

    public interface RequestInterceptor {

        boolean intercept(NetRequest request);
    }
}
