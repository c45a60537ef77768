package com.weibo.planetvideo.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
    private AppRunner app;
    private MainTabActivity main;
    private View root;

    @Before
    public void setUp() throws Exception {
        System.setProperty("stub.log", "1");
        app = new AppRunner();
        Activity splash = app.launch();
        android.app.Dialog agreement = AppRunner.latestDialog();
        if (agreement != null && agreement.isShowing()) agreement.findViewById(R.id.tv_dialog_btn_one).performClick();
        app.runUntil(() -> splash.isFinishing(), 10000);
        main = (MainTabActivity) AppRunner.startNext(splash);
        app.runUntil(() -> false, 500);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    JsonObject get(String path) throws Exception {
        try (InputStream in = new URL(app.server.baseUrl() + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Signs a seed user in as the account screens leave it: the server's session made the active user. */
    void signIn(String phone, String password) throws Exception {
        JsonObject s = get("/2/account/login?u=" + phone + "&p=" + password);
        User user = new User();
        user.setUid(s.get("uid").getAsString());
        user.setGsid(s.get("gsid").getAsString());
        user.setScreen_name(s.get("screen_name").getAsString());
        user.setUserType(0);
        AppCore.getInstance().getService(AccountManager.class).addActiveUser(user);
    }

    /** Opens a video's detail page (standard mode) as a wbplanet:// link would, and shows its comments tab. */
    RecyclerView openComments(long mediaId) throws Exception {
        com.weibo.planetvideo.framework.abtest.ABModeHolder.setLocalMode("1002");
        com.weibo.planetvideo.framework.route.Router.getInstance()
                .build(android.net.Uri.parse("wbplanet://video/youtube_player?media_id=" + mediaId)).navigate(main);
        root = main.getWindow().getDecorView();
        app.runUntil(() -> root.findViewById(R.id.main_viewpager) != null, 8000);
        ((ViewPager) root.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        app.runUntil(() -> root.findViewById(R.id.content_input) != null, 3000);
        ViewGroup page = (ViewGroup) root.findViewById(R.id.content_input).getParent().getParent();
        RecyclerView list = ((View) page.findViewById(R.id.comment_listview)).findViewById(R.id.recycler_view);
        app.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2, 8000);
        System.out.println("OUT items " + list.getAdapter().getItemCount());
        AppRunner.screenshot(root, "comments");
        return list;
    }

    @Test
    public void commentsTabListsRootCommentsWithReplies() throws Exception {
        RecyclerView list = openComments(4001);
        List<String> texts = AppRunner.texts(list);
        System.out.println("OUT comments: " + texts);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("太美了，想去")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("六点四十左右")));
    }
}
