/*
 * Copies Mp4Probe's reading of the file's boxes into the WBTrackInfo, returning 0 when that read
 * throws and 1 otherwise.
 */
package shadows.camerakit;

import com.sina.weibo.camerakit.decoder.WBTrackInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native probe of WBTrackInfo: fills the fields from the MP4's own boxes.
 */
@Implements(WBTrackInfo.class)
public class ShadowWBTrackInfo {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int getTrackInfo(String filePath, Object obj) {
        WBTrackInfo info = (WBTrackInfo) obj;
        Mp4Probe probe;
        try {
            probe = Mp4Probe.read(filePath);
        } catch (Exception e) {
            return 0;
        }
        info.format_name = "mov,mp4,m4a,3gp,3g2,mj2";
        info.video_track_count = probe.videoTracks;
        info.audio_track_count = probe.audioTracks;
        info.video_natural_width = probe.width;
        info.video_natural_height = probe.height;
        info.video_rotation = probe.rotation;
        info.video_duration = probe.videoDurationMs;
        info.audio_duration = probe.audioDurationMs;
        info.video_frames = probe.videoFrames;
        info.audio_frames = probe.audioFrames;
        info.video_framerate = probe.frameRate;
        info.audio_samplerate = probe.sampleRate;
        info.audio_channel = probe.channels;
        info.video_codec = probe.videoCodec;
        info.audio_codec = probe.audioCodec;
        long durationMs = Math.max(probe.videoDurationMs, probe.audioDurationMs);
        if (durationMs > 0 && probe.videoTracks > 0) {
            info.video_bitrate = info.file_length * 8000L / durationMs;
        }
        return 1;
    }
}
