/*
 * Collects the app's calls to its own backend as static methods, each of which turns its arguments
 * into a request. A method looks up an IRequestService, fills a RequestParam.Builder with a short
 * path under api/, query or form parameters and a GET or POST type, builds it, and passes it to
 * service.request. Results mostly come back through the Target given by the caller; getDanmakuList
 * instead returns its parsed response. Most methods take both the service and the builder's
 * statistics context from the caller's StatisticsContext. Some fetch the service from the AppCore
 * singleton, and the danmaku methods create a DefaultStatisticsContext from the application
 * context. The class keeps no state, so calls do not depend on one another.
 */
package com.weibo.planetvideo.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.composer.model.TranspondResultData;
import com.weibo.planetvideo.danmaku.model.DanmakuExistLikeResponse;
import com.weibo.planetvideo.danmaku.model.DanmakuResponse;
import com.weibo.planetvideo.editable.model.EditRequestCommonResult;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.exception.APIException;
import com.weibo.planetvideo.framework.common.network.impl.RequestCancelable;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.common.network.target.BaseTarget;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.common.network.target.SimpleTarget;
import com.weibo.planetvideo.framework.common.network.target.Target;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.model.FavoriteCounts;
import com.weibo.planetvideo.singleton.page.UserProfileFragment;
import com.weibo.planetvideo.video.model.ChaseResultData;
import com.weibo.planetvideo.video.model.FollowResultData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 内部请求api
 */

public class ApiRequests {


