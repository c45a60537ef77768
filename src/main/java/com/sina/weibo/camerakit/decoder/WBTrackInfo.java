/*
 * Probes a media file through native code and exposes the results as public fields, plus values
 * derived from them. The static block loads the native libraries and runs nativeInit before any
 * instance exists. The constructor fills the file facts from java.io.File and calls the native
 * getTrackInfo with this instance; only when that call returns 1 does it compute sizes, oriented
 * dimensions, duration and the presence flags. getErrorInfo turns the stored result code into
 * text, and toString dumps the fields by reflection.
 */
package com.sina.weibo.camerakit.decoder;

import com.sina.weibo.camerakit.utils.LogField;
import com.sina.weibo.camerakit.utils.LogHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

public class WBTrackInfo {
  static {
    System.loadLibrary("yuv");
    System.loadLibrary("weiboffmpeg");
    System.loadLibrary("mediapro");
    nativeInit();
  }

  private String TAG = "WBTrackInfo";

  private int trackInfoResult;

  @LogField
  public int file_type = 0;

  @LogField
  public int video_framerate = 0;

  public int video_natural_width = 0;

  public int video_natural_height = 0;

  @LogField
  public int video_rotation = 0;

  @LogField
  public long video_bitrate = 0;

  @LogField
  public long video_duration = 0;

  @LogField
  public int audio_channel = 0;

  @LogField
  public long audio_bitrate = 0;

  @LogField
  public int audio_samplerate = 0;

  @LogField
  public long audio_duration = 0;

  @LogField
  public int video_track_count = 0;

  @LogField
  public int audio_track_count = 0;

  @LogField
  public String video_colortransfer = "";

  @LogField
  public String video_colorspace = "";

  @LogField
  public String video_colorrange = "";

  @LogField
  public String video_colorprimaries = "";

  @LogField
  public String video_codec = "";

  @LogField
  public String audio_codec = "";

  public String location = "";
  public String creationdate = "";
  @LogField
  public long video_frames = 0;
  public long audio_frames = 0;

  @LogField
  public String format_name = "";
  @LogField
  public String file_path;
  public String file_dir = "";
  public String file_name = "";
  public String file_hash = "";
  @LogField
  public long file_length = 0;
  public long audio_stream_size = 0;
  public long video_stream_size = 0;

  @LogField
  public int video_height = 0;
  @LogField
  public int video_width = 0;
  @LogField
  public float video_dar = 0.0f;
  @LogField
  public long video_wxh = 0;
  @LogField
  public int video_shorter = 0;

  @LogField
  public long total_bitrate = 0;
  @LogField
  public long av_duration_diff = 0;
  @LogField
  public long file_duration = 0;

  public int audio_channel_mask = 0x10;
  public String video_colormatrix;
  public boolean FullRangeVideo;

  public boolean hasAudio = false;
  public boolean hasVideo = false;

  private boolean flipHorizontal;

  /**
   * A null or missing path returns with every field at its default, so trackInfoResult stays 0 and
   * hasVideo stays false.
   */
  public WBTrackInfo(String inFilePath) {
    if (inFilePath == null) {
      return;
    }
    File file = new File(inFilePath);
    if (!file.exists()) {
      return;
    }
    file_path = inFilePath;
    file_dir = file.getParent();
    file_name = file.getName();
    file_length = file.length();
    trackInfoResult = getTrackInfo(file_path, this);
    if (trackInfoResult != 1) {
      return;
    }
    // Multiplies bitrate by duration and divides by 1000. For example, audio_bitrate 128000 and
    // audio_duration 10000 give 1280000.
    audio_stream_size = (long) (audio_bitrate * audio_duration / 1000.0f);
    video_stream_size = (long) (video_bitrate * video_duration / 1000.0f);
    // Rotations of 0 or 180 keep the natural size, while 90 or 270 swap it. So 1920x1080 at 90
    // reports width 1080, height 1920 and video_dar 0.5625.
    if (video_rotation % 180 == 0) {
      video_width = video_natural_width;
      video_height = video_natural_height;
    } else {
      video_width = video_natural_height;
      video_height = video_natural_width;
    }
    video_wxh = video_natural_height * video_natural_width;
    // The longer track sets the file duration, floored at 0, so the division below is skipped when
    // the duration is 0.
    file_duration = Math.max(audio_duration, video_duration);
    file_duration = Math.max(0, file_duration);
    if (file_duration > 0) {
      // File bytes times 8000, divided by duration. For example, 1000000 bytes over 10000 gives
      // 800000.
      total_bitrate = (long) ((float)(file_length * 8000L) / file_duration);
    }
    video_shorter = Math.min(video_natural_height, video_natural_width);
    if (video_height > 0) {
      video_dar = (float) video_width / video_height;
    }
    av_duration_diff = Math.abs(video_duration - audio_duration);
    video_colormatrix = video_colorspace;
    // A track counts only if it exists and has a positive duration, so a zero-length stream is
    // treated as absent.
    hasAudio = audio_track_count > 0 && audio_duration > 0;
    hasVideo = video_track_count > 0 && video_duration > 0;
  }

  private static native void nativeInit();

  private native int getTrackInfo(String filePath, Object obj);

  /**
   * Code 1 still yields a message when no usable video is present, even if audio is present. Codes
   * 0 and -1 map to fixed texts, and any other code is echoed with its number.
   */
  public String getErrorInfo() {
    if (trackInfoResult == 1) {
      if (video_track_count > 0 && video_duration > 0) {
        return "";
      }
      return "no video stream or video duration";
    } else if (trackInfoResult == 0) {
      return "no AVMEDIA_TYPE_VIDEO stream or no AVMEDIA_TYPE_AUDIO stream";
    } else if (trackInfoResult == -1) {
      return "context malloc failed";
    } else {
      return "error no " + trackInfoResult;
    }
  }

  @Override
  public String toString() {
    // Walks every declared field, private ones included, and skips null values such as an unset
    // file_path. A failure on one field prints its stack trace and the loop carries on.
    StringBuffer result = new StringBuffer();
    result.append(TAG + " ");
    try {
      Field[] fields = getClass().getDeclaredFields();
      for (int i = 0; i < fields.length; i++) {
        try {
          if (fields[i] != null && fields[i].getName() != null && fields[i].get(this) != null) {
            result.append(fields[i].getName() + "=" + fields[i].get(this).toString() + "\n");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result.toString();
  }

  public HashMap<String, Object> getLogs() {
    return LogHelper.toFieldMap(this);
  }

}
