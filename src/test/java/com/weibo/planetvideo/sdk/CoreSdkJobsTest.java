/*
 * Exercises three parts of the Weibo core SDK against the server that AppRunner starts: the SSO
 * version-subscription request, NetworkManagerImpl's get, post and file download, and
 * ResourceManager's update handling. setUp points the SDK's log host at that server through a
 * system property, and tearDown puts the old value back. Async results are collected into lists
 * and awaited with runUntil. The update test reads started activities from the shadow application
 * to see whether an installer was launched.
 */
package com.weibo.planetvideo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.core.ApkInfo;
import com.sina.weibo.core.DownloadCallback;
import com.sina.weibo.core.SsoRequester;
import com.sina.weibo.core.download.ResourceManager;
import com.sina.weibo.core.net.NetworkManagerImpl;
import com.sina.weibo.core.net.RequestCallback;
import com.sina.weibo.core.net.RequestParamImpl;
import com.sina.weibo.core.net.Response;
import com.sina.weibo.core.utils.Utils;
import com.weibo.planetvideo.AppRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The core SDK's version subscription, HTTP client and self-update, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoreSdkJobsTest {
    /**
     * Owns the server each test talks to; it is stopped in tearDown, and also mid-test to make a
     * request fail.
     */
    private AppRunner app;
    /**
     * The property's value before setUp, or null when it was unset, so tearDown can restore it or
     * clear it.
     */
    private String oldLogHost;
    private Context context;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        // System.setProperty returns the previous value, which is what oldLogHost keeps.
        oldLogHost = System.setProperty("weibo.core.log_host", app.server.baseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The property is cleared rather than set back to null, because System.setProperty throws
        // NullPointerException on a null value.
        if (oldLogHost != null) {
            System.setProperty("weibo.core.log_host", oldLogHost);
        } else {
            System.clearProperty("weibo.core.log_host");
        }
        app.stop();
    }

    /**
     * Sends one subscription request and returns what its callback delivered: the String answer on
     * success or the Throwable on error. The list stays empty if neither arrives within five
     * seconds, so a caller's get(0) would then throw.
     */
    private List<Object> subscribe() {
        List<Object> out = new ArrayList<>();
        Bundle params = new Bundle();
        params.putString("appkey", "YOUR_APP_KEY");
        params.putString("version", "1.0");
        SsoRequester.getInstance().requestAsync(params, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                out.add(result);
            }

            @Override
            public void onError(Throwable error) {
                out.add(error);
            }
        });
        app.runUntil(() -> !out.isEmpty(), 5000);
        return out;
    }

    @Test
    public void versionSubscribeReachesTheLogHostAndReportsAnError() throws Exception {
        JSONObject answer = new JSONObject((String) subscribe().get(0));
        assertEquals(0, answer.getInt("code"));
        assertEquals(3, answer.getInt("received")); // appkey, version and the WLog token
        // With the server stopped, the same request must end in onError, so the first element is
        // the Throwable.
        app.stop();
        assertTrue(subscribe().get(0) instanceof Throwable);
    }

    @Test
    public void getPostAndResumedRangedDownload() throws Throwable {
        NetworkManagerImpl net = new NetworkManagerImpl();
        String base = app.server.baseUrl();
        Response got = net.get(new RequestParamImpl.Builder().setUrl(base + "/api/config/ab_test_config").addGetParam("v", "1").build());
        assertTrue(got.isSuccessful());
        assertEquals(0, new JSONObject(got.string()).getInt("errno"));
        Response posted = net.post(new RequestParamImpl.Builder().setUrl(base + "/2/logservice/proxy/miniprogram/versionsub").addBodyParam("token", "t1").build());
        assertEquals(1, new JSONObject(posted.string()).getInt("received"));
        // An unknown path gives an error response, not an exception: post returns a Response whose
        // isSuccessful is false.
        assertFalse(net.post(new RequestParamImpl.Builder().setUrl(base + "/no/such/path").addBodyParam("a", "b").build()).isSuccessful());

        // Half the file is already there: the rest comes as 206 and the whole is put together.
        byte[] whole = new URL(base + "/media/4001.mp4").openStream().readAllBytes();
        File dir = new File(context.getCacheDir(), "dl");
        dir.mkdirs();
        // The partial file sits under the target name plus _temp and holds the first half of the
        // bytes, for example 500 of a 1000-byte file; the download must continue from there and
        // end with the whole file.
        Files.write(new File(dir, "v.mp4_temp").toPath(), Arrays.copyOf(whole, whole.length / 2));
        List<String> events = new ArrayList<>();
        // download returns the finished file's path, and the recorder appends success or failure
        // to events, so the last entry shows how the download ended.
        String path = net.download(new RequestParamImpl.Builder().setUrl(base + "/media/4001.mp4").build(), dir.getPath(), "v.mp4", recorder(events));
        assertArrayEquals(whole, Files.readAllBytes(new File(path).toPath()));
        assertEquals("success", events.get(events.size() - 1));
        // A missing file gives an empty path and a failure callback, not an exception.
        assertEquals("", net.download(new RequestParamImpl.Builder().setUrl(base + "/no/file").build(), dir.getPath(), "x", recorder(events)));
        assertEquals("failure", events.get(events.size() - 1));
    }

    @Test
    public void updateWhoseSignatureFailsIsDownloadedButNotInstalled() throws Exception {
        String base = app.server.baseUrl();
        // The test expects this signature not to verify against the downloaded file, so the file
        // arrives but no installer starts.
        JSONObject apk = new JSONObject().put("name", "update.apk").put("pkgname", "com.example.newer")
                .put("apkUrl", base + "/media/4002.mp4").put("signature", "bm90IGEgc2lnbmF0dXJl").put("wifionly", false);
        // patch_info is an empty JSON array, which leaves apkInfo as the only part with content.
        new ResourceManager(context).applyConfig(new JSONObject().put("patch_info", "[]").put("apkInfo", apk).toString());
        File file = new File(ApkInfo.getApkDir(), "update.apk");
        // The download runs asynchronously, so the test waits up to five seconds for update.apk to
        // appear in ApkInfo's directory.
        assertTrue(app.runUntil(file::exists, 5000));
        app.runUntil(() -> false, 500);
        // A null next started activity means no installer was launched after the failed check.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The installed app itself is never offered.
        new ResourceManager(context).applyConfig(new JSONObject().put("patch_info", "[]").put("apkInfo", apk.put("pkgname", context.getPackageName()).put("name", "self.apk")).toString());
        // The wait gives a download of self.apk time to begin; the file's absence afterwards shows
        // the config was skipped for the app's own package.
        app.runUntil(() -> false, 500);
        assertFalse(new File(ApkInfo.getApkDir(), "self.apk").exists());

        // A verified file goes to the system installer through the SDK's file provider.
        Utils.openAPKFileByOS(context, file.getPath());
        // openAPKFileByOS is called directly, which bypasses the signature step, so only the
        // installer intent is checked here.
        Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.sina.weibo.fileprovider", install.getData().getAuthority());
    }

    /**
     * Progress and cancel are ignored; only how each download ended is recorded.
     */
    private static DownloadCallback recorder(List<String> events) {
        return new DownloadCallback() {
            @Override
            public void onProgress(String url, float percent) {
            }

            @Override
            public void onSuccess(String url, String filePath) {
                events.add("success");
            }

            @Override
            public void onFailure(String url, Exception e) {
                events.add("failure");
            }

            @Override
            public void onCancelled(String url) {
            }
        };
    }
}
