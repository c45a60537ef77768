/*
 * Shows a speed picker in a full-width dialog pinned to the bottom of the screen. The chosen speed
 * goes to the caller's listener, and the dialog then closes. Showing and dismissing both set the
 * shared AutoNextState speed-dialog flag and post a PlaceholderEvent on the main-thread bus, so
 * auto-next checks can tell when the picker covers the player. The cancel button and the radio
 * group are wired on each showWithSpeed call, so open the dialog through that method rather than
 * plain show().
 */
package com.weibo.planetvideo.video.mediaplayer.speed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.model.AutoNextState;
import com.weibo.planetvideo.video.view.SpeedRadioGroup;

public class SpeedDialog extends Dialog {

    public SpeedDialog(Context context) {
        super(context);
        setContentView(R.layout.video_speed_dialog_layout);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        // Clearing the window background leaves only what the inflated layout draws itself.
        getWindow().setBackgroundDrawable(null);
        setCanceledOnTouchOutside(true);
    }

    public void showWithSpeed(SpeedRadioGroup.SpeedChangeListener listener, float speed) {
        show();
        // While this flag is true, canAutoPlayNextVideo returns false, which holds back any
        // auto-next countdown until dismiss clears it.
        AutoNextState.getInstance().isShowSpeedDialog = true;
        MainThreadBus.getInstance().post(new PlaceholderEvent());

        findViewById(R.id.cancel_action).setOnClickListener(v -> onCancelClicked(v));
        SpeedRadioGroup speedRadioGroup = (SpeedRadioGroup) findViewById(R.id.speed_slelect_radiogroup);
        speedRadioGroup.setNoActiveColor(Color.BLACK);
        speedRadioGroup.setSpeed(speed);
        speedRadioGroup.setSpeedListener(f -> notifySpeedSelected(listener, f));
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    /**
     * The caller's listener gets the speed first, then the dialog closes; listener must not be
     * null, or the selection throws before dismiss runs.
     */
    private void notifySpeedSelected(SpeedRadioGroup.SpeedChangeListener listener, float speed) {
        listener.onChanged(speed);
        dismiss();
    }

    /**
     * Cancel clicks, speed selections and touches outside the dialog all end here, since
     * Dialog.cancel also calls dismiss. So the speed-dialog flag is cleared and the event posted
     * however the dialog closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        AutoNextState.getInstance().isShowSpeedDialog = false;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
    }
}
