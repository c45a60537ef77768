/*
 * Counts video and audio frames for MediaPipeline with atomic counters and keeps the errors it
 * records.
 */
package com.sina.weibo.camerakit.pipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PipelineStats {

    public AtomicInteger videoFrames = new AtomicInteger();

    public AtomicInteger audioFrames = new AtomicInteger();

    /**
     * A plain list with no locking; getErrors returns this same list, not a copy.
     */
    private List<Exception> errors = new ArrayList<>();

    public void countVideoFrame() {
        videoFrames.addAndGet(1);
    }

    /**
     * 从视频中获取到的视频帧数量
     */
    public int getVideoFrameCount() {
        return videoFrames.get();
    }


    public void countAudioFrame() {
        audioFrames.addAndGet(1);
    }

    /**
     * 从视频中获取到的音频帧数量
     */
    public int getAudioFrameCount() {
        return audioFrames.get();
    }

    public void addError(Exception e) {
        errors.add(e);
    }

    public List<Exception> getErrors() {
        return errors;
    }
}
