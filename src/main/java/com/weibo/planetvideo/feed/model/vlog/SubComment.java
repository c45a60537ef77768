/*
 * Comment variant that always reports itself as a reply under a root comment.
 */
package com.weibo.planetvideo.feed.model.vlog;

public class SubComment extends Comment {
    @Override
    public boolean isSubComment() {
        return true;
    }
}
