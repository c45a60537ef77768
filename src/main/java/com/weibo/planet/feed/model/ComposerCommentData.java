/*
 * Serializable input for composing a comment: target ids, a type, the text, a reply target, and
 * hint text with a default prompt.
 */
package com.weibo.planet.feed.model;

import com.weibo.planet.feed.model.vlog.Comment;

import java.io.Serializable;

public class ComposerCommentData implements Serializable{

    public long cid;
    public int type ;
    public String media_id;
    public String replaceId;
    public String content;
    public String hint  = "说点什么…";

    public Comment relpyCommentData;
}
