package com.weibo.planetvideo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.ServiceContainer;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.system.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        AppConfig config = (AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0);
        for (String key : new String[]{"account_host", "weibo_api_host", "areacode_host", "social_host"}) {
            config.putString2(key, app.server.baseUrl());
        }
    }

    @After
    public void tearDown() {
        app.stop();
        // The services (the account manager among them) are process-wide: the next test's app makes its own.
        ServiceContainer.instance = null;
    }

    private static AccountManager accounts() {
        return AppCore.getInstance().getService(AccountManager.class);
    }

    /** From the launcher through the agreement to the main tabs. */
    private Activity main() {
        Activity splash = app.launch();
        if (AppRunner.latestDialog() != null && AppRunner.latestDialog().isShowing()) {
            AppRunner.latestDialog().findViewById(R.id.tv_dialog_btn_one).performClick();
        }
        assertTrue(app.runUntil(splash::isFinishing, 10000));
        Activity main = AppRunner.startNext(splash);
        assertTrue(main instanceof MainTabActivity);
        return main;
    }

    /** The login screen as the app's pages open it: Router "login". */
    private Activity login(Activity main) {
        Router.getInstance().build("login").navigate((StatisticsContext) main);
        Activity login = AppRunner.startNext(main);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Phone number and SMS login up to the code screen. */
    private Activity smsCodeScreen(Activity login, String phone) {
        login.findViewById(R.id.tvSmsLogin).performClick();
        type(login, R.id.et_phone, phone);
        login.findViewById(R.id.tv_login_btn).performClick();
        assertTrue(app.runUntil(() -> app.server.smsCode(phone) != null, 10000));
        Activity[] verify = new Activity[1];
        assertTrue(app.runUntil(() -> (verify[0] = AppRunner.startNext(login)) != null, 10000));
        assertTrue(verify[0] instanceof VerifySmsCodeActivity);
        return verify[0];
    }

    @Test
    public void guestSessionAtStart() {
        main();
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 1, 10000));
        assertNotNull(accounts().getActiveUser().getDecryptGsid());
    }

    @Test
    public void phoneAndSmsLogin() throws Exception {
        Activity login = login(main());
        Activity verify = smsCodeScreen(login, "13800000001");
        type(verify, R.id.et_verification_code, app.server.smsCode("13800000001"));
        verify.findViewById(R.id.tv_confirm_btn).performClick();
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 2, 10000));
        assertEquals("1001", accounts().getActiveUser().getUid());
    }

    @Test
    public void refusedSmsCode() {
        Activity login = login(main());
        Activity verify = smsCodeScreen(login, "13800000002");
        verify.findViewById(R.id.tv_confirm_btn).performClick();
        assertTrue(text(verify, R.id.tv_tips).length() > 0);
        String code = app.server.smsCode("13800000002");
        type(verify, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.tv_confirm_btn).performClick();
        assertTrue(app.runUntil(() -> text(verify, R.id.tv_tips).contains("验证码错误"), 10000));
        assertTrue(accounts().getLoginState() != 2);
    }
}
