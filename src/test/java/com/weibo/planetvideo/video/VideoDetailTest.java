package com.weibo.planetvideo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.weibo.player.core.PlayerPool;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.play.PlayParamsHelper;
import com.sina.weibo.player.ui.VideoTextureView;
import com.sina.weibo.player.view.VideoPlayerView;
import com.weibo.planetvideo.card.view.MultiUserRecommendView;
import com.weibo.planetvideo.video.mediaplayer.FeedPlayerView;
import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.LoginActivity;
import com.weibo.planetvideo.fragment.FragmentHelper;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.system.MainTabActivity;
import com.weibo.planetvideo.video.detail.VideoDetailMainFragment;
import com.weibo.planetvideo.video.detail.VideoDetailPageFragment;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;
import com.weibo.planetvideo.video.mediaplayer.speed.SpeedDialog;
import com.weibo.planetvideo.video.playback2.BackgroundPlayManager;
import com.weibo.planetvideo.video.playlist2.PlayListChain;
import com.weibo.planetvideo.widgets.DragAnimLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoDetailTest {
    private AppRunner app;
    private Activity splash;
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() throws Exception {
        // Process-wide player state (pooled players, the play manager, background play) outlives
        // a test's application: the next test starts without it. Its pages leave the shared bus
        // as a closed page does, or they would still take the next test's events.
        BackgroundPlayManager.setEnabled(false);
        com.weibo.planetvideo.framework.base.AppCore.getInstance().getService(com.weibo.planetvideo.framework.account.AccountManager.class).restoreActiveUser();
        if (main != null) {
            android.app.Instrumentation inst = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
            androidx.lifecycle.Lifecycle.State state = main.getLifecycle().getCurrentState();
            if (state == androidx.lifecycle.Lifecycle.State.RESUMED) inst.callActivityOnPause(main);
            if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) inst.callActivityOnStop(main);
            inst.callActivityOnDestroy(main);
        }
        for (Class<?> type : new Class<?>[] {BackgroundPlayManager.class, PlayerPool.class, YoutubePlayManager.class,
                com.weibo.planetvideo.framework.appstate.AppState.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        java.lang.reflect.Field managers = YoutubePlayManager.class.getDeclaredField("managers");
        managers.setAccessible(true);
        ((List<?>) managers.get(null)).clear();
        app.stop();
    }

    private MainTabActivity main() {
        Activity splash = this.splash = app.launch();
        Dialog agreement = AppRunner.latestDialog();
        if (agreement != null && agreement.isShowing()) app.tap(agreement.findViewById(R.id.tv_dialog_btn_one));
        app.runUntil(() -> splash.isFinishing(), 10000);
        MainTabActivity main = this.main = (MainTabActivity) AppRunner.startNext(splash);
        app.runUntil(() -> false, 1000);
        return main;
    }

    private View open(MainTabActivity main, String mode) throws Exception {
        return open(main, mode, "");
    }

    private View open(MainTabActivity main, String mode, String query) throws Exception {
        com.weibo.planetvideo.framework.abtest.ABModeHolder.setLocalMode(mode);
        com.weibo.planetvideo.framework.route.Router.getInstance()
                .build(android.net.Uri.parse("wbplanet://video/youtube_player?media_id=4001" + query)).navigate(main);
        View root = main.getWindow().getDecorView();
        app.runUntil(() -> player(root) != null, 8000);
        surface(player(root));
        app.runUntil(() -> player(root).getSharedPlayer() != null
                && player(root).getSharedPlayer().isPlaying(), 8000);
        // the intro's header comes with the video's details, which may arrive after it starts playing
        app.runUntil(() -> root.findViewById(R.id.tv_attitude_count) != null, 5000);
        AppRunner.screenshot(root, "detail_" + mode);
        return root;
    }

    @SuppressWarnings("unchecked")
    static <T> T find(View v, Class<T> type) {
        // the home feed's card players are not the detail's
        if (type.isInstance(v) && v.isShown() && !(v instanceof FeedPlayerView)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T r = find(((ViewGroup) v).getChildAt(i), type);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** The TextureView gets its surface as on a device once drawn. */
    static void surface(VideoPlayerView view) {
        android.graphics.SurfaceTexture texture = new android.graphics.SurfaceTexture(1);
        VideoTextureView v = (VideoTextureView) view;
        ((android.view.TextureView) v.getPlayerView()).setSurfaceTexture(texture);
        v.onSurfaceTextureAvailable(texture, 1080, 608);
    }

    /** Shows the player's controls, as a finger on an empty spot of the player does when they are hidden. */
    private void controls(View root) {
        View play = player(root).findViewById(R.id.iv_play_video_button);
        if (play.isShown()) return;
        try {
            Thread.sleep(350); // past the double-tap window, which runs on the wall clock
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        tap(player(root)); // an empty spot of the player, clear of the danmaku in the middle
    }

    /** Full screen by its button; the player's view, moved to the window, gets its surface again as on a device. */
    private void toFullScreen(View root) {
        controls(root);
        app.tap(root.findViewById(R.id.iv_fullscreen_btn));
        surface(player(root));
        app.runUntil(() -> player(root).getSharedPlayer() != null && player(root).getSharedPlayer().isPlaying(), 5000);
        // the controls shown on the way hide by themselves; shown again, they show what now plays
        app.runUntil(() -> !player(root).findViewById(R.id.iv_play_video_button).isShown(), 5000);
    }

    static VideoPlayerView player(View root) {
        return find(root, VideoPlayerView.class);
    }

    @Test
    public void standardModePushesDetailPageAndPlays() throws Exception {
        MainTabActivity main = main();
        View root = open(main, "1002");
        assertTrue(FragmentHelper.getTopFragment(main) instanceof VideoDetailPageFragment);
        assertTrue(player(root).getSharedPlayer().isPlaying());
    }

    @Test
    public void miniModeFillsVideoContainerWithIntroTab() throws Exception {
        MainTabActivity main = main();
        View root = feedVideoInFollowMode(main);
        app.runUntil(() -> player(root).getSharedPlayer() != null && player(root).getSharedPlayer().isPlaying(), 8000);
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("VideoYoutubeFragment");
        assertTrue(f instanceof VideoDetailMainFragment);
        assertEquals(R.id.video_fragment_layout, f.getId());
        assertTrue(player(root).getSharedPlayer().isPlaying());
        // The intro tab: the video, its author, then what plays next (the author's other video first).
        View intro = root.findViewById(R.id.detail_bottom_intro);
        assertTrue(app.runUntil(() -> find(intro, RecyclerView.class).getAdapter().getItemCount() > 3, 5000));
        // The video's details, coming after the intro's first load, swap its author row (refresh_command 2):
        // the author row stays first.
        Fragment bottom = f.getChildFragmentManager().findFragmentByTag("VideoYoutubeBottomFragment");
        assertTrue(app.runUntil(() -> bottom.getArguments().getInt("refresh_command") == 2, 5000));
        app.runUntil(() -> false, 300);
        RecyclerView list = find(intro, RecyclerView.class);
        TextView author = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_name);
        assertTrue(author != null && "山间小鹿".contentEquals(author.getText()));
        assertTrue(AppRunner.texts(intro).containsAll(Arrays.asList("清晨的洱海", "山间小鹿", "简介", "评论")));
        // Right under the like, comment and favourite row: what plays next, its title in dark text on the
        // page, and the first recommended video's card whole on the screen.
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        TextView next = labelledStart(intro, "接下来播放");
        int[] at = new int[2];
        next.getLocationOnScreen(at);
        boolean dark = false;
        for (int x = at[0]; x < at[0] + next.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + next.getHeight(); y++) dark |= (shot.getPixel(x, y) & 0xff) < 0x80;
        }
        assertTrue(dark);
        View first = list.findViewHolderForAdapterPosition(list.getChildAdapterPosition((View) next.getParent()) + 1).itemView;
        first.getLocationOnScreen(at);
        assertTrue(first.getHeight() > 0 && at[1] + first.getHeight() <= 1920);
        assertTrue(AppRunner.texts(first).contains("雨后的苍山"));
        AppRunner.screenshot(root, "detail_intro");
    }

    @Test
    public void playButtonPausesTheVideo() throws Exception {
        View root = open(main(), "1001");
        VideoPlayer p = player(root).getSharedPlayer();
        ImageView play = player(root).findViewById(R.id.iv_play_video_button);
        assertEquals(0, play.getTag());
        controls(root);
        app.tap(play);
        app.runUntil(() -> false, 300);
        assertTrue(p.isPaused());
        assertEquals(1, play.getTag());
    }

    @Test
    public void seekBarMovesThePlayback() throws Exception {
        View root = open(main(), "1001");
        VideoPlayer p = player(root).getSharedPlayer();
        SeekBar bar = root.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener listener = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax() / 2);
        listener.onStopTrackingTouch(bar);
        // Half of the bar is half of the video; playing goes on from there.
        assertEquals(p.getDuration() / 2, p.getCurrentPosition(), 1000);
        assertTrue(!p.isPaused());
    }

    @Test
    public void speedDialogSetsThePlayersSpeed() throws Exception {
        View root = open(main(), "1001");
        controls(root);
        app.tap(root.findViewById(R.id.tv_speed_button));
        Dialog dialog = AppRunner.latestDialog();
        assertTrue(dialog instanceof SpeedDialog && dialog.isShowing());
        ((RadioButton) dialog.findViewById(R.id.check4)).setChecked(true);
        app.runUntil(() -> false, 300);
        // the SDK names its speed getVolume (IjkVideoPlayer)
        assertEquals(1.5f, player(root).getSharedPlayer().getVolume(), 0.001f);
    }

    @Test
    public void miniPlayModeShrinksThePlayerIntoTheMiniWindow() throws Exception {
        MainTabActivity main = main();
        View root = open(main, "1001", "&play_mode=mini");
        DragAnimLayout drag = root.findViewById(R.id.youtubeLayout);
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The drag helper settles frame by frame, as each frame is drawn.
        app.runUntil(() -> {
            root.draw(new Canvas(frame));
            return drag.getStatus() == 1;
        }, 5000);
        assertEquals(1, drag.getStatus());
        AppRunner.screenshot(root, "detail_miniwindow");
        assertTrue(AppRunner.texts(root.findViewById(R.id.video_root_layout_bg)).contains("清晨的洱海"));
    }

    @Test
    public void followModeOpensASecondFeedVideoTappedWhileTheFirstIsInTheSmallWindow() throws Exception {
        MainTabActivity main = main();
        // Follow mode as the mode dialog sets it, kept when the AB config is saved again.
        com.weibo.planetvideo.framework.utils.SharedPreferencesUtils.put(main, "key_video_detail_local_mode", "1001");
        com.weibo.planetvideo.framework.abtest.ABModeHolder.setLocalMode("1001");
        View root = main.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The first video tapped in the feed opens its page; back, once its controls have hidden, shrinks it into the small window.
        app.tap(app.feedTitle(root, "清晨的洱海"));
        app.runUntil(() -> player(root) != null, 8000);
        DragAnimLayout drag = root.findViewById(R.id.youtubeLayout);
        app.runUntil(() -> drag.getStatus() == 0 && !player(root).findViewById(R.id.iv_play_video_button).isShown(), 5000);
        main.onBackPressed();
        // The drag helper settles frame by frame, as each frame is drawn.
        app.runUntil(() -> {
            root.draw(new Canvas(frame));
            return drag.getStatus() == 1;
        }, 5000);
        assertEquals(1, drag.getStatus());
        // A second one, portrait, tapped in the feed opens its own page, with no comment composer over it.
        app.tap(app.feedTitle(root, "猫咪踩键盘写代码"));
        app.runUntil(() -> {
            root.draw(new Canvas(frame));
            return drag.getStatus() == 0;
        }, 5000);
        app.runUntil(() -> AppRunner.texts(root.findViewById(R.id.detail_bottom_intro)).contains("猫咪踩键盘写代码"), 8000);
        app.runUntil(() -> false, 2000);
        AppRunner.screenshot(root, "detail_follow_second");
        assertEquals(0, drag.getStatus());
        assertTrue(AppRunner.texts(root.findViewById(R.id.detail_bottom_intro)).contains("猫咪踩键盘写代码"));
        assertTrue(AppRunner.latestDialog() == null || !AppRunner.latestDialog().isShowing());
    }

    /** In follow mode, with 清晨的洱海 in the small window, the comment button of the feed's large card opens its video on the comments. */
    @Test
    public void followModeCommentButtonOfAFeedCardOpensItsVideoOnTheComments() throws Exception {
        MainTabActivity main = main();
        View root = feedVideoInFollowMode(main);
        DragAnimLayout drag = root.findViewById(R.id.youtubeLayout);
        app.runUntil(() -> drag.getStatus() == 0 && !player(root).findViewById(R.id.iv_play_video_button).isShown(), 5000);
        main.onBackPressed();
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        app.runUntil(() -> {
            root.draw(new Canvas(frame));
            return drag.getStatus() == 1;
        }, 5000);
        View card = app.feedTitle(root, "红烧肉不放糖行不行");
        while (card.findViewById(R.id.comments_layout) == null) card = (View) card.getParent();
        app.tap(card.findViewById(R.id.comments_layout));
        View intro = root.findViewById(R.id.detail_bottom_intro);
        assertTrue(app.runUntil(() -> {
            root.draw(new Canvas(frame));
            return drag.getStatus() == 0 && AppRunner.texts(intro).contains("红烧肉不放糖行不行");
        }, 8000));
        app.runUntil(() -> false, 1000);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) intro.findViewById(R.id.main_viewpager)).getCurrentItem());
    }

    @Test
    public void guestLikeGoesToLoginAndLeavesTheCount() throws Exception {
        MainTabActivity main = main();
        View root = open(main, "1001");
        TextView count = root.findViewById(R.id.tv_attitude_count);
        String before = count.getText().toString();
        app.tap(root.findViewById(R.id.ll_video_youtube_like_btn));
        app.runUntil(() -> false, 300);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(before, count.getText().toString());
    }

    @Test
    public void likeThenUnlikeChangeTheCountAndTheIcon() throws Exception {
        signIn("13800000001", "deer123");
        View root = open(main(), "1001");
        TextView count = root.findViewById(R.id.tv_attitude_count);
        View icon = root.findViewById(R.id.video_youtube_like_btn);
        assertEquals("2", count.getText().toString());
        // a person taps a second after the page shows, once its intro list has settled
        app.runUntil(() -> false, 1000);
        app.tap(root.findViewById(R.id.ll_video_youtube_like_btn));
        // The like animation plays to its end, then the count and the icon show the like the server keeps.
        assertTrue(app.runUntil(() -> "3".equals(count.getText().toString()), 3000));
        assertEquals(0xffff4f54, centre(icon)); // the liked frame: red
        assertTrue(app.server.holds("like", 1001, 4001));
        AppRunner.screenshot(root, "detail_liked");
        app.tap(root.findViewById(R.id.ll_video_youtube_like_btn));
        assertTrue(app.runUntil(() -> "2".equals(count.getText().toString()), 3000));
        assertEquals(0xffb3b3b3, centre(icon)); // the first frame: grey
        assertTrue(app.runUntil(() -> !app.server.holds("like", 1001, 4001), 3000));
        AppRunner.screenshot(root, "detail_unliked");
    }

    /** The colour a view draws at its centre. */
    static int centre(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    /** Taps the favourite button of the video page opened for 4001, then leaves the page and opens 我的收藏 from the Me tab. */
    private List<String> favouriteThenOpenFavourites(MainTabActivity main) throws Exception {
        View root = open(main, "1002");
        TextView label = root.findViewById(R.id.tv_favorite_count);
        boolean was = label.getText().toString().equals(main.getString(R.string.favorited));
        // a person taps a second after the page shows, once its intro list has settled
        app.runUntil(() -> false, 1000);
        app.tap(root.findViewById(R.id.ll_video_youtube_fav_btn));
        assertTrue(app.runUntil(() -> was != app.server.holds("fav", 1001, 4001)
                && label.getText().toString().equals(main.getString(was ? R.string.favorite : R.string.favorited)), 3000));
        AppRunner.screenshot(root, "detail_favourite");
        com.weibo.planetvideo.utils.channel.PageNavigator.popPage();
        app.runUntil(() -> false, 1000);
        app.tap(((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(3));
        assertTrue(app.runUntil(() -> AppRunner.texts(root).contains("山间小鹿"), 10000));
        app.tap(main.findViewById(R.id.collection_video));
        app.runUntil(() -> false, 2000);
        AppRunner.screenshot(root, was ? "favourites_unfavourited" : "favourites");
        return AppRunner.texts(FragmentHelper.getTopFragment(main).getView());
    }

    @Test
    public void favouritePutsTheVideoInMyFavouritesAndUnfavouriteTakesItOut() throws Exception {
        signIn("13800000001", "deer123");
        MainTabActivity main = main();
        assertTrue(favouriteThenOpenFavourites(main).contains("清晨的洱海"));
        assertTrue(!app.server.holds("later", 1001, 4001));
        com.weibo.planetvideo.utils.channel.PageNavigator.popPage();
        assertTrue(!favouriteThenOpenFavourites(main).contains("清晨的洱海"));
    }

    @Test
    public void fullScreenQualityPanelSwitchesAndKeepsTheChoice() throws Exception {
        View root = open(main(), "1001");
        toFullScreen(root);
        assertTrue(YoutubePlayManager.getInstance().isFullscreen());
        controls(root);
        app.tap(root.findViewById(R.id.cb_definition));
        app.runUntil(() -> false, 500);
        RecyclerView qualities = root.findViewById(R.id.select_list);
        AppRunner.screenshot(root, "detail_quality");
        // 720P, 360P and auto, the one playing marked
        assertEquals(3, qualities.getChildCount());
        assertTrue(AppRunner.texts(qualities.getChildAt(1)).get(0).endsWith("360P"));
        app.tap(qualities.getChildAt(1));
        app.runUntil(() -> false, 500);
        // The choice is kept for the network it was made on, and later sources start from it.
        boolean wifi = NetUtils.isWifi(RuntimeEnvironment.getApplication());
        assertEquals(360, PlayParamsHelper.getSelectedQuality(wifi));
    }

    @Test
    public void autoNextPlaysTheNextVideoWhenOneEnds() throws Exception {
        autoNext("1001");
    }

    @Test
    public void autoNextInStandardModeLoadsTheNextDetail() throws Exception {
        autoNext("1002");
    }

    private void autoNext(String mode) throws Exception {
        View root = open(main(), mode);
        View intro = root.findViewById(R.id.detail_bottom_intro);
        // The stand-in engine plays by the clock: 62.5 s on, the video ends, the count-down runs out
        // and the chain moves on to what the intro tab showed as next.
        for (int i = 0; i < 80 && !"4004".equals(player(root).getSource().getUniqueId()); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.runUntil(() -> false, 20);
        }
        app.runUntil(() -> false, 500);
        // The player and the page both moved on: the next video's source plays, its intro shows.
        assertEquals("4004", player(root).getSource().getUniqueId());
        assertEquals(4004L, YoutubePlayManager.getInstance().getCurrentMediaId());
        assertTrue(player(root).getSharedPlayer().isPlaying());
        assertTrue(AppRunner.texts(intro).containsAll(Arrays.asList("雨后的苍山", "2023-11-18·930次观看")));
    }

    /** A second recommendation result for the video playing replaces the pending next: auto-next plays its first. */
    @Test
    public void aNewerRecommendationForThePlayingVideoBecomesItsNext() {
        PlayListChain chain = new PlayListChain();
        VideoInfo a = new VideoInfo(), b = new VideoInfo(), c = new VideoInfo();
        a.setMediaId(4001);
        b.setMediaId(4004);
        c.setMediaId(4002);
        chain.setCurrent(a);
        chain.updateRecommendList(a, Arrays.asList(b));
        chain.updateRecommendList(a, Arrays.asList(c, b));
        assertEquals(4002L, chain.getNext().getVideoInfo().getMediaId());
    }

    /** A detail page's play manager under a newer page's builds its params from its own scene. */
    @Test
    public void aCoveredPlayManagerBuildsParamsForItsOwnScene() {
        YoutubePlayManager older = YoutubePlayManager.create();
        YoutubePlayManager.register(older);
        YoutubePlayManager newer = YoutubePlayManager.create();
        YoutubePlayManager.register(newer);
        older.setFullscreen(true);
        assertEquals("fullscreen", older.getCurrentPlayParams().scene);
        YoutubePlayManager.unregister(newer);
        YoutubePlayManager.unregister(older);
    }

    /** The clock run until the count-down of the video playing shows (at most 80 s), then a second of it. */
    private View countDown(View root) {
        com.sina.weibo.player.ui.VideoController c = ((com.weibo.planetvideo.video.mediaplayer.YoutubePlayerView) player(root)).getControllers()
                .findController(com.weibo.planetvideo.video.mediaplayer.controller.CountDownController.class);
        for (int i = 0; i < 81 && !(c.isViewAttached() && c.getView().isShown()); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.runUntil(() -> false, 20);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        app.runUntil(() -> false, 20);
        assertTrue(c.isViewAttached() && c.getView().isShown());
        return c.getView();
    }

    /** At a video's end its count-down shows the next video: 重播 by tap plays it again; in full screen 播放下一个 plays the next. */
    @Test
    public void countDownReplaysThenPlaysTheNextByTapInFullScreen() throws Exception {
        View root = open(main(), "1002");
        View end = countDown(root);
        AppRunner.screenshot(root, "countdown_half");
        assertTrue(AppRunner.texts(end).containsAll(Arrays.asList("即将播放推荐视频", "后播放", "雨后的苍山", "山间小鹿", "播放下一个")));
        app.tap(labelled(end, "重播"));
        assertEquals("4001", player(root).getSource().getUniqueId());
        assertTrue(player(root).getSharedPlayer().isPlaying() && player(root).getSharedPlayer().getCurrentPosition() < 2000 && !end.isShown());
        toFullScreen(root);
        View full = countDown(root);
        AppRunner.screenshot(root, "countdown_full");
        assertTrue(AppRunner.texts(full).containsAll(Arrays.asList("即将播放推荐视频", "山间小鹿", "重播", "雨后的苍山")));
        app.tap(labelled(full, "播放下一个"));
        assertTrue(app.runUntil(() -> "4004".equals(player(root).getSource().getUniqueId()) && player(root).getSharedPlayer().isPlaying(), 5000));
    }

    @Test
    public void backgroundPlayKeepsANotificationThatCloses() throws Exception {
        MainTabActivity main = main();
        View root = open(main, "1001");
        VideoPlayer p = inBackground(main, root);
        NotificationManager nm = (NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // In the background the video goes on, with a notification to control it.
        Notification n = Shadows.shadowOf(nm).getNotification(10001);
        assertTrue(n != null && (n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(!p.isPaused());
        main.sendBroadcast(new Intent("com.weibo.planetvideo.bgplay.close"));
        app.runUntil(() -> false, 500);
        assertNull(Shadows.shadowOf(nm).getNotification(10001));
        assertTrue(p.isPaused());
    }

    /** Playing in the background, the video pauses when another app takes the sound for good. */
    @Test
    public void backgroundPlayPausesWhenAnotherAppTakesTheSound() throws Exception {
        MainTabActivity main = main();
        VideoPlayer p = inBackground(main, open(main, "1001"));
        assertTrue(p.isPlaying() && !p.isPaused());
        // Another app takes the sound for good; the system tells the focus listener the app gave.
        android.media.AudioManager am = main.getSystemService(android.media.AudioManager.class);
        Shadows.shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS);
        app.runUntil(() -> false, 500);
        assertTrue(p.isPaused());
    }

    /** Background play on, the app sent to the background as the home key does: the player that plays on. */
    private VideoPlayer inBackground(MainTabActivity main, View root) {
        BackgroundPlayManager.setEnabled(true);
        android.app.Instrumentation inst = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        inst.callActivityOnPause(main);
        inst.callActivityOnStop(main);
        inst.callActivityOnStop(splash);
        app.runUntil(() -> false, 500);
        return player(root).getSharedPlayer();
    }

    @Test
    public void feedLargeCardPlaysInlineWhileInViewOnWifi() throws Exception {
        AppRunner.wifi();
        View root = main().getWindow().getDecorView();
        app.runUntil(() -> feed(root) != null, 8000);
        FeedPlayerView f = feed(root);
        View card = f;
        while (!(card.getParent() instanceof RecyclerView)) card = (View) card.getParent();
        RecyclerView list = (RecyclerView) card.getParent();
        assertNull(f.getSharedPlayer());
        // Scrolled into view, the large card (auto play on Wi-Fi) becomes the active one and plays.
        list.scrollBy(0, card.getTop());
        surface(f);
        assertTrue(app.runUntil(() -> f.getSharedPlayer() != null && f.getSharedPlayer().isPlaying(), 5000));
        assertEquals("4005", f.getSource().getUniqueId());
        AppRunner.screenshot(root, "feed_autoplay");
        // A tap on the active player pauses it; scrolled mostly out of view, it stops.
        app.tap(f);
        app.runUntil(() -> false, 500);
        assertTrue(f.getSharedPlayer().isPaused());
        list.scrollBy(0, card.getHeight() * 3 / 4);
        app.runUntil(() -> false, 300);
        assertNull(f.getSharedPlayer());
    }

    /** A finger on the player: down at (x, y), then (for moves) on to (toX, toY). */
    static void touch(View v, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void speed(View root, int check) {
        controls(root);
        app.tap(root.findViewById(R.id.tv_speed_button));
        ((RadioButton) AppRunner.latestDialog().findViewById(check)).setChecked(true);
        AppRunner.latestDialog().dismiss();
        app.runUntil(() -> false, 300);
    }

    @Test
    public void longPressDoublesTheChosenSpeedWithItsAnimation() throws Exception {
        View root = open(main(), "1001");
        VideoPlayer p = player(root).getSharedPlayer();
        speed(root, R.id.check4);
        View v = player(root);
        touch(v, android.view.MotionEvent.ACTION_DOWN, v.getWidth() * 0.75f, v.getHeight() * 0.3f);
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // Held down, the chosen speed doubles and the speed-up animation shows over the player.
        assertEquals(3.0f, p.getVolume(), 0.001f);
        View anim = root.findViewById(R.id.speed_anim);
        assertTrue(anim instanceof com.airbnb.lottie.LottieAnimationView && anim.isShown());
        touch(v, android.view.MotionEvent.ACTION_UP, v.getWidth() * 0.75f, v.getHeight() * 0.3f);
        // Let go, the speed chosen before comes back and the animation goes.
        assertEquals(1.5f, p.getVolume(), 0.001f);
        assertTrue(!anim.isShown() && !p.isPaused());
    }

    private View fullScreen(MainTabActivity main) throws Exception {
        View root = open(main, "1001");
        toFullScreen(root);
        return root;
    }

    /** Drags a finger on the player from (x, y1) to (x, y2), fractions of its size. */
    static void swipe(View v, float x, float y1, float y2) {
        float w = v.getWidth(), h = v.getHeight();
        touch(v, android.view.MotionEvent.ACTION_DOWN, w * x, h * y1);
        touch(v, android.view.MotionEvent.ACTION_MOVE, w * x, h * y2);
        touch(v, android.view.MotionEvent.ACTION_UP, w * x, h * y2);
    }

    /** A tap on an empty spot of the player, past the double-tap wait (the controls hide 3 s on). */
    private void tap(View v) {
        swipe(v, 0.75f, 0.3f, 0.3f);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** The back key through the window, then seconds of the looper's time before the next press, as a person presses it. */
    private void back(View root) {
        root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        app.runUntil(() -> false, 300);
    }

    @Test
    public void backHidesShownControlsThenLeavesTheStandardPage() throws Exception {
        MainTabActivity main = main();
        View root = open(main, "1002");
        View play = player(root).findViewById(R.id.iv_play_video_button);
        controls(root);
        back(root);
        assertTrue(!play.isShown() && FragmentHelper.getTopFragment(main) instanceof VideoDetailPageFragment);
        back(root);
        assertTrue(!(FragmentHelper.getTopFragment(main) instanceof VideoDetailPageFragment));
        AppRunner.screenshot(root, "detail_back");
    }

    @Test
    public void backInFullScreenLeavesFullScreenThenThePage() throws Exception {
        MainTabActivity main = main();
        View root = open(main, "1002");
        toFullScreen(root);
        back(root);
        assertTrue(!YoutubePlayManager.getInstance().isFullscreen() && FragmentHelper.getTopFragment(main) instanceof VideoDetailPageFragment);
        AppRunner.screenshot(root, "detail_back_fullscreen");
        back(root);
        assertTrue(!(FragmentHelper.getTopFragment(main) instanceof VideoDetailPageFragment));
    }

    /** A finger drags the player of the full page down to the screen's foot: it stops at the small window, the page is not closed. */
    @Test
    public void playerDraggedFromTheFullPageToTheFootStopsAtTheSmallWindow() throws Exception {
        MainTabActivity main = main();
        View root = open(main, "1001");
        DragAnimLayout drag = root.findViewById(R.id.youtubeLayout);
        View p = player(root);
        app.runUntil(() -> drag.getStatus() == 0 && !p.findViewById(R.id.iv_play_video_button).isShown(), 5000);
        int[] at = new int[2];
        p.getLocationInWindow(at);
        app.drag(p, 0.02f, (root.getHeight() - 1f - at[1]) / p.getHeight());
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The drag helper settles frame by frame, as each frame is drawn.
        assertTrue(app.runUntil(() -> {
            root.draw(new Canvas(frame));
            return drag.getStatus() == 1;
        }, 5000));
    }

    @Test
    public void backInFollowModeShrinksThePlayerIntoTheMiniWindow() throws Exception {
        MainTabActivity main = main();
        View root = open(main, "1001");
        DragAnimLayout drag = root.findViewById(R.id.youtubeLayout);
        back(root);
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The drag helper settles frame by frame, as each frame is drawn.
        assertTrue(app.runUntil(() -> {
            root.draw(new Canvas(frame));
            return drag.getStatus() == 1;
        }, 5000));
        AppRunner.screenshot(root, "detail_back_follow");
    }

    @Test
    public void fullScreenSwipesSetBrightnessOnTheLeftAndVolumeOnTheRight() throws Exception {
        MainTabActivity main = main();
        View v = player(fullScreen(main));
        android.media.AudioManager audio = (android.media.AudioManager) main.getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
        com.weibo.planetvideo.video.playback2.BrightnessHelper.setScreenBrightness(main, 0.2f);
        // Up the left half by a quarter of the height: brightness up by half, for the window.
        swipe(v, 0.25f, 0.75f, 0.5f);
        assertEquals(0.7f, main.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals(0.7f, YoutubePlayManager.getInstance().getBrightness(), 0.01f);
        // Up the right half by half the height: the music stream to its top; down again to silence.
        swipe(v, 0.75f, 0.75f, 0.25f);
        assertEquals(audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC), audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        swipe(v, 0.75f, 0.25f, 0.75f);
        assertEquals(0, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
    }

    @Test
    public void lockHidesTheControlsAndIgnoresSwipesUntilUnlocked() throws Exception {
        MainTabActivity main = main();
        View root = fullScreen(main);
        // past the intro's share animation (5 s to 20 s after its details show), whose frames would move the clock on mid-step
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        View v = player(root);
        tap(v);
        View lock = v.findViewById(R.id.iv_fullscreen_lock);
        View play = v.findViewById(R.id.iv_play_video_button);
        assertTrue(lock.isShown() && play.isShown());
        app.tap(lock);
        assertTrue(!play.isShown());
        // Locked: a swipe leaves the brightness, a tap brings back only the lock.
        com.weibo.planetvideo.video.playback2.BrightnessHelper.setScreenBrightness(main, 0.2f);
        swipe(v, 0.25f, 0.75f, 0.5f);
        assertEquals(0.2f, main.getWindow().getAttributes().screenBrightness, 0.001f);
        // seconds on, as a person waits: the hide that the controls queued before the lock passes while locked
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        Thread.sleep(350); // past the double-tap window, which runs on the wall clock
        tap(v);
        assertTrue(lock.isShown() && !play.isShown());
        app.tap(lock);
        assertTrue(play.isShown());
    }

    /** The nearest clickable view around the text shown under v. */
    static View labelled(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = labelled(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Signs in on the stand-in server with a password, as the account host answers it. */
    private com.weibo.planetvideo.framework.account.AccountManager signIn(String phone, String password) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(app.server.baseUrl() + "/2/account/login?" + AppRunner.passwordLoginQuery(phone, password)).openConnection();
        com.google.gson.JsonObject s;
        try (java.io.InputStream in = c.getInputStream()) {
            s = com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        }
        com.weibo.planetvideo.framework.account.model.User user = new com.weibo.planetvideo.framework.account.model.User();
        user.setUid(s.get("uid").getAsString());
        user.setGsid(s.get("gsid").getAsString());
        com.weibo.planetvideo.framework.account.AccountManager accounts = com.weibo.planetvideo.framework.base.AppCore.getInstance()
                .getService(com.weibo.planetvideo.framework.account.AccountManager.class);
        accounts.addActiveUser(user);
        return accounts;
    }

    @Test
    public void playerMenuAddsToWatchLaterAndOpensTheReportPage() throws Exception {
        com.weibo.planetvideo.framework.account.AccountManager accounts = signIn("13800000003", "cat123");
        MainTabActivity main = main();
        View root = open(main, "1001");
        controls(root);
        app.tap(root.findViewById(R.id.iv_more));
        app.runUntil(() -> false, 300);
        View menu = AppRunner.latestDialog().getWindow().getDecorView();
        // The tools row scrolls on to its last action.
        View row = labelled(menu, "缓存");
        while (!(row instanceof RecyclerView)) row = (View) row.getParent();
        ((RecyclerView) row).scrollToPosition(((RecyclerView) row).getAdapter().getItemCount() - 1);
        app.runUntil(() -> false, 300);
        app.tap(labelled(menu, "稍后再看"));
        assertTrue(app.runUntil(() -> app.server.holds("later", 1003, 4001), 3000));
        accounts.restoreActiveUser(); // a guest again, as the next tests start
        controls(root);
        app.tap(root.findViewById(R.id.iv_more));
        app.runUntil(() -> false, 300);
        app.tap(labelled(AppRunner.latestDialog().getWindow().getDecorView(), "举报"));
        // The report page opens in the app's browser, for this video.
        assertTrue(app.runUntil(() -> FragmentHelper.getTopFragment(main).getClass().getSimpleName().equals("BrowserFragment"), 3000));
        assertTrue(FragmentHelper.getTopFragment(main).getArguments().getString("url").contains("/reportspamobile?rid=4001&type=1"));
    }

    @Test
    public void seriesStripShowsThePlaylistAndPlaysAPickedVideo() throws Exception {
        View root = open(main(), "1001", "&playlist_id=601&scene=playlist");
        View strip = root.findViewById(R.id.series_video_view);
        // Opened from a playlist, the strip shows the playlist's videos; a picked one plays, in series order.
        assertTrue(app.runUntil(() -> strip.isShown() && AppRunner.texts(strip).contains("雨后的苍山"), 5000));
        assertTrue(AppRunner.texts(strip).containsAll(Arrays.asList("云南行", "2个视频", "清晨的洱海")));
        app.tap(labelled(strip, "雨后的苍山"));
        assertTrue(app.runUntil(() -> "4004".equals(player(root).getSource().getUniqueId())
                && player(root).getSharedPlayer() != null && player(root).getSharedPlayer().isPlaying(), 5000));
        assertTrue(strip.isShown());
    }

    /** A series named by its video alone (no playlist id) pages no further, and without a scene loads nothing: neither leaves it loading, so a sort still reloads it. */
    @Test
    public void seriesRequestThatCannotBeSentLeavesItFreeToLoad() {
        android.os.Bundle args = new android.os.Bundle();
        args.putString("mid", "4001");
        args.putString("scene", "playlist");
        com.weibo.planetvideo.video.view.series.SeriesPresenter series = new com.weibo.planetvideo.video.view.series.SeriesPresenter(
                null, new com.weibo.planetvideo.video.view.series.view.SeriesVideoView(RuntimeEnvironment.getApplication()), args);
        series.loadAdjacent(true);
        assertTrue(!series.isLoading());
        args.remove("scene");
        series.loadSeries(false);
        assertTrue(!series.isLoading());
    }

    @Test
    public void recommendedVideoInTheIntroPlaysWhenPicked() throws Exception {
        View root = open(main(), "1001");
        View intro = root.findViewById(R.id.detail_bottom_intro);
        RecyclerView list = find(intro, RecyclerView.class);
        assertTrue(app.runUntil(() -> list.getAdapter().getItemCount() > 3, 5000));
        // the first video it names, whole under 接下来播放
        app.tap(labelled(intro, "雨后的苍山"));
        assertTrue(app.runUntil(() -> "4004".equals(player(root).getSource().getUniqueId())
                && AppRunner.texts(intro).contains("2023-11-18·930次观看"), 5000));
    }

    /** 清晨的洱海's intro, then 十分钟番茄炒蛋's picked from it, dragged by finger to the end: each other video once, and no more loads. */
    @Test
    public void introNamesEachRecommendedVideoOnceAndEnds() throws Exception {
        MainTabActivity main = main();
        View root = feedVideoInFollowMode(main);
        RecyclerView list = find(root.findViewById(R.id.detail_bottom_intro), RecyclerView.class);
        assertTrue(app.runUntil(() -> list.getAdapter().getItemCount() > 3, 8000));
        assertEquals(Arrays.asList("十分钟番茄炒蛋", "猫咪踩键盘写代码", "红烧肉不放糖行不行", "雨后的苍山"), introToItsEnd(list));
        AppRunner.screenshot(root, "intro_end_4001");
        app.tap(labelled(list, "十分钟番茄炒蛋"));
        assertTrue(app.runUntil(() -> "4002".equals(player(root).getSource().getUniqueId()) && list.getAdapter().getItemCount() > 3, 8000));
        assertEquals(Arrays.asList("清晨的洱海", "猫咪踩键盘写代码", "红烧肉不放糖行不行", "雨后的苍山"), introToItsEnd(list));
        AppRunner.screenshot(root, "intro_end_4002");
    }

    /** In follow mode (1001), the feed's first video, 清晨的洱海, tapped by finger and its player given a surface; the window's root. */
    private View feedVideoInFollowMode(MainTabActivity main) {
        com.weibo.planetvideo.framework.abtest.ABModeHolder.setLocalMode("1001");
        View root = main.getWindow().getDecorView();
        app.tap(app.feedTitle(root, "清晨的洱海"));
        app.runUntil(() -> player(root) != null, 8000);
        surface(player(root));
        return root;
    }

    /** 江边跑者 follows 山间小鹿 in 清晨的洱海's intro: the users to follow next show across the width above the video. */
    @Test
    public void followInTheIntrosAuthorRowShowsRecommendedUsersUntilClosedOrUnfollowed() throws Exception {
        signIn("13800000004", "run123");
        MainTabActivity main = main();
        View root = feedVideoInFollowMode(main);
        View intro = root.findViewById(R.id.detail_bottom_intro);
        RecyclerView list = find(intro, RecyclerView.class);
        Fragment bottom = main.getSupportFragmentManager().findFragmentByTag("VideoYoutubeFragment")
                .getChildFragmentManager().findFragmentByTag("VideoYoutubeBottomFragment");
        assertTrue(app.runUntil(() -> list.getAdapter().getItemCount() > 3 && bottom.getArguments().getInt("refresh_command") == 2, 8000));
        app.runUntil(() -> false, 1000);
        View author = list.findViewHolderForAdapterPosition(0).itemView;
        app.tap(labelled(author, "关注"));
        assertTrue(app.runUntil(() -> app.server.holds("follow", 1004, 1001) && find(intro, MultiUserRecommendView.class) != null
                && AppRunner.texts(find(intro, MultiUserRecommendView.class)).contains("老周做饭"), 3000));
        app.runUntil(() -> false, 500);
        AppRunner.screenshot(root, "intro_recommended_users");
        View card = list.findViewHolderForAdapterPosition(1).itemView;
        int[] at = new int[2], next = new int[2];
        card.findViewById(R.id.multi_user_recommend_view).getLocationOnScreen(at);
        assertTrue(at[0] == 0 && card.findViewById(R.id.multi_user_recommend_view).getWidth() == 1080);
        // the video's header and what plays next come right under it, on the screen
        labelledStart(intro, "接下来播放").getLocationOnScreen(next);
        assertTrue(labelledStart(intro, "清晨的洱海") != null && next[1] < 1920 && card.getHeight() < 1920 / 2);
        app.tap(labelled(card, "关注"));
        assertTrue(app.runUntil(() -> app.server.holds("follow", 1004, 1002), 3000));
        // unfollowed through the followed mark, the card goes; followed again, it comes back and its close button takes it off
        app.tap(author.findViewById(R.id.iv_image_follow_btn));
        app.tap(labelled(AppRunner.latestDialog().getWindow().getDecorView(), "确定"));
        assertTrue(app.runUntil(() -> !app.server.holds("follow", 1004, 1001) && find(intro, MultiUserRecommendView.class) == null, 3000));
        AppRunner.screenshot(root, "intro_unfollowed");
        app.tap(labelled(author, "关注"));
        assertTrue(app.runUntil(() -> find(intro, MultiUserRecommendView.class) != null, 3000));
        app.tap(find(intro, MultiUserRecommendView.class).findViewById(R.id.iv_close));
        assertTrue(app.runUntil(() -> find(intro, MultiUserRecommendView.class) == null, 3000));
        AppRunner.screenshot(root, "intro_recommended_users_closed");
    }

    /** Drags the intro list up until it is at its end and a drag loaded nothing more (at most eight drags); the recommended cards' titles, sorted. */
    private List<String> introToItsEnd(RecyclerView list) {
        java.util.Map<Integer, String> titles = new java.util.TreeMap<>();
        for (int drags = 0, count = -1; drags <= 8; drags++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.intro_item_title_text);
                if (title != null) titles.put(list.getChildAdapterPosition(list.getChildAt(i)), title.getText().toString());
            }
            if (count == list.getAdapter().getItemCount() && !list.canScrollVertically(1)) break;
            count = list.getAdapter().getItemCount();
            app.drag(list, true);
            app.runUntil(() -> false, 1000);
        }
        List<String> sorted = new java.util.ArrayList<>(titles.values());
        java.util.Collections.sort(sorted);
        return sorted;
    }

    @Test
    public void debugOverlayShowsThePlaybackWhenItsSwitchIsOn() throws Exception {
        MainTabActivity main = main();
        com.weibo.planetvideo.framework.abtest.ABFacade.setEnabled("player_debug_message_enable", true);
        try {
            View root = open(main, "1001");
            TextView debug = labelledStart(root, "类型：");
                // The player's own overlay: the stream type and the quality playing.
            assertTrue(debug != null && debug.getText().toString().contains("清晰度：") && debug.getText().toString().contains("720P"));
        } finally {
            com.weibo.planetvideo.framework.abtest.ABFacade.setEnabled("player_debug_message_enable", false);
        }
    }

    static TextView labelledStart(View v, String prefix) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = labelledStart(((ViewGroup) v).getChildAt(i), prefix);
            if (f != null) return f;
        }
        return null;
    }

    static FeedPlayerView feed(View v) {
        if (v instanceof FeedPlayerView && v.isShown()) return (FeedPlayerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            FeedPlayerView r = feed(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }
}
