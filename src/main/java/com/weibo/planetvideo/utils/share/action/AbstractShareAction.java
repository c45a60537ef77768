/*
 * Abstract ShareMenuItem subclass that only forwards its ShareHost to the parent constructor and
 * adds no behavior.
 */
package com.weibo.planetvideo.utils.share.action;

import com.weibo.planetvideo.framework.share.ShareHost;
import com.weibo.planetvideo.framework.share.ShareMenuItem;

public abstract class AbstractShareAction extends ShareMenuItem {
    public AbstractShareAction(ShareHost shareHost) {
        super(shareHost);
    }
}
