/*
 * Reports page visibility to JavaScript as a "visibilityChange" event. start registers a browser
 * listener that reacts only to state changes: state 0 sends {"hidden": false}, state 1 sends
 * {"hidden": true}, and any other state sends nothing. stop removes the listener so no further
 * events are dispatched.
 */
package com.weibo.planetvideo.jsbridge.event;

import android.content.Intent;
import android.os.Bundle;

import com.weibo.planetvideo.jsbridge.base.BaseLifecycleAction;
import com.weibo.planetvideo.jsbridge.listener.BrowserEventListener;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;
import com.weibo.planetvideo.jsbridge.models.JsBridgeStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class VisibilityChangeDispatcher extends BaseLifecycleAction {
    @Override
    public void start() {
        addBrowserEventListener(new BrowserEventListener() {
            @Override
            public void onEvent(int id, Bundle args) {
                return;
            }

            @Override
            public void onStateChanged(int state) {
                // Note the mapping: state 1 is reported as hidden and state 0 as visible.
                if (state == 0) {
                    sendResult(false);
                } else if (state == 1) {
                    sendResult(true);
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                return;
            }
        });
    }

    @Override
    public void stop() {
        removeBrowserEventListener();
    }

    private void sendResult(boolean hidden) {
        JSONObject data = new JSONObject();
        try {
            // A boolean value with a literal key does not make put throw, so the ignored catch is
            // never reached.
            data.put("hidden", hidden);
        } catch (JSONException ignored) {
        }
        sendResult(data);
    }

    private void sendResult(JSONObject data) {
        JsBridgeRequest request = new JsBridgeRequest();
        request.setAction("visibilityChange");
        JsBridgeStatus status = new JsBridgeStatus();
        status.setData(data);
        dispatchEventMessage(request, status);
    }
}