    /**
     * Requests one page of the attention home feed, paged by both page and cursor, with recomExt
     * passed through unchanged.
     */
    public static <T> void getAttentionHome(StatisticsContext sc, boolean isUserSeries, long page, String recomExt, long cursor, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        builder.setShortUrl("api/attention/home");
        builder.addGetParam("page", page);
        builder.addGetParam("recom_ext", recomExt);
        // The flag is only added when true, so a false value leaves is_user_series out of the
        // query entirely rather than sending false.
        if (isUserSeries) builder.addGetParam("is_user_series", isUserSeries);
        builder.addGetParam("cursor", cursor);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * Chooses one of three list endpoints from contentType and pages it with cursor. contentType
     * must be non-null because equals is called on it; any value other than the three handled ones
     * falls back to the friends path.
     */
    public static <T> void getFriendList(StatisticsContext sc, String contentType, long uid, long cursor, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        // 关注列表，fans，black_list
        String path = "api/friendships/friends";
        if (contentType.equals("follow")) {
            path = "api/friendships/friends";
        } else if (contentType.equals("fans")) {
            path = "api/friendships/followers";
        } else if (contentType.equals("black_list")) {
            path = "api/blacklist/my_list";
        }
        builder.setShortUrl(path);
        builder.addGetParam("cursor", cursor);
        // A uid of zero or below sends no uid parameter. For example, uid 0 with cursor 20
        // produces only cursor=20.
        if (uid > 0) {
            builder.addGetParam("uid", uid);
        }

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * Fetches the interest choices for the new-user guide, one page per cursor.
     */
    public static <T> void getFreshUserInterests(StatisticsContext sc, long cursor, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        builder.setShortUrl("api/fresh_user_guide/interests");
        builder.addGetParam("cursor", cursor);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * Sends the gender picked in the new-user guide as a GET query parameter.
     */
    public static <T> void selectFreshUserGender(StatisticsContext sc, int gender, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        builder.setShortUrl("api/fresh_user_guide/select_gender");
        builder.addGetParam("gender", gender);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * Asks for recommended users based on the selected interest ids, passed as a single string
     * under selected_ids.
     */
    public static <T> void getRecommendUsers(StatisticsContext sc, long cursor, String selectedInterestId, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        builder.setShortUrl("api/fresh_user_guide/recommend_users");
        builder.addGetParam("cursor", cursor);
        builder.addGetParam("selected_ids", selectedInterestId);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * Pages the list of friend likes for one item, identified by mid, using cursor.
     */
    public static <T> void getFriendLikeList(StatisticsContext sc, long cursor, long mid, String action, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        builder.setShortUrl("api/friend_likes/friend_list");
        builder.addGetParam("cursor", cursor);
        builder.addGetParam("mid", mid);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * Pages the list of users whose friend likes are blocked.
     */
    public static <T> void getFriendLikeBlockList(StatisticsContext sc, long cursor, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        builder.setShortUrl("api/friend_likes/block_list");
        builder.addGetParam("cursor", cursor);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * toBlock chooses between the block and unblock endpoints. For example, toBlock false posts to
     * api/friend_likes/unblock.
     */
    public static <T> void setFriendLikeBlocked(StatisticsContext sc, long uid, boolean toBlock, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        String shortUrl = toBlock ? "api/friend_likes/block" : "api/friend_likes/unblock";
        Bundle bundle = new Bundle();
        bundle.putLong("uid", uid);
        // uid is sent both as a query parameter and, through the bundle above, as a form field of
        // the POST body.
        builder.addGetParam("uid", uid);

        builder.setShortUrl(shortUrl);
        builder.addPostParam(bundle);

        builder.setRequestType(IRequestParam.RequestType.POST);
        service.request(builder.build(), target);
    }

    /**
     * Same dispatch pattern as getFriendList: contentType picks among the favorites, watch-later
     * and play-history lists. It must be non-null, and any other value falls back to the favorites
     * list.
     */
    public static <T> void getFavoriteOrHistoryList(StatisticsContext sc, String contentType, long cursor, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        // 收藏，稍后再看，观看历史
        String path = "api/favorite/query_list";
        if (contentType.equals("fav")) {
            path = "api/favorite/query_list";
        } else if (contentType.equals("later")) {
            path = "api/watch_later/query_list";
        } else if (contentType.equals("history")) {
            path = "api/play_history/query_list";
        }

        builder.setShortUrl(path);
        builder.addGetParam("cursor", cursor);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * Fetches search suggestions for the text typed so far, sent as q.
     */
    public static <T> void getSearchSuggestions(StatisticsContext sc, String query, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        builder.setShortUrl("api/search/search_suggestions");
        builder.addGetParam("q", query);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * page and cursor are each added only when positive, so the first request can pass 0 for both.
     * For example, content "cat", type 1, cursor 0, page 2 sends content, page=2 and type=1, but
     * no cursor.
     */
    public static <T> void doSearch(StatisticsContext sc, String content, int type, long cursor, long page, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        builder.setShortUrl("api/search/do_search");
        builder.addGetParam("content", content);
        if (page > 0) {
            builder.addGetParam("page", page);
        }
        builder.addGetParam("type", type);
        if (cursor > 0) {
            builder.addGetParam("cursor", cursor);
        }

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * Requests the header block of a search result for the same content string used by doSearch.
     */
    public static <T> void doSearchHeader(StatisticsContext sc, String content, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        builder.setShortUrl("api/search/do_search_header");
        builder.addGetParam("content", content);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * Pages comment messages, filtered by the integer commentType sent as comment_type.
     */
    public static <T> void getCommentMessages(StatisticsContext sc, long cursor, int commentType, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        builder.setShortUrl("api/message/comment");
        builder.addGetParam("cursor", cursor);
        builder.addGetParam("comment_type", commentType);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * Pages attitude messages by cursor.
     */
    public static <T> void getAttitudeMessages(StatisticsContext sc, long cursor, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        builder.setShortUrl("api/message/attitude");
        builder.addGetParam("cursor", cursor);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * 获取用户信息
     */
    public static <T> void getUser(StatisticsContext sc, long uid, String screenName, Target<T> target) {
        // Looks a user up by uid or by screen name, never both.
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/account/get_user");
        // Any nonzero uid, negative ones included, wins; screenName is only sent when uid is
        // exactly 0 and is ignored otherwise.
        if (uid != 0) {
            // 用uid替换username
            builder.addGetParam("uid", uid);
        } else {
            builder.addGetParam("screen_name", screenName);
        }
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    // 获取用户收藏列表类型的数量
    public static void getProfilePageCount(StatisticsContext sc, Target<FavoriteCounts> target) {
        // Asks for several counts in one request; count_types is a fixed comma-separated list, and
        // the reply is parsed into FavoriteCounts.
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/profile/page_inner_count");
        builder.addGetParam("count_types", "1,2,3");
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * Convenience form of updateFollowWithBundle with no extra form fields.
     */
    public static void updateFollow(StatisticsContext sc, String id,
                                    boolean follow, MTarget<FollowResultData> target) {
        updateFollowWithBundle(sc, id, follow, null, target);
    }

    /**
     * Follows or unfollows the user or users given as the id string by posting to the create or
     * destroy endpoint. Extra fields from the caller's bundle go into the same POST body.
     */
    public static void updateFollowWithBundle(StatisticsContext sc, String id,
                                              boolean follow, Bundle bundle, MTarget<FollowResultData> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        HashMap<String, String> pageInfo = new HashMap<>();
        pageInfo.put("UID", id);
        String shortUrl = "api/friendships/create";
        if (!follow) {
            // 取消关注
            shortUrl = "api/friendships/destroy";
        }

        // A fresh Bundle is filled so that adding ids never writes into the caller's bundle.
        // Because ids is put after putAll, it overrides any ids key the caller supplied.
        Bundle b = new Bundle();
        if (bundle != null) {
            b.putAll(bundle);
        }
        b.putString("ids", id);

        builder.setShortUrl(shortUrl);
        builder.addPostParam(b);

        builder.setRequestType(IRequestParam.RequestType.POST);
        // With no caller target, a default MTarget is used that first runs the base callback and
        // then shows a short toast on success or failure, so a result is visible even without a
        // target.
        if (target == null) {
            target = new MTarget<FollowResultData>() {
                @Override
                public void onRequestSuccess(FollowResultData data) {
                    super.onRequestSuccess(data);
                    ToastUtils.showShortAsync("关注成功");
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    ToastUtils.showShortAsync("关注失败");
                }
            };
        }


        service.request(builder.build(), target);
    }

    /**
     * Starts or stops chasing the given uids string; chase true posts to api/chase/create and
     * false to api/chase/destroy. Extra fields are not accepted here, and a null target is handled
     * the same way as in updateFollowWithBundle.
     */
    public static void updateChase(StatisticsContext sc, String uid,
                                   boolean chase, MTarget<ChaseResultData> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        String shortUrl = chase ? "api/chase/create" : "api/chase/destroy";

        Bundle b = new Bundle();
        b.putString("uids", uid);

        builder.setShortUrl(shortUrl);
        builder.addPostParam(b);

        builder.setRequestType(IRequestParam.RequestType.POST);
        if (target == null) {
            target = new MTarget<ChaseResultData>() {
                @Override
                public void onRequestSuccess(ChaseResultData data) {
                    super.onRequestSuccess(data);
                    ToastUtils.showShortAsync("追更成功");
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    ToastUtils.showShortAsync("追更失败");
                }
            };
        }


        service.request(builder.build(), target);
    }

    /**
     * Fetches a user's portfolio, either newest-first or by popularity.
     */
    public static <T> void getProfilePortfolio(StatisticsContext sc, int page, long cursor, String recomExt, String uid, int type, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        String url = "api/profile/portfolio/timeline";
        //type = 0 最新 ；1 热门
        if (type == 0) {
            builder.addGetParam("cursor", cursor);
            url = "api/profile/portfolio/timeline";
        } else {
            builder.addGetParam("page", page);
            url = "api/profile/portfolio/hot";
        }
        builder.setShortUrl(url);
        builder.addGetParam("recom_ext", recomExt);
        builder.addGetParam("uid", uid);
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * 获取个人中心合辑/喜欢 list
     *
     * @param id     列表类型
     * @param cursor 分页cursor
     * @param uid    playlist拥有者的uid
     */
    public static <T> void getProfilePlaylist(StatisticsContext sc, String id, long cursor, String uid, Target<T> target) {
        // TextUtils.equals compares null safely, so a null or unknown id falls through to the
        // playlist path initialised above.
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        String url = "api/profile/playlist";
        if (TextUtils.equals(id, UserProfileFragment.ALBUM_LIST_CHANNEL)) {
            //合辑的list接口
            url = "api/profile/playlist";
        } else if (TextUtils.equals(id, UserProfileFragment.LIKE_VIDEO_LIST_CHANNEL)) {
            //赞的list接口
            url = "api/profile/portfolio/attitude";
        }
        builder.setShortUrl(url);
        builder.addGetParam("cursor", cursor);
        builder.addGetParam("uid", uid);
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }


    /**
     * Fetches one page of the home recommendation feed; only page varies between calls.
     */
    public static <T> void getHomeRecommend(StatisticsContext sc, long page, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/video/home_recommend");
        builder.addGetParam("recom_ext", "");
        builder.addGetParam("page", page);
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * Fetches one page of the home hot feed, built the same way as getHomeRecommend but on the hot
     * path.
     */
    public static <T> void getHomeHot(StatisticsContext sc, long page, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/video/home_hot");
        builder.addGetParam("recom_ext", "");
        builder.addGetParam("page", page);
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * Generic entry point for endpoints that have no dedicated method. The caller supplies the
     * path, the method name and all parameters in one Bundle.
     */
    public static <T> void requestApi(StatisticsContext sc, String shortUrl, String method, Bundle params, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        // 没有api/前缀时补全
        if (TextUtils.isEmpty(shortUrl)) {
            target.onFailure(new APIException("need a shortUrl"));
            return;
        } else if (shortUrl.startsWith("api/")) {
            builder.setShortUrl(shortUrl);
        } else if (shortUrl.startsWith("/")) {
            builder.setShortUrl("api" + shortUrl);
        } else {
            builder.setShortUrl("api/" + shortUrl);
        }
        // Only a case-insensitive "post" selects POST with params as form fields. Any other method
        // string, null included, sends a GET with params as query parameters. A null params sends
        // the request with no parameters.
        if ("post".equalsIgnoreCase(method)) {
            if (params != null) {
                builder.addPostParam(params);
            }
            builder.setRequestType(IRequestParam.RequestType.POST);
        } else {
            if (params != null) {
                builder.addGetParam(params);
            }
            builder.setRequestType(IRequestParam.RequestType.GET);
        }
        service.request(builder.build(), target);
    }

    /**
     * Fetches feedback data and always reports version 1.0.
     */
    public static <T> void getFeedback(StatisticsContext sc, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/feedback/get");
        builder.addGetParam("version", "1.0");
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    //获取历史记录
    public static <T> void getPlayHistoryList(StatisticsContext sc, Target<T> target) {
        // Takes the service from the AppCore singleton instead of sc, while the builder still uses
        // sc. The fixed cursor 0 travels as a POST form field, so this loads the first page of
        // play history.
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/play_history/query_list");
        builder.addPostParam("cursor", 0);
        builder.setRequestType(IRequestParam.RequestType.POST);
        service.request(builder.build(), target);
    }


    /**
     * 获取下一个视频解耦推荐列表
     */
    public static <T> void getPlayNextRecommend(StatisticsContext sc, long mediaId, String recomExt, int page, Target<T> target) {
        // Fetches the next-video recommendations for mediaId, paged by page and carrying recomExt
        // through.
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/recommend/play_next");
        builder.addGetParam("media_id", mediaId);
        builder.addGetParam("recom_ext", recomExt);
        builder.addGetParam("page", page);
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }


    /**
     * 获取视频的评论列表
     *
     * @param sort    0-时间排序，其他-热度排序
     */
    public static <T> void getRootComments(StatisticsContext sc, long mediaId, long cursor, int sort, Target<T> target) {
        // Loads top-level comments for one video. Any nonzero sort selects heat_sort; only 0
        // selects time_sort.
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        builder.setShortUrl("api/comments/root/list");
        builder.addGetParam("media_id", mediaId);
        builder.addGetParam("find_type", sort == 0 ? "time_sort" : "heat_sort");
        builder.addGetParam("cursor", cursor);
        // extra_info lists, comma-separated, the extra fields wanted in each result;
        // getChildComments sends the same list.
        builder.addGetParam("extra_info", "media_like_count,comment_like_count,comment_child_list,comment_i_liked,media_i_liked");
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * 获取视频的子评论列表
     */
    public static <T> void getChildComments(StatisticsContext sc, long cursor, int sort, long mediaId, String rootCid, Target<T> target) {
        // Loads replies under the root comment rootCid, sorted and paged the same way as
        // getRootComments.
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        builder.setShortUrl("api/comments/level/two/list");
        builder.addGetParam("root_cid", rootCid);
        builder.addGetParam("find_type", sort == 0 ? "time_sort" : "heat_sort");
        builder.addGetParam("cursor", cursor);
        builder.addGetParam("extra_info", "media_like_count,comment_like_count,comment_child_list,comment_i_liked,media_i_liked");
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }


    /**
     * 创建合辑
     *
     * @param title  合辑名
     */
    public static <T> void createPlaylist(StatisticsContext sc, String title, Target<T> target) {
        // Creates a playlist named title. The name is attached with addGetParam while the request
        // type is POST.
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/playlists/create");
        builder.addGetParam("name", title);
        builder.setRequestType(IRequestParam.RequestType.POST);
        service.request(builder.build(), target);
    }

    /**
     * 获取用户发布的合辑
     *
     * @param uids   输入uid
     */
    public static <T> void getPublishPlaylist(StatisticsContext sc, String uids, Target<T> target) {
        // Fetches playlists published by the given uids string, at most 100 in one request.
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/publish/playlist");
        builder.addGetParam("uids", uids);
        builder.addGetParam("count", 100);
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * 获取投稿频道筛选列表
     */
    public static <T> void getPublishChannels(StatisticsContext sc, Target<T> target) {
        // Fetches the channel filter list for submissions; the request carries no parameters.
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/publish/channels");
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * 获取视频详情扩展信息
     */
    public static <T> RequestCancelable getShowDetailExt(StatisticsContext sc, VideoInfo videoInfo, Target<T> target) {
        // Unlike most methods, this one returns the RequestCancelable from service.request so the
        // caller can cancel it. videoInfo must be non-null.
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/video/show_detail_ext");

        builder.addGetParam("media_id", videoInfo.getMediaId());
        // JSONObject.getString throws JSONException when the action log has no ext key. The
        // exception is caught and printed, so the request still goes out with just media_id.
        try {
            JSONObject action_log = videoInfo.getAction_logJson();
            if (action_log != null) {
                builder.addGetParam("ext", action_log.getString("ext"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.setRequestType(IRequestParam.RequestType.GET);
        return service.request(builder.build(), target);
    }

    /**
     * 转发分享至微博
     *
     * @param status    分享内容
     * @param mediaId   视频的id
     * @param isComment 是否作为评论转发，0 标识不作为评论转发，1 标识作为评论转发
     */
    public static void shareToWeibo(StatisticsContext sc, String status, long mediaId, boolean isComment, Target<TranspondResultData> target) {
        // Reposts a video with the given status text. mediaId is sent as the id form field.
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/share/video/weibo");

        builder.addPostParam("id", mediaId);
        builder.addPostParam("status", status);
        // The boolean is sent as an integer: true gives is_comment=1 and false gives is_comment=0.
        builder.addPostParam("is_comment", (isComment ? 1 : 0));

        builder.setRequestType(IRequestParam.RequestType.POST);
        service.request(builder.build(), target);
    }


    /**
     * Fetches one page of a discovery category identified by clusterId and clusterType.
     */
    public static <T> void getDiscoveryCategory(StatisticsContext sc, String clusterId, int page, int clusterType, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/discovery/category");
        builder.addGetParam("recom_ext", "");
        builder.addGetParam("cluster_id", clusterId);
        builder.addGetParam("page", page);
        builder.addGetParam("cluster_type", clusterType);
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }


    /**
     * 获取用户作品管理列表，已投稿视频取100个，分页请求已发布视频
     *
     * @param publishedCursor 已发布视频分页cursor
     * @param isFirst         是否第一次请求
     */
    public static <T> void getPublishManagement(StatisticsContext sc, long publishedCursor, boolean isFirst, Target<T> target) {
        // Loads the management list in one request that pages two lists at once, with 100 uploaded
        // items and 10 published items per call.
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/publish/management");
        // Only the first call sends uploaded_list_cursor 0; later calls send -1 and advance only
        // publishedCursor. For example, isFirst false with publishedCursor 30 sends
        // uploaded_list_cursor=-1 and published_list_cursor=30.
        int uploadedCursor = isFirst ? 0 : -1;
        builder.addGetParam("uploaded_list_cursor", uploadedCursor);
        builder.addGetParam("uploaded_list_count", 100);
        builder.addGetParam("published_list_cursor", publishedCursor);
        builder.addGetParam("published_list_count", 10);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }


    /**
     * 删除投稿
     */
    public static void deletePublish(StatisticsContext sc, long mediaId) {
        // Deletes a submission by media id. The result goes to a new SimpleTarget, so the caller
        // receives neither success nor failure.
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/publish/delete");
        builder.addGetParam("media_id", mediaId);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), new SimpleTarget());
    }

    /**
     * 获取合辑连续播放的视频
     */
    public static void getPlaySerialVideo(StatisticsContext sc, Bundle bundle, MTarget target) {
        // Every entry of the caller's bundle becomes a query parameter, so the caller decides the
        // full set of parameters.
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/playlist/play_serial_video");
        builder.addGetParam(bundle);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }


    /**
     * 获取合辑视频列表
     *
     * @param id     合辑id
     * @param cursor 分页cursor
     */
    public static void getPlaylistProfile(StatisticsContext sc, long id, long cursor, MTarget target) {
        // Pages the videos in playlist id by cursor.
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/profile/list");
        builder.addGetParam("playlist_id", id);
        builder.addGetParam("cursor", cursor);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }


    /**
     * Fetches the header of a channel detail page for one channel and label.
     */
    public static <T> void getChannelDetailHead(StatisticsContext sc, long channelId, int labelId, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/channel/detail_head");
        builder.addGetParam("channel_id", channelId);
        builder.addGetParam("label_id", labelId);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }


    /**
     * 获取用户订阅的频道列表
     */
    public static void getMySubscribeChannels(StatisticsContext sc, MTarget target) {
        // Fetches the current user's channel subscriptions; no parameters are sent.
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/channel/my_subscribe_list");

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }


    /**
     * Subscribes to channelId with a GET request; unsubscribeChannel undoes it through a separate
     * endpoint.
     */
    public static void subscribeChannel(StatisticsContext sc, long channelId, MTarget target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/channel/subscribe");
        builder.addGetParam("channel_id", channelId);
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * 取消频道的订阅
     */
    public static void unsubscribeChannel(StatisticsContext sc, long channelId, MTarget target) {
        // Mirror of subscribeChannel on the un_subscribe path.
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/channel/un_subscribe");
        builder.addGetParam("channel_id", channelId);
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * 黑名单：增加/ 删除
     */
    public static void updateBlacklist(StatisticsContext sc, boolean isDelete, String uid, MTarget target) {
        // isDelete true removes uid from the blacklist and false adds it. Both are GET requests
        // with the uid string sent as black_uids.
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        String shortUrl = isDelete ? "api/blacklist/delete" : "api/blacklist/add";
        builder.setShortUrl(shortUrl);
        builder.addGetParam("black_uids", uid);

        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * 获取视频排行榜，typeId大于0时按分类获取
     */
    public static void getVideoRank(StatisticsContext sc, long typeId, MTarget target) {
        // cluster_id is only sent when typeId is positive, so 0 or a negative value fetches the
        // unfiltered ranking.
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/video/rank");
        if (typeId > 0) {
            builder.addGetParam("cluster_id", typeId);
        }
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * 获取热门列表的榜单
     *
     * @param index        上次的排名，作为last_ranking传递
     * @param removeHeader 作为with_head传递
     */
    public static void getHotRank(StatisticsContext sc, long typeId, long cursor, int index, boolean removeHeader,
                                  MTarget target) {
        // cluster_id and cursor are each added only when positive. with_head carries removeHeader
        // unchanged, and last_ranking carries index. For example, typeId 0, cursor 5 and index 10
        // send cursor=5, with_head and last_ranking=10, but no cluster_id.
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.setShortUrl("api/hot/rank");
        if (typeId > 0) {
            builder.addGetParam("cluster_id", typeId);
        }
        if (cursor > 0) {
            builder.addGetParam("cursor", cursor);
        }
        builder.addGetParam("with_head", removeHeader);
        builder.addGetParam("last_ranking", index);
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }


    /**
     * 点赞弹幕
     */
    public static void reportDanmakuLike(String danmakuId, final Target<Boolean> callback) {
        // Danmaku methods take no StatisticsContext. They get the service from AppCore and build a
        // DefaultStatisticsContext from the application context, so they can run without a page
        // context.
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(new DefaultStatisticsContext(BaseApp.getAppContext()));
        builder.setShortUrl("api/barrage/danmaku/report_like");
        builder.addGetParam("dmid", danmakuId);
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), callback);
    }

    /**
     * 获取弹幕列表
     */
    public static DanmakuResponse getDanmakuList(long startOffset, String mediaId) {
        // Uses the request overload that takes a result class and returns a parsed DanmakuResponse
        // directly instead of calling back. startOffset selects where in the video the list
        // begins.
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(new DefaultStatisticsContext(BaseApp.getAppContext()));
        builder.setShortUrl("api/barrage/danmaku/list");
        builder.addGetParam("start_offset", startOffset);
        builder.addGetParam("id", mediaId);
        builder.addGetParam("id_type", 1);
        builder.setRequestType(IRequestParam.RequestType.GET);
        return service.request(builder.build(), DanmakuResponse.class);
    }

    /**
     * 查询用户是否已赞弹幕
     *
     * @param dmid     弹幕的id号
     */
    public static void getDanmakuExistLike(final String dmid, final Target<DanmakuExistLikeResponse> callback) {
        // Asks whether the current user has liked danmaku dmid, with the answer parsed into
        // DanmakuExistLikeResponse.
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(new DefaultStatisticsContext(BaseApp.getAppContext()));
        builder.setShortUrl("api/barrage/danmaku/exist_like");
        builder.addGetParam("dmid", dmid);
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), callback);
    }

    /**
     * 举报 弹幕
     */
    public static void reportDanmakuSpam(String dmid, String classId, String tagId, final Target<JSONObject> callback) {
        // Reports danmaku dmid with the caller's classId and tagId; url, type and content are
        // fixed values sent with every report.
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(new DefaultStatisticsContext(BaseApp.getAppContext()));
        builder.setShortUrl("api/barrage/danmaku/report_spam");
        builder.addGetParam("url", " ");
        builder.addGetParam("type", "25");
        builder.addGetParam("content", "举报弹幕");
        builder.addGetParam("dmid", dmid);
        builder.addGetParam("class_id", classId);
        builder.addGetParam("tag_id", tagId);
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), callback);
    }

    /**
     * 发射弹幕
     *
     * @param mid          id
     * @param danmakuText  弹幕text
     * @param danmakuTime  弹幕产生的时间
     */
    public static void createDanmaku(String mid, String danmakuText, long danmakuTime, final BaseTarget<JSONObject> callback) {
        // Sends a new danmaku as a GET request, with the text as comment and the target mid.
        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(new DefaultStatisticsContext(BaseApp.getAppContext()));
        builder.setShortUrl("api/barrage/danmaku/create");
        builder.setRequestType(IRequestParam.RequestType.GET);
        builder.addGetParam("comment", danmakuText);
        builder.addGetParam("mid", mid);
        // ext is a pipe-separated list of key:value pairs. For example, danmakuTime 12000 gives
        // danmaku_from:1|danmaku_time:12000.
        builder.addGetParam("ext", "danmaku_from:1|danmaku_time:" + danmakuTime);
        service.request(builder.build(), callback);
    }

    /**
     * A null or empty id leaves container_id out, so the default search bar is requested.
     */
    public static <T> void getSearchBar(StatisticsContext sc, String id, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        if (!TextUtils.isEmpty(id))
            builder.addGetParam("container_id", id);
        builder.setShortUrl("api/search/search_bar");
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }

    /**
     * extension is optional and skipped when null or empty; pid is a fixed value sent on every
     * call.
     */
    public static <T> void getChannelTags(StatisticsContext sc, String extension, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        if (!TextUtils.isEmpty(extension))
            builder.addGetParam("extension", extension);
        builder.addGetParam("pid", 816);
        builder.addGetParam("count", 25);//默认返回25个
        builder.addGetParam("page", 1);//默认第一页
        builder.setShortUrl("api/publish/channel_tags");
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }


    /**
     * The int cache is sent unchanged as force_update.
     */
    public static <T> void checkConfigUpdate(StatisticsContext sc, int cache, Target<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);
        builder.addGetParam("force_update", cache);
        builder.setShortUrl("api/config/update_info");
        builder.setRequestType(IRequestParam.RequestType.GET);
        service.request(builder.build(), target);
    }


    /**
     * A null or empty playHistoryId sends nothing and leaves target uncalled, so callers must not
     * wait for a callback in that case.
     */
    public static <T> void deletePlayHistoryItem(StatisticsContext sc, String playHistoryId, MTarget<EditRequestCommonResult> target) {
        if (!TextUtils.isEmpty(playHistoryId)) {
            Bundle bundle = new Bundle();
            bundle.putString("play_history_id", playHistoryId);
            postEditRequest(sc, "api/play_history/del_info", bundle, target);
        }
    }

    /**
     * Sends reserveIds without checking it and posts to the clear endpoint through the same helper
     * as deletePlayHistoryItem.
     */
    public static <T> void clearPlayHistory(StatisticsContext sc, String reserveIds, MTarget<EditRequestCommonResult> target) {
        Bundle bundle = new Bundle();
        bundle.putString("reserve_ids", reserveIds);
        postEditRequest(sc, "api/play_history/clear", bundle, target);
    }

    /**
     * Shared POST helper for the play-history edit calls; the bundle becomes the form body, and
     * the reply is parsed into EditRequestCommonResult.
     */
    private static <T> void postEditRequest(StatisticsContext sc, String shortUrl, Bundle bundle, MTarget<EditRequestCommonResult> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        builder.setShortUrl(shortUrl);
        builder.addPostParam(bundle);

        builder.setRequestType(IRequestParam.RequestType.POST);
        service.request(builder.build(), target);
    }


    /**
     * Every entry of the caller's bundle becomes a query parameter of the show_detail GET request.
     */
    public static <T> void getShowDetail(StatisticsContext sc, Bundle bundle, MTarget<T> target) {
        IRequestService service = sc.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(sc);

        builder.setShortUrl("api/video/show_detail");
        builder.setRequestType(IRequestParam.RequestType.GET);
        builder.addGetParam(bundle);
        service.request(builder.build(), target);

    }


}
