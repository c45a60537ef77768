/*
 * Collects what a video re-encode needs: the input media source, the target path, the video and
 * audio encoder parameters, effects, trim range, volumes and decode mode. The constructor opens
 * the source, rejects it if it has no video, and fills default parameters from a 720p preset and
 * the source's own audio track. Setters return the builder for chaining. MediaPipeline later reads
 * the source range, the audio volume, the paused flag and the decode mode from it.
 */
package com.sina.weibo.camerakit.config;

import android.util.Pair;

import com.sina.weibo.camerakit.decoder.WBMediaSource;
import com.sina.weibo.camerakit.decoder.WBTrackInfo;
import com.sina.weibo.camerakit.effectfilter.WBEffect;
import com.sina.weibo.camerakit.effectfilter.WBGLRenderer;
import com.sina.weibo.camerakit.encoder.WBAudioEncoderParam;
import com.sina.weibo.camerakit.encoder.WBVideoEncoderParam;
import com.sina.weibo.camerakit.encoder.preset.QualityPreset;
import com.sina.weibo.camerakit.encoder.preset.QualityPresets;
import com.sina.weibo.camerakit.session.WBConfig;
import com.sina.weibo.camerakit.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频合成 参数构造类
 */
public class EncoderConfigBuilder {

    private WBMediaSource source;
    private WBMediaSource bgmSource;
    private QualityPreset sizeStrategy;

    private WBVideoEncoderParam videoParam;
    private WBAudioEncoderParam audioParam;

    private List<WBEffect> effects = new ArrayList<>();
    private WBGLRenderer.Render_Mode renderMode = WBGLRenderer.Render_Mode.Fit_XY;

    /**
     * Passed to the hardware decoder by MediaPipeline.
     */
    private WBConfig config = new WBConfig();

    private boolean hardwareDecode = true;

    private String path;

    /**
     * Throws IllegalArgumentException with the source's error text when the input has no video
     * track.
     */
    public EncoderConfigBuilder(String videoPath, String targetPath) {
        initSource(videoPath);
        this.path = targetPath;
    }

    private void initSource(String source) {
        this.source = new WBMediaSource(source);
        if (!this.source.hasVideo()) {
            throw new IllegalArgumentException(this.source.getErrorInfo());
        }

        // videoParam is still null at this point, so the default video parameters get rotation 0.
        WBVideoEncoderParam videoParam = buildVideoParam(this.source, null);
        WBAudioEncoderParam audioParam = buildAudioParam(this.source);
        setEncoderParams(videoParam, audioParam);
    }

    public WBConfig getConfig() {
        return config;
    }

    public EncoderConfigBuilder setEncoderParams(WBVideoEncoderParam videoParam, WBAudioEncoderParam audioParam) {
        this.videoParam = videoParam;
        this.audioParam = audioParam;
        return this;
    }

    /**
     * 构造设置相关的AudioParam
     */
    public WBAudioEncoderParam buildAudioParam(WBMediaSource source) {
        // Track info comes from the builder's own source, while the audio check uses the argument;
        // the constructor passes the same source for both. Returns null when there is no active
        // audio, and setBgmVolume and setOriginAudioVolume then do nothing.
        WBTrackInfo ti = this.source.getTrackInfo();
        if (source != null && source.hasActiveAudio()) {
            WBAudioEncoderParam audioParams =
                    new WBAudioEncoderParam(ti.audio_samplerate, WBAudioEncoderParam.SAMPLES_PER_FRAME, (int) ti.audio_bitrate, WBAudioEncoderParam.FRAMES_PER_BUFFER);
            audioParams.setAudioChannels(ti.audio_channel);
            audioParams.setChannelMask(ti.audio_channel_mask);
            return audioParams;
        }
        return null;
    }

    /**
     * 构造设置相关的VideoParame
     */
    public WBVideoEncoderParam buildVideoParam(WBMediaSource source, QualityPreset strategy) {
        //传入null默认为720p
        if (strategy == null) {
            strategy = QualityPresets.create720p();
        }
        // The output size comes from fitAspect16x9, given the source size and the preset height.
        Pair<Integer, Integer> outSize = ThreadUtils.fitAspect16x9(source.getWidth(), source.getHeight(), strategy.getHeight());
        return buildVideoParamForSize(source, strategy, outSize);
    }

