/*
 * Plain data holder for a like result: the like ID in numeric and string forms, plus user, type
 * and update-time fields.
 */
package com.weibo.planetvideo.video.model;

/**
 * 点赞
 */
public class AttitudeResultData {

    public long   attitude_id; // 点赞ID
    public String attitude_id_str; // 点赞ID（字符串格式）

    public String uid;
    public int    attitude_type;
    public String updated_at;

    public Long   id;
    public String id_str;
    public int    type;
}
