/*
 * Posts feedback text as a POST form to api/feedback/post through the app request service, with a
 * fixed version field and the composer content. The response body is typed as Object and ignored.
 * Success only posts a FeedbackPostedEvent on the main-thread bus, while failure shows no toast
 * and just defers to the MTarget superclass.
 */
package com.weibo.planetvideo.feed.comment;

import com.weibo.planetvideo.feed.model.ComposerCommentData;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.singleton.config.FeedbackPostedEvent;

/**
 * 意见反馈
 */
public class FeedbackPoster implements CommentSubmitter {

    private StatisticsContext host;

    public FeedbackPoster(StatisticsContext host) {
        this.host = host;
    }

    @Override
    public void submit(ComposerCommentData data) {
        IRequestService appService = host.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(host);
        builder.setShortUrl("api/feedback/post");
        // The version value is a fixed string rather than coming from the composer data; content
        // is the only user input sent.
        builder.addPostParam("version", "1.0");
        builder.addPostParam("content", data.content);
        builder.setRequestType(IRequestParam.RequestType.POST);
        appService.request(builder.build(), new MTarget<Object>() {
            @Override
            public void onRequestSuccess(Object result) {
                super.onRequestSuccess(result);
                MainThreadBus.getInstance().post(new FeedbackPostedEvent());
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
            }

            @Override
            public void onRequestDone() {
                super.onRequestDone();
            }
        });
    }
}
