/*
 * Background task that posts one play-history log string to the play-history report endpoint. The
 * request is built with a statistics context from the app provider, skips the user-validity check,
 * and is sent through the request service taken from AppCore; the response text is read and then
 * dropped.
 */
package com.weibo.planetvideo.framework.analytics.manager;

import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.utils.LogUtils;

/**
 * 上传播放历史
 */

public class PlayHistoryUploader extends ExtendedAsyncTask<Void, Void, Void> {

    String playHistoryLog;
    AppProvider app;

    public PlayHistoryUploader(AppProvider app, String playHistoryLog) {
        this.app = app;
        this.playHistoryLog = playHistoryLog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            RequestParam.Builder requestParamBuilder = new RequestParam.Builder(new DefaultStatisticsContext(app))
                    .setShortUrl("api/play_history/report")
                    .disableCheckUserValid();
            requestParamBuilder.addPostParam("play_history_log", playHistoryLog);
            IRequestService requestService = AppCore.getInstance().getService(IRequestService.class);
            requestService.post(requestParamBuilder.build()).getString();
        } catch (Throwable t) {
            LogUtils.log("PlayHistoryUploader", t.getMessage());
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        // Post-execute handling goes through handleResult, which calls the base onPostExecute; a
        // subclass overriding handleResult replaces that call.
        handleResult(result);
    }

    protected void handleResult(Void v) {
        super.onPostExecute(v);
    }

}
