package com.weibo.planetvideo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.mine.SignedInTestBase;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A video watched to its end on its detail page (standard mode): the page moves on to the next video it names, and the Me tab's history lists it. */
public class WatchHistoryTest extends SignedInTestBase {

    private YoutubePlayerView open(long mediaId) {
        com.weibo.planetvideo.framework.abtest.ABModeHolder.setLocalMode("1002");
        com.weibo.planetvideo.framework.route.Router.getInstance()
                .build(android.net.Uri.parse("wbplanet://video/youtube_player?media_id=" + mediaId)).navigate(main);
        View root = main.getWindow().getDecorView();
        app.runUntil(() -> VideoDetailTest.find(root, YoutubePlayerView.class) != null, 8000);
        YoutubePlayerView player = VideoDetailTest.find(root, YoutubePlayerView.class);
        VideoDetailTest.surface(player);
        assertTrue(app.runUntil(() -> player.getSharedPlayer() != null && player.getSharedPlayer().isPlaying(), 8000));
        return player;
    }

    /** Runs the clock (the stand-in engine plays by it) until the player has moved off the video, at most the given seconds. */
    private void watch(YoutubePlayerView player, String id, int seconds) {
        for (int i = 0; i < seconds && id.equals(player.getSource().getUniqueId()); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.runUntil(() -> false, 20);
        }
        app.runUntil(() -> false, 500);
    }

    @Test
    public void theNextVideoTheIntroNamesPlaysWhenOneEnds() throws Exception {
        YoutubePlayerView player = open(4003);
        View intro = main.getWindow().getDecorView().findViewById(R.id.detail_bottom_intro);
        // 猫咪踩键盘写代码's author has no other video: the intro names the recommended ones.
        androidx.recyclerview.widget.RecyclerView list = VideoDetailTest.find(intro, androidx.recyclerview.widget.RecyclerView.class);
        // The intro: the author, the video, "接下来播放" and the videos it names, the newest (红烧肉不放糖行不行) first.
        assertTrue(app.runUntil(() -> list.getAdapter().getItemCount() > 3, 5000));
        list.scrollToPosition(3);
        app.runUntil(() -> false, 300);
        AppRunner.screenshot(main.getWindow().getDecorView(), "watch_next");
        assertTrue(AppRunner.texts(intro).toString(), AppRunner.texts(intro).contains("接下来播放"));
        assertTrue(AppRunner.texts(list.findViewHolderForAdapterPosition(3).itemView).contains("红烧肉不放糖行不行"));
        watch(player, "4003", 60);
        assertEquals("4005", player.getSource().getUniqueId());
        assertEquals(4005L, YoutubePlayManager.getInstance().getCurrentMediaId());
        assertTrue(player.getSharedPlayer().isPlaying());
    }

    @Test
    public void aVideoWatchedToItsEndShowsInTheMeTabsHistory() throws Exception {
        login("13800000001");
        YoutubePlayerView player = open(4004);
        watch(player, "4004", 60);
        // Left (the page had moved on to the next video), then the Me tab and its history.
        com.weibo.planetvideo.utils.channel.PageNavigator.popPage();
        app.runUntil(() -> false, 1000);
        app.tap(((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(3));
        assertTrue(shown(), app.runUntil(() -> shown().contains("山间小鹿"), 10000));
        // The Me tab's history row lists the video watched.
        View history = main.findViewById(R.id.id_recyclerview_horizontal);
        assertTrue(AppRunner.texts(history).toString(), app.runUntil(() -> AppRunner.texts(history).contains("雨后的苍山"), 5000));
        AppRunner.screenshot(main.getWindow().getDecorView(), "watch_history");
    }

    /** 猫咪踩键盘写代码 tapped in the feed, watched to its end (the next video's count-down shows) and left by back: the Me tab's history lists it. */
    @Test
    public void aVideoWatchedToItsEndAndLeftByBackShowsInTheMeTabsHistory() throws Exception {
        login("13800000001");
        com.weibo.planetvideo.framework.abtest.ABModeHolder.setLocalMode("1002");
        View root = main.getWindow().getDecorView();
        // The feed dragged up until the video is in view, then tapped.
        assertTrue(shown(), app.runUntil(() -> VideoDetailTest.labelled(root, "红烧肉不放糖行不行") != null, 10000));
        View feed = VideoDetailTest.labelled(root, "红烧肉不放糖行不行");
        while (!(feed instanceof androidx.recyclerview.widget.RecyclerView)) feed = (View) feed.getParent();
        for (int i = 0; i < 10 && !inView(feed, VideoDetailTest.labelled(root, "猫咪踩键盘写代码")); i++) app.drag(feed, true);
        app.tap(VideoDetailTest.labelled(root, "猫咪踩键盘写代码"));
        assertTrue(app.runUntil(() -> VideoDetailTest.find(root, YoutubePlayerView.class) != null, 8000));
        YoutubePlayerView player = VideoDetailTest.find(root, YoutubePlayerView.class);
        VideoDetailTest.surface(player);
        assertTrue(app.runUntil(() -> player.getSharedPlayer() != null && player.getSharedPlayer().isPlaying(), 8000));
        assertEquals("4003", player.getSource().getUniqueId());
        com.sina.weibo.player.ui.VideoController countDown = player.getControllers().findController(com.weibo.planetvideo.video.mediaplayer.controller.CountDownController.class);
        for (int i = 0; i < 60 && !(countDown.isViewAttached() && countDown.getView().isShown()); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.runUntil(() -> false, 20);
        }
        assertTrue(countDown.isViewAttached() && countDown.getView().isShown());
        AppRunner.screenshot(root, "watch_end_countdown");
        // Back, pressed until the page is gone; its player stops with it, the play logged, not started again unseen.
        for (int i = 0; i < 4 && VideoDetailTest.find(root, YoutubePlayerView.class) != null; i++) {
            main.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        app.runUntil(() -> false, 1000);
        assertEquals(null, VideoDetailTest.find(root, YoutubePlayerView.class));
        assertEquals(null, com.sina.weibo.player.logger2.RecorderRegistry.getSessionId("4003"));
        app.tap(((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(3));
        // The Me page (the feed now hidden) shows it in its history row.
        assertTrue(shown(), app.runUntil(() -> shown().contains("观看历史") && VideoDetailTest.labelledStart(root, "猫咪踩键盘写代码") != null, 10000));
        AppRunner.screenshot(root, "watch_history_back");
    }

    private static boolean inView(View list, View v) {
        if (v == null) return false;
        int[] a = new int[2], b = new int[2];
        list.getLocationInWindow(a);
        v.getLocationInWindow(b);
        return b[1] > a[1] && b[1] + v.getHeight() < a[1] + list.getHeight();
    }
}
