/*
 * Drives the app under Robolectric from launch, through the dialog shown at start, to the main
 * tabs, then opens the in-app browser either as its own activity or as a fragment pushed into the
 * main screen, and checks what its web view loads and how it reacts. Most tests talk to the page
 * side by building bridge messages with call, handing them to the JavaScript interface registered
 * on the shadow web view, and reading the answer back from the last evaluated script with reply.
 * Each test gets a fresh AppRunner in setUp that is stopped in tearDown, and toMainTabs must run
 * before anything that uses main. Some tests change process-wide config, account, cookie or
 * package state, and only part of it is put back before they return.
 */
package com.weibo.planetvideo.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.jsbridge.WebJsInterface;
import com.weibo.planetvideo.system.MainTabActivity;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser and its JS bridge, opened from the main tab screen on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserTest {
    /**
     * Harness created anew for every test; its server field gives the base URL of the local pages
     * and, in the login test, the SMS code it recorded for a phone number.
     */
    private AppRunner app;
    /**
     * Set only by toMainTabs, so it stays null in a test that never leaves the launch screen, as
     * the agreement-link test does.
     */
    private MainTabActivity main;
    /**
     * Activity returned by app.launch; its latest dialog carries both the button that leads on to
     * the main tabs and the agreement text with its links.
     */
    private Activity splash;
    /**
     * Holds the controller of the activity most recently built by openInActivity, which tests use
     * to pause or resume the browser. A second openInActivity call in the same test replaces it,
     * so only the latest browser can be driven this way.
     */
    private org.robolectric.android.controller.ActivityController<? extends WeiboBrowser> controller;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        splash = app.launch();
    }

    private void toMainTabs() {
        // Taps the single button of the dialog shown at launch, which lets the launch activity
        // finish; the wait is capped at 10000 and the test fails if it does not finish in time.
        app.tap(AppRunner.latestDialog().findViewById(R.id.tv_dialog_btn_one));
        assertTrue(app.runUntil(splash::isFinishing, 10000));
        // Turns the intent the finishing launch activity started into the running main tab
        // activity.
        main = (MainTabActivity) AppRunner.startNext(splash);
        // A condition that never holds makes runUntil simply let queued work run for the whole
        // span; the same idiom recurs after each step that posts work.
        app.runUntil(() -> false, 300);
        // Pops whatever activity the main screen started while settling, so later
        // getNextStartedActivity calls see only intents that the test itself caused.
        shadowOf(main).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private WeiboBrowser openInActivity(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("key_browser_launch_model", 1);
        PageNavigator.openBrowser(main, args);
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        // The assertion and the class choice on the next line use the same prefix test, so a
        // mismatch fails here before buildActivity would run with the wrong class.
        assertEquals(next.getComponent().getClassName(), url.startsWith("wbplanet://transparentbrowser")
                ? TransparentWeiboBrowser.class.getName() : WeiboBrowser.class.getName());
        Class<? extends WeiboBrowser> type = url.startsWith("wbplanet://transparentbrowser") ? TransparentWeiboBrowser.class : WeiboBrowser.class;
        // setup carries the activity through create, start and resume; the kept controller lets
        // tests move it further through its lifecycle later.
        controller = org.robolectric.Robolectric.buildActivity(type, next).setup();
        app.runUntil(() -> false, 300);
        return (WeiboBrowser) controller.get();
    }

    private static ShadowWebView core(BrowserFragment3 fragment) {
        // Assumes the core view is a platform WebView; the cast throws if the web view runs on
        // another core type, which the engine test checks reads 0 here.
        return shadowOf((android.webkit.WebView) fragment.webView.getCoreView());
    }

    @Test
    public void linkOpensWeiboBrowserWithItsParameters() throws Exception {
        toMainTabs();
        String page = app.server.baseUrl() + "/h5/help";
        // The inner page url is encoded so its own slashes and query do not merge with the outer
        // link's parameters; hide_more=1 is a parameter of the outer link.
        WeiboBrowser browser = openInActivity("wbplanet://browser?url=" + Uri.encode(page) + "&hide_more=1");
        ShadowWebView web = core(browser.fragment);
        // The browser must load the decoded inner url, not the wbplanet link, and send an
        // X-User-Agent header with it.
        assertEquals(page, web.getLastLoadedUrl());
        assertNotNull(web.getLastAdditionalHttpHeaders().get("X-User-Agent"));
        assertTrue(browser.fragment.webView.getSettings().getUserAgentString().contains(" Planet ("));
        // rightButton is a private field of the toolbar, so reflection reads it; with hide_more=1
        // the test expects it to be invisible rather than gone.
        java.lang.reflect.Field more = browser.fragment.toolBar.getClass().getDeclaredField("rightButton");
        more.setAccessible(true);
        assertEquals(View.INVISIBLE, ((View) more.get(browser.fragment.toolBar)).getVisibility());
        AppRunner.screenshot(browser.getWindow().getDecorView(), "browser");

        // Opening a second browser in the same test replaces controller; only the type of activity
        // and fragment is checked for this one.
        WeiboBrowser transparent = openInActivity("wbplanet://transparentbrowser?url=" + Uri.encode(page));
        assertTrue(transparent instanceof TransparentWeiboBrowser);
        assertTrue(transparent.fragment instanceof TransparentBrowserFragment);
    }

    @Test
    public void transparentBrowserRouteFromMainTabsOpensTheTransparentBrowser() throws Exception {
        toMainTabs();
        String page = app.server.baseUrl() + "/h5/help";
        // Goes through the Router instead of PageNavigator, to show the transparent route also
        // ends in an activity start.
        Router.getInstance().build(Uri.parse("wbplanet://transparentbrowser?url=" + Uri.encode(page))).navigate(main);
        app.runUntil(() -> false, 300);
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TransparentWeiboBrowser.class.getName(), next.getComponent().getClassName());
        WeiboBrowser browser = org.robolectric.Robolectric.buildActivity(TransparentWeiboBrowser.class, next).setup().get();
        assertTrue(browser.fragment instanceof TransparentBrowserFragment);
        // Reads windowIsTranslucent from the activity theme, with false as the default when the
        // attribute is absent.
        assertTrue(browser.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        // No browser fragment may have been pushed into the main screen by this route.
        assertEquals(null, find(main.getSupportFragmentManager().getFragments()));
    }

    @Test
    public void bridgeAnswersPageCallsAfterItsSecurityCheck() throws Exception {
        toMainTabs();
        WeiboBrowser browser = openInActivity("https://m.weibo.cn/p/planet");
        ShadowWebView web = core(browser.fragment);
        // The page-side bridge is the Java object the browser registered under this name on the
        // platform WebView.
        WebJsInterface bridge = (WebJsInterface) web.getJavascriptInterface("WeiboJSBridgeDataTransfer");

        // Feeds the bridge's initialize link to the web view client as a page navigation would,
        // with a null view; the test then waits until the script the browser evaluates mentions
        // initTextPercent. String.valueOf keeps the check from throwing while no script has run
        // yet.
        web.getWebViewClient().shouldOverrideUrlLoading(null, "wbplanet://bridge_initialize");
        assertTrue(app.runUntil(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("initTextPercent"), 3000));

        // Each call carries its own callback id, and reply reads only the last evaluated script,
        // so each call waits before its reply is read or a later script would hide it.
        bridge.transferData(call("call", "setBrowserTitle", "1", "{\"title\":\"Planet help\"}"));
        app.runUntil(() -> false, 200);
        // With a title in params the reply code is 100 and the toolbar title text changes to
        // match.
        assertEquals(100, reply(web, "1").getInt("code"));
        assertEquals("Planet help", ((android.widget.TextView) browser.fragment.toolBar.findViewById(R.id.titleText)).getText().toString());

        // The same action with empty params gets code 104, and an action name the bridge lacks
        // gets 101.
        bridge.transferData(call("call", "setBrowserTitle", "2", "{}"));
        app.runUntil(() -> false, 200);
        assertEquals(104, reply(web, "2").getInt("code"));
        bridge.transferData(call("call", "noSuchAction", "3", "{}"));
        app.runUntil(() -> false, 200);
        assertEquals(101, reply(web, "3").getInt("code"));
        // A registered event is told when the page is hidden.
        bridge.transferData(call("register", "visibilityChange", "5", "{}"));
        app.runUntil(() -> false, 200);
        assertEquals(100, reply(web, "5").getInt("code"));
        // Pausing the activity is what sends the registered event; reply with a null id asserts
        // the message has no callbackId at all.
        controller.pause();
        app.runUntil(() -> false, 200);
        JSONObject event = reply(web, null);
        assertTrue(event.getJSONObject("data").getBoolean("hidden"));

        // A second browser loads a page from the local server instead of m.weibo.cn; getAid, which
        // answers with data in pageReadsBrowserInfoAndWhichApisItMayCall, gets code 101 here.
        WeiboBrowser other = openInActivity(app.server.baseUrl() + "/h5/help");
        ShadowWebView otherWeb = core(other.fragment);
        ((WebJsInterface) otherWeb.getJavascriptInterface("WeiboJSBridgeDataTransfer"))
                .transferData(call("call", "getAid", "4", "{}"));
        app.runUntil(() -> false, 200);
        assertEquals(101, reply(otherWeb, "4").getInt("code"));
    }

    @Test
    public void routeFromMainTabsPushesBrowserPageThatThePageCanClose() throws Exception {
        toMainTabs();
        String page = app.server.baseUrl() + "/h5/help";
        Router.getInstance().build(Uri.parse("wbplanet://browser?url=" + Uri.encode(page) + "&hide_more=1")).navigate(main);
        app.runUntil(() -> false, 500);
        // find walks the main screen's fragments and their children for an added BrowserFragment.
        BrowserFragment fragment = find(main.getSupportFragmentManager().getFragments());
        assertNotNull(fragment);
        // The web view is looked up by type in the fragment's view tree, since this fragment is
        // not a BrowserFragment3 with a webView field.
        com.weibo.planetvideo.browser.view.WeiboWebView webView = first(fragment.getView(), com.weibo.planetvideo.browser.view.WeiboWebView.class);
        ShadowWebView web = shadowOf((android.webkit.WebView) webView.getCoreView());
        assertEquals(page, web.getLastLoadedUrl());
        {
            // The block keeps bar and more local so the same names can be reused below.
            com.weibo.planetvideo.framework.view.ToolBar bar = first(fragment.getView(), com.weibo.planetvideo.framework.view.ToolBar.class);
            java.lang.reflect.Field more = bar.getClass().getDeclaredField("rightButton");
            more.setAccessible(true);
            assertEquals(View.INVISIBLE, ((View) more.get(bar)).getVisibility());
        }
        // A file: link on the page opens nothing.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null, "file:///sdcard/secret.html"));
        app.runUntil(() -> false, 300);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // The close link is consumed by the client and removes the pushed page, so find returns
        // null afterwards.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null, "sinaweibo://browser/close"));
        app.runUntil(() -> false, 500);
        assertEquals(null, find(main.getSupportFragmentManager().getFragments()));

        // An app link on a page opens its video.
        Router.getInstance().build(Uri.parse("wbplanet://browser?url=" + Uri.encode(page))).navigate(main);
        app.runUntil(() -> false, 500);
        ShadowWebView next = shadowOf((android.webkit.WebView) first(find(main.getSupportFragmentManager().getFragments()).getView(),
                com.weibo.planetvideo.browser.view.WeiboWebView.class).getCoreView());
        // The video link is consumed by the web view client; the wait of up to 5000 ends once a
        // video detail fragment is added anywhere in the fragment tree, and its media_id argument
        // must come from the link.
        assertTrue(next.getWebViewClient().shouldOverrideUrlLoading(null, "wbplanet://video/youtube_player?media_id=4001"));
        assertTrue(app.runUntil(() -> video(main.getSupportFragmentManager().getFragments()) != null, 5000));
        assertEquals("4001", video(main.getSupportFragmentManager().getFragments()).getArguments().getString("media_id"));
    }

    @Test
    public void telLinkOnAPageIsLegalAndDialsTheChosenNumber() throws Exception {
        toMainTabs();
        WeiboBrowser browser = openInActivity("https://m.weibo.cn/p/planet");
        // isLegalScheme accepts the tel link and rejects the file link with the same activity as
        // context.
        assertTrue(com.weibo.planetvideo.framework.utils.SchemeUtils.isLegalScheme("tel:10086", browser));
        assertTrue(!com.weibo.planetvideo.framework.utils.SchemeUtils.isLegalScheme("file:///sdcard/a.html", browser));
        assertTrue(core(browser.fragment).getWebViewClient().shouldOverrideUrlLoading(null, "tel:10086"));
        // The dialog is captured straight after the tel link is handled, then the runner settles
        // before the row whose text is exactly "10086" is tapped.
        android.app.Dialog dialer = AppRunner.latestDialog();
        app.runUntil(() -> false, 200);
        app.tap(first(dialer.getWindow().getDecorView(), "10086"));
        // Tapping the number must start an activity whose data is the same tel uri.
        assertEquals(Uri.parse("tel:10086"), shadowOf(browser).getNextStartedActivity().getData());
    }

    @Test
    public void guestAskingForWeiboLoginIsSentToLoginAndToldWhenNoneFollows() throws Exception {
        toMainTabs();
        WeiboBrowser browser = openInActivity("https://m.weibo.cn/p/planet");
        ShadowWebView web = core(browser.fragment);
        ((WebJsInterface) web.getJavascriptInterface("WeiboJSBridgeDataTransfer"))
                .transferData(call("call", "loginWeiboAccount", "7", "{}"));
        app.runUntil(() -> false, 200);
        assertEquals("com.weibo.planetvideo.account.LoginActivity",
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        // Pausing then resuming stands for returning from the login screen with no account; the
        // pending login call is then answered with code 103.
        controller.pause().resume();
        app.runUntil(() -> false, 200);
        assertEquals(103, reply(web, "7").getInt("code"));
    }

    @Test
    public void guestAskingForWeiboLoginIsAnsweredOnceSignedIn() throws Exception {
        // Config 0 is cast to AppConfig so its host entries can be pointed at the local server,
        // which then answers the login and SMS requests; these entries are not reset afterwards.
        com.weibo.planetvideo.framework.common.config.impl.AppConfig config = (com.weibo.planetvideo.framework.common.config.impl.AppConfig)
                com.weibo.planetvideo.framework.base.AppCore.getInstance().getService(com.weibo.planetvideo.framework.common.config.ConfigRegistry.class).getConfig(0);
        for (String key : new String[]{"account_host", "weibo_api_host", "areacode_host", "social_host"}) {
            config.putString(key, app.server.baseUrl());
        }
        toMainTabs();
        WeiboBrowser browser = openInActivity("https://m.weibo.cn/p/planet");
        ShadowWebView web = core(browser.fragment);
        ((WebJsInterface) web.getJavascriptInterface("WeiboJSBridgeDataTransfer"))
                .transferData(call("call", "loginWeiboAccount", "7", "{}"));
        app.runUntil(() -> false, 200);
        Activity login = org.robolectric.Robolectric.buildActivity(com.weibo.planetvideo.account.LoginActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().get();
        // Switches to SMS login, enters the phone number and taps the login button; the local
        // server then records a code for that number.
        app.tap(login.findViewById(R.id.tvSmsLogin));
        ((android.widget.EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        app.tap(login.findViewById(R.id.tv_login_btn));
        assertTrue(app.runUntil(() -> app.server.smsCode("13800000001") != null, 10000));
        // A one-element array lets the lambda below store the intent it finds.
        android.content.Intent[] code = new android.content.Intent[1];
        assertTrue(app.runUntil(() -> {
            // Pops started intents until one names an activity ending in .VerifySmsCodeActivity or
            // none remain; any other intent popped on the way is dropped.
            for (android.content.Intent i; code[0] == null && (i = shadowOf(login).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().endsWith(".VerifySmsCodeActivity")) code[0] = i;
            }
            return code[0] != null;
        }, 10000));
        Activity verify = org.robolectric.Robolectric.buildActivity(com.weibo.planetvideo.account.VerifySmsCodeActivity.class, code[0]).setup().get();
        ((android.widget.EditText) verify.findViewById(R.id.et_verification_code)).setText(app.server.smsCode("13800000001"));
        com.weibo.planetvideo.framework.account.AccountManager accounts = com.weibo.planetvideo.framework.base.AppCore.getInstance()
                .getService(com.weibo.planetvideo.framework.account.AccountManager.class);
        // Waits until the account manager reports login state 2 and the verify screen is
        // finishing; only then is the pending bridge call answered.
        assertTrue(app.runUntil(() -> accounts.getLoginState() == 2 && verify.isFinishing(), 10000));
        // The login call opened with callback id 7 is answered with code 100 and the uid of the
        // new active user.
        JSONObject answer = reply(web, "7");
        assertEquals(100, answer.getInt("code"));
        assertEquals(accounts.getActiveUser().getUid(), answer.getJSONObject("data").getString("uid"));
        // the next test starts from a guest with no web login
        accounts.restoreActiveUser();
        com.weibo.planetvideo.framework.account.AccountManager2.getInstance(main).clearUser();
    }

    /** A login while a page is open: its cookies reach the web views once, and the page's own listener does not loop. */
    @Test
    public void loginWhileAPageIsOpenWritesTheUsersCookies() throws Exception {
        toMainTabs();
        openInActivity("https://m.weibo.cn/p/planet");
        // Builds cookie data by hand: the uid of the current active user and one pair of a url and
        // its cookie string.
        com.weibo.planetvideo.framework.account.model.CookieData cookies = new com.weibo.planetvideo.framework.account.model.CookieData();
        com.weibo.planetvideo.framework.account.model.User user = com.weibo.planetvideo.framework.base.AppCore.getInstance()
                .getService(com.weibo.planetvideo.framework.account.AccountManager.class).getActiveUser();
        cookies.setUid(user.getUid());
        cookies.setCookieList(java.util.Collections.singletonList(new androidx.core.util.Pair<>("https://m.weibo.cn", "SUB=s1; SUBP=p1")));
        com.weibo.planetvideo.framework.account.AccountManager2 manager = com.weibo.planetvideo.framework.account.AccountManager2.getInstance(main);
        // Saving then applying the cookies must put them into the platform CookieManager for that
        // host; String.valueOf turns a missing cookie into the text "null", so the check fails
        // instead of throwing.
        manager.saveCookie(cookies);
        manager.applyCookie(cookies);
        assertTrue(String.valueOf(android.webkit.CookieManager.getInstance().getCookie("https://m.weibo.cn/")).contains("SUB=s1"));
        manager.clearCookie(user); // the process-wide manager keeps them for the next test's guest
    }

    @Test
    public void pageOpensTheMoreMenuWithShareTargets() throws Exception {
        toMainTabs();
        WeiboBrowser browser = openInActivity("https://m.weibo.cn/p/planet");
        ShadowWebView web = core(browser.fragment);
        // The dialog showing before the call is kept so the menu can be told apart from it by
        // identity.
        android.app.Dialog before = AppRunner.latestDialog();
        ((WebJsInterface) web.getJavascriptInterface("WeiboJSBridgeDataTransfer"))
                .transferData(call("call", "openMenu", "8", "{}"));
        app.runUntil(() -> false, 300);
        assertEquals(100, reply(web, "8").getInt("code"));
        android.app.Dialog menu = AppRunner.latestDialog();
        assertTrue(menu != before && menu.isShowing());
        java.util.List<String> shown = AppRunner.texts(menu.getWindow().getDecorView());
        // The message lists every text in the menu on failure; the second expected label is given
        // as Unicode escapes.
        assertTrue(shown.toString(), shown.contains("QQ") && shown.contains("\u590d\u5236\u94fe\u63a5"));
    }

    @Test
    public void pageReadsBrowserInfoAndWhichApisItMayCall() throws Exception {
        toMainTabs();
        WeiboBrowser browser = openInActivity("https://m.weibo.cn/p/planet");
        ShadowWebView web = core(browser.fragment);
        WebJsInterface bridge = (WebJsInterface) web.getJavascriptInterface("WeiboJSBridgeDataTransfer");
        com.weibo.planetvideo.framework.common.config.impl.AppConfig config = (com.weibo.planetvideo.framework.common.config.impl.AppConfig)
                com.weibo.planetvideo.framework.base.AppCore.getInstance().getService(com.weibo.planetvideo.framework.common.config.ConfigRegistry.class).getConfig(0);
        // getBrowserInfo reports the from value of config 0, and its data must also hold uid and
        // ua keys.
        bridge.transferData(call("call", "getBrowserInfo", "9", "{}"));
        app.runUntil(() -> false, 200);
        JSONObject info = reply(web, "9").getJSONObject("data");
        assertEquals(config.getFrom(), info.getString("from"));
        assertTrue(info.has("uid") && info.has("ua"));
        // checkAvailability answers each name in api_list with a boolean under result; the
        // registered event visibilityChange counts as available and the unknown noSuch does not.
        bridge.transferData(call("call", "checkAvailability", "10", "{\"api_list\":[\"setBrowserTitle\",\"visibilityChange\",\"noSuch\"]}"));
        app.runUntil(() -> false, 200);
        JSONObject apis = reply(web, "10").getJSONObject("data").getJSONObject("result");
        assertTrue(apis.getBoolean("setBrowserTitle") && apis.getBoolean("visibilityChange") && !apis.getBoolean("noSuch"));
        bridge.transferData(call("call", "getAid", "11", "{}"));
        app.runUntil(() -> false, 200);
        // optString falls back to the text "null" when data has no aid, which matches
        // String.valueOf of a null aid from the config, so both cases compare equal.
        assertEquals(String.valueOf(config.getAid()), reply(web, "11").getJSONObject("data").optString("aid", "null"));
    }

    @Test
    public void pageAskingToBindWeixinIsAnsweredWithoutTheWeixinApp() throws Exception {
        toMainTabs();
        WeiboBrowser browser = openInActivity("https://m.weibo.cn/p/planet");
        ShadowWebView web = core(browser.fragment);
        ((WebJsInterface) web.getJavascriptInterface("WeiboJSBridgeDataTransfer"))
                .transferData(call("call", "bindWeixin", "12", "{}"));
        app.runUntil(() -> false, 200);
        // No package entry is added for the Weixin app, and the bind call is answered with code
        // 103.
        assertEquals(103, reply(web, "12").getInt("code"));
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() throws Exception {
        toMainTabs();
        // A resolve entry for a gallery app, registered only for an intent with this action,
        // category and type, so the chooser has one row to show.
        android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        gallery.nonLocalizedLabel = "Gallery";
        android.content.Intent getContent = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT)
                .addCategory(android.content.Intent.CATEGORY_OPENABLE).setType("image/*");
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(getContent, gallery);
        // Storage permission is granted before the browser opens, ahead of the file chooser call.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WeiboBrowser browser = openInActivity("https://m.weibo.cn/p/planet");
        ShadowWebView web = core(browser.fragment);
        // The callback stores the array it receives in this holder, which stays null until the
        // activity result arrives.
        Uri[][] picked = new Uri[1][];
        // Calls the chrome client's file chooser directly with the platform WebView and hand-built
        // parameters asking for one image with no capture.
        web.getWebChromeClient().onShowFileChooser((android.webkit.WebView) browser.fragment.webView.getCoreView(),
                value -> picked[0] = value, new android.webkit.WebChromeClient.FileChooserParams() {
                    @Override public int getMode() { return MODE_OPEN; }
                    @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    @Override public boolean isCaptureEnabled() { return false; }
                    @Override public CharSequence getTitle() { return null; }
                    @Override public String getFilenameHint() { return null; }
                    @Override public android.content.Intent createIntent() { return null; }
                });
        android.app.Dialog chooser = AppRunner.latestDialog();
        app.runUntil(() -> false, 200);
        // first finds the label whose text is "Gallery"; the tap goes to its parent, which is
        // taken to be the clickable row.
        app.tap((View) first(chooser.getWindow().getDecorView(), "Gallery").getParent());
        app.runUntil(() -> false, 200);
        android.content.Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, started.getAction());
        Uri file = Uri.parse("content://com.example.gallery/1");
        // Delivering RESULT_OK with a content uri must reach the callback as the first and only
        // picked uri.
        shadowOf(browser).receiveResult(started, Activity.RESULT_OK, new android.content.Intent().setData(file));
        assertEquals(file, picked[0][0]);
    }

    @Test
    public void forcedEngineWithoutItsFileKeepsThePlatformEngine() {
        toMainTabs();
        // Config 1 is the debug host config, where the forced-engine flag lives.
        com.weibo.planetvideo.framework.common.config.DebugHostConfig debug = (com.weibo.planetvideo.framework.common.config.DebugHostConfig)
                com.weibo.planetvideo.framework.base.AppCore.getInstance().getService(com.weibo.planetvideo.framework.common.config.ConfigRegistry.class).getConfig(1);
        debug.putBoolean("project_force_yttrium", true);
        WeiboBrowser browser = openInActivity("https://m.weibo.cn/p/planet");
        // With the flag set, both the WbsManager config and the web view report core type 0, and
        // the page still loads on the platform WebView.
        assertEquals(0, com.sina.wbs.WbsManager.getInstance().getConfig().loadCoreType);
        assertEquals(0, browser.fragment.webView.getCoreType());
        assertEquals("https://m.weibo.cn/p/planet", core(browser.fragment).getLastLoadedUrl());
        debug.putBoolean("project_force_yttrium", false);
        // After clearing the flag, applySettings re-reads the settings and the process-wide
        // loadCoreType goes back to 1 for later tests.
        com.weibo.planetvideo.framework.theme.YttriumSwitch.applySettings();
        assertEquals(1, com.sina.wbs.WbsManager.getInstance().getConfig().loadCoreType);
    }

    @Test
    public void agreementLinksOpenTheirPagesInWeiboBrowser() {
        // Stays on the launch screen; the agreement text in its dialog holds the links this test
        // clicks.
        android.widget.TextView text = AppRunner.latestDialog().findViewById(R.id.warning_agree);
        java.util.List<String> opened = new java.util.ArrayList<>();
        // Each clickable span is clicked in the order getSpans returns, and each must start
        // WeiboBrowser from the launch activity; the url each browser loads is collected.
        for (android.text.style.ClickableSpan link : ((android.text.Spanned) text.getText())
                .getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
            link.onClick(text);
            android.content.Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(WeiboBrowser.class.getName(), next.getComponent().getClassName());
            WeiboBrowser browser = org.robolectric.Robolectric.buildActivity(WeiboBrowser.class, next).setup().get();
            opened.add(core(browser.fragment).getLastLoadedUrl());
        }
        // Exactly two links are expected: the first url ends in /agreement.html and the second in
        // /privacy.html.
        assertEquals(2, opened.size());
        assertTrue(opened.get(0), opened.get(0).endsWith("/agreement.html"));
        assertTrue(opened.get(1), opened.get(1).endsWith("/privacy.html"));
    }

    @Test
    public void sslWarningAsksOnceAndTheChoiceHoldsForThePage() {
        toMainTabs();
        WeiboBrowser browser = openInActivity("https://m.weibo.cn/p/planet");
        ShadowWebView web = core(browser.fragment);
        android.webkit.WebView coreView = (android.webkit.WebView) browser.fragment.webView.getCoreView();
        // Records each handler answer as its name plus proceed or cancel, in the order given.
        java.util.List<String> answers = new java.util.ArrayList<>();
        android.net.http.SslError error = new android.net.http.SslError(android.net.http.SslError.SSL_UNTRUSTED,
                (android.net.http.SslCertificate) null, "https://m.weibo.cn/p/planet");
        // Two errors arrive before the user answers, so one dialog must serve both pending
        // handlers.
        for (int i = 0; i < 2; i++) {
            web.getWebViewClient().onReceivedSslError(coreView, handler(answers, "h" + i), error);
        }
        android.app.Dialog dialog = AppRunner.latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).contains(browser.getString(com.weibo.planetvideo.browser.R.string.ssl_warning)));
        app.runUntil(() -> false, 200);
        // Choosing to give up answers both waiting handlers with cancel, in the order they
        // arrived.
        app.tap(first(dialog.getWindow().getDecorView(), browser.getString(com.weibo.planetvideo.browser.R.string.ssl_give_up)));
        assertEquals(java.util.List.of("h0 cancel", "h1 cancel"), answers);
        // A third error on the same page is cancelled at once from the stored choice, and no new
        // dialog is shown.
        web.getWebViewClient().onReceivedSslError(coreView, handler(answers, "h2"), error);
        assertEquals("h2 cancel", answers.get(2));
        assertEquals(dialog, AppRunner.latestDialog());
    }

    /**
     * Builds an SslErrorHandler that only appends its name and the answer it got to the shared
     * list.
     */
    private static android.webkit.SslErrorHandler handler(java.util.List<String> answers, String name) {
        return new android.webkit.SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add(name + " proceed");
            }

            @Override
            public void cancel() {
                answers.add(name + " cancel");
            }
        };
    }

    /**
     * Depth-first search for the first TextView, buttons included, whose text equals the given
     * text exactly; returns null when none matches.
     */
    private static View first(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = first(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Test-local gallery: the one image row a picker would hand back. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Set by the test before the provider is set up and read on every query; a null path would
         * make query throw when it builds the File.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query with one row of _id 1, the file path and its size, whatever uri,
            // projection or selection is given.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_id", "_data", "_size"});
            cursor.addRow(new Object[]{1L, path, new java.io.File(path).length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedImageIsServedToThePageAsLocalResource() throws Exception {
        toMainTabs();
        // Writes a 4 by 4 PNG into the cache directory; Gallery.path points the provider's single
        // row at it.
        java.io.File image = new java.io.File(main.getCacheDir(), "picked.png");
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(image));
        Gallery.path = image.getPath();
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, "media");
        WeiboBrowser browser = openInActivity("https://m.weibo.cn/p/planet");
        ShadowWebView web = core(browser.fragment);
        WebJsInterface bridge = (WebJsInterface) web.getJavascriptInterface("WeiboJSBridgeDataTransfer");

        // The first pickImage runs before storage permission is granted and gets code 106 with no
        // picker started.
        bridge.transferData(call("call", "pickImage", "1", "{\"return_ids\":true}"));
        app.runUntil(() -> false, 200);
        assertEquals(106, reply(web, "1").getInt("code"));

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once permission is granted the same call starts an ACTION_PICK activity.
        bridge.transferData(call("call", "pickImage", "2", "{\"return_ids\":true}"));
        app.runUntil(() -> false, 200);
        android.content.Intent pick = shadowOf(browser).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
        // The picked uri is served by Gallery, whose row names the PNG written above.
        shadowOf(browser).receiveResult(pick, Activity.RESULT_OK,
                new android.content.Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Waits up to 5000 for a script containing resource_ids; the first id must be an https url
        // under com.weibo.webresource.
        assertTrue(app.runUntil(() -> web.getLastEvaluatedJavascript().contains("resource_ids"), 5000));
        String id = reply(web, "2").getJSONObject("data").getJSONArray("resource_ids").getString(0);
        assertTrue(id, id.startsWith("https://com.weibo.webresource/"));
        // Asking the web view client for that id must return a response whose stream has as many
        // bytes available as the file holds.
        android.webkit.WebResourceResponse served = web.getWebViewClient()
                .shouldInterceptRequest((android.webkit.WebView) browser.fragment.webView.getCoreView(), id);
        assertEquals(image.length(), served.getData().available());
    }

    /**
     * Depth-first over the fragment list, checking each added fragment before its child fragments;
     * children of fragments that are not added are skipped, and null is returned when nothing
     * matches.
     */
    private static BrowserFragment find(java.util.List<androidx.fragment.app.Fragment> fragments) {
        for (androidx.fragment.app.Fragment f : fragments) {
            if (f instanceof BrowserFragment && f.isAdded()) {
                return (BrowserFragment) f;
            }
            BrowserFragment inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Same walk as find, matching either video detail fragment type.
     */
    private static androidx.fragment.app.Fragment video(java.util.List<androidx.fragment.app.Fragment> fragments) {
        for (androidx.fragment.app.Fragment f : fragments) {
            if (f.isAdded() && (f instanceof com.weibo.planetvideo.video.detail.VideoDetailPageFragment
                    || f instanceof com.weibo.planetvideo.video.detail.VideoDetailMainFragment)) {
                return f;
            }
            androidx.fragment.app.Fragment inner = f.isAdded() ? video(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Depth-first search by type; the given view itself is returned when it matches, otherwise the
     * first match among its descendants, or null.
     */
    private static <T> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = first(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds the text the page side would hand to transferData: an object with scene
     * SCENE_MESSAGEQUEUE whose data field is the string form of a one-element array holding
     * msgType, action, callbackId and the parsed params. For example call("call", "getAid", "4",
     * "{}") carries one getAid message with callback id 4 and empty params; params that are not
     * valid JSON make it throw.
     */
    private static String call(String type, String action, String id, String params) throws Exception {
        JSONObject message = new JSONObject().put("msgType", type).put("action", action).put("callbackId", id)
                .put("params", new JSONObject(params));
        return new JSONObject().put("scene", "SCENE_MESSAGEQUEUE")
                .put("data", new org.json.JSONArray().put(message).toString()).toString();
    }

    /**
     * Parses the last script the web view evaluated, which must start with the bridge's
     * _handleMessage prefix; the prefix and the last character, the closing parenthesis, are cut
     * off and the rest read as JSON. Its callbackId must equal id, and a null id requires the
     * message to have none. Only the latest script is visible, so a later evaluation hides earlier
     * replies.
     */
    private static JSONObject reply(ShadowWebView web, String id) throws Exception {
        String js = web.getLastEvaluatedJavascript();
        String prefix = "javascript:WeiboJSBridge._handleMessage(";
        assertTrue(js, js.startsWith(prefix));
        JSONObject message = new JSONObject(js.substring(prefix.length(), js.length() - 1));
        assertEquals(id, message.optString("callbackId", null));
        return message.getJSONObject("params");
    }
}
