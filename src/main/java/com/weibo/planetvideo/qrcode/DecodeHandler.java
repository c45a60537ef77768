/*
 * Runs on the decode thread's looper. Each decode message carries a frame's bytes, width and
 * height, and the outcome goes back to the activity's handler: decode_succeeded with the result
 * and the size, or decode_failed. A quit message stops the looper and makes the handler ignore
 * anything still queued.
 */
package com.weibo.planetvideo.qrcode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.skateboard.zxinglib.R;

import java.util.Map;

/**
 * Decodes one preview frame and tells the activity's handler whether it held a code.
 */
final class DecodeHandler extends Handler {

  private final CaptureActivity activity;
  private final MultiFormatReader multiFormatReader;
  private boolean running = true;

  DecodeHandler(CaptureActivity activity, Map<DecodeHintType, Object> hints) {
    this.activity = activity;
    multiFormatReader = new MultiFormatReader();
    multiFormatReader.setHints(hints);
  }

  @Override
  public void handleMessage(Message message) {
    // After quit, decode messages still in the queue are dropped here instead of being decoded.
    if (!running) {
      return;
    }
    if (message.what == R.id.decode) {
      decode((byte[]) message.obj, message.arg1, message.arg2);
    } else if (message.what == R.id.quit) {
      running = false;
      Looper.myLooper().quit();
    }
  }

  private void decode(byte[] data, int width, int height) {
    Result rawResult = null;
    // If the source is null, decoding is skipped and the frame is reported as failed.
    PlanarYUVLuminanceSource source = activity.getCameraManager().buildLuminanceSource(data, width, height);
    if (source != null) {
      try {
        rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
      } catch (ReaderException re) {
        // no code in this frame
      } finally {
        // reset runs after every attempt, whether or not a code was found, so reader state does
        // not carry over to the next frame.
        multiFormatReader.reset();
      }
    }
    Handler handler = activity.getHandler();
    // Without an activity handler there is nowhere to report to, so the frame's outcome is
    // dropped.
    if (handler == null) {
      return;
    }
    if (rawResult != null) {
      Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
      message.arg1 = width;
      message.arg2 = height;
      message.sendToTarget();
    } else {
      Message.obtain(handler, R.id.decode_failed).sendToTarget();
    }
  }
}
