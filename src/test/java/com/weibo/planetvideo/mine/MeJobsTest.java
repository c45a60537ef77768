package com.weibo.planetvideo.mine;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.AppRunner;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import org.junit.Test;

/** The Me tab and the lists it leads to, from the main tab screen on the stand-in server. */
public class MeJobsTest extends SignedInTestBase {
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
        Object[] done = new Object[2];
        MediaApi.requestFavorite(main, 4002, 0, true, new MTarget<Object>() {
            @Override
            public void onRequestSuccess(Object data) { done[0] = data; }
        });
        MediaApi.requestWatchLater(main, 4003, null, true, new MTarget<Object>() {
            @Override
            public void onRequestSuccess(Object data) { done[1] = data; }
        });
        app.runUntil(() -> done[0] != null && done[1] != null, 5000);
        openMineEntry(R.id.collection_video, "十分钟番茄炒蛋");
        assertTrue(!shown().contains("猫咪踩键盘写代码"));
        PageNavigator.popPage();
        openMineEntry(R.id.lateread_video, "猫咪踩键盘写代码");
    }

    @Test
    public void historyEditDeletesOneThenClearsTheRest() throws Exception {
        login("13800000001");
        post("api/play_history/report", "play_history_log", "[{\"id\":4001,\"seconds\":10},{\"id\":4004,\"seconds\":48}]");
        openMineEntry(R.id.watch_history_all, "雨后的苍山");
        AppRunner.screenshot(main.getWindow().getDecorView(), "history");
        assertTrue(shown(), shown().contains("清晨的洱海"));
        click(R.id.tv_edit_btn);
        RecyclerView list = findList(main.getWindow().getDecorView());
        // the newest first: the first video row under the header
        list.findViewHolderForAdapterPosition(firstVideo(list)).itemView.performClick();
        app.runUntil(() -> false, 300);
        click(R.id.tv_edit_delete);
        assertTrue(shown(), app.runUntil(() -> !shown().contains("雨后的苍山"), 5000));
        AppRunner.screenshot(main.getWindow().getDecorView(), "history");
        assertTrue(shown(), shown().contains("清晨的洱海"));
        click(R.id.tv_edit_btn);
        click(R.id.tv_edit_select_all);
        click(R.id.tv_edit_delete);
        assertTrue(shown(), app.runUntil(() -> !shown().contains("清晨的洱海"), 5000));
        PageNavigator.popPage();
        openMineEntry(R.id.watch_history_all, "");
        app.runUntil(() -> false, 1000);
        assertTrue(shown(), !shown().contains("清晨的洱海"));
    }

}
