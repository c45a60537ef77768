/*
 * Collects the settings of one export from an EncoderConfigBuilder into a flat map of log values,
 * and checks the finished output against fixed expectations. The constructor writes defaults
 * first, then builder values under "config_" and "input_" prefixes, then track info for the input
 * and, if the output file exists, for the output. build() hands out a copy of that map and runs
 * validate on the held map. validate reads only "output_" and "input_" track keys and records
 * every failed check in one message under "log_error_output", with each failure ending in "+".
 */
package com.sina.weibo.camerakit.log;

import com.sina.weibo.camerakit.config.EncoderConfigBuilder;
import com.sina.weibo.camerakit.utils.LogHelper;

import java.io.File;
import java.util.HashMap;

public class ExportLogParams {
    /**
     * Only the constructor fills this map. Keys are "config_" or "input_" plus a name, except the
     * strategy key and the keys from the track info maps.
     */
    HashMap<String, Object> params = new HashMap<>();
    public ExportLogParams(EncoderConfigBuilder builder) {
        // Defaults go in first so that later puts can replace them, such as input_need_audiomix
        // becoming 1 when background music is present.
        putDefaults();
        if (builder.getBgmSource() != null) {
            putInput("need_audiomix", 1);
            putInput("music_path", builder.getBgmSource().getPath());
            if (builder.getAudioParam() != null) {
                // Volume is stored scaled by 100, so a volume of 0.5 is logged as 50.0.
                putConfig("music_volume", builder.getAudioParam().getBgmVolume() * 100.0);
            }
        }
        if (builder.getVideoParam() != null) {
            putInput("segment_count", 1);
            putConfig("video_width", builder.getVideoParam().getWidth());
            putConfig("video_height", builder.getVideoParam().getHeight());
            putConfig("video_bitrate", builder.getVideoParam().getBitrate());
            // Start and end times come from the source. getSource() is also read below for every
            // builder, so it must be non-null.
            putConfig("video_start_time", builder.getSource().getStartTime());
            putConfig("video_end_time", builder.getSource().getEndTime());
        }
        if (builder.getAudioParam() != null) {
            putConfig("audio_bitrate", builder.getAudioParam().getBitrate());
            putConfig("video_volume", builder.getAudioParam().getOriginAudioVolume() * 100.0);
            putConfig("bgm_start_time", builder.getAudioParam().getBgmStartSeek());
        }

        if (builder.getSizeStrategy() != null) {
            params.put("config_trans_quality_strategy", builder.getSizeStrategy().getName());
        }
        params.putAll(LogHelper.toTrackInfoMap("input_", builder.getSource().getPath()));
        String outpath = builder.getPath();
        // Without an existing output file no "output_" keys are added, and validate then fails the
        // height, width and duration checks.
        if (new File(outpath).exists()) {
            params.putAll(LogHelper.toTrackInfoMap("output_", builder.getPath()));
        }

    }

    public HashMap<String, Object> build() {
        HashMap<String, Object> logMap = new HashMap<>();
        logMap.putAll(params);
        validate(params);
        return logMap;
    }

    private void putConfig(String name, Object value) {
        params.put("config_" + name, value);
    }

    private void putInput(String name, Object value) {
        params.put("input_" + name, value);
    }

    private void putDefaults() {
        putConfig("need_watermark", 0);
        putConfig("need_sticker", 0);
        putConfig("scale_mode", 0);
        putConfig("audio_codec", "audio/mp4a-latm");
        putConfig("video_codec", "video/avc");

        putInput("need_audiomix", 0);
    }

    /**
     * Runs every check even after one fails, so the message lists all failures. The casts need the
     * values stored as exactly Integer, Long or Float, and any other boxed type throws
     * ClassCastException. An empty map gets only "log is empty+" and returns false at once.
     */
    public boolean validate(HashMap<String, Object> log) {
        StringBuffer sb = new StringBuffer();
        boolean check = true;
        if (log.isEmpty()) {
            log.put("log_error_output", sb.append("log is empty+").toString());
            return false;
        }
        if (log.containsKey("output_video_height") && (Integer) log.get("output_video_height") > 0) {

        } else {
            sb.append("output_video_height error+");
            check = false;
        }

        if (log.containsKey("output_video_width") && (Integer) log.get("output_video_width") > 0) {

        } else {
            sb.append("output_video_width error+");
            check = false;
        }

        if (log.containsKey("output_video_duration")) {
            long v_duration = (Long) log.get("output_video_duration");
            if (log.containsKey("output_audio_duration")) {
                long a_duration = (Long) log.get("output_audio_duration");
                // Audio and video durations may differ by up to 1000: a gap of 1000 passes and a
                // gap of 1200 fails.
                if (Math.abs(a_duration - v_duration) > 1000L) {
                    sb.append("audio_duration not equals video_duration+");
                    check = false;
                }
            } else {
                sb.append("output_audio_duration is empty+");
                check = false;
            }
        } else {
            sb.append("output_video_duration is empty+");
            check = false;
        }
        if (log.containsKey("input_video_duration")) {
            if (log.containsKey("input_video_frames") && log.containsKey("output_video_frames")) {
                long v_duration = (Long) log.get("input_video_duration");
                // Frame counts are compared only for inputs shorter than 15000 and only when both
                // frame keys exist. A missing key skips the check rather than failing it.
                if (v_duration < 15000L) {
                    long i_frames = (Long) log.get("input_video_frames");
                    long o_frames = (Long) log.get("output_video_frames");
                    if (o_frames != i_frames) {
                        sb.append("input_video_frames not equals output_video_frames+");
                        check = false;
                    }
                }
            }
        }

        if (log.containsKey("output_video_dar")) {
            float dar = (Float) log.get("output_video_dar");
            // 18/32 is 0.5625, so a ratio from about 0.4625 to 0.6625 passes, while 16/9 at about
            // 1.78 fails.
            if (Math.abs(dar - (float) 18/32) > 0.1) {
                sb.append("output_video_dar not 9x16+");
                check = false;
            }
        }

        if (log.containsKey("output_video_rotation")) {
            int rotation = (Integer) log.get("output_video_rotation");
            if (Math.abs(rotation) != 0) {
                sb.append("output_video_rotation not 0+");
                check = false;
            }
        }

        if (log.containsKey("output_video_framerate")) {
            int fps = (Integer) log.get("output_video_framerate");
            // Frame rates 28 through 32 pass, and 27 or 33 fails.
            if (Math.abs(fps - 30) > 2) {
                sb.append("output_video_framerate error+");
                check = false;
            }
        }

        if (!check) {
            // The new messages go first, and any message already in the map is appended after
            // them.
            if (log.containsKey("log_error_output")) {
                sb.append(log.get("log_error_output"));
            }
            log.put("log_error_output", sb.toString());
        }
        return check;
    }
}
