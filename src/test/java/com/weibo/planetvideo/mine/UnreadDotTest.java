/*
 * Checks the Me tab's customer-service dot end to end. Posting feedback leaves an unread reply on
 * the server, and a dot refresh then shows the dot on the Me tab. Opening customer service hides
 * it, and a later refresh must not bring it back.
 */
package com.weibo.planetvideo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.dot.DotRefresher;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import org.junit.Test;

/** The customer-service dot on the Me tab: set by the server's unread reply, cleared once it is read. */
public class UnreadDotTest extends SignedInTestBase {

    @Test
    public void serviceReplyShowsDotUntilRead() throws Exception {
        login("13800000001");
        post("api/feedback/post", "content", "缓存清不掉");
        // The condition never holds, so this waits the full 500 ms and gives the feedback its
        // reply before the dot state is refreshed.
        app.runUntil(() -> false, 500);
        DotRefresher.getInstance().refresh();
        app.runUntil(() -> false, 1000);
        main.selectTab(3);
        assertTrue(app.runUntil(() -> main.findViewById(R.id.customServiceDot) != null
                && main.findViewById(R.id.customServiceDot).getVisibility() == View.VISIBLE, 5000));

        click(R.id.mine_service);
        assertEquals(View.GONE, main.findViewById(R.id.customServiceDot).getVisibility());
        app.runUntil(() -> shown().contains("已收到你的反馈，谢谢"), 5000);
        PageNavigator.popPage();
        // A second refresh after reading checks that the server no longer reports the reply as
        // unread, not only that the click hid the dot locally.
        DotRefresher.getInstance().refresh();
        app.runUntil(() -> false, 1000);
        assertEquals(View.GONE, main.findViewById(R.id.customServiceDot).getVisibility());
    }
}
