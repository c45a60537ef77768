/*
 * Callback that receives a scroll position together with a stationary position.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh;

public interface PositionChangeListener {
  public void onPositionChanged(int scrollPosition, int stationaryPosition);
}
