/*
 * Bridge action that asks the browser's JsBridgeListener to refresh and then reports success at
 * once; with no listener, the page gets a no-result failure with "not support".
 */
package com.weibo.planetvideo.jsbridge.action;

import android.os.Bundle;

import com.weibo.planetvideo.browser.actions.JsBridgeListener;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.jsbridge.JSBridgeStatusCode;
import com.weibo.planetvideo.jsbridge.base.BaseBridgeAction;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开更多菜单
 */
public class GetOpenMoreMenuAction extends BaseBridgeAction {

    @Override
    public void startAction(final StatisticsActivity activity, JsBridgeRequest request) {
        JsBridgeListener actionListener = getBrowserBaseAction();
        if (null == actionListener) {
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_NO_RESULT, "not support");
        } else {
            actionListener.onRefresh();
            // Passing null means the reply always carries the defaults
            // {"selected_code":0,"selected_title":""}.
            setResultData(null);
        }

    }

    private void setResultData(Bundle bundle) {
        JSONObject data = new JSONObject();
        int selectCode = 0;
        String selectTitle = "";
        // When a bundle is given, it supplies the chosen item's code and title, falling back to 0
        // and "" when the keys are absent.
        if (bundle != null) {
            selectCode = bundle.getInt("more_item_action_code");
            selectTitle = bundle.getString("more_item_title","");
        } 

        try {
            data.put("selected_code",selectCode);
            data.put("selected_title",selectTitle);
        }catch (JSONException e){
            e.printStackTrace();
        }
        this.setSuccessfulResult(data);
    }

}
