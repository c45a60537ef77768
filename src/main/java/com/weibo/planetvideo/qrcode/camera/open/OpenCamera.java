/*
 * Immutable record of a camera that CameraOpener has already opened. It pairs the Camera handle
 * with its id, facing and orientation.
 */
package com.weibo.planetvideo.qrcode.camera.open;

import android.hardware.Camera;

/**
 * Encapsulates a camera which is open.
 */
public final class OpenCamera {

    private final int id;
    private final Camera camera;
    private final CameraFacing facing;
    private final int orientation;

    public OpenCamera(int id, Camera camera, CameraFacing facing, int orientation) {
        this.id = id;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    public Camera getCamera() {
        return camera;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        // Formats as, for example, "Camera #0 : BACK,90". The id is exposed only here.
        return "Camera #" + id + " : " + facing + ',' + orientation;
    }
}
