/*
 * Host contract that gives composer views the enclosing scroll view, an action channel with a
 * Bundle payload, and the current attachment.
 */
package com.weibo.planetvideo.composer.view;

import android.os.Bundle;

import com.weibo.planetvideo.composer.send.data.VideoAttachment;

public interface VideoComposerCallback {
    InterceptTouchScrollView getScrollView();

    void dispatchAction(int action, Bundle bundle);

    VideoAttachment getAttachment();
}
