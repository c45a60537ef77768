/*
 * Parses an IResponse into the given Type; unlike IResponseHandler it declares only JSONException.
 */
package com.weibo.planetvideo.framework.common.network;

import java.lang.reflect.Type;

import org.json.JSONException;

public interface IResultParser<T> {
    T parse(IResponse response, Type type) throws JSONException;
}
