/*
 * Finishes the given activity when its dialog is either clicked or cancelled, because it serves as
 * both kinds of listener.
 */
package com.weibo.planetvideo.qrcode;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the activity when its dialog is confirmed or cancelled.
 */
final class FinishDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

  private final Activity activityToFinish;

  FinishDialogListener(Activity activityToFinish) {
    this.activityToFinish = activityToFinish;
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    activityToFinish.finish();
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    // The button that was clicked is ignored; every click finishes the activity.
    activityToFinish.finish();
  }
}
