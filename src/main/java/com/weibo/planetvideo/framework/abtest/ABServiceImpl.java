/*
 * Routes every ABService call to the engine of the active account, looked up by uid on each call.
 * Switching accounts therefore switches configuration without rebuilding the service. The
 * constructor runs init, which hands the source context to ABEngineManager and looks up
 * AccountManager.
 */
package com.weibo.planetvideo.framework.abtest;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ABServiceImpl implements ABService {

    private AppProvider frameworkContext;
    private AccountManager accountService;

    @Override
    public void updateVersion(long version) {
        ABEngine engine = ABEngineManager.getEngine(currentUid());
        if (engine == null) {
            return;
        }
        LogUtils.log("ab_ABServiceImpl", String.format(Locale.getDefault(), "version -> %d", version));
        engine.updateVersion(version);
    }

    public void init() {
        ABEngineManager.init(frameworkContext.getSourceContext());
        accountService = AppCore.getInstance().getService(com.weibo.planetvideo.framework.account.AccountManager.class);
    }

    private String currentUid() {
        // Without an account service, or with no active user having a uid, every call shares the
        // "defualt_uid" engine, kept apart from any signed-in user's values.
        if (accountService == null)
            return "defualt_uid";
        User user = accountService.getActiveUser();
        return (user != null && !TextUtils.isEmpty(user.getUid())) ? user.getUid() : "defualt_uid";
    }

    public ABServiceImpl(AppProvider context) {
        frameworkContext = context;
        // frameworkContext must be set before init, because init reads it.
        init();
    }

    @Override
    public Map<String, String> getAll() {
        ABEngine engine = ABEngineManager.getEngine(currentUid());
        // If no engine is returned, the defaults are an empty map here, "" from get and false from
        // isEnabled.
        return engine != null ? engine.getAll() : new HashMap<String, String>();
    }

    @Override
    public void clearOverrides() {
        ABEngine engine = ABEngineManager.getEngine(currentUid());
        if (engine != null)
            engine.clearOverrides();
    }

    @Override
    public void put(String key, String value) {
        ABEngine engine = ABEngineManager.getEngine(currentUid());
        if (engine != null)
            engine.put(key, value);
    }

    @Override
    public String get(String key) {
        ABEngine engine = ABEngineManager.getEngine(currentUid());
        return engine != null ? engine.get(key) : "";
    }

    @Override
    public void save() {
        ABEngine engine = ABEngineManager.getEngine(currentUid());
        if (engine != null)
            engine.save();
    }

    @Override
    public boolean isEnabled(String key) {
        ABEngine engine = ABEngineManager.getEngine(currentUid());
        return engine != null && engine.isEnabled(key);
    }
}
