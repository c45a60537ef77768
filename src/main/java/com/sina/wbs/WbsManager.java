/*
 * Entry point for the host app. Obtaining the singleton binds an SdkCoreImpl into SdkCore, init
 * hands that core the Application, and setConfig forwards a new CoreInfo to it. After either call,
 * applyConfig publishes the application to AppContextHolder if nothing is there yet. It also
 * installs a logger for the okdownload library and switches Logger on or off from the config's log
 * switch.
 */
package com.sina.wbs;

import android.app.Application;

import com.sina.wbs.impl.SdkCoreImpl;
import com.sina.wbs.utils.AppContextHolder;
import com.sina.wbs.utils.Logger;

public class WbsManager {
    private com.sina.wbs.api.ISdkCore core = new SdkCoreImpl();
    private Application application;
    /**
     * An anonymous EmptyLogger subclass that overrides nothing, so it behaves as EmptyLogger.
     */
    private com.liulishuo.okdownload.core.Util.EmptyLogger downloadLogger = new com.liulishuo.okdownload.core.Util.EmptyLogger() {
    };

    private WbsManager() {
        SdkCore.getInstance().setCore(core);
    }

    public static final synchronized WbsManager getInstance() {
        return Holder.instance;
    }

    private static final class Holder {
        /**
         * Created when Holder is first used, which is the first getInstance call; that creation
         * also binds core into SdkCore.
         */
        private static final WbsManager instance = new WbsManager();
    }

    /**
     * Hands the application to the SDK; call once from the application's start.
     */
    public void init(Application application) {
        this.application = application;
        ((SdkCoreImpl) core).init(application);
        applyConfig();
    }

    public CoreInfo getConfig() {
        return SdkCore.getInstance().getConfig();
    }

    public void setConfig(CoreInfo config) {
        SdkCore.getInstance().setConfig(config);
        applyConfig();
    }

    /**
     * This does nothing until application is set. It fills AppContextHolder only when that is
     * still empty, then registers the download logger.
     */
    private void applyConfig() {
        if (application == null) {
            return;
        }
        if (AppContextHolder.getApplication() == null) {
            AppContextHolder.setApplication(application);
        }
        CoreInfo config = SdkCore.getInstance().getConfig();
        com.liulishuo.okdownload.core.Util.setLogger(downloadLogger);
        if (config == null) {
            Logger.getInstance().setEnabled(false);
        } else {
            Logger.getInstance().setEnabled(config.isLogSwitch());
        }
    }
}
