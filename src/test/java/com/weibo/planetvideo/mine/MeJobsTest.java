/*
 * Exercises the Me tab's lists against the test server after signing in with SignedInTestBase's
 * login. Each test first sets server state directly, either by marking favourites or watch-later
 * through MediaApi or by posting play history. It then opens the entry with openMineEntry and
 * checks the texts joined by shown(). MediaApi requests are asynchronous, so tests wait on slots
 * filled by the MTarget callbacks before opening a page. labelled finds the clickable owner of a
 * visible label and is used to pick an option in the row menu's dialog.
 */
package com.weibo.planetvideo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.AppRunner;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.fragment.FragmentHelper;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.video.detail.VideoDetailPageFragment;

import org.junit.Test;

/** The Me tab and the lists it leads to, from the main tab screen on the stand-in server. */
public class MeJobsTest extends SignedInTestBase {
    /**
     * The only assertion is that the account name appears within 10 seconds; the joined texts are
     * printed for inspection.
     */
    @Test
    public void meTabShowsAccountCountsAndHistory() throws Exception {
        login("13800000001");
        main.selectTab(3);
        assertTrue(shown(), app.runUntil(() -> shown().contains("山间小鹿"), 10000));
        AppRunner.screenshot(main.getWindow().getDecorView(), "mine");
        System.out.println("mine: " + shown());
    }

    @Test
    public void favouritesAndWatchLaterListWhatWasSaved() throws Exception {
        login("13800000001");
        // One slot per request; a slot stays null until its callback runs.
        Object[] done = new Object[2];
        MediaApi.requestFavorite(main, 4002, 0, true, new MTarget<Object>() {
            @Override
            public void onRequestSuccess(Object data) { done[0] = data; }
        });
        MediaApi.requestWatchLater(main, 4003, null, true, new MTarget<Object>() {
            @Override
            public void onRequestSuccess(Object data) { done[1] = data; }
        });
        // Waits for both callbacks, up to 5 seconds; the result is not checked, so a timeout still
        // goes on to open the pages.
        app.runUntil(() -> done[0] != null && done[1] != null, 5000);
        openMineEntry(R.id.collection_video, "十分钟番茄炒蛋");
        // The favourites list must not show the video that was only added to watch-later.
        assertTrue(!shown().contains("猫咪踩键盘写代码"));
        // Pops the favourites page to get back to the Me tab before opening the next entry.
        PageNavigator.popPage();
        openMineEntry(R.id.lateread_video, "猫咪踩键盘写代码");
    }

    @Test
    public void favouritesHeaderCountsTheVideosAndPlayAllOpensTheFirst() throws Exception {
        login("13800000001");
        // Each favourite is awaited before the next is sent, so the server receives 4002 and then
        // 4003; the list is expected to show 4003 first, at position 1.
        for (long mid : new long[]{4002, 4003}) {
            Object[] done = new Object[1];
            MediaApi.requestFavorite(main, mid, 0, true, new MTarget<Object>() {
                @Override
                public void onRequestSuccess(Object data) { done[0] = data; }
            });
            app.runUntil(() -> done[0] != null, 5000);
        }
        openMineEntry(R.id.collection_video, "共2个视频");
        RecyclerView list = findList(main.getWindow().getDecorView());
        // Position 0 is the header row, which carries the count and the play-all button.
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(AppRunner.texts(header).contains("播放全部"));
        assertTrue(AppRunner.texts(list.findViewHolderForAdapterPosition(1).itemView).contains("猫咪踩键盘写代码"));
        AppRunner.screenshot(main.getWindow().getDecorView(), "favourites_header");
        app.tap(header.findViewById(R.id.ll_right_button_container));
        assertTrue(app.runUntil(() -> FragmentHelper.getTopFragment(main) instanceof VideoDetailPageFragment, 5000));
        // String.valueOf lets the check pass whether media_id is stored as a number or as a
        // string.
        assertEquals("4003", String.valueOf(FragmentHelper.getTopFragment(main).getArguments().get("media_id")));
    }

