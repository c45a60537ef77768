/*
 * Drives the QR scanner activity under Robolectric and checks that a decoded code comes back as
 * the scanner's result. Each test opens the scanner through openScanner, which registers a
 * back-facing camera and grants permissions before the activity is built. It then feeds in a code
 * in one of two ways: a synthetic NV21 preview buffer from frame, handed to the shadow camera's
 * preview callback, or a PNG file sent back as the album pick's result. The tests read the
 * scanner's private cameraManager and camera fields through the reflective field helper, so those
 * names must match CaptureActivity's fields. A fresh AppRunner is created before each test and
 * stopped after it.
 */
package com.weibo.planetvideo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;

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
    /**
     * One runner per test, created in setUp and stopped in tearDown.
     */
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
        // The code square is 20 pixels smaller than the shorter side, which leaves a 10-pixel
        // white margin around it; a 640x480 resolution gives a 460x460 code drawn from (10,10) to
        // (469,469).
        int side = Math.min(size.x, size.y) - 20;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 stores width*height luminance bytes followed by half as many chroma bytes, so a
        // 640x480 frame needs 460800 bytes.
        byte[] data = new byte[size.x * size.y * 3 / 2];
        // Every luminance byte starts white, so only the code's modules turn dark.
        Arrays.fill(data, (byte) 255);
        // Chroma at 128 is neutral, so the frame stays grey and only the luminance plane carries
        // the code.
        Arrays.fill(data, size.x * size.y, data.length, (byte) 128);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Each set module becomes luminance 0, shifted by the 10-pixel margin in both
                // directions; the row-major index is row * width + column.
                if (code.get(x, y)) data[(y + 10) * size.x + x + 10] = 0;
            }
        }
        return data;
    }

    @Test
    public void scansCodeFromCameraAndReturnsItsText() throws Exception {
        // Only the camera permission is granted, because this test never opens the album.
        ActivityController<CaptureActivity> controller = openScanner(Manifest.permission.CAMERA);
        CaptureActivity capture = controller.get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // The surface callback is called by hand here, and the camera fields read below are only
        // expected to exist after it has run.
        capture.surfaceCreated(preview.getHolder());
        // The condition never holds, so this call only lets pending work run for up to 300 ms.
        app.runUntil(() -> false, 300);
        Object cameraManager = field(capture, "cameraManager");
        // The frame must have the resolution the camera manager chose, because frame sizes its
        // buffer and places the code from that resolution.
        Point size = ((com.weibo.planetvideo.qrcode.camera.CameraManager) cameraManager).getCameraResolution();
        String text = "wbplanet://gallery";
        Camera camera = ((com.weibo.planetvideo.qrcode.camera.open.OpenCamera) field(cameraManager, "camera")).getCamera();
        // Delivers the synthetic buffer as if the camera had captured it.
        Shadows.shadowOf(camera).invokePreviewCallback(frame(text, size));
        // A successful decode is expected to finish the scanner within 5 seconds, with RESULT_OK
        // and the text under DATA_KEY.
        assertTrue(app.runUntil(capture::isFinishing, 5000));
        ShadowActivity activity = Shadows.shadowOf(capture);
        assertEquals(Activity.RESULT_OK, activity.getResultCode());
        assertEquals(text, activity.getResultIntent().getStringExtra(CaptureActivity.DATA_KEY));
    }

    /** The album opened from the scanner and left with no picture: back on the scanner, the camera reads a code again. */
    @Test
    public void cameraScansAgainAfterTheAlbumIsLeft() throws Exception {
        // The storage permission is added because this test opens the album from the scanner.
        ActivityController<CaptureActivity> controller = openScanner(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CaptureActivity capture = controller.get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // the device creates the preview surface and then reports its size
        capture.surfaceCreated(preview.getHolder());
        // Reports the preview view's current size as the new surface size, right after the surface
        // is created.
        capture.surfaceChanged(preview.getHolder(), android.graphics.PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
        app.runUntil(() -> false, 300);
        // Taps the first TextView, depth-first, whose text equals the album label.
        app.tap(find(capture.getWindow().getDecorView(), "相册"));
        // The pick request is kept so that its cancelled result can be routed back to the scanner.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(capture).getNextStartedActivityForResult();
        // The scanner is paused and stopped as the album covers it, gets the cancelled result with
        // no data while stopped, and is then started and resumed.
        controller.pause().stop();
        Shadows.shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        controller.start().resume();
        app.runUntil(() -> false, 300);
        Object cameraManager = field(capture, "cameraManager");
        Object open = field(cameraManager, "camera");
        // After resume the camera must be open again; a null field here fails the test with this
        // message.
        assertTrue("the camera stays closed after the album", open != null);
        Point size = ((com.weibo.planetvideo.qrcode.camera.CameraManager) cameraManager).getCameraResolution();
        String text = "wbplanet://gallery";
        Shadows.shadowOf(((com.weibo.planetvideo.qrcode.camera.open.OpenCamera) open).getCamera()).invokePreviewCallback(frame(text, size));
        assertTrue(app.runUntil(capture::isFinishing, 5000));
        assertEquals(text, Shadows.shadowOf(capture).getResultIntent().getStringExtra(CaptureActivity.DATA_KEY));
    }

    /** The scanner opened from the main screen on a device with a back camera and these permissions granted. */
    private ActivityController<CaptureActivity> openScanner(String... permissions) {
        // The main screen comes from GalleryTest's helper and serves as the context of the
        // scanner's intent.
        MainTabActivity main = GalleryTest.main(app);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing with ShadowCamera, so the scanner finds a back
        // camera to open.
        ShadowCamera.addCameraInfo(0, back);
        // Permissions are granted before the activity is built, so the scanner's permission checks
        // already see them during setup.
        Shadows.shadowOf(main.getApplication()).grantPermissions(permissions);
        // setup takes the activity through create, start and resume in one call.
        return Robolectric.buildActivity(CaptureActivity.class, new Intent(main, CaptureActivity.class)).setup();
    }

    /**
     * getDeclaredField searches only the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException; setAccessible allows reading private fields.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Me tab -> scanner -> a picture from the album holding a link: the app opens the link in its browser. */
    @Test
    public void albumImageWithCodeOpensItsLink() throws Exception {
        MainTabActivity main = GalleryTest.main(app);
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tab index 3 is the Me tab, which holds the scanner entry.
        main.selectTab(3);
        // Waits up to 5 seconds for the scanner entry to be inflated.
        app.runUntil(() -> main.findViewById(R.id.goto_qrcode) != null, 5000);
        // 扫一扫 is the last entry, below the fold: the user drags the page up to it.
        View entries = main.findViewById(R.id.goto_qrcode);
        while (!(entries instanceof android.widget.ScrollView)) entries = (View) entries.getParent();
        app.drag(entries, true);
        app.tap(main.findViewById(R.id.goto_qrcode));
        ShadowActivity.IntentForResult scan = Shadows.shadowOf(main).getNextStartedActivityForResult();
        // The scanner is built from the intent that main actually started, so whatever the request
        // carries reaches it.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        app.tap(find(capture.getWindow().getDecorView(), "相册"));
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(capture).getNextStartedActivityForResult();
        // The album button must start a pick request.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A file that is no picture, and a large picture with no code: the scanner says so and stays.
        java.io.File text = new java.io.File(main.getCacheDir(), "note.png");
        // A file with a .png name that holds plain text bytes, so decoding it as an image fails.
        java.nio.file.Files.write(text.toPath(), "no picture".getBytes());
        java.io.File blank = new java.io.File(main.getCacheDir(), "blank.png");
        // A 3000x2000 RGB image starts with every pixel zero, which makes it a large, all-black
        // picture with no code.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3000, 2000, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", blank);
        for (java.io.File wrong : new java.io.File[]{text, blank}) {
            // Clearing toasts means the check below can only pass on the toast raised by this
            // file.
            org.robolectric.shadows.ShadowToast.reset();
            Shadows.shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(wrong)));
            // Each bad file must raise the format-error toast within 8 seconds.
            assertTrue(app.runUntil(() -> "图片格式有误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 8000));
            assertFalse(capture.isFinishing());
        }

        // The link points at the test server's base URL, so the browser page can load it.
        String link = app.server.baseUrl() + "/h5/help";
        // The matrix is 300x300, the same size as the image, so every module maps to one pixel:
        // black (0) where set, white (0xffffff) elsewhere.
        BitMatrix code = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
        java.io.File file = new java.io.File(main.getCacheDir(), "code.png");
        javax.imageio.ImageIO.write(image, "png", file);
        Shadows.shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        // A picture holding a readable code finishes the scanner.
        assertTrue(app.runUntil(capture::isFinishing, 8000));
        ShadowActivity result = Shadows.shadowOf(capture);
        assertEquals(link, result.getResultIntent().getStringExtra(CaptureActivity.DATA_KEY));

        // The Me page routes the text: a web link opens in the app's browser page.
        Shadows.shadowOf(main).receiveResult(scan.intent, result.getResultCode(), result.getResultIntent());
        // Waits until the Me page has handled the scan result and added a BrowserFragment.
        assertTrue(app.runUntil(() -> GalleryTest.find(main.getSupportFragmentManager(), com.weibo.planetvideo.browser.BrowserFragment.class) != null, 5000));
        androidx.fragment.app.Fragment browser = GalleryTest.find(main.getSupportFragmentManager(), com.weibo.planetvideo.browser.BrowserFragment.class);
        // The browser page gets the scanned link as its "url" argument.
        assertEquals(link, browser.getArguments().getString("url"));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text, or null when none
     * matches; contentEquals compares by characters, so styled text also matches.
     */
    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View r = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }
}
