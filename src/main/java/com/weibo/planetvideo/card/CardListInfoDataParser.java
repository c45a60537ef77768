/*
 * Gson adapter for CardListInfo. Reading takes header_type, uses it to pick the type for
 * header_data, and reads since_id as a string. Writing always emits header_type and emits the
 * other two keys only when they are non-null.
 */
package com.weibo.planetvideo.card;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CardListInfoDataParser implements JsonDeserializer<CardListInfo>, JsonSerializer<CardListInfo> {
    private static final String HEADER_TYPE = "header_type";
    private static final String HEADER_DATA = "header_data";
    private static final String SINCE_ID = "since_id";

    @Override
    public CardListInfo deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        // Any input that is not a JSON object yields null rather than an empty object.
        CardListInfo cardListInfo = null;
        if (jsonElement.isJsonObject()) {
            cardListInfo = new CardListInfo();
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonElement headerType = jsonObject.get(HEADER_TYPE);
            JsonElement headerData = jsonObject.get(HEADER_DATA);
            // header_data is read only when header_type is present as a primitive. Otherwise
            // headerType stays 0 and headerData stays null.
            if (headerType != null && headerType.isJsonPrimitive()) {
                cardListInfo.headerType = headerType.getAsInt();

                try {
                    // Only header type 1 is mapped, to SearchVideoFilter. Any other type leaves
                    // headerData null.
                    switch (cardListInfo.headerType) {
                        case 1:
                            cardListInfo.headerData = context.deserialize(headerData, SearchVideoFilter.class);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            JsonElement sinceId = jsonObject.get(SINCE_ID);
            if (sinceId != null && sinceId.isJsonPrimitive()) {
                // A numeric since_id is kept as text, e.g. 123 becomes "123".
                cardListInfo.sinceId = sinceId.getAsString();
            }
        }

        return cardListInfo;
    }

    @Override
    public JsonElement serialize(CardListInfo cardListInfo, Type type, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // header_type is always written, so a missing value reads back as 0 and is written out as
        // 0.
        jsonObject.addProperty(HEADER_TYPE, cardListInfo.headerType);
        if (cardListInfo.headerData != null) {
            // The context serialises headerData by its runtime class, so a SearchVideoFilter
            // written here is read back when header_type is 1.
            jsonObject.add(HEADER_DATA, context.serialize(cardListInfo.headerData));
        }
        if (cardListInfo.sinceId != null) {
            jsonObject.addProperty(SINCE_ID, cardListInfo.sinceId);
        }
        return jsonObject;
    }
}
