/*
 * Menu item that copies the host's target URL to the system clipboard, but only for a logged-in
 * user and only when a URL exists, showing a toast for each outcome.
 */
package com.weibo.planetvideo.utils.share.action;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.share.ShareHost;
import com.weibo.planetvideo.framework.share.ShareMenuItem;
import com.weibo.planetvideo.framework.utils.ToastUtils;

public class CopyLinkAction extends ShareMenuItem {
    public CopyLinkAction(ShareHost shareHost) {
        super(shareHost);
        this.label = "复制链接";
        this.iconRes = R.drawable.attention_share_button_link_blue;
    }

    @Override
    public boolean perform(View view) {
        super.perform(view);

        // Returning false on either failed check stops ShareChannelAdapter from notifying its
        // listener, so the share dialog stays open.
        if (!AccountUtils.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            return false;
        }
        if (this.host == null || TextUtils.isEmpty(this.host.getTargetUrl())) {
            ToastUtils.showShort("复制失败");
            return false;
        }

        // The clipboard service comes from the application object rather than from the clicked
        // view's context.
        ClipboardManager manager = (ClipboardManager) BaseApp.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setText(this.host.getTargetUrl());

        ToastUtils.showShort("已复制");
        return true;
    }
}
