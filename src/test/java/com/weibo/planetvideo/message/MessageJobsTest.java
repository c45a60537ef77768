package com.weibo.planetvideo.message;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.mine.SignedInTestBase;

import org.junit.Test;

/** The messages tab and the likes received, from the main tab screen on the stand-in server. */
public class MessageJobsTest extends SignedInTestBase {

    @Test
    public void messagesTabListsCommentsOnMyVideos() throws Exception {
        login("13800000001");
        main.selectTab(2);
        assertTrue(shown(), app.runUntil(() -> shown().contains("太美了，想去"), 10000));
        AppRunner.screenshot(main.getWindow().getDecorView(), "messages");
        assertTrue(shown(), shown().contains("几点的日出？"));
    }

    @Test
    public void likesReceivedOpenByRoute() throws Exception {
        login("13800000001");
        Router.getInstance().build(Uri.parse("wbplanet://message/message_attitude")).navigate(main);
        assertTrue(shown(), app.runUntil(() -> shown().contains("老周做饭") && shown().contains("猫与键盘"), 10000));
        AppRunner.screenshot(main.getWindow().getDecorView(), "likes");
    }
}
