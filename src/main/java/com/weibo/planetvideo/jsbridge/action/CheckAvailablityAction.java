/*
 * Tells the page which bridge APIs it may call. It reads the api_list array from the request's
 * JSON params and checks each name against the registered action and event names, then against a
 * trust or permission check. It returns a name-to-boolean map under "result". Empty params or a
 * missing api_list give a param-missing result, and malformed JSON gives an internal error.
 * Answers collect in the apis field before initResult turns them into JSON.
 */
package com.weibo.planetvideo.jsbridge.action;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.jsbridge.JSBridgeStatusCode;
import com.weibo.planetvideo.jsbridge.JsActionRegistry;
import com.weibo.planetvideo.jsbridge.base.BaseBridgeAction;
import com.weibo.planetvideo.jsbridge.check.SecurityChecker;
import com.weibo.planetvideo.jsbridge.check.UrlWhitelist;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;
import com.weibo.planetvideo.jsbridge.models.JsBridgeStatus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测 jsbridge 的接口是否可用
 * <p>
 * 参数中的 "api_list" 为待检测的接口名列表，
 * 结果 "result" 中为每个接口名对应的 true / false。
 */
public class CheckAvailablityAction extends BaseBridgeAction {

    /**
     * Holds one entry per requested name; a name listed twice keeps a single entry holding the
     * later answer.
     */
    private Map<String, Boolean> apis = new HashMap<>();

    @Override
    public void startAction(StatisticsActivity activity, JsBridgeRequest request) {
        String json = request.getParams();
        if (TextUtils.isEmpty(json)) {
            setParamMissingResult(null);
            return;
        }
        String apiName = request.getApiName();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optJSONArray returns null both when the key is absent and when it holds something
            // other than an array, so both cases are reported as missing.
            JSONArray apiArray = jsonObject.optJSONArray("api_list");
            if (apiArray == null) {
                setParamMissingResult(null);
                return;
            }
            checkApis(apiName, apiArray);
        } catch (JSONException e) {
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_INTERNAL_ERROR, e);
        }
    }

    private void checkApis(String apiName, final JSONArray apiArray) {
        List<String> actionNames = JsActionRegistry.getActionNames();
        List<String> eventNames = JsActionRegistry.getEventNames();
        // Empty names are skipped and get no entry in the result; for example ["a", "", "b"]
        // yields entries only for a and b.
        for (int i = 0; i < apiArray.length(); i++) {
            String api = apiArray.optString(i);
            if (!TextUtils.isEmpty(api)) {
                boolean availablity = checkApiAvailablity(apiName,api,actionNames,eventNames);
                apis.put(api,availablity);
            }
        }

        JsBridgeStatus status = new JsBridgeStatus();
        status.setCode(JSBridgeStatusCode.STATUS_CODE_OK);
        try {
            // A JSONException from building the result replaces the OK status with an internal
            // error.
            JSONObject result = initResult();
            status.setData(result);
            setResultAndFinish(status);
        } catch (JSONException e) {
            LogUtils.error(e);
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_INTERNAL_ERROR, e);
        }
    }

    /**
     * 检测 API 是否可用：
     * 接口需已注册，且可信时按 isGlobalHost 判断，否则需拥有权限（checkPermission 返回 1）
     */
    private boolean checkApiAvailablity(String apiName, String api, List<String> actionNames, List<String> eventNames) {
        // A name that is neither a registered action nor a registered event is false in every
        // case. The trust test receives apiName, the name of this request's own API, while
        // isGlobalHost and checkPermission receive the candidate name. A permission result other
        // than 1 counts as unavailable.
        if (actionNames.contains(api) || eventNames.contains(api)) {
            return UrlWhitelist.isTrustedUrl(apiName) ? UrlWhitelist.isGlobalHost(api) :
                    (SecurityChecker.getInstance(getActivity()).checkPermission(apiName, api) == 1);
        }
        return false;
    }

    /**
     * For example apis {share=true, pay=false} becomes {"result":{"share":true,"pay":false}}.
     */
    private JSONObject initResult() throws JSONException {
        Iterator<Map.Entry<String, Boolean>> it = apis.entrySet().iterator();
        JSONObject result = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        while (it.hasNext()) {
            Map.Entry<String, Boolean> entry = it.next();
            jsonObj.put(entry.getKey(),entry.getValue().booleanValue());
        }
        result.put("result",jsonObj);
        return result;
    }
}
