/*
 * Wraps one user in a public field for passing between components.
 */
package com.weibo.planetvideo.interaction.event;

import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;

public class UserEvent {
    public UserInfo user;

    public UserEvent(UserInfo user) {
        this.user = user;
    }
}
