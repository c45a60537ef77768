/*
 * Drives the whole app through AppRunner. setUp builds a new runner for each test, which resets
 * the kept static state and starts the stub server, and tearDown stops it. Most tests go from the
 * launcher through the accepted agreement to MainTabActivity via startToMainTabs. They then act on
 * the bottom bar, the back key or a scheme link. Results are checked through what Robolectric's
 * shadows record: started intents, the latest toast, whether the process was killed, and which
 * child fragment is visible. One test only checks StatisticsInfoFactory on a bare intent, without
 * launching anything.
 */
package com.weibo.planetvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.weibo.planetvideo.feed.fragment.ContentFragment;
import com.weibo.planetvideo.framework.statistics.StatisticsInfoFactory;
import com.weibo.planetvideo.framework.widget.AppBottomNavigationBar;
import com.weibo.planetvideo.system.MainTabActivity;
import com.weibo.planetvideo.system.SchemeDispatchActivity;
import com.weibo.planetvideo.system.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * Replaced before each test, so no server, window or cached static state carries over between
     * tests.
     */
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        // Removes every window left open, so work finishing late in this test lays out no view in
        // the next one.
        app.stop();
    }

    /** Launcher -> agreement accepted -> guest login on the server -> main tab screen. */
    private MainTabActivity startToMainTabs(Activity splash) {
        // The splash shows the agreement as a dialog; its first button accepts it.
        Dialog agreement = AppRunner.latestDialog();
        assertNotNull(agreement);
        app.tap(agreement.findViewById(R.id.tv_dialog_btn_one));
        // Up to 10 s for the guest login on the server to complete and the splash to finish. The
        // intent it started is then built into the next activity.
        assertTrue(app.runUntil(splash::isFinishing, 10000));
        Activity main = AppRunner.startNext(splash);
        assertTrue(main instanceof MainTabActivity);
        return (MainTabActivity) main;
    }

    @Test
    public void startsFromLauncherToMainTabsAndEachTabCanBeSelected() {
        Activity splash = app.launch();
        assertTrue(splash instanceof SplashActivity);
        MainTabActivity main = startToMainTabs(splash);
        app.runUntil(() -> false, 1000);
        ViewGroup bar = main.findViewById(R.id.bottom_navigation_bar);
        assertEquals(4, bar.getChildCount());
        List<String> shown = new ArrayList<>();
        // Taps from the last tab back to the first. Starting from the default first tab, every tap
        // is a change. The expected list therefore reads from index 3 down to 0, one visible
        // fragment class per tap.
        for (int i = 3; i >= 0; i--) {
            app.tap(((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(i));
            shown.add(visibleTab(main).getClass().getSimpleName());
        }
        assertEquals(List.of("VideoListFragment", "MessageListFragment", "FeedTabFragment", "HomeFragment"), shown);
    }

    @Test
    public void theBottomBarRebuiltWithACustomViewHoldsEachViewOnce() {
        MainTabActivity main = startToMainTabs(app.launch());
        AppBottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        // One custom view at position 2 plus the four tab items makes five children. Rebuilding a
        // second time checks that neither the items nor the custom view are added twice.
        bar.setCustomView(new android.view.View(main), 2).rebuildItems();
        bar.rebuildItems();
        assertEquals(5, bar.getChildCount());
    }

    /** A tap the listener vetoes leaves the selection where it was, so the next rebuild still highlights the first tab. */
    @Test
    public void aVetoedTabTapKeepsTheSelection() {
        MainTabActivity main = startToMainTabs(app.launch());
        AppBottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        bar.setOnTabSelectedListener(new AppBottomNavigationBar.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position) {
                // Returning false vetoes every selection, so the tap on the third tab must not
                // move the highlight.
                return false;
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
        app.tap(bar.getChildAt(2));
        bar.rebuildItems();
        assertTrue(bar.getItemView(0).findViewById(R.id.bottom_item_image).isSelected());
        assertFalse(bar.getItemView(2).findViewById(R.id.bottom_item_image).isSelected());
    }

    @Test
    public void schemeLinkHandedToDispatcherReachesMainTab() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wbplanet://mainpage/me"));
        // The dispatcher finishes during setup and starts the splash. The link's effect is checked
        // only after the normal start path.
        Activity dispatcher = Robolectric.buildActivity(SchemeDispatchActivity.class, link).setup().get();
        assertTrue(dispatcher.isFinishing());
        Activity splash = AppRunner.startNext(dispatcher);
        assertTrue(splash instanceof SplashActivity);
        MainTabActivity main = startToMainTabs(splash);
        app.runUntil(() -> false, 300);
        // The link is taken once, on resume; a guest is sent to log in and the link is kept for after.
        assertFalse(main.getIntent().hasExtra("scheme_data_uri"));
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        // For a guest the first screen opened from the main tabs is the login; the link waits in
        // the quick_login preferences.
        assertEquals("com.weibo.planetvideo.account.LoginActivity", next.getComponent().getClassName());
        assertEquals("wbplanet://mainpage/me", com.weibo.planetvideo.framework.base.AppCore.getInstance()
                .getService(com.weibo.planetvideo.framework.common.storage.StorageManager.class)
                .getPreferences("quick_login").getString("key_login_target_scheme", null));
    }

    /** A screen opened with the caller's luicode/lfid as extras, and no saved statistics, keeps them as the page it came from. */
    @Test
    public void luicodeExtrasWithoutSavedStatisticsAreKept() {
        // The caller's keys are renamed in the result: luicode 10000001 comes back as uicode, and
        // lfid f1 as fid.
        Intent intent = new Intent().putExtra("luicode", "10000001").putExtra("lfid", "f1");
        Map<String, String> info = StatisticsInfoFactory.fromIntent(intent).getInfo();
        assertEquals("10000001", info.get("uicode"));
        assertEquals("f1", info.get("fid"));
    }

    @Test
    public void backOnTheMainTabsWarnsOnceThenLeavesForHome() throws Exception {
        MainTabActivity main = startToMainTabs(app.launch());
        app.runUntil(() -> false, 500);
        // Drains every intent already recorded, so the check after the first back sees only what
        // that press started.
        while (org.robolectric.Shadows.shadowOf(main).getNextStartedActivity() != null) { } // what the start opened (a guest's login)
        pressBack(main);
        // The first back only warns with this exact toast text and starts nothing.
        assertEquals("再按一次退出", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
        AppRunner.screenshot(main.getWindow().getDecorView(), "main_back_once");
        pressBack(main);
        // The second back leaves by starting an intent in the home category.
        assertTrue(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    private static void pressBack(Activity activity) {
        // Sends down then up, as a real key press would. Activity's default back handling acts on
        // the up.
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void rejectingTheAgreementEndsTheApp() {
        Activity splash = app.launch();
        Dialog agreement = AppRunner.latestDialog();
        // Back on the agreement dialog itself rejects it. The app then kills its own process,
        // found through ShadowProcess by this pid within 2 s, and the splash starts no screen.
        agreement.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        agreement.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        int pid = android.os.Process.myPid();
        assertTrue(app.runUntil(() -> ShadowProcess.wasKilled(pid), 2000));
        assertFalse(org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity() != null);
    }

    /**
     * Returns the first visible child fragment of the content container, or null if none is
     * visible. A null here makes the caller's getClass throw.
     */
    private static Fragment visibleTab(MainTabActivity main) {
        ContentFragment content = (ContentFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.base_root_content_layout);
        for (Fragment tab : content.getChildFragmentManager().getFragments()) {
            if (tab.isVisible()) {
                return tab;
            }
        }
        return null;
    }
}
