package com.weibo.planetvideo.feed.model.feedrecommend;

import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.feed.model.star.CardItem;
import com.weibo.planetvideo.feed.model.vlog.BaseType;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Video_info extends BaseType {

    private int attitudes_count;
    private String action_log;
    private long media_id;
    private Cover cover;
    /**
     * Maps the JSON key cover_tag onto the camel-case field.
     */
    @SerializedName("cover_tag")
    private CoverTag coverTag;
    private String title;
    private int comments_count;
    private int favorite_count;
    private int play_count;
    private String oid;
    private Forbid_Info forbid_info;
    private long create_time;
    private boolean favorite;
    private boolean attitude;
    private String play_history_id;
    /**
     * Defaults to an empty string, so getOrigin returns "" unless JSON or setOrigin supplies a
     * value.
     */
    private String show_origin = "";
    private String description;
    private List<Video_tag> video_tag;
    private Ext_log ext_log;
    private Videos videos;
    private List<Video_tag> recommend_tag;
    private long recom_value;
    /**
     * Parsed by SpannableTextDataParser instead of default reflection.
     */
    @JsonAdapter(SpannableTextDataParser.class)
    private SpannableText status_content;
    /**
     * Exposed as getOrigin_duration and setOrigin_duration rather than under its own name.
     */
    private double duration;
    private int ranking;
    private String recom_reason;
    private String[] protocols;
    private long playlist_id;
    private PlaylistInfo playlist;
    private UserInfo author;
    private long mid;

    /**
     * Converts a card's data by serializing it to JSON and parsing that back as Video_info, so the
     * card data must use the same JSON keys as these fields.
     */
    public static Video_info fromGson(CardItem newCard) {
        return JsonUtils.fromJson(JsonUtils.toJson(newCard.data), Video_info.class);
    }

    public String getAction_log() {
        return action_log;
    }

    /**
     * Returns null both when no log is set and when the string is not valid JSON, so callers
     * cannot tell the two apart.
     */
    public JSONObject getAction_logJson() {
        if (action_log == null) return null;
        try {
            return new JSONObject(action_log);
        } catch (JSONException e) {
            return null;
        }
    }

    public int getAttitudes_count() {
        return attitudes_count;
    }

    public UserInfo getAuthor() {
        return author;
    }

    public int getComments_count() {
        return comments_count;
    }

    public Cover getCover() {
        return cover;
    }

    public CoverTag getCoverTag() {
        return coverTag;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getDescription() {
        return description;
    }

    public Ext_log getExt_log() {
        return ext_log;
    }

    public int getFavorite_count() {
        return favorite_count;
    }

    /**
     * Scans recommend_tag in list order and returns the first tag with a matching style; the int
     * style is widened to long for the comparison. A null list or no match returns null.
     */
    public Video_tag getFirstRecommendVideoTag(int style) {
        if (recommend_tag == null) return null;
        for (Video_tag video_tag : recommend_tag) {
            if (video_tag.getTag_style() == style) {
                return video_tag;
            }
        }
        return null;
    }

    public Forbid_Info getForbid_info() {
        return forbid_info;
    }

    public long getMedia_id() {
        return media_id;
    }

    public long getMid() {
        return mid;
    }

    public String getOid() {
        return oid;
    }

    public String getOrigin() {
        return show_origin;
    }

    public double getOrigin_duration() {
        return duration;
    }

    /**
     * Picks the first non-empty URL in this order: the HD URL, only on Wi-Fi; the LD URL; then the
     * plain video URL. Example: on mobile data with an empty LD URL and a video URL set, the video
     * URL is returned. Returns "" if none apply or videos is null.
     */
    public String getPlayUrl() {
        if (videos != null) {
            if (NetUtils.isWifi(AppHelper.getAppContext())) {
                if (videos.getOutHd() != null && !TextUtils.isEmpty(videos.getOutHd().getUrl())) {
                    return videos.getOutHd().getUrl();
                }
            }

            if (videos.getOutLd() != null && !TextUtils.isEmpty(videos.getOutLd().getUrl())) {
                return videos.getOutLd().getUrl();
            }

            if (!TextUtils.isEmpty(videos.getVideoUrl())) {
                return videos.getVideoUrl();
            }
        }
        return "";
    }

    public int getPlay_count() {
        return play_count;
    }

    public String getPlay_history_id() {
        return play_history_id;
    }

    public PlaylistInfo getPlaylist() {
        return playlist;
    }

    public long getPlaylist_id() {
        return playlist_id;
    }

    public String[] getProtocols() {
        return protocols;
    }

    public int getRanking() {
        return ranking;
    }

    /**
     * Reads through ext_log, returning null when no ext_log is present.
     */
    public String getRecom_info() {
        if (ext_log == null) return null;
        return ext_log.recom_info;
    }

    public String getRecom_reason() {
        return recom_reason;
    }


    public long getRecom_value() {
        return recom_value;
    }

    public List<Video_tag> getRecommend_tag() {
        return recommend_tag;
    }

    public SpannableText getStatus_content() {
        return status_content;
    }

    public String getTitle() {
        return title;
    }

    public List<Video_tag> getVideo_tag() {
        return video_tag;
    }

    public Videos getVideos() {
        return videos;
    }

    public boolean isAttitude() {
        return attitude;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setAction_log(String action_log) {
        this.action_log = action_log;
    }

    public void setAttitude(boolean attitude) {
        this.attitude = attitude;
    }

    public void setAttitudes_count(int attitudes_count) {
        this.attitudes_count = attitudes_count;
    }

    public void setAuthor(UserInfo author) {
        this.author = author;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public void setCoverTag(CoverTag coverTag) {
        this.coverTag = coverTag;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExt_log(Ext_log ext_log) {
        this.ext_log = ext_log;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setFavorite_count(int favorite_count) {
        this.favorite_count = favorite_count;
    }

    public void setForbid_info(Forbid_Info forbid_info) {
        this.forbid_info = forbid_info;
    }

    public void setMedia_id(long media_id) {
        this.media_id = media_id;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setOrigin(String show_origin) {
        this.show_origin = show_origin;
    }

    public void setOrigin_duration(double duration) {
        this.duration = duration;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

    public void setPlay_history_id(String play_history_id) {
        this.play_history_id = play_history_id;
    }

    public void setPlaylist(PlaylistInfo playlist) {
        this.playlist = playlist;
    }

    public void setPlaylist_id(long playlist_id) {
        this.playlist_id = playlist_id;
    }

    public void setProtocols(String[] protocols) {
        this.protocols = protocols;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    /**
     * Replaces ext_log with a new instance holding only this value, rather than editing the
     * existing one.
     */
    public void setRecomInfo(String recom_info) {
        Ext_log ext_log = new Ext_log();
        ext_log.recom_info = recom_info;
        this.ext_log = ext_log;
    }

    public void setRecommend_tag(List<Video_tag> recommend_tag) {
        this.recommend_tag = recommend_tag;
    }

    public void setStatus_content(SpannableText status_content) {
        this.status_content = status_content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideo_tag(List<Video_tag> video_tag) {
        this.video_tag = video_tag;
    }

    public void setVideos(Videos videos) {
        this.videos = videos;
    }

    /**
     * Marked Serializable, so it can be written with Java serialization on its own.
     */
    public static class Ext_log implements Serializable{
        public String recom_info;
    }

    /**
     * A public nested Video_info with no accessors.
     */
    public Video_info data;
}
