/*
 * Event carrying a user and an extra payload. uid and chasing are copied from the user when the
 * event is built, so later changes to the user object do not alter them; a null user gives uid 0
 * and chasing false.
 */
package com.weibo.planetvideo.interaction.event;

import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;

public class ChaseEvent {
    public final UserInfo user;
    public final long uid;
    public final boolean chasing;

    public final Object extra;

    public ChaseEvent(UserInfo user, Object extra) {
        this.user = user;
        this.extra = extra;

        if (user != null) {
            uid = user.getUid();
            chasing = user.isChasing();
        } else {
            uid = 0L;
            chasing = false;
        }
    }
}
