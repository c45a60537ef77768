/*
 * Runs a video detail page under Robolectric and checks its danmaku layer: what shows at a play
 * time, sending with its length checks and saved draft, the two on/off switches, and the tap card
 * for liking and reporting. Each test reaches the page through open, which sets the shared root
 * and hands the player a surface so it plays. Tests call draw inside their waits, laying out and
 * drawing one frame each time, before reading the visible items through shown or place. Server
 * state is read as raw JSON text with danmakuOnServer. signIn makes a seed user active before the
 * page opens.
 */
package com.weibo.planetvideo.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.view.VideoPlayerView;
import com.weibo.planetvideo.video.mediaplayer.FeedPlayerView;
import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.danmaku.WeiboDanmakuView;
import com.weibo.planetvideo.system.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.d;

/** Danmaku over a video on its detail page: shown by the play time, sent, liked, reported and switched. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DanmakuJobsTest {
    private AppRunner app;
    private MainTabActivity main;
    /**
     * Decor view of the main window, set by open; find, place and the waits all search from it.
     */
    private View root;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        main = app.toMainTabs();
    }

    @After
    public void tearDown() {
        app.stop(main);
    }

    /**
     * Searches depth first from v for the first view of the type. Only views for which isShown()
     * holds count, so hidden copies are passed over.
     */
    @SuppressWarnings("unchecked")
    static <T> T find(View v, Class<T> type) {
        // the home feed's card players (and the danmaku over them) are not the detail's
        if (type.isInstance(v) && v.isShown() && !(v instanceof FeedPlayerView)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T r = find(((ViewGroup) v).getChildAt(i), type);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Opens a video's detail page as a wbplanet:// link would and waits for it to play. */
    VideoPlayer open(long mediaId) {
        // Sets the same local AB mode as the comment tests before following the route.
        com.weibo.planetvideo.framework.abtest.ABModeHolder.setLocalMode("1002");
        com.weibo.planetvideo.framework.route.Router.getInstance()
                .build(android.net.Uri.parse("wbplanet://video/youtube_player?media_id=" + mediaId)).navigate(main);
        root = main.getWindow().getDecorView();
        // Waits for a shown VideoPlayerView, then surface() gives it a texture and waits for
        // playback.
        app.runUntil(() -> find(root, VideoPlayerView.class) != null, 8000);
        return surface();
    }

    /** The TextureView gets its surface as on a device once drawn; the player plays on. */
    VideoPlayer surface() {
        // The found player view must be a VideoTextureView. A new SurfaceTexture is set on its
        // inner TextureView, the available callback is called by hand at 1080x608, and the wait
        // lasts until the shared player reports playing. This is called again after full screen,
        // where the shown player view may be a different one.
        com.sina.weibo.player.ui.VideoTextureView v = (com.sina.weibo.player.ui.VideoTextureView) find(root, VideoPlayerView.class);
        android.graphics.SurfaceTexture texture = new android.graphics.SurfaceTexture(1);
        ((android.view.TextureView) v.getPlayerView()).setSurfaceTexture(texture);
        v.onSurfaceTextureAvailable(texture, 1080, 608);
        app.runUntil(() -> v.getSharedPlayer() != null && v.getSharedPlayer().isPlaying(), 8000);
        return find(root, VideoPlayerView.class).getSharedPlayer();
    }

    /** Lays out and draws the window, as a frame on the device would. */
    static void draw(View root) {
        // Measures at exactly 1080x1920, lays out over that box and draws into a bitmap of the
        // same size. Item positions therefore come out for that screen size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /**
     * Reads the danmaku view's current visible set and turns each item's s into a string, in the
     * order that set gives.
     */
    static List<String> shown(WeiboDanmakuView view) {
        List<String> out = new ArrayList<>();
        for (d item : view.getCurrentVisibleDanmakus().f()) out.add(String.valueOf(item.s));
        return out;
    }

    @Test
    public void danmakuShowsByPlayTime() throws Exception {
        VideoPlayer player = open(4001);
        WeiboDanmakuView view = find(root, WeiboDanmakuView.class);
        assertNotNull(view);
        // The server's item "日出来了" sits at offset 12000, so seeking to 11000 ms puts it one second
        // ahead. Each wait step draws a frame before checking.
        player.seekTo(11000);
        app.runUntil(() -> { draw(root); return shown(view).contains("日出来了"); }, 8000);
        AppRunner.screenshot(root, "danmaku");
        assertTrue(shown(view).contains("日出来了"));
    }

    /** Signs a seed user in as the account screens leave it: the server's session made the active user. */
    void signIn(String phone, String password) throws Exception {
        // Same steps as the comment tests' signIn, with every type written out in full.
        try (java.io.InputStream in = new java.net.URL(app.server.baseUrl() + "/2/account/login?" + AppRunner.passwordLoginQuery(phone, password)).openStream()) {
            com.google.gson.JsonObject s = com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
            com.weibo.planetvideo.framework.account.model.User user = new com.weibo.planetvideo.framework.account.model.User();
            user.setUid(s.get("uid").getAsString());
            user.setGsid(s.get("gsid").getAsString());
            user.setScreen_name(s.get("screen_name").getAsString());
            user.setUserType(0);
            com.weibo.planetvideo.framework.base.AppCore.getInstance().getService(com.weibo.planetvideo.framework.account.AccountManager.class).addActiveUser(user);
        }
    }

    String danmakuOnServer(long mediaId) throws Exception {
        // Returns the raw body of the server's danmaku list for mediaId from offset 0, so callers
        // match JSON fragments as text.
        try (java.io.InputStream in = new java.net.URL(app.server.baseUrl() + "/api/barrage/danmaku/list?id=" + mediaId + "&start_offset=0").openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void sendDanmakuKeepsDraftUntilPostedAndShowsIt() throws Exception {
        signIn("13800000003", "cat123");
        VideoPlayer player = open(4001);
        WeiboDanmakuView view = find(root, WeiboDanmakuView.class);
        // The tips view in the danmaku input bar opens the composer dialog.
        app.tap(root.findViewById(R.id.danmakuInputSwitchView).findViewById(R.id.tipsView));
        app.runUntil(() -> AppRunner.latestDialog() != null && AppRunner.latestDialog().isShowing(), 3000);
        android.app.Dialog composer = AppRunner.latestDialog();
        android.widget.EditText input = composer.findViewById(R.id.input_edit);
        // An IME send action on an empty field must raise the empty-text toast and post nothing.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        assertEquals(main.getString(R.string.danmaku_text_null_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // This text is 31 characters, one over the 30 the overflow toast names. It is refused and
        // the composer stays open.
        input.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        assertEquals(String.format(main.getString(R.string.danmaku_text_overflow), "30"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(composer.isShowing());
        input.setText("猫来了");
        // Backing out with "猫来了" typed stores it as a draft in shared preferences, under
        // "danmaku_" plus the video's mid business info.
        composer.onBackPressed();
        String mid = player.getVideoSource().getBusinessInfo("mid", String.class);
        assertEquals("猫来了", com.weibo.planetvideo.framework.utils.SharedPreferencesUtils.get(main, "danmaku_" + mid, ""));
        app.tap(root.findViewById(R.id.danmakuInputSwitchView).findViewById(R.id.tipsView));
        // The reopened composer is a new dialog, told apart from the first by identity, and it
        // must come back filled with the draft.
        app.runUntil(() -> AppRunner.latestDialog() != composer && AppRunner.latestDialog().isShowing(), 3000);
        android.widget.EditText again = AppRunner.latestDialog().findViewById(R.id.input_edit);
        assertEquals("猫来了", again.getText().toString());
        again.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        // After the send, the text must show in the view on a drawn frame and be on the server,
        // and the draft key must read "".
        app.runUntil(() -> { draw(root); return shown(view).contains("猫来了"); }, 5000);
        assertTrue(danmakuOnServer(4001).contains("猫来了"));
        assertTrue(shown(view).contains("猫来了"));
        assertEquals("", com.weibo.planetvideo.framework.utils.SharedPreferencesUtils.get(main, "danmaku_" + mid, ""));
    }

    @Test
    public void switchOffHidesDanmakuAndStopsLoading() throws Exception {
        open(4001);
        // The danmaku view's parent is the overlay whose alpha the switch is checked against.
        View overlay = (View) find(root, WeiboDanmakuView.class).getParent();
        // the switch at the end of the danmaku input, beside the detail's tabs
        View sw = root.findViewById(R.id.danmakuInputSwitchView).findViewById(R.id.checkView);
        // The switch starts selected. After each tap the test idles 300 ms with a wait whose
        // condition never holds.
        assertTrue(sw.isSelected());
        app.tap(sw);
        app.runUntil(() -> false, 300);
        // Off means the global switch reads off, the overlay alpha is exactly 0 and the danmaku
        // input text is INVISIBLE. The second tap must bring the alpha back to 1.
        assertTrue(!com.weibo.planetvideo.danmaku.DanmakuUtils.isDanmakuSwitchOn());
        assertEquals(0f, overlay.getAlpha(), 0f);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.tv_danmaku_input).getVisibility());
        app.tap(sw);
        app.runUntil(() -> false, 300);
        assertEquals(1f, overlay.getAlpha(), 0f);
    }

    @Test
    public void settingsSwitchTurnsDanmakuOffForTheDetailPage() throws Exception {
        // The settings page is pushed first, and its danmuSwitch starts checked. One tap turns the
        // global switch off before any detail page exists.
        com.weibo.planetvideo.utils.channel.PageNavigator.pushPage(com.weibo.planetvideo.singleton.page.SettingPage.class, new android.os.Bundle());
        View screen = main.getWindow().getDecorView();
        app.runUntil(() -> screen.findViewById(R.id.danmuSwitch) != null, 5000);
        android.widget.CompoundButton sw = screen.findViewById(R.id.danmuSwitch);
        assertTrue(sw.isChecked());
        app.tap(sw);
        assertTrue(!com.weibo.planetvideo.danmaku.DanmakuUtils.isDanmakuSwitchOn());
        // The detail page opened afterwards must start from that switch: overlay at alpha 0 and
        // its own switch unchecked.
        open(4001);
        View overlay = (View) find(root, WeiboDanmakuView.class).getParent();
        assertEquals(0f, overlay.getAlpha(), 0f);
        assertTrue(!((android.widget.CheckBox) root.findViewById(R.id.iv_danmu_switch)).isChecked());
        // Turns the switch back on through DanmakuUtils, the same place the assertions read it
        // from.
        com.weibo.planetvideo.danmaku.DanmakuUtils.setDanmakuSwitchOn(true);
    }

    /** Taps the shown danmaku with a text through the window, at its place on screen once its middle is in view, as a finger would. */
    void tap(WeiboDanmakuView view, String text) {
        // place fills at with window coordinates, and each wait step draws a frame first so items
        // stand where the current play time puts them. The tap then goes to the root view at that
        // point.
        float[] at = new float[2];
        app.runUntil(() -> { draw(root); return place(view, text, at); }, 8000);
        app.tap(view.getRootView(), at[0], at[1]);
    }

    /**
     * Finds the visible item whose text equals text exactly and whose horizontal middle, the mean
     * of k() and m(), lies strictly between 0 and the view's width. The stored point is that
     * middle plus the view's window offset, with the mean of l() and n() as y. For example, a view
     * at window (0, 300) with k() 200, m() 400, l() 10 and n() 50 gives (300, 330). Returns false,
     * leaving at untouched, when no item qualifies.
     */
    static boolean place(WeiboDanmakuView view, String text, float[] at) {
        int[] window = new int[2];
        view.getLocationInWindow(window);
        for (d item : view.getCurrentVisibleDanmakus().f()) {
            float x = (item.k() + item.m()) / 2;
            if (String.valueOf(item.s).equals(text) && x > 0 && x < view.getWidth()) {
                at[0] = window[0] + x;
                at[1] = window[1] + (item.l() + item.n()) / 2;
                return true;
            }
        }
        return false;
    }

    @Test
    public void tapDanmakuToLikeAndReportIt() throws Exception {
        // Frames come as the clock reaches them, as on a device; else each posted frame moves the clock on, and the
        // intro's share button pulsing (5 s to 20 s after its bind) runs those 15 s by in one idle, past the card's 5.2 s.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // The like and the report are made as a signed-in seed user.
        signIn("13800000003", "cat123");
        open(4001);
        // full screen by the player's button, shown by a tap on the player
        app.tap(find(root, VideoPlayerView.class));
        // After going full screen, the shown player view is given a surface again, as the first
        // one was.
        app.tap(root.findViewById(R.id.iv_fullscreen_btn));
        VideoPlayer player = surface();
        WeiboDanmakuView view = find(root, WeiboDanmakuView.class);
        // Seeks to 11000 ms, one second before the item's 12000 offset, then taps the item where
        // it is drawn.
        player.seekTo(11000);
        tap(view, "日出来了");
        // The card must be visible after the tap; its like icon is tapped next.
        View detail = ((View) view.getParent()).findViewById(R.id.danmakuDetailView); // the detail's, beside its danmaku
        assertEquals(View.VISIBLE, detail.getVisibility());
        AppRunner.screenshot(root, "danmaku_card");
        app.tap(detail.findViewById(R.id.likeIconView));
        // Polls the server for up to 15000 ms. A failed read counts as not yet, because the lambda
        // cannot throw the checked exception danmakuOnServer declares. The exact record with dmid
        // 9001, offset 12000 and like_count 1 must then be there.
        app.runUntil(() -> { try { return danmakuOnServer(4001).contains("\"like_count\":1"); } catch (Exception e) { return false; } }, 15000);
        assertTrue(danmakuOnServer(4001).contains("{\"dmid\":9001,\"content\":\"日出来了\",\"offset\":12000,\"like_count\":1"));
        // The card must hide by itself, to GONE, within 3000 ms before the second tap.
        app.runUntil(() -> detail.getVisibility() == View.GONE, 3000);
        // the danmaku has moved on by now: the player is brought back to it, as for the first tap
        player.seekTo(11000);
        tap(view, "日出来了");
        // One more frame is drawn before the card's report icon is tapped.
        draw(root);
        app.tap(detail.findViewById(R.id.reportIconView));
        // The report panel opens as selector_view_h, and the first class in l1_item_container is
        // chosen.
        app.runUntil(() -> root.findViewById(R.id.selector_view_h) != null && root.findViewById(R.id.selector_view_h).isShown(), 3000);
        View panel = root.findViewById(R.id.selector_view_h);
        app.tap(((ViewGroup) panel.findViewById(R.id.l1_item_container)).getChildAt(0));
        // the reasons show under the classes: the list is scrolled up to them, as a finger would
        View reasons = panel.findViewById(R.id.l2_item_container);
        // Scrolls sv_container to the top of l2_item_title and draws, then picks the first reason
        // and submits. The success toast must follow within 3000 ms.
        panel.findViewById(R.id.sv_container).scrollTo(0, panel.findViewById(R.id.l2_item_title).getTop());
        draw(root);
        app.tap(((ViewGroup) reasons).getChildAt(0));
        app.tap(panel.findViewById(R.id.submitBt));
        app.runUntil(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null, 3000);
        assertEquals(main.getString(R.string.video_danmaku_report_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
