/*
 * Mutable holder that carries one video sample, one audio sample and one software frame between
 * decoding stages, plus a flag that marks the end of the stream; each setter stores the reference
 * it is given.
 */
package com.sina.weibo.camerakit.decoder;

import com.sina.weibo.camerakit.decoder.hardware.WBSampleInfo;
import com.sina.weibo.camerakit.encoder.software.WBFFmpegFrame;

public class WBFrameBuffer {

  private WBSampleInfo videoSample;
  private WBSampleInfo audioSample;
  /**
   * Starts false and stays false until a caller sets it.
   */
  private boolean finished = false;
  private WBFFmpegFrame frame;

  public void setVideoSample(WBSampleInfo videoSample) {
    this.videoSample = videoSample;
  }

  public void setAudioSample(WBSampleInfo audioSample) {
    this.audioSample = audioSample;
  }

  public WBSampleInfo getVideoSample() {
    return videoSample;
  }

  public WBSampleInfo getAudioSample() {
    return audioSample;
  }

  public boolean isFinished() {
    return finished;
  }

  public void setFinished(boolean finished) {
    this.finished = finished;
  }

  public void setFrame(WBFFmpegFrame frame) {
    this.frame = frame;
  }

  public WBFFmpegFrame getFrame() {
    return frame;
  }
}
