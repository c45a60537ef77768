/*
 * Callback that is told when loading starts or stops, via a flag.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh;

public interface LoadingStateListener {

    void onLoadingStateChanged(boolean isLoading);

}
