/*
 * Serializable holder for a comment being composed: the comment and media ids, a type code, the
 * text, a replied-to Comment, and a default hint string.
 */
package com.weibo.planetvideo.feed.model;

import com.weibo.planetvideo.feed.model.vlog.Comment;

import java.io.Serializable;

public class ComposerCommentData implements Serializable{
    public String hint = "说点什么…";
    public long cid;
    public int type;
    public String content;//评论内容
    public String media_id;//视频id
    public String replaceId;
    public Comment relpyCommentData;
}
