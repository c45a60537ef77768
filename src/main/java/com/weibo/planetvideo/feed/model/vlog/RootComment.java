/*
 * Comment variant that always reports itself as a top-level comment.
 */
package com.weibo.planetvideo.feed.model.vlog;

public class RootComment extends Comment {
    @Override
    public boolean isSubComment() {
        return false;
    }
}
