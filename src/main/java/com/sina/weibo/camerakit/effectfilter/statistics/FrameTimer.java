/*
 * Times each rendered frame on top of WBCameraFilterStatisticModel. startFrame records a start
 * time and begins the base model's frame, and finishFrame adds the elapsed milliseconds to the
 * total and ends that frame. Calls must be paired in that order.
 */
package com.sina.weibo.camerakit.effectfilter.statistics;

import com.sina.weibo.camerakit.effectTools.WBCameraFilterStatisticModel;

/**
 * 实时帧的统计工具
 *
 */
public class FrameTimer  extends WBCameraFilterStatisticModel{
    private int frameCount;
    private long startMillis;
    private double totalMillis;
    private long timestamp;
    private float lastFrameMillis;

    public void startFrame(int uiActionSequence, int frameId) {
        super.beginFrame(uiActionSequence, frameId);
        startMillis = System.currentTimeMillis();
    }

    public void finishFrame() {
        // A finishFrame with no startFrame since reset finds startMillis at 0 and is ignored.
        if (startMillis == 0) {
            return;
        }
        frameCount++;
        lastFrameMillis = System.currentTimeMillis() - startMillis;
        totalMillis += lastFrameMillis;
        super.endFrame();
    }

    public void reset() {
        frameCount = 0;
        lastFrameMillis = 0f;
        startMillis = 0;
        totalMillis = 0;
        timestamp = 0;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
