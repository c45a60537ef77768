/*
 * Event object that carries one Comment to bus subscribers, set once at construction.
 */
package com.weibo.planetvideo.video.event;

import com.weibo.planetvideo.feed.model.vlog.Comment;

public class CommentEvent {

    private Comment comment;

    public CommentEvent (Comment comment){
        this.comment = comment;
    }

    public Comment getComment() {
        return comment;
    }

}
