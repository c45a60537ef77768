/*
 * Covers the settings page reached from the Me tab, with openSettings as the shared way in after
 * login. One test flips the danmaku and Wi-Fi autoplay switches and checks their stored values,
 * picks the double-column feed, taps the cache size and opens the about page. The other blocks a
 * user through the API, finds that user on the blacklist page, and confirms logout.
 */
package com.weibo.planetvideo.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Checkable;
import android.widget.TextView;

import android.view.ViewGroup;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.utils.SettingsPrefs;
import com.weibo.planetvideo.mine.SignedInTestBase;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import org.junit.Test;

/** The settings page from the Me tab: switches, feed columns, cache, blacklist, about and logout. */
public class SettingsJobsTest extends SignedInTestBase {

    /**
     * Waits for the Me page's nickname before tapping settings, and only passes once the danmaku
     * switch exists; child 3 of the bottom bar is the Me tab.
     */
    private void openSettings() throws Exception {
        app.tap(((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(3));
        app.runUntil(() -> shown().contains("山间小鹿"), 10000);
        app.tap(main.findViewById(R.id.goto_setting));
        assertTrue(shown(), app.runUntil(() -> main.findViewById(R.id.danmuSwitch) != null, 5000));
    }

    @Test
    public void switchesColumnsCacheAndAbout() throws Exception {
        login("13800000001");
        openSettings();
        // The switch's starting state is read first, so the check holds whichever way the switch
        // starts.
        boolean danmaku = ((Checkable) main.findViewById(R.id.danmuSwitch)).isChecked();
        app.tap(main.findViewById(R.id.danmuSwitch));
        assertEquals(!danmaku, com.weibo.planetvideo.danmaku.DanmakuUtils.isDanmakuSwitchOn());
        app.tap(main.findViewById(R.id.autoPlaySwitch));
        // The preference defaults to true when unset, so after one tap it must read false; this
        // relies on the switch starting on.
        assertFalse(SettingsPrefs.getBooleanPref("key_auto_play_wifi", true));

        app.tap(main.findViewById(R.id.homeRecomSetting));
        app.runUntil(() -> main.findViewById(R.id.lvDouble) != null, 5000);
        app.tap(main.findViewById(R.id.lvDouble));
        // Tapping the double row must check its box and uncheck the single one, so exactly one
        // layout is chosen.
        assertTrue(((Checkable) main.findViewById(R.id.chbDouble)).isChecked());
        assertFalse(((Checkable) main.findViewById(R.id.chbSingle)).isChecked());
        // popPage goes back to settings, and the 500 ms wait lets that page show again before its
        // views are tapped.
        PageNavigator.popPage();
        app.runUntil(() -> false, 500);

        app.tap(main.findViewById(R.id.tvCacheSize));
        // The size text holds an ellipsis while the cache is being handled, and the test waits
        // until it no longer does.
        assertTrue(app.runUntil(() -> !((TextView) main.findViewById(R.id.tvCacheSize)).getText().toString().contains("..."), 5000));

        app.tap(main.findViewById(R.id.item_about));
        assertTrue(shown(), app.runUntil(() -> main.findViewById(R.id.tvVersion) != null, 5000));
        // The about page must show the manifest's version name.
        assertEquals("1.2.0", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());
        AppRunner.screenshot(main.getWindow().getDecorView(), "about");
    }

    @Test
    public void blacklistListsBlockedUsersAndLogoutSignsOut() throws Exception {
        login("13800000001");
        // User 1003 is blocked through the API before settings opens, so the blacklist page must
        // list that user's name.
        post("api/blacklist/add", "black_uids", "1003");
        openSettings();
        app.tap(main.findViewById(R.id.itemBlacklist));
        assertTrue(shown(), app.runUntil(() -> shown().contains("猫与键盘"), 10000));
        PageNavigator.popPage();
        app.runUntil(() -> false, 500);
        app.tap(main.findViewById(R.id.logout));
        Dialog confirm = AppRunner.latestDialog();
        // The right button confirms logout; afterwards the account must be signed out and the
        // dialog closed.
        app.tap(confirm.findViewById(R.id.tv_dialog_btn_right));
        app.runUntil(() -> false, 1000);
        assertFalse(AccountUtils.isLoggedIn());
        assertFalse(confirm.isShowing());
    }
}
