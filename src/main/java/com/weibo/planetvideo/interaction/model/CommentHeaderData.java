package com.weibo.planetvideo.interaction.model;

/**
 * Header row of a comment list: the count text, its type (0 shows the sort tabs) and the sort
 * chosen by the switch button.
 */
public class CommentHeaderData {
    private String commentCount;
    private int headerType;
    private int switchType;

    public CommentHeaderData(String commentCount, int headerType) {
        this.commentCount = commentCount;
        this.headerType = headerType;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public int getHeaderType() {
        return headerType;
    }

    public int getSortType() {
        return switchType;
    }

    public void setSwitchType(int switchType) {
        this.switchType = switchType;
    }
}
