/*
 * Event pairing a public, mutable success flag with a User and a Throwable; the User and Throwable
 * are fixed at construction and read through getters.
 */
package com.weibo.planetvideo.framework.event;

import com.weibo.planetvideo.framework.account.model.User;

public class UserResultEvent {
    public boolean isSuccess;

    private User user;
    private Throwable error;

    public UserResultEvent(boolean isSuccess, User user, Throwable error) {
        this.isSuccess = isSuccess;
        this.user = user;
        this.error = error;
    }

    public User getUser() {
        return user;
    }

    public Throwable getError() {
        return error;
    }
}
