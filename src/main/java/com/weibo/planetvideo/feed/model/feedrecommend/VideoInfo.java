/*
 * Holds one recommended video as read from feed JSON, plus accessors the feed and player use to
 * pick a play URL, an aspect ratio, tags and logging data. Gson deserialization of this type goes
 * through VideoInfoDataParser because of the class-level adapter annotation. The parser reads the
 * JSON as RawVideoInfo and hands it to the copy constructor, so a field reaches the returned
 * object only if that constructor copies it. getPlayUrl and getVideoRatio choose among the
 * renditions held in Videos.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.card.actions.BaseActionsWrapper;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.JsonUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从CardItem转换成VideoInfo需要先序列化再反序列化, 见fromGson()。
 */
@JsonAdapter(VideoInfoDataParser.class)
public class VideoInfo extends BaseActionsWrapper {
    private UserInfo author;
    private Videos videos;
    private long mid;
    private String title;
    private String oid;

    /**
     * Raw JSON text kept as a string; getAction_logJson parses it into a new JSONObject on each
     * call.
     */
    @SerializedName("action_log")
    private String action_log;
    @SerializedName("play_history_id")
    private String playHistoryId;
    @SerializedName("playlist_id")
    private long playlistId;
    @SerializedName("recom_reason")
    private String recomReason;
    @SerializedName("ext_log")
    private ExtLog extLog;
    @SerializedName("media_id")
    private long mediaId;
    @SerializedName("create_time")
    private long createTime;
    private Cover cover;
    @SerializedName("cover_tag")
    private CoverTag coverTag;
    @SerializedName("comments_count")
    private int commentsCount;
    @SerializedName("attitudes_count")
    private int attitudesCount;
    @SerializedName("favorite_count")
    private int favoriteCount;
    /**
     * The JSON key reposts_count is stored in respostsCount and read back through
     * getRespostsCount.
     */
    @SerializedName("reposts_count")
    private int respostsCount;
    @SerializedName("play_count")
    private int playCount;
    @SerializedName("video_tag")
    private List<VideoTag> videoTag;

    @SerializedName("recommend_tag")
    private List<VideoTag> recommendTag;

    @SerializedName("recom_value")
    private long recomValue;

    @SerializedName("forbid_info")
    private ForbidInfo forbidInfo;

    /**
     * Parsed by SpannableTextDataParser instead of Gson's reflective mapping.
     */
    @JsonAdapter(SpannableTextDataParser.class)
    private SpannableText status_content;

    private String description;
    private int ranking;

    public VideoInfo() {
    }

    /**
     * Copies every field of origin by reference, after the base-class fields via super, so lists,
     * arrays and nested objects are shared with origin, not duplicated. VideoInfoDataParser builds
     * each parsed instance here. A field added to this class but not assigned here comes back at
     * its default value after parsing.
     */
    public VideoInfo(VideoInfo origin) {
        super(origin);
        extLog = origin.extLog;
        mediaId = origin.mediaId;
        author = origin.author;
        videos = origin.videos;
        createTime = origin.createTime;
        cover = origin.cover;
        coverTag = origin.coverTag;
        title = origin.title;
        commentsCount = origin.commentsCount;
        attitudesCount = origin.attitudesCount;
        favoriteCount = origin.favoriteCount;
        respostsCount = origin.respostsCount;
        playCount = origin.playCount;
        duration = origin.duration;
        favorite = origin.favorite;
        attitude = origin.attitude;
        showOrigin = origin.showOrigin;
        playlist = origin.playlist;
        status_content = origin.status_content;
        description = origin.description;
        ranking = origin.ranking;
        mid = origin.mid;
        playlistId = origin.playlistId;
        recomReason = origin.recomReason;
        videoTag = origin.videoTag;
        recommendTag = origin.recommendTag;
        forbidInfo = origin.forbidInfo;
        protocols = origin.protocols;
        action_log = origin.action_log;
        playHistoryId = origin.playHistoryId;
        oid = origin.oid;
        recomValue = origin.recomValue;
        playStartInfo = origin.playStartInfo;
        isForbidden = origin.isForbidden;
        data = origin.data;
        autoPlayInfo = origin.autoPlayInfo;
        scheme = origin.scheme;
        width = origin.width;
        height = origin.height;
    }


