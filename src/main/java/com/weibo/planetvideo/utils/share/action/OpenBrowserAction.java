/*
 * Menu item that hands the host's target URL to whichever activity can view it, through an
 * ACTION_VIEW intent started from the clicked view's context.
 */
package com.weibo.planetvideo.utils.share.action;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.share.ShareHost;
import com.weibo.planetvideo.framework.share.ShareMenuItem;
import com.weibo.planetvideo.framework.utils.ToastUtils;

public class OpenBrowserAction extends ShareMenuItem {
    public OpenBrowserAction(ShareHost shareHost) {
        super(shareHost);
        this.label = "浏览器打开";
        this.iconRes = R.drawable.menu_external_browser;
    }

    @Override
    public boolean perform(View view) {
        super.perform(view);

        try {
            String url = this.host.getTargetUrl();
            // An empty or missing URL shows a failure toast and returns false, which leaves the
            // share dialog open.
            if(host == null || TextUtils.isEmpty(host.getTargetUrl())){
                ToastUtils.showShort("浏览器打开失败");
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
