package com.sina.weibo.uploadkit.upload.api;

/**
 * A parsed answer of an upload API, with the exchange it came from.
 */
public abstract class ApiResult {
    private transient WBApi.HttpResult httpResult;

    public WBApi.HttpResult getHttpResult() {
        return httpResult;
    }

    public void setHttpResult(WBApi.HttpResult httpResult) {
        this.httpResult = httpResult;
    }
}
