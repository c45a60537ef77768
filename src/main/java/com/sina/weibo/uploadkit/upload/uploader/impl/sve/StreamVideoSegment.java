/*
 * Plain data holder for one cut segment of a stream upload, filled by whoever cuts the video;
 * StreamUploadProgressCalculator reads its type and its start and end times.
 */
package com.sina.weibo.uploadkit.upload.uploader.impl.sve;

import com.sina.weibo.uploadkit.upload.uploader.Uploader;

/**
 * A segment file cut from a video while it is transcoded: type 1 audio, 2 video; times in seconds.
 */
public class StreamVideoSegment extends Uploader.Segment {
    /**
     * In the shown code only the value 1 changes behaviour: such segments are left out of upload
     * progress.
     */
    private int type;
    private double startTime;
    private double endTime;
    private long createDate;
    private long finishDate;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getStartTime() {
        return startTime;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    public double getEndTime() {
        return endTime;
    }

    public void setEndTime(double endTime) {
        this.endTime = endTime;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(long finishDate) {
        this.finishDate = finishDate;
    }
}
