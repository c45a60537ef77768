package com.weibo.planetvideo.framework.common.network;

import okhttp3.ab;

/**
 * Status, body text and source of one response. getErrno is separate from the HTTP code.
 */
public interface IResponse {
    boolean isSuccessful();

    int getCode();

    String getMessage();

    String getString();

    ab originResponse();

    int getErrno();

    String getRequestUrl();
}
