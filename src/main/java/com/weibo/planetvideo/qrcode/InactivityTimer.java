/*
 * Finishes the activity once five minutes pass with no call to onActivity. Each call removes the
 * pending finish and posts it again on the main looper. onPause and shutdown only remove it, and
 * onResume restarts the full delay.
 */
package com.weibo.planetvideo.qrcode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a scan.
 */
final class InactivityTimer {

  private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

  private final Activity activity;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable finishRunnable;

  InactivityTimer(Activity activity) {
    this.activity = activity;
    this.finishRunnable = activity::finish;
    onActivity();
  }

  void onActivity() {
    // Removing first keeps at most one finish pending, so the delay always counts from the latest
    // call.
    handler.removeCallbacks(finishRunnable);
    handler.postDelayed(finishRunnable, INACTIVITY_DELAY_MS);
  }

  void onPause() {
    handler.removeCallbacks(finishRunnable);
  }

  void onResume() {
    onActivity();
  }

  void shutdown() {
    handler.removeCallbacks(finishRunnable);
  }
}
