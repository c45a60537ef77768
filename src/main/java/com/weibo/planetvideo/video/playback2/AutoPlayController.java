/*
 * Turns orientation-sensor callbacks into show or visibility calls on a Callback. The constructor
 * wires the sensor to onOrientationChanged; attach stores the container and creates the focus
 * listener that start, stop and detach use, so attach must come first. Events are dropped while
 * the window is unfocused, when no callback is set, or when the callback refuses auto-play.
 * Rotations 90 and 270 map to landscape, 0 and 180 to portrait, and applyMode then either shows
 * the controls or sets their visibility from the raw sensor rotation.
 */
package com.weibo.planetvideo.video.playback2;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.system.MainTabActivity;

/**
 * 播放场景控制：根据屏幕方向传感器的回调通知播放控件
 */
public class AutoPlayController {

    private Callback callback;

    private ScreenOrientationListener sensor;

    /**
     * Starts true so sensor events are handled before the first focus callback arrives.
     */
    private boolean windowFocused = true;

    private ViewGroup container;

    private ViewTreeObserver.OnWindowFocusChangeListener focusListener;

    public interface Callback {

        /**
         * 展示播放控件
         */
        void show();

        void setVisibility(int v);

        boolean canAutoPlay();
    }

    public AutoPlayController(Context context) {
        sensor = new ScreenOrientationListener(context);
        sensor.setListener(new ScreenOrientationListener.OrientationCallback() {
            @Override
            public void onOrientation(int orientation) {
                onOrientationChanged(orientation);
            }
        });
    }

    public void attach(ViewGroup container) {
        focusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                windowFocused = hasFocus;
                LogUtils.trace();
            }
        };
        this.container = container;
    }

    public void start() {
        sensor.enable();
        container.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);

    }

    /**
     * stop disables the sensor and removes the focus listener; detach only removes the listener.
     */
    public void stop() {
        sensor.disable();
        container.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
    }

    protected void onOrientationChanged(int orientation) {
        if (!windowFocused) {
            return;
        }

        if (callback == null) {
            return;
        }

        if (!callback.canAutoPlay()) {
            return;
        }

        switch (orientation) {

            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                applyMode(Configuration.ORIENTATION_LANDSCAPE);
                break;

            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                applyMode(Configuration.ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * Returns when portrait is requested and the activity is already portrait, or when there is no
     * activity. In landscape, a sensor rotation of 270 makes the callback VISIBLE; 90 or any other
     * value makes it GONE.
     */
    protected void applyMode(int mode) {
        int orientation = currentOrientation();
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (mode == orientation && mode == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        if (activity == null) {
            return;
        }

        switch (mode) {
            case Configuration.ORIENTATION_PORTRAIT:
                callback.show();
                break;

            case Configuration.ORIENTATION_LANDSCAPE: {
                int sensorState = getSensorState();

                if (sensorState == Surface.ROTATION_90) {
                    callback.setVisibility(View.GONE);
                } else if (sensorState == Surface.ROTATION_270) {
                    callback.setVisibility(View.VISIBLE);
                } else {
                    callback.setVisibility(View.GONE);
                }
            }
            break;
        }

    }

    /**
     * Returns -1 without an activity, which never equals portrait, so applyMode's early return
     * does not fire on that path.
     */
    protected int currentOrientation() {
        MainTabActivity activity = MainTabActivity.hideFragmentsIfNeeded();
        if (activity == null) {
            return -1;
        }

        return PlaybackUtils.getOrientation(activity);
    }

    /**
     * Returns 0 without a sensor; that equals ROTATION_0 and falls to GONE in applyMode.
     */
    private int getSensorState() {
        if (sensor != null) {
            return sensor.getOrientation();
        }
        return 0;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void detach() {
        container.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
    }
}
