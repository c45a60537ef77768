package com.weibo.planetvideo.framework.common.network;

import okhttp3.ab;

/**
 * Wraps an ab that may be null. A null one gives a failed response with code -1 and an empty
 * message and request url.
 */
public class BaseResponse implements IResponse {

    private boolean isSuccessful;
    private int code;
    private String message;
    private ab response;
    private String responseString;
    private int errno;
    private String requestUrl;

    public BaseResponse(ab response) {
        super();
        this.response = response;
        if (this.response != null) {
            isSuccessful = response.c();
            code = response.b();
            message = response.d();
            requestUrl = this.response.a().a().toString();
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

    /**
     * The body is read once and cached, and later calls return the cached text. If there is no
     * response or no body, the result is an empty string.
     */
    @Override
    public String getString() {
        if (responseString == null) {
            if (response != null && response.g() != null) {
                responseString = response.g().e();
            } else {
                responseString = "";
            }
        }
        return responseString;
    }

    @Override
    public ab originResponse() {
        return response;
    }

    @Override
    public int getErrno() {
        return errno;
    }

    /**
     * Nothing here sets errno from the response. It stays 0 until a caller sets it.
     */
    public void setErrno(int errno) {
        this.errno = errno;
    }

    @Override
    public String getRequestUrl() {
        return requestUrl;
    }
}
