/*
 * Contract for a request task: transResponse turns an IResponse into the result type R, and the
 * other callbacks report lifecycle stages, success with or without a list of header values,
 * failure, and completion.
 */
package com.weibo.planetvideo.framework.common.network.target;

import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.exception.RequestException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 任务描述类，支持Model/String/File等多种类型，并提供各类型相应的解析策略，子类可通过实现
 * {@link #onStart()}, {@link #onRequestSuccess(Object)}, {@link #onFailure(Exception)}, {@link #onFinish()}
 * 等方法获取任务在不同阶段的相应结果
 */
public interface Target<R> {

    /* 子类可自行根据情况实现针对Model的解析、处理等操作 */
    R transResponse(IResponse response) throws RequestException, IOException, JSONException;

    void onStartBg();

    void onStart();

    void onRequestSuccess(R response);

    void onRequestSuccessBg(R response);

    void onRequestSuccessWithIntercept(R response, ArrayList<Object> headerValue);

    void onFailure(Exception e);

    void onFinish();

    void onRequestDone();

}