    @Test
    public void watchLaterRowMenuRemovesTheVideo() throws Exception {
        login("13800000001");
        Object[] done = new Object[1];
        MediaApi.requestWatchLater(main, 4003, null, true, new MTarget<Object>() {
            @Override
            public void onRequestSuccess(Object data) { done[0] = data; }
        });
        app.runUntil(() -> done[0] != null, 5000);
        openMineEntry(R.id.lateread_video, "猫咪踩键盘写代码");
        RecyclerView list = findList(main.getWindow().getDecorView());
        // Scans only the attached children, and the last row showing the title wins.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.texts(list.getChildAt(i)).contains("猫咪踩键盘写代码")) row = list.getChildAt(i);
        }
        // Out of edit mode a row shows its menu, not its checkbox.
        assertTrue(!row.findViewById(R.id.cb_edit_selector).isShown());
        app.tap(row.findViewById(R.id.iv_menu_more));
        AppRunner.screenshot(AppRunner.latestDialog().getWindow().getDecorView(), "later_menu");
        // The dialog option is found by its string resource text, not by a view id.
        app.tap(labelled(AppRunner.latestDialog().getWindow().getDecorView(), main.getString(R.string.delete_from_later_watch_list)));
        assertTrue(shown(), app.runUntil(() -> !shown().contains("猫咪踩键盘写代码"), 5000));
        // The row must be gone from the server's watch-later data for user 1001 and video 4003,
        // not only from the screen.
        assertTrue(!app.server.holds("later", 1001, 4003));
    }

    @Test
    public void downloadsOpenAndBackReturnsToTheMeTabInFollowMode() throws Exception {
        login("13800000001");
        // The A/B mode is changed for this test only; the finally block resets it to "follow_ab"
        // even when an assertion fails.
        com.weibo.planetvideo.framework.abtest.ABModeHolder.setLocalMode("1001");
        try {
            openMineEntry(R.id.video_download, "离线缓存");
            // The back key runs the page's exit animation, then removes the page.
            main.onBackPressed();
            // The page counts as closed once its back view is gone, up to 3 seconds after the back
            // key.
            assertTrue(shown(), app.runUntil(() -> main.findViewById(R.id.video_download_back) == null, 3000));
            assertTrue(main.findViewById(R.id.lateread_video).isShown());
        } finally {
            com.weibo.planetvideo.framework.abtest.ABModeHolder.setLocalMode("follow_ab");
        }
    }

    @Test
    public void historyEditDeletesOneThenClearsTheRest() throws Exception {
        login("13800000001");
        // Reports two plays as JSON (4001 for 10 seconds, 4004 for 48 seconds), so the history
        // page has two rows to delete.
        post("api/play_history/report", "play_history_log", "[{\"id\":4001,\"seconds\":10},{\"id\":4004,\"seconds\":48}]");
        openMineEntry(R.id.watch_history_all, "雨后的苍山");
        AppRunner.screenshot(main.getWindow().getDecorView(), "history");
        assertTrue(shown(), shown().contains("清晨的洱海"));
        RecyclerView list = findList(main.getWindow().getDecorView());
        // Outside edit mode the first video row hides its checkbox.
        assertTrue(!list.findViewHolderForAdapterPosition(firstVideo(list)).itemView.findViewById(R.id.cb_edit_selector).isShown());
        click(R.id.tv_edit_btn);
        assertTrue(list.findViewHolderForAdapterPosition(firstVideo(list)).itemView.findViewById(R.id.cb_edit_selector).isShown());
        // the newest first: the first video row under the header
        app.tap(list.findViewHolderForAdapterPosition(firstVideo(list)).itemView);
        click(R.id.tv_edit_delete);
        assertTrue(shown(), app.runUntil(() -> !shown().contains("雨后的苍山"), 5000));
        AppRunner.screenshot(main.getWindow().getDecorView(), "history");
        assertTrue(shown(), shown().contains("清晨的洱海"));
        click(R.id.tv_edit_btn);
        // After one row is deleted, select-all marks whatever remains.
        click(R.id.tv_edit_select_all);
        click(R.id.tv_edit_delete);
        assertTrue(shown(), app.runUntil(() -> !shown().contains("清晨的洱海"), 5000));
        PageNavigator.popPage();
        // The empty expectation is met at once, so the extra 1-second run lets the reopened list
        // load before the check that the deletion persisted.
        openMineEntry(R.id.watch_history_all, "");
        app.runUntil(() -> false, 1000);
        assertTrue(shown(), !shown().contains("清晨的洱海"));
    }


    /** The nearest clickable view around the text shown under v. */
    static View labelled(View v, String text) {
        // Only a visible TextView whose text matches exactly counts; the search then climbs to the
        // first view, itself included, that has a click listener.
        if (v instanceof android.widget.TextView && v.isShown() && text.equals(((android.widget.TextView) v).getText().toString())) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            return v;
        }
        // Children are searched in order, and the first match found depth-first is returned.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = labelled(((android.view.ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
