/*
 * Base for tests that need the app open on its main tab screen with a signed-in user. setUp
 * creates the AppRunner, registers a lifecycle callback that records the last resumed activity,
 * launches the app, accepts the agreement dialog if it is showing, and takes the activity started
 * after the splash as main. login sends its requests directly through the app's request service
 * and then passes the user to the account code. Sign-in replaces the main screen, so login waits
 * for a different activity to resume and points main at it. The other helpers read texts from
 * main's window, tap views by id, open Me-tab entries and search view trees.
 */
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
/** Signs in on the stand-in server from the main tab screen; helpers for the jobs' tests. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SignedInTestBase {
    protected AppRunner app;
    protected MainTabActivity main;
    protected Activity resumed;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        // The callback must be registered before launch so that the splash and main resumes are
        // recorded.
        track();
        Activity splash = app.launch();
        Dialog agreement = AppRunner.latestDialog();
        // The dialog may be missing or already closed; in either case the tap is skipped.
        if (agreement != null && agreement.isShowing()) {
            app.tap(agreement.findViewById(R.id.tv_dialog_btn_one));
        }
        // Waits up to 10 seconds for the splash to finish, then takes the activity it started as
        // main.
        app.runUntil(splash::isFinishing, 10000);
        main = (MainTabActivity) AppRunner.startNext(splash);
        // Lets the main screen run for half a second before any test step.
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
    protected void login(String phone) throws Exception {
        StatisticsActivity host = main;
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        // The code request must come first, so the server holds a code for this phone when smsCode
        // reads it.
        service.post(new RequestParam.Builder(host, false).setShortUrl("2/account/login_sendcode")
                .addPostParam("phone", phone).setRequestType(IRequestParam.RequestType.POST).build());
        LoginTask.LoginParams params = new LoginTask.LoginParams(5);
        params.phone = phone;
        params.smsCode = app.server.smsCode(phone);
        User user = service.post(LoginTask.buildSmsLogin(host, params).setShortUrl("2/account/login")
                .setRequestType(IRequestParam.RequestType.POST).build(), User.class);
        // The user is added as active before the login-success handling runs.
        AppCore.getInstance().getService(AccountManager.class).addActiveUser(user);
        AccountUtils.handleLoginSuccess(host, user);
        // Waits up to 5 seconds for an activity other than main to resume; main then takes
        // whatever resumed holds.
        app.runUntil(() -> resumed != main, 5000);
        main = (MainTabActivity) resumed;
    }

    protected void track() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Only resumes matter, so every other callback does nothing.
            public void onActivityResumed(Activity a) { resumed = a; }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    protected String shown() {
        // Joins every text in main's window with "|", so contains checks search the whole screen
        // and failure messages show all of it.
        return String.join("|", AppRunner.texts(main.getWindow().getDecorView()));
    }

    protected IResponse post(String path, String key, String value) throws Exception {
        return AppCore.getInstance().getService(IRequestService.class).post(new RequestParam.Builder(main).setShortUrl(path)
                .addPostParam(key, value).setRequestType(IRequestParam.RequestType.POST).build());
    }

    protected void click(int id) {
        View view = main.findViewById(id);
        // A failed check reports the view's resource entry name.
        assertNotNull(main.getResources().getResourceEntryName(id), view);
        app.tap(view);
    }

    protected void openMineEntry(int id, String expect) {
        main.selectTab(3);
        // Waits for the account name as a sign that the Me tab has loaded; the result is not
        // checked before the click.
        app.runUntil(() -> shown().contains("山间小鹿"), 10000);
        click(id);
        // An empty expect is met at once.
        assertTrue(shown(), app.runUntil(() -> shown().contains(expect), 10000));
    }

    protected static RecyclerView findList(View root) {
        // Children are visited from last to first, so the last-added visible list wins, such as a
        // page opened over the Me tab.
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

    /**
     * Returns the adapter position of the first attached row that shows the newest history title,
     * or -1 when no attached row does.
     */
    protected static int firstVideo(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.texts(list.getChildAt(i)).toString().contains("雨后的苍山")) {
                return list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        return -1;
    }
}
