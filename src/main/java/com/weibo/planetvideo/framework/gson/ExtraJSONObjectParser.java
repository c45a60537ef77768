/*
 * Connects Gson and org.json for ExtraJSONObject by passing JSON text between the two models.
 * Reading renders the Gson tree as text and parses it with the org.json constructor, and writing
 * parses toString output back into a Gson tree. Reading never throws, and writing wraps every
 * failure in JsonParseException.
 */
package com.weibo.planetvideo.framework.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.lang.reflect.Type;

public class ExtraJSONObjectParser implements JsonDeserializer<ExtraJSONObject>,
        JsonSerializer<ExtraJSONObject> {

    @Override
    public ExtraJSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        ExtraJSONObject object = null;

        JsonObject jsonObject = null;
        try {
            // Throws IllegalStateException for arrays and primitives, for example [1,2]; that is
            // logged and the value falls through to an empty object.
            jsonObject = json.getAsJsonObject();
        } catch (IllegalStateException e) {
            LogUtils.logException(e);
        }

        if (jsonObject != null) {
            String objectString = jsonObject.toString();
            try {
                object = new ExtraJSONObject(objectString);
            } catch (Throwable tr) {
                LogUtils.logException(tr);
            }
        }

        if (object == null) {
            object = new ExtraJSONObject();
        }

        return object;
    }


    @Override
    public JsonElement serialize(ExtraJSONObject srcParam, Type typeOfSrc, JsonSerializationContext context) {
        // A null source is refused rather than written as JSON null.
        if (srcParam == null) {
            throw new JsonParseException("Invalid ExtraJSONObject");
        }
        JsonParser parser = new JsonParser();
        try {
            JsonElement element = parser.parse(srcParam.toString());
            return element.getAsJsonObject();
        } catch (Throwable tr) {
            throw new JsonParseException(tr);
        }
    }
}
