/*
 * Runs the app's startup steps in a fixed order: it registers a global login-check request
 * intercept, prepares the app config and native security helper, starts the request service,
 * restores the account, reconciles the stored app version with the installed one, cleans storage,
 * installs the Weibo SDK and starts Umeng. Each step pulls its service from the AppProvider passed
 * in, except the version sync, which reads the config through AppCore. Slot 0 of ConfigRegistry is
 * read as AppConfig by both the first helper and the version sync, so its defaults are loaded
 * before the stored version is compared.
 */
package com.weibo.planetvideo.system;

import android.text.TextUtils;

import com.sina.weibo.core.WbSdk;
import com.sina.weibo.core.auth.AuthInfo;
import com.sina.weibo.core.auth.UserListener;
import com.sina.weibo.security.UtilitySo;
import com.weibo.planetvideo.api.LoginCheckIntercept;
import com.weibo.planetvideo.framework.account.AccountEventDispatcher;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.config.RequestUtils;
import com.weibo.planetvideo.framework.common.storage.StorageManager;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.DeviceUtils;

public class AppInitializer {

  /**
   * Steps run one after another on the calling thread; initUtilitySo comes before syncAppConfig so
   * config defaults are loaded before that slot is read again.
   */
  public static void init(AppProvider appProvider) {
    RequestUtils.instance().addGlobalRequestIntecept(new LoginCheckIntercept());

    initUtilitySo(appProvider);
    initRequestService(appProvider);
    initAccount(appProvider);
    syncAppConfig();
    initStorage(appProvider);
    initWeiboSdk(appProvider);
    UmengUtils.init();
  }

  private static void initWeiboSdk(AppProvider appProvider) {
    AuthInfo authInfo = new AuthInfo(appProvider.getSourceContext(), "YOUR_APP_KEY",
        "https://api.weibo.com/oauth2/default.html",
        "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,"
            + "statuses_to_me_read,follow_app_official_microblog,"
            + "invitation_write",
        "YOUR_APP_SECRET");
    // The uid callback reads the active user on each call, so it reflects whichever user is active
    // at that moment; with no active user it returns an empty string rather than null.
    WbSdk.install(appProvider.getSourceContext().getApplicationContext(), authInfo, new UserListener() {
      @Override public String getUId() {
        User activeUser = AccountUtils.getActiveUser();
        return activeUser != null ? activeUser.getUid() : "";
      }
    });
  }

  // Compares the stored version with the installed one, then stores the installed one
  private static void syncAppConfig() {
    AppConfig appConfig = (AppConfig) AppCore
        .getInstance()
        .getService(ConfigRegistry.class)
        .getConfig(0);
    // versions[0] is taken as the version name and versions[1] as the version code.
    String[] versions = DeviceUtils.getVersionInfo(BaseApp.getApp());
    String currentVersionName = versions[0];
    String currentVersionCode = versions[1];
    String localVersionName = appConfig.getVersionName();
    String localVersionCode = appConfig.getVersionCode();
    // Both stored values empty means no version was ever saved, as on a first install, so only the
    // current code is reported.
    if (TextUtils.isEmpty(localVersionName) && TextUtils.isEmpty(localVersionCode)) {
      reportVersionChange(currentVersionCode);
    } else if (!TextUtils.equals(currentVersionName, localVersionName)
        && !TextUtils.equals(currentVersionCode, localVersionCode)) {
      // Reached only when name and code both differ: stored 1.0/10 with installed 1.1/11 reports
      // 10 to 11, while stored 1.0/10 with installed 1.0/11 reports nothing.
      reportVersionUpgrade(localVersionCode, currentVersionCode);
    }
    // The installed version is saved in every case, so the next launch compares against it and
    // reports nothing unless it changes again.
    appConfig.setVersionName(currentVersionName);
    appConfig.setVersionCode(currentVersionCode);
  }

  private static void initUtilitySo(AppProvider appProvider) {
    AppConfig config = (AppConfig) appProvider.getAppService(ConfigRegistry.class).getConfig(0);
    // Defaults are loaded first so that getFrom is read after them.
    config.loadDefaults();
    UtilitySo.getInstance().init(config.getFrom());
  }

  private static void initRequestService(AppProvider appProvider) {
    IRequestService service = appProvider.getAppService(IRequestService.class);
    service.init();
  }

  private static void initAccount(AppProvider appProvider) {
    AccountEventDispatcher.getInstance().init(appProvider.getSourceContext());
    // The event dispatcher gets its context before the active user is restored.
    appProvider.getAppService(AccountManager.class).initActiveUser();
  }

  private static void initStorage(AppProvider appProvider) {
    StorageManager storage = appProvider.getAppService(StorageManager.class);
    storage.cleanUp();
  }

  private static void reportVersionChange(String versionCode) {
  }

  private static void reportVersionUpgrade(String oldVersionCode, String newVersionCode) {
  }
}
