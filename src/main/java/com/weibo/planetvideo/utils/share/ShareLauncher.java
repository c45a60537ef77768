/*
 * Builds a VideoShareContent and shows a ShareDialog with two rows: five share targets, and a
 * tools row of copy link, an optional open-in-browser item and the caller's actions. The video
 * path first asks MediaApi for a share link and shows the dialog from the callback, whether the
 * request succeeds or fails, so the dialog appears only after the network answers. The ShareData
 * path shows the dialog at once and adds the browser item. actionsFirst only swaps the order of
 * the two rows.
 */
package com.weibo.planetvideo.utils.share;

import android.content.Context;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.share.ShareData;
import com.weibo.planetvideo.framework.share.ShareMenuItem;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.utils.share.action.CopyLinkAction;
import com.weibo.planetvideo.utils.share.action.OpenBrowserAction;
import com.weibo.planetvideo.utils.share.action.ShareTypeAction;
import com.weibo.planetvideo.utils.share.content.VideoShareContent;
import com.weibo.planetvideo.utils.share.dialog.ShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the share dialog: a row of share targets (Weixin, Moments, QQ, Qzone, Weibo) and a row with
 * copy link and the caller's extra actions. A video's link comes from share/video/link first.
 */
public class ShareLauncher {

    public static void shareVideo(Context context, VideoInfo videoInfo, int from) {
        shareVideoWithActions(context, videoInfo, from, null);
    }

    public static void shareVideoWithActions(Context context, VideoInfo videoInfo, int from, List<ShareMenuItem> actions) {
        shareVideoWithActionsAt(context, videoInfo, from, actions, false);
    }

    /**
     * actionsFirst puts the row of extra actions above the share targets.
     */
    public static void shareVideoWithActionsAt(final Context context, final VideoInfo videoInfo, int from,
                                               final List<ShareMenuItem> actions, final boolean actionsFirst) {
        if (context == null || videoInfo == null) {
            return;
        }
        final VideoShareContent content = new VideoShareContent(context);
        content.setVideoInfo(videoInfo);
        // The link request needs a StatisticsContext; a plain Context falls back to a default one
        // built on the app context.
        StatisticsContext statisticsContext = context instanceof StatisticsContext
                ? (StatisticsContext) context : new DefaultStatisticsContext(BaseApp.getAppContext());
        // A video without an author sends uid 0.
        long uid = videoInfo.getAuthor() != null ? videoInfo.getAuthor().getUid() : 0;
        MediaApi.requestShareLink(statisticsContext, videoInfo.getMid(), uid, videoInfo.getMediaId(), new MTarget<String>() {
            @Override
            public void onRequestSuccess(String url) {
                // Only on success is the link written into the content; on failure the content
                // stays as setVideoInfo left it.
                content.resolveString(url);
                showDialog(context, content, actions, actionsFirst, false);
            }

            @Override
            public void onFailure(Exception e) {
                showDialog(context, content, actions, actionsFirst, false);
            }
        });
    }

    public static void shareDataWithActions(Context context, ShareData shareData, int picScriptType, List<ShareMenuItem> actions) {
        if (context == null || shareData == null) {
            return;
        }
        VideoShareContent content = new VideoShareContent(context);
        content.setShareData(shareData);
        if (shareData.thumb != null) {
            content.setBitmap(shareData.thumb);
        }
        showDialog(context, content, actions, false, true);
    }

    private static void showDialog(Context context, VideoShareContent content, List<ShareMenuItem> actions,
                                   boolean actionsFirst, boolean withBrowser) {
        // Each target pairs a ShareTypeAction code from 0 to 4 with its label and icon. All
        // targets share the same content object, so a link resolved before showDialog reaches
        // every item.
        List<ShareMenuItem> targets = new ArrayList<>();
        targets.add(new ShareTypeAction(content, 0).setLabel("微信").setIconRes(R.drawable.video_detail_wx_share));
        targets.add(new ShareTypeAction(content, 1).setLabel("朋友圈").setIconRes(R.drawable.share_weixin_timeline));
        targets.add(new ShareTypeAction(content, 2).setLabel("QQ").setIconRes(R.drawable.share_qq));
        targets.add(new ShareTypeAction(content, 3).setLabel("QQ空间").setIconRes(R.drawable.share_qzone));
        targets.add(new ShareTypeAction(content, 4).setLabel("微博").setIconRes(R.drawable.share_weibo));

        List<ShareMenuItem> tools = new ArrayList<>();
        tools.add(new CopyLinkAction(content));
        // Only the ShareData path passes withBrowser true, so video shares never get the browser
        // item.
        if (withBrowser) {
            tools.add(new OpenBrowserAction(content));
        }
        if (actions != null) {
            tools.addAll(actions);
        }

        ArrayList<ShareAction> rows = new ArrayList<>();
        // With actionsFirst, the tools row, copy link included, sits above the targets; otherwise
        // the targets come first.
        if (actionsFirst) {
            rows.add(new ShareAction(tools));
            rows.add(new ShareAction(targets));
        } else {
            rows.add(new ShareAction(targets));
            rows.add(new ShareAction(tools));
        }
        new ShareDialog(context, rows).show();
    }
}
