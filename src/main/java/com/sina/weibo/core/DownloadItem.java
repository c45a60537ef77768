/*
 * Adds one duty to ApiResponse for items that can be downloaded: building a DownloadInfo that says
 * what to fetch and where. The constructors only forward to the parsing constructors.
 */
package com.sina.weibo.core;

import com.meituan.robust.ChangeQuickRedirect;
import com.sina.weibo.core.download.DownloadInfo;

import org.json.JSONObject;

public abstract class DownloadItem extends ApiResponse {
    public static ChangeQuickRedirect changeQuickRedirect;


    public DownloadItem() {
    }

    public DownloadItem(String json) throws ConfigParseException {
        super(json);
    }

    public DownloadItem(JSONObject json) throws ConfigParseException {
        super(json);
    }


    public abstract DownloadInfo createDownloadInfo();


}
