/*
 * Collects encoder statistics: prepare times, codec names, a transcoding strategy value and
 * average pixel-read time. The fields to report are marked with LogField, alongside frame counters
 * and an elapsed-time clock. Codec names default to empty strings rather than null.
 */
package com.sina.weibo.camerakit.encoder;

import com.sina.weibo.camerakit.utils.LogField;

import java.util.concurrent.atomic.AtomicInteger;

public class WBEncoderLogModel {

    private long startTimeMillis;
    @LogField
    private long encoder_prepare_time_video;
    @LogField
    private long encoder_prepare_time_audio;
    /**
     * The counters are AtomicInteger, so increments from different threads are not lost. They are
     * public, so callers can also reach them directly.
     */
    public AtomicInteger videoFrameCount = new AtomicInteger();
    public AtomicInteger audioFrameCount = new AtomicInteger();
    @LogField
    private float encoder_readpixel_avg_time;
    @LogField
    private String video_codec_name = "";
    @LogField
    private String audio_codec_name = "";
    @LogField
    private int config_trans_strategy;


    public void incrementVideoFrameCount() {
        videoFrameCount.addAndGet(1);
    }

    public int getVideoFrameCount() {
        return videoFrameCount.get();
    }

    public void incrementAudioFrameCount() {
        audioFrameCount.addAndGet(1);
    }

    public int getAudioFrameCount() {
        return audioFrameCount.get();
    }

    public void setVideoCodecName(String video_codec_name) {
        this.video_codec_name = video_codec_name;
    }

    public void setAudioCodecName(String audio_codec_name) {
        this.audio_codec_name = audio_codec_name;
    }

    public void setConfigTransStrategy(int config_trans_strategy) {
        this.config_trans_strategy = config_trans_strategy;
    }

    public void setEncoderPrepareTimeVideo(long encoder_prepare_time_video) {
        this.encoder_prepare_time_video = encoder_prepare_time_video;
    }

    public void setEncoderPrepareTimeAudio(long encoder_prepare_time_audio) {
        this.encoder_prepare_time_audio = encoder_prepare_time_audio;
    }

    public void setEncoderReadpixelAvgTime(float encoder_readpixel_avg_time) {
        this.encoder_readpixel_avg_time = encoder_readpixel_avg_time;
    }

    public void markStartTime() {
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * Returns 0 until markStartTime has run. For example, a start at 1000 ms read at 1450 ms gives
     * 450.
     */
    public long getElapsedMillis() {
        if (startTimeMillis > 0) {
            return System.currentTimeMillis() - startTimeMillis;
        }
        return 0;
    }
}
