/*
 * Message list entry that also carries badge-dot state through HasDotId and DotState. Its scheme,
 * text, dot id and list of CommentType entries are plain fields with accessors. The dot-state
 * fields and commentType are transient, so Java serialization and Gson's default settings skip
 * them, and they keep only values set at runtime. In the shown code, commentType is not derived
 * from the comment_type list.
 */
package com.weibo.planetvideo.message.data;

import com.weibo.planetvideo.feed.model.feedrecommend.MessageListItem;
import com.weibo.planetvideo.framework.base.BaseType;
import com.weibo.planetvideo.framework.dot.interfaces.DotState;
import com.weibo.planetvideo.framework.dot.interfaces.HasDotId;

import java.util.List;

public class CommentItem extends MessageListItem implements HasDotId, DotState{
    private String dotId;
    private String text;
    private List<CommentType> comment_type;
    /**
     * Transient, so after parsing this is 0 until setValid is called.
     */
    private transient int valid;
    private transient int dotType;
    private transient String dotValue;
    private String scheme;
    private transient int commentType;

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public String getDotId() {
        return dotId;
    }

    public void setDotId(String dotId) {
        this.dotId = dotId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getValid() {
        return valid;
    }

    @Override
    public void setValid(int valid) {
        this.valid = valid;
    }

    @Override
    public int getDotType() {
        return dotType;
    }

    @Override
    public void setDotType(int dotType) {
        this.dotType = dotType;
    }

    @Override
    public String getDotValue() {
        return dotValue;
    }

    @Override
    public void setDotValue(String dotValue) {
        this.dotValue = dotValue;
    }

    public List<CommentType> getComment_type() {
        return comment_type;
    }

    public void setComment_type(List<CommentType> comment_type) {
        this.comment_type = comment_type;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    /**
     * A text and integer type pair, deserialized from the comment_type list.
     */
    public static class CommentType extends BaseType {
        public String text;
        public int type;
    }
}
