/*
 * Sends video-related requests: favorite, like, watch-later, play-history removal, recommendation
 * feedback and share-link lookup. Each method takes the IRequestService from the given
 * StatisticsContext and fills a RequestParam.Builder with a relative short URL, a Bundle of
 * parameters and a request type. It then hands the built request and the caller's target to
 * requestService.request, and results come back through that target. Boolean flags choose between
 * create and delete endpoints. All requests are POST with body parameters, except the share-link
 * lookup, which is GET with query parameters.
 */
package com.weibo.planetvideo.framework.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.common.network.target.SimpleTarget;
import com.weibo.planetvideo.framework.umeng.UmengUtils;

/**
 * Description: 视频相关api
 */

public class MediaApi {

    /**
     * 收藏/取消收藏
     */
    public static void requestFavorite(StatisticsContext context, long mediaId, long blogId, boolean favorite, MTarget<Object> target) {
        IRequestService requestService = context.getAppService(IRequestService.class);

        RequestParam.Builder builder = new RequestParam.Builder(context);
        // Favorite and unfavorite hit different endpoints but post the same media_id and mid
        // parameters.
        String shortUrl = favorite ? "api/favorite/create_info" : "api/favorite/del_info";
        Bundle postParams = new Bundle();
        postParams.putLong("media_id", mediaId);
        postParams.putLong("mid", blogId);
        builder.setShortUrl(shortUrl);
        builder.addPostParam(postParams);
        builder.setRequestType(IRequestParam.RequestType.POST);

        requestService.request(builder.build(), target);
    }

    public static void requestAttitude(StatisticsContext context, long mediaId, boolean praise, int mediaType, MTarget target) {
        IRequestService requestService = context.getAppService(IRequestService.class);

        // Here the builder gets a DefaultStatisticsContext wrapped around the caller's context,
        // not the context itself as in the favorite and watch-later calls.
        RequestParam.Builder builder = new RequestParam.Builder(new DefaultStatisticsContext(context));
        String shortUrl = praise ? "api/media/attitudes/update" : "api/media/attitudes/destroy";
        Bundle postParams = new Bundle();
        postParams.putLong("id", mediaId);
        postParams.putInt("type", mediaType);
        // attitude_type is always 1, while mediaType is passed through unchanged as type.
        postParams.putInt("attitude_type", 1);
        builder.setShortUrl(shortUrl);
        builder.addPostParam(postParams);
        builder.setRequestType(IRequestParam.RequestType.POST);

        requestService.request(builder.build(), target);
    }
    /**
     * Builds the same request as requestAttitude and differs only in taking a SimpleTarget for the
     * result.
     */
    public static void requestAttitudeSimple(StatisticsContext context, long mediaId, boolean praise, int mediaType, SimpleTarget target) {
        IRequestService requestService = context.getAppService(IRequestService.class);

        RequestParam.Builder builder = new RequestParam.Builder(new DefaultStatisticsContext(context));
        String shortUrl = praise ? "api/media/attitudes/update" : "api/media/attitudes/destroy";
        Bundle postParams = new Bundle();
        postParams.putLong("id", mediaId);
        postParams.putInt("type", mediaType);
        postParams.putInt("attitude_type", 1);
        builder.setShortUrl(shortUrl);
        builder.addPostParam(postParams);
        builder.setRequestType(IRequestParam.RequestType.POST);

        requestService.request(builder.build(), target);
    }


    public static void requestWatchLater(StatisticsContext context, long mediaId, String playHistoryId, boolean watchLater, MTarget<Object> target) {
        IRequestService requestService = context.getAppService(IRequestService.class);

        RequestParam.Builder builder = new RequestParam.Builder(context);
        String shortUrl;

        if (watchLater) {
            // An analytics event goes out through UmengUtils only when adding to watch later,
            // before the request is built.
            UmengUtils.onEvent(BaseApp.getApp(), "10030");
            shortUrl = "api/watch_later/create_info";
        } else {
            shortUrl = "api/watch_later/del_info";
        }

        Bundle postParams = new Bundle();
        postParams.putLong("media_id", mediaId);
        // play_history_id is sent only when non-empty, so both null and an empty string leave it
        // out.
        if (!TextUtils.isEmpty(playHistoryId))
            postParams.putString("play_history_id", playHistoryId);
        // played_time is always posted as 0.
        postParams.putLong("played_time", 0);
        builder.setShortUrl(shortUrl);
        builder.addPostParam(postParams);
        builder.setRequestType(IRequestParam.RequestType.POST);

        requestService.request(builder.build(), target);
    }

    /**
     * 删除播放历史
     */
    public static void deletePlayHistory(StatisticsContext context, long mediaId, String playHistoryId, boolean watchLater, MTarget<Object> target) {
        IRequestService requestService = context.getAppService(IRequestService.class);

        RequestParam.Builder builder = new RequestParam.Builder(context);

        Bundle postParams = new Bundle();
        postParams.putLong("media_id", mediaId);
        if (!TextUtils.isEmpty(playHistoryId))
            postParams.putString("play_history_id", playHistoryId);

        // Posts media_id, plus play_history_id when non-empty, to the play-history delete
        // endpoint.
        builder.setShortUrl("api/play_history/del_info");
        builder.addPostParam(postParams);
        builder.setRequestType(IRequestParam.RequestType.POST);

        requestService.request(builder.build(), target);
    }

    // 推荐视频反馈相关
    public static void requestFeedback(StatisticsContext context, String forbidType, String extraInfo, final MTarget<Object> target) {
        IRequestService requestService = context.getAppService(IRequestService.class);

        RequestParam.Builder builder = new RequestParam.Builder(context);

        Bundle postParams = new Bundle();
        // forbidType and extraInfo are posted as forbid_type and feed_back_ext without any checks.
        postParams.putString("forbid_type", forbidType);
        postParams.putString("feed_back_ext", extraInfo);
        builder.setShortUrl("api/feedback/recom");
        builder.addPostParam(postParams);
        builder.setRequestType(IRequestParam.RequestType.POST);

        requestService.request(builder.build(), target);
    }

    // 获取分享链接
    public static void requestShareLink(StatisticsContext context, long blogId, long userId, long mediaId,
                                        MTarget<String> target) {
        final IRequestService requestService = context.getAppService(IRequestService.class);

        RequestParam.Builder builder = new RequestParam.Builder(context);
        builder.setShortUrl("share/video/link");
        Bundle getParams = new Bundle();
        getParams.putLong("mid", blogId);
        getParams.putLong("uid", userId);
        getParams.putLong("media_id", mediaId);
        // The three ids travel as query parameters of a GET, and the target is typed for a String
        // result.
        builder.addGetParam(getParams);
        builder.setRequestType(IRequestParam.RequestType.GET);

        requestService.request(builder.build(), target);
    }
}
