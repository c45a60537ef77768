package com.sina.weibo.player.utils;

public class HttpClientHolder {


    /**
     * Created once at class load and shared by every getClient() caller.
     */
    private static final com.squareup.a.b_2 client = new com.squareup.a.b_2();

    public static com.squareup.a.b_2 getClient() {
        return client;
    }
}
