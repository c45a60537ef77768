/*
 * Collects one recording's statistics for reporting. start clears them, and the recorder's setters
 * then fill path, mode, speed and error code. The first drawn frame marks the start time, and
 * dropped frames are appended as they occur. stop merges LogHelper.toFieldMap of this object with
 * that of the encoder's log model and adds the encoder's frame count. getLogs returns that map
 * until the next stop.
 */
package com.sina.weibo.camerakit.session;

import android.text.TextUtils;

import com.sina.weibo.camerakit.effectfilter.WBEffectFrame;
import com.sina.weibo.camerakit.encoder.WBEncoderLogModel;
import com.sina.weibo.camerakit.utils.LogField;
import com.sina.weibo.camerakit.utils.LogHelper;

import java.util.HashMap;

public class WBCameraRecorderLogModel {

    private WBEncoderLogModel mEncoderLogModel;
    private HashMap<String, Object> mLogs = new HashMap<>();
    /**
     * Fields marked LogField are the ones handed to LogHelper; the start and end times below are
     * unmarked and serve only to compute record_duration.
     */
    @LogField
    private String output_file_path = "";                      // 视频存储路径
    @LogField
    private float encoder_speed_rate;                      // 编码速度
    @LogField
    private int encode_error_code;                    // 编码错误码
    @LogField
    private long record_duration;                           // 录制时长
    @LogField
    private String encoder_camera_mode = "";                // 模式 {"shot","boomerang","segment","normal"}

    /**
     * Wall-clock milliseconds; zero means no frame has reached the encoder yet.
     */
    private long record_start_time;                        // 录制开始时间
    private long record_end_time;                          // 录制结束时间
    @LogField
    private String encoder_drop_indexs = "";                   // 丢帧情况
    @LogField
    private int encoder_frame_lost;                       // 编码丢帧帧数

    /**
     * 视频保存的路径；
     *
     * @param path 路径；
     */
    public void setOutput_file_path(String path) {
        this.output_file_path = path;
    }

    /**
     * 拍摄的模式；
     *
     * @param shootMode 1：boomerang；2：shot；3：segment；其他：normal；
     */
    public void setShootMode(int shootMode) {
        switch (shootMode) {
            case 1:
                this.encoder_camera_mode = "boomerang";
                break;
            case 2:
                this.encoder_camera_mode = "shot";
                break;
            case 3:
                this.encoder_camera_mode = "segment";
                break;
            default:
                this.encoder_camera_mode = "normal";
                break;
        }
    }

    /**
     * 设置编码器的日志；
     *
     * @param logModel 日志；
     */
    public void setEncoderLogModel(WBEncoderLogModel logModel) {
        this.mEncoderLogModel = logModel;
    }

    /**
     * 编码速度；
     *
     * @param speed_rate 编码速度；
     */
    public void setEncoder_speed_rate(float speed_rate) {
        this.encoder_speed_rate = speed_rate;
    }

    /**
     * 编码错误码
     *
     * @param errorCode 错误码；
     */
    public void setEncode_error_code(int errorCode) {
        this.encode_error_code = errorCode;
    }

    public void drawToEncoderSurface() {
        // Only the first frame sets it; start resets it to 0 for the next recording.
        if (record_start_time == 0) {
            record_start_time = System.currentTimeMillis();
        }
    }

    /**
     * 录制开始；
     */
    public synchronized void start() {
        // Drops the previous encoder log model; WBCameraRecorder sets the new one after calling
        // this.
        mEncoderLogModel = null;
        encoder_speed_rate = 0;
        encode_error_code = 0;
        output_file_path = "";
        encoder_camera_mode = "";
        record_start_time = 0;                        // 录制开始时间
        record_end_time = 0;                          // 录制结束时间
        record_duration = 0;                           // 录制时长
        encoder_drop_indexs = "";                   // 丢帧情况
        encoder_frame_lost = 0;                       // 编码丢帧帧数
    }

    /**
     * 录制结束；
     */
    public synchronized void stop() {
        // A new map each time, so a map returned earlier by getLogs is not changed.
        mLogs = new HashMap<>();
        record_end_time = System.currentTimeMillis();
        // Example: start at 1000 and end at 4500 gives 3500 ms; if no frame was drawn, the
        // duration stays 0.
        record_duration = record_start_time == 0 ? 0 : record_end_time - record_start_time;
        mLogs.putAll(LogHelper.toFieldMap(this));
        if (mEncoderLogModel != null) {
            HashMap<String, Object> logs = LogHelper.toFieldMap(mEncoderLogModel);
            if (logs.size() > 0) {
                mLogs.putAll(logs);
            }
            mLogs.put("encoder_frame_count", mEncoderLogModel.getVideoFrameCount());
        }
    }

    /**
     * 日志；
     *
     * @return HashMap
     */
    public HashMap<String, Object> getLogs() {
        return mLogs;
    }

    /**
     * 统计丢帧；
     *
     * @param texture  WBEffectFrame;
     */
    public synchronized void setDropFrame(WBEffectFrame texture) {
        // Indexes are joined with commas, e.g. dropping frames 7 and 9 gives "7,9" and an
        // encoder_frame_lost of 2.
        encoder_drop_indexs += (TextUtils.isEmpty(encoder_drop_indexs) ? "" : ",") + texture.getFrameIndex();
        encoder_frame_lost++;
    }
}
