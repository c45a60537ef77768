/*
 * Common control contract that media decoders implement for seeking, starting and releasing.
 */
package com.sina.weibo.camerakit.decoder;

public interface WBDecoder {
  void seek(long timeMs);

  boolean start() throws Exception;

  boolean release(boolean waitForCompletion);

  boolean isReady();
}
