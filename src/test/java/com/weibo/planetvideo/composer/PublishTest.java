package com.weibo.planetvideo.composer;

import static org.junit.Assert.*;

import android.app.Activity;
import android.media.MediaMetadataRetriever;

import com.sina.weibo.uploadkit.upload.UploadParam;
import com.sina.weibo.uploadkit.upload.UploadResult;
import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.send.c.UploadParamsFactory;
import com.weibo.planetvideo.composer.send.upload.UploadKitManager;
import com.weibo.planetvideo.composer.send.upload.model.MediaFile;
import com.weibo.planetvideo.framework.account.AccountUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest {
    private AppRunner app;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        System.setProperty("weibo.upload.host", app.server.baseUrl());
        System.setProperty("weibo.upload.mapi_host", app.server.baseUrl());
        System.setProperty("weibo.upload.discovery_url", app.server.baseUrl() + "/2/multimedia/multidiscovery.json");
        Activity splash = app.launch();
        AppRunner.latestDialog().findViewById(R.id.tv_dialog_btn_one).performClick();
        app.runUntil(splash::isFinishing, 10000);
        main = AppRunner.startNext(splash);
        app.runUntil(() -> false, 500);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A small MP4 (the probe test's writer) that the media framework reports as a 35 s 640x360 video. */
    static File video(String name, long durationMs) throws Exception {
        Method make = Class.forName("com.sina.weibo.media.TrackInfoProbeTest").getDeclaredMethod("makeMp4", File.class, int.class, int.class, int.class,
                org.mp4parser.support.Matrix.class);
        make.setAccessible(true);
        File f = (File) make.invoke(null, new File(RuntimeEnvironment.getApplication().getCacheDir(), name), 640, 360, 9000, org.mp4parser.support.Matrix.ROTATE_0);
        String p = f.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        return f;
    }

    @Test
    public void uploadsVideoThroughUploadKit() throws Exception {
        File f = video("up.mp4", 35000);
        MediaFile file = new MediaFile("video/mp4", f.getAbsolutePath());
        file.meta = UploadParamsFactory.getMediaMeta(file);
        System.out.println("user " + AccountUtils.getActiveUser().getUid() + " " + AccountUtils.getActiveUser().getDecryptGsid());
        UploadParam param = UploadParamsFactory.buildUploadParam(file, AccountUtils.getActiveUser(), main.getCacheDir().getPath(), "[]", "{}");
        UploadKitManager.init(main);
        float[] last = new float[1];
        UploadResult result = UploadKitManager.newSession2(param).execute((p, progress) -> last[0] = progress);
        assertNotNull(result.mediaId());
        assertEquals(100f, last[0], 0.01f);
    }
}
