/*
 * Turns an IResponse into a value of the given Type, failing with ParseException or JSONException.
 */
package com.weibo.planetvideo.framework.common.network;

import com.weibo.planetvideo.framework.exception.ParseException;

import java.lang.reflect.Type;

import org.json.JSONException;

public interface IResponseHandler<T> {
    T parse(IResponse response, Type type) throws ParseException, JSONException;
}
