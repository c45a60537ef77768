package com.weibo.planetvideo.video;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
public class VideoDetailTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private MainTabActivity main() {
        Activity splash = app.launch();
        android.app.Dialog agreement = AppRunner.latestDialog();
        if (agreement != null && agreement.isShowing()) agreement.findViewById(R.id.tv_dialog_btn_one).performClick();
        app.runUntil(() -> splash.isFinishing(), 10000);
        MainTabActivity main = (MainTabActivity) AppRunner.startNext(splash);
        app.runUntil(() -> false, 1000);
        return main;
    }

    private static RecyclerView firstList(View v) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getChildCount() > 0) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = firstList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    private View open(MainTabActivity main, String mode) {
        com.weibo.planetvideo.framework.abtest.ABModeHolder.setLocalMode(mode);
        com.weibo.planetvideo.framework.route.Router.getInstance()
                .build(android.net.Uri.parse("wbplanet://video/youtube_player?media_id=4001")).navigate(main);
        app.runUntil(() -> false, 3000);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) System.out.println("frag: " + f);
        return main.getWindow().getDecorView();
    }

    @Test
    public void standard() throws Exception {
        MainTabActivity main = main();
        View root = open(main, "1002");
        AppRunner.screenshot(root, "detail_std");
        System.out.println("detail: " + AppRunner.texts(root));
    }

    @Test
    public void mini() throws Exception {
        MainTabActivity main = main();
        View root = open(main, "1001");
        AppRunner.screenshot(root, "detail_mini");
        System.out.println("detail: " + AppRunner.texts(root));
    }
}
