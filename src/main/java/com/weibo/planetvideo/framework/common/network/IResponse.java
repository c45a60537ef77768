/*
 * Read-only view of an HTTP response: status, code, message, body text, raw response, errno and
 * url.
 */
package com.weibo.planetvideo.framework.common.network;

import okhttp3.Response;

public interface IResponse {
    boolean isSuccessful();

    int getCode();

    String getMessage();

    String getString();

    Response originResponse();

    int getErrno();

    String getRequestUrl();
}
