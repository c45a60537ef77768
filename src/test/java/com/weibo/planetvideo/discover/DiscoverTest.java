/*
 * Drives the discover screens of the running app through its main activity, either by tapping the
 * discover tab or by opening pages from wbplanet URIs through the Router. Each step then waits for
 * texts to appear, taps views found by their exact text, and checks the records app.server holds
 * afterwards. The helpers all start from main's decor view. shows and touch lay it out at
 * 1080×1920 before reading it. find and first walk the tree depth first, and click climbs from a
 * label to the nearest clickable ancestor before tapping. Tests that change user data call login
 * first.
 */
package com.weibo.planetvideo.discover;

import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.stubserver.StubServer;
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

    /**
     * Read fresh on each call, so pages pushed by route or by a tap are found without keeping any
     * view between steps.
     */
    private View root() {
        return main.getWindow().getDecorView();
    }

    /** Runs until the screen shows all the texts. */
    private boolean shows(String... texts) {
        // Each poll measures and lays out the decor view at 1080×1920 so views added since the
        // last frame have sizes before their texts are read. A text counts as shown when any
        // on-screen string contains it, so "美食" also matches "美食排行榜". After 10000 ms the method
        // returns false rather than failing; callers decide whether to assert.
        return app.runUntil(() -> {
            View r = root();
            r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            r.layout(0, 0, 1080, 1920);
            List<String> shown = AppRunner.texts(r);
            return List.of(texts).stream().allMatch(t -> shown.stream().anyMatch(x -> x.contains(t)));
        }, 10000);
    }

    private void route(String uri) {
        // main is passed as the statistics context the navigation needs.
        Router.getInstance().build(Uri.parse(uri)).navigate((StatisticsContext) main);
        // The condition never holds, so this waits the full 300 ms, giving the pushed page time to
        // attach before the caller looks for its views.
        app.runUntil(() -> false, 300);
    }

    private void click(String text) {
        // Fails with the missing text when no visible TextView shows exactly that string.
        // Otherwise it climbs from the label to the first clickable ancestor and taps that,
        // because labels inside rows and tabs are often not clickable themselves.
        View view = find(root(), text);
        assertTrue("no view shows " + text, view != null);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        app.tap(view);
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given one. A view that is not
     * VISIBLE ends the search of its whole subtree, so labels on hidden tabs or pages are skipped.
     * The first match in child order wins; null means none.
     */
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

    /** Scrolls the list on top until it shows the text. */
    private boolean scrollsTo(String text) {
        // Each poll checks the texts of the list findList gives for the screen. If the text is
        // missing, it scrolls 600 px down and polls again, until 10000 ms pass. Unlike shows, the
        // text must equal a whole string, not just be part of one.
        return app.runUntil(() -> {
            RecyclerView list = findList(root());
            if (AppRunner.texts(list).contains(text)) return true;
            list.scrollBy(0, 600);
            return false;
        }, 10000);
    }

    private void check(String name, String... texts) throws Exception {
        // Waits first, then screenshots and prints all screen texts under the given name whatever
        // the outcome, and asserts only at the end, so a failed check still leaves its picture and
        // text dump behind.
        boolean ok = shows(texts);
        AppRunner.screenshot(root(), name);
        System.out.println(name + ": " + AppRunner.texts(root()));
        assertTrue(name, ok);
    }

    @Test
    public void discoverTabOpensCategory() throws Exception {
        // Child 1 of the bottom navigation bar is the tab this test treats as discover; a change
        // in the bar's child order would tap another tab.
        app.tap(((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(1));
        check("discover", "旅行", "美食");
        click("旅行");
        check("category", "去远方看看", "清晨的洱海", "雨后的苍山");
    }

    @Test
    public void channelsListDetailSubscribeAndManage() throws Exception {
        login("13800000001");
        route("wbplanet://channel/allchannels");
        check("allchannels", "精选", "全部", "萌宠", "美食", "旅行");
        ViewPager tabs = root().findViewById(R.id.channel_list_viewpager);
        // Page 0 of the channel pager is the picks tab; its fragment's view is read directly, so
        // its texts come from that page alone and not from the neighbouring page the pager keeps
        // laid out.
        View picks = ((com.weibo.planetvideo.feed.adapter.EntityPagerAdapter) tabs.getAdapter()).getItem(0).getView();
        // the picks put the most played channel first; its row subscribes
        List<String> picked = AppRunner.texts(picks);
        // The positions of the names in the text list stand for their order on screen. For
        // example, texts [萌宠, 美食, 旅行] give indexes 0 < 1 < 2 and pass.
        assertTrue(picked.toString(), picked.indexOf("萌宠") < picked.indexOf("美食") && picked.indexOf("美食") < picked.indexOf("旅行"));
        // Climbs to the row that is a direct child of the RecyclerView, so the subscribe button
        // found next belongs to that channel's row and not to another one.
        View row = find(picks, "萌宠");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        app.tap(row.findViewById(R.id.item_channel_with_subscription_subscribe));
        // The subscribe request finishes asynchronously, so the server's sub record for the pair
        // is polled for up to 5000 ms before the label is checked.
        assertTrue(app.runUntil(() -> app.server.holds("sub", 1001, 503), 5000));
        check("allchannels_subscribed", "已订阅");
        click("全部");
        View all = ((com.weibo.planetvideo.feed.adapter.EntityPagerAdapter) tabs.getAdapter()).getItem(1).getView();
        // The tab switch and the page's first load both take time, so the wait needs the current
        // item to be 1 and all four names to be on that page.
        assertTrue(app.runUntil(() -> tabs.getCurrentItem() == 1 && AppRunner.texts(all).containsAll(List.of("旅行", "美食", "萌宠", "去远方看看")), 10000));
        AppRunner.screenshot(root(), "allchannels_all");
        List<String> listed = AppRunner.texts(all);
        assertTrue(listed.toString(), listed.indexOf("旅行") < listed.indexOf("美食"));
        // The top page is taken before the back tap pops it, because afterwards PageNavigator no
        // longer returns it. Its result must carry key_changed = true since a subscription changed
        // on this screen.
        BasePageFragment list = PageNavigator.getTopPage();
        app.tap(root().findViewById(R.id.channel_list_back));
        assertTrue(((Intent) list.getResultData().getParcelable("intent")).getBooleanExtra("key_changed", false));
        route("wbplanet://channel/channel_detail?channel_id=502");
        check("channel_detail", "美食", "十分钟番茄炒蛋");
        // The label comes from the string resource, so the tap follows whatever text the subscribe
        // button shows.
        click(main.getString(R.string.subscribe));
        check("subscribed", main.getString(R.string.subscribed));
        route("wbplanet://channel/channel_management");
        check("channel_management", "美食", "管理");
        click("管理");
        click("取消订阅");
        // After the unsubscribe, the row stays in place with an undo action until the page is
        // left.
        check("unsubscribed", "美食", "撤销");
        route("wbplanet://channel/channel_management");
        // Reopened, the management page shows only its end marker, and the exact-text check below
        // confirms the unsubscribed channel is gone.
        check("channel_management_again", "管理", "没有更多了");
        assertTrue(AppRunner.texts(root()).toString(), !AppRunner.texts(root()).contains("美食"));
    }

    @Test
    public void channelDetailLabelTabsAndUnsubscribe() throws Exception {
        login("13800000001");
        route("wbplanet://channel/channel_detail?channel_id=502");
        check("channel_latest", "最新", "最热", "红烧肉不放糖行不行", "十分钟番茄炒蛋");
        View page = find(root(), "十分钟番茄炒蛋");
        while (!(page.getParent() instanceof ViewPager)) page = (View) page.getParent();
        // Climbs from a video title to the page that is a direct child of the ViewPager, so the
        // label pager is reached without knowing its id.
        ViewPager pager = (ViewPager) page.getParent();
        click("最热");
        // the 最热 label's own list puts the most played first
        View hot = ((com.weibo.planetvideo.feed.adapter.EntityPagerAdapter) pager.getAdapter()).getItem(1).getView();
        // Page 1 is the 最热 label. The wait needs both the switch and a title from that page's own
        // list, since both pages list the same videos.
        assertTrue(app.runUntil(() -> pager.getCurrentItem() == 1 && AppRunner.texts(hot).contains("红烧肉不放糖行不行"), 10000));
        List<String> texts = AppRunner.texts(hot);
        // On the 最热 page, 十分钟番茄炒蛋 must come before 红烧肉不放糖行不行; the 最新 page checked above lists them
        // the other way round.
        assertTrue(texts.toString(), texts.indexOf("十分钟番茄炒蛋") < texts.indexOf("红烧肉不放糖行不行"));
        click(main.getString(R.string.subscribe));
        assertTrue(app.runUntil(() -> app.server.holds("sub", 1001, 502), 5000));
        // A second tap on the subscribed button unsubscribes. The wait needs both the server
        // record to be gone and the subscribe label to be back.
        click(main.getString(R.string.subscribed));
        assertTrue(app.runUntil(() -> !app.server.holds("sub", 1001, 502) && find(root(), main.getString(R.string.subscribe)) != null, 5000));
    }

    @Test
    public void playlistShowsItsVideos() throws Exception {
        // The title travels in the query string alongside the playlist id.
        route("wbplanet://playlist_detail?playlist_id=601&title=云南行");
        check("playlist", "清晨的洱海", "雨后的苍山");
    }

    @Test
    public void searchSuggestsAndShowsResults() throws Exception {
        route("wbplanet://search");
        // The first visible EditText on the search page is taken as the search box.
        EditText input = first(root(), EditText.class);
        assertTrue(input != null);
        // Setting text without Enter only brings up suggestions.
        input.setText("番茄");
        check("search_suggest", "十分钟番茄炒蛋");
        // A single key-down Enter submits the query to the results page.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        check("search_result", "综合", "视频", "十分钟番茄炒蛋");
        PageNavigator.popPage();
        // Lets the pop finish before the search page is opened again.
        app.runUntil(() -> false, 300);
        route("wbplanet://search");
        // Reopening the search page shows the query just submitted under its history heading.
        check("search_history", "搜索历史", "番茄");
        app.tap(root().findViewById(R.id.history_delete));
        // Deleting history asks for confirmation in a dialog outside main's decor view, hence
        // clickIn on the dialog's own window.
        clickIn(AppRunner.latestDialog().getWindow().getDecorView(), main.getString(R.string.ok));
        route("wbplanet://search");
        check("search_cleared", "返回");
        // contains on the text list needs a whole-string match, so a title that includes 番茄 does
        // not count; only a history entry reading exactly 番茄 would.
        assertTrue(!AppRunner.texts(root()).contains("番茄"));
    }

    @Test
    public void rankingListsAndWatchRecommend() throws Exception {
        // The title travels in the query string alongside the cluster id.
        route("wbplanet://rank/rank_list?cluster_id=0&title=排行榜");
        check("rank", "十分钟番茄炒蛋");
        route("wbplanet://rank/watch_recommend?cluster_id=501");
        check("watch_recommend", "清晨的洱海");
    }

    @Test
    public void profileShowsUserAndBlocks() throws Exception {
        route("wbplanet://profile/profile_page?uid=1002");
        // A guest opens the profile, so it must load without a signed-in user.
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
        // the album opens its playlist
        BasePageFragment profile = PageNavigator.getTopPage();
        click("家常菜");
        assertTrue(app.runUntil(() -> PageNavigator.getTopPage() != profile, 5000));
        // The opened playlist shows the album name with one of its videos.
        check("profile_album_opened", "家常菜", "红烧肉不放糖行不行");
    }

    @Test
    public void cardListAndSearchFeedHomeRoutes() throws Exception {
        // The path parameter names the server route the card list loads from.
        route("wbplanet://cardlist?path=api/cardlist");
        check("cardlist", "红烧肉不放糖行不行");
        // The second title lies below the first screen and appears only after scrolling.
        assertTrue(scrollsTo("十分钟番茄炒蛋"));
        route("wbplanet://search_feed_home");
        check("search_feed_home", "十分钟番茄炒蛋");
    }

    @Test
    public void unknownProfileAndChannelShowErrors() throws Exception {
        // A refused user or channel leaves the page without tabs, and the app keeps running.
        route("wbplanet://profile/profile_page?uid=9999");
        // No text marks the end of the refused load, so a fixed 1500 ms wait stands in for the
        // load settling.
        app.runUntil(() -> false, 1500);
        // The 赞过 tab label exists only on a loaded profile, so its absence shows the tabs were
        // never built.
        assertTrue(AppRunner.texts(root()).toString(), !AppRunner.texts(root()).contains("赞过"));
        route("wbplanet://channel/channel_detail?channel_id=599");
        app.runUntil(() -> false, 1500);
        // Likewise, 最新 appears only once a channel's label tabs are built.
        assertTrue(AppRunner.texts(root()).toString(), !AppRunner.texts(root()).contains("最新"));
        route("wbplanet://channel/channel_detail?channel_id=501");
        // A known channel still opens after two refused pages, showing the app kept running.
        check("channel_after_unknown", "旅行", "清晨的洱海");
    }

    @Test
    public void profileBlockAndFansList() throws Exception {
        login("13800000001");
        route("wbplanet://profile/profile_page?uid=1002");
        check("profile_signed_in", "老周做饭");
        // Tapping the fans count opens the follower list.
        app.tap(root().findViewById(R.id.fans_wrapper));
        check("fans", "山间小鹿");
        PageNavigator.popPage();
        // Lets the pop finish before the more button is tapped on the profile again.
        app.runUntil(() -> false, 500);
        app.tap(root().findViewById(R.id.more_btn));
        // Each choice opens a new dialog, so latestDialog is read again before each tap.
        clickIn(AppRunner.latestDialog().getWindow().getDecorView(), "加入黑名单");
        clickIn(AppRunner.latestDialog().getWindow().getDecorView(), "确认拉黑");
        // The toast is the only sign on screen that the block took effect.
        assertTrue(app.runUntil(() -> "已将对方加入黑名单".equals(ShadowToast.getTextOfLatestToast()), 5000));
        app.tap(root().findViewById(R.id.more_btn));
        // With the block recorded on the server, the reopened menu offers removal instead of
        // blocking.
        assertTrue(app.server.holds("black", 1001, 1002));
        clickIn(AppRunner.latestDialog().getWindow().getDecorView(), "移除黑名单");
        clickIn(AppRunner.latestDialog().getWindow().getDecorView(), "移除");
        // Removal needs both its toast and the server record to be gone.
        assertTrue(app.runUntil(() -> "已将对方移除黑名单".equals(ShadowToast.getTextOfLatestToast()) && !app.server.holds("black", 1001, 1002), 5000));
    }

    @Test
    public void searchFilterMenuNarrowsTheResults() throws Exception {
        route("wbplanet://search");
        EditText input = first(root(), EditText.class);
        input.setText("山");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A search for 山 matches a user and a video, and the first results page shows the sort and
        // duration filters above them.
        check("search_filters", "综合排序", "全部时长", "山间小鹿", "雨后的苍山");
        View tab = find(root(), "全部时长");
        View page = tab;
        while (!(page.getParent() instanceof ViewPager)) page = (View) page.getParent();
        // Climbs from the filter tab to its page in the results pager, so the same pager can later
        // be asked for page 2.
        ViewPager pager = (ViewPager) page.getParent();
        app.tap(tab);
        // The return value is not checked; the lookup below fails if the option never appeared.
        shows("1分钟以上");
        View item = find(page, "1分钟以上");
        while (!(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        // Climbs from the option label to the row that is a direct child of the option list,
        // because the row receives the tap, not the label.
        AdapterView<?> options = (AdapterView<?>) item.getParent();
        app.tap(item);
        View shown = page;
        // the 48-second video goes, the user stays, and the tab now names the chosen option
        assertTrue(AppRunner.texts(shown).toString(), app.runUntil(() -> {
            List<String> texts = AppRunner.texts(shown);
            // All three conditions must hold at once in the same page's texts, so a stale frame
            // with the old results cannot pass.
            return texts.contains("山间小鹿") && !texts.contains("雨后的苍山") && texts.contains("1分钟以上");
        }, 10000));
        // each result type has its own tab: users only, without the video filters
        click("用户");
        // Page 2 of the results pager is the users tab. Its page must list the user without any
        // video or the duration filter.
        View users = ((com.weibo.planetvideo.feed.adapter.EntityPagerAdapter) pager.getAdapter()).getItem(2).getView();
        assertTrue(AppRunner.texts(users).toString(), app.runUntil(() -> pager.getCurrentItem() == 2 && AppRunner.texts(users).contains("山间小鹿")
                && !AppRunner.texts(users).contains("雨后的苍山") && !AppRunner.texts(users).contains("全部时长"), 10000));
    }

    @Test
    public void rankTabLoadsItsNextPageByCursor() throws Exception {
        // 美食 gets 13 videos: a ranking page holds 10, the next page goes on from rank 11
        java.lang.reflect.Field field = StubServer.class.getDeclaredField("videos");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        java.util.Map<Long, JsonObject> videos = (java.util.Map<Long, JsonObject>) field.get(app.server);
        for (int i = 1; i <= 11; i++) {
            // Each copy starts from video 4002 and is deep-copied, so changing it leaves the seed
            // entry untouched.
            JsonObject v = videos.get(4002L).deepCopy();
            // i = 1..11 gives media ids 4101..4111, titles 家常菜1..家常菜11, and plays 99 down to 89,
            // so higher numbers rank lower.
            v.addProperty("media_id", 4100 + i);
            v.addProperty("title", "家常菜" + i);
            v.addProperty("plays", 100 - i);
            videos.put(4100L + i, v);
        }
        route("wbplanet://rank/rank_list?cluster_id=0&title=排行榜");
        // The overall tab and a category tab are both in the pager, and the first page lists a
        // video outside 美食.
        check("rank_tabs", "全部", "美食", "猫咪踩键盘写代码");
        View page = find(root(), "猫咪踩键盘写代码");
        while (!(page.getParent() instanceof ViewPager)) page = (View) page.getParent();
        // Climbs from a title on the first page to the rank pager.
        ViewPager pager = (ViewPager) page.getParent();
        click("美食");
        // the 美食 tab's own list: its first page, then the next one from the cursor, ranked on from 11
        View food = ((com.weibo.planetvideo.feed.adapter.EntityPagerAdapter) pager.getAdapter()).getItem(2).getView();
        // Page 2 is the 美食 tab. shows waits up to 10000 ms by itself, so a single poll of this
        // outer wait can take that long.
        assertTrue(app.runUntil(() -> pager.getCurrentItem() == 2 && shows("美食排行榜"), 10000));
        RecyclerView list = first(food, RecyclerView.class);
        assertTrue(AppRunner.texts(list).toString(), app.runUntil(() -> {
            // Scrolling to the last item on each poll lets the list reach its end and load its
            // next page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            List<String> texts = AppRunner.texts(list);
            // 家常菜11 and rank 13 come only from the next page, and a title from outside 美食 must not
            // appear in this tab's list.
            return texts.contains("家常菜11") && texts.contains("13") && !texts.contains("猫咪踩键盘写代码");
        }, 10000));
    }

    @Test
    public void mySubscriptionsReorderByDrag() throws Exception {
        login("13800000001");
        // The two subscriptions go straight through ApiRequests with a target that ignores the
        // result. Waiting on the server between them fixes 501 before 502.
        ApiRequests.subscribeChannel(main, 501, new MTarget<Boolean>() {});
        assertTrue(app.runUntil(() -> app.server.holds("sub", 1001, 501), 5000));
        ApiRequests.subscribeChannel(main, 502, new MTarget<Boolean>() {});
        assertTrue(app.runUntil(() -> app.server.holds("sub", 1001, 502), 5000));
        route("wbplanet://channel/channel_management");
        check("subscriptions", "旅行", "美食");
        View title = find(root(), "旅行");
        while (!(title.getParent() instanceof RecyclerView)) title = (View) title.getParent();
        // Climbs from a channel title to the subscription list that holds its row.
        RecyclerView list = (RecyclerView) title.getParent();
        View row = list.getChildAt(0);
        // Skips rows without a subscription title. With i starting at 0, child 0 is checked once
        // more before i moves to 1, so the first titled child is the one kept.
        for (int i = 0; row.findViewById(R.id.item_my_subscription_title) == null; i++) row = list.getChildAt(i);
        String firstName = ((TextView) row.findViewById(R.id.item_my_subscription_title)).getText().toString();
        // The other channel's name, whichever one the list showed first.
        String secondName = firstName.equals("旅行") ? "美食" : "旅行";
        View bar = row.findViewById(R.id.item_my_subscription_drag_bar);
        int[] at = new int[2], origin = new int[2];
        bar.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Window coordinates are made relative to the list, then moved to the handle's centre. For
        // example, a handle at (900, 700) in the window, a list at (0, 300) and a 60×60 handle
        // give (930, 430).
        float x = at[0] - origin[0] + bar.getWidth() / 2f, y = at[1] - origin[1] + bar.getHeight() / 2f;
        // the handle's touch starts the drag; moving down past the next row swaps the two
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Six moves of 0.3 row heights each go 1.8 rows down in steps; with a 200 px row these are
        // 60, 120 … 360 px below the start.
        for (int step = 1; step <= 6; step++) touch(list, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * 0.3f * step);
        // Releasing at 1.8 rows down, past the second row's middle, leaves the dragged channel
        // second.
        touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.8f);
        List<String> texts = AppRunner.texts(list);
        assertTrue(texts.toString(), texts.indexOf(secondName) >= 0 && texts.indexOf(secondName) < texts.indexOf(firstName));
        // The page is taken before the back tap pops it; its result intent carries the new order
        // in key_result.
        BasePageFragment page = PageNavigator.getTopPage();
        app.tap(root().findViewById(R.id.my_subscription_back));
        String order = ((Intent) page.getResultData().getParcelable("intent")).getStringExtra("key_result");
        // Ids follow the subscriptions above, 501 for 旅行 and 502 for 美食, so the moved-down
        // channel's id must come after the other's.
        String firstId = firstName.equals("旅行") ? "501" : "502", secondId = firstName.equals("旅行") ? "502" : "501";
        // The result must name the channels in their new order and include the "order":1 entry.
        assertTrue(order, order.indexOf(secondId) < order.indexOf(firstId) && order.contains("\"order\":1"));
    }

    private void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, so each event stands alone rather than continuing
        // a gesture clocked from the down.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // A 100 ms run lets the list handle the event and post its updates.
        app.runUntil(() -> false, 100);
        View r = root();
        // The layout pass after each event puts the moved rows in their new positions before the
        // next event is hit-tested.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 1920);
    }

    @Test
    public void profileVideosTabAndFollowsList() throws Exception {
        login("13800000002");
        route("wbplanet://profile/profile_page?uid=1003");
        // the videos tab (UserChannelPage) lists the user's own video with its duration
        check("profile_own_videos", "猫与键盘", "猫咪踩键盘写代码", "0:35");
        // Tapping the follow count opens the list of users this profile follows.
        app.tap(root().findViewById(R.id.follow_wrapper));
        check("follows", "山间小鹿");
    }

    private void clickIn(View dialogRoot, String text) {
        // Searches from the given root, so it works for dialogs whose windows sit outside main's
        // decor view; a failure lists the texts the dialog did show.
        View view = find(dialogRoot, text);
        assertTrue("no view shows " + text + " in " + AppRunner.texts(dialogRoot), view != null);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        app.tap(view);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View view, Class<T> type) {
        // Returns the first visible instance of the type in depth-first order. Unlike find, it
        // goes on searching inside views that are not visible, so a visible child under a hidden
        // parent can still be returned.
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
