package com.weibo.planetvideo.composer.util;

import android.net.Uri;
import android.os.Bundle;

import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.utils.BundleUtil;

import java.util.HashMap;

/**
 * 转发入口
 */
public class RepostHelper {

    public static Bundle toBundle(VideoInfo info) {
        Bundle bundle = new Bundle();
        fillBundle(info, bundle);
        return bundle;
    }

    /**
     * Writes into a caller-supplied Bundle; author_name and media_cover are written only when
     * author or cover is non-null, so receivers must tolerate their absence.
     */
    public static void fillBundle(VideoInfo info, Bundle out) {
        out.putLong("mid", info.getMid()); //原微博mid
        if (info.getAuthor() != null) {
            out.putString("author_name", info.getAuthor().getScreen_name());
        }
        out.putLong("media_id", info.getMediaId());
        out.putString("media_title", info.getTitle());
        out.putString("media_desc", info.getDescription());
        if (info.getCover() != null) {
            out.putString("media_cover", info.getCover().getUrl());
        }
        out.putDouble("media_duration", info.getOriginDuration());
    }

    /**
     * 打开转发页面
     */
    public static void openRepost(StatisticsContext context, VideoInfo info) {
        HashMap<String, String> map = BundleUtil.bundleToMap(toBundle(info));
        Uri.Builder builder = Uri.parse("wbplanet://repost").buildUpon();
        // HashMap iteration order is unspecified, so the query parameter order is not fixed and
        // receivers should read values by key.
        for (String key : map.keySet()) {
            builder.appendQueryParameter(key, map.get(key));
        }

        Uri uri = builder.build();
        Router.getInstance().build(uri).navigate(context);
    }

}
