/*
 * Contract between the bridge dispatcher and an action: startAction receives the activity, browser
 * host, parsed request and a ResultCallback through which the action reports its JsBridgeStatus.
 */
package com.weibo.planetvideo.jsbridge.listener;

import com.weibo.planetvideo.browser.actions.BrowserHost;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;
import com.weibo.planetvideo.jsbridge.models.JsBridgeStatus;

/**
 * JavaScript bridge接口回掉
 *
 */
public interface BridgeAction {

    /**
     * Receives each status an action reports; BaseBridgeAction stops calling it after finish.
     */
    interface ResultCallback {
        /**
         * 执行结果回掉
         *
         * @param status
         */
        void onResult(JsBridgeStatus status);
    }

    /**
     * 执行请求
     *
     * @param activity       context
     * @param browserContext 上下文事件的主持人
     */
    void startAction(StatisticsActivity activity, BrowserHost
            browserContext, JsBridgeRequest request, ResultCallback llistener);

}
