/*
 * Describes one HTTP request: its URL, method, GET, POST, header and extra bundles, file and
 * byte-array parts, interceptors and flags. The nested Builder fills the GET bundle when it is
 * constructed, in a fixed order: common app parameters from AppConfig, then account parameters
 * unless disabled, then statistics from the context. Later addGetParam calls can therefore replace
 * any of them by key. build copies the builder's bundles, maps and interceptor list into a new
 * RequestParam, so further builder calls do not change it. The built object can still change
 * through setUrl, setMethod, setupUserParams and addInterceptResult.
 */
package com.weibo.planetvideo.framework.common.network.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.sina.deviceidjnisdk.DeviceId;
import com.sina.deviceidjnisdk.a_2;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.common.crypto.SecureStringProvider;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.statistics.StackStatisticsInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestParam implements IRequestParam {
    private StatisticsContext weiboContext;
    private String shortUrl;
    /**
     * getRequestBundle picks between this bundle and postBundle according to the method.
     */
    private Bundle getBundle = new Bundle();
    private Bundle postBundle = new Bundle();
    private Bundle headerBundle = new Bundle();
    /**
     * Kept apart from the GET and POST bundles, and filled only by the addExtParam calls.
     */
    private Bundle extraBundle = new Bundle();
    private RequestType requestType;
    /**
     * Copied from Builder.defaultHost, which starts true, and read through useDefaultHost.
     */
    private boolean defaultHost;
    private Map<String, ValuePart<File>> files = new HashMap<>();
    private Map<String, byte[]> byteArrays = new HashMap<>();
    /**
     * Every request starts with its own empty list. addInterceptResult appends to it, and
     * getInterceptResults hands out the list itself.
     */
    private ArrayList<Object> interceptResult;
    private List<IRequestIntercept> requestInterceptList = new ArrayList<>();
    private boolean needIntercept = true;
    private boolean checkUserValid = true;

    /**
     * Copies rather than shares. putAll and addAll move the entries into this object's own
     * containers, so reusing the builder leaves this request unchanged. The entries themselves,
     * such as File or byte[] values, are still shared.
     */
    public RequestParam(Builder builder) {
        this.shortUrl = builder.shortUrl;
        this.getBundle.putAll(builder.getBundle);
        this.postBundle.putAll(builder.postBundle);
        this.requestType = builder.type;
        this.headerBundle.putAll(builder.headerBundle);
        this.extraBundle.putAll(builder.extraBundle);
        this.defaultHost = builder.defaultHost;
        this.files.putAll(builder.files);
        this.byteArrays.putAll(builder.byteArrays);
        this.requestInterceptList.addAll(builder.requestInterceptList);
        this.needIntercept = builder.needIntercept;
        this.weiboContext = builder.weiboContext;
        this.checkUserValid = builder.checkUserValid;
        interceptResult = new ArrayList<>();
    }

    @Override
    public boolean needIntercept() {
        return needIntercept;
    }

    @Override
    public void addInterceptResult(Object object) {
        interceptResult.add(object);
    }

    @Override
    public ArrayList<Object> getInterceptResults() {
        return interceptResult;
    }

    @Override
    public Bundle getExtraBundle() {
        return extraBundle;
    }

    @Override
    public StatisticsContext getWeiboContext() {
        return weiboContext;
    }

    @Override
    public String getUrl() {
        return shortUrl;
    }

    @Override
    public void setUrl(String url) {
        this.shortUrl = url;
    }

    @Override
    public Bundle getGetBundle() {
        return getBundle;
    }

    @Override
    public Bundle getPostBundle() {
        return postBundle;
    }

    @Override
    public RequestType getMethod() {
        return requestType;
    }

    @Override
    public void setMethod(RequestType type) {
        this.requestType = type;
    }

    @Override
    public void setupUserParams(User user) {
        // Recomputes the account parameters from the AccountManager's current state and writes
        // them into this request's GET and POST bundles, replacing keys of the same name.
        setupUserParams(weiboContext, getBundle, postBundle);
    }

    /**
     * Requires AccountManager and SecureStringProvider to be registered, since both are used
     * without null checks. Login state 2 adds only the user keys. State 1 also adds did and a
     * checktoken computed from the uid. Any other state adds did and a checktoken computed with ""
     * in place of the uid.
     */
    private static void setupUserParams(final AppProvider context, Bundle getParams, Bundle postParams) {
        AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
        SecureStringProvider secure = AppCore.getInstance().getService(SecureStringProvider.class);
        User user = null;
        final int loginState = accountManager.getLoginState();
        if (loginState == 2) {
            user = accountManager.getActiveUser();
        } else if (loginState == 1) {
            AppConfig mConfig = (AppConfig) AppCore.getInstance()
                    .getService(ConfigRegistry.class).getConfig(0);
            user = accountManager.getActiveUser();
            String did = mConfig.getDid();
            // A null or empty did becomes "", and otherwise its first 32 characters are kept.
            final String finalDid = TextUtils.isEmpty(did) ? "" : did.substring(0, 32);
            getParams.putString("did", finalDid);
            // The active user is dereferenced here, so state 1 expects one to exist.
            getParams.putString("checktoken", secure.hashKey(user.getUid(), finalDid));
        } else {
            AppConfig mConfig = (AppConfig) AppCore.getInstance()
                    .getService(ConfigRegistry.class).getConfig(0);
            user = accountManager.getActiveUser();
            String did = mConfig.getDid();
            final String finalDid = TextUtils.isEmpty(did) ? "" : did.substring(0, 32);
            getParams.putString("did", finalDid);
            // Even with no uid, the request still carries did and a checktoken.
            getParams.putString("checktoken", secure.hashKey("", finalDid));
        }
        // Skipped when there is no active user. In state 2 these are the only keys added.
        if (user != null) {
            final String s = secure.calculate(user.getUid());
            getParams.putString("uid", user.getUid());
            getParams.putString("s", s);
            getParams.putString("gsid", user.getDecryptGsid());

            // gsid goes into both bundles, so it is present whichever one getRequestBundle
            // returns.
            postParams.putString("gsid",user.getDecryptGsid());
        }
    }

    @Override
    public Bundle getHeader() {
        return headerBundle;
    }

    @Override
    public boolean isCheckUserValid() {
        return checkUserValid;
    }

    @Override
    public boolean useDefaultHost() {
        return defaultHost;
    }

    @Override
    public Map<String, ValuePart<File>> files() {
        return files;
    }

    @Override
    public Map<String, byte[]> byteArrays() {
        return byteArrays;
    }

    @Override
    public List<IRequestIntercept> getRequestIntercept() {
        return requestInterceptList;
    }

    @Override
    public Bundle getRequestBundle() {
        // Only GET selects the GET bundle. POST and every other RequestType return the POST
        // bundle.
        if (getMethod() == RequestType.GET) {
            return getGetBundle();
        }
        return getPostBundle();
    }

    /**
     * Its package-private fields are read directly by the RequestParam constructor.
     */
    public static final class Builder {
        StatisticsContext weiboContext;
        String shortUrl;
        Bundle getBundle = new Bundle();
        Bundle postBundle = new Bundle();
        Bundle extraBundle = new Bundle();
        /**
         * Requests default to POST, so a GET request must call setRequestType.
         */
        RequestType type = RequestType.POST;
        Bundle headerBundle = new Bundle();
        /**
         * Public and writable directly, as well as through defaultHostEnable.
         */
        public boolean defaultHost = true;
        List<IRequestIntercept> requestInterceptList = new ArrayList<>();
        boolean needIntercept = true;
        boolean checkUserValid = true;

        private Map<String, ValuePart<File>> files = new HashMap<>();
        private Map<String, byte[]> byteArrays = new HashMap<>();
        public Builder(StatisticsContext weiboContext) {
           this(weiboContext,true);
        }
        /**
         * Order matters. Common keys go in first, account keys next and statistics last, and
         * because Bundle.putString replaces, a statistics key with the same name as an earlier one
         * wins. weiboContext must be non-null, because setupStatisticsParams reads it right away.
         */
        public Builder(StatisticsContext weiboContext,boolean setupUserParams) {
            this.weiboContext = weiboContext;

            setupCommonParams(getBundle);
            if (setupUserParams) {
                // With false, uid, s, gsid, did and checktoken are left out, and setupUserParams
                // on the built request can add them later.
                setupUserParams(this.weiboContext, getBundle, postBundle);
            }
            setupStatisticsParams(getBundle);
        }

        /**
         * Every value comes from the AppConfig registered as config 0 and goes into GET, and aid
         * is skipped when empty.
         */
        private void setupCommonParams(Bundle getParams) {
            AppConfig mConfig = (AppConfig) AppCore.getInstance()
                    .getService(ConfigRegistry.class).getConfig(0);
            getParams.putString("c", mConfig.getSecret());
            getParams.putString("i", mConfig.getIp());
            if (!TextUtils.isEmpty(mConfig.getAid())) {
                getParams.putString("aid", mConfig.getAid());
            }
            getParams.putString("lang", mConfig.getLanguage());
            getParams.putString("from", mConfig.getFrom());
            getParams.putString("wm", mConfig.getWm());
            getParams.putString("ua", mConfig.getUa());
            getParams.putString("imei", mConfig.getImei());

            // The app key is sent twice, under "source" and under "appkey".
            getParams.putString("source", mConfig.getAppKey());
            getParams.putString("appkey", mConfig.getAppKey());
            getParams.putString("l_v", mConfig.getLatestVersion());
            getParams.putString("oldwm", mConfig.getOldWm());
            getParams.putString("networktype", mConfig.getNetwork());
            // A failure is dropped. If the second call fails, device_id stays set; if the first
            // fails, both keys are missing while the rest remain.
            try {
                getParams.putString("device_id", DeviceId.getDeviceId(BaseApp.getApp()));
                getParams.putString("android_id", a_2.e(BaseApp.getApp()));

            } catch (Exception ex) {
            }
        }

        /**
         * Copies every entry of the context's statistics map into GET as strings. A null info or a
         * null map adds nothing.
         */
        private void setupStatisticsParams(Bundle getParams) {
            StackStatisticsInfo statisticsInfo = weiboContext.getFullStatisticsInfo();

            if (null == statisticsInfo) {
                return;
            }

            Map<String, String> statisticsInfoMap = statisticsInfo.getInfo();
            if (statisticsInfoMap != null) {
                putMap(getParams,statisticsInfoMap);
            }
        }

        public Builder setShortUrl(String value) {
            this.shortUrl = value;
            return this;
        }

        public Builder addPostParam(String key, String value) {
            postBundle.putString(key, value);
            return this;
        }

        public Builder addPostParam(String key, boolean value) {
            postBundle.putBoolean(key, value);
            return this;
        }

        public Builder addPostParam(String key, int value) {
            postBundle.putInt(key, value);
            return this;
        }

        public Builder addPostParam(String key, long value) {
            postBundle.putLong(key, value);
            return this;
        }

        public Builder addPostParam(String key, byte[] value) {
            postBundle.putByteArray(key, value);
            return this;
        }

        /**
         * Keys already in the POST bundle are replaced by the merged values.
         */
        public Builder addPostParam(Bundle postBundle) {
            this.postBundle.putAll(postBundle);
            return this;
        }

        public Builder addGetParam(String key, String value) {
            getBundle.putString(key, value);
            return this;
        }


        public Builder addGetParam(String key, int value) {
            getBundle.putInt(key, value);
            return this;
        }

        public Builder addGetParam(String key, Boolean value) {
            getBundle.putBoolean(key, value);
            return this;
        }

        public Builder addGetParam(String key, long value) {
            getBundle.putLong(key, value);
            return this;
        }

        /**
         * Keys already in the GET bundle, including the built-in ones, are replaced.
         */
        public Builder addGetParam(Bundle getBundle) {
            this.getBundle.putAll(getBundle);
            return this;
        }

        /**
         * Removes the key from both GET and POST, so built-in keys can be dropped too:
         * deleteParam("imei") removes the imei that setupCommonParams added.
         */
        public Builder deleteParam(String key) {
            postBundle.remove(key);
            getBundle.remove(key);
            return this;
        }

        public Builder addExtParam(String key, String value) {
            extraBundle.putString(key, value);
            return this;
        }

        public Builder addExtParam(String key, int value) {
            extraBundle.putInt(key, value);
            return this;
        }

        public Builder addExtParam(String key, long value) {
            extraBundle.putLong(key, value);
            return this;
        }

        public Builder addExtParam(Bundle param) {
            extraBundle.putAll(param);
            return this;
        }

        /**
         * Headers are strings only, and adding the same key again replaces the earlier value.
         */
        public Builder addHeader(String key, String value) {
            headerBundle.putString(key, value);
            return this;
        }

        /**
         * Interceptors keep the order in which they were added, and the same one can be added
         * twice.
         */
        public Builder addRequestIntercept(IRequestIntercept requestIntercept) {
            requestInterceptList.add(requestIntercept);
            return this;
        }

        public Builder setNeedIntercept(boolean needIntercept) {
            this.needIntercept = needIntercept;
            return this;
        }

        /**
         * Parts are keyed by name, so reusing a name replaces the earlier File and its mime type.
         * Files and byte arrays live in separate maps, so one name can appear in both.
         */
        public Builder addBodyParam(final String name, final File file, final String mimeType) {
            ValuePart<File> valuePart = new ValuePart<>();
            valuePart.value = file;
            valuePart.mimeType = mimeType;
            files.put(name, valuePart);
            return this;
        }

        /**
         * The array is stored by reference, so later writes to it show in the request.
         */
        public Builder addBodyParam(final String name, final byte[] file) {
            byteArrays.put(name, file);
            return this;
        }

        public Builder setRequestType(RequestType type) {
            this.type = type;
            return this;
        }

        /**
         * This is the only way to change checkUserValid, and nothing sets it back to true.
         */
        public Builder disableCheckUserValid() {
            checkUserValid = false;
            return this;
        }

        public Builder defaultHostEnable(boolean defaultHost) {
            this.defaultHost = defaultHost;
            return this;
        }

        /**
         * Each call makes a new, independent RequestParam from the builder's current state, so one
         * builder can produce several requests.
         */
        public RequestParam build() {
            return new RequestParam(this);
        }

        /**
         * Each entry is written with putString, so an existing key gets the map's value.
         */
        private void putMap(Bundle bundle, Map<String, String> valueMap) {
            for (Map.Entry<String, String> entry : valueMap.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }

        }
    }
}
