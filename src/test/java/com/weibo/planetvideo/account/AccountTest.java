package com.weibo.planetvideo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.account.fragment.AccountHomeFragment;
import com.weibo.planetvideo.account.fragment.GenderSelectFragment;
import com.weibo.planetvideo.account.login.LoginMixtureFragment;
import com.weibo.planetvideo.account.models.Country;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.framework.common.network.base.ErrorMessage;
import com.weibo.planetvideo.framework.common.network.exception.APIException;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.ServiceContainer;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.singleton.page.SettingPage;
import com.weibo.planetvideo.system.MainTabActivity;
import com.weibo.planetvideo.system.SchemeDispatchActivity;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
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
        return next(main, LoginActivity.class);
    }

    /** The next activity of the given type started (others started meanwhile, e.g. a second login page, are passed over). */
    private Activity next(Activity from, Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        assertTrue(app.runUntil(() -> {
            for (Intent i; found[0] == null && (i = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }, 10000));
        return Robolectric.buildActivity(type, found[0]).setup().get();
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
        return next(login, VerifySmsCodeActivity.class);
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
        // six digits submit by themselves; the login ends when the code page closes
        type(verify, R.id.et_verification_code, app.server.smsCode("13800000001"));
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 2 && verify.isFinishing(), 10000));
        assertEquals("1001", accounts().getActiveUser().getUid());
        // handleLoginSuccess keeps the login's cookies and hands them to the web views.
        assertTrue(app.runUntil(() -> String.valueOf(CookieManager.getInstance().getCookie("http://127.0.0.1/")).contains("SUBP=1001"), 5000));
    }

    @Test
    public void refusedSmsCode() {
        Activity login = login(main());
        Activity verify = smsCodeScreen(login, "13800000002");
        verify.findViewById(R.id.tv_confirm_btn).performClick();
        assertTrue(text(verify, R.id.tv_tips).length() > 0);
        String code = app.server.smsCode("13800000002");
        type(verify, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        assertTrue(app.runUntil(() -> text(verify, R.id.tv_tips).contains("验证码错误"), 10000));
        assertTrue(accounts().getLoginState() != 2);
    }

    /** Hands an activity's result back to the one that started it for a result. */
    private void returnResult(Activity from, Intent started, Activity result) {
        ShadowActivity shadow = Shadows.shadowOf(result);
        assertTrue(result.isFinishing());
        Shadows.shadowOf(from).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void passwordLoginSendsEncryptedPassword() {
        Activity login = login(main());
        login.findViewById(R.id.tvLoginPwd).performClick();
        type(login, R.id.actv_username, "13800000001");
        type(login, R.id.et_password, "deer123");
        login.findViewById(R.id.tv_login_btn).performClick();
        // The server holds no private key for RsaEncryptor's public one, so the encrypted password is refused.
        assertTrue(app.runUntil(() -> text(login, R.id.tv_error_tips).contains("密码错误"), 10000));
        assertTrue(login.findViewById(R.id.tv_login_btn).isEnabled());
    }

    @Test
    public void passwordLoginErrorCodes() throws Exception {
        Activity login = login(main());
        login.findViewById(R.id.tvLoginPwd).performClick();
        type(login, R.id.actv_username, "13800000001");
        LoginMixtureFragment page = (LoginMixtureFragment) ((BasePageFragment) ((FragmentActivity) login)
                .getSupportFragmentManager().getFragments().get(0)).getPage();
        page.onError2(apiError("{\"errno\":\"5\",\"errmsg\":\"x\"}"));
        assertEquals(login.getString(R.string.need_use_weibo_login), text(login, R.id.tv_error_tips));
        page.onError2(apiError("{\"errno\":\"-4098\",\"errmsg\":\"请用短信登录\"}"));
        Dialog dialog = AppRunner.latestDialog();
        assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).contains(login.getString(R.string.smscode_login)));
        dialog.findViewById(R.id.tv_dialog_btn_right).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_mode_mixture).getVisibility());
        page.onError2(apiError("{\"errno\":\"-1007\",\"errmsg\":\"需要验证\"}"));
        AppRunner.latestDialog().findViewById(R.id.tv_dialog_btn_right).performClick();
        assertTrue(app.runUntil(() -> app.server.smsCode("13800000001") != null, 10000));
        page.onError2(apiError("{\"errno\":\"-3000\",\"errmsg\":\"去看看\",\"isjump\":1,\"errurl\":\"wbplanet://setting\"}"));
        assertTrue(AppRunner.texts(AppRunner.latestDialog().getWindow().getDecorView()).contains("去看看"));
    }

    private static APIException apiError(String json) {
        APIException e = new APIException(json);
        e.setErrorMessage(new Gson().fromJson(json, ErrorMessage.class));
        return e;
    }

    @Test
    public void ssoLoginWithAccessToken() {
        Activity login = login(main());
        login.findViewById(R.id.tvWeiboLogin).performClick();
        Intent started = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(WBAuthActivity.class.getName(), started.getComponent().getClassName());
        WBAuthActivity auth = Robolectric.buildActivity(WBAuthActivity.class, started).setup().get();
        Bundle reply = new Bundle();
        reply.putString("access_token", "sso-token-1");
        reply.putString("expires_in", "3600");
        auth.handleToken(Oauth2AccessToken.parseAccessToken(reply));
        returnResult(login, started, auth);
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 2, 10000));
    }

    @Test
    public void countryCodePicked() {
        Activity login = login(main());
        login.findViewById(R.id.ll_change_country).performClick();
        Intent started = Shadows.shadowOf(login).getNextStartedActivity();
        Activity country = Robolectric.buildActivity(SelectCountryActivity.class, started).setup().get();
        ListView list = country.findViewById(R.id.lv_country);
        int[] at = {-1};
        assertTrue(app.runUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof Country && "00852".equals(((Country) item).getCode())) at[0] = i;
            }
            return at[0] >= 0;
        }, 10000));
        list.performItemClick(null, at[0], at[0]);
        returnResult(login, started, country);
        assertEquals("+852", text(login, R.id.tv_area_code));
    }

    @Test
    public void registerUnknownPhone() {
        Activity login = login(main());
        // The login code is refused for a number with no account (1006): the page asks for a register code instead.
        Activity verify = smsCodeScreen(login, "13900000009");
        type(verify, R.id.et_verification_code, app.server.smsCode("13900000009"));
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 2 && verify.isFinishing(), 10000));
        assertEquals("13900000009", accounts().getActiveUser().getName());
    }

    @Test
    public void accountSafetyCheck() {
        Activity main = main();
        AccountHomeFragment home = new AccountHomeFragment();
        Bundle args = new Bundle();
        args.putString("account", "13800000003");
        args.putString("phone", "13800000003");
        args.putString("retcode", "r1");
        home.setArguments(args);
        PageNavigator.pushFragment(home);
        app.runUntil(() -> home.getView() != null, 5000);
        home.getView().findViewById(R.id.tv_account_safe_commit).performClick();
        Activity verify = next(main, VerifySmsCodeActivity.class);
        type(verify, R.id.et_verification_code, app.server.smsCode("13800000003"));
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 2 && verify.isFinishing(), 10000));
        assertEquals("1003", accounts().getActiveUser().getUid());
    }

    @Test
    public void newUserOnboarding() {
        Activity main = main();
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 1, 10000));
        Router.getInstance().build(Uri.parse("wbplanet://select_gender")).navigate((StatisticsContext) main);
        assertTrue(app.runUntil(() -> main.findViewById(R.id.imgMan) != null, 5000));
        main.findViewById(R.id.imgWoman).performClick();
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(app.runUntil(() -> (list[0] = main.findViewById(R.id.recycleView)) != null && list[0].getChildCount() >= 3, 10000));
        for (int i = 0; i < 3; i++) list[0].getChildAt(i).performClick();
        Button next = main.findViewById(R.id.btnNext);
        assertTrue(next.isEnabled());
        next.performClick();
        // With fewer than five users to recommend, the page goes straight on to home; else its next step does.
        Button[] follow = new Button[1];
        assertTrue(app.runUntil(() -> onboarding(main) == 0 || (follow[0] = visibleNext(main.getWindow().getDecorView(), next)) != null, 10000));
        if (follow[0] != null) follow[0].performClick();
        assertTrue(app.runUntil(() -> onboarding(main) == 0, 10000));
        assertTrue(AppRunner.texts(main.getWindow().getDecorView()).contains("推荐"));
    }

    private static long onboarding(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getPackage().getName().startsWith("com.weibo.planetvideo.account")).count();
    }

    /** The next-step button of the page on top (not the one already pressed). */
    private static Button visibleNext(View root, Button pressed) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == R.id.btnNext && root != pressed && root.isShown()) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = visibleNext(((ViewGroup) root).getChildAt(i), pressed);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Logs in by phone and SMS code and returns the main screen as it is after the login. */
    private MainTabActivity smsLogin(Activity login, String phone) {
        Activity verify = smsCodeScreen(login, phone);
        type(verify, R.id.et_verification_code, app.server.smsCode(phone));
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 2 && verify.isFinishing(), 10000));
        app.runUntil(() -> false, 500);
        return MainTabActivity.hideFragmentsIfNeeded();
    }

    private static boolean shows(Activity main, Class<?> page) {
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream().anyMatch(page::isInstance);
    }

    @Test
    public void afterLoginPendingSchemeOpens() {
        Activity main = main();
        Robolectric.buildActivity(SchemeDispatchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("wbplanet://select_gender"))).setup();
        smsLogin(next(main, LoginActivity.class), "13800000001");
        // USER_CHANGE recreates the main screen, which then opens the scheme kept for after login.
        assertTrue(app.runUntil(() -> MainTabActivity.hideFragmentsIfNeeded() != main
                && shows(MainTabActivity.hideFragmentsIfNeeded(), GenderSelectFragment.class), 10000));
    }

    @Test
    public void logoutFromSettings() {
        smsLogin(login(main()), "13800000002");
        PageNavigator.pushPage(SettingPage.class, new Bundle());
        View[] logout = new View[1];
        assertTrue(app.runUntil(() -> (logout[0] = MainTabActivity.hideFragmentsIfNeeded().findViewById(R.id.logout)) != null, 5000));
        logout[0].performClick();
        AppRunner.latestDialog().findViewById(R.id.tv_dialog_btn_right).performClick();
        // The guest session kept from the start takes over again.
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 1, 5000));
    }

    @Test
    public void expiredSessionRoutesToLogin() {
        MainTabActivity main = smsLogin(login(main()), "13800000003");
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) ;
        app.server.expireSessions(1003);
        Router.getInstance().build(Uri.parse("wbplanet://select_gender")).navigate(main);
        assertTrue(app.runUntil(() -> main.findViewById(R.id.imgMan) != null, 5000));
        main.findViewById(R.id.imgMan).performClick();
        assertTrue(app.runUntil(() -> accounts().getLoginState() != 2, 10000));
        next(main, LoginActivity.class);
    }
}
