/*
 * Combines a server-fed store and a debug override store for one user. Reads check the override
 * store first and fall back to server values, while put, save and clearOverrides touch only the
 * override store. updateVersion compares the stored A/B version and app version name with the
 * current ones and fetches when either is stale. A successful fetch then replaces the server
 * store's map, persists the raw response and records the new version pair.
 */
package com.weibo.planetvideo.framework.abtest;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.common.config.impl.UserConfig;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.utils.JsonUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ABEngineImpl implements ABEngine {

    private ABStore serverStore;
    private ABDebugStore debugStore;
    private String uid;
    private Context context;
    private List<ABStore> stores;

    public ABEngineImpl(String uid, Context context) {
        this.uid = uid;
        this.context = context;
        // Each store loads its persisted map in its constructor, so values saved in an earlier
        // session can be read right after the engine is built.
        serverStore = new ABStore(uid, context);
        debugStore = new ABDebugStore(uid, context);
        stores = new ArrayList<>();
        stores.add(serverStore);
        stores.add(debugStore);
    }

    @Override
    public void updateVersion(long version) {
        ConfigRegistry service = AppCore.getInstance().getService(ConfigRegistry.class);
        UserConfig userConfig = (UserConfig) service.getConfig(2);
        // These two user-config keys are the ones saveVersion writes after a successful fetch; 0L
        // and "" are the values before any fetch.
        long localVersion = userConfig.getLong("abtest_version_number", 0L);
        String abAppVesion = userConfig.getString("abtest_app_version", "");
        AppConfig appConfig = (AppConfig) service.getConfig(0);
        String appVesion = appConfig.getVersionName();

        LogUtils.log("ab_ABEngineImpl", String.format(Locale.getDefault(), "newVersion -> %d, localVersion -> %d, abAppVesion -> %s, appVersion -> %s",
                version, localVersion, abAppVesion, appVesion));

        // Fetches when the app version name differs from the one last recorded, or the server
        // version is newer. For example, stored 5 and new 7 fetches; stored 7, new 7 and the same
        // app version skips. Before the first fetch the stored name is "", which differs from any
        // non-empty version name.
        if (!TextUtils.equals(abAppVesion, appVesion) || localVersion < version) {
            // The GET bundle of a default request param is added as query parameters of the config
            // request.
            RequestParam param = new RequestParam.Builder(new DefaultStatisticsContext(BaseApp.getAppContext())).build();
            Bundle bundle = param.getGetBundle();
            fetchConfig(bundle, version, appVesion);
        }
    }

    private void fetchConfig(Bundle bundle, final long newVersion, final String appVersion) {
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(new DefaultStatisticsContext(BaseApp.getAppContext()));
        builder.setShortUrl("api/config/ab_test_config");
        builder.addGetParam(bundle);
        builder.setRequestType(IRequestParam.RequestType.GET);
        // Only the success callback is overridden here, so after a failed request the stored
        // version stays old and the next updateVersion call meets the fetch condition again.
        service.request(builder.build(), new MTarget<String>() {
            @Override
            public void onRequestSuccess(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                LogUtils.log("ab_ABEngineImpl", String.format(Locale.getDefault(), "response -> %s", response));
                // The response must be a flat JSON object of string values. The parsed map serves
                // reads now, and the verbatim text is saved so the next load parses the same
                // content.
                Map<String, String> map = (Map<String, String>) JsonUtils.fromJsonType(response, new TypeToken<Map<String, String>>() {
                }.getType());
                serverStore.setMap(map);
                serverStore.saveAsync(response);
                // The version pair is written only on this success path, after the map swap and
                // the queued save.
                saveVersion(newVersion, appVersion);
            }

            // Writes the keys updateVersion compares, so a later call with an equal or lower
            // version and the same app version skips the fetch.
            private void saveVersion(long version, String appVesionName) {
                UserConfig userConfig = (UserConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(2);
                userConfig.putLong("abtest_version_number", version);
                userConfig.putString("abtest_app_version", appVesionName);
            }

        });
    }

    @Override
    public Map<String, String> getAll() {
        // A fresh map is returned, so callers can change it without touching the store.
        Map<String, String> map = new HashMap<>();
        // Only server values are copied; overrides set through put are not part of this snapshot.
        Map<String, String> b = serverStore.getMap();
        if (b != null && b.size() > 0) {
            map.putAll(b);
        }
        return map;
    }

    @Override
    public void put(String key, String value) {
        debugStore.put(key, value);
    }

    @Override
    public void save() {
        debugStore.persist();
    }

    @Override
    public String get(String key) {
        // debug overrides take precedence over server values
        String value = debugStore.get(key);
        // An empty override, not just a missing one, falls through to the server value. For
        // example, override "" with server "TRUE" gives "TRUE".
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return serverStore.get(key);
    }

    @Override
    public boolean isEnabled(String key) {
        String value = get(key);

        // The match ignores case, so "true" or "True" enable the key; null, empty, "1" or "yes"
        // all count as disabled.
        if ("TRUE".equalsIgnoreCase(value)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void clearOverrides() {
        debugStore.clear();
    }
}
