package com.weibo.planetvideo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.gallery.GalleryFragment;
import com.weibo.planetvideo.gallery.GalleryLauncher;
import com.weibo.planetvideo.gallery.model.PicInfo;
import com.weibo.planetvideo.gallery.model.PicItem;
import com.weibo.planetvideo.system.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;


/** The image gallery: opened with a picture from the stand-in server, shown, saved to the album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    public static MainTabActivity main(AppRunner app) {
        Activity splash = app.launch();
        Dialog agreement = AppRunner.latestDialog();
        if (agreement != null && agreement.isShowing()) agreement.findViewById(R.id.tv_dialog_btn_one).performClick();
        app.runUntil(splash::isFinishing, 10000);
        MainTabActivity main = (MainTabActivity) AppRunner.startNext(splash);
        app.runUntil(() -> false, 500);
        return main;
    }

    static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private PicInfo pic(String url) {
        PicInfo info = new PicInfo();
        info.url = url;
        info.width = "64";
        info.height = "64";
        return info;
    }

    @Test
    public void showsPictureAndSavesItToTheAlbum() throws Exception {
        MainTabActivity main = main(app);
        PicItem item = new PicItem();
        item.thumbnail = pic(app.server.baseUrl() + "/img/u1.png");
        item.bmiddle = item.thumbnail;
        item.original = pic(app.server.baseUrl() + "/img/g1.png");
        item.large = item.original;
        new GalleryLauncher(main).addPicItem(item).launch();
        app.runUntil(() -> find(main.getSupportFragmentManager(), GalleryFragment.class) != null, 5000);
        GalleryFragment gallery = (GalleryFragment) find(main.getSupportFragmentManager(), GalleryFragment.class);
        assertNotNull(gallery);
        app.runUntil(() -> false, 2000);
        View root = main.getWindow().getDecorView();
        AppRunner.screenshot(root, "gallery");
        com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView image = root.findViewById(R.id.siv_original);
        assertNotNull(image);

        // Without the storage permission the button asks for it and saves nothing.
        root.findViewById(R.id.iv_download).performClick();
        app.runUntil(() -> false, 500);
        assertEquals(10086, Shadows.shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(Shadows.shadowOf(main.getContentResolver()).getInsertStatements().isEmpty());
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root.findViewById(R.id.iv_download).performClick();
        // The copy goes through MediaStore (API 29+); its row names the Pictures folder.
        assertTrue(app.runUntil(() -> !Shadows.shadowOf(main.getContentResolver()).getInsertStatements().isEmpty(), 10000));
        ContentValues values = Shadows.shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(Environment.DIRECTORY_PICTURES, values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    }
}
