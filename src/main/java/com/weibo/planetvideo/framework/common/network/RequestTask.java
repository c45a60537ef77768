/*
 * Runs one network request as an async task. onPreExecute and onPostExecute call the target on the
 * main thread, while doInBackground does the pre-check, the HTTP call, the response check and the
 * parsing on the worker thread. Everything the background step learns (response, parsed data,
 * intercept results, error, start and end times) travels in one OkResponse to onPostExecute, which
 * chooses between failure and success. A cancelled task skips every callback in onPostExecute,
 * onFinish included.
 */
package com.weibo.planetvideo.framework.common.network;

import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.framework.common.network.config.RequestUtils;
import com.weibo.planetvideo.framework.common.network.exception.ExceptionHandler;
import com.weibo.planetvideo.framework.common.network.impl.OkResponse;
import com.weibo.planetvideo.framework.common.network.impl.RequestCancelable;
import com.weibo.planetvideo.framework.common.network.target.SimpleTarget;
import com.weibo.planetvideo.framework.common.network.target.Target;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/**
 * Runs one request in the background and hands its result to the target on the main thread.
 */
public class RequestTask<T> extends ExtendedAsyncTask<Void, Void, OkResponse<T>> implements RequestCancelable {
    private final IRequestParam requestParam;
    private final OkHttpClient client;
    private final Target<T> target;

    public RequestTask(IRequestParam requestParam, OkHttpClient client, Target<T> target) {
        this.requestParam = requestParam;
        this.client = client;
        // callers that want no answer (a like, a dislike) pass no target: the body is read and dropped
        this.target = target != null ? target : (Target<T>) new SimpleTarget();
    }

    @Override
    protected void onPreExecute() {
        target.onStart();
    }

    @Override
    protected OkResponse<T> doInBackground(Void... params) {
        target.onStartBg();
        // beforeRequest can refuse the request by setting an error. In that case no HTTP call is
        // made, no times are recorded and the error goes to onFailure.
        OkResponse<T> result = RequestUtils.instance().beforeRequest(requestParam);
        result.setRequestParam(requestParam);
        if (result.getE() != null) {
            return result;
        }
        result.setRequestStartTime(System.currentTimeMillis());
        try {
            String url = RequestEngine.getUrlString(requestParam);
            IResponse response = new BaseResponse(RequestEngine.request(requestParam, client));
            result.setResponse(response);
            // May throw on the response, turning it into a failure before the target parses it.
            // The two url flags say whether the url is the app's own and whether login is enabled
            // for it.
            ExceptionHandler.checkAIPException(requestParam.getWeiboContext(), response,
                    RequestService.isOwnURL(url), RequestService.isEnableLogin(url));
            T data = target.transResponse(response);
            // Runs on the worker thread with the parsed data, ahead of the main-thread
            // onRequestSuccess.
            target.onRequestSuccessBg(data);
            result.setResultData(data);
            result.setInterceptResult(requestParam.getInterceptResults());
        } catch (Exception e) {
            result.setE(e);
        }
        // The end time is recorded on success and on failure alike.
        result.setRequestEndTime(System.currentTimeMillis());
        return result;
    }

    @Override
    protected void onPostExecute(OkResponse<T> result) {
        if (isCancelled()) {
            return;
        }
        if (result.getE() != null) {
            target.onFailure(result.getE());
        } else {
            ArrayList<Object> interceptResult = result.getInterceptResult();
            if (interceptResult != null && !interceptResult.isEmpty()) {
                // Runs in addition to onRequestSuccess and before it, and only when interceptors
                // produced results.
                target.onRequestSuccessWithIntercept(result.getResultData(), interceptResult);
            }
            target.onRequestSuccess(result.getResultData());
        }
        // onFinish and onRequestDone follow both success and failure.
        target.onFinish();
        target.onRequestDone();
    }

    @Override
    public void cancelRequest() {
        cancel(true);
    }

    @Override
    public boolean isCancelRequest() {
        return isCancelled();
    }
}
