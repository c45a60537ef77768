/*
 * Java handle for a native job that takes an input and an output path, a range from
 * startTimeStampS to endTimeStampS, and an optional album value. Each public method forwards to
 * one native call. The job runs either on the caller's thread with SyncStart or in the background
 * with AsyncStart, after which WaitEnd, AsyncCancel and GetProgress act on it. GetLog returns the
 * job's log map.
 */
package com.sina.weibo.camerakit.session;

import android.util.Log;

import java.util.HashMap;

public class MusicDL {
    private static final String TAG = "MusicDL";

    /**
     * Java code here never touches this field; only the native methods can read or write it.
     */
    private long mNativeContext;

    static {
        // weiboffmpeg is loaded before mediapro.
        System.loadLibrary("weiboffmpeg");
        System.loadLibrary("mediapro");
    }

    public MusicDL(String input, String output, double startTimeStampS, double endTimeStampS) {
        nativeInit(input, output, startTimeStampS, endTimeStampS, null);
    }

    public MusicDL(String input, String output, double startTimeStampS, double endTimeStampS, String album) {
        nativeInit(input, output, startTimeStampS, endTimeStampS, album);
    }

    @Override
    public void finalize() {
        // Native resources are freed only when the garbage collector finalizes this object, which
        // has no set time.
        nativeFree();
    }

    public int AsyncStart() {
        return nativeAsyncStart();
    }

    public int SyncStart() {
        return nativeSyncStart();
    }

    public int WaitEnd() {
        return nativeWaitEnd();
    }

    public void AsyncCancel() {
        nativeAsyncCancel();
    }

    public double GetProgress() {
        return nativeGetProgress();
    }

    public HashMap<String, Object> GetLog() {
        HashMap<String, Object> log = nativeGetLog();
        if (log != null) {
            // A non-null log is also written to logcat at error level, and a null log is returned
            // as is.
            Log.e(TAG, "MusicDL=" + log.toString());
        }
        return log;
    }

    private native void nativeInit(String input, String output, double startTimeStampS, double endTimeStampS, String album);

    private native void nativeFree();

    private native int nativeAsyncStart();

    private native int nativeSyncStart();

    private native int nativeWaitEnd();

    private native void nativeAsyncCancel();

    private native double nativeGetProgress();

    private native HashMap<String, Object> nativeGetLog();
}
