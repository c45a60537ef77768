/*
 * Drives the app under Robolectric through the comment features of a video detail page. Each test
 * checks both what the screen shows and what the server behind app.server holds afterwards. setUp
 * gives every test a fresh AppRunner and main tab activity, and tearDown stops them. Tests that
 * write first make a seed user active through signIn, then open the page with openComments, which
 * also sets the shared root field that later lookups search from. Rows and texts are found with
 * row and textView, which look only at views currently attached, while server state is read over
 * plain HTTP with get.
 */
package com.weibo.planetvideo.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.system.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Comments on a video's detail page: the list, likes, replies and writing, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentJobsTest {
    /**
     * Built anew in setUp for each test; its server field supplies the base URL that get and the
     * login request use.
     */
    private AppRunner app;
    private MainTabActivity main;
    /**
     * Decor view of the main window, set by openComments or directly by a test; the waiting
     * lambdas read it, so it must be set before any lookup goes through it.
     */
    private View root;

    /**
     * Builds a new runner and reaches the main tab activity before each test, so every test starts
     * from that activity.
     */
    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        main = app.toMainTabs();
    }

    /**
     * JUnit runs this after each test whether it passed or failed, stopping the activity the
     * runner started.
     */
    @After
    public void tearDown() {
        app.stop(main);
    }

    /**
     * Sends a GET for path to app.server, reads the whole body as UTF-8 and parses it as one JSON
     * object. An IOException is rethrown unchecked, so the method can sit inside runUntil lambdas,
     * as in the like test's polling. A body that is not a JSON object makes Gson throw.
     */
    JsonObject get(String path) {
        try (InputStream in = new URL(app.server.baseUrl() + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs a seed user in as the account screens leave it: the server's session made the active user. */
    void signIn(String phone, String password) throws Exception {
        // The login response supplies uid, gsid and screen_name, which are copied into a fresh
        // User of user type 0 and added as the active account. Tests call this before opening the
        // page they act on, so the page is built with the account already active.
        JsonObject s = get("/2/account/login?" + AppRunner.passwordLoginQuery(phone, password));
        User user = new User();
        user.setUid(s.get("uid").getAsString());
        user.setGsid(s.get("gsid").getAsString());
        user.setScreen_name(s.get("screen_name").getAsString());
        user.setUserType(0);
        AppCore.getInstance().getService(AccountManager.class).addActiveUser(user);
    }

    /** Opens a video's detail page (standard mode) as a wbplanet:// link would, and shows its comments tab. */
    RecyclerView openComments(long mediaId) throws Exception {
        // The local AB mode is set before the route is followed, so it is in place when the detail
        // page is created.
        com.weibo.planetvideo.framework.abtest.ABModeHolder.setLocalMode("1002");
        com.weibo.planetvideo.framework.route.Router.getInstance()
                .build(android.net.Uri.parse("wbplanet://video/youtube_player?media_id=" + mediaId)).navigate(main);
        root = main.getWindow().getDecorView();
        // Waits up to 8000 ms for the pager, then selects its page at index 1, the comments tab.
        app.runUntil(() -> root.findViewById(R.id.main_viewpager) != null, 8000);
        ((ViewPager) root.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        // The input bar appears once the comments page is built. Its grandparent is taken as the
        // page, and the list is the recycler view inside that page's comment_listview.
        app.runUntil(() -> root.findViewById(R.id.content_input) != null, 3000);
        ViewGroup page = (ViewGroup) root.findViewById(R.id.content_input).getParent().getParent();
        RecyclerView list = page.findViewById(R.id.comment_listview).findViewById(R.id.recycler_view);
        // More than two adapter items marks the fetched comments as arrived; the returned list is
        // only checked after this wait.
        app.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2, 8000);
        AppRunner.screenshot(root, "comments");
        return list;
    }

    @Test
    public void commentsTabListsRootCommentsWithReplies() throws Exception {
        // Media 4001 must show the root comment "太美了，想去" and the reply "六点四十左右" among the tab's
        // texts. The full text list is the failure message.
        RecyclerView list = openComments(4001);
        List<String> texts = AppRunner.texts(list);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("太美了，想去")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("六点四十左右")));
    }

    /** The list row showing a text. */
    static View row(RecyclerView list, String text) {
        // Checks only the list's attached children, so a row scrolled out of view is not found.
        // Returns the first child holding a text that contains the string, or null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Searches depth first from v, v itself included, for the first TextView whose text contains
     * the string. Returns null when none does.
     */
    static android.widget.TextView textView(View v, String text) {
        if (v instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) v).getText()).contains(text)) return (android.widget.TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.TextView t = textView(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void likeCommentCountsOnServerAndRow() throws Exception {
        // The like is made as a signed-in seed user.
        signIn("13800000003", "cat123");
        RecyclerView list = openComments(4001);
        View row = row(list, "太美了，想去");
        app.tap(row.findViewById(R.id.ll_like_comment));
        // Polls the server for up to 5000 ms until some root comment of media 4001 has like_counts
        // 1. Because get throws only unchecked exceptions, it can be called inside this lambda.
        app.runUntil(() -> get("/api/comments/root/list?media_id=4001").toString().contains("\"like_counts\":1"), 5000);
        // With heat_sort the liked comment must come first, with id 7001 and count 1. The row's
        // own count text must read "1" with no reload of the list.
        JsonObject first = get("/api/comments/root/list?media_id=4001&find_type=heat_sort").getAsJsonObject("result").getAsJsonArray("root_comments").get(0).getAsJsonObject();
        assertEquals(7001, first.get("id").getAsLong());
        assertEquals(1, first.get("like_counts").getAsInt());
        assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.tv_like_comment_count)).getText().toString());
    }

    @Test
    public void replyLineOfAFeedVideoOpensTheRepliesPageAndItsCloseButtonClosesIt() throws Exception {
        // The video opened from the home feed, its comments tab and the reply line each by a tap.
        root = main.getWindow().getDecorView();
        // Unlike openComments, this path reaches the detail page by finger from the home feed. The
        // navigator's comments tab is found by its "评论" text rather than by pager index.
        app.tap(app.feedTitle(root, "清晨的洱海"));
        app.runUntil(() -> root.findViewById(R.id.video_navigator) != null && textView(root.findViewById(R.id.video_navigator), "评论") != null, 8000);
        app.tap(textView(root.findViewById(R.id.video_navigator), "评论"));
        app.runUntil(() -> root.findViewById(R.id.content_input) != null && root.findViewById(R.id.content_input).isShown(), 5000);
        // Same lookup as in openComments: the input bar's grandparent holds the comment list.
        RecyclerView list = ((View) root.findViewById(R.id.content_input).getParent().getParent()).findViewById(R.id.comment_listview).findViewById(R.id.recycler_view);
        app.runUntil(() -> row(list, "几点的日出？") != null, 8000);
        // drawn as the next frame would be: the pager scrolls to the comments as it draws, so the finger finds them there
        AppRunner.screenshot(root, "comments_from_feed");
        // The tap lands on the reply's own text view inside the root comment's row, which opens
        // the replies page.
        app.tap(textView(row(list, "几点的日出？"), "六点四十左右"));
        app.runUntil(() -> root.findViewById(R.id.close_button) != null && root.findViewById(R.id.close_button).isShown(), 5000);
        View close = root.findViewById(R.id.close_button);
        // The close button's grandparent is the replies page, and its own comment_listview holds
        // the replies. It is waited on apart from the comments list.
        RecyclerView replies = ((View) close.getParent().getParent()).findViewById(R.id.comment_listview).findViewById(R.id.recycler_view);
        app.runUntil(() -> replies.getAdapter() != null && replies.getAdapter().getItemCount() > 2, 5000);
        AppRunner.screenshot(root, "replies");
        List<String> texts = AppRunner.texts(replies);
        assertTrue(texts.toString(), texts.contains("几点的日出？"));
        assertTrue(texts.toString(), texts.contains("六点四十左右"));
        // 关闭 takes the page off, back to the comments.
        app.tap(close);
        // runUntil's result is asserted, so the test fails if the page is still shown after 3000
        // ms. The comments row behind it must then be shown again.
        assertTrue(app.runUntil(() -> !close.isShown(), 3000));
        AppRunner.screenshot(root, "replies_closed");
        assertTrue(row(list, "几点的日出？").isShown());
    }

    @Test
    public void replyToAReplyOnTheRepliesPage() throws Exception {
        signIn("13800000002", "cook123");
        RecyclerView list = openComments(4001);
        // Opens the replies page of the root comment whose row holds the reply "六点四十左右".
        app.tap(textView(row(list, "几点的日出？"), "六点四十左右"));
        app.runUntil(() -> root.findViewById(R.id.close_button) != null && root.findViewById(R.id.close_button).isShown(), 5000);
        RecyclerView replies = ((View) root.findViewById(R.id.close_button).getParent().getParent()).findViewById(R.id.comment_listview).findViewById(R.id.recycler_view);
        app.runUntil(() -> row(replies, "六点四十左右") != null, 5000);
        // A tap on a reply row opens the composer dialog, the one AppRunner.latestDialog returns,
        // for answering that reply.
        app.tap(row(replies, "六点四十左右"));
        app.runUntil(() -> AppRunner.latestDialog() != null && AppRunner.latestDialog().isShowing(), 3000);
        android.widget.EditText input = AppRunner.latestDialog().findViewById(R.id.input_edit);
        input.setText("谢谢，明早去");
        app.tap(AppRunner.latestDialog().findViewById(R.id.send_btn));
        // The sent reply must show in the replies list and be stored on the server under root
        // comment 7002.
        app.runUntil(() -> row(replies, "谢谢，明早去") != null, 5000);
        assertNotNull(row(replies, "谢谢，明早去"));
        assertTrue(get("/api/comments/level/two/list?root_cid=7002").toString().contains("谢谢，明早去"));
    }

    @Test
    public void writeCommentRefusesEmptyAndPostsText() throws Exception {
        signIn("13800000003", "cat123");
        // Writes go to media 4003, and the posted text is looked for both in the list and in the
        // server's root list.
        RecyclerView list = openComments(4003);
        app.tap(root.findViewById(R.id.content_input));
        app.runUntil(() -> AppRunner.latestDialog() != null && AppRunner.latestDialog().isShowing(), 3000);
        android.app.Dialog composer = AppRunner.latestDialog();
        // The emotion button and the send button show an image; a tap on the first opens the emotion panel.
        assertNotNull(((android.widget.ImageView) composer.findViewById(R.id.emotion_btn)).getDrawable());
        // Both buttons must have a drawable. A tap on the emotion button must then make the panel
        // shown within 3000 ms.
        assertNotNull(((android.widget.ImageView) composer.findViewById(R.id.send_btn)).getDrawable());
        app.tap(composer.findViewById(R.id.emotion_btn));
        assertTrue(app.runUntil(() -> composer.findViewById(R.id.composer_emotion_page).isShown(), 3000));
        AppRunner.screenshot(composer.getWindow().getDecorView(), "comment_composer_emotions");
        app.tap(composer.findViewById(R.id.send_btn));
        // Sending with the field empty must raise only the toast: the composer stays open and
        // nothing is posted.
        assertEquals("评论不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(composer.isShowing());
        ((android.widget.EditText) composer.findViewById(R.id.input_edit)).setText("键盘上的猫真可爱");
        // With text in the field, send posts it. The row must appear in the list and the server's
        // root list for 4003 must contain the text.
        app.tap(composer.findViewById(R.id.send_btn));
        app.runUntil(() -> row(list, "键盘上的猫真可爱") != null, 5000);
        assertTrue(get("/api/comments/root/list?media_id=4003").toString().contains("键盘上的猫真可爱"));
        assertNotNull(row(list, "键盘上的猫真可爱"));
    }

    @Test
    public void commentOfTheFull140CharactersPosts() throws Exception {
        signIn("13800000003", "cat123");
        openComments(4003);
        app.tap(root.findViewById(R.id.content_input));
        app.runUntil(() -> AppRunner.latestDialog() != null && AppRunner.latestDialog().isShowing(), 3000);
        android.app.Dialog composer = AppRunner.latestDialog();
        // The limit the composer names is 140 characters, so a comment of just 140 is sent.
        String text = "猫".repeat(139) + "狗";
        ((android.widget.EditText) composer.findViewById(R.id.input_edit)).setText(text);
        // "猫" 139 times plus "狗" gives 140 characters, exactly the limit. runUntil's result is
        // asserted, so the whole string must reach the server's root list within 5000 ms.
        app.tap(composer.findViewById(R.id.send_btn));
        assertTrue(app.runUntil(() -> get("/api/comments/root/list?media_id=4003").toString().contains(text), 5000));
    }

    /** The panel's cell showing an emotion, e.g. "[微笑]". */
    public static View emotionCell(android.widget.GridView grid, String name) {
        // Child i of the grid shows the adapter item at getFirstVisiblePosition() + i, so the item
        // is fetched at that position and its getChsName() is compared with name. The cell view is
        // returned, or null when no drawn cell matches. A non-null item must be an Emotion for the
        // cast to hold.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object e = grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            if (e != null && name.equals(((com.weibo.planetvideo.framework.widget.emotion.Emotion) e).getChsName())) return grid.getChildAt(i);
        }
        return null;
    }

    /** Opens the comment composer and its emotion panel by finger; returns the panel's grid. */
    android.widget.GridView openEmotionPanel() {
        // The panel view is looked up before the emotion button is tapped. The wait lasts until
        // the panel is shown and its first child is a ViewGroup holding more than one cell; that
        // child is returned as the grid.
        app.tap(root.findViewById(R.id.content_input));
        app.runUntil(() -> AppRunner.latestDialog() != null && AppRunner.latestDialog().isShowing(), 3000);
        View panel = AppRunner.latestDialog().findViewById(R.id.composer_emotion_page);
        app.tap(AppRunner.latestDialog().findViewById(R.id.emotion_btn));
        app.runUntil(() -> panel.isShown() && ((ViewGroup) panel).getChildAt(0) instanceof ViewGroup && ((ViewGroup) ((ViewGroup) panel).getChildAt(0)).getChildCount() > 1, 3000);
        return (android.widget.GridView) ((ViewGroup) panel).getChildAt(0);
    }

    @Test
    public void emotionPanelPutsEmotionImagesIntoTheCommentAndTheRecentRow() throws Exception {
        signIn("13800000003", "cat123");
        RecyclerView list = openComments(4003);
        android.widget.GridView grid = openEmotionPanel();
        android.app.Dialog composer = AppRunner.latestDialog();
        android.widget.EditText input = composer.findViewById(R.id.input_edit);
        // Each cell tap puts the emotion's bracketed name in the field, drawn as an ImageSpan. Two
        // taps give "[微笑][哈哈]" carrying two spans.
        app.tap(emotionCell(grid, "[微笑]"));
        app.tap(emotionCell(grid, "[哈哈]"));
        assertEquals("[微笑][哈哈]", input.getText().toString());
        assertEquals(2, input.getText().getSpans(0, input.length(), android.text.style.ImageSpan.class).length);
        AppRunner.screenshot(composer.getWindow().getDecorView(), "comment_composer_emotion_images");
        // the delete key, the panel's first cell, takes the last image off whole
        app.tap(grid.getChildAt(0));
        // One tap on the delete cell removes all of "[哈哈]" at once, leaving "[微笑]", rather than a
        // single character.
        assertEquals("[微笑]", input.getText().toString());
        app.tap(composer.findViewById(R.id.send_btn));
        app.runUntil(() -> row(list, "[微笑]") != null, 5000);
        AppRunner.screenshot(root, "comment_with_emotion");
        // In the posted row the name is again drawn as one ImageSpan.
        android.text.Spanned shown = (android.text.Spanned) textView(row(list, "[微笑]"), "[微笑]").getText();
        assertEquals(1, shown.getSpans(0, shown.length(), android.text.style.ImageSpan.class).length);
        // the next composer's panel starts with the recent picks
        grid = openEmotionPanel();
        // In the new panel, "[微笑]" must be the cell at child index 2.
        AppRunner.screenshot(AppRunner.latestDialog().getWindow().getDecorView(), "comment_composer_recent_emotions");
        assertEquals(emotionCell(grid, "[微笑]"), grid.getChildAt(2));
    }

    @Test
    public void tapCommentRepliesUnderIt() throws Exception {
        signIn("13800000003", "cat123");
        RecyclerView list = openComments(4001);
        // Tapping the row body, not a reply, opens the composer addressed to that root comment.
        // The hint shows the root comment's author.
        app.tap(row(list, "太美了，想去"));
        app.runUntil(() -> AppRunner.latestDialog() != null && AppRunner.latestDialog().isShowing(), 3000);
        android.widget.EditText input = AppRunner.latestDialog().findViewById(R.id.input_edit);
        assertEquals("回复老周做饭:", String.valueOf(input.getHint()));
        input.setText("我也想去");
        app.tap(AppRunner.latestDialog().findViewById(R.id.send_btn));
        // The new reply must show inside the root comment's own row. The server must then count
        // exactly one second-level reply under root 7001.
        app.runUntil(() -> AppRunner.texts(row(list, "太美了，想去")).stream().anyMatch(t -> t.contains("我也想去")), 5000);
        assertTrue(AppRunner.texts(row(list, "太美了，想去")).toString(), AppRunner.texts(row(list, "太美了，想去")).stream().anyMatch(t -> t.contains("我也想去")));
        JsonObject replies = get("/api/comments/level/two/list?root_cid=7001").getAsJsonObject("result");
        assertEquals(1, replies.get("total_number").getAsInt());
    }

    @Test
    public void feedbackPageSendsThroughTheSameComposer() throws Exception {
        signIn("13800000003", "cat123");
        // Opens the page that PageNavigator.openFriendsPage shows, with an empty bundle. That page
        // has its own content_input, and the dialog it opens has the same input_edit and send_btn
        // as the comment composer.
        com.weibo.planetvideo.utils.channel.PageNavigator.openFriendsPage(new android.os.Bundle());
        View screen = main.getWindow().getDecorView();
        app.runUntil(() -> screen.findViewById(R.id.content_input) != null && screen.findViewById(R.id.content_input).isShown(), 5000);
        app.tap(screen.findViewById(R.id.content_input));
        app.runUntil(() -> AppRunner.latestDialog() != null && AppRunner.latestDialog().isShowing(), 3000);
        ((android.widget.EditText) AppRunner.latestDialog().findViewById(R.id.input_edit)).setText("视频加载慢");
        app.tap(AppRunner.latestDialog().findViewById(R.id.send_btn));
        // The sent text must appear anywhere among the window's texts within 6000 ms.
        app.runUntil(() -> AppRunner.texts(screen).stream().anyMatch(t -> t.contains("视频加载慢")), 6000);
        assertTrue(AppRunner.texts(screen).toString(), AppRunner.texts(screen).stream().anyMatch(t -> t.contains("视频加载慢")));
    }

    @Test
    public void sortTabsReloadInTimeOrHeatOrder() throws Exception {
        RecyclerView list = openComments(4001);
        // The sort tabs are looked up inside the list itself. After tab_new the row at child 1
        // must read "几点的日出？", and after tab_hot it must read "太美了，想去", each once the reload
        // started by the tap has finished.
        app.tap(list.findViewById(R.id.tab_new));
        app.runUntil(() -> list.getChildCount() > 2 && AppRunner.texts(list.getChildAt(1)).contains("几点的日出？"), 5000);
        assertTrue(AppRunner.texts(list.getChildAt(1)).contains("几点的日出？"));
        app.tap(list.findViewById(R.id.tab_hot));
        app.runUntil(() -> list.getChildCount() > 2 && AppRunner.texts(list.getChildAt(1)).contains("太美了，想去"), 5000);
        assertTrue(AppRunner.texts(list.getChildAt(1)).contains("太美了，想去"));
    }
}
