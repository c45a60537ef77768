/*
 * Contract for building the browser "more" panel from a context, the share data, an int picture
 * type and the menu items to show.
 */
package com.weibo.planetvideo.framework.share.helper;

import android.content.Context;

import com.weibo.planetvideo.framework.share.ShareData;
import com.weibo.planetvideo.framework.share.ShareMenuItem;

import java.util.List;

public interface BrowserMoreDialogCreator {

    /**
     * 创建浏览器更多弹窗面板
     */
    void crateBrowserMoreDialog(Context context, ShareData shareData, int picScriptType, List<ShareMenuItem> shareMenuList);

}
