/*
 * Drives the scan loop on the main thread together with DecodeThread. A failed decode makes it ask
 * for the next frame; a successful one stops the loop until restart_preview arrives. quit stops
 * the preview, ends the decode thread and drops answers still in the queue.
 */
package com.weibo.planetvideo.qrcode;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.skateboard.zxinglib.R;
import com.weibo.planetvideo.qrcode.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

/**
 * Runs the scan on the main thread: starts the preview, asks for frames until one decodes and
 * hands the result to the activity.
 */
public final class CaptureActivityHandler extends Handler {

  private enum State {
    PREVIEW,
    SUCCESS,
    DONE
  }

  private final CaptureActivity activity;
  private final DecodeThread decodeThread;
  private final CameraManager cameraManager;
  private State state;

  CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
      Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
    this.activity = activity;
    decodeThread = new DecodeThread(activity, decodeFormats, baseHints, characterSet);
    decodeThread.start();
    // Starting in SUCCESS lets restartPreviewAndDecode below pass its check and request the first
    // frame.
    state = State.SUCCESS;
    this.cameraManager = cameraManager;
    cameraManager.startPreview();
    restartPreviewAndDecode();
  }

  @Override
  public void handleMessage(Message message) {
    if (message.what == R.id.restart_preview) {
      restartPreviewAndDecode();
    } else if (message.what == R.id.decode_succeeded) {
      state = State.SUCCESS;
      activity.handleDecodeResult((Result) message.obj, null, message.arg1, message.arg2, 1f);
    } else if (message.what == R.id.decode_failed) {
      state = State.PREVIEW;
      cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
    }
  }

  public void quit() {
    state = State.DONE;
    cameraManager.stopPreview();
    Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
    try {
      // Waits at most 500 ms for the decode thread to end; an interruption just ends the wait.
      decodeThread.join(500L);
    } catch (InterruptedException e) {
      // continue
    }
    // Removes results the decode thread sent before it quit, so none of them reach the activity
    // after quit.
    removeMessages(R.id.decode_succeeded);
    removeMessages(R.id.decode_failed);
  }

  private void restartPreviewAndDecode() {
    // A new frame is requested only in SUCCESS, so restart_preview does nothing while a frame is
    // already requested (PREVIEW) or after quit (DONE).
    if (state == State.SUCCESS) {
      state = State.PREVIEW;
      cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
    }
  }
}
