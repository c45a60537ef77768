/*
 * Comment and root-comment lists with max_id and since_id strings. Both lists may be null because
 * they have no initialiser.
 */
package com.weibo.planet.feed.model;

import java.util.ArrayList;

public class VideoCommentsResult {
    public ArrayList<VideoCommentData> comments ;
    public ArrayList<VideoCommentData> root_comments ;
    public String max_id;
    public String since_id;
}
