/*
 * Tests two popups that are driven by events and config. The upgrade test lowers the installed
 * version name and clears DeviceUtils' cached copy, then posts SwitchEvent on MainThreadBus and
 * waits for a new dialog. A cancelled offer is not shown again until FeatureConfig's force_update
 * is set. The promo test writes a common_pop_dialog JSON into FeatureConfig and calls
 * PromoDialog.showIfNeeded directly, checking that it shows once and opens its scheme, and that an
 * ended promo is skipped and removed.
 */
package com.weibo.planetvideo.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.FeatureConfig;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.event.SwitchEvent;
import com.weibo.planetvideo.mine.SignedInTestBase;
import com.weibo.planetvideo.system.promo.PromoDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The upgrade check on SwitchEvent (once a day unless forced) and the promo popup from FeatureConfig. */
public class UpgradeAndPromoTest extends SignedInTestBase {

    /**
     * Config 3 from the registry is cast to FeatureConfig; both tests write their switches into
     * it.
     */
    private static FeatureConfig features() {
        return (FeatureConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(3);
    }

    /**
     * Posts a SwitchEvent and returns the newest dialog, waiting up to three seconds for one other
     * than before. If none appears, the newest dialog is still returned and may be before itself,
     * which lets assertSame prove nothing new was shown.
     */
    private Dialog switchAndWait(Dialog before) {
        MainThreadBus.getInstance().post(new SwitchEvent());
        app.runUntil(() -> AppRunner.latestDialog() != before, 3000);
        return AppRunner.latestDialog();
    }

    @Test
    public void upgradeOfferedOnceADayUnlessForced() throws Exception {
        // the installed build is older than the server's 1.2.0 (the manifest's own): 1.0.0, read afresh as a new process would
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.weibo.planetvideo").versionName = "1.0.0";
        // The version name is held in a static field, and clearing it by reflection makes the next
        // read take 1.0.0 from the package info.
        java.lang.reflect.Field cached = com.weibo.planetvideo.framework.utils.DeviceUtils.class.getDeclaredField("cachedVersionName");
        cached.setAccessible(true);
        cached.set(null, null);
        Dialog offer = switchAndWait(AppRunner.latestDialog());
        assertTrue(offer instanceof UpgradeDialog);
        assertTrue(AppRunner.texts(offer.getWindow().getDecorView()).toString(),
                AppRunner.texts(offer.getWindow().getDecorView()).contains("修复问题，提升播放体验"));
        app.tap(offer.findViewById(R.id.tvCancel));
        assertFalse(offer.isShowing());
        // Once the offer is dismissed, another SwitchEvent shows nothing new, so the latest dialog
        // is still the dismissed offer.
        assertSame(offer, switchAndWait(offer));
        // force_update overrides the daily limit, so the next event brings a new offer.
        features().putBoolean("force_update", true);
        Dialog forced = switchAndWait(offer);
        assertNotSame(offer, forced);
        assertTrue(forced.isShowing());
    }

    @Test
    public void promoShownOnceWithinItsWindow() throws Exception {
        login("13800000001");
        // start_time lies in the past and end_time far ahead, so the promo is within its window;
        // its image is served by the test server.
        features().putString("common_pop_dialog", "{\"uuid\":\"p1\",\"activity_pic\":\"" + app.server.baseUrl()
                + "/img/v4001.png\",\"start_time\":\"2020/01/01 00:00:00\",\"end_time\":\"2099/01/01 00:00:00\","
                + "\"activity_scheme\":\"wbplanet://mainpage/me\",\"expire_time\":60}");
        Dialog before = AppRunner.latestDialog();
        // showIfNeeded shows the dialog at once: the newest dialog straight after the call is
        // already the promo.
        PromoDialog.showIfNeeded(main);
        Dialog promo = AppRunner.latestDialog();
        assertTrue(promo instanceof PromoDialog);
        app.runUntil(() -> false, 300);
        // Tapping the image follows activity_scheme to the Me page, whose nickname is then
        // awaited.
        app.tap(promo.findViewById(R.id.img));
        assertTrue(shown(), app.runUntil(() -> shown().contains("山间小鹿"), 5000));
        // A second call for the same promo shows no second dialog.
        PromoDialog.showIfNeeded(main);
        assertSame(promo, AppRunner.latestDialog());
        assertNotSame(before, promo);
        // an ended promo is not shown and its config is dropped
        features().putString("common_pop_dialog", "{\"uuid\":\"p2\",\"start_time\":\"2020/01/01 00:00:00\",\"end_time\":\"2021/01/01 00:00:00\"}");
        // p2 has its own uuid, so it is the ended window, not an earlier showing, that keeps it
        // off screen.
        PromoDialog.showIfNeeded(main);
        assertSame(promo, AppRunner.latestDialog());
        assertEquals(null, features().getString("common_pop_dialog", null));
    }
}
