package com.sina.weibo.player.utils;

public class HttpClientHolder {


    /**
     * Created once at class load and shared by every getClient() caller.
     */
    private static final com.squareup.otto.Bus client = new com.squareup.otto.Bus();

    public static com.squareup.otto.Bus getClient() {
        return client;
    }
}
