/*
 * Models one comment: its author, like state, the comment it replies to and nested replies, while
 * the JSON adapter picks the concrete subclass. The transient fields hold state worked out on the
 * client, chiefly by parseContent. parseContent must run after parsing, before the spanned text is
 * read. It recurses into nested replies, so one call prepares a whole thread.
 */
package com.weibo.planetvideo.feed.model.vlog;

import com.google.gson.annotations.JsonAdapter;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.utils.spannableparse.OwnedSpannableBuilder;
import com.weibo.planetvideo.utils.spannableparse.SpannableParser;
import com.weibo.planetvideo.utils.spannableparse.hitstruct.models.UrlStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条评论；CommentDataParser 按 id_str/root_id_str 选出 RootComment 或 SubComment
 */
@JsonAdapter(CommentDataParser.class)
public abstract class Comment extends BaseType {
    public long id;
    public long rootid;
    public String text;
    public String created_at;
    public UserInfo user;
    public boolean liked;
    public int like_counts;
    public Comment reply_comment;
    public ArrayList<Comment> comments;
    public String more_info;
    public List<UrlStruct> url_structs;

    /**
     * Client-side state; parseContent fills isSubComment, type and the two spanned texts.
     */
    public transient long bozhuUserId;
    public transient boolean isSubComment;
    public transient int type;
    public transient OwnedSpannableBuilder decTextSapnned;
    public transient OwnedSpannableBuilder moreDecSpanned;

    /**
     * Subclasses answer this. parseContent copies the answer into the isSubComment field, which
     * setSubComment can overwrite later.
     */
    public abstract boolean isSubComment();

    /**
     * 解析后调用：把正文和"更多回复"转成可点击的文字
     */
    public void parseContent(int type) {
        this.type = type;
        isSubComment = isSubComment();
        // The text is laid out at 14dp converted to pixels, and url_structs is handed to the
        // parser along with the text.
        decTextSapnned = SpannableParser.parseSpannable(text, KeyboardUtils.dpToPx(14.0F), true, url_structs);
        // more_info is optional. When it is null, moreDecSpanned keeps its current value, which is
        // null on a fresh object.
        if (more_info != null) {
            moreDecSpanned = SpannableParser.parseSpannable(more_info, KeyboardUtils.dpToPx(14.0F), true, null);
        }
        if (comments != null) {
            for (Comment reply : comments) {
                // A reply is parsed only while its decTextSapnned is still null, so replies
                // prepared earlier are skipped. Null entries in the list are skipped too.
                if (reply != null && reply.decTextSapnned == null) {
                    // Replies take the parent's type, and the recursion reaches replies at any
                    // depth.
                    reply.parseContent(type);
                }
            }
        }
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public UserInfo getUser() {
        return user;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLike_counts() {
        return like_counts;
    }

    public void setLike_counts(int like_counts) {
        this.like_counts = like_counts;
    }

    public Comment getReply_comment() {
        return reply_comment;
    }

    public List<UrlStruct> getUrl_structs() {
        return url_structs;
    }

    public void setSubComment(boolean subComment) {
        isSubComment = subComment;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public long getBozhuUserId() {
        return bozhuUserId;
    }

    public void setBozhuUserId(long bozhuUserId) {
        this.bozhuUserId = bozhuUserId;
    }
}
