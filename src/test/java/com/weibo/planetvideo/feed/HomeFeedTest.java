/*
 * Launches the app through AppRunner for each test and drives the home tab's feeds, cards, profile
 * and search screens against app.server, checking both the views and the records the server holds.
 * Cards are found by walking the shown RecyclerView: holders lays the list out at each adapter
 * position and names each holder class with its texts, and indexOf with onScreen or holderAt turns
 * such a name back into a view to tap. start must run before any view helper because it sets main
 * and root; signIn goes before start so the main screen opens with the user active. tearDown
 * clears process-wide singletons so one test's players and logs don't carry over.
 */
package com.weibo.planetvideo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.weibo.player.core.PlayerPool;
import com.sina.weibo.player.ui.VideoTextureView;
import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.feed.fragment.DetailFragment;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.LifecycleListener;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.common.network.config.RequestUtils;
import com.weibo.planetvideo.framework.log.WLogManager2;
import com.weibo.planetvideo.stubserver.StubServer;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.utils.BundleJsonUtils;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.singleton.fragment.SearchPageFragment;
import com.weibo.planetvideo.system.MainTabActivity;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.video.detail.VideoDetailPageFragment;
import com.weibo.planetvideo.video.mediaplayer.FeedPlayerView;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayerView;
import com.weibo.planetvideo.video.playback.PlaybackState;
import com.weibo.planetvideo.video.playback2.BackgroundPlayManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The home tab's feeds and cards, from the launcher on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFeedTest {
    /**
     * Built fresh before each test and stopped last in tearDown.
     */
    private AppRunner app;
    /**
     * The main tab activity, set by start.
     */
    private Activity main;
    /**
     * Its decor view, the root for every lookup made outside dialogs.
     */
    private View root;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() throws Exception {
        // The players and detail flags the process keeps outlive a test's application (as in VideoDetailTest).
        for (Class<?> type : new Class<?>[] {BackgroundPlayManager.class, PlayerPool.class, YoutubePlayManager.class}) {
            // Each of the three classes keeps its singleton in a static field named instance;
            // setting it to null lets the next test build its own.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        java.lang.reflect.Field managers = YoutubePlayManager.class.getDeclaredField("managers");
        // The list of play managers kept in that class's static managers field is emptied as well.
        managers.setAccessible(true);
        ((List<?>) managers.get(null)).clear();
        // Both playback flags are static, so a test that ended on a detail page or during playback
        // would otherwise leave them set.
        PlaybackState.inDetailPage = PlaybackState.active = false;
        // The log manager's singleton is cleared the same way, so the next test's log goes through
        // a new manager.
        java.lang.reflect.Field wlog = WLogManager2.class.getDeclaredField("instance");
        wlog.setAccessible(true);
        wlog.set(null, null);
        // The app is stopped only after the singletons are released.
        app.stop();
    }

    /** From the launcher through the agreement to the main tab screen. */
    private void start() {
        Activity splash = app.launch();
        // The agreement dialog is dismissed with its one button when the launch shows it; without
        // the tap the splash never finishes.
        if (AppRunner.latestDialog() != null && AppRunner.latestDialog().isShowing()) {
            app.tap(AppRunner.latestDialog().findViewById(R.id.tv_dialog_btn_one));
        }
        assertTrue(app.runUntil(splash::isFinishing, 10000));
        // The activity the finished splash started, which must be the main tab screen.
        main = AppRunner.startNext(splash);
        assertTrue(main instanceof MainTabActivity);
        root = main.getWindow().getDecorView();
    }

    /** Signs a seed user in as the account screens would leave it: the server's session made the active user. */
    private void signIn(String phone, String password) throws Exception {
        // Logs in with a GET to the server's password login route, with the query AppRunner builds
        // from phone and password.
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.baseUrl() + "/2/account/login?" + AppRunner.passwordLoginQuery(phone, password)).openConnection();
        try (InputStream in = c.getInputStream()) {
            JsonObject s = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            User user = new User();
            // The session's uid, gsid and screen name are copied into a User with user type 0.
            user.setUid(s.get("uid").getAsString());
            user.setGsid(s.get("gsid").getAsString());
            user.setScreen_name(s.get("screen_name").getAsString());
            user.setUserType(0);
            // Registering the user as active before start makes the main screen open signed in.
            AppCore.getInstance().getService(AccountManager.class).addActiveUser(user);
        }
    }

    static List<RecyclerView> lists(View v, List<RecyclerView> out) {
        // Collects shown RecyclerViews depth first, a parent before its children, so the last
        // entry is the deepest or latest list in child order.
        if (v instanceof RecyclerView && v.isShown()) out.add((RecyclerView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The card list now on screen (in the home pager, its current page), once its first page is in. */
    private RecyclerView shownList() {
        // The wait needs the adapter to hold more than one item, then a further 300 ms so the
        // first rows are bound before the list is returned. On timeout the list may still be
        // empty, or null.
        app.runUntil(() -> current() != null && current().getAdapter() != null && current().getAdapter().getItemCount() > 1, 8000);
        app.runUntil(() -> false, 300);
        return current();
    }

    private RecyclerView current() {
        ViewPager pager = root.findViewById(R.id.home_viewpager);
        // When the home pager is shown, the fragment at its current item supplies the page whose
        // lists are searched; otherwise, or when that fragment has no view, the whole decor view
        // is searched.
        View page = pager != null && pager.isShown() ? ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView() : root;
        List<RecyclerView> all = lists(page == null ? root : page, new ArrayList<>());
        // The last list in depth order is taken, as the innermost shown list on the page.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Lays the list out at each position in turn and names the holder each card got, with its texts. */
    static List<String> holders(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Every position from 0 is bound in turn, which also scrolls the list to its end and
        // triggers loading of the next page.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = holderAt(list, i);
            // A card reads "none" when no holder is bound at its position, and gets "(empty)"
            // after its class name when its view type is 0, which the recommend test rules out.
            out.add(h == null ? "none" : h.getClass().getSimpleName() + (list.getAdapter().getItemViewType(i) == 0 ? "(empty)" : "") + AppRunner.texts(h.itemView));
        }
        return out;
    }

    static RecyclerView.ViewHolder holderAt(RecyclerView list, int i) {
        // Scrolls to the position and lays the list out at 1080×1700 at once, so that position's
        // holder exists when it is looked up without waiting for a frame.
        list.scrollToPosition(i);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1700, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1700);
        return list.findViewHolderForAdapterPosition(i);
    }

    /** Every card of the stream: the list scrolled to its end until the last page is in. */
    private List<String> allCards(RecyclerView list) {
        // Polls until the last card's texts show the end marker. Each poll's holders pass scrolls
        // to the end and pulls in the next page.
        app.runUntil(() -> holders(list).get(list.getAdapter().getItemCount() - 1).contains("没有更多了"), 8000);
        return holders(list);
    }

    /** Brings the card at the list's top, as the window lays it out, for a finger to reach. */
    private View onScreen(RecyclerView list, int i) {
        ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
        // Unlike holderAt, this lets the window lay the list out in a real frame, so the card sits
        // where a tap on screen reaches it.
        list.requestLayout();
        app.runUntil(() -> false, 300);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static int indexOf(List<String> cards, String holder) {
        // Matches by prefix, so "CommonUserCardHolder[山间小鹿" picks one user's card and a bare class
        // name picks the first card of that type. Returns -1 when none matches.
        for (int i = 0; i < cards.size(); i++) if (cards.get(i).startsWith(holder)) return i;
        return -1;
    }

    /** Pulls the list's PullToRefreshRecyclerView down, as a drag to the top would. */
    static void refresh(View list) {
        while (!(list instanceof PullToRefreshRecyclerView)) list = (View) list.getParent();
        ((PullToRefreshRecyclerView) list).scrollToTopAndRefresh();
    }

    /** Taps the home tab's title in the top navigator. */
    private void selectHomeTab(int index) throws Exception {
        // Index 0, 1 and 2 tap 推荐, 关注 and 好友赞; any other index throws before a tap.
        app.tap(find(root.findViewById(R.id.home_navigator), new String[]{"推荐", "关注", "好友赞"}[index]));
        app.runUntil(() -> false, 300);
        // The tap must leave the pager on that page.
        assertEquals(index, ((ViewPager) root.findViewById(R.id.home_viewpager)).getCurrentItem());
        // drawn as the next frame would be: the pager scrolls to the page as it draws
        AppRunner.screenshot(root, "home_tab_" + index);
    }

    private Fragment topFragment() {
        // Only the app's own fragments count, and the last one the fragment manager lists is taken
        // as the page on top.
        List<Fragment> all = ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getName().startsWith("com.weibo")).collect(Collectors.toList());
        return all.get(all.size() - 1);
    }

    @Test
    public void recommendTabRendersEveryCardTypeAndOpensAChannel() throws Exception {
        start();
        RecyclerView list = shownList();
        AppRunner.screenshot(root, "home_recommend");
        List<String> cards = allCards(list);
        System.out.println("recommend: " + String.join("\n", cards));
        // Every card type the recommend stream has to bind, each as a holder name prefix; some
        // also fix the first texts.
        for (String h : new String[]{"SearchBarCardHolder", "BannerCardHolder", "MultiEntranceInfoHolder", "FeedTitleCardHolder[为你推荐",
                "LargeVideoCardHolder", "SeparatorLineCardHolder", "DoubleVideoCardHolder", "TitleWithButtonHolder[旅行, 更多]",
                "HorizontalVideoListCardHolder", "BgHorizontalVideoListCardHolder", "TextCardHolder", "MultiUserSeriesCardHolder",
                "MultiBloggerSeriesCardHolder", "CommonUserCardHolder[山间小鹿", "ButtonCardHolder", "SingleVideoInfoCardHolder"}) {
            assertTrue(h + " in " + cards, indexOf(cards, h) >= 0);
        }
        // No position may be unbound or of view type 0.
        assertFalse(cards.toString(), cards.stream().anyMatch(c -> c.contains("(empty)") || c.equals("none")));
        // the five seed videos newest first, then the list ends
        assertEquals(List.of("红烧肉不放糖行不行", "雨后的苍山", "猫咪踩键盘写代码", "十分钟番茄炒蛋", "清晨的洱海"), cards.stream()
                .filter(c -> c.startsWith("SingleVideoInfoCardHolder")).map(c -> c.split(", ")[1]).collect(Collectors.toList()));
        // The stream ends on the end marker.
        assertTrue(cards.get(cards.size() - 1).contains("没有更多了"));
        // the head cards (after the search bar's hint) show each video once
        List<String> head = cards.subList(1, indexOf(cards, "SingleVideoInfoCardHolder"));
        for (String title : List.of("红烧肉不放糖行不行", "雨后的苍山", "猫咪踩键盘写代码", "十分钟番茄炒蛋", "清晨的洱海")) {
            assertEquals(title + " in " + head, 1, head.stream().filter(c -> c.contains(title)).count());
        }
        // each card type as drawn at the list's top
        for (int i = 0; i < cards.size() - 1; i++) {
            // The holder name without its texts. Only its first card is shot, and its drawn height
            // goes into the file name; the last card, the end footer, is left out.
            String type = cards.get(i).replaceAll("\\[.*", "");
            if (indexOf(cards, type) == i) AppRunner.screenshot(root, "card_" + type.replace("Holder", "") + "_" + onScreen(list, i).getHeight());
        }
        // the banner is as high as its style's ratio of the width
        View banner = holderAt(list, indexOf(cards, "BannerCardHolder")).itemView.findViewById(R.id.item_image_banner);
        // The banner height must be width × 0.5625, within 1 px. A 1080 px wide display gives
        // 607.5, rounded to 608.
        assertEquals(Math.round(main.getResources().getDisplayMetrics().widthPixels * 0.5625f), banner.getHeight(), 1);

        // an entrance's scheme goes through the Router to its channel
        app.tap(find(onScreen(list, indexOf(cards, "MultiEntranceInfoHolder")), "美食"));
        assertTrue(app.runUntil(() -> topFragment().getClass().getSimpleName().equals("ChannelDetailFragment"), 3000));
        // The entrance labelled 美食 routes with channel_id 502.
        assertEquals("502", String.valueOf(topFragment().getArguments().get("channel_id")));
    }

    @Test
    public void followThenFriendsLikedShowsWhatTheFollowedLiked() throws Exception {
        signIn("13800000003", "cat123");
        start();
        // The third home tab lists videos liked by the users the signed-in user follows.
        selectHomeTab(2);
        RecyclerView liked = shownList();
        AppRunner.screenshot(root, "card_FriendsLikeCard");
        // 猫与键盘 follows 山间小鹿, who liked 猫咪踩键盘写代码
        List<String> cards = holders(liked);
        System.out.println("friends liked: " + cards);
        // Exactly one video qualifies at first, and it is the first card.
        assertEquals(1, cards.stream().filter(c -> c.startsWith("FriendsLikeCardHolder")).count());
        assertTrue(cards.get(0), cards.get(0).contains("猫咪踩键盘写代码"));
        // its like bar likes and unlikes at a tap
        View likeBar = onScreen(liked, 0).findViewById(R.id.like_layout);
        app.tap(likeBar);
        assertTrue(app.runUntil(() -> app.server.holds("like", 1003, 4003), 3000));
        app.tap(likeBar);
        assertTrue(app.runUntil(() -> !app.server.holds("like", 1003, 4003), 3000));

        selectHomeTab(1);
        RecyclerView follow = shownList();
        AppRunner.screenshot(root, "home_follow");
        cards = holders(follow);
        System.out.println("follow: " + cards);
        int user = indexOf(cards, "CommonUserCardHolder[老周做饭");
        assertTrue(cards.toString(), user >= 0);
        // Following from the user card adds the follow record for this pair on the server.
        app.tap(onScreen(follow, user).findViewById(R.id.follow_button));
        assertTrue(app.runUntil(() -> app.server.holds("follow", 1003, 1002), 3000));
        // unfollowing asks first; only the confirm item sends it
        TextView button = onScreen(follow, user).findViewById(R.id.follow_button);
        // The same button is read again after the follow, and its label must have left 关注 before
        // the next tap.
        assertTrue(app.runUntil(() -> !button.getText().toString().equals("关注"), 3000));
        app.tap(button);
        View confirm = AppRunner.latestDialog().getWindow().getDecorView();
        assertTrue(AppRunner.texts(confirm).contains("确定不再关注该博主？"));
        // Until the confirm item is tapped, the follow is still held on the server.
        assertTrue(app.server.holds("follow", 1003, 1002));
        app.tap(find(confirm, "确定"));
        // The unfollow must both clear the record and bring the label back to 关注.
        assertTrue(app.runUntil(() -> !app.server.holds("follow", 1003, 1002) && button.getText().toString().equals("关注"), 3000));
        app.tap(button);
        // A plain tap on 关注 follows again without a dialog.
        assertTrue(app.runUntil(() -> app.server.holds("follow", 1003, 1002) && !button.getText().toString().equals("关注"), 3000));

        selectHomeTab(2);
        RecyclerView again = shownList();
        refresh(again);
        // The refresh is waited on for two liked cards, but the assertion below decides the
        // outcome.
        app.runUntil(() -> holders(again).stream().filter(c -> c.startsWith("FriendsLikeCardHolder")).count() == 2, 5000);
        cards = holders(again);
        System.out.println("friends liked after follow: " + cards);
        // 老周做饭 liked 清晨的洱海
        assertTrue(cards.toString(), cards.stream().anyMatch(c -> c.startsWith("FriendsLikeCardHolder") && c.contains("清晨的洱海")));
    }

    /** 猫与键盘 confirms unfollowing 老周做饭 and taps the button again before the answer: one unfollow, and the button ends on 关注. */
    @Test
    public void aTapWhileAnUnfollowIsUnderwayLeavesTheButtonOnFollow() throws Exception {
        signIn("13800000003", "cat123");
        start();
        selectHomeTab(1);
        RecyclerView follow = shownList();
        TextView button = onScreen(follow, indexOf(holders(follow), "CommonUserCardHolder[老周做饭")).findViewById(R.id.follow_button);
        app.tap(button);
        assertTrue(app.runUntil(() -> app.server.holds("follow", 1003, 1002) && !button.getText().toString().equals("关注"), 3000));
        app.tap(button);
        // The first confirm dialog is kept so a second dialog can be told apart from it.
        Dialog first = AppRunner.latestDialog();
        // a slow answer: the server holds it back while the finger taps on
        synchronized (app.server) {
            app.tap(find(first.getWindow().getDecorView(), "确定"));
            app.tap(button);
            // The second tap may open another confirm dialog; only if it did is that one confirmed
            // too.
            if (AppRunner.latestDialog() != first) {
                app.tap(find(AppRunner.latestDialog().getWindow().getDecorView(), "确定"));
            }
        }
        app.runUntil(() -> false, 1500);
        // After 1500 ms the server must hold no follow for the pair, and the button must read
        // exactly 关注.
        assertFalse(app.server.holds("follow", 1003, 1002));
        assertEquals("关注", button.getText().toString());
    }

    @Test
    public void hotFeedFromItsSchemeShowsEntrancesBannerAndHotVideos() throws Exception {
        start();
        Router.getInstance().build(Uri.parse("wbplanet://search_feed_home")).navigate((StatisticsContext) main);
        // The scheme pushes a DetailFragment onto the main screen.
        assertTrue(app.runUntil(() -> topFragment() instanceof DetailFragment, 3000));
        RecyclerView list = shownList();
        AppRunner.screenshot(root, "home_hot");
        List<String> cards = holders(list);
        System.out.println("hot: " + String.join("\n", cards));
        // The header card lists the three channel names in this order.
        assertEquals("HotHeaderViewHolder[旅行, 美食, 萌宠]", cards.get(0));
        assertTrue(cards.get(1).startsWith("BannerViewHolder"));
        // hot videos by plays
        assertEquals(List.of("猫咪踩键盘写代码", "十分钟番茄炒蛋", "红烧肉不放糖行不行", "清晨的洱海", "雨后的苍山"), cards.stream()
                .filter(c -> c.startsWith("VideoViewHolder")).map(c -> c.split(", ")[1]).collect(Collectors.toList()));
        assertTrue(cards.get(cards.size() - 1).contains("没有更多了"));
    }

    @Test
    public void headerShowsHotSearchWordsAndOpensAddFollowAndHistory() throws Exception {
        signIn("13800000003", "cat123");
        start();
        shownList();
        // the hot words by plays, tip first; the hint's switcher moves on to the second at once
        TextSwitcher hint = root.findViewById(R.id.tvSearchHint);
        // The switcher's current view must read exactly 热十分钟番茄炒蛋 after the first hot word has been
        // shown.
        assertTrue(app.runUntil(() -> ((TextView) hint.getCurrentView()).getText().toString().equals("热十分钟番茄炒蛋"), 3000));
        AppRunner.screenshot(root, "home_header");
        app.tap(root.findViewById(R.id.home_add_follow));
        // The add-follow entry opens an item page for the recommend_people channel.
        assertTrue(app.runUntil(() -> topFragment().getClass().getSimpleName().equals("ItemPageFragment"), 3000));
        assertEquals("recommend_people", topFragment().getArguments().getString("channel"));
        // Pops the item page so the history button on the main screen can be tapped.
        PageNavigator.popPages(1);
        app.runUntil(() -> false, 500);
        app.tap(root.findViewById(R.id.imgPlayHistory));
        // The history button opens an editable page for the history channel.
        assertTrue(app.runUntil(() -> topFragment().getClass().getSimpleName().equals("EditableFragment"), 3000));
        assertEquals("history", topFragment().getArguments().getString("channel"));
        // the unselected tabs' labels stand out from the white bar
        for (String label : new String[]{"发现", "消息", "我的"}) {
            // Each unselected tab label's colour needs a contrast ratio of at least 4.5 against
            // opaque white.
            assertTrue(label, androidx.core.graphics.ColorUtils.calculateContrast(((TextView) find(root, label)).getCurrentTextColor(), 0xFFFFFFFF) >= 4.5);
        }
    }

    @Test
    public void likeAndUnlikeOnALargeVideoCard() throws Exception {
        signIn("13800000003", "cat123");
        start();
        RecyclerView list = shownList();
        List<String> cards = holders(list);
        // The large card carries the newest seed video.
        assertTrue(cards.get(indexOf(cards, "LargeVideoCardHolder")).contains("红烧肉不放糖行不行"));
        View card = onScreen(list, indexOf(cards, "LargeVideoCardHolder"));
        app.tap(card.findViewById(R.id.like_layout));
        // the like animation from assets lottie/like plays, then hides when it ends
        assertEquals("1", ((TextView) card.findViewById(R.id.like_text)).getText().toString());
        assertTrue(app.runUntil(() -> app.server.holds("like", 1003, 4005), 3000));
        // The animation view must end GONE within 5000 ms.
        assertTrue(app.runUntil(() -> card.findViewById(R.id.like_lottie).getVisibility() == View.GONE, 5000));
        app.tap(card.findViewById(R.id.like_layout));
        assertTrue(app.runUntil(() -> !app.server.holds("like", 1003, 4005), 3000));
        // After the unlike and the server's removal, the count is back to 0.
        assertEquals("0", ((TextView) card.findViewById(R.id.like_text)).getText().toString());
    }

    @Test
    public void theLargeCardsMorePanelAddsToWatchLater() throws Exception {
        signIn("13800000003", "cat123");
        start();
        RecyclerView list = shownList();
        app.tap(onScreen(list, indexOf(holders(list), "LargeVideoCardHolder")).findViewById(R.id.iv_large_video_more));
        View panel = AppRunner.latestDialog().getWindow().getDecorView();
        System.out.println("more: " + AppRunner.texts(panel));
        // The more panel offers these three actions.
        assertTrue(AppRunner.texts(panel).containsAll(List.of("稍后再看", "不感兴趣", "缓存")));
        AppRunner.screenshot(panel, "large_card_more");
        app.tap(find(panel, "稍后再看"));
        // Watch later writes a later record for the pair.
        assertTrue(app.runUntil(() -> app.server.holds("later", 1003, 4005), 3000));
    }

    @Test
    public void theLargeCardsMorePanelDislikeIsStored() throws Exception {
        signIn("13800000003", "cat123");
        start();
        RecyclerView list = shownList();
        app.tap(onScreen(list, indexOf(holders(list), "LargeVideoCardHolder")).findViewById(R.id.iv_large_video_more));
        app.tap(find(AppRunner.latestDialog().getWindow().getDecorView(), "不感兴趣"));
        // Not interested writes a dislike record for the pair.
        assertTrue(app.runUntil(() -> app.server.holds("dislike", 1003, 4005), 3000));
    }

    @Test
    public void aBannerTapOpensItsVideo() throws Exception {
        start();
        RecyclerView list = shownList();
        app.tap(onScreen(list, indexOf(holders(list), "BannerCardHolder")).findViewById(R.id.item_image_banner));
        assertTrue(app.runUntil(() -> topFragment() instanceof VideoDetailPageFragment && topFragment().getView() != null, 3000));
        // The banner links to media 4005, the video behind the large card.
        assertEquals("4005", String.valueOf(topFragment().getArguments().get("media_id")));
    }

    /** The banner's page, paused, tells its listeners to stop. */
    @Test
    public void theBannersPageStopsItsListenersOnPause() throws Exception {
        start();
        RecyclerView list = shownList();
        View banner = onScreen(list, indexOf(holders(list), "BannerCardHolder"));
        // The page object behind the fragment that holds the banner card.
        AbsPage page = ((BasePageFragment) FragmentManager.findFragment(banner)).getPage();
        List<String> calls = new ArrayList<>();
        page.addListener(new LifecycleListener() {
            public void onStart() { calls.add("start"); }
            public void onStop() { calls.add("stop"); }
        });
        // Pauses the activity directly, without the app being sent away.
        new android.app.Instrumentation().callActivityOnPause(main);
        // The listener joined an already started page, so the only call it may get is stop.
        assertEquals(List.of("stop"), calls);
    }

    @Test
    public void videoActionDialogAddsToWatchLaterAndDislikeLeavesTheVideoOut() throws Exception {
        signIn("13800000003", "cat123");
        start();
        RecyclerView list = shownList();
        // allCards loads the whole stream so the single-video cards exist; the first one opens its
        // action dialog.
        app.tap(onScreen(list, indexOf(allCards(list), "SingleVideoInfoCardHolder")).findViewById(R.id.iv_menu_more));
        View dialog = AppRunner.latestDialog().getWindow().getDecorView();
        System.out.println("actions: " + AppRunner.texts(dialog));
        assertTrue(AppRunner.texts(dialog).containsAll(List.of("分享", "添加到稍后再看", "不感兴趣", "不想看作者：老周做饭", "看过了")));
        app.tap(find(dialog, "添加到稍后再看"));
        assertTrue(app.runUntil(() -> app.server.holds("later", 1003, 4005), 3000));

        // The first single-video card is looked up again, since the list may have rebound.
        app.tap(onScreen(list, indexOf(holders(list), "SingleVideoInfoCardHolder")).findViewById(R.id.iv_menu_more));
        app.tap(find(AppRunner.latestDialog().getWindow().getDecorView(), "不想看作者：老周做饭"));
        // Gives the not-interested request time to reach the server before the refresh.
        app.runUntil(() -> false, 1000);
        refresh(list);
        // After the refresh, the full stream must settle on three single-video cards, none by that
        // author.
        assertTrue(app.runUntil(() -> allCards(list).stream().filter(c -> c.startsWith("SingleVideoInfoCardHolder")).count() == 3, 5000));
        assertTrue(holders(list).stream().noneMatch(c -> c.startsWith("SingleVideoInfoCardHolder") && c.contains("老周做饭")));
    }


    @Test
    public void aFailedFirstPageShowsTheErrorAndATapRetriesToAnEmptyList() throws Exception {
        start();
        shownList();
        // With the server down, the tab opened next cannot load its first page.
        app.server.stop();
        ViewPager pager = root.findViewById(R.id.home_viewpager);
        selectHomeTab(2);
        // The fragment at page 2 of the home pager; its view shows the error text.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        assertTrue(app.runUntil(() -> AppRunner.texts(page).contains("加载失败，点击重试"), 5000));
        StubServer again = StubServer.start();
        try {
            ((AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0)).setHost(again.baseUrl());
            RequestUtils.clearHost();
            app.tap(find(page, "加载失败，点击重试"));
            // a guest follows nobody, so nothing friends liked: the empty state
            assertTrue(app.runUntil(() -> AppRunner.texts(page).contains("无内容"), 5000));
            assertFalse(AppRunner.texts(page).contains("加载失败，点击重试"));
        } finally {
            // The second server is stopped even when an assertion fails.
            again.stop();
        }
    }

    @Test
    public void tappingAVideoCardOpensTheDetailPageAndPlaysIt() throws Exception {
        start();
        RecyclerView list = shownList();
        app.tap(onScreen(list, indexOf(holders(list), "LargeVideoCardHolder")));
        assertTrue(app.runUntil(() -> topFragment() instanceof VideoDetailPageFragment && topFragment().getView() != null, 3000));
        View detail = topFragment().getView();
        // The detail page builds its player after its view, so the player is waited for.
        assertTrue(app.runUntil(() -> detailPlayer(detail) != null, 5000));
        VideoTextureView player = detailPlayer(detail);
        SurfaceTexture texture = new SurfaceTexture(1);
        ((TextureView) player.getPlayerView()).setSurfaceTexture(texture);
        // The player gets a texture and is told it is available at 1080×608, so it has a surface
        // to play into.
        player.onSurfaceTextureAvailable(texture, 1080, 608);
        // The shared player must report playing within 8000 ms.
        assertTrue(app.runUntil(() -> player.getSharedPlayer() != null && player.getSharedPlayer().isPlaying(), 8000));
        assertTrue(app.runUntil(() -> AppRunner.texts(detail).contains("红烧肉不放糖行不行"), 3000));
    }

    @Test
    public void theRecommendFeedDraggedToItsEndAndBackToTheTopKeepsRunning() throws Exception {
        start();
        RecyclerView list = shownList();
        // Each drag goes down, for at most 80 drags, until the end marker shows.
        for (int i = 0; i < 80 && !AppRunner.texts(list).contains("没有更多了"); i++) app.drag(list, true);
        assertTrue(AppRunner.texts(list).contains("没有更多了"));
        // Then drags go back up until the list can no longer scroll toward the top.
        for (int i = 0; i < 80 && list.canScrollVertically(-1); i++) app.drag(list, false);
        assertFalse(list.canScrollVertically(-1));
        // At the top, either the 推荐 label is on screen or position 0 is bound.
        assertTrue(AppRunner.texts(list).toString(), AppRunner.texts(list).contains("推荐") || list.findViewHolderForAdapterPosition(0) != null);
        // the page paused reports what it still showed
        new android.app.Instrumentation().callActivityOnPause(main);
        app.runUntil(() -> false, 300);
    }

    /** The detail page's player view (the feed's card players are not it). */
    static VideoTextureView detailPlayer(View v) {
        // The first shown VideoTextureView in depth-first order, skipping FeedPlayerView, so card
        // players in the feed underneath are not returned.
        if (v instanceof VideoTextureView && v.isShown() && !(v instanceof FeedPlayerView)) return (VideoTextureView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            VideoTextureView f = detailPlayer(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /** Publishes a video as the seed user with that phone, through the server's upload and publish routes. */
    private void publish(String phone, String password, String title) throws Exception {
        // Logs in with a POST and keeps the gsid; the upload token is "t" followed by the title's
        // hash code.
        String base = app.server.baseUrl(), gsid = JsonParser.parseString(post(base + "/2/account/login?" + AppRunner.passwordLoginQuery(phone, password), ""))
                .getAsJsonObject().get("gsid").getAsString(), token = "t" + title.hashCode();
        // A single-chunk upload whose body is the title returns the new media id.
        String mid = JsonParser.parseString(post(base + "/2/fileplatform/upload.json?chunkcount=1&filetoken=" + token, title))
                .getAsJsonObject().get("media_id").getAsString();
        // The commit sends a URL-encoded media JSON array pairing that id with the title, and
        // passes the gsid in the query.
        post(base + "/api/publish/status_commit?gsid=" + gsid, "media=" + java.net.URLEncoder.encode(
                "[{\"media_id\":\"" + mid + "\",\"titles\":[{\"title\":\"" + title + "\"}]}]", "UTF-8"));
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A form POST: the body is written before the response is read, so the request is sent
        // with it.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The second text of each single-video card, its title, in list order.
     */
    private static List<String> videoTitles(List<String> cards) {
        return cards.stream().filter(c -> c.startsWith("SingleVideoInfoCardHolder")).map(c -> c.split(", ")[1]).collect(Collectors.toList());
    }

    @Test
    public void recommendTabLoadsTheNextPageAtItsEndRetriesAFailedOneAndPullToRefreshShowsANewVideo() throws Exception {
        // Ten new videos put twenty in the stream, more than the first page of videos shows.
        for (int i = 1; i <= 10; i++) publish("13800000001", "deer123", "新视频" + i);
        start();
        RecyclerView list = shownList();
        // at the head cards' end the videos' first page fails while the server is away: the footer offers a retry, which loads it
        app.server.stop();
        // Scrolling to the last item with the server away makes the load of the first video page
        // fail.
        onScreen(list, list.getAdapter().getItemCount() - 1);
        assertTrue(app.runUntil(() -> list.findViewById(R.id.tv_load_more_error) != null && list.findViewById(R.id.tv_load_more_error).isShown(), 5000));
        ((AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0)).setHost(app.server.listen().baseUrl());
        RequestUtils.clearHost();
        app.tap(list.findViewById(R.id.tv_load_more_error));
        // the ten new videos, then from the cursor the five seed videos, then the end
        List<String> cards = allCards(list);
        List<String> titles = videoTitles(cards);
        // 10 new videos plus 5 seed videos make 15 titles.
        assertEquals(cards.toString(), 15, titles.size());
        assertTrue(titles.toString(), titles.subList(0, 10).stream().allMatch(t -> t.startsWith("新视频")));
        // After the new ones come the five seed videos in the same order as in the recommend
        // stream.
        assertEquals(List.of("红烧肉不放糖行不行", "雨后的苍山", "猫咪踩键盘写代码", "十分钟番茄炒蛋", "清晨的洱海"), titles.subList(10, 15));
        assertTrue(cards.get(cards.size() - 1).contains("没有更多了"));

        Thread.sleep(1100);
        publish("13800000001", "deer123", "刚刚发布");
        refresh(list);
        // A video published after the list loaded shows on a large card after the pull to refresh.
        assertTrue(app.runUntil(() -> holders(list).stream().anyMatch(c -> c.startsWith("LargeVideoCardHolder") && c.contains("刚刚发布")), 5000));
        // the first page again, in place of the old list
        assertEquals(1, holders(list).stream().filter(c -> c.startsWith("SearchBarCardHolder")).count());
        // Only a first page's worth of single-video cards remains.
        assertTrue(videoTitles(holders(list)).size() <= 10);
    }

    /** 山间小鹿's profile, opened by a tap on her user card in the home feed. */
    private View deersProfile() {
        // Starts the app itself, so callers sign in before calling it.
        start();
        RecyclerView list = shownList();
        // The user card's position is found in the fully loaded stream, and its whole item view
        // receives the tap.
        app.tap(holderAt(list, indexOf(allCards(list), "CommonUserCardHolder[山间小鹿")).itemView);
        // The profile is pushed as an AttachCheckFragment, and its view is waited for before it is
        // returned.
        assertTrue(app.runUntil(() -> topFragment().getClass().getSimpleName().equals("AttachCheckFragment") && topFragment().getView() != null, 3000));
        return topFragment().getView();
    }

    @Test
    public void chaseAndUnchaseThroughTheMixFollowButtonOnAProfileOpenedFromAUserCard() throws Exception {
        signIn("13800000003", "cat123");
        View mix = deersProfile().findViewById(R.id.mix_follow_btn);
        // 猫与键盘 follows 山间小鹿: the chase button shows beside the followed mark
        View chase = mix.findViewById(R.id.fl_text_chase_btn), chased = mix.findViewById(R.id.iv_image_chase_btn);
        assertTrue(app.runUntil(() -> chase.isShown(), 3000));
        AppRunner.screenshot(root, "profile_chase");
        app.tap(chase);
        // A chase adds the chase record, and the button swaps to the chased mark.
        assertTrue(app.runUntil(() -> app.server.holds("chase", 1003, 1001) && chased.isShown() && !chase.isShown(), 3000));
        // unchasing asks first
        app.tap(chased);
        View confirm = AppRunner.latestDialog().getWindow().getDecorView();
        assertTrue(AppRunner.texts(confirm).contains("确定不再订阅该博主的更新？"));
        // find returns the label; clickable climbs to the view that has the click listener.
        app.tap(clickable(find(confirm, "确定")));
        // The confirmed unchase clears the record and shows the chase button again.
        assertTrue(app.runUntil(() -> !app.server.holds("chase", 1003, 1001) && chase.isShown(), 3000));
        // unfollowing through the followed mark hides the chase button
        app.tap(mix.findViewById(R.id.iv_image_follow_btn));
        app.tap(clickable(find(AppRunner.latestDialog().getWindow().getDecorView(), "确定")));
        // The unfollow clears the follow record and hides the chase button as well.
        assertTrue(app.runUntil(() -> !app.server.holds("follow", 1003, 1001) && !chase.isShown(), 3000));
    }

    @Test
    public void followingOnAProfileShowsRecommendedUsersWhosePanelClosesByItsButtonAndAnUnfollowLeavesItClosed() throws Exception {
        signIn("13800000004", "run123");
        View page = deersProfile(), panel = page.findViewById(R.id.multi_user_recommend_view);
        View follow = page.findViewById(R.id.mix_follow_btn);
        // This user does not follow the profile yet, so the button shows 关注 and the recommend
        // panel is hidden.
        assertTrue(app.runUntil(() -> find(follow, "关注") != null, 3000));
        assertFalse(panel.isShown());
        app.tap(clickable(find(follow, "关注")));
        // the members 江边跑者 may follow next take the avatar's place
        assertTrue(app.runUntil(() -> app.server.holds("follow", 1004, 1001) && panel.isShown() && AppRunner.texts(panel).contains("老周做饭"), 3000));
        app.runUntil(() -> false, 500);
        AppRunner.screenshot(root, "profile_recommended_users");
        app.tap(panel.findViewById(R.id.iv_close));
        // Closing the panel brings the avatar and intro area back.
        assertTrue(app.runUntil(() -> !panel.isShown() && page.findViewById(R.id.fl_avatar_intro_layout).isShown(), 3000));
        // an unfollow there leaves no one to follow next: the avatar area stays and the panel stays closed
        app.tap(follow.findViewById(R.id.iv_image_follow_btn));
        app.tap(clickable(find(AppRunner.latestDialog().getWindow().getDecorView(), "确定")));
        // After the confirmed unfollow, the server drops the record and the button reads 关注 again.
        assertTrue(app.runUntil(() -> !app.server.holds("follow", 1004, 1001) && find(follow, "关注") != null, 3000));
        app.runUntil(() -> false, 500);
        AppRunner.screenshot(root, "profile_unfollowed");
        // Checked after a further 500 ms, so a late show of the panel would fail here.
        assertTrue(!panel.isShown() && page.findViewById(R.id.fl_avatar_intro_layout).isShown());
    }

    @Test
    public void theSearchBarOpensTheSearchPageWithItsHotWordAndThenTheHistory() throws Exception {
        start();
        shownList();
        TextSwitcher hint = root.findViewById(R.id.tvSearchHint);
        assertTrue(app.runUntil(() -> ((TextView) hint.getCurrentView()).getText().toString().equals("热十分钟番茄炒蛋"), 3000));
        app.tap(root.findViewById(R.id.lvSearch));
        assertTrue(app.runUntil(() -> topFragment() instanceof SearchPageFragment && topFragment().getView() != null, 3000));
        View page = topFragment().getView();
        TextView input = page.findViewById(R.id.search_input);
        // The hot word shown in the switcher becomes the search box's hint.
        assertEquals("十分钟番茄炒蛋", input.getHint().toString());
        // No search has run yet, so the history title is gone.
        assertEquals(View.GONE, page.findViewById(R.id.history_title).getVisibility());
        // Enter on the empty field searches the hot word, which goes into the history
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.runUntil(() -> false, 500);
        app.tap(page.findViewById(R.id.search_back));
        assertTrue(app.runUntil(() -> !(topFragment() instanceof SearchPageFragment), 3000));
        app.tap(root.findViewById(R.id.lvSearch));
        // The second search page must be a new view, not the first page still on top.
        assertTrue(app.runUntil(() -> topFragment() instanceof SearchPageFragment && topFragment().getView() != page && topFragment().getView() != null, 3000));
        View again = topFragment().getView();
        assertTrue(app.runUntil(() -> again.findViewById(R.id.history_label_layout).isShown(), 3000));
        AppRunner.screenshot(root, "search_page");
        // The hot word searched from the empty box is now in the history.
        assertTrue(AppRunner.texts(again.findViewById(R.id.history_label_layout)).contains("十分钟番茄炒蛋"));
    }

    @Test
    public void onWifiTheLargeCardPlaysWhileMostlyInViewAndItsExposureIsLogged() throws Exception {
        start();
        // Set after start and before the list loads, so the card players see a Wi-Fi connection.
        AppRunner.wifi();
        RecyclerView list = shownList();
        // The player inside the large card, found in the fully loaded stream.
        FeedPlayerView player = feedPlayer(holderAt(list, indexOf(allCards(list), "LargeVideoCardHolder")).itemView);
        playInView(list, player);
        // scrolled out of view it stops, and its time in view goes to the log as a video exposure (4587)
        for (int i = 0; i < 10; i++) {
            // Ten scrolls of 400 px move the list 4000 px past the card.
            list.scrollBy(0, 400);
            app.runUntil(() -> false, 100);
        }
        // The player must be released or stopped.
        assertTrue(app.runUntil(() -> player.getSharedPlayer() == null || !player.getSharedPlayer().isPlaying(), 3000));
        // the log of the day, in the app's files or external files (whichever the log SDK was given)
        assertTrue(app.runUntil(() -> logLines(main.getFilesDir().getParentFile()).anyMatch(l -> exposure(l)) || logLines(main.getExternalFilesDir(null)).anyMatch(l -> exposure(l)), 3000));
    }

    /** Scrolled until the card is the list's most visible video, its player (given a surface) starts on its own. */
    private void playInView(RecyclerView list, FeedPlayerView player) {
        // Gives the player a texture to play into, then scrolls from the top in 60 px steps, up to
        // 40 steps or 2400 px, until it plays.
        SurfaceTexture texture = new SurfaceTexture(1);
        ((TextureView) player.getPlayerView()).setSurfaceTexture(texture);
        player.onSurfaceTextureAvailable(texture, 1080, 608);
        list.scrollToPosition(0);
        for (int i = 0; i < 40 && (player.getSharedPlayer() == null || !player.getSharedPlayer().isPlaying()); i++) {
            list.scrollBy(0, 60);
            app.runUntil(() -> false, 100);
        }
        assertTrue(player.getSharedPlayer() != null && player.getSharedPlayer().isPlaying());
    }

    @Test
    public void theLargeCardsPlayerShowsItsButtonsAndItsFullScreenButtonOpensTheVideoInFullScreen() throws Exception {
        start();
        AppRunner.wifi();
        RecyclerView list = shownList();
        int card = indexOf(allCards(list), "LargeVideoCardHolder");
        FeedPlayerView player = feedPlayer(onScreen(list, card));
        ImageView play = player.findViewById(R.id.iv_play_video_button), full = player.findViewById(R.id.iv_full_screen_button);
        // Before playback, both buttons are shown with their images.
        assertTrue(play.isShown() && play.getDrawable() != null && full.isShown() && full.getDrawable() != null);
        AppRunner.screenshot(root, "feed_card_player");
        // playing, the play button hides and the full-screen button stays; a tap on it opens the video's page in full screen
        playInView(list, player);
        // Brings the card fully into view again after the scrolling that started it.
        onScreen(list, card); // whole, clear of the tab bar
        assertTrue(!play.isShown() && full.isShown());
        AppRunner.screenshot(root, "feed_card_playing");
        app.tap(full);
        ViewGroup content = main.findViewById(android.R.id.content);
        // The full-screen view is the last child of the content view, and it fills it.
        assertTrue(app.runUntil(() -> topFragment() instanceof VideoDetailPageFragment && YoutubePlayManager.getInstance().isFullscreen()
                && content.getChildAt(content.getChildCount() - 1) instanceof YoutubePlayerView && content.getChildAt(content.getChildCount() - 1).getHeight() == content.getHeight(), 3000));
        // Taps the middle of a 1080×1920 content area.
        app.tap(content, 540, 960); // its controls show on a tap
        AppRunner.screenshot(root, "feed_full_screen");
    }

    private static boolean exposure(String line) {
        // One log line must hold all three strings: the message 4587, the media id and 30000472.
        return line.contains("\"message\":\"4587\"") && line.contains("media_id:4005") && line.contains("30000472");
    }

    private static Stream<String> logLines(File dir) {
        try {
            // Lines from every .log file under the directory are gathered in one list. Any
            // failure, such as a missing or null directory, gives an empty stream instead of
            // failing the wait.
            return Files.walk(dir.toPath()).filter(f -> f.toString().endsWith(".log")).flatMap(f -> read(f.toFile()).stream()).collect(Collectors.toList()).stream();
        } catch (Exception e) {
            return Stream.empty();
        }
    }

    private static List<String> read(File f) {
        try {
            // An unreadable file adds no lines.
            return Files.readAllLines(f.toPath());
        } catch (Exception e) {
            return List.of();
        }
    }

    static FeedPlayerView feedPlayer(View v) {
        // The first FeedPlayerView in depth-first order, whether shown or not.
        if (v instanceof FeedPlayerView) return (FeedPlayerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            FeedPlayerView f = feedPlayer(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    static View find(View v, String text) {
        // Only the matching TextView itself must be VISIBLE. Unlike DiscoverTest's find, a hidden
        // parent does not stop the search.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static View clickable(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    @Test
    public void theHotPagesSearchEntryAndAddFollowActOnAFingersTap() throws Exception {
        start();
        Router.getInstance().build(Uri.parse("wbplanet://search_feed_home")).navigate((StatisticsContext) main);
        assertTrue(app.runUntil(() -> topFragment() instanceof DetailFragment && topFragment().getView() != null, 3000));
        View hot = topFragment().getView();
        shownList();
        AppRunner.screenshot(root, "home_hot_header");
        // The hot page's own header carries search and add-follow views with the same ids as the
        // main screen's.
        app.tap(hot.findViewById(R.id.lvSearch));
        assertTrue(app.runUntil(() -> topFragment() instanceof SearchPageFragment && topFragment().getView() != null, 3000));
        // Pops the search page so the hot page's add-follow entry can be tapped.
        PageNavigator.popPages(1);
        app.runUntil(() -> false, 500);
        app.tap(hot.findViewById(R.id.home_add_follow));
        assertTrue(app.runUntil(() -> topFragment().getClass().getSimpleName().equals("ItemPageFragment"), 3000));
        assertEquals("recommend_people", topFragment().getArguments().getString("channel"));
    }

    /** A feed's extra JSON, kept by BundleJsonUtils in a bundle, keeps its nested values through a parcel. */
    @Test
    public void nestedFeedParamsOutliveTheirBundlesParcel() throws Exception {
        // The nested object and the array in the JSON go into the bundle as serializable values.
        Bundle params = BundleJsonUtils.jsonToBundle(new JSONObject("{\"ext\":{\"mid\":\"4001\"},\"ids\":[1,2]}"));
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(params);
            // The parcel is read from position 0 after being written.
            parcel.setDataPosition(0);
            Bundle read = parcel.readBundle(getClass().getClassLoader());
            // The nested object keeps its content after the round trip, compared as compact JSON
            // text.
            assertEquals("{\"mid\":\"4001\"}", read.getSerializable("ext").toString());
            assertEquals("[1,2]", read.getSerializable("ids").toString());
        } finally {
            // The parcel goes back to its pool whether or not the assertions pass.
            parcel.recycle();
        }
    }
}
