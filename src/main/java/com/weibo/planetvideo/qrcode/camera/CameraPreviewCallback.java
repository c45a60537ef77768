/*
 * Hands one camera preview frame at a time to a Handler. setHandler sets the target and message
 * code, and onPreviewFrame sends one frame and then disarms.
 */
package com.weibo.planetvideo.qrcode.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class CameraPreviewCallback implements Camera.PreviewCallback {

  private static final String tag = CameraPreviewCallback.class.getSimpleName();

  private final CameraManager cameraManager;
  private Handler handler;
  private int messageWhat;

  CameraPreviewCallback(CameraManager cameraManager) {
    this.cameraManager = cameraManager;
  }

  void setHandler(Handler previewHandler, int previewMessage) {
    this.handler = previewHandler;
    this.messageWhat = previewMessage;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Point cameraResolution = cameraManager.getCameraResolution();
    Handler thePreviewHandler = handler;
    if (cameraResolution != null && thePreviewHandler != null) {
      // arg1 and arg2 carry the resolution's width and height, and obj carries the raw frame
      // bytes.
      Message message = thePreviewHandler.obtainMessage(messageWhat, cameraResolution.x, cameraResolution.y, data);
      message.sendToTarget();
      // Clearing the handler makes delivery one-shot. Later frames are dropped with a debug log
      // until setHandler runs again.
      handler = null;
    } else {
      Log.d(tag, "Got preview callback, but no handler or resolution available");
    }
  }
}
