/*
 * Exposes three methods to page JavaScript through the WebView's JavaScript interface. The two
 * that do work move from the JavaScript thread to the activity's UI thread with runOnUiThread and
 * then hand off to the shared JsBridgeManager. invoke asks the manager to drain its queued
 * messages for this WebView, transferData passes a raw string to it, and processHTML does nothing.
 */
package com.weibo.planetvideo.jsbridge;

import android.webkit.JavascriptInterface;

import com.sina.wbs.webkit.WebView;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.utils.LogUtils;

/**
 * js和native交互的Javascriptinterface
 */
public class WebJsInterface {

    private StatisticsActivity activity;
    private WebView view;
    private JsBridgeManager mJSBridgeManager;

    public WebJsInterface(StatisticsActivity activity, JsBridgeManager bridgeManager, WebView view) {
        this.activity = activity;
        this.mJSBridgeManager = bridgeManager;
        this.view = view;
    }

    /**
     * Called on the page's JavaScript thread, so the flush is posted to the UI thread instead of
     * running here.
     */
    @JavascriptInterface
    public void invoke() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("jsbridge", "invoke");
                mJSBridgeManager.flushMessageQueue(view);
            }
        });
    }

    @JavascriptInterface
    public void transferData(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("jsbridge", "transferData=" + data);
                // Unlike invoke, a null manager is tolerated here, and the data is then dropped.
                if (mJSBridgeManager != null) {
                    mJSBridgeManager.onTransferData(activity, view, data);
                }
            }
        });
    }

    /**
     * 空实现，不做任何处理。
     */
    @JavascriptInterface
    public void processHTML(String html, String url) {

    }
}
