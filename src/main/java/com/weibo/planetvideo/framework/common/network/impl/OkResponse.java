/*
 * Holds the outcome of one request: the failure, the interceptor results, typed result data, start
 * and end times, the request parameters and the IResponse. Getters that reach into the IResponse
 * return null or an empty string when no response is set, so they can be read after a request
 * produced none.
 */
package com.weibo.planetvideo.framework.common.network.impl;

import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IResponse;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

public class OkResponse<T> {
    private Exception e;
    private ArrayList<Object> interceptResult;
    private T resultData;
    /**
     * Both times are stored exactly as given, and no unit or clock is fixed here.
     */
    private long requestStartTime;
    private long requestEndTime;


    private IRequestParam requestParam;
    private IResponse response;
    /**
     * 获取失败的异常
     */
    public Exception getE() {
        return e;
    }

    public void setE(Exception e) {
        this.e = e;
    }

    public ArrayList<Object> getInterceptResult() {
        return interceptResult;
    }

    public void setInterceptResult(ArrayList<Object> interceptResult) {
        this.interceptResult = interceptResult;
    }

    public T getResultData() {
        return resultData;
    }

    public void setResultData(T resultData) {
        this.resultData = resultData;
    }

    public IResponse getResponse() {
        return response;
    }

    public void setResponse(IResponse response) {
        this.response = response;
    }

    /**
     * 获得okhttp的response
     */
    public Response getOriginResponse() {
        if (response != null) {
            return response.originResponse();
        }
        return null;
    }

    /**
     * An empty string, not null, stands for a missing response.
     */
    public String getRequestUrl() {
        if (response != null) {
            return response.getRequestUrl();
        }
        return "";
    }

    /**
     * Returns "" both when no response is set and when reading fails, after printing the stack
     * trace, so an empty string does not prove an empty body.
     */
    public String getResponseString() {
        if (response != null) {
            try {
                return response.getString();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return "";
    }

    public IRequestParam getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(IRequestParam requestParam) {
        this.requestParam = requestParam;
    }

    public long getRequestStartTime() {
        return requestStartTime;
    }

    public void setRequestStartTime(long requestStartTime) {
        this.requestStartTime = requestStartTime;
    }

    public long getRequestEndTime() {
        return requestEndTime;
    }

    public void setRequestEndTime(long requestEndTime) {
        this.requestEndTime = requestEndTime;
    }
}
