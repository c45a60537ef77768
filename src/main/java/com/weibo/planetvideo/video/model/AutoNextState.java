/*
 * Holds the flags that decide whether the next video may play automatically, and runs a 10-second
 * countdown that listeners can observe. Screens and dialogs set the public flags on the single
 * instance kept by YoutubePlayManager. handleCountDown then reads those flags, or only
 * isAutoNextEnable in picture-in-picture mode, and starts or cancels the timer. The started flag
 * stops a start or a cancel from repeating, and each timer event is passed on to every registered
 * CountDownListener.
 */
package com.weibo.planetvideo.video.model;

import android.os.CountDownTimer;

import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动播放下一个视频 相关状态
 */
public class AutoNextState {

    /**
     * Length of the countdown in milliseconds: 10 * 1000 = 10,000.
     */
    public static final int MAX_COUNT_TIME = 10 * 1000;
    private static final int COUNT_DOWN_TIMES = 200;
    /**
     * The timer ticks every 50 ms, so a full countdown of 10,000 ms produces about 200 progress
     * callbacks.
     */
    private static final int REFRESH_INTERVAL = 50;

    // 是否开启自动播放下一个
    public boolean isAutoNextEnable;

    // 视频页是否可见
    public boolean isVideoPageResumed;

    // 标示是否正在显示评论详情页
    public boolean isShowCommentDetail;
    // 标示评论详情页是否在顶层
    public boolean isCommentDetailOnTop;

    // 标示是否正在显示简介页
    public boolean isShowVideoIntro;
    // 标示简介页是否在顶层
    public boolean isVideoIntroOnTop;

    // 标示是否正在显示二级评论页
    public boolean isShowSecCommentDetail;

    // 标示是否正在显示底部评论框
    public boolean isShowCommentDialog;

    // 标示是否正在显示倍速
    public boolean isShowSpeedDialog;
    public boolean isShowSpeedController;

    public boolean isShowScreenCastDialog;
    public boolean isShowScreenCastController;

    public boolean isShowVideoQualityDialog;
    public boolean isShowVideoQualityController;

    public boolean isShowCacheQualityDialog;
    public boolean isShowCacheQualityController;

    public boolean isShowShareDialog;

    public boolean isShowDanmakuComposerDialog;

    // 底部播放列表是否显示
    public boolean isCountDownListOnView;
    // 播放列表 旧版界面是否显示
    @Deprecated
    public boolean isShowOldPlayListPage;

    // 标示是否正在显示举报页
    @Deprecated
    public boolean isShowReportDialog;

    private CountDownListener countDownListener;

    /**
     * True from startCountDown until the countdown is cancelled or finishes; it keeps start and
     * cancel notifications from firing twice.
     */
    private boolean started;

    /**
     * Duplicates are refused in addCountDownListener, and null entries are skipped during
     * notification.
     */
    private List<CountDownListener> listeners = new ArrayList<>();

