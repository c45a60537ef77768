/*
 * A small message that holds an int code and up to three objects, set through chainable appedObj
 * setters. It is delivered to a MessageHandler on the main thread through ThreadUtils.
 */
package com.sina.weibo.camerakit.session;

import com.sina.weibo.camerakit.utils.ThreadUtils;

public class WBMessage {
    public interface MessageHandler {
        void onMessage(WBMessage msg);
    }

    public int what = 0;
    public Object obj_1 = null;
    public Object obj_2 = null;
    public Object obj_3 = null;

    public WBMessage appedObj1(Object obj) {
        obj_1 = obj;
        return this;
    }

    public WBMessage appedObj2(Object obj) {
        obj_2 = obj;
        return this;
    }

    public WBMessage appedObj3(Object obj) {
        obj_3 = obj;
        return this;
    }


    public WBMessage(int what) {
        this.what = what;
    }

    /**
     * A null handler posts nothing. The handler later receives this same instance, so it sees any
     * fields changed after posting.
     */
    public void postOnMainThread(final MessageHandler handler) {
        if (handler == null) {
            return;
        }
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onMessage(WBMessage.this);
                }
            }
        });
    }
}
