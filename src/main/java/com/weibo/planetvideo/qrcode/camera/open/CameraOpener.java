package com.weibo.planetvideo.qrcode.camera.open;

import android.hardware.Camera;
import android.util.Log;

/**
 * Opens the requested camera with {@link Camera#open(int)}, if one exists.
 */
public final class CameraOpener {

    private static final String tag = CameraOpener.class.getName();

    private CameraOpener() {
    }

    /**
     * Opens the requested camera with {@link Camera#open(int)}, if one exists.
     *
     * @param cameraId camera ID of the camera to use. A negative value means "no preference"
     * @return handle to {@link OpenCamera} that was opened, or {@code null}
     */
    public static OpenCamera open(int cameraId) {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            Log.w(tag, "No cameras!");
            return null;
        }

        // A negative id means no preference: the first back-facing camera is used, otherwise
        // camera #0.
        boolean explicitRequest = cameraId >= 0;
        Camera.CameraInfo selectedCameraInfo = null;
        if (!explicitRequest) {
            int index = 0;
            // Stops at the first back-facing camera. The indexes are scanned in order from 0.
            while (index < numCameras) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, cameraInfo);
                CameraFacing reportedFacing = CameraFacing.values()[cameraInfo.facing];
                if (reportedFacing == CameraFacing.BACK) {
                    selectedCameraInfo = cameraInfo;
                    break;
                }
                index++;
            }
            // If no back camera was found, index ends equal to numCameras, and that sends control
            // to the camera #0 branch below.
            cameraId = index;
        } else {
            selectedCameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, selectedCameraInfo);
        }

        Camera camera;
        if (cameraId < numCameras) {
            Log.i(tag, "Opening camera #" + cameraId);
            camera = Camera.open(cameraId);
        } else {
            // Only an explicit id can be out of range and yield null. A negative request always
            // gets some camera once numCameras is above 0.
            if (explicitRequest) {
                Log.w(tag, "Requested camera does not exist: " + cameraId);
                camera = null;
            } else {
                Log.i(tag, "No camera facing " + CameraFacing.BACK + "; returning camera #0");
                camera = Camera.open(0);
                cameraId = 0;
                selectedCameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(0, selectedCameraInfo);
            }
        }

        // Null only when an explicit id does not exist.
        if (camera == null) {
            return null;
        }
        return new OpenCamera(cameraId, camera, CameraFacing.values()[selectedCameraInfo.facing],
                selectedCameraInfo.orientation);
    }

}