    /**
     * One timer is created with the instance and reused for every countdown; each start() runs the
     * full 10,000 ms again.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(MAX_COUNT_TIME, REFRESH_INTERVAL){

        @Override
        public void onTick(long millisUntilFinished) {
            // Worked example: with 7,500 ms left, 7500 * 100 / 10000 = 75, so percent = 100 - 75 =
            // 25. millisUntilFinished is a long, so the product cannot overflow before the
            // division.
            int percent = (int)(100-millisUntilFinished * 100/MAX_COUNT_TIME);
            notifyCountDownProgress(percent, (int)millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // started is cleared before the listeners run, so a listener that calls
            // handleCountDown from onCountDownFinish can start a new countdown.
            started = false;
            notifyCountDownFinish();
        }
    };


    /**
     * Returns false if auto-next is off, the page is not resumed, or any overlay, controller or
     * page flag below is set. Otherwise the intro page is checked first: if it is shown, the
     * result is isVideoIntroOnTop, even when comment detail is also shown. If it is not shown,
     * comment detail is handled the same way; if neither is shown, the result is true.
     */
    public static boolean canAutoPlayNextVideo() {
        AutoNextState instance = YoutubePlayManager.getInstance().getAutoNextState();
        if (!instance.isAutoNextEnable) {
            return false;
        }
        if (!instance.isVideoPageResumed) {
            return false;
        }

        if (instance.isShowSecCommentDetail) {
            return false;
        }

        if (instance.isShowCommentDialog) {
            return false;
        }

        if (instance.isShowSpeedDialog) {
            return false;
        }

        if (instance.isShowSpeedController) {
            return false;
        }

        if (instance.isShowScreenCastDialog) {
            return false;
        }

        if (instance.isShowScreenCastController) {
            return false;
        }

        if (instance.isShowVideoQualityDialog) {
            return false;
        }

        if (instance.isShowVideoQualityController) {
            return false;
        }

        if (instance.isShowCacheQualityDialog) {
            return false;
        }

        if (instance.isShowCacheQualityController) {
            return false;
        }

        if (instance.isShowShareDialog) {
            return false;
        }

        if (instance.isShowDanmakuComposerDialog) {
            return false;
        }

        if (instance.isCountDownListOnView) {
            return false;
        }

        if (instance.isShowReportDialog) {
            return false;
        }

        if (instance.isShowOldPlayListPage) {
            return false;
        }


        // 判断是否显示过 简介页 或者 评论详情页
        if (instance.isShowVideoIntro) {
            // 简介页在顶层才可以播放
            if (instance.isVideoIntroOnTop) {
                return true;
            } else {
                return false;
            }
        } else if (instance.isShowCommentDetail) {
            // 评论详情页在顶层才可以播放
            if (instance.isCommentDetailOnTop) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * With these values canAutoPlayNextVideo returns true: auto-next is on, the page is resumed,
     * the intro is shown and on top, and every blocking flag is cleared. The timer and the
     * listener list are left unchanged.
     */
    public static void resetAutoPlayNextState(){
        AutoNextState instance = YoutubePlayManager.getInstance().getAutoNextState();
        instance.isAutoNextEnable = true;
        instance.isVideoPageResumed = true;
        instance.isShowVideoIntro = true;
        instance.isVideoIntroOnTop = true;
        instance.isShowCommentDetail = false;
        instance.isCommentDetailOnTop = true;
        instance.isShowSecCommentDetail = false;
        instance.isShowCommentDialog = false;
        instance.isShowSpeedDialog = false;
        instance.isShowSpeedController = false;
        instance.isShowScreenCastDialog = false;
        instance.isShowScreenCastController = false;
        instance.isShowVideoQualityDialog = false;
        instance.isShowVideoQualityController = false;
        instance.isShowCacheQualityDialog = false;
        instance.isShowCacheQualityController = false;
        instance.isShowShareDialog = false;
        instance.isShowDanmakuComposerDialog = false;
        instance.isCountDownListOnView = false;
        instance.isShowReportDialog = false;
        instance.isShowOldPlayListPage = false;
    }


    /**
     * progress is the elapsed percentage from 0 to 100, and remainTime is the milliseconds left.
     */
    public interface CountDownListener {
        void onCountDownStart();

        void onCountDownCancel();

        void onCountDownProgress(int progress, int remainTime);

        void onCountDownFinish();

    }


    /**
     * Gives the instance held by YoutubePlayManager, the same one the static checks and the reset
     * read and write.
     */
    public static AutoNextState getInstance() {
        return YoutubePlayManager.getInstance().getAutoNextState();
    }

    /**
     * 根据当前状态开始或取消自动播放倒计时
     */
    public void handleCountDown() {
        // In picture-in-picture mode only isAutoNextEnable counts; the overlay and page flags are
        // ignored.
        if (YoutubePlayManager.getInstance().isPip()) {
            if (AutoNextState.getInstance().isAutoNextEnable) {
                startCountDown();
            } else {
                cancelCountDown();
            }
        } else if (AutoNextState.canAutoPlayNextVideo()) {
            startCountDown();
        } else {
            cancelCountDown();
        }
    }

    /**
     * Does nothing while a countdown is running, so repeated handleCountDown calls neither restart
     * the 10-second timer nor send onCountDownStart again.
     */
    private void startCountDown() {
        if(!started) {
            started = true;
            countDownTimer.start();
            notifyCountDownStart();
        }
    }

    /**
     * Does nothing when no countdown is running, so onCountDownCancel goes out only for a
     * countdown that was actually running.
     */
    public void cancelCountDown() {
        if(started) {
            started = false;
            countDownTimer.cancel();
            notifyCountDownCancel();
        }
    }

    private void notifyCountDownStart() {
        for(CountDownListener listener : listeners) {
            if(listener != null) {
                listener.onCountDownStart();
            }
        }
    }

    private void notifyCountDownCancel() {
        for(CountDownListener listener : listeners) {
            if(listener != null) {
                listener.onCountDownCancel();
            }
        }
    }


    private void notifyCountDownProgress(int percent, int remainTime) {
        for(CountDownListener listener : listeners) {
            if(listener != null) {
                listener.onCountDownProgress(percent, remainTime);
            }
        }
    }

    private void notifyCountDownFinish() {
        for(CountDownListener listener : listeners) {
            if(listener != null) {
                listener.onCountDownFinish();
            }
        }
    }

    /**
     * contains compares with equals, so adding the same listener again is ignored and each
     * listener gets one callback per event.
     */
    public void addCountDownListener(CountDownListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCountDownListener(CountDownListener listener) {
        if(listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
}
