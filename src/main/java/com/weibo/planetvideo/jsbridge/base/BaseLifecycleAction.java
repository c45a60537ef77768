/*
 * Base for lifecycle-bound bridge handlers. init stores the activity, browser host and bridge
 * manager. Subclasses register one browser event listener and push responses through the manager,
 * and destory unregisters the listener and drops all three references. init must come first, since
 * the listener methods call the stored host.
 */
package com.weibo.planetvideo.jsbridge.base;

import android.app.Activity;

import com.weibo.planetvideo.browser.actions.BrowserHost;
import com.weibo.planetvideo.browser.BrowserManager;
import com.weibo.planetvideo.jsbridge.JsBridgeManager;
import com.weibo.planetvideo.jsbridge.listener.BrowserEventListener;
import com.weibo.planetvideo.jsbridge.listener.Lifecycle;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;
import com.weibo.planetvideo.jsbridge.models.JsBridgeStatus;

/**
 * 添加生命周期的action 如停止 重开等
 *
 */
public abstract class BaseLifecycleAction implements Lifecycle {

    protected Activity mActivity;
    private BrowserHost mBrowserContext;
    private String mEventListenerId;
    private JsBridgeManager mJSBridgeManager;

    @Override
    public void init(Activity activity,
                     BrowserHost browserContext, JsBridgeManager jsBridgeManager) {
        this.mActivity = activity;
        this.mBrowserContext = browserContext;
        this.mJSBridgeManager = jsBridgeManager;
    }

    /**
     * Only the latest key is kept, so registering twice leaves the first listener attached after
     * removal.
     */
    protected void addBrowserEventListener(BrowserEventListener listener) {
        mEventListenerId = BrowserManager.currentTimestamp();
        mBrowserContext.addEventListener(mEventListenerId, listener);
    }

    protected void removeBrowserEventListener() {
        mBrowserContext.removeEventListener(mEventListenerId);
    }

    @Override
    public void destory() {
        removeBrowserEventListener();
        mBrowserContext = null;
        mActivity = null;
        mJSBridgeManager = null;
    }

    /**
     * After destory the manager is null, so responses are dropped silently.
     */
    protected void dispatchEventMessage(JsBridgeRequest request, JsBridgeStatus status) {
        if (mJSBridgeManager != null) {
            mJSBridgeManager.sendResponse(request, status);
        }
    }

}
