/*
 * Bridge action whose request handler has an empty body, so it neither reads the request nor
 * reports any result.
 */
package com.weibo.planetvideo.jsbridge.action;

import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.jsbridge.base.BaseBridgeAction;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;

public class ShareMiniProgramAction extends BaseBridgeAction {

    @Override
    protected void startAction(final StatisticsActivity activity, JsBridgeRequest request) {
    }
}
