/*
 * Describes one input file for decoding. It probes the file once through WBTrackInfo when
 * constructed, then keeps a playback range and the enabled, paused and audio flags that decoders
 * read to decide which tracks to open. The range is held in the track info's duration units, and
 * the Ms getters and the duration methods scale it by 1000.
 */
package com.sina.weibo.camerakit.decoder;

import com.sina.weibo.camerakit.utils.SizeUtils;

public class WBMediaSource {

  public enum SourceType {
    MP4, VIDEO, AUDIO
  }

  private boolean enabled = true;
  private boolean paused = false;
  private long startTime = 0;
  private long endTime = Long.MAX_VALUE;
  private SourceType sourceType = SourceType.MP4;
  private boolean audioEnabled = true;

  private int width;
  private int height;

  private String path;
  private WBTrackInfo trackInfo;

  public WBMediaSource(String path) {
    this.path = path;
    trackInfo = new WBTrackInfo(path);
    if (hasVideo()) {
      width = SizeUtils.normalizeSize(trackInfo.video_width);
      height = SizeUtils.normalizeSize(trackInfo.video_height);
    }
    // Replaces the Long.MAX_VALUE default with the probed duration, which is 0 when the file is
    // missing or the probe did not succeed.
    endTime = trackInfo.file_duration;
  }

  public boolean hasVideo() {
    return trackInfo.hasVideo;
  }

  public String getErrorInfo() {
    return trackInfo.getErrorInfo();
  }

  public boolean hasActiveAudio() {
    return trackInfo.hasAudio && audioEnabled;
  }

  public void setAudioEnabled(boolean audioEnabled) {
    this.audioEnabled = audioEnabled;
  }

  public String getPath() {
    return path;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isPaused() {
    return paused;
  }

  public long getStartTimeMs() {
    return startTime * 1000;
  }

  public long getEndTimeMs() {
    if (endTime != Long.MAX_VALUE) {
      return endTime * 1000;
    }
    return endTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setRange(long startMs, long endMs) {
    this.startTime = startMs;
    this.endTime = endMs;
    clampRange();
  }

  public WBTrackInfo getTrackInfo() {
    return trackInfo;
  }

  /**
   * Caps the track duration to the selected range and scales it by 1000. For example, start 2000,
   * end 5000 and track 10000 give min(10000, 3000) = 3000, which is returned as 3000000.0.
   */
  private double clipDuration(long trackDuration) {
    if (endTime != Long.MAX_VALUE) {
      trackDuration = Math.min(trackDuration, endTime - startTime);
    } else {
      trackDuration = Math.min(trackDuration, trackInfo.file_duration - startTime);
    }
    return trackDuration * 1000 * 1.0;
  }

  public double getAudioDuration() {
    return clipDuration(getTrackInfo().audio_duration);
  }

  public double getVideoDuration() {
    return clipDuration(getTrackInfo().video_duration);
  }

  /**
   * Out-of-range values fall back to the whole file. With a duration of 10000, the range (2000,
   * 20000) becomes (2000, 10000) and the range (6000, 3000) becomes (0, 3000).
   */
  private void clampRange() {
    if (startTime < 0 || startTime >= getTrackInfo().file_duration) {
      startTime = 0;
    }
    if (endTime <= 0 || endTime >= getTrackInfo().file_duration) {
      endTime = getTrackInfo().file_duration;
    }
    if (endTime < startTime) {
      startTime = 0;
    }
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }
}