    /**
     * Stays empty rather than null when the JSON has no show_origin key, because the initializer
     * runs when the object is constructed.
     */
    @SerializedName("show_origin")
    private String showOrigin = "";

    public String getOrigin() {
        return showOrigin;
    }

    public void setOrigin(String origin) {
        this.showOrigin = origin;
    }

    public ExtLog getExtLog() {
        return extLog;
    }

    public void setExtLog(ExtLog extLog) {
        this.extLog = extLog;
    }

    private boolean favorite;// 收藏
    private boolean attitude;// 点赞

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isAttitude() {
        return attitude;
    }

    public void setAttitude(boolean attitude) {
        this.attitude = attitude;
    }

    private PlaylistInfo playlist;

    public PlaylistInfo getPlaylist() {
        return playlist;
    }

    public void setPlaylist(PlaylistInfo playlist) {
        this.playlist = playlist;
    }

    /**
     * No serialized-name annotation, unlike most fields here; it is read and written only through
     * getOriginDuration and setOrigin_duration.
     */
    private double duration;

    public double getOriginDuration() {
        return duration;
    }

    public void setOrigin_duration(double originDuration) {
        this.duration = originDuration;
    }

    /**
     * Wraps the recom_info value nested under ext_log; getRecomInfo and setRecomInfo go through
     * it.
     */
    public static class ExtLog implements Serializable {
        @SerializedName("recom_info")
        public String recomInfo;
    }

    /**
     * Returns null when the JSON carried no ext_log object, as well as when ext_log lacked
     * recom_info.
     */
    public String getRecomInfo() {
        if (extLog == null) {
            return null;
        } else {
            return extLog.recomInfo;
        }
    }

    public long getMediaId() {
        return mediaId;
    }

