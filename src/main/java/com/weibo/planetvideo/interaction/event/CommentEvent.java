/*
 * Pairs a comment with its list position; only the comment has a getter, so a receiver cannot read
 * the position.
 */
package com.weibo.planetvideo.interaction.event;

import com.weibo.planetvideo.feed.model.vlog.Comment;

public class CommentEvent {
    private int position;
    private Comment comment;

    public CommentEvent(int position, Comment comment) {
        this.position = position;
        this.comment = comment;

    }

    public Comment getComment() {
        return comment;
    }
}
