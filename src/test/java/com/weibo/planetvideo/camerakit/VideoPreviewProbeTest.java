/*
 * Opens the composer's video page on a synthetic 640x360 file turned a quarter turn, and checks
 * that the preview's TextureView gets a turning transform. The test walks the app as a user would:
 * it launches it, confirms the first dialog, and waits for the splash to finish. It then takes the
 * main activity from AppRunner and navigates to the page with a bundle that names the file.
 */
package com.weibo.planetvideo.camerakit;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.TextureView;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.model.ComposerVideoInfo;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The composer's video preview probes the picked video with camerakit's WBTrackInfo and turns its view to the video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPreviewProbeTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void previewFitsTheProbedRotatedVideo() throws Exception {
        Activity splash = app.launch();
        // The first dialog's single button is tapped so the splash can finish.
        app.tap(AppRunner.latestDialog().findViewById(R.id.tv_dialog_btn_one));
        app.runUntil(splash::isFinishing, 10000);
        Activity main = AppRunner.startNext(splash);
        app.runUntil(() -> false, 500);
        String path = CameraKitJobsTest.mp4("portrait.mp4", 640, 360, 50, org.mp4parser.support.Matrix.ROTATE_90).getAbsolutePath();
        Bundle args = new Bundle();
        args.putInt("key_from", 0);
        args.putSerializable("key_video_info", new ComposerVideoInfo(path));
        PageNavigator.openComposerVideoPage(args);
        app.runUntil(() -> main.getWindow().getDecorView().findViewById(R.id.video_preview_texture) != null, 3000);
        TextureView view = main.getWindow().getDecorView().findViewById(R.id.video_preview_texture);
        assertNotNull(view);
        float[] v = new float[9];
        // Waits up to 5 s for the transform's x skew to become nonzero: a plain scale leaves
        // MSKEW_X at 0, while a quarter turn sets it.
        app.runUntil(() -> { view.getTransform(null).getValues(v); return v[Matrix.MSKEW_X] != 0; }, 5000);
        Matrix m = view.getTransform(null);
        float[] p = {0, 0};
        // mapVectors ignores translation, so only the turn and scale act on the unit x vector (1,
        // 0).
        m.mapVectors(p, new float[]{1, 0});
        assertEquals(0, p[0], 0.01f);   // a quarter turn: x runs down the view
        assertTrue(p[1] > 0);
        AppRunner.screenshot(main.getWindow().getDecorView(), "composer_video_preview");
    }
}
