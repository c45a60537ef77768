/*
 * Reads decoded media from the source held by an EncoderConfigBuilder. The hardware decoder yields
 * separate video and audio samples, while the FFmpeg decoder yields one frame per call. Hardware
 * samples are filtered to the builder's trim range, and their audio may be replaced by mixed audio
 * when the original sound is paused. readFrame is called repeatedly until the returned buffer is
 * marked finished; rewind restarts from the range start. Frame counts and errors go into a
 * PipelineStats.
 */
package com.sina.weibo.camerakit.pipeline;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;

import com.sina.weibo.camerakit.config.EncoderConfigBuilder;
import com.sina.weibo.camerakit.decoder.WBDecoder;
import com.sina.weibo.camerakit.decoder.WBFrameBuffer;
import com.sina.weibo.camerakit.decoder.hardware.WBHardwareDecoder;
import com.sina.weibo.camerakit.decoder.hardware.WBSampleInfo;
import com.sina.weibo.camerakit.decoder.software.WBFFmpegDecoder;
import com.sina.weibo.camerakit.encoder.WBAudioEncoderParam;
import com.sina.weibo.camerakit.encoder.software.WBFFmpegFrame;
import com.sina.weibo.camerakit.encoder.utils.WBAudioMixUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class MediaPipeline {

    private WBDecoder decoder;
    private WBAudioMixUtils audioMixer = null;
    private PipelineStats stats = new PipelineStats();

    private final EncoderConfigBuilder config;

    private boolean videoDone = false;
    private boolean audioDone = false;

    public MediaPipeline(EncoderConfigBuilder model) throws IOException {
        this.config = model;

        // videoDone starts true when the source has no active audio, and audioDone when it has no
        // video, so readFrame skips that track from the first call.
        videoDone = model.getSource().hasActiveAudio() == false;
        audioDone = model.getSource().hasVideo() == false;

        WBAudioEncoderParam audioParam = model.getAudioParam();
        if (model.isHardwareDecode()) {
            if (model.getSource().hasActiveAudio()) {

                //暂停原声
                if (audioParam != null && audioParam.getOriginAudioVolume() != 1) {
                    model.getSource().setPaused(true);
                }

                // A paused source is the signal to mix; if the mixer cannot be created, the error
                // is recorded and audio passes through unmixed.
                if (model.getSource().isPaused()) {
                    String bgmSource = null;
                    if (model.getBgmSource() != null) {
                        bgmSource = model.getBgmSource().getPath();
                    }
                    try {
                        audioMixer = new WBAudioMixUtils(model.getSource().getPath(), bgmSource, audioParam);
                    } catch (IOException e) {
                        stats.addError(e);
                    }
                }
            }
            decoder = new WBHardwareDecoder(model.getSource(), model.getConfig());
        } else {
            decoder = new WBFFmpegDecoder(model.getSource());
        }
    }

    public WBFrameBuffer readFrame() throws Exception {
        WBFrameBuffer readBuffer = new WBFrameBuffer();

        if (config.isHardwareDecode()) {

            // Each call takes at most one video sample and one audio sample, and stops asking for
            // a track once that track is done.
            if (!videoDone) {
                WBSampleInfo sampleInfo = ((WBHardwareDecoder) decoder).nextBufferedSample();
                videoDone = processSample(sampleInfo, readBuffer);
            }
            if (!audioDone) {
                WBSampleInfo sampleInfo = ((WBHardwareDecoder) decoder).nextSample();
                audioDone = processSample(sampleInfo, readBuffer);
            }
            // Finished only when both tracks are done.
            readBuffer.setFinished(videoDone && audioDone);

        } else if (decoder instanceof WBFFmpegDecoder) {
            WBFFmpegFrame frame = ((WBFFmpegDecoder) decoder).nextFrame();
            readBuffer.setFinished(frame.isEOF());
            readBuffer.setFrame(frame);

            // The EOF frame is returned but not counted; media type 2 counts as audio and 1 as
            // video.
            if (!frame.isEOF()) {
                if (frame.getMediaType() == 2) {
                    stats.countAudioFrame();
                } else if (frame.getMediaType() == 1) {
                    stats.countVideoFrame();
                }
            }
        }
        return readBuffer;
    }

    /**
     * Returns true once a track is done: at end of stream, or when a sample lies past the range
     * end. A null sample returns false, so the track is polled again on the next call. Samples
     * before the range start are dropped. Example with range 0 to 5000: a sample at 3000 is
     * delivered and returns false, while one at 6000 returns true without being delivered.
     */
    private boolean processSample(WBSampleInfo sampleInfo, WBFrameBuffer readBuffer) {

        boolean finished = false;

        if (sampleInfo != null) {

            long presentationTimeUs = sampleInfo.getBufferInfo().presentationTimeUs;

            long start = config.getSource().getStartTimeMs() ;
            long end = config.getSource().getEndTimeMs();

            if (presentationTimeUs < start) {
                if (sampleInfo.getBufferInfo().flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    return finished;
                }
            } else if (presentationTimeUs >= start && presentationTimeUs <= end) {

                if (sampleInfo.getType() == WBSampleInfo.SampleType.VIDEO) {
                    stats.countVideoFrame();
                    readBuffer.setVideoSample(sampleInfo);
                } else if (sampleInfo.getType() == WBSampleInfo.SampleType.AUDIO) {
                    stats.countAudioFrame();
                    mixAudio(sampleInfo);
                    readBuffer.setAudioSample(sampleInfo);
                }

                if (sampleInfo.getBufferInfo().flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    return finished;
                }
            } else if (presentationTimeUs <= end) {
                return finished;
            }
            //end of stream or past the end of the range;
            finished = true;
        }
        return finished;
    }

    private void mixAudio(WBSampleInfo sampleInfo) {

        if (sampleInfo != null) {
            if (audioMixer != null && sampleInfo.getBufferInfo().size > 0 && sampleInfo.getBuffer() != null) {
                MediaCodec.BufferInfo bufferInfo = sampleInfo.getBufferInfo();
                ByteBuffer inputBuffer = sampleInfo.getBuffer();
                // Copies the bytes out, which advances the original buffer's position. It then
                // mixes them at the sample's time relative to the range start and swaps in a new
                // buffer wrapping the result.
                byte[] bytes = new byte[bufferInfo.size];
                inputBuffer.get(bytes);
                bytes = audioMixer.mix(bytes, bufferInfo.size,
                        (sampleInfo.getPresentationTimeUs() - config.getSource().getStartTimeMs()));
                sampleInfo.setBuffer(ByteBuffer.wrap(bytes));
            }
        }
    }

    public void setSurface(SurfaceTexture texture) throws IOException {
        // Only the hardware decoder takes a surface; with FFmpeg the call does nothing.
        if (decoder instanceof WBHardwareDecoder) {
            ((WBHardwareDecoder) decoder).attachSurface(texture);
        }
    }

    public void seek(long currentPlaybackPosition, int stepCount) {
        // Only the FFmpeg decoder handles this; for hardware decoding the call does nothing.
        if (decoder instanceof WBFFmpegDecoder) {
            ((WBFFmpegDecoder) decoder).updateTextureFrame(currentPlaybackPosition, stepCount);
        }
    }

    public void rewind() throws Exception {

        if (config.isHardwareDecode()) {
            // Hardware decoding seeks back to the range start before restarting; FFmpeg decoding
            // is only restarted.
            decoder.seek(config.getSource().getStartTimeMs());
        }

        decoder.start();

        if (audioMixer != null) {
            try {
                // If the mixer cannot reset, it is stopped, released and dropped, so later audio
                // goes out unmixed.
                audioMixer.reset();
            } catch (IOException e) {
                stats.addError(e);
                audioMixer.stop(true);
                audioMixer.release();
                audioMixer = null;
            }
        }
    }

    public void setMuted(boolean processor) {
        decoder.release(processor);

        if (audioMixer != null) {
            audioMixer.stop(processor);
            audioMixer.release();
        }
    }

    public void pause() {
        decoder.isReady();
    }


    public int getAudioCount() {
        return stats.getAudioFrameCount();
    }

    public int getVideoCount() {
        return stats.getVideoFrameCount();
    }

    public PipelineStats getStats() {
        return stats;
    }

    public HashMap<String, String> getMetadata() {
        if (decoder != null && decoder instanceof WBFFmpegDecoder) {
            return ((WBFFmpegDecoder) decoder).getDecodeLogs();
        }
        return null;
    }


}
