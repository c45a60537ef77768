/*
 * Java side of a native audio/video splitter. The constructor picks a looper for events, passes a
 * weak reference and the split settings to nativeSetup, and logs input track info. Native code
 * calls postEventFromNative, which queues a Message to the EventHandler. The handler turns
 * messages into listener callbacks and records the final state in mLogs, which getLog exposes.
 * Segment events hand each slice's file and timing to the OnSliceListener and mark the state
 * Success. The native instance is released in finalize.
 */
package com.sina.weibo.camerakit.session;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sina.weibo.camerakit.log.ExportModel;
import com.sina.weibo.camerakit.utils.LogHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 音视频切分类
 */

public class WBFFmpegMediaSplit {

    /**
     * Read only by the handler, never written in Java code. The handler drops every event while it
     * is 0.
     */
    private long mNativeContext;

    //切片完成回调
    private OnSliceListener mSliceListener;

    private static final int START_EVENT = 0;
    private static final int SPLIT_PROGRESS = 1;
    private static final int SPLIT_FAILED = 2;
    private static final int SPLIT_FINISH = 3;
    private static final int SPLIT_CANCEL = 4;
    private static final int SPLIT_SEGMENT_EVENT = 5;

    public static final int VIDEO_TYPE = 0;

    public static final int AUDIO_TYPE = 1;

    /**
     * Starts as Init, and the handler moves it to Fail, Cancel or Success. The finish event logs
     * it without changing it.
     */
    private ExportModel.Status new_final_state;

    private HashMap<String, Object> mLogs = new HashMap<>();


    static {
        try {
            System.loadLibrary("weiboffmpeg");
            System.loadLibrary("mediapro");
        } catch (Exception e) {

        }
        // Runs once per class load, after both libraries have been requested.
        nativeInit();
    }

    public WBFFmpegMediaSplit(String inputFile, String outputDir, int cutType, int muxerMode, WBOnExportListener listener) {
        this.mWBOnExportListener = listener;
        Looper looper;
        // Events are delivered on the constructing thread's looper if it has one, otherwise on the
        // main looper.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        // A weak reference is handed to native code, so native callbacks don't keep this object
        // from being collected. Once it has been collected, postEventFromNative drops events.
        nativeSetup(new WeakReference<>(this), inputFile, outputDir, cutType, muxerMode);
        new_final_state = ExportModel.Status.Init;
        // Input track details are stored under the "input_" prefix, alongside later "output_"
        // entries.
        mLogs.putAll(LogHelper.toTrackInfoMap("input_", inputFile));
    }

    public void start() {
        nativeStart();
    }

    public void stop() {
        nativeStop();
    }

    /**
     * Inner class, so besides mMediaSplit it also writes the outer new_final_state, mLogs and
     * mOutputFile directly.
     */
    private class EventHandler extends Handler {
        private WBFFmpegMediaSplit mMediaSplit;

