/*
 * Builds share requests for each platform. Weixin web pages and mini programs go out as
 * SendMessageToWX requests through one shared sender. QQ and Qzone get a Bundle of parameters
 * handed to the QQ helper, and Weibo gets a plain-text ACTION_SEND intent limited to the Weibo
 * package. A missing Weixin or Weibo app ends in a short toast. QQ answers arrive through the
 * activity's onActivityResult, which has to pass them to onShareResult so the helper's listener
 * hears them.
 */
package com.weibo.planetvideo.utils.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.share.helper.QQSDKHelper;
import com.weibo.planetvideo.framework.share.helper.WXSDKHelper;
import com.weibo.planetvideo.framework.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Sends share content to Weixin, QQ, Qzone and Weibo through their SDK helpers.
 */
public class ShareSdkHelper {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    /**
     * 分享网页到微信, to a chat or (timeline true) to Moments.
     */
    public static void shareWebpageToWeixin(Activity activity, Bitmap thumb, String title, String desc,
                                            String url, String transaction, boolean timeline) {
        WXWebpageObject webpage = new WXWebpageObject(url);
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = desc;
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // An empty or null transaction becomes "webpage" followed by the current time in
        // milliseconds, so sends made in different milliseconds get distinct ids.
        req.transaction = TextUtils.isEmpty(transaction) ? "webpage" + System.currentTimeMillis() : transaction;
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        sendToWeixin(activity, req);
    }

    /**
     * 分享小程序到微信; url is the page older Weixin versions open instead.
     */
    public static void shareMiniProgramToWeixin(Activity activity, VideoInfo videoInfo, String url, String title, String desc) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = url;
        // Opens the mini program's video page with the video's media id as the query, so videoInfo
        // must not be null.
        miniProgram.path = "pages/video/video?media_id=" + videoInfo.getMediaId();
        WXMediaMessage message = new WXMediaMessage(miniProgram);
        message.title = title;
        message.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "miniProgram" + System.currentTimeMillis();
        req.message = message;
        // Mini programs go only to a chat, never to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        sendToWeixin(activity, req);
    }

    private static void sendToWeixin(Activity activity, SendMessageToWX.Req req) {
        IWXAPI api = WXSDKHelper.getInstance(activity).getApi();
        // sendReq is skipped when Weixin is missing, and a false from sendReq shows the same
        // not-installed toast.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            ToastUtils.showShort("未安装微信");
        }
    }

    public static void shareToQq(Activity activity, QQSDKHelper.QQShareType type, String title, String targetUrl,
                                 String desc, String imageUrl) {
        Bundle params = new Bundle();
        // Only the IMG type sends 5; every other type sends 1.
        params.putInt("req_type", type == QQSDKHelper.QQShareType.IMG ? 5 : 1);
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", desc);
        params.putString("imageUrl", imageUrl);
        QQSDKHelper.getInstance(activity).shareToQQ(activity, params);
    }

    public static void shareToQzone(Activity activity, QQSDKHelper.QQShareType type, String title, String targetUrl,
                                    String desc, String imageUrl) {
        Bundle params = new Bundle();
        // Qzone sends req_type 1 and passes the image as a one-item list, or as an empty list when
        // imageUrl is null or empty.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", desc);
        ArrayList<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(imageUrl)) {
            images.add(imageUrl);
        }
        params.putStringArrayList("imageUrl", images);
        QQSDKHelper.getInstance(activity).shareToQzone(activity, params);
    }

    /**
     * 分享到微博 through the Weibo app's send screen.
     */
    public static void shareToWeibo(Activity activity, Bitmap thumb, String title, String desc, String url, String transaction) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.setType("text/plain");
        // Joins title, desc and url with spaces and drops desc when it is empty: title "A", empty
        // desc and url "u" give "A u".
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(desc) ? title + " " + url : title + " " + desc + " " + url);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort("未安装微博");
        }
    }

    /**
     * Hands an activity result back to the QQ SDK, whose share screens answer through onActivityResult.
     */
    public static void onShareResult(int requestCode, int resultCode, Intent data) {
        // Passes the QQ helper's listener, so share results reach it.
        Tencent.onActivityResultData(requestCode, resultCode, data, QQSDKHelper.getInstance(BaseApp.getApp()).listener);
    }
}
