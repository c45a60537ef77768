/*
 * Sends a reply to an existing comment as a GET to api/comments/reply through the app request
 * service, carrying the target comment id and the text. For a non-null result, the success
 * callback shows a success toast. It then marks the returned Comment as a sub-comment and posts a
 * CommentPositionEvent with the composer's type on the main-thread bus. On failure it only shows a
 * failure toast.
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
 * 处理楼中楼的请求
 */
public class CheckedCommentReplier implements CommentSubmitter {

    private StatisticsContext host;

    public CheckedCommentReplier(StatisticsContext host) {
        this.host = host;
    }

    @Override
    public void submit(ComposerCommentData data) {
        IRequestService requestService = host.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(host);
        builder.setShortUrl("api/comments/reply");
        builder.addGetParam("cid", data.cid);
        builder.addGetParam("text", data.content);
        builder.setRequestType(IRequestParam.RequestType.GET);
        requestService.request(builder.build(), new MTarget<Comment>() {
            @Override
            public void onRequestSuccess(Comment result) {
                // A null result returns before the superclass callback and the toast, so nothing
                // is shown or posted.
                if (result == null) {
                    return;
                }
                super.onRequestSuccess(result);
                ToastUtils.showShort("评论成功");
                // Set before posting, so the event carries the reply already flagged as a
                // sub-comment.
                result.setSubComment(true);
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
