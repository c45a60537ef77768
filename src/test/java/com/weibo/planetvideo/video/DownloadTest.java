package com.weibo.planetvideo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.After;
import org.junit.Test;

import java.io.File;

/** Downloading a video on the stand-in server, the download page, and watching the download offline. */
public class DownloadTest extends SignedInTestBase {
    private static final String SIGNING = com.weibo.planetvideo.framework.log.LogConfig.baseUrl;
    private DownloadHelper helper;

    private void wifi() {
        AppRunner.wifi();
        // A device with a mounted card and room for downloads (4 KB blocks).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.os.Environment.getExternalStorageDirectory().mkdirs();
        org.robolectric.shadows.ShadowStatFs.registerStats(com.weibo.planetvideo.framework.utils.AppHelper.getCachePath(), 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * Opens the video's page and downloads it through the player's quality selector (signed by the given service, if any). */
    private DownloadTask download(long mediaId, String signingService) throws Exception {
        YoutubePlayerView player = open(mediaId);
        View root = main.getWindow().getDecorView();
        if (signingService != null) signing(signingService);
        helper = new DownloadHelper(player);
        helper.setHost(main);
        helper.showQualitySelector();
        app.runUntil(() -> items(root) != null && items(root).getChildCount() > 0, 8000);
        ViewGroup items = items(root);
        assertNotNull(items);
        // The last quality is chosen: the task carries it and its row gets the state icon.
        View row = items.getChildAt(items.getChildCount() - 1);
        app.tap(row);
        String id = player.getSource().getUniqueId();
        assertTrue(app.runUntil(() -> VideoDownloadManager.getInstance().isCached(id), 20000));
        DownloadTask task = VideoDownloadManager.getInstance().getTask(id);
        assertEquals(((com.weibo.planetvideo.video.definition.QualityItem) row.getTag()).displayQuality, task.getQuality().displayQuality);
        assertTrue(app.runUntil(() -> items(root).getChildAt(items(root).getChildCount() - 1).findViewById(R.id.view_state_icon).getVisibility() == View.VISIBLE, 5000));
        if (items(root).getChildCount() > 1) assertEquals(View.GONE, items(root).getChildAt(0).findViewById(R.id.view_state_icon).getVisibility());
        return task;
    }

    /** Signed in, on Wi-Fi, the video's page in standard mode with its player ready. */
    private YoutubePlayerView open(long mediaId) throws Exception {
        login("13800000001");
        wifi();
        com.weibo.planetvideo.framework.abtest.ABModeHolder.setLocalMode("1002");
        com.weibo.planetvideo.framework.route.Router.getInstance()
                .build(android.net.Uri.parse("wbplanet://video/youtube_player?media_id=" + mediaId)).navigate(main);
        View root = main.getWindow().getDecorView();
        app.runUntil(() -> VideoDetailTest.find(root, YoutubePlayerView.class) != null, 8000);
        YoutubePlayerView player = VideoDetailTest.find(root, YoutubePlayerView.class);
        VideoDetailTest.surface(player);
        app.runUntil(() -> player.getSource() != null && player.getSource().getPath() != null, 8000);
        return player;
    }

    /** The signing service of the stand-in server vouches for its own media host (ExpireChecker's settings). */
    private void signing(String service) {
        com.weibo.planetvideo.framework.log.LogConfig.baseUrl = service;
        ((com.weibo.planetvideo.framework.common.config.impl.FeatureConfig) com.weibo.planetvideo.framework.base.AppCore.getInstance()
                .getService(com.weibo.planetvideo.framework.common.config.ConfigRegistry.class).getConfig(3))
                .putString("antileech_domains", android.net.Uri.parse(app.server.baseUrl()).getAuthority());
    }

    /** A fresh install: no download records of an earlier test (the database stays open across tests). */
    @org.junit.Before
    public void freshInstall() throws Exception {
        Thread clear = new Thread(() -> com.weibo.planetvideo.framework.base.AppCore.getInstance()
                .getService(com.weibo.planetvideo.framework.common.datebase.DatabaseFactory.class)
                .getDatabase(com.weibo.planetvideo.download.db.VideoDownloadRecordDataBase.class, "video_download_record").clearAllTables());
        clear.start();
        clear.join();
        freshDownloads();
    }

    /** A fresh process: the download manager of an earlier one (its receivers on that test's application) is dropped. */
    private void freshDownloads() throws Exception {
        java.lang.reflect.Field manager = VideoDownloadManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @After
    public void signingOff() {
        com.weibo.planetvideo.framework.log.LogConfig.baseUrl = SIGNING;
        // The player's cache folders (manifests naming this test's server) go with this test's application.
        com.sina.weibo.player.PlayerManager.getInstance().setCacheDirs(null);
    }

    @Test
    public void expiredUrlIsSignedBeforeTheDownload() throws Exception {
        DownloadTask task = download(4004, app.server.baseUrl());
        assertTrue(app.runUntil(() -> task.getState() == 2, 8000));
        String url = task.getQuality().track.videoUrl;
        assertTrue(url, url.startsWith(app.server.baseUrl()) && url.contains("Expires=") && url.contains("ssig="));
    }

    @Test
    public void editModeDeletesTheDoneVideoWithItsFiles() throws Exception {
        DownloadTask task = download(4002, null);
        assertTrue(app.runUntil(() -> task.getState() == 2, 8000));
        File files = com.sina.weibo.player.cache.CacheManager.getInstance().getCacheFile(task.getInfo().downloadKey);
        assertTrue(files.exists());
        openDownloads();
        View root = main.getWindow().getDecorView();
        String title = task.getVideoInfo().getTitle();
        assertTrue(app.runUntil(() -> itemWith(root, title) != null, 8000));
        View edit = root.findViewById(R.id.video_download_edit);
        app.tap(edit);
        assertEquals(View.VISIBLE, root.findViewById(R.id.video_download_bottom_wrapper).getVisibility());
        app.tap(itemWith(root, title));
        android.widget.TextView delete = root.findViewById(R.id.video_download_delete);
        assertTrue(app.runUntil(() -> "删除（1）".equals(delete.getText().toString()), 2000));
        app.tap(delete);
        assertTrue(app.runUntil(() -> itemWith(root, title) == null && edit.getVisibility() == View.GONE, 5000));
        assertTrue(VideoDownloadManager.getInstance().getTasks().isEmpty());
        assertFalse(files.exists());
    }

    /** Signing fails (the service is down): the download never gets a URL and stays in the downloading folder, which edit deletes. */
    @Test
    public void unsignedDownloadWaitsInTheFolderWhichEditDeletes() throws Exception {
        DownloadTask task = download(4003, app.server.baseUrl() + "/down");
        View root = main.getWindow().getDecorView();
        assertTrue(app.runUntil(() -> task.getQuality().track.videoUrl == null, 5000));
        assertEquals(1, task.getState());

        openDownloads();
        assertTrue(app.runUntil(() -> root.findViewById(R.id.video_download_folder_count) != null, 8000));
        assertEquals("1", ((android.widget.TextView) root.findViewById(R.id.video_download_folder_count)).getText().toString());
        app.tap(root.findViewById(R.id.video_download_edit));
        View folder = (View) root.findViewById(R.id.video_download_folder_count).getParent();
        AppRunner.screenshot(root, "download_folder_edit");
        app.tap(folder);
        app.runUntil(() -> false, 300);
        android.widget.TextView delete = root.findViewById(R.id.video_download_delete);
        assertEquals("删除（1）", delete.getText().toString());
        app.tap(delete);
        assertTrue(app.runUntil(() -> VideoDownloadManager.getInstance().getTasks().isEmpty() && root.findViewById(R.id.video_download_folder_count) == null, 5000));
    }

    /** The running download (its signing service is down) is deleted: the one waiting behind it starts. */
    @Test
    public void deletingTheRunningDownloadStartsTheWaitingOne() throws Exception {
        DownloadTask running = download(4003, app.server.baseUrl() + "/down");
        assertTrue(app.runUntil(() -> running.getQuality().track.videoUrl == null, 5000));
        // Its panel closes, so the next video's panel is the one shown.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) d.dismiss();
        org.robolectric.shadows.ShadowDialog.reset();
        DownloadTask waiting = download(4002, null);
        assertEquals(4, waiting.getState());
        VideoDownloadManager.getInstance().removeTask(running);
        assertTrue(app.runUntil(() -> waiting.getState() == 1 || waiting.getState() == 2, 5000));
    }

    /** The panel's way to the download list: it closes and the download page opens. */
    private void openDownloads() {
        View go = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.go_download_list) != null) go = d.findViewById(R.id.go_download_list);
        }
        assertNotNull(go);
        app.tap(go);
        app.runUntil(() -> false, 1000);
    }

