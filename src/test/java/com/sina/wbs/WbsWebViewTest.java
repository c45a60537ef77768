/*
 * Robolectric tests of the web view SDK after WbsManager init. The first test checks that the
 * WebView wrapper is built on the platform android.webkit.WebView, that loadUrl and the page
 * client reach that core, and that cookies are stored and read back. The second test serves the
 * engine file through the content provider and checks which requests are refused, with which
 * message, and which are served. Both tests start with the same init call, so neither depends on
 * the other running first.
 */
package com.sina.wbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.sina.wbs.webkit.CookieManager;
import com.sina.wbs.webkit.WebView;
import com.sina.wbs.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The web view SDK with the platform engine: engine choice, page client and cookies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WbsWebViewTest {

    @Test
    public void webViewRunsOnThePlatformEngineAndReportsToItsClient() {
        Application app = RuntimeEnvironment.getApplication();
        WbsManager.getInstance().init(app);
        // The SDK core has to report initialized before any WebView is built.
        assertTrue(SdkCore.getInstance().isInitialized());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        // Core type 0 is expected together with a platform WebView as the core view; the later
        // shadowOf calls depend on that cast.
        assertEquals(0, webView.getCoreType());
        assertTrue(webView.getCoreView() instanceof android.webkit.WebView);
        android.webkit.WebView core = (android.webkit.WebView) webView.getCoreView();

        // A one-element array lets the anonymous client record the view it is handed, since
        // captured locals must be effectively final.
        final WebView[] seen = new WebView[1];
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                seen[0] = view;
                return url.startsWith("wbplanet://");
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://m.weibo.cn/");
        // The shadow records the last URL given to the core, which shows that the wrapper passed
        // the URL on unchanged.
        assertEquals("https://m.weibo.cn/", shadowOf(core).getLastLoadedUrl());

        // Calls the client that was installed on the core, using the core view. It must return
        // true for the custom scheme and hand the wrapper, not the core, to the test's client.
        assertTrue(shadowOf(core).getWebViewClient().shouldOverrideUrlLoading(core, "wbplanet://browser/close"));
        assertSame(webView, seen[0]);

        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setCookie("https://m.weibo.cn/", "SUB=abc");
        assertNotNull(cookies.getCookie("https://m.weibo.cn/"));
        // contains is used because the cookie string can hold other cookies for the same URL.
        assertTrue(cookies.getCookie("https://m.weibo.cn/").contains("SUB=abc"));
    }

    @Test
    public void providerServesTheEngineFileOnlyAfterTheValidatorsCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WbsManager.getInstance().init(app);
        // Registers the provider under its authority so that content URIs with that host reach it.
        Robolectric.setupContentProvider(com.sina.wbs.provider.WBSProvider.class, "com.weibo.planetvideo.wbs.provider");
        java.io.File engine = com.sina.wbs.yttrium.StorageDirs.getSubFile("1.2.0", "yttrium_webview.wpk");
        // The file exists but holds text, so the provider has a file to check and to refuse.
        java.nio.file.Files.write(engine.toPath(), "not an engine package".getBytes());
        // Hex digest of the file: each byte becomes two lowercase digits, giving 32 characters for
        // MD5.
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(java.nio.file.Files.readAllBytes(engine.toPath()))) {
            md5.append(String.format("%02x", b));
        }
        String base = "content://com.weibo.planetvideo.wbs.provider/getYttriumApk?yttriumVersion=1.2.0&md5=";
        // A wrong digest, a file that is no engine package, a missing version and another path are refused.
        String[][] cases = {{base + "0123", "No Valid"}, {base + md5, "No Valid"},
                {base.replace("1.2.0", "9.9.9") + md5, "Invalid Version"}, {base.replace("getYttriumApk", "other") + md5, "No files"}};
        for (String[] c : cases) {
            try {
                app.getContentResolver().openFileDescriptor(android.net.Uri.parse(c[0]), "r");
                // Reached only when opening succeeds. Only FileNotFoundException is caught, so
                // this error fails the test.
                throw new AssertionError("served " + c[0]);
            } catch (java.io.FileNotFoundException refused) {
                assertTrue(refused.getMessage(), refused.getMessage().contains(c[1]));
            }
        }
        // The engine apps it serves may reach it; an engine declaring the app's API version is served, one declaring another is not.
        assertTrue(app.getPackageManager().resolveContentProvider("com.weibo.planetvideo.wbs.provider", 0).exported);
        for (String api : new String[]{"api-7", "api-6"}) {
            byte[] apk;
            try (java.io.InputStream in = getClass().getResourceAsStream("/wbs/engine-" + api + ".apk")) {
                apk = in.readAllBytes();
            }
            // Each resource APK overwrites the engine file, and the digest is computed again over
            // the new bytes. setLength(0) clears the previous digest.
            java.nio.file.Files.write(engine.toPath(), apk);
            md5.setLength(0);
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(apk)) {
                md5.append(String.format("%02x", b));
            }
            try (android.os.ParcelFileDescriptor served = app.getContentResolver().openFileDescriptor(android.net.Uri.parse(base + md5), "r")) {
                // Serving is allowed only for api-7; if api-6 were served, this assertion fails
                // with api as its message.
                assertEquals(api, "api-7", api);
                // The descriptor's size must equal the APK's size, so the whole file is served.
                assertEquals(apk.length, served.getStatSize());
            } catch (java.io.FileNotFoundException refused) {
                // A refusal is allowed only for api-6, and the refusal message is shown if it
                // happens for api-7.
                assertEquals(refused.getMessage(), "api-6", api);
            }
        }
    }
}
