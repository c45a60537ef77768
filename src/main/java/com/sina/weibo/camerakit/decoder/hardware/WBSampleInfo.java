/*
 * Wraps one media sample: its track type, its data buffer, its MediaCodec.BufferInfo timing and an
 * end-of-stream flag, which WBHardwareDecoder sets on feeder samples.
 */
package com.sina.weibo.camerakit.decoder.hardware;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class WBSampleInfo {

  public enum SampleType {
    VIDEO, AUDIO
  }

  private SampleType type = SampleType.VIDEO;
  private ByteBuffer buffer;
  private int bufferSize;
  private MediaCodec.BufferInfo bufferInfo;
  private boolean endOfStream = false;

  public WBSampleInfo(SampleType type, MediaCodec.BufferInfo bufferInfo) {
    this.type = type;
    this.bufferInfo = bufferInfo;
  }

  public SampleType getType() {
    return type;
  }

  /**
   * The stored size is the buffer's capacity, not its remaining bytes, and null stores 0.
   */
  public void setBuffer(ByteBuffer buffer) {
    this.buffer = buffer;
    if (this.buffer != null) {
      this.bufferSize = buffer.capacity();
    } else {
      this.bufferSize = 0;
    }
  }

  public int getBufferSize() {
    return bufferSize;
  }

  public ByteBuffer getBuffer() {
    return buffer;
  }

  public MediaCodec.BufferInfo getBufferInfo() {
    return bufferInfo;
  }

  public void setBufferInfo(MediaCodec.BufferInfo bufferInfo) {
    this.bufferInfo = bufferInfo;
  }

  /**
   * Requires bufferInfo to be non-null. The value is in microseconds, as MediaCodec defines
   * presentationTimeUs.
   */
  public long getPresentationTimeUs() {
    return bufferInfo.presentationTimeUs;
  }

  public boolean isEndOfStream() {
    return endOfStream;
  }

  public void setEndOfStream(boolean endOfStream) {
    this.endOfStream = endOfStream;
  }
}
