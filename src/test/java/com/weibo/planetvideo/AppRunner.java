package com.weibo.planetvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.common.network.config.RequestUtils;
import com.weibo.planetvideo.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the start and the tests: the stand-in server up, the app pointed at it
 * through AppConfig's host, the launcher activity started, the looper run, screens drawn and read.
 */
public class AppRunner {
    public final StubServer server;

    public AppRunner() throws Exception {
        // Each test is a fresh process for the app: the agreement singleton, the preference
        // wrappers an earlier test made over its own application, the danmaku likes and the version name it kept are dropped.
        java.lang.reflect.Field agreement = com.weibo.planetvideo.utils.AgreementDialogManager.class.getDeclaredField("mInstance");
        agreement.setAccessible(true);
        agreement.set(null, null);
        java.lang.reflect.Field prefs = com.weibo.planetvideo.framework.utils.SharedPrefs.class.getDeclaredField("instances");
        prefs.setAccessible(true);
        ((java.util.Map<?, ?>) prefs.get(null)).clear();
        java.lang.reflect.Field liked = com.weibo.planetvideo.danmaku.DanmakuUtils.class.getDeclaredField("likedKeys");
        liked.setAccessible(true);
        ((java.util.Set<?>) liked.get(null)).clear();
        java.lang.reflect.Field version = com.weibo.planetvideo.framework.utils.DeviceUtils.class.getDeclaredField("cachedVersionName");
        version.setAccessible(true);
        version.set(null, null);
        server = StubServer.start();
        AppConfig config = (AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0);
        config.setHost(server.baseUrl());
        com.weibo.planetvideo.framework.log.LogConfig.baseUrl = server.baseUrl();
        RequestUtils.clearHost();
    }

    /** Starts the MAIN/LAUNCHER activity of the manifest, as a device's launcher would. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.weibo.planetvideo");
        String name = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.name;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            return Robolectric.buildActivity(type, intent.setClassName("com.weibo.planetvideo", name)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and the background work it waits for) until the condition holds. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The activity now on top, started by another (Robolectric keeps the started intents). */
    public static Activity startNext(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger's tap at a view's on-screen centre: down and up go to its window, which hands them to whatever it shows there; then the looper run past the tap's wait. */
    public void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger's tap at (x, y) of a window, on whatever it shows there; then the looper run past the tap's wait. */
    public void tap(View window, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        runUntil(() -> false, 400);
    }

    /** A finger's drag across the middle of a view through its window: up (to see further down) or down. */
    public void drag(View list, boolean up) {
        drag(list, up ? 0.8f : 0.2f, up ? 0.2f : 0.8f);
    }

    /** A finger's drag down the middle of a view through its window, from and to fractions of its height. */
    public void drag(View list, float fromY, float toY) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, from = at[1] + list.getHeight() * fromY, to = at[1] + list.getHeight() * toY;
        long down = android.os.SystemClock.uptimeMillis();
        list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            runUntil(() -> false, 40);
            list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, to, 0));
        runUntil(() -> false, 300);
    }

    /** The title of a video's first card in the home feed (the search bar's hint aside), its card brought to the list's top for a finger. */
    public TextView feedTitle(View root, String title) {
        androidx.viewpager.widget.ViewPager pager = root.findViewById(com.weibo.planetvideo.R.id.home_viewpager);
        View page = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(com.weibo.planetvideo.R.id.recycler_view);
        TextView[] found = new TextView[1];
        runUntil(() -> {
            for (int i = 1; found[0] == null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                list.requestLayout();
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                androidx.recyclerview.widget.RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(i);
                found[0] = card == null ? null : text(card.itemView, title);
            }
            return found[0] != null;
        }, 8000);
        return found[0];
    }

    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts shown in a view tree, in drawing order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws a window's decor view into target/start/NAME.png. */
    public static File screenshot(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public void stop() {
        server.stop();
        // The process's windows close with it: work of this test that ends late (a feed answer) then lays out no view of them in the next test's start.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        // A new process starts without the play positions this one cached (a video resumes from them).
        try {
            java.lang.reflect.Field positions = com.sina.weibo.player.core.PlayPositionCache.class.getDeclaredField("positions");
            positions.setAccessible(true);
            ((java.util.Map<?, ?>) positions.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the launcher through the agreement to the main tab screen, settled. */
    public com.weibo.planetvideo.system.MainTabActivity toMainTabs() {
        Activity splash = launch();
        Dialog agreement = latestDialog();
        if (agreement != null && agreement.isShowing()) tap(agreement.findViewById(com.weibo.planetvideo.R.id.tv_dialog_btn_one));
        runUntil(splash::isFinishing, 10000);
        com.weibo.planetvideo.system.MainTabActivity main = (com.weibo.planetvideo.system.MainTabActivity) startNext(splash);
        runUntil(() -> false, 500);
        return main;
    }

    /** Ends a test that ran from the main tab screen: the next starts from a guest again, with no page of this one still on the bus. */
    public void stop(Activity main) {
        AppCore.getInstance().getService(com.weibo.planetvideo.framework.account.AccountManager.class).restoreActiveUser();
        android.app.Instrumentation host = new android.app.Instrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        host.callActivityOnDestroy(main);
        stop();
    }

    /** A password login's query as the app sends it to the account host: the name, the password RSA-encrypted with its public key, and s over both (no from). */
    public static String passwordLoginQuery(String name, String plain) throws Exception {
        return "u=" + name + "&p=" + java.net.URLEncoder.encode(new com.weibo.planetvideo.framework.common.crypto.RsaEncryptor().encrypt(plain), "UTF-8")
                + "&s=" + new com.sina.weibo.security.UtilitySo().newCalculateS(null, name + plain);
    }

    /** The device is on Wi-Fi. */
    public static void wifi() {
        android.net.ConnectivityManager cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
    }
}
