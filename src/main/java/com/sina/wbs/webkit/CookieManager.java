/*
 * Wraps the cookie manager of whichever web core the SDK is running, keeping one wrapper per core
 * type in a static sparse array keyed by SdkCore's core version. Each wrapper forwards calls to
 * the delegate that WebkitFactory built for its core, and records every url/value pair set through
 * it. Once SdkCore is initialised, each wrapper registers a lifecycle listener. When that listener
 * reports a different core type, the recorded pairs are replayed into the new core's wrapper and
 * flushed there. Every forwarding method checks for a null delegate and then does nothing or
 * returns false or an empty string.
 */
package com.sina.wbs.webkit;

import android.text.TextUtils;
import android.util.Pair;

import androidx.collection.SparseArrayCompat;

import com.sina.wbs.SdkCore;
import com.sina.wbs.impl.CoreListenerAdapter;
import com.sina.wbs.impl.ReportHelper;
import com.sina.wbs.utils.Logger;
import com.sina.wbs.webkit.ifs.ICookieManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CookieManager implements ICookieManager {
    /**
     * Delegate for one core type; null in the fallback instance, which turns every forwarding
     * method into a no-op.
     */
    private ICookieManager mCookieManager;
    // 记录初始化时的内核类型
    private int mOldCoreType;
    /**
     * Wrappers keyed by core type, created lazily under the class lock in getInstance(int).
     */
    private static SparseArrayCompat<CookieManager> mManagerCache;
    /**
     * Url/value pairs from setCookie in call order, replayed on a core change and emptied by
     * removeAllCookie(s); copy-on-write so it can be added to while another thread iterates it.
     */
    private List<Pair<String, String>> mCookieSyncCache = new CopyOnWriteArrayList<>();

    private CookieManager(ICookieManager cookieManager, int oldCoreType) {
        mCookieManager = cookieManager;
        mOldCoreType = oldCoreType;
        // Instance field initialisers run before this body, so mSDKStateListener is already
        // non-null here; registration is skipped while SdkCore is uninitialised.
        initStateListener();
    }

    /**
     * Used only by Singleton: leaves the delegate null and registers no listener.
     */
    private CookieManager() {

    }

    // 无内核实现的兜底实例，不放入缓存池
    private static final CookieManager getWrapperInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Calls initStateListener on each cached wrapper, which registers its listener if SdkCore is
     * initialised by now; returns early when nothing has been cached.
     */
    public static void checkInitStateListener() {
        if (mManagerCache == null || mManagerCache.size() == 0) {
            Logger.log("CookieManager mManagerCache not initialize, no need to InitStateListener");
            return;
        }
        for (int i = 0; i < mManagerCache.size(); i++) {
            CookieManager cookieManager = mManagerCache.valueAt(i);
            if (cookieManager != null) {
                cookieManager.initStateListener();
            }
        }
    }

    // 禁止克隆
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("doesn't implement Cloneable");
    }

    private void initStateListener() {
        if (!SdkCore.getInstance().isInitialized()) {
            Logger.error("SDKCoreInternal HAS NOT INIT,unable to registerStateListener");
            return;
        }
        SdkCore.getInstance().addLifecycleListener(mSDKStateListener);
    }


    /**
     * getInstance(int) yields null only when creating the wrapper threw; then the shared fallback
     * with a null delegate is returned, so callers never receive null.
     */
    public static CookieManager getInstance() {
        // 当前运行时的内核类型
        CookieManager cookieManager = CookieManager.getInstance(SdkCore.getInstance().getCoreVersion());
        if (cookieManager != null) {
            return cookieManager;
        } else {
            Logger.error("CookieManager return with useless WrapperInstance of CookieManager");
            return getWrapperInstance();
        }
    }

    /**
     * Looks up or lazily creates and caches the wrapper for coreType. Any Throwable from the
     * factory or constructor is logged and reported, and null is returned with nothing cached, so
     * the next call tries again. A null delegate from the factory is cached as is.
     */
    private static CookieManager getInstance(int coreType) {
        synchronized (CookieManager.class) {
            CookieManager manager = null;
            try {
                synchronized (CookieManager.class) {
                    if (mManagerCache == null) {
                        mManagerCache = new SparseArrayCompat<>();
                    }
                    manager = mManagerCache.get(coreType);
                    if (manager == null) {
                        manager = new CookieManager(WebkitFactory.getInstance().getCookieManager(coreType), coreType);
                        mManagerCache.put(coreType, manager);
                    }
                }
            } catch (Throwable e) {
                Logger.error(e);
                ReportHelper.reportError(e);
            }
            return manager;
        }
    }

    /**
     * Static form acting on the current core's wrapper; returns false when that wrapper has no
     * delegate.
     */
    public static boolean allowFileSchemeCookies() {
        CookieManager manager = CookieManager.getInstance();
        if (manager == null || manager.mCookieManager == null) {
            return false;
        }
        return manager.allowFileSchemeCookiesImpl();
    }

    /**
     * Static form acting on the current core's wrapper; ignored when that wrapper has no delegate.
     */
    public static void setAcceptFileSchemeCookies(boolean accept) {
        CookieManager manager = CookieManager.getInstance();
        if (manager == null || manager.mCookieManager == null) {
            return;
        }
        manager.setAcceptFileSchemeCookiesImpl(accept);
    }

    @Override
    public void setAcceptCookie(boolean accept) {
        if (mCookieManager == null) {
            return;
        }
        mCookieManager.setAcceptCookie(accept);
    }

    @Override
    public boolean acceptCookie() {
        if (mCookieManager == null) {
            return false;
        }
        return mCookieManager.acceptCookie();
    }

    @Override
    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        if (mCookieManager == null) {
            return;
        }
        mCookieManager.setAcceptThirdPartyCookies(webView, accept);
    }

    @Override
    public boolean acceptThirdPartyCookies(WebView webView) {
        if (mCookieManager == null) {
            return false;
        }
        return mCookieManager.acceptThirdPartyCookies(webView);
    }

    /**
     * Records the pair before forwarding so it can be replayed if the core changes; with a null
     * delegate nothing is recorded.
     */
    @Override
    public void setCookie(String url, String value) {
        if (mCookieManager == null) {
            return;
        }
        mCookieSyncCache.add(new Pair<>(url, value));
        mCookieManager.setCookie(url, value);
    }

    /**
     * Forwards without recording, so replayed cookies do not enter the receiving wrapper's own
     * list.
     */
    private void slientSetCookie(String url, String value) {
        if (mCookieManager == null) {
            return;
        }
        mCookieManager.setCookie(url, value);
    }

    @Override
    public void setCookie(String url, String value, ValueCallback<Boolean> callback) {
        if (mCookieManager == null) {
            return;
        }
        mCookieSyncCache.add(new Pair<>(url, value));
        mCookieManager.setCookie(url, value, callback);
    }

    @Override
    public String getCookie(String url) {
        if (mCookieManager == null) {
            // Empty string, not null, when there is no delegate.
            return "";
        }
        return mCookieManager.getCookie(url);
    }

    @Override
    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        if (mCookieManager == null) {
            return;
        }
        mCookieManager.removeSessionCookies(callback);
    }

    @Override
    public void removeAllCookie() {
        if (mCookieManager == null) {
            return;
        }
        // Cleared so cookies removed here are not replayed into a later core.
        mCookieSyncCache.clear();
        mCookieManager.removeAllCookie();
    }

    @Override
    public void removeAllCookies(ValueCallback<Boolean> callback) {
        if (mCookieManager == null) {
            return;
        }
        mCookieSyncCache.clear();
        mCookieManager.removeAllCookies(callback);
    }

    @Override
    public boolean hasCookies() {
        if (mCookieManager == null) {
            return false;
        }
        return mCookieManager.hasCookies();
    }

    @Override
    public void flush() {
        if (mCookieManager == null) {
            return;
        }
        mCookieManager.flush();
    }

    @Override
    public boolean allowFileSchemeCookiesImpl() {
        if (mCookieManager == null) {
            return false;
        }
        return mCookieManager.allowFileSchemeCookiesImpl();
    }

    @Override
    public void setAcceptFileSchemeCookiesImpl(boolean accept) {
        if (mCookieManager == null) {
            return;
        }
        mCookieManager.setAcceptFileSchemeCookiesImpl(accept);
    }

    /**
     * Replays each non-null pair whose url and value are both non-empty into this wrapper's
     * delegate, then empties the given list, which belongs to the old wrapper. Example:
     * [(a,x),(b,"")] sets only (a,x) and the list ends empty.
     */
    private void syncCookieToNewCore(List<Pair<String, String>> cookies) {
        if (cookies.isEmpty()) {
            return;
        }
        for (int i = 0; i < cookies.size(); i++) {
            Pair<String, String> pair = cookies.get(i);
            if (pair != null && !TextUtils.isEmpty(pair.first) && !TextUtils.isEmpty(pair.second)) {
                slientSetCookie(pair.first, pair.second);
            }
        }
        cookies.clear();
    }


    /**
     * Anonymous inner listener, so mOldCoreType and mCookieSyncCache here belong to the wrapper
     * that registered it.
     */
    private CoreListenerAdapter mSDKStateListener = new CoreListenerAdapter() {

        @Override
        public void onCoreChanged(int coreType) {
            super.onCoreChanged(coreType);
            // Example: a wrapper created for core 1 receives onCoreChanged(2), fetches or creates
            // the core-2 wrapper, replays and clears its own pairs, then flushes core 2;
            // onCoreChanged(1) stops here.
            if (mOldCoreType == coreType) {
                return;
            }
            // 内核类型已改变，将已设置的Cookie同步到新内核
            CookieManager cookieManager = CookieManager.getInstance(coreType);
            if (cookieManager != null) {
                cookieManager.syncCookieToNewCore(mCookieSyncCache);
                cookieManager.flush();
            }
        }
    };


    /**
     * Holder class: the fallback is built on first access through class initialisation, which the
     * JVM runs once.
     */
    private static class Singleton {
        private static final CookieManager INSTANCE = new CookieManager();
    }
}
