/*
 * Custom Gson adapter for MessageItem that dispatches on the JSON "type" field. Deserialization
 * reads that number and hands the whole element back to the context as FollowingMessage for 5 or
 * VideoMessage otherwise. Serialization applies the same rule using getType on the object.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import androidx.annotation.Keep;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.weibo.planetvideo.message.data.FollowingMessage;
import com.weibo.planetvideo.message.data.VideoMessage;

import java.lang.reflect.Type;

@Keep
class MessageItemDataParser implements JsonDeserializer<MessageItem>, JsonSerializer<MessageItem> {
    @Override
    public MessageItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Gson's getAsJsonObject throws if the element is not a JSON object.
        JsonObject jsonTree = json.getAsJsonObject();
        JsonElement jsonType = jsonTree.get("type");

        // An object with no "type" key yields null rather than a message.
        if (jsonType != null) {
            switch (jsonType.getAsInt()) {
                case 5:
                    return context.deserialize(json, FollowingMessage.class);
                default:
                    return context.deserialize(json, VideoMessage.class);
            }
        }
        return null;
    }

    @Override
    public JsonElement serialize(MessageItem src, Type typeOfSrc, JsonSerializationContext context) {
        // Uses the same 5-versus-other rule as deserialize, so a written item reads back as the
        // same class.
        return context.serialize(src,
                src.getType() == 5 ? FollowingMessage.class : VideoMessage.class);
    }
}
