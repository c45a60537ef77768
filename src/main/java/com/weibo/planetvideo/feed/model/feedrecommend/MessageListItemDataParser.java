/*
 * Gson adapter that picks the concrete message item class from each item's type string, in both
 * directions. deserialize reads the type field and hands the whole element to the context with the
 * matched class, and serialize looks up the class from getType() the same way. Both go through
 * getMessageListItem, so a new message kind needs only one new case there to be read and written.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.weibo.planetvideo.message.data.AttitudeItem;
import com.weibo.planetvideo.message.data.CommentItem;
import com.weibo.planetvideo.message.data.MessageItem;
import com.weibo.planetvideo.message.data.RecommendUserItem;

import java.lang.reflect.Type;

public class MessageListItemDataParser implements JsonDeserializer<MessageListItem>, JsonSerializer<MessageListItem> {

    @Override
    public MessageListItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object, for
        // example a bare string inside the array.
        JsonElement typeElement = json.getAsJsonObject().get("type");
        if (typeElement != null && typeElement.isJsonPrimitive()) {
            Type cls = getMessageListItem(typeElement.getAsString());
            // Object.class marks an unknown type, so "message_comment" is parsed as a CommentItem
            // while any unlisted string falls through to null.
            if (cls != Object.class) {
                return context.deserialize(json, cls);
            }
        }
        // An item without a primitive or known type becomes null, so a parsed list can hold null entries.
        return null;
    }

    /**
     * Maps the four known type strings to their item classes, and any other string to Object.class
     * as the no-match value.
     */
    private Type getMessageListItem(String type) {
        Type cls;
        switch (type) {
            case "message_attitude":
                cls = AttitudeItem.class;
                break;
            case "message_open_video_number":
                cls = RecommendUserItem.class;
                break;
            case "message_comment":
                cls = CommentItem.class;
                break;
            case "message_content":
                cls = MessageItem.class;
                break;
            default:
                cls = Object.class;
                break;
        }
        return cls;
    }

    @Override
    public JsonElement serialize(MessageListItem src, Type typeOfSrc, JsonSerializationContext context) {
        // Uses the same table as deserialize, so an item is written with the class it was read as,
        // and getType() must not return null because a switch on a null String throws
        // NullPointerException.
        return context.serialize(src, getMessageListItem(src.getType()));
    }
}
