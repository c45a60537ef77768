/*
 * Turns an edit reply into EditRequestCommonResult and accepts two shapes: a bare primitive, or an
 * object with a success member. Both paths pass the primitive through isSuccess, and any other
 * shape leaves the default false.
 */
package com.weibo.planetvideo.editable.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class EditRequestCommonResultDataParser implements JsonDeserializer<EditRequestCommonResult> {
    @Override
    public EditRequestCommonResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        EditRequestCommonResult data = new EditRequestCommonResult();
        if (json.isJsonPrimitive()) {
            data.success = isSuccess(json.getAsJsonPrimitive());
        } else if (json.isJsonObject()) {
            // A missing success member, a non-primitive one, or a top-level array or JSON null all
            // leave success false.
            JsonElement success = json.getAsJsonObject().get("success");
            if (success != null && success.isJsonPrimitive()) {
                data.success = isSuccess(success.getAsJsonPrimitive());
            }
        }
        return data;
    }

    /**
     * Any primitive gives a result, and nothing here throws on strings.
     */
    protected boolean isSuccess(JsonPrimitive primitive) {
        boolean result = false;
        if (primitive.isBoolean()) {
            result = primitive.getAsBoolean();
        } else if (primitive.isNumber()) {
            // A number counts as success only when positive: 1 gives true, while 0 or -1 give
            // false. Strings and other non-boolean primitives stay false.
            result = primitive.getAsInt() > 0;
        }
        return result;
    }
}
