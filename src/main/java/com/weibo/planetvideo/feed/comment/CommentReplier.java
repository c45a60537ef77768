/*
 * Sends a reply to a comment as a GET to api/comments/reply, with the target comment id and the
 * text, through the app request service. The superclass success callback and the success toast run
 * for any result. Only a non-null Comment is then flagged as a sub-comment and posted in a
 * CommentPositionEvent with the composer's type on the main-thread bus. A failure shows a failure
 * toast.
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
 * 处理二级评论回复请求
 */
public class CommentReplier implements CommentSubmitter {

    private StatisticsContext host;

    public CommentReplier(StatisticsContext host) {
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
                super.onRequestSuccess(result);
                ToastUtils.showShort("评论成功");
                // This check comes after the toast, so a null result still reports success to the
                // user but posts no event.
                if (result == null) {
                    return;
                }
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
