/*
 * Owns one opened camera, with every state-changing method synchronized on this manager.
 * openDriver opens the camera once, then sets preview size, focus mode, display orientation and
 * surface. startPreview and stopPreview toggle the previewing flag, and requestPreviewFrame arms a
 * one-shot callback that passes the next frame to a handler. stopPreview clears that handler, so
 * no frame reaches a stale one. The expected order is openDriver, startPreview, then one
 * requestPreviewFrame per frame, ending with stopPreview or closeDriver.
 */
package com.weibo.planetvideo.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.weibo.planetvideo.qrcode.camera.open.CameraOpener;
import com.weibo.planetvideo.qrcode.camera.open.OpenCamera;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera, runs its preview into the surface and hands single preview frames to the
 * decoder.
 */
public final class CameraManager {

  private final Context context;
  private final CameraPreviewCallback previewCallback;
  private OpenCamera camera;
  private Point cameraResolution;
  private boolean previewing;

  public CameraManager(Context context) {
    this.context = context;
    this.previewCallback = new CameraPreviewCallback(this);
  }

  public synchronized void openDriver(SurfaceHolder holder) throws IOException {
    OpenCamera theCamera = camera;
    if (theCamera == null) {
      theCamera = CameraOpener.open(-1);
      // A null from the opener becomes an IOException and leaves camera null, so isOpen stays
      // false.
      if (theCamera == null) {
        throw new IOException("Camera.open() failed to return object from driver");
      }
      camera = theCamera;
    }
    // This also runs when the camera was already open, so a second call re-applies the parameters
    // and points the preview at the new holder.
    Camera cameraObject = theCamera.getCamera();
    Camera.Parameters parameters = cameraObject.getParameters();
    Point screen = new Point(context.getResources().getDisplayMetrics().widthPixels,
        context.getResources().getDisplayMetrics().heightPixels);
    Camera.Size size = findBestPreviewSize(parameters, screen);
    if (size != null) {
      parameters.setPreviewSize(size.width, size.height);
      cameraResolution = new Point(size.width, size.height);
    } else {
      // With no list of supported sizes, the camera's current preview size becomes the resolution,
      // or the screen size when even that is null.
      Camera.Size current = parameters.getPreviewSize();
      cameraResolution = current != null ? new Point(current.width, current.height) : screen;
    }
    List<String> focusModes = parameters.getSupportedFocusModes();
    if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }
    cameraObject.setParameters(parameters);
    cameraObject.setDisplayOrientation(theCamera.getOrientation());
    cameraObject.setPreviewDisplay(holder);
  }

  private static Camera.Size findBestPreviewSize(Camera.Parameters parameters, Point screen) {
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    if (sizes == null || sizes.isEmpty()) {
      return null;
    }
    // Picks the width closest to the screen's longer side; heights are not compared. On a
    // 1080×2340 screen, widths 1920 and 2560 are 420 and 220 away, so 2560 wins, and on a tie the
    // earlier size stays.
    int wanted = Math.max(screen.x, screen.y);
    Camera.Size best = null;
    for (Camera.Size size : sizes) {
      if (best == null || Math.abs(size.width - wanted) < Math.abs(best.width - wanted)) {
        best = size;
      }
    }
    return best;
  }

  public synchronized boolean isOpen() {
    return camera != null;
  }

  public synchronized void closeDriver() {
    if (camera != null) {
      stopPreview();
      camera.getCamera().release();
      camera = null;
    }
  }

  public synchronized void startPreview() {
    if (camera != null && !previewing) {
      camera.getCamera().startPreview();
      previewing = true;
    }
  }

  public synchronized void stopPreview() {
    if (camera != null && previewing) {
      camera.getCamera().stopPreview();
      previewCallback.setHandler(null, 0);
      previewing = false;
    }
  }

  public synchronized void setTorch(boolean newSetting) {
    if (camera == null) {
      return;
    }
    Camera.Parameters parameters = camera.getCamera().getParameters();
    List<String> modes = parameters.getSupportedFlashModes();
    String mode = newSetting ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
    // Parameters are written only when the mode is supported and differs from the current one;
    // otherwise the call does nothing.
    if (modes != null && modes.contains(mode) && !mode.equals(parameters.getFlashMode())) {
      parameters.setFlashMode(mode);
      camera.getCamera().setParameters(parameters);
    }
  }

  /**
   * The next preview frame goes to the handler as message what, with the resolution in arg1 and
   * arg2 and the frame in obj.
   */
  public synchronized void requestPreviewFrame(Handler handler, int message) {
    // Outside preview the request is dropped without notice.
    if (camera != null && previewing) {
      previewCallback.setHandler(handler, message);
      camera.getCamera().setOneShotPreviewCallback(previewCallback);
    }
  }

  public Point getCameraResolution() {
    return cameraResolution;
  }

  /** The whole preview frame (YUV, luminance first) as a luminance source. */
  public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
    // Nothing is cropped: the rectangle is the whole frame, with no horizontal flip.
    return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
  }
}
