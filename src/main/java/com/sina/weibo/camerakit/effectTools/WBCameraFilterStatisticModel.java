/*
 * Times frame rendering in milliseconds. beginFrame records a start time, and endFrame adds the
 * elapsed time to a running total and count, from which the average is derived. A nonzero
 * frameStartNanos marks a frame that is still open.
 */
package com.sina.weibo.camerakit.effectTools;

/**
 * Times each frame a filter draws.
 */
public class WBCameraFilterStatisticModel {
    private int uiActionSequence;
    private int frameId;
    private long frameStartNanos;
    private double render_curr_frame_time;
    private double render_total_time;
    private int render_frame_count;
    private int render_error_count;

    public void beginFrame(int uiActionSequence, int frameId) {
        // An open previous frame means endFrame was skipped, so it counts as an error and its
        // start time is overwritten.
        if (frameStartNanos != 0) {
            render_error_count++;
        }
        this.uiActionSequence = uiActionSequence;
        this.frameId = frameId;
        frameStartNanos = System.nanoTime();
    }

    public void endFrame() {
        if (frameStartNanos == 0) {
            return;
        }
        // Nanoseconds to milliseconds; for example, 16,500,000 ns gives 16.5 ms.
        render_curr_frame_time = (System.nanoTime() - frameStartNanos) / 1e6;
        render_total_time += render_curr_frame_time;
        render_frame_count++;
        frameStartNanos = 0;
    }

    /**
     * The last frame's time in ms.
     */
    public double getRender_curr_frame_time() {
        return render_curr_frame_time;
    }

    public float getRender_avg_frame_time() {
        // For example, three frames totalling 50 ms average about 16.67 ms; with zero frames this
        // returns 0 rather than dividing by zero.
        return render_frame_count == 0 ? 0 : (float) (render_total_time / render_frame_count);
    }

    /**
     * All frames' time in ms.
     */
    public double getRender_frame_all_time() {
        return render_total_time;
    }

    /**
     * Frames begun and never ended.
     */
    public int getRender_error_count() {
        return render_error_count;
    }

    public int getRender_frame_count() {
        return render_frame_count;
    }

    public int getFrameId() {
        return frameId;
    }

    public int getUiActionSequence() {
        return uiActionSequence;
    }
}
