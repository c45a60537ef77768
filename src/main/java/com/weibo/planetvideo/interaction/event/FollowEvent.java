/*
 * Event carrying a user and an extra payload. uid and following are copied from the user when the
 * event is built, so later changes to the user object do not alter them; a null user gives uid 0
 * and following false.
 */
package com.weibo.planetvideo.interaction.event;

import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;

public class FollowEvent {
    public final UserInfo user;
    public final long uid;
    public final boolean following;

    public final Object extra;

    public FollowEvent(UserInfo user, Object extra) {
        this.user = user;
        this.extra = extra;

        if (user != null) {
            uid = user.getUid();
            following = user.isFollowing();
        } else {
            uid = 0L;
            following = false;
        }
    }
}
