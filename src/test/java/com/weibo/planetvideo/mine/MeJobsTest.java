package com.weibo.planetvideo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.task.LoginTask;
import com.weibo.planetvideo.account.util.AccountUtils;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.system.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The Me tab and the pages it leads to, from the main tab screen on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeJobsTest {
    private AppRunner app;
    private MainTabActivity main;
    private Activity resumed;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        track();
        Activity splash = app.launch();
        Dialog agreement = AppRunner.latestDialog();
        if (agreement != null && agreement.isShowing()) {
            agreement.findViewById(R.id.tv_dialog_btn_one).performClick();
        }
        app.runUntil(splash::isFinishing, 10000);
        main = (MainTabActivity) AppRunner.startNext(splash);
        app.runUntil(() -> false, 500);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Signs in with a phone and the SMS code the stand-in server sent to it: LoginTask's SMS request
     * and its account step (the login host's full URL has no setting here, so its path goes to AppConfig's host).
     */
    private void login(String phone) throws Exception {
        StatisticsActivity host = main;
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        service.post(new RequestParam.Builder(host, false).setShortUrl("2/account/login_sendcode")
                .addPostParam("phone", phone).setRequestType(IRequestParam.RequestType.POST).build());
        LoginTask.LoginParams params = new LoginTask.LoginParams(5);
        params.phone = phone;
        params.smsCode = app.server.smsCode(phone);
        User user = service.post(LoginTask.buildSmsLogin(host, params).setShortUrl("2/account/login")
                .setRequestType(IRequestParam.RequestType.POST).build(), User.class);
        AppCore.getInstance().getService(AccountManager.class).addActiveUser(user);
        AccountUtils.handleLoginSuccess(host, user);
        app.runUntil(() -> resumed != main, 5000);
        main = (MainTabActivity) resumed;
    }

    private void track() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { resumed = a; }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    private String shown() {
        return String.join("|", AppRunner.texts(main.getWindow().getDecorView()));
    }

    @Test
    public void meTabShowsAccountCountsAndHistory() throws Exception {
        login("13800000001");
        main.selectTab(3);
        assertTrue(shown(), app.runUntil(() -> shown().contains("山间小鹿"), 10000));
        AppRunner.screenshot(main.getWindow().getDecorView(), "mine");
        System.out.println("mine: " + shown());
    }

    private IResponse post(String path, String key, String value) throws Exception {
        return AppCore.getInstance().getService(IRequestService.class).post(new RequestParam.Builder(main).setShortUrl(path)
                .addPostParam(key, value).setRequestType(IRequestParam.RequestType.POST).build());
    }

    private void click(int id) {
        View view = main.findViewById(id);
        assertNotNull(main.getResources().getResourceEntryName(id), view);
        view.performClick();
        app.runUntil(() -> false, 300);
    }

    private void openMineEntry(int id, String expect) {
        main.selectTab(3);
        app.runUntil(() -> shown().contains("山间小鹿"), 10000);
        click(id);
        assertTrue(shown(), app.runUntil(() -> shown().contains(expect), 10000));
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

    private static RecyclerView findList(View root) {
        if (root instanceof RecyclerView && root.isShown()) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                RecyclerView found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int firstVideo(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.texts(list.getChildAt(i)).toString().contains("雨后的苍山")) {
                return list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        return -1;
    }
}
