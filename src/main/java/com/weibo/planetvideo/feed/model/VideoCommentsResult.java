/*
 * One page of comments with since_id and max_id cursors, holding both a comments list and a
 * root_comments list.
 */
package com.weibo.planetvideo.feed.model;

import java.util.ArrayList;

public class VideoCommentsResult {
    public String since_id;
    public String max_id;
    public ArrayList<VideoCommentData> comments;
    public ArrayList<VideoCommentData> root_comments;
}
