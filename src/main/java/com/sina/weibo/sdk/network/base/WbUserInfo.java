package com.sina.weibo.sdk.network.base;

/**
 * The signed-in user as the SDK knows it.
 */
public class WbUserInfo {
    private final String uid;

    public WbUserInfo(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
