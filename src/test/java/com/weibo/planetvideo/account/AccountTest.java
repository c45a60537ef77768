/*
 * Drives the app's account flows under Robolectric. Each test builds a fresh AppRunner whose local
 * server the account, API, area-code and social hosts point at. Each walks from the launcher to
 * the main tabs, opens the login screen and acts on real views by tapping and typing. Robolectric
 * does not run started activities by itself, so next pulls their intents off the starting activity
 * and builds them, and returnResult carries a finished activity's result back. Progress is awaited
 * with app.runUntil, which polls a condition up to a timeout in milliseconds. Outcomes are read
 * from AccountManager's login state and active user, on-screen texts and what the server recorded.
 */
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

import java.util.List;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.account.fragment.GenderSelectFragment;
import com.weibo.planetvideo.account.fragment.InterestsCategoryFragment;
import com.weibo.planetvideo.account.login.LoginMixtureFragment;
import com.weibo.planetvideo.account.models.Country;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.framework.common.network.base.ErrorMessage;
import com.weibo.planetvideo.framework.common.network.exception.APIException;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.ServiceContainer;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.system.MainTabActivity;
import com.weibo.planetvideo.system.SchemeDispatchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    /**
     * Rebuilt in setUp for every test; its server hands out SMS codes (smsCode), records follows
     * (holds) and can expire a user's sessions.
     */
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        // Config 0 is cast to AppConfig so that putString can overwrite host entries before any
        // request is made.
        AppConfig config = (AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0);
        // All four hosts go to the same local server, so login, API, area-code and social calls
        // are all answered by it.
        for (String key : new String[]{"account_host", "weibo_api_host", "areacode_host", "social_host"}) {
            config.putString(key, app.server.baseUrl());
        }
    }

    @After
    public void tearDown() {
        // Stopping first, then dropping the container, leaves no running app holding the old
        // services.
        app.stop();
        // The services (the account manager among them) are process-wide: the next test's app makes its own.
        ServiceContainer.instance = null;
    }

    private static AccountManager accounts() {
        // Looked up on each call rather than cached, because tearDown discards the container and
        // each test's app registers a new manager.
        return AppCore.getInstance().getService(AccountManager.class);
    }

    /** From the launcher through the agreement to the main tabs. */
    private Activity main() {
        Activity main = app.toMainTabs();
        assertTrue(main instanceof MainTabActivity);
        return main;
    }

    /** The login screen as a new user opens it: the Me tab's 登录 / 注册. */
    private Activity login(Activity main) {
        // Child 3 of the bottom bar is the fourth tab, the Me tab the comment above refers to.
        app.tap(((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(3));
        View entry = main.findViewById(R.id.logout_text);
        // The entry is inflated before it is shown, so the test waits up to 5 s for it to become
        // visible before tapping.
        assertTrue(app.runUntil(entry::isShown, 5000));
        app.tap(entry);
        return next(main, LoginActivity.class);
    }

    /** The next activity of the given type started (others started meanwhile, e.g. a second login page, are passed over). */
    private Activity next(Activity from, Class<? extends Activity> type) {
        // A one-element array lets the lambda below store the match, since a lambda can only read
        // effectively final locals.
        Intent[] found = new Intent[1];
        assertTrue(app.runUntil(() -> {
            // Each poll drains started intents until one matches; intents of other types are
            // consumed and dropped, and once a match is found the loop stops, so later intents
            // stay queued for the next call.
            for (Intent i; found[0] == null && (i = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
                // An intent without an explicit component, such as an implicit action, is skipped.
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }, 10000));
        // setup() runs the activity through create, start and resume, so its views exist when the
        // caller touches them.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    private void tap(Activity a, int id) {
        app.tap(a.findViewById(id));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The colour a view draws at its top left corner. */
    private static int corner(View v) {
        // Needs the view laid out: Bitmap.createBitmap throws when its width or height is 0.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        // Pixel (1,1) is read, one pixel in from the edge, rather than (0,0).
        return b.getPixel(1, 1);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Phone number and SMS login up to the code screen. */
    private Activity smsCodeScreen(Activity login, String phone) {
        // Switches the login screen to SMS mode before the phone field is filled.
        tap(login, R.id.tvSmsLogin);
        type(login, R.id.et_phone, phone);
        tap(login, R.id.tv_login_btn);
        // Waits until the server has issued a code for this phone, which shows the send request
        // arrived, then takes the code page started from the login screen.
        assertTrue(app.runUntil(() -> app.server.smsCode(phone) != null, 10000));
        return next(login, VerifySmsCodeActivity.class);
    }

    @Test
    public void guestSessionAtStart() {
        main();
        // State 1 is what the test expects once the app has a guest session. The gsid check shows
        // the session came with a usable credential.
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 1, 10000));
        assertNotNull(accounts().getActiveUser().getDecryptGsid());
    }

    @Test
    public void phoneAndSmsLogin() throws Exception {
        Activity login = login(main());
        Activity verify = smsCodeScreen(login, "13800000001");
        AppRunner.screenshot(verify.getWindow().getDecorView(), "login_sms_code");
        // six digits submit by themselves; the login ends when the code page closes, and the login screen with it
        type(verify, R.id.et_verification_code, app.server.smsCode("13800000001"));
        // All three must hold together. A login state of 2 alone would pass before the code and
        // login pages have closed.
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 2 && verify.isFinishing() && login.isFinishing(), 10000));
        // The server's account for 13800000001 has uid 1001. The cookie check below expects the
        // same uid in SUBP.
        assertEquals("1001", accounts().getActiveUser().getUid());
        // handleLoginSuccess keeps the login's cookies and hands them to the web views.
        assertTrue(app.runUntil(() -> String.valueOf(CookieManager.getInstance().getCookie("http://127.0.0.1/")).contains("SUBP=1001"), 5000));
    }

    @Test
    public void refusedSmsCode() {
        Activity login = login(main());
        Activity verify = smsCodeScreen(login, "13800000002");
        // Confirming with an empty code field must fill the tips line without sending anything.
        tap(verify, R.id.tv_confirm_btn);
        assertTrue(text(verify, R.id.tv_tips).length() > 0);
        String code = app.server.smsCode("13800000002");
        // Types a six-digit code that is sure to differ from the issued one. If the server sent
        // 000000, 111111 is typed; otherwise 000000.
        type(verify, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        assertTrue(app.runUntil(() -> text(verify, R.id.tv_tips).contains("验证码错误"), 10000));
        // A refused code leaves the user not logged in.
        assertTrue(accounts().getLoginState() != 2);
    }

    /** Hands an activity's result back to the one that started it for a result. */
    private void returnResult(Activity from, Intent started, Activity result) {
        ShadowActivity shadow = Shadows.shadowOf(result);
        // The started activity must already have called finish, otherwise its result code and
        // intent are not final.
        assertTrue(result.isFinishing());
        // receiveResult matches the started intent to its request code and delivers the result to
        // the starter's onActivityResult.
        Shadows.shadowOf(from).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    private void passwordLogin(Activity login, String name, String password) {
        // Typing through the helper fires the fields' text watchers, which is what the button
        // colour and error-clearing depend on.
        type(login, R.id.actv_username, name);
        type(login, R.id.et_password, password);
        tap(login, R.id.tv_login_btn);
    }

    @Test
    public void passwordLogin() throws Exception {
        Activity login = login(main());
        // Switches the login screen to password mode, which reveals the name and password fields.
        tap(login, R.id.tvLoginPwd);
        // 登录 is grey while a field is empty, and orange once both are filled
        View button = login.findViewById(R.id.tv_login_btn);
        type(login, R.id.actv_username, "nobody");
        // Only the name is filled, so the corner pixel is the grey 0xff8e8e93.
        assertEquals(0xff8e8e93, corner(button));
        AppRunner.screenshot(login.getWindow().getDecorView(), "login_button_greyed");
        // The password goes RSA-encrypted with s over name and password: an unknown name and a wrong password
        // are refused (typing clears the last error), the account's own password signs in.
        passwordLogin(login, "nobody", "deer123");
        // nobody is not an account on the server, so the server refuses it with the same message
        // as a wrong password.
        assertTrue(app.runUntil(() -> text(login, R.id.tv_error_tips).contains("用户名或密码错误"), 10000));
        // After a refusal the button stays enabled and orange, so the user can retry without
        // retyping.
        assertTrue(button.isEnabled());
        assertEquals(0xffff8200, corner(button));
        passwordLogin(login, "13800000003", "deer123");
        assertTrue(app.runUntil(() -> text(login, R.id.tv_error_tips).contains("用户名或密码错误"), 10000));
        // The guest state 1 is still in place after two refusals.
        assertEquals(1, accounts().getLoginState());
        AppRunner.screenshot(login.getWindow().getDecorView(), "login_password_refused");
        passwordLogin(login, "13800000003", "cat123");
        // The login screen finishing is part of the condition, since it closes itself only after a
        // successful login.
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 2 && login.isFinishing(), 10000));
        assertEquals("1003", accounts().getActiveUser().getUid());
    }

    @Test
    public void passwordLoginOpensSafetyCheck() throws Exception {
        Activity main = main();
        Activity login = login(main);
        tap(login, R.id.tvLoginPwd);
        // The server answers this account's password login with -1007 and a list of its phones.
        passwordLogin(login, "13800000005", "draw123");
        // -1007 with the account's phones: the safety check takes the login screen's place.
        assertTrue(app.runUntil(() -> login.isFinishing() && main.findViewById(R.id.fl_phonelist2) != null
                && main.findViewById(R.id.fl_phonelist2).isShown(), 10000));
        // The phone is shown masked: 13700000005 appears as 137*****005.
        assertTrue(AppRunner.texts(main.getWindow().getDecorView()).contains("137*****005"));
        // Tapping the listed phone selects it before the commit button is pressed.
        tap(main, R.id.fl_phonelist2);
        AppRunner.screenshot(main.getWindow().getDecorView(), "login_safety_check");
        tap(main, R.id.tv_account_safe_commit);
        Activity verify = next(main, VerifySmsCodeActivity.class);
        // The code goes to the listed 137 number, not to the 138 name used to log in.
        assertNotNull(app.server.smsCode("13700000005"));
        type(verify, R.id.et_verification_code, app.server.smsCode("13700000005"));
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 2 && verify.isFinishing(), 10000));
        assertEquals("1005", accounts().getActiveUser().getUid());
    }

    @Test
    public void backOnLoginReturnsToEntry() throws Exception {
        Activity login = login(main());
        tap(login, R.id.tvLoginPwd);
        // secondLayout is the password form that tvLoginPwd opened.
        assertTrue(login.findViewById(R.id.secondLayout).isShown());
        login.onBackPressed();
        // A condition that never holds just runs the app's loopers for 300 ms so the back handling
        // can finish.
        app.runUntil(() -> false, 300);
        // Back from the password form returns to the entry layout without closing the screen.
        assertTrue(login.findViewById(R.id.firstLayout).isShown());
        assertTrue(!login.isFinishing());
        // On the entry layout the title bar's back button also keeps the screen open.
        tap(login, R.id.iv_title_bar_back);
        assertTrue(login.findViewById(R.id.firstLayout).isShown() && !login.isFinishing());
        AppRunner.screenshot(login.getWindow().getDecorView(), "login_entry");
    }

    @Test
    public void passwordLoginErrorCodes() throws Exception {
        Activity login = login(main());
        tap(login, R.id.tvLoginPwd);
        // A name is typed first because some error paths act on it. The -1007 branch below sends
        // an SMS to this number.
        type(login, R.id.actv_username, "13800000001");
        // The page is reached through the first fragment's BasePageFragment wrapper, so
        // onLoginError can be called directly with made-up server errors and no request is sent.
        LoginMixtureFragment page = (LoginMixtureFragment) ((BasePageFragment) ((FragmentActivity) login)
                .getSupportFragmentManager().getFragments().get(0)).getPage();
        // errno 5 puts the need_use_weibo_login string in the error line instead of the server's
        // errmsg.
        page.onLoginError(apiError("{\"errno\":\"5\",\"errmsg\":\"x\"}"));
        assertEquals(login.getString(R.string.need_use_weibo_login), text(login, R.id.tv_error_tips));
        // -4098 opens a dialog offering SMS login; its right button switches the screen to the
        // mixture (SMS) mode.
        page.onLoginError(apiError("{\"errno\":\"-4098\",\"errmsg\":\"请用短信登录\"}"));
        // The dialog is shown through the message queue, so the loopers are run briefly before
        // latestDialog is read.
        app.runUntil(() -> false, 200);
        Dialog dialog = AppRunner.latestDialog();
        assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).contains(login.getString(R.string.smscode_login)));
        app.tap(dialog.findViewById(R.id.tv_dialog_btn_right));
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_mode_mixture).getVisibility());
        // -1007 opens a confirm dialog; accepting it sends a code to the typed name, which the
        // server then records.
        page.onLoginError(apiError("{\"errno\":\"-1007\",\"errmsg\":\"需要验证\"}"));
        app.runUntil(() -> false, 200);
        app.tap(AppRunner.latestDialog().findViewById(R.id.tv_dialog_btn_right));
        assertTrue(app.runUntil(() -> app.server.smsCode("13800000001") != null, 10000));
        // With isjump and errurl set, the dialog shows the server's errmsg text.
        page.onLoginError(apiError("{\"errno\":\"-3000\",\"errmsg\":\"去看看\",\"isjump\":1,\"errurl\":\"wbplanet://setting\"}"));
        assertTrue(AppRunner.texts(AppRunner.latestDialog().getWindow().getDecorView()).contains("去看看"));
    }

    private static APIException apiError(String json) {
        // The raw JSON goes in as the message, and the parsed ErrorMessage is attached so the page
        // reads errno and errmsg from it.
        APIException e = new APIException(json);
        e.setErrorMessage(new Gson().fromJson(json, ErrorMessage.class));
        return e;
    }

    @Test
    public void ssoLoginWithAccessToken() {
        Activity login = login(main());
        tap(login, R.id.tvWeiboLogin);
        // The tap starts WBAuthActivity synchronously, so its intent is already queued and no wait
        // is needed.
        Intent started = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(WBAuthActivity.class.getName(), started.getComponent().getClassName());
        WBAuthActivity auth = Robolectric.buildActivity(WBAuthActivity.class, started).setup().get();
        Bundle reply = new Bundle();
        // access_token and expires_in are the bundle keys the parsed token takes its value and
        // lifetime from.
        reply.putString("access_token", "sso-token-1");
        reply.putString("expires_in", "3600");
        // handleToken is fed the token directly, bypassing the SDK's own authorisation. It
        // finishes the auth screen with a result that returnResult then carries to the login
        // screen.
        auth.handleToken(Oauth2AccessToken.parseAccessToken(reply));
        returnResult(login, started, auth);
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 2 && login.isFinishing(), 10000));
    }

    @Test
    public void countryCodePicked() {
        Activity login = login(main());
        tap(login, R.id.tvSmsLogin);
        // Opens the country picker from the SMS form, which is where the area code row lives.
        tap(login, R.id.ll_change_country);
        Intent started = Shadows.shadowOf(login).getNextStartedActivity();
        Activity country = Robolectric.buildActivity(SelectCountryActivity.class, started).setup().get();
        ListView list = country.findViewById(R.id.lv_country);
        View[] row = new View[1];
        assertTrue(app.runUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // A ListView only has children for visible rows, so child i maps to adapter
                // position firstVisiblePosition + i.
                Object item = list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
                // The row is found by the item's code, 00852, rather than by its text.
                if (item instanceof Country && "00852".equals(((Country) item).getCode())) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        }, 10000));
        app.tap(row[0]);
        returnResult(login, started, country);
        // The picked code comes back shown with a plus: 00852 becomes +852.
        assertEquals("+852", text(login, R.id.tv_area_code));
    }

    @Test
    public void registerAndOnboard() throws Exception {
        Activity login = login(main());
        // The login code is refused for a number with no account (1006): the page asks for a register code instead.
        Activity verify = smsCodeScreen(login, "13900000009");
        type(verify, R.id.et_verification_code, app.server.smsCode("13900000009"));
        // The login and code pages both close once the registration completes.
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 2 && verify.isFinishing() && login.isFinishing(), 10000));
        // A newly registered account's name is its phone number.
        assertEquals("13900000009", accounts().getActiveUser().getName());
        // The new account's answer carries the onboarding link: the recreated main screen opens it.
        Activity[] main = new Activity[1];
        // The login recreates MainTabActivity, so the current instance is fetched again on each
        // poll through hideFragmentsIfNeeded instead of reusing the old one.
        assertTrue(app.runUntil(() -> (main[0] = MainTabActivity.hideFragmentsIfNeeded()) != null && main[0].findViewById(R.id.imgWoman) != null
                && main[0].findViewById(R.id.imgWoman).isShown(), 10000));
        AppRunner.screenshot(main[0].getWindow().getDecorView(), "onboarding_gender");
        tap(main[0], R.id.imgWoman);
        RecyclerView[] list = new RecyclerView[1];
        // Waits for at least three interest rows; the first three are tapped, and three picks are
        // what the test expects to enable btnNext.
        assertTrue(app.runUntil(() -> (list[0] = main[0].findViewById(R.id.recycleView)) != null && list[0].getChildCount() >= 3, 10000));
        for (int i = 0; i < 3; i++) app.tap(list[0].getChildAt(i));
        Button next = main[0].findViewById(R.id.btnNext);
        assertTrue(next.isEnabled());
        AppRunner.screenshot(main[0].getWindow().getDecorView(), "onboarding_interests");
        app.tap(next);
        // Enough members to recommend: the page shows them, and its own next step follows them and goes home.
        Button[] follow = new Button[1];
        // The interests page's btnNext is passed as the one to skip, so the search finds the next
        // page's own button once that page is shown with both recommended names.
        assertTrue(app.runUntil(() -> (follow[0] = visibleNext(main[0].getWindow().getDecorView(), next)) != null
                && AppRunner.texts(main[0].getWindow().getDecorView()).containsAll(List.of("江边跑者", "画画的阿宁")), 10000));
        // The uid is a numeric string; the server's follow record is keyed by long ids.
        long me = Long.parseLong(accounts().getActiveUser().getUid());
        app.tap(userRow(main[0].getWindow().getDecorView(), "江边跑者").findViewById(R.id.follow_button));
        // The server must hold a follow from this user to member 1004 before the page's next step
        // is pressed.
        assertTrue(app.runUntil(() -> app.server.holds("follow", me, 1004), 5000));
        AppRunner.screenshot(main[0].getWindow().getDecorView(), "onboarding_users");
        app.tap(follow[0]);
        // Onboarding is over once no fragment from the account package is left.
        assertTrue(app.runUntil(() -> onboarding(main[0]) == 0, 10000));
        assertTrue(AppRunner.texts(main[0].getWindow().getDecorView()).contains("推荐"));
        AppRunner.screenshot(main[0].getWindow().getDecorView(), "onboarding_home");
    }

    @Test
    public void interestsLoadedPastTheLastPageAreNotAddedAgain() {
        MainTabActivity main = smsLogin(login(main()), "13800000003");
        // The scheme opens the gender page without going through registration.
        Router.getInstance().build(Uri.parse("wbplanet://select_gender")).navigate(main);
        assertTrue(app.runUntil(() -> main.findViewById(R.id.imgMan) != null, 5000));
        tap(main, R.id.imgMan);
        BasePageFragment[] page = new BasePageFragment[1];
        // Polls until the interests fragment exists and its list has at least three rows, which
        // shows the first page is loaded.
        assertTrue(app.runUntil(() -> (page[0] = (BasePageFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(InterestsCategoryFragment.class::isInstance).findFirst().orElse(null)) != null
                && ((RecyclerView) page[0].getView().findViewById(R.id.recycleView)).getChildCount() >= 3, 10000));
        RecyclerView list = page[0].getView().findViewById(R.id.recycleView);
        int shown = list.getAdapter().getItemCount();
        // The server's answer holds every category (cursor 0): a next page adds none of them again.
        ((LifeCycleListener) ReflectionHelpers.getField(page[0].getPage(), "dataLoader")).loadNextPage();
        // Gives the page request a second to be answered and applied.
        app.runUntil(() -> false, 1000);
        // The count must not grow: the first answer already held every category.
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    private static long onboarding(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getPackage().getName().startsWith("com.weibo.planetvideo.account")).count();
    }

    /** The shown list row that names the user. */
    private static View userRow(View root, String name) {
        // The text must match in full and be shown, so a hidden copy of the same name is skipped.
        if (root instanceof TextView && name.contentEquals(((TextView) root).getText()) && root.isShown()) {
            while (!(root.getParent() instanceof RecyclerView)) root = (View) root.getParent();
            return root;
        }
        // Depth-first over children; the first matching row in child order wins, and null means no
        // shown row has that name.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View row = userRow(((ViewGroup) root).getChildAt(i), name);
            if (row != null) return row;
        }
        return null;
    }

    /** The next-step button of the page on top (not the one already pressed). */
    private static Button visibleNext(View root, Button pressed) {
        // A subtree that is not VISIBLE is skipped whole, so a button in a hidden page is never
        // returned.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The pressed button is skipped even if still shown, so the result is always another
        // page's button.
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
        // Gives the recreation that follows the login half a second before the current main screen
        // is read.
        app.runUntil(() -> false, 500);
        // Can return a different instance than the one that started the login, since the login
        // recreates the main screen.
        return MainTabActivity.hideFragmentsIfNeeded();
    }

    private static boolean shows(Activity main, Class<?> page) {
        // True if any attached fragment is an instance of the given class, subclasses included.
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream().anyMatch(page::isInstance);
    }

    @Test
    public void afterLoginPendingSchemeOpens() {
        Activity main = main();
        // Opening the scheme while logged out leads to a login screen instead of the gender page,
        // which next then picks up from main.
        Robolectric.buildActivity(SchemeDispatchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("wbplanet://select_gender"))).setup();
        smsLogin(next(main, LoginActivity.class), "13800000001");
        // USER_CHANGE recreates the main screen, which then opens the scheme kept for after login.
        assertTrue(app.runUntil(() -> MainTabActivity.hideFragmentsIfNeeded() != main
                && shows(MainTabActivity.hideFragmentsIfNeeded(), GenderSelectFragment.class), 10000));
    }

    @Test
    public void logoutFromSettings() {
        MainTabActivity main = smsLogin(login(main()), "13800000002");
        app.tap(((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(3));
        // The settings link is on the Me tab and becomes shown once the tab has switched.
        assertTrue(app.runUntil(() -> main.findViewById(R.id.goto_setting).isShown(), 5000));
        tap(main, R.id.goto_setting);
        assertTrue(app.runUntil(() -> main.findViewById(R.id.logout) != null && main.findViewById(R.id.logout).isShown(), 5000));
        tap(main, R.id.logout);
        // The right dialog button confirms the logout.
        app.tap(AppRunner.latestDialog().findViewById(R.id.tv_dialog_btn_right));
        // The guest session kept from the start takes over again.
        assertTrue(app.runUntil(() -> accounts().getLoginState() == 1, 5000));
    }

    @Test
    public void expiredSessionRoutesToLogin() {
        MainTabActivity main = smsLogin(login(main()), "13800000003");
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) ;
        // From here the server refuses requests carrying any session of uid 1003.
        app.server.expireSessions(1003);
        Router.getInstance().build(Uri.parse("wbplanet://select_gender")).navigate(main);
        assertTrue(app.runUntil(() -> main.findViewById(R.id.imgMan) != null, 5000));
        // Picking a gender sends a request with the expired session, whose refusal ends the login
        // and opens the login screen.
        tap(main, R.id.imgMan);
        assertTrue(app.runUntil(() -> accounts().getLoginState() != 2, 10000));
        next(main, LoginActivity.class);
    }
}
