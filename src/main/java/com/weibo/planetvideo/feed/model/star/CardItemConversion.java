/*
 * Converts one server card into its model object, with the card's type choosing the class. The
 * CardItem overload works on already-parsed cards: it either writes cardItem.data back to JSON and
 * parses it into the target class, or hands the item to that model's own factory method. The
 * String overload does the same job through a Gson JsonDeserializationContext, reading either the
 * card's data element or the whole card element. The int overload maps numeric types to card
 * classes in the same way. All methods are static and share no state, and the CardItem and String
 * overloads recognise mostly the same type constants but do not always yield the same class for a
 * given type.
 */
package com.weibo.planetvideo.feed.model.star;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.weibo.planetvideo.card.model.BannerCard;
import com.weibo.planetvideo.card.model.BgHorizontalVideoListCard;
import com.weibo.planetvideo.card.model.ButtonCard;
import com.weibo.planetvideo.card.model.CommonUserCard;
import com.weibo.planetvideo.card.model.DoubleVideoInfoCard;
import com.weibo.planetvideo.card.model.FeedTitleCard;
import com.weibo.planetvideo.card.model.FriendsLikeInfoCard;
import com.weibo.planetvideo.card.model.HorizontalVideoListCard;
import com.weibo.planetvideo.card.model.LargeVideoInfoCard;
import com.weibo.planetvideo.card.model.MultiBloggerSeriesCard;
import com.weibo.planetvideo.card.model.MultiEntranceInfoCard;
import com.weibo.planetvideo.card.model.MultiUserSeriesCard;
import com.weibo.planetvideo.card.model.SearchBarCard;
import com.weibo.planetvideo.card.model.SeparatorLineCard;
import com.weibo.planetvideo.card.model.SingleVideoInfoCard;
import com.weibo.planetvideo.card.model.TextCard;
import com.weibo.planetvideo.card.model.TitleWithButtonCard;
import com.weibo.planetvideo.discover.model.Channel;
import com.weibo.planetvideo.discover.model.ChannelDetailClassification;
import com.weibo.planetvideo.discover.model.DiscoverCategoryData;
import com.weibo.planetvideo.feed.model.HotHeaderData;
import com.weibo.planetvideo.feed.model.RankTitleModel;
import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.feed.model.feedrecommend.SearchCardInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.utils.JsonUtils;
import com.weibo.planetvideo.singleton.model.SearchHeader;
import com.weibo.planetvideo.singleton.model.SearchResultTitle;
import com.weibo.planetvideo.singleton.model.SuggestionItem;
import com.weibo.planetvideo.video.model.VideoPlaylistHeaderModel;

import java.util.List;

public class CardItemConversion {