    /**
     * Decimal form of mediaId, for example 987654321 becomes "987654321"; an unset id gives "0".
     */
    public String getMediaIdStr() {
        return String.valueOf(mediaId);
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public UserInfo getAuthor() {
        return author;
    }

    public void setAuthor(UserInfo author) {
        this.author = author;
    }

    public Videos getVideos() {
        return videos;
    }

    public void setVideos(Videos videos) {
        this.videos = videos;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    @SerializedName("auto_play_info")
    AutoPlayInfo autoPlayInfo;

    public AutoPlayInfo getAutoPlayInfo() {
        return autoPlayInfo;
    }

    public void setAutoPlayInfo(AutoPlayInfo autoPlayInfo) {
        this.autoPlayInfo = autoPlayInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getAttitudesCount() {
        return attitudesCount;
    }

    public void setAttitudesCount(int attitudesCount) {
        this.attitudesCount = attitudesCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getRespostsCount() {
        return respostsCount;
    }

    public void setRespostsCount(int respostsCount) {
        this.respostsCount = respostsCount;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    /**
     * Builds a fresh ExtLog instead of writing into the existing one, so an ExtLog object shared
     * with a copied VideoInfo is left unchanged.
     */
    public void setRecomInfo(String recomInfo) {
        ExtLog extLog = new ExtLog();
        extLog.recomInfo = recomInfo;
        this.extLog = extLog;
    }

    public List<VideoTag> getVideoTag() {
        return videoTag;
    }

    public void setVideoTag(List<VideoTag> videoTag) {
        this.videoTag = videoTag;
    }

    public ForbidInfo getForbidInfo() {
        return forbidInfo;
    }

    public void setForbidInfo(ForbidInfo forbidInfo) {
        this.forbidInfo = forbidInfo;
    }

    public List<VideoTag> getRecommendTag() {
        return recommendTag;
    }

    public void setRecommendTag(List<VideoTag> recommendTag) {
        this.recommendTag = recommendTag;
    }

    /**
     * Scans recommendTag in list order and returns the first tag whose long style equals tagStyle,
     * with the int widened for the comparison. It returns null when the list is null or nothing
     * matches. For tags with styles [2, 5, 5], a request for 5 returns the second tag.
     */
    public VideoTag getFirstRecommendVideoTag(int tagStyle) {
        if (recommendTag == null) {
            return null;
        }

        for (VideoTag videoTag : recommendTag) {
            if (videoTag.getTag_style() == tagStyle) {
                return videoTag;
            }
        }
        return null;
    }

    public SpannableText getStatusContent() {
        return status_content;
    }

    public void setStatusContent(SpannableText statusContent) {
        this.status_content = statusContent;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * Converts cardItem.data to JSON text and reads it back as VideoInfo, so the data object
     * becomes a VideoInfo whatever its runtime type.
     */
    public static VideoInfo fromGson(CardItem cardItem) {
        return JsonUtils.fromJson(JsonUtils.toJson(cardItem.data), VideoInfo.class);
    }

    public long getMid() {
        return mid;
    }

    /**
     * Returns the first non-empty URL, or "" when videos is null or every candidate is empty. The
     * order is: on Wi-Fi, the high-definition pick (1080p, then 720p); then the lower pick (720p,
     * then hd, then ld); and only when that lower pick is null or has an empty URL,
     * Videos.getVideoUrl. For example, off Wi-Fi with only mp4_1080p present, getOutLd is null, so
     * getVideoUrl returns the 1080p URL.
     */
    public String getPlayUrl() {
        if (videos != null) {
            // Wi-Fi state is read fresh on each call, so the same object can return different URLs
            // as the connection changes.
            if (NetUtils.isWifiConnected(AppHelper.getAppContext())) {
                if (videos.getOutHd() != null && !TextUtils.isEmpty(videos.getOutHd().getUrl())) {
                    return videos.getOutHd().getUrl();
                }
            }
            if (videos.getOutLd() != null && !TextUtils.isEmpty(videos.getOutLd().getUrl())) {
                return videos.getOutLd().getUrl();
            } else {
                // getVideoUrl tries the high-definition pick first, so this fallback can return a
                // 1080p or 720p URL even off Wi-Fi.
                if (!TextUtils.isEmpty(videos.getVideoUrl())) {
                    return videos.getVideoUrl();
                }
            }
        }
        return "";
    }

    public String getRecomReason() {
        return recomReason;
    }

    public long getRecomValue() {
        return recomValue;
    }

    private String[] protocols;

    public String[] getProtocols() {
        return protocols;
    }

    public void setProtocols(String[] protocols) {
        this.protocols = protocols;
    }

    public String getAction_log() {
        return action_log;
    }

    /**
     * Returns null both when action_log is absent and when it is not valid JSON, because the parse
     * exception is swallowed.
     */
    public JSONObject getAction_logJson() {
        if (action_log == null) {
            return null;
        }
        try {
            return new JSONObject(action_log);
        } catch (JSONException e) {
        }
        return null;
    }

    public void setAction_log(String action_log) {
        this.action_log = action_log;
    }

    public String getPlayHistoryId() {
        return playHistoryId;
    }

    public void setPlayHistoryId(String playHistoryId) {
        this.playHistoryId = playHistoryId;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public CoverTag getCoverTag() {
        return coverTag;
    }

    public void setCoverTag(CoverTag coverTag) {
        this.coverTag = coverTag;
    }


    @SerializedName("play_start_info")
    private PlayStartInfo playStartInfo;

    public PlayStartInfo getPlayStartInfo() {
        return playStartInfo;
    }

    public void setPlayStartInfo(PlayStartInfo playStartInfo) {
        this.playStartInfo = playStartInfo;
    }


    private String scheme;

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    private boolean isForbidden;

    public boolean isForbidden() {
        return isForbidden;
    }

    public void setForbidden(boolean forbidden) {
        isForbidden = forbidden;
    }

    public VideoInfo data;

    private int width;

    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * When videos is present its ratio is returned even if it is 0; width and height are consulted
     * only when videos is null.
     */
    public float getVideoRatio() {
        if (videos != null) {
            return videos.getVideoRatio();
        }
        // Both sides must be positive to avoid dividing by zero; for example, width 1280 and
        // height 720 give about 1.778, while a height of 0 gives 0.
        if (width > 0 && height > 0) {
            return width * 1.0f / height;
        }
        return 0;
    }
}
