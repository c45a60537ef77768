/*
 * Menu item that sends a share to one of five destinations chosen by an integer code, reading
 * title, description, URL, image and payload from a VideoShareContent host. Codes 0 to 3 call
 * ShareSdkHelper for WeChat, QQ and Qzone, and code 4 either shares to Weibo or opens the repost
 * screen through Router. Each share branch casts the host's context to Activity, so the host must
 * be built with an Activity. A false return on a failed check stops ShareChannelAdapter from
 * notifying the dialog; every other path, including unknown codes, returns true.
 */
package com.weibo.planetvideo.utils.share.action;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.weibo.planetvideo.composer.util.RepostHelper;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.share.ShareData;
import com.weibo.planetvideo.framework.share.ShareMenuItem;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.utils.share.ShareSdkHelper;
import com.weibo.planetvideo.utils.share.content.VideoShareContent;

public class ShareTypeAction extends ShareMenuItem {

    /**
     * Destination code fixed at construction; values outside 0 to 4 match no case and fall through
     * to the true return.
     */
    private int type;
    private final VideoShareContent content;

    public ShareTypeAction(VideoShareContent content , int type) {
        super(content);
        this.content = content;
        this.type = type;
    }

    @Override
    public boolean perform(View view) {
        super.perform(view);
        if (!AccountUtils.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            return false;
        }
        switch (type) {
            case 0:
                if (this.host == null || TextUtils.isEmpty(this.host.getTargetUrl())) {
                    ToastUtils.showShort("分享失败");
                    return false;
                }
                // VideoShareContent returns a VideoInfo payload only when no ShareData was set, so
                // a plain video share goes out as a WeChat mini program and a ShareData share as a
                // web page.
                if (this.host.getPayload() instanceof VideoInfo) {
                    VideoInfo videoInfo = (VideoInfo) this.host.getPayload();
                    ShareSdkHelper.shareMiniProgramToWeixin((Activity) host.getContext(),videoInfo,
                            this.host.getTargetUrl(),this.host.getTitle(),this.host.getDescription());
                }  else {
                    // The last argument is false here and true in case 1; that flag is the only
                    // difference between the two web page shares.
                    ShareSdkHelper.shareWebpageToWeixin((Activity) host.getContext(), this.host.getBitmap(),
                            this.host.getTitle(), this.host.getDescription(), this.host.getTargetUrl(), null, false);
                }
                break;
            case 1:
                if (this.host == null || TextUtils.isEmpty(this.host.getTargetUrl())) {
                    ToastUtils.showShort("分享失败");
                    return false;
                }
                ShareSdkHelper.shareWebpageToWeixin((Activity) host.getContext(), this.host.getBitmap(),
                        this.host.getTitle(), this.host.getDescription(), this.host.getTargetUrl(), null, true);
                break;
            case 2:
                if (this.host == null || TextUtils.isEmpty(this.host.getTargetUrl())) {
                    ToastUtils.showShort("分享失败");
                    return false;
                }
                // The QQ and Qzone calls pass the image URL instead of the host's bitmap.
                ShareSdkHelper.shareToQq((Activity) host.getContext(), null,
                        this.host.getTitle(), this.host.getTargetUrl(), this.host.getDescription(), this.host.getImageUrl());
                break;
            case 3:
                if (this.host == null || TextUtils.isEmpty(this.host.getTargetUrl())) {
                    ToastUtils.showShort("分享失败");
                    return false;
                }
                ShareSdkHelper.shareToQzone((Activity) host.getContext(), null,
                        this.host.getTitle(), this.host.getTargetUrl(), this.host.getDescription(), this.host.getImageUrl());
                break;
            case 4:
                if (!AccountUtils.isLoggedIn()) {
                    if (host.getContext() instanceof StatisticsContext) {
                        Router.getInstance().build("login").navigate((StatisticsContext) host.getContext());
                    }
                } else {
                    // A ShareData payload goes to Weibo as a web share, while any other payload
                    // takes the in-app repost path.
                    if (this.host.getPayload() instanceof ShareData) {
                        if (this.host == null || TextUtils.isEmpty(this.host.getTargetUrl())) {
                            ToastUtils.showShort("分享失败");
                            return false;
                        }
                        ShareSdkHelper.shareToWeibo((Activity) host.getContext(),
                                this.host.getBitmap(),
                                this.host.getTitle(),
                                this.host.getDescription(),
                                this.host.getTargetUrl(),
                                null);
                    } else {
                        //转发
                        if (host instanceof VideoShareContent) {
                            Object data = this.host.getPayload();
                            // Without a VideoInfo payload the switch is left and the method still
                            // returns true, although nothing was shared.
                            if (data == null || !(data instanceof VideoInfo)) {
                                break;
                            }
                            // RepostHelper turns the video into a Bundle that travels as extras of
                            // the internal repost route; the host's context must be a
                            // StatisticsContext for the navigate cast to succeed.
                            Bundle bundle = RepostHelper.toBundle((VideoInfo) data);

                            Uri uri = Uri.parse("wbplanet://repost");
                            Router.getInstance()
                                    .build(uri)
                                    .setExtras(bundle)
                                    .navigate((StatisticsContext) host.getContext());

                        }
                    }
                }
        }
        return true;
    }

}
