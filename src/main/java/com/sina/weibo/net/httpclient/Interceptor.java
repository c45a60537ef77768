/*
 * An interceptor gets the call's request from its Chain and obtains a Response through proceed.
 */
package com.sina.weibo.net.httpclient;

import java.io.IOException;

public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    interface Chain {
        Request request();

        Response proceed(Request request) throws IOException;

        Call call();
    }
}
