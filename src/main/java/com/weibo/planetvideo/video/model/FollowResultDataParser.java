/*
 * Gson adapter that builds FollowResultData from either a bare primitive or an object with success
 * and data keys. A boolean success is used as it is, and a number counts as success only when it
 * is positive. Serialization always writes an object holding both fields.
 */
package com.weibo.planetvideo.video.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class FollowResultDataParser implements
        JsonDeserializer<FollowResultData>, JsonSerializer<FollowResultData>, Serializable {


    @Override
    public FollowResultData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        FollowResultData somethingModel = new FollowResultData();

        // A bare primitive such as true or 1 sets success and leaves data null.
        if (json.isJsonPrimitive()) {
            somethingModel.success = isSuccess(json.getAsJsonPrimitive());
        } else if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement success = jsonObject.get("success");
            // A missing or non-primitive success value gives false.
            somethingModel.success = success != null && success.isJsonPrimitive() && isSuccess(success.getAsJsonPrimitive());

            JsonElement obj = jsonObject.get("data");
            if (obj != null && obj.isJsonArray()) {
                // The anonymous TypeToken keeps the generic List<UserInfo> type, so each array
                // element is read as a UserInfo.
                somethingModel.data = context.deserialize(obj, new TypeToken<List<UserInfo>>() {
                }.getType());
            }
        }

        return somethingModel;
    }

    /**
     * Examples: true gives true, 1 gives true, 0 or -3 give false, and the string "1" gives false
     * because it is neither a boolean nor a number.
     */
    protected boolean isSuccess(JsonPrimitive jsonPrimitive) {
        boolean success = false;
        if (jsonPrimitive.isBoolean()) {
            success = jsonPrimitive.getAsBoolean();
        } else if (jsonPrimitive.isNumber()) {
            success = jsonPrimitive.getAsInt() > 0;
        }
        return success;
    }

    /**
     * Writes the object form even if the value was read from a bare primitive; a null list goes
     * out as JSON null under data.
     */
    @Override
    public JsonElement serialize(FollowResultData src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("success", src.success);
        jsonObject.add("data", context.serialize(src.data));
        return jsonObject;
    }
}
