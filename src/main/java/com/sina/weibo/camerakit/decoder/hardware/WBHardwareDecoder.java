/*
 * Routes one WBMediaSource to a video codec decoder, an audio codec decoder or a
 * MediaSampleFeeder, with each field holding at most one. The constructor chooses them from the
 * source's video, enabled, audio and paused flags. Each method forwards to whichever ones were
 * created: attachSurface prepares the codecs, start starts them and resumes the feeder, and
 * release frees them and clears the references. nextSample serves the video side and
 * nextBufferedSample serves the audio side.
 */
package com.sina.weibo.camerakit.decoder.hardware;

import android.graphics.SurfaceTexture;

import com.sina.weibo.camerakit.decoder.WBDecoder;
import com.sina.weibo.camerakit.decoder.WBMediaSource;
import com.sina.weibo.camerakit.session.WBConfig;

import java.io.IOException;

public class WBHardwareDecoder implements WBDecoder {

  private WBMediaSource mediaSource = null;
  private WBAudioDecoder audioDecoder = null;
  private WBVideoDecoder videoDecoder = null;
  private MediaSampleFeeder trackDecoder = null;

  public WBHardwareDecoder(WBMediaSource mediaSource, WBConfig config ) throws IOException {
    this.mediaSource = mediaSource;
    if (this.mediaSource.hasVideo()) {
      if (this.mediaSource.isEnabled()) {
        videoDecoder = new WBVideoDecoder(this.mediaSource,config);
      }else if (!this.mediaSource.hasActiveAudio() || this.mediaSource.isPaused()) {
        // Built only when the audio branch below will not replace it.
        trackDecoder = new MediaSampleFeeder(this.mediaSource, WBSampleInfo.SampleType.VIDEO);
      }
    }

    // Paused sources with active audio get an audio codec, while unpaused ones read raw audio
    // samples through the feeder instead. For example, a source with video disabled, active audio
    // and no pause ends up with only the audio feeder.
    if (this.mediaSource.hasActiveAudio()) {
      if (this.mediaSource.isPaused()) {
         audioDecoder = new WBAudioDecoder(this.mediaSource,config);
      }else{
        trackDecoder = new MediaSampleFeeder(this.mediaSource, WBSampleInfo.SampleType.AUDIO);
      }
    }

  }

  @Override
  public void seek(long timeMs) {
    if (videoDecoder != null) {
      videoDecoder.seek(timeMs);
    }
    if (audioDecoder != null) {
      audioDecoder.seek(timeMs);
    }
    if (trackDecoder != null) {
      trackDecoder.seek(timeMs);
    }
  }

  public void attachSurface(SurfaceTexture surfaceTexture) throws IOException {
    if (videoDecoder != null) {
      videoDecoder.prepare(surfaceTexture);
    }
    if(audioDecoder != null){
      audioDecoder.prepare();
    }
  }


  @Override
  public boolean start() throws Exception {
    if (videoDecoder != null) {
      videoDecoder.start();
    }
    if (audioDecoder != null) {
      audioDecoder.start();
    }
    if (trackDecoder != null) {
      trackDecoder.resume();
    }
    return true;
  }

  @Override
  public boolean release(boolean waitForCompletion) {
    if(audioDecoder != null){
      audioDecoder.release();
      audioDecoder = null;
    }
    if (videoDecoder != null) {
      videoDecoder.release();
      videoDecoder = null;
    }
    if (trackDecoder != null) {
      trackDecoder.pause();
      trackDecoder = null;
    }
    return true;
  }

  /**
   * Prefers the video decoder. Without it, a sample taken from the feeder is flagged end-of-stream
   * before it is returned. Returns null when neither exists.
   */
  public WBSampleInfo nextSample() throws Exception {
    WBSampleInfo sample = null;
    if (videoDecoder != null) {
      sample = videoDecoder.readSample();
    } else if (trackDecoder != null) {
      sample = trackDecoder.takeSample();
      if (sample != null) {
        sample.setEndOfStream(true);
      }
    }
    return sample;
  }

  /**
   * Audio counterpart of nextSample. It reads from the audio decoder if there is one, otherwise
   * from the feeder without changing the end-of-stream flag, and otherwise returns null.
   */
  public WBSampleInfo nextBufferedSample() throws Exception {
    WBSampleInfo sample = null;
    if (audioDecoder != null) {
      sample = audioDecoder.readSample();
    }else if(trackDecoder != null){
      sample = trackDecoder.takeSample();
    }
    return sample;
  }

  @Override
  public boolean isReady() {
    return true;
  }
}
