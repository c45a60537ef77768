/*
 * Result of posting a comment, holding its id, a data type code and the comment data.
 */
package com.weibo.planet.feed.model;

public class ComposerCommentResult {
    public String commentId;
    public int dataType;
    public VideoCommentData comment;
}
