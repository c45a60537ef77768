package com.weibo.planetvideo.framework.dot.interfaces;

/**
 * An item that shows the unread dot of one node.
 */
public interface HasDotId {
    String getDotId();
}
