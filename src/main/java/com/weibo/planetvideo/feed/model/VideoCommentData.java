/*
 * Serializable comment record whose fields are named after JSON keys, plus client-side state such
 * as viewType, sendState, the composer data used to send the comment, and a replaceId.
 */
package com.weibo.planetvideo.feed.model;

import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoCommentData implements Serializable {
    public String uid;
    public String comment_id;
    public String vid;
    public String content;
    public String ctime;
    public String parent_id;
    public UserInfo user;

    public int islike = 0;
    public int like_num;

    public int viewType = 2;

    public long replys;
    public long stars;

    public int sendState = 0;

    /**
     * The type is recursive: each child is another VideoCommentData, so replies can nest to any
     * depth.
     */
    public ArrayList<VideoCommentData> comments;
    public ComposerCommentData composerCommentData;
    public String replaceId;
}
