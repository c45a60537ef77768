/*
 * The base of list items, carrying only a type string; @JsonAdapter tells Gson to build instances
 * through MessageListItemDataParser.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.annotations.JsonAdapter;
import com.weibo.planetvideo.framework.base.BaseType;

/**
 * 消息列表的一项；type 决定具体的子类，见 MessageListItemDataParser
 */
@JsonAdapter(MessageListItemDataParser.class)
public class MessageListItem extends BaseType {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
