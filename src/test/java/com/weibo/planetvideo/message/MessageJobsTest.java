package com.weibo.planetvideo.message;

import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.ViewGroup;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.mine.SignedInTestBase;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The messages tab and the likes received, from the main tab screen on the stand-in server. */
public class MessageJobsTest extends SignedInTestBase {

    /** The date the app shows for a time of the seed (seconds). */
    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    @Test
    public void messagesTabListsCommentsOnMyVideos() throws Exception {
        login("13800000001");
        app.tap(((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(2));
        assertTrue(shown(), app.runUntil(() -> shown().contains("太美了，想去"), 10000));
        AppRunner.screenshot(main.getWindow().getDecorView(), "messages");
        assertTrue(shown(), shown().contains("几点的日出？"));
        // the comments' dates are the seed's
        assertTrue(shown(), shown().contains(day(1700001000)) && !shown().contains("1970"));
    }

    @Test
    public void likesReceivedOpenByRoute() throws Exception {
        login("13800000001");
        Router.getInstance().build(Uri.parse("wbplanet://message/message_attitude")).navigate(main);
        assertTrue(shown(), app.runUntil(() -> shown().contains("老周做饭") && shown().contains("猫与键盘"), 10000));
        AppRunner.screenshot(main.getWindow().getDecorView(), "likes");
        // the likes are dated by the liked video's seed time
        assertTrue(shown(), shown().contains(day(1700000000)) && !shown().contains("1970"));
    }
}
