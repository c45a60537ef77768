package com.weibo.planetvideo.friends;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.mine.SignedInTestBase;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import org.junit.Test;

/** Friends who liked a video: the list, blocking one, and the block list that unblocks. */
public class FriendsLikeJobsTest extends SignedInTestBase {

    @Test
    public void blockFromLikersThenUnblockFromBlockList() throws Exception {
        login("13800000001");
        Bundle bundle = new Bundle();
        bundle.putLong("MEDIA_ID", 4002);
        bundle.putString("SINCE_ID", "0");
        // as FriendsLikeView's click pushes it in follow mode
        PageNavigator.pushFragment(FriendsLikeFragment.newInstance(bundle));
        app.runUntil(() -> shown().contains("老周做饭"), 5000);
        assertTrue(shown(), app.runUntil(() -> shown().contains("老周做饭"), 10000));
        RecyclerView list = findList(main.getWindow().getDecorView());
        list.getChildAt(0).findViewById(R.id.btn_look).performClick();
        app.runUntil(() -> false, 1000);
        click(R.id.more_view);
        assertTrue(shown(), app.runUntil(() -> findList(main.getWindow().getDecorView()) != list
                && findList(main.getWindow().getDecorView()).getChildCount() > 0, 10000));
        RecyclerView blocked = findList(main.getWindow().getDecorView());
        assertTrue(AppRunner.texts(blocked).toString(), AppRunner.texts(blocked).contains("老周做饭"));
        blocked.getChildAt(0).performLongClick();
        app.runUntil(() -> false, 300);
        assertTrue(clickFirstClickable(AppRunner.latestDialog().getWindow().getDecorView()));
        app.runUntil(() -> false, 1000);
        PageNavigator.popPage();
        PageNavigator.popPage();
        app.runUntil(() -> false, 500);
        PageNavigator.pushFragment(FriendsBlockFragment.newInstance(new Bundle()));
        app.runUntil(() -> false, 2000);
        RecyclerView after = findList(main.getWindow().getDecorView());
        assertFalse(AppRunner.texts(after).toString(), AppRunner.texts(after).contains("老周做饭"));
    }

    private static boolean clickFirstClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickFirstClickable(((android.view.ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
