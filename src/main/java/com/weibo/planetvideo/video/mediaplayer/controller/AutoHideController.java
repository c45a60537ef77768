/*
 * Delays showing the loading view: showView schedules it after delayMillis, and hideView cancels
 * any pending show before hiding, so a short wait never shows it.
 */
package com.weibo.planetvideo.video.mediaplayer.controller;

/**
 * 默认情况下显示的Loading控件，根据自己的需求处理代码是否显示Loading
 */

public class AutoHideController extends LoadingController {

    private int delayMillis;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showLoading();
        }
    };

    public AutoHideController() {
        this(500);
    }

    /**
     * Non-positive delays fall back to 500 ms; e.g. 0 becomes 500.
     */
    public AutoHideController(int delayMills) {
        if (delayMills <= 0) {
            delayMills = 500;
        }
        this.delayMillis = delayMills;
    }

    @Override
    public void showView() {
        // Removing first keeps only one pending show; without a handler nothing is shown.
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, delayMillis);
        }
    }

    /** Shows the loading once the wait is over, unless the player stops waiting first. */
    public void start() {
        showView();
    }

    public void stop() {
        hideView();
    }

    @Override
    public void hideView() {
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
        super.hideView();
    }

}