        public EventHandler(WBFFmpegMediaSplit mp, Looper looper) {
            super(looper);
            mMediaSplit = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mMediaSplit.mNativeContext == 0) {
                return;
            }
            switch (msg.what) {
                case START_EVENT: {
                    new_final_state = ExportModel.Status.Init;
                    if (mMediaSplit.mWBOnExportListener != null) {//Init状态 切分开始
                        mMediaSplit.mWBOnExportListener.onExportStart();
                    }
                    break;
                }
                case SPLIT_PROGRESS: {
                    if (mMediaSplit.mWBOnExportListener != null) {
                        mMediaSplit.mWBOnExportListener.onExportProgress(msg.arg1);
                    }
                }
                // This break is outside the case block but still ends the progress case.
                break;
                case SPLIT_FAILED: {//切分失败
                    new_final_state = ExportModel.Status.Fail;
                    mLogs.put("new_final_state", new_final_state.name().toLowerCase());
                    if (mMediaSplit.mWBOnExportListener != null) {
                        mMediaSplit.mWBOnExportListener.onExportFailed(null);
                    }
                    break;
                }
                case SPLIT_FINISH://切分完成
                {
                    // Output info comes from the last slice's file, and only if that file exists.
                    // If no slice was reported, mOutputFile is null and this is skipped.
                    if (!TextUtils.isEmpty(mOutputFile) && new File(mOutputFile).exists()) {
                        mLogs.putAll(LogHelper.toTrackInfoMap("output_", mOutputFile));
                    }
                    // The logged state is whatever was last set: Success if a slice arrived,
                    // otherwise Init.
                    mLogs.put("new_final_state", new_final_state.name().toLowerCase());
                    if (mMediaSplit.mWBOnExportListener != null) {
                        mMediaSplit.mWBOnExportListener.onExportFinished(null);
                    }
                    break;
                }
                case SPLIT_CANCEL: //切分取消
                {
                    new_final_state = ExportModel.Status.Cancel;
                    mLogs.put("new_final_state", new_final_state.name().toLowerCase());
                    if (mMediaSplit.mWBOnExportListener != null) {
                        mMediaSplit.mWBOnExportListener.onExportCancel();
                    }
                    break;
                }
                // msg.obj must be a HashMap<String, String>. Keys are matched by substring in the
                // order shown, and the first match wins. Missing keys leave null or 0. A malformed
                // number throws on the handler thread.
                case SPLIT_SEGMENT_EVENT:
                    if (mMediaSplit.mSliceListener != null) {
                        //回掉输出文件到外部
                        String outputFile = null;
                        double startPts = 0;
                        double endPts = 0;
                        long startTimeStamp = 0;
                        long stopTimeStamp = 0;
                        for (Map.Entry<String, String> entry :
                                ((HashMap<String, String>) msg.obj).entrySet()) {
                            if (entry.getKey().contains("fileOutputUrl")) {
                                outputFile = entry.getValue();
                            } else if (entry.getKey().contains("startPts")) {
                                startPts = Double.parseDouble(entry.getValue());
                            } else if (entry.getKey().contains("endPts")) {
                                endPts = Double.parseDouble(entry.getValue());
                            } else if (entry.getKey().contains("startTimeStamp")) {
                                startTimeStamp = Long.parseLong(entry.getValue());
                            } else if (entry.getKey().contains("stopTimeStamp")) {
                                stopTimeStamp = Long.parseLong(entry.getValue());
                            }
                        }
                        // This is only reached when a slice listener is set. Without one, the
                        // state stays Init and mOutputFile stays null.
                        new_final_state = ExportModel.Status.Success;
                        mOutputFile = outputFile;
                        mMediaSplit.mSliceListener.onSlice(outputFile, startPts, endPts, startTimeStamp, stopTimeStamp);
                    }
                    break;
            }
        }
    }

    private static void postEventFromNative(Object WBFFmpegMediaSplit_ref,
                                            int what, int arg1, int arg2, Object obj) {
        WBFFmpegMediaSplit mp = (WBFFmpegMediaSplit) ((WeakReference) WBFFmpegMediaSplit_ref).get();
        Message msg = null;
        if (mp != null) {
            // what, arg1, arg2 and obj are copied into the Message unchanged. arg1 carries the
            // progress value for SPLIT_PROGRESS.
            msg = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mp.mEventHandler.sendMessage(msg);
        }
    }

    private EventHandler mEventHandler;
    private WBOnExportListener mWBOnExportListener;
    private String mOutputFile;

    public void setSliceListener(OnSliceListener listener) {
        mSliceListener = listener;
    }


    @Override
    protected void finalize() throws Throwable {
        // Native resources are freed only when the object is collected, because no public release
        // method exists.
        nativeRelease();
        super.finalize();
    }

    public HashMap<String, Object> getLog() {
        return mLogs;
    }

    //原生函数
    private static native void nativeInit();

    private native void nativeSetup(Object WBFFmpegMediaSplit_this
            , String inputFile, String outPutFile, int type, int muxer);

    private native void nativeStart();

    private native void nativeStop();

    private native void nativeRelease();
}