    private ViewGroup items(View root) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            View v = d.findViewById(R.id.item_container);
            if (v != null) return (ViewGroup) v;
        }
        return root.findViewById(R.id.item_container);
    }

    /** In full screen the player's menu opens the download panel over the video; the quality picked there is downloaded. */
    @Test
    public void downloadsVideoIntoTheCache() throws Exception {
        YoutubePlayerView player = open(4005);
        com.weibo.planetvideo.video.mediaplayer.controller.MediaControllerView controls =
                player.getControllers().findController(com.weibo.planetvideo.video.mediaplayer.controller.MediaControllerView.class);
        controls.enterFullScreen(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, false);
        app.runUntil(() -> false, 500);
        controls.showShareMenu();
        assertTrue(app.runUntil(() -> AppRunner.latestDialog() != null && AppRunner.latestDialog().isShowing()
                && withText(AppRunner.latestDialog().getWindow().getDecorView(), main.getString(R.string.cache)) != null, 5000));
        View cache = withText(AppRunner.latestDialog().getWindow().getDecorView(), main.getString(R.string.cache));
        while (!cache.isClickable()) cache = (View) cache.getParent();
        app.tap(cache);
        com.weibo.planetvideo.download.controller.CacheQualityController panel =
                player.getControllers().findController(com.weibo.planetvideo.download.controller.CacheQualityController.class);
        assertTrue(app.runUntil(() -> panel.isViewAttached() && shownItems(player) != null && shownItems(player).getChildCount() > 0, 5000));
        ViewGroup items = shownItems(player);
        View row = items.getChildAt(items.getChildCount() - 1);
        AppRunner.screenshot(main.getWindow().getDecorView(), "download_fullscreen");
        app.tap(row);
        String id = player.getSource().getUniqueId();
        assertTrue(app.runUntil(() -> VideoDownloadManager.getInstance().isCached(id), 20000));
        DownloadTask task = VideoDownloadManager.getInstance().getTask(id);
        assertEquals(((com.weibo.planetvideo.video.definition.QualityItem) row.getTag()).displayQuality, task.getQuality().displayQuality);
        assertTrue(app.runUntil(() -> task.getState() == 2, 8000));
        helper = new DownloadHelper(player);
        helper.setHost(main);
        File dir = DownloadPaths.getCacheDir();
        assertTrue(dir.list().length > 0);
        // A second download of the same video is refused.
        helper.startDownload(task.createVideoSource(), task.getQuality());
        assertEquals(main.getString(R.string.video_download_video_already_download), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, VideoDownloadManager.getInstance().getTasks().size());
    }

    /** The download is kept: a new process (a fresh download manager reading the saved records) lists it and plays it offline. */
    @Test
    public void downloadPageListsTheVideoAndPlaysItOffline() throws Exception {
        DownloadTask done = download(4001, null);
        assertTrue(app.runUntil(() -> done.getState() == 2, 8000));
        String title = done.getVideoInfo().getTitle();
        freshDownloads();
        String id = done.getVideoInfo().getMediaId() + "";
        assertTrue(app.runUntil(() -> VideoDownloadManager.getInstance().getTask(id) != null, 5000));
        DownloadTask task = VideoDownloadManager.getInstance().getTask(id);
        assertEquals(2, task.getState());
        openDownloads();
        View root = main.getWindow().getDecorView();
        assertTrue(shown(), app.runUntil(() -> shown().contains(title), 8000));
        AppRunner.screenshot(root, "downloads");
        View item = itemWith(root, title);
        assertNotNull(item);
        app.tap(item);
        app.runUntil(() -> VideoDetailTest.find(root, com.weibo.planetvideo.download.ui.LocalPlayerView.class) != null, 5000);
        com.weibo.planetvideo.download.ui.LocalPlayerView local = VideoDetailTest.find(root, com.weibo.planetvideo.download.ui.LocalPlayerView.class);
        assertNotNull(local);
        VideoDetailTest.surface(local);
        assertTrue(app.runUntil(() -> local.getSharedPlayer() != null && local.getSharedPlayer().isPlaying(), 8000));
        // It plays the downloaded copy: the source names the task's cache.
        assertEquals(task.getCacheKey(), local.getSource().getCacheKey());
        // It fills the screen, its controls (a tap shows them) across it: play in the middle, the seek bar along the bottom.
        View play = local.findViewById(R.id.iv_play_video_button), bar = local.findViewById(R.id.seekbar_layout);
        if (!play.isShown()) app.tap(local);
        AppRunner.screenshot(root, "offline_player");
        assertEquals(root.getWidth(), local.getWidth());
        assertEquals(root.getHeight(), local.getHeight());
        int[] at = new int[2];
        play.getLocationInWindow(at);
        assertEquals(root.getWidth() / 2, at[0] + play.getWidth() / 2);
        assertEquals(root.getHeight() / 2, at[1] + play.getHeight() / 2);
        bar.getLocationInWindow(at);
        assertEquals(root.getHeight(), at[1] + bar.getHeight());
        assertEquals(root.getWidth(), bar.getWidth());
        // Another app in front a while: the video pauses, and plays on once the app is back.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertTrue(app.runUntil(() -> local.getSharedPlayer().isPaused(), 2000));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(main, "performResume",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "back"));
        assertTrue(app.runUntil(() -> local.getSharedPlayer().isPrepared(), 3000));
    }

    /** The quality rows of the full-screen panel's selector on show. */
    private static ViewGroup shownItems(View player) {
        for (int id : new int[]{R.id.selector_view_h, R.id.selector_view_v}) {
            View selector = player.findViewById(id);
            if (selector != null && selector.isShown()) return selector.findViewById(R.id.item_container);
        }
        return null;
    }

    private static View withText(View v, String text) {
        if (v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = withText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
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
