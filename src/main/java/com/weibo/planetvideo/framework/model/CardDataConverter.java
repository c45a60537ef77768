/*
 * Declares two ways to turn a card's JSON into its data object: by string card id, or by numeric
 * card type.
 */
package com.weibo.planetvideo.framework.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

public interface CardDataConverter {

    Object convert(JsonDeserializationContext context, String cardId, JsonElement cardJson, JsonElement dataJson);

    Object convert(JsonDeserializationContext context, int cardType, JsonElement cardJson);
}
