/*
 * Plain holder for one message entry: the video it concerns (id and cover), when it was added,
 * whether it is unread, the comment shown with it and the user who made the comment or like. Each
 * field has a plain getter and setter with no checks.
 */
package com.weibo.planet.feed.model.feedrecommend;

import com.weibo.planet.feed.model.vlog.BaseType;
import com.weibo.planet.feed.model.vlog.Comment;

public class MessageItem extends BaseType {

    /**
     * Numeric message kind; this class stores it but never checks or interprets its value.
     */
    private int type;
    //1 表示消息未读，0表示消息已读,
    private int unread;
    // 时间
    private String addtime;
    // 视频id
    private long media_id;
    //视频封面
    private String cover_url;
    //评论展示信息
    private Comment src_comment;
    //评论或点赞的发起者信息
    private UserInfo who;


    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }


    public long getMedia_id() {
        return media_id;
    }

    public void setMedia_id(long media_id) {
        this.media_id = media_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public UserInfo getWho() {
        return who;
    }

    public void setWho(UserInfo who) {
        this.who = who;
    }

    public Comment getSrc_comment() {
        return src_comment;
    }

    public void setSrc_comment(Comment src_comment) {
        this.src_comment = src_comment;
    }
}
