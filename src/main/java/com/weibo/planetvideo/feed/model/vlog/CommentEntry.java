/*
 * Comment listing model extending BaseType: a comment list, root comments, a single root comment,
 * an optional Video_info, a total count, and cursor and max_id values.
 */
package com.weibo.planetvideo.feed.model.vlog;

import com.weibo.planetvideo.feed.model.feedrecommend.Video_info;

import java.util.ArrayList;

public class CommentEntry extends BaseType {
    /**
     * Primitive, so it reads 0 when unset, while max_id is a boxed Long that stays null.
     */
    private long next_cursor;
    private Long max_id;
    private ArrayList<Comment> root_comments;
    private int total_number;
    private ArrayList<Comment> comments;
    private Comment root_comment;
    private Video_info video_info;

    public Video_info getVideo_info() {
        return video_info;
    }

    public void setVideo_info(Video_info video_info) {
        this.video_info = video_info;
    }

    /**
     * Accessor names do not always match field names, e.g. getNextCursor reads next_cursor and
     * setRootComment writes root_comment.
     */
    public long getNextCursor() {
        return next_cursor;
    }

    public void setNext_cursor(long next_cursor) {
        this.next_cursor = next_cursor;
    }

    public Long getMax_id() {
        return max_id;
    }

    public void setMax_id(Long max_id) {
        this.max_id = max_id;
    }

    public ArrayList<Comment> getRootComments() {
        return root_comments;
    }

    public void setRoot_comments(ArrayList<Comment> root_comments) {
        this.root_comments = root_comments;
    }

    public int getTotalNumber() {
        return total_number;
    }

    public void setTotal_number(int total_number) {
        this.total_number = total_number;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public Comment getRootComment(){
        return root_comment;
    }

    public void setRootComment(Comment comment){
        this.root_comment = comment;
    }
}
