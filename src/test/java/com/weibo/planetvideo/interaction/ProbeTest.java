package com.weibo.planetvideo.interaction;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.system.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProbeTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    static void dump(View v, String ind) {
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println("OUT:" + ind + v.getClass().getName() + " " + id + " vis=" + v.getVisibility() + " a=" + v.getAlpha() + " " + v.getWidth() + "x" + v.getHeight()
            + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void probe() throws Exception {
        Activity splash = app.launch();
        android.app.Dialog agreement = AppRunner.latestDialog();
        if (agreement != null && agreement.isShowing()) agreement.findViewById(R.id.tv_dialog_btn_one).performClick();
        app.runUntil(() -> splash.isFinishing(), 10000);
        MainTabActivity main = (MainTabActivity) AppRunner.startNext(splash);
        app.runUntil(() -> false, 1000);
        com.weibo.planetvideo.framework.abtest.ABModeHolder.setLocalMode("1002");
        com.weibo.planetvideo.framework.route.Router.getInstance()
                .build(android.net.Uri.parse("wbplanet://video/youtube_player?media_id=4001")).navigate(main);
        app.runUntil(() -> false, 6000);
        View root = main.getWindow().getDecorView();
        AppRunner.screenshot(root, "probe");
        dump(root, "");
    }
}
