package com.sina.weibo.camerakit.capture;

public class WBNewCameraRecorder {

    /**
     * Recording states, listed in the order a recording passes through them.
     */
    public enum RecordedState {
        INIT, STARTED, STOPPED, FINISH
    }

}