    /**
     * These values are compared with cardItem.type or with the type argument of the String
     * overload. A new type needs a case in both of those switches; otherwise the CardItem overload
     * returns a plain Object and the JSON overload returns a generically parsed value.
     */
    public static final String HOME_BANNER = "home_banner"; // 首页banner
    public static final String TITLE_INFO = "title_info"; // 标题
    public static final String PLAY_VIDEO_INFO_OBJECT = "plat_video_info_object"; // 可以直接播放的视频
    public static final String SINGLE_CARD_VIDEO_INFO = "single_card_video_info"; // 单合一视频卡
    public static final String HOME_SINGLE_CARD_VIDEO_INFO = "home_single_card_video_info"; // 单合一视频卡
    public static final String TWO_CARD_VIDEO_INFO = "two_card_video_info"; // 双合一视频卡
    public static final String HOME_DOUBLE_CARD_VIDEO_INFO = "home_double_card_video_info"; // 双合一视频卡
    public static final String HOT_PLAYLIST_INFO_OBJECT = "hot_playlist_info_object"; // 热播推荐视频合集
    public static final String HOT_RECOM_PLAYLIST_INFO_OBJECT = "hot_recom_playlist_info_object"; // 热播推荐视频合集
    public static final String RECOM_PLAYLIST_INFO_OBJECT = "recom_playlist_info_object"; // 推荐视频合集
    public static final String CATEGORY = "category"; // 发现首界面分类
    public static final String SUB_CATEGORY = "sub_category"; // 发现首界面子分类
    public static final String BROADCAST_LIST_NAME = "broadcast_list_name"; // 视频列表头信息
    public static final String BROADCAST_LIST = "broadcast_list"; // 视频列表
    public static final String CHANNEL_ICON_CARD_INFO = "channel_icon_card_info"; // 频道首页频道图标列表
    public static final String CHANNEL_DETAIL_HEADER_INFO = "channel_detail_header_card_info"; // 频道内频道头部信息
    public static final String CHANNEL_INFO_WITH_VIDEO_INFO = "channel_info_and_two_card_video_info"; // 频道内视频合集
    public static final String CHANNEL_CLASSIFICATION_INFO = "channel_classification_info"; // 频道内分类、排序列表
    public static final String CHANNEL_EDIT_ONE_CARD_INFO = "channel_edit_one_card_info"; // 频道首页轮播视频信息
    public static final String CHANNEL_ALL_ONE_CARD_INFO = "channel_all_one_card_info"; // 频道首页轮播视频信息
    public static final String HOME_THREE_ENTRANCE_INFO = "home_three_entrance_info"; // 首页三入口信息
    public static final String SEARCH_SUGESSTIONS_ITEM = "search_suggestion_text_card_info"; // 搜索结果联想
    public static final String SEARCH_USER_ITEM = "search_suggestion_user_card_info";  // 搜索结果联想
    public static final String SEARCH_RESULT_VIDEO_CARD_INFO = "search_result_video_card_info";  // 搜索结果视频
    public static final String SEARCH_RESULT_TITLE_CARD_INFO = "search_result_title_card_info";  // 搜索结果标题
    public static final String SEARCH_RESULT_HEADER_CARD_INFO = "search_result_header_card_info";  // 搜索结果头部表情
    public static final String VIDEO_LIST_NAME = "arrow_name"; // 素人视频列表头信息
    public static final String VIDEO_RANK_TITLE = "video_rank_title"; // 视频排行榜标题
    public static final String RANK_CHOSEN_VIDEOS_OBJECT = "rank_chosen_videos_object";  // 视频排行榜列表
    public static final String HOT_RANK_VIDEOS_OBJECT = "hot_rank_videos_object"; //热门返回视频列表
    public static final String CARDLIST_SEARCH_CARD = "cardlist_search_card"; // 搜索结果用于FeedAdapter显示

