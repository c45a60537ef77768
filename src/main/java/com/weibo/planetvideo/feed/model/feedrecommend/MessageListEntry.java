package com.weibo.planetvideo.feed.model.feedrecommend;

import com.weibo.planetvideo.framework.base.BaseType;

import java.util.ArrayList;
import java.util.Collections;

public class MessageListEntry extends BaseType{

    private long uid;
    /**
     * An int cursor, while other entries use a long next_cursor.
     */
    private int cursor;
    private ArrayList<MessageListItem> data;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    /**
     * Exposes the data field; null if the response carried no data. Items that
     * MessageListItemDataParser could not type are parsed as null and are left out.
     */
    public ArrayList<MessageListItem> getMessages(){
        if (data != null) {
            data.removeAll(Collections.singleton(null));
        }
        return data;
    }

    public void setMessages(ArrayList<MessageListItem> messages) {
        this.data = messages;
    }
}
