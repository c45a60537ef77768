package com.weibo.planetvideo.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Environment;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.appstate.ActivityStateAdapter;
import com.weibo.planetvideo.framework.appstate.AppState;
import com.weibo.planetvideo.framework.log.ActLog;
import com.weibo.planetvideo.framework.log.LogSender;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's logging and analytics from its start: a play log goes to WLog, to Umeng and, as play
 * history, to the server; the switches to the foreground and back are reported; a crash is written under
 * externalFiles/crash and handed on. The app's handlers and loggers are set once a process:
 * instrumentedPackages that no other test names give this class a sandbox (class loader) of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class LoggingAnalyticsTest {
    private static final List<Throwable> handedOn = new ArrayList<>();
    private static Thread.UncaughtExceptionHandler platform;
    private static ProxySelector proxies;

    /**
     * The platform's crash handler, there before the app starts (as on a device). The crash goes on
     * to Bugly, which reports to its own hosts: they are reached through a closed port here.
     */
    @BeforeClass
    public static void platformHandler() {
        platform = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "127.0.0.1".equals(uri.getHost()) ? List.of(Proxy.NO_PROXY)
                        : List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @AfterClass
    public static void restore() {
        Thread.setDefaultUncaughtExceptionHandler(platform);
        ProxySelector.setDefault(proxies);
    }

    @Test
    public void playLogSessionAndCrashAreRecorded() throws Exception {
        AppRunner app = new AppRunner();
        try {
            ShadowLog.reset();
            Activity splash = app.launch();
            app.tap(AppRunner.latestDialog().findViewById(R.id.tv_dialog_btn_one));
            assertTrue(app.runUntil(splash::isFinishing, 10000));
            String gsid = AccountUtils.getActiveUser().getDecryptGsid();

            // A video played to its end, as VideoLogSender sends it.
            ActLog log = new ActLog(new JSONObject().put("oid", "4001").put("uicode", "10000001")
                    .put("ext", "mid:4001|end_position:62|valid_play_duration:60|object_duration:62"));
            log.setActCode("4586");
            LogSender.send(log);
            String url = app.server.baseUrl() + "/api/play_history/query_list?gsid=" + gsid;
            assertTrue(app.runUntil(() -> read(url).contains("\"id\":4001"), 5000));

            Context context = RuntimeEnvironment.getApplication();
            File data = context.getFilesDir().getParentFile();
            File external = context.getExternalFilesDir(null);
            assertTrue(app.runUntil(() -> logsContain(data, "4586") || logsContain(external, "4586"), 3000));
            assertTrue(umengLogged("event actlog_4586"));

            // The main screen comes to the foreground: SessionStatistics reports the switch (4584).
            Activity main = AppRunner.startNext(splash);
            app.runUntil(() -> false, 200);
            assertTrue(umengLogged("event actlog_4584"));
            assertTrue(logsContain(data, "4584") || logsContain(external, "4584"));

            // The app goes to the background and back: AppState's listeners hear each by its name,
            // and SessionStatistics reports the time used.
            List<String> heard = new ArrayList<>();
            AppState.getInstance().addListener(new ActivityStateAdapter() {
                @Override
                public void onActivityStarted(WeakReference<Activity> activity) {
                    heard.add("started");
                }

                @Override
                public void onActivityStopped(WeakReference<Activity> activity) {
                    heard.add("stopped");
                }
            });
            Instrumentation host = new Instrumentation();
            host.callActivityOnStop(splash);
            host.callActivityOnPause(main);
            host.callActivityOnStop(main);
            assertTrue(app.runUntil(() -> logsContain(data, "useTime") || logsContain(external, "useTime"), 3000));
            host.callActivityOnStart(main);
            assertEquals(List.of("stopped", "started"), heard);

            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            File crashDir = context.getExternalFilesDir("crash");
            assertTrue(app.runUntil(() -> logsContain(crashDir, "IllegalStateException: boom"), 3000));
            assertEquals("boom", handedOn.get(0).getMessage());
        } finally {
            app.stop();
        }
    }

    private static boolean umengLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    private static String read(String url) {
        try {
            return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean logsContain(File dir, String text) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File f : files) {
            try {
                if (f.isDirectory() ? logsContain(f, text)
                        : f.getName().endsWith(".log") && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(text)) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
