/*
 * Singleton that picks which IWebViewStatic provider serves static WebView functions: one supplied
 * by the loaded core when config, core version and providers allow it, otherwise a built-in system
 * one. getWebViewStatic resolves the provider on every call and binds it into one shared
 * WebViewStatic wrapper that callers receive. initStateListener must run after SdkCore is
 * initialized; it registers a listener that, on a core change, moves a data-directory suffix held
 * by the wrapper onto the newly current provider and then clears it from the wrapper.
 */
package com.sina.wbs.webkit.staticfunction;

import android.text.TextUtils;

import com.sina.wbs.CoreInfo;
import com.sina.wbs.SdkCore;
import com.sina.wbs.api.WebViewProviders;
import com.sina.wbs.impl.CoreListenerAdapter;
import com.sina.wbs.utils.Logger;
import com.sina.wbs.webkit.ifs.IWebViewStatic;
import com.sina.wbs.webkit.ifs.IYttriumStatic;

public class YttriumStatic implements IYttriumStatic {
    /**
     * Holds the provider last returned by getStaticProvider; overwritten on each successful
     * lookup.
     */
    private IWebViewStatic mYttriumWebViewStatic;

    /**
     * The instance lives in a nested holder class, created when that holder is first used.
     */
    public static final synchronized YttriumStatic getInstance() {
        return Singleton.INSTANCE;
    }

    private static final class Singleton {
        private static final YttriumStatic INSTANCE = new YttriumStatic();
    }

   private YttriumStatic(){}

    private CoreListenerAdapter mSDKStateListener = new CoreListenerAdapter() {
        @Override
        public void onCoreChanged(int coreType) {
            // A null or empty suffix means nothing is pending, so the current provider is left
            // untouched.
            String cacheDir = mWebViewStatic.getCacheDataDirectorySuffix();
            if (TextUtils.isEmpty(cacheDir)){
                return;
            }

            IWebViewStatic currenCoreStatic = getCurrenCoreStatic();
            try {
                // A throwing provider is only logged; the suffix is still cleared below.
                currenCoreStatic.setDataDirectorySuffix(cacheDir);
            } catch (Exception e) {
                Logger.log(e);
            }

            mWebViewStatic.clearCacheDataDirectorySuffix();
        }
    };


    @Override
    public void initStateListener(){
        SdkCore instance = SdkCore.getInstance();
        // Returns without registering, so if called too early core changes are never observed
        // unless this is called again later.
        if (!instance.isInitialized()) {
            Logger.log("SDKCoreInternal HAS NOT INIT,unable to registerStateListener");
            return;
        }

        instance.addLifecycleListener(mSDKStateListener);
    }

    private IWebViewStatic mSysWebViewStatic = new SysWebViewStatic();
    private WebViewStatic mWebViewStatic = new WebViewStatic();

    @Override
    public IWebViewStatic getWebViewStatic() {
        IWebViewStatic currenCoreStatic = getCurrenCoreStatic();
        // Rebinding on every call makes the returned wrapper follow whichever core is current at
        // call time.
        mWebViewStatic.bindWebViewStatic(currenCoreStatic);
        return mWebViewStatic;
    }

    /**
     * Falls back to the system provider when any piece is missing: no config, loadCoreType 1, core
     * version 0, no providers, or a null or throwing provider lookup.
     */
    private IWebViewStatic getCurrenCoreStatic() {
        SdkCore mSDKCore = SdkCore.getInstance();
        CoreInfo config = mSDKCore.getConfig();
        if (config == null || config.loadCoreType == 1){
            return mSysWebViewStatic;
        }

        int coreVersion = mSDKCore.getCoreVersion();
        if (coreVersion == 0) {
            return mSysWebViewStatic;
        }

        WebViewProviders providers = mSDKCore.getProviders();
        if (providers == null) {
            return mSysWebViewStatic;
        }
        try {
            providers.getPrimaryProvider();
            mYttriumWebViewStatic = providers.getStaticProvider();
            if (mYttriumWebViewStatic != null) {
                return mYttriumWebViewStatic;
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        return mSysWebViewStatic;

    }
}
