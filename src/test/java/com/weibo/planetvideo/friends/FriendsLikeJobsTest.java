/*
 * Drives the signed-in app through the friends-liked flow: it opens the tab, taps the card's strip
 * to open the likers page, closes it with an outside tap and reopens it, then acts on the first
 * liker and moves to a second list. There, a long press and a tap on the first clickable view in
 * the resulting dialog act on the entry. The test then pops two pages, pushes a fresh
 * FriendsBlockFragment and checks that the name is gone. Each wait goes through app.runUntil with
 * a timeout, and the three helpers search the view tree depth-first.
 */
package com.weibo.planetvideo.friends;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.abtest.ABModeHolder;
import com.weibo.planetvideo.mine.SignedInTestBase;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import org.junit.Test;

/** Friends who liked a video: the strip on the home feed opens the list, blocking one, and the block list that unblocks. */
public class FriendsLikeJobsTest extends SignedInTestBase {

    @Test
    public void blockFromLikersThenUnblockFromBlockList() throws Exception {
        login("13800000001");
        assertFalse(ABModeHolder.isFollowMode()); // the default mode (1002)
        View root = main.getWindow().getDecorView();
        // the home feed's friends-liked tab: 老周做饭 liked 清晨的洱海
        app.tap(text(root, "好友赞"));
        // The boolean from runUntil is asserted, and shown() supplies the failure message.
        assertTrue(shown(), app.runUntil(() -> strip(root) != null, 10000));
        AppRunner.screenshot(root, "friends_liked_feed");
        app.runUntil(() -> false, 1000); // the tab's page settles before a finger taps on it
        app.tap(strip(root));
        assertTrue(shown(), app.runUntil(() -> PageNavigator.getTopPage() instanceof FriendsLikeFragment && shown().contains("1个好友点赞"), 5000));
        // a tap outside the list closes it, and the strip opens it again
        app.tap(main.findViewById(R.id.touch_out_view));
        assertTrue(app.runUntil(() -> !(PageNavigator.getTopPage() instanceof FriendsLikeFragment) && strip(root) != null, 5000));
        app.tap(strip(root));
        assertTrue(shown(), app.runUntil(() -> PageNavigator.getTopPage() instanceof FriendsLikeFragment && shown().contains("1个好友点赞"), 5000));
        assertTrue(shown(), app.runUntil(() -> AppRunner.texts(findList(root)).contains("老周做饭"), 10000));
        AppRunner.screenshot(root, "friends_likers");
        RecyclerView list = findList(root);
        app.tap(list.getChildAt(0).findViewById(R.id.btn_look));
        // A condition that never holds makes runUntil use its whole timeout, so this is a fixed
        // pause.
        app.runUntil(() -> false, 1000);
        app.tap(main.findViewById(R.id.more_view));
        // The list must be a different RecyclerView object from the likers list, so the check
        // waits for the next page's list rather than the old one still in the tree.
        assertTrue(shown(), app.runUntil(() -> findList(root) != list && findList(root).getChildCount() > 0, 10000));
        RecyclerView blocked = findList(root);
        assertTrue(AppRunner.texts(blocked).toString(), AppRunner.texts(blocked).contains("老周做饭"));
        blocked.getChildAt(0).performLongClick();
        app.runUntil(() -> false, 300);
        // The assert fails if the dialog holds no view with a click listener.
        assertTrue(tapFirstClickable(AppRunner.latestDialog().getWindow().getDecorView()));
        app.runUntil(() -> false, 1000);
        // Two pops leave both pages, and a new FriendsBlockFragment builds its list anew, so the
        // final check reads freshly loaded rows.
        PageNavigator.popPage();
        PageNavigator.popPage();
        app.runUntil(() -> false, 500);
        PageNavigator.pushFragment(FriendsBlockFragment.newInstance(new Bundle()));
        app.runUntil(() -> false, 2000);
        RecyclerView after = findList(root);
        assertFalse(AppRunner.texts(after).toString(), AppRunner.texts(after).contains("老周做饭"));
    }

    /** The friends-liked strip's touch area of the card shown on the home feed. */
    private static View strip(View root) {
        RecyclerView list = findList(root);
        // While the feed is loading, findList may return null; the loop guard then makes strip
        // return null, and runUntil keeps polling.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View touch = list.getChildAt(i).findViewById(R.id.wrap_touch_view);
            // isShown skips cards that are hidden, and the "@"-prefixed name picks out the
            // expected friend's card.
            if (touch != null && touch.isShown() && AppRunner.texts(touch).contains("@老周做饭")) return touch;
        }
        return null;
    }

    private static View text(View view, String text) {
        // Each view is checked before its children, so the first exact match in child order wins.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = text(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private boolean tapFirstClickable(View view) {
        // Each view is tested before its children, so a clickable container is tapped in place of
        // a clickable child inside it.
        if (view.hasOnClickListeners()) {
            app.tap(view);
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (tapFirstClickable(((android.view.ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
