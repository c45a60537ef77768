/*
 * Data model for a message entry: its int type, the user who acted, an unread count, a time
 * string, and the media id, cover URL, video title and source comment it refers to. The
 * @JsonAdapter routes Gson through MessageItemDataParser, so the type value picks the concrete
 * class used for reading and writing.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.annotations.JsonAdapter;
import com.weibo.planetvideo.feed.model.vlog.BaseType;
import com.weibo.planetvideo.feed.model.vlog.Comment;

@JsonAdapter(MessageItemDataParser.class)
public class MessageItem extends BaseType {

    /**
     * The parser reads this as JSON "type": 5 is handled as FollowingMessage and any other value
     * as VideoMessage.
     */
    private int type;
    private UserInfo who;
    private int unread;
    private String addtime;

    public String getAddtime() {
        return addtime;
    }

    public String getCover_url() {
        return cover_url;
    }

    public long getMedia_id() {
        return media_id;
    }

    public Comment getSrc_comment() {
        return src_comment;
    }

    public int getType() {
        return type;
    }

    public int getUnread() {
        return unread;
    }

    public String getVideo_title() {
        return video_title;
    }

    public UserInfo getWho() {
        return who;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public void setMedia_id(long media_id) {
        this.media_id = media_id;
    }

    public void setSrc_comment(Comment src_comment) {
        this.src_comment = src_comment;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setWho(UserInfo who) {
        this.who = who;
    }

    /**
     * These fields are declared after the accessors, but they are ordinary instance fields like
     * those above.
     */
    private String cover_url;
    private long media_id;
    private Comment src_comment;
    private String video_title;
}
