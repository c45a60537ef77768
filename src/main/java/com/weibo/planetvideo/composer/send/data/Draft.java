/*
 * Entity for one video draft: id, owner uid, status, progress, attached VideoAttachment and
 * creation time, plus upload speed and remaining time. The one-argument constructor assigns a
 * random UUID and the current time, and the no-argument one leaves those for setters to fill. All
 * state changes go through plain setters with no checks.
 */
package com.weibo.planetvideo.composer.send.data;

import java.io.Serializable;
import java.util.UUID;

/**
 * Draft entity
 */
public class Draft implements Serializable {

    //视频等待处理，编辑态
    public static final int DRAFT_STATUS_WAITING = 1;
    //视频正在发送
    public static final int DRAFT_STATUS_SENDING = 0;
    //视频失败
    public static final int DRAFT_STATUS_FAILED = 2;

    //Id
    private String id;
    //Draft's owner uid
    private String uid;
    //Status
    private int status;
    //Progress
    private int progress;
    //Attachment
    private VideoAttachment videoAttachment;
    //Create time
    private long create_time;
    //Upload speed, not stored
    private float speed;
    //Remaining upload time, not stored
    private long remainTime;

    /**
     * Leaves id null and create_time 0; status reads 0, which equals DRAFT_STATUS_SENDING.
     */
    public Draft() {
    }

    /**
     * status stays 0 (DRAFT_STATUS_SENDING, not DRAFT_STATUS_WAITING) until setStatus is called.
     */
    public Draft(String uid) {
        this.id = UUID.randomUUID().toString();
        this.create_time = System.currentTimeMillis();
        this.uid = uid;
    }

    //---------------- Setter and Getter Area ---------------//
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Accepts any int; nothing limits it to the three constants.
        this.status = status;
    }

    public VideoAttachment getVideoAttachment() {
        return videoAttachment;
    }

    public void setVideoAttachment(VideoAttachment videoAttachment) {
        this.videoAttachment = videoAttachment;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Stored as given, with no range check.
        this.progress = progress;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }
    //---------------- Setter and Getter Area End ---------------//
}
