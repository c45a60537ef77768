/*
 * Wraps one ComposerCommentResult in replaceComment. That type comes from the planetvideo package,
 * not the class of the same name in this package.
 */
package com.weibo.planet.feed.model;

import com.weibo.planetvideo.feed.model.ComposerCommentResult;

public class CommentLoginData {

    public ComposerCommentResult replaceComment;
}
