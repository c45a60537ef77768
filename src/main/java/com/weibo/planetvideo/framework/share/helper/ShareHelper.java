package com.weibo.planetvideo.framework.share.helper;

import android.content.Context;

import com.weibo.planetvideo.framework.share.ShareData;
import com.weibo.planetvideo.framework.share.ShareMenuItem;
import com.weibo.planetvideo.utils.share.ShareLauncher;

import java.util.List;

/**
 * Opens the share panels of the web pages.
 */
public class ShareHelper implements BrowserMoreDialogCreator {

    private static final ShareHelper instance = new ShareHelper();

    public static ShareHelper getInstance() {
        return instance;
    }

    @Override
    public void crateBrowserMoreDialog(Context context, ShareData shareData, int picScriptType, List<ShareMenuItem> shareMenuList) {
        ShareLauncher.shareDataWithActions(context, shareData, picScriptType, shareMenuList);
    }
}
