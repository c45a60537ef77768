/*
 * Runs media jobs through a native ffmpeg command runner and a few native helpers: moving the moov
 * box to the front, putting background music into a video, reversing a clip, changing audio speed,
 * and joining MP4 files through MPEG-TS intermediates. Each ffmpeg call counts as a success only
 * when its reply equals "success". Most jobs write to a new path beside the input, then delete or
 * rename files. addMusic chains cutMusic, appendMusic and a final mix, and boomearange chains
 * reverseMp4 and spliceMP4VideoByProtocol. The two instance methods refill mMusicMixLog from
 * getMixmusicLog.
 */
package com.sina.weibo.camerakit.session;

import android.text.TextUtils;

import com.sina.weibo.camerakit.decoder.WBMediaSource;
import com.sina.weibo.camerakit.decoder.WBTrackInfo;
import com.sina.weibo.camerakit.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class WBFFmpegUtils {
    public static native String nativeRunCMD(String[] commands, int timeout);

    public static native int nativeExtractMoov(String src, String dst);

    public native static long nativeGetFileSize(String path);

    public native static int qtFastStart(String src, String dst);

    public native static int saveFrame(String path, int width, int height,
                                       int frameCount);

    /**
     * String keys that getMixmusicLog stores values under; front_video_volume maps to the key text
     * "front_audio_volume".
     */
    public static class MusicLog {

        public static final String musicmix_result_code = "result_code";

        public static final String front_video_path = "front_video_path";

        public static final String mix_video_duration = "mix_video_duration";

        public static final String front_video_volume = "front_audio_volume";

        public static final String front_audio_tracks = "front_audio_tracks";

        public static final String front_audio_duration = "front_audio_duration";

        public static final String background_audio_tracks = "background_audio_tracks";

        public static final String background_audio_starttime = "background_audio_starttime";

        public static final String background_audio_duration = "background_audio_duration";

        public static final String background_audio_volume = "background_audio_volume";

        public static final String process_type = "process_type";

        public static final String background_audio_file_duration ="background_audio_file_duration";


        public static final String music_speed_rate = "music_speed_rate";
    }

    static {
        // These libraries load once when the class initialises, so the native methods above can be
        // resolved before any call.
        System.loadLibrary("yuv");
        System.loadLibrary("weiboffmpeg");
        System.loadLibrary("mediapro");
    }

    /**
     * Negative error codes returned by the int methods. Their normal results are 0 or 1 instead,
     * so callers must tell these codes apart from a plain 0 failure.
     */
    protected static int ERROR_FILE_NOT_EXIST = -100;
    protected static int ERROR_FILE_PARENT_NOT_EXIST = -101;
    protected static int ERROR_FILE_CAN_NOT_CREATE_FILE = -102;
    protected static int ERROR_FILE_CAN_NOT_GET_VIDEOINFO = -103;

    protected static int ERROR_TRANSCODE_PARAM = -200;
    /**
     * Holds the last report built by NoSpeedJustMakeLog or SpeedAudio. Each of these calls clears
     * the map first, so it keeps only the newest run for this instance.
     */
    public HashMap<String, Object> mMusicMixLog = new HashMap<String, Object>();

    // 将moov box 移到前部加快加载，qtFastStart 返回0 表示成功，其他失败
    public static void transMoov(String srcFilePath) {
        // A null or empty path, or a file that does not exist, leaves everything untouched.
        if (TextUtils.isEmpty(srcFilePath)) {
            return;
        }

        File file = new File(srcFilePath);
        if (!file.exists()) {
            return;
        }

        // The output sits beside the source, with -temp before the extension: /x/a.mp4 gives
        // /x/a-temp.mp4. The path must contain a '.'.
        String mSavePath = srcFilePath.substring(0, srcFilePath.lastIndexOf(".")) + "-temp"
                + "." + srcFilePath.substring(srcFilePath.lastIndexOf(".") + 1);

        // The source is deleted and the temp file renamed over it only on a 0 result, so a failed
        // run keeps the original.
        if (WBFFmpegUtils.qtFastStart(srcFilePath, mSavePath) == 0) {
            FileUtils2.deleteFile(srcFilePath);
            FileUtils2.renameFile(mSavePath, srcFilePath);
        }
    }

    /**
     * Trims bgMusic to its start/end window by stream copy and returns the -cut path. It returns
     * null when there is nothing to trim or ffmpeg fails. Being static synchronized, it and
     * appendMusic never run at the same time.
     */
    private static synchronized String cutMusic(WBMediaSource bgMusic) {
        if (bgMusic == null) {
            return null;
        }
        // 必须和 bgMusic.getEndTimeMs() 一起 用
        if (bgMusic.getStartTimeMs()==0 && bgMusic.getEndTimeMs()==Long.MAX_VALUE) {
            return null;
        }

        String mSavePath = bgMusic.getPath().substring(0, bgMusic.getPath().lastIndexOf(".")) + "-cut"
                + "." + bgMusic.getPath().substring(bgMusic.getPath().lastIndexOf(".") + 1);
        double start_time = (double) bgMusic.getStartTimeMs();
        // An unset end (Long.MAX_VALUE) becomes 0. That makes the duration below not positive, so
        // it falls back to the whole file duration.
        double end_time = bgMusic.getEndTimeMs()!=Long.MAX_VALUE ?  (double)(bgMusic.getEndTimeMs()) : 0;

        double file_duration = (double) bgMusic.getTrackInfo().file_duration / 1000;

        // Both times are divided by 1,000,000 for ffmpeg. For example, start 2000000 and end
        // 12000000 give -ss 2.0 and -t 10.0.
        double duration = (end_time - start_time) / 1000 / 1000;
        if (!(duration > 0)) {
            duration = file_duration;
        }

        String result = nativeRunCMD(new String[]{"ffmpeg", "-ss", String.valueOf(start_time / 1000 / 1000),
                "-t", String.valueOf(duration),
                "-i", bgMusic.getPath(), "-c", "copy", "-y", mSavePath}, 0);
        if (result != null && "success".equals(result)) {

            return mSavePath;
        }
        return null;
    }

    // 返回append之后的音频文件路径
    private static synchronized String appendMusic(WBMediaSource bgMusic, double videoDuration) {
        // Loops the track enough times to cover videoDuration. A null source, a zero video length
        // or a zero file duration each return null.
        if (bgMusic == null) {
            return null;
        }

        if (videoDuration == 0) {
            return null;
        }

        double file_duration = (double) bgMusic.getTrackInfo().file_duration / 1000;
        if (file_duration == 0) {
            return null;
        }

        String mSavePath = bgMusic.getPath().substring(0, bgMusic.getPath().lastIndexOf(".")) + "-append"
                + "." + bgMusic.getPath().substring(bgMusic.getPath().lastIndexOf(".") + 1);
        String result = null;
        double times = 1;

        // Ratio of video length to music length. At 1.1 or below, null is returned and the track
        // is used as is. Above 1.1 the ratio is rounded up: 25 over 10 gives 2.5, so 3 copies.
        times = videoDuration / file_duration;
        if (times > 1.1f) {
            times = Math.ceil(times);
        }else{
            return null;
        }

        // Builds ffmpeg's concat protocol input with copies joined by '|', for example
        // concat:a.mp3|a.mp3|a.mp3 for 3; the last copy gets no separator.
        StringBuffer command = new StringBuffer("concat:");
        for (int i = 0; i < times; i++) {
            command.append(bgMusic.getPath());
            if (i != times - 1) {
                command.append("|");
            }

        }
        result = nativeRunCMD(new String[]{"ffmpeg",
                "-i", command.toString(),
                "-c", "copy",
                "-y", mSavePath}, 0);

        if (result != null && "success".equals(result)) {

            return mSavePath;
        }
        return null;
    }

    /**
     * Replaces the soundtrack of videoPath with bgMusic at backgroundVolume. Each of the cut and
     * loop stages is used only if its output file exists; otherwise the previous source carries
     * on.
     */
    public static void addMusic(String videoPath, WBMediaSource bgMusic, double backgroundVolume) {

        String tmpVideoPath = videoPath.substring(0, videoPath.lastIndexOf(".")) + "-temp" + "."
                + videoPath.substring(videoPath.lastIndexOf(".") + 1);

        // The video length is divided by 1000 like the music durations, then passed as -t so the
        // mix ends with the video.
        double videoDuration = (double) (new WBMediaSource(videoPath)).getTrackInfo().file_duration
                / 1000;
        String videoDurationStr = String.valueOf(videoDuration);

        String cutSavePath = cutMusic(bgMusic);
        if(!TextUtils.isEmpty(cutSavePath) && new File(cutSavePath).exists()){
            bgMusic = new WBMediaSource(cutSavePath);
        }

        String appendSavePath = appendMusic(bgMusic, videoDuration);
        if(!TextUtils.isEmpty(appendSavePath) && new File(appendSavePath).exists()){
            bgMusic = new WBMediaSource(appendSavePath);;
        }

        String result = null;
        // Input 0 is the music: only its audio is kept, scaled by the volume filter. Input 1 gives
        // the video stream, copied. The video's own audio is not mapped, so it is dropped. New
        // audio is encoded with libfdk_aac.
        result = nativeRunCMD(new String[]{"ffmpeg",
                "-i", bgMusic.getPath(),
                "-i", videoPath,
                "-map", "0:a", "-af", "volume=" + backgroundVolume,
                "-map", "1:v", "-ss", "0.0",
                "-t", videoDurationStr,
                "-c:v", "copy", "-c:a", "libfdk_aac", "-y", tmpVideoPath}, 0);

        // Only on success are the intermediates and the original removed and the temp file renamed
        // to videoPath. A failed mix leaves the original in place.
        if (result != null && "success".equals(result)) {

            FileUtils2.deleteFile(cutSavePath);
            FileUtils2.deleteFile(appendSavePath);
            FileUtils2.deleteFile(videoPath);
            FileUtils2.renameFile(tmpVideoPath, videoPath);
        }
    }

    //倒放并且重复3次
    public static void boomearange(String videoPath, String saveVideoPath) {
        // reverseMp4 drops audio, so the reversed clip is silent.
        String mp4Path = reverseMp4(videoPath);
        if (!TextUtils.isEmpty(mp4Path) && new File(mp4Path).exists()) {
            ArrayList<String> videoArr = new ArrayList<String>();
            // Gives six entries alternating reversed and original, starting with the reversed
            // clip.
            for (int i = 0; i < 3; i++) {
                videoArr.add(mp4Path);
                videoArr.add(videoPath);
            }
            new FileUtils2();
            // The reversed file is deleted only when the join returns 1; after a failure it stays
            // on disk.
            if (spliceMP4VideoByProtocol(videoArr, saveVideoPath, true, 0) == 1) {
                FileUtils2.deleteFile(mp4Path);
            }
        }
    }

    //生成一个原视频对应的value字段 给 makelog上报
    public int NoSpeedJustMakeLog(String input, double speed) {
        // Runs no ffmpeg. It only checks the input, then rebuilds mMusicMixLog for the unchanged
        // video with unit volumes, result code 0 and isRealtimeSpeedRecord set to true.
        if (!new File(input).exists()) {
            return ERROR_FILE_NOT_EXIST;
        }
        if (speed < 0) {
            return ERROR_TRANSCODE_PARAM;
        }
        WBTrackInfo info = new WBTrackInfo(input);
        mMusicMixLog.clear();
        // speed is truncated to int for the log, so 1.5 is stored as 1.
        mMusicMixLog.putAll(getMixmusicLog(info, 1.0, 1.0, 0, "", (int)speed,0));
        mMusicMixLog.put("process_type", "speed");
        mMusicMixLog.put("isRealtimeSpeedRecord", true);
        return 0;
    }

    //视频反转
    public static String reverseMp4(String videoPath) {
        // The output gets -reverseMp4 before the extension. The reverse filter forces a
        // libopenh264 re-encode, -an drops audio, and faststart puts the moov box first. Returns
        // null on failure.
        String mp4Path = videoPath.substring(0, videoPath.lastIndexOf(".")) + "-reverseMp4" + "."  + videoPath.substring(videoPath.lastIndexOf(".") + 1);

        String result = nativeRunCMD(new String[]{"ffmpeg",
                "-i", videoPath,
                "-an", "-vf", "reverse",
                "-vcodec", "libopenh264",
                "-strict", "experimental",
                "-vsync", "1", "-f", "mp4", "-movflags", "faststart",
                "-y", mp4Path}, 0);

        if (result != null && "success".equals(result.toString())) {
            return mp4Path;
        }
        return null;
    }

    private static boolean isParentExists(String file) {
        File f = new File(file);
        File parent = f.getParentFile();
        return (parent != null && parent.exists());
    }


    //音频变速 atempo=0.5-2.0
    public int SpeedAudio(String output, String input, String musicPath, double speed, int timeout) {
        // Checks run in this order: missing input, missing output folder, then a speed not above
        // zero. Each returns its own code before any ffmpeg work.
        if (!new File(input).exists()) {
            return ERROR_FILE_NOT_EXIST;
        }
        if (!isParentExists(output)) {
            return ERROR_FILE_PARENT_NOT_EXIST;
        }

        if (speed <= 0) {
            return ERROR_TRANSCODE_PARAM;
        }
        WBTrackInfo info = new WBTrackInfo(input);
        boolean hasAudio = info.audio_channel > 0;
        boolean hasMusic = new File(musicPath).exists();
        String filter = null;
        // Chained atempo factors multiply, so speeds outside 0.5–2.0 are split into steps. Speed 5
        // gives atempo=2.0,atempo=2.0,atempo=1.25, and 0.2 gives atempo=0.5,atempo=0.5,atempo=0.8.
        if (hasAudio || hasMusic) {
            filter = "atempo=";
            double value = speed;
            while (value > 2) {
                filter = filter + "2.0" + ",atempo=";
                value /= 2;
            }
            while (value < 0.5) {
                filter = filter + "0.5" + ",atempo=";
                value *= 2;
            }
            filter = filter + Double.toString(value);
        }
        // With music present, the amovie source feeds the chain in place of the input's audio,
        // which -an then drops.
        if (hasMusic) {
            filter = "amovie=" + musicPath + "," + filter;
        }

        ArrayList<String> list = new ArrayList<String>(30);
        list.add("ffmpeg");
        list.add("-i");
        list.add(input);
        if (hasMusic) list.add("-an");
        list.add("-c:v");
        list.add("copy");
        if (filter != null) {
            list.add("-filter_complex");
            list.add(filter);
            list.add("-c:a");
            list.add("aac");
            list.add("-ac");
            list.add("2");
        } else {
            list.add("-c:a");
            list.add("copy");
        }

        list.add("-t");
        // The output is cut to the input's video length, video_duration divided by 1000.
        list.add(Double.toString((float) info.video_duration / 1000.0f));
        list.add("-f");
        list.add("mp4");
        list.add("-movflags");
        list.add("faststart");
        list.add("-y");
        list.add(output);

        boolean outflag = false;

        if (nativeRunCMD(list.toArray(new String[]{}), timeout).equals("success")) {
            outflag = true;
        }

        // The log is rebuilt whether or not ffmpeg succeeded, and stores 1 or 0 as the result
        // code.
        mMusicMixLog.clear();
        mMusicMixLog.putAll(getMixmusicLog(info, 1.0, 1.0, 0, musicPath, (int)speed,outflag ? 1 : 0));
        mMusicMixLog.put("process_type", "speed");
        mMusicMixLog.put("isRealtimeSpeedRecord", false);
        return outflag ? 1 : 0;
    }

    /**
     * Builds a fresh map. Video fields are added only for a non-null videoInfo, and background
     * fields only when bkPath names an existing file.
     */
    public HashMap<String,Object> getMixmusicLog(WBTrackInfo videoInfo,
                                  double frontVolume, double mBackgroundVolume, double BackgroundStartTime,String bkPath, int mMushicSpeedRate, int resultCode) {
        HashMap<String, Object> musicLog = new HashMap<String, Object>();
        if (videoInfo != null) {
            musicLog.put("business_type", "story");
            musicLog.put("sub_type", "musicmix");
            if (!TextUtils.isEmpty(videoInfo.file_path)) {
                musicLog.put(MusicLog.front_video_path, videoInfo.file_path);
            }
            musicLog.put(MusicLog.mix_video_duration, videoInfo.video_duration);
            musicLog.put(MusicLog.front_video_volume, frontVolume);
            musicLog.put(MusicLog.front_audio_tracks, videoInfo.audio_channel);
            musicLog.put(MusicLog.front_audio_duration, videoInfo.audio_duration);
            musicLog.put(MusicLog.musicmix_result_code, resultCode);
            musicLog.put(MusicLog.music_speed_rate, mMushicSpeedRate);
        }

        File file = new File(bkPath);
        if (file.exists()) {
            WBTrackInfo backgroundinfo = new WBTrackInfo(bkPath);
            musicLog.put(MusicLog.background_audio_duration, backgroundinfo.audio_duration);
            musicLog.put(MusicLog.background_audio_tracks, backgroundinfo.audio_channel);
            musicLog.put(MusicLog.background_audio_starttime, BackgroundStartTime);
            musicLog.put(MusicLog.background_audio_volume, mBackgroundVolume);

        }
        return musicLog;
    }

    /**
     * Joins MP4 files by remuxing each to MPEG-TS, concatenating those with the concat protocol
     * and remuxing the result to videoPath. Returns 1 or 0, or a negative code for an empty list,
     * a first path with no '/', or a failed remux.
     */
    public static int spliceMP4VideoByProtocol(ArrayList<String> videoPathArray, String videoPath,
                                               boolean isCompress, int timeOutMs) {
        if (videoPathArray == null || videoPathArray.size() == 0) {
            return ERROR_FILE_NOT_EXIST;
        }

        int index = videoPathArray.get(0).lastIndexOf("/");
        if (index < 0) {
            return ERROR_FILE_PARENT_NOT_EXIST;
        }

        boolean result = false;
        int count = videoPathArray.size();

        String command = "concat:";

        for (int i = 0; i < count; i++) {
            // Zero-length files, including ones that do not exist, are skipped.
            if (new File(videoPathArray.get(i)).length() == 0) {
                continue;
            }

            // Intermediates go in the first file's directory and are named by list index. A path
            // repeated in the list, as in boomearange, therefore gets its own intermediateN.ts.
            String mVideoTs = videoPathArray.get(0).substring(0, index)
                    + "/intermediate" + i + ".ts";
            // h264_mp4toannexb rewrites the H.264 stream into the Annex B form MPEG-TS uses, so
            // the pieces can be joined byte by byte.
            String resultFFmpeg = nativeRunCMD(new String[]{"ffmpeg",
                    "-i", videoPathArray.get(i),
                    "-c", "copy",
                    "-bsf:v", "h264_mp4toannexb",
                    "-f", "mpegts",
                    "-y", mVideoTs}, timeOutMs);

            // Any remux failure returns ERROR_FILE_CAN_NOT_CREATE_FILE at once.
            if (!resultFFmpeg.equals("success")) {
                return ERROR_FILE_CAN_NOT_CREATE_FILE;
            }

            command = command + mVideoTs;
            if (i != count - 1) {
                command = command + "|";
            }
        }


        ArrayList<String> list = new ArrayList<String>(20);
        list.add("ffmpeg");
        list.add("-i");
        list.add(command);
        list.add("-acodec");
        list.add("copy");
        list.add("-vcodec");
        list.add("copy");
        // aac_adtstoasc converts the ADTS audio from the TS pieces into the form the MP4 container
        // stores.
        list.add("-bsf:a");
        list.add("aac_adtstoasc");
        // Without isCompress no -f is given, so ffmpeg picks the format from videoPath's extension
        // and faststart is not applied.
        if (isCompress) {
            list.add("-f");
            list.add("mp4");
            list.add("-movflags");
            list.add("faststart");
        }
        list.add(videoPath);
        String resultFFmpeg = nativeRunCMD(list.toArray(new String[]{}), timeOutMs);

        if (resultFFmpeg.equals("success")) {
            result = true;
        }

        // Deletes intermediate0 through intermediate(count-1) whether or not the join worked;
        // skipped indices simply have no file.
        for (int i = 0; i < count; i++) {
            String mVideoTs = videoPathArray.get(0).substring(0, index) + "/intermediate" + i
                    + ".ts";
            File file = new File(mVideoTs);
            if (file.exists()) {
                file.delete();
            }
        }
        return result ? 1 : 0;
    }
}
