package com.weibo.planetvideo.utils.share;

import com.weibo.planetvideo.framework.share.ShareMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the share dialog: the menu items shown side by side.
 */
public class ShareAction {
    public List<ShareMenuItem> items = new ArrayList<>();

    public ShareAction(List<? extends ShareMenuItem> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }
}