    // 通过Card 转换
    public static Object convert(CardItem cardItem) {
        // A null item, or a null or empty type, returns null before the switch. A non-empty type
        // with no case returns a new plain Object, so the caller can tell these two outcomes
        // apart.
        if (cardItem == null) return null;
        Object object = null;
        if (TextUtils.isEmpty(cardItem.type)) return null;
        switch (cardItem.type) {
            case HOME_BANNER: {
                // cardItem.data is written back to JSON text and then parsed as the target class.
                // The other JsonUtils cases below use the same pattern.
                object = JsonUtils.fromJson(JsonUtils.toJson(cardItem.data), FeedBannerData.class);
            }
            break;
            case HOT_PLAYLIST_INFO_OBJECT:
            case HOT_RECOM_PLAYLIST_INFO_OBJECT:
            case HOME_DOUBLE_CARD_VIDEO_INFO:
            case TWO_CARD_VIDEO_INFO: {
                // Four type strings share one conversion, and each yields a FeedHotPlayListData
                // whose list is empty rather than null when nothing parses.
                object = FeedHotPlayListData.generateFeedHotPlayListData(cardItem);
            }
            break;
            case TITLE_INFO:
            case VIDEO_LIST_NAME: {
                object = FeedTitleData.generateFeedTitleData(cardItem);
            }
            break;
            case PLAY_VIDEO_INFO_OBJECT: {
                // This yields a FeedPlayInfoData wrapper, but the JSON overload returns the bare
                // first VideoInfo for the same type. The class of the result therefore depends on
                // which overload ran.
                object = FeedPlayInfoData.generateFeedPlayInfoData(cardItem);
            }
            break;
            case CATEGORY:
            case SUB_CATEGORY: {
                object = DiscoverCategoryData.generateDicoverCategoryData(cardItem);
            }
            break;
            case BROADCAST_LIST_NAME: {
                object = VideoPlaylistHeaderModel.trans(cardItem);
            }
            break;
            case HOME_SINGLE_CARD_VIDEO_INFO:
            case SINGLE_CARD_VIDEO_INFO:
            case BROADCAST_LIST:
            case HOT_RANK_VIDEOS_OBJECT:
            case RANK_CHOSEN_VIDEOS_OBJECT: {
                // Five single-video types go through VideoInfo.fromGson on the whole CardItem
                // rather than through the data round trip.
                object = VideoInfo.fromGson(cardItem);
            }
            break;
            case VIDEO_RANK_TITLE: {
                object = JsonUtils.fromJson(JsonUtils.toJson(cardItem.data), RankTitleModel.class);
            }
            break;
            case RECOM_PLAYLIST_INFO_OBJECT: {
                // Only this type is wrapped in RecommendData, which is tagged with the literal
                // type "video" around the parsed VideoInfo.
                RecommendData recommendData = new RecommendData();
                recommendData.setType("video");
                recommendData.setVideoInfo(VideoInfo.fromGson(cardItem));
                object = recommendData;
            }
            break;
            case CHANNEL_ICON_CARD_INFO: {
                object = Channel.parse(cardItem);
            }
            break;
            case CHANNEL_DETAIL_HEADER_INFO:
            case CHANNEL_INFO_WITH_VIDEO_INFO: {
                object = Channel.parseFirst(cardItem);
            }
            break;
            case CHANNEL_CLASSIFICATION_INFO: {
                // This returns the parsed classification list directly, not a wrapper object;
                // parseClassificationList gives null for a null card.
                object = parseClassificationList(cardItem);
            }
            break;
            case CHANNEL_EDIT_ONE_CARD_INFO:
            case CHANNEL_ALL_ONE_CARD_INFO: {
                object = Channel.parseSingle(cardItem);
            }
            break;
            case HOME_THREE_ENTRANCE_INFO: {
                object = HotHeaderData.fromGson(cardItem);
            }
            break;
            case SEARCH_SUGESSTIONS_ITEM: {
                object = JsonUtils.fromJson(JsonUtils.toJson(cardItem.data), SuggestionItem.class);
            }
            break;
            case SEARCH_USER_ITEM: {
                object = JsonUtils.fromJson(JsonUtils.toJson(cardItem.data), UserInfo.class);
            }
            break;
            case SEARCH_RESULT_VIDEO_CARD_INFO: {
                object = JsonUtils.fromJson(JsonUtils.toJson(cardItem.data), VideoInfo.class);
            }
            break;
            case SEARCH_RESULT_TITLE_CARD_INFO: {
                object = JsonUtils.fromJson(JsonUtils.toJson(cardItem.data), SearchResultTitle.class);
            }
            break;
            case CARDLIST_SEARCH_CARD: {
                object = JsonUtils.fromJson(JsonUtils.toJson(cardItem.data), SearchCardInfo.class);
            }
            break;
            default:
                // Unmatched types get a new plain Object rather than null. This includes
                // SEARCH_RESULT_HEADER_CARD_INFO, which has no case in this overload.
                object = new Object();
                break;
        }
        return object;
    }


