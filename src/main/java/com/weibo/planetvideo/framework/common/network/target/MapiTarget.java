/*
 * Decodes a JSON reply whose status sits in a top-level code or retcode field, and on success
 * deserializes the whole body into the subclass's type argument E. On failure transResponse throws
 * an APIException whose ErrorMessage holds the code and a message from LoginErrorMessage or the
 * body's error field. onFailure later sends such exceptions to onResponseFailure(message, code)
 * and everything else to onRequestFailure. transResponse is final, so subclasses shape results
 * only through the type argument and the hooks.
 */
package com.weibo.planetvideo.framework.common.network.target;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.base.ErrorMessage;
import com.weibo.planetvideo.framework.common.network.exception.APIException;
import com.weibo.planetvideo.framework.common.network.exception.RequestException;
import com.weibo.planetvideo.framework.utils.LoginErrorMessage;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public abstract class MapiTarget<E> extends BaseTarget<E> {

    public void onResponseBackInBackground(E response) {
    }

    // 后台返回错误提示
    public void onResponseFailure(String errorMsg, String errorCode) {

    }

    // 请求错误
    public void onRequestFailure(Exception error) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public final E transResponse(IResponse response) {
        try {
            // The body is read before the status check so that a non-successful response's text
            // becomes the RequestException message.
            String content = response.getString();
            if (!response.isSuccessful()) {
                throw new RequestException(content);
            }

            JSONObject json = new JSONObject(content);
            // With neither key present the code stays "0". A missing code, or a code of -1, falls
            // back to retcode: {"retcode":5} gives "5", and {"code":"0"} gives "0".
            String errCode = "0";
            if (json.has("code") || json.has("retcode")) {
                errCode = json.optString("code", "-1");
                if (errCode.equals("-1")) {
                    errCode = json.optInt("retcode", -1) + "";
                }
            }
            if (!TextUtils.isEmpty(errCode)
                    && "0".equals(errCode)) {
                // 成功
                Type typeOfT = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                E json2Model = new Gson().fromJson(content, typeOfT);
                onResponseBackInBackground(json2Model);
                return json2Model;
            } else {
                // 失败
                APIException error = new APIException(content);
                ErrorMessage errorMessage = new ErrorMessage();
                // The failure path uses the code resolved above from "code" or "retcode".
                errorMessage.setErrorCode(errCode);
                // A non-empty text from LoginErrorMessage for this code takes precedence over the
                // body's error field.
                String msg = LoginErrorMessage.getLoginErrorMessage(errCode);
                if (TextUtils.isEmpty(msg)) {
                    msg = json.optString("error");
                }
                errorMessage.setErrorMessage(msg);
                error.setErrorMessage(errorMessage);
                // An empty "code" value also reaches this branch; this check leaves the
                // exception's numeric code unset in that case.
                if (!TextUtils.isEmpty(errorMessage.getErrorCode())) {
                    int errorCode = Integer.parseInt(errorMessage.getErrorCode());
                    error.setCode(errorCode);
                }
                throw error;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 处理各种错误
     */
    @Override
    public void onFailure(Exception e) {
        // An APIException carrying no ErrorMessage is routed to onRequestFailure, like any other
        // exception.
        if (e instanceof APIException) {
            APIException apiException = (APIException) e;
            ErrorMessage errorMessage = apiException.getErrorMessage();
            if (errorMessage != null) {
                onResponseFailure(errorMessage.getErrorMessage(), errorMessage.getErrorCode());
            } else {
                onRequestFailure(apiException);
            }
        } else {
            onRequestFailure(e);
        }
    }

    @Override
    public void onRequestSuccess(E response) {

    }

    // 不声明受检异常而将其原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Same unchecked rethrow as in MTarget: the original exception type survives without a
        // throws clause.
        throw (T) t;
    }

    /**
     * Holds only the error and code members of a reply, so using it as E decodes just those status
     * fields.
     */
    public static class MapiEmptyResponse {
        public String error;
        public int code;
    }
}
