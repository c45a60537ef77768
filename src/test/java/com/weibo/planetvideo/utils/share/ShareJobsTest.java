/*
 * Opens the share dialog for a video in the watch history and checks three targets: copying the
 * link, WeChat and QQ, with neither app installed on the Robolectric device. A history entry is
 * reported through the API first, so the list has a video. openShare taps that video's more
 * button, picks the share item in the menu dialog, and waits for the share dialog that follows.
 * Targets are tapped by their visible text, found by a recursive search of the view tree.
 */
package com.weibo.planetvideo.utils.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.mine.SignedInTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sharing a video from the history list: the share dialog, copy link, and WeChat/QQ on a phone without them. */
public class ShareJobsTest extends SignedInTestBase {

    /**
     * Depth-first search for the first shown TextView whose text equals the string exactly. It
     * returns null when there is none, and tap turns that into a failed assertion that lists every
     * text.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger on the text: the tap goes to whatever the window shows there. */
    private void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " in " + AppRunner.texts(root), view);
        app.tap(view);
    }

    private Dialog openShare() {
        RecyclerView list = findList(main.getWindow().getDecorView());
        // findList and firstVideo come from the base class; the first video row's more button
        // opens a menu dialog.
        app.tap(list.findViewHolderForAdapterPosition(firstVideo(list)).itemView.findViewById(R.id.iv_menu_more));
        tap(AppRunner.latestDialog().getWindow().getDecorView(), main.getString(R.string.share));
        Dialog before = AppRunner.latestDialog();
        // The share item opens another dialog, so waiting for the latest dialog to change makes
        // the return value the share dialog, not the menu.
        app.runUntil(() -> AppRunner.latestDialog() != before, 5000);
        return AppRunner.latestDialog();
    }

    @Test
    public void copyLinkAndSharingToAppsNotInstalled() throws Exception {
        login("13800000001");
        // Reports ten seconds played of video 4004, so the history page lists it.
        post("api/play_history/report", "play_history_log", "[{\"id\":4004,\"seconds\":10}]");
        openMineEntry(R.id.watch_history_all, "雨后的苍山");
        Dialog share = openShare();
        AppRunner.screenshot(share.getWindow().getDecorView(), "share");
        tap(share.getWindow().getDecorView(), "复制链接");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link must contain the video's id, 4004.
        assertTrue(String.valueOf(clipboard.getPrimaryClip()), clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("4004"));

        tap(openShare().getWindow().getDecorView(), "微信");
        // Without WeChat installed, the tap ends in this toast instead of a launch.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // the QQ SDK answers onError to its helper's listener, which only logs it
        Dialog qq = openShare();
        tap(qq.getWindow().getDecorView(), "QQ");
        // The QQ tap still dismisses the dialog even though the share itself fails.
        assertTrue(!qq.isShowing());
    }
}
