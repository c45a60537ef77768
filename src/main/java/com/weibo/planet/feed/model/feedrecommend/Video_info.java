/*
 * Describes one video: its id, title, author, cover, counts, duration, like and favorite state,
 * and its set of renditions in Videos. createMediaObject turns these into a MediaDataObject for
 * playback, picking stream URLs through the fallback order in Videos, and fromGson builds an
 * instance from a FeedItem. The recommendation string lives inside a nested Ext_log, which
 * getRecom_info reads null-safely and setRecomInfo replaces whole.
 */
package com.weibo.planet.feed.model.feedrecommend;

import com.weibo.planet.feed.model.star.FeedItem;
import com.weibo.planet.feed.model.vlog.BaseType;
import com.weibo.planet.framework.utils.k;
import com.weibo.planet.video.model.MediaDataObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Video_info extends BaseType {
    //如果是简介-包含简介类型字段
    private String description;

    private long media_id;
    private PlaylistInfo playlist;
    private UserInfo author;
    private Cover cover;
    private Videos videos;

    private String title;
    private long create_time;
    private int comments_count;

    private int attitudes_count;
    private int play_count;

    //只针对简介
    private int ranking;
    private String tag_name;
    /**
     * A nested record of the same type, exposed as a public field with no accessor.
     */
    public Video_info data;
    private double duration;

    private boolean favorite;
    private boolean attitude;
    private Ext_log ext_log;
    /**
     * Starts as an empty string, so getOrigin returns that rather than null until a value is set.
     */
    private String show_origin = "";
    private long playlist_id;
    private long mid;

    public String getOrigin() {
        return show_origin;
    }

    public void setOrigin(String mShow_origin) {
        this.show_origin = mShow_origin;
    }

    public Ext_log getExt_log() {
        return ext_log;
    }

    public void setExt_log(Ext_log ext_log) {
        this.ext_log = ext_log;
    }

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

    public PlaylistInfo getPlaylist() {
        return playlist;
    }

    public void setPlaylist(PlaylistInfo playlist) {
        this.playlist = playlist;
    }

    /**
     * Exposes the duration field, in whatever unit it was set with; createMediaObject also reads
     * it.
     */
    public double getOrigin_duration() {
        return duration;
    }

    public void setOrigin_duration(double duration) {
        this.duration = duration;
    }

    public String getRecom_info() {
        // With no Ext_log attached there is no recommendation string, so null is returned instead
        // of failing.
        if (ext_log == null) {
            return null;
        }
        return ext_log.recom_info;
    }

    public long getMedia_id() {
        return media_id;
    }

    public void setMedia_id(long media_id) {
        this.media_id = media_id;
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

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public int getAttitudes_count() {
        return attitudes_count;
    }

    public void setAttitudes_count(int attitudes_count) {
        this.attitudes_count = attitudes_count;
    }

    public int getPlay_count() {
        return play_count;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

    public MediaDataObject createMediaObject() {
        MediaDataObject mediaDataObject = new MediaDataObject();
        // Without renditions the new object comes back with none of the fields below filled, so a
        // missing video cannot be detected by checking for a null result.
        if (videos == null) {
            return mediaDataObject;
        }
        // The id is turned into text by string concatenation, so media_id 123 gives "123"; the
        // same text is also put in mid below.
        mediaDataObject.objectId = media_id + "";
        mediaDataObject.recom_info = getRecom_info();
        mediaDataObject.streamUrl = videos.getVideoUrl();
        // Concatenating a double keeps its decimal form, so a duration of 12.5 becomes "12.5" and
        // an unset one becomes "0.0".
        mediaDataObject.duration = duration + "";
        // Maps each rendition URL to its label. getOutHd and getOutLd can return the same
        // rendition, for example when mp4_720p is present without mp4_1080p. In that case both
        // puts use one key, the map ends with a single entry, and mp4HdUrl equals mp4SdUrl.
        Map<String, String> urlMap = new HashMap<String, String>();
        if (videos.getOutHd() != null) {
            Media_Info hd = videos.getOutHd();
            mediaDataObject.mp4HdUrl = hd.getUrl();
            urlMap.put(hd.getUrl(), hd.getLabel());
        }
        if (videos.getOutLd() != null) {
            Media_Info ld = videos.getOutLd();
            mediaDataObject.mp4SdUrl = ld.getUrl();
            urlMap.put(ld.getUrl(), ld.getLabel());
        }
        mediaDataObject.urlMap = urlMap;
        // Takes media_id, not the separate mid field returned by getMid.
        mediaDataObject.mid = media_id + "";
        mediaDataObject.name = title;
        mediaDataObject.dateFrom = "from";
        // Size comes from the same rendition that supplied streamUrl, preferring the
        // high-definition choice.
        mediaDataObject.size = videos.getVideoSize();
        return mediaDataObject;
    }

    public void setRecomInfo(String data) {
        // Replaces any existing Ext_log with a new one holding only this string.
        Ext_log log = new Ext_log();
        log.recom_info = data;
        this.ext_log = log;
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

    public String getTagName() {
        return tag_name;
    }

    public void setTagName(String tag_name) {
        this.tag_name = tag_name;
    }

    public long getPlaylist_id() {
        return playlist_id;
    }

    public void setPlaylist_id(long playlist_id) {
        this.playlist_id = playlist_id;
    }

    public static Video_info fromGson(FeedItem item) {
        // item must not be null, since its data field is read before any check; the result of the
        // first call is passed, together with the target class, to the second.
        String json = k.a(item.data);
        return k.a(json, Video_info.class);
    }

    /**
     * Serializable holder for the recommendation string, kept as a public field.
     */
    public static class Ext_log implements Serializable {
        public String recom_info;
    }

    public long getMid() {
        return mid;
    }
}
