package com.sina.weibo.camerakit.capture;

public interface WBICamera {

    /**
     * Output aspect ratios: 1:1, 9:16 and 3:4.
     */
    enum CameraOutSizeRatio {
        CAMERA_OUT_SIZE_RATIO_1_1, CAMERA_OUT_SIZE_RATIO_9_16, CAMERA_OUT_SIZE_RATIO_3_4
    }

    /**
     * Camera lifecycle: Default, Start, Stop.
     */
    enum CameraStatus {
        Default, Start, Stop
    }
}
