package com.weibo.planetvideo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.qrcode.CaptureActivity;
import com.weibo.planetvideo.system.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/** Scanning a QR code: the camera (Robolectric's) gets a preview frame holding a code zxing made. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A camera frame (NV21: luminance, then neutral chroma) of the given size with a QR code in it. */
    private static byte[] frame(String text, Point size) throws Exception {
        int side = Math.min(size.x, size.y) - 20;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] data = new byte[size.x * size.y * 3 / 2];
        Arrays.fill(data, (byte) 255);
        Arrays.fill(data, size.x * size.y, data.length, (byte) 128);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) data[(y + 10) * size.x + x + 10] = 0;
            }
        }
        return data;
    }

    @Test
    public void scansCodeFromCameraAndReturnsItsText() throws Exception {
        MainTabActivity main = GalleryTest.main(app);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(main, CaptureActivity.class)).setup();
        CaptureActivity capture = controller.get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        capture.surfaceCreated(preview.getHolder());
        app.runUntil(() -> false, 300);
        Object cameraManager = field(capture, "cameraManager");
        Point size = ((com.weibo.planetvideo.qrcode.camera.CameraManager) cameraManager).getCameraResolution();
        String text = "wbplanet://gallery";
        Camera camera = ((com.weibo.planetvideo.qrcode.camera.open.OpenCamera) field(cameraManager, "camera")).getCamera();
        Shadows.shadowOf(camera).invokePreviewCallback(frame(text, size));
        assertTrue(app.runUntil(capture::isFinishing, 5000));
        ShadowActivity activity = Shadows.shadowOf(capture);
        assertEquals(Activity.RESULT_OK, activity.getResultCode());
        assertEquals(text, activity.getResultIntent().getStringExtra(CaptureActivity.DATA_KEY));
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
