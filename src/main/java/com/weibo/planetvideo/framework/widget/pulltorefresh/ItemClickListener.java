/*
 * Callback that reports a click on the item at a position.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh;

public interface ItemClickListener {
  void onItemClick(int position);
}
