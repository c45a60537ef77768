package com.sina.weibo.player.utils;

public class HttpClientHolder {


    /**
     * Created once at class load and shared by every getBus() caller.
     */
    private static final com.squareup.otto.Bus bus = new com.squareup.otto.Bus();

    public static com.squareup.otto.Bus getBus() {
        return bus;
    }
}
