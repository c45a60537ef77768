/*
 * Gson adapter for SpannableText that handles only the text key. deserialize copies the text and
 * then builds the styled spannableContent from it, and serialize writes text back as a one-key
 * object. A value read through this adapter therefore arrives with its spannable already built.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.utils.spannableparse.SpannableParser;

import java.lang.reflect.Type;

public class SpannableTextDataParser implements JsonDeserializer<SpannableText>, JsonSerializer<SpannableText> {

    private static final String KEY_TEXT = "text";

    @Override
    public SpannableText deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        SpannableText spannableText = new SpannableText();

        // Non-object input, for example a bare string, yields an empty SpannableText with null
        // text and no spannable.
        if (json.isJsonObject()) {
            JsonElement text = json.getAsJsonObject().get(KEY_TEXT);
            if (text != null && text.isJsonPrimitive()) {
                spannableText.text = text.getAsString();
            }
            // Runs whenever the input is an object, so a missing or non-primitive text passes null
            // to parseSpannable, and 12dp is converted to pixels before the call.
            spannableText.spannableContent = SpannableParser.parseSpannable(spannableText.text, KeyboardUtils.dpToPx(12.0F), true, null);
        }
        return spannableText;
    }

    @Override
    public JsonElement serialize(SpannableText src, Type typeOfSrc, JsonSerializationContext context) {
        // The text key is written only when there is text, so "hi" becomes {"text":"hi"} while
        // null or empty text returns null, which Gson treats as JSON null.
        if (!TextUtils.isEmpty(src.text)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.add(KEY_TEXT, new JsonPrimitive(src.text));
            return jsonObject;
        }
        return null;
    }
}
