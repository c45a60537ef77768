/*
 * Drives the developer-mode flow end to end on a signed-in test app. A helper signs in, enters the
 * secret code in search so the develop_mode_enable A/B flag turns on, leaves search, and opens
 * settings from the fourth bottom tab. Each test then taps the develop switch and checks the
 * developer page. The first walks the host picker, the video-detail mode dialog and the A/B list,
 * while the second leaves the picker by back right after typing. Both rely on app.runUntil polling
 * the UI until a condition holds or a timeout passes.
 */
package com.weibo.planetvideo.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.view.ViewGroup;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.abtest.ABFacade;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.mine.SignedInTestBase;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.videodetail.VideoDetailModeDialog;

import org.junit.Test;

/** "*#project#*" in the search box turns on developer mode; its page, host picker, A/B list and detail modes. */
public class DevelopModeTest extends SignedInTestBase {

    @Test
    public void secretSearchOpensDeveloperOptions() throws Exception {
        openSettingsInDeveloperMode();
        assertEquals(View.VISIBLE, main.findViewById(R.id.develop_switch).getVisibility());
        app.tap(main.findViewById(R.id.develop_switch));
        // shown() is the failure message, so a timeout reports the text that was on screen.
        assertTrue(shown(), app.runUntil(() -> shown().contains("工程模式"), 5000));
        // The host row must show the harness server's base URL, the host the app is currently
        // using.
        assertEquals(app.server.baseUrl(), ((TextView) main.findViewById(R.id.develop_host)).getText().toString());
        AppRunner.screenshot(main.getWindow().getDecorView(), "develop");

        app.tap(main.findViewById(R.id.develop_host_wrapper));
        app.runUntil(() -> main.findViewById(R.id.et_host) != null, 5000);
        EditText host = main.findViewById(R.id.et_host);
        assertEquals(app.server.baseUrl(), host.getText().toString());
        // The assertions right after each setText mean the done button's enabled state is updated
        // synchronously when the text changes.
        host.setText("not a url");
        assertFalse(main.findViewById(R.id.btn_action_done).isEnabled());
        host.setText(app.server.baseUrl());
        assertTrue(main.findViewById(R.id.btn_action_done).isEnabled());
        app.tap(main.findViewById(R.id.btn_action_done));
        // Waiting for et_host to vanish makes sure the picker has closed before the next row is
        // tapped.
        app.runUntil(() -> main.findViewById(R.id.et_host) == null, 3000);

        app.tap(main.findViewById(R.id.develop_video_detail));
        assertTrue(AppRunner.latestDialog() instanceof VideoDetailModeDialog);
        // The dialog is dismissed so the next tap reaches the developer page beneath it.
        AppRunner.latestDialog().dismiss();
        app.tap(main.findViewById(R.id.develop_ab_test));
        assertTrue(shown(), app.runUntil(() -> main.findViewById(R.id.ab_test_rv) != null, 5000));
    }

    /** A host typed and the picker left by back at once: the page closes, and its list refresh half a second on finds it gone. */
    @Test
    public void hostTypedThenBackLeavesThePicker() throws Exception {
        openSettingsInDeveloperMode();
        app.tap(main.findViewById(R.id.develop_switch));
        assertTrue(shown(), app.runUntil(() -> shown().contains("工程模式"), 5000));
        app.tap(main.findViewById(R.id.develop_host_wrapper));
        app.runUntil(() -> main.findViewById(R.id.et_host) != null, 5000);
        ((EditText) main.findViewById(R.id.et_host)).setText(app.server.baseUrl() + "/");
        main.onBackPressed();
        // A condition that never holds just lets the app run for 1.5 seconds, well past the
        // half-second refresh.
        app.runUntil(() -> false, 1500);
        assertTrue(main.findViewById(R.id.et_host) == null);
        assertTrue(shown(), shown().contains("工程模式"));
    }

    /** Signs in, types "*#project#*" in the search box and opens the settings page by finger. */
    private void openSettingsInDeveloperMode() throws Exception {
        login("13800000001");
        Router.getInstance().build(Uri.parse("wbplanet://search")).navigate(main);
        assertTrue(app.runUntil(() -> main.findViewById(R.id.search_input) != null, 5000));
        EditText input = main.findViewById(R.id.search_input);
        input.setText("*#project#*");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The flag must already be set right after the enter key-down, with no waiting.
        assertTrue(ABFacade.isEnabled("develop_mode_enable"));
        PageNavigator.popPage();
        // Search must be gone or hidden before the bottom bar behind it can be tapped.
        app.runUntil(() -> main.findViewById(R.id.search_input) == null || !main.findViewById(R.id.search_input).isShown(), 3000);

        // Child index 3 is the fourth tab, whose page holds the goto_setting entry.
        app.tap(((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(3));
        app.runUntil(() -> shown().contains("山间小鹿"), 10000);
        app.tap(main.findViewById(R.id.goto_setting));
        app.runUntil(() -> main.findViewById(R.id.develop_switch) != null, 5000);
    }
}