    // 通过Card 转换
    public static Object convert(JsonDeserializationContext context, String type, JsonElement jsonObject, JsonElement jsonData) {
        // type must not be null, because switching on a null String throws NullPointerException.
        // object stays null if a case leaves it unset, as HOME_THREE_ENTRANCE_INFO does with fewer
        // than three entries, or if a deserialize call returns null.
        Object object = null;
        switch (type) {
            case HOME_BANNER: {
                object = context.deserialize(jsonData, FeedBannerData.class);
            }
            break;
            case HOT_PLAYLIST_INFO_OBJECT:
            case HOT_RECOM_PLAYLIST_INFO_OBJECT:
            case TWO_CARD_VIDEO_INFO:
            case HOME_DOUBLE_CARD_VIDEO_INFO: {
                // The data element is read as a JSON array of VideoInfo and stored as the
                // wrapper's list. Unlike generateFeedHotPlayListData, a null parse is stored as
                // null rather than as an empty list.
                List<VideoInfo> mList = context.deserialize(jsonData, new TypeToken<List<VideoInfo>>() {
                }.getType());
                FeedHotPlayListData hotPlayListData = new FeedHotPlayListData();
                hotPlayListData.data = mList;
                object = hotPlayListData;
            }
            break;
            case TITLE_INFO:
            case VIDEO_LIST_NAME: {
                // 手动解析list，让list只有一个Item，否则接口返回的是数组不支持
                List<FeedTitleData> mList = context.deserialize(jsonData, new TypeToken<List<FeedTitleData>>() {
                }.getType());
                // A fresh FeedTitleData takes name and schema from the first array entry, so the
                // result is never null. An empty array or a null first entry gives a title with
                // both fields null. For example, [{name:"Hot",schema:"s1"},{name:"New"}] gives
                // name "Hot" and schema "s1", and the second entry is dropped.
                FeedTitleData feedTitleData = new FeedTitleData();
                FeedTitleData first = getFist(mList);
                if (first != null) {
                    feedTitleData.name = first.name;
                    feedTitleData.schema = first.schema;
                }
                object = feedTitleData;
            }
            break;
            case PLAY_VIDEO_INFO_OBJECT: {
                // 手动解析list，让list只有一个Item，否则接口返回的是数组不支持
                List<VideoInfo> mVideoInfo = context.deserialize(jsonData, new TypeToken<List<VideoInfo>>() {
                }.getType());
                // This returns the first VideoInfo itself, or null when the array is empty or its
                // first entry is null.
                object = getFist(mVideoInfo);
            }
            break;
            case SINGLE_CARD_VIDEO_INFO: {
                // Here data is read as one VideoInfo object, not as an array.
                object = context.deserialize(jsonData, VideoInfo.class);
            }
            break;
            case CATEGORY:
            case SUB_CATEGORY: {
                List<DiscoverCategoryData.DiscoverCategoryItemData> mList = context.deserialize(jsonData, new TypeToken<List<DiscoverCategoryData.DiscoverCategoryItemData>>() {
                }.getType());
                DiscoverCategoryData discoverCategoryData = new DiscoverCategoryData();
                // The category item list is stored as is, so a null parse leaves the wrapper's
                // data null.
                discoverCategoryData.data = mList;
                object = discoverCategoryData;
            }
            break;
            case BROADCAST_LIST_NAME: {
                List<VideoPlaylistHeaderModel> list = context.deserialize(jsonData, new TypeToken<List<VideoPlaylistHeaderModel>>() {
                }.getType());
                // Only the first header in the data array is kept, and later entries are dropped.
                object = getFist(list);
            }
            break;
            case BROADCAST_LIST:
            case HOME_SINGLE_CARD_VIDEO_INFO:
            case RANK_CHOSEN_VIDEOS_OBJECT:
            case HOT_RANK_VIDEOS_OBJECT: {
                object = context.deserialize(jsonData, VideoInfo.class);
            }
            break;
            case VIDEO_RANK_TITLE: {
                object = context.deserialize(jsonData, RankTitleModel.class);
            }
            break;
            case RECOM_PLAYLIST_INFO_OBJECT: {
                RecommendData recommendData = new RecommendData();
                recommendData.setType("video");
                // This reads jsonObject, the element passed in alongside the data, rather than
                // jsonData as the VideoInfo. It then wraps the result in RecommendData tagged
                // "video".
                recommendData.setVideoInfo(context.deserialize(jsonObject, VideoInfo.class));
                object = recommendData;
            }
            break;
            case CHANNEL_ICON_CARD_INFO: {
                // The result is a bare List<Channel>, not a single Channel as for the
                // detail-header types.
                object = context.deserialize(jsonData, new TypeToken<List<Channel>>() {
                }.getType());
            }
            break;
            case CHANNEL_DETAIL_HEADER_INFO:
            case CHANNEL_INFO_WITH_VIDEO_INFO: {
                // This parses jsonObject, not jsonData, as a channel array and keeps only its
                // first channel, or null.
                List<Channel> channels = context.deserialize(jsonObject, new TypeToken<List<Channel>>() {
                }.getType());
                object = getFist(channels);
            }
            break;
            case CHANNEL_CLASSIFICATION_INFO: {
                // This returns the list itself, the same result class as the CardItem overload
                // gives for this type.
                List<ChannelDetailClassification> list = context.deserialize(jsonData, new TypeToken<List<ChannelDetailClassification>>() {
                }.getType());
                object = list;
            }
            break;
            case CHANNEL_EDIT_ONE_CARD_INFO:
            case CHANNEL_ALL_ONE_CARD_INFO: {
                // Here data holds one channel object, not an array.
                Channel channel = context.deserialize(jsonData, Channel.class);
                object = channel;
            }
            break;
            case HOME_THREE_ENTRANCE_INFO:
                // jsonObject is read as HotHeaderData and kept only when its data list has at
                // least three entries. With two entries, or with a null list, object stays null
                // and null is returned.
                HotHeaderData hotHeaderData = context.deserialize(jsonObject, HotHeaderData.class);
                if (hotHeaderData != null && hotHeaderData.data != null && hotHeaderData.data.size() >= 3) {
                    object = hotHeaderData;
                }
                break;
            case SEARCH_SUGESSTIONS_ITEM:
                object = context.deserialize(jsonData, SuggestionItem.class);
                break;
            case SEARCH_USER_ITEM:
                object = context.deserialize(jsonData, UserInfo.class);
                break;
            case SEARCH_RESULT_VIDEO_CARD_INFO: {
                object = context.deserialize(jsonData, VideoInfo.class);
            }
            break;
            case SEARCH_RESULT_TITLE_CARD_INFO: {
                object = context.deserialize(jsonData, SearchResultTitle.class);
            }
            break;
            case SEARCH_RESULT_HEADER_CARD_INFO:
                // Only this overload handles SEARCH_RESULT_HEADER_CARD_INFO, and it returns a bare
                // List<SearchHeader>.
                object = context.deserialize(jsonData, new TypeToken<List<SearchHeader>>() {
                }.getType());
                break;
            case CARDLIST_SEARCH_CARD:
                object = context.deserialize(jsonData, SearchCardInfo.class);
                break;
            default:
                // 未知情况下直接用字符串转换
                object = JsonUtils.fromJson(jsonData.toString(), Object.class);
                break;
        }

        return object;
    }

