package com.weibo.planetvideo.discover;

import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.mine.SignedInTestBase;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Discover tab, channels, playlists, search, ranking and profiles, from the main tabs and wbplanet routes. */
public class DiscoverTest extends SignedInTestBase {

    private View root() {
        return main.getWindow().getDecorView();
    }

    /** Runs until the screen shows all the texts. */
    private boolean shows(String... texts) {
        return app.runUntil(() -> {
            View r = root();
            r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            r.layout(0, 0, 1080, 1920);
            List<String> shown = AppRunner.texts(r);
            return List.of(texts).stream().allMatch(t -> shown.stream().anyMatch(x -> x.contains(t)));
        }, 10000);
    }

    private void route(String uri) {
        Router.getInstance().build(Uri.parse(uri)).navigate((StatisticsContext) main);
        app.runUntil(() -> false, 300);
    }

    private void click(String text) {
        View view = find(root(), text);
        assertTrue("no view shows " + text, view != null);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        app.runUntil(() -> false, 300);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void check(String name, String... texts) throws Exception {
        boolean ok = shows(texts);
        AppRunner.screenshot(root(), name);
        System.out.println(name + ": " + AppRunner.texts(root()));
        assertTrue(name, ok);
    }

    @Test
    public void discoverTabOpensCategory() throws Exception {
        main.selectTab(1);
        check("discover", "旅行", "美食");
        click("旅行");
        check("category", "去远方看看", "清晨的洱海", "雨后的苍山");
    }

    @Test
    public void channelsListDetailSubscribeAndManage() throws Exception {
        login("13800000001");
        route("wbplanet://channel/allchannels");
        check("allchannels", "精选", "全部");
        route("wbplanet://channel/channel_detail?channel_id=502");
        check("channel_detail", "美食", "十分钟番茄炒蛋");
        click(main.getString(R.string.subscribe));
        check("subscribed", main.getString(R.string.subscribed));
        route("wbplanet://channel/channel_management");
        check("channel_management", "美食", "管理");
        click("管理");
        click("取消订阅");
        check("unsubscribed", "美食", "撤销");
        route("wbplanet://channel/channel_management");
        check("channel_management_again", "管理", "没有更多了");
        assertTrue(AppRunner.texts(root()).toString(), !AppRunner.texts(root()).contains("美食"));
    }

    @Test
    public void playlistShowsItsVideos() throws Exception {
        route("wbplanet://playlist_detail?playlist_id=601&title=云南行");
        check("playlist", "清晨的洱海", "雨后的苍山");
    }

    @Test
    public void searchSuggestsAndShowsResults() throws Exception {
        route("wbplanet://search");
        EditText input = first(root(), EditText.class);
        assertTrue(input != null);
        input.setText("番茄");
        check("search_suggest", "十分钟番茄炒蛋");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        check("search_result", "综合", "视频", "十分钟番茄炒蛋");
        PageNavigator.popPage();
        app.runUntil(() -> false, 300);
        route("wbplanet://search");
        check("search_history", "搜索历史", "番茄");
    }

    @Test
    public void rankingListsAndWatchRecommend() throws Exception {
        route("wbplanet://rank/rank_list?cluster_id=0&title=排行榜");
        check("rank", "十分钟番茄炒蛋");
        route("wbplanet://rank/watch_recommend?cluster_id=501");
        check("watch_recommend", "清晨的洱海");
    }

    @Test
    public void profileShowsUserAndBlocks() throws Exception {
        route("wbplanet://profile/profile_page?uid=1002");
        check("profile", "老周做饭", "十分钟番茄炒蛋");
    }

    @Test
    public void profileTabsShowLikedAndAlbums() throws Exception {
        route("wbplanet://profile/profile_page?uid=1002");
        check("profile_videos", "老周做饭", "十分钟番茄炒蛋");
        click("赞过");
        check("profile_liked", "清晨的洱海");
        click("专辑");
        check("profile_albums", "家常菜");
    }

    @Test
    public void cardListAndSearchFeedHomeRoutes() throws Exception {
        route("wbplanet://cardlist?path=api/cardlist");
        check("cardlist", "红烧肉不放糖行不行", "十分钟番茄炒蛋");
        route("wbplanet://search_feed_home");
        check("search_feed_home", "十分钟番茄炒蛋");
    }

    @Test
    public void unknownProfileAndChannelShowErrors() throws Exception {
        // A refused user or channel leaves the page without tabs, and the app keeps running.
        route("wbplanet://profile/profile_page?uid=9999");
        app.runUntil(() -> false, 1500);
        assertTrue(AppRunner.texts(root()).toString(), !AppRunner.texts(root()).contains("赞过"));
        route("wbplanet://channel/channel_detail?channel_id=599");
        app.runUntil(() -> false, 1500);
        assertTrue(AppRunner.texts(root()).toString(), !AppRunner.texts(root()).contains("最新"));
        route("wbplanet://channel/channel_detail?channel_id=501");
        check("channel_after_unknown", "旅行", "清晨的洱海");
    }

    @Test
    public void profileBlockAndFansList() throws Exception {
        login("13800000001");
        route("wbplanet://profile/profile_page?uid=1002");
        check("profile_signed_in", "老周做饭");
        root().findViewById(R.id.fans_wrapper).performClick();
        check("fans", "山间小鹿");
        PageNavigator.popPage();
        app.runUntil(() -> false, 500);
        root().findViewById(R.id.more_btn).performClick();
        app.runUntil(() -> false, 300);
        clickIn(AppRunner.latestDialog().getWindow().getDecorView(), "加入黑名单");
        clickIn(AppRunner.latestDialog().getWindow().getDecorView(), "确认拉黑");
        assertTrue(app.runUntil(() -> "已将对方加入黑名单".equals(ShadowToast.getTextOfLatestToast()), 5000));
        root().findViewById(R.id.more_btn).performClick();
        app.runUntil(() -> false, 300);
        assertTrue(AppRunner.texts(AppRunner.latestDialog().getWindow().getDecorView()).contains("移除黑名单"));
        AppRunner.latestDialog().dismiss();
    }

    private void clickIn(View dialogRoot, String text) {
        View view = find(dialogRoot, text);
        assertTrue("no view shows " + text + " in " + AppRunner.texts(dialogRoot), view != null);
        view.performClick();
        app.runUntil(() -> false, 300);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
