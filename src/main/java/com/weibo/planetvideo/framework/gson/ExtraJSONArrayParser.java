/*
 * Connects Gson and org.json for ExtraJSONArray by passing JSON text between the two models.
 * Reading renders the Gson tree as text and parses it with the org.json constructor. Writing
 * parses the array's toString output back into a Gson tree. Reading never throws outward, while
 * writing rethrows every failure as JsonParseException.
 */
package com.weibo.planetvideo.framework.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.lang.reflect.Type;

public class ExtraJSONArrayParser implements JsonDeserializer<ExtraJSONArray>,
        JsonSerializer<ExtraJSONArray> {

    @Override
    public ExtraJSONArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        ExtraJSONArray array = null;

        JsonArray jsonArray = null;
        try {
            // Gson throws IllegalStateException when the element is not an array, for example an
            // object or a primitive; the error is logged and jsonArray stays null.
            jsonArray = json.getAsJsonArray();
        } catch (IllegalStateException e) {
            LogUtils.logException(e);
        }

        if (jsonArray != null) {
            String arrayString = jsonArray.toString();
            try {
                array = new ExtraJSONArray(arrayString);
            } catch (Throwable tr) {
                LogUtils.logException(tr);
            }
        }

        // Any failure above leaves array null, so a malformed or non-array value becomes an empty
        // array rather than null.
        if (array == null) {
            array = new ExtraJSONArray();
        }

        return array;
    }


    @Override
    public JsonElement serialize(ExtraJSONArray srcParam, Type typeOfSrc, JsonSerializationContext context) {
        if (srcParam == null) {
            throw new JsonParseException("Invalid ExtraJSONObject");
        }
        JsonParser parser = new JsonParser();
        try {
            JsonElement element = parser.parse(srcParam.toString());
            return element.getAsJsonArray();
        } catch (Throwable tr) {
            throw new JsonParseException(tr);
        }
    }
}
