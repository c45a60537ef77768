/*
 * Forwards browser text-size changes to the page as a "_fontSettingChanged" event. start registers
 * a browser listener. When event 4 arrives, it reads "font_size" from the bundle, wraps it as
 * {"percent": n} and dispatches it through the base class. Other event ids and the state and
 * activity-result callbacks do nothing.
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

public class BrowserTextSizeChangeDispatcher extends BaseLifecycleAction {
    @Override
    public void start() {
        addBrowserEventListener(new BrowserEventListener() {
            @Override
            public void onEvent(int id, Bundle args) {
                // event 4: the browser's text size changed
                if (id == 4) {
                    // A missing key yields 0, and that 0 is still sent to the page.
                    int percent = args.getInt("font_size", 0);
                    sendResult(percent);
                }
            }

            @Override
            public void onStateChanged(int state) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }
        });
    }

    private void sendResult(int percent) {
        JSONObject data = new JSONObject();
        try {
            // The key is a non-null literal and the value an int, so put does not throw here; the
            // catch only satisfies the checked exception.
            data.put("percent", percent);
        } catch (JSONException ignored) {
        }
        sendResult(data);
    }

    private void sendResult(JSONObject data) {
        // A fresh request carries only the event action name; the payload travels in the status
        // data.
        JsBridgeRequest request = new JsBridgeRequest();
        request.setAction("_fontSettingChanged");
        JsBridgeStatus status = new JsBridgeStatus();
        status.setData(data);
        dispatchEventMessage(request, status);
    }

    @Override
    public void stop() {

    }
}
