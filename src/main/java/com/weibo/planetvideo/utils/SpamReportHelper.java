/*
 * Opens the spam-report page for an item. It builds the page URL from the item id, the report
 * type, the app config's from value and the current session's UI code, then hands the URL to the
 * router.
 */
package com.weibo.planetvideo.utils;

import android.net.Uri;

import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.route.Router;

import java.util.Locale;

public class SpamReportHelper {

    public static void reportSpam(StatisticsContext context, String rid, int type) {
        String from = ((AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0)).getFrom();
        String luiCode = context.getSessionLog().getUiCode();
        // Locale.US keeps %d in ASCII digits whatever the device language is.
        String url = String.format(Locale.US,
                "https://account.example/reportspamobile?rid=%s&type=%d&from=%s&luicode=%s",
                rid, type, from, luiCode);
        Router.getInstance().build(Uri.parse(url)).navigate(context);
    }
}
