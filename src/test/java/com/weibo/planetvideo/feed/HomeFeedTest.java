package com.weibo.planetvideo.feed;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFeedTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** From the launcher through the agreement to the main tab screen. */
    private Activity main() {
        Activity splash = app.launch();
        AppRunner.latestDialog().findViewById(R.id.tv_dialog_btn_one).performClick();
        assertTrue(app.runUntil(splash::isFinishing, 10000));
        Activity main = AppRunner.startNext(splash);
        assertTrue(main instanceof MainTabActivity);
        return main;
    }

    static List<RecyclerView> lists(View v, List<RecyclerView> out) {
        if (v instanceof RecyclerView && v.isShown()) out.add((RecyclerView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Lays the list out at each position in turn and names the holder that each card got. */
    static List<String> holders(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1749, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1749);
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            out.add(h == null ? "none" : h.getClass().getSimpleName() + (list.getAdapter().getItemViewType(i) == 0 ? "(empty)" : "") + AppRunner.texts(h.itemView));
        }
        return out;
    }

    private RecyclerView shownList(View root) {
        app.runUntil(() -> lists(root, new ArrayList<>()).stream().anyMatch(l -> l.getAdapter() != null && l.getAdapter().getItemCount() > 1), 8000);
        app.runUntil(() -> false, 300);
        return lists(root, new ArrayList<>()).get(0);
    }

    @Test
    public void recommendTabShowsCards() throws Exception {
        Activity main = main();
        View root = main.getWindow().getDecorView();
        RecyclerView list = shownList(root);
        AppRunner.screenshot(root, "home_recommend");
        List<String> cards = holders(list);
        System.out.println("cards: " + String.join("\n", cards));
    }
}
