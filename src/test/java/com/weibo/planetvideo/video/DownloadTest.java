package com.weibo.planetvideo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.download.manager.DownloadTask;
import com.weibo.planetvideo.download.manager.VideoDownloadManager;
import com.weibo.planetvideo.mine.SignedInTestBase;
import com.weibo.planetvideo.download.DownloadHelper;
import com.weibo.planetvideo.download.DownloadPaths;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayerView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** Downloading a video on the stand-in server, the download page, and watching the download offline. */
public class DownloadTest extends SignedInTestBase {
    private DownloadHelper helper;

    private void wifi() {
        android.net.ConnectivityManager cm = main.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo wifi = ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
        // A device with a mounted card and room for downloads (4 KB blocks).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.os.Environment.getExternalStorageDirectory().mkdirs();
        org.robolectric.shadows.ShadowStatFs.registerStats(com.weibo.planetvideo.framework.utils.AppHelper.getCachePath(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** Opens video 4001's page and downloads it through the player's quality selector. */
    private DownloadTask download() throws Exception {
        login("13800000001");
        wifi();
        com.weibo.planetvideo.framework.abtest.ABModeHolder.setLocalMode("1001");
        com.weibo.planetvideo.framework.route.Router.getInstance()
                .build(android.net.Uri.parse("wbplanet://video/youtube_player?media_id=4001")).navigate(main);
        View root = main.getWindow().getDecorView();
        app.runUntil(() -> VideoDetailTest.find(root, YoutubePlayerView.class) != null, 8000);
        YoutubePlayerView player = VideoDetailTest.find(root, YoutubePlayerView.class);
        VideoDetailTest.surface(player);
        app.runUntil(() -> player.getSource() != null && player.getSource().getPath() != null, 8000);
        helper = new DownloadHelper(player);
        helper.setHost(main);
        helper.showQualitySelector();
        app.runUntil(() -> items(root) != null && items(root).getChildCount() > 0, 8000);
        ViewGroup items = items(root);
        assertNotNull(items);
        items.getChildAt(0).performClick();
        String id = player.getSource().getUniqueId();
        assertTrue(app.runUntil(() -> VideoDownloadManager.getInstance().isCached(id), 20000));
        return VideoDownloadManager.getInstance().getTask(id);
    }

    private ViewGroup items(View root) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            View v = d.findViewById(R.id.item_container);
            if (v != null) return (ViewGroup) v;
        }
        return root.findViewById(R.id.item_container);
    }

    @Test
    public void downloadsVideoIntoTheCache() throws Exception {
        DownloadTask task = download();
        assertNotNull(task);
        File dir = DownloadPaths.getCacheDir();
        assertTrue(dir.list().length > 0);
        // A second download of the same video is refused.
        helper.startDownload(task.createVideoSource(), task.getQuality());
        assertEquals(main.getString(R.string.video_download_video_already_download), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, VideoDownloadManager.getInstance().getTasks().size());
    }

    @Test
    public void downloadPageListsTheVideoAndPlaysItOffline() throws Exception {
        DownloadTask task = download();
        String title = task.getVideoInfo().getTitle();
        com.weibo.planetvideo.utils.channel.PageNavigator.openDownloadPage(null);
        View root = main.getWindow().getDecorView();
        assertTrue(shown(), app.runUntil(() -> shown().contains(title), 8000));
        AppRunner.screenshot(root, "downloads");
        View item = itemWith(root, title);
        assertNotNull(item);
        item.performClick();
        app.runUntil(() -> VideoDetailTest.find(root, com.weibo.planetvideo.download.ui.LocalPlayerView.class) != null, 5000);
        com.weibo.planetvideo.download.ui.LocalPlayerView local = VideoDetailTest.find(root, com.weibo.planetvideo.download.ui.LocalPlayerView.class);
        assertNotNull(local);
        VideoDetailTest.surface(local);
        assertTrue(app.runUntil(() -> local.getSharedPlayer() != null && local.getSharedPlayer().isPlaying(), 8000));
        // It plays the downloaded copy: the source names the task's cache.
        assertEquals(task.getCacheKey(), local.getSource().getCacheKey());
    }

    /** The download list's row (a RecyclerView child showing a size) with the text. */
    private static View itemWith(View v, String text) {
        if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView && AppRunner.texts(v).contains(text)
                && AppRunner.texts(v).stream().anyMatch(t -> t.matches("[0-9.]+[KMG]?B"))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = itemWith(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }
}
