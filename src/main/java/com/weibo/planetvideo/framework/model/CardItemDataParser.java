/*
 * Converts between a card's JSON object and CardItem for Gson. Deserialization reads type,
 * card_type and data, then hands the raw JSON to the CardItemConversionImpl singleton. It uses the
 * string-keyed overload when card_type is absent or not positive, and the int overload otherwise.
 * Serialization writes back only type and the data object run through JsonUtils.
 */
package com.weibo.planetvideo.framework.model;

import com.weibo.planetvideo.card.CardItemConversionImpl;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.lang.reflect.Type;

public class CardItemDataParser implements JsonDeserializer<CardItem>, JsonSerializer<CardItem> {

    private final static String KEY_TYPE = "type";
    private final static String KEY_CARD_TYPE = "card_type";
    private final static String KEY_DATA = "data";

    @Override
    public CardItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject cardItemJson = json.getAsJsonObject();
            JsonElement typeJsonElement = cardItemJson.get(KEY_TYPE);
            JsonElement cardTypeJsonElement = cardItemJson.get(KEY_CARD_TYPE);
            JsonElement dataJsonElement = cardItemJson.get(KEY_DATA);
            if (typeJsonElement != null && typeJsonElement.isJsonPrimitive()) {
                String type = typeJsonElement.getAsString();
                // -1 marks a missing card_type, so a card with no card_type key takes the
                // string-type route below.
                int cardType = -1;
                if (cardTypeJsonElement != null) {
                    cardType = cardTypeJsonElement.getAsInt();
                }
                CardItem cardItem = new CardItem();
                cardItem.type = type;
                cardItem.cardType = cardType;
                try {
                    // Example: card_type 0 or -1 goes to convert(context, type, json, data), while
                    // card_type 3 goes to convert(context, 3, json), which receives the whole card
                    // object instead of the data element.
                    if (cardItem.cardType <= 0) {
                        cardItem.data = CardItemConversionImpl.getInstance().convert(context, type, json, dataJsonElement);
                    } else {
                        cardItem.data = CardItemConversionImpl.getInstance().convert(context, cardType, json);
                    }
                    return cardItem;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Null is returned for a non-object, a missing or non-primitive type, or an exception from
        // either convert call, which is only printed.
        return null;
    }

    @Override
    public JsonElement serialize(CardItem src, Type typeOfSrc, JsonSerializationContext context) {
        // data is turned into a JSON string by JsonUtils and parsed back into a tree so it can be
        // added as an element.
        JsonElement jsonElement = new JsonParser().parse(JsonUtils.toJson(src.data));
        JsonObject result = new JsonObject();
        result.addProperty(KEY_TYPE, src.type);
        result.add(KEY_DATA, jsonElement);
        return result;
    }
}
