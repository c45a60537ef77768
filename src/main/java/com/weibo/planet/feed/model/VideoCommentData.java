/*
 * Serializable comment node that nests its child comments in a list of the same type, so one root
 * can carry a whole reply thread. Alongside the server fields it holds client fields. viewType
 * defaults to 2 and sendState starts at 0. composerCommentData links the comment to its composing
 * input.
 */
package com.weibo.planet.feed.model;

import com.weibo.planet.feed.model.vlog.WBUserInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoCommentData implements Serializable{

    public String comment_id;// 评论id
    public String vid;//所属视频id
    public String uid ;// 用户id
    public String content ;
    public String ctime;
    public String parent_id;// 父id
    public WBUserInfo user ; // 用户信息
    public ArrayList<VideoCommentData> comments ; // 子评论
    public int islike = 0;
    public long replys;
    public long stars;
    public int like_num ;
    public int viewType = 2;

    public int sendState = 0 ;
    public String replaceId;
    public ComposerCommentData composerCommentData;
}
