package com.weibo.planetvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.weibo.planetvideo.system.MainTabActivity;
import com.weibo.planetvideo.system.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void startsFromLauncherToMainTabs() throws Exception {
        Activity splash = app.launch();
        assertTrue(splash instanceof SplashActivity);
        Dialog agreement = AppRunner.latestDialog();
        assertNotNull(agreement);
        System.out.println("agreement: " + AppRunner.texts(agreement.getWindow().getDecorView()));
        agreement.findViewById(R.id.tv_dialog_btn_one).performClick();
        assertTrue(app.runUntil(() -> splash.isFinishing(), 10000));
        Activity main = AppRunner.startNext(splash);
        assertTrue(main instanceof MainTabActivity);
        app.runUntil(() -> false, 1000);
        View root = main.getWindow().getDecorView();
        AppRunner.screenshot(root, "main");
        System.out.println("main: " + AppRunner.texts(root));
    }
}
