package com.weibo.planetvideo.jsbridge.listener;

import android.content.Intent;
import android.os.Bundle;

/**
 * Browser Event 监听
 */
public interface BrowserEventListener {
    /**
     * on @{ Activity.onActivityResult }
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * event handle
     *
     * @param eventId
     * @param data
     */
    void onEvent(int eventId, Bundle data);

    /**
     * state change
     *
     * @param state
     */
    void onStateChanged(int state);


}
