/*
 * Base for bridge actions. The public four-argument startAction stores the browser host and result
 * callback, then calls the subclass's two-argument startAction, which is expected to end with one
 * of the set*Result helpers. Those helpers build a JsBridgeStatus, deliver it through the callback
 * and call finish, which unregisters any browser event listener and drops the host and callback.
 * After finish, further results are ignored and getActivity returns null, so each request should
 * report once.
 */
package com.weibo.planetvideo.jsbridge.base;

import android.text.TextUtils;

import com.weibo.planetvideo.browser.actions.BrowserHost;
import com.weibo.planetvideo.browser.actions.JsBridgeListener;
import com.weibo.planetvideo.browser.BrowserManager;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.jsbridge.JSBridgeStatusCode;
import com.weibo.planetvideo.jsbridge.listener.BridgeAction;
import com.weibo.planetvideo.jsbridge.listener.BrowserEventListener;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;
import com.weibo.planetvideo.jsbridge.models.JsBridgeStatus;

import org.json.JSONObject;

public abstract class BaseBridgeAction implements BridgeAction {

    /**
     * Set per request in startAction and cleared by finish, so it is null outside that window.
     */
    private BrowserHost mBrowserContext;

    private ResultCallback mListener;

    /**
     * Key of the single listener registered by addBrowserEventListener; a second registration
     * overwrites it, so finish removes only the latest listener.
     */
    private String mEventListenerId = null;

    @Override
    public void startAction(StatisticsActivity activity,
                            BrowserHost browserContext, JsBridgeRequest request, ResultCallback listener) {
        // Both fields must be set before delegating, because the subclass may report a result
        // synchronously inside startAction.
        this.mBrowserContext = browserContext;
        this.mListener = listener;
        startAction(activity, request);
    }

    /**
     * 开始处理接口任务
     *
     * @param activity
     * @param request
     */
    protected abstract void startAction(StatisticsActivity activity,
                                        JsBridgeRequest request);

    protected StatisticsActivity getActivity() {
        if (mBrowserContext != null) {
            return mBrowserContext.getBaseActivity();
        }
        return null;
    }

    protected JsBridgeListener getBrowserBaseAction() {
        return mBrowserContext.getJsListener();
    }

    protected void addBrowserEventListener(BrowserEventListener listener) {
        // The key comes from BrowserManager.currentTimestamp, and finish passes the same key to
        // removeEventListener.
        mEventListenerId = BrowserManager.currentTimestamp();
        mBrowserContext.addEventListener(mEventListenerId, listener);
    }

    /**
     * Delivers a result without finishing, so the host, callback and event listener stay in place
     * for later results.
     */
    protected void setResult(JsBridgeStatus result) {
        if (mListener != null) {
            mListener.onResult(result);
        }
    }

    protected void setResultAndFinish(JsBridgeStatus result) {
        if (mListener != null) {
            mListener.onResult(result);
        }
        finish();
    }

    /**
     * Removes the event listener before nulling the host, because the host is needed to unregister
     * it; the callback is cleared even when the host is already null.
     */
    protected void finish() {
        if (mBrowserContext != null) {
            mBrowserContext.removeEventListener(mEventListenerId);
            mBrowserContext = null;
        }
        mListener = null;
    }

    /**
     * 执行成功
     *
     * @param data 返回的参数
     */
    public void setSuccessfulResult(JSONObject data) {
        // Reports STATUS_CODE_OK with the given data and then finishes; the actions shown here
        // pass null as the data.
        JsBridgeStatus result = new JsBridgeStatus();
        result.setData(data);
        result.setSuccess(false);
        result.setCode(JSBridgeStatusCode.STATUS_CODE_OK);
        setResultAndFinish(result);
    }

    /**
     * 执行API失败
     *
     * @param errorCode 返回的错误代码
     * @param message   错误详细
     */
    public void setFailureResult(JSBridgeStatusCode errorCode, String message) {

        JsBridgeStatus result = new JsBridgeStatus();
        result.setSuccess(true);
        result.setCode(errorCode);
        result.setMessage(message);
        setResultAndFinish(result);
    }

    /**
     * 执行api失败
     *
     * @param errorCode 返回的错误代码
     * @param exception exception
     */
    public void setFailureResult(JSBridgeStatusCode errorCode, Exception exception) {

        // A null exception yields a status with no message set.
        JsBridgeStatus result = new JsBridgeStatus();
        result.setSuccess(true);
        result.setCode(errorCode);
        if (exception != null) {
            result.setMessage(exception.getMessage());
        }
        setResultAndFinish(result);
    }

    /**
     * 缺少参数
     */
    public void setParamMissingResult(String paramName) {

        JsBridgeStatus result = new JsBridgeStatus();
        result.setSuccess(true);
        result.setCode(JSBridgeStatusCode.STATUS_CODE_MISSING_PARAMS);
        // For example, setParamMissingResult("title") sends "missing 'title' parameter", while
        // null or an empty name sends "missing parameter".
        result.setMessage(TextUtils.isEmpty(paramName) ? "missing parameter" : "missing '" + paramName + "' parameter");
        setResultAndFinish(result);
    }

    /**
     * 非法名单中的
     */
    public void setIllegalAccessResult() {

        JsBridgeStatus result = new JsBridgeStatus();
        result.setSuccess(true);
        result.setCode(JSBridgeStatusCode.STATUS_CODE_ILLEGAL_ACCESS);
        result.setMessage("Illegal access");
        setResultAndFinish(result);
    }

    /**
     * API被用户取消
     */
    public void setCancelledResult() {

        JsBridgeStatus result = new JsBridgeStatus();
        result.setSuccess(true);
        result.setCode(JSBridgeStatusCode.STATUS_CODE_USER_CANCELLED);
        result.setMessage("user cancelled");
        setResultAndFinish(result);
    }
}
