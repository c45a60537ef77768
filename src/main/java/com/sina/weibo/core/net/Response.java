package com.sina.weibo.core.net;

import java.io.InputStream;

/**
 * A server's answer to a NetworkManager request.
 */
public interface Response {
    String string();

    InputStream byteStream();

    boolean isSuccessful();
}
