/*
 * Pairs a comment with its list position, both set once in the constructor and read through
 * getters.
 */
package com.weibo.planetvideo.interaction.event;

import com.weibo.planetvideo.feed.model.vlog.Comment;

public class CommentPositionEvent {
    private int position;
    private Comment comment;

    public CommentPositionEvent(int position, Comment comment) {
        this.position = position;
        this.comment = comment;

    }

    public int getPosition() {
        return position;
    }

    public Comment getComment() {
        return comment;
    }
}
