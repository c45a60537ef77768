/*
 * ShareHost that serves its share fields from an explicit ShareData when one is present and
 * otherwise from a VideoInfo, with the target URL falling back to whatever resolveString last
 * stored. Each text getter checks the ShareData field on its own, so a ShareData that has only a
 * title still takes its description and image from the video.
 */
package com.weibo.planetvideo.utils.share.content;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.share.ShareData;
import com.weibo.planetvideo.framework.share.ShareHost;

public class VideoShareContent extends ShareHost {

    private VideoInfo videoInfo;
    private String fallbackUrl;
    private ShareData shareData;

    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    public VideoShareContent(Context context) {
        super(context);
    }

    public String getShareUrl(){
        // A ShareData whose targetUrl is empty still falls back to the stored URL, which stays
        // null until resolveString runs.
        if(this.shareData != null && !TextUtils.isEmpty(this.shareData.targetUrl)){
            return this.shareData.targetUrl;
        }
        return fallbackUrl;
    }

    public void setVideoInfo(VideoInfo videoInfo){
        this.videoInfo = videoInfo;
    }

    @Override
    public String getTitle() {
        if(this.shareData != null && !TextUtils.isEmpty(this.shareData.title)){
            return  this.shareData.title;
        }

        if(videoInfo == null)
            return null;
        return videoInfo.getTitle();
    }

    @Override
    public String getDescription() {
        if(this.shareData != null && !TextUtils.isEmpty(this.shareData.desc)){
            return  this.shareData.desc;
        }

        // Without ShareData text, the description repeats the video title.
        if(videoInfo == null)
            return null;
        return videoInfo.getTitle();
    }

    @Override
    public String getImageUrl(){
        if(this.shareData != null && !TextUtils.isEmpty(this.shareData.picUrl)){
            return  this.shareData.picUrl;
        }

        if(videoInfo == null || videoInfo.getCover() == null)
            return null;
        return videoInfo.getCover().getUrl();
    }

    @Override
    public String getTargetUrl() {
        return this.getShareUrl();
    }

    @Override
    public Object getPayload() {
        // The payload type steers ShareTypeAction: ShareData selects the web and Weibo shares, and
        // VideoInfo selects the mini program and repost paths.
        if(this.shareData != null){
            return this.shareData;
        }
        return videoInfo;
    }

    @Override
    public String resolveString(String url) {
        this.fallbackUrl = url;
        return this.fallbackUrl;
    }
}
