/*
 * Java wrapper around a native transcoder. The constructor checks the paths and creates the native
 * instance with bitrate, width and height from the encoder parameters. startTranscoder and
 * stopTranscoder drive it. Native code reports through postEventFromNative, which posts to a
 * handler on the constructing thread's looper, or the main looper. That handler maps events to
 * WBOnExportListener calls, and finalize releases the native side.
 */
package com.sina.weibo.camerakit.session;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sina.weibo.camerakit.encoder.WBVideoEncoderParam;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class WBFFmpegTranscoder {
    static{
        System.loadLibrary("yuv");
        System.loadLibrary("weiboffmpeg");
        System.loadLibrary("mediapro");
        nativeSetup();
    }

    // Handle message type
    private static final int EVENT_START = 0;
    private static final int EVENT_STOP = 1;
    private static final int EVENT_PROGRESS = 2;
    private static final int EVENT_ERROR = 3;

    /**
     * Read only by the handler, which ignores every event while it is 0.
     */
    private long mNativeContext;
    private EventHandler mEventHandler;
    private WBOnExportListener mExportListener;
    private String mOutputPath;

    public WBFFmpegTranscoder(String inputPath, String outputPath, WBVideoEncoderParam encoderParam,
                         WBOnExportListener listener) {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        mExportListener = listener;
        mOutputPath = outputPath;

        // With an empty path, failure is reported at once and no native instance is created. A
        // null listener would throw here.
        if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputPath)) {
            mExportListener.onExportFailed(new IOException("file is null"));
            return;
        }
        Object weakObj = new WeakReference<>(this);
        int width  = encoderParam.getWidth();
        int height = encoderParam.getHeight();
        // The bitrate is narrowed to int, so a value above Integer.MAX_VALUE wraps.
        int bitrate = (int) encoderParam.getBitrate();
        // If native creation fails, the failure is reported with a null cause, but the object is
        // still returned to the caller.
        if(!nativeCreate(weakObj, inputPath, outputPath, bitrate, width, height)) {
            mExportListener.onExportFailed(null);
        }
    }

    public void startTranscoder() {


        nativeStart();
    }

    public void stopTranscoder() {
        nativeStop(true);
    }

    private void release() {
        nativeRelease();
    }

    private static void postEventFromNative(Object weakObj, int what, int arg1,
                                            int arg2, Object obj) {
        // Once the transcoder has been collected, the weak reference yields null and the event is
        // dropped.
        WBFFmpegTranscoder transcoder = (WBFFmpegTranscoder) ((WeakReference) weakObj).get();
        if (transcoder == null) {
            return;
        }

        Message msg = transcoder.mEventHandler.obtainMessage(what, arg1, arg2, obj);
        transcoder.mEventHandler.sendMessage(msg);
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Static nested class, so it reaches the transcoder only through the explicit reference. Every
     * case calls the listener, which must be non-null.
     */
    private static class EventHandler extends Handler {
        private WBFFmpegTranscoder transcoder;

        public EventHandler(WBFFmpegTranscoder mp, Looper looper) {
            super(looper);
            transcoder = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            if (transcoder.mNativeContext == 0) {
                return;
            }
            switch (msg.what) {
                case EVENT_START:
                    transcoder.mExportListener.onExportStart();
                    break;
                case EVENT_STOP:
                    //0:成功，-1:取消
                    if(msg.arg1 == 0){
                        transcoder.mExportListener.onExportFinished(transcoder.mOutputPath);
                    }else if(msg.arg1 == -1){
                        transcoder.mExportListener.onExportCancel();
                    }
                    break;
                case EVENT_PROGRESS:
                    // arg1 is passed through unchanged as the progress value.
                    transcoder.mExportListener.onExportProgress(msg.arg1);
                    break;
                case EVENT_ERROR:
                    transcoder.mExportListener.onExportFailed(null);
                    break;
            }
        }
    }

    private native boolean nativeRelease();
    private native boolean nativeCreate(Object weakObj, String inputPath,String outputPath,int bitrate,int width,int height);
    private native int nativeStart();
    private native int nativeStop(boolean bSuccess);
    private static native void nativeSetup();
}
