/*
 * Runs one HTTP exchange for an upload API and turns it into a typed result. execute builds the
 * URL from requestUrl plus the non-null entries of queryParams and posts requestBody when a
 * subclass gives one. Each step is recorded in an HttpResult, which is attached to the parsed
 * result or to the thrown HttpException. cancel may come from another thread at any point: it sets
 * a flag and cancels the current Call, and execute checks the flag both before building the
 * request and after storing the Call. Parsing is left to a ResultParser, and parseJson is the
 * shared JSON path most subclasses use.
 */
package com.sina.weibo.uploadkit.upload.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sina.weibo.net.httpclient.Call;
import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.net.httpclient.HttpUrl;
import com.sina.weibo.net.httpclient.Request;
import com.sina.weibo.net.httpclient.RequestBody;
import com.sina.weibo.net.httpclient.Response;
import com.sina.weibo.net.httpclient.ResponseBody;
import com.sina.weibo.uploadkit.upload.utils.concurrent.Cancelable;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to an upload API: the query parameters and body a subclass gives, sent on the kit's
 * HttpClient, the answer parsed into R. Any failure comes out as an HttpException, a bad answer
 * as one caused by a ParseException.
 */
public abstract class WBApi<R extends ApiResult> implements Cancelable {

    private final HttpClient mHttpClient;
    private final ResultParser<R> mParser;
    /**
     * Volatile so that a cancel from another thread is seen by execute and reaches the Call
     * execute stored.
     */
    private volatile Call mCall;
    private volatile boolean mCanceled;

    protected WBApi(HttpClient httpClient, ResultParser<R> parser) {
        mHttpClient = httpClient;
        mParser = parser;
    }

    /**
     * The URL without the query that queryParams adds.
     */
    protected abstract String requestUrl();

    protected abstract Map<String, String> queryParams();

    /**
     * null sends a GET.
     */
    protected RequestBody requestBody() throws IOException {
        return null;
    }

    public R execute() throws HttpException {
        return execute(null);
    }

