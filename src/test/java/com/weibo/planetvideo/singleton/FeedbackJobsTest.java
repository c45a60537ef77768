/*
 * Walks the customer-service flow as a signed-in user. The test opens the Me tab, taps the service
 * entry and confirms the follow dialog. It then types feedback into the composer dialog and waits
 * for the server's reply to appear on screen. The follow itself is checked through the friendships
 * API rather than the screen.
 */
package com.weibo.planetvideo.singleton;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import android.view.ViewGroup;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.mine.SignedInTestBase;

import org.junit.Test;

/** Customer service from the Me tab: follow the service account, post feedback, see it answered. */
public class FeedbackJobsTest extends SignedInTestBase {

    @Test
    public void followServiceAccountAndPostFeedback() throws Exception {
        login("13800000001");
        // Child 3 of the bottom navigation bar is the Me tab, and its nickname is awaited before
        // the service entry is tapped.
        app.tap(((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(3));
        app.runUntil(() -> shown().contains("山间小鹿"), 10000);
        app.tap(main.findViewById(R.id.mine_service));
        assertTrue(app.runUntil(() -> main.findViewById(R.id.content_input) != null, 5000));
        Dialog follow = AppRunner.latestDialog();
        // The right-hand button confirms the follow, and the friends list fetched next must then
        // contain the service account.
        app.tap(follow.findViewById(R.id.tv_dialog_btn_right));
        app.runUntil(() -> false, 1000);
        // The server's base URL is the failure message, so a failure shows which server was asked.
        assertTrue(app.server.baseUrl(), post("api/friendships/friends", "uid", "1001").getString().contains("官方客服"));

        app.tap(main.findViewById(R.id.content_input));
        Dialog composer = AppRunner.latestDialog();
        ((EditText) composer.findViewById(R.id.input_edit)).setText("播放时没有声音");
        app.tap(composer.findViewById(R.id.send_btn));
        // Both the sent text and the reply must be on screen; the failure message is everything
        // shown at that moment.
        assertTrue(shown(), app.runUntil(() -> shown().contains("播放时没有声音") && shown().contains("已收到你的反馈，谢谢"), 10000));
        AppRunner.screenshot(main.getWindow().getDecorView(), "feedback");
    }
}
