/*
 * Contract for sending HTTP requests. Synchronous calls return the raw response, a wrapped
 * IResponse or an object parsed into a given class. An asynchronous call delivers its result to a
 * Target and returns a handle for cancelling. RequestService needs init before any request.
 */
package com.weibo.planetvideo.framework.common.network;

import com.weibo.planetvideo.framework.common.network.impl.RequestCancelable;
import com.weibo.planetvideo.framework.common.network.target.Target;
import com.weibo.planetvideo.framework.exception.ParseException;

import okhttp3.Response;

import org.json.JSONException;

public interface IRequestService {
    void init();

    Response request(IRequestParam params);

    <T> T request(IRequestParam requestParam, Class<T> clazz);

    <T> RequestCancelable request(IRequestParam requestParam, Target<T> target);

    IResponse get(IRequestParam params);

    <T> T get(IRequestParam params, Class<T> clazz) throws ParseException, JSONException;

    IResponse post(IRequestParam params);

    <T> T post(IRequestParam params, Class<T> clazz) throws ParseException, JSONException;
}
