/*
 * Serializable result of posting a comment: the created comment, a data-type code and its id.
 */
package com.weibo.planetvideo.feed.model;

import java.io.Serializable;

public class ComposerCommentResult implements Serializable {
    public VideoCommentData comment;
    public int dataType;
    public String commentId;
}
