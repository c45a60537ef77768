/*
 * Gives feedback for a read code: refreshPreferences decides from the ringer mode whether to beep
 * and creates the tone generator, playBeepAndVibrate uses it, and close releases it. The methods
 * share these fields, so each one is synchronized.
 */
package com.weibo.planetvideo.qrcode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beeps and vibrates once a code is read; silent while the ringer is not in normal mode.
 */
final class BeepManager {

  private static final long VIBRATE_DURATION = 200L;

  private final Activity activity;
  private ToneGenerator toneGenerator;
  private boolean playBeep;

  BeepManager(Activity activity) {
    this.activity = activity;
  }

  synchronized void refreshPreferences() {
    AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    // A missing AudioManager counts as normal mode, so beeping stays on.
    playBeep = audioService == null || audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    if (playBeep && toneGenerator == null) {
      // The ToneGenerator constructor throws a RuntimeException if it cannot be set up; in that
      // case no beep is played.
      try {
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
      } catch (RuntimeException e) {
        toneGenerator = null;
      }
    }
  }

  synchronized void playBeepAndVibrate() {
    if (playBeep && toneGenerator != null) {
      toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }
    // Vibration does not depend on playBeep, so it happens in silent mode too.
    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    if (vibrator != null) {
      vibrator.vibrate(VIBRATE_DURATION);
    }
  }

  synchronized void close() {
    if (toneGenerator != null) {
      toneGenerator.release();
      toneGenerator = null;
    }
  }
}
