/*
 * Gathers counters and timings for one transcode and turns them into a log map. start() stamps the
 * begin time, the setters record frame counts and retries, and addException collects failures.
 * finish() stamps the end time and, only on success, derives compression ratios and encode speed
 * from the source and output files. toLogMap writes everything under "final_" and "error_" keys
 * into a map the object keeps, returns null until finish has set a status, and runs validateLog to
 * compare decoded and encoded frame counts.
 */
package com.sina.weibo.camerakit.log;

import android.text.TextUtils;

import com.sina.weibo.camerakit.config.EncoderConfigBuilder;
import com.sina.weibo.camerakit.decoder.WBTrackInfo;
import com.sina.weibo.camerakit.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExportModel {

    private long startTimeMillis; // transcode start time
    private long endTimeMillis; // transcode end time
    private int decodeVideoFrames; // video frame counts after decoding
    private int encodeVideoFrames; // video frame counts after encoding
    private int decodeAudioFrames; // audio frame counts after decoding
    private int encodeAudioFrames; // audio frame counts after encoding
    private int transFrames;// frames of thread after transcoding
    private float videoCompressRatio; // video compress ratio after transcoding
    private float audioCompressRatio; // audio compress ratio after transcoding
    private int transcodeFps; // fps after transcoding
    /**
     * retryCount and the two temp frame counts are only copied into the log map and are never used
     * in a computation here.
     */
    private int retryCount;
    private int tempVideoFrames;
    private int tempAudioFrames;
    private List<Exception> exceptions = new ArrayList<Exception>();
    /**
     * Kept across calls, so a second toLogMap overwrites the same keys and keeps any it does not
     * write again, such as error entries from an earlier, longer exception list.
     */
    private HashMap<String, Object> logMap = new HashMap<String, Object>();

    private Status status;

    public void addException(Exception e) {
        // A null is replaced by a placeholder so the list never holds null and toLogMap can call
        // getMessage on every entry.
        if (e != null)
            exceptions.add(e);
        else {
            exceptions.add(new Exception("null exception"));
        }
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public Status getStatus() {
        return this.status;
    }

    public void setTempVideoFrames(int count) {
        this.tempVideoFrames = count;
    }

    public void setTempAudioFrames(int count) {
        this.tempAudioFrames = count;
    }

    /**
     * Never returns null: with no recorded exception it returns a fresh placeholder.
     */
    public Exception getLastException() {
        if (exceptions.size() > 0)
            return exceptions.get(exceptions.size() - 1);
        else
            return new Exception("no exception");
    }

    public ExportModel start() {
        this.startTimeMillis = System.currentTimeMillis();
        // Clearing the end time lets finish stamp a new one after a restart.
        this.endTimeMillis = 0;
        return this;
    }

    public ExportModel setDecodeVideoFrames(int count) {
        this.decodeVideoFrames = count;
        return this;
    }


    public ExportModel setEncodeVideoFrames(int count) {
        this.encodeVideoFrames = count;
        return this;
    }


    public ExportModel setDecodeAudioFrames(int count) {
        this.decodeAudioFrames = count;
        return this;
    }

    public ExportModel setEncodeAudioFrames(int count) {
        this.encodeAudioFrames = count;
        return this;
    }

    /**
     * Meaningful only after finish, since before it the end time is 0 and the result is negative,
     * which the > 0 checks in finish and toLogMap skip.
     */
    public long getTranscodeTime() {
        return this.endTimeMillis - this.startTimeMillis;
    }

    public ExportModel finish(EncoderConfigBuilder builder, Status status) {
        this.status = status;
        // Only the first finish after start sets the end time, so a later finish with another
        // status keeps the original duration.
        if (endTimeMillis == 0)
            endTimeMillis = System.currentTimeMillis();
        switch (status) {
            case Success:
                WBTrackInfo source = new WBTrackInfo(builder.getSource().getPath());
                WBTrackInfo output = new WBTrackInfo(builder.getPath());
                // The ratio is output bitrate over source bitrate, so 2000000 out of 4000000 gives
                // 0.5. A zero output bitrate leaves the previous ratio, 0 by default.
                if (output.video_bitrate > 0)
                    this.videoCompressRatio = (float) output.video_bitrate / source.video_bitrate;
                if (output.audio_bitrate > 0)
                    this.audioCompressRatio = (float) output.audio_bitrate / source.audio_bitrate;
                if (getTranscodeTime() > 0.0f) {
                    // Encoded frames per second of wall time: 300 frames in 10000 ms gives 300 /
                    // 10000 * 1000 = 30.
                    this.transcodeFps = (int) ((float) this.encodeVideoFrames / getTranscodeTime() * 1000);
                }
                break;
        }
        return this;
    }

    public HashMap<String, Object> toLogMap(EncoderConfigBuilder builder) {
        if (this.status == null) {
            return null;
        }
        logMap.put("final_decode_video_frames", this.decodeVideoFrames);
        logMap.put("final_encode_video_frames", this.encodeVideoFrames);
        logMap.put("final_decode_audio_frames", this.decodeAudioFrames);
        logMap.put("final_encode_audio_frames", this.encodeAudioFrames);
        logMap.put("final_trans_thread_frames", this.transFrames);

        if (status == Status.Success) {
            logMap.put("final_final_video_comporess_ratio", ThreadUtils.roundToThousandth(this.videoCompressRatio));
            logMap.put("final_audio_compress_ratio", ThreadUtils.roundToThousandth(this.audioCompressRatio));
            logMap.put("final_transcode_fps", this.transcodeFps);
            logMap.put("transcode_fps", this.transcodeFps);
            if (getTranscodeTime() > 0) {
                // Recomputed from the same frame count and time as transcodeFps.
                logMap.put("final_transcode_speed", (int) ((float) this.encodeVideoFrames / getTranscodeTime() * 1000));
            }
        }

        logMap.put("final_retry_count", this.retryCount);

        logMap.put("final_temp_audio_frames", this.tempAudioFrames);
        logMap.put("final_temp_video_frames", this.tempVideoFrames);

        // 1 when the builder uses hardware decoding, else 0.
        logMap.put("final_trans_strategy", builder.isHardwareDecode() ? 1: 0);
        logMap.put("final_transcode_time", getTranscodeTime());

        logMap.put("final_state", this.status.name().toLowerCase());

        // Entries are keyed error_msg, error_msg1, error_msg2 and so on. Each has its stack trace
        // under error_msg_detail with the same suffix.
        for (int i=0; i<exceptions.size(); i++) {
            String suffix = "";
            if (i > 0) {
                suffix = suffix + i;
            }
            logMap.put("error_msg" + suffix, TextUtils.isEmpty(exceptions.get(i).getMessage()) ? "no error msg" : exceptions.get(i).getMessage());
            StringBuffer sb = new StringBuffer();
            StackTraceElement[] stackTraceElements = exceptions.get(i).getStackTrace();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                // Each stack frame goes on its own CRLF line, indented by a tab.
                String line = "\r\n\t" + stackTraceElement;
                sb.append(line);
            }
            logMap.put("error_msg_detail" + suffix, sb.toString());
        }

        validateLog(logMap);
        return logMap;
    }

    public boolean validateLog(HashMap<String, Object> log) {
        StringBuffer sb = new StringBuffer();
        boolean check = true;
        //暂停和取消的情况，不check, 发log
        if (log.containsKey("final_state") && !log.get("final_state").toString().equals("success")) {
            log.put("LOG_ERROR", "final_state error+");
            return false;
        }
        if (log.containsKey("final_encode_video_frames") && log.containsKey("final_decode_video_frames")) {
            // Decoded and encoded video frame counts must match exactly, so 300 decoded and 298
            // encoded fails.
            if (((Integer) log.get("final_decode_video_frames")).intValue() != ((Integer) log.get("final_encode_video_frames")).intValue()) {
                sb.append("final_encode_video_frames not equals final_decode_video_frames+");
                check = false;
            }
        } else {
            sb.append("final_decode_video_frames or final_encode_video_frames is empty+");
            check = false;
        }

        if (!check) {
            if (log.containsKey("log_error_performance")) {
                sb.append(log.get("log_error_performance"));
            }
            log.put("log_error_performance", sb.toString());
        }
        // The differences come from the fields, not the map: 300 decoded and 298 encoded logs 2.
        log.put("error_diff_video_frame_count",decodeVideoFrames-encodeVideoFrames);
        log.put("error_diff_audio_frame_count",decodeAudioFrames-encodeAudioFrames);
        return check;

    }

    public enum Status {
        Init,
        Running,
        Fail,
        Success,
        Cancel,
    }

    public void setTransFrames(int transFrames) {
        this.transFrames = transFrames;
    }
}
