package com.weibo.planet.feed.model;

public class CommentLoginData {

    /**
     * Null until assigned; no default result is created.
     */
    public ComposerCommentResult replaceComment;
}
