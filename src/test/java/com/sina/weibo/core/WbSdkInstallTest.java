/*
 * Starts a local HTTP server before the application is created, so the app's own startup install
 * talks to it. The server's handlers record each request in a shared list. The single test polls
 * the log directory until the patch refusal appears, then checks the recorded requests, the files
 * the patch left behind (none) and the saved patch settings. It then starts login, reads the
 * activity that login launched, and counts AppEnd entries in the logs after the screen stops and
 * after screen-off. The count and logContains helpers scan the log directory for text.
 */
package com.sina.weibo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.sina.weibo.sdk.SsoAuthenticator;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.web.WebActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own WbSdk.install (PlanetApplication -> AppInitializer.init) on a local server: the SSO
 * stand-in hands an aid, WLog starts, the union config is fetched with the aid, and the patch it
 * names is downloaded and, its signature failing, refused. Login then falls back to the web page.
 * The install runs once a process: instrumentedPackages that no other test names give this class a
 * sandbox of its own (fresh class loader), so the app starts here as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.weibo.ssosdk")
public class WbSdkInstallTest {
    /**
     * Shared by the static setup and teardown; one server serves the whole class.
     */
    private static HttpServer server;
    private static String oldHost;
    /**
     * Synchronized because the server's handler thread adds entries while the test thread reads
     * them.
     */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Returned for every path under /patches/, and it cannot pass the signature check.
     */
    private static final byte[] patchBytes = "not a signed patch".getBytes(StandardCharsets.UTF_8);

    /** Runs before the application is made, so its install reaches this server. */
    @BeforeClass
    public static void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/2/sdk/union_config", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Records method, path and request body, so the test can look for the aid and platform
            // in the union config request.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            try {
                // The patch names module core, module version 9 and patch version 2, and its
                // download URL points back to this server.
                JSONObject patch = new JSONObject().put("patch_id", "p1").put("module", "core")
                        .put("module_version", 9).put("patch_version", 2)
                        .put("sign", Base64.encodeToString("bad signature".getBytes(), Base64.NO_WRAP))
                        .put("patch_url", base + "/patches/p1.jar").put("wifionly", false);
                // patch_info is a JSON array written as a string inside the outer object, not as a
                // nested array.
                byte[] out = new JSONObject().put("patch_info", new JSONArray().put(patch).toString())
                        .toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            } catch (Exception e) {
                // A JSON build failure is answered with 500 and length -1, which means no body.
                exchange.sendResponseHeaders(500, -1);
            }
        });
        server.createContext("/patches/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, patchBytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(patchBytes);
            }
        });
        server.start();
        // setProperty returns the previous value, which is kept so that tearDown can restore or
        // clear it.
        oldHost = System.setProperty("weibo.core.api_host", base);
    }

    @AfterClass
    public static void tearDown() {
        // Stops the server without waiting for open exchanges.
        server.stop(0);
        if (oldHost != null) {
            System.setProperty("weibo.core.api_host", oldHost);
        } else {
            System.clearProperty("weibo.core.api_host");
        }
    }

    @Test
    public void installFetchesUnionConfigAndRefusesBadlySignedPatch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The app's own Application class has to be in use, or its startup install would not have
        // run.
        assertTrue(context instanceof com.weibo.planetvideo.system.PlanetApplication);
        File logDir = new File(com.sina.weibo.core.utils.FileUtils.getLogDir(context));
        File robustDir = context.getDir("robust_core", Context.MODE_PRIVATE);
        // This file name follows the module and versions served above: core, 9 and 2.
        File downloaded = new File(PatchModel.PATCH_DIR, "patch_core_9_2.jar");
        boolean refused = false;
        // Polls for up to 200 × 50 ms, about 10 s, and idles the main looper each time so posted
        // work runs. It stops as soon as the log shows the refusal.
        for (int i = 0; i < 200 && !refused; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            refused = logContains(logDir, "patchVerifyFail");
        }

        assertFalse(WbSdk.getAid().isEmpty());
        assertNotNull(WbSdk.getAuthInfo());
        assertTrue(logContains(logDir, "AppStart"));
        // The first recorded request is the union config call, and its body must carry the aid
        // that was handed out at startup.
        assertTrue(requests.get(0).contains("aid=" + WbSdk.getAid()));
        assertTrue(requests.get(0).contains("platform=android"));
        assertTrue(requests.contains("GET /patches/p1.jar"));
        assertTrue("bad patch refused", refused);
        // A refused patch leaves no file in the download or install directory and no saved config,
        // so the default "" is read back.
        assertFalse(downloaded.exists());
        assertFalse(new File(robustDir, "patch_core_9_2.jar").exists());
        assertEquals("", context.getSharedPreferences("weibo_sdk_patch", Context.MODE_PRIVATE).getString("patch_config", ""));

        // With no Weibo client, login falls back to the web page, which carries the app key and aid.
        org.robolectric.android.controller.ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = shown.get();
        // The listener's callbacks are left empty because the test only checks the activity that
        // login starts.
        new SsoAuthenticator(activity).authorize(new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken token) {
            }

            @Override
            public void onError(UiError error) {
            }

            @Override
            public void onCancel() {
            }
        });
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The extra holds the login page URL, which must carry the app key and the aid.
        String url = web.getStringExtra("web_auth_url");
        assertTrue(url.contains("client_id=" + WbSdk.getAuthInfo().getAppKey()));
        assertTrue(url.contains("aid=" + WbSdk.getAid()));

        // The app's last screen stops, or the screen goes off: GroundStateMonitor reports the
        // background, and WLog the end.
        assertEquals(0, count(logDir, "AppEnd"));
        // Pausing and stopping the only activity must log one AppEnd, and screen-off then logs a
        // second.
        shown.pause().stop();
        assertEquals(1, count(logDir, "AppEnd"));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count(logDir, "AppEnd"));
    }

    /**
     * Counts occurrences across every file in dir. With limit -1, split keeps trailing empty
     * parts, so "x AppEnd y AppEnd" gives 3 parts, which counts as 2.
     */
    private static int count(File dir, String text) throws Exception {
        int n = 0;
        for (File f : dir.listFiles()) {
            n += new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split(text, -1).length - 1;
        }
        return n;
    }

    /**
     * Returns false while the directory does not exist yet, since listFiles gives null. Only .log
     * files are searched.
     */
    private static boolean logContains(File dir, String text) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File f : files) {
            if (f.getName().endsWith(".log") && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(text)) {
                return true;
            }
        }
        return false;
    }
}