    public WBVideoEncoderParam buildVideoParamForSize(WBMediaSource source, QualityPreset strategy, Pair<Integer, Integer> outSize) {
        if (strategy == null) {
            strategy = QualityPresets.create720p();
        }
        // Stored so getSizeStrategy reports the preset actually used, including the 720p default.
        sizeStrategy = strategy;
        // Bitrate is computed from the shortest side, capped by the preset height: a 1920x1080
        // source with a 720 preset gives 720, and a 480x640 source gives 480.
        int min = Math.min(strategy.getHeight(), Math.min(source.getWidth(), source.getHeight()));
        // Keeps any rotation already set on the current video parameters, so rebuilding for a new
        // size does not reset it.
        int rotation = getVideoParam() == null ? 0 : getVideoParam().getRotation();
        WBVideoEncoderParam videoParam =
                new WBVideoEncoderParam(outSize.first, outSize.second);
        if (source.getTrackInfo() != null) {
            videoParam.setFps(source.getTrackInfo().video_framerate);
        }
        double bitrate = strategy.computeBitrate(min);
        double decodeBitrate = source.getTrackInfo().video_bitrate;
        // With the preset disabled, the bitrate never exceeds the source's own video bitrate.
        if (!strategy.isEnabled()){
            bitrate = Math.min(decodeBitrate, bitrate);
        }
        videoParam.setBitrate(bitrate);
        videoParam.setRotation(rotation);

        return videoParam;
    }

    //视频特效
    public EncoderConfigBuilder setEffects(List<WBEffect> effects) {
        // Clears first, so null leaves the effect list empty.
        this.effects.clear();
        if (effects == null) {
            return this;
        }
        this.effects.addAll(effects);
        return this;
    }

    //单个添加视频特效
    public EncoderConfigBuilder addEffect(WBEffect effect) {
        if (effect != null) {
            effects.add(effect);
        }
        return this;
    }

    //在视频中截取一段视频
    public EncoderConfigBuilder setTrimRange(long begin, long end) {
        getSource().setRange(begin, end);
        return this;
    }

    //设置新背景音乐的音量
    public EncoderConfigBuilder setBgmVolume(double value) {
        if (getAudioParam() != null) {
            getAudioParam().setBgmVolume(value);
        }
        return this;
    }

    //设置视频中原始声音的音量
    public EncoderConfigBuilder setOriginAudioVolume(double value) {
        if (getAudioParam() != null) {
            getAudioParam().setOriginAudioVolume(value);

            // Any volume other than exactly 1 pauses the source, which MediaPipeline takes as the
            // signal to build an audio mixer in hardware mode.
            if (value != 1) {
                source.setPaused(true);
            }
        }
        return this;
    }

    public EncoderConfigBuilder setHardwareDecode(boolean hardwareDecode) {
        this.hardwareDecode = hardwareDecode;
        return this;
    }

    public boolean isHardwareDecode() {
        return hardwareDecode;
    }

    public WBVideoEncoderParam getVideoParam() {
        return videoParam;
    }

    public WBAudioEncoderParam getAudioParam() {
        return audioParam;
    }

    //原视频
    public WBMediaSource getSource() {
        return source;
    }

    //背景音乐
    public WBMediaSource getBgmSource() {
        return bgmSource;
    }

    //目标视频路径
    public String getPath() {
        return path;
    }

    //获取所有的视频特效
    public List<WBEffect> getEffects() {
        // Returns a copy, so callers cannot change the builder's effect list.
        ArrayList<WBEffect> values = new ArrayList<>();
        values.addAll(effects);
        return values;
    }

    //获取视频render 模式
    public WBGLRenderer.Render_Mode getRenderMode() {
        return renderMode;
    }

    public int getRotation() {
        // Plain sum of track rotation and parameter rotation, not reduced modulo 360: 270 plus 180
        // gives 450.
        return getSource().getTrackInfo().video_rotation + getVideoParam().getRotation();
    }

    public QualityPreset getSizeStrategy() {
        return sizeStrategy;
    }
}
