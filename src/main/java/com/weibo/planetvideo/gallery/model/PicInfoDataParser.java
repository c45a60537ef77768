/*
 * Gson adapter for PicInfo, attached through its @JsonAdapter annotation. Reading needs an object
 * whose "url" is a primitive. It then copies width, height and type when each is present as a
 * primitive, stores them as strings, and calls calculateSize so the integer sizes are ready. Any
 * other input yields null. Writing mirrors this: an empty URL serializes to null, otherwise only
 * non-empty fields are emitted. cut_type is neither read nor written here.
 */
package com.weibo.planetvideo.gallery.model;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PicInfoDataParser implements JsonDeserializer<PicInfo>, JsonSerializer<PicInfo> {

    private static final String KEY_URL = "url";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_TYPE = "type";

    @Override
    public PicInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        PicInfo ret = null;

        // A non-object element, such as a bare string, array or JSON null, returns null instead of
        // a PicInfo.
        if (json.isJsonObject()) {
            JsonObject picInfoObject = json.getAsJsonObject();
            JsonElement urlString = picInfoObject.get(KEY_URL);
            if (urlString.isJsonPrimitive()) {
                ret = new PicInfo();
                ret.url = urlString.getAsString();
                JsonElement widthString = picInfoObject.get(KEY_WIDTH);
                // Numeric values are accepted too: a width of 480 in the JSON is stored as the
                // string "480".
                if (null != widthString && widthString.isJsonPrimitive()) {
                    ret.width = widthString.getAsString();
                }
                JsonElement heightString = picInfoObject.get(KEY_HEIGHT);
                if (null != heightString && heightString.isJsonPrimitive()) {
                    ret.height = heightString.getAsString();
                }
                JsonElement typeString = picInfoObject.get(KEY_TYPE);
                if (null != typeString) {
                    if (typeString.isJsonPrimitive()) {
                        ret.type = typeString.getAsString();
                    }
                }
                // Sizes are derived here, so callers get usable widthSize and heightSize without
                // another step.
                ret.calculateSize();
            }

        }

        return ret;
    }

    @Override
    public JsonElement serialize(PicInfo src, Type typeOfSrc, JsonSerializationContext context) {
        if (!TextUtils.isEmpty(src.url)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.add(KEY_URL, new JsonPrimitive(src.url));
            // Empty strings are left out rather than written as "", so after a round trip such a
            // field reads back as null.
            if (!TextUtils.isEmpty(src.width)) {
                jsonObject.add(KEY_WIDTH, new JsonPrimitive(src.width));
            }
            if (!TextUtils.isEmpty(src.height)) {
                jsonObject.add(KEY_HEIGHT, new JsonPrimitive(src.height));
            }
            if (!TextUtils.isEmpty(src.type)) {
                jsonObject.add(KEY_TYPE, new JsonPrimitive(src.type));
            }
            return jsonObject;
        }
        return null;
    }
}