    // 通过Card 转换
    public static Object convert(JsonDeserializationContext context, int type, JsonElement jsonData){
        // Each integer from 1 to 17 has one case that maps it to a card class read from jsonData.
        // The cases are not in numeric order, so search for a value before adding a case, because
        // a duplicate case label will not compile.
        Object object = null;
        switch (type) {
            case 15: {
                object = context.deserialize(jsonData, TitleWithButtonCard.class);
            }
            break;
            case 17: {
                object = context.deserialize(jsonData, ButtonCard.class);
            }
            break;
            case 5: {
                object = context.deserialize(jsonData, MultiUserSeriesCard.class);
            }
            break;
            case 8: {
                object = context.deserialize(jsonData, MultiEntranceInfoCard.class);
            }
            break;
            case 7: {
                object = context.deserialize(jsonData, SingleVideoInfoCard.class);
            }
            break;
            case 6: {
                object = context.deserialize(jsonData, HorizontalVideoListCard.class);
            }
            break;
            case 9: {
                object = context.deserialize(jsonData, BgHorizontalVideoListCard.class);
            }
            break;
            case 4: {
                object = context.deserialize(jsonData, SeparatorLineCard.class);
            }
            break;
            case 11: {
                object = context.deserialize(jsonData, LargeVideoInfoCard.class);
            }
            break;
            case 2: {
                object = context.deserialize(jsonData, BannerCard.class);
            }
            break;
            case 3: {
                object = context.deserialize(jsonData, FeedTitleCard.class);
            }
            break;
            case 10: {
                object = context.deserialize(jsonData, TextCard.class);
            }
            break;
            case 1: {
                object = context.deserialize(jsonData, CommonUserCard.class);
            }
            break;
            case 13: {
                object = context.deserialize(jsonData, MultiBloggerSeriesCard.class);
            }
            break;
            case 14: {
                object = context.deserialize(jsonData, DoubleVideoInfoCard.class);
            }
            break;
            case 12: {
                object = context.deserialize(jsonData, SearchBarCard.class);
            }
            break;
            case 16:{
                object = context.deserialize(jsonData, FriendsLikeInfoCard.class);
            }
            break;
            default:{
                // Any other value, including 0 and negatives, is parsed generically from
                // jsonData's string form, which needs jsonData to be non-null.
                object = JsonUtils.fromJson(jsonData.toString(), Object.class);
            }
            break;
        }
        return object;
    }

    /**
     * This returns element 0 only when the list is non-null and non-empty and that element is
     * non-null; otherwise it returns null. It does not skip ahead, so [null, x] gives null, not x.
     */
    public static <T> T getFist(List<T> list) {
        if (list != null && !list.isEmpty() && list.get(0) != null) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * A null card gives null. Otherwise cardItem.data is written back to JSON and parsed as a list
     * of ChannelDetailClassification.
     */
    public static List<ChannelDetailClassification> parseClassificationList(CardItem mCardListInfoModel) {
        if (mCardListInfoModel == null) {
            return null;
        }
        return JsonUtils.fromJsonType(JsonUtils.toJson(mCardListInfoModel.data),
                new TypeToken<List<ChannelDetailClassification>>() {
                }.getType());
    }
}
