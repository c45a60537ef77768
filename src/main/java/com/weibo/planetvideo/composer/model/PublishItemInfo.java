/*
 * Video entry from the publish list plus a publish_status; the constants below give its documented
 * codes from -1 to 2.
 */
package com.weibo.planetvideo.composer.model;

import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;

public class PublishItemInfo extends VideoInfo {
    public static final int PROCESSING = -1;// 正在处理
    public static final int AUDIT_FAILURE = 0;// 审核失败
    public static final int AUDIT_SUCCESS = 1;// 审核成功
    public static final int AUDIT_IN_PROGRESS = 2;// 审核正在进行

    /** -1 处理中 0 审核失败  1审核通过 2 审核中*/
    public int publish_status;

}
