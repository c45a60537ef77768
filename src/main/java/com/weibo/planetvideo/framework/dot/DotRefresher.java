package com.weibo.planetvideo.framework.dot;

import android.content.Context;

import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.dot.models.UnreadDot;
import com.weibo.planetvideo.framework.utils.LogUtils;

/**
 * Fetches the unread dots from the server into UnreadDotManager.
 */
public class DotRefresher {
    private static DotRefresher instance;
    private Context context;

    public static synchronized DotRefresher getInstance() {
        if (instance == null) {
            instance = new DotRefresher();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void refresh() {
        if (context == null) {
            return;
        }
        IRequestParam param = new RequestParam.Builder(new DefaultStatisticsContext(BaseApp.getAppContext()))
                .setShortUrl("api/message/unread_dot")
                .setRequestType(IRequestParam.RequestType.GET)
                .build();
        BaseApp.getAppContext().getAppService(IRequestService.class).request(param, new MTarget<UnreadDot>() {
            @Override
            public void onRequestSuccess(UnreadDot unreadDot) {
                UnreadDotManager.getInstance().update(unreadDot);
            }

            @Override
            public void onFailure(Exception e) {
                LogUtils.debug("DotRefresher", "unread dot failed: " + e);
            }
        });
    }
}
