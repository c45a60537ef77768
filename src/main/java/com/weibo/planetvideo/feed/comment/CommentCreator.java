/*
 * Creates a top-level comment on a media item by sending a GET to api/comments/create with the
 * media id and the text through the app request service. On success it shows a success toast and
 * posts a CommentPositionEvent with the composer's type and the returned Comment on the
 * main-thread bus. On failure it shows a failure toast.
 */
package com.weibo.planetvideo.feed.comment;

import com.weibo.planetvideo.feed.model.ComposerCommentData;
import com.weibo.planetvideo.feed.model.vlog.Comment;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.interaction.event.CommentPositionEvent;

/**
 * 用于处理一级评论请求
 */
public class CommentCreator implements CommentSubmitter {

    private StatisticsContext host;

    public CommentCreator(StatisticsContext host) {
        this.host = host;
    }

    @Override
    public void submit(ComposerCommentData data) {
        IRequestService requestService = host.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(host);
        builder.setShortUrl("api/comments/create");
        // Unlike the two reply submitters, this request keys on media_id rather than cid.
        builder.addGetParam("media_id", data.media_id);
        builder.addGetParam("text", data.content);
        builder.setRequestType(IRequestParam.RequestType.GET);
        requestService.request(builder.build(), new MTarget<Comment>() {
            @Override
            public void onRequestSuccess(Comment result) {
                super.onRequestSuccess(result);
                ToastUtils.showShort("评论成功");
                // The result is posted exactly as returned, with no null check, and it is not
                // marked as a sub-comment.
                MainThreadBus.getInstance().post(new CommentPositionEvent(data.type, result));
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                ToastUtils.showShort("评论失败");
            }

            @Override
            public void onRequestDone() {
                super.onRequestDone();
            }
        });
    }
}
