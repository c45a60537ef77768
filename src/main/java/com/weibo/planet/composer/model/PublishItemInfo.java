/*
 * Video_info entry extended with an int publish status, whose values the four constants name from
 * -1 to 2.
 */
package com.weibo.planet.composer.model;

import com.weibo.planet.feed.model.feedrecommend.Video_info;

public class PublishItemInfo extends Video_info {
    public static final int PROCESSING = -1;
    public static final int AUDIT_FAILURE = 0;
    public static final int AUDIT_SUCCESS = 1;
    public static final int AUDIT_IN_PROGRESS = 2;

    /**
     * An unset field reads 0, which matches AUDIT_FAILURE rather than an in-progress state.
     */
    public int publish_status;//投稿状态，-1：转码，0：审核失败，1：审核成功，2-审核中
}
