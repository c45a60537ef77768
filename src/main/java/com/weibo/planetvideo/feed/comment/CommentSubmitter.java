/*
 * Single method through which each shown submitter sends ComposerCommentData to its endpoint.
 */
package com.weibo.planetvideo.feed.comment;

import com.weibo.planetvideo.feed.model.ComposerCommentData;

public interface CommentSubmitter {

    void submit(ComposerCommentData data);
}
