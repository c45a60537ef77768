/*
 * Holds camera session metrics as LogField-marked fields: open and close costs, first frame,
 * output smoothness (frame rate, lag frames, cost times) and NV21 brightness. The fields without
 * the annotation hold working data: an extras map, brightness indexes, a shared frame counter and
 * timestamped frame samples.
 */
package com.sina.weibo.camerakit.capture;

import com.sina.weibo.camerakit.utils.LogField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WBCameraLogModel {

    @LogField
    private String camera_open_uuid;
    @LogField
    private int camera_is_front; // 当前是否为前置摄像头
    @LogField
    private long camera_open_cost_time; // open camera耗时
    @LogField
    private long camera_close_cost_time; // close camera 耗时
    @LogField
    private long camera_firstframe; // camera first frame
    @LogField
    private long log_init_time;
    //采集输出（平滑度检测）
    @LogField
    private long camera_output_start_time; // 开始时间
    @LogField
    private long camera_output_end_time; // 结束时间
    @LogField
    private long camera_output_duration; // 总时长
    @LogField
    private long camera_output_framerate; // 帧率
    @LogField
    private float camera_output_framerate_f; // 帧率
    @LogField
    private long camera_output_frame_count; // 总帧数
    @LogField
    private long camera_output_lag_count; // 卡顿帧
    @LogField
    private String camera_output_lag_index; // 卡顿帧的帧id index
    @LogField
    private long camera_output_max_cost_time; // 最长耗时
    @LogField
    private long camera_output_average_cost_time; // 平均耗时

    @LogField
    private long nv21_avg_brightness;
    @LogField
    private String nv21_brightness_indexes;

    private HashMap<String, Object> extras = new HashMap<>();
    /**
     * Atomic, so increments from several threads are not lost.
     */
    public AtomicInteger frameCounter = new AtomicInteger();

    private List<Integer> brightnessIndexes = new ArrayList<>();
    /**
     * Unlike the other collections here, this list is synchronized, so single add and get calls
     * from several threads are serialized; iterating it still needs an external lock on the list.
     */
    private List<FrameSample> frameSamples = Collections.synchronizedList(new ArrayList<FrameSample>());

    public static class FrameSample {
        public long timestamp;
        public int count;
    }

}
