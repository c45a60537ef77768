package com.umeng.message;

/**
 * Stand-in for Umeng push's UTrack (not served on Maven Central): only its alias callback.
 */
public class UTrack {
    public interface ICallBack {
        void onMessage(boolean success, String message);
    }
}