    public R execute(final WBNetworkCallback callback) throws HttpException {
        HttpResult httpResult = new HttpResult();
        httpResult.startTime = System.currentTimeMillis();
        // Query parameters are taken before the try, so they are recorded even when the request
        // fails. An exception thrown by queryParams itself escapes as is, not as an HttpException.
        Map<String, String> params = queryParams();
        httpResult.queryParams = params;
        try {
            // An api canceled before it starts fails here without touching the network, still as
            // an HttpException.
            if (mCanceled) {
                throw new IOException("Canceled");
            }
            HttpUrl.Builder urlBuilder = HttpUrl.get(requestUrl()).newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are left out of the URL, but httpResult.queryParams still holds
                // them.
                if (entry.getValue() != null) {
                    urlBuilder.setQueryParam(entry.getKey(), entry.getValue());
                }
            }
            HttpUrl url = urlBuilder.build();
            httpResult.requestUrl = url.toString();
            Request.Builder builder = new Request.Builder().url(url);
            RequestBody body = requestBody();
            if (body != null) {
                httpResult.requestBodyBytes = body.contentLength();
                // The body's length is recorded before any wrapping, so requestBodyBytes stays 0
                // for a GET. The progress wrapper is used only when a callback is given.
                builder.post(callback == null ? body : new ProgressRequestBody(body, callback));
            }
            Request request = builder.build();
            httpResult.requestHeader = request.headers().toString();
            Call call = mHttpClient.newCall(request);
            // Storing the Call before checking the flag again closes the gap where cancel ran
            // after the first check but before mCall was set. Either cancel sees the Call, or this
            // check sees the flag.
            mCall = call;
            if (mCanceled) {
                call.cancel();
            }
            // try-with-resources closes the response even when reading the body fails; the body is
            // read fully into a String.
            try (Response response = call.execute()) {
                httpResult.statusCode = response.code();
                httpResult.statusMsg = response.message();
                httpResult.responseHeader = response.headers().toString();
                ResponseBody responseBody = response.body();
                httpResult.response = responseBody == null ? null : responseBody.string();
            }
        } catch (IOException | RuntimeException e) {
            // IO and runtime failures both become an HttpException with the failure as cause;
            // statusCode stays 0 if no response arrived.
            httpResult.endTime = System.currentTimeMillis();
            throw new HttpException(httpResult, e);
        }
        httpResult.endTime = System.currentTimeMillis();
        // Any status outside 200 to 299, e.g. a 404, fails with no cause after endTime is set, and
        // the body stays in httpResult for the caller to inspect.
        if (httpResult.statusCode < 200 || httpResult.statusCode >= 300) {
            throw new HttpException(httpResult, null);
        }
        R result;
        try {
            result = mParser.parse(httpResult.response);
        } catch (ParseException e) {
            throw new HttpException(httpResult, e);
        }
        // The exchange is attached to the result only on success; on failure it travels in the
        // HttpException.
        result.setHttpResult(httpResult);
        return result;
    }

    @Override
    public void cancel(boolean notify, boolean mayInterruptIfRunning, String reason) {
        mCanceled = true;
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        return mCanceled;
    }

    protected static Map<String, String> params() {
        // A LinkedHashMap keeps insertion order, so query parameters go out in the order
        // subclasses put them.
        return new LinkedHashMap<>();
    }

    public interface ResultParser<R extends ApiResult> {
        R parse(String response) throws ParseException;
    }

    /**
     * Parses a JSON answer into the result's fields by name; an answer carrying error_code fails.
     */
    public static <R extends ApiResult> R parseJson(String response, Class<R> type) throws ParseException {
        if (response == null) {
            throw new ParseException("empty response");
        }
        try {
            JSONObject json = new JSONObject(response);
            // A JSON object with either error key fails even after a 2xx status; an answer that
            // isn't a JSON object fails through JSONException.
            if (json.has("error_code") || json.has("errno")) {
                throw new ParseException("error response: " + response);
            }
            R result = new Gson().fromJson(response, type);
            if (result == null) {
                throw new ParseException("empty response");
            }
            return result;
        } catch (org.json.JSONException | JsonParseException e) {
            throw new ParseException(e);
        }
    }

    /**
     * Hears how much of the request body has been sent, from 0 to 1.
     */
    public abstract static class WBNetworkCallback {
        protected abstract void onProgressChanged(float progress);
    }

    public static class HttpResult {
        private String requestUrl;
        private Map<String, String> queryParams;
        private String requestHeader;
        private String responseHeader;
        private int statusCode;
        private String statusMsg;
        private String response;
        private long requestBodyBytes;
        private long startTime;
        private long endTime;

        public String requestUrl() {
            return requestUrl;
        }

        public Map<String, String> queryParams() {
            return queryParams;
        }

        public String requestHeader() {
            return requestHeader;
        }

        public String responseHeader() {
            return responseHeader;
        }

        public int statusCode() {
            return statusCode;
        }

        public String statusMsg() {
            return statusMsg;
        }

        public String response() {
            return response;
        }

        /**
         * Times are in milliseconds, e.g. start 1000 and end 1250 give cost=250.
         */
        public String traceLog() {
            return "start=" + startTime + ",end=" + endTime + ",cost=" + (endTime - startTime);
        }

        public long requestBodyBytes() {
            return requestBodyBytes;
        }

        public long startTime() {
            return startTime;
        }

        public long endTime() {
            return endTime;
        }
    }

    public static class HttpException extends IOException {
        private final HttpResult httpResult;

        public HttpException(HttpResult httpResult, Throwable cause) {
            // The message reads, for example, http 0 followed by the URL when no response arrived;
            // the URL part is null if the failure came before the URL was built.
            super("http " + httpResult.statusCode + " " + httpResult.requestUrl, cause);
            this.httpResult = httpResult;
        }

        public HttpResult getHttpResult() {
            return httpResult;
        }
    }

    public static class ParseException extends IOException {
        public ParseException(String message) {
            super(message);
        }

        public ParseException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Wraps the body so that every byte written to the real stream is counted and reported as a
     * fraction of contentLength.
     */
    private static final class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final WBNetworkCallback callback;

        ProgressRequestBody(RequestBody delegate, WBNetworkCallback callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public String contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(final OutputStream out) throws IOException {
            final long total = contentLength();
            delegate.writeTo(new OutputStream() {
                private long written;

                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    progress(1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    progress(len);
                }

                private void progress(int n) {
                    written += n;
                    // Skipped when the length is unknown or zero. For example, 400 of 1000 bytes
                    // reports 0.4, and min holds the fraction at 1 if more bytes are written than
                    // the declared length.
                    if (total > 0) {
                        callback.onProgressChanged(Math.min(1f, written / (float) total));
                    }
                }
            });
        }
    }
}
