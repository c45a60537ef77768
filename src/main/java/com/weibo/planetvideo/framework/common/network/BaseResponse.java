/*
 * Adapts an OkHttp Response to IResponse. The success flag, code, message and request url are
 * copied once in the constructor, while the body text is read lazily on the first getString call
 * and then cached. errno is never taken from the response and stays 0 until setErrno is called.
 */
package com.weibo.planetvideo.framework.common.network;

import okhttp3.Response;

/**
 * Wraps a Response that may be null. A null one gives a failed response with code -1 and an empty
 * message and request url.
 */
public class BaseResponse implements IResponse {

    private boolean isSuccessful;
    private int code;
    private String message;
    private Response response;
    /**
     * Cache for the body text; ResponseBody.string() consumes the stream, so later calls must
     * reuse this value instead of reading again.
     */
    private String responseString;
    private int errno;
    private String requestUrl;

    public BaseResponse(Response response) {
        super();
        this.response = response;
        if (this.response != null) {
            isSuccessful = response.isSuccessful();
            code = response.code();
            message = response.message();
            requestUrl = this.response.request().url().toString();
        } else {
            isSuccessful = false;
            code = -1;
            message = "";
            requestUrl = "";
        }
    }

    @Override
    public boolean isSuccessful() {
        return isSuccessful;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getString() {
        // Only the first call reads the body. A missing response or body gives an empty string,
        // and an IOException while reading surfaces unchecked as UncheckedIOException.
        if (responseString == null) {
            if (response != null && response.body() != null) {
                try {
                    responseString = response.body().string();
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            } else {
                responseString = "";
            }
        }
        return responseString;
    }

    @Override
    public Response originResponse() {
        return response;
    }

    @Override
    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    @Override
    public String getRequestUrl() {
        return requestUrl;
    }
}
