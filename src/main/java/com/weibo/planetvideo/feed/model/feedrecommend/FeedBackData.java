/*
 * One message of a conversation: a sender flag, the text and a time. decorateContent turns the
 * text into a styled builder through SpannableParser, using 14 dp converted to pixels and the
 * given URL structures.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.weibo.planetvideo.framework.base.BaseType;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.utils.spannableparse.OwnedSpannableBuilder;
import com.weibo.planetvideo.utils.spannableparse.SpannableParser;
import com.weibo.planetvideo.utils.spannableparse.hitstruct.models.UrlStruct;

import java.util.List;

/**
 * 意见反馈的一条对话：from 为 1 是客服（左侧），0 是自己（右侧）
 */
public class FeedBackData extends BaseType {
    private int from;
    private String content;
    private long time;
    /**
     * transient: decorateContent 解析 content 后填入
     */
    public transient OwnedSpannableBuilder decTextSapnned;

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Must run before decTextSapnned is read, and again after setContent, because the field is not
     * refreshed on its own; being transient, it is skipped when the object is serialized.
     */
    public void decorateContent(List<UrlStruct> pageDatas) {
        decTextSapnned = SpannableParser.parseSpannable(content, KeyboardUtils.dpToPx(14.0F), true, pageDatas);
    }
}
