/*
 * Immutable holder for a user's id, nickname and avatar bitmap, all passed once to the constructor
 * and then only read through the getters.
 */
package com.sina.weibo.sdk.auth;

import android.graphics.Bitmap;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * 用户信息类。
 */
public class UserInfo {
    public static ChangeQuickRedirect changeQuickRedirect;
    // 用户信息
    private Bitmap icon;
    private String uid;
    private String nickname;

    /**
     * Stores the three values as given, with no null checks, so any of them may come back null.
     */
    public UserInfo(String uid, String nickname, Bitmap icon) {
        this.uid = uid;
        this.nickname = nickname;
        this.icon = icon;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
