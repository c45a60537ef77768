package com.weibo.planetvideo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.screencast.ScreenCastManager;
import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.system.MainTabActivity;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Casting a playing video to the stand-in TV from the player's TV button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCastTest {
    private AppRunner app;
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
        // A fresh process for the next test: the network state NetUtils keeps from its first
        // reading, and the casting manager with the TVs its core found.
        java.lang.reflect.Field read = com.weibo.planetvideo.framework.utils.NetUtils.class.getDeclaredField("initialized");
        read.setAccessible(true);
        read.set(null, false);
        java.lang.reflect.Field manager = ScreenCastManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** On Wi-Fi, the player's TV button and the stand-in TV picked from the panel: returns the TV, connected. */
    private LelinkServiceInfo cast(View root) {
        wifi();
        // The player's controls show on a tap; the TV button is among them.
        app.tap(player(root));
        app.tap(root.findViewById(R.id.iv_tv_btn));
        Dialog dialog = AppRunner.latestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView devices = dialog.findViewById(R.id.device_list);
        assertTrue(app.runUntil(() -> devices.getChildCount() > 0, 5000));
        assertTrue(AppRunner.texts(devices).contains("Stand-in TV"));
        app.tap(devices.getChildAt(0));
        app.runUntil(() -> false, 1500);
        assertFalse(dialog.isShowing());
        LelinkServiceInfo tv = ScreenCastManager.getInstance().getCurrentDevice();
        app.runUntil(tv::isConnect, 5000);
        assertEquals("Stand-in TV", tv.getName());
        assertTrue(tv.isConnect());
        return tv;
    }

    /** The phone and the TV share a Wi-Fi network. */
    private void wifi() {
        AppRunner.wifi();
    }

    /** A field of the stand-in TV's state (what the TV plays, its volume). */
    private static Object tvState(String name) {
        try {
            java.lang.reflect.Field f = com.hpplay.sdk.source.api.LelinkSourceSDK.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(com.hpplay.sdk.source.api.LelinkSourceSDK.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void castsToTheTvPausesAndDisconnects() throws Exception {
        View root = openVideo();
        LelinkServiceInfo tv = cast(root);
        AppRunner.screenshot(root, "screencast");
        assertTrue(AppRunner.texts(root).toString(), AppRunner.texts(root).contains("Stand-in TV"));
        VideoPlayer player = player(root).getSharedPlayer();
        assertTrue(app.runUntil(player::isPlaying, 3000));

        app.tap(root.findViewById(R.id.screencast_play_pause_btn));
        assertTrue(app.runUntil(player::isPaused, 3000));

        app.tap(root.findViewById(R.id.quit_connect));
        assertTrue(app.runUntil(() -> !tv.isConnect(), 5000));
    }

    /** The video's page closed while it casts: its cast panel no longer listens to the network or holds the cast. */
    @Test
    public void closingTheVideoWhileCastingLetsGoOfTheCast() throws Exception {
        View root = openVideo();
        cast(root);
        main.onBackPressed();
        assertTrue(app.runUntil(() -> player(root) == null, 3000));
        assertTrue(Shadows.shadowOf(main.getApplication()).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver.getClass()
                .getName().startsWith(com.weibo.planetvideo.video.screencast.ScreenCastConnectInfoController.class.getName())));
        assertFalse(ScreenCastManager.getInstance().isBound());
    }

    /** The cast panel's play/pause button shows what a tap will do, as the player's own button does. */
    @Test
    public void castPlayPauseButtonShowsItsNextAction() throws Exception {
        View root = openVideo();
        cast(root);
        assertTrue(app.runUntil(() -> player(root).getSharedPlayer() != null && player(root).getSharedPlayer().isPrepared(), 3000));
        VideoPlayer player = player(root).getSharedPlayer();
        android.widget.ImageView button = root.findViewById(R.id.screencast_play_pause_btn);
        assertEquals(R.drawable.video_icon_bar_pause, Shadows.shadowOf(button.getDrawable()).getCreatedFromResId());
        app.tap(button);
        assertTrue(app.runUntil(player::isPaused, 3000));
        assertEquals(R.drawable.video_icon_bar_play, Shadows.shadowOf(button.getDrawable()).getCreatedFromResId());
        // A tap on the middle of the cast panel's seek bar seeks the TV to the middle of the 62.5 s video.
        app.tap(root.findViewById(R.id.screencast_player_controller).findViewById(R.id.seekbar));
        assertTrue(app.runUntil(() -> Math.abs((Long) tvState("positionSec") - 31) <= 1, 3000));
    }

    /** Video 4001's page, playing. */
    private View openVideo() throws Exception {
        main = com.weibo.planetvideo.media.GalleryTest.main(app);
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        com.weibo.planetvideo.framework.abtest.ABModeHolder.setLocalMode("1002");
        com.weibo.planetvideo.framework.route.Router.getInstance()
                .build(android.net.Uri.parse("wbplanet://video/youtube_player?media_id=4001")).navigate(main);
        View root = main.getWindow().getDecorView();
        app.runUntil(() -> player(root) != null, 8000);
        VideoDetailTest.surface(player(root));
        app.runUntil(() -> player(root).getSharedPlayer() != null
                && player(root).getSharedPlayer().isPlaying(), 8000);

        return root;
    }

    /** The network's change reaches the cast: off Wi-Fi it is marked lost, back on Wi-Fi the same TV plays again. */
    @Test
    public void losingWifiMarksTheCastLost() throws Exception {
        View root = openVideo();
        LelinkServiceInfo tv = cast(root);
        android.widget.TextView status = root.findViewById(R.id.connect_status);
        android.net.ConnectivityManager cm = main.getSystemService(android.net.ConnectivityManager.class);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(app.runUntil(() -> main.getString(R.string.searched_mobile).equals(status.getText().toString()), 3000));
        wifi();
        main.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        VideoPlayer player = player(root).getSharedPlayer();
        assertTrue(app.runUntil(() -> main.getString(R.string.screencasting).equals(status.getText().toString()), 5000));
        assertTrue(tv.isConnect() && player.isPlaying() && (Boolean) tvState("playing"));
        assertEquals(tv, ScreenCastManager.getInstance().getCurrentDevice());
    }

    /** Off Wi-Fi no TV is found; on Wi-Fi the panel's refresh searches again and finds it; its back closes the panel. */
    @Test
    public void browsingOffWifiFindsNoTv() throws Exception {
        View root = openVideo();
        app.tap(player(root));
        app.tap(root.findViewById(R.id.iv_tv_btn));
        Dialog dialog = AppRunner.latestDialog();
        RecyclerView devices = dialog.findViewById(R.id.device_list);
        app.runUntil(() -> false, 1000);
        assertEquals(0, devices.getAdapter().getItemCount());
        assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.searched_mobile)));

        wifi();
        app.tap(dialog.findViewById(R.id.refresh_device_view));
        assertTrue(app.runUntil(() -> devices.getChildCount() > 0, 5000));
        View panel = dialog.getWindow().getDecorView();
        assertTrue(AppRunner.texts(panel).toString(), AppRunner.texts(panel).contains("Stand-in TV"));
        assertTrue(AppRunner.texts(panel).toString().contains(main.getString(R.string.searched_wifi_no_device_detail)));
        assertFalse(AppRunner.texts(panel).contains(main.getString(R.string.searched_mobile)));
        AppRunner.screenshot(panel, "screencast_panel");
        app.tap(dialog.findViewById(R.id.back_btn));
        assertFalse(dialog.isShowing());
    }

    /** The panel's 帮助 opens the help page by a tap, back returns to the video; so does the connected panel's, back returning to it. */
    @Test
    public void helpOpensTheHelpPageAndBackReturns() throws Exception {
        View root = openVideo();
        wifi();
        app.tap(player(root));
        app.tap(root.findViewById(R.id.iv_tv_btn));
        Dialog dialog = AppRunner.latestDialog();
        app.tap(dialog.findViewById(R.id.title_help));
        assertTrue(app.runUntil(() -> help() != null, 3000));
        assertFalse(dialog.isShowing());
        AppRunner.screenshot(root, "screencast_help");
        main.onBackPressed();
        assertTrue(app.runUntil(() -> help() == null && player(root) != null && player(root).isShown(), 3000));

        // Seconds later, as a person goes on: the panel again, the TV picked, and its 帮助.
        app.runUntil(() -> false, 2000);
        cast(root);
        View connected = root.findViewById(R.id.screencast_help);
        app.tap(connected);
        assertTrue(app.runUntil(() -> help() != null, 3000));
        main.onBackPressed();
        assertTrue(app.runUntil(() -> help() == null && connected.isShown(), 3000));
        AppRunner.screenshot(root, "screencast_help_back");
    }

    /** The help page on top, if it is. */
    private androidx.fragment.app.Fragment help() {
        androidx.fragment.app.Fragment top = com.weibo.planetvideo.fragment.FragmentHelper.getTopFragment(main);
        return top instanceof com.weibo.planetvideo.browser.BrowserFragment
                && top.getArguments().getString("url").contains("lebo.html") ? top : null;
    }

    private static YoutubePlayerView player(View root) {
        return VideoDetailTest.find(root, YoutubePlayerView.class);
    }

    /** While casting: another quality plays on the TV, the volume keys reach it, and "change device" keeps the TV already in use. */
    @Test
    public void castingSwitchesQualityVolumeAndDevice() throws Exception {
        View root = openVideo();
        LelinkServiceInfo tv = cast(root);
        VideoPlayer player = player(root).getSharedPlayer();
        assertTrue(app.runUntil(() -> player.isPlaying() && tvState("url") != null, 5000));
        String before = (String) tvState("url");

        app.tap(root.findViewById(R.id.definition));
        Dialog qualities = AppRunner.latestDialog();
        RecyclerView list = qualities.findViewById(R.id.select_list);
        assertTrue(app.runUntil(() -> list.getChildCount() > 1, 3000));
        View other = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            com.weibo.planetvideo.video.definition.QualityItem q = (com.weibo.planetvideo.video.definition.QualityItem) list.getChildAt(i).getTag();
            if (q.track != null && !before.contains(Uri.parse(q.track.videoUrl).getPath())) other = list.getChildAt(i);
        }
        assertNotNull(other);
        String wanted = Uri.parse(((com.weibo.planetvideo.video.definition.QualityItem) other.getTag()).track.videoUrl).getPath();
        app.tap(other);
        assertTrue(app.runUntil(() -> String.valueOf(tvState("url")).contains(wanted) && player.isPlaying(), 8000));

        int volume = (Integer) tvState("volume");
        main.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(app.runUntil(() -> (Integer) tvState("volume") == volume + 10, 3000));

        android.widget.TextView status = root.findViewById(R.id.connect_status);
        assertEquals(main.getString(R.string.screencasting), status.getText().toString());
        // "Change device" offers the TVs again; picking the one in use changes nothing.
        app.tap(root.findViewById(R.id.change_device));
        RecyclerView devices = AppRunner.latestDialog().findViewById(R.id.device_list);
        assertTrue(app.runUntil(() -> devices.getChildCount() > 0, 5000));
        app.tap(devices.getChildAt(0));
        app.runUntil(() -> false, 1500);
        assertEquals(tv, ScreenCastManager.getInstance().getCurrentDevice());
        assertTrue(tv.isConnect() && player.isPlaying());
        assertEquals(main.getString(R.string.screencasting), status.getText().toString());
        app.tap(root.findViewById(R.id.quit_connect));
        assertTrue(app.runUntil(() -> !tv.isConnect(), 5000));
    }
}
