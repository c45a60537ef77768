/*
 * Adapts the framework's card data converter interface to CardItemConversion, passing both convert
 * overloads through unchanged. One overload takes a string style and two JSON elements, the other
 * an int style. getInstance hands out one shared instance.
 */
package com.weibo.planetvideo.card;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.weibo.planetvideo.feed.model.star.CardItemConversion;
import com.weibo.planetvideo.framework.model.CardDataConverter;

import java.io.Serializable;

public class CardItemConversionImpl implements CardDataConverter, Serializable {

    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * lazily and the JVM's class initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static CardItemConversionImpl INSTANCE = new CardItemConversionImpl();
    }

    private CardItemConversionImpl() {
    }

    public static CardItemConversionImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Object convert(JsonDeserializationContext context, String cardStyle, JsonElement data, JsonElement jsonElement) {
        return CardItemConversion.convert(context, cardStyle, data, jsonElement);
    }

    @Override
    public Object convert(JsonDeserializationContext context, int cardStyle, JsonElement data) {
        return CardItemConversion.convert(context, cardStyle, data);
    }
}
