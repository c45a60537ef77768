/*
 * A serializable quick-login holder pairing an avatar image URL with the User it belongs to. It
 * has plain getters and setters with no checks, so either value may be null.
 */
package com.weibo.planetvideo.account.quickauth.module;

import com.weibo.planetvideo.framework.account.model.User;

import java.io.Serializable;

/**
 * 快速登录头像信息：头像地址和对应的用户
 */
public class AvatarUserInfo implements Serializable {

    private String avatarUrl;
    private User user;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
