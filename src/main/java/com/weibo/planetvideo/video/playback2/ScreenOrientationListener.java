/*
 * Turns raw device-orientation degrees into four orientation buckets and notifies a single
 * callback when the bucket changes. Readings in the gaps between buckets are dropped. A change is
 * passed on only while system auto-rotate is on and no cast device is connected.
 */
package com.weibo.planetvideo.video.playback2;

import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.sina.weibo.screencast.ScreenCastManager;
import com.sina.weibo.utils.AppLog;
import com.weibo.planetvideo.framework.base.BaseApp;

public class ScreenOrientationListener extends OrientationEventListener {

    /**
     * The last bucket dispatched. It starts at 0, so a first reading in bucket 0 is not reported.
     */
    private int orientation;
    private OrientationCallback listener;

    public ScreenOrientationListener(Context context) {
        super(context);
    }


    @Override
    public void onOrientationChanged(int orientation) {
        int o;
        // Each bucket spans 60 degrees around 0, 90, 180 and 270, leaving 30-degree dead zones
        // between them. For example, 100 maps to 1, 350 to 0, and 45 to -1, which is ignored. The
        // platform's unknown reading of -1, sent when the device lies flat, also ends up as -1.
        if ((orientation >= 0 && orientation < 30) || (330 <= orientation && orientation <= 359)) {
            o = 0;
        } else if (60 <= orientation && orientation < 120) {
            o = 1;
        } else if (150 <= orientation && orientation < 210) {
            o = 2;
        } else if (240 <= orientation && orientation < 300) {
            o = 3;
        } else {
            o = -1;
        }
        if (o == -1) {
            return;
        }
        dispatchOrientation(o);
    }

    protected void dispatchOrientation(int ori) {
        if (!isSystemAutoRotateEnabled()) {
            return;
        }
        if (!canRotate()) {
            return;
        }
        // The stored value changes only when a reading passes both checks. A bucket blocked by the
        // auto-rotate setting is therefore still dispatched later if it differs from the last one
        // sent.
        if (ori == this.orientation) {
            return;
        }
        this.orientation = ori;
        OrientationCallback l = this.listener;
        if (null != l) {
            l.onOrientation(this.orientation);
        }
    }

    // no rotation while a cast device is connected
    private boolean canRotate() {
        return ScreenCastManager.getInstance().getCurrentDevice() == null;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public static boolean isSystemAutoRotateEnabled() {
        boolean enabled = false;
        try {
            // The ACCELEROMETER_ROTATION setting is 1 when auto-rotate is on; a missing setting
            // counts as off.
            enabled = Settings.System.getInt(
                    BaseApp.getApp().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            AppLog.logException(e);
        }
        return enabled;
    }

    public void setListener(OrientationCallback lis) {
        listener = lis;
    }

    public interface OrientationCallback {
        void onOrientation(int screenOrientation);
    }
}
