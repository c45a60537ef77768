/*
 * Adapts a scrolling view group so that a VisibilityTracker can read its children.
 */
package com.weibo.planetvideo.video.playback;

import android.view.View;
import android.view.ViewGroup;

public interface ListContainer<T extends ViewGroup> {

    void attach(VisibilityTracker manager);

    void detach();

    int getChildCount();

    View getChildAt(int index);
}
