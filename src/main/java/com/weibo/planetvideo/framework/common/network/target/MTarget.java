/*
 * Parses a JSON reply shaped as an errno/errmsg/result envelope into the subclass's type argument
 * E. transResponse first rejects a non-successful HTTP response, then reads errno. A zero errno
 * deserializes "result": as raw text when E is String, otherwise through getResponse with getGson
 * or a default Gson. A nonzero errno up to 24000 is thrown as AuthException or APIException. Each
 * decoded model is passed to onResponseBackInBackground before it is returned, and any Throwable
 * leaves through sneakyThrow unchanged.
 */
package com.weibo.planetvideo.framework.common.network.target;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.base.ErrorMessage;
import com.weibo.planetvideo.framework.common.network.exception.APIException;
import com.weibo.planetvideo.framework.common.network.exception.AuthException;
import com.weibo.planetvideo.framework.common.network.exception.RequestException;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class MTarget<E> extends BaseTarget<E> {

    /**
     * Hook called inside transResponse with the decoded model, before it is returned; the default
     * does nothing.
     */
    public void onResponseBackInBackground(E response) {
    }

    @SuppressWarnings({"unchecked", "RedundantCast"})
    @Override
    public E transResponse(IResponse response) {
        try {
            if (!response.isSuccessful()) {
                // The message joins the HTTP code and message, for example "404 : Not Found".
                throw new RequestException(response.getCode(), response.getCode() + " : " + response.getMessage());
            }

            String content = response.getString();
            JsonObject json = JsonUtils.fromJson(content, JsonObject.class);
            if (json.has("errno")) {
                E json2Model = null;
                int statusCode = json.get("errno").getAsInt();
                String statusMsg = "";
                if (json.has("errmsg")) {
                    statusMsg = json.get("errmsg").getAsString();
                }
                if (statusCode == 0) {
                    // 成功
                    Type typeOfT = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

                    Gson gson = getGson();
                    if (gson == null) {
                        gson = new Gson();
                    }

                    // For E = String the result is not parsed: a JSON string "abc" yields abc
                    // without quotes, while an object or number yields its JSON text, such as
                    // {"id":1}.
                    if (typeOfT instanceof Class && (TextUtils.equals(((Class) typeOfT).getName(), String.class.getName()))) {
                        JsonElement result = json.get("result");
                        if (result.isJsonPrimitive()
                                && result.getAsJsonPrimitive().isString()) {
                            json2Model = (E) result.getAsJsonPrimitive().getAsString();
                            onResponseBackInBackground(json2Model);
                        } else {
                            json2Model = (E) result.toString();
                            onResponseBackInBackground(json2Model);
                        }
                    } else {
                        json2Model = getResponse(json, typeOfT, gson);
                        onResponseBackInBackground(json2Model);
                    }
                } else {
                    // 失败
                    if (statusCode <= 21000) {
                        throw new AuthException(statusCode, statusMsg);
                    } else if (statusCode <= 22000) {
                        APIException apiException = new APIException(statusCode, content);
                        ErrorMessage errorMessage = ErrorMessage.valueOf(statusCode, statusMsg);
                        apiException.setErrorMessage(errorMessage);
                        apiException.setCode(statusCode);
                        throw apiException;
                    } else if (statusCode <= 23000) {
                        APIException apiException = new APIException(statusCode, content);
                        ErrorMessage errorMessage = ErrorMessage.valueOf(statusCode, statusMsg);
                        apiException.setErrorMessage(errorMessage);
                        apiException.setCode(statusCode);
                        throw apiException;
                    } else if (statusCode <= 24000) {
                        APIException apiException = new APIException(statusCode, content);
                        ErrorMessage errorMessage = ErrorMessage.valueOf(statusCode, statusMsg);
                        apiException.setErrorMessage(errorMessage);
                        apiException.setCode(statusCode);
                        throw apiException;
                    }
                }
                return json2Model;
            }
            // A reply without errno is not an error here: it yields null without calling
            // onResponseBackInBackground.
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Default decodes only the result member into typeOfT; override to read another part of the
     * envelope.
     */
    protected E getResponse(JsonObject json, Type typeOfT, Gson gson) {
        return gson.fromJson(json.get("result"), typeOfT);
    }


    /**
     * Returning null makes transResponse fall back to a plain new Gson(); override to supply a
     * configured instance.
     */
    protected Gson getGson() {
        return null;
    }

    @Override
    public void onRequestSuccess(E response) {

    }

    @Override
    public void onFailure(Exception e) {

    }

    // 不声明受检异常而将其原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so any
        // Throwable, checked or not, propagates as is. The RuntimeException return type only lets
        // callers write throw.
        throw (T) t;
    }
}
