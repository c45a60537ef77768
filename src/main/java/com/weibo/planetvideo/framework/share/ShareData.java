/*
 * Plain mutable holder of everything one share needs: text, link, an image given as a URL, local
 * path, bytes or bitmap, a mini-program path, extras, and the ShareType.
 */
package com.weibo.planetvideo.framework.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * 分享数据Model
 */
public class ShareData {
    public Context context;
    public String title;
    public String desc;
    public String picUrl;
    public String picLocalPath;
    public byte[] thumbData;
    public Bitmap thumb;
    public String targetUrl;
    public String miniProPath; //小程序路径
    public String miniProMoreInfo;// 小程序其他信息
    public Bundle extras;
    public String sms;
    public String shareComposer;
    public ShareType shareType;
    public String weiboShareTitle;
    public String weiboShareScheme;

    /**
     * Only extras, title, targetUrl and shareType get non-null defaults; every other field stays
     * null until it is set.
     */
    public ShareData(){
        this.extras = new Bundle();
        this.title = "";
        this.targetUrl = "";
        this.shareType = ShareType.DEAFULT;
    }

}
