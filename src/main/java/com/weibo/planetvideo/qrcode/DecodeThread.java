/*
 * Builds the decode hints, then runs a looper whose DecodeHandler receives the frames. getHandler
 * blocks until run has created that handler, so other threads can use it right after start.
 */
package com.weibo.planetvideo.qrcode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread the preview frames are decoded on.
 */
final class DecodeThread extends Thread {

  private final CaptureActivity activity;
  private final Map<DecodeHintType, Object> hints;
  private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
  private Handler handler;

  DecodeThread(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
      Map<DecodeHintType, ?> baseHints, String characterSet) {
    this.activity = activity;
    hints = new EnumMap<>(DecodeHintType.class);
    if (baseHints != null) {
      hints.putAll(baseHints);
    }
    // When no formats are given, only QR codes are looked for.
    if (decodeFormats == null || decodeFormats.isEmpty()) {
      decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
    }
    hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    if (characterSet != null) {
      hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }
  }

  Handler getHandler() {
    try {
      // The latch opens once run has set handler. If the wait is interrupted, the interrupt flag
      // is restored and the handler returned may still be null.
      handlerInitLatch.await();
    } catch (InterruptedException ie) {
      Thread.currentThread().interrupt();
    }
    return handler;
  }

  @Override
  public void run() {
    Looper.prepare();
    handler = new DecodeHandler(activity, hints);
    handlerInitLatch.countDown();
    Looper.loop();
  }
}
