/*
 * Chooses the core type that the WbsManager config loads: applySettings reads the current
 * CoreInfo, sets loadCoreType from resolveMode and writes the config back. The mode combines an
 * A/B value with a debug-config flag, and both are read again on every call.
 */
package com.weibo.planetvideo.framework.theme;

import android.text.TextUtils;

import com.sina.wbs.CoreInfo;
import com.sina.wbs.WbsManager;
import com.weibo.planetvideo.framework.abtest.ABFacade;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.DebugHostConfig;

public class YttriumSwitch {

    public static void applySettings (){
        CoreInfo coreInfo = WbsManager.getInstance().getConfig();

        int coreType = resolveMode();

        coreInfo.loadCoreType = coreType;
        WbsManager.getInstance().setConfig(coreInfo);
    }

    public static int resolveMode (){
        boolean abtest = isTestEnabled();
        boolean force = isForceEnabled();

        // 0 when the A/B test or the force switch asks for Yttrium, else 1
        return (abtest || force)? 0 : 1;

    }

    public static final boolean isTestEnabled() {
        String ab_test_yttrium = ABFacade.getValue("Yttrium_test");
        // Only the exact lowercase string "true" enables it; null, empty, "TRUE" or "1" all give
        // false.
        if (TextUtils.isEmpty(ab_test_yttrium))
            return false;
        else if ("true".equals(ab_test_yttrium)) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isDebugEnabled() {
        DebugHostConfig config = getConfig();
        return config.getBoolean("project_webview_debug", false);

    }

    public static boolean isForceEnabled() {
        DebugHostConfig config = getConfig();
        return config.getBoolean("project_force_yttrium", false);

    }

    /**
     * Fetches config id 1 from the ConfigRegistry service and casts it to DebugHostConfig; both
     * flag readers pass false as the default for their key.
     */
    private static final DebugHostConfig getConfig() {
        ConfigRegistry config = AppCore.getInstance().getService(ConfigRegistry.class);
        return (DebugHostConfig) config.getConfig(1);
    }
}
