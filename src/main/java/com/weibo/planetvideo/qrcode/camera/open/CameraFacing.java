package com.weibo.planetvideo.qrcode.camera.open;

/**
 * Represents the direction a particular camera faces relative to device screen.
 */
public enum CameraFacing {
    /**
     * Order must match the Camera.CameraInfo facing values (back 0, front 1), because CameraOpener
     * indexes values() with them.
     */
    BACK,      // Facing the back of the device display
    FRONT      // Facing the front of the device display
}
