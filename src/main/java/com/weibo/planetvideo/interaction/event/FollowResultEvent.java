/*
 * Pairs the result of a follow request with the user it concerns and an action code, 1 for follow
 * and 2 for unfollow as the constants give.
 */
package com.weibo.planetvideo.interaction.event;

import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.video.model.FollowResultData;

public class FollowResultEvent {
    public static int ACTION_FOLLOW = 1;
    public static int ACTION_UNFOLLOW = 2;

    public FollowResultData result;
    public UserInfo user;
    public int action;

    public FollowResultEvent(FollowResultData result, UserInfo user, int action) {
        this.result = result;
        this.user = user;
        this.action = action;
    }
}
