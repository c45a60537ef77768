/*
 * Gson adapter that turns a comment JSON object into either a RootComment or a SubComment, then
 * gives it the uid and calls parseContent with the type. Each constructor sets at most one of uid
 * and type, so the other stays 0. Serialization picks the concrete class from the comment's
 * isSubComment field.
 */
package com.weibo.planetvideo.feed.model.vlog;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.lang.reflect.Type;

/**
 * gson parser for comment data
 */
public class CommentDataParser implements JsonDeserializer<Comment>, JsonSerializer<Comment> {

    public CommentDataParser() {
        LogUtils.debug("CommentDataParser", "no uid");
    }

    private long uid;
    private int type;
    public CommentDataParser(long uid) {
        this.uid = uid;
        LogUtils.debug("CommentDataParser", "uid " + uid);
    }

    public CommentDataParser(int type) {
        this.type = type;
        LogUtils.debug("CommentDataParser", "type " + type);
    }

    @Override
    public Comment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Comment comment = null;
        if (json.isJsonObject()) {
            JsonObject obj = json.getAsJsonObject();
            JsonElement root_id_str = obj.get("root_id_str");
            JsonElement id_str = obj.get("id_str");

            // If either id field is missing, the object is read as a root comment.
            if (root_id_str == null || id_str == null) {
                // root comment don't have 'root_id_str' field.
                comment = context.deserialize(json, RootComment.class);
            } else {
                // If either field is an object or an array, comment stays null and deserialize
                // returns null.
                if (root_id_str.isJsonPrimitive() && id_str.isJsonPrimitive()) {
                    String root_id_str_string = root_id_str.getAsString();
                    String cid = id_str.getAsString();
                    // For example, root_id_str "100" with id_str "100" gives a RootComment, while
                    // "100" with "205" gives a SubComment.
                    boolean rootComment = TextUtils.equals(root_id_str_string, cid);
                    // root comment have 'root_id_str' field but is same as 'id_str' field
                    comment = rootComment ? context.deserialize(json, RootComment.class) : context.deserialize(json, SubComment.class);
                }
            }
            // The guard covers both the non-primitive case and a null result from
            // context.deserialize.
            if (comment != null) {
                comment.setBozhuUserId(uid);
                comment.parseContent(type);
            }
        }
        return comment;
    }

    @Override
    public JsonElement serialize(Comment src, Type typeOfSrc, JsonSerializationContext context) {
        return src.isSubComment ? context.serialize(src, SubComment.class) : context.serialize(src, RootComment.class);
    }
}
