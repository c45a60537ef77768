package com.weibo.planetvideo;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app launched as a device would, on the stand-in server, through to the
 * main tab screen; each screen is written to target/start/ and its texts printed. Not part of the
 * test run (pom.xml leaves it out); run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String[] TABS = {"home", "discover", "message", "me"};

    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner();
        System.out.println("stand-in server: " + app.server.baseUrl());
        Activity splash = app.launch();
        show(splash.getWindow().getDecorView(), "1-splash");
        Dialog agreement = AppRunner.latestDialog();
        show(agreement.getWindow().getDecorView(), "2-agreement");
        app.tap(agreement.findViewById(R.id.tv_dialog_btn_one));
        app.runUntil(splash::isFinishing, 10000);
        Activity main = AppRunner.startNext(splash);
        app.runUntil(() -> false, 2000);
        ViewGroup bar = main.findViewById(R.id.bottom_navigation_bar);
        for (int i = 0; i < TABS.length; i++) {
            app.tap(bar.getChildAt(i));
            app.runUntil(() -> false, 1500);
            show(main.getWindow().getDecorView(), (3 + i) + "-" + TABS[i]);
        }
        app.stop();
    }

    private static void show(View root, String name) throws Exception {
        System.out.println(name + ": " + AppRunner.screenshot(root, name) + "\n  " + AppRunner.texts(root));
    }
}
